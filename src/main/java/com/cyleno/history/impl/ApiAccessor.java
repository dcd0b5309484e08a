/*
 * Abstract gateway that gives implementation code access to operations of the history API:
 * creating segment distributions, settings and history calculators, and reading draws,
 * translators, segments and settings back out. The single shared instance sits in DEFAULT. The
 * static initializer forces SegmentDistribution to load and initialize whenever this class
 * initializes.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.NumberHistory;
import com.cyleno.history.api.SegmentDistribution;
import com.cyleno.history.api.Settings;

import java.util.List;

public abstract class ApiAccessor {
    /**
     * Plain mutable static, so callers get whatever instance was last assigned, or null if none
     * has been assigned yet.
     */
    public static ApiAccessor DEFAULT;
    
    public abstract SegmentDistribution createSegmentCombination(int id, int[] combo, String str);
    public abstract List<? extends Draw> getDraws(HistoryCalculator calc);
    public abstract TicketNumberTranslator getTranslator(HistoryCalculator calc);
    public abstract void setCurrentSettings(int depth, int[] lengths);
    public abstract Settings createSettings(int depth, int[] lengths);
    public abstract HistoryCalculator createHistoryCalculator(DrawFilter drawFilter, Settings settings, TaskController controller);
    public abstract HistoryCalculator createHistoryCalculator(DrawFilter drawFilter, List<? extends Draw> draws, Settings settings, TaskController controller);
    public abstract int[] getSegments(Settings settings);
    public abstract HistoryCalculator createEmptyHistoryCalculator();
    public abstract Settings getSettings(NumberHistory history);

    static {
        Class c = SegmentDistribution.class;
        try {
            // Passing true as the initialize flag runs SegmentDistribution's static initializers
            // now, using that class's own loader.
            Class.forName(c.getName(), true, c.getClassLoader());
        } 
        catch (ClassNotFoundException ex) {
            // A missing class is reported only when assertions are enabled; otherwise it is
            // silently ignored.
            assert false : ex;
        }        
    }
    
}
