/*
 * Builds the editor panel for a number-difference range history filter. The panel has a check
 * table of history levels and three min/max spinner pairs: difference, total and level. The
 * constructor loads the stored settings into the controls and clamps each value into its spinner's
 * range. It also listens so that changing the level checks adjusts the total bounds and notifies
 * listeners. `onApplyChanges` writes the control values back into the settings object.
 * `createFilters` and `validate` pass the live control values straight to the static methods of
 * `NumberDiffRangeSettings`, so previews and checks reflect edits that have not been applied yet.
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

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.NbBundle;

class NumberDiffRangeCustomizer extends HistoryFilterCustomizer<NumberDiffRangeSettings> {

    /**
     * Check table with one row per history level, where the row value is the level index.
     */
    private final ChecksTable<Integer> tblLevels;

    /**
     * The spinner models are the source of truth for the numeric bounds while the panel is open,
     * and the private getters read them.
     */
    private final SpinnerNumberModel modelMinDiff;

    private final SpinnerNumberModel modelMaxDiff;

    private final SpinnerNumberModel modelMinTotal;

    private final SpinnerNumberModel modelMaxTotal;

    private final SpinnerNumberModel modelMinLevel;

    private final SpinnerNumberModel modelMaxLevel;

    public NumberDiffRangeCustomizer(NumberDiffRangeSettings filterSettings, HistoryCalculator calculator) {
        super(filterSettings);
        // The table always lists every level up to the history depth. Only the check marks come
        // from the stored settings.
        int levelCount = calculator.getSettings().getDepth();
        Integer[] levels = new Integer[levelCount];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = i;
        }
        tblLevels = ChecksTable.create(ChecksTable.createModel(levels, filterSettings.getLevels()));
        // `initComponents` must run before `scrollLevels` is used, because it creates that scroll
        // pane.
        initComponents();
        scrollLevels.setViewportView(tblLevels);
        Utilities.adjustPreferredSize(scrollLevels, tblLevels, 15);
        // The stored minimum difference is forced into 1..1000 so the spinner model accepts it.
        // For example, 0 becomes 1 and 5000 becomes 1000.
        int min = Math.min(filterSettings.getMinDiff(), 1000);
        min = Math.max(1, min);
        modelMinDiff = new SpinnerNumberModel(min, 1, 1000, 1);
        int max = Math.min(filterSettings.getMaxDiff(), 1000);
        modelMaxDiff = new SpinnerNumberModel(max, 1, 1000, 1);
        NumberSpinnerPair.integerPair(modelMinDiff, modelMaxDiff);
        // The total range grows with the number of stored selected levels. At least one level is
        // counted so the range never shrinks to 0..0. For example, no stored levels with 6 main
        // numbers gives 0..6, and 3 levels give 0..18.
        levelCount = Math.max(1, filterSettings.getLevels().length);
        int maxTotal = getTicketConfig().getMainNumberCount() * levelCount;
        min = Math.min(filterSettings.getMinTotal(), maxTotal);
        min = Math.max(0, min);
        modelMinTotal = new SpinnerNumberModel(min, 0, maxTotal, 1);
        max = Math.min(filterSettings.getMaxTotal(), maxTotal);
        modelMaxTotal = new SpinnerNumberModel(max, 0, maxTotal, 1);
        NumberSpinnerPair.integerPair(modelMinTotal, modelMaxTotal);
        // Level bounds run from 0 to the main number count and do not depend on how many levels
        // are checked.
        int maxLevel = getTicketConfig().getMainNumberCount();
        min = Math.min(filterSettings.getMinLevel(), maxLevel);
        min = Math.max(0, min);
        modelMinLevel = new SpinnerNumberModel(min, 0, maxLevel, 1);
        max = Math.min(filterSettings.getMaxLevel(), maxLevel);
        modelMaxLevel = new SpinnerNumberModel(max, 0, maxLevel, 1);
        NumberSpinnerPair.integerPair(modelMinLevel, modelMaxLevel);
        // The models can be attached only now, because the spinners are created in
        // `initComponents`.
        spinMaxDiff.setModel(modelMaxDiff);
        spinMinDiff.setModel(modelMinDiff);
        spinMaxTotal.setModel(modelMaxTotal);
        spinMinTotal.setModel(modelMinTotal);
        spinMaxLevel.setModel(modelMaxLevel);
        spinMinLevel.setModel(modelMinLevel);
        trackChangesIn(modelMinDiff);
        trackChangesIn(modelMaxDiff);
        trackChangesIn(modelMinTotal);
        trackChangesIn(modelMaxTotal);
        trackChangesIn(modelMinLevel);
        trackChangesIn(modelMaxLevel);
        // A change to the checks first refits the total bounds to the new level count and then
        // announces the change. This way listeners already see clamped totals.
        tblLevels.getModel().addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                adjustDiffs();
                fireFilterChanged();
            }

        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        scrollLevels = new JScrollPane();
        lblLevels = new JLabel();
        panelDiffs = new JPanel();
        lblMinDiff = new JLabel();
        spinMinDiff = ControlsFactory.createSpinner();
        lblTo1 = new JLabel();
        spinMaxDiff = ControlsFactory.createSpinner();
        lblMinTotal = new JLabel();
        spinMinTotal = ControlsFactory.createSpinner();
        lblTo2 = new JLabel();
        spinMaxTotal = ControlsFactory.createSpinner();
        lblMinLevel = new JLabel();
        spinMinLevel = ControlsFactory.createSpinner();
        lblTo = new JLabel();
        spinMaxLevel = ControlsFactory.createSpinner();
        jToolBar1 = new JToolBar();
        btnReset = new JButton();

        setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();

        // Level table: column 0, row 1, spanning two columns and taking all extra height.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        add(scrollLevels, gridBagConstraints);

        lblLevels.setText(NbBundle.getMessage(NumberDiffRangeCustomizer.class, "NumberDiffRangeCustomizer.lblLevels.text"));  // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        add(lblLevels, gridBagConstraints);

        panelDiffs.setLayout(new GridBagLayout());

        lblMinDiff.setText(NbBundle.getMessage(NumberDiffRangeCustomizer.class, "NumberDiffRangeCustomizer.lblMinDiff.text"));  // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 9, 0);
        panelDiffs.add(lblMinDiff, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 9, 0);
        panelDiffs.add(spinMinDiff, gridBagConstraints);

        lblTo1.setText(NbBundle.getMessage(NumberDiffRangeCustomizer.class, "NumberDiffRangeCustomizer.lblTo1.text"));  // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 9, 0);
        panelDiffs.add(lblTo1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 9, 0);
        panelDiffs.add(spinMaxDiff, gridBagConstraints);

        lblMinTotal.setText(NbBundle.getMessage(NumberDiffRangeCustomizer.class, "NumberDiffRangeCustomizer.lblMinTotal.text"));  // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelDiffs.add(lblMinTotal, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        panelDiffs.add(spinMinTotal, gridBagConstraints);

        lblTo2.setText(NbBundle.getMessage(NumberDiffRangeCustomizer.class, "NumberDiffRangeCustomizer.lblTo2.text"));  // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        panelDiffs.add(lblTo2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        panelDiffs.add(spinMaxTotal, gridBagConstraints);

        lblMinLevel.setText(NbBundle.getMessage(NumberDiffRangeCustomizer.class, "NumberDiffRangeCustomizer.lblMinLevel.text"));  // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelDiffs.add(lblMinLevel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        panelDiffs.add(spinMinLevel, gridBagConstraints);

        lblTo.setText(NbBundle.getMessage(NumberDiffRangeCustomizer.class, "NumberDiffRangeCustomizer.lblTo.text"));  // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        panelDiffs.add(lblTo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        panelDiffs.add(spinMaxLevel, gridBagConstraints);

        // The spinner panel sits in column 3 of row 1 and takes the extra width. The toolbar goes
        // between it and the level table in column 2.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(panelDiffs, gridBagConstraints);

        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(JToolBar.VERTICAL);
        jToolBar1.setRollover(true);

        btnReset.setIcon(new ImageIcon(getClass().getResource("/com/cyleno/history/resources/clear.png")));  // NOI18N
        btnReset.setToolTipText(NbBundle.getMessage(NumberDiffRangeCustomizer.class, "NumberDiffRangeCustomizer.btnReset.toolTipText"));  // NOI18N
        btnReset.setFocusable(false);
        btnReset.setHorizontalTextPosition(SwingConstants.CENTER);
        btnReset.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnResetActionPerformed(evt);
            }
        });
        jToolBar1.add(btnReset);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(jToolBar1, gridBagConstraints);

    }

    /**
     * Clears every level check without touching the spinners, then announces the change.
     */
    private void btnResetActionPerformed(ActionEvent evt) {
        boolean[] checks = new boolean[tblLevels.getRowCount()];
        Arrays.fill(checks, false);
        tblLevels.setChecks(checks);
        tblLevels.repaint();
        fireFilterChanged();
    }

    protected void onDrawSelectionChange(HistoryCalculator calculator) {
    }

    /**
     * The levels and bounds go to the settings in the parameter order of `set`: difference, total,
     * then level.
     */
    protected void onApplyChanges() {
        NumberDiffRangeSettings settings = this.getFilterSettings();
        settings.setLevels(tblLevels.getCheckedIndexes());
        settings.set(getMinDiff(), getMaxDiff(), getMinTotal(), getMaxTotal(), getMinLevel(), getMaxLevel());
    }

    /**
     * Builds filters from the current controls rather than the stored settings, so the result
     * matches what is on screen even before changes are applied.
     */
    public HistoryTicketFilter[] createFilters(int filterCount) {
        return NumberDiffRangeSettings.createFilters(filterCount, getDrawFilter(), getHistorySettings(),
                        tblLevels.getCheckedIndexes(), getMinDiff(), getMaxDiff(), getMinTotal(), getMaxTotal(),
                        getMinLevel(), getMaxLevel());
    }

    /**
     * Validates the unsaved control values with the same rules that the settings class uses.
     */
    public void validate(FilterValidationResult fvr) {
        NumberDiffRangeSettings.validate(fvr, tblLevels.getCheckedIndexes(), getMinDiff(), getMaxDiff(),
                        getMinTotal(), getMaxTotal(), getMinLevel(), getMaxLevel(), getTicketConfig()
                                        .getMainNumberCount());
    }

    private int getMinDiff() {
        return modelMinDiff.getNumber().intValue();
    }

    private int getMaxDiff() {
        return modelMaxDiff.getNumber().intValue();
    }

    private int getMinTotal() {
        return modelMinTotal.getNumber().intValue();
    }

    private int getMaxTotal() {
        return modelMaxTotal.getNumber().intValue();
    }

    private int getMinLevel() {
        return modelMinLevel.getNumber().intValue();
    }

    private int getMaxLevel() {
        return modelMaxLevel.getNumber().intValue();
    }

    /**
     * Recomputes the total cap as max(1, checked levels) × main numbers. Both total spinners are
     * capped there. The current values are read first, and any value above the new cap is lowered
     * to it, since the new maximum alone does not change a value already set. For example, with 3
     * checked levels and 6 main numbers the cap is 18, so a maximum total of 24 becomes 18.
     * Raising the cap leaves the values unchanged.
     */
    private void adjustDiffs() {
        int levelCount = tblLevels.getCheckedIndexes().length;
        levelCount = Math.max(1, levelCount);
        levelCount *= getTicketConfig().getMainNumberCount();
        int minTotal = getMinTotal();
        int maxTotal = getMaxTotal();
        modelMinTotal.setMaximum(levelCount);
        modelMaxTotal.setMaximum(levelCount);
        if (minTotal > levelCount) {
            modelMinTotal.setValue(levelCount);
        }
        if (maxTotal > levelCount) {
            modelMaxTotal.setValue(levelCount);
        }
    }

    /**
     * Form components created by `initComponents`. The constructor assigns the spinners' models
     * afterwards.
     */
    private JButton btnReset;

    private JToolBar jToolBar1;

    private JLabel lblLevels;

    private JLabel lblMinDiff;

    private JLabel lblMinLevel;

    private JLabel lblMinTotal;

    private JLabel lblTo;

    private JLabel lblTo1;

    private JLabel lblTo2;

    private JPanel panelDiffs;

    private JScrollPane scrollLevels;

    private JSpinner spinMaxDiff;

    private JSpinner spinMaxLevel;

    private JSpinner spinMaxTotal;

    private JSpinner spinMinDiff;

    private JSpinner spinMinLevel;

    private JSpinner spinMinTotal;

}
