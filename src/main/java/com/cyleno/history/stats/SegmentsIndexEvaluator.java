/*
 * Evaluates a ticket by the segment distribution of its numbers at one history level and reports
 * it as an index into a fixed list of every possible distribution. A drawn result is judged
 * against the history that came before it, and any other ticket is judged against the history
 * before the last draw. prepare must be called before toIndex, and after finish toValue reports NA
 * for every index.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.NumberHistory;
import com.cyleno.history.api.SegmentDistribution;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.TicketNumberHistory;
import com.cyleno.history.impl.SegmentIndexer;
import com.cyleno.history.impl.TicketNumberTranslator;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexEvaluator;
import com.cyleno.ui.api.PresentationHints;
import com.cyleno.ui.api.ValueSupport;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.IOException;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class SegmentsIndexEvaluator extends IndexEvaluator {

    private final PresentationHints hints = PresentationHints.create();
    /**
     * Fixed history level this evaluator reads, and also part of its label.
     */
    private final int level;

    private SegmentIndexer indexer;
    /**
     * Every possible distribution, shared with the sibling evaluators. Its size sets the number of
     * values, and its order sets the index numbers.
     */
    private List<? extends SegmentDistribution> allSegments;
    private TicketNumberTranslator translator;

    private final Settings settings;
    private TicketNumberHistory history;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;
    private List<? extends Draw> draws;

    public SegmentsIndexEvaluator(EvaluatorFactory factory, TicketConfig config, int level,
        Settings settings, SegmentIndexer indexer, List<? extends SegmentDistribution> allSegments,
        boolean supportsPackageFiltering) {
        super(factory, NbBundle.getMessage(SegmentsIndexEvaluator.class, "LBL_SegmentsIndexEvaluator", level),
            config, allSegments.size(), supportsPackageFiltering);
        this.level = level;
        this.indexer = indexer;
        this.allSegments = allSegments;
        this.settings = settings;
        hints.setHint("hint_monospaced_font", Boolean.TRUE);
    }

    @Override
    public void prepare(Lookup lkp) throws IOException {
        super.prepare(lkp);
        drawAccessor = lkp.lookup(DrawAccessor.class);
        hc = HistoryCalculator.create(drawAccessor, settings);
        draws = drawAccessor.getDraws();
        // Non-draw tickets use the history as it stood before the last draw. With one draw or
        // none, there is no earlier state, so the latest history is used instead.
        if (hc.getDrawCount() > 1) {
            history = TicketNumberHistory.create(hc.getNumbers(hc.getDrawCount() - 2));
        }
        else {
            history = hc.getLatestNumbers();
        }
    }

    @Override
    protected int toIndex(TicketNumbers tn) {
        // The translator is created lazily and rebuilt only when a ticket with a different main
        // number count arrives, so it always matches the ticket's layout.
        if (null == translator || tn.getConfig().getMainNumberCount() != translator.getMainNumberCount()) {
            translator = TicketNumberTranslator.create(tn.getConfig());
        }
        NumberHistory nh = null;
        int index = drawAccessor.indexOf(tn);
        if (index < 0) {
            nh = history;
        } else {
            // A draw is scored by the numbers of the following draw, placed against this draw's
            // history, so the last draw has no successor and gets -1.
            if (index >= draws.size()-1) {
                return -1;
            }
            tn = WinningNumbersImpl.draw2ticket(draws.get(index+1));
            nh = hc.getNumbers(index);
        }
        SegmentDistribution sd = indexer.getSegmentDistribution(tn, nh, level, translator);
        // Returns -1 when the distribution is not in the list, following List.indexOf.
        return allSegments.indexOf(sd);
    }

    @Override
    protected Comparable toValue(int valueIndex) {
        // Covers calls after finish and indices out of range, including the -1 from toIndex.
        if( null == allSegments || valueIndex >= allSegments.size() || valueIndex < 0) {
            return ValueSupport.NA;
        }
        return allSegments.get(valueIndex);
    }

    @Override
    public void finish() {
        // Drops the history data and the shared lists so they can be collected; prepare must run
        // again before further use.
        hc = null;
        draws = null;
        history = null;
        allSegments = null;
        indexer = null;
        translator = null;
    }

    @Override
    public PresentationHints getPresentationHints() {
        return hints;
    }

}
