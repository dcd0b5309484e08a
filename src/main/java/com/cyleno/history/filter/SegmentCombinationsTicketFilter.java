/*
 * Accepts a ticket when the number of configured levels whose segment distribution for that ticket
 * lies in a chosen set falls between a minimum and a maximum. prepare must run before accept. It
 * loads the latest segmentation and turns the stored segment indexes into distributions, and
 * accept then looks up each level's distribution in that set.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SegmentDistribution;
import com.cyleno.history.api.SegmentationHistory;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * A filter which accepts all tickets which match the specified filter
 * configuration
 */
class SegmentCombinationsTicketFilter
  extends HistoryTicketFilter {

  private final int[] levels;
  private final int[] segmentIndexes;
  private final int minLevelsToPass;
  private final int maxLevelsToPass;
  private SegmentationHistory segmentation;
  private Set<SegmentDistribution> segments;

  public SegmentCombinationsTicketFilter(DrawFilter drawFilter, Settings historySettings,
    int[] levels, int minLevelsToPass, int maxLevelsToPass, int[] segmentIndexes) {

    super(drawFilter, historySettings);
    this.levels = Utilities.copyArray(levels);
    this.segmentIndexes = Utilities.copyArray(segmentIndexes);
    this.minLevelsToPass = minLevelsToPass;
    this.maxLevelsToPass = maxLevelsToPass;
  }

  @Override
  protected void prepare(TicketConfig config, Lookup context, HistoryCalculator calculator)
    throws IOException {

    segmentation = calculator.getLatestSegmentation(config);
    segments = new HashSet<SegmentDistribution>(segmentIndexes.length);
    List<? extends SegmentDistribution> allSegments =
      SegmentDistribution.list(calculator.getSettings(), config);
    // Any index at or past the list size is skipped silently, so index 7 with only 5 distributions
    // adds nothing.
    for (int si : segmentIndexes) {
      if (si < allSegments.size()) { // combinations chosen for another main number count may be gone
        segments.add(allSegments.get(si));
      }
    }
  }

  public boolean accept(TicketNumbers t) throws IOException {
    // Example: with levels {1,2,3}, min 1 and max 1, if levels 1 and 2 both match, the count
    // reaches 2. The loop then stops because 2 > 1, and the ticket is rejected.
    int passCount = 0;
    // stop early once the maximum has been exceeded
    for (int i = 0; i < levels.length && passCount <= maxLevelsToPass; i++) {
      int level = levels[i];
      SegmentDistribution sd = segmentation.getDistribution(level, t);
      if (segments.contains(sd)) {
        passCount++;
      }
    }
    // With no levels, the count is 0, so a ticket passes only when min ≤ 0 ≤ max.
    return passCount >= minLevelsToPass && passCount <= maxLevelsToPass;
  }
}
