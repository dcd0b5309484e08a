/*
 * Holds per-level difference bounds, how many levels must pass, and an optional extra range check,
 * and turns them into history ticket filters. Without estimates, the constructor selects every
 * level up to the history depth with zero bounds. With estimates, it keeps only the levels they
 * mark available, together with those levels' bounds and draw filter. A customizer and the
 * package-private setters change the fields afterwards. createFilters, validate and describe all
 * read the same fields. createFilters chooses the extended filter type only when
 * checkMinMaxDiffRange is set.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryFilterSettings;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.history.api.filter.LevelsToPassAdjustable;
import com.cyleno.history.impl.Estimates;
import com.cyleno.ui.impl.Utilities;

import java.util.List;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

class DiffRangeSettings extends HistoryFilterSettings implements LevelsToPassAdjustable {

  /**
   * These are parallel arrays: minDiff[i] and maxDiff[i] are the bounds for level levels[i].
   * validate and describe index them together, so their lengths must stay equal.
   */
  private int[] levels;
  private int[] minDiff;
  private int[] maxDiff;
  /**
   * These fields bound how many levels must pass. Both start at the level count, and
   * setAtLeastXtoYLevelsMustPass changes them too.
   */
  private int minLevelsToPass;
  private int maxLevelsToPass;
  /**
   * When true, createFilters builds the extended filter, which also receives the four range fields
   * below. When false, those fields are ignored by createFilters and describe.
   */
  private boolean checkMinMaxDiffRange;
  private int minLevelsRange;
  private int maxLevelsRange;
  private int minDiffRange;
  private int maxDiffRange;

  public DiffRangeSettings() {
    this(null);
  }

  DiffRangeSettings(Estimates estimates) {
    super(NbBundle.getMessage(DiffRangeSettings.class, "Filter_SUMS_HISTORY"), new HelpCtx("com.cyleno.history.filter.DiffRangeProvider"));
    if (null == estimates) {
      // Without estimates, each level from 0 to depth-1 is selected. minDiff and maxDiff keep
      // Java's default zeros, so every level starts with a 0..0 bound.
      this.levels = new int[getHistorySettings().getDepth()];
      for (int i = 0; i < levels.length; i++) {
        levels[i] = i;
      }
      minDiff = new int[levels.length];
      maxDiff = new int[levels.length];
      minLevelsToPass = levels.length;
      maxLevelsToPass = levels.length;
      minLevelsRange = levels.length;
      maxLevelsRange = levels.length;
    } else {
      // The first pass counts the available levels to size the arrays, and the second pass fills
      // them in level order. For example, a depth of 4 with levels 0, 2 and 3 available gives
      // levels {0, 2, 3} and three bound pairs taken from the estimates.
      int count = 0;
      int depth = getHistorySettings().getDepth();
      for (int i = 0; i < depth; i++) {
        if (estimates.isAvailable(i)) {
          count++;
        }
      }
      this.levels = new int[count];
      this.minDiff = new int[count];
      this.maxDiff = new int[count];
      minLevelsToPass = count;
      maxLevelsToPass = count;
      minLevelsRange = count;
      maxLevelsRange = count;
      int index = 0;
      for (int i = 0; i < depth; i++) {
        if (estimates.isAvailable(i)) {
          levels[index] = i;
          minDiff[index] = estimates.getMinDiff(i);
          maxDiff[index] = estimates.getMaxDiff(i);
          index++;
        }
      }
      DrawFilter drawFilter = estimates.getDrawFilter();
      List<Draw> selectedDraws = estimates.getSelectedDraws();
      // The draw filter is set here only when both the filter and the selected draws are non-null.
      // Otherwise this constructor leaves it untouched.
      if (null != drawFilter && null != selectedDraws) {
        Accessor.DEFAULT.setDrawFilter(this, drawFilter, selectedDraws);
      }
    }
  }

  @Override
  public TicketFilter[] createFilters(int filterCount) {
    return createFilters(filterCount, getDrawFilter(), getHistorySettings(), levels, minDiff, maxDiff, minLevelsToPass, maxLevelsToPass, checkMinMaxDiffRange, minLevelsRange, maxLevelsRange, minDiffRange, maxDiffRange);
  }

  static HistoryTicketFilter[] createFilters(int filterCount, DrawFilter drawFilter, Settings historySettings, int[] levels, int[] minDiff, int[] maxDiff, int minLevelsToPass, int maxLevelsToPass, boolean checkMinMaxDiffRange, int minLevelsRange, int maxLevelsRange, int minDiffRange, int maxDiffRange) {
    HistoryTicketFilter[] filters = new HistoryTicketFilter[filterCount];
    // Every filter in the array gets the same array references and values. The flag does not
    // change inside the loop, so all filters are of one type.
    for (int i = 0; i < filters.length; i++) {
      if (checkMinMaxDiffRange) {
        filters[i] = new ExtendedDiffRangeTicketFilter(drawFilter, historySettings, levels, minDiff, maxDiff, minLevelsToPass, maxLevelsToPass, minLevelsRange, maxLevelsRange, minDiffRange, maxDiffRange);
      } else {
        filters[i] = new DiffRangeTicketFilter(drawFilter, historySettings, levels, minDiff, maxDiff, minLevelsToPass, maxLevelsToPass);
      }
    }
    return filters;
  }

  /**
   * Nothing is read from the ticket configuration here. The values come from the constructor and
   * the setters.
   */
  protected void initialize(TicketConfig config) {
  }

  protected void onValidate(FilterValidationResult fvr) {
    validate(fvr, levels, minDiff, maxDiff, minLevelsToPass, maxLevelsToPass, checkMinMaxDiffRange, minLevelsRange, maxLevelsRange, minDiffRange, maxDiffRange);
  }

  static void validate(FilterValidationResult fvr, int[] levels, int[] minDiff, int[] maxDiff, int minLevelsToPass, int maxLevelsToPass, boolean checkMinMaxDiffRange, int minLevelsRange, int maxLevelsRange, int minDiffRange, int maxDiffRange) {
    // Null levels end validation silently, without adding an error.
    if (null == levels) {
      return;
    }
    if (levels.length == 0) {
      fvr.addError(NbBundle.getMessage(DiffRangeSettings.class, "Err_SelectALevel"));
      return;
    }
    boolean allRangesCentered = true;
    // The loop runs over minDiff's length and indexes maxDiff with the same index. The first
    // inverted pair reports one error and returns, so the centered hint is never checked in that
    // case.
    for (int i = 0; i < minDiff.length; i++) {
      if (minDiff[i] > maxDiff[i]) {
        fvr.addError(NbBundle.getMessage(DiffRangeSettings.class, "Err_MinDiff>Max"));
        return;
      }
      // A range counts as centered only if it is symmetric around zero with a positive upper
      // bound. For example, -3..3 qualifies, while -3..2 and 0..0 do not.
      allRangesCentered &= (minDiff[i] == -maxDiff[i] && maxDiff[i] > 0);
    }
    if (allRangesCentered) {
      fvr.addHint(NbBundle.getMessage(DiffRangeSettings.class, "Hint_CenteredRanges"));
    }
  }

  @Override
  public String describe() {
    // Null levels yield the bundle's error text instead of a description.
    if (null == levels) {
      return NbBundle.getMessage(DiffRangeSettings.class, "<ERROR>");
    }
    StringBuilder res = new StringBuilder();
    // The output lists each level with its bounds, comma-separated, then the pass counts. The
    // extra range text follows only when checkMinMaxDiffRange is set, and the draw filter text
    // comes last.
    for (int i = 0; i < levels.length; i++) {
      res.append(NbBundle.getMessage(DiffRangeSettings.class, "LBL_LEVEL_RANGE", levels[i], minDiff[i], maxDiff[i]));
      if (i < levels.length - 1) {
        res.append(", ");
      }
    }
    res.append(". ");
    res.append(NbBundle.getMessage(DiffRangeSettings.class, "LBL_LevelsToPass", minLevelsToPass, maxLevelsToPass));
    if (checkMinMaxDiffRange) {
      res.append(' ');
      res.append(NbBundle.getMessage(DiffRangeSettings.class, "LBL_MinMaxRange", minLevelsRange, maxLevelsRange, minDiffRange, maxDiffRange));
    }
    res.append(' ');
    res.append(describeDrawFilter());
    return res.toString();
  }

  @Override
  protected HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer(HistoryCalculator calculator) {
    return new DiffRangeCustomizer(this, calculator);
  }

  /**
   * The setters and getters route arrays through Utilities.copyArray. Levels, minDiff and maxDiff
   * are set separately, so callers must keep their lengths aligned.
   */
  void setLevels(int[] selectedLevels) {
    this.levels = Utilities.copyArray(selectedLevels);
  }

  void setMinDiff(int[] selectedMinDiffs) {
    this.minDiff = Utilities.copyArray(selectedMinDiffs);
  }

  void setMaxDiff(int[] selectedMaxDiffs) {
    this.maxDiff = Utilities.copyArray(selectedMaxDiffs);
  }

  void setMinMaxToPass(int minLevelsToPass, int maxLevelsToPass) {
    this.minLevelsToPass = minLevelsToPass;
    this.maxLevelsToPass = maxLevelsToPass;
  }

  void setMinMaxDiffRange(boolean checkMinMaxDiffRange, int minLevelsRange, int maxLevelsRange, int minDiffRange, int maxDiffRange) {
    this.checkMinMaxDiffRange = checkMinMaxDiffRange;
    this.minLevelsRange = minLevelsRange;
    this.maxLevelsRange = maxLevelsRange;
    this.minDiffRange = minDiffRange;
    this.maxDiffRange = maxDiffRange;
  }

  boolean isCheckMinMaxDiffRange() {
    return checkMinMaxDiffRange;
  }

  int[] getLevels() {
    return Utilities.copyArray(levels);
  }

  int[] getMaxDiff() {
    return Utilities.copyArray(maxDiff);
  }

  int getMaxDiffRange() {
    return maxDiffRange;
  }

  int getMaxLevelsRange() {
    return maxLevelsRange;
  }

  int getMaxLevelsToPass() {
    return maxLevelsToPass;
  }

  int[] getMinDiff() {
    return Utilities.copyArray(minDiff);
  }

  int getMinDiffRange() {
    return minDiffRange;
  }

  int getMinLevelsRange() {
    return minLevelsRange;
  }

  int getMinLevelsToPass() {
    return minLevelsToPass;
  }

  @Override
  public void setAtLeastXtoYLevelsMustPass(int min, int max) {
    this.minLevelsToPass = min;
    this.maxLevelsToPass = max;
  }
}
