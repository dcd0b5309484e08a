package com.cyleno.ui.impl;

import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.wn.Draw;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Holds the "what-if" draw, a hypothetical next draw; fires "whatIfDraw" when it changes.
 * Cleared when the lottery closes. EDT only.
 */
public final class WhatIfProvider {

    private static final WhatIfProvider DEFAULT = new WhatIfProvider();

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private Draw draw;

    private WhatIfProvider() {
        LotteryManager.getDefault().addListener(new LotteryListener() {
            @Override
            public void lotteryOpened() {
                setDraw(null);
            }

            @Override
            public boolean lotteryClosing(boolean isAppClosing, String reason) {
                setDraw(null);
                return true;
            }

            @Override
            public void lotteryClosed() {
                setDraw(null);
            }
        });
    }

    public static WhatIfProvider getDefault() {
        return DEFAULT;
    }

    public void addListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    /** The what-if draw, null if none. */
    public Draw getDraw() {
        return draw;
    }

    /** Sets the what-if draw (null clears it) and fires "whatIfDraw" with the new draw when it changes. */
    public void setDraw(Draw d) {
        Draw old = draw;
        draw = d;
        if (old != d) {
            changes.firePropertyChange("whatIfDraw", old, d);
        }
    }
}
