/*
 * Provides the editing panel for a filter that compares a ticket's sums with past draws' sums at
 * chosen history levels. The constructor lists levels 0 through the history depth minus one in a
 * checkable table, with the levels stored in the settings preselected. Below the table sit two
 * linked spinners for the minimum and maximum number of matching levels. Checking or unchecking a
 * level resets the spinners' upper bound to the checked count and fires a filter change.
 * Validation and filter creation read the live table and spinners, while onApplyChanges writes
 * them back into the settings.
 */
package com.cyleno.history.filter;

import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberSpinnerPair;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.ui.support.ChecksTable;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

class MatchPastSumsCustomizer extends HistoryFilterCustomizer<MatchPastSumsSettings> {
    private final ChecksTable<Integer> tblLevels;
    private final SpinnerNumberModel modelMin;
    private final SpinnerNumberModel modelMax;
    
    /**
     * Order matters here: initComponents creates scrollLevels, so it must run before the table is
     * placed in that scroll pane.
     */
    public MatchPastSumsCustomizer (MatchPastSumsSettings filterSettings) {
        super (filterSettings);
        int levelCount = getHistorySettings().getDepth();
        Integer[] levels = new Integer[levelCount];
        // Each row's value equals its index, so the table's checked indexes are the level numbers
        // themselves; for example, checking rows 0 and 2 with a depth of 4 yields {0, 2}.
        for (int i=0; i < levels.length; i++) {
            levels[i] = i;
        }
        tblLevels = ChecksTable.create(ChecksTable.createModel(levels, filterSettings.getLevels()));
        initComponents();
        scrollLevels.setViewportView(tblLevels);
        Utilities.adjustPreferredSize(scrollLevels, tblLevels, 15);
        // The stored minimum is clamped into 0..levelCount so the spinner model starts within its
        // bounds; with a depth of 3 and a stored minimum of 5, the spinner opens at 3.
        int min = Math.min (filterSettings.getMinToPass(), levelCount);
        min = Math.max (0, min);
        modelMin = new SpinnerNumberModel(min, 0, levelCount, 1);
        // The stored maximum is capped at the level count, so a depth of 3 with a stored maximum
        // of 10 opens at 3.
        int max = Math.min(filterSettings.getMaxToPass(), levelCount);
        modelMax = new SpinnerNumberModel(max, 0, levelCount, 1);
        NumberSpinnerPair.integerPair(modelMin, modelMax);
        spinMax.setModel(modelMax);
        spinMin.setModel(modelMin);
        // Spinner edits are reported through the base class's change tracking, whereas table edits
        // go through the listener below.
        trackChangesIn(modelMin);
        trackChangesIn(modelMax);
        // A checkbox change first re-caps the spinners to the new number of checked levels and
        // then notifies listeners, so observers read already adjusted min and max values.
        tblLevels.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                adjustDiffs();
                fireFilterChanged();
            }
        });
    }

    protected void onDrawSelectionChange(HistoryCalculator calculator) {
        //do nothing
    }
    
    /**
     * Copies the editor's current state into the settings object; until this runs, the settings
     * keep their previous levels and bounds.
     */
    protected void onApplyChanges() {
        MatchPastSumsSettings settings = getFilterSettings();
        settings.setLevels(tblLevels.getCheckedIndexes());
        settings.set(getMin(), getMax());
    }

    /**
     * Builds filters from the live table and spinners instead of the stored settings, so the
     * filters reflect edits not yet applied.
     */
    public HistoryTicketFilter[] createFilters(int filterCount) {
        return MatchPastSumsSettings.createFilters(filterCount, getDrawFilter(), getHistorySettings(),
                tblLevels.getCheckedIndexes(), getMin(), getMax());
    }

    /**
     * Checks the live selection with the same rules the settings object uses for its stored
     * values.
     */
    public void validate(FilterValidationResult fvr) {
        MatchPastSumsSettings.validate(fvr, tblLevels.getCheckedIndexes(), getMin(), getMax());
    }
    
    private int getMin() {
        return modelMin.getNumber().intValue();
    }
    
    private int getMax() {
        return modelMax.getNumber().intValue();
    }

    /**
     * Limits both spinners to the number of checked levels, never below 1. For example, with 5
     * levels checked and a maximum of 5, unchecking two sets both upper bounds to 3 and pulls the
     * maximum down to 3. With nothing checked the bound stays 1, so the spinners keep a usable
     * range.
     */
    private void adjustDiffs() {
        int levelCount = tblLevels.getCheckedIndexes().length;
        levelCount = Math.max(1, levelCount);
        int min = getMin();
        int max = getMax();
        // The values are read before the bounds change because SpinnerNumberModel.setMaximum
        // leaves a current value above the new bound untouched; the explicit setValue calls below
        // lower it.
        modelMin.setMaximum (levelCount);
        modelMax.setMaximum(levelCount);
        if (min > levelCount) {
            modelMin.setValue(levelCount);
        }
        if (max > levelCount) {
            modelMax.setValue(levelCount);
        }
    }

    /**
     * Lays out the level list's caption in row 0 and the scroll pane in row 1, spanning two
     * columns, with the min-to-max spinner row nested in panelDiffs to their right; captions come
     * from the resource bundle.
     */
    private void initComponents() {

        scrollLevels = new javax.swing.JScrollPane();
        lblLevels = new javax.swing.JLabel();
        panelDiffs = new javax.swing.JPanel();
        lblMatch = new javax.swing.JLabel();
        spinMin = ControlsFactory.createSpinner();
        lblTo = new javax.swing.JLabel();
        spinMax = ControlsFactory.createSpinner();
        lblLevels2 = new javax.swing.JLabel();

        setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        add(scrollLevels, gridBagConstraints);

        lblLevels.setText(org.openide.util.NbBundle.getMessage(MatchPastSumsCustomizer.class, "MatchPastSumsCustomizer.lblLevels.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        add(lblLevels, gridBagConstraints);

        // Inside panelDiffs the widgets run left to right in columns 0 to 4: caption, minimum
        // spinner, separator caption, maximum spinner, trailing caption.
        panelDiffs.setLayout(new java.awt.GridBagLayout());

        lblMatch.setText(org.openide.util.NbBundle.getMessage(MatchPastSumsCustomizer.class, "MatchPastSumsCustomizer.lblMatch.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        panelDiffs.add(lblMatch, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        panelDiffs.add(spinMin, gridBagConstraints);

        lblTo.setText(org.openide.util.NbBundle.getMessage(MatchPastSumsCustomizer.class, "MatchPastSumsCustomizer.lblTo.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        panelDiffs.add(lblTo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        panelDiffs.add(spinMax, gridBagConstraints);

        lblLevels2.setText(org.openide.util.NbBundle.getMessage(MatchPastSumsCustomizer.class, "MatchPastSumsCustomizer.lblLevels2.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 0, 0);
        panelDiffs.add(lblLevels2, gridBagConstraints);

        // panelDiffs carries full weight in both directions, so most extra space goes to it rather
        // than to the list, whose horizontal weight is only 0.5.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        add(panelDiffs, gridBagConstraints);

    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel lblLevels;
    private javax.swing.JLabel lblLevels2;
    private javax.swing.JLabel lblMatch;
    private javax.swing.JLabel lblTo;
    private javax.swing.JPanel panelDiffs;
    private javax.swing.JScrollPane scrollLevels;
    private javax.swing.JSpinner spinMax;
    private javax.swing.JSpinner spinMin;
    // End of variables declaration//GEN-END:variables
}
