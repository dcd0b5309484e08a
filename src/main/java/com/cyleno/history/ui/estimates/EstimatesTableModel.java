/*
 * Exposes the EstimatesManager singleton as a table, with one row per level and six columns; every
 * read and write goes straight to the manager and no values are cached here. The row count comes
 * from the history calculator's settings depth. resume registers the property listener and suspend
 * removes it: a "history" change reloads the whole table, and a "level" change redraws one row, or
 * every row when the level is negative.
 */
package com.cyleno.history.ui.estimates;

import com.cyleno.history.impl.EstimatesManager;
import com.cyleno.ui.impl.ExtendedTableModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;

import org.openide.util.NbBundle;

/**
 * The <code>TableModel</code> used by the estimates-table.
 */

class EstimatesTableModel extends ExtendedTableModel {

    private final EstimatesManager em = EstimatesManager.getDefault();

    /**
     * The "level" event is expected to carry an Integer as its new value.
     */
    private final PropertyChangeListener changeListener = new PropertyChangeListener() {

        public void propertyChange(PropertyChangeEvent evt) {

            if ("history".equals(evt.getPropertyName())) {
                fireTableDataChanged();

            } else if ("level".equals(evt.getPropertyName())) {
                final int level = ((Integer) evt.getNewValue()).intValue();
                onLevelChange(level);
            }
        }
    };

    static final int COL_LEVEL = 0;

    static final int COL_LEVEL_NAME = 1;

    static final int COL_MIN = 2;

    static final int COL_MAX = 3;

    static final int COL_RANGE = 4;

    static final int COL_LOCK = 5;

    public int getRowCount() {
        return em.getHistoryCalculator().getSettings().getDepth();
    }

    public int getColumnCount() {
        return 6;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        switch (columnIndex) {

            case COL_LEVEL:
                return em.isEnabled(rowIndex);

            // Swing draws the "<html>" prefix as markup: the name is bold, and disabled levels are
            // also struck through.
            case COL_LEVEL_NAME:

                String name = "<html><b>";

                if (!em.isEnabled(rowIndex)) {
                    name += "<s>";
                }

                return name + rowIndex;

            case COL_MIN:
                return em.getMinDiff(rowIndex);

            case COL_MAX:
                return em.getMaxDiff(rowIndex);

            // The range is derived from the two bounds on every read and is never stored, which is
            // why it is not editable.
            case COL_RANGE:
                return em.getMaxDiff(rowIndex) - em.getMinDiff(rowIndex);

            case COL_LOCK:
                return em.isLocked(rowIndex);
        }

        return null;
    }

    void resume() {
        em.addPropertyChangeListener(changeListener);
    }

    void suspend() {
        em.removePropertyChangeListener(changeListener);
    }

    @Override
    public int getHorizontalTextAlignment(int columnIndex) {

        if (columnIndex != COL_LEVEL && columnIndex != COL_LEVEL_NAME) {
            return SwingConstants.RIGHT;
        }

        return SwingConstants.LEFT;
    }

    /**
     * The two check-box columns keep a fixed width.
     */
    public boolean isColumnResizable(int columnIndex) {
        return columnIndex != COL_LEVEL && columnIndex != COL_LOCK;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {

        switch (columnIndex) {

            case COL_LOCK:
            case COL_LEVEL:
                return Boolean.class;

            case COL_LEVEL_NAME:
                return String.class;
        }

        return Integer.class;
    }

    /**
     * The level check-box column, like the lock column, falls through to an empty header.
     */
    @Override
    public String getColumnName(int column) {

        switch (column) {


            case COL_LEVEL_NAME:
                return NbBundle.getMessage(EstimatesTableModel.class, "Col_LEVEL");

            case COL_MIN:
                return NbBundle.getMessage(EstimatesTableModel.class, "Col_MIN");

            case COL_MAX:
                return NbBundle.getMessage(EstimatesTableModel.class, "Col_MAX");

            case COL_RANGE:
                return NbBundle.getMessage(EstimatesTableModel.class, "Col_RANGE");
        }

        return "";
    }

    /**
     * The check-box columns are always editable, so a locked or disabled level can still be
     * unlocked or enabled; min and max are editable only for a level that is enabled and not
     * locked.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {

        return columnIndex == COL_LEVEL ||
                columnIndex == COL_LOCK ||

                (columnIndex != COL_RANGE &&
                columnIndex != COL_LEVEL_NAME &&
                em.isEnabled(rowIndex) &&
                !em.isLocked(rowIndex));
    }

    /**
     * Min and max expect Integer values, and each one writes its own bound while reading the other
     * from the manager; lock expects a Boolean.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        switch (columnIndex) {

            case COL_LEVEL:
                if (aValue instanceof Boolean) {
                    em.setEnabled(rowIndex, ((Boolean) aValue).booleanValue());
                }
                break;

            case COL_MIN: {

                int min = ((Integer) aValue).intValue();
                em.setRange(rowIndex, min, em.getMaxDiff(rowIndex));
                break;
            }
            case COL_MAX: {

                int max = ((Integer) aValue).intValue();
                em.setRange(rowIndex, em.getMinDiff(rowIndex), max);
                break;
            }
            case COL_LOCK:
                em.setLocked(rowIndex, ((Boolean) aValue).booleanValue());
                break;
        }
    }

    /**
     * A negative level stands for every row, so all rows are reported as updated.
     */
    private void onLevelChange(int level) {

        if (level >= 0) {
            fireTableRowsUpdated(level, level);
        } else {
            fireTableChanged(new TableModelEvent(this, 0, getRowCount() - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
        }
    }

    @Override
    public int getPreferredColumnWidth(int columnIndex) {
        if (columnIndex == COL_LEVEL || columnIndex == COL_LOCK) {
            // Each call builds a throwaway JTable just to read the default row height, then adds
            // 10 pixels.
            return new JTable().getRowHeight() + 10;
        }
        return super.getPreferredColumnWidth(columnIndex);
    }
}
