/*
 * Holds the settings of a history filter that picks history levels, segment combinations by index,
 * and how many of the chosen levels a ticket must pass. The fields start from `initialize` or
 * `applyDefaults`, and the customizer changes them through the package-private setters. `validate`
 * checks the same fields, `describe` turns them into text, and `createFilters` turns them into
 * ticket filters. The main number count saved at setup is compared with the current ticket config
 * to warn when the two differ.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.DefaultFilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SegmentDistribution;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryFilterSettings;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.history.api.filter.LevelsToPassAdjustable;
import com.cyleno.ui.impl.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Settings storing the configuration of the segment combinations filter
 *
 */
public class SegmentCombinationsSettings
  extends HistoryFilterSettings
  implements LevelsToPassAdjustable {
  
  /**
   * Set only in `initialize`; when it differs from the current main number count, `validate` adds
   * a hint and `describe` puts "(!) " in front of its text.
   */
  private int originalMainNumberCount;
  /**
   * Null until `initialize` or `applyDefaults` runs; `validate` then reports nothing and
   * `describe` returns its error text.
   */
  private int[] levels;
  private int[] segmentIndexes;
  /**
   * Both bounds are set to the number of levels on setup, so by default every selected level must
   * pass.
   */
  private int minLevelsToPass;
  private int maxLevelsToPass;

  public SegmentCombinationsSettings() {
    super (NbBundle.getMessage (SegmentCombinationsSettings.class,
      "Filter_SEGMENT_COMBINATIONS_HISTORY"), new HelpCtx
      ("com.cyleno.history.filter.SegmentCombinationsProvider"));
  }

  @Override
  protected HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer(HistoryCalculator calculator) {
    return new SegmentCombinationsCustomizer(this, calculator, getTicketConfig());
  }

  protected void onValidate (FilterValidationResult fvr) {
    validate (fvr, levels, minLevelsToPass, maxLevelsToPass, segmentIndexes,
      originalMainNumberCount, getTicketConfig().getMainNumberCount());
  }

  /**
   * Checks run in order and stop at the first error: no levels, then no segment combinations; a
   * main number count mismatch only adds a hint, not an error.
   */
  static void validate (FilterValidationResult fvr, int[] levels, int minLevelsToPass,
    int maxLevelsToPass, int[] segmentIndexes, int originalMainNumberCount,
    int currentMainNumberCount) {

    if (null == levels) return;
    if (levels.length == 0) {
      fvr.addError(NbBundle.getMessage(SegmentCombinationsSettings.class, "Err_SelectALevel"));
      return;
    }
    if (segmentIndexes.length == 0) {
      fvr.addError(NbBundle.getMessage(SegmentCombinationsSettings.class, "Err_SelectASegmentCombo"));
      return;
    }
    if (originalMainNumberCount != currentMainNumberCount) {
      fvr.addHint(NbBundle.getMessage(SegmentCombinationsSettings.class, "Err_SegmentCombosDontMatch"));
    }
  }
  
  /**
   * With a history depth of 3 this sets levels to {0, 1, 2}, one segment index 0, and both bounds
   * to 3.
   */
  protected void initialize (TicketConfig config) {
    originalMainNumberCount = config.getMainNumberCount();
    levels = new int[getHistorySettings().getDepth()];
    for (int i=0; i < levels.length; i++) {
      levels[i] = i;
    }
    segmentIndexes = new int[1];
    segmentIndexes[0] = 0;
    minLevelsToPass = levels.length;
    maxLevelsToPass = levels.length;
  }
  
  /**
   * A level is kept when its default row selection is not empty. Row indexes past the end of the
   * segment list are dropped, and the TreeSet removes duplicates and sorts the rest. Example: 4
   * segments, level 0 rows {2, 5}, level 1 none, level 2 rows {2} give levels {0, 2}, segments
   * {2}, and both bounds 2.
   */
  protected void applyDefaults (DefaultFilterSettings defaults) {
    List <? extends SegmentDistribution> allSegments =
      SegmentDistribution.list(getHistorySettings(), getTicketConfig());
    List <Integer> tmpLevels = new ArrayList<Integer> (getHistorySettings().getDepth());
    Set <Integer> tmpSegments = new TreeSet<Integer>();
    for (int i = 0; i < getHistorySettings().getDepth(); i++) {
      int[] selRows = defaults.getSelectedRows(i);
      if (selRows.length != 0) {
        tmpLevels.add(i);
        for (int j : selRows) {
          // A level stays selected even when all of its rows are dropped here.
          if (j < allSegments.size()) {
            tmpSegments.add(j);
          }
        }
      }
    }
    levels = new int[tmpLevels.size()];
    for (int i=0; i < levels.length; i++) {
      levels[i] = tmpLevels.get(i);
    }
    minLevelsToPass = levels.length;
    maxLevelsToPass = levels.length;
    segmentIndexes = new int[tmpSegments.size()];
    int i = 0;
    for (int seg : tmpSegments) {
      segmentIndexes[i++] = seg;
    }
  }

  @Override
  public String describe() {
    // The null check covers settings that were never set up, so the segment list is not built for
    // them.
    if (null == levels) {
      return NbBundle.getMessage(SegmentCombinationsSettings.class, "<ERROR>");
    }
    List <? extends SegmentDistribution> allSegments =
      SegmentDistribution.list(getHistorySettings(), getTicketConfig());
    StringBuilder res = new StringBuilder();
    if (originalMainNumberCount != getTicketConfig().getMainNumberCount()) {
      res.append("(!) ");
    }

    res.append(NbBundle.getMessage (SegmentCombinationsSettings.class, "LBL_Levels"));
    res.append(' ');
    for (int i = 0; i < levels.length; i++) {
      res.append(levels[i]);
      if (i < levels.length - 1) {
        res.append(", ");
      }
    }
    res.append(". ");
    res.append(NbBundle.getMessage (SegmentCombinationsSettings.class, "LBL_LevelsToPass",
      minLevelsToPass, maxLevelsToPass));
    res.append(' ');

    res.append(NbBundle.getMessage (SegmentCombinationsSettings.class, "LBL_SegmentCombos"));
    res.append(' ');
    for (int i = 0; i < segmentIndexes.length; i++) {
      int index = segmentIndexes[i];
      // An index past the segment list is shown one-based in angle brackets, so index 7 prints as
      // "<8>".
      if (index < allSegments.size()) {
        res.append(allSegments.get(index));
      } else {
        res.append("<");
        res.append(index + 1);
        res.append(">");
      }
      if (i < segmentIndexes.length - 1) {
        res.append(", ");
      }
    }
    res.append('.');
    res.append(' ');
    res.append(describeDrawFilter());
    return res.toString();
  }

  @Override
  public TicketFilter[] createFilters(int filterCount) {
    return createFilters(filterCount, getDrawFilter(), getHistorySettings(), levels,
      minLevelsToPass, maxLevelsToPass, segmentIndexes);
  }

  /**
   * Builds `filterCount` filters, each given the same level and segment arrays and the same
   * bounds.
   */
  static HistoryTicketFilter[] createFilters(int filterCount, DrawFilter drawFilter, Settings historySettings,
    int[] levels, int minLevelsToPass, int maxLevelsToPass, int[] segmentIndexes) {

    HistoryTicketFilter[] filters = new HistoryTicketFilter[filterCount];

    for (int i = 0; i < filters.length; i++) {
      filters[i] = new SegmentCombinationsTicketFilter(drawFilter, historySettings,
        levels, minLevelsToPass, maxLevelsToPass, segmentIndexes);
    }
    return filters;
  }

  int[] getSegmentIndexes() {
    return Utilities.copyArray (segmentIndexes);
  }

  int[] getLevels() {
    return Utilities.copyArray (levels);
  }

  int getMinLevelsToPass() {
    return minLevelsToPass;
  }

  int getMaxLevelsToPass() {
    return maxLevelsToPass;
  }

  void setLevels(int[] levels) {
    this.levels = Utilities.copyArray (levels);
  }

  void setMinMaxToPass(int minLevelsToPass, int maxLevelsToPass) {
    this.minLevelsToPass = minLevelsToPass;
    this.maxLevelsToPass = maxLevelsToPass;
  }

  void setSegments(int[] segments) {
    this.segmentIndexes = Utilities.copyArray (segments);
  }

  int getOriginalMainNumberCount() {
    return originalMainNumberCount;
  }

  /**
   * The bounds go straight to `setMinMaxToPass` with no range check.
   */
  @Override
  public void setAtLeastXtoYLevelsMustPass(int min, int max) {
    setMinMaxToPass (min, max);
  }
}
