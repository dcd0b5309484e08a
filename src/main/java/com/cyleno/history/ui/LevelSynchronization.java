package com.cyleno.history.ui;

import java.util.prefs.Preferences;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.NbPreferences;

/**
 * The history level shared by all history views when level synchronization
 * is enabled. Listeners are told when the level changes; they check
 * {@link #isEnabled()} themselves.
 */
public final class LevelSynchronization {

    private static final String PREF_ENABLED = "synchronizeLevels"; //NOI18N
    private static final LevelSynchronization INSTANCE = new LevelSynchronization();

    private final ChangeSupport changeSupport = new ChangeSupport(this);
    private int level = 0;

    private LevelSynchronization() {
    }

    public static LevelSynchronization getDefault() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return getPreferences().getBoolean(PREF_ENABLED, true);
    }

    public void setEnabled(boolean enabled) {
        getPreferences().putBoolean(PREF_ENABLED, enabled);
    }

    public int getLevel() {
        return level;
    }

    /**
     * Sets the level and notifies the listeners, only if it differs from the current one.
     */
    public void setLevel(int level) {
        if (this.level == level) {
            return;
        }
        this.level = level;
        changeSupport.fireChange();
    }

    public void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    public void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    private static Preferences getPreferences() {
        return NbPreferences.forModule(LevelSynchronization.class);
    }
}
