package com.cyleno.stats.api;

import com.cyleno.core.api.TicketConfig;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.HelpCtx;

/**
 * A named, described group of evaluators, usually one per column or history level.
 */
public abstract class EvaluatorFactory<T extends Evaluator> {

    private static final ChangeSupport REFRESH = new ChangeSupport(EvaluatorFactory.class);

    private final String displayName;
    private final String description;
    private final HelpCtx helpCtx;

    protected EvaluatorFactory(String displayName, String description, HelpCtx helpCtx) {
        this.displayName = displayName;
        this.description = description;
        this.helpCtx = helpCtx;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public HelpCtx getHelpCtx() {
        return helpCtx;
    }

    public abstract T[] createEvaluators(TicketConfig config);

    public abstract boolean isSupported(TicketConfig config);

    /** False when the evaluators need a licence that is not valid. */
    public boolean checkLicense() {
        return true;
    }

    /** Tells the hosts that evaluator definitions changed, so they call {@link #createEvaluators} again. */
    public static void fireRefreshRequest() {
        REFRESH.fireChange();
    }

    public static void addRefreshListener(ChangeListener l) {
        REFRESH.addChangeListener(l);
    }

    public static void removeRefreshListener(ChangeListener l) {
        REFRESH.removeChangeListener(l);
    }
}
