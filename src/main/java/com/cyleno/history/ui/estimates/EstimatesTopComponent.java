/*
 * Shows the estimates for each level in a window with a table on top and the selected level's
 * details below. A toolbar switches between difference and sum display, sets ranges from
 * registered hints, resets, finds min/max, filters the ticket package and starts a "what if"
 * simulation. Listeners on the lottery, the shared level synchronization and the simulation are
 * added in componentOpened and removed in componentClosed. When no lottery is open, the table and
 * toolbar are swapped for a placeholder and the model is suspended; opening a lottery restores
 * them. A table row index is used directly as the estimates level throughout.
 */
package com.cyleno.history.ui.estimates;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.impl.FilterPackageAction;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.filter.DiffRangeProvider;
import com.cyleno.history.impl.EstimatesHints;
import com.cyleno.history.impl.EstimatesManager;
import com.cyleno.history.ui.LevelSynchronization;
import com.cyleno.history.ui.simulation.WhatIfSimulationEstimatesHint;
import com.cyleno.ui.api.ActionFactory;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.impl.Utilities;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.datatransfer.ExTransferable;
import org.openide.util.lookup.Lookups;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Single window, created lazily by getDefault and normally located through findInstance, with one
 * table model shared by the table and the details view.
 */
public final class EstimatesTopComponent extends TopComponent {

    /**
     * Created on the first getDefault call; every access goes through the static synchronized
     * methods, so the class lock guards it.
     */
    private static EstimatesTopComponent instance;
    private static final String PREFERRED_ID = "EstimatesTopComponent";
    /**
     * Added to the lottery manager only while the window is open, so a closed window does not
     * react to lottery changes.
     */
    private final LotteryListener lotteryListener;
    private final ChangeListener levelListener;
    private final EstimatesTableModel model;
    private final LevelDetailsComponent details;
    private final EstimatesTable table;
    private final PropertyChangeListener whatIfListener;
    /**
     * Divider position saved when the content is cleared; -1 means none is saved yet, and only
     * positive values are restored.
     */
    private int lastSplitLocation = -1;
    private javax.swing.JButton btnFilter;
    private javax.swing.JButton btnMinMax;
    private javax.swing.JButton btnReset;
    private javax.swing.JButton btnSet;
    private javax.swing.JButton btnWhatIf;
    private javax.swing.ButtonGroup buttonGroupSumDiff;
    private javax.swing.JToolBar.Separator jSeparator1;
    private javax.swing.JSplitPane split;
    private javax.swing.JToggleButton toggleShowDiffs;
    private javax.swing.JToggleButton toggleShowSums;
    private javax.swing.JToolBar toolbarTop;

    public EstimatesTopComponent() {
        initComponents();
        setName(NbBundle.getMessage(EstimatesTopComponent.class, "CTL_EstimatesTopComponent"));
        setToolTipText(NbBundle.getMessage(EstimatesTopComponent.class, "HINT_EstimatesTopComponent"));
        setIcon(ImageUtilities.loadImage("com/cyleno/history/resources/my_estimates.png", true));

        // The model must exist before the table that wraps it, and both must exist before the
        // details component, which takes them.
        model = new EstimatesTableModel();
        table = new EstimatesTable(model);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Reset needs at least one selected row, while level synchronization is pushed
                // only for a single selection, so selecting several rows does not move the shared
                // level.
                final int selRowCount = table.getSelectedRowCount();
                btnReset.setEnabled(selRowCount > 0);
                enableWhatIfSim();
                if (selRowCount == 1) LevelSynchronization.getDefault().setLevel(table.getSelectedRow());
            }
        });

        // initialize the "What if ..." simulation button
        model.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Model changes can set or clear ranges, and whether any selected level has a set
                // range decides if the simulation button is enabled.
                enableWhatIfSim();
            }
        });
        btnWhatIf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Selected row indices are passed as the levels to simulate.
                WhatIfSimulationEstimatesHint.getInstance().runSimulation(table.getSelectedRows());
            }
        });
        // Any property change from the simulation repeats the enable check, which also depends on
        // whether a simulation is running.
        whatIfListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                enableWhatIfSim();
            }
        };

        details = new LevelDetailsComponent(table, model);

        JScrollPane scroll = new JScrollPane(table);
        Color macBkColor = Utilities.getControlBackground();
        // On Mac both the scroll pane and its viewport get the control background, so the table
        // area matches the surrounding window.
        if (org.openide.util.Utilities.isMac()) {
            scroll.getViewport().setBackground(macBkColor);
            scroll.setBackground(macBkColor);
        }
        scroll.setBorder(BorderFactory.createEmptyBorder());
        split.setTopComponent(scroll);

        scroll = new JScrollPane(details);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        if (org.openide.util.Utilities.isMac()) {
            scroll.getViewport().setBackground(macBkColor);
            scroll.setBackground(macBkColor);
        }
        split.setBottomComponent(scroll);

        // Bridges lottery open and close to the window content.
        lotteryListener = new LotteryListener() {
            @Override
            public void lotteryOpened() {
                // Content is restored before the toggles change, because setting a toggle fires
                // the display listener, which updates the table and details and writes the
                // preference back.
                switchContent(false);
                // Defaults to differences when this lottery has no stored choice.
                final boolean showDiffs = getPreferences().getBoolean("showdiffs", true);
                toggleShowDiffs.setSelected(showDiffs);
                toggleShowSums.setSelected(!showDiffs);
            }

            @Override
            public boolean lotteryClosing(boolean isAppClosing, String reason) {
                // This window never blocks closing a lottery.
                return true;
            }

            @Override
            public void lotteryClosed() {
                switchContent(true);
            }
        };

        levelListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                onLevelSynchronization();
            }
        };

        toolbarTop.setBorder(Utilities.getToolbarBorder());
        // The two toggles share a button group, so one switch fires DESELECTED on one toggle and
        // SELECTED on the other; ignoring DESELECTED makes the handler run once per switch.
        ItemListener displayTypeListener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.DESELECTED) return;
                setShowSums(toggleShowSums.isSelected());
                // Stores the differences state, which lotteryOpened reads back under the same key.
                getPreferences().putBoolean("showdiffs", toggleShowDiffs.isSelected());
            }
        };

        // Set before the listener is attached, so construction does not reach getPreferences,
        // which needs a current lottery.
        toggleShowDiffs.setSelected(true);
        toggleShowDiffs.addItemListener(displayTypeListener);
        toggleShowSums.addItemListener(displayTypeListener);

        Action filterAction = ActionFactory.getDefault().createTicketsAvailableWriteAction(new Runnable() {
            @Override
            public void run() {
                filterPackage();
            }
        }, 1);
        // The small icon and tooltip are put on the action so that setAction carries them to the
        // button.
        filterAction.putValue(Action.SMALL_ICON, new ImageIcon(Utils.IMG_DEFAULT_FILTER));
        filterAction.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(EstimatesTopComponent.class, "Hint_FilterButton"));
        btnFilter.setAction(filterAction);

        // drag & drop from the default filters button
        DragSource.getDefaultDragSource()
                .createDefaultDragGestureRecognizer(btnFilter, DnDConstants.ACTION_COPY_OR_MOVE,
                                                    new DragGestureListener() {
                    @Override
                    public void dragGestureRecognized(DragGestureEvent dge) {
                        // The provider is built when the drag begins, so it carries the estimates
                        // as they are at that moment, just as a click does in filterPackage.
                        final FilterProvider provider = DiffRangeProvider.create(EstimatesManager.getDefault().
                                getEstimates());
                        Transferable t = new ExTransferable.Single(Utils.FILTER_PROVIDER_DATA_FLAVOR) {
                            @Override
                            protected Object getData() throws IOException, UnsupportedFlavorException {
                                return provider;
                            }
                        };
                        // A null cursor lets the drag source pick its default drag cursor.
                        dge.startDrag(null, t);

                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                // after the drop (or any mouse release) the filters button
                                // would otherwise stay armed and pressed
                                btnFilter.getModel().setArmed(false);
                                btnFilter.getModel().setPressed(false);
                            }
                        });
                    }
                });

        // popup for the button "Set all levels"
        btnSet.setIcon(Utilities.addDropDownArrow(ImageUtilities.
                loadImageIcon("com/cyleno/history/resources/enter.png", true)));
        // Clicking does not set anything directly; it opens the popup built by adjustAllLevels.
        btnSet.setToolTipText(NbBundle.getMessage(EstimatesTopComponent.class, "Hint_SetAllLevels"));
        btnSet.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                adjustAllLevels();
            }
        });

        // A NetBeans window system client property, asking that this non-persistent window stay in
        // the window model when closed.
        this.putClientProperty("KeepNonPersistentTCInModelWhenClosed", Boolean.TRUE);

        // Under the Aqua look and feel the toolbar gets the same control background as the scroll
        // panes.
        if (Utilities.isAquaLaF()) {
            toolbarTop.setBackground(Utilities.getControlBackground());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupSumDiff = new javax.swing.ButtonGroup();
        toolbarTop = new javax.swing.JToolBar();
        // Both toggles come from a shared helper, so they can match toggles used elsewhere in the
        // history UI.
        toggleShowDiffs = com.cyleno.history.ui.Utils.createShowDifferencesToggle();
        toggleShowSums = com.cyleno.history.ui.Utils.createShowSumsToggle();
        jSeparator1 = new javax.swing.JToolBar.Separator();
        btnSet = new javax.swing.JButton();
        btnReset = new javax.swing.JButton();
        btnMinMax = new javax.swing.JButton();
        btnFilter = new javax.swing.JButton();
        btnWhatIf = new javax.swing.JButton();
        split = new javax.swing.JSplitPane();

        setLayout(new java.awt.BorderLayout());

        toolbarTop.setFloatable(false);
        toolbarTop.setRollover(true);
        toolbarTop.setFocusable(false);

        // The button group makes the two toggles mutually exclusive, which the display listener
        // relies on.
        buttonGroupSumDiff.add(toggleShowDiffs);
        toggleShowDiffs.setToolTipText(org.openide.util.NbBundle.getMessage(EstimatesTopComponent.class, "EstimatesTopComponent.toggleShowDiffs.toolTipText")); // NOI18N
        toggleShowDiffs.setFocusable(false);
        toggleShowDiffs.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        toggleShowDiffs.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolbarTop.add(toggleShowDiffs);

        buttonGroupSumDiff.add(toggleShowSums);
        toggleShowSums.setToolTipText(org.openide.util.NbBundle.getMessage(EstimatesTopComponent.class, "EstimatesTopComponent.toggleShowSums.toolTipText")); // NOI18N
        toggleShowSums.setFocusable(false);
        toggleShowSums.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        toggleShowSums.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolbarTop.add(toggleShowSums);
        toolbarTop.add(jSeparator1);

        btnSet.setFocusable(false);
        btnSet.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnSet.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolbarTop.add(btnSet);

        btnReset.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cyleno/history/resources/reset.gif"))); // NOI18N
        btnReset.setToolTipText(org.openide.util.NbBundle.getMessage(EstimatesTopComponent.class, "EstimatesTopComponent.btnReset.toolTipText")); // NOI18N
        // Stays disabled until the selection listener sees at least one selected row.
        btnReset.setEnabled(false);
        btnReset.setFocusable(false);
        btnReset.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnReset.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnResetActionPerformed(evt);
            }
        });
        toolbarTop.add(btnReset);

        // The min/max button takes its icon, text and behaviour from the action supplied by the
        // lookup panel.
        btnMinMax.setAction(LookupMinMaxPanel.createRunAction());
        toolbarTop.add(btnMinMax);

        btnFilter.setFocusable(false);
        btnFilter.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnFilter.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolbarTop.add(btnFilter);

        btnWhatIf.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cyleno/history/resources/whatif.png"))); // NOI18N
        btnWhatIf.setToolTipText(org.openide.util.NbBundle.getMessage(EstimatesTopComponent.class, "EstimatesTopComponent.btnWhatIf.toolTipText")); // NOI18N
        // Enabled later only by enableWhatIfSim.
        btnWhatIf.setEnabled(false);
        btnWhatIf.setFocusable(false);
        btnWhatIf.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnWhatIf.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        toolbarTop.add(btnWhatIf);

        add(toolbarTop, java.awt.BorderLayout.NORTH);

        split.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        split.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // Extra height is shared equally between the table and the details.
        split.setResizeWeight(0.5);
        add(split, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Clears each selected level that is not locked; locked levels are skipped without notice, and
     * an empty selection does nothing.
     */
    private void btnResetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnResetActionPerformed
        EstimatesManager em = EstimatesManager.getDefault();
        final int[] selRows = table.getSelectedRows();
        for (int level : selRows) {
            if (!em.isLocked(level)) em.clear(level);
        }
}//GEN-LAST:event_btnResetActionPerformed
    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link #findInstance}.
     */
    public static synchronized EstimatesTopComponent getDefault() {
        // Lazily creates the shared instance; the synchronized method ensures only one is created.
        if (instance == null) {
            instance = new EstimatesTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the EstimatesTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized EstimatesTopComponent findInstance() {
        // Finds the window registered under the preferred ID; if it is missing or of another type,
        // a warning is logged and the lazily created instance is returned instead.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(EstimatesTopComponent.class.getName()).warning(
                    "Cannot find EstimatesTopComponent component. It will not be located properly in the window system.");
            return getDefault();
        }
        if (win instanceof EstimatesTopComponent) {
            return (EstimatesTopComponent) win;
        }
        Logger.getLogger(EstimatesTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID
                + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // Saved with the window layout only while it is open.
        return TopComponent.PERSISTENCE_ONLY_OPENED;
    }

    @Override
    public void componentOpened() {
        // Shows the placeholder when no ticket package is current, otherwise the table content,
        // before listening for later changes.
        switchContent(null == TicketPackage.getCurrent());

        LotteryManager.getDefault().addListener(lotteryListener);
        LevelSynchronization.getDefault().addChangeListener(levelListener);
        WhatIfSimulationEstimatesHint.getInstance().addPropertyChangeListener(whatIfListener);
    }

    @Override
    public void componentClosed() {
        // Listeners are removed before clearing, so events arriving after close do not restore the
        // content.
        LotteryManager.getDefault().removeListener(lotteryListener);
        LevelSynchronization.getDefault().removeChangeListener(levelListener);
        WhatIfSimulationEstimatesHint.getInstance().removePropertyChangeListener(whatIfListener);
        switchContent(true);
    }

    /**
     * Keeps the table and the details view in the same display mode.
     */
    private void setShowSums(boolean sums) {
        table.setShowSums(sums);
        details.setShowSums(sums);
    }

    /**
     * With clear set, suspends the model, saves the divider and shows the placeholder; otherwise
     * rebuilds the toolbar and split, restores the divider and resumes the model.
     */
    private void switchContent(boolean clear) {
        if (clear) {
            model.suspend();
            // Saved before the split is removed, while it still has a real location.
            lastSplitLocation = split.getDividerLocation();
            remove(split);
            remove(toolbarTop);
            add(ControlsFactory.createNoLotteryComponent(), java.awt.BorderLayout.CENTER);
            revalidate();
            repaint();
        } else {
            // removeAll also drops the placeholder added by an earlier clear.
            removeAll();
            add(toolbarTop, java.awt.BorderLayout.NORTH);
            add(split, java.awt.BorderLayout.CENTER);
            // A saved location of 0 or the initial -1 is not restored, leaving the split's own
            // layout.
            if (lastSplitLocation > 0) split.setDividerLocation(lastSplitLocation);
            model.resume();
            // Selecting row 0 after resuming fires the selection listener, which enables reset,
            // rechecks the simulation button and sets the shared level to 0.
            table.getSelectionModel().setSelectionInterval(0, 0);
            invalidate();
            revalidate();
            repaint();
        }
    }

    /**
     * Nothing is stored; readProperties does not depend on any saved property.
     */
    void writeProperties(java.util.Properties p) {
    }

    /**
     * Restoring from settings resolves to the shared instance rather than a new window.
     */
    Object readProperties(java.util.Properties p) {
        EstimatesTopComponent singleton = EstimatesTopComponent.getDefault();
        return singleton;
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Builds a filter provider from the current estimates and runs the package filter only if its
     * action is enabled; a null event is passed because there is no source event.
     */
    private void filterPackage() {
        final FilterProvider provider = DiffRangeProvider.create(EstimatesManager.getDefault().getEstimates());

        Action filterAction = FilterPackageAction.create(provider, false);
        if (filterAction.isEnabled()) {
            filterAction.actionPerformed(null);
        }
    }

    /**
     * Builds a fresh popup on every click, with one entry per hints object registered under the
     * lookup path, so the counts reflect the current locks and hints.
     */
    private void adjustAllLevels() {
        Lookup lkp = Lookups.forPath("History/Estimates");
        final JPopupMenu popup = new JPopupMenu();
        EstimatesManager em = EstimatesManager.getDefault();
        final int depth = em.getDepth();

        for (EstimatesHints hints : lkp.lookupAll(EstimatesHints.class)) {
            // compute the number of levels, for which the adjustment will be done
            int count = 0;
            for (int level = 0; level < depth; level++) {
                // Counts levels that are unlocked and have a hint, the same test adjustRangesFrom
                // uses to decide which levels change.
                if (!em.isLocked(level) && hints.isAvailable(level)) count++;
            }

            // add an action with the hint name that will adjust the estimates 
            String label = hints.getDisplayName();
            // For example, with depth 10 and count 4 the label becomes "Name (4)"; with count 10
            // no suffix is added, and with count 0 the entry is shown disabled.
            if (count > 0 && count < depth) label += " (" + count + ")";
            // Final copy so the anonymous action can capture the current hints.
            final EstimatesHints eh = hints;
            Action action = new AbstractAction(label) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    adjustRangesFrom(eh);
                }
            };
            action.setEnabled(count > 0);
            popup.add(action);
        }

        // Opens directly under the button, aligned to its left edge.
        popup.show(btnSet, 0, btnSet.getHeight());
    }

    /**
     * Sets the range of every unlocked level that has a hint to the hint's bounds, shifted down by
     * the latest sums when the hints are sum-based.
     */
    private void adjustRangesFrom(EstimatesHints hints) {
        EstimatesManager em = EstimatesManager.getDefault();
        final int depth = em.getDepth();

        // initialize the sum history, if needed
        SumHistory sumHistory = null;
        if (hints.isSumHints()) {
            // Fetched once before the loop; it stays null for non-sum hints and is read only under
            // the same condition.
            sumHistory = em.getHistoryCalculator().getLatestSums();
        }

        // iterate each level and adjust the range for the hint, where available
        for (int level = 0; level < depth; level++) {
            if (em.isLocked(level) || !hints.isAvailable(level)) continue;

            int min = hints.getMin(level);
            int max = hints.getMax(level);

            // subtract the corresponding sum from the estimate
            if (hints.isSumHints()) {
                // Turns a sum hint into an estimate relative to the latest sum: hint bounds 120
                // and 150 with a sum of 100 give the range 20 to 50.
                min -= sumHistory.getSum(level);
                max -= sumHistory.getSum(level);
            }

            em.setRange(level, min, max);
        }
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx("com.cyleno.history.ui.estimates.EstimatesTopComponent");
    }

    /**
     * Follows the shared level into the table when synchronization is enabled, ignoring levels
     * outside the current row range.
     */
    private void onLevelSynchronization() {
        LevelSynchronization ls = LevelSynchronization.getDefault();
        if (!ls.isEnabled()) return;

        final int level = ls.getLevel();
        if (level < 0 || level >= table.getRowCount()) return;

        table.getSelectionModel().setSelectionInterval(level, level);
        // Uses the first cell of the row, with spacing, so scrolling brings the whole row height
        // into view.
        Rectangle rect = table.getCellRect(level, 0, true);
        table.scrollRectToVisible(rect);
    }

    /**
     * Per-lottery preferences node for this window, so it needs a current lottery; the constructor
     * avoids calling it.
     */
    private Preferences getPreferences() {
        return Utilities.nodeForClass(Lottery.getCurrent().getPreferences(),
                                      EstimatesTopComponent.class).node("estimateswnd");
    }

    /**
     * Enables the simulation only when at least one selected level has a set range and no
     * simulation is running; an empty selection leaves it disabled.
     */
    private void enableWhatIfSim() {
        final EstimatesManager em = EstimatesManager.getDefault();
        boolean whatifEnabled = false;
        for (int row : table.getSelectedRows()) {
            if (em.isSet(row)) { // enable whatif only if there is at least one set range in the selected rows
                whatifEnabled = true;
                break;
            }
        }
        btnWhatIf.setEnabled(whatifEnabled && !WhatIfSimulationEstimatesHint.getInstance().isSimulationRunning());
    }
}
