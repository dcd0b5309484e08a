package com.cyleno.history.ui;

import com.cyleno.history.api.NumberHistory;

/**
 * Table cell value holding a history value and its difference, shown and
 * sorted according to a {@link HistoryDisplayType}.
 */
public final class HistoryDifferenceValue implements Comparable<HistoryDifferenceValue> {

    private final int number;
    private final int history;
    private final int difference;
    private final HistoryDisplayType type;

    /**
     * The history and difference of a pool number at a history level.
     */
    public HistoryDifferenceValue(NumberHistory h, int level, int number, String poolId, HistoryDisplayType type) {
        this(number, h.getHistory(level, number, poolId), h.getDifference(level, number, poolId), type);
    }

    /**
     * @param number the number the value belongs to, used only to order equal values
     */
    public HistoryDifferenceValue(int number, int history, int difference, HistoryDisplayType type) {
        this.number = number;
        this.history = history;
        this.difference = difference;
        this.type = type;
    }

    public int getHistory() {
        return history;
    }

    public int getDifference() {
        return difference;
    }

    private boolean isDifferenceFirst() {
        return type == HistoryDisplayType.DifferenceAndHistory || type == HistoryDisplayType.DifferenceOnly;
    }

    @Override
    public int compareTo(HistoryDifferenceValue o) {
        int res = isDifferenceFirst()
                ? compare(difference, o.difference, history, o.history)
                : compare(history, o.history, difference, o.difference);
        return res != 0 ? res : Integer.compare(number, o.number);
    }

    private static int compare(int a1, int b1, int a2, int b2) {
        int res = Integer.compare(a1, b1);
        return res != 0 ? res : Integer.compare(a2, b2);
    }

    @Override
    public String toString() {
        switch (type) {
            case HistoryOnly:
                return String.valueOf(history);
            case DifferenceAndHistory:
                return Utils.formatDifference(difference) + " (" + history + ")";
            case DifferenceOnly:
                return Utils.formatDifference(difference);
            default:
                return history + " (" + Utils.formatDifference(difference) + ")";
        }
    }
}
