/*
 * Gives JFreeChart whole-number tick units for histogram axes, where each axis position is an
 * offset from minDiff. The two factory methods choose whether labels show a formatted difference
 * or latestSum plus that difference. The ceiling and larger-unit lookups round requested sizes to
 * integers, and the inner unit turns positions into labels.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.history.ui.Utils;

import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnit;
import org.jfree.chart.axis.TickUnitSource;

/**
 * Tick unit source for simulation charts
 */
class HistogramTicks implements TickUnitSource {
    private final int itemCount;
    private final int latestSum;
    private final int minDiff;
    private final boolean showDiff;

    private HistogramTicks(int itemCount, int minDiff, int latestSum, boolean showDiff) {
        this.itemCount = itemCount;
        this.latestSum = latestSum;
        this.minDiff = minDiff;
        this.showDiff = showDiff;
    }

    public static TickUnitSource createSumTicks(int itemCount, int minDiff, int latestSum) {
        return new HistogramTicks(itemCount, minDiff, latestSum, false);
    }

    public static TickUnitSource createDifferenceTicks(int itemCount, int minDiff) {
        return new HistogramTicks(itemCount, minDiff, 0, true);
    }

    public TickUnit getLargerTickUnit(TickUnit tu) {
        // Rounds to the nearest integer and adds one, so 2.4 becomes 3.
        int value = (int)(tu.getSize()+0.5) + 1;
        return new Unit(value);
    }

    public TickUnit getCeilingTickUnit(TickUnit tu) {
        int value = Math.max(0, (int)(tu.getSize()+0.5));
        // Caps the unit at itemCount-1: with itemCount 5 and size 7.6, the rounded 8 becomes 4.
        if (value >= itemCount) {
            value = itemCount-1;
        }
        return new Unit(value);
     }

    public TickUnit getCeilingTickUnit(double tu) {
        // Unlike the TickUnit overload, this one has a floor of 1, not 0.
        int value = Math.max(1, (int)(tu+0.5));
        return new Unit(value);
    }

    private class Unit extends NumberTickUnit {

        public Unit(int value) {
            super(value);
        }
        
        @Override
        public int getMinorTickCount() {
            return 0;
        }

        @Override
        public String valueToString(double value) {
            // Position 3 with minDiff -2 gives diff 1. In sum mode with latestSum 10, the label is
            // "11".
            int diff = (int)value + minDiff;

            if (showDiff) {
                return Utils.formatDifference(diff);
            } else {
                return String.valueOf(latestSum + diff);
            }
        }
    }
}
