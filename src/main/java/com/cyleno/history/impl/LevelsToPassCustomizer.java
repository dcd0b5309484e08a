/*
 * Shows a modal OK/Cancel dialog where the user picks a minimum and a maximum number of levels to
 * pass, each limited by the current history depth. The two spinner models are linked through
 * NumberSpinnerPair.integerPair. They start from the values last confirmed in any instance, which
 * are kept in static fields. showDialog updates those remembered values only when OK is chosen,
 * and the getters read the chosen numbers from the models.
 */
package com.cyleno.history.impl;

import com.cyleno.history.api.Settings;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberSpinnerPair;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;

class LevelsToPassCustomizer extends JPanel {
    /**
     * Remembered across instances; the extreme initial values are clamped to the depth range, so
     * the first dialog starts at 0 and the full depth.
     */
    private static int prevMin = Integer.MIN_VALUE, prevMax = Integer.MAX_VALUE;
    private final SpinnerNumberModel modelMinLevelsToPass;
    private final SpinnerNumberModel modelMaxLevelsToPass;
    
    /** Creates new form LevelsToPassCustomizer */
    public LevelsToPassCustomizer() {
        initComponents();
        int levelCount = Settings.getCurrent().getDepth();
        // Clamping into 0 to depth keeps a remembered value valid if the depth shrank; with depth
        // 5, a remembered maximum of 8 starts at 5.
        int value = Math.max(0, prevMin);
        value = Math.min(levelCount, value);
        modelMinLevelsToPass = new SpinnerNumberModel(value, 0, levelCount, 1);
        value = Math.max(0, prevMax);
        value = Math.min(levelCount, value);
        // The maximum model has a lower bound of 1, while the minimum model may go down to 0.
        modelMaxLevelsToPass = new SpinnerNumberModel(value, 1, levelCount, 1);
        // The models are linked before they are attached to the spinners.
        NumberSpinnerPair.integerPair(modelMinLevelsToPass, modelMaxLevelsToPass);
        spinMinLevels.setModel(modelMinLevelsToPass);
        spinMaxLevels.setModel(modelMaxLevelsToPass);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents()
    {
        lblLevelsToPassEnd = new JLabel();
        spinMaxLevels = ControlsFactory.createSpinner();
        lblLevelsToPassTo = new JLabel();
        spinMinLevels = ControlsFactory.createSpinner();
        lblLevelsToPass = new JLabel();

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // The controls sit in one row, left to right by gridx 0 to 4: leading label, minimum
        // spinner, connecting label, maximum spinner, trailing label.
        setLayout(new GridBagLayout());

        Mnemonics.setLocalizedText(lblLevelsToPassEnd, NbBundle.getMessage(LevelsToPassCustomizer.class, "LevelsToPassCustomizer.lblLevelsToPassEnd.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        add(lblLevelsToPassEnd, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        add(spinMaxLevels, gridBagConstraints);

        Mnemonics.setLocalizedText(lblLevelsToPassTo, NbBundle.getMessage(LevelsToPassCustomizer.class, "LevelsToPassCustomizer.lblLevelsToPassTo.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        add(lblLevelsToPassTo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        add(spinMinLevels, gridBagConstraints);

        Mnemonics.setLocalizedText(lblLevelsToPass, NbBundle.getMessage(LevelsToPassCustomizer.class, "LevelsToPassCustomizer.lblLevelsToPass.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(lblLevelsToPass, gridBagConstraints);

    }// </editor-fold>//GEN-END:initComponents
    
    public boolean showDialog() {
        // The dialog is modal, so setVisible blocks until the user closes it.
        DialogDescriptor dd = new DialogDescriptor(this, NbBundle.getMessage(LevelsToPassCustomizer.class, "Title_LEVELS"), true, DialogDescriptor.OK_CANCEL_OPTION, null, null);
        Dialog dlg = DialogDisplayer.getDefault().createDialog(dd);
        dlg.setVisible(true);
        // Cancel or closing the window returns false and leaves the remembered values unchanged.
        if(dd.getValue() != DialogDescriptor.OK_OPTION)
            return false;
        prevMax = getMaxLevelsToPass();
        prevMin = getMinLevelsToPass();
        return true;
    }
    
    /**
     * Reads the current model value; after showDialog returns true, this is the confirmed minimum.
     */
    int getMinLevelsToPass() {
        return modelMinLevelsToPass.getNumber().intValue();
    }
    
    int getMaxLevelsToPass() {
        return modelMaxLevelsToPass.getNumber().intValue();
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel lblLevelsToPass;
    private JLabel lblLevelsToPassEnd;
    private JLabel lblLevelsToPassTo;
    private JSpinner spinMaxLevels;
    private JSpinner spinMinLevels;
    // End of variables declaration//GEN-END:variables
    
}
