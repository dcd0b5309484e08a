/*
 * Bridge that gives this package access to customizer operations of history filters. DEFAULT stays
 * null until some code assigns it. The static block loads and initializes HistoryFilterSettings
 * first, so any assignment made in that class's static initializer happens before DEFAULT is read.
 * A missing class trips the assertion only when assertions are enabled.
 */
package com.cyleno.history.impl;

import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryFilterSettings;

public abstract class FilterApiAccessor {
    public static FilterApiAccessor DEFAULT;

    public abstract HistoryFilterCustomizer createCustomizer(HistoryFilterSettings filter, HistoryCalculator calc);
    public abstract void setHistorySetting(HistoryFilterCustomizer customizer, Settings settings);
    public abstract void onDrawSelectionChange(HistoryFilterCustomizer customizer, HistoryCalculator calc);

    static {
        Class c = HistoryFilterSettings.class;
        try {
            Class.forName(c.getName(), true, c.getClassLoader());
        }
        catch (ClassNotFoundException ex) {
            assert false : ex;
        }
    }

}
