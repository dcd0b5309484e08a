/*
 * Supplies a JFreeChart interval XY dataset with one bar series per configured segment, with x
 * positions being item indices. The fixed distribution array fills the first indices, and
 * distributions added by key follow in insertion order. getY and getEndY read the series count
 * from whichever distribution an index maps to. Bar widths narrow per series, so later series sit
 * inside earlier ones.
 */
package com.cyleno.history.ui.chart;

import com.cyleno.history.api.SegmentDistribution;
import com.cyleno.history.api.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jfree.data.xy.AbstractIntervalXYDataset;
import org.openide.util.NbBundle;
import org.openide.util.Parameters;

class SegmentationDataSet extends AbstractIntervalXYDataset {

    private final SegmentDistribution[] segments;

    private final Settings settings;

    private final int level;

    /**
     * Holds the extra keys in insertion order; add and remove keep this list and extraValues in
     * step.
     */
    private final List<Object> keys = new ArrayList<Object>(10);

    private final Map<Object, SegmentDistribution> extraValues = new HashMap<Object, SegmentDistribution>(10);

    public SegmentationDataSet(SegmentDistribution[] segments, Settings settings, int level) {
        this.segments = segments;
        this.settings = settings;
        this.level = level;
    }

    @Override
    public int getSeriesCount() {
        return settings.getSegmentCount();
    }

    @Override
    public Comparable getSeriesKey(int series) {
        return NbBundle.getMessage(SegmentationDataSet.class, "Lbl_SEGMENT_LEVEL", series + 1, level); //NOI18N
    }

    @Override
    public int getItemCount(int series) {
        return segments.length + keys.size();
    }

    @Override
    public Number getX(int series, int item) {
        return item;
    }

    @Override
    public Number getY(int series, int item) {
        SegmentDistribution sd = null;
        if (item < segments.length) {
            sd = segments[item];
        } else {
            // Indices past the array map onto the added keys, e.g. with 3 segments item 4 reads
            // the second key.
            item -= segments.length;
            Object key = keys.get(item);
            sd = extraValues.get(key);
        }
        return sd.getNumberCountAt(series);
    }

    public Number getStartX(int series, int item) {
        // With item 1, series 0 spans 0.55 to 1.45 and series 2 spans 0.75 to 1.25.
        return 1.0 * item - 0.45 + (0.1 * (series));
    }

    public Number getEndX(int series, int item) {
        return 1.0 * item + 0.45 - (0.1 * (series));
    }

    public Number getStartY(int series, int item) {
        return 0;
    }

    public Number getEndY(int series, int item) {
        return getY(series, item);
    }

    public void add(Object key, SegmentDistribution sd) {
        Parameters.notNull("key", key); //NOI18N
        Parameters.notNull("segment distribution", sd); //NOI18N
        // Re-adding a key replaces its distribution but keeps its position.
        if (!keys.contains(key)) {
            keys.add(key);
        }
        extraValues.put(key, sd);
    }

    public void remove(Object key) {
        // Later extra items each shift down one index.
        keys.remove(key);
        extraValues.remove(key);
    }

}
