/*
 * Fits a line over x = 0 to n-1 to the last n values, where n is at most WINDOW, evaluates it one
 * step past the end and clamps the result to min and max.
 */
package com.cyleno.predictor.support;

import com.cyleno.predictor.api.Predictor;
import com.cyleno.predictor.api.PredictorOutput;

import org.openide.util.NbBundle;
import org.openide.util.lookup.ServiceProvider;

/**
 * Extends the least-squares line through the latest values of a series by one step.
 */
@ServiceProvider(service = Predictor.class)
public final class LinearTrendPredictor extends Predictor {

    /** How many of the latest values the trend is fitted to. */
    static final int WINDOW = 20;

    @Override
    public String getDisplayName() {
        return NbBundle.getMessage(LinearTrendPredictor.class, "LBL_LinearTrendPredictor");
    }

    @Override
    public PredictorOutput predict(Number[] series, Number min, Number max) {
        int n = Math.min(series.length, WINDOW);
        if (n == 0) {
            return PredictorOutput.NA;
        }
        int from = series.length - n;
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (int x = 0; x < n; x++) {
            double y = series[from + x].doubleValue();
            sx += x;
            sy += y;
            sxx += x * x;
            sxy += x * y;
        }
        double mean = sy / n;
        // With a single value the denominator n*sxx - sx*sx is zero, so the slope is taken as
        // flat.
        double slope = n < 2 ? 0 : (n * sxy - sx * sy) / (n * sxx - sx * sx);
        // The fitted line passes through (mean of x, mean), and the mean of x is (n-1)/2, so at x
        // = n the line is mean + slope*(n+1)/2. For 2, 4, 6 the slope is 2, the mean is 4 and the
        // result is 8.
        double value = mean + slope * (n + 1) / 2.0; // the line at x = n
        if (null != min) {
            value = Math.max(value, min.doubleValue());
        }
        if (null != max) {
            value = Math.min(value, max.doubleValue());
        }
        return new PredictorOutput(value, NbBundle.getMessage(LinearTrendPredictor.class, "MSG_LinearTrend", n, value, mean, slope));
    }
}
