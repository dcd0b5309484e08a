/*
 * A fixed segment distribution holding per-segment number counts and a display string. Ordering
 * goes by id alone.
 */
package com.cyleno.history.api;

import com.cyleno.ui.impl.Utilities;

class SegmentDistributionImpl extends SegmentDistribution {
    private final int[] combo;

    private final String asString;

    SegmentDistributionImpl(int id, int[] combo, String asString) {
        super(id);
        // The counts given here are what getSize and getNumberCountAt report.
        this.combo = Utilities.copyArray(combo);
        this.asString = asString;
    }

    @Override
    public int getSize() {
        return combo.length;
    }

    @Override
    public int getNumberCountAt(int segmentIndex) {
        return combo[segmentIndex];
    }

    @Override
    public String toString() {
        return asString;
    }

    @Override
    public int compareTo(SegmentDistribution o) {
        // Subtracts the ids, e.g. ids 3 and 5 give -2, so lower ids sort first.
        return this.getId() - o.getId();
    }
}
