package com.cyleno.predictor.support;

import com.cyleno.predictor.api.Predictor;
import com.cyleno.predictor.api.PredictorOutput;

/**
 * One prediction task: the next value of one series, stored under its id.
 */
public final class SinglePredictionRunnable {

    private final int id;
    private final String displayName;
    private final Number[] series;
    private final Number min;
    private final Number max;

    private SinglePredictionRunnable(int id, String displayName, Number[] series, Number min, Number max) {
        this.id = id;
        this.displayName = displayName;
        this.series = series.clone();
        this.min = min;
        this.max = max;
    }

    /**
     * @param series past values, oldest first
     * @param min lowest possible value, or null
     * @param max highest possible value, or null
     */
    public static SinglePredictionRunnable createDefault(int id, String displayName, Number[] series, Number min, Number max) {
        return new SinglePredictionRunnable(id, displayName, series, min, max);
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public PredictorOutput run(Predictor predictor) {
        PredictorOutput res = predictor.predict(series.clone(), min, max);
        return null == res ? PredictorOutput.NA : res;
    }
}
