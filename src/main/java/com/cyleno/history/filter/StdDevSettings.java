/*
 * Stores the min and max standard deviation for the history filter, which initialize sets to 5 and
 * 20. validate and createFilters also exist as static methods that take explicit values;
 * StdDevCustomizer calls them with its spinner values, while the instance overrides pass the
 * stored fields. describe formats both bounds with the default locale's number format and then
 * adds the draw filter description.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryFilterSettings;

import java.text.NumberFormat;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

class StdDevSettings extends HistoryFilterSettings {

   private double min;
   
   private double max;
      
   public StdDevSettings() {      
      super(NbBundle.getMessage(StdDevSettings.class, "LBL_StdDevProvider"), new HelpCtx("com.cyleno.history.filter.StdDevProvider"));
   }

   @Override
   protected void onValidate(FilterValidationResult fvr) {
      validate(fvr, min, max);
   }

   static void validate(FilterValidationResult fvr, double min, double max) {
      // Only a reversed range is an error; equal bounds pass and accept a single exact value.
      if (min > max) {
         fvr.addError(NbBundle.getMessage(StdDevSettings.class, "Err_Min>Max"));
      }
   }
   
   @Override
   protected void initialize(TicketConfig config) {
      min = 5;
      max = 20;
   }

   @Override
   protected HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer(HistoryCalculator calculator) {
      return new StdDevCustomizer(this);
   }

   @Override
   public String describe() {
      StringBuilder res = new StringBuilder();
      res.append(NbBundle.getMessage(StdDevSettings.class, "Descr_StdDev", 
                                     NumberFormat.getNumberInstance().format(min), 
                                     NumberFormat.getNumberInstance().format(max)));
      res.append(" (");
      res.append(describeDrawFilter());
      res.append(")");
      return res.toString();
   }

   @Override
   public TicketFilter[] createFilters(int filterCount) {      
      return createFilters(filterCount, getDrawFilter(), getHistorySettings(), min, max);
   }
   
   static StdDevFilter[] createFilters(int filterCount, DrawFilter drawFilter, Settings settings, double min, double max) {
      StdDevFilter[] res = new StdDevFilter[filterCount];      
      // Each of the filterCount filters gets the same bounds, draw filter and history settings.
      for (int i = 0; i < res.length; i++) {
         res[i] = new StdDevFilter(drawFilter, settings, min, max);
      }                  
      return res;
   }
   
   double getMax() {
      return max;
   }

   void setMax(double max) {
      this.max = max;
   }

   double getMin() {
      return min;
   }

   /**
    * No check here; a min above max is reported only by validate.
    */
   void setMin(double min) {
      this.min = min;
   }   
}
