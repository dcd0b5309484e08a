/*
 * Holds the settings of a segments history filter: a level, an on/off flag per history segment
 * with a min and max count for each, and a range for how many segments must pass. initialize fills
 * defaults from the history segment count and the ticket's main number count. validate checks the
 * arrays, describe builds the summary text, and createFilters hands every value to new
 * SegmentsFilter instances. The customizer from createCustomizer gets this object. The
 * package-private getters and setters work on the same fields, with the pass range set apart from
 * the per-segment arrays.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.filtering.api.MinMaxToPassAdjustable;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryFilterSettings;
import com.cyleno.ui.impl.Utilities;

import java.util.Arrays;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

class SegmentsSettings extends HistoryFilterSettings implements MinMaxToPassAdjustable {
   
   private int level;
   
   /**
    * One entry per history segment, where index i is shown to users as segment i + 1; min and max
    * use the same indexing.
    */
   private boolean[] useSegment;
   
   private int[] min;
   
   private int[] max;
   
   /**
    * Range of how many segments must pass; initialize sets both ends to the segment count.
    */
   private int minSegToPass;
   
   private int maxSegToPass;
   
   public SegmentsSettings() {
      super(NbBundle.getMessage(SegmentsSettings.class, "LBL_SegmentsProvider"), new HelpCtx("com.cyleno.history.filter.SegmentsProvider"));      
   }
   

   @Override
   protected void onValidate(FilterValidationResult fvr) {
      validate(fvr, useSegment, min, max, getTicketConfig().getMainNumberCount());
   }
   
   /**
    * Works on passed-in values rather than fields. The first failing check adds an error and
    * returns, so at most one error is reported. Warnings for too-large minimums can pile up over
    * several segments.
    */
   static void validate(FilterValidationResult fvr, boolean[] useSegment, int[] min, int[] max, int mainNumbersCount) {      
      boolean atLeastOne = false;
      // Stops at the first enabled segment; an empty array leaves atLeastOne false and yields the
      // select-a-segment error.
      for (boolean b : useSegment) {
         atLeastOne = b;
         if (atLeastOne) {
            break;
         }
      }
      if (!atLeastOne) {
         fvr.addError(NbBundle.getMessage(SegmentsSettings.class, "Err_SelectASegment"));
         return;
      }
      // This length check must come before the loop below, which indexes useSegment and max with
      // min's indices.
      if (useSegment.length != min.length || min.length != max.length) {
         fvr.addError(NbBundle.getMessage(SegmentsSettings.class, "Err_InvalidFilterSettings"));
         return;
      }
      for (int i = 0; i < min.length; i++) {
         if (useSegment[i]) {
            if (min[i] > max[i]) {
               fvr.addError(NbBundle.getMessage(SegmentsSettings.class, "Err_MinNumCount>Max", i + 1));
               return;
            } 
            else if (min[i] > mainNumbersCount) {
               fvr.addWarning(NbBundle.getMessage(SegmentsSettings.class, "Err_TooManyNumbers", mainNumbersCount, i + 1));
            }
         }
      }
   }
   
   @Override
   protected void initialize(TicketConfig config) {
      // Defaults are every segment on, each range from 0 to the main number count, and all
      // segments required. With 5 segments and 6 main numbers that gives min 0, max 6 and a pass
      // range of 5..5.
      level = 0;
      useSegment = new boolean[getHistorySettings().getSegmentCount()];
      min = new int[useSegment.length];
      max = new int[useSegment.length];
      Arrays.fill(useSegment, true);
      Arrays.fill(min, 0);
      Arrays.fill(max, config.getMainNumberCount());
      minSegToPass = maxSegToPass = useSegment.length;
   }

   @Override
   protected HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer(HistoryCalculator calculator) {
      return new SegmentsCustomizer(this, calculator);
   }

   @Override
   public String describe() {
      StringBuilder res = new StringBuilder();
      res.append(NbBundle.getMessage(SegmentsSettings.class, "Descr_Level", level));
      int segCount = 0;
      for (int i = 0; i < useSegment.length; i++) {
         if (useSegment[i]) {
            res.append(NbBundle.getMessage(SegmentsSettings.class, "Descr_Segment", i + 1, min[i], max[i]));
            segCount++;
         }
      }
      // The pass range is only described when it differs from requiring every enabled segment.
      // With 3 enabled segments, 3..3 is left out but 2..3 is added.
      if (segCount != minSegToPass || segCount != maxSegToPass) {
         res.append(NbBundle.getMessage(SegmentsSettings.class, "Descr_SegmentsToPass", minSegToPass, maxSegToPass));         
      }
      res.append(" (");
      res.append(describeDrawFilter());
      res.append(")");      
      return res.toString();
   }

   @Override
   public TicketFilter[] createFilters(int filterCount) {
      return createFilters(filterCount, getDrawFilter(), 
                           getHistorySettings(), level, 
                           useSegment, min, max, minSegToPass, maxSegToPass);
   }
   
   /**
    * Builds filterCount filters from the given values rather than the fields, handing the same
    * arrays and draw filter to each one.
    */
   static SegmentsFilter [] createFilters(int filterCount, DrawFilter drawFilter, Settings settings, int level, boolean[] useSeg, int[] min, int[] max, int minSegToPass, int maxSegToPass) {
      SegmentsFilter[] res = new SegmentsFilter[filterCount];      
      for (int i = 0; i < res.length; i++) {
         res[i] = new SegmentsFilter(drawFilter, settings, level, useSeg, min, max, minSegToPass, maxSegToPass);
      }                  
      return res;
   }
   
   /**
    * The assertions tie all three array lengths to the history segment count; the segments-to-pass
    * range is not changed here.
    */
   void set(int level, boolean[] useSegment, int[] min, int[] max) {
      assert useSegment.length == getHistorySettings().getSegmentCount();
      assert useSegment.length == min.length;
      assert useSegment.length == max.length;
      this.level = level;
      this.useSegment = Utilities.copyArray(useSegment);
      this.min = Utilities.copyArray(min);
      this.max = Utilities.copyArray(max);
   }
   
   int getLevel() {
      return level;
   }
   
   int[] getMax() {
      return Utilities.copyArray(max);
   }

   int[] getMin() {
      return Utilities.copyArray(min);
   }

   boolean[] getUseSegment() {
      return Utilities.copyArray(useSegment);
   }
   
   int getMinSegmentsToPass() {
      return minSegToPass;
   }

   int getMaxSegmentsToPass() {
      return maxSegToPass;
   }   

   void setMinMaxSegmentsToPass(int min, int max) {
      minSegToPass = min;
      maxSegToPass = max;
   }

   /**
    * MinMaxToPassAdjustable entry point, forwarding to setMinMaxSegmentsToPass.
    */
   public void setMinMaxToPass(int min, int max) {
      setMinMaxSegmentsToPass(min, max);
   }
}
