/*
 * Shows one row per level from EstimatesTableModel and sends the min and max columns to two
 * spinner objects that serve as both editor and renderer, and the lock column to a lock editor. A
 * check-box edit on a selected row is copied to every other selected row, and plain clicks on the
 * check-box columns leave the selection alone so that this works. The transfer handler copies
 * every level from EstimatesManager as separated text and pastes text in several layouts back
 * through setRange. The showingSums flag, set through setShowSums, switches the spinners, copy,
 * paste and tooltips between plain diffs and latest sum plus diff.
 */
package com.cyleno.history.ui.estimates;

import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.impl.EstimatesManager;
import com.cyleno.history.ui.Utils;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.TableCellDecorator;
import com.cyleno.ui.impl.Utilities;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * The table used to visualize estimates.
 */

class EstimatesTable extends ExtendedTable {

    /**
     * Returned both by getCellEditor and by getCellRenderer for the min column, so its show-sums
     * state changes what is drawn as well as what is edited.
     */
    private final SpinnerCellEditor minEditor;

    private final SpinnerCellEditor maxEditor;

    private final LockCellEditor lockEditor = new LockCellEditor();

    /**
     * When true, values are shown, copied and pasted as absolute sums (latest sum plus diff)
     * rather than as diffs; it starts false.
     */
    private boolean showingSums = false;

    EstimatesTable(EstimatesTableModel model) {
        super(model);

        minEditor = new SpinnerCellEditor(true);
        maxEditor = new SpinnerCellEditor(false);

        setCellDecorators(new TableCellDecorator[]{new MyDecorator()});
        // Rows are 12 pixels taller than the look-and-feel default.
        setRowHeight(getRowHeight() + 12);

        setTransferHandler(new MyTransferHandler());
    }

    /**
     * Columns cannot be dragged to new places, which keeps view and model column indexes equal;
     * the first column's width is set only once the model reports columns.
     */
    @Override
    protected JTableHeader createTableHeader() {
        JTableHeader header = super.createTableHeader();
        header.setReorderingAllowed(false);

        if (getColumnCount() > 0) {
            getColumnModel().getColumn(0).setWidth(getRowHeight());
        }

        return header;
    }

    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        return super.prepareEditor(editor, row, column);
    }

    /**
     * Each of the three special columns gets one shared editor instance for every row; any other
     * column uses the default editor for its class.
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {

        int col = convertColumnIndexToModel(column);

        if (col == EstimatesTableModel.COL_MIN) {
            return minEditor;
        } else if (col == EstimatesTableModel.COL_MAX) {
            return maxEditor;
        } else if (col == EstimatesTableModel.COL_LOCK) {
            return lockEditor;
        }
        return super.getCellEditor(row, column);
    }

    /**
     * Mirrors getCellEditor, so the spinners and the lock editor also paint the cells that are not
     * being edited.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {

        int col = convertColumnIndexToModel(column);

        if (col == EstimatesTableModel.COL_MIN) {
            return minEditor;
        } else if (col == EstimatesTableModel.COL_MAX) {
            return maxEditor;
        } else if (col == EstimatesTableModel.COL_LOCK) {
            return lockEditor;
        }
        return super.getCellRenderer(row, column);
    }

    /**
     * Any edit in progress is cancelled, so its typed value is dropped instead of being committed,
     * before both spinners switch mode; repaint then redraws every cell in the new mode.
     */
    void setShowSums(boolean sums) {
        showingSums = sums;

        TableCellEditor editor = getCellEditor();
        if (isEditing() && null != editor) {
            editor.cancelCellEditing();
        }

        maxEditor.setShowSums(sums);
        minEditor.setShowSums(sums);

        repaint();
    }

    /**
     * A Boolean in the level or lock column is written to the model first; if any cell of that row
     * is selected, the same value goes to every other row that has a selected cell. Example: with
     * rows 1, 2 and 4 selected, ticking lock on row 2 locks all three, while ticking it on an
     * unselected row 5 locks only row 5. Any other value takes the normal path.
     */
    @Override
    public void setValueAt(Object aValue, int row, int column) {

        int col = convertColumnIndexToModel(column);

        if ((EstimatesTableModel.COL_LEVEL == col || (EstimatesTableModel.COL_LOCK == col)) &&
                aValue instanceof Boolean) {

            getModel().setValueAt(aValue, row, column);

            boolean isThisRowSelected = false;
            // A row counts as selected if any one of its cells is selected.
            for (int i = 0; i < getColumnCount(); i++) {

                if (isCellSelected(row, i)) {

                    isThisRowSelected = true;
                    break;
                }
            }

            for (int i = 0; isThisRowSelected && i < getRowCount(); i++) {
                if (i != row) {

                    boolean isSelected = false;
                    for (int j = 0; j < getColumnCount(); j++) {
                        if (isCellSelected(i, j)) {
                            isSelected = true;
                            break;
                        }
                    }

                    if (isSelected) {
                        getModel().setValueAt(aValue, i, column);
                    }
                }
            }

        } else {
            super.setValueAt(aValue, row, column);
        }
    }

    /**
     * Without extend, a click on a check-box column keeps the current selection, so setValueAt can
     * apply the click to every selected row; shift-extended clicks still change the selection.
     */
    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        if ((EstimatesTableModel.COL_LEVEL == columnIndex || (EstimatesTableModel.COL_LOCK == columnIndex)) &&
                !extend) {
            // clicks on the check box columns keep the current selection.
        } else {
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
        }
    }

    /**
     * Unselected cells get the control background when they are read-only or in the level
     * check-box column, and the table background otherwise; selected cells keep the renderer's
     * colours.
     */
    private class MyDecorator extends TableCellDecorator {

        public void decorate(JComponent renderer,
                             Object value,
                             int row,
                             int col,
                             ExtendedTableModel model,
                             boolean focused,
                             boolean selected) {

            if (!selected) {
                if (!model.isCellEditable(row, col) || col == EstimatesTableModel.COL_LEVEL) {
                    renderer.setBackground(Utilities.getControlBackground());
                } else {
                    renderer.setBackground(UIManager.getColor("Table.background"));
                }
            }
        }

        /**
         * Only the level-name cell has a tooltip; the row index is used as the level, and diff is
         * the latest sum minus the previous one. Example: latest 120 and previous 115 give diff 5,
         * which Utils.formatDifference formats; showingSums picks the message and the order of sum
         * and diff.
         */
        public String getTooltipText(ExtendedTable table, ExtendedTableModel model, int row, int col) {

            if (!(model instanceof EstimatesTableModel)) {
                return null;
            }

            if (col != EstimatesTableModel.COL_LEVEL_NAME) {
                return null;
            }

            final HistoryCalculator hc = EstimatesManager.getDefault().getHistoryCalculator();

            final SumHistory sums = hc.getLatestSums();
            final SumHistory previous = hc.getPreviousSums();

            final int sum = sums.getSum(row);
            final int diff = sum - previous.getSum(row);

            if (showingSums) {
                return NbBundle.getMessage(LevelDetailsComponent.class, "Lbl_LATEST_SUM", sum, Utils.formatDifference(diff));
            } else {
                return NbBundle.getMessage(LevelDetailsComponent.class, "Lbl_LATEST_DIFF", Utils.formatDifference(diff), sum);
            }
        }
    }

    /**
     * Accepts plain string data and offers copy as its only source action.
     */
    private class MyTransferHandler extends TransferHandler {

        @Override
        public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {

            for (int i = 0; i < transferFlavors.length; i++) {
                if (DataFlavor.stringFlavor.equals(transferFlavors[i])) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getSourceActions(JComponent c) {
            return COPY;
        }

        /**
         * Returns importString's result when string data can be read; a missing flavor or a read
         * error ends in a beep and false.
         */
        @Override
        public boolean importData(JComponent comp, Transferable t) {

            if (canImport(comp, t.getTransferDataFlavors())) {

                try {

                    String str = (String) t.getTransferData(DataFlavor.stringFlavor);
                    return importString(str);

                } catch (UnsupportedFlavorException ufE) {
                } catch (IOException ioE) {
                }
            }

            Toolkit.getDefaultToolkit().beep();
            return false;
        }

        /**
         * The field separator comes from the module preference "textFileOutputFieldSeparator",
         * with a comma as the default. Each level from 0 to the manager's depth gives one line:
         * enabled mark, level index, min, max, range and locked mark, with lines joined by the
         * system line separator and none after the last. Example: an enabled, unlocked level 0
         * with min -3 and max 2 gives "X,0,-3,+2,5," in diff mode, or "X,0,97,102,5," in sums mode
         * when its latest sum is 100.
         */
        @Override
        protected Transferable createTransferable(JComponent c) {

            final String separator = NbPreferences.forModule(TicketOutputStream.class).get("textFileOutputFieldSeparator", ",");

            if (c == EstimatesTable.this) {

                // Initial capacity assumes about ten characters per cell.
                final StringBuilder buffer = new StringBuilder(EstimatesTable.this.getColumnCount() * EstimatesTable.this.getRowCount() * 10);

                final EstimatesManager em = EstimatesManager.getDefault();

                for (int i = 0; i < em.getDepth(); i++) {

                    buffer.append(em.isEnabled(i) ? "X" : "");
                    buffer.append(separator);

                    buffer.append(i);
                    buffer.append(separator);

                    final int min = em.getMinDiff(i);
                    final int max = em.getMaxDiff(i);

                    if (showingSums) {

                        final int latestSum = em.getHistoryCalculator().getLatestSums().getSum(i);

                        buffer.append(latestSum + min);
                        buffer.append(separator);
                        buffer.append(latestSum + max);

                    } else {

                        if (min > 0) {
                            buffer.append('+');
                        }

                        buffer.append(min);
                        buffer.append(separator);

                        if (max > 0) {
                            buffer.append('+');
                        }

                        buffer.append(max);
                    }
                    buffer.append(separator);

                    // The range is max minus min in both modes, because adding the same latest sum
                    // to both bounds leaves it unchanged.
                    buffer.append(em.getMaxDiff(i) - em.getMinDiff(i));
                    buffer.append(separator);

                    buffer.append(em.isLocked(i) ? "X" : "");

                    if (i < em.getDepth() - 1) {
                        buffer.append(System.getProperty("line.separator"));
                    }
                }

                return new StringSelection(buffer.toString());
            }

            return super.createTransferable(c);
        }

        /**
         * Rows are split on LF or CRLF. For a single line, tokens are split on whitespace, comma,
         * semicolon or colon. With at least two tokens per table row, they are read as pairs: the
         * first token is used, unless in sums mode the second starts with "(" or in diff mode it
         * starts with "[". The chosen value, with brackets and a leading "+" removed, becomes both
         * min and max of level i/2. Example: "5 (105) -2 (98)" in sums mode sets level 0 to 105
         * and level 1 to 98.
         */
        protected boolean importString(String data) {

            final String[] rows = data.split("\n|\r\n");

            if (rows.length == 1) {

                // all values in one line.

                final String[] cols = rows[0].split("\\s+|,|;|:");

                if (cols.length >= getRowCount() * 2) {

                    // values come in pairs per level; pick the one matching the current display.

                    for (int i = 0; i < getRowCount() * 2; i += 2) {

                        String val = cols[i];
                        if (showingSums) {
                            if (cols[i + 1].startsWith("(")) {
                                val = cols[i + 1];
                            }
                        } else {

                            if (cols[i + 1].startsWith("[")) {
                                val = cols[i + 1];
                            }
                        }

                        val = val.trim();
                        val = val.replaceAll("\\[", "");
                        val = val.replaceAll("\\]", "");
                        val = val.replaceAll("\\(","");
                        val = val.replaceAll("\\)","");
                        val = val.trim();

                        if (val.startsWith("+")) {
                            val = val.substring(1);
                        }

                        setValue(i / 2, true, val);
                        setValue(i / 2, false, val);
                    }

                } else {

                    // one value per level, used as both min and max.

                    for (int i = 0; i < cols.length && i < getRowCount(); i++) {

                        String val = cols[i].trim();
                        val = val.replaceAll("\\[", "");
                        val = val.replaceAll("\\]", "");
                        val = val.replaceAll("\\(","");
                        val = val.replaceAll("\\)","");
                        val = val.trim();
                        if (val.startsWith("+")) {
                            val = val.substring(1);
                        }

                        setValue(i, true, val);
                        setValue(i, false, val);

                    }

                }

            } else if (rows.length > 2 || rows.length == getRowCount() && rows[0].split("\t|,|;| ").length >= 5) {
                // one level per row (also this table's copy of two levels): first cell min, second cell max

                for (int i = 0; i < rows.length && i < getRowCount(); i++) {
                    final String[] cols = rows[i].split("\t|,|;| ");
                    // a row copied from this table: enabled, level, min, max, range, locked
                    final int first = cols.length >= 5 ? 2 : 0;
                    if (cols.length > first) {
                        setValue(i, true, cols[first]);
                    }
                    if (cols.length > first + 1) {
                        setValue(i, false, cols[first + 1]);
                    }
                }

            } else if (rows.length == 2) {
                // row 1: min values, row 2: max values

                final String[] min = rows[0].split("\t|,|;| ");

                for (int i = 0; i < min.length && i < getRowCount(); i++) {
                    setValue(i, true, min[i]);
                }

                final String[] max = rows[1].split("\t|,|;| ");
                for (int i = 0; i < max.length && i < getRowCount(); i++) {
                    setValue(i, false, max[i]);
                }
            }

            // Returns true even if no value parsed, so a paste of unusable text does not beep.
            return true;
        }

        /**
         * Rows at or past the manager's depth are ignored, and text that is not an integer, null
         * included, makes parseInt throw and is dropped silently. In sums mode the level's latest
         * sum is subtracted to turn the value back into a diff; for example, with latest sum 100,
         * pasting 97 stores -3. Pasting one value as min and then as max leaves a range of zero,
         * because the second call reads the min the first call just set.
         */
        protected void setValue(int row, boolean min, String value) {

            if (null != value) {
                value = value.trim();
            }
            
            final EstimatesManager em = EstimatesManager.getDefault();

            if (row >= em.getDepth()) {
                return;
            }

            try {

                int num = Integer.parseInt(value);

                // The other bound is read before setRange, so it is kept as it is.
                final int otherValue = min ? em.getMaxDiff(row) : em.getMinDiff(row);

                if (showingSums) {

                    int latestSum = em.getHistoryCalculator().getLatestSums().getSum(row);
                    num -= latestSum;
                }

                if (min) {
                    em.setRange(row, num, otherValue);
                } else {
                    em.setRange(row, otherValue, num);
                }

            } catch (NumberFormatException nfE) {
            }
        }
    }
}
