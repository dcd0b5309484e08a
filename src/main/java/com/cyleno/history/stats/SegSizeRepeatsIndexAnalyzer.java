/*
 * Counts, per segment, how many history levels show a segment size that stays the same over an
 * unbroken run of the preceding one to four draws, and records these counts as index values.
 * onPrepare must run first, because it sets up the draw accessor and history calculator and caches
 * the segment sizes of the latest draws, which tickets not found among the draws are compared
 * with. Each index call rebuilds per-ticket totals in scratch arrays shared across calls, then
 * adds one value per property.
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class SegSizeRepeatsIndexAnalyzer extends IndexAnalyzer {
    private final Settings settings;
    private HistoryCalculator calc;
    private DrawAccessor drawAccessor;
    /**
     * These arrays are instance fields reused by every index call, so one instance handles one
     * ticket at a time. totalRepeats is indexed [segment][repeat] and latestSizes
     * [delta][level][segment].
     */
    private final int[] currentSizes;
    private final int[] prevSizes;
    private final int[][] totalRepeats;
    private final int[] repeats;
    private final int[][][] latestSizes;

    public SegSizeRepeatsIndexAnalyzer(IndexAnalyzerFactory factory,
                                     TicketConfig config,
                                     Settings settings) {
        super(factory, config);

        this.settings=settings;
        currentSizes=new int[settings.getSegmentCount()];
        prevSizes=new int[settings.getSegmentCount()];
        totalRepeats=new int[settings.getSegmentCount()][4];
        repeats=new int[settings.getSegmentCount()];
        latestSizes=new int[4][settings.getDepth()][settings.getSegmentCount()];
    }

    @Override
    protected int getPropertyCount() {
        // Four properties per segment, one per run length, numbered segment*4+repeat. For example
        // segment index 2 with repeat index 2 is property 10.
        return settings.getSegmentCount() * 4;
    }

    @Override
    protected int getPropertySize(int propertyIndex) {
        // A value counts the levels that reach a given run length, so it ranges from 0 to depth.
        return settings.getDepth() + 1;
    }

    @Override
    protected int getValuesPerTicket(int propertyIndex) {
        return 1;
    }

    @Override
    protected String getPropertyLabel(int propertyIndex) {
        int segment = propertyIndex/4;
        int repeat = propertyIndex%4;
        String name = NbBundle.getMessage(SegmentSizeIndexAnalyzer.class,
                                          "LBL_SEGMENT",
                                          segment+1)+", ";

        name+=NbBundle.getMessage(SegmentSizeIndexAnalyzer.class,
                                  "LBL_REPEAT",
                                  repeat+1);
        return name;
    }

    /**
     * Groups the four run-length properties of each segment into one category per segment.
     */
    protected Category []createPropertyCategories() {
        List<Category> categories=new ArrayList<Category>(settings.getSegmentCount());
        for(int seg=0; seg<settings.getSegmentCount(); seg++) {
            String name = NbBundle.getMessage(SegSizeRepeatsIndexAnalyzer.class, 
                                              "LBL_SEGMENT",
                                              seg+1);

            int []properties = new int[4];
            String []labels = new String[4];
            for(int i=0; i<properties.length; i++) {
                properties[i] = seg*4+i;
                labels[i] = NbBundle.getMessage(SegSizeRepeatsIndexAnalyzer.class,
                                                "LBL_REPEAT",
                                                i+1);
            }
            Category cat = createCategory(name,
                                          properties,
                                          labels);
            categories.add(cat);
        }
        return categories.toArray(new Category[categories.size()]);
    }
    
    @Override
    protected void onPrepare(Lookup context) throws IOException {
        super.onPrepare(context);
        drawAccessor = context.lookup(DrawAccessor.class);
        calc = HistoryCalculator.create(drawAccessor, settings);
        
        for(int repeat=0; repeat<latestSizes.length; repeat++) {
            for(int level=0; level < latestSizes[repeat].length; level++) {
                // The target draw depends only on repeat, so once it falls below -1 the remaining
                // levels of that repeat are skipped. With 2 draws, repeat 3 gives -2 and its row
                // stays all zeros.
                int drawIndex = calc.getDrawCount()-1-repeat;
                if(drawIndex < -1) {
                    break;
                }
                NumberHistory history = calc.getNumbers(drawIndex);
                calculateSegSizes(history, level, latestSizes[repeat][level]);
            }
        }
    }

    @Override
    protected void index(TicketNumbers tn) throws IOException {
        for(int[] arr : totalRepeats) {
            Arrays.fill(arr, 0);
        }
        
        int drawIndex = drawAccessor.indexOf(tn);
        NumberHistory nh = null;
        // The ticket is set on the latest history before its sizes are taken, and drawIndex stays
        // negative, so compareSizes falls back to the cached latest sizes.
        if(drawIndex<0) {
            TicketNumberHistory tnh =
                calc.getLatestNumbers();
            tnh.setTicket(tn);
            nh = tnh;
        } else {
            nh = calc.getNumbers(drawIndex);
        }

        for(int level=0; level<nh.getDepth(); level++) {
            // The four calls must run with delta 0 to 3 in this order, because each call extends a
            // run only when every earlier delta matched.
            Arrays.fill(repeats, 0);
            calculateSegSizes(nh, level, currentSizes);
            compareSizes(drawIndex, level, 0, tn);
            compareSizes(drawIndex, level, 1, tn);
            compareSizes(drawIndex, level, 2, tn);
            compareSizes(drawIndex, level, 3, tn);
            // totalRepeats[i][j] counts the levels whose run for segment i is at least j+1 long.
            // With depth 3 and runs of 2, 0 and 4, it becomes [2, 2, 1, 1].
            for(int i=0;i<repeats.length; i++) {
                for(int j=0;j<repeats[i]; j++) {
                    totalRepeats[i][j]++;
                }
            }
        }
        for(int seg=0; seg<totalRepeats.length; seg++) {
            for(int i=0; i<4; i++) {
                int propertyIndex=(seg*4)+i;
                addIndex(propertyIndex, totalRepeats[seg][i]);
            }
        }
    }

    private void compareSizes(int drawIndex,
                              int level,
                              int delta,
                              TicketNumbers tn) {

        //Tickets outside the draw list use the sizes precomputed for the latest 4 draws
        if(drawIndex<0) {
            //Latest history
            if(calc.getDrawCount()<=delta) {
                return;
            }
            System.arraycopy(latestSizes[delta][level],
                             0,
                             prevSizes,
                             0,
                             prevSizes.length);
            
        } else {
            //Local history
            NumberHistory prevHistory =null;
            // Draw d is compared with the history at index d-delta-1, so draw 5 with delta 2 reads
            // index 2. Draws whose index is below delta return without comparing.
            if(drawIndex<delta) {
                return;
            }
            prevHistory =
                calc.getNumbers(drawIndex-delta-1);
            calculateSegSizes(prevHistory,
                              level,
                              prevSizes);
        }

        for(int i=0;i<currentSizes.length;i++) {
            // After matches at deltas 0 and 1, repeats[i] is 2. If delta 2 then fails, a match at
            // delta 3 is ignored, because 3 differs from 2.
            if(currentSizes[i]==prevSizes[i] &&
               (delta==0||delta==repeats[i])) {
                repeats[i]++;
            }
        }
    }

    private void calculateSegSizes(NumberHistory nh, int level, int []res) {
        // Filled with zeros first, so any entry the history leaves unwritten holds no value from
        // an earlier call.
        Arrays.fill(res, 0);
        nh.calculateSegmentSizes(level,
                                 res);
    }

    @Override
    protected IndexTranslator createTranslator(int propertyIndex)
        throws IOException {
        // A plain translator, labelled with the same segment and repeat text as the property.
        return IndexTranslator.createSimple(getPropertyLabel(propertyIndex));
    }
}
