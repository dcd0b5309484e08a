/*
 * Builds the panel for editing the unique-diffs count range, with one row holding a label, a
 * minimum spinner, a "to" label and a maximum spinner. The constructor reads the current range
 * from UniqueDiffsSettings into two spinner models bounded by the history depth. validate and
 * createFilters read the spinner values rather than the stored settings, so they reflect edits
 * that have not yet been applied. onApplyChanges writes both values back to the settings.
 */
package com.cyleno.history.filter;

import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberSpinnerPair;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.openide.util.NbBundle;

/**
 * UI for UniqueDiffs filter
 */
class UniqueDiffsCustomizer extends HistoryFilterCustomizer<UniqueDiffsSettings> {

    /**
     * Both models range from 1 to the history depth in steps of 1; the filter's values are always
     * read from these models and never from the spinners.
     */
    private final SpinnerNumberModel modelMin;
    private final SpinnerNumberModel modelMax;
    // Variables declaration - do not modify
    private JLabel lblCount;
    private JLabel lblTo;
    private JSpinner spinMax;
    private JSpinner spinMin;
    // End of variables declaration

    public UniqueDiffsCustomizer(UniqueDiffsSettings filterSettings, HistoryCalculator calculator) {
        super(filterSettings);
        // Must run before the models are set, because spinMin and spinMax are created in
        // initComponents.
        initComponents();
        int levels = filterSettings.getHistorySettings().getDepth();
        int min = filterSettings.getMinCount();
        int max = filterSettings.getMaxCount();
        // SpinnerNumberModel throws IllegalArgumentException if the stored value lies outside
        // 1..depth. The settings default both counts to the depth, which is inside that range.
        modelMin = new SpinnerNumberModel( min, 1, levels, 1 );
        modelMax = new SpinnerNumberModel( max, 1, levels, 1 );
        NumberSpinnerPair.integerPair( modelMin, modelMax );
        spinMin.setModel( modelMin );
        spinMax.setModel( modelMax );
        trackChangesIn( modelMax );
        trackChangesIn( modelMin );
    }

    @Override
    protected void onDrawSelectionChange(HistoryCalculator calculator) {
        //do nothing
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblCount = new JLabel();
        spinMin = ControlsFactory.createSpinner();
        lblTo = new JLabel();
        spinMax = ControlsFactory.createSpinner();

        setLayout(new GridBagLayout());

        lblCount.setText(NbBundle.getMessage(UniqueDiffsCustomizer.class, "UniqueDiffsCustomizer.lblCount.text")); // NOI18N
        // Each component gets its own column in row 0; every component after the first has a
        // 4-pixel left inset.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(lblCount, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        add(spinMin, gridBagConstraints);

        lblTo.setText(NbBundle.getMessage(UniqueDiffsCustomizer.class, "UniqueDiffsCustomizer.lblTo.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        add(lblTo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        add(spinMax, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    @Override
    protected void onApplyChanges() {
        UniqueDiffsSettings settings = getFilterSettings();
        // Stores both spinner values in one call, so the settings never hold a new minimum
        // alongside an old maximum.
        settings.setMinMax( modelMin.getNumber().intValue(), modelMax.getNumber().intValue() );
    }

    /**
     * Checks the unapplied spinner values with the same rule the settings use, so errors show
     * before Apply.
     */
    public void validate(FilterValidationResult fvr) {
        UniqueDiffsSettings.validate( fvr, modelMin.getNumber().intValue(), modelMax.getNumber().intValue() );
    }

    @Override
    public HistoryTicketFilter[] createFilters(int filterCount) {
        // Builds preview filters from the spinner values together with the settings' draw filter
        // and history settings.
        return UniqueDiffsSettings.createFilters( filterCount, getDrawFilter(), getHistorySettings(),
                modelMin.getNumber().intValue(), modelMax.getNumber().intValue() );
    }
}
