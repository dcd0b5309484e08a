/*
 * Builds a Swing editor for segmentation filter settings, with one pair of minimum and maximum
 * spinners for each segment, each bounded to the range zero to the settings' number count. The
 * spinner models are kept in two parallel arrays indexed by segment. applyChanges copies their
 * current values back into the settings. createFilters applies them to a copy of the settings,
 * then builds filters from that copy.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.core.api.TicketFilter;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberSpinnerPair;
import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.openide.util.NbBundle;

class SegmentationFilterCustomizer extends FilterCustomizer<SegmentationFilterSettings,TicketFilter> {

    /**
     * Both arrays hold one model per segment, so they share the same length and index.
     */
    private SpinnerNumberModel[] modelMin;
    private SpinnerNumberModel[] modelMax;

    public SegmentationFilterCustomizer(SegmentationFilterSettings filter) {
        super(filter);
        setLayout(new BorderLayout());
        JPanel panel = Utilities.createScrollablePanel();
        panel.setLayout(new GridBagLayout());
        int segCount = filter.getSegmentCount();
        int row = 0;

        modelMax = new SpinnerNumberModel[segCount];
        modelMin = new SpinnerNumberModel[segCount];
        int numberCount = filter.getNumberCount();
        for (int i = 0; i < segCount; i++) {
            final String label;
            // Only the last segment uses the Lbl_SEGMENT0 key; both keys are formatted with the
            // one-based segment number and that segment's size.
            if (i==segCount-1) {
                label = NbBundle.getMessage(SegmentationFilterCustomizer.class, "Lbl_SEGMENT0");
            } else {
                label = NbBundle.getMessage(SegmentationFilterCustomizer.class, "Lbl_SegmentX");
            }
            // The stored value is capped at numberCount so it starts inside the spinner's range;
            // with numberCount 5 and a stored minimum of 7, the spinner starts at 5.
            int val = Math.min(filter.getMin(i), numberCount);
            modelMin[i] = new SpinnerNumberModel(val, 0, numberCount, 1);
            val = Math.min(filter.getMax(i), numberCount);
            modelMax[i] = new SpinnerNumberModel(val, 0, numberCount, 1);
            NumberSpinnerPair.integerPair(modelMin[i], modelMax[i]);
            // Each segment takes two grid rows: a heading spanning columns 0 to 3, then the min
            // label, min spinner, max label and max spinner in columns 0 to 3 of the next row,
            // hence row += 2.
            panel.add(new JLabel(MessageFormat.format(label, i+1, filter.getSettings().getSegmentSize(i))), new GridBagConstraints(0, row, 4, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(15, 5, 5, 5), 0, 0));

            panel.add(new JLabel(NbBundle.getMessage(SegmentationFilterCustomizer.class, "Lbl_MinNumbers")), new GridBagConstraints(0, row+1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 3), 0, 0));
            JSpinner spin = ControlsFactory.createSpinner(modelMin[i]);
            panel.add(spin, new GridBagConstraints(1, row+1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));

            panel.add(new JLabel(NbBundle.getMessage(SegmentationFilterCustomizer.class, "Lbl_MaxNumbers")), new GridBagConstraints(2, row+1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 0, 0));
            spin = ControlsFactory.createSpinner(modelMax[i]);
            panel.add(spin, new GridBagConstraints(3, row+1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            row+=2;
        }

        // This empty label is the only cell with nonzero weights, so it takes the spare space and
        // keeps the segment rows packed at the top left.
        panel.add(new JLabel(), new GridBagConstraints(5, row+2,1,1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
        JScrollPane scroll = new JScrollPane(panel);
        panel = new JPanel(new BorderLayout());
        // The level label sits above the scroll pane, so it stays visible while the segment list
        // scrolls.
        panel.add(new JLabel(NbBundle.getMessage(SegmentationFilterCustomizer.class, "Lbl_LEVEL", filter.getLevel())), BorderLayout.NORTH);
        panel.add(scroll, BorderLayout.CENTER);
        add(panel, BorderLayout.CENTER);
    }

    @Override
    public void applyChanges() {
        applyChanges(getFilterSettings());
    }

    private void applyChanges(SegmentationFilterSettings filter) {
        int[] min = new int[modelMin.length];
        // The loop bound comes from modelMin.length, which matches modelMax because both arrays
        // are sized from segCount.
        int[] max = new int[modelMin.length];
        for (int i=0; i<min.length; i++) {
            min[i] = modelMin[i].getNumber().intValue();
            max[i] = modelMax[i].getNumber().intValue();
        }
        filter.setMin(min);
        filter.setMax(max);
    }

    @Override
    public void validate(FilterValidationResult fvr) {
    }

    @Override
    public TicketFilter[] createFilters(int filterCount) {
        // Working on a copy lets the edited values produce filters while the customizer's own
        // settings stay untouched until applyChanges runs.
        SegmentationFilterSettings copy = getFilterSettings().createCopy();
        applyChanges(copy);
        return copy.createFilters(filterCount);
    }
}
