/*
 * Scans a list of draws, plus the draws before them, once into a per-number history table, then
 * hands out views over that table for any draw index. create joins preceding and current draws
 * into one list and reuses a cached calculator when one matches. Otherwise it builds the table and
 * stores the new calculator in a weak, lock-guarded cache keyed by config, settings and both draw
 * lists. getNumbers turns a draw index into a count of later draws. The latest draw reads the
 * table directly, while earlier draws use per-number start offsets found by scanning each row.
 */
package com.cyleno.history.api;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.impl.NumberHistoryCalculator;
import com.cyleno.history.impl.TicketNumberTranslator;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.openide.util.WeakSet;

/**
 *
 * Calculates all history data for up to {@code depth} preceding draws.
 *
 * <p><code>HistoryCalculator</code> is immutable.</p>
 *
 */
public class HistoryCalculator {

    /**
     * One row per translated number, holding values by history level. Every view this calculator
     * creates shares this table.
     */
    private final int[][] history;

    private final Settings settings;

    /**
     * draws are the draws addressed by index. allDraws also holds the preceding draws and is what
     * gets scanned.
     */
    private final List<? extends Draw> draws;
    private final List<? extends Draw> allDraws;

    private final TicketConfig config;

    private final TicketNumberTranslator translator;

    /**
     * Holds calculators weakly, so unused ones can be collected. It is read and written only under
     * LOCK.
     */
    private final static WeakSet<HistoryCalculator> cache = new WeakSet<HistoryCalculator>(20);

    private final static Object LOCK = new Object();

    /**
     * Creates a new history calculator.
     *
     * @param draws Current win number draws.
     * Modifications of the list will not reflect in this calculator
     * and will not influence its state.
     *
     * @param history Number history data for the preceding and the current draws.
     *
     * @param settings Defines depth etc.
     *
     */
    private HistoryCalculator(List<? extends Draw> draws,
            int[][] history, Settings settings,
            TicketConfig config, TicketNumberTranslator translator, List<? extends Draw> allDraws) {

        this.history = history;

        this.settings = settings;

        // Copied, so later changes to the caller's lists leave this calculator and its cache key
        // unchanged.
        this.draws = new ArrayList(draws);
        this.allDraws = new ArrayList(allDraws);

        this.config = config;
        this.translator = translator;
    }

    static HistoryCalculator create(List<? extends Draw> draws,
            List<? extends Draw> precedingDraws,
            TicketConfig config,
            Settings settings)
    {
        ArrayList<Draw> allDraws = new ArrayList(draws.size() + precedingDraws.size());
        // Preceding draws go in first, so the current draws end the combined list.
        allDraws.addAll(precedingDraws);
        allDraws.addAll(draws);

        synchronized (LOCK) {
            // A cached calculator is returned only when its config, settings, draws and combined
            // list all equal those of the request.
            for (HistoryCalculator hc : cache) {
                if (hc.config.equals(config))
                if (hc.settings.equals(settings))
                if (hc.draws.equals(draws)) {
                    if (hc.allDraws.equals(allDraws))
                       return hc;
                }
            }
            int drawCount = allDraws.size();

            TicketNumberTranslator translator = TicketNumberTranslator.create(config);
            // The translator maps ticket numbers to table rows. The scan covers every combined
            // draw up to the configured depth.
            int[][] history = NumberHistoryCalculator.create(translator).scanDraws(allDraws, drawCount, settings.getDepth());

            HistoryCalculator res = new HistoryCalculator(draws, history, settings, config, translator, allDraws);
            // Added while LOCK is still held, so two threads with the same inputs cannot both miss
            // the cache and build separate calculators.
            cache.add(res);
            return res;
        }
    }

    /**
     * Produces a history calculator for a win number filter.
     */
    static HistoryCalculator create(DrawFilter filter, Settings settings,
            TaskController controller) {

        // All known draws pass through the filter. The draws before the filtered ones then supply
        // the earlier history.
        List<Draw> draws = filter.filter(WinningNumbersImpl.getInstance().getDraws(), controller);
        List<? extends Draw> precedingDraws = WinningNumbersImpl.getInstance().getDrawsBefore(filter, draws);
        TicketConfig config = filter.getDrawConfig();
        return create(draws, precedingDraws, config, settings);
    }

    public static HistoryCalculator create(DrawFilter filter, List<? extends Draw> filteredDraws, Settings settings,
            TaskController controller) {

        List<? extends Draw> precedingDraws = WinningNumbersImpl.getInstance().getDrawsBefore(filter, filteredDraws);
        TicketConfig config = filter.getDrawConfig();
        return create(filteredDraws, precedingDraws, config, settings);
    }

    static HistoryCalculator createEmpty() {
        Lottery lottery = Lottery.getCurrent();
        // no lottery open: the empty history of a one-number pool, replaced when a lottery opens
        TicketConfig config = null == lottery ? new TicketConfig(1, 1, 1, true) : lottery.getDrawConfig();
        // With both lists empty the calculator has no draws. Later calls with equal config and
        // settings get the same cached instance back.
        return create(new ArrayList(0), new ArrayList(0), config, Settings.getCurrent());
    }

    public static HistoryCalculator create(DrawAccessor drawAccessor) {
        return create(drawAccessor, Settings.getCurrent());
    }

    public static HistoryCalculator create(DrawAccessor drawAccessor, Settings settings) {
        List<? extends Draw> draws = drawAccessor.getDraws();
        List<? extends Draw> precedingDraws = Collections.emptyList();

        // With no draws there is no first draw to look behind, so the preceding list stays empty.
        if (draws.size() > 0) {
            TicketNumbers firstDraw = WinningNumbersImpl.draw2ticket(draws.get(0));
            precedingDraws = drawAccessor.getDrawsBefore(firstDraw);
        }

        TicketConfig config = drawAccessor.getDrawConfig();
        return create(draws, precedingDraws, config, settings);
    }

    public Settings getSettings() {
        return settings;
    }

    public int getDrawCount() {
        return draws.size();
    }

    public Draw getDraw(int drawIndex) {
        if (drawIndex < 0 || drawIndex >= draws.size())
            throw new IllegalArgumentException("Draw index out of range: " + drawIndex);

        return draws.get(drawIndex);
    }

    /**
     * Number of primary numbers, max number, tags, rules etc...
     */
    public TicketConfig getTicketConfig() {
        return config;
    }

    /**
     * Returns the history sums for the given draw.
     * @param drawIndex -1 .. drawCount - 1.
     * @throws java.lang.IllegalArgumentException if the draw index is out of range:
     * drawIndex outside -1..drawCount-1
     */
    public final SumHistory getSums(int drawIndex) {

        // -1 is allowed and means the state before the first draw.
        if (drawIndex < -1 || drawIndex >= draws.size())
            throw new IllegalArgumentException("Draw index out of range: " + drawIndex);

        NumberHistory nh = getNumbers(drawIndex);
        return new SumHistory(settings, nh);
    }

    public final SumHistory getPreviousSums() {
        // With no draws an empty history is used. Otherwise the second-to-last draw is used, which
        // is index -1 when there is exactly one draw.
        if (draws.size() < 1)
            return new SumHistory(settings, new EmptyTicketNumberHistory(settings, history, translator));

        return getSums(draws.size() - 2);
    }

    /**
     * Information about the differences of the history level numbers from this draw to it&acute;s
     * predecessor draw.
     *
     * @param drawIndex Zero based draw to inspect.
     * @throws java.lang.IllegalArgumentException if {@code drawIndex} not in 0..drawCount-1.
     * @return Difference history for the draw {@code drawIndex}.
     */
    public final DifferenceHistory getDifferences(int drawIndex) {
        if (drawIndex < 0 || drawIndex >= draws.size())
            throw new IllegalArgumentException("Draw index out of range: " + drawIndex);

        NumberHistory nh = getNumbers(drawIndex);
        // For drawIndex 0 the predecessor is -1, the state before the first draw.
        NumberHistory prev = getNumbers(drawIndex - 1);
        return new DifferenceHistory(settings, nh, prev);
    }

    public final SegmentationHistory getSegmentation(int drawIndex, TicketConfig ticketConfig) {
        if (drawIndex < -1 || drawIndex >= draws.size())
            throw new IllegalArgumentException("Draw index out of range: " + drawIndex);

        NumberHistory nh = getNumbers(drawIndex);
        // This is an identity check: only the very same config object reuses this translator, and
        // an equal but distinct config gets a new one.
        TicketNumberTranslator tnt = ticketConfig == getTicketConfig()
                ? translator : TicketNumberTranslator.create(ticketConfig);
        return new SegmentationHistory(settings, nh, tnt);
    }

    public final NumberHistory getNumbers(int drawIndex) {

        if (drawIndex < -1 || drawIndex >= draws.size())
            throw new IllegalArgumentException("Draw index out of range: " + drawIndex);

        // The latest draw needs no start offsets, because its values are read from the start of
        // each row.
        if (drawIndex == draws.size() - 1)
            return new LatestNumberHistory(settings, history, translator);

        // Converts to the number of draws after the requested one. E.g. with 10 draws, index 7
        // gives 2 and -1 gives 10.
        drawIndex = draws.size() - drawIndex - 1;
        int[] start = findStartIndexes(drawIndex);
        return new DefaultNumberHistory(settings, drawIndex, history, start, translator);
    }

    public TicketNumberHistory getLatestNumbers() {
        if (draws.isEmpty()) {
            return new EmptyTicketNumberHistory(settings, history, translator);
        }
        return new TicketNumberHistory(settings, history, translator);
    }

    final NumberHistory getPreviousNumbers() {
        if (draws.size() < 1)
            return new EmptyTicketNumberHistory(settings, history, translator);

        return getNumbers(draws.size() - 2);
    }

    public TicketSumHistory getLatestSums() {
        return new TicketSumHistory(settings, getLatestNumbers(), translator);
    }

    public TicketDifferenceHistory getLatestDifferences() {
        // Pairs the latest numbers with those of the second-to-last draw, or with an empty history
        // when there are no draws.
        return new TicketDifferenceHistory(settings, getLatestNumbers(), getPreviousNumbers(), translator);
    }

    public SegmentationHistory getLatestSegmentation(TicketConfig ticketConfig) {
        // Same identity rule as in getSegmentation: an equal but distinct config gets a freshly
        // created translator.
        TicketNumberTranslator t = ticketConfig == getTicketConfig() ? translator : TicketNumberTranslator.create(ticketConfig);
        return new LatestSegmentationHistory(settings, getLatestNumbers(), t);
    }

    /**
     * Returns a translator that can translate from a ticket number to it&acute;s
     * historical index.
     *
     * @return Translator for Numbers index &lt;-&gt; ticket numbers.
     */
    TicketNumberTranslator getTranslator() {
        return translator;
    }

    List<? extends Draw> getDraws() {
        // A read-only view; the copied list itself is never handed out.
        return Collections.unmodifiableList(draws);
    }

    /**
     * Returns, for each number, the beginning index in the history array from
     * where to start looking.
     */
    private int[] findStartIndexes(int drawIndex) {
        // One start offset for each translated number.
        int[] res = new int[translator.getNumberRange()];

        for (int num = 0; num < res.length; num++) {
            // Stays 0 when no entry in the row reaches the threshold.
            res[num] = 0;
            for (int i = 0; i < history[num].length; i++)
                if (history[num][i] >= drawIndex + 1) {
                    res[num] = i;
                    break;
                }

        }

        return res;
    }


    @Override
    public int hashCode() {
        // Uses the same fields as equals and the cache lookup. history and translator are left out
        // because create derives them from these fields.
        int hash = 3;
        hash = 59 * hash + (this.settings != null ? this.settings.hashCode() : 0);
        hash = 59 * hash + (this.draws != null ? this.draws.hashCode() : 0);
        hash = 59 * hash + (this.allDraws != null ? this.allDraws.hashCode() : 0);
        hash = 59 * hash + (this.config != null ? this.config.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final HistoryCalculator other = (HistoryCalculator) obj;
        // Each check treats two nulls, or the same object, as equal before calling equals.
        if (this.settings != other.settings && (this.settings == null || !this.settings.equals(other.settings))) {
            return false;
        }
        if (this.draws != other.draws && (this.draws == null || !this.draws.equals(other.draws))) {
            return false;
        }
        if (this.allDraws != other.allDraws && (this.allDraws == null || !this.allDraws.equals(other.allDraws))) {
            return false;
        }
        if (this.config != other.config && (this.config == null || !this.config.equals(other.config))) {
            return false;
        }
        return true;
    }
}
