/*
 * Holds images and the drag-and-drop flavor shared by the filtering UI, and builds ready-to-use
 * filter settings from a provider and a ticket config.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.DefaultFilterSettings;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.io.IOException;

import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public final class Utils {

    /**
     * Loaded once, when Utils is first used; FilterSelectorPanel uses IMG_DEFAULT_FILTER for
     * providers without an icon.
     */
    public static final Image IMG_PKG_FILTER = ImageUtilities.loadImage("com/cyleno/filtering/resources/filterPackage.png");
    public static final Image IMG_DEFAULT_FILTER = ImageUtilities.loadImage("com/cyleno/filtering/resources/defaultFilter.png");
    public static final Image IMG_HISTORY_FILTER = ImageUtilities.loadImage("com/cyleno/filtering/resources/historyFilter.png");

    /** Flavor of a dragged {@link FilterProvider}. */
    public static final DataFlavor FILTER_PROVIDER_DATA_FLAVOR = new DataFlavor(FilterProvider.class, NbBundle.getMessage(Utils.class, "LBL_FilterProviderFlavor"));

    private Utils() {
    }

    /**
     * New settings from the provider, with the ticket config set, initialized and with
     * the stored defaults applied; null if the provider does not support the config or fails.
     */
    public static FilterSettings createFilterSettings(FilterProvider provider, TicketConfig config) {
        FilterSettings settings;
        try {
            settings = provider.createFilterSettings(config);
        } catch (IOException ex) {
            // A provider failure is logged and turned into null, the same result as an unsupported
            // config.
            Exceptions.printStackTrace(ex);
            return null;
        }
        if (null != settings) {
            // The ticket config is set before initialize, and stored defaults are applied last,
            // after initialize.
            Accessor.DEFAULT.setTicketConfig(settings, config);
            Accessor.DEFAULT.initialize(settings, config);
            String id = Accessor.DEFAULT.getDefaultSettingsId(provider);
            // A provider without a default-settings id skips the storage lookup, and an id with
            // nothing stored also applies nothing.
            DefaultFilterSettings defaults = null == id ? null : FilterStorage.getDefault().get(id);
            if (null != defaults) {
                Accessor.DEFAULT.applyDefaults(settings, defaults);
            }
        }
        return settings;
    }
}
