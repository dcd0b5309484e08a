package com.cyleno.stats.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.ui.api.ValueSupport;

/**
 * Maps a ticket to a value index in {@code [0, indexSize)}; a negative index means "no value".
 */
public abstract class IndexEvaluator extends Evaluator {

    private final int indexSize;
    private final boolean supportsPackageFiltering;

    protected IndexEvaluator(EvaluatorFactory factory, String displayName, TicketConfig config, int indexSize) {
        this(factory, displayName, config, indexSize, true);
    }

    protected IndexEvaluator(EvaluatorFactory factory, String displayName, TicketConfig config, int indexSize,
            boolean supportsPackageFiltering) {
        super(factory, displayName, config);
        this.indexSize = indexSize;
        this.supportsPackageFiltering = supportsPackageFiltering;
    }

    public final int getIndexSize() {
        return indexSize;
    }

    /** Whether the values may be used to filter ticket packages. */
    public final boolean isPackageFilteringSupported() {
        return supportsPackageFiltering;
    }

    @Override
    public final Comparable evaluate(TicketNumbers tn) {
        int index = toIndex(tn);
        return index < 0 ? ValueSupport.NA : toValue(index);
    }

    protected abstract int toIndex(TicketNumbers tn);

    protected abstract Comparable toValue(int valueIndex);
}
