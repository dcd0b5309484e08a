package com.cyleno.ui.api;

import java.awt.Color;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JTable;

/**
 * The current colouring of lottery numbers, published by one view and used by the number tables.
 * Registered tables are repainted when it changes. EDT only.
 */
public abstract class NumberColoring {

    /** No colouring: every colour is null. */
    public static final NumberColoring NONE = new NumberColoring() {
        @Override
        public Color getColor(int number, String poolId) {
            return null;
        }
    };

    private static NumberColoring current = NONE;
    private static Reference<JTable> source = new WeakReference<JTable>(null);
    private static final Map<JTable, Boolean> TABLES = new WeakHashMap<JTable, Boolean>();

    /** The colour of the number, null for none. */
    public abstract Color getColor(int number, String poolId);

    /** The current colouring, never null. */
    public static NumberColoring getCurrent() {
        return current;
    }

    public static void setCurrent(JTable source, NumberColoring c) {
        NumberColoring.source = new WeakReference<JTable>(source);
        current = null == c ? NONE : c;
        repaintAll();
    }

    public static void register(JTable t) {
        TABLES.put(t, Boolean.TRUE);
    }

    /** Forgets the table; resets the colouring to NONE if that table published it. */
    public static void unregister(JTable t) {
        TABLES.remove(t);
        if (source.get() == t) {
            source = new WeakReference<JTable>(null);
            current = NONE;
            repaintAll();
        }
    }

    private static void repaintAll() {
        for (JTable t : new ArrayList<JTable>(TABLES.keySet())) {
            t.repaint();
        }
    }
}
