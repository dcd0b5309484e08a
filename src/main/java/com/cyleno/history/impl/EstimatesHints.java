/*
 * Base class for estimate hint providers. Subclasses report, for each level, whether hints are
 * available, their min and max bounds, and a detail component, using the latest sum and number
 * histories. The constructor snapshots those histories from the EstimatesManager's calculator and
 * registers a weakly held listener with the manager. When the manager signals, both snapshots are
 * replaced under LOCK and onHistoryChange runs. Subclasses announce level updates to property
 * listeners through fireChange.
 */
package com.cyleno.history.impl;

import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.TicketNumberHistory;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.WeakListeners;

public abstract class EstimatesHints {
    private final String displayName;
    private final boolean sumHints;
    private final PropertyChangeSupport changeSupport;
    private TicketSumHistory latestSums;
    private TicketNumberHistory latestNumbers;
    /**
     * Guards both snapshot fields. onHistoryChange also runs while this lock is held, so other
     * threads calling the getters wait until it returns.
     */
    private final Object LOCK = new Object();
    public static final String PROP_LEVEL = "level";
    public static final String PATH = "History/Estimates";
    /**
     * Kept in a field because WeakListeners holds the listener only weakly; without this strong
     * reference it could be collected and updates would stop.
     */
    private final ChangeListener historyListener;
    
    protected EstimatesHints(String displayName, boolean sumHints) {
        changeSupport = new PropertyChangeSupport(this);
        this.displayName = displayName;
        this.sumHints = sumHints;
        // Snapshots are taken here so the getters have values before the first change event.
        HistoryCalculator hc = EstimatesManager.getDefault().getHistoryCalculator();
        latestNumbers = hc.getLatestNumbers();
        latestSums = hc.getLatestSums();
        historyListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Rereads the manager's current calculator instead of using anything from the
                // event.
                setHistoryCalculator(EstimatesManager.getDefault().getHistoryCalculator());
            }
        };
        EstimatesManager.getDefault().addHintsLitener(WeakListeners.change(historyListener, this));
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final boolean isSumHints() {
        return sumHints;
    }
    
    public abstract boolean isAvailable(int level);
    
    public abstract int getMin(int level);
    
    public abstract int getMax(int level);

    protected final TicketSumHistory getLatestSums() {
        synchronized(LOCK) {
            return latestSums;
        }
    }

    protected final TicketNumberHistory getLatestNumbers() {
        synchronized(LOCK) {
            return latestNumbers;
        }
    }    
    
    private void setHistoryCalculator(HistoryCalculator calculator) {
        synchronized(LOCK) {
            latestSums = calculator.getLatestSums();
            latestNumbers = calculator.getLatestNumbers();
            // Runs on whichever thread fires the manager's event, with LOCK held; the getters can
            // be called here because the lock is reentrant.
            onHistoryChange();
        }
    }
    
    public abstract JComponent createDetails(int level);
    
    public void addPropertyChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
    }

    protected abstract void onHistoryChange();
    
    protected final HistoryCalculator getHistoryCalculator() {
        // Reads the manager live, so the result can be newer than the snapshots returned by the
        // getters.
        return EstimatesManager.getDefault().getHistoryCalculator();
    }
    
    protected final void fireChange(int level) {
        // PropertyChangeSupport drops events whose old and new values are equal, so
        // Integer.MIN_VALUE is used as the old value to make the event fire. For example,
        // fireChange(3) delivers old MIN_VALUE and new 3.
        changeSupport.firePropertyChange(PROP_LEVEL, Integer.MIN_VALUE, level);
    }
    
    protected JComponent createNotAvailableComponent(String text, Action runAction) {
        JLabel lbl = new JLabel(text);
        // Without an action, only the bare label is returned.
        if (null == runAction) {
            return lbl;
        }
        JPanel panel = new JPanel(new BorderLayout(5,0));
        panel.setOpaque(false);
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setRollover(true);
        toolbar.setFocusable(false);
        toolbar.setBorderPainted(false);
        toolbar.setBorder(BorderFactory.createEmptyBorder());
        if (Utilities.isAquaLaF()) {
            // On the Aqua look and feel the toolbar is given the control background colour.
            toolbar.setBackground(Utilities.getControlBackground());
        }
        JButton btnRun = new JButton(runAction);
        btnRun.setFocusable(false);
        btnRun.setFocusPainted(false);
        toolbar.add(btnRun);
        // Button toolbar on the left, label filling the rest, with a 5-pixel horizontal gap
        // between them.
        panel.add(toolbar, BorderLayout.WEST);
        panel.add(lbl, BorderLayout.CENTER);
        return panel;
    }
}
