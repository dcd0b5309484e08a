package com.cyleno.ui.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Rendering hints attached to evaluated values, e.g. "hint_title" (String),
 * "hint_horizontal_alignment" (Integer, a SwingConstants value) and "hint_monospaced_font" (Boolean).
 */
public final class PresentationHints {

    private final Map<String, Object> hints = new HashMap<String, Object>();

    private PresentationHints() {
    }

    /** A new, empty set of hints. */
    public static PresentationHints create() {
        return new PresentationHints();
    }

    public void setHint(String key, Object value) {
        hints.put(key, value);
    }
}
