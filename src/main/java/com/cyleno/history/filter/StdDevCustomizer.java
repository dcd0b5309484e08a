/*
 * Swing panel that edits the min and max of the standard-deviation history filter with two
 * spinners. The constructor builds the controls, sets a finer step, loads the stored values and
 * then registers both models for change tracking. validate and createFilters read the spinners
 * directly and go through the static helpers of StdDevSettings, so they see edits that
 * onApplyChanges has not yet written back.
 */
package com.cyleno.history.filter;

import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.ui.api.ControlsFactory;

import javax.swing.SpinnerNumberModel;

class StdDevCustomizer extends HistoryFilterCustomizer<StdDevSettings> {

   public StdDevCustomizer(StdDevSettings filterSettings) {
      super(filterSettings);
      // initComponents must run first, since it creates the spinners and gives them new models.
      // The 0.01 step and the loaded values that follow apply to those models and replace the step
      // of 1.0 and the start value of 10.0.
      initComponents();
      ((SpinnerNumberModel) spinMin.getModel()).setStepSize(0.01);
      ((SpinnerNumberModel) spinMax.getModel()).setStepSize(0.01);
      ((SpinnerNumberModel) spinMin.getModel()).setValue(filterSettings.getMin());
      ((SpinnerNumberModel) spinMax.getModel()).setValue(filterSettings.getMax());
      // Tracking is registered only after the stored values have been put into the models.
      trackChangesIn(spinMin.getModel());
      trackChangesIn(spinMax.getModel());
   }

   /**
    * Left empty: nothing in this panel changes with the draw selection.
    */
   @Override
   protected void onDrawSelectionChange(HistoryCalculator calculator) {
   }

   @Override
   protected void onApplyChanges() {
      // Until this runs, the settings keep their previous min and max.
      getFilterSettings().setMin(getMin());
      getFilterSettings().setMax(getMax());
   }

   @Override
   public HistoryTicketFilter[] createFilters(int filterCount) {
      // Built from the unapplied spinner values, not from the stored settings.
      return StdDevSettings.createFilters(filterCount, getDrawFilter(), getHistorySettings(), getMin(), getMax());
   }

   @Override
   public void validate(FilterValidationResult fvr) {
      StdDevSettings.validate(fvr, getMin(), getMax());
   }

   /**
    * Reads the number as a double, since both models hold double values.
    */
   private double getMin() {
      return ((SpinnerNumberModel) spinMin.getModel()).getNumber().doubleValue();
   }

   private double getMax() {
      return ((SpinnerNumberModel) spinMax.getModel()).getNumber().doubleValue();
   }

   // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
   private void initComponents() {
      // One row: the min label and spinner in columns 0 and 1, the max label and spinner in
      // columns 2 and 3, with 5 pixels before each spinner and 10 before the max label.
      java.awt.GridBagConstraints gridBagConstraints;

      lblMin = new javax.swing.JLabel();
      spinMin = ControlsFactory.createSpinner();
      lblMax = new javax.swing.JLabel();
      spinMax = ControlsFactory.createSpinner();

      setLayout(new java.awt.GridBagLayout());

      lblMin.setText(org.openide.util.NbBundle.getMessage(com.cyleno.history.filter.StdDevCustomizer.class, "StdDevCustomizer.lblMin.text")); // NOI18N
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
      add(lblMin, gridBagConstraints);

      spinMin.setModel(new javax.swing.SpinnerNumberModel(10.0d, 0.0d, 100.0d, 1.0d));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 1;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
      add(spinMin, gridBagConstraints);

      lblMax.setText(org.openide.util.NbBundle.getMessage(com.cyleno.history.filter.StdDevCustomizer.class, "StdDevCustomizer.lblMax.text")); // NOI18N
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 2;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
      add(lblMax, gridBagConstraints);

      spinMax.setModel(new javax.swing.SpinnerNumberModel(10.0d, 0.0d, 100.0d, 1.0d));
      gridBagConstraints = new java.awt.GridBagConstraints();
      gridBagConstraints.gridx = 3;
      gridBagConstraints.gridy = 0;
      gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
      gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
      add(spinMax, gridBagConstraints);
   }// </editor-fold>//GEN-END:initComponents
   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JLabel lblMax;

   private javax.swing.JLabel lblMin;

   private javax.swing.JSpinner spinMax;

   private javax.swing.JSpinner spinMin;
   // End of variables declaration//GEN-END:variables
}
