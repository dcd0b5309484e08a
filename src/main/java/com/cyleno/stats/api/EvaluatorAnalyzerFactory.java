/*
 * Adapts a factory of index evaluators into an index analyzer factory, taking its name,
 * description and help from that factory and forwarding the support and licence checks to it. Each
 * createAnalyzer call asks the evaluator factory for evaluators for the given ticket config and
 * wraps them in the private Analyzer, where property p is evaluator p, with one count slot per
 * value index and one value per ticket. The analyzer's prepare, per-ticket indexing, translators
 * and dispose each pass through to those evaluators. So evaluators are prepared once when the host
 * prepares the analyzer, and finished when it disposes it.
 */
package com.cyleno.stats.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.ui.api.PresentationHints;

import java.io.IOException;

import org.openide.util.Lookup;

/**
 * Turns an index evaluator factory into an analyzer factory: one property per evaluator,
 * counting the evaluator's value indexes.
 */
public class EvaluatorAnalyzerFactory extends IndexAnalyzerFactory {

    /**
     * Backs every analyzer this factory creates.
     */
    private final EvaluatorFactory<? extends IndexEvaluator> evalFactory;

    public EvaluatorAnalyzerFactory(EvaluatorFactory<? extends IndexEvaluator> evalFactory) {
        super(evalFactory.getDisplayName(), evalFactory.getDescription(), evalFactory.getHelpCtx());
        this.evalFactory = evalFactory;
    }

    @Override
    public IndexAnalyzer createAnalyzer(TicketConfig config) {
        // Each call builds new evaluators, so two analyzers never share evaluator state, and the
        // array order fixes the property indexes.
        return new Analyzer(this, config, evalFactory.createEvaluators(config));
    }

    @Override
    public boolean isSupported(TicketConfig config) {
        return evalFactory.isSupported(config);
    }

    @Override
    public boolean checkLicense() {
        return evalFactory.checkLicense();
    }

    private static final class Analyzer extends IndexAnalyzer {

        /**
         * Position p is both the property index and the evaluator, for sizes, labels, counts and
         * translators alike.
         */
        private final IndexEvaluator[] evals;

        Analyzer(IndexAnalyzerFactory factory, TicketConfig config, IndexEvaluator[] evals) {
            super(factory, config);
            this.evals = evals;
        }

        @Override
        protected int getPropertyCount() {
            return evals.length;
        }

        @Override
        protected int getPropertySize(int propertyIndex) {
            // The index size becomes the number of count slots: an evaluator with index size 10
            // gets counts for indexes 0 to 9.
            return evals[propertyIndex].getIndexSize();
        }

        @Override
        protected int getValuesPerTicket(int propertyIndex) {
            // toIndex yields exactly one index per ticket, so each processed ticket adds at most
            // one count per property.
            return 1;
        }

        @Override
        protected String getPropertyLabel(int propertyIndex) {
            return evals[propertyIndex].getDisplayName();
        }

        @Override
        protected void onPrepare(Lookup context) throws IOException {
            // IndexAnalyzer.prepare has already allocated the counts before this runs; the
            // evaluators get the same context, holding the DrawAccessor.
            super.onPrepare(context);
            for (IndexEvaluator e : evals) {
                e.prepare(context);
            }
        }

        @Override
        protected void index(TicketNumbers tn) {
            for (int p = 0; p < evals.length; p++) {
                // A negative "no value" index, or one at or above the index size, is dropped by
                // addIndex, so such a ticket counts in getTicketCount but in no slot.
                addIndex(p, evals[p].toIndex(tn));
            }
        }

        @Override
        protected IndexTranslator createTranslator(int propertyIndex) {
            // The translator reads values through this evaluator's toValue, which is why
            // getTranslator is to be called before dispose finishes the evaluators.
            final IndexEvaluator e = evals[propertyIndex];
            return new IndexTranslator(e.getDisplayName()) {
                @Override
                public Comparable index2value(int valueIndex) {
                    return e.toValue(valueIndex);
                }

                @Override
                public PresentationHints getPresentationHints() {
                    return e.getPresentationHints();
                }
            };
        }

        @Override
        protected void onDispose() {
            // Mirrors onPrepare: every evaluator prepared there is finished here.
            for (IndexEvaluator e : evals) {
                e.finish();
            }
        }
    }
}
