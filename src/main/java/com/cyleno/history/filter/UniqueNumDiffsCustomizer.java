/*
 * Swing editor panel for a history filter's settings. It shows a check table of history levels,
 * numbered 0 to depth−1 from the calculator, and three min/max spinner pairs: a per-level count, a
 * total count across the checked levels, and how many checked levels must pass. The constructor
 * clamps the stored settings into each spinner's range, pairs the spinners and registers them for
 * change tracking. Checking or unchecking a level runs adjustLevels and adjustTotals to shrink the
 * spinner limits, then fires a filter change. onApplyChanges writes the spinner values back, while
 * createFilters and validate read the live, possibly unapplied, values.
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

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.openide.util.NbBundle;

/**
 * The generic argument ties getFilterSettings to UniqueNumDiffsSettings, which onApplyChanges
 * writes into.
 */
class UniqueNumDiffsCustomizer extends HistoryFilterCustomizer<UniqueNumDiffsSettings> {
    
    /**
     * Per-level count bounds, limited to 1..main number count.
     */
    private final SpinnerNumberModel modelNumMin;
    private final SpinnerNumberModel modelNumMax;
    /**
     * Total-count bounds, which start at 1..main count × depth and are then narrowed by
     * adjustTotals to the checked levels only.
     */
    private final SpinnerNumberModel modelNumMinTotal;
    private final SpinnerNumberModel modelNumMaxTotal;
    /**
     * Bounds on how many checked levels must pass, limited to 0..number of checked levels.
     */
    private final SpinnerNumberModel modelLevelMin;
    private final SpinnerNumberModel modelLevelMax;
    private final ChecksTable<Integer> tblLevels;
    
    /**
     * The anonymous table listener registered near the end of the constructor captures this before
     * construction finishes.
     */
    @SuppressWarnings("LeakingThisInConstructor")
    public UniqueNumDiffsCustomizer( UniqueNumDiffsSettings filterSettings, HistoryCalculator calculator ) {
        super( filterSettings );
        
        // Level labels are the indices 0..depth−1, so a depth of 3 yields rows 0, 1 and 2.
        int levelCount = calculator.getSettings().getDepth();
        Integer[] levels = new Integer[ levelCount ];
        for( int i=0; i<levels.length; i++ ) {
            levels[i] = i;
        }
        
        // The table starts with the check flags stored in the settings, which adjustLevels,
        // adjustTotals and onApplyChanges later read back through getChecks.
        tblLevels = ChecksTable.create( levels, filterSettings.getLevels() );
        
        // initComponents creates scrollLevels and every spinner, so it must run before any of them
        // is touched below.
        initComponents();
        scrollLevels.setViewportView( tblLevels );
        Utilities.adjustPreferredSize( scrollLevels, tblLevels, 15 );
        
        // All four count models start at value 1; with 6 main numbers and depth 3 the per-level
        // range is 1..6 and the total range is 1..18.
        modelNumMin = new SpinnerNumberModel( 1, 1, getTicketConfig().getMainNumberCount(), 1 );
        modelNumMax = new SpinnerNumberModel( 1, 1, getTicketConfig().getMainNumberCount(), 1 );
        modelNumMinTotal = new SpinnerNumberModel( 1, 1, getTicketConfig().getMainNumberCount() * levelCount, 1 );
        modelNumMaxTotal = new SpinnerNumberModel( 1, 1, getTicketConfig().getMainNumberCount() * levelCount, 1 );
        
        // SpinnerNumberModel.setValue does not check bounds, so stored values are clamped by hand;
        // for example, 0 becomes 1 and 9 with 6 main numbers becomes 6.
        int count = filterSettings.getMinNumCount();
        count = Math.max( count, 1 );
        count = Math.min( count, getTicketConfig().getMainNumberCount() );
        modelNumMin.setValue( count );

        count = filterSettings.getMaxNumCount();
        count = Math.max( count, 1 );
        count = Math.min( count, getTicketConfig().getMainNumberCount() );
        modelNumMax.setValue( count );
        
        // Models are installed only after their values are clamped, so the spinners never show an
        // out-of-range stored value.
        spinNumMin.setModel( modelNumMin );
        spinNumMax.setModel( modelNumMax );
        
        // Pairing is done after both values are set, so it starts from the clamped min and max.
        NumberSpinnerPair.integerPair( modelNumMin, modelNumMax );
        
        count = filterSettings.getMinCountTotal();
        count = Math.max( count, 1 );
        // The upper bound here still uses the full depth, not the checked levels; the adjustTotals
        // call at the end narrows it.
        count = Math.min( count, getTicketConfig().getMainNumberCount() * levelCount );
        modelNumMinTotal.setValue( count );

        count = filterSettings.getMaxCountTotal();
        count = Math.max( count, 1 );
        count = Math.min( count, getTicketConfig().getMainNumberCount() * levelCount );
        modelNumMaxTotal.setValue( count );
        
        spinNumMinTotal.setModel( modelNumMinTotal );
        spinNumMaxTotal.setModel( modelNumMaxTotal );
        
        NumberSpinnerPair.integerPair( modelNumMinTotal, modelNumMaxTotal );
        
        // Registering these four models lets the inherited change tracking notice edits to the
        // count spinners; the level models are registered separately once they exist.
        trackChangesIn( modelNumMin );
        trackChangesIn( modelNumMax );
        trackChangesIn( modelNumMinTotal );
        trackChangesIn( modelNumMaxTotal );
        
        // levelCount is reused to hold the number of checked stored flags rather than the depth;
        // flags [true, false, true] give 2.
        levelCount = 0;
        for( boolean b : filterSettings.getLevels() ) {
            if( b ) {
                levelCount++;
            }
        }
        
        // The SpinnerNumberModel constructor rejects a value outside min..max, so the stored count
        // is clamped into 0..checked first; a stored 5 with 2 checked levels becomes 2.
        count = filterSettings.getMinLevels();
        count = Math.max( 0, count );
        count = Math.min( levelCount, count );
        modelLevelMin = new SpinnerNumberModel( count, 0, levelCount, 1 );
        
        count = filterSettings.getMaxLevels();
        count = Math.max( 0, count );
        count = Math.min( levelCount, count );
        modelLevelMax = new SpinnerNumberModel( count, 0, levelCount, 1 );
        
        spinLevelMin.setModel( modelLevelMin );
        spinLevelMax.setModel( modelLevelMax );
        
        NumberSpinnerPair.integerPair( modelLevelMin, modelLevelMax );
        
        trackChangesIn( modelLevelMin );
        trackChangesIn( modelLevelMax );
        
        // On every check change, level bounds are narrowed before the totals, and only then is the
        // filter change fired, so listeners see the updated ranges.
        tblLevels.getModel().addTableModelListener( new TableModelListener() {

            @Override
            public void tableChanged( TableModelEvent e ) {
                adjustLevels();
                adjustTotals();
                fireFilterChanged();
            }
        });
        
        // Narrows the total bounds to the stored checked levels; with 6 main numbers and 2 of 3
        // levels checked, the maximum drops from 18 to 12, and a value of 15 becomes 12.
        adjustTotals();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblLevels = new JLabel();
        scrollLevels = new JScrollPane();
        panelEast = new JPanel();
        lblDiffs = new JLabel();
        spinNumMin = ControlsFactory.createSpinner();
        lblTo1 = new JLabel();
        spinNumMax = ControlsFactory.createSpinner();
        lblAtLeast = new JLabel();
        spinLevelMin = ControlsFactory.createSpinner();
        lblTo2 = new JLabel();
        spinLevelMax = ControlsFactory.createSpinner();
        lblMustPass = new JLabel();
        spinNumMaxTotal = ControlsFactory.createSpinner();
        lblTo3 = new JLabel();
        spinNumMinTotal = ControlsFactory.createSpinner();
        lblDiffsTotal = new JLabel();

        // Outer grid: the levels label sits at row 0, the table below it spans two columns, and
        // panelEast at column 2 spans three rows.
        setLayout(new GridBagLayout());

        lblLevels.setText(NbBundle.getMessage(UniqueNumDiffsCustomizer.class, "UniqueNumDiffsCustomizer.lblLevels.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        add(lblLevels, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        // The table fills its cell vertically (weighty 1.0) but takes only half the horizontal
        // weight that panelEast gets.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        add(scrollLevels, gridBagConstraints);

        // The east panel's grid puts labels in column 0, min spinners in column 1, "to" labels in
        // column 2 and max spinners in column 3; row 0 holds the per-level pair, row 1 the totals
        // and row 2 the level-count pair.
        panelEast.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        panelEast.setLayout(new GridBagLayout());

        lblDiffs.setText(NbBundle.getMessage(UniqueNumDiffsCustomizer.class, "UniqueNumDiffsCustomizer.lblDiffs.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        panelEast.add(lblDiffs, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        panelEast.add(spinNumMin, gridBagConstraints);

        lblTo1.setText(NbBundle.getMessage(UniqueNumDiffsCustomizer.class, "UniqueNumDiffsCustomizer.lblTo1.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 3, 0, 0);
        panelEast.add(lblTo1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        panelEast.add(spinNumMax, gridBagConstraints);

        lblAtLeast.setText(NbBundle.getMessage(UniqueNumDiffsCustomizer.class, "UniqueNumDiffsCustomizer.lblAtLeast.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelEast.add(lblAtLeast, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 3, 0, 0);
        panelEast.add(spinLevelMin, gridBagConstraints);

        lblTo2.setText(NbBundle.getMessage(UniqueNumDiffsCustomizer.class, "UniqueNumDiffsCustomizer.lblTo2.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 3, 0, 0);
        panelEast.add(lblTo2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 3, 0, 0);
        panelEast.add(spinLevelMax, gridBagConstraints);

        // lblMustPass is the only component in column 4, trailing the level-count pair on row 2.
        lblMustPass.setText(NbBundle.getMessage(UniqueNumDiffsCustomizer.class, "UniqueNumDiffsCustomizer.lblMustPass.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 3, 0, 0);
        panelEast.add(lblMustPass, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 3, 0, 0);
        panelEast.add(spinNumMaxTotal, gridBagConstraints);

        lblTo3.setText(NbBundle.getMessage(UniqueNumDiffsCustomizer.class, "UniqueNumDiffsCustomizer.lblTo3.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        panelEast.add(lblTo3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 3, 0, 0);
        panelEast.add(spinNumMinTotal, gridBagConstraints);

        lblDiffsTotal.setText(NbBundle.getMessage(UniqueNumDiffsCustomizer.class, "UniqueNumDiffsCustomizer.lblDiffsTotal.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        panelEast.add(lblDiffsTotal, gridBagConstraints);

        // panelEast takes weightx 1.0 against the table's 0.5, so it gets the larger share of
        // extra width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        add(panelEast, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Every range here depends only on the depth read in the constructor and on the level checks,
     * so a draw selection change needs no update.
     */
    @Override
    protected void onDrawSelectionChange( HistoryCalculator calculator ) {
        // not used
    }

    /**
     * Copies all six spinner values and the current level checks into the settings object; nothing
     * is written back until this runs.
     */
    @Override
    protected void onApplyChanges() {
        UniqueNumDiffsSettings settings = getFilterSettings();

        settings.setMinNumCount( modelNumMin.getNumber().intValue() );
        settings.setMaxNumCount( modelNumMax.getNumber().intValue() );
        settings.setMinCountTotal( modelNumMinTotal.getNumber().intValue() );
        settings.setMaxCountTotal( modelNumMaxTotal.getNumber().intValue() );
        settings.setMinLevels( modelLevelMin.getNumber().intValue() );
        settings.setMaxLevels( modelLevelMax.getNumber().intValue() );
        settings.setLevels( tblLevels.getChecks() );
    }

    /**
     * Filters are built from the live spinner values, not the stored settings, so they reflect
     * edits that have not been applied; the integers are positional, and a swapped argument would
     * still compile.
     */
    @Override
    public HistoryTicketFilter[] createFilters( int filterCount ) {
        return UniqueNumDiffsSettings.createFilters( filterCount, getDrawFilter(), getHistorySettings(),
                modelNumMin.getNumber().intValue(), modelNumMax.getNumber().intValue(), modelLevelMin.getNumber().intValue(),
                modelLevelMax.getNumber().intValue(), tblLevels.getChecks(), modelNumMinTotal.getNumber().intValue(),
                modelNumMaxTotal.getNumber().intValue() );
    }

    /**
     * Passes the same live values as createFilters, in the same order, to the static check on the
     * settings class.
     */
    public void validate( FilterValidationResult fvr ) {
        UniqueNumDiffsSettings.validate( fvr, modelNumMin.getNumber().intValue(), modelNumMax.getNumber().intValue(),
                modelLevelMin.getNumber().intValue(), modelLevelMax.getNumber().intValue(), tblLevels.getChecks(),
                modelNumMinTotal.getNumber().intValue(), modelNumMaxTotal.getNumber().intValue() );
    }
    
    /**
     * setMaximum on SpinnerNumberModel leaves the current value alone, so each value is clamped
     * explicitly. For example, if max is 3 and one of 3 checked levels is unchecked, both maxima
     * become 2 and max drops to 2.
     */
    private void adjustLevels() {
        int levelCount = 0;
        for( boolean b : tblLevels.getChecks() ) {
            if( b ) {
                levelCount++;
            }
        }
        
        int min = modelLevelMin.getNumber().intValue();
        min = Math.min( min, levelCount );
        min = Math.max( min, 0 );
        
        int max = modelLevelMax.getNumber().intValue();
        max = Math.min( max, levelCount );
        max = Math.max( max, 0 );
        
        // Each model's maximum is lowered before its value is set, so the value always lands
        // inside the new range.
        modelLevelMax.setMaximum( levelCount );
        modelLevelMax.setValue( max );
        
        modelLevelMin.setMaximum( levelCount );
        modelLevelMin.setValue( min );
    }
    
    /**
     * The new maximum is the checked level count × main number count. Values above it are lowered,
     * but values are never raised when the maximum grows. With no level checked the maximum is 0,
     * so both values fall to 0, below the models' minimum of 1.
     */
    private void adjustTotals() {
        int levelCount = 0;
        for( boolean b : tblLevels.getChecks() ) {
            if( b ) {
                levelCount++;
            }
        }
        
        int maxValue = levelCount * getTicketConfig().getMainNumberCount();
        int min = modelNumMinTotal.getNumber().intValue();
        int max = modelNumMaxTotal.getNumber().intValue();
        
        // The maxima are updated first and only the values that now exceed them are reset; a min
        // of 5 with a new maximum of 12 stays at 5.
        modelNumMinTotal.setMaximum( maxValue );
        modelNumMaxTotal.setMaximum( maxValue );
        
        if( min > maxValue ) {
            modelNumMinTotal.setValue( maxValue );
        }
        if( max > maxValue ) {
            modelNumMaxTotal.setValue( maxValue );
        }
    }
    
    // <editor-fold defaultstate="collapsed" desc="Variables declaration">//GEN-BEGIN:variables
    private JLabel lblAtLeast;
    private JLabel lblDiffs;
    private JLabel lblDiffsTotal;
    private JLabel lblLevels;
    private JLabel lblMustPass;
    private JLabel lblTo1;
    private JLabel lblTo2;
    private JLabel lblTo3;
    private JPanel panelEast;
    private JScrollPane scrollLevels;
    private JSpinner spinLevelMax;
    private JSpinner spinLevelMin;
    private JSpinner spinNumMax;
    private JSpinner spinNumMaxTotal;
    private JSpinner spinNumMin;
    private JSpinner spinNumMinTotal;
    // End of variables declaration//GEN-END:variables
}
