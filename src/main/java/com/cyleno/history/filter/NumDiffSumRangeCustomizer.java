/*
 * Shows and edits the settings of a history filter that keeps a sum between a minimum and a
 * maximum, checked over chosen history levels, with a range for how many of those levels must
 * pass. The constructor builds a checkbox table of level indexes, two spinner pairs for the sum
 * range and for the levels-to-pass count, and loads their values from the settings object it is
 * given. Changes to the table re-clamp the levels-to-pass spinners to the number of checked levels
 * and notify listeners of a filter change. onApplyChanges writes the controls back into the
 * settings, while createFilters and validate read the controls directly.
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

class NumDiffSumRangeCustomizer extends HistoryFilterCustomizer<NumDiffSumRangeSettings> implements TableModelListener {
    /**
     * One row per history level index; the checked rows are the levels the filter looks at, and
     * this panel listens to the table model.
     */
    private final ChecksTable<Integer> tblLevels;
    /**
     * The maximum of both levels-to-pass models is kept equal to the number of checked levels by
     * adjustLevels(SpinnerNumberModel, SpinnerNumberModel).
     */
    private final SpinnerNumberModel modelMinLevelsToPass;
    private final SpinnerNumberModel modelMaxLevelsToPass;
    /**
     * Both sum models have the ticket's main number count as their lower bound and 9999 as their
     * upper bound.
     */
    private final SpinnerNumberModel modelMinSum;
    private final SpinnerNumberModel modelMaxSum;

    public NumDiffSumRangeCustomizer(NumDiffSumRangeSettings filterSettings) {
        super(filterSettings);
        initComponents();
        // Table values run from 0 to depth - 1; a depth of 4 gives levels 0, 1, 2 and 3.
        int levelCount = getHistorySettings().getDepth();
        Integer[] levels = new Integer[levelCount];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = i;
        }
        // Which rows start checked comes from the levels held in the settings.
        tblLevels = ChecksTable.create(ChecksTable.createModel(levels, filterSettings
                .getLevels()));
        scrollLevels.setViewportView(tblLevels);
        // The listener is added only once tblLevels is assigned, so tableChanged can rely on it.
        tblLevels.getModel().addTableModelListener(this);
        int mainNumCount = getTicketConfig().getMainNumberCount();
        // SpinnerNumberModel's constructor throws IllegalArgumentException when the value is below
        // the minimum, so stored sums are raised to the lower bound first; a stored minimum of 0
        // with 6 main numbers starts the spinner at 6.
        int minSum = Math.max( filterSettings.getMinSum(), mainNumCount );
        modelMinSum = new SpinnerNumberModel(minSum, mainNumCount, 9999, 1);
        int maxSum = Math.max( filterSettings.getMaxSum(), mainNumCount );
        modelMaxSum = new SpinnerNumberModel(maxSum, mainNumCount, 9999, 1);
        NumberSpinnerPair.integerPair(modelMinSum, modelMaxSum);
        spinMinSum.setModel(modelMinSum);
        spinMaxSum.setModel(modelMaxSum);
        // Both counts start at the full depth, which is also their maximum; the minimum count may
        // go down to 0, the maximum count only to 1.
        modelMinLevelsToPass = new SpinnerNumberModel(levelCount, 0, levelCount,
                1);
        modelMaxLevelsToPass = new SpinnerNumberModel(levelCount, 1, levelCount,
                1);
        NumberSpinnerPair.integerPair(modelMinLevelsToPass, modelMaxLevelsToPass);
        spinMinLevels.setModel(modelMinLevelsToPass);
        spinMaxLevels.setModel(modelMaxLevelsToPass);
        Utilities.adjustPreferredSize(scrollLevels, tblLevels, 15);
        // At this point both count spinners sit at their maximum, so adjustLevels lowers the
        // maxima and both values to the number of checked levels before the stored counts are
        // loaded on the next lines.
        adjustLevels();
        modelMinLevelsToPass.setValue(filterSettings.getMinLevelsToPass());
        modelMaxLevelsToPass.setValue(filterSettings.getMaxLevelsToPass());
        // Tracking is registered only after all stored values have been set, so the loading steps
        // above come before it.
        trackChangesIn(modelMaxLevelsToPass);
        trackChangesIn(modelMinLevelsToPass);
        trackChangesIn(modelMaxSum);
        trackChangesIn(modelMinSum);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        panelExtras = new javax.swing.JPanel();
        lblLevelsToPassEnd = new javax.swing.JLabel();
        spinMinLevels = ControlsFactory.createSpinner();
        lblLevelsToPassTo = new javax.swing.JLabel();
        spinMaxLevels = ControlsFactory.createSpinner();
        lblLevelsToPass = new javax.swing.JLabel();
        lblSpacer = new javax.swing.JLabel();
        scrollLevels = new javax.swing.JScrollPane();
        lblLevels = new javax.swing.JLabel();
        panelMinMax = new javax.swing.JPanel();
        lblMinSum = new javax.swing.JLabel();
        spinMinSum = ControlsFactory.createSpinner();
        lblMaxSum = new javax.swing.JLabel();
        spinMaxSum = ControlsFactory.createSpinner();

        // The outer grid puts the levels label in row 0, the table in row 1 taking all spare
        // space, the sum panel beside the table in column 1, and the levels-to-pass row in row 2
        // across both columns.
        setLayout(new java.awt.GridBagLayout());

        panelExtras.setLayout(new java.awt.GridBagLayout());

        lblLevelsToPassEnd.setText(org.openide.util.NbBundle.getMessage(NumDiffSumRangeCustomizer.class, "NumDiffSumRangeCustomizer.lblLevelsToPassEnd.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        panelExtras.add(lblLevelsToPassEnd, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        panelExtras.add(spinMinLevels, gridBagConstraints);

        // With gridx and gridy left relative, this label and the next spinner follow spinMinLevels
        // in row 0, landing in columns 2 and 3 before the end label at column 4.
        lblLevelsToPassTo.setText(org.openide.util.NbBundle.getMessage(NumDiffSumRangeCustomizer.class, "NumDiffSumRangeCustomizer.lblLevelsToPassTo.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        panelExtras.add(lblLevelsToPassTo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        panelExtras.add(spinMaxLevels, gridBagConstraints);

        lblLevelsToPass.setText(org.openide.util.NbBundle.getMessage(NumDiffSumRangeCustomizer.class, "NumDiffSumRangeCustomizer.lblLevelsToPass.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        panelExtras.add(lblLevelsToPass, gridBagConstraints);

        // The empty label at column 9 takes all extra width, which keeps the levels-to-pass row
        // packed to the left.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 9;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        panelExtras.add(lblSpacer, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        add(panelExtras, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(scrollLevels, gridBagConstraints);

        lblLevels.setText(org.openide.util.NbBundle.getMessage(NumDiffSumRangeCustomizer.class, "NumDiffSumRangeCustomizer.lblLevels.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 4, 0);
        add(lblLevels, gridBagConstraints);

        panelMinMax.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelMinMax.setLayout(new java.awt.GridBagLayout());

        // The minimum sum label and spinner use relative positions and so fill row 0; the maximum
        // sum pair is placed at row 1 explicitly.
        lblMinSum.setText(org.openide.util.NbBundle.getMessage(NumDiffSumRangeCustomizer.class, "NumDiffSumRangeCustomizer.lblMinSum.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        panelMinMax.add(lblMinSum, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        panelMinMax.add(spinMinSum, gridBagConstraints);

        lblMaxSum.setText(org.openide.util.NbBundle.getMessage(NumDiffSumRangeCustomizer.class, "NumDiffSumRangeCustomizer.lblMaxSum.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 0, 0, 0);
        panelMinMax.add(lblMaxSum, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 4, 0, 0);
        panelMinMax.add(spinMaxSum, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        add(panelMinMax, gridBagConstraints);
    }//GEN-END:initComponents

    /**
     * Left empty: none of the controls here is recomputed when the draw selection changes.
     */
    @Override
    protected void onDrawSelectionChange(HistoryCalculator calculator) {
    }

    @Override
    protected void onApplyChanges() {
        NumDiffSumRangeSettings settings = getFilterSettings();
        settings.setLevels(tblLevels.getCheckedIndexes());
        settings.setMinMaxToPass(modelMinLevelsToPass.getNumber().intValue(),
                                 modelMaxLevelsToPass.getNumber().intValue());
        settings.setMinSum(modelMinSum.getNumber().intValue());
        settings.setMaxSum(modelMaxSum.getNumber().intValue());
    }

    @Override
    public HistoryTicketFilter[] createFilters(int filterCount) {
        return NumDiffSumRangeSettings.createFilters(filterCount, getDrawFilter(),
                getHistorySettings(), tblLevels.getCheckedIndexes(),
                modelMinLevelsToPass.getNumber().intValue(),
                modelMaxLevelsToPass.getNumber().intValue(),
                modelMinSum.getNumber().intValue(),
                modelMaxSum.getNumber().intValue());
    }

    /**
     * Checks the current control values with the same static rules the settings object uses for
     * its stored values.
     */
    public void validate(FilterValidationResult fvr) {
        NumDiffSumRangeSettings.validate(fvr, tblLevels.getCheckedIndexes(), 
                modelMinLevelsToPass.getNumber().intValue(),
                modelMaxLevelsToPass.getNumber().intValue(),
                modelMinSum.getNumber().intValue(),
                modelMaxSum.getNumber().intValue());
    }

    public void tableChanged(TableModelEvent e) {
        // Only events from the levels table re-clamp the count spinners, but every event reports a
        // filter change.
        if (e.getSource() == tblLevels.getModel()) {
            adjustLevels();
        }
        fireFilterChanged();
    }

    private void adjustLevels() {
        // Returns without effect while the table is not yet assigned.
        if (null == tblLevels) {
            return;
        }
        adjustLevels(modelMinLevelsToPass, modelMaxLevelsToPass);
    }

    /**
     * Keeps both count values within 0..checked levels and lets a value that was at its maximum
     * follow the new maximum. With 5 levels checked and min = max = 5, unchecking one sets both to
     * 4; checking it again raises both back to 5, while a value of 2 would stay 2.
     */
    private void adjustLevels(SpinnerNumberModel modelMin,SpinnerNumberModel modelMax) {
        int levelCount = tblLevels.getCheckedValues().size();
        // Taken before the maximum changes; afterwards the old maximum is no longer known.
        boolean moveMin = modelMin.getValue().equals(modelMin.getMaximum());
        boolean moveMax = modelMax.getValue().equals(modelMax.getMaximum());
        // Values are lowered before the maxima because SpinnerNumberModel.setMaximum leaves the
        // current value as it is, so a value could otherwise stay above its new maximum.
        if (levelCount < modelMin.getNumber().intValue()) {
            modelMin.setValue(levelCount);
        }
        if (levelCount < modelMax.getNumber().intValue()) {
            modelMax.setValue(levelCount);
        }
        modelMin.setMaximum(levelCount);
        modelMax.setMaximum(levelCount);
        if (moveMin) {
            modelMin.setValue(modelMin.getMaximum());
        }
        if (moveMax) {
            modelMax.setValue(modelMax.getMaximum());
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel lblLevels;
    private javax.swing.JLabel lblLevelsToPass;
    private javax.swing.JLabel lblLevelsToPassEnd;
    private javax.swing.JLabel lblLevelsToPassTo;
    private javax.swing.JLabel lblMaxSum;
    private javax.swing.JLabel lblMinSum;
    private javax.swing.JLabel lblSpacer;
    private javax.swing.JPanel panelExtras;
    private javax.swing.JPanel panelMinMax;
    private javax.swing.JScrollPane scrollLevels;
    private javax.swing.JSpinner spinMaxLevels;
    private javax.swing.JSpinner spinMaxSum;
    private javax.swing.JSpinner spinMinLevels;
    private javax.swing.JSpinner spinMinSum;
    // End of variables declaration//GEN-END:variables
}
