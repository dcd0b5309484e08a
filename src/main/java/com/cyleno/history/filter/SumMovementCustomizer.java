package com.cyleno.history.filter;

import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryTicketFilter;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberSpinnerPair;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.Utilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

class SumMovementCustomizer extends HistoryFilterCustomizer<SumMovementSettings> {

    private final MyModel model;
    private int[] latestSums;
    private final SpinnerNumberModel modelMinLevelsToPass;
    private final SpinnerNumberModel modelMaxLevelsToPass;    
    
    public SumMovementCustomizer(SumMovementSettings filterSettings, HistoryCalculator calculator) {
        super(filterSettings);
        int levelCount = getHistorySettings().getDepth();
        int[] selLevels = filterSettings.getLevels();
        model = new MyModel(selLevels, filterSettings.getDecrease(), filterSettings.getNochange(),
                filterSettings.getIncrease());
        
         initComponents();
        
        modelMinLevelsToPass = new SpinnerNumberModel(levelCount, 0, levelCount, 1);
        modelMaxLevelsToPass = new SpinnerNumberModel(levelCount, 1, levelCount, 1);
        NumberSpinnerPair.integerPair(modelMinLevelsToPass, modelMaxLevelsToPass);
        spinMinLevels.setModel(modelMinLevelsToPass);
        spinMaxLevels.setModel(modelMaxLevelsToPass);
        int min = filterSettings.getMinToPass();
        min = Math.min(min, levelCount);
        modelMinLevelsToPass.setValue(min);
        int max = filterSettings.getMaxToPass();
        max = Math.min(max, levelCount);
        modelMaxLevelsToPass.setValue(max);
        
        Utilities.adjustPreferredSize(scrollTable, table, 15);
        adjustLevels();        
        trackChangesIn(modelMaxLevelsToPass);
        trackChangesIn(modelMinLevelsToPass);
        
        onDrawSelectionChange(calculator);
    }

    /** Creates and lays out the form's components. */
    private void initComponents() {

        scrollTable = new JScrollPane();
        table = createTable();
        panelExtras = new JPanel();
        lblLevelsToPassEnd = new JLabel();
        spinMinLevels = ControlsFactory.createSpinner();
        lblLevelsToPassTo = new JLabel();
        spinMaxLevels = ControlsFactory.createSpinner();
        lblLevelsToPass = new JLabel();
        jToolBar1 = new JToolBar();
        btnReset = new JButton();

        setLayout(new GridBagLayout());

        scrollTable.setViewportView(table);

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(scrollTable, gridBagConstraints);

        panelExtras.setLayout(new GridBagLayout());

        lblLevelsToPassEnd.setText(NbBundle.getMessage(SumMovementCustomizer.class, "SumMovementCustomizer.lblLevelsToPassEnd.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        panelExtras.add(lblLevelsToPassEnd, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        panelExtras.add(spinMinLevels, gridBagConstraints);

        lblLevelsToPassTo.setText(NbBundle.getMessage(SumMovementCustomizer.class, "SumMovementCustomizer.lblLevelsToPassTo.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        panelExtras.add(lblLevelsToPassTo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        panelExtras.add(spinMaxLevels, gridBagConstraints);

        lblLevelsToPass.setText(NbBundle.getMessage(SumMovementCustomizer.class, "SumMovementCustomizer.lblLevelsToPass.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        panelExtras.add(lblLevelsToPass, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(15, 0, 0, 0);
        add(panelExtras, gridBagConstraints);

        jToolBar1.setFloatable(false);
        jToolBar1.setOrientation(SwingConstants.VERTICAL);
        jToolBar1.setRollover(true);

        btnReset.setIcon(new ImageIcon(getClass().getResource("/com/cyleno/history/resources/clear.png"))); // NOI18N
        btnReset.setToolTipText(NbBundle.getMessage(SumMovementCustomizer.class, "SumMovementCustomizer.btnReset.toolTipText")); // NOI18N
        btnReset.setFocusable(false);
        btnReset.setHorizontalTextPosition(SwingConstants.CENTER);
        btnReset.setVerticalTextPosition(SwingConstants.BOTTOM);
        btnReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnResetActionPerformed(evt);
            }
        });
        jToolBar1.add(btnReset);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.FIRST_LINE_START;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        add(jToolBar1, gridBagConstraints);

    }

    private void btnResetActionPerformed(ActionEvent evt) {
        model.reset();
    }

    @Override
    protected void onDrawSelectionChange(HistoryCalculator calculator) {
        latestSums = new int[calculator.getSettings().getDepth()];
        SumHistory history = calculator.getLatestSums();
        for (int i = 0; i < latestSums.length; i++) {
            latestSums[i] = history.getSum(i);
        }
        model.fireTableDataChanged(); //trigger repaint    
    }

    @Override
    protected void onApplyChanges() {
        SumMovementSettings settings = getFilterSettings();
        settings.setLevels(getLevels());
        settings.setMinToPass(getMinToPass());
        settings.setMaxToPass(getMaxToPass());
        settings.setIncrease(getIncrease());
        settings.setDecrease(getDecrease());
        settings.setNochange(getNoChange());
    }    
    
    @Override
    public HistoryTicketFilter[] createFilters(int filterCount) {
        return SumMovementSettings.createFilters(filterCount, getDrawFilter(),
		getHistorySettings(), getLevels(), getMinToPass(), getMaxToPass(),
		getIncrease(), getDecrease(), getNoChange());
    }

    public void validate(FilterValidationResult fvr) {
        SumMovementSettings.validate(fvr, getLevels(), getMinToPass(), getMaxToPass(),
		getIncrease(), getDecrease(), getNoChange());
    }

    private int[] getLevels() {
        int[] res = new int[getSelectedLevelCount()];
        int index = 0;
        for (int i = 0; i < model.checks.length; i++) {
            if (model.checks[i]) {
                res[index++] = i;
            }
        }
        return res;
    }

    private int getMinToPass() {
        return modelMinLevelsToPass.getNumber().intValue();
    }

    private int getMaxToPass() {
        return modelMaxLevelsToPass.getNumber().intValue();
    }

    private boolean[] getIncrease() {
        return getChecks(model.increase);
    }

    private boolean[] getDecrease() {
        return getChecks(model.decrease);
    }

    private boolean[] getNoChange() {
        return getChecks(model.nochange);
    }

    private boolean[] getChecks(boolean[] allChecks) {
        boolean[] res = new boolean[getSelectedLevelCount()];
        int index = 0;
        for (int i = 0; i < allChecks.length; i++) {
            if (model.checks[i]) {
                res[index++] = allChecks[i];
            }
        }
        return res;
    }

    private int getSelectedLevelCount() {
        int res = 0;
        for (boolean b : model.checks) {
            if (b) {
                res++;
            }
        }
        return res;
    }

    private void adjustLevels() {
        int levelCount = getSelectedLevelCount();
        boolean moveMin = modelMinLevelsToPass.getValue().equals(modelMinLevelsToPass.getMaximum());
        boolean moveMax = modelMaxLevelsToPass.getValue().equals(modelMaxLevelsToPass.getMaximum());

        modelMinLevelsToPass.setMaximum(levelCount);
        modelMaxLevelsToPass.setMaximum(levelCount);
        if (levelCount < modelMinLevelsToPass.getNumber().intValue()) {
            modelMinLevelsToPass.setValue(levelCount);
        }
        if (levelCount < modelMaxLevelsToPass.getNumber().intValue()) {
            modelMaxLevelsToPass.setValue(levelCount);
        }
        if (moveMin) {
            modelMinLevelsToPass.setValue(modelMinLevelsToPass.getMaximum());
        }
        if (moveMax) {
            modelMaxLevelsToPass.setValue(modelMaxLevelsToPass.getMaximum());
        }
    }

    private ExtendedTable createTable() {
        return new ExtendedTable(model) {

            @Override
            public void setValueAt(Object aValue, int row, int column) {
                if (isRowSelected(row) && getSelectedRowCount() > 1 && aValue instanceof Boolean) {
                    int[] selRows = getSelectedRows();
                    for (int selRow : selRows) {
                        ((MyModel) getModel()).setValueAt(aValue, selRow, column, false); //no calling adjust & filter change, will do it at the end
                    }
                    if (column == 0) {
                        adjustLevels();
                    }
                    fireFilterChanged();
                } else {
                    super.setValueAt(aValue, row, column);
                }
            }

            @Override
            public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
                if (0 == columnIndex                                               //do not change selection on check box cells
                        || columnIndex == 3 || columnIndex == 4 || columnIndex == 5) {
                    return;
                }
                super.changeSelection(rowIndex, columnIndex, toggle, extend);
            }
        };
    }

    private class MyModel extends ExtendedTableModel {

        private boolean[] checks = new boolean[getHistorySettings().getDepth()];
        private boolean[] increase = new boolean[getHistorySettings().getDepth()];
        private boolean[] decrease = new boolean[getHistorySettings().getDepth()];
        private boolean[] nochange = new boolean[getHistorySettings().getDepth()];

        public MyModel(int[] levels, boolean[] decrease, boolean[] nochange, boolean[] increase) {
            for (int i = 0; i < levels.length; i++) {
                int level = levels[i];
                if (level < checks.length) {
                    checks[level] = true;
                    this.decrease[level] = decrease[i];
                    this.increase[level] = increase[i];
                    this.nochange[level] = nochange[i];
                }
            }
        }

        private void reset() {
            Arrays.fill(checks, false);
            Arrays.fill(increase, false);
            Arrays.fill(decrease, false);
            Arrays.fill(nochange, false);
            fireTableDataChanged();
            adjustLevels();
            fireFilterChanged();
        }

        @Override
        public int getRowCount() {
            return getHistorySettings().getDepth();
        }

        @Override
        public int getColumnCount() {
            return 6;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return checks[rowIndex];
                case 1:
                    return rowIndex;
                case 2:
                    return null == latestSums ? null : latestSums[rowIndex];
                case 3:
                    return decrease[rowIndex];
                case 4:
                    return nochange[rowIndex];
                case 5:
                    return increase[rowIndex];
                default:
                    return null;
            }
        }

        @Override
        public String getColumnName(int column) {
            switch (column) {
                case 0:
                    return " ";
                case 1:
                    return NbBundle.getMessage(SumMovementCustomizer.class, "Col_LEVEL");
                case 2:
                    return NbBundle.getMessage(SumMovementCustomizer.class, "Col_LATEST_SUM");
                case 3:
                    return NbBundle.getMessage(SumMovementCustomizer.class, "Col_DECREASE");
                case 4:
                    return NbBundle.getMessage(SumMovementCustomizer.class, "Col_NOCHANGE");
                case 5:
                    return NbBundle.getMessage(SumMovementCustomizer.class, "Col_INCREASE");
                default:
                    return super.getColumnName(column);
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return Boolean.class;
                case 2:
                    return Integer.class;
                case 3:
                    return Boolean.class;
                case 4:
                    return Boolean.class;
                case 5:
                    return Boolean.class;
                default:
                    return super.getColumnClass(columnIndex);
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (!checks[rowIndex]) {
                return columnIndex == 0; //do not edit anything but select for unchecked rows
            }

            return columnIndex == 0 || columnIndex == 3 || columnIndex == 4 || columnIndex == 5;
        }

        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (!(aValue instanceof Boolean)) {
                return;
            }
            setValueAt(aValue, rowIndex, columnIndex, true); //table should call adjust & filter change for UI changes
        }

        private void setValueAt(Object aValue, int rowIndex, int columnIndex, boolean fireFilterChange) {
            boolean val = (Boolean) aValue;
            switch (columnIndex) {                
                case 0:
                    checks[rowIndex] = val;
                    break;
                case 3:
                    decrease[rowIndex] = val;
                    break;
                case 4:
                    nochange[rowIndex] = val;
                    break;
                case 5:
                    increase[rowIndex] = val;
                    break;
            }
            fireTableCellUpdated(rowIndex, columnIndex);
            if (columnIndex == 0 && fireFilterChange) {
                adjustLevels();
            }
            if (fireFilterChange) {
                fireFilterChanged();
            }
        }

        @Override
        public int getPreferredColumnWidth(int columnIndex) {
            if (0 == columnIndex) {
                return new JTable().getRowHeight();
            }
            return super.getPreferredColumnWidth(columnIndex);
        }

        public boolean isColumnResizable(int columnIndex) {
            return columnIndex > 0;
        }

    }
    private JButton btnReset;
    private JToolBar jToolBar1;
    private JLabel lblLevelsToPass;
    private JLabel lblLevelsToPassEnd;
    private JLabel lblLevelsToPassTo;
    private JPanel panelExtras;
    private JScrollPane scrollTable;
    private JSpinner spinMaxLevels;
    private JSpinner spinMinLevels;
    private JTable table;

}
