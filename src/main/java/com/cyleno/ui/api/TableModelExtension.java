package com.cyleno.ui.api;

/**
 * Extra columns appended to a table model by
 * {@link com.cyleno.ui.impl.ExtendedTableModel#create}; rows are the rows of the base model.
 */
public interface TableModelExtension {

    int getColumnCount();

    String getColumnName(int column);

    Class<?> getColumnClass(int column);

    Object getValueAt(int row, int column);
}
