package com.cyleno.chart.support;

import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

import org.jfree.data.xy.AbstractXYDataset;

/**
 * One series: x is the item index, y the value. The raw values come first; extra items (e.g. a what-if draw
 * or a prediction) follow them ordered by their date keys, so indexes keep matching a chronological draw list.
 */
public class NumberDataSet extends AbstractXYDataset {

    private final String id;
    private final String seriesName;
    private final Number[] values;
    private final TreeMap<Date, Number> extras = new TreeMap<Date, Number>();

    public NumberDataSet(String id, String seriesName, Number[] values) {
        this.id = id;
        this.seriesName = seriesName;
        this.values = values;
    }

    /** Adds the extra item {@code key}, or replaces its value. */
    public void add(Date key, Number value) {
        extras.put(key, value);
        fireDatasetChanged();
    }

    public void remove(Date key) {
        if (null != extras.remove(key)) {
            fireDatasetChanged();
        }
    }

    public boolean hasExtraItem(Date key) {
        return extras.containsKey(key);
    }

    public boolean isExtraItem(int item) {
        return item >= values.length;
    }

    @Override
    public int getSeriesCount() {
        return 1;
    }

    @Override
    public Comparable getSeriesKey(int series) {
        return seriesName;
    }

    @Override
    public int getItemCount(int series) {
        return values.length + extras.size();
    }

    @Override
    public Number getX(int series, int item) {
        return item;
    }

    @Override
    public Number getY(int series, int item) {
        if (item < values.length) {
            return values[item];
        }
        return new ArrayList<Number>(extras.values()).get(item - values.length);
    }

    @Override
    public String toString() {
        return id;
    }
}
