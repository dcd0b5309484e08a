/*
 * Shows one estimate hint for one level as a header row and a collapsible detail panel below it,
 * placed in a parent GridBagLayout panel. The header row has an expand toggle, min and max labels,
 * a range label and a button that applies the hint. The detail panel's visibility follows the
 * toggle's selection. build lays the components out and fills the details. refresh recomputes the
 * labels from the contributor and the latest sums from the shared EstimatesManager, and
 * useCurrentValues pushes the hint's range back to that manager. The lock and show-sums flags are
 * shared by these paths, and the show-sums flag only takes effect on the next refresh.
 */
package com.cyleno.history.ui.estimates;

import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.impl.EstimatesHints;
import com.cyleno.history.impl.EstimatesManager;
import com.cyleno.history.ui.Utils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

class HintsPresenter {

    /**
     * Shared manager from getDefault, used both to read the latest sums and to store a chosen
     * range.
     */
    private final EstimatesManager em;
    private final int level;
    private final EstimatesHints contributor;
    
    private final CategoryButton btnExpand;
    private final JPanel panelContent;
    private final JToolBar toolbar;
    private final JButton btnUse;
    private final JLabel lblMin;
    private final JLabel lblMax;
    private final JLabel lblRange;
    /**
     * Mutable through setLocked; while true, the use button is disabled and useCurrentValues does
     * nothing.
     */
    private boolean isLevelLocked;
    /**
     * False by default, so labels show differences and tooltips show sums until setShowSums(true)
     * and a refresh.
     */
    private boolean showSums = false;
    
    public HintsPresenter(int level, EstimatesHints contributor,  
            boolean isLevelLocked, boolean expanded) {
        em = EstimatesManager.getDefault();
        this.level = level;
        this.contributor = contributor;
        this.isLevelLocked = isLevelLocked;
        
        panelContent = new JPanel(new BorderLayout());
        panelContent.setOpaque(false);
        
        toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setBorder(BorderFactory.createEmptyBorder());
        toolbar.setBorderPainted(false);
        toolbar.setFocusable(false);
        
        btnUse = new JButton(ImageUtilities.loadImageIcon(
                "com/cyleno/history/resources/enter.png", false));
        btnUse.setToolTipText(NbBundle.getMessage(HintsPresenter.class, 
                "Hint_UseAsEstimates"));
        btnUse.setFocusable(false);
        btnUse.setFocusPainted(false);
        btnUse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                useCurrentValues();                
            }
        });
        // The initial state looks only at availability; the lock flag is applied later by refresh
        // and setLocked.
        btnUse.setEnabled(contributor.isAvailable(level));
        toolbar.add(btnUse);
        
        btnExpand = new CategoryButton(false);
        btnExpand.setText(contributor.getDisplayName());
        btnExpand.setSelected(expanded);
        btnExpand.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Keeps the detail panel shown exactly while the expand toggle is selected.
                panelContent.setVisible(btnExpand.isSelected());
            }
        });
        
        lblMin = new JLabel();
        lblMax = new JLabel();
        lblRange = new JLabel();
        
        panelContent.setVisible(expanded);
    }
    
    /**
     * Uses two grid rows: columns 0 to 6 on row hold the toggle, a filler, min, max, another
     * filler, range and toolbar, and the detail panel spans all 7 columns on row+1, indented 18
     * px. The two fillers have weightx 1 and so take any extra width. For row 4 it fills rows 4
     * and 5 and returns 6, where the next presenter starts.
     */
    int build(final JPanel parent, int row) {
        final int border = 3;
        GridBagConstraints gbcExpand = new GridBagConstraints(0, row, 1, 1,
                0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                new Insets(0,0,0,0), 0, 0);
        parent.add(btnExpand, gbcExpand); 
        
        parent.add(new JLabel(), new GridBagConstraints(1, row, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, 
                new Insets(0,0,0,0), 0, 0));
        
        parent.add(lblMin, new GridBagConstraints(2, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, 
                new Insets(border,border,border,0), 0, 0));
        parent.add(lblMax, new GridBagConstraints(3, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, 
                new Insets(border,10,border,0), 0, 0));
        
        parent.add(new JLabel(), new GridBagConstraints(4, row, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, 
                new Insets(0,0,0,0), 0, 0));
        
        parent.add(lblRange, new GridBagConstraints(5, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                new Insets(0,10,0,10), 0, 0));
        
        parent.add(toolbar, new GridBagConstraints(6, row, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                new Insets(0,0,0,border), 0, 0));
        
        parent.add(panelContent, new GridBagConstraints(0, row+1, 7, 1, 1, 1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, 
                new Insets(5,18,5,5), 0, 0));
        // Clearing first means calling build again replaces the details instead of stacking a
        // second copy.
        panelContent.removeAll();
        panelContent.add(contributor.createDetails(level), BorderLayout.CENTER);
        
        return row + 2;
    }

    void refresh() {
        boolean available = contributor.isAvailable(level);
        if (available) {
            HistoryCalculator hc = em.getHistoryCalculator();
            SumHistory sums = hc.getLatestSums();
            // With a level outside the calculator depth, the method returns before touching the
            // labels, the details or the button.
            if (level < 0 || level >= hc.getSettings().getDepth()) {
                return;
            }
            int minSum = 0;
            int minDiff = 0;
            int maxSum = 0;
            int maxDiff = 0;
            // Sum hints give absolute values and a difference is the value minus the current sum;
            // otherwise it is the other way round. With a current sum of 20 and sum hints 15 and
            // 30, minDiff is -5 and maxDiff is 10. With difference hints -5 and 10, the sums come
            // out as 15 and 30.
            if (contributor.isSumHints()) {
                minSum = contributor.getMin(level);
                maxSum = contributor.getMax(level);
                minDiff = minSum - sums.getSum(level);
                maxDiff = maxSum - sums.getSum(level);
            } else {
                minDiff = contributor.getMin(level);
                maxDiff = contributor.getMax(level);
                minSum = minDiff + sums.getSum(level);
                maxSum = maxDiff + sums.getSum(level);
            }
            // When showing sums, the label text holds the absolute sum and the tooltip the
            // difference; otherwise the two are swapped.
            if (showSums) {
                lblMin.setText(NbBundle.getMessage(HintsPresenter.class,
                    "Lbl_MIN", String.valueOf(minSum)));
                lblMin.setToolTipText(NbBundle.getMessage(HintsPresenter.class, 
                    "Lbl_DIFFERENCE", Utils.formatDifference(minDiff)));

                lblMax.setText(NbBundle.getMessage(HintsPresenter.class,
                    "Lbl_MAX", String.valueOf(maxSum)));
                lblMax.setToolTipText(NbBundle.getMessage(HintsPresenter.class, 
                    "Lbl_DIFFERENCE", Utils.formatDifference(maxDiff)));
            } else {
                lblMin.setText(NbBundle.getMessage(HintsPresenter.class,
                    "Lbl_MIN", Utils.formatDifference(minDiff)));
                lblMin.setToolTipText(NbBundle.getMessage(HintsPresenter.class, 
                    "Lbl_SUM", minSum));
                
                lblMax.setText(NbBundle.getMessage(HintsPresenter.class,
                    "Lbl_MAX", Utils.formatDifference(maxDiff)));
                lblMax.setToolTipText(NbBundle.getMessage(HintsPresenter.class,
                    "Lbl_SUM", maxSum));
            }
            // Both sums share the same offset, so this also equals maxDiff - minDiff; it is 15 in
            // the example above.
            lblRange.setText(String.valueOf(maxSum - minSum));
        } else {
            lblMin.setText(NbBundle.getMessage(HintsPresenter.class,
                    "Lbl_MIN_N/A"));
            lblMax.setText(NbBundle.getMessage(HintsPresenter.class,
                    "Lbl_MAX_N/A"));
            lblRange.setText(null);
            lblMin.setToolTipText(NbBundle.getMessage(HintsPresenter.class, "Lbl_NA"));
            lblMax.setToolTipText(NbBundle.getMessage(HintsPresenter.class, "Lbl_NA"));
        }
        // The details are rebuilt on every refresh, even when the hint is unavailable. revalidate
        // and repaint are needed because the children change after layout.
        panelContent.removeAll();
        panelContent.add(contributor.createDetails(level), BorderLayout.CENTER);
        panelContent.revalidate();
        panelContent.repaint();
        btnUse.setEnabled(available && !this.isLevelLocked);
    }

    /**
     * Only stores the flag; the labels change only on the next refresh.
     */
    void setShowSums(boolean showSums) {
        if (this.showSums == showSums) {
            return;
        }
        this.showSums = showSums;
    }

    /**
     * Updates the button at once, using the same rule as refresh.
     */
    void setLocked(boolean lock) {
        this.isLevelLocked = lock;
        btnUse.setEnabled(contributor.isAvailable(level) && !this.isLevelLocked);
    }
    
    boolean isExpanded() {
        return btnExpand.isSelected();
    }
    
    EstimatesHints getHints() {
        return contributor;
    }
    
    /**
     * Repeats the availability and lock checks, so a stale enabled button cannot apply anything.
     * Sum hints are turned into differences against the latest sums before em.setRange, which
     * always receives differences. With sum 20 and hints 15 and 30, it calls setRange(level, -5,
     * 10).
     */
    private void useCurrentValues() {
        if (!contributor.isAvailable(level) || isLevelLocked) {
            return;
        }
        int minDiff = contributor.getMin(level);
        int maxDiff = contributor.getMax(level);
        if (contributor.isSumHints()) {
            HistoryCalculator hc = em.getHistoryCalculator();
            SumHistory sums = hc.getLatestSums();
            minDiff -= sums.getSum(level);
            maxDiff -= sums.getSum(level);
        }
        em.setRange(level, minDiff, maxDiff);
    }
    
}
