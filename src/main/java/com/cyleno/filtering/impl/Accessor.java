/*
 * Declares the operations the implementation package needs on API objects whose members are not
 * public: the draw filter and selection of winning-numbers settings and customizers, the ticket
 * config, initialization, stored defaults and a provider's default-settings id. Callers reach them
 * only through DEFAULT, for example when a dialog copies a customizer's draw selection into its
 * settings.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.DefaultFilterSettings;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.WnFilterCustomizer;
import com.cyleno.filtering.api.WnFilterSettings;

import java.util.List;

/**
 * Access to the non-public parts of the filtering API; set by a static initializer of
 * {@link FilterSettings}.
 */
public abstract class Accessor {

    /**
     * Null until FilterSettings has been initialized; the static block below forces that
     * initialization.
     */
    public static Accessor DEFAULT;

    static {
        Class<?> c = FilterSettings.class;
        try {
            // Loading FilterSettings with initialize set to true runs its static initializer,
            // which stores the instance in DEFAULT; the failure path only trips an assertion when
            // assertions are enabled.
            Class.forName(c.getName(), true, c.getClassLoader());
        } catch (ClassNotFoundException ex) {
            assert false : ex;
        }
    }

    public abstract DrawFilter getDrawFilter(WnFilterSettings<?> settings);

    public abstract void setDrawFilter(WnFilterSettings<?> settings, DrawFilter drawFilter, List<? extends Draw> selectedDraws);

    protected abstract List<? extends Draw> getSelectedDraws(WnFilterSettings<?> settings);

    protected abstract void setTicketConfig(FilterSettings settings, TicketConfig config);

    protected abstract void initialize(FilterSettings settings, TicketConfig config);

    protected abstract void applyDefaults(FilterSettings settings, DefaultFilterSettings defaults);

    protected abstract String getDefaultSettingsId(FilterProvider provider);

    protected abstract DrawFilter getDrawFilter(WnFilterCustomizer<?, ?> customizer);

    protected abstract List<? extends Draw> getSelectedDraws(WnFilterCustomizer<?, ?> customizer);

    /** Stores a new draw selection in the customizer and tells it about the change. */
    protected abstract void setDrawSelection(WnFilterCustomizer<?, ?> customizer, DrawFilter drawFilter, List<? extends Draw> selectedDraws);
}
