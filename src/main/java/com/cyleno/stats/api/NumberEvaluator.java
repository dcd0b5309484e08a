package com.cyleno.stats.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.ui.api.ValueSupport;

/**
 * A numeric metric per ticket.
 */
public abstract class NumberEvaluator<T extends Number> extends Evaluator {

    protected NumberEvaluator(EvaluatorFactory factory, String displayName, TicketConfig config) {
        super(factory, displayName, config);
    }

    /** The display value of a number of this metric, also of an aggregate (min, max, average). */
    public final Comparable format(Number number) {
        return null == number ? ValueSupport.NA : toValue(number);
    }

    @Override
    public final Comparable evaluate(TicketNumbers tn) {
        return format(toNumber(tn));
    }

    protected abstract T toNumber(TicketNumbers tn);

    protected Comparable toValue(Number number) {
        return (Comparable) number;
    }
}
