/*
 * Bridges the impl package's ApiAccessor to the history API types: each override forwards its
 * arguments unchanged to a constructor, static factory or accessor of SegmentDistributionImpl,
 * HistoryCalculator, Settings or NumberHistory, and returns the result. It holds no state of its
 * own; its one side effect is setCurrentSettings replacing the current Settings.
 */
package com.cyleno.history.api;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.history.impl.TicketNumberTranslator;

import java.util.List;

class ApiAccessorImpl extends ApiAccessor {

    @Override
    public SegmentDistribution createSegmentCombination(int id, int[] combo, String str) {
        return new SegmentDistributionImpl(id, combo, str);
    }

    @Override
    public List<? extends Draw> getDraws(HistoryCalculator calc) {
        return calc.getDraws();
    }

    @Override
    public TicketNumberTranslator getTranslator(HistoryCalculator calc) {
        return calc.getTranslator();
    }

    @Override
    public void setCurrentSettings(int depth, int[] segments) {
        // Builds a fresh Settings from depth and segments and installs it through
        // Settings.setCurrent, so later readers of the current settings see these values.
        Settings.setCurrent(new Settings(depth, segments));
    }

    @Override
    public HistoryCalculator createHistoryCalculator(DrawFilter filter, Settings settings, TaskController controller) {
        return HistoryCalculator.create(filter, settings, controller);
    }

    @Override
    public HistoryCalculator createHistoryCalculator(DrawFilter filter, List<? extends Draw> filteredDraws, Settings settings, TaskController controller) {
        return HistoryCalculator.create(filter, filteredDraws, settings, controller);
    }

    @Override
    public int[] getSegments(Settings historySettings) {
        return historySettings.getSegments();
    }

    @Override
    public Settings createSettings(int depth, int[] segments) {
        return new Settings(depth, segments);
    }

    @Override
    public HistoryCalculator createEmptyHistoryCalculator() {
        return HistoryCalculator.createEmpty();
    }

    @Override
    public Settings getSettings(NumberHistory numberHistory) {
        // Reads the package-private settings field directly, which only code in this package can
        // do.
        return numberHistory.settings;
    }
}
