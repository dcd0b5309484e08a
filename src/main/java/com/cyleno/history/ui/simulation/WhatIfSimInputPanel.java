/*
 * Collects the settings for a what-if simulation in a modal dialog, then starts it. The user picks
 * a ticket input source, a draw filter with its draws, and an "at least X to Y levels must pass"
 * range. A read-only table shows the per-level minimum and maximum differences taken from the
 * supplied estimates. The constructor wires the selectors, table and spinners, and showDialog
 * blocks until the dialog closes. On Run, showDialog builds a Task from getFilterSettings and the
 * selected input, and reports start and results to the shared WhatIfSimulationEstimatesHint
 * instance. Run is enabled again on every property change from either selector.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.WnFilterSettings;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.filter.LevelsToPassAdjustable;
import com.cyleno.history.filter.DiffRangeProvider;
import com.cyleno.history.impl.Estimates;
import com.cyleno.history.impl.EstimatesManager;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.ui.api.NumberSpinnerPair;
import com.cyleno.ui.api.TaskInputSelector;
import com.cyleno.ui.impl.DefaultTaskInputSelector;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.ui.TaskInputSelectorImpl;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.awt.Mnemonics;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Package-private; WhatIfSimulationEstimatesHint.runSimulation creates a fresh instance for each
 * run, passing only the levels that have estimates set.
 */
class WhatIfSimInputPanel extends JPanel {

    private final TaskInputSelector inputSelector;
    /**
     * Levels to simulate: one table row per entry, and the array length sets the upper bound of
     * both spinners.
     */
    private final int[] levels;
    private final Estimates estimates;
    private final DrawSelector drawSelector;
    private Dialog dialog;


    /** Initializes a new <code>WhatIfSimInputPanel</code>. */
    public WhatIfSimInputPanel(int[] levels, Estimates estimates) {
        this.levels = levels;
        this.estimates = estimates;
        // Must run first, because every widget field used below, such as panelFilter, panelTop,
        // the buttons and the spinners, is created there.
        initComponents();
        this.drawSelector = ControlsFactory.createDefaultDrawSelector();
        panelFilter.add(drawSelector.getComponent(), BorderLayout.NORTH);
        lblFilter.setFont(lblFilter.getFont().deriveFont(Font.BOLD));

        inputSelector = TaskInputSelectorImpl.createDefault(null);
        // When the selector is a TaskInputSelectorImpl, its description field and select button
        // are placed in columns 1 and 2 of panelTop: the field stretches (weightx 1.0) and the
        // button keeps its size with a 5 pixel left gap.
        if (inputSelector instanceof TaskInputSelectorImpl) {
            TaskInputSelectorImpl impl = (TaskInputSelectorImpl) inputSelector;
            panelTop.add(impl.getDescriptionField(),
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0,0,0,0), 0, 0));
            panelTop.add(impl.getSelectButton(),
                    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0,5,0,0), 0, 0));
        } else if (inputSelector.getComponent() instanceof DefaultTaskInputSelector) {
            DefaultTaskInputSelector impl = (DefaultTaskInputSelector) inputSelector.getComponent();
            panelTop.add(impl.getDescriptionField(),
                    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0,0,0,0), 0, 0));
            panelTop.add(impl.getSelectButton(),
                    new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0,5,0,0), 0, 0));
        } else {
            panelTop.add(inputSelector.getComponent(),
                    new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                    new Insets(0,0,0,0), 0, 0));
        }
        // One listener is shared by both selectors, so a change in either the input source or the
        // draw selection re-evaluates whether Run may be pressed.
        PropertyChangeListener propListener = new PropertyChangeListener() {
            public @Override
            void propertyChange(PropertyChangeEvent evt) {
                enableButtons();
            }
        };
        inputSelector.addPropertyChangeListener(propListener);
        drawSelector.addPropertyChangeListener(propListener);

        btnRun.setEnabled(inputSelector.isInputEnabled());
        // Mnemonics.setLocalizedText reads the mnemonic marker in the bundle text and applies it
        // to the button.
        Mnemonics.setLocalizedText(btnRun, btnRun.getText());
        Mnemonics.setLocalizedText(btnCancel, btnCancel.getText());

        Mnemonics.setLocalizedText(btnHelp, btnHelp.getText());
        btnHelp.addActionListener(new ActionListener() {
            public @Override
            void actionPerformed(ActionEvent e) {
                Utilities.showHelp(new HelpCtx("com.cyleno.history.ui.simulation.WhatIfSimInputPanel"));
            }
        });

        // The model reads the levels and estimates fields directly, so those fields must be
        // assigned before this point, as they are above.
        table.setModel(new Model());
        table.getTableHeader().setReorderingAllowed(false);
        Utilities.adjustPreferredSize(scrollTable, table, 15);

        // The initComponents models cap both spinners at 10. Here the cap becomes the number of
        // levels, and both spinners start at that value. With 3 levels, for example, the default
        // range is 3 to 3, meaning every level must pass.
        SpinnerNumberModel modelMin = (SpinnerNumberModel) spinMin.getModel();
        SpinnerNumberModel modelMax = (SpinnerNumberModel) spinMax.getModel();
        modelMin.setMaximum(levels.length);
        modelMax.setMaximum(levels.length);
        modelMin.setValue(levels.length);
        modelMax.setValue(levels.length);
        NumberSpinnerPair.integerPair(modelMin, modelMax);

        // Final enablement also requires at least one selected draw, which the plain
        // isInputEnabled check above does not test.
        enableButtons();
        HelpCtx.setHelpIDString(this, "com.cyleno.history.ui.simulation.WhatIfSimInputPanel"); //NOI18N
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {

        btnRun = new JButton();
        btnCancel = new JButton();
        lblSpacer = new JLabel();
        panelFilter = new JPanel();
        panelMinMax = new JPanel();
        lblAtLeast = new JLabel();
        spinMin = ControlsFactory.createSpinner();
        lblTo = new JLabel();
        spinMax = ControlsFactory.createSpinner();
        lblMustPass = new JLabel();
        scrollTable = new JScrollPane();
        table = new ExtendedTable();
        panelTop = new JPanel();
        btnHelp = new JButton();
        lblFilter = new JLabel();
        stretcher = new JLabel();

        // Grid rows: 0 holds panelTop, 1 the filter label, 2 the filter panel, and 3 the buttons,
        // in columns 2 to 4.
        setMinimumSize(new Dimension(400, 100));
        setLayout(new GridBagLayout());

        btnRun.setText(NbBundle.getMessage(WhatIfSimInputPanel.class, "WhatIfSimInputPanel.btnRun.text")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(5, 0, 10, 5);
        add(btnRun, gridBagConstraints);

        btnCancel.setText(NbBundle.getMessage(WhatIfSimInputPanel.class, "WhatIfSimInputPanel.btnCancel.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(5, 0, 10, 5);
        add(btnCancel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 1.0;
        add(lblSpacer, gridBagConstraints);

        panelFilter.setLayout(new BorderLayout(5, 5));

        lblAtLeast.setText(NbBundle.getMessage(WhatIfSimInputPanel.class, "WhatIfSimInputPanel.lblAtLeast.text")); // NOI18N
        panelMinMax.add(lblAtLeast);

        // These bounds (minimum 0 to 10, maximum 1 to 10) are only initial; the constructor
        // replaces the upper bounds and values with the level count.
        spinMin.setModel(new SpinnerNumberModel(1, 0, 10, 1));
        panelMinMax.add(spinMin);

        lblTo.setText(NbBundle.getMessage(WhatIfSimInputPanel.class, "WhatIfSimInputPanel.lblTo.text")); // NOI18N
        panelMinMax.add(lblTo);

        spinMax.setModel(new SpinnerNumberModel(1, 1, 10, 1));
        panelMinMax.add(spinMax);

        lblMustPass.setText(NbBundle.getMessage(WhatIfSimInputPanel.class, "WhatIfSimInputPanel.lblMustPass.text")); // NOI18N
        panelMinMax.add(lblMustPass);

        // panelFilter is a BorderLayout: the draw selector goes NORTH (added in the constructor),
        // the table CENTER and the min/max row SOUTH.
        panelFilter.add(panelMinMax, BorderLayout.SOUTH);

        scrollTable.setViewportView(table);

        panelFilter.add(scrollTable, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        add(panelFilter, gridBagConstraints);

        panelTop.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        add(panelTop, gridBagConstraints);

        btnHelp.setText(NbBundle.getMessage(WhatIfSimInputPanel.class, "WhatIfSimInputPanel.btnHelp.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(5, 0, 10, 10);
        add(btnHelp, gridBagConstraints);

        lblFilter.setText(NbBundle.getMessage(WhatIfSimInputPanel.class, "WhatIfSimInputPanel.lblFilter.text")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        add(lblFilter, gridBagConstraints);

        // Empty label in column 0 of the button row; ipadx 150 gives that row a minimum width so
        // the buttons sit to the right.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.ipadx = 150;
        add(stretcher, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents


    /** Display the dialog. */
    public void showDialog() {
        // The descriptor gets no options of its own because Run and Cancel live inside the panel.
        // It is modal, so setVisible below blocks until the dialog closes.
        DialogDescriptor descriptor = new DialogDescriptor(this,
            NbBundle.getMessage(WhatIfSimInputPanel.class, "Lbl_SIMULATION_DRAWS"),
            true,
            new Object[0],
            null,
            0,
            null, null);
        // Pressing either button closes the dialog and makes that button the descriptor's value,
        // which is then tested against btnRun.
        descriptor.setClosingOptions(new Object[] { btnRun, btnCancel });
        descriptor.setHelpCtx(null);
        dialog = DialogDisplayer.getDefault().createDialog(descriptor);
        dialog.setVisible(true);
        // Cancel, or closing the window, leaves a value other than btnRun, so nothing is
        // simulated.
        if (descriptor.getValue() != btnRun) {
            return;
        }

        final WhatIfSimulationEstimatesHint hints = WhatIfSimulationEstimatesHint.getInstance();
        HistoryCalculator calculator = EstimatesManager.getDefault().getHistoryCalculator();
        TicketFactory ticketFactory = TaskInputSelectorImpl.getTicketFactory();
        // The filter settings and input description are captured now, from the widget state at the
        // moment Run was pressed.
        final Task task = new Task(new JPanel(),
            calculator, ticketFactory, getFilterSettings(), inputSelector.getStreamProvider().getDescription());
        inputSelector.run(task, new TaskListener() {
            @Override
            public void taskStarted() {
                // Marks the shared hint as running; its runSimulation then refuses to open another
                // dialog until results arrive.
                hints.simulationStarted();
            }
            @Override
            public void taskFinished(boolean aborted) {
                // An aborted task passes null, so showResults clears any earlier results and every
                // level reports as unavailable.
                final Results results = aborted ? null : task.getSimulationResults();
                // The hint update and the change events it fires are posted to the Swing event
                // thread.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        hints.showResults(results);
                    }
                });
            }

        });
    }

    private FilterSettings getFilterSettings() {
        DiffRangeProvider provider = DiffRangeProvider.create(estimates);
        // The ticket configuration is used unless its main number count differs from the draw
        // configuration's; then the draw configuration is used. For example, 10 ticket numbers
        // against 20 drawn numbers selects the draw configuration.
        TicketConfig pkgConfig = Lottery.getCurrent().getTicketConfig();
        TicketConfig wnConfig = Lottery.getCurrent().getDrawConfig();
        if (wnConfig.getMainNumberCount() != pkgConfig.getMainNumberCount()) {
            pkgConfig = wnConfig;
        }
        // The result of createFilterSettings is cast to WnFilterSettings and later to
        // LevelsToPassAdjustable; any other return type would throw ClassCastException.
        WnFilterSettings res = (WnFilterSettings) Utils.createFilterSettings(provider, pkgConfig);
        Accessor.DEFAULT.setDrawFilter(res, drawSelector.getDrawFilter(), drawSelector.getSelectedDraws());
        ((LevelsToPassAdjustable) res).setAtLeastXtoYLevelsMustPass((Integer) spinMin.getValue(), (Integer) spinMax.getValue());
        return res;
    }

    /**
     * Run is enabled only when the input selector accepts input and at least one draw is selected.
     */
    private void enableButtons() {
        boolean enable = inputSelector.isInputEnabled();
        enable &= !drawSelector.getSelectedDraws().isEmpty();
        btnRun.setEnabled(enable);
    }

    /**
     * One row per level, in the order of the levels array. The columns are the level, the
     * formatted minimum difference, the formatted maximum difference, and the raw range max minus
     * min (for example, 120 and 300 give 180).
     */
    private class Model extends ExtendedTableModel {

        // <editor-fold defaultstate="collapsed" desc=" Table ">//GEN-BEGIN:Table
        public @Override
        int getRowCount() {
            return levels.length;
        }

        public @Override
        int getColumnCount() {
            return 4;
        }

        public @Override
        Object getValueAt(int rowIndex, int columnIndex) {
            int level = levels[rowIndex];
            switch (columnIndex) {
                case 0:
                return level;
                case 1:
                return com.cyleno.history.ui.Utils.formatDifference(estimates.getMinDiff(level));
                case 2:
                return com.cyleno.history.ui.Utils.formatDifference(estimates.getMaxDiff(level));
                case 3:
                return estimates.getMaxDiff(level) - estimates.getMinDiff(level);
            }
            // Unreachable for the four declared columns; any other index yields null.
            return null;
        }

        public @Override
        String getColumnName(int column) {
            switch (column) {
                case 0:
                return NbBundle.getMessage(WhatIfSimInputPanel.class, "Col_LEVEL");
                case 1:
                return NbBundle.getMessage(WhatIfSimInputPanel.class, "Col_MIN");
                case 2:
                return NbBundle.getMessage(WhatIfSimInputPanel.class, "Col_MAX");
                case 3:
                return NbBundle.getMessage(WhatIfSimInputPanel.class, "Col_RANGE");
            }
            return super.getColumnName(column);
        }

        public @Override
        boolean isCellEditable(int rowIndex, int columnIndex) {
            // The table is informational only, so no cell can be edited.
            return false;
        }

        @Override
        public int getHorizontalTextAlignment(int columnIndex) {
            // Every column, including the level numbers, is right-aligned.
            return SwingConstants.RIGHT;
        }
    }
    // </editor-fold>//GEN-END:Table

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnCancel;
    private JButton btnHelp;
    private JButton btnRun;
    private JLabel lblAtLeast;
    private JLabel lblFilter;
    private JLabel lblMustPass;
    private JLabel lblSpacer;
    private JLabel lblTo;
    private JPanel panelFilter;
    private JPanel panelMinMax;
    private JPanel panelTop;
    private JScrollPane scrollTable;
    private JSpinner spinMax;
    private JSpinner spinMin;
    private JLabel stretcher;
    private JTable table;
    // End of variables declaration//GEN-END:variables

}
