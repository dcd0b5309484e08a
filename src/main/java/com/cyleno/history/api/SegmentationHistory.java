/*
 * Maps a ticket's numbers at one history level to a segment distribution. It delegates to the
 * segment indexer obtained for these settings and translator, passing the number history on each
 * call. LatestSegmentationHistory instead precomputes the segments.
 */
package com.cyleno.history.api;

import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.impl.SegmentIndexer;
import com.cyleno.history.impl.TicketNumberTranslator;

public class SegmentationHistory {
    final Settings settings;
    final NumberHistory numberHistory;
    final SegmentIndexer indexer;

    final TicketNumberTranslator translator;

    SegmentationHistory(Settings settings, NumberHistory numberHistory, TicketNumberTranslator translator) {
        this.settings = settings;
        this.numberHistory = numberHistory;
        this.translator = translator;
        // The indexer is fetched once per instance and reused for every distribution.
        this.indexer = SegmentIndexer.get(settings, translator);
    }

    public int getDepth() {
        return settings.getDepth();
    }

    public SegmentDistribution getDistribution(int level, TicketNumbers ticket) {
        // Only checked when assertions are enabled. The ticket must have as many main numbers as
        // the translator expects.
        assert ticket.getMainNumberCount() == translator.getMainNumberCount();

        return indexer.getSegmentDistribution(ticket, numberHistory, level, translator);
    }
}
