/*
 * Creates one PredictionsCache on the first getCache call and returns that instance afterwards,
 * while synchronization keeps racing first calls from building two.
 */
package com.cyleno.stats.impl.predictions;

import com.cyleno.predictor.support.PredictionsCache;

/**
 * Holds the statistics module's predictions cache.
 */
public final class PredictionSupport {

    private static PredictionsCache cache;

    private PredictionSupport() {
    }

    public static synchronized PredictionsCache getCache() {
        if (null == cache) {
            cache = new PredictionsCache();
        }
        return cache;
    }
}
