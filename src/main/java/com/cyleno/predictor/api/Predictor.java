package com.cyleno.predictor.api;

/**
 * Predicts the next value of a series. Registered in the default Lookup.
 */
public abstract class Predictor {

    public abstract String getDisplayName();

    /**
     * @param series past values, oldest first
     * @param min lowest possible value, or null
     * @param max highest possible value, or null
     * @return the prediction, or {@link PredictorOutput#NA} when none is possible
     */
    public abstract PredictorOutput predict(Number[] series, Number min, Number max);
}
