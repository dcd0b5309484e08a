/*
 * Checks that LinearTrendPredictor extends a straight line through the series, fits only its
 * latest WINDOW values, keeps a prediction within given bounds, and answers NA for an empty
 * series.
 */
package com.cyleno.predictor.support;

import com.cyleno.predictor.api.PredictorOutput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LinearTrendPredictorTest {

    private final LinearTrendPredictor predictor = new LinearTrendPredictor();

    @Test
    public void continuesTheLine() {
        // Slope 1 through 1, 2, 3, 4 gives 5 as the next value; null bounds leave it unclamped.
        PredictorOutput out = predictor.predict(new Number[] {1, 2, 3, 4}, null, null);
        assertEquals(5.0, out.getPrediction().doubleValue(), 1e-9);
        assertNotNull(out.getDetails());
    }

    @Test
    public void fitsOnlyTheLatestValuesAndKeepsBounds() {
        Number[] series = new Number[LinearTrendPredictor.WINDOW + 10];
        for (int i = 0; i < series.length; i++) {
            series[i] = i < 10 ? 100 : i - 10; // 100 ×10, then 0, 1, ..., WINDOW-1
        }
        // Fitting only the last WINDOW values, 0..WINDOW-1, the next value is WINDOW; the ten
        // leading 100s would pull the line away.
        assertEquals(LinearTrendPredictor.WINDOW, predictor.predict(series, null, null).getPrediction().doubleValue(), 1e-9);
        // Same series with bounds 0 and 15: the prediction must equal the upper bound exactly.
        assertEquals(15.0, predictor.predict(series, 0, 15).getPrediction().doubleValue(), 1e-9);
    }

    @Test
    public void emptySeriesHasNoPrediction() {
        assertSame(PredictorOutput.NA, predictor.predict(new Number[0], null, null));
    }
}
