package com.cyleno.history.ui;

import com.cyleno.core.api.Ticket;

/**
 * Indicates that certain cells in the table may be highlighted.
 */
interface TableCellHighlight {

    /**
     * Called when a new ticket has been fetched.
     * Table will be updated after that.
     * @param t ticket
     */
    void setHighlight(Ticket t);

    /**
     * Checks if the cell at given coordinates is highlighted.
     * @param row number
     * @param column number of an actual draw ball
     * @return yes or no
     */
    boolean isHighlighted(int row, int column);

}
