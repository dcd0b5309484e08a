/*
 * Shows the details panel for the one estimates table row that is selected, rebuilding its content
 * each time the table selection changes. With no selection or several rows selected it shows a
 * placeholder; with one row it looks up every EstimatesHints registered under a lookup path,
 * builds one HintsPresenter per hint in a grid, and listens to each hint. Hint property changes
 * refresh the presenters, and table model updates covering the shown row push that row's lock
 * state to them. The sums toggle switches the presenters and the header label between sums and
 * differences. The hints list, presenters list and currentLevel are shared state that abort resets
 * and createPresenters refills.
 */
package com.cyleno.history.ui.estimates;

import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.impl.EstimatesHints;
import com.cyleno.history.impl.EstimatesManager;
import com.cyleno.history.ui.Utils;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.support.ScrollablePanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

class LevelDetailsComponent extends ScrollablePanel {
    
    private final EstimatesTable table;
    private final EstimatesTableModel tableModel;
    
    private final EstimatesManager em = EstimatesManager.getDefault();
    /**
     * Passed to every newly built presenter, so a rebuild for another row keeps the current sums
     * or differences mode.
     */
    private boolean showingSums = false;

    private final List<EstimatesHints> hints;
    private final List<HintsPresenter> presenters;
    /**
     * One listener instance is added to every hint, so abort can remove it from each; the event's
     * new value is read as an Integer level.
     */
    private final PropertyChangeListener hintsListener;
    
    private final JLabel lblLatest = new JLabel();
    /**
     * The table row shown in detail, or -1 while no single row is shown; it gates model events,
     * hint events and the label update.
     */
    private int currentLevel = -1;
    
    LevelDetailsComponent(EstimatesTable table, EstimatesTableModel model) {
        this.table = table;
        this.tableModel = model;
        initComponents();
        this.hintsListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getSource() instanceof EstimatesHints) {
                    onHintChange((EstimatesHints) evt.getSource(), 
                            ((Integer) evt.getNewValue()));
                }
            }
        };
        this.hints = new ArrayList<EstimatesHints>(20);
        this.presenters = new ArrayList<HintsPresenter>(20);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events while a selection is still being adjusted, so the
                // panel is rebuilt once per finished change.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                switchContent();
            }
        });
        this.tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Only UPDATE events whose row range includes the shown level pass; e.g. rows 2 to
                // 5 with level 3 pass, with level 6 they are ignored.
                if (e.getType() != TableModelEvent.UPDATE
                        || currentLevel < 0
                        || currentLevel < e.getFirstRow()
                        || currentLevel > e.getLastRow()) {
                    return;
                }
                onModelChange();
            }
        });
        if (Utilities.isMac()) {
            setBackground(com.cyleno.ui.impl.Utilities.getControlBackground());
            setOpaque(true);
        }
        // Builds the first content from whatever selection the table already has.
        switchContent();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    void setShowSums(boolean sums) {
        this.showingSums = sums;
        for (HintsPresenter p : presenters) {
            p.setShowSums(sums);
            p.refresh();
        }
        updateLatestLabel();
    }
    
    private void switchContent() {
        // Detaches the listener from the old hints before removeAll discards their components, so
        // stale hints no longer trigger refreshes.
        abort();
        removeAll();
        int selRows = table.getSelectedRowCount();
        if (selRows == 0) {
            JComponent c = ControlsFactory.createNoSelectionComponent();
            c.setBorder(BorderFactory.createEmptyBorder(30, 0, 20, 0));
            add(c, BorderLayout.CENTER);
        } else if (selRows > 1) {
            JComponent c = ControlsFactory.createMultipleSelectionComponent();
            c.setBorder(BorderFactory.createEmptyBorder(30, 0, 20, 0));
            add(c, BorderLayout.CENTER);
        } else {
            // The selected row index is used directly as the level number.
            int level = table.getSelectedRow();
            createPresenters(level);
        }
        
        // Children were swapped, so layout and painting must be redone.
        invalidate();
        revalidate();
        repaint();
    }
    
    private void abort() {
        for (EstimatesHints hint : hints) {
            hint.removePropertyChangeListener(hintsListener);
        }
        hints.clear();
        currentLevel = -1;
    }
  
    private void createPresenters(int level) {
        // Presenters from the previous content are still in the list, since abort does not clear
        // it; their expanded state is kept by display name so the same sections open for the new
        // level.
        Set<String> expandedHints = new HashSet<String>(10);
        for (HintsPresenter p : presenters) {
            if (p.isExpanded()) {
                expandedHints.add(p.getHints().getDisplayName());
            }
        }
        hints.clear();
        presenters.clear();
        // Set before updateLatestLabel runs, which returns early while the level is negative.
        currentLevel = level;
        Lookup lkp = Lookups.forPath("History/Estimates"); //NOI18N
        // The order lookupAll returns decides the order of presenter rows.
        hints.addAll(lkp.lookupAll(EstimatesHints.class));
        
        JPanel panelTop = new JPanel(new BorderLayout(10, 0));
        if (Utilities.isMac()) {
            panelTop.setOpaque(false);
        }
        panelTop.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        add(panelTop, BorderLayout.NORTH);
        panelTop.add(new JLabel(NbBundle.getMessage(LevelDetailsComponent.class,
                "LBL_LevelHeader", level)), BorderLayout.WEST);
        panelTop.add(lblLatest, BorderLayout.CENTER);
        updateLatestLabel();

        JPanel panelPresenters = new JPanel(new GridBagLayout());
        if (Utilities.isMac()) {
            panelPresenters.setOpaque(false);
        }
        boolean levelLocked = em.isLocked(level);
        int row = 0;
        for (EstimatesHints hint : hints) {
            boolean expanded = expandedHints.contains(hint.getDisplayName());
            HintsPresenter presenter = new HintsPresenter(level, hint, levelLocked, expanded);
            presenters.add(presenter);
            // build returns the next free grid row, so each presenter stacks below the one before.
            row = presenter.build(panelPresenters, row);
            hint.addPropertyChangeListener(hintsListener);
            presenter.setShowSums(showingSums);
            presenter.refresh();
            
        }
        // An empty label spanning 7 columns with vertical weight 1 takes the leftover height,
        // keeping the presenters at the top.
        panelPresenters.add(new JLabel(), new GridBagConstraints(0, row, 7, 1, 0, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                new Insets(0,0,0,0), 0, 0));
        add(panelPresenters, BorderLayout.CENTER);
    }
    
    private void onHintChange(EstimatesHints ec, int level) {
        // A negative level applies to every level; otherwise only the shown level refreshes. E.g.
        // with currentLevel 3, level 5 is ignored and -1 refreshes.
        if (level >= 0 && level != currentLevel) return;
        for (HintsPresenter presenter : presenters) {
            presenter.refresh();
        }
    }

    private void onModelChange() {
        // Re-reads the lock for the shown level, since the table model update may have changed it.
        boolean isLevelLocked = em.isLocked(currentLevel);
        for (HintsPresenter p : presenters) {
            p.setLocked(isLevelLocked);
        }
    }
    
    private void updateLatestLabel() {
        if (currentLevel < 0) {
            return;
        }
        HistoryCalculator hc = em.getHistoryCalculator();
        SumHistory sums = hc.getLatestSums();
        SumHistory previous = hc.getPreviousSums();
        int sum = sums.getSum(currentLevel);
        // Difference from the previous sums; e.g. latest 12 and previous 9 give 3, which
        // Utils.formatDifference formats.
        int diff = sum - previous.getSum(currentLevel);
        // The sums mode puts the sum first and the difference second; the other mode swaps their
        // order.
        if (showingSums) {
            lblLatest.setText(NbBundle.getMessage(LevelDetailsComponent.class,
                    "Lbl_LATEST_SUM", sum, Utils.formatDifference(diff)));
        } else {
            lblLatest.setText(NbBundle.getMessage(LevelDetailsComponent.class,
                    "Lbl_LATEST_DIFF", Utils.formatDifference(diff), sum));
        }
    }

}
