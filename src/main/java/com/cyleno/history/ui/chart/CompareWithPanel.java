/*
 * Lets the user choose extra sum and difference levels to overlay on a line chart, in a modal
 * OK/Cancel dialog. The constructor builds a check table from the chart's possible extra levels,
 * pre-checking those the chart already shows. Pressing OK hands the checked entries to a
 * background task on a private RequestProcessor, which asks the chart's repository for each data
 * set and reports progress in the dialog's progress panel. When the task stops, the dialog is
 * hidden and disposed, and, unless the run was cancelled, the checked levels are handed to the
 * chart on the Swing event thread.
 */
package com.cyleno.history.ui.chart;

import com.cyleno.chart.support.NumberDataSet;
import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.TaskRunnable;
import com.cyleno.history.api.Settings;
import com.cyleno.stats.api.IndexEvaluator;
import com.cyleno.ui.api.ExtendedTaskExecutor;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.support.ChecksTable;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

class CompareWithPanel extends JPanel {

    private final AbstractLineChart chart;
    /**
     * Set by createTable and read later by createDataSets, so it must exist before OK can be
     * pressed; the constructor ensures this.
     */
    private ChecksTable<DataSetName> table;

    /**
     * Created in showDialog and closed by the executor once its task stops running.
     */
    private Dialog currentDialog;

    private Map<IndexEvaluator, NumberDataSet> evalsWithData = new HashMap<>(10);

    /**
     * Kept as a field so the OK listener can read the pressed option and the executor can disable
     * OK while it runs.
     */
    private DialogDescriptor descriptor;

    /**
     * All data-set loading runs here, off the event thread.
     */
    private static final RequestProcessor RP = new RequestProcessor(CompareWithPanel.class);

    /**
     * Creates new form CompareWithPanel
     */
    public CompareWithPanel(AbstractLineChart chart) {
        this.chart = chart;
        // createTable depends on the chart field, so the chart must be assigned first.
        initComponents();
    }

    private void initComponents() {
        panelProgress = new JPanel();
        scrollTable = new JScrollPane();
        tableEvals = createTable();

        // The progress panel starts empty with no fixed size; it is later placed beside the dialog
        // buttons as the task's progress area.
        GroupLayout panelProgressLayout = new GroupLayout(panelProgress);
        panelProgress.setLayout(panelProgressLayout);
        panelProgressLayout
                .setHorizontalGroup(
                        panelProgressLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));
        panelProgressLayout.setVerticalGroup(
                panelProgressLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 0, Short.MAX_VALUE));

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setLayout(new BorderLayout());

        scrollTable.setViewportView(tableEvals);

        add(scrollTable, BorderLayout.CENTER);
    }

    private JTable createTable() {
        Settings settings = chart.getRepository().getSettings();
        // The capacity is only an initial guess; the list grows if the chart offers more levels.
        List<DataSetName> names = new ArrayList<>(settings.getDepth() * 2);
        for (int level : chart.getPossibleExtraSumLevels()) {
            // Negative levels are skipped. For example, sum levels [-1, 2, 3] and difference
            // levels [1] give the rows sums 2, sums 3 and differences 1, always with sums before
            // differences.
            if (level < 0) {
                continue;
            }

            DataSetName dsn = new DataSetName();
            dsn.level = level;
            dsn.isSum = true;
            names.add(dsn);
        }

        for (int level : chart.getPossibleExtraDiffLevels()) {
            if (level < 0) {
                continue;
            }

            DataSetName dsn = new DataSetName();
            dsn.level = level;
            dsn.isSum = false;
            names.add(dsn);
        }

        // The table starts with every row unchecked; the real check state is applied just below.
        table = ChecksTable.create(names.toArray(new DataSetName[names.size()]), new boolean[names.size()],
                new ChecksTable.Convertor<DataSetName>() {

                    @Override
                    public String toString(DataSetName obj) {
                        return obj.toString();
                    }

                    @Override
                    public String getTooltip(DataSetName obj) {
                        return null;
                    }
                });

        // select current
        boolean[] checks = new boolean[names.size()];
        // Row i of the table matches names[i], so each check mirrors whether the chart currently
        // shows that sum or difference level.
        for (int i = 0; i < checks.length; i++) {
            DataSetName dsn = names.get(i);
            if (dsn.isSum) {
                checks[i] = chart.isShowingSums(dsn.level);
            } else {
                checks[i] = chart.isShowingDifferences(dsn.level);
            }
        }
        table.setChecks(checks);

        return table;
    }

    void showDialog() {
        String title = chart.isSumChart() ? NbBundle.getMessage(CompareWithPanel.class, "Lbl_SUMS")
                : NbBundle.getMessage(CompareWithPanel.class, "Lbl_DIFFERENCES");
        title += " ";
        title += NbBundle.getMessage(CompareWithPanel.class, "Lbl_LEVEL", chart.getLevel());

        descriptor = new DialogDescriptor(this,
                NbBundle.getMessage(CompareWithPanel.class, "Title_COMPARE_with", title), true,
                DialogDescriptor.OK_CANCEL_OPTION, DialogDescriptor.OK_OPTION,
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Only OK starts loading. Cancel is the only closing option, so pressing
                        // OK leaves the dialog open until the executor closes it.
                        if (CompareWithPanel.this.descriptor.getValue() == DialogDescriptor.OK_OPTION) {
                            createDataSets();
                        }
                    }

                });
        descriptor.setClosingOptions(new Object[]{DialogDescriptor.CANCEL_OPTION});
        // panelProgress is placed next to the buttons, where the executor shows its progress.
        descriptor.setAdditionalOptions(new Object[]{panelProgress});

        currentDialog = DialogDisplayer.getDefault().createDialog(descriptor);

        PreferencesMapper prefsMapper = PreferencesMapper.forClass(CompareWithPanel.class,
                Lottery.getCurrent().getPreferences());
        // The dialog's window state is mapped to preferences for this class. Because the dialog is
        // modal, setVisible blocks, and store runs only after the dialog closes.
        prefsMapper.map("window", currentDialog);

        currentDialog.setVisible(true);

        prefsMapper.store();
    }

    private void createDataSets() {
        // Emptied before each run so entries from an earlier OK are not kept.
        evalsWithData.clear();

        List<DataSetName> names = table.getCheckedValues();
        startExecutor(names);
    }

    private void startExecutor(List<DataSetName> dataSetsToCreate) {
        DataSetExecutor exec = new DataSetExecutor(dataSetsToCreate);
        // The task is posted rather than run directly, so loading does not block the event thread.
        TaskRunnable task = TaskRunnable.create(exec, null);
        RP.post(task);
    }

    private class DataSetExecutor extends ExtendedTaskExecutor<TaskAccessor> {

        private final List<DataSetName> dataSetsToCreate;

        public DataSetExecutor(List<DataSetName> dataSetsToCreate) {
            super(NbBundle.getMessage(CompareWithPanel.class, "Task_CHART_UPDATE"), panelProgress, true,
                    NbBundle.getMessage(CompareWithPanel.class, "Progress_UPDATING_CHART"), true);
            this.dataSetsToCreate = dataSetsToCreate;
        }

        protected void execute(TaskAccessor accessor) throws IOException {
            // The total is the number of checked entries, and each loop pass adds one step.
            initProgress(dataSetsToCreate.size());
            for (DataSetName dsn : dataSetsToCreate) {
                // Cancellation is checked once per entry, so a data set already being loaded is
                // finished before the loop stops.
                if (accessor.isCancelRequested()) {
                    break;
                }

                // fill the repo
                if (dsn.isSum) {
                    // The returned data set is discarded; the call is made only to have the
                    // repository build it ahead of the chart update.
                    chart.getRepository().getSumsDataSet(dsn.level);
                } else {
                    chart.getRepository().getDifferencesDataSet(dsn.level);
                }

                incrementProgress();
            }

            success(null);
        }

        /**
         * While the task runs, the table and the OK button are disabled so the selection cannot
         * change under it.
         */
        protected void stateChanged(boolean isRunning) {
            if (isRunning) {
                table.setEnabled(false);
                descriptor.setValid(false);
            } else if (null != evalsWithData) {
                // The chart update is deferred to the Swing event thread, while the dialog is
                // hidden and disposed right away in this call.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        if (isCancelled()) {
                            return; // a cancelled run leaves the chart as it was
                        }
                        // show the selected levels in the chart
                        List<Integer> sumLevels = new ArrayList<>(dataSetsToCreate.size());
                        List<Integer> diffLevels = new ArrayList<>(dataSetsToCreate.size());
                        for (DataSetName dsn : dataSetsToCreate) {
                            if (dsn.isSum) {
                                sumLevels.add(dsn.level);
                                continue;
                            }
                            diffLevels.add(dsn.level);
                        }
                        // Only the checked levels are passed, split into sum and difference lists
                        // that keep the table's order.
                        chart.showExtras(sumLevels, diffLevels);
                    }
                });
                currentDialog.setVisible(false);
                currentDialog.dispose();
            }
        }
    }

    /**
     * Identifies one table row: a level paired with a flag that tells sums from differences.
     */
    private static class DataSetName {

        boolean isSum;

        int level;

        @Override
        public String toString() {
            // The row label comes from the bundle, with the level filled into a sums or a
            // differences message.
            return isSum ? NbBundle.getMessage(CompareWithPanel.class, "Lbl_SUMS_LEVEL", level)
                    : NbBundle.getMessage(CompareWithPanel.class, "Lbl_DIFFERENCES_LEVEL", level);
        }
    }

    private JPanel panelProgress;

    private JScrollPane scrollTable;

    /**
     * Holds the same table as the table field, typed as a plain JTable for the scroll pane.
     */
    private JTable tableEvals;
}
