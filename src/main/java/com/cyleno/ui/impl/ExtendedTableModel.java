/*
 * Adds per-column hints that ExtendedTable reads: resizability, text alignment and width.
 * getColumnWidth prefers getPreferredColumnWidth and otherwise measures getPrototypeValue and the
 * column name. create builds a Composite that shows a base model's columns followed by extension
 * columns. The Composite routes each column index to its owner and re-fires the base model's
 * events as its own.
 */
package com.cyleno.ui.impl;

import com.cyleno.ui.api.TableModelExtension;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Table model with presentation hints (alignment, column widths) used by {@link ExtendedTable}.
 */
public abstract class ExtendedTableModel extends AbstractTableModel {

    public boolean isColumnResizable(int columnIndex) {
        return true;
    }

    /** SwingConstants alignment of the column's text; numbers trailing, other values leading. */
    public int getHorizontalTextAlignment(int columnIndex) {
        // AbstractTableModel reports Object for every column unless overridden, which gives
        // leading alignment.
        return Number.class.isAssignableFrom(getColumnClass(columnIndex)) ? SwingConstants.TRAILING : SwingConstants.LEADING;
    }

    /** Sample text the column width is measured from, null if none. */
    protected String getPrototypeValue(int columnIndex) {
        return null;
    }

    /** Preferred column width in pixels, values &lt;= 0 let the width be measured. */
    public int getPreferredColumnWidth(int columnIndex) {
        return 0;
    }

    /**
     * The effective column width: the preferred width if set, else measured from the prototype value
     * and the column name with the default table font; 0 without a prototype value.
     */
    public int getColumnWidth(int columnIndex) {
        int w = getPreferredColumnWidth(columnIndex);
        if (w > 0) {
            return w;
        }
        String proto = getPrototypeValue(columnIndex);
        if (null == proto) {
            return 0;
        }
        JLabel label = new JLabel();
        Font font = UIManager.getFont("Table.font");
        // A fresh label only supplies FontMetrics; the look and feel's table font is used when
        // set, the label's own font otherwise.
        FontMetrics fm = label.getFontMetrics(null == font ? label.getFont() : font);
        String name = getColumnName(columnIndex);
        // The wider text plus 10 pixels: a 40-pixel prototype under a 55-pixel name gives 65.
        return Math.max(fm.stringWidth(proto), null == name ? 0 : fm.stringWidth(name)) + 10;
    }

    /** A model showing the columns of <code>base</code> followed by the columns of the extensions. */
    public static ExtendedTableModel create(ExtendedTableModel base, TableModelExtension[] ext) {
        // The array is copied; the extensions themselves are shared.
        return new Composite(base, ext.clone());
    }

    private static final class Composite extends ExtendedTableModel implements TableModelListener {

        private final ExtendedTableModel base;
        private final TableModelExtension[] ext;

        Composite(ExtendedTableModel base, TableModelExtension[] ext) {
            this.base = base;
            this.ext = ext;
            // Registered so changes of the base reach this model's listeners.
            base.addTableModelListener(this);
        }

        @Override
        public void tableChanged(TableModelEvent e) {
            // Re-fired with this model as source, keeping row range, column and type. Base column
            // indices match here because base columns come first, and a HEADER_ROW structure
            // change still rebuilds the table's columns. TableModelExtension has no listener
            // methods, so only base events reach the table.
            fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
        }

        @Override
        public int getRowCount() {
            return base.getRowCount();
        }

        @Override
        public int getColumnCount() {
            // Summed on each call, so extension column counts are read live.
            int res = base.getColumnCount();
            for (TableModelExtension e : ext) {
                res += e.getColumnCount();
            }
            return res;
        }

        /** Returns {extension index, column in it}, extension index -1 for the base model. */
        private int[] locate(int col) {
            // With a base of 3 columns and extensions of 2 and 4: column 1 gives {-1,1}, column 4
            // gives {0,1}, column 6 gives {1,1}, and column 9 is past the end and throws.
            int c = col - base.getColumnCount();
            if (c < 0) {
                return new int[]{-1, col};
            }
            for (int i = 0; i < ext.length; i++) {
                if (c < ext[i].getColumnCount()) {
                    return new int[]{i, c};
                }
                c -= ext[i].getColumnCount();
            }
            throw new IndexOutOfBoundsException("column " + col);
        }

        @Override
        public Object getValueAt(int row, int col) {
            int[] l = locate(col);
            return l[0] < 0 ? base.getValueAt(row, col) : ext[l[0]].getValueAt(row, l[1]);
        }

        @Override
        public String getColumnName(int col) {
            int[] l = locate(col);
            return l[0] < 0 ? base.getColumnName(col) : ext[l[0]].getColumnName(l[1]);
        }

        @Override
        public Class<?> getColumnClass(int col) {
            int[] l = locate(col);
            return l[0] < 0 ? base.getColumnClass(col) : ext[l[0]].getColumnClass(l[1]);
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Extension columns are read-only; setValueAt ignores them as well.
            return col < base.getColumnCount() && base.isCellEditable(row, col);
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            if (col < base.getColumnCount()) {
                base.setValueAt(value, row, col);
            }
        }

        @Override
        public boolean isColumnResizable(int col) {
            // Extension columns are always resizable.
            return col >= base.getColumnCount() || base.isColumnResizable(col);
        }

        @Override
        public int getHorizontalTextAlignment(int col) {
            // Extension columns use the default rule, applied to the extension's own column class
            // through getColumnClass.
            return col < base.getColumnCount() ? base.getHorizontalTextAlignment(col) : super.getHorizontalTextAlignment(col);
        }

        @Override
        protected String getPrototypeValue(int col) {
            return col < base.getColumnCount() ? base.getPrototypeValue(col) : null;
        }

        @Override
        public int getPreferredColumnWidth(int col) {
            return col < base.getColumnCount() ? base.getPreferredColumnWidth(col) : 0;
        }

        @Override
        public int getColumnWidth(int col) {
            // Base columns delegate so the base's own width override and column name apply. For
            // extension columns the inherited measure finds no preferred width and no prototype
            // and returns 0, leaving the table's default width.
            return col < base.getColumnCount() ? base.getColumnWidth(col) : super.getColumnWidth(col);
        }
    }
}
