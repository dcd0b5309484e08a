package com.cyleno.filtering.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.filtering.impl.Accessor;

import java.io.Serializable;

import org.openide.util.HelpCtx;

/**
 * The configuration of one ticket filter. The host creates it through its
 * {@link FilterProvider}, sets the ticket config, calls {@link #initialize(TicketConfig)}
 * once, lets the user customize it and finally runs the filters it creates.
 */
public abstract class FilterSettings implements Serializable {

    static {
        Accessor.DEFAULT = new AccessorImpl();
    }

    private final String displayName;
    private final transient HelpCtx helpCtx;
    private transient TicketConfig ticketConfig;

    protected FilterSettings(String displayName, HelpCtx helpCtx) {
        this.displayName = displayName;
        this.helpCtx = helpCtx;
    }

    public String getDisplayName() {
        return displayName;
    }

    public HelpCtx getHelpCtx() {
        return null == helpCtx ? HelpCtx.DEFAULT_HELP : helpCtx;
    }

    /** The ticket config these settings are currently used with, null until the host sets it. */
    public final TicketConfig getTicketConfig() {
        return ticketConfig;
    }

    final void setTicketConfig(TicketConfig config) {
        this.ticketConfig = config;
    }

    /** Sets the defaults; the host calls it once, after creation. */
    protected abstract void initialize(TicketConfig config);

    /** Takes over defaults stored under the provider's default settings id; nothing by default. */
    protected void applyDefaults(DefaultFilterSettings defaults) {
    }

    /** One line human-readable description of the settings. */
    public abstract String describe();

    public abstract void validate(FilterValidationResult fvr);

    public abstract FilterCustomizer<?, ?> createCustomizer();

    /** Returns <code>filterCount</code> independent filters, one for each worker thread. */
    public abstract TicketFilter[] createFilters(int filterCount);

    /** False if the filter may not be used without a valid licence. */
    public boolean checkLicense() {
        return true;
    }
}
