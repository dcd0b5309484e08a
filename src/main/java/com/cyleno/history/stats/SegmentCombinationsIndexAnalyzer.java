/*
 * Tallies, for each depth level, which segment distribution a ticket falls into, measured against
 * the full list of distributions for the ticket config. Each level is one property whose values
 * are positions in that list, with a single value per ticket. onPrepare obtains the DrawAccessor
 * and builds the HistoryCalculator; index then reads the segmentation from the history before a
 * known draw, or the latest one otherwise, and records each level's position through addIndex. The
 * translator maps positions back to distribution objects, and onDispose clears the shared list.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SegmentDistribution;
import com.cyleno.history.api.SegmentationHistory;
import com.cyleno.history.api.Settings;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.IndexAnalyzer;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.stats.api.IndexTranslator;
import com.cyleno.ui.api.ValueSupport;

import java.io.IOException;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class SegmentCombinationsIndexAnalyzer extends IndexAnalyzer {
    private final List<? extends SegmentDistribution> segments;
    private final Settings settings;
    private HistoryCalculator calc;
    private DrawAccessor drawAccessor;

    public SegmentCombinationsIndexAnalyzer(IndexAnalyzerFactory factory,
                                            TicketConfig config,
                                            Settings settings) {
        super(factory, config);
        // The order of this list defines every distribution's position, so the indexes recorded in
        // index and the values returned by the translator both depend on it.
        segments=SegmentDistribution.list(config);
        this.settings=settings;
    }

    @Override
    protected void onPrepare(Lookup context) throws IOException {
        super.onPrepare(context);

        drawAccessor=context.lookup(DrawAccessor.class);
        
        calc=HistoryCalculator.create(drawAccessor,
                                      settings);
    }

    /**
     * There is one property per depth level, so a depth of 3 yields properties 0, 1 and 2.
     */
    protected int getPropertyCount() {
        return settings.getDepth();
    }

    protected int getPropertySize(int propertyIndex) {
        return segments.size();
    }

    protected int getValuesPerTicket(int propertyIndex) {
        return 1;
    }

    protected String getPropertyLabel(int propertyIndex) {
        return NbBundle.getMessage(SegmentCombinationsIndexAnalyzer.class,
                                   "LBL_LEVEL",
                                   propertyIndex);
    }

    protected void index(TicketNumbers tn) throws IOException {
        int drawIndex=drawAccessor.indexOf(tn);

        // A known draw at index 7 reads calc.getSegmentation(6, ...), while a ticket not among the
        // draws reads the latest segmentation.
        SegmentationHistory sh=drawIndex<0?
            calc.getLatestSegmentation(getTicketConfig()):
            calc.getSegmentation(drawIndex-1,
                                 getTicketConfig());

        for(int level=0;level<settings.getDepth();level++) {

            SegmentDistribution seg=sh.getDistribution(level,
                                                       tn);
            // Levels that yield no distribution are skipped, so a ticket can add fewer indexes
            // than the depth.
            if(null!=seg) {
                int index=segments.indexOf(seg);

                addIndex(level, index);
            }
        }
    }

    protected IndexTranslator createTranslator(int propertyIndex)
        throws IOException {
        return new IndexTranslatorImpl(propertyIndex);
    }

    protected void onDispose() {
        calc=null;
        // The translator reads this same list, so once it is cleared index2value returns NA for
        // every position.
        segments.clear();
    }

    private class IndexTranslatorImpl extends IndexTranslator {
        public IndexTranslatorImpl(int propertyIndex) {
            super(NbBundle.getMessage(SegmentCombinationsIndexAnalyzer.class,
                                      "LBL_SegmentCombinationsIndexAnalyzerFactoryTitle",
                       propertyIndex));
        }

        public Comparable index2value(int valueIndex) {
            // Positions outside the list, including negative ones, map to ValueSupport.NA rather
            // than throwing.
            if(valueIndex<segments.size()&&valueIndex>=0) {
                return segments.get(valueIndex);
            } else {
                return ValueSupport.NA;
            }
        }
    }
}
