/*
 * Enumerates counter arrays that split a ticket's main numbers among the history segments, and
 * turns each one into a SegmentDistribution with a running id and a label such as 2-0-1. A ticket
 * is classified by counting, for each unmasked main number, the first segment whose size covers
 * that number's history difference. Instances are shared through get, which caches them per
 * segment count and main number count in a WeakHashMap guarded by the class lock. Lookups wrap the
 * counter array in ArrayWrapper as the map key, and any array that was not generated maps to the
 * single NA distribution.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.api.NumberHistory;
import com.cyleno.history.api.SegmentDistribution;
import com.cyleno.history.api.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.WeakHashMap;

import org.openide.util.NbBundle;

/**
 * This class maintains a collection of number segment combinations and it is
 * responsible for distributing actual combinations of numbers into the segments.
 *
 */
public class SegmentIndexer {
    /**
     * Used for getSegmentCount and getSegmentSize while classifying tickets; the cache key built
     * in get holds only the segment count, not the sizes.
     */
    private final Settings settings;
    private final ArrayList<SegmentDistribution> segments;
    /**
     * Keys are compared by array contents, and each stored key holds its own copy of a generated
     * array.
     */
    private final Map<ArrayWrapper,SegmentDistribution> combo2segment;
    private final SegmentDistribution NA;
    /**
     * Keyed by SegmentationSettings, whose equals and hashCode compare only the main number count
     * and the segment count.
     */
    private static WeakHashMap<SegmentationSettings,SegmentIndexer> cache = new WeakHashMap<SegmentationSettings, SegmentIndexer>(20);

    /**
     * Gets an existing instance of SegmentIndexer that matches the specified
     * settings or create a new one if none exists.
     */
    public static SegmentIndexer get(Settings settings, TicketNumberTranslator translator) {
        SegmentIndexer res = null;
        synchronized(SegmentIndexer.class) {
            // The key is rebuilt on each call. Lookup and insert happen under one lock, so two
            // threads asking for equal settings at the same moment get the same instance.
            SegmentationSettings ss = new SegmentationSettings(settings, translator.getMainNumberCount());
            res = cache.get(ss);
            if (null == res) {
                res = new SegmentIndexer(settings, translator.getMainNumberCount());
                cache.put(ss, res);
            }
        }
        return res;
    }
    
    private SegmentIndexer(Settings settings, int mainNumberCount) {
        this.settings = settings;
        combo2segment = createSegments(settings, mainNumberCount);
        segments = new ArrayList<SegmentDistribution>(combo2segment.values());
        // A sorted copy of the map values that backs getAllSegmentCombinations; its order comes
        // from SegmentDistribution's own ordering.
        Collections.sort(segments);
        // NA has an all-zero counter array sized to the segment count and a localized N/A label.
        // Its id, Integer.MAX_VALUE, stays clear of the ids counted up from 0 in createSegments.
        NA = ApiAccessor.DEFAULT.createSegmentCombination(Integer.MAX_VALUE, new int[settings.getSegmentCount()], NbBundle.getMessage(SegmentIndexer.class, "N/A"));
    }

    /**
     * Gets all possible segment combinations.
     */
    public List<? extends SegmentDistribution> getAllSegmentCombinations() {
        return Collections.unmodifiableList(segments);
    }
    
    /**
     * Determines a segment for a certain combination of segment counters.
     * Unknown combinations map to the N/A segment.
     */
    public SegmentDistribution getSegmentDistribution(int[] combo) {
        // get wraps the caller's array without copying, which is enough for a one-off map lookup.
        ArrayWrapper array = ArrayWrapper.get(combo);
        SegmentDistribution res = combo2segment.get(array);
        if (null == res)
            res = NA;
        return res;
    }
    
    /**
     * Returns the segment distribution that a particular number combination 
     * falls into, when compared to the specified history data.
     */
    public SegmentDistribution getSegmentDistribution(TicketNumbers tn, NumberHistory numberHistory, int level, TicketNumberTranslator translator) {
        int[] counters = new int[settings.getSegmentCount()];
        for (int i = 0; i < tn.getMainNumberCount(); i++) {
            // Masked positions are skipped, so their counters add up to less than the main number
            // count. Every generated array sums to exactly that count, so such a ticket ends up as
            // NA.
            if (!tn.isMaskedAt(i)) {
                int num = tn.getNumberAt(i);
                int diff = numberHistory.getDifference(level, num, translator.getPoolIdAt(i));

                // count the number in the first segment whose size covers the difference
                for (int j = 0; j < counters.length; j++) {
                    // With sizes 6, 12 and Integer.MAX_VALUE, differences of 3, 8 and 40 give
                    // counters 1-1-1. A difference above every size is not counted at all, which
                    // also leads to NA.
                    if (diff <= settings.getSegmentSize(j)) {
                        counters[j]++;
                        break;
                    }
                }
            }
        }
        
        ArrayWrapper array = ArrayWrapper.get(counters);
        SegmentDistribution res = combo2segment.get(array);
        if (null == res)
            res = NA;
        return res;
    }
    
    
    private static Map<ArrayWrapper,SegmentDistribution> createSegments(Settings settings, int mainNumberCount) {
        // The TreeSet orders arrays by ArrayWrapper.compareTo, so ids follow descending
        // lexicographic order. For three segments and two numbers, 2-0-0 gets 0, then come 1-1-0,
        // 1-0-1, 0-2-0 and 0-1-1, and 0-0-2 gets 5.
        SortedSet<ArrayWrapper> arrays = new TreeSet<ArrayWrapper>();
        int[] combo = new int[settings.getSegmentCount()];
        // Each pass starts with all numbers in segment i and lets the recursive overload move them
        // rightwards. The loop stops before the last segment; the array with everything in the
        // last segment is reached by those moves.
        for (int i = 0; i < combo.length - 1; i++) {
            Arrays.fill(combo, 0);
            combo[i] = mainNumberCount;
            addSegment(arrays, combo);
            createSegments(arrays, combo, i);
        }
        Map<ArrayWrapper, SegmentDistribution> res = new HashMap<ArrayWrapper, SegmentDistribution>(arrays.size());
        int id = 0;
        for (ArrayWrapper a : arrays) {
            String asString = toString(a.array);
            SegmentDistribution sc = ApiAccessor.DEFAULT.createSegmentCombination(id++, a.array, asString);
            res.put(a, sc);
        }
        return res;
    }
    
    /**
     * Moves one number at a time from position to position+1 and records each array, so the total
     * stays equal to the main number count. Positions from position onward are restored on exit,
     * which lets the caller's loop resume from its own state.
     */
    private static void createSegments(Set<ArrayWrapper> list, int[] combo, int position) {
        if (position == combo.length - 1)
            return;
        int positionValue = combo[position];
        
        while (combo[position] > 0) {
            combo[position]--;
            combo[position+1]++;
            addSegment(list, combo);
            if (position + 2 < combo.length) {
                for (int i = position + 2; i < combo.length; i++) {
                    // Slides the moved count through each later position and records every step;
                    // from 1-1-0 it records 1-0-1, then puts the 1 back to give 1-1-0 again.
                    combo[i] = combo[i-1];
                    combo[i-1] = 0;
                    addSegment(list, combo);
                }
                combo[position+1] = combo[combo.length - 1];
                combo[combo.length - 1] = 0;
            }
            // Only more than one number at position+1 can be split further; a single number has
            // already been covered by the slide above.
            if (combo[position+1] > 1) {
                createSegments(list, combo, position+1);
            }
        }
        Arrays.fill(combo, position, combo.length, 0);
        combo[position] = positionValue;
    }
    
    private static void addSegment(Set<ArrayWrapper> list, int[] combo) {
        // create copies the array because the caller keeps mutating combo; a shared array would
        // change every stored key along with it.
        ArrayWrapper array = ArrayWrapper.create(combo);
        if (!list.contains(array))
            list.add(array);
    }
 
    /**
     * Joins the counters with '-', so {1,0,2} gives 1-0-2; this string becomes each distribution's
     * label.
     */
    private static String toString(int[] combo) {
        StringBuilder res = new StringBuilder(combo.length * 3);
        for (int i = 0; i < combo.length; i++) {
            res.append(combo[i]);
            if (i < combo.length - 1)
                res.append('-');
        }
        return res.toString();
    }    
    
    /**
     * Gives int arrays equality, hashing and ordering by contents, so they can serve as keys in
     * the HashMap and the TreeSet.
     */
    private static class ArrayWrapper implements Comparable<ArrayWrapper> {
        private final int[] array;

        private ArrayWrapper(int[] arr, boolean copyArray) {
            if (copyArray) {
                array = new int[arr.length];
                System.arraycopy(arr, 0, array, 0, arr.length);
            } else {
                array = arr;
            }
        }
                
        static ArrayWrapper create(int[] arr) {
            return new ArrayWrapper(arr, true);
        }
        
        static ArrayWrapper get(int[] arr) {
            return new ArrayWrapper(arr, false);
        }
        
        /**
         * Compares element by element up to the shorter length and negates the first difference,
         * so larger leading counters sort first.
         */
        @Override
        public int compareTo(ArrayWrapper o) {
            int res = 0;
            int i = 0;
            for (; i < array.length && i < o.array.length && res == 0; i++) {
                res = array[i] - o.array[i];
            }
            return -res;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            final ArrayWrapper other = (ArrayWrapper) obj;
            if (!Arrays.equals(this.array, other.array)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 13 * hash + Arrays.hashCode(this.array);
            return hash;
        }
        
    }
    
    /**
     * A cache key made of only the segment count and the main number count.
     */
    private static class SegmentationSettings {
        private final int mainNumberCount;        
        private final int segmentCount;

        public SegmentationSettings(Settings historySettings, int mainNumberCount) {
            this.segmentCount = historySettings.getSegmentCount();
            this.mainNumberCount = mainNumberCount;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final SegmentationSettings other = (SegmentationSettings) obj;
            if (this.mainNumberCount != other.mainNumberCount) {
                return false;
            }
            if (this.segmentCount != other.segmentCount) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 59 * hash + this.mainNumberCount;
            hash = 59 * hash + this.segmentCount;
            return hash;
        }
    }

    /**
     * Empties the shared cache, so later get calls build new indexers.
     */
    static void clearCache() {
        cache.clear();
    }


}
