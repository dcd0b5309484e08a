/*
 * Links two integer spinner models so the minimum never exceeds the maximum. A listener on each
 * model calls adjust. When the order breaks, adjust moves the other model to the changed value,
 * clamped to that model's own bounds. If the clamp still leaves the pair out of order, it pulls
 * the changed model back to the same value. The adjusting flag stops these setValue calls from
 * re-entering adjust.
 */
package com.cyleno.ui.api;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps two integer spinner models ordered: min &lt;= max.
 */
public final class NumberSpinnerPair {

    private final SpinnerNumberModel min;
    private final SpinnerNumberModel max;
    private boolean adjusting;

    private NumberSpinnerPair(SpinnerNumberModel min, SpinnerNumberModel max) {
        this.min = min;
        this.max = max;
    }

    /** Raising min above max raises max, lowering max below min lowers min, within each model's bounds. */
    public static void integerPair(SpinnerNumberModel min, SpinnerNumberModel max) {
        final NumberSpinnerPair pair = new NumberSpinnerPair(min, max);
        min.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                pair.adjust(true);
            }
        });
        max.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                pair.adjust(false);
            }
        });
    }

    private void adjust(boolean minChanged) {
        int lo = min.getNumber().intValue();
        int hi = max.getNumber().intValue();
        if (adjusting || lo <= hi) {
            return;
        }
        adjusting = true;
        try {
            SpinnerNumberModel source = minChanged ? min : max;
            SpinnerNumberModel target = minChanged ? max : min;
            // Example: min raised to 7 while max is 5 and max's upper bound is 6 gives v 6, so max
            // becomes 6, and since 6 < 7 min is set back to 6.
            int v = clamp(target, source.getNumber().intValue());
            target.setValue(v);
            if (minChanged ? v < lo : v > hi) { // the other model's bounds won
                source.setValue(v);
            }
        } finally {
            adjusting = false;
        }
    }

    @SuppressWarnings("unchecked")
    private static int clamp(SpinnerNumberModel m, int v) {
        Comparable<Object> lo = (Comparable<Object>) m.getMinimum();
        Comparable<Object> hi = (Comparable<Object>) m.getMaximum();
        if (null != lo && lo.compareTo(v) > 0) {
            return ((Number) lo).intValue();
        }
        if (null != hi && hi.compareTo(v) < 0) {
            return ((Number) hi).intValue();
        }
        return v;
    }
}
