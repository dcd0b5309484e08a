package com.cyleno.stats.api;

import com.cyleno.ui.api.PresentationHints;

/**
 * Title of an analyzer property and the display value of each of its value slots.
 */
public abstract class IndexTranslator {

    private final String label;

    protected IndexTranslator(String label) {
        this.label = label;
    }

    /** A translator whose slot {@code i} shows the value {@code i}. */
    public static IndexTranslator createSimple(String label) {
        return new IndexTranslator(label) {
            @Override
            public Comparable index2value(int valueIndex) {
                return valueIndex;
            }
        };
    }

    public abstract Comparable index2value(int valueIndex);

    public PresentationHints getPresentationHints() {
        return PresentationHints.create();
    }
}
