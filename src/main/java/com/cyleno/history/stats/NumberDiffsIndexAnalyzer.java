/*
 * Indexes, for each unmasked main number on a ticket, the difference the number history reports
 * for it at each history level, capped at a preference-set maximum. onPrepare must run before
 * index, because it fetches the draw accessor from the lookup context and builds the history
 * calculator that index reads. Each level is one property with MAX_DIFF slots. The nested
 * translator turns a slot back into a displayable difference, and shows the top slot as an
 * open-ended bucket.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.NumberHistory;
import com.cyleno.history.api.Settings;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.IndexAnalyzer;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.stats.api.IndexTranslator;
import com.cyleno.ui.api.PresentationHints;

import java.io.IOException;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

class NumberDiffsIndexAnalyzer extends IndexAnalyzer {
    private final Settings settings;
    /**
     * Read once, when the class loads, from this module's preference key maxDiff, with 50 as the
     * default, so a changed preference has no effect until the class is loaded again. It sets both
     * the slot count of every property and the cap applied in index.
     */
    private static final int MAX_DIFF = NbPreferences.forModule(NumberDiffsIndexAnalyzer.class).getInt("maxDiff", 50);
    private HistoryCalculator calc;
    private DrawAccessor drawAccessor;

    public NumberDiffsIndexAnalyzer(IndexAnalyzerFactory factory,
                                    TicketConfig config,
                                    Settings settings) {
        super(factory, config);
        
        this.settings=settings;
    }

    protected int getPropertyCount() {
        return settings.getDepth();
    }

    protected int getPropertySize(int propertyIndex) {
        return MAX_DIFF;
    }

    /**
     * Each unmasked main number can add one value per level, so one ticket adds at most the main
     * number count to each property.
     */
    protected int getValuesPerTicket(int propertyIndex) {
        return getTicketConfig().getMainNumberCount();
    }

    protected String getPropertyLabel(int propertyIndex) {
        return NbBundle.getMessage(NumberDiffsIndexAnalyzer.class,
                                   "LBL_LEVEL",
                                   propertyIndex);
    }

    @Override
    protected void onPrepare(Lookup context) throws IOException {
        super.onPrepare(context);

        drawAccessor=context.lookup(DrawAccessor.class);
        calc=HistoryCalculator.create(drawAccessor,
                                      settings);
    }

    protected void index(TicketNumbers tn) throws IOException {
        
        // A ticket found among the draws is measured against the history at the index before it,
        // so draw index 7 reads calc.getNumbers(6). Any other ticket, for which indexOf is
        // negative, uses the latest history.
        int drawIndex=drawAccessor.indexOf(tn);
        
        NumberHistory nh=drawIndex>=0?calc.getNumbers(drawIndex-1):calc.getLatestNumbers();
        
        int size=tn.getMainNumberCount();

        for(int i=0;i<size;i++) {
            if(!tn.isMaskedAt(i)) {
                int num=tn.getNumberAt(i);
                String poolId=tn.getConfig().getMainNumberPoolId(i);
                
                for(int level=0;level<settings.getDepth();level++) {
                    int diff=nh.getDifference(level,
                                              num,
                                              poolId);
                    // Clamping folds every larger difference into the last slot, and a difference
                    // of zero or less adds nothing. For example 1 lands in slot 0, 12 in slot 11,
                    // and 80 is cut to 50 and lands in slot 49.
                    diff=Math.min(diff, MAX_DIFF);
                    if(diff>0) {
                        addIndex(level, diff-1);
                    }
                }
            }
        }
    }

    protected IndexTranslator createTranslator(int propertyIndex) throws IOException {
        return new IndexTranslatorImpl(propertyIndex);
    }

    private static class IndexTranslatorImpl extends IndexTranslator {
        private final PresentationHints hints = PresentationHints.create();
        private final int propertyIndex;

        public IndexTranslatorImpl(int propertyIndex) {
            super(NbBundle.getMessage(NumberDiffsIndexAnalyzer.class,
                                      "LBL_NumberDiffsIndexAnalyzerFactoryTitle",
                       propertyIndex));
            
            this.propertyIndex = propertyIndex;
        }

        public Comparable index2value(int valueIndex) {
            // Reverses the minus-one shift made in index, so slot 0 reads as difference 1.
            return new MyValue(valueIndex+1);
        }

        public PresentationHints getPresentationHints() {
            return hints;
        }
    }

    private static class MyValue extends Number implements Comparable {
        private final int value;

        public MyValue(int value) {
            this.value=value;
        }

        public int intValue() {
            return value;
        }

        public long longValue() {
            return intValue();
        }

        public float floatValue() {
            return intValue();
        }

        public double doubleValue() {
            return intValue();
        }

        /**
         * Orders by integer value against any Number, and treats anything else as smaller than
         * this value.
         */
        public int compareTo(Object o) {
            if(o instanceof Number) {
                return value-((Number)o).intValue();
            }
            
            return 1;
        }

        @Override
        public String toString() {
            
            // The last slot also holds every capped difference, so with the default cap its label
            // reads 50+.
            if(value>=MAX_DIFF) {
                return MAX_DIFF+"+";
            } else {
                return String.valueOf(value);
            }
        }
    }
}
