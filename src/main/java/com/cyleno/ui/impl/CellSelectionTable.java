/*
 * Keeps its own set of selected cells and answers isCellSelected from it, while JTable's own
 * selection only follows the clicked cell. Clicks, clear, select-all and whole-table model changes
 * rewrite the set and then call selectionChanged. That method fires one value-changed event over
 * all rows through the Notifier model and repaints, so listeners of getSelectionModel hear every
 * change.
 */
package com.cyleno.ui.impl;

import java.awt.Point;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

/**
 * A table with an arbitrary selection of cells: click selects a cell, Ctrl-click toggles it,
 * Shift-click or drag selects the rectangle from the anchor cell. Every change is reported to the
 * listeners of {@link #getSelectionModel()}.
 */
public class CellSelectionTable extends ExtendedTable {

    private Set<Point> cells = new HashSet<Point>();
    /**
     * Copy of cells taken when the anchor was last set. A Ctrl+Shift click rebuilds the rectangle
     * on top of this copy, so dragging back shrinks the rectangle again instead of only growing
     * it.
     */
    private Set<Point> atAnchor = new HashSet<Point>();
    /**
     * Cell of the last plain or Ctrl click; null after a clear, when Shift-click acts as a plain
     * click.
     */
    private Point anchor;

    public CellSelectionTable(TableModel m) {
        super(m);
        setSelectionModel(new Notifier());
        setCellSelectionEnabled(true);
    }

    @Override
    public boolean isCellSelected(int row, int column) {
        return cells.contains(new Point(column, row));
    }

    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        Point p = new Point(column, row);
        if (extend && null != anchor) {
            // The rectangle spans the anchor to the clicked cell: anchor row 1 column 1 and a
            // click at row 3 column 2 select 3 x 2 = 6 cells. The anchor stays put, so each later
            // Shift-click or drag step redraws from it.
            cells = new HashSet<Point>(toggle ? atAnchor : new HashSet<Point>());
            for (int r = Math.min(row, anchor.y); r <= Math.max(row, anchor.y); r++) {
                for (int c = Math.min(column, anchor.x); c <= Math.max(column, anchor.x); c++) {
                    cells.add(new Point(c, r));
                }
            }
        } else {
            if (!toggle) {
                cells.clear();
            }
            if (!cells.remove(p)) {
                cells.add(p);
            }
            anchor = p;
            atAnchor = new HashSet<Point>(cells);
        }
        // Both flags are false so JTable's selection only moves its lead to this cell for keyboard
        // navigation; the set above is what is shown.
        super.changeSelection(row, column, false, false);
        scrollRectToVisible(getCellRect(row, column, false));
        selectionChanged();
    }

    @Override
    public void clearSelection() {
        if (null != cells) { // null while JTable is constructed
            cells.clear();
            anchor = null;
        }
        super.clearSelection();
        selectionChanged();
    }

    @Override
    public void selectAll() {
        cells.clear();
        for (int r = 0; r < getRowCount(); r++) {
            for (int c = 0; c < getColumnCount(); c++) {
                cells.add(new Point(c, r));
            }
        }
        super.selectAll();
        selectionChanged();
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // A null event, a structure change or a change up to Integer.MAX_VALUE covers the whole
        // table, whose cell coordinates may now mean other data, so the selection is dropped;
        // updates of row ranges keep it.
        boolean all = null == e || e.getFirstRow() == TableModelEvent.HEADER_ROW || e.getLastRow() == Integer.MAX_VALUE;
        if (all && null != cells && !cells.isEmpty()) {
            cells.clear();
            anchor = null;
            selectionChanged();
        }
        super.tableChanged(e);
    }

    private void selectionChanged() {
        // Fires for rows 0 to rowCount-1, or 0 to 0 when the table is empty.
        if (getSelectionModel() instanceof Notifier) {
            ((Notifier) getSelectionModel()).fire(Math.max(0, getRowCount() - 1));
        }
        repaint();
    }

    private static final class Notifier extends DefaultListSelectionModel {

        void fire(int lastRow) {
            fireValueChanged(0, lastRow);
        }
    }
}
