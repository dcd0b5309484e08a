/*
 * Indexes tickets by the sum of their numbers' history differences, with one property per history
 * level. Each ticket adds exactly one value per level, clamped into a fixed range that depends
 * only on the main-number count. onPrepare must run before index to set the accessor, the
 * calculator and the latest number history. Drawn tickets use the history of the previous draw,
 * and other tickets use the latest history. The translator maps each bucket back to its sum and
 * marks the top bucket as open-ended.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.NumberHistory;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.TicketNumberHistory;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.IndexAnalyzer;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.stats.api.IndexTranslator;
import com.cyleno.ui.api.PresentationHints;
import com.cyleno.ui.api.ValueSupport;

import java.io.IOException;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class NumDiffSumIndexAnalyzer extends IndexAnalyzer {

    private final Settings settings;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;
    private final int minSum;
    private final int maxSum;
    private TicketNumberHistory history;

    public NumDiffSumIndexAnalyzer(IndexAnalyzerFactory factory, TicketConfig config, Settings settings) {
        super(factory, config);
        this.settings = settings;
        minSum = config.getMainNumberCount();
        // With 6 main numbers the range is 6 to 150, giving 145 buckets per level.
        maxSum = minSum * 25;
    }

    protected int getPropertyCount() {
        return settings.getDepth();
    }

    protected int getPropertySize(int propertyIndex) {
        // Every level has the same size, because the range does not depend on the level.
        return maxSum - minSum + 1;
    }

    protected int getValuesPerTicket(int propertyIndex) {
        return 1;
    }

    protected String getPropertyLabel(int propertyIndex) {
        return NbBundle.getMessage(NumDiffSumIndexAnalyzer.class, "LBL_LEVEL", propertyIndex);
    }

    @Override
    protected void onPrepare(Lookup context) throws IOException {
        super.onPrepare(context);
        drawAccessor = context.lookup(DrawAccessor.class);
        hc = HistoryCalculator.create(drawAccessor, settings);
        history = hc.getLatestNumbers();
    }

    protected void index(TicketNumbers tn) throws IOException {
        int size = tn.getMainNumberCount();
        int index = drawAccessor.indexOf(tn);
        NumberHistory nh = null;
        if (index < 0) {
            nh = history;
        } else {
            // Measures a drawn ticket against the history before its own draw.
            nh = hc.getNumbers(index - 1);
        }
        for (int level = 0; level < settings.getDepth(); level++) {
            int sum = 0;
            for (int i = 0; i < size; i++) {
                if (!tn.isMaskedAt(i)) {
                    int diff = nh.getDifference(level, tn.getNumberAt(i), tn.getConfig().getMainNumberPoolId(i));
                    sum += diff;
                }
            }
            // clamp into [minSum, maxSum] and shift to a zero-based index
            sum = Math.max(sum, minSum);
            sum = Math.min(sum, maxSum);
            sum -= minSum;
            // With minSum 6 and maxSum 150, a sum of 3 becomes index 0 and a sum of 200 becomes
            // index 144.
            addIndex(level, sum);
        }
    }

    protected IndexTranslator createTranslator(int propertyIndex) throws IOException {
        return new IndexTranslatorImpl(minSum, maxSum);
    }

    private static class IndexTranslatorImpl extends IndexTranslator {

        private final PresentationHints hints = PresentationHints.create();

        private final int minSum;
        private final int maxSum;

        public IndexTranslatorImpl(int minSum, int maxSum) {
            super(NbBundle.getMessage(NumDiffSumIndexAnalyzer.class, "LBL_NumDiffSumIndexAnalyzerFactoryTitle"));
            this.minSum = minSum;
            this.maxSum = maxSum;
        }

        public Comparable index2value(int valueIndex) {
            int res = valueIndex + minSum;
            // Sums above maxSum land in the top bucket, so index 144 yields 150 with the label ">
            // 150".
            return ValueSupport.number(res, res >= maxSum ? ("> " + maxSum) : null);
        }

        public PresentationHints getPresentationHints() {
            return hints;
        }
    }
}
