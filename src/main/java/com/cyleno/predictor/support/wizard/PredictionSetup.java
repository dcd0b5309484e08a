package com.cyleno.predictor.support.wizard;

import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.predictor.api.Predictor;
import com.cyleno.predictor.support.SinglePredictionRunnable;

import java.util.Collection;
import java.util.prefs.Preferences;

import org.openide.util.Lookup;

/**
 * The model behind the prediction wizard: which draws the series come from, which predictor
 * continues them, and the tasks built from both.
 */
public abstract class PredictionSetup {

    private static final String KEY_PREDICTOR = "predictor"; //NOI18N

    private final Preferences prefs;
    private DrawFilter drawFilter = DrawFilter.createDefault();
    private Predictor predictor;
    private Collection<? extends SinglePredictionRunnable> tasks;

    protected PredictionSetup(Preferences prefs) {
        this.prefs = prefs;
    }

    /** Reads the subclass's own wizard data. */
    protected abstract void loadData(Preferences prefs);

    protected abstract void saveData(Preferences prefs);

    protected abstract boolean isDataValid();

    /** One task per series, built from the draws {@link #getDrawFilter()} selects. */
    protected abstract Collection<? extends SinglePredictionRunnable> createTasks();

    public DrawFilter getDrawFilter() {
        return drawFilter;
    }

    public Predictor getPredictor() {
        return predictor;
    }

    /** The tasks for the choices made in the wizard, created once. */
    public synchronized Collection<? extends SinglePredictionRunnable> getTasks() {
        if (null == tasks) {
            tasks = createTasks();
        }
        return tasks;
    }

    /** Restores the stored predictor (or takes the first registered one) and the subclass data. */
    void load() {
        String name = prefs.get(KEY_PREDICTOR, null);
        for (Predictor p : Lookup.getDefault().lookupAll(Predictor.class)) {
            if (null == predictor || p.getClass().getName().equals(name)) {
                predictor = p;
            }
        }
        loadData(prefs);
    }

    /** Takes the wizard's choices and stores them. */
    synchronized void finish(DrawFilter filter, Predictor chosen) {
        drawFilter = filter;
        predictor = chosen;
        tasks = null;
        prefs.put(KEY_PREDICTOR, chosen.getClass().getName());
        saveData(prefs);
    }
}
