/*
 * Supplies a minimal FilterSettings that keeps tickets whose first number is a multiple of a
 * divisor. The settings hold the committed divisor, while the customizer holds a pending one in a
 * spinner model. The customizer's validate and createFilters read the pending value, and only
 * applyChanges copies it back, so tests can tell previews from applied changes.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;

import javax.swing.SpinnerNumberModel;

import org.openide.util.HelpCtx;
import org.openide.util.Lookup;

/** Keeps the tickets whose first number is a multiple of the divisor. */
class TestFilterSettings extends FilterSettings {

    /**
     * This is the committed divisor, read by createFilters and describe and written by
     * Customizer.applyChanges.
     */
    int divisor = 2;

    TestFilterSettings() {
        super("Multiples", HelpCtx.DEFAULT_HELP);
    }

    @Override
    protected void initialize(TicketConfig config) {
    }

    @Override
    public String describe() {
        return "divisor " + divisor;
    }

    @Override
    public void validate(FilterValidationResult fvr) {
    }

    @Override
    public FilterCustomizer<?, ?> createCustomizer() {
        return new Customizer(this);
    }

    @Override
    public TicketFilter[] createFilters(int filterCount) {
        return filters(filterCount, divisor);
    }

    /**
     * Builds filterCount independent filters that share one divisor, each testing getNumberAt(0) %
     * divisor. With divisor 2, ticket 4 5 6 passes and 3 4 5 does not.
     */
    static TicketFilter[] filters(int filterCount, final int divisor) {
        TicketFilter[] res = new TicketFilter[filterCount];
        for (int i = 0; i < filterCount; i++) {
            res[i] = new TicketFilter() {
                @Override
                public void prepare(TicketConfig config, Lookup context) {
                }

                @Override
                public boolean accept(TicketNumbers t) {
                    return t.getNumberAt(0) % divisor == 0;
                }

                @Override
                public void finish() {
                }
            };
        }
        return res;
    }

    static class Customizer extends FilterCustomizer<TestFilterSettings, TicketFilter> {

        final SpinnerNumberModel model;

        Customizer(TestFilterSettings settings) {
            super(settings);
            // The model starts at the committed divisor, limited to 0..10 in steps of 1;
            // trackChangesIn registers it so each change triggers validation.
            model = new SpinnerNumberModel(settings.divisor, 0, 10, 1);
            trackChangesIn(model);
        }

        @Override
        public void applyChanges() {
            getFilterSettings().divisor = model.getNumber().intValue();
        }

        @Override
        public void validate(FilterValidationResult fvr) {
            // Zero would make the modulo in filters divide by zero, so it is an error. One passes
            // every ticket, so it is only a warning.
            if (model.getNumber().intValue() == 0) {
                fvr.addError("zero");
            } else if (model.getNumber().intValue() == 1) {
                fvr.addWarning("keeps all");
            }
        }

        @Override
        public TicketFilter[] createFilters(int filterCount) {
            return filters(filterCount, model.getNumber().intValue());
        }
    }
}
