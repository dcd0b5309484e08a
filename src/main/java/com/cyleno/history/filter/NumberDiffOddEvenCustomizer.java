/*
 * Builds a Swing editor for a history filter's settings: a check table of level indexes and three
 * min/max spinner pairs for the Diff, Total and Odd ranges, plus two read-only fields that show
 * the matching even range. The constructor seeds every spinner model from the stored settings,
 * clamped into range, and then wires listeners so that spinner and table edits reach the base
 * class. Checking or unchecking levels rescales the Total and Odd upper bounds to the main number
 * count times the checked level count. onApplyChanges writes the edited values back into the
 * settings object. createFilters and validate pass the live, possibly unapplied values to static
 * helpers on NumberDiffOddEvenSettings.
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

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.NbBundle;

/**
 * Editor bound to a NumberDiffOddEvenSettings, which the constructor reads from and onApplyChanges
 * writes to through getFilterSettings.
 */
@SuppressWarnings("serial")
class NumberDiffOddEvenCustomizer extends HistoryFilterCustomizer<NumberDiffOddEvenSettings> {
    /**
     * Has one row per level index from 0 to depth - 1; its checked indexes feed the settings, the
     * filters, validation and the Total/Odd bounds.
     */
    private final ChecksTable<Integer> tblLevels;
    /**
     * The Diff pair is fixed to the range 1..1000 and never rescaled.
     */
    private final SpinnerNumberModel modelMinDiff;
    private final SpinnerNumberModel modelMaxDiff;
    /**
     * The Total bounds run from 0 to the main number count times the level count, and adjustDiffs
     * rescales them when the checked levels change.
     */
    private final SpinnerNumberModel modelMinTotal;
    private final SpinnerNumberModel modelMaxTotal;
    /**
     * The Odd pair shares the Total bounds, and updateEvenCount also reads it to fill the two even
     * fields.
     */
    private final SpinnerNumberModel modelMinOdd;
    private final SpinnerNumberModel modelMaxOdd;
    /**
     * These widgets are created in initComponents rather than at declaration, so they stay null
     * until that call returns.
     */
    private JLabel lblLevels;
    private JLabel lblMinDiff;
    private JLabel lblMinEven;
    private JLabel lblMinOdd;
    private JLabel lblMinTotal;
    private JLabel lblTo1;
    private JLabel lblTo2;
    private JLabel lblTo3;
    private JLabel lblTo4;
    private JPanel panelDiffs;
    private JScrollPane scrollLevels;
    private JSpinner spinMaxDiff;
    private JSpinner spinMaxOdd;
    private JSpinner spinMaxTotal;
    private JSpinner spinMinDiff;
    private JSpinner spinMinOdd;
    private JSpinner spinMinTotal;
    /**
     * txtMaxEven and txtMinEven are display-only, and only updateEvenCount writes to them.
     */
    private JTextField txtMaxEven;
    private JTextField txtMinEven;
    
    public NumberDiffOddEvenCustomizer(NumberDiffOddEvenSettings filterSettings, HistoryCalculator calculator) {
        super(filterSettings);
        
        // Table depth comes from the calculator's history settings; a depth of 4 gives rows 0, 1,
        // 2 and 3.
        int levelCount = calculator.getSettings().getDepth();
        Integer[] levels = new Integer[levelCount];
        for (int i = 0;i < levels.length;i++) {
            levels[i] = i;
        }
        // Stored levels decide which rows start checked.
        tblLevels = ChecksTable.create(ChecksTable.createModel(levels, filterSettings.getLevels()));
        initComponents();
        // scrollLevels exists only once initComponents has run, so these two calls must stay after
        // it.
        scrollLevels.setViewportView(tblLevels);
        Utilities.adjustPreferredSize(scrollLevels, tblLevels, 15);
        
        // The SpinnerNumberModel constructor throws IllegalArgumentException when the value is
        // outside min..max, so stored values are clamped first; a stored 0 becomes 1 and 5000
        // becomes 1000.
        int min = Math.min(filterSettings.getMinDiff(), 1000);
        min = Math.max(1, min);
        modelMinDiff = new SpinnerNumberModel(min, 1, 1000, 1);
        int max = Math.min(filterSettings.getMaxDiff(), 1000);
        modelMaxDiff = new SpinnerNumberModel(max, 1, 1000, 1);
        // Couples the min and max Diff models through NumberSpinnerPair.
        NumberSpinnerPair.integerPair(modelMinDiff, modelMaxDiff);
        
        // Here the bound uses the number of stored levels, not the table depth; with 6 main
        // numbers and 3 stored levels, maxTotal is 18. With no stored levels it is 0 until
        // adjustDiffs widens it.
        levelCount = filterSettings.getLevels().length;
        int maxTotal = getTicketConfig().getMainNumberCount() * levelCount;
        
        // Min Total is forced into 0..maxTotal, and max Total is capped at maxTotal.
        min = Math.min(filterSettings.getMinTotal(), maxTotal);
        min = Math.max(0, min);
        modelMinTotal = new SpinnerNumberModel(min, 0, maxTotal, 1);
        max = Math.min(filterSettings.getMaxTotal(), maxTotal);
        modelMaxTotal = new SpinnerNumberModel(max, 0, maxTotal, 1);
        NumberSpinnerPair.integerPair(modelMinTotal, modelMaxTotal);
        
        // Odd values are clamped against the same maxTotal as the Total pair.
        min = Math.min(filterSettings.getMinOdd(), maxTotal);
        min = Math.max(0, min);
        modelMinOdd = new SpinnerNumberModel(min, 0, maxTotal, 1);
        max = Math.min(filterSettings.getMaxOdd(), maxTotal);
        modelMaxOdd = new SpinnerNumberModel(max, 0, maxTotal, 1);
        NumberSpinnerPair.integerPair(modelMinOdd, modelMaxOdd);
        
        // Models are attached only now, because the spinners are created in initComponents and the
        // models just above.
        spinMaxDiff.setModel(modelMaxDiff);
        spinMinDiff.setModel(modelMinDiff);
        spinMaxTotal.setModel(modelMaxTotal);
        spinMinTotal.setModel(modelMinTotal);
        spinMaxOdd.setModel(modelMaxOdd);
        spinMinOdd.setModel(modelMinOdd);

        // Recomputes the even fields whenever either Odd spinner changes. JSpinner relays its
        // model's change events, so setValue and setMaximum calls on the Odd models in adjustDiffs
        // also land here.
        ChangeListener l = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateEvenCount();
            }
        };
        spinMinOdd.addChangeListener(l);
        spinMaxOdd.addChangeListener(l);
        
        // Each of the six models is registered with the base class's trackChangesIn.
        trackChangesIn(modelMinDiff);
        trackChangesIn(modelMaxDiff);
        trackChangesIn(modelMinTotal);
        trackChangesIn(modelMaxTotal);
        trackChangesIn(modelMinOdd);
        trackChangesIn(modelMaxOdd);
        // adjustDiffs runs before fireFilterChanged, so by the time the change is announced the
        // Total and Odd values already fit the new bound.
        tblLevels.getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                adjustDiffs();
                fireFilterChanged();
            }
        });
        
        // Fills the even fields once, since the listeners only fire on later changes.
        updateEvenCount();
    }
    
    /**
     * Nothing here depends on the draw selection; the level table keeps the depth read in the
     * constructor.
     */
    @Override
    protected void onDrawSelectionChange(HistoryCalculator calculator) {
    }

    @Override
    protected void onApplyChanges() {
        // Levels are stored first, then the six range values in one call in the order Diff
        // min/max, Total min/max, Odd min/max.
        NumberDiffOddEvenSettings settings = getFilterSettings();
        settings.setLevels(tblLevels.getCheckedIndexes());
        settings.set(getMinDiff(), getMaxDiff(), getMinTotal(),
                getMaxTotal(), getMinOdd(), getMaxOdd());
    }
    
    @Override
    public HistoryTicketFilter[] createFilters(int filterCount) {
        // Builds filters from the current widget values rather than the stored settings, so edits
        // not yet applied are included.
        return NumberDiffOddEvenSettings.createFilters(filterCount, getDrawFilter(),
                getHistorySettings(), tblLevels.getCheckedIndexes(),
                getMinDiff(), getMaxDiff(), getMinTotal(), getMaxTotal(),
                getMinOdd(), getMaxOdd());
    }
    
    public void validate(FilterValidationResult fvr) {
        // Checks the live widget values and also passes the ticket's main number count.
        NumberDiffOddEvenSettings.validate(fvr, tblLevels.getCheckedIndexes(),
                getMinDiff(), getMaxDiff(), getMinTotal(), getMaxTotal(),
                getMinOdd(), getMaxOdd(), getTicketConfig().getMainNumberCount());
    }
    
    /**
     * Each getter reads the spinner model's current Number as an int. All six follow this same
     * pattern.
     */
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
    
    private int getMinOdd() {
        return modelMinOdd.getNumber().intValue();
    }
    
    private int getMaxOdd() {
        return modelMaxOdd.getNumber().intValue();
    }
    
    /**
     * Recomputes the Total and Odd upper bound as max(1, checked levels) times the main number
     * count. With 6 main numbers and 2 levels checked, the bound is 12. With no levels checked,
     * the bound is still 6.
     */
    private void adjustDiffs() {
        int levelCount = tblLevels.getCheckedIndexes().length;
        levelCount = Math.max(1, levelCount);
        levelCount *= getTicketConfig().getMainNumberCount();
        
        // Current values are read before the maximum moves. SpinnerNumberModel.setMaximum leaves
        // an out-of-range value in place, so the explicit setValue calls below are needed.
        int min = getMinTotal();
        int max = getMaxTotal();

        modelMinTotal.setMaximum(levelCount);
        modelMaxTotal.setMaximum(levelCount);
        
        // A min Total of 15 under a new bound of 12 is pulled down to 12. Values already at or
        // below the bound are kept, and raising the bound never raises them.
        if (min > levelCount) {
            modelMinTotal.setValue(levelCount);
        }
        if (max > levelCount) {
            modelMaxTotal.setValue(levelCount);
        }
        
        // The Odd pair gets the same treatment against the same bound.
        min = getMinOdd();
        max = getMaxOdd();

        modelMinOdd.setMaximum(levelCount);
        modelMaxOdd.setMaximum(levelCount);
        
        if (min > levelCount) {
            modelMinOdd.setValue(levelCount);
        }
        if (max > levelCount) {
            modelMaxOdd.setValue(levelCount);
        }
    }
    
    /**
     * Derives the even range as the complement of the Odd range over N = max(1, checked levels)
     * times the main number count. With N = 12 and Odd 3..5, max even is 12 - 3 = 9 and min even
     * is 12 - 5 = 7. N comes from the table, not from the Total spinners.
     */
    private void updateEvenCount() {
        int levelCount = tblLevels.getCheckedIndexes().length;
        levelCount = Math.max(1, levelCount);
        levelCount *= getTicketConfig().getMainNumberCount();
        
        int minOdd = getMinOdd();
        int maxEven = levelCount - minOdd;
        txtMaxEven.setText(String.valueOf(maxEven));
        int maxOdd = getMaxOdd();
        int minEven = levelCount - maxOdd;
        txtMinEven.setText(String.valueOf(minEven));
    }
    
    /**
     * Lays out two parts: the levels label in row 0 and the table's scroll pane in row 1, spanning
     * columns 0 and 1, with panelDiffs beside it. panelDiffs uses a 4x4 grid whose rows are Diff,
     * Total, Odd and Even, and whose columns are the caption, the min control, a "to" label and
     * the max control.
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
        lblMinOdd = new JLabel();
        spinMinOdd = ControlsFactory.createSpinner();
        lblTo3 = new JLabel();
        spinMaxOdd = ControlsFactory.createSpinner();
        lblMinEven = new JLabel();
        txtMinEven = new JTextField();
        lblTo4 = new JLabel();
        txtMaxEven = new JTextField();

        setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        add(scrollLevels, gridBagConstraints);

        // All caption texts are loaded from the class's resource bundle by key.
        lblLevels.setText(NbBundle.getMessage(NumberDiffOddEvenCustomizer.class, "NumberDiffOddEvenCustomizer.lblLevels.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        add(lblLevels, gridBagConstraints);

        // In panelDiffs, each caption sits in column 0 aligned EAST, and its controls fill
        // horizontally in columns 1 and 3.
        panelDiffs.setLayout(new GridBagLayout());

        lblMinDiff.setText(NbBundle.getMessage(NumberDiffOddEvenCustomizer.class, "NumberDiffOddEvenCustomizer.lblMinDiff.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // Only the first row uses a 9-pixel bottom inset; the later rows use a 10-pixel top inset
        // instead.
        gridBagConstraints.insets = new Insets(0, 0, 9, 0);
        panelDiffs.add(lblMinDiff, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 9, 0);
        panelDiffs.add(spinMinDiff, gridBagConstraints);

        lblTo1.setText(NbBundle.getMessage(NumberDiffOddEvenCustomizer.class, "NumberDiffOddEvenCustomizer.lblTo1.text")); // NOI18N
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

        lblMinTotal.setText(NbBundle.getMessage(NumberDiffOddEvenCustomizer.class, "NumberDiffOddEvenCustomizer.lblMinTotal.text")); // NOI18N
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

        lblTo2.setText(NbBundle.getMessage(NumberDiffOddEvenCustomizer.class, "NumberDiffOddEvenCustomizer.lblTo2.text")); // NOI18N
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

        lblMinOdd.setText(NbBundle.getMessage(NumberDiffOddEvenCustomizer.class, "NumberDiffOddEvenCustomizer.lblMinLevel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelDiffs.add(lblMinOdd, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        panelDiffs.add(spinMinOdd, gridBagConstraints);

        lblTo3.setText(NbBundle.getMessage(NumberDiffOddEvenCustomizer.class, "NumberDiffOddEvenCustomizer.lblTo.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        panelDiffs.add(lblTo3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        panelDiffs.add(spinMaxOdd, gridBagConstraints);

        lblMinEven.setText(NbBundle.getMessage(NumberDiffOddEvenCustomizer.class, "NumberDiffOddEvenCustomizer.lblMinEven.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelDiffs.add(lblMinEven, gridBagConstraints);

        // Not editable, because its value is always computed by updateEvenCount from the Odd
        // spinners.
        txtMinEven.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        panelDiffs.add(txtMinEven, gridBagConstraints);

        lblTo4.setText(NbBundle.getMessage(NumberDiffOddEvenCustomizer.class, "NumberDiffOddEvenCustomizer.lblTo4.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        panelDiffs.add(lblTo4, gridBagConstraints);

        // Not editable for the same reason: it shows the total count minus the min Odd value.
        txtMaxEven.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 5, 0, 0);
        panelDiffs.add(txtMaxEven, gridBagConstraints);

        // panelDiffs goes in column 2 of row 1, next to the scroll pane. Its weightx of 1.0
        // against the pane's 0.5 gives it the larger share of any extra width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(panelDiffs, gridBagConstraints);
    }
}
