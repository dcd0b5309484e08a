/*
 * Counts, for each history level and each distance segment, how many numbers lie in that segment,
 * and feeds those counts to the index framework. Properties form a grid of (depth + 1) rows by
 * segmentCount columns, and property index = level * segmentCount + segment. The extra last row is
 * a summary that gathers every level's count for its segment. onPrepare must run before index,
 * because it sets the draw accessor and history calculator that index reads.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.NumberHistory;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.TicketNumberHistory;
import com.cyleno.history.impl.TicketNumberTranslator;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.IndexAnalyzer;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.stats.api.IndexTranslator;

import java.io.IOException;
import java.util.ArrayList;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class SegmentSizeIndexAnalyzer extends IndexAnalyzer {

    /**
     * History settings that give the depth, the segment count and the upper bound of each segment.
     */
    private final Settings settings;
    private HistoryCalculator calc;
    private DrawAccessor drawAccessor;
    /**
     * Maps a flat number position to a real number and its pool, so numbers from several pools can
     * be walked in one loop.
     */
    private final TicketNumberTranslator translator;

    public SegmentSizeIndexAnalyzer(IndexAnalyzerFactory factory, TicketConfig config, Settings settings) {
        super(factory, config);
        this.settings = settings;
        translator = TicketNumberTranslator.create(config);
    }

    @Override
    protected int getPropertyCount() {
        // Example: 3 segments and depth 2 give 3 * 3 = 9 properties, 6 per-level ones plus 3
        // summary ones.
        return settings.getSegmentCount() * (settings.getDepth() + 1);
    }

    @Override
    protected int getPropertySize(int propertyIndex) {
        TicketConfig config = getTicketConfig();
        if (config.isSingleMainPool()) {
            // A count runs from 0 up to the number range, so the range plus one distinct values
            // are needed. Example: range 49 gives 50 values.
            return config.getNumberRange() + 1;
        } else {
            // With several main pools the count can reach range * mainNumberCount. Example: range
            // 10 and 5 main numbers give values 0..50, which is 51 values.
            return (config.getNumberRange() * config.getMainNumberCount()) + 1;
        }
    }

    @Override
    protected int getValuesPerTicket(int propertyIndex) {
        int level = propertyIndex / settings.getSegmentCount();
        // Summary properties get one value per level from each ticket, because index adds every
        // level's count to them, so they take depth values. Every other property takes one.
        if (level >= settings.getDepth()) {
            return settings.getDepth();
        }
        else {
            return 1;
        }
    }

    @Override
    protected String getPropertyLabel(int propertyIndex) {
        // Decodes the grid position. Example: 3 segments, index 7 gives level 2 and segment 1,
        // which is shown as segment 2.
        int level = propertyIndex / settings.getSegmentCount();
        int segment = propertyIndex % settings.getSegmentCount();
        String name = NbBundle.getMessage(SegmentSizeIndexAnalyzer.class, "LBL_SEGMENT", segment + 1) + ", ";
        if (level < settings.getDepth()) {
            name += NbBundle.getMessage(SegmentSizeIndexAnalyzer.class, "LBL_LEVEL", level);
        }
        else {
            name += NbBundle.getMessage(SegmentSizeIndexAnalyzer.class, "LBL_SUMMARY");
        }
        return name;
    }

    @Override
    protected Category[] createPropertyCategories() {
        ArrayList<Category> categories = new ArrayList<Category>(settings.getDepth() + 1);
        // Builds one category per row, with the summary row last, matching the index layout used
        // in index().
        for (int level = 0; level <= settings.getDepth(); level++) {
            String name;
            if (level < settings.getDepth()) {
                name = NbBundle.getMessage(SegmentSizeIndexAnalyzer.class, "LBL_LEVEL", level);
            }
            else {
                name = NbBundle.getMessage(SegmentSizeIndexAnalyzer.class, "LBL_SUMMARY");
            }
            int[] properties = new int[settings.getSegmentCount()];
            String[] labels = new String[settings.getSegmentCount()];
            for (int i = 0; i < properties.length; i++) {
                // Each category lists the property indices of its row, in segment order.
                properties[i] = (level * settings.getSegmentCount()) + i;
                labels[i] = NbBundle.getMessage(SegmentSizeIndexAnalyzer.class, "LBL_SEGMENT", i + 1);
            }
            categories.add(createCategory(name, properties, labels));
        }
        return categories.toArray(new Category[categories.size()]);
    }

    @Override
    protected void onPrepare(Lookup context) throws IOException {
        super.onPrepare(context);
        // These fields are filled here and not in the constructor, because the draw data is only
        // available from the context when preparation runs.
        drawAccessor = context.lookup(DrawAccessor.class);
        calc = HistoryCalculator.create(drawAccessor, settings);
    }

    @Override
    protected void index(TicketNumbers tn) throws IOException {
        int drawIndex = drawAccessor.indexOf(tn);
        NumberHistory nh = null;
        // A ticket that is not among the known draws is evaluated against the latest history, with
        // the ticket set on it as a hypothetical next draw.
        if (drawIndex < 0) {
            TicketNumberHistory tnh = calc.getLatestNumbers();
            tnh.setTicket(tn);
            nh = tnh;
        } else {
            nh = calc.getNumbers(drawIndex);
        }
        for (int level = 0; level < nh.getDepth(); level++) {
            for (int seg = 0; seg < settings.getSegmentCount(); seg++) {
                // Segment bounds are cumulative: segment 0 covers differences 0 to size(0), and
                // each later segment starts one past the previous upper bound. Example: sizes 5
                // and 10 give 0..5 and 6..10.
                int minDiff = seg > 0 ? settings.getSegmentSize(seg - 1) + 1 : 0;
                int maxDiff = settings.getSegmentSize(seg);
                int numberCount = 0;
                // Every number in every pool is tested, so numberCount is at most
                // translator.getNumberRange().
                for (int num = 0; num < translator.getNumberRange(); num++) {
                    int realNumber = translator.getNumberForIndex(num);
                    String pool = translator.getPoolIdForIndex(num);
                    int diff = nh.getDifference(level, realNumber, pool);
                    if (diff >= minDiff && diff <= maxDiff) {
                        numberCount++;
                    }
                }
                // The same count goes to the level's own property and to the segment's summary
                // property in the last row.
                addIndex(level * settings.getSegmentCount() + seg, numberCount);
                addIndex(settings.getDepth() * settings.getSegmentCount() + seg, numberCount);
            }
        }
    }

    @Override
    protected IndexTranslator createTranslator(int propertyIndex) throws IOException {
        // The property label doubles as the translator's text, so both show the same wording.
        return IndexTranslator.createSimple(getPropertyLabel(propertyIndex));
    }

}
