package com.cyleno.filtering.impl;

import com.cyleno.filtering.api.DefaultFilterSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default filter settings deposited by the statistics views, by id (see
 * <code>FilterProvider.getDefaultSettingsId()</code>). Cleared when they become invalid,
 * e.g. when the history settings change.
 */
public final class FilterStorage {

    private static final FilterStorage DEFAULT = new FilterStorage();

    private final Map<String, DefaultFilterSettings> defaults = new ConcurrentHashMap<String, DefaultFilterSettings>();

    private FilterStorage() {
    }

    public static FilterStorage getDefault() {
        return DEFAULT;
    }

    /** The defaults stored under the id, null if none. */
    public DefaultFilterSettings get(String id) {
        return defaults.get(id);
    }

    public void clear() {
        defaults.clear();
    }
}
