package com.cyleno.stats.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.ui.api.PresentationHints;

import java.io.IOException;

import org.openide.util.Lookup;

/**
 * Computes one value per ticket. Stateful and not thread-safe: call {@link #prepare} (with a
 * {@link DrawAccessor} in the context), then {@link #evaluate} per ticket, then {@link #finish}.
 */
public abstract class Evaluator {

    private final EvaluatorFactory factory;
    private final String displayName;
    private final TicketConfig config;

    Evaluator(EvaluatorFactory factory, String displayName, TicketConfig config) {
        this.factory = factory;
        this.displayName = displayName;
        this.config = config;
    }

    public final EvaluatorFactory getFactory() {
        return factory;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final TicketConfig getTicketConfig() {
        return config;
    }

    public void prepare(Lookup context) throws IOException {
    }

    /** Releases what {@link #prepare} built. */
    public void finish() {
    }

    public abstract PresentationHints getPresentationHints();

    /** The display value for {@code tn}. */
    public abstract Comparable evaluate(TicketNumbers tn);
}
