package com.cyleno.chart.support;

import java.awt.Color;
import java.util.prefs.Preferences;

import org.openide.util.NbPreferences;

/**
 * Settings shared by all charts, stored in the module's preferences.
 */
public final class ChartSettings {

    private static final ChartSettings DEFAULT = new ChartSettings();

    private final Preferences prefs = NbPreferences.forModule(ChartSettings.class);

    private ChartSettings() {
    }

    public static ChartSettings getDefault() {
        return DEFAULT;
    }

    /** @return how many of the latest draws a chart shows at most */
    public int getMaximumChartPoints() {
        return prefs.getInt("maximumChartPoints", 500); //NOI18N
    }

    public int getMovingAverageCount() {
        return prefs.getInt("movingAverageCount", 2); //NOI18N
    }

    /** @return window size (number of draws) of moving average {@code i}: by default 10, 50, 100, 150, ... */
    public int getMovingAverage(int i) {
        return prefs.getInt("movingAverage." + i, 0 == i ? 10 : 50 * i); //NOI18N
    }

    public Color getAverageMarkerColor() {
        return getColor("averageMarkerColor", new Color(0, 150, 0)); //NOI18N
    }

    public Color getMedianMarkerColor() {
        return getColor("medianMarkerColor", new Color(200, 0, 200)); //NOI18N
    }

    public Color getLinearFitColor() {
        return getColor("linearFitColor", new Color(230, 120, 0)); //NOI18N
    }

    private Color getColor(String key, Color def) {
        return new Color(prefs.getInt(key, def.getRGB()), true);
    }
}
