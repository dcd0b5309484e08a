package com.cyleno.filtering.api;

import com.cyleno.core.api.TicketConfig;

import java.awt.Image;
import java.io.IOException;
import java.io.Serializable;

import org.openide.util.HelpCtx;

/**
 * A kind of ticket filter: registered in the global lookup or handed to the host directly.
 */
public abstract class FilterProvider implements Serializable {

    private final String displayName;
    private final String description;
    private final transient HelpCtx helpCtx;
    private final transient Image icon;

    protected FilterProvider(String displayName, String description) {
        this(displayName, description, HelpCtx.DEFAULT_HELP);
    }

    protected FilterProvider(String displayName, String description, HelpCtx helpCtx) {
        this(displayName, description, helpCtx, null);
    }

    protected FilterProvider(String displayName, String description, HelpCtx helpCtx, Image icon) {
        this.displayName = displayName;
        this.description = description;
        this.helpCtx = helpCtx;
        this.icon = icon;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public HelpCtx getHelpCtx() {
        return null == helpCtx ? HelpCtx.DEFAULT_HELP : helpCtx;
    }

    /** The provider's icon, null if it has none. */
    public Image getIcon() {
        return icon;
    }

    public abstract boolean isSupported(TicketConfig config);

    /** New settings for the given config, null if the config is not supported. */
    public abstract FilterSettings createFilterSettings(TicketConfig config) throws IOException;

    /** Id under which default settings for this filter are stored, null if none. */
    protected String getDefaultSettingsId() {
        return null;
    }
}
