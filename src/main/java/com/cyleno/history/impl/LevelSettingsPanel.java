/*
 * Provides one shared panel with a spinner bound to the history depth setting, enabled only while
 * a ticket package is open. Spinner edits are debounced by a single-shot 500 ms Swing timer whose
 * action writes the depth into SettingsImpl and fires its change event. Changes coming from the
 * settings are copied back into the spinner with ignoreChanges set, so they do not start the
 * timer. The lottery listener is registered while the panel is displayed and updates the spinner's
 * enabled state when a lottery opens or closes.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.ticketpackage.TicketPackage;
import com.cyleno.history.api.Settings;
import com.cyleno.ui.api.ControlsFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

public class LevelSettingsPanel extends JPanel implements ActionListener {
    //spinner
    private final SpinnerNumberModel model = new SpinnerNumberModel(2, 2, 9999, 1);
    private final JSpinner spinner;
    private LotteryListener lotteryListener;
    private boolean ignoreChanges = false;
    
    private static LevelSettingsPanel theInstance;
    
    /**
     * Each spinner edit within 500 ms restarts the timer, so edits at 0, 200 and 400 ms lead to a
     * single write at about 900 ms.
     */
    private final Timer updateTimer = new Timer(500, this);
    
    private LevelSettingsPanel() {
        setLayout(new BorderLayout(3, 0));
        setOpaque(false);

        add(new JLabel(NbBundle.getMessage(LevelSettingsPanel.class, "Lbl_LEVELS")),
            BorderLayout.CENTER);
        
        spinner = ControlsFactory.createSpinner(model);
        add(spinner, BorderLayout.EAST);
        
        updateTimer.setRepeats(false);

        model.setValue(Settings.getCurrent().getDepth());
        spinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if(ignoreChanges)
                    return;
                synchronized(updateTimer) {
                    if(updateTimer.isRunning())
                        updateTimer.restart();
                    else
                        updateTimer.start();
                }
            }
        });
        SettingsImpl.getDefault().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                ignoreChanges = true;
                model.setValue(Settings.getCurrent().getDepth());
                ignoreChanges = false;
            }
        });
    }

    @Override
    public void addNotify() {
        super.addNotify();

        LotteryManager.getDefault().addListener(getLotteryListener());
        // Sets the enabled state on display, because lottery events sent before registration were
        // not received.
        switchContent();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        LotteryManager.getDefault().removeListener(getLotteryListener());
    }

    /**
     * Created once and reused, so removeNotify removes the same listener that addNotify added.
     */
    private LotteryListener getLotteryListener() {
        if(null == lotteryListener)
            lotteryListener = new LotteryListener() {
                public boolean lotteryClosing(boolean isAppClosing, String reason) {
                    return true;
                }
                public void lotteryOpened() {
                    switchContent();
                }
                public void lotteryClosed() {
                    switchContent();
                }
            };
        return lotteryListener;
    }

    private boolean isLotteryOpened() {
        return null != TicketPackage.getCurrent();
    }
    
    private void switchContent() {
        spinner.setEnabled(isLotteryOpened());
    }

    /**
     * Lazily creates the single instance under the class lock; every caller gets the same panel.
     */
    public static JPanel create() {
        synchronized(LevelSettingsPanel.class) {
            if(null == theInstance)
                theInstance = new LevelSettingsPanel();
            return theInstance;
        }
    }

    public void actionPerformed(ActionEvent e) {
        synchronized(updateTimer) {
            // Set while writing, so the spinner is not treated as a user edit if the settings
            // listener touches it.
            ignoreChanges = true;
            int newDepth = model.getNumber().intValue();
            SettingsImpl.getDefault().setDepth(newDepth);
            SettingsImpl.getDefault().fireChangeEvent();
            ignoreChanges = false;
        }
    }
}
