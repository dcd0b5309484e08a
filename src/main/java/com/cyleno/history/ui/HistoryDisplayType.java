package com.cyleno.history.ui;

import org.openide.util.NbBundle;

/**
 * How history cells are shown: the history value, its difference, or both.
 */
public enum HistoryDisplayType {

    HistoryAndDifference,
    HistoryOnly,
    DifferenceAndHistory,
    DifferenceOnly;

    @Override
    public String toString() {
        return NbBundle.getMessage(HistoryDisplayType.class, "DisplayType_" + name()); //NOI18N
    }
}
