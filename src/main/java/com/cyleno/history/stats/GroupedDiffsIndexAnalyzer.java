/*
 * Builds index statistics on how much each history level's sum changes when a ticket is applied.
 * It keeps either only changes of zero or more, or only negative changes, and buckets each
 * change's size at widths 1, 5 and 10. Each property is numbered group times (depth + 1) plus
 * level, and the slot where level equals depth is a summary that collects every level's value for
 * that group. onPrepare must run before index, because it fetches the draw accessor and history
 * calculator that index reads. IndexTranslatorImpl turns bucket indexes back into range labels
 * wrapped in GroupRangeValue, which sorts by bucket index.
 */
package com.cyleno.history.stats;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.IndexAnalyzer;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.stats.api.IndexTranslator;

import java.io.IOException;
import java.util.ArrayList;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class GroupedDiffsIndexAnalyzer extends IndexAnalyzer {
    /**
     * True keeps changes of zero or more; false keeps only strictly negative changes, recorded by
     * their magnitude.
     */
    private final boolean positiveDiffs;
    /**
     * Bucket widths; index() gives width 1 its own branch, and getPropertyLabel adds a suffix only
     * to widths above 1.
     */
    private final int[] groupSizes;
    /**
     * Bucket counts for each width; the last bucket of each width absorbs every larger change.
     */
    private final int[] propSizes;
    private final Settings settings;
    private HistoryCalculator calc;
    private DrawAccessor drawAccessor;
    /**
     * Scratch buffer for each level's sum before the ticket is applied, overwritten on every index
     * call.
     */
    private final int[] prevSums;

    public GroupedDiffsIndexAnalyzer(IndexAnalyzerFactory factory,
            TicketConfig config, boolean positiveDiffs, Settings settings) {
        super(factory, config);

        this.positiveDiffs = positiveDiffs;
        groupSizes = new int[3];
        propSizes = new int[3];
        groupSizes[0] = 1;
        groupSizes[1] = 5;
        groupSizes[2] = 10;

        this.settings = settings;

        prevSums = new int[settings.getDepth()];

        // For example, if getNumberRange() returns 49, positive mode gives 50 buckets of width 1,
        // and negative mode gives (int)(73.5 + 0.5) = 74.
        int diffCount = 0;
        if (positiveDiffs) {
            diffCount = config.getNumberRange() + 1;
        } else {
            diffCount = (int) (1.5d * config.getNumberRange() + 0.5d);
        }
        propSizes[0] = diffCount;

        // Ceiling division: 74 changes give 74 / 5 = 14 with remainder 4, so 15 buckets of width
        // 5, and 8 buckets of width 10.
        propSizes[1] = diffCount / groupSizes[1];
        if ((diffCount % groupSizes[1]) > 0) {
            propSizes[1]++;
        }
        propSizes[2] = diffCount / groupSizes[2];
        if ((diffCount % groupSizes[2]) > 0) {
            propSizes[2]++;
        }
    }

    
    protected int getPropertyCount() {
        // One slot per level plus one summary slot for each width, so a depth of 3 gives 4 * 3 =
        // 12 properties.
        return (settings.getDepth() + 1) * groupSizes.length;
    }

    
    protected int getPropertySize(int propertyIndex) {
        // With depth 3, property 9 gives 9 / 4 = group 2, the width-10 buckets.
        int group = propertyIndex / (settings.getDepth() + 1);

        return propSizes[group];
    }

    
    protected int getValuesPerTicket(int propertyIndex) {
        int level = propertyIndex % (settings.getDepth() + 1);
        // The summary slot receives one value from every level for each ticket.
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
            label = NbBundle.getMessage(GroupedDiffsIndexAnalyzer.class,
                    "LBL_SUMMARY"); // NOI18N
        } else {
            label = NbBundle.getMessage(GroupedDiffsIndexAnalyzer.class,
                    "LBL_LEVEL", level);  // NOI18N
        }

        if (groupSizes[group] > 1) {
            label += (" (" + groupSizes[group] + ")");
        }

        return label;
    }

    
    protected Category[] createPropertyCategories() {
        ArrayList<Category> categories =
                new ArrayList<Category>(settings.getDepth() + 1);
        for (int level = 0; level <= settings.getDepth(); level++) {
            String name;
            if (level < settings.getDepth()) {
                name = NbBundle.getMessage(GroupedDiffsIndexAnalyzer.class,
                        "LBL_LEVEL", level); // NOI18N
            } else {
                name = NbBundle.getMessage(GroupedDiffsIndexAnalyzer.class,
                        "LBL_SUMMARY"); // NOI18N
            }

            int[] properties = new int[groupSizes.length];
            String[] labels = new String[groupSizes.length];
            for (int i = 0; i < properties.length; i++) {
                // Uses the same numbering as index(): with depth 3, level 1 maps to properties 1,
                // 5 and 9.
                properties[i] = (i * (settings.getDepth() + 1)) + level;
                labels[i] = String.valueOf(groupSizes[i]);
            }

            categories.add(createCategory(name, properties, labels));
        }

        return categories.toArray(new Category[categories.size()]);
    }

    
    protected void onPrepare(Lookup context) throws IOException {
        super.onPrepare(context);
        drawAccessor = context.lookup(DrawAccessor.class);
        // Built here because the calculator needs the draw accessor from the context.
        calc = HistoryCalculator.create(drawAccessor, settings);
    }

    
    protected void index(TicketNumbers tn) throws IOException {
        // A ticket found among the draws is compared with the history just before it; any other
        // ticket is compared with the latest history.
        int drawIndex = drawAccessor.indexOf(tn);
        SumHistory sh = (drawIndex >= 0) ? calc.getSums(drawIndex - 1)
                : calc.getLatestSums();
        TicketSumHistory sums = TicketSumHistory.create(sh);

        for (int level = 0; level < sums.getDepth(); level++) {
            prevSums[level] = sums.getSum(level);
        }

        // Must follow the copy above, so that prevSums keeps the sums from before this ticket.
        sums.setTicket(tn);

        for (int level = 0; level < sums.getDepth(); level++) {
            // calculate the difference in sum
            int diff = sums.getSum(level) - prevSums[level];
            // A change of zero counts as positive, so negative mode skips it.
            if ((positiveDiffs && diff < 0) || (!positiveDiffs && diff >= 0)) {
                // trim diffs of the wrong polarity
                continue;
            }
            diff = Math.abs(diff);

            for (int i = 0; i < groupSizes.length; i++) {
                int groupSize = groupSizes[i]; // this is the rounding factor
                int propertySize = propSizes[i]; // this is the property size
                // In negative mode, diff is lowered so that a change of -1 lands in bucket 0, then
                // the clamp puts every larger change into the last bucket.
                if (groupSize == 1) {
                    // adjust for the diff being divided by "1"
                    if (!positiveDiffs) {
                        // for negative diffs starting at -1, the index
                        // starting at 0 falls one short, so adjust -1
                        diff--;
                    }
                    diff = Math.min(diff, propertySize - 1);
                    // map diff result to the property for this level
                    addIndex(
                            (i * (settings.getDepth() + 1)) + level, diff);
                    // map diff result to the overall summary property
                    addIndex(
                            (i * (settings.getDepth() + 1)) + settings.getDepth(),
                            diff);
                    // reverse the above adjust to go back to the original diff
                    if (!positiveDiffs) {
                        // Restores the magnitude so the wider groups below bucket the same change.
                        diff++;
                    }
                } else {
                    // Java division truncates toward zero, so a diff of 0 gives -1 / 5 = 0; at
                    // width 5, diffs 0 to 5 go to bucket 0 and 6 to 10 to bucket 1.
                    int index = (diff - 1) / groupSize;
                    index = Math.min(index, propertySize - 1);
                    // map index result to the property for this level
                    addIndex((i * (settings.getDepth() + 1)) + level, index);
                    // map index result to the overall summary property
                    addIndex((i * (settings.getDepth() + 1)) + settings.getDepth(), index);
                }
            }
        }
    }

    
    protected IndexTranslator createTranslator(int propertyIndex)
            throws IOException {
        int group = propertyIndex / (settings.getDepth() + 1);
        // The highest bucket index lets the translator mark the open-ended last bucket.
        return new IndexTranslatorImpl(getPropertyLabel(propertyIndex),
                positiveDiffs, groupSizes[group], getPropertySize(propertyIndex) - 1);
    }

    private static class IndexTranslatorImpl extends IndexTranslator {
        private final boolean positiveDiffs;
        private final int groupSize;
        private final int maxIndex;
        public IndexTranslatorImpl(String label, boolean positiveDiffs,
                int groupSize, int maxIndex) {
            super(label);

            this.positiveDiffs = positiveDiffs;
            this.groupSize = groupSize;
            this.maxIndex = maxIndex;
        }

        /**
         * Rebuilds the range each bucket covers from the same arithmetic that index() uses to
         * assign buckets.
         */
        public Comparable index2value(int valueIndex) {
            String str = null;
            if (this.groupSize == 1) {
                str = String.valueOf(valueIndex);
                // Only the last bucket gets "+", because it also holds all larger changes.
                if (positiveDiffs && valueIndex == maxIndex) {
                    str = String.valueOf(valueIndex) + "+";
                } else if (!positiveDiffs) {
                    // account for -1 start
                    str = String.valueOf(valueIndex + 1);
                    if (valueIndex == maxIndex) {
                        str = str + "+";
                    }
                }
            } else {
                // Width-5 bucket 1 covers diffs 6 to 10, so the label is "6-10".
                str = String.valueOf((valueIndex * groupSize) + 1);
                // In positive mode a zero change also falls in bucket 0, so this bucket starts at
                // 0, giving "0-5" at width 5.
                if (positiveDiffs && valueIndex == 0) {
                    // make the 0 group start at 0 for positive diffs
                    str = String.valueOf(valueIndex * groupSize);
                }
                // The last bucket has no upper bound, so it takes the "and more" text instead of
                // an end value.
                if (valueIndex == maxIndex) {
                    str += " "; // NOI18N
                    str += NbBundle.getMessage(GroupedDiffsIndexAnalyzer.class,
                            "LBL_AND_MORE"); // NOI18N
                } else {
                    str += "-"; // NOI18N
                    str += (valueIndex + 1) * groupSize;
                }
            }
            return new GroupRangeValue(valueIndex, str);
        }
    }
    private static class GroupRangeValue implements Comparable {
        private final int index;
        private final String asString;
        
        public GroupRangeValue(int index, String asString) {
            this.index = index;
            this.asString = asString;
        }
        
        public int compareTo(Object o) {
            if (o instanceof GroupRangeValue) {
                // Values order by bucket index, not by their label text.
                return index - ((GroupRangeValue)o).index;
            }
            
            // Any other object counts as smaller, so GroupRangeValue sorts after it.
            return 1;
        }
        
        public String toString() {
            return asString;
        }
    }
}
