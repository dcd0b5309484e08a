/*
 * Provides a Swing table for editing per-row minimum and maximum diff values and a level check
 * box, with cell-by-cell selection and view column order fixed to the model's. Ctrl+Up and
 * Ctrl+Down step every selected min or max cell by one through setValueAt. Ticking a level check
 * box copies the value to each other row that has a selected cell, but only when the edited row
 * has one too. Copy exports the whole table as separator-delimited text, and paste passes the
 * clipboard string to the model's importString, so paste needs a DiffRangeTableModel.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.ExtendedTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.border.LineBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import org.openide.util.NbPreferences;

class DiffRangeTable extends ExtendedTable {

  private final Action incrementDiffs;
  private final Action decrementDiffs;

  public DiffRangeTable(ExtendedTableModel model) {
    super(model);
    setRowSelectionAllowed(false);
    setColumnSelectionAllowed(false);
    // Only single-cell selection is used, because adjustSelectedDiffs and setValueAt test
    // selection with isCellSelected per cell.
    setCellSelectionEnabled(true);
    incrementDiffs = new AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        adjustSelectedDiffs(1);
      }
    };
    decrementDiffs = new AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        adjustSelectedDiffs(-1);
      }
    };
    // The names given to the input map must match the action map keys below, or the keystrokes do
    // nothing.
    getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK), "incrementDiffs");
    getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_DOWN_MASK), "decrementDiffs");
    getActionMap().put("incrementDiffs", incrementDiffs);
    getActionMap().put("decrementDiffs", decrementDiffs);
    setTransferHandler(new MyTransferHandler());
    setDefaultEditor(Number.class, new MyNumberEditor());
  }

  /**
   * Visits every row but only the min and max columns, and unboxes each selected value as Integer,
   * so those cells must hold non-null Integers; a selected min of 3 becomes 2 on Ctrl+Down.
   */
  private void adjustSelectedDiffs(int increment) {
    for (int i = 0; i < getRowCount(); i++) {
      int col = DiffRangeTableModel.COL_MIN_DIFF;
      if (isCellSelected(i, col)) {
        int diff = (Integer) getValueAt(i, col);
        diff += increment;
        setValueAt(diff, i, col);
      }
      col = DiffRangeTableModel.COL_MAX_DIFF;
      if (isCellSelected(i, col)) {
        int diff = (Integer) getValueAt(i, col);
        diff += increment;
        setValueAt(diff, i, col);
      }
    }
  }

  @Override
  public Component prepareEditor(TableCellEditor editor, int row, int column) {
    Component res = super.prepareEditor(editor, row, column);
    // The level column's check box shows its row index as its label, so row 4 reads "4".
    if (column == DiffRangeTableModel.COL_LEVEL && res instanceof JCheckBox) {
      ((JCheckBox) res).setText(String.valueOf(row));
      ((JCheckBox) res).setHorizontalAlignment(JCheckBox.LEFT);
    } else if (res instanceof JTextField && (column == DiffRangeTableModel.COL_MIN_DIFF || column == DiffRangeTableModel.COL_MAX_DIFF)) {
      // The value is read with the view row and column; a zero opens as an empty field, and
      // selectAll makes typing replace any shown text.
      Integer value = (Integer) getModel().getValueAt(row, column);
      if (value == 0) {
        ((JTextField) res).setText("");
      }
      ((JTextField) res).selectAll();
    }
    return res;
  }

  @Override
  protected JTableHeader createTableHeader() {
    JTableHeader header = super.createTableHeader();
    // Column indexes are compared against the model's column constants throughout this class,
    // which holds only while view order equals model order.
    header.setReorderingAllowed(false);
    return header;
  }

  @Override
  public void setValueAt(Object aValue, int row, int column) {
    // The Boolean goes to the model first; if the edited row has any selected cell, it is also
    // written to every other row with a selected cell, so ticking row 1 while rows 1 and 3 hold
    // selections ticks row 3 as well.
    if (column == DiffRangeTableModel.COL_LEVEL && aValue instanceof Boolean) {
      getModel().setValueAt(aValue, row, column);
      boolean isThisRowSelected = false;
      for (int i = 0; i < getColumnCount(); i++) {
        if (isCellSelected(row, i)) {
          isThisRowSelected = true;
          break;
        }
      }
      for (int i = 0; isThisRowSelected && i < getRowCount(); i++) {
        if (i == row) {
          continue;
        }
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
      // Returning here keeps the level column from being written a second time by the superclass.
      return;
    }
    super.setValueAt(aValue, row, column);
  }

  @Override
  public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
    // A plain click on the level column leaves the selection unchanged, so a multi-row selection
    // survives for setValueAt to copy into.
    if (DiffRangeTableModel.COL_LEVEL == columnIndex && !extend) {
      return;
    }
    super.changeSelection(rowIndex, columnIndex, toggle, extend);
  }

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

    @Override
    public boolean importData(JComponent comp, Transferable t) {
      // A missing string flavor or a failed read ends in a beep and false; otherwise
      // importString's result is returned as it stands.
      if (canImport(comp, t.getTransferDataFlavors())) {
        try {
          String str = (String) t.getTransferData(DataFlavor.stringFlavor);
          return ((DiffRangeTableModel) getModel()).importString(str);
        } catch (UnsupportedFlavorException ufE) {
        } catch (IOException ioE) {
        }
      }
      Toolkit.getDefaultToolkit().beep();
      return false;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
      // The field separator comes from module preferences, defaulting to a comma.
      String separator = NbPreferences.forModule(TicketOutputStream.class).get("textFileOutputFieldSeparator", ",");
      if (c == DiffRangeTable.this) {
        // The initial capacity assumes about ten characters per cell.
        StringBuilder buffer = new StringBuilder(getColumnCount() * getRowCount() * 10);
        if (null != getTableHeader()) {
          JTableHeader header = getTableHeader();
          TableColumnModel columns = header.getColumnModel();
          for (int i = 0; i < columns.getColumnCount(); i++) {
            Object value = columns.getColumn(i).getHeaderValue();
            buffer.append(null == value ? "" : value.toString());
            if (i < columns.getColumnCount() - 1) {
              buffer.append(separator);
            }
          }
          buffer.append(System.getProperty("line.separator"));
        }
        for (int i = 0; i < getRowCount(); i++) {
          for (int j = 0; j < getColumnCount(); j++) {
            Object value = getValueAt(i, j);
            // Booleans copy as "X" when true and as nothing when false, so a row of true, 3, 5
            // with a comma separator becomes "X,3,5".
            if (value instanceof Boolean) {
              if (Boolean.TRUE.equals(value)) {
                buffer.append("X");
              }
            } else {
              buffer.append(null == value ? "" : value.toString());
            }
            if (j < getColumnCount() - 1) {
              buffer.append(separator);
            }
          }
          // Rows are joined by the line separator with none after the last; the header line is
          // always followed by one.
          if (i < getRowCount() - 1) {
            buffer.append(System.getProperty("line.separator"));
          }
        }
        return new StringSelection(buffer.toString());
      }
      return super.createTransferable(c);
    }

    /**
     * Trims the text, parses it as an int and writes it through the table's setValueAt; null or
     * non-numeric text changes nothing.
     */
    protected void setValue(int row, int col, String value) {
      if (null != value) {
        value = value.trim();
      }
      try {
        int num = Integer.parseInt(value);
        setValueAt(num, row, col);
      } catch (NumberFormatException nfE) {
      }
    }
  }

  private static class MyNumberEditor extends DefaultCellEditor {

    /**
     * Holds the Integer parsed on commit, or null when the field was left blank.
     */
    Object value;

    public MyNumberEditor() {
      super(new JTextField());
      ((JTextField) getComponent()).setHorizontalAlignment(JTextField.RIGHT);
      getComponent().setName("Table.editor");
    }

    @Override
    public boolean stopCellEditing() {
      String s = (String) super.getCellEditorValue();
      // One leading zero is dropped and then one leading plus, so "0+5" becomes "+5" and then "5";
      // a negative value such as "-3" is left for Integer.valueOf.
      if (s.startsWith("0") && s.length() > 1) {
        s = s.substring(1);
      }
      if (s.startsWith("+")) {
        s = s.substring(1);
      }
      // Empty text commits with value still null as set when editing began.
      if ("".equals(s)) {
        return super.stopCellEditing();
      }
      try {
        value = Integer.valueOf(s);
      } catch (Exception e) {
        ((JComponent) getComponent()).setBorder(new LineBorder(Color.red));
        // Returning false keeps the editor open and the red border marks the rejected text.
        return false;
      }
      return super.stopCellEditing();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // Each edit starts with no value and a black border, so a previous commit or error does not
      // carry over.
      this.value = null;
      ((JComponent) getComponent()).setBorder(new LineBorder(Color.black));
      return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    public Object getCellEditorValue() {
      // Returns the parsed Integer instead of the superclass's raw text.
      return value;
    }
  }
}
