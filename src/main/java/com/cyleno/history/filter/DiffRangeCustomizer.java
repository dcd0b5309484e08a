/*
 * A Swing panel for editing a history filter built from per-level difference ranges. A
 * DiffRangeTableModel holds the per-row level selection and min/max diff values. Two spinner pairs
 * set how many selected levels must pass, and an optional pair set, switched by a checkbox, sets a
 * diff range. Every table event passes through tableChanged, which narrows the spinner bounds to
 * the model and fires a filter change. onApplyChanges writes the current state into
 * DiffRangeSettings, while validate and createFilters read the live controls. A what-if draw from
 * WhatIfProvider is tracked by a listener that is registered in addNotify and removed in
 * removeNotify; it tints diff cells of rows that the draw falls outside.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.ui.api.NumberSpinnerPair;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.TableCellDecorator;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.ui.impl.WhatIfProvider;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.NbBundle;

/**
 * The class also listens to its own table model, so edits in the table reshape the spinner limits
 * while the user types.
 */
class DiffRangeCustomizer extends HistoryFilterCustomizer<DiffRangeSettings>
        implements TableModelListener {

    /**
     * Taken once from the history settings' depth. It is the starting value and maximum of all
     * four level spinners, until adjustLevels narrows them to the selected level count.
     */
    private final int levels;
    private final Settings historySettings;
    /**
     * Not final: onDrawSelectionChange swaps in a new model, so the decorator, the tooltip and the
     * adjust methods always read this field rather than holding their own copy.
     */
    private DiffRangeTableModel modelSums;
    private final DiffRangeTable tableRanges;
    private final SpinnerNumberModel modelMinLevelsToPass;
    private final SpinnerNumberModel modelMaxLevelsToPass;
    private final SpinnerNumberModel modelMinLevelsDiffRange;
    private final SpinnerNumberModel modelMaxLevelsDiffRange;
    private final SpinnerNumberModel modelMinDiffRange;
    private final SpinnerNumberModel modelMaxDiffRange;
    /**
     * Kept in a field so the same instance that addNotify registers can be removed in
     * removeNotify.
     */
    private final PropertyChangeListener whatIfListener;
    /**
     * The current what-if draw, or null when there is none. It is set at construction and by
     * whatIfListener, and read during painting and tooltip lookup.
     */
    private Draw whatIfDraw;

    /** Creates new form DiffRangeCustomizer */
    public DiffRangeCustomizer(DiffRangeSettings filterSettings, HistoryCalculator calculator) {
        super(filterSettings);
        this.historySettings = filterSettings.getHistorySettings();
        this.levels = historySettings.getDepth();

        // Must run first, because the spinners, scrollRanges and toggleWhatIf used below are
        // created here.
        initComponents();

        // The saved per-level selection and diff arrays seed the table model.
        int[] selLevels = filterSettings.getLevels();
        int[] minDiff = filterSettings.getMinDiff();
        int[] maxDiff = filterSettings.getMaxDiff();
        modelSums = new DiffRangeTableModel(historySettings, calculator, selLevels, minDiff, maxDiff);
        // Registering here routes every cell edit, reset or paste through tableChanged.
        modelSums.addTableModelListener(this);
        tableRanges = new DiffRangeTable(modelSums);
        tableRanges.setCellDecorators(new TableCellDecorator[]{new MyDecorator()});
        scrollRanges.setViewportView(tableRanges);

        // *********************** models for spinners **************************

        this.modelMinLevelsToPass = new SpinnerNumberModel(levels, 0, levels, 1);
        // The min level spinners allow 0 and the max level spinners allow 1, and both start at the
        // full depth. Each min model is tied to its max model through
        // NumberSpinnerPair.integerPair.
        this.modelMaxLevelsToPass = new SpinnerNumberModel(levels, 1, levels, 1);
        NumberSpinnerPair.integerPair(modelMinLevelsToPass, modelMaxLevelsToPass);

        this.modelMinLevelsDiffRange = new SpinnerNumberModel(levels, 0, levels, 1);
        this.modelMaxLevelsDiffRange = new SpinnerNumberModel(levels, 1, levels, 1);
        NumberSpinnerPair.integerPair(modelMinLevelsDiffRange, modelMaxLevelsDiffRange);

        // The diff spinners start at -5 and 5 within -100..100. adjustDiffRange later replaces
        // these bounds with the table's lowest and highest diff.
        this.modelMinDiffRange = new SpinnerNumberModel(-5, -100, 100, 1);
        this.modelMaxDiffRange = new SpinnerNumberModel(5, -100, 100, 1);
        NumberSpinnerPair.integerPair(modelMinDiffRange, modelMaxDiffRange);

        spinMinLevels.setModel(modelMinLevelsToPass);
        spinMaxLevels.setModel(modelMaxLevelsToPass);

        spinMinDiffLevels.setModel(modelMinLevelsDiffRange);
        spinMaxDiffLevels.setModel(modelMaxLevelsDiffRange);

        spinMinDiff.setModel(modelMinDiffRange);
        spinMaxDiff.setModel(modelMaxDiffRange);

        Utilities.adjustPreferredSize(scrollRanges, tableRanges, 15);

        // The bounds are narrowed to the model before the saved values are loaded at 104-114, so
        // those values are set against the current limits.
        adjustLevels();
        adjustDiffRange();

        // The listener only reacts to changes, so the call at 102 is needed to set the initial
        // enabled state of the four diff-range spinners.
        checkMinMaxDiffs.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                enabledDiffRangeControls(checkMinMaxDiffs.isSelected());
            }
        });
        enabledDiffRangeControls(checkMinMaxDiffs.isSelected());

        modelMinLevelsToPass.setValue(filterSettings.getMinLevelsToPass());
        modelMaxLevelsToPass.setValue(filterSettings.getMaxLevelsToPass());

        // When this changes the selection, the item listener above fires and re-enables or
        // disables the spinners to match the saved flag.
        checkMinMaxDiffs.setSelected(filterSettings.isCheckMinMaxDiffRange());

        // The saved diff-range values are restored only when the flag is on. Otherwise the
        // spinners keep the depth and -5/5 defaults, as clamped above.
        if (filterSettings.isCheckMinMaxDiffRange()) {
            modelMinLevelsDiffRange.setValue(filterSettings.getMinLevelsRange());
            modelMaxLevelsDiffRange.setValue(filterSettings.getMaxLevelsRange());

            modelMinDiffRange.setValue(filterSettings.getMinDiffRange());
            modelMaxDiffRange.setValue(filterSettings.getMaxDiffRange());
        }

        // All six spinner models and the checkbox are handed to trackChangesIn only after the
        // saved values have been loaded into them.
        trackChangesIn(modelMaxDiffRange);
        trackChangesIn(modelMaxLevelsDiffRange);
        trackChangesIn(modelMaxLevelsToPass);

        trackChangesIn(modelMinDiffRange);
        trackChangesIn(modelMinLevelsDiffRange);
        trackChangesIn(modelMinLevelsToPass);

        trackChangesIn(checkMinMaxDiffs);

        // The toggle is usable only while a draw exists. Losing the draw also unselects the
        // toggle, so it cannot be left on with nothing to compare.
        this.whatIfListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                whatIfDraw = (Draw) evt.getNewValue();
                toggleWhatIf.setEnabled(null != whatIfDraw);
                if (null == whatIfDraw) {
                    toggleWhatIf.setSelected(false);
                }
            }
        };
        // Read directly here because the listener is attached only in addNotify, and a draw may
        // already be present.
        whatIfDraw = WhatIfProvider.getDefault().getDraw();
        toggleWhatIf.setEnabled(null != whatIfDraw);
        // A repaint is enough: MyDecorator checks toggleWhatIf.isSelected() on each paint to
        // decide the diff-cell colour.
        toggleWhatIf.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                tableRanges.repaint();
            }
        });
    }

    @Override
    protected void onDrawSelectionChange(HistoryCalculator calculator) {

        // The listener is removed from the outgoing model first, so the discarded model can no
        // longer reach tableChanged.
        tableRanges.getModel().removeTableModelListener(this);

        // The user's current selections are copied from the old model so they survive the rebuild
        // with the new calculator.
        int[] selLevels = modelSums.getSelectedLevels();
        int[] minDiff = modelSums.getSelectedMinDiffs();
        int[] maxDiff = modelSums.getSelectedMaxDiffs();

        modelSums = new DiffRangeTableModel(historySettings, calculator, selLevels,
                minDiff, maxDiff);
        modelSums.addTableModelListener(this);
        tableRanges.setModel(modelSums);
        // The spinner limits follow the new model's diffs and selected level count. Here the diff
        // range is adjusted before the levels, the reverse of the constructor's order.
        adjustDiffRange();
        adjustLevels();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Layout: the table in scrollRanges fills cell (0,0), the vertical toolbar sits at (1,0),
        // and panelExtras spans the row below. Inside panelExtras, row 0 holds the levels-to-pass
        // spinners, and row 1 holds the checkbox with the diff-range spinners and labels.
        panelExtras = new javax.swing.JPanel();
        checkMinMaxDiffs = new javax.swing.JCheckBox();
        lblLevelsToPassEnd = new javax.swing.JLabel();
        spinMinLevels = com.cyleno.ui.api.ControlsFactory.createSpinner();
        lblLevelsToPassTo = new javax.swing.JLabel();
        spinMaxLevels = com.cyleno.ui.api.ControlsFactory.createSpinner();
        lblLevelsToPass = new javax.swing.JLabel();
        spinMinDiffLevels = com.cyleno.ui.api.ControlsFactory.createSpinner();
        lblMinMaxDiffLevelsTo = new javax.swing.JLabel();
        spinMaxDiffLevels = com.cyleno.ui.api.ControlsFactory.createSpinner();
        lblIsAtMost = new javax.swing.JLabel();
        spinMinDiff = com.cyleno.ui.api.ControlsFactory.createSpinner();
        lblMinMaxDiffsTo = new javax.swing.JLabel();
        spinMaxDiff = com.cyleno.ui.api.ControlsFactory.createSpinner();
        scrollRanges = new javax.swing.JScrollPane();
        jToolBar1 = new javax.swing.JToolBar();
        btnReset = new javax.swing.JButton();
        // Built by createWhatIfToggle rather than a plain constructor, so its tooltip is computed
        // at hover time.
        toggleWhatIf = createWhatIfToggle();

        setLayout(new java.awt.GridBagLayout());

        panelExtras.setLayout(new java.awt.GridBagLayout());

        checkMinMaxDiffs.setText(org.openide.util.NbBundle.getMessage(DiffRangeCustomizer.class, "DiffRangeCustomizer.checkMinMaxDiffs.text")); // NOI18N
        checkMinMaxDiffs.setMargin(new java.awt.Insets(0, 0, 0, 0));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        panelExtras.add(checkMinMaxDiffs, gridBagConstraints);

        lblLevelsToPassEnd.setText(org.openide.util.NbBundle.getMessage(DiffRangeCustomizer.class, "DiffRangeCustomizer.lblLevelsToPassEnd.text")); // NOI18N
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

        lblLevelsToPassTo.setText(org.openide.util.NbBundle.getMessage(DiffRangeCustomizer.class, "DiffRangeCustomizer.lblLevelsToPassTo.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        panelExtras.add(lblLevelsToPassTo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
        panelExtras.add(spinMaxLevels, gridBagConstraints);

        lblLevelsToPass.setText(org.openide.util.NbBundle.getMessage(DiffRangeCustomizer.class, "DiffRangeCustomizer.lblLevelsToPass.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        panelExtras.add(lblLevelsToPass, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 4, 0, 0);
        panelExtras.add(spinMinDiffLevels, gridBagConstraints);

        lblMinMaxDiffLevelsTo.setText(org.openide.util.NbBundle.getMessage(DiffRangeCustomizer.class, "DiffRangeCustomizer.lblMinMaxDiffLevelsTo.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 4, 0, 0);
        panelExtras.add(lblMinMaxDiffLevelsTo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 4, 0, 0);
        panelExtras.add(spinMaxDiffLevels, gridBagConstraints);

        lblIsAtMost.setText(org.openide.util.NbBundle.getMessage(DiffRangeCustomizer.class, "DiffRangeCustomizer.lblIsAtMost.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 4, 0, 0);
        panelExtras.add(lblIsAtMost, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 4, 0, 0);
        panelExtras.add(spinMinDiff, gridBagConstraints);

        lblMinMaxDiffsTo.setText(org.openide.util.NbBundle.getMessage(DiffRangeCustomizer.class, "DiffRangeCustomizer.lblMinMaxDiffsTo.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 4, 0, 0);
        panelExtras.add(lblMinMaxDiffsTo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(8, 4, 0, 0);
        panelExtras.add(spinMaxDiff, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new java.awt.Insets(8, 0, 0, 0);
        add(panelExtras, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(scrollRanges, gridBagConstraints);

        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(javax.swing.SwingConstants.VERTICAL);
        jToolBar1.setRollover(true);

        btnReset.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cyleno/history/resources/clear.png"))); // NOI18N
        btnReset.setToolTipText(org.openide.util.NbBundle.getMessage(DiffRangeCustomizer.class, "DiffRangeCustomizer.btnReset.toolTipText")); // NOI18N
        btnReset.setFocusable(false);
        btnReset.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        btnReset.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        btnReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnResetActionPerformed(evt);
            }
        });
        jToolBar1.add(btnReset);

        toggleWhatIf.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cyleno/history/resources/whatif.png"))); // NOI18N
        toggleWhatIf.setFocusable(false);
        toggleWhatIf.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        toggleWhatIf.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jToolBar1.add(toggleWhatIf);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(jToolBar1, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void btnResetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnResetActionPerformed

        // Spinner limits and the filter-changed notice catch up through tableChanged whenever the
        // model fires an event for the reset.
        modelSums.reset();
    }//GEN-LAST:event_btnResetActionPerformed

    // TableModelListener
    @Override
    public void tableChanged(TableModelEvent e) {
        // notification "live" sent from editors
        // so we have to adjust values in spinners.
        // to not let them pass maximum
        if (e.getColumn() == DiffRangeTableModel.COL_MIN_DIFF || e.getColumn() == DiffRangeTableModel.COL_MAX_DIFF) {
            // diff columns
            adjustDiffRange();
        } else if (e.getColumn() == DiffRangeTableModel.COL_LEVEL || e.getColumn() == TableModelEvent.ALL_COLUMNS) { // a level, or all rows after a reset or paste
            // A level change alters the selected level count and possibly the lowest and highest
            // diffs, so both sets of limits are recomputed.
            adjustLevels();
            adjustDiffRange();
        }

        // Fired for every table event, including columns that need no spinner adjustment.
        fireFilterChanged();
    }

    private void adjustLevels() {

        // Returns without change while no model exists.
        if (null == modelSums) {
            return;
        }

        adjustLevels(modelMinLevelsToPass, modelMaxLevelsToPass);
        adjustLevels(modelMinLevelsDiffRange, modelMaxLevelsDiffRange);
    }

    /**
     * Sets both maxima to the selected level count and clamps values above it. A spinner that sat
     * at its old maximum is then moved to the new maximum, so "all levels" keeps meaning all.
     * Example: count 5 to 7 with min 3 and max 5: the max was at its maximum, so it becomes 7,
     * while the min stays 3. Count 7 to 4 with min 6: the min is clamped to 4.
     */
    private void adjustLevels(SpinnerNumberModel modelMin, SpinnerNumberModel modelMax) {
        int levelCount = modelSums.getSelectedLevelCount();
        // These flags must be read before setMaximum, which would change what "at maximum" means.
        boolean moveMin = modelMin.getValue().equals(modelMin.getMaximum());
        boolean moveMax = modelMax.getValue().equals(modelMax.getMaximum());
        modelMin.setMaximum(levelCount);
        modelMax.setMaximum(levelCount);
        //	min
        if (levelCount < modelMin.getNumber().intValue()) {
            modelMin.setValue(levelCount);
        }
        //	max
        if (levelCount < modelMax.getNumber().intValue()) {
            modelMax.setValue(levelCount);
        }
        // Runs after the clamping, so a spinner that was at its maximum ends exactly on the new
        // maximum.
        if (moveMin) {
            modelMin.setValue(modelMin.getMaximum());
        }
        if (moveMax) {
            modelMax.setValue(modelMax.getMaximum());
        }
    }

    /**
     * Sets both diff spinners' bounds to the model's lowest and highest diff, then pulls the
     * current values inside them. Example: lowest -3 and highest 8, with current values -5 and 5,
     * gives min -3 and max 5.
     */
    private void adjustDiffRange() {

        if (null == modelSums) {
            return;
        }

        int minDiff = modelSums.getLowestDiff();

        // Either extreme int value is treated as "no bound" and replaced with the same -100 used
        // at construction.
        if (minDiff == Integer.MIN_VALUE || minDiff == Integer.MAX_VALUE) {
            minDiff = -100;
        }

        int maxDiff = modelSums.getHighestDiff();

        // Likewise, an extreme value for the highest diff falls back to 100.
        if (maxDiff == Integer.MAX_VALUE || maxDiff == Integer.MIN_VALUE) {
            maxDiff = 100;
        }

        modelMinDiffRange.setMinimum(minDiff);
        modelMinDiffRange.setMaximum(maxDiff);
        modelMaxDiffRange.setMinimum(minDiff);
        modelMaxDiffRange.setMaximum(maxDiff);

        // SpinnerNumberModel.setMinimum and setMaximum leave the value untouched, so the clamping
        // is done by hand. max runs before min, so if minDiff exceeds maxDiff the result is
        // maxDiff.
        int newMin = modelMinDiffRange.getNumber().intValue();

        newMin = Math.max(minDiff, newMin);
        newMin = Math.min(maxDiff, newMin);

        int newMax = modelMaxDiffRange.getNumber().intValue();

        newMax = Math.max(minDiff, newMax);
        newMax = Math.min(maxDiff, newMax);

        modelMinDiffRange.setValue(newMin);
        modelMaxDiffRange.setValue(newMax);

    }

    /**
     * Enables the diff-range spinners only when requested and a model exists. The two level
     * spinners are not affected.
     */
    private void enabledDiffRangeControls(boolean enable) {
        // enable
        enable = enable && this.modelSums != null;
        spinMaxDiffLevels.setEnabled(enable);
        spinMinDiffLevels.setEnabled(enable);

        spinMaxDiff.setEnabled(enable);
        spinMinDiff.setEnabled(enable);
    }

    @Override
    protected void onApplyChanges() {
        // Everything is read from the live controls. The diff-range values are stored even when
        // the checkbox is off, with the flag passed alongside them.
        DiffRangeSettings settings = getFilterSettings();

        // 1. levels to pass or not to pass
        settings.setLevels(modelSums.getSelectedLevels());
        // 2. range sums diffs
        settings.setMinDiff(modelSums.getSelectedMinDiffs());
        settings.setMaxDiff(modelSums.getSelectedMaxDiffs());
        // 3. minmax levels
        settings.setMinMaxToPass(modelMinLevelsToPass.getNumber().intValue(), modelMaxLevelsToPass.getNumber().intValue());
        // 4. selectable range sums and diffs
        settings.setMinMaxDiffRange(
                checkMinMaxDiffs.isSelected(),
                modelMinLevelsDiffRange.getNumber().intValue(), modelMaxLevelsDiffRange.getNumber().intValue(),
                modelMinDiffRange.getNumber().intValue(), modelMaxDiffRange.getNumber().intValue());
    }

    /**
     * Checks the same values that onApplyChanges would store, so the unsaved UI state can be
     * validated. With no model, nothing is reported.
     */
    public void validate(FilterValidationResult fvr) {
        if (null == modelSums) {
            return;
        }

        int[] selLevels = modelSums.getSelectedLevels();
        int[] minDiff = modelSums.getSelectedMinDiffs();
        int[] maxDiff = modelSums.getSelectedMaxDiffs();

        DiffRangeSettings.validate(fvr, selLevels, minDiff, maxDiff,
                modelMinLevelsToPass.getNumber().intValue(), modelMaxLevelsToPass.getNumber().intValue(),
                checkMinMaxDiffs.isSelected(),
                modelMinLevelsDiffRange.getNumber().intValue(), modelMaxLevelsDiffRange.getNumber().intValue(),
                modelMinDiffRange.getNumber().intValue(), modelMaxDiffRange.getNumber().intValue());

    }

    /**
     * Builds filters from the current table and spinner state, not from the last applied settings.
     * The draw filter and the history settings come from the base class getters.
     */
    @Override
    public HistoryTicketFilter[] createFilters(int filterCount) {

        int[] selLevels = modelSums.getSelectedLevels();
        int[] minDiff = modelSums.getSelectedMinDiffs();
        int[] maxDiff = modelSums.getSelectedMaxDiffs();

        return DiffRangeSettings.createFilters(filterCount, getDrawFilter(), getHistorySettings(),
                selLevels, minDiff, maxDiff,
                modelMinLevelsToPass.getNumber().intValue(), modelMaxLevelsToPass.getNumber().intValue(),
                checkMinMaxDiffs.isSelected(),
                modelMinLevelsDiffRange.getNumber().intValue(), modelMaxLevelsDiffRange.getNumber().intValue(),
                modelMinDiffRange.getNumber().intValue(), modelMaxDiffRange.getNumber().intValue());
    }

    @Override
    public void addNotify() {
        // The listener is attached only while the panel is in a displayed hierarchy, and
        // removeNotify detaches it again so the provider does not keep notifying a removed panel.
        super.addNotify();
        WhatIfProvider.getDefault().addListener(whatIfListener);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        WhatIfProvider.getDefault().removeListener(whatIfListener);
    }

    /**
     * The anonymous subclass computes its tooltip on each hover. With a draw, it reports how many
     * levels the draw is in range for in the current modelSums; otherwise it shows the no-what-if
     * message.
     */
    private JToggleButton createWhatIfToggle() {
        JToggleButton res = new JToggleButton() {

            @Override
            public String getToolTipText(MouseEvent event) {
                if (null != whatIfDraw) {
                    int inRange = modelSums.countInRangeLevels(whatIfDraw);
                    return NbBundle.getMessage(DiffRangeCustomizer.class,
                            "Tooltip_LevelsInRange", inRange);
                } else {
                    return NbBundle.getMessage(DiffRangeCustomizer.class, "Tooltip_NoWhatIf");
                }
            }
        };
        // A non-null tooltip registers the button with Swing's ToolTipManager. Without it the
        // override above would never be consulted; the text itself is never shown.
        res.setToolTipText("dummy");
        return res;
    }

    /**
     * Light red background for diff cells of rows the what-if draw falls outside.
     */
    private static final Color ERR_COLOR = new Color(255, 230, 230);

    /**
     * Supplies the row labels, the background colours and the diff-cell tooltips for tableRanges.
     */
    private class MyDecorator extends TableCellDecorator {

        @Override
        public void decorate(JComponent renderer, Object value, int row, int col, ExtendedTableModel model, boolean focused, boolean selected) {
            // Level checkboxes are labelled with their row index and aligned left.
            if (col == DiffRangeTableModel.COL_LEVEL && renderer instanceof JCheckBox) {
                JCheckBox check = (JCheckBox) renderer;
                check.setText(String.valueOf(row));
                check.setHorizontalAlignment(JLabel.LEFT);
            }

            // Backgrounds are only set for unselected cells, leaving the selection highlight
            // intact. The previous-sum, previous-diff and range columns use the control
            // background, and the diff columns may override the table background below.
            if (!selected) {
                if (col == DiffRangeTableModel.COL_PREV_SUM || col == DiffRangeTableModel.COL_PREV_DIFF || col == DiffRangeTableModel.COL_RANGE) {
                    renderer.setBackground(Utilities.getControlBackground());
                } else {
                    renderer.setBackground(UIManager.getColor("Table.background"));
                }

                // special color for fields inside/outside range
                if (col == DiffRangeTableModel.COL_MIN_DIFF || col == DiffRangeTableModel.COL_MAX_DIFF) {
                    // All three conditions must hold: a draw exists, the toggle is on, and the
                    // model reports the row as out of range. Otherwise the table's own background
                    // is used.
                    if (null != whatIfDraw && toggleWhatIf.isSelected() && !modelSums.isInRange(row, whatIfDraw)) {
                        renderer.setBackground(ERR_COLOR);
                    } else {
                        renderer.setBackground(tableRanges.getBackground());
                    }
                }
            }
        }

        @Override
        public String getTooltipText(ExtendedTable table, ExtendedTableModel model, int row, int col) {
            // Guards the casts below against a table showing some other model.
            if (!(model instanceof DiffRangeTableModel)) {
                return null;
            }

            if (col == DiffRangeTableModel.COL_MIN_DIFF || col == DiffRangeTableModel.COL_MAX_DIFF) {
                int prevSum = ((Integer) model.getValueAt(row, DiffRangeTableModel.COL_PREV_SUM)).intValue();
                int diff = ((Integer) model.getValueAt(row, col)).intValue();

                StringBuilder res = new StringBuilder(30);
                if (col == DiffRangeTableModel.COL_MIN_DIFF) {
                    res.append(NbBundle.getMessage(DiffRangeCustomizer.class,
                            "Tip_MinSum", prevSum + diff));
                } else {
                    res.append(NbBundle.getMessage(DiffRangeCustomizer.class,
                            "Tip_MaxSum", prevSum + diff));
                }

                return res.toString();
            }

            return null;
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnReset;
    /**
     * Its state enables the diff-range spinners and is passed as the flag to validation, filter
     * creation and the saved settings.
     */
    private javax.swing.JCheckBox checkMinMaxDiffs;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JLabel lblIsAtMost;
    private javax.swing.JLabel lblLevelsToPass;
    private javax.swing.JLabel lblLevelsToPassEnd;
    private javax.swing.JLabel lblLevelsToPassTo;
    private javax.swing.JLabel lblMinMaxDiffLevelsTo;
    private javax.swing.JLabel lblMinMaxDiffsTo;
    private javax.swing.JPanel panelExtras;
    private javax.swing.JScrollPane scrollRanges;
    private javax.swing.JSpinner spinMaxDiff;
    private javax.swing.JSpinner spinMaxDiffLevels;
    private javax.swing.JSpinner spinMaxLevels;
    private javax.swing.JSpinner spinMinDiff;
    private javax.swing.JSpinner spinMinDiffLevels;
    private javax.swing.JSpinner spinMinLevels;
    /**
     * Enabled only while a what-if draw exists; its selection state drives the red tint in
     * MyDecorator.
     */
    private javax.swing.JToggleButton toggleWhatIf;
    // End of variables declaration//GEN-END:variables
}
