/*
 * Shows a modal dialog where the user picks a segment count and, for every segment except the
 * last, the largest history difference it covers, then builds a new Settings from those values.
 * showDialog creates the panel from the given settings and maps the dialog window to the current
 * lottery's preferences through PreferencesMapper. It returns getSettings only when OK is chosen
 * and null otherwise. Changing the count rebuilds all rows in resetSegments. Changing a size runs
 * adjustSegmentSizes, which pushes neighbouring sizes so they stay strictly increasing and
 * refreshes the label of the open-ended last row.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.history.api.Settings;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.impl.Utilities;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

/**
 * Implements a dialog panel for configuring history segments.
 */
public final class SegmentSettingsCustomizerPanel extends JPanel {
    /**
     * One model per segment, replaced as a whole by each resetSegments call; the last one is never
     * shown, and getSettings ignores its value.
     */
    private SpinnerNumberModel[] modelSegSize;
    private Settings historySettings;
    /**
     * Recreated by each rebuild; it shows the size of the second-to-last segment as the lower
     * limit of the last one.
     */
    private JLabel lblLastSegment;

    private SegmentSettingsCustomizerPanel(Settings historySettings) {
        this.historySettings = historySettings;
        initComponents();
        // The count is set before the count listener is added below, so it triggers no rebuild;
        // resetSegments is called directly instead.
        spinSegments.setValue(historySettings.getSegmentCount());
        resetSegments(historySettings.getSegmentCount());
        adjusting = true;
        for (int i = 0; i < modelSegSize.length; i++) {
            // Rows start out with SettingsImpl defaults or generated sizes and are overwritten
            // here with the sizes from the settings passed in.
            modelSegSize[i].setValue(historySettings.getSegmentSize(i));
        }
        // getSegmentCount()-2 is the second-to-last segment, so this index needs at least two
        // segments.
        lblLastSegment.setText(NbBundle.getMessage(SegmentSettingsCustomizerPanel.class, "LBL_DiffGreaterThan", historySettings.getSegmentSize(historySettings.getSegmentCount()-2)));
        adjusting = false;
        
        spinSegments.getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                resetSegments(((Number)spinSegments.getValue()).intValue());
            }
        });
    }
    
    /**
     * Shows a modal dialog to the user that lets him configure history
     * segmentation.  If the user clicks OK the resulting history settings object
     * is returned, otherwise null is returned.
     */
    public static Settings showDialog(Settings historySettings) {
        SegmentSettingsCustomizerPanel panel = new SegmentSettingsCustomizerPanel(historySettings);
        DialogDescriptor dd = new DialogDescriptor(
                panel, NbBundle.getMessage(SegmentSettingsCustomizerPanel.class, "Title_CustomizeSegments"), true, DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION, null);
        Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
        PreferencesMapper prefsMapper = PreferencesMapper.forClass(SegmentSettingsCustomizerPanel.class, Lottery.getCurrent().getPreferences());
        prefsMapper.map("window", dlg);
        dlg.setVisible(true);
        // setVisible returns only once this modal dialog closes, so the mapped window state is
        // stored as it was at closing.
        prefsMapper.store();
        // Cancel or any other way of closing leaves a value other than OK_OPTION, so null is
        // returned.
        if (dd.getValue() == DialogDescriptor.OK_OPTION)
            return panel.getSettings();
        return null;
    }


    private void initComponents()
    {
        GridBagConstraints gridBagConstraints;

        this.lblSegments = new JLabel();
        this.spinSegments = ControlsFactory.createSpinner();
        this.scrollSegments = new JScrollPane();

        this.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(this.lblSegments, NbBundle.getMessage(SegmentSettingsCustomizerPanel.class, "SegmentSettingsCustomizerPanel.lblSegments.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 8, 0, 0);
        this.add(this.lblSegments, gridBagConstraints);

        // The count spinner allows 2 to 50 segments; at least two are needed because the last row
        // reads the second-to-last size.
        this.spinSegments.setModel(new SpinnerNumberModel(3, 2, 50, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        this.add(this.spinSegments, gridBagConstraints);

        this.scrollSegments.setPreferredSize(new Dimension(200, 200));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 8, 8, 8);
        this.add(this.scrollSegments, gridBagConstraints);
    }
    
    private Settings getSettings() {
        int[] sizes = new int[modelSegSize.length];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = modelSegSize[i].getNumber().intValue();
            if (i == sizes.length - 1) // the last segment is open-ended
                sizes[i] = Integer.MAX_VALUE;
        }
        // Depth is carried over from the settings given to showDialog; only the sizes come from
        // the dialog.
        return ApiAccessor.DEFAULT.createSettings(historySettings.getDepth(), sizes);
    }

    /**
     * Set while rows are being rebuilt or first filled in; resetSegments returns at once while it
     * is true.
     */
    private boolean adjusting = false;
    private JLabel lblSegments;
    private JScrollPane scrollSegments;
    private JSpinner spinSegments;

    private void resetSegments(int segCount) {
        // Blocks nested rebuilds, such as one the spinSegments.setValue call below could start
        // through the count listener.
        if (adjusting)
            return;
        adjusting = true;
        spinSegments.setValue(segCount);
        modelSegSize = new SpinnerNumberModel[segCount];
        
        ChangeListener l = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                adjustSegmentSizes(e.getSource());
            }
        };

        SettingsImpl settings = SettingsImpl.getDefault();
        JPanel panelSegments = Utilities.createScrollablePanel();
        panelSegments.setLayout(new GridBagLayout());
        panelSegments.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
        // Stored default sizes are used only when the requested count equals the default settings'
        // count. Otherwise sizes are multiples of 6, so four segments get 6, 12, 18 and 24.
        boolean defaultSegCount = segCount == settings.getSegmentCount();
        for (int i = 0; i < segCount; i++) {
            panelSegments.add(new JLabel(NbBundle.getMessage(SegmentSettingsCustomizerPanel.class, "LBL_SEGMENT", i + 1)),
                    new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 8, 0, 0), 0, 0));
            JLabel lblSize = new JLabel(NbBundle.getMessage(SegmentSettingsCustomizerPanel.class, "Lbl_MaxDiff"));
            lblSize.setVisible(i < segCount - 1);
            int segSize = (defaultSegCount) ? settings.getSegments()[i] : (i+1) * 6;
            // Segment i has a minimum of i+1, so a strictly increasing run 1, 2, 3 always fits.
            // The maximum is at least 1000+i and never below the starting size, so large stored
            // sizes such as Integer.MAX_VALUE stay within range.
            int maxSize = Math.max(segSize, 1000 + i);
            SpinnerNumberModel model = new SpinnerNumberModel(segSize, i+1, maxSize, 1);
            modelSegSize[i] = model;
            model.addChangeListener(l);
            JSpinner spinner = ControlsFactory.createSpinner(model);
            spinner.setVisible(i < segCount - 1);
            // The last row gets only the greater-than label; its size label and spinner are
            // created but never added, because the last segment is open-ended.
            if (i == segCount - 1) {
                lblLastSegment = new JLabel();
                panelSegments.add(lblLastSegment,
                        new GridBagConstraints(1, i, 3, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 20, 0, 0), 0, 0));
            } else {
                panelSegments.add(lblSize,
                        new GridBagConstraints(1, i, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 20, 0, 0), 0, 0));
                panelSegments.add(spinner,
                        new GridBagConstraints(2, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 0, 0), 0, 0));
            }
        }
        lblLastSegment.setText(NbBundle.getMessage(SegmentSettingsCustomizerPanel.class, "LBL_DiffGreaterThan", modelSegSize[modelSegSize.length - 2].getNumber().intValue()));
        // An empty label past the last row and column takes up spare space, so the rows stay at
        // the top left.
        panelSegments.add(new JLabel(), new GridBagConstraints(10, segCount, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        scrollSegments.setViewportView(panelSegments);
        adjusting = false;
    }
    
    private void adjustSegmentSizes(Object src) {
        int segIndex = -1;
        int newValue = 0;
        // The changed model is found by identity among the current models.
        for (int i = 0; i < modelSegSize.length; i++) {
            if (modelSegSize[i] == src) {
                segIndex = i;
                newValue = modelSegSize[i].getNumber().intValue();
                break;
            }
        }
        assert segIndex >= 0;
        // Sizes stay strictly increasing because only the direct neighbour is nudged. With 6, 12,
        // 18, setting the middle to 5 moves the first to 4 and leaves 18 alone. Each setValue
        // fires that neighbour's listener, so the push repeats outward until the order holds.
        // newValue-1 stays at or above the lower neighbour's minimum, since segment k's minimum is
        // k+1.
        if (segIndex > 0) {
            int val = modelSegSize[segIndex-1].getNumber().intValue();
            if (val >= newValue) {
                modelSegSize[segIndex-1].setValue(newValue - 1);
            }
        }
        if (segIndex < modelSegSize.length - 1) {
            int val = modelSegSize[segIndex+1].getNumber().intValue();
            if (val <= newValue) {
                modelSegSize[segIndex+1].setValue(newValue + 1);
            }
        }
        // Refreshed on every size change, because the last row's text shows the second-to-last
        // size.
        lblLastSegment.setText(NbBundle.getMessage(SegmentSettingsCustomizerPanel.class, "LBL_DiffGreaterThan", modelSegSize[modelSegSize.length - 2].getNumber().intValue()));
    }

}
