/*
 * Builds the options panel for history settings: a spinner for the level depth, a spinner for the
 * segment count, and a scrollable grid with one row per segment holding a size spinner and a color
 * button. load copies values from SettingsImpl.getDefault() into the controls, and store writes
 * them back, then fires the settings change event and an evaluator refresh request. Changing the
 * segment count rebuilds the grid through resetSegments. Editing a segment size runs
 * adjustSegmentSizes so that neighbouring sizes stay strictly increasing. Edits to the controls
 * call changed() from the base panel.
 */
package com.cyleno.history.impl;

import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.ui.api.AbstractOptionsPanel;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.impl.Utilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.swingx.JXColorSelectionButton;
import org.netbeans.spi.options.OptionsPanelController;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * The constructor is private, so panels are made only by the factory built in createController.
 */
@SuppressWarnings("serial")
public final class HistorySettingsPanel extends AbstractOptionsPanel
{
    /**
     * Parallel arrays indexed by segment and replaced on every resetSegments call; store reads
     * sizes from modelSegSize and colors from the background of each colorSegment button.
     */
    private SpinnerNumberModel[]    modelSegSize;
    private JButton[]               colorSegment;

    /** Creates new form HistorySettingsPanel */
    private HistorySettingsPanel()
    {
        initComponents();
        
        // One listener is shared by both top spinners, so any edit to depth or segment count
        // reports a change.
        ChangeListener l = new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                changed();
            }
        };
        spinLevels.getModel().addChangeListener(l);
        spinSegments.getModel().addChangeListener(l);
        // A new segment count rebuilds the rows; resetSegments ignores this call while it is
        // itself setting the spinner.
        spinSegments.getModel().addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                resetSegments(((Number)spinSegments.getValue()).intValue());
            }
        });
        // Clearing the viewport's opacity, together with the non-opaque scroll pane, lets the
        // panel background show behind the segment rows.
        scrollSegments.getViewport().setOpaque(false);
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        lblLevels = new JLabel();
        spinLevels = ControlsFactory.createSpinner();
        lblSegments = new JLabel();
        spinSegments = ControlsFactory.createSpinner();
        scrollSegments = new JScrollPane();

        setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(lblLevels, NbBundle.getMessage(HistorySettingsPanel.class, "HistorySettingsPanel.lblLevels.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(8, 8, 0, 0);
        add(lblLevels, gridBagConstraints);

        // Level depth starts at 11 within 2 to 9999; load replaces the start value.
        spinLevels.setModel(new SpinnerNumberModel(11, 2, 9999, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(8, 4, 0, 0);
        add(spinLevels, gridBagConstraints);

        Mnemonics.setLocalizedText(lblSegments, NbBundle.getMessage(HistorySettingsPanel.class, "HistorySettingsPanel.lblSegments.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 8, 0, 0);
        add(lblSegments, gridBagConstraints);

        // Segment count ranges from 2 to 50, starting at 3.
        spinSegments.setModel(new SpinnerNumberModel(3, 2, 50, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        add(spinSegments, gridBagConstraints);

        scrollSegments.setOpaque(false);
        scrollSegments.setPreferredSize(new Dimension(200, 200));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // The segment grid spans three columns on row 2, and its weights give it all spare space
        // in the panel.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 8, 8, 8);
        add(scrollSegments, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    public void load()
    {
        SettingsImpl settings = SettingsImpl.getDefault();
        spinLevels.setValue(settings.getDepth());
        spinSegments.setValue(settings.getSegmentCount());
        // SpinnerNumberModel fires only when the value differs, so the rows are rebuilt explicitly
        // here; stored sizes and colors are shown when the stored array length equals
        // getSegmentCount.
        resetSegments(settings.getSegments().length);
    }

    public void store()
    {
        SettingsImpl settings = SettingsImpl.getDefault();
        settings.setDepth(((Number)spinLevels.getValue()).intValue());

        // Colors are read back from each button's background, the same property the pickers report
        // edits on.
        Color[] colors = new Color[colorSegment.length];
        for(int i=0;i<colors.length;i++)
            colors[i] = colorSegment[i].getBackground();
        int[] sizes = new int[modelSegSize.length];
        for(int i=0;i<sizes.length;i++) {
            sizes[i] = modelSegSize[i].getNumber().intValue();
            // The last segment has no visible size spinner, so its bound is stored as
            // Integer.MAX_VALUE; three segments sized 6, 12, 18 are stored as 6, 12, MAX_VALUE.
            if(i == sizes.length - 1)
                sizes[i] = Integer.MAX_VALUE;
        }

        settings.setSegments(sizes, colors);
        // Settings listeners are notified only after depth and segments are both set, and
        // evaluators are asked to refresh after that.
        settings.fireChangeEvent();
        EvaluatorFactory.fireRefreshRequest();
      
    }
    
    /**
     * Guards resetSegments against re-entry, because its own spinSegments.setValue call fires the
     * count listener, which would otherwise rebuild again.
     */
    private boolean adjusting = false;

    private void resetSegments(int segCount)
    {
        if(adjusting)
            return;
        adjusting = true;
        // Keeps the count spinner in step when the rebuild comes from load rather than from the
        // spinner.
        spinSegments.setValue(segCount);

        modelSegSize = new SpinnerNumberModel[segCount];
        colorSegment = new JButton[segCount];

        // One listener serves every size model; adjustSegmentSizes finds the model that fired by
        // identity.
        ChangeListener l = new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                adjustSegmentSizes(e.getSource());
            }
        };

        SettingsImpl settings = SettingsImpl.getDefault();
        JPanel panelSegments = Utilities.createScrollablePanel();
        panelSegments.setLayout(new GridBagLayout());
        panelSegments.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));

        // Stored sizes and colors are used only when the requested count matches the stored count;
        // otherwise defaults are generated for every row.
        boolean defaultSegCount = segCount == settings.getSegmentCount();

        for(int i=0;i<segCount;i++) {
            panelSegments.add(new JLabel(NbBundle.getMessage(HistorySettingsPanel.class, "LBL_SEGMENT", i+1)),
                    new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.WEST, 0, new Insets(4, 8, 0, 0), 0, 0));
            JLabel lblSize = new JLabel(NbBundle.getMessage(HistorySettingsPanel.class, "Lbl_MaxDiff"));
            // The size label and spinner of the final row are hidden, since the last segment has
            // no upper size.
            lblSize.setVisible(i < segCount - 1);
            panelSegments.add(lblSize,
                    new GridBagConstraints(1, i, 1, 1, 0, 0, GridBagConstraints.EAST, 0, new Insets(4, 20, 0, 0), 0, 0));
            // Generated sizes are multiples of six, so a count of 4 gives 6, 12, 18, 24.
            int segSize = defaultSegCount ? settings.getSegments()[i] : (i+1) * 6;
            // Each spinner allows at least i+1 and at most the larger of its value and 1000+i, so
            // a large stored size still fits; row 2 holding 1500 gets bounds 3 to 1500.
            int maxSize = Math.max(segSize, 1000 + i);
            SpinnerNumberModel model = new SpinnerNumberModel(segSize, i + 1, maxSize, 1);
            modelSegSize[i] = model;
            model.addChangeListener(l);
            JSpinner spinner = ControlsFactory.createSpinner(model);
            spinner.setVisible(i < segCount - 1);
            panelSegments.add(spinner,
                    new GridBagConstraints(2, i, 1, 1, 0, 0, GridBagConstraints.WEST, 0, new Insets(4, 4, 0, 0), 0, 0));
            panelSegments.add(new JLabel(NbBundle.getMessage(HistorySettingsPanel.class, "Lbl_Color")),
                    new GridBagConstraints(3, i, 1, 1, 0, 0, GridBagConstraints.EAST, 0, new Insets(4, 10, 0, 0), 0, 0));
            Color c = defaultSegCount ? settings.getSegmentColor(i) : SettingsImpl.getDefaultSegmentColor(i, segCount);
            JXColorSelectionButton picker = new JXColorSelectionButton(c);
            picker.setToolTipText(NbBundle.getMessage(HistorySettingsPanel.class, "Hint_ClickToPickColor"));
            // The chooser opens on the same color the button shows.
            picker.getChooser().setColor(c);
            picker.addPropertyChangeListener(new PropertyChangeListener()
            {
                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    // Only background changes count as an edit; other property events from the
                    // button are ignored.
                    if("background".equals(evt.getPropertyName()))
                        changed();
                }
            });
            colorSegment[i] = picker;
            panelSegments.add(picker,
                    new GridBagConstraints(4, i, 1, 1, 0, 0, GridBagConstraints.WEST, 0, new Insets(4, 4, 0, 0), 0, 0));
        }

        // An empty label with weight 1, in a far column below the last row, takes the spare space
        // and keeps the rows packed at the top left.
        panelSegments.add(new JLabel(),
                new GridBagConstraints(10, segCount, 1, 1, 1, 1, GridBagConstraints.WEST, 0, new Insets(0, 0, 0, 0), 0, 0));
        // The new grid replaces the previous view, so earlier rows and their models are dropped.
        scrollSegments.setViewportView(panelSegments);
        adjusting = false;
    }
    
    /**
     * Keeps sizes strictly increasing around the edited segment: a left neighbour at or above the
     * new value is set one lower, and a right neighbour at or below it is set one higher. Each
     * setValue fires this listener again, so corrections ripple outward; with 6, 12, 18 and the
     * first raised to 13, the second becomes 14 and the third stays 18.
     */
    private void adjustSegmentSizes(Object src) {
        int segIndex = -1;
        int newValue = 0;
        for(int i=0;i<modelSegSize.length;i++)
            if(modelSegSize[i] == src) {
                segIndex = i;
                newValue = modelSegSize[i].getNumber().intValue();
                break;
            }
        // The source is one of the current models, because the listener is attached only to them.
        assert segIndex >= 0;
        if(segIndex > 0) {
            int val = modelSegSize[segIndex - 1].getNumber().intValue();
            if(val >= newValue)
                modelSegSize[segIndex - 1].setValue(newValue - 1);
        }
        if(segIndex < modelSegSize.length - 1) {
            int val = modelSegSize[segIndex + 1].getNumber().intValue();
            if(val <= newValue)
                modelSegSize[segIndex + 1].setValue(newValue + 1);
        }
        changed();
    }

    public boolean valid()
    {
        // Every combination the spinners allow is accepted.
        return true;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel lblLevels;
    private JLabel lblSegments;
    private JScrollPane scrollSegments;
    private JSpinner spinLevels;
    private JSpinner spinSegments;
    // End of variables declaration//GEN-END:variables

    public static OptionsPanelController createController()
    {
        // Each createSettingsPanel call builds a new panel; the help context is keyed by this
        // class's name.
        return ControlsFactory.createOptionsController(new AbstractOptionsPanel.Factory()
        {
            @Override
            public AbstractOptionsPanel createSettingsPanel()
            {
                return new HistorySettingsPanel();
            }

            @Override
            public HelpCtx getHelpCtx()
            {
                return new HelpCtx(HistorySettingsPanel.class.getName());
            }
        });
    }
}
