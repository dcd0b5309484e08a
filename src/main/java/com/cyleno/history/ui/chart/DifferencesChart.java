/*
 * Line chart of per-level draw differences that takes its series, tooltips, ticks and statistics
 * from the shared DataSetRepository and stores its preferences under a node for this class.
 */
package com.cyleno.history.ui.chart;

import com.cyleno.chart.support.NumberDataSet;
import com.cyleno.core.api.Lottery;
import com.cyleno.ui.impl.Utilities;

import java.util.Arrays;

import org.jfree.chart.axis.TickUnitSource;
import org.jfree.chart.labels.XYToolTipGenerator;

class DifferencesChart extends AbstractLineChart {

    public DifferencesChart(DataSetRepository repository, int level) {
        super(repository, level, false);
        getChart().usePreferences(Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), DifferencesChart.class).node("diffschart")); //NOI18N
    }

    @Override
    NumberDataSet getDataSet(int level) {
        return repository.getDifferencesDataSet(level);
    }

    @Override
    XYToolTipGenerator getTooltips(int level) {
        return repository.getDifferencesTooltips(level);
    }

    @Override
    TickUnitSource getTickSource(int level) {
        return repository.getDifferencesTicks();
    }

    @Override
    void initChartExtras() {
        repository.initDifferencesChartExtras(chart, getLevel());
    }

    @Override
    int[] getPossibleExtraSumLevels() {
        // Only the sum series of the same level is offered as an extra.
        return new int[]{getLevel()};
    }

    @Override
    int[] getPossibleExtraDiffLevels() {
        // all other difference levels
        int[] res = new int[repository.getSettings().getDepth()];
        // The result has one slot per depth level; the slot of the current level stays -1 and
        // every other slot holds its own index. Example: depth 3 and level 1 give 0, -1, 2.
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
        return ChartEstimatesHints.getDifferences();
    }

}
