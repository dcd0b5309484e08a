package com.cyleno.filtering.api;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;

import java.util.List;

/**
 * The editor of {@link WnFilterSettings}. The host shows the draw selection beside it and
 * reports its changes through {@link #onDrawSelectionChange(List)}.
 */
public abstract class WnFilterCustomizer<S extends WnFilterSettings<F>, F extends WnTicketFilter> extends FilterCustomizer<S, F> {

    private DrawFilter drawFilter;
    private List<? extends Draw> selectedDraws;

    protected WnFilterCustomizer(S filterSettings) {
        super(filterSettings);
        drawFilter = filterSettings.getDrawFilter();
        selectedDraws = filterSettings.getSelectedDraws();
    }

    /** The draw filter chosen in the dialog, maybe not applied yet. */
    protected final DrawFilter getDrawFilter() {
        return drawFilter;
    }

    final List<? extends Draw> getSelectedDraws() {
        return selectedDraws;
    }

    final void setDrawSelection(DrawFilter drawFilter, List<? extends Draw> selectedDraws) {
        this.drawFilter = drawFilter;
        this.selectedDraws = selectedDraws;
        onDrawSelectionChange(selectedDraws);
        fireFilterChanged();
    }

    protected abstract void onDrawSelectionChange(List<? extends Draw> selectedDraws);
}
