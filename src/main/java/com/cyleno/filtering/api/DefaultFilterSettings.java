package com.cyleno.filtering.api;

/**
 * The rows a user selected in a statistics result table, one selection per property
 * (e.g. per history level); filters initialize themselves from it in
 * {@link FilterSettings#applyDefaults(DefaultFilterSettings)}.
 */
public final class DefaultFilterSettings {

    private final int[][] selectedRows;

    public DefaultFilterSettings(int[][] selectedRows) {
        this.selectedRows = new int[selectedRows.length][];
        for (int i = 0; i < selectedRows.length; i++) {
            this.selectedRows[i] = null == selectedRows[i] ? new int[0] : selectedRows[i].clone();
        }
    }

    /** The selected rows of the given property, an empty array if none. */
    public int[] getSelectedRows(int propertyIndex) {
        if (propertyIndex < 0 || propertyIndex >= selectedRows.length) {
            return new int[0];
        }
        return selectedRows[propertyIndex].clone();
    }
}
