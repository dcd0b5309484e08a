/*
 * Buckets the clamped sum of a ticket's number differences into ranges of width 10, 30 and 50,
 * separately for each history level, and indexes those buckets. Properties are laid out group by
 * group. Each group holds one property per level plus a summary property at position depth, so a
 * property index is group * (depth + 1) + level. onPrepare must run first to fetch the draw
 * accessor and history calculator. index then fills the level and summary properties, and
 * createTranslator turns bucket indexes back into range labels.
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

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class GroupedNumDiffSumIndexAnalyzer extends IndexAnalyzer {
    /**
     * Bucket widths, one per group; their order sets the group part of every property index.
     */
    private final int[] groupSizes;
    private final int[] propSizes;
    private final Settings settings;
    private HistoryCalculator hc;
    private DrawAccessor drawAccessor;
    private final int minSum;
    private final int maxSum;
    private TicketNumberHistory history;

    public GroupedNumDiffSumIndexAnalyzer(IndexAnalyzerFactory factory,
            TicketConfig config, Settings settings) {
        super(factory, config);

        minSum = config.getMainNumberCount();
        // Sums are clamped into [count, count * 25]; with 6 main numbers that is 6 to 150.
        maxSum = minSum * 25;
        groupSizes = new int[3];
        propSizes = new int[3];
        groupSizes[0] = 10;
        groupSizes[1] = 30;
        groupSizes[2] = 50;

        this.settings = settings;

        // Each propSizes entry is the range width divided by the bucket width, rounded up: with 6
        // numbers, the 145 possible sums give 15, 5 and 3 buckets for widths 10, 30 and 50.
        int diffCount = maxSum - minSum + 1;
        for (int i = 0; i < groupSizes.length; i++) {
            propSizes[i] = diffCount / groupSizes[i];
            if ((diffCount % groupSizes[i]) > 0) {
                propSizes[i]++;
            }
        }
    }


    protected int getPropertyCount() {
        return (settings.getDepth() + 1) * groupSizes.length;
    }


    protected int getPropertySize(int propertyIndex) {
        int group = propertyIndex / (settings.getDepth() + 1);

        return propSizes[group];
    }


    /**
     * The summary property receives one value per level for each ticket, matching the second
     * addIndex call in index.
     */
    protected int getValuesPerTicket(int propertyIndex) {
        int level = propertyIndex % (settings.getDepth() + 1);
        if (level >= settings.getDepth()) {
            return settings.getDepth();
        }

        return 1;
    }


    protected String getPropertyLabel(int propertyIndex) {
        int level = propertyIndex % (settings.getDepth() + 1);
        int group = propertyIndex / (settings.getDepth() + 1);
        String label = null;
        if (level >= settings.getDepth()) {
            label = NbBundle.getMessage(GroupedNumDiffSumIndexAnalyzer.class,
                    "LBL_SUMMARY"); // NOI18N
        } else {
            label = NbBundle.getMessage(GroupedNumDiffSumIndexAnalyzer.class,
                    "LBL_LEVEL", level);  // NOI18N
        }

        if (groupSizes[group] > 1) {
            label += (" (" + groupSizes[group] + ")");
        }

        return label;
    }


    /**
     * Builds one category per level plus one for the summary, each gathering that level across all
     * three groups and labelled by group width.
     */
    protected Category[] createPropertyCategories() {
        ArrayList<Category> categories =
                new ArrayList<Category>(settings.getDepth() + 1);
        for (int level = 0; level <= settings.getDepth(); level++) {
            String name;
            if (level < settings.getDepth()) {
                name = NbBundle.getMessage(GroupedNumDiffSumIndexAnalyzer.class,
                        "LBL_LEVEL", level); // NOI18N
            } else {
                name = NbBundle.getMessage(GroupedNumDiffSumIndexAnalyzer.class,
                        "LBL_SUMMARY"); // NOI18N
            }

            int[] properties = new int[groupSizes.length];
            String[] labels = new String[groupSizes.length];
            for (int i = 0; i < properties.length; i++) {
                properties[i] = (i * (settings.getDepth() + 1)) + level;
                labels[i] = String.valueOf(groupSizes[i]);
            }

            categories.add(createCategory(name, properties, labels));
        }

        return categories.toArray(new Category[categories.size()]);
    }


    /**
     * Must run before index, which reads drawAccessor, hc and history; history is the latest
     * state, used for tickets that are not stored draws.
     */
    protected void onPrepare(Lookup context) throws IOException {
        super.onPrepare(context);
        drawAccessor = context.lookup(DrawAccessor.class);
        hc = HistoryCalculator.create(drawAccessor, settings);
        history = hc.getLatestNumbers();
    }


    protected void index(TicketNumbers tn) throws IOException {
        int size = tn.getMainNumberCount();
        int drawIndex = drawAccessor.indexOf(tn);
        NumberHistory nh = null;
        // A ticket that is not a stored draw is measured against the latest history; a stored draw
        // is measured against the history as of the draw before it.
        if (drawIndex < 0) {
            nh = history;
        } else {
            nh = hc.getNumbers(drawIndex - 1);
        }

        for (int level = 0; level < settings.getDepth(); level++) {
            int sum = 0;
            for (int i = 0; i < size; i++) {
                if (!tn.isMaskedAt(i)) {
                    int diff = nh.getDifference(level, tn.getNumberAt(i),
                            tn.getConfig().getMainNumberPoolId(i));
                    sum += diff;
                }
            }
            
            // Clamping keeps the sum inside the range that propSizes was sized for.
            sum = Math.max(sum, minSum);
            sum = Math.min(sum, maxSum);

            for (int i = 0; i < groupSizes.length; i++) {
                int groupSize = groupSizes[i]; // this is the rounding factor
                int propertySize = propSizes[i]; // this is the property size
                // Buckets run 1 to 10, 11 to 20 and so on: a sum of 20 gives 20 / 10 = 2, and
                // because it is an exact multiple it drops to bucket 1, while 21 stays in bucket
                // 2.
                int index = sum / groupSize;
                if (sum % groupSize == 0) {
                    index--;
                }

                // Keeps the index within propertySize - 1; with 6 numbers, a sum of 150 in width
                // 50 gives 2, already the last of 3 buckets.
                index = Math.min(index, propertySize - 1);
                // map index result to the property for this level
                addIndex((i * (settings.getDepth() + 1)) + level, index);
                // map index result to the overall summary property
                addIndex((i * (settings.getDepth() + 1)) + settings.getDepth(), index);
            }
        }
    }


    protected IndexTranslator createTranslator(int propertyIndex)
            throws IOException {
        int group = propertyIndex / (settings.getDepth() + 1);
        // The translator needs the group width and the last bucket index so it can label the
        // open-ended first and last ranges.
        return new IndexTranslatorImpl(getPropertyLabel(propertyIndex),
                groupSizes[group], getPropertySize(propertyIndex) - 1);
    }

    private static class IndexTranslatorImpl extends IndexTranslator {
        private final int groupSize;
        private final int maxIndex;
        public IndexTranslatorImpl(String label, int groupSize, int maxIndex) {
            super(label);

            this.groupSize = groupSize;
            this.maxIndex = maxIndex;
        }

        /**
         * With width 10, index 0 becomes 10 followed by the and-less label, index 1 becomes 11-20,
         * and the last index (14 for 6 numbers) becomes 141 followed by the and-more label. Index
         * 0 is tested first, so a single-bucket property only ever shows the and-less form.
         */
        public Comparable index2value(int valueIndex) {
            String str = null;

            str = String.valueOf((valueIndex * groupSize) + 1);
            if (valueIndex == 0) {
                str = (String.valueOf((valueIndex + 1) * groupSize)) + " " +
                        NbBundle.getMessage(GroupedNumDiffSumIndexAnalyzer.class,
                        "LBL_AND_LESS"); // NOI18N
            } else if (valueIndex == maxIndex) {
                str += " "; // NOI18N
                str += NbBundle.getMessage(GroupedNumDiffSumIndexAnalyzer.class,
                    "LBL_AND_MORE"); // NOI18N
            } else {
                str += "-"; // NOI18N
                str += (valueIndex + 1) * groupSize;
            }
            
            return new GroupRangeValue(valueIndex, str);
        }
    }
    /**
     * Orders buckets by their index rather than their text, so 11-20 sorts before 101-110; any
     * other kind of object compares as smaller.
     */
    private static class GroupRangeValue implements Comparable {
        private final int index;
        private final String asString;
        
        public GroupRangeValue(int index, String asString) {
            this.index = index;
            this.asString = asString;
        }
        
        public int compareTo(Object o) {
            if (o instanceof GroupRangeValue) {
                return index - ((GroupRangeValue)o).index;
            }
            
            return 1;
        }
        
        public String toString() {
            return asString;
        }
    }
}
