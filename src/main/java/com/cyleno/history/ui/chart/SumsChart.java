/*
 * Shows the sum history of one level as a line chart and restores its settings from a "sumschart"
 * preference node under the current lottery's preferences. The base chart's hooks for data,
 * tooltips, tick units and extra decorations are each answered by the repository's sum-specific
 * counterpart.
 */
package com.cyleno.history.ui.chart;

import com.cyleno.chart.support.NumberDataSet;
import com.cyleno.core.api.Lottery;
import com.cyleno.ui.impl.Utilities;

import java.util.Arrays;

import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.labels.XYToolTipGenerator;

/**
 * The chart that is used to visualize sum-histories.
 */

class SumsChart extends AbstractLineChart {

    public SumsChart(DataSetRepository repository, int level) {
        super(repository, level, true);
        getChart().usePreferences(
                Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), SumsChart.class).node("sumschart"));
    }

    @Override
    NumberDataSet getDataSet(int level) {
        return repository.getSumsDataSet(level);
    }

    @Override
    XYToolTipGenerator getTooltips(int level) {
        return repository.getSumsTooltips(level);
    }

    @Override
    TickUnitSource getTickSource(int level) {
        // Tick units do not depend on the level.
        return repository.getSumsTicks();
    }

    @Override
    void initChartExtras() {
        repository.initSumChartExtras(chart, getLevel());
    }

    @Override
    int[] getPossibleExtraDiffLevels() {
        // Difference overlays are offered only for the chart's own level.
        return new int[]{ getLevel() };
    }

    @Override
    int[] getPossibleExtraSumLevels() {

        // There is one slot per level of the configured depth; the chart's own level keeps -1 and
        // every other slot holds its index, so depth 3 at level 1 gives {0, -1, 2}.
        final int[] res = new int[repository.getSettings().getDepth()];
        Arrays.fill(res, -1);

        int level = 0;
        for (int i = 0; i < res.length; i++, level++) {
            if (i != getLevel()) {
                res[i] = level;
            }
        }

        return res;
    }

    @Override
    ChartEstimatesHints getEstimatesHints() {
        return ChartEstimatesHints.getSums();
    }
}
