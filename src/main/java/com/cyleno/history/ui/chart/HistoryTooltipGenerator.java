/*
 * Builds an HTML tooltip for a sum or difference point: the value, the label and the level on one
 * line, and the draw date on the next.
 */
package com.cyleno.history.ui.chart;

import com.cyleno.core.api.wn.Draw;

import java.util.List;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;
import org.openide.util.NbBundle;

class HistoryTooltipGenerator implements XYToolTipGenerator {

    /**
     * Held by reference, so draws the repository adds or removes later are seen here.
     */
    private final List <? extends Draw> draws;

    private final String label;

    private final int level;

    public HistoryTooltipGenerator(List <? extends Draw> draws, String label, int level) {
        this.draws = draws;
        this.label = label;
        this.level = level;
    }

    @Override
    public String generateToolTip(XYDataset set, int series, int item) {
        StringBuilder buffer = new StringBuilder(50);
        buffer.append("<html>"); //NOI18N
        long value = set.getY(series, item).longValue();
        buffer.append(value);
        buffer.append(" - "); //NOI18N
        buffer.append(label);
        buffer.append(", "); //NOI18N
        buffer.append(NbBundle.getMessage(HistoryTooltipGenerator.class, "Lbl_LEVEL", level)); //NOI18N
        buffer.append("<br>"); //NOI18N
        // The x value is taken as an index into draws; when it is past the end, no date is
        // appended.
        int index = set.getX(series, item).intValue();
        if (index < draws.size()) {
            buffer.append(draws.get(index).getDate());
        }
        return buffer.toString();
    }

}
