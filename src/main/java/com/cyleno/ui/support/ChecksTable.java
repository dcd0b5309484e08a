/*
 * Shows values with a check box each and reads the check states back as indexes, values or flags.
 * The table keeps no state of its own: it reads everything through model(), whose Model holds a
 * copy of the values and a flag array of the same length. The optional Convertor supplies both the
 * label and the tooltip of the value column.
 */
package com.cyleno.ui.support;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * A two-column table: a check box and the label of a value. Values and checks are read from the
 * current {@link Model}.
 */
public class ChecksTable<T> extends JTable {

    private ChecksTable(Model<T> model) {
        super(model);
        // With no header, the table is a plain check list.
        setTableHeader(null);
        setShowGrid(false);
        setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN);
    }

    public static <T> ChecksTable<T> create(Model<T> m) {
        return new ChecksTable<T>(m);
    }

    /** A model with the values at <code>checkedIndexes</code> (may be null) checked. */
    public static <T> Model<T> createModel(T[] values, int[] checkedIndexes) {
        // Indexes outside the array are skipped, and a duplicate index just sets the same flag
        // again.
        boolean[] checks = new boolean[values.length];
        if (null != checkedIndexes) {
            for (int i : checkedIndexes) {
                if (i >= 0 && i < checks.length) {
                    checks[i] = true;
                }
            }
        }
        return new Model<T>(values, checks);
    }

    public static <T> ChecksTable<T> create(T[] values, boolean[] checks) {
        return create(new Model<T>(values, checks));
    }

    public static <T> ChecksTable<T> create(T[] values, boolean[] checks, Convertor<T> c) {
        return create(new Model<T>(values, checks, c));
    }

    /**
     * The cast assumes the model is still the Model given to the constructor.
     */
    @SuppressWarnings("unchecked")
    private Model<T> model() {
        return (Model<T>) getModel();
    }

    @Override
    public void createDefaultColumnsFromModel() {
        super.createDefaultColumnsFromModel();
        if (columnModel.getColumnCount() > 0) {
            TableColumn c = columnModel.getColumn(0);
            // The check box column is capped at row height plus 8 pixels, so the label column
            // takes the rest of the width.
            c.setMaxWidth(getRowHeight() + 8);
            c.setPreferredWidth(getRowHeight() + 8);
        }
    }

    public int[] getCheckedIndexes() {
        boolean[] checks = model().checks;
        // The first pass sizes the result and the second fills it; for checks {true, false, true}
        // the result is [0, 2].
        int count = 0;
        for (boolean b : checks) {
            count += b ? 1 : 0;
        }
        int[] res = new int[count];
        for (int i = 0, j = 0; i < checks.length; i++) {
            if (checks[i]) {
                res[j++] = i;
            }
        }
        return res;
    }

    public List<T> getCheckedValues() {
        List<T> res = new ArrayList<T>();
        for (int i : getCheckedIndexes()) {
            // The indexes are model rows, so the values come straight from the model whatever the
            // view order.
            res.add(model().values[i]);
        }
        return res;
    }

    /** A copy of the check states. */
    public boolean[] getChecks() {
        return model().checks.clone();
    }

    public void setChecks(boolean[] checks) {
        Model<T> m = model();
        // Only the overlapping part is copied: a shorter array leaves the later flags unchanged,
        // and extra entries are ignored.
        System.arraycopy(checks, 0, m.checks, 0, Math.min(checks.length, m.checks.length));
        m.fireTableDataChanged();
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        Model<T> m = model();
        // Tooltips come from the convertor only over the label column (model index 1), and the row
        // is converted to a model index because the view may be sorted.
        if (row >= 0 && null != m.convertor && 1 == convertColumnIndexToModel(columnAtPoint(e.getPoint()))) {
            String tip = m.convertor.getTooltip(m.values[convertRowIndexToModel(row)]);
            if (null != tip) {
                return tip;
            }
        }
        // With no convertor tooltip, the normal renderer tooltip is used.
        return super.getToolTipText(e);
    }

    /** Column 0: the editable check box, column 1: the value's label. */
    public static class Model<T> extends AbstractTableModel {

        private final T[] values;
        private final boolean[] checks;
        private final Convertor<T> convertor;

        public Model(T[] values, boolean[] checks) {
            this(values, checks, null);
        }

        Model(T[] values, boolean[] checks, Convertor<T> convertor) {
            // The flag array always matches the number of values, and missing flags start as
            // false.
            this.values = values.clone();
            this.checks = new boolean[values.length];
            System.arraycopy(checks, 0, this.checks, 0, Math.min(checks.length, values.length));
            this.convertor = convertor;
        }

        @Override
        public int getRowCount() {
            return values.length;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return 0 == column ? Boolean.class : String.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return 0 == column;
        }

        @Override
        public Object getValueAt(int row, int column) {
            if (0 == column) {
                return checks[row];
            }
            // Without a convertor, String.valueOf turns a null value into "null".
            return null == convertor ? String.valueOf(values[row]) : convertor.toString(values[row]);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // Writes to the label column and non-Boolean values are dropped without firing an
            // event.
            if (0 == column && value instanceof Boolean) {
                checks[row] = (Boolean) value;
                fireTableCellUpdated(row, column);
            }
        }
    }

    /** Label and tooltip of a value. */
    public interface Convertor<T> {

        String toString(T obj);

        String getTooltip(T obj);
    }
}
