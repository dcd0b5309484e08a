/*
 * Lets the user edit a default lower and upper range bound with two integer spinners, and keeps
 * them in preferences under ranges_default_lower and ranges_default_upper, using -10 and 10 when a
 * key is absent. The options framework gets the panel through createController. It then calls load
 * to fill the spinners and store to write them back and fire EvaluatorFactory.fireRefreshRequest.
 * Both spinner models report every change to changed(). getPreferences picks the one preference
 * node that load, store and the static getters all share, so code outside the dialog reads the
 * same values.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.ui.api.AbstractOptionsPanel;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberSpinnerPair;
import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.spi.options.OptionsPanelController;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

public final class RangesSettingsPanel extends AbstractOptionsPanel {
    private JSeparator jSeparator1;
    private JLabel lblLower;
    private JLabel lblSpacer;
    private JLabel lblUpper;
    private JLabel lblWhatIfPredictions;
    private JPanel panelSeparator1;
    private JSpinner spinLower;
    private JSpinner spinUpper;

    RangesSettingsPanel() {
        initComponents();
        
        // One listener serves both spinner models, so a change to either bound calls changed(). It
        // is attached only after initComponents, because initComponents replaces the spinners'
        // models and a listener on the earlier ones would never fire.
        ChangeListener l = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                changed();
            }
        };
        spinLower.getModel().addChangeListener(l);
        spinUpper.getModel().addChangeListener(l);
        // The cast holds because initComponents installs SpinnerNumberModel instances on both
        // spinners; lower is passed first and upper second.
        NumberSpinnerPair.integerPair((SpinnerNumberModel)spinLower.getModel(), (SpinnerNumberModel) spinUpper.getModel());
    }

    private void initComponents() {
        this.lblUpper = new JLabel();
        this.spinUpper = ControlsFactory.createSpinner();
        this.lblLower = new JLabel();
        this.spinLower = ControlsFactory.createSpinner();
        this.lblSpacer = new JLabel();
        this.panelSeparator1 = new JPanel();
        this.lblWhatIfPredictions = new JLabel();
        this.jSeparator1 = new JSeparator();

        // Row 0 holds the heading with its separator across five columns. Row 1 holds the lower
        // label and spinner in columns 0 and 1, and the upper ones in columns 2 and 3.
        this.setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(this.lblUpper, NbBundle.getMessage(RangesSettingsPanel.class, "RangesSettingsPanel.lblUpper.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 15, 0, 0);
        this.add(this.lblUpper, gridBagConstraints);

        // The upper bound starts at 10, with limits -1000 to 1000 and a step of 1; load clamps
        // stored values to these same limits.
        this.spinUpper.setModel(new SpinnerNumberModel(10, -1000, 1000, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.add(this.spinUpper, gridBagConstraints);

        Mnemonics.setLocalizedText(this.lblLower, NbBundle.getMessage(RangesSettingsPanel.class, "RangesSettingsPanel.lblLower.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        this.add(this.lblLower, gridBagConstraints);

        // The lower bound starts at -10 with the same -1000 to 1000 limits, which matches the
        // default that load and getDefaultRangeLower use when the key is missing.
        this.spinLower.setModel(new SpinnerNumberModel(-10, -1000, 1000, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.add(this.spinLower, gridBagConstraints);

        // This empty label at column 3, row 5 takes all spare width and height through its
        // weights, so the real controls stay packed at the top left.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        this.add(this.lblSpacer, gridBagConstraints);

        // The heading text sits on the left with a horizontal separator under it, and the pair
        // spans the panel's full width.
        this.panelSeparator1.setLayout(new BorderLayout(5, 3));

        Mnemonics.setLocalizedText(this.lblWhatIfPredictions, NbBundle.getMessage(RangesSettingsPanel.class, "RangesSettingsPanel.lblWhatIfPredictions.text")); // NOI18N
        this.panelSeparator1.add(this.lblWhatIfPredictions, BorderLayout.WEST);
        this.panelSeparator1.add(this.jSeparator1, BorderLayout.SOUTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        this.add(this.panelSeparator1, gridBagConstraints);
    }

    public void load() {
        int lower = getPreferences().getInt("ranges_default_lower", -10); //NOI18N
        int upper = getPreferences().getInt("ranges_default_upper", 10); //NOI18N
        // Stored values are clamped into the spinners' range, so a stored 1500 becomes 1000 and
        // -2000 becomes -1000. Setting them fires the listeners added in the constructor whenever
        // the value differs from the current one.
        lower = Math.max(-1000, Math.min(lower, 1000));
        upper = Math.max(-1000, Math.min(upper, 1000));
        spinLower.setValue(lower);
        spinUpper.setValue(upper);
    }

    public void store() {
        // The spinner values are read as Number and written as they are; both keys are written
        // before anything is told about the change.
        int lower = ((Number) spinLower.getValue()).intValue();
        int upper = ((Number) spinUpper.getValue()).intValue();
        getPreferences().putInt("ranges_default_lower", lower); //NOI18N
        getPreferences().putInt("ranges_default_upper", upper); //NOI18N
        
        // The refresh request is fired only after both keys are in place, so anything reacting to
        // it reads the new pair.
        EvaluatorFactory.fireRefreshRequest();
    }

    /**
     * Returns true whatever the spinners hold.
     */
    public boolean valid() {
        return true;
    }
    
    private static Preferences getPreferences() {
        Lottery lottery = Lottery.getCurrent();
        // With no current lottery the module's own preferences are used, otherwise the lottery's.
        // In both cases the values live in the node Utilities.nodeForClass derives for
        // SettingsImpl, so each lottery's preferences hold their own pair.
        Preferences prefs = null == lottery ? NbPreferences.forModule(SettingsImpl.class) : lottery.getPreferences();
        return Utilities.nodeForClass(prefs, SettingsImpl.class);
    }

    /**
     * These read the same keys and defaults as load, but return the stored value without clamping
     * it to -1000..1000.
     */
    public static int getDefaultRangeLower() {
        return getPreferences().getInt("ranges_default_lower", -10); //NOI18N
    }

    public static int getDefaultRangeUpper() {
        return getPreferences().getInt("ranges_default_upper", 10); //NOI18N
    }
    
    public static OptionsPanelController createController() {
        // Each call to createSettingsPanel builds a fresh panel; the same factory supplies the
        // help context id.
        return ControlsFactory.createOptionsController(new AbstractOptionsPanel.Factory() {
            public AbstractOptionsPanel createSettingsPanel() {
                return new RangesSettingsPanel();
            }

            public HelpCtx getHelpCtx() {
                return new HelpCtx("com.cyleno.history.impl.HistorySettingsPanel");
            }
        });
    }
}
