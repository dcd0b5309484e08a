/*
 * Segmentation history for the latest draw. The constructor sorts every translated number at every
 * level into a segment once. getDistribution then only counts a ticket's numbers per segment and
 * asks the indexer for the matching distribution.
 */
package com.cyleno.history.api;

import com.cyleno.core.api.TicketNumbers;
import com.cyleno.history.impl.TicketNumberTranslator;

class LatestSegmentationHistory extends SegmentationHistory {

    /**
     * Filled entirely in the constructor and never changed afterwards.
     */
    private final int[][] segmentedNumbers; // [level][numberIndex]={segmentIndex}

    LatestSegmentationHistory(Settings settings, NumberHistory numberHistory, TicketNumberTranslator translator) {
        super(settings, numberHistory, translator);
        this.segmentedNumbers = new int[settings.getDepth()][translator.getNumberRange()];
        for (int level = 0; level < segmentedNumbers.length; level ++) {
            for (int translatedNum = 0; translatedNum < segmentedNumbers[level].length; translatedNum ++) {
                final int diff = numberHistory.getDifference(level, translatedNum);
                for (int segIndex = 0; segIndex < settings.getSegmentCount(); segIndex ++) {
                    // Takes the first segment whose size is at least the difference. E.g. sizes
                    // {2,5,10} with difference 4 give segment 1. A difference above every size
                    // leaves the default segment 0.
                    if (diff <= settings.getSegmentSize(segIndex)) {
                        segmentedNumbers[level][translatedNum] = segIndex;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public SegmentDistribution getDistribution(int level, TicketNumbers ticket) {
        assert ticket.getMainNumberCount() == translator.getMainNumberCount();

        // One counter per segment, filled from the precomputed segment of each ticket number.
        int[] combo = new int[settings.getSegmentCount()];
        int[] segments = segmentedNumbers[level];

        for (int i = 0;  i < ticket.getMainNumberCount(); i++) {
            // Masked positions are not counted.
            if (!ticket.isMaskedAt(i)) {
                final int num = translator.translate(ticket.getNumberAt(i), i);
                // Numbers that translate to a negative index are not counted.
                if (num >= 0) {
                    assert num < segments.length;
                    int segIndex = segments[num];
                    combo[segIndex]++;
                }
            }
        }

        return indexer.getSegmentDistribution(combo);
    }
}
