/*
 * Applies the hints of an ExtendedTableModel when columns are built and on every rendered cell,
 * and runs the decorators after JTable's own renderer setup. Tooltips come from the first
 * decorator that returns one. An instance initializer installs a transfer handler that exports the
 * selected cells as tab-separated text, reached by Ctrl+C and by the copy action key. With another
 * model type the hint and decorator steps are skipped.
 */
package com.cyleno.ui.impl;

import java.awt.Component;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.DefaultEditorKit;

/**
 * A table that applies the hints of an {@link ExtendedTableModel} (alignment, widths, resizable columns)
 * and lets {@link TableCellDecorator}s adjust renderers and provide tooltips. Works with plain models too.
 */
public class ExtendedTable extends JTable {

    private TableCellDecorator[] decorators = new TableCellDecorator[0];

    {
        // Runs for both constructors, after JTable's constructor.
        setTransferHandler(new CopyTransferHandler());
        // Edit > Copy: the window system looks this key up in the focused component's action map
        getActionMap().put(DefaultEditorKit.copyAction, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Passed on with this table as source, since the TransferHandler copy action
                // exports from the event's source component.
                TransferHandler.getCopyAction().actionPerformed(new ActionEvent(ExtendedTable.this, e.getID(), e.getActionCommand()));
            }
        });
    }

    public ExtendedTable() {
    }

    public ExtendedTable(TableModel m) {
        super(m);
    }

    /** Decorators applied in the given order after the default renderer preparation. */
    public void setCellDecorators(TableCellDecorator... d) {
        // Copied so later changes to the caller's array have no effect here; repaint shows the new
        // decorators.
        decorators = d.clone();
        repaint();
    }

    /** Creates the table header; called during construction, so subclasses must not rely on their fields. */
    protected JTableHeader createTableHeader() {
        return new JTableHeader(columnModel);
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        // JTable's constructor calls this method, which routes to the overridable
        // createTableHeader.
        return createTableHeader();
    }

    @Override
    public void createDefaultColumnsFromModel() {
        // JTable calls this again after each structure change of the model, so the width hints are
        // reapplied to the new columns.
        super.createDefaultColumnsFromModel();
        if (!(getModel() instanceof ExtendedTableModel)) {
            return;
        }
        ExtendedTableModel m = (ExtendedTableModel) getModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            TableColumn c = columnModel.getColumn(i);
            // Hints are asked by model index, which can differ from the view index.
            boolean resizable = m.isColumnResizable(c.getModelIndex());
            int w = m.getColumnWidth(c.getModelIndex());
            c.setResizable(resizable);
            if (w > 0) {
                // A fixed column gets min = max = w so it cannot be dragged; a resizable one only
                // starts at w. A width of 0 or less leaves JTable's default.
                if (!resizable) {
                    c.setMinWidth(w);
                    c.setMaxWidth(w);
                }
                c.setPreferredWidth(w);
                c.setWidth(w);
            }
        }
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        if (renderer instanceof DefaultTableCellRenderer) {
            // forget the colours a decorator set for the previous cell
            ((DefaultTableCellRenderer) renderer).setBackground(null);
            ((DefaultTableCellRenderer) renderer).setForeground(null);
        }
        Component res = super.prepareRenderer(renderer, row, column);
        if (!(getModel() instanceof ExtendedTableModel) || !(res instanceof JComponent)) {
            return res;
        }
        ExtendedTableModel m = (ExtendedTableModel) getModel();
        // Alignment and decorators use the model column because the model's hints are indexed that
        // way.
        int modelCol = convertColumnIndexToModel(column);
        if (res instanceof JLabel) {
            ((JLabel) res).setHorizontalAlignment(m.getHorizontalTextAlignment(modelCol));
        }
        if (decorators.length > 0) {
            boolean selected = isCellSelected(row, column);
            // Same rule JTable uses for the focused cell: the table has focus and the cell holds
            // the lead of both the row and the column selection.
            boolean focused = isFocusOwner() && selectionModel.getLeadSelectionIndex() == row
                    && columnModel.getSelectionModel().getLeadSelectionIndex() == column;
            Object value = getValueAt(row, column);
            int modelRow = convertRowIndexToModel(row);
            // The value is read in view coordinates, while row and column are handed over as model
            // indices. Each decorator sees the previous one's changes, and the component is then
            // made opaque so that a background a decorator set gets painted.
            for (TableCellDecorator d : decorators) {
                d.decorate((JComponent) res, value, modelRow, modelCol, m, focused, selected);
            }
            ((JComponent) res).setOpaque(true);
        }
        return res;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int col = columnAtPoint(e.getPoint());
        // The first non-null decorator tip wins; otherwise the renderer's tooltip is used.
        if (row >= 0 && col >= 0 && getModel() instanceof ExtendedTableModel) {
            for (TableCellDecorator d : decorators) {
                String tip = d.getTooltipText(this, (ExtendedTableModel) getModel(), convertRowIndexToModel(row), convertColumnIndexToModel(col));
                if (null != tip) {
                    return tip;
                }
            }
        }
        return super.getToolTipText(e);
    }

    /** Ctrl+C: the selected cells, each row led by its cells in the row header; tab separated. */
    private static class CopyTransferHandler extends TransferHandler {

        @Override
        public int getSourceActions(JComponent c) {
            return COPY;
        }

        @Override
        protected Transferable createTransferable(JComponent c) {
            JTable table = (JTable) c;
            JTable rowHeader = Utilities.getRowHeader(table);
            StringBuilder sb = new StringBuilder();
            for (int r : table.getSelectedRows()) {
                // Rows are joined by a newline, with none after the last.
                sb.append(sb.length() > 0 ? "\n" : "");
                if (null != rowHeader) {
                    for (int col = 0; col < rowHeader.getColumnCount(); col++) {
                        // Each header cell is followed by a tab, keeping it apart from the first
                        // selected cell.
                        sb.append(Utilities.getText(rowHeader, r, col)).append('\t');
                    }
                }
                String sep = "";
                for (int col = 0; col < table.getColumnCount(); col++) {
                    // Unselected cells are skipped with no placeholder: row cells a, b, c with the
                    // first and third selected give "a\tc".
                    if (table.isCellSelected(r, col)) {
                        sb.append(sep).append(Utilities.getText(table, r, col));
                        sep = "\t";
                    }
                }
            }
            return new StringSelection(sb.toString());
        }
    }
}
