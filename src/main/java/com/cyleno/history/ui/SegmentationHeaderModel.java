/*
 * A two-column, non-resizable header model with one row per inner array of the segmentation
 * matrix. Each row shows its 1-based number and the length of its inner array as "Nx", or an empty
 * string when that array is empty. setMatrix replaces the matrix and fires a structure change, so
 * the table rebuilds its rows and columns.
 */
package com.cyleno.history.ui;

import com.cyleno.ui.impl.ExtendedTableModel;

import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

class SegmentationHeaderModel 
    extends
        ExtendedTableModel 
    {
    private int[][] segmentedLevel;

    public SegmentationHeaderModel(int[][] segmentedLevel) {
        this.segmentedLevel = segmentedLevel;
        }

    void setMatrix(int[][] segmentedLevel) {
        this.segmentedLevel = segmentedLevel;
        fireTableStructureChanged();
        }
    
    @Override
    public boolean isColumnResizable(int columnIndex) {
        return false;
        }

    public int getRowCount() {
        return segmentedLevel.length;
        }

    public int getColumnCount() {
        return 2;
        }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // Row numbers start at 1.
            return rowIndex + 1;
            }
        else {
            int count = segmentedLevel[rowIndex].length;
            if (count == 0) {
                return "";
                }
            // For example, an inner array of length 3 is shown as "3x".
            return count + "x";
            }
      
        }

    public int getHorizontalTextAlignment(int columnIndex) {
        return SwingConstants.CENTER;
        }

    @Override
    protected String getPrototypeValue(int columnIndex) {
        // The prototype strings size the columns to fit three-digit values.
        return columnIndex == 0 ? "100" : "100x";
        }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? 
            NbBundle.getMessage(SegmentationHeaderModel.class, "Lbl_DIFFERENCE") :
            NbBundle.getMessage(SegmentationHeaderModel.class, "Lbl_COUNT");
        }
    }
