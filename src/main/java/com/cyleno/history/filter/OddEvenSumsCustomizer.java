/*
 * Swing editor for odd/even sum history filter settings. A check table lists every history level
 * with a selection box and two boxes that allow an odd or an even sum at that level. Two spinners
 * bound how many selected levels may have an odd sum. The constructor builds the table and spinner
 * models from the settings. Each table edit re-caps the spinners through adjustMinMax and
 * refreshes the read-only even range. Edits stay in the customizer until onApplyChanges writes
 * them back, while createFilters and validate work on the unapplied UI state through the static
 * helpers of OddEvenSumsSettings.
 */
package com.cyleno.history.filter;

import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberSpinnerPair;
import com.cyleno.ui.impl.Utilities;

import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.openide.util.NbBundle;

class OddEvenSumsCustomizer extends HistoryFilterCustomizer<OddEvenSumsSettings> {
    /**
     * Spinner bounds for the number of odd-sum levels; their maximum follows the count of selected
     * levels that allow an odd sum.
     */
    private final SpinnerNumberModel modelMinOdd;
    private final SpinnerNumberModel modelMaxOdd;
    private final JTable table;
    private final ModelImpl model;
    
    /**
     * Set only at the end of the constructor, so table edits fire filter-change events only once
     * the customizer is fully built.
     */
    private boolean initialized = false;
    
    public OddEvenSumsCustomizer(OddEvenSumsSettings filterSettings) {
        super(filterSettings);
        // initComponents must run first because scrollTable, spinMinOdd and spinMaxOdd are created
        // there and used below.
        initComponents();
        model = new ModelImpl(filterSettings.getLevels(),filterSettings.getOddSums(),filterSettings.getEvenSums());
        // Columns 0, 2 and 3 are the check-box columns of ModelImpl; the level-number column 1 is
        // left out.
        table = Utilities.createMultiCheckTable(new int[] { 0, 2, 3 });
        table.setModel(model);
        scrollTable.setViewportView(table);
        table.getTableHeader().setReorderingAllowed(false);
        // Narrows the selection column to the row height so it holds just a check box.
        TableColumn tc = table.getColumnModel().getColumn(0);
        tc.setPreferredWidth(table.getRowHeight());
        tc.setWidth(table.getRowHeight());
        Utilities.adjustPreferredSize(scrollTable,table, 15);
        
        // Stored bounds are clamped to 0 through the history depth, because SpinnerNumberModel
        // rejects an initial value outside its minimum and maximum; a stored 7 with depth 5
        // becomes 5.
        int minOdd = filterSettings.getMinOdd();
        minOdd = Math.min(minOdd,model.levels.length);
        minOdd = Math.max(minOdd,0);
        
        modelMinOdd = new SpinnerNumberModel(minOdd, 0, model.levels.length, 1);
        
        int maxOdd = filterSettings.getMaxOdd();
        maxOdd = Math.min(maxOdd,model.levels.length);
        maxOdd = Math.max(maxOdd,0);
        modelMaxOdd = new SpinnerNumberModel(maxOdd, 0, model.levels.length, 1);
        // Lowers both spinner limits to the number of selected levels that allow odd sums; it must
        // come after both models exist, since it reads and changes them.
        adjustMinMax();
        NumberSpinnerPair.integerPair(modelMinOdd, modelMaxOdd);

        // Keeps the derived even range in step whenever either spinner moves.
        ChangeListener cl = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateEvenCount();
            }
        };
        modelMaxOdd.addChangeListener(cl);
        modelMinOdd.addChangeListener(cl);
        
        spinMaxOdd.setModel(modelMaxOdd);
        spinMinOdd.setModel(modelMinOdd);
        
        // Fills the even fields once, since no change event has fired yet.
        updateEvenCount();
        
        // Change tracking is attached only after the values above have been clamped and adjusted.
        trackChangesIn(modelMaxOdd);
        trackChangesIn(modelMinOdd);
        initialized = true;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblMinOdd = new javax.swing.JLabel();
        spinMinOdd = ControlsFactory.createSpinner();
        lblTo1 = new javax.swing.JLabel();
        spinMaxOdd = ControlsFactory.createSpinner();
        lblMinEven = new javax.swing.JLabel();
        txtMinEven = new javax.swing.JTextField();
        lblTo2 = new javax.swing.JLabel();
        txtMaxEven = new javax.swing.JTextField();
        lblSpacer = new javax.swing.JLabel();
        scrollTable = new javax.swing.JScrollPane();

        setLayout(new java.awt.GridBagLayout());

        lblMinOdd.setText(org.openide.util.NbBundle.getMessage(OddEvenSumsCustomizer.class, "OddEvenSumsCustomizer.lblMinOdd.text")); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        add(lblMinOdd, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(spinMinOdd, gridBagConstraints);

        lblTo1.setText(org.openide.util.NbBundle.getMessage(OddEvenSumsCustomizer.class, "OddEvenSumsCustomizer.lblTo1.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(lblTo1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        add(spinMaxOdd, gridBagConstraints);

        lblMinEven.setText(org.openide.util.NbBundle.getMessage(OddEvenSumsCustomizer.class, "OddEvenSumsCustomizer.lblMinEven.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(lblMinEven, gridBagConstraints);

        // Both even bounds are read-only because updateEvenCount derives them from the spinners
        // and the table.
        txtMinEven.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(txtMinEven, gridBagConstraints);

        lblTo2.setText(org.openide.util.NbBundle.getMessage(OddEvenSumsCustomizer.class, "OddEvenSumsCustomizer.lblTo2.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(lblTo2, gridBagConstraints);

        txtMaxEven.setEditable(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(txtMaxEven, gridBagConstraints);

        // An empty spacer with vertical weight takes the spare height so the spinner rows stay at
        // the top.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weighty = 1.0;
        add(lblSpacer, gridBagConstraints);

        // The table fills column 0 across all three rows and takes all spare width.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        add(scrollTable, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents
    
    
    protected void onDrawSelectionChange(HistoryCalculator calculator) {
    }

    /**
     * Writes the whole UI state into the settings; the levels, odd and even arrays go in as
     * parallel arrays ordered by level index.
     */
    protected void onApplyChanges() {
        OddEvenSumsSettings settings = getFilterSettings();
        settings.setLevels(getLevels());
        settings.setOddSums(getOdd());
        settings.setEvenSums(getEven());
        settings.setMinMaxOdd(getMinOdd(),getMaxOdd());
    }
    
    public HistoryTicketFilter[] createFilters(int filterCount) {
        // Uses what the customizer shows now, not the stored settings, so unapplied edits take
        // effect.
        return OddEvenSumsSettings.createFilters(filterCount, getDrawFilter(),getHistorySettings(),getLevels(),getOdd(),getEven(),getMinOdd(),getMaxOdd());
    }
    
    public void validate(FilterValidationResult fvr) {
        OddEvenSumsSettings.validate(fvr, getLevels(), getOdd(), getEven(), getMinOdd(), getMaxOdd());
    }
    
    /**
     * Returns the indices of checked rows in ascending order, counting them first to size the
     * array. Checks {true,false,true} give {0,2}, and no checks give an empty array.
     */
    private int[] getLevels() {
        int selCount = 0;
        for(boolean l : model.levels) {
            if(l) {
                selCount++;
            }
        }
        int[] res = new int[selCount];
        int index = 0;
        for(int i=0;i<model.levels.length;i++) {
            if(model.levels[i]) {
                res[index++] = i;
            }
        }
        return res;
    }

    /**
     * Element i tells whether an odd sum is allowed at the i-th entry of getLevels, so the result
     * lines up with the levels array handed to the settings and filters.
     */
    private boolean[] getOdd() {
        int[] levels = getLevels();
        boolean[] res = new boolean[levels.length];
        int index = 0;
        for(int level : levels) {
            res[index++] = model.odd[level];
        }
        return res;
    }

    /**
     * Aligned with getLevels in the same way as getOdd, but for even sums.
     */
    private boolean[] getEven() {
        int[] levels = getLevels();
        boolean[] res = new boolean[levels.length];
        int index = 0;
        for(int level : levels) {
            res[index++] = model.even[level];
        }
        return res;
    }
    
    private int getMinOdd() {
        return modelMinOdd.getNumber().intValue();
    }
    
    private int getMaxOdd() {
        return modelMaxOdd.getNumber().intValue();
    }
    
    /**
     * Reads the current values before the limits change. setMaximum does not move a value that is
     * now above the limit, so such values are lowered here. Rows that are not selected are not
     * counted, because getOdd covers only selected rows. Example: two selected levels allow odd
     * sums and maxOdd is 4, so both maximums become 2 and maxOdd is set to 2.
     */
    private void adjustMinMax() {
        boolean[] odd = getOdd();
        int oddCount = 0;
        for(boolean b : odd) {
            if(b) {
                oddCount++;
            }
        }
        
        int minOdd = getMinOdd();
        int maxOdd = getMaxOdd();
        modelMinOdd.setMaximum(oddCount);
        modelMaxOdd.setMaximum(oddCount);
        
        if(minOdd > oddCount) {
            modelMinOdd.setValue(oddCount);
        }
        if(maxOdd > oddCount) {
            modelMaxOdd.setValue(oddCount);
        }
    }
    
    /**
     * Shows the even range as evenCount minus maxOdd up to evenCount minus minOdd, each floored at
     * 0. Five levels allowing even sums with odd bounds 1 to 3 show 2 to 4.
     */
    private void updateEvenCount() {
        boolean[] even = getEven();
        int evenCount = 0;
        for(boolean b : even) {
            if(b) {
                evenCount++;
            }
        }
        
        int minOdd = getMinOdd();
        int maxOdd = getMaxOdd();
        txtMaxEven.setText(String.valueOf(Math.max(0, evenCount-minOdd)));
        txtMinEven.setText(String.valueOf(Math.max(0, evenCount-maxOdd)));
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel lblMinEven;
    private javax.swing.JLabel lblMinOdd;
    private javax.swing.JLabel lblSpacer;
    private javax.swing.JLabel lblTo1;
    private javax.swing.JLabel lblTo2;
    private javax.swing.JScrollPane scrollTable;
    private javax.swing.JSpinner spinMaxOdd;
    private javax.swing.JSpinner spinMinOdd;
    private javax.swing.JTextField txtMaxEven;
    private javax.swing.JTextField txtMinEven;
    // End of variables declaration//GEN-END:variables

    private class ModelImpl extends AbstractTableModel {
        /**
         * One entry per history level, indexed by level. A level keeps its odd and even flags
         * while its row is unchecked.
         */
        private final boolean[] levels;
        private final boolean[] odd;
        private final boolean[] even;
        
        /**
         * The incoming arrays are parallel, so oddSums[i] and evenSums[i] belong to level
         * levels[i]. Levels at or beyond the current history depth are dropped; a stored level 6
         * with depth 5 is ignored.
         */
        public ModelImpl(int[] levels, boolean[] oddSums, boolean[] evenSums) {
            this.levels = new boolean[getHistorySettings().getDepth()];
            odd = new boolean[this.levels.length];
            even = new boolean[this.levels.length];
            Arrays.fill(this.levels, false);
            Arrays.fill(odd, false);
            Arrays.fill(even, false);
            for(int i = 0;i < levels.length;i++) {
                int level = levels[i];
                if(level < this.levels.length) {
                    this.levels[level] = true;
                    odd[level] = oddSums[i];
                    even[level] = evenSums[i];
                }
            }
        }
        
        public int getRowCount() {
            return levels.length;
        }

        public int getColumnCount() {
            return 4;
        }

        /**
         * Column 0 is the selection box, column 1 is the level number as text, and columns 2 and 3
         * are the odd and even allowances.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch ( columnIndex ) {
                case 0:
                    return levels[rowIndex];
                case 1:
                    return String.valueOf(rowIndex);
                case 2:
                    return odd[rowIndex];
                case 3:
                    return even[rowIndex];
                default: return null;
            }
        }
        
        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if(columnIndex == 1) {
                return String.class;
            }
            return Boolean.class;
        }
        
        @Override
        public String getColumnName(int column) {
            switch(column) {
                case 0: return "";
                case 1: return NbBundle.getMessage(OddEvenSumsCustomizer.class, "LBL_LEVEL");
                case 2: return NbBundle.getMessage(OddEvenSumsCustomizer.class, "LBL_ODD_SUM");
                case 3: return NbBundle.getMessage(OddEvenSumsCustomizer.class, "LBL_EVEN_SUM");
                default: return super.getColumnName(column);
            }
        }
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Only the level-number column is read-only.
            return columnIndex != 1;
        }
        
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            // Values that are not Boolean are ignored. After a change, the spinner limits and the
            // even range are recomputed, because both depend on which rows are checked and what
            // each row allows.
            if(aValue instanceof Boolean) {
                boolean val = ((Boolean) aValue).booleanValue();
                if(columnIndex == 0) {
                    levels[rowIndex] = val;
                }
                else if(columnIndex == 2) {
                    odd[rowIndex] = val;
                }
                else if(columnIndex == 3) {
                    even[rowIndex] = val;
                }
                fireTableCellUpdated(rowIndex, columnIndex);
                adjustMinMax();
                updateEvenCount();
                if(initialized) {
                    fireFilterChanged();
                }
            }
        }
    }
}
