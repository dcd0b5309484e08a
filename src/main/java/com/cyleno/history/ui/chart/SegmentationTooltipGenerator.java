/*
 * Builds an HTML tooltip for a segmentation point: the value, the segment number and the level on
 * one line, and the draw date on the next.
 */
package com.cyleno.history.ui.chart;

import com.cyleno.core.api.wn.Draw;

import java.util.List;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;
import org.openide.util.NbBundle;

class SegmentationTooltipGenerator implements XYToolTipGenerator {

    private final List<? extends Draw> draws;

    private final int level;

    public SegmentationTooltipGenerator(List<? extends Draw> draws, int level) {
        this.draws = draws;
        this.level = level;
    }

    @Override
    public String generateToolTip(XYDataset set, int series, int item) {
        StringBuilder buffer = new StringBuilder(50);
        buffer.append("<html>"); //NOI18N
        int value = set.getY(series, item).intValue();
        buffer.append(value);
        buffer.append(" - "); //NOI18N
        // series + 1 turns the zero-based series index into a one-based segment number for the
        // label.
        buffer.append(NbBundle.getMessage(SegmentationTooltipGenerator.class, "Lbl_SEGMENT_LEVEL", series + 1, level)); //NOI18N
        buffer.append("<br>"); //NOI18N
        int index = set.getX(series, item).intValue();

        buffer.append(draws.get(index).getDate());
        return buffer.toString();
    }
}
