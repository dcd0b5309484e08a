/*
 * Ticket filter base that builds a history calculator before filtering and hands it to subclasses.
 * The final prepare looks up a task controller in the context, builds the calculator over the
 * given draws with the stored settings, then calls the abstract prepare. getHistoryCalculator
 * returns null before prepare and after onFinish.
 */
package com.cyleno.history.api.filter;

import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.WnTicketFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.ApiAccessor;

import java.io.IOException;
import java.util.List;

import org.openide.util.Lookup;

/**
 * Abstrakcyjna klasa filtra kuponów
 */
public abstract class HistoryTicketFilter extends WnTicketFilter {

    private final Settings historySettings;
    private HistoryCalculator historyCalculator;

    protected HistoryTicketFilter(DrawFilter drawFilter, Settings historySettings) {
        super(drawFilter);
        this.historySettings = historySettings;
    }

    protected final void prepare(TicketConfig config, Lookup context, List<Draw> draws) throws IOException {
        // The controller comes from the context; a missing one is passed on as null.
        TaskController taskController = context.lookup(TaskController.class);
        historyCalculator = ApiAccessor.DEFAULT.createHistoryCalculator(getDrawFilter(), draws, historySettings, taskController);
        prepare(config, context, historyCalculator);
    }

    protected abstract void prepare(TicketConfig config, Lookup context, HistoryCalculator historyCalculator) throws IOException;

    protected final HistoryCalculator getHistoryCalculator() {
        return historyCalculator;
    }

    protected void onFinish() {
        // Dropping the reference frees the calculator between runs.
        historyCalculator = null;
    }
}
