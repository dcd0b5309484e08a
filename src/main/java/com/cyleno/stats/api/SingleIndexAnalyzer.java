/*
 * Narrows IndexAnalyzer to a single property at index 0. The multi-property hooks are final and
 * forward to no-argument versions that subclasses supply, and addIndex(valueIndex) counts into
 * property 0.
 */
package com.cyleno.stats.api;

import com.cyleno.core.api.TicketConfig;

import java.io.IOException;

/**
 * An analyzer with a single property.
 */
public abstract class SingleIndexAnalyzer extends IndexAnalyzer {

    protected SingleIndexAnalyzer(IndexAnalyzerFactory factory, TicketConfig config) {
        super(factory, config);
    }

    protected abstract int getPropertySize();

    protected abstract int getValuesPerTicket();

    protected abstract IndexTranslator createTranslator() throws IOException;

    /**
     * Same bounds rule as the two-argument addIndex: indexes outside the slots are ignored.
     */
    protected final void addIndex(int valueIndex) {
        addIndex(0, valueIndex);
    }

    @Override
    protected final int getPropertyCount() {
        return 1;
    }

    @Override
    protected final int getPropertySize(int propertyIndex) {
        return getPropertySize();
    }

    @Override
    protected final int getValuesPerTicket(int propertyIndex) {
        return getValuesPerTicket();
    }

    @Override
    protected String getPropertyLabel(int propertyIndex) {
        // Left overridable; by default the single property is labelled with the factory's display
        // name.
        return getFactory().getDisplayName();
    }

    @Override
    protected final IndexTranslator createTranslator(int propertyIndex) throws IOException {
        return createTranslator();
    }
}
