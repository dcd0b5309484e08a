package com.cyleno.stats.api;

import com.cyleno.core.api.TicketConfig;

import org.openide.util.HelpCtx;

/**
 * Defines an analyzer that builds value histograms over many tickets.
 */
public abstract class IndexAnalyzerFactory {

    private final String displayName;
    private final String description;
    private final HelpCtx helpCtx;

    protected IndexAnalyzerFactory(String displayName, String description, HelpCtx helpCtx) {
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

    public abstract IndexAnalyzer createAnalyzer(TicketConfig config);

    public abstract boolean isSupported(TicketConfig config);

    /** False when the analyzer needs a licence that is not valid. */
    public boolean checkLicense() {
        return true;
    }

    /** A factory whose settings stay fixed while a long analysis runs. */
    public IndexAnalyzerFactory createSnapshot() {
        return this;
    }
}
