/*
 * Holds the draw filter of a winning-numbers filter together with an optional fixed list of the
 * draws it selected, and makes validation and customizer creation final for all subclasses.
 * validate always runs the no-draws check before handing the same result to onValidate, and
 * createCustomizer only forwards to doCreateCustomizer.
 */
package com.cyleno.filtering.api;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Settings of a filter that depends on the winning numbers history chosen by a {@link DrawFilter}.
 */
public abstract class WnFilterSettings<F extends WnTicketFilter> extends FilterSettings {

    /**
     * Starts as the default draw filter, so getDrawFilter and getSelectedDraws have a filter
     * before setDrawFilter is ever called.
     */
    private DrawFilter drawFilter = DrawFilter.createDefault();
    /**
     * Null means there is no fixed selection; getSelectedDraws then recomputes it from the current
     * history on every call.
     */
    private List<Draw> selectedDraws;

    protected WnFilterSettings(String displayName, HelpCtx helpCtx) {
        super(displayName, helpCtx);
    }

    protected final DrawFilter getDrawFilter() {
        return drawFilter;
    }

    final void setDrawFilter(DrawFilter drawFilter, List<? extends Draw> selectedDraws) {
        this.drawFilter = drawFilter;
        // Copies the list so later changes to the caller's list do not alter the stored selection.
        this.selectedDraws = null == selectedDraws ? null : new ArrayList<Draw>(selectedDraws);
    }

    /** The draws selected by the draw filter: as set with it, else computed from the current draws. */
    final List<Draw> getSelectedDraws() {
        if (null != selectedDraws) {
            return selectedDraws;
        }
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        // Without a winning-numbers instance the selection is empty, which validate then reports
        // as an error.
        return null == wn ? Collections.<Draw>emptyList() : drawFilter.filter(wn.getDraws(), null);
    }

    protected final String describeDrawFilter() {
        return NbBundle.getMessage(WnFilterSettings.class, "Descr_DrawFilter", drawFilter);
    }

    @Override
    public final void validate(FilterValidationResult fvr) {
        if (getSelectedDraws().isEmpty()) {
            fvr.addError(NbBundle.getMessage(WnFilterSettings.class, "Err_NoDrawsSelected"));
        }
        onValidate(fvr);
    }

    protected abstract void onValidate(FilterValidationResult fvr);

    @Override
    public final FilterCustomizer<?, ?> createCustomizer() {
        return doCreateCustomizer();
    }

    protected abstract WnFilterCustomizer<? extends WnFilterSettings, F> doCreateCustomizer();
}
