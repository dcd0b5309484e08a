/*
 * A one-column, non-resizable table model with one row per index of the translator's number range
 * (getRowCount returns translator.getNumberRange()), centred, with column widths taken from the
 * header model. Every row-based accessor first passes its row through
 * historyTable.convertRowIndexToModel, so these rows follow the history table's sort order. A
 * ticket set via setHighlight marks the rows matched by its unmasked main numbers. The decorator
 * built by createNumberColoringDecorator paints each row's background with the current
 * NumberColoring colour for that row's number and pool.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.Ticket;
import com.cyleno.history.impl.TicketNumberTranslator;
import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.TableCellDecorator;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

class PoolNumbersModel extends ExtendedTableModel 
        implements
        TableCellHighlight 
    {
    private final TicketNumberTranslator translator;
    private final ExtendedTableModel headerModel;
    private final JTable historyTable;

    /**
     * Ticket whose numbers are highlighted; null means no row is highlighted, which is also the
     * state after construction.
     */
    private Ticket highlight;
    
    
    public PoolNumbersModel (
        TicketNumberTranslator translator, 
        ExtendedTableModel headerModel,
        JTable historyTable) 
        {
        this.translator = translator;
        this.headerModel = headerModel;
        this.historyTable = historyTable;
        }
    
    
    @Override
    public boolean isColumnResizable(int columnIndex) {
        return false;
        }

    @Override
    public int getRowCount() {
        return translator.getNumberRange();
        }

    @Override
    public int getColumnCount() {
        return 1;
        }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row arrives in the history table's view order and is mapped to a model index before
        // lookup, so a sorted history table reorders this column in step.
        rowIndex = historyTable.convertRowIndexToModel(rowIndex);
        return translator.toString(rowIndex);
        }

    @Override
    public int getHorizontalTextAlignment(int columnIndex) {
        return SwingConstants.CENTER;
        }

    @Override
    public int getColumnWidth(int columnIndex) {
        return headerModel.getColumnWidth(columnIndex);
        }

    public boolean isHighlighted(int row, int column) {
        row = historyTable.convertRowIndexToModel(row);
        if (null == highlight) {
            return false;
            }
        
        // Masked positions are skipped, and each other main number is translated with the pool id
        // of its position. For example, if translate returns 6 for the number at position 0, then
        // row 6 is highlighted and every other row stays plain.
        for (int i = 0; i < highlight.getMainNumberCount(); ++i) {
            if (!highlight.isMaskedAt(i)) {
                int num = highlight.getNumberAt(i);
                int translatedNumber = translator.translate(num, translator.getPoolIdAt(i));
                if (translatedNumber == row) {
                    return true;
                    }
                }
            }
        
        return false;
        }

    public void setHighlight(Ticket highlight) {
        this.highlight = highlight;
        // A full data change makes the table query isHighlighted again for every row, so the old
        // highlight is cleared as well.
        fireTableDataChanged();
        }

    @Override
    public String getColumnName(int column) {
        if (0 == column) {
            return NbBundle.getMessage(PoolNumbersModel.class, "Col_NUMBER");
            }
        // Any column other than 0 falls back to the superclass name.
        return super.getColumnName(column);
        }

    
    TableCellDecorator createNumberColoringDecorator() {
        TableCellDecorator res = new TableCellDecorator() {
            public void decorate(
                JComponent renderer, 
                Object value, 
                int modelRow, 
                int modelCol, 
                ExtendedTableModel model, 
                boolean focused, 
                boolean selected) {
                
                // decorate also receives a view row and converts it through historyTable, just
                // like the accessors, so colouring matches the displayed number.
                modelRow = historyTable.convertRowIndexToModel(modelRow); 
                int num = translator.getNumberForIndex(modelRow);
                String poolId = translator.getPoolIdForIndex(modelRow);
                Color color = NumberColoring.getCurrent().getColor(num, poolId);
                renderer.setBackground(color);
                }
            };
        
        return res;
        }

    /**
     * Both helpers take view rows and convert them before asking the translator, in the same way
     * as getValueAt.
     */
    int getNumberAt(int row) {
        row = historyTable.convertRowIndexToModel(row);
        return translator.getNumberForIndex(row);
        }

    String getPoolIdAt(int row) {
        row = historyTable.convertRowIndexToModel(row);
        return translator.getPoolIdForIndex(row);
        }
    }
