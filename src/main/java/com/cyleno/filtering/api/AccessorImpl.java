/*
 * Implements the impl package's Accessor by forwarding each call to the member of the same name on
 * the given api object. This lets impl code reach package-private and protected members of
 * settings, customizers and providers. FilterSettings' static initializer installs an instance as
 * Accessor.DEFAULT, so it exists once that class is loaded.
 */
package com.cyleno.filtering.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.impl.Accessor;

import java.util.List;

class AccessorImpl extends Accessor {

    @Override
    public DrawFilter getDrawFilter(WnFilterSettings<?> settings) {
        return settings.getDrawFilter();
    }

    @Override
    public void setDrawFilter(WnFilterSettings<?> settings, DrawFilter drawFilter, List<? extends Draw> selectedDraws) {
        // Stores the draw filter together with the draws it selected, so the settings keep both.
        settings.setDrawFilter(drawFilter, selectedDraws);
    }

    @Override
    protected List<? extends Draw> getSelectedDraws(WnFilterSettings<?> settings) {
        return settings.getSelectedDraws();
    }

    @Override
    protected void setTicketConfig(FilterSettings settings, TicketConfig config) {
        settings.setTicketConfig(config);
    }

    @Override
    protected void initialize(FilterSettings settings, TicketConfig config) {
        // Hosts call this once, after the ticket config has been set.
        settings.initialize(config);
    }

    @Override
    protected void applyDefaults(FilterSettings settings, DefaultFilterSettings defaults) {
        settings.applyDefaults(defaults);
    }

    @Override
    protected String getDefaultSettingsId(FilterProvider provider) {
        // Null means the provider has no stored default settings.
        return provider.getDefaultSettingsId();
    }

    @Override
    protected DrawFilter getDrawFilter(WnFilterCustomizer<?, ?> customizer) {
        return customizer.getDrawFilter();
    }

    @Override
    protected List<? extends Draw> getSelectedDraws(WnFilterCustomizer<?, ?> customizer) {
        return customizer.getSelectedDraws();
    }

    @Override
    protected void setDrawSelection(WnFilterCustomizer<?, ?> customizer, DrawFilter drawFilter, List<? extends Draw> selectedDraws) {
        customizer.setDrawSelection(drawFilter, selectedDraws);
    }
}
