/*
 * Offers a read-only description and a button that opens a dialog for choosing between all draws
 * and the latest N draws. The choice is stored as "lastDraws" in the current lottery's
 * preferences, where 0 or a missing value means all. The constructor and the dialog both pass
 * through setSelection, which stores the filter and a snapshot of the draws, updates the text and
 * fires PROP_SELECTION. An open lottery is needed, because the preferences come from
 * Lottery.getCurrent().
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbBundle;

/**
 * Selects all draws of the current lottery or the latest N draws; starts with the user's last choice.
 * Fires {@link #PROP_SELECTION} on every change, and once for the initial selection when the
 * Swing thread is free (so listeners added right after creation learn of it).
 */
public class DefaultDrawSelector extends JPanel {

    public static final String PROP_SELECTION = "drawSelection";

    private final JTextField description = new JTextField(25);
    private final JButton select = new JButton(NbBundle.getMessage(DefaultDrawSelector.class, "Btn_SELECT_DRAWS"));
    private DrawFilter filter;
    private List<Draw> draws;

    public DefaultDrawSelector() {
        super(new BorderLayout(5, 0));
        description.setEditable(false);
        select.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectDraws();
            }
        });
        add(description, BorderLayout.CENTER);
        add(select, BorderLayout.EAST);
        // Restores the last choice, for example 50 to select the latest 50 draws.
        int last = getPreferences().getInt("lastDraws", 0);
        DrawFilter f = last > 0 ? DrawFilter.createLast(last) : DrawFilter.createDefault();
        // No listener can be registered yet, so this event reaches no one; the later event covers
        // it.
        setSelection(f, f.filter(getAllDraws(), null));
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Runs after the code that created the panel has added its listeners.
                firePropertyChange(PROP_SELECTION, null, filter);
            }
        });
    }

    public JComponent getDescriptionField() {
        return description;
    }

    /** Opens the draw selection dialog. */
    public JButton getSelectButton() {
        return select;
    }

    public DrawFilter getDrawFilter() {
        return filter;
    }

    /** The selected draws, oldest first. */
    public List<Draw> getSelectedDraws() {
        return draws;
    }

    /** Sets the selection and tells the listeners. */
    public void setSelection(DrawFilter filter, List<? extends Draw> draws) {
        this.filter = filter;
        // Later changes to the caller's list do not reach this snapshot, and callers cannot modify
        // it.
        this.draws = Collections.unmodifiableList(new ArrayList<Draw>(draws));
        description.setText(NbBundle.getMessage(DefaultDrawSelector.class, "Lbl_SELECTION", filter, draws.size()));
        // The null old value makes the event fire even when the new filter equals the previous
        // one.
        firePropertyChange(PROP_SELECTION, null, filter);
    }

    private static List<Draw> getAllDraws() {
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        return null == wn ? Collections.<Draw>emptyList() : wn.getDraws();
    }

    private static Preferences getPreferences() {
        return Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), DefaultDrawSelector.class);
    }

    private void selectDraws() {
        List<Draw> all = getAllDraws();
        int last = getPreferences().getInt("lastDraws", 0);
        JRadioButton radioAll = new JRadioButton(NbBundle.getMessage(DefaultDrawSelector.class, "Lbl_ALL_DRAWS", all.size()), last <= 0);
        JRadioButton radioLast = new JRadioButton(NbBundle.getMessage(DefaultDrawSelector.class, "Lbl_LAST"), last > 0);
        ButtonGroup group = new ButtonGroup();
        group.add(radioAll);
        group.add(radioLast);
        // SpinnerNumberModel needs min ≤ value ≤ max, so with no draws the maximum is still 1.
        int max = Math.max(1, all.size());
        // The initial count is the stored count, or 100 if none, capped at the number of draws;
        // with 40 draws and no stored choice it shows 40.
        JSpinner spinCount = ControlsFactory.createSpinner(new SpinnerNumberModel(Math.min(max, last > 0 ? last : 100), 1, max, 1));
        JPanel panelLast = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        panelLast.add(radioLast);
        panelLast.add(spinCount);
        panelLast.add(new JLabel(" " + NbBundle.getMessage(DefaultDrawSelector.class, "Lbl_DRAWS")));
        JPanel panel = new JPanel(new GridLayout(0, 1, 0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(radioAll);
        panel.add(panelLast);
        DialogDescriptor dd = new DialogDescriptor(panel, NbBundle.getMessage(DefaultDrawSelector.class, "Title_SELECT_DRAWS"));
        // Cancelling leaves both the selection and the stored preference unchanged.
        if (DialogDescriptor.OK_OPTION != DialogDisplayer.getDefault().notify(dd)) {
            return;
        }
        // A count of 0 means all draws, the same encoding the constructor reads back.
        int count = radioAll.isSelected() ? 0 : ((Number) spinCount.getValue()).intValue();
        getPreferences().putInt("lastDraws", count);
        DrawFilter f = count > 0 ? DrawFilter.createLast(count) : DrawFilter.createDefault();
        // Filters the list that was fetched when the dialog opened.
        setSelection(f, f.filter(all, null));
    }
}
