/*
 * An immutable pair of a predicted number and an explanation, returned by predictors. NA carries a
 * null prediction, so callers can tell a missing prediction apart from a value.
 */
package com.cyleno.predictor.api;

import org.openide.util.NbBundle;

/**
 * A predicted value and a human-readable explanation of it.
 */
public final class PredictorOutput {

    /** No prediction possible. */
    public static final PredictorOutput NA = new PredictorOutput(null, NbBundle.getMessage(PredictorOutput.class, "MSG_NA"));

    private final Number prediction;
    private final Object details;

    public PredictorOutput(Number prediction, Object details) {
        this.prediction = prediction;
        this.details = details;
    }

    public Number getPrediction() {
        return prediction;
    }

    public Object getDetails() {
        return details;
    }
}
