package com.cyleno.filtering.api;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.IOException;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * A ticket filter working with the winning numbers selected by a {@link DrawFilter}.
 */
public abstract class WnTicketFilter implements TicketFilter {

    private final DrawFilter drawFilter;

    protected WnTicketFilter(DrawFilter drawFilter) {
        this.drawFilter = drawFilter;
    }

    protected final DrawFilter getDrawFilter() {
        return drawFilter;
    }

    @Override
    public final void prepare(TicketConfig config, Lookup context) throws IOException {
        WinningNumbersImpl wn = WinningNumbersImpl.getInstance();
        if (null == wn) {
            throw new IOException(NbBundle.getMessage(WnTicketFilter.class, "Err_NoLottery"));
        }
        prepare(config, context, drawFilter.filter(wn.getDraws(), context.lookup(TaskController.class)));
    }

    /** Prepares the filter for the draws selected by the draw filter. */
    protected abstract void prepare(TicketConfig config, Lookup context, List<Draw> draws) throws IOException;

    @Override
    public final void finish() {
        onFinish();
    }

    /** Releases the state of the run. */
    protected void onFinish() {
    }
}
