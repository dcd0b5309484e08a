/*
 * Starts and stops the service layer: startup loads default settings and stored estimates and
 * installs an empty history calculator, while shutdown saves estimates, then clears cached
 * predictions and resets range and simulation hints to null.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.LotteryService;
import com.cyleno.history.ui.estimates.AbsoluteRangeEstimatesHints;
import com.cyleno.history.ui.simulation.SimulationEstimatesHints;
import com.cyleno.history.ui.simulation.WhatIfSimulationEstimatesHint;
import com.cyleno.stats.impl.predictions.PredictionSupport;
import org.openide.util.lookup.ServiceProvider;

/**
 * Registered through the NetBeans lookup, so a lookup for LotteryService returns this class.
 */
@ServiceProvider(service=LotteryService.class)
public class LotteryServiceImpl implements LotteryService {
    public void initialize() {
        SettingsImpl.getDefault().loadDefaults();
        EstimatesManager.getDefault().load();
        // The estimates manager starts with an empty history calculator, and both extra arguments
        // are null.
        EstimatesManager.getDefault().setHistoryCalculator(ApiAccessor.DEFAULT.createEmptyHistoryCalculator(), null, null);
    }
    
    public void terminate() {
        // Saving runs first, so the stored estimates keep the state from before the sum range is
        // reset below.
        EstimatesManager.getDefault().save();
        PredictionSupport.getCache().clear();
        EstimatesManager.getDefault().setAbsoluteSumRange(null, null);
        AbsoluteRangeEstimatesHints.getInstance().setRanges(null, null, null, null);
        SimulationEstimatesHints.getOverviewHints().setResults(null);
        SimulationEstimatesHints.getSegmentationHints().setResults(null);
        WhatIfSimulationEstimatesHint.getInstance().setResults(null);
    }
}
