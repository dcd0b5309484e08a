/*
 * Keeps, for each level below the current depth, a difference range (min and max), an enabled flag
 * and a locked flag, plus optional absolute sum bounds, and stores the per-level values in a
 * preferences node under the current lottery. A single instance is created lazily, and one lock
 * guards all of its mutable state. Mutators record real changes in a dirty flag and fire a "level"
 * property change outside the lock. When the settings depth changes, the instance saves, swaps in
 * a fresh calculator, resizes and reloads its arrays, and fires "history". getEstimates packs the
 * set, enabled levels into an Estimates object for the filter layer.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.filter.DiffRangeProvider;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.WinningNumbersImpl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.Parameters;

/**
 * Class that manages estimates for different levels and stores them in the
 * lottery preferences. Also it can manage level visiblity.
 */
public final class EstimatesManager {

    private HistoryCalculator calculator; // parsed and cached history
    /**
     * Length of every per-level array, re-read from SettingsImpl by clear(); checkLevel bounds
     * indexes against it.
     */
    private int depth;

    /**
     * Integer.MIN_VALUE here, or Integer.MAX_VALUE in max, is the "unset" sentinel; a level counts
     * as set only when neither array holds its sentinel.
     */
    private int[] min;
    private int[] max;
    private boolean[] enabled;
    private boolean[] locked;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final ChangeSupport hintsChangeSupport = new ChangeSupport(this);
    /**
     * Null until setAbsoluteSumRange is called, and reset to null when the depth changes.
     */
    private int[] absoluteMin;
    private int[] absoluteMax;
    /**
     * Set only when a mutator actually changes a value; save() writes nothing while it is false,
     * and load() clears it.
     */
    private boolean dirty = false;
    private DrawFilter drawFilter;
    private List<Draw> selectedDraws;
    /**
     * Guards every field above; Java monitors are reentrant, so guarded methods may call each
     * other while holding it.
     */
    private final Object LOCK = new Object();

    private EstimatesManager() {
        this.depth = SettingsImpl.getDefault().getDepth();
        this.calculator = ApiAccessor.DEFAULT.createEmptyHistoryCalculator();
        SettingsImpl.getDefault().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // With no winning-numbers instance, the settings change is ignored entirely.
                if (null == WinningNumbersImpl.getInstance()) {
                    return;
                }
                // Only a depth change triggers the reload; other settings changes leave the levels
                // untouched.
                if (depth != Settings.getCurrent().getDepth()) {
                    synchronized (LOCK) {
                        // Must run before clear(), which replaces the arrays with defaults; saving
                        // afterwards would lose the edited values.
                        save();
                        // The replacement calculator starts from the default filter and an empty
                        // draw list.
                        calculator = ApiAccessor.DEFAULT.createHistoryCalculator(DrawFilter.createDefault(), new ArrayList<Draw>(0), Settings.getCurrent(), TaskControllerImpl.NONE);
                        clear();
                        // Absolute bounds were computed for the old levels, so they are dropped
                        // and isAbsoluteSumRangeAvailable turns false.
                        absoluteMax = absoluteMin = null;
                        // Fills the freshly sized arrays from preferences; levels never stored
                        // keep the defaults.
                        load();
                    }
                    changeSupport.firePropertyChange(PROP_HISTORY, null, calculator);
                }
            }
        });
        clear();
    }

    /**
     * The Holder class initialises the instance on first call, and JVM class initialisation makes
     * that thread-safe.
     */
    public static EstimatesManager getDefault() {
        return Holder.theInstance;
    }


    public static final String PROP_LEVEL = "level";
    public static final String PROP_HISTORY = "history";

    /**
     * Two passes: the first counts levels that are set and enabled, the second fills arrays of
     * exactly that size. Example: depth 4, level 0 set, level 1 set but disabled, level 2 set,
     * level 3 unset gives levels [0, 2].
     */
    public Estimates getEstimates() {
        synchronized (LOCK) {
            int count = 0;
            for (int i = 0; i < this.depth; i++) {
                if (this.isSet(i) && this.isEnabled(i)) {
                    count++;
                }
            }

            final int[] levels = new int[count];
            final int[] minDiff = new int[count];
            final int[] maxDiff = new int[count];

            for (int i = 0, j = 0; i < this.depth; i++) {
                if (this.isSet(i) && this.isEnabled(i)) {
                    levels[j] = i;
                    minDiff[j] = this.getMinDiff(i);
                    maxDiff[j] = this.getMaxDiff(i);
                    j++;
                }
            }

            return new Estimates(levels, minDiff, maxDiff, this.drawFilter, this.selectedDraws);
        }
    }

    /**
     * Does no filtering: an out-of-range or unset level yields 0 for both bounds, and the caller's
     * array is passed on unchanged.
     */
    public Estimates getEstimates(int[] levels) {
        synchronized (LOCK) {
            final int[] minDiff = new int[levels.length];
            final int[] maxDiff = new int[levels.length];

            for (int i = 0; i < levels.length; i++) {
                final int level = levels[i];
                minDiff[i] = this.getMinDiff(level);
                maxDiff[i] = this.getMaxDiff(level);
            }

            return new Estimates(levels, minDiff, maxDiff, this.drawFilter, this.selectedDraws);
        }

    }

    /**
     * Reads the depth from the calculator's settings, not from the depth field that sizes the
     * arrays.
     */
    public int getDepth() {
        synchronized (LOCK) {
            return this.calculator.getSettings().getDepth();
        }
    }

    /**
     * Returns 0 both for an invalid level and for an unset one; callers need isSet to tell these
     * apart from a real 0.
     */
    public int getMinDiff(int level) {
        synchronized (LOCK) {
            if (!this.checkLevel(level)) {
                return 0;
            }

            return this.isSet(level) ? this.min[level] : 0;
        }
    }

    public int getMaxDiff(int level) {
        synchronized (LOCK) {
            if (!this.checkLevel(level)) {
                return 0;
            }

            return this.isSet(level) ? this.max[level] : 0;
        }
    }

    public boolean isEnabled(int level) {
        synchronized (LOCK) {
            if (!this.checkLevel(level)) {
                return false;
            }
            return this.enabled[level];
        }
    }

    public void setEnabled(int level, boolean enable) {
        boolean change = false;
        synchronized (LOCK) {
            if (!this.checkLevel(level)) {
                return;
            }
            change = this.enabled[level] != enable;
            this.enabled[level] = enable;
            this.dirty |= change;
        }
        if (change) {
            this.fireChangeEvent(level);
        }
    }
    
    /**
     * Out-of-range levels report as locked, so setRange rejects them at its first check.
     */
    public boolean isLocked(int level) {
        synchronized (LOCK) {
            if (!this.checkLevel(level)) {
                return true;
            }
            return this.locked[level];
        }
    }

    public void setLocked(int level, boolean lock) {
        boolean change = false;
        synchronized (LOCK) {
            if (!this.checkLevel(level)) {
                return;
            }
            change = this.locked[level] != lock;
            this.locked[level] = lock;
            this.dirty |= change;
        }
        if (change) {
            this.fireChangeEvent(level);
        }
    }

    public boolean isSet(int level) {
        synchronized (LOCK) {
            if (!this.checkLevel(level)) {
                return false;
            }
            return this.min[level] != Integer.MIN_VALUE && this.max[level] != Integer.MAX_VALUE;
        }
    }

    /**
     * Locked levels are ignored without notice. Passing the sentinels unsets the level, just as
     * clear(level) does.
     */
    public void setRange(int level, int min, int max) {
        boolean change = false;
        synchronized (LOCK) {
            if (this.isLocked(level)) {
                return;
            }
            if (!this.checkLevel(level)) {
                return;
            }
            change = this.min[level] != min || this.max[level] != max;
            this.min[level] = min;
            this.max[level] = max;
            this.dirty |= change;
        }
        if (change) {
            this.fireChangeEvent(level);
        }
    }

    public boolean isAbsoluteSumRangeAvailable() {
        synchronized (LOCK) {
            return null != this.absoluteMax && null != this.absoluteMin;
        }
    }

    /**
     * Fires a change for all levels even when the values are equal. The dirty flag is left alone,
     * and save() never writes these bounds.
     */
    public void setAbsoluteSumRange(int[] min, int[] max) {
        synchronized (LOCK) {
            this.absoluteMin = Utilities.copyArray(min);
            this.absoluteMax = Utilities.copyArray(max);
        }
        this.fireChangeEvent(-1);
    }

    /**
     * Returns -1 when no bounds exist or the level is beyond the stored array.
     */
    public int getAbsoluteMinSum(int level) {
        synchronized (LOCK) {
            if (null == this.absoluteMin || level >= this.absoluteMin.length) {
                return -1;
            }
            return this.absoluteMin[level];
        }
    }

    public int getAbsoluteMaxSum(int level) {
        synchronized (LOCK) {
            if (null == this.absoluteMax || level >= this.absoluteMax.length) {
                return -1;
            }
            return this.absoluteMax[level];
        }
    }

    /**
     * Resets every level to unset, enabled and unlocked at the current depth, without touching
     * dirty, then notifies hint listeners and fires level -1.
     */
    public void clear() {
        synchronized (LOCK) {
            this.depth = SettingsImpl.getDefault().getDepth();
            this.min = new int[this.depth];
            this.max = new int[this.depth];
            this.enabled = new boolean[this.depth];
            this.locked = new boolean[this.depth];
            Arrays.fill(this.min, Integer.MIN_VALUE);
            Arrays.fill(this.max, Integer.MAX_VALUE);
            Arrays.fill(this.enabled, true);
            Arrays.fill(this.locked, false);
        }
        this.hintsChangeSupport.fireChange();
        this.fireChangeEvent(-1);
    }

    /**
     * The change flag reflects isSet, so a level where only one bound was set is still reset, but
     * it fires no event and leaves dirty alone.
     */
    public void clear(int level) {
        boolean change = false;
        synchronized (LOCK) {
            if (!this.checkLevel(level)) {
                return;
            }
            change = this.isSet(level);
            this.min[level] = Integer.MIN_VALUE;
            this.max[level] = Integer.MAX_VALUE;
            this.dirty |= change;
        }

        if (change) {
            this.fireChangeEvent(level);
        }
    }

    /**
     * The estimates are a snapshot taken now; later edits do not reach the returned provider.
     */
    public FilterProvider createFilterProvider() {
        return DiffRangeProvider.create(this.getEstimates());
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        this.changeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        this.changeSupport.removePropertyChangeListener(l);
    }

    /**
     * Hint listeners hear of clear() and of calculator swaps, not of single-level edits.
     */
    void addHintsLitener(ChangeListener l) {
        synchronized (LOCK) {
            this.hintsChangeSupport.addChangeListener(l);
        }
    }

    public void setHistoryCalculator(HistoryCalculator hc, DrawFilter drawFilter, List<Draw> selectedDraws) {
        Parameters.notNull("calculator", hc);
        synchronized (LOCK) {
            // An equal calculator leaves the filter and draws as they are, and no events fire.
            if (this.calculator.equals(hc)) {
                return;
            }
            this.calculator = hc;
            this.drawFilter = drawFilter;
            // The draws are copied into a new list only when a filter is given; otherwise
            // selectedDraws becomes null whatever was passed.
            this.selectedDraws = null == drawFilter ? null : new ArrayList<Draw>(selectedDraws);
        }
        // Hint listeners are notified before property listeners learn of the new history.
        this.hintsChangeSupport.fireChange();
        this.changeSupport.firePropertyChange(PROP_HISTORY, null, this.calculator);
    }

    public HistoryCalculator getHistoryCalculator() {
        synchronized (LOCK) {
            return this.calculator;
        }
    }

    public DrawFilter getDrawFilter() {
        synchronized (LOCK) {
            return this.drawFilter;
        }
    }

    /**
     * Holds no lock itself; every caller already holds LOCK.
     */
    private boolean checkLevel(int level) {
        return level < this.depth && level >= 0;
    }

    /**
     * The old value Integer.MIN_VALUE never equals a level index or -1, so PropertyChangeSupport,
     * which drops events with equal old and new values, always delivers this one.
     */
    private void fireChangeEvent(int level) {
        this.changeSupport.firePropertyChange(PROP_LEVEL, Integer.MIN_VALUE, level);
    }

    /**
     * Lottery.getCurrent() is resolved on each call, so load and save target whichever lottery is
     * current at that moment.
     */
    private Preferences getPreferences() {
        return Utilities.nodeForClass(
                Lottery.getCurrent().getPreferences(), EstimatesManager.class);
    }

    /**
     * Keys are the level index plus a suffix, for example "2.min". Missing keys fall back to the
     * same defaults clear() uses.
     */
    void load() {
        final Preferences prefs = this.getPreferences();
        synchronized (LOCK) {
            for (int level = 0; null != this.min && level < this.min.length; level++) {
                this.enabled[level] = prefs.getBoolean(level + ".enable", true);
                this.locked[level] = prefs.getBoolean(level + ".lock", false);
                this.min[level] = prefs.getInt(level + ".min", Integer.MIN_VALUE);
                this.max[level] = prefs.getInt(level + ".max", Integer.MAX_VALUE);
            }
            this.dirty = false;
        }
    }

    /**
     * Clears dirty before writing; a second call with no edits in between therefore writes
     * nothing.
     */
    void save() {
        final Preferences prefs = this.getPreferences();
        synchronized (LOCK) {
            if (!this.dirty) {
                return;
            }
            this.dirty = false;
            for (int level = 0; null != this.min && level < this.min.length; level++) {
                prefs.putBoolean(level + ".enable", this.enabled[level]);
                prefs.putBoolean(level + ".lock", this.locked[level]);
                prefs.putInt(level + ".min", this.min[level]);
                prefs.putInt(level + ".max", this.max[level]);
            }
        }
    }

    /**
     * Holds the single instance, which is built only when this class is first used, from
     * getDefault.
     */
    private static class Holder {

        private static final EstimatesManager theInstance = new EstimatesManager();
    }
}
