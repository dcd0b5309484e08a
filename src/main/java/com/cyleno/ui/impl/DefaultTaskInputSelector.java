/*
 * A panel showing the chosen ticket input in a read-only field, with a button that opens a dialog
 * choosing between the current ticket package and all combinations of the config. The combinations
 * flag holds that choice, and getStreamProvider builds a fresh PackageInput or Combinations from
 * it on each call. update refreshes the text and fires PROP_INPUT_ENABLED. It runs at
 * construction, on each package change and after the dialog is confirmed.
 */
package com.cyleno.ui.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.ui.api.TaskInputSelector;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;

/**
 * The component of the default {@link TaskInputSelector}: the ticket input is the current ticket package
 * or all combinations of the ticket config. Fires {@link #PROP_INPUT_ENABLED}.
 */
public class DefaultTaskInputSelector extends JPanel {

    public static final String PROP_INPUT_ENABLED = "inputIsEnabled";

    private final TicketConfig config;
    /**
     * The package current at construction; the panel keeps using this one.
     */
    private final TicketPackage pkg;
    private final JTextField description = new JTextField(25);
    private final JButton select = new JButton(NbBundle.getMessage(DefaultTaskInputSelector.class, "Btn_SELECT_INPUT"));
    /**
     * Kept in a field because the listener registered on the package is a weak wrapper; without
     * this strong reference it could be collected and updates would stop.
     */
    private final ChangeListener packageListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            update();
        }
    };
    private boolean combinations;
    /**
     * The value last fired, so update can send it as the old value.
     */
    private boolean inputEnabled;

    /** @param config the ticket config, null for the current lottery's */
    public DefaultTaskInputSelector(TicketConfig config) {
        super(new BorderLayout(5, 0));
        this.config = null != config ? config : Lottery.getCurrent().getTicketConfig();
        pkg = TicketPackage.getCurrent();
        if (null != pkg) {
            pkg.addChangeListener(WeakListeners.change(packageListener, pkg));
        }
        // Starts on all combinations when there is no package or it is empty, so the initial input
        // is enabled. Together with the disabled radio button in selectInput, this keeps
        // combinations false only while pkg is not null.
        combinations = null == pkg || 0 == pkg.getTicketCount();
        description.setEditable(false);
        select.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectInput();
            }
        });
        add(description, BorderLayout.CENTER);
        add(select, BorderLayout.EAST);
        update();
    }

    public JComponent getDescriptionField() {
        return description;
    }

    public JButton getSelectButton() {
        return select;
    }

    /** True for all combinations, or for a ticket package with tickets. */
    public boolean isInputEnabled() {
        return combinations || (null != pkg && pkg.getTicketCount() > 0);
    }

    /** The selected input. */
    public TaskInputSelector.StreamProvider getStreamProvider() {
        // A new provider on each call, so descriptions and counts reflect the package's current
        // state.
        return combinations ? new Combinations() : new PackageInput();
    }

    private void update() {
        description.setText(getStreamProvider().getDescription());
        boolean old = inputEnabled;
        inputEnabled = isInputEnabled();
        // Component.firePropertyChange for booleans sends nothing when the old and new values are
        // equal, so listeners only hear real changes.
        firePropertyChange(PROP_INPUT_ENABLED, old, inputEnabled);
    }

    private void selectInput() {
        JRadioButton radioPackage = new JRadioButton(new PackageInput().getDescription(), !combinations);
        JRadioButton radioAll = new JRadioButton(new Combinations().getDescription(), combinations);
        // Without a package only the combinations option can be picked.
        radioPackage.setEnabled(null != pkg);
        ButtonGroup group = new ButtonGroup();
        group.add(radioPackage);
        group.add(radioAll);
        JPanel panel = new JPanel(new GridLayout(0, 1, 0, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(radioPackage);
        panel.add(radioAll);
        DialogDescriptor dd = new DialogDescriptor(panel, NbBundle.getMessage(DefaultTaskInputSelector.class, "Title_SELECT_INPUT"));
        if (DialogDescriptor.OK_OPTION == DialogDisplayer.getDefault().notify(dd)) {
            // Cancel leaves the choice unchanged; picking the package while it is empty disables
            // the input.
            combinations = radioAll.isSelected();
            update();
        }
    }

    private final class PackageInput implements TaskInputSelector.StreamProvider {

        @Override
        public String getDescription() {
            return NbBundle.getMessage(DefaultTaskInputSelector.class, "Input_PACKAGE", getTicketCount());
        }

        @Override
        public long getTicketCount() {
            return null == pkg ? 0 : pkg.getTicketCount();
        }

        @Override
        public TicketInputStream createStream(TaskController controller) {
            // The controller is not passed on here, unlike the combinations stream.
            return pkg.createStream();
        }

        @Override
        public BatchTicketInputStream createBatchStream(TaskController controller) {
            return pkg.createBatchStream();
        }
    }

    private final class Combinations implements TaskInputSelector.StreamProvider {

        @Override
        public String getDescription() {
            return NbBundle.getMessage(DefaultTaskInputSelector.class, "Input_COMBINATIONS", getTicketCount());
        }

        @Override
        public long getTicketCount() {
            // Long.MAX_VALUE when the count does not fit a long.
            return CombinationStream.count(config);
        }

        @Override
        public TicketInputStream createStream(TaskController controller) {
            // Each call starts a new enumeration at the first ticket.
            return new CombinationStream(config, controller);
        }

        @Override
        public BatchTicketInputStream createBatchStream(TaskController controller) {
            return new CombinationStream(config, controller);
        }
    }
}
