/*
 * Charts tab where two combo boxes select a chart type and a history level. Both combos feed
 * switchChart. It builds each chart type only once, caches it in an EnumMap, and afterwards only
 * moves the cached chart to the new level; the level is then passed to synchronizeLevel. What-if
 * draws and prediction changes are forwarded to the data repository and the charts. The prediction
 * listener is attached only while the component is displayed.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.ui.chart.AbstractChart;
import com.cyleno.history.ui.chart.DataSetRepository;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

/**
 * The charts tab: a sums, differences or segmentation chart of one history level.
 */
public class ChartsComponent extends AbstractSubComponent {

    public enum ChartType {
        Sums, Differences, Segmentation;

        @Override
        public String toString() {
            // Display names come from the bundle keys ChartType_Sums, ChartType_Differences and
            // ChartType_Segmentation.
            return NbBundle.getMessage(ChartsComponent.class, "ChartType_" + name()); //NOI18N
        }
    }

    private final DataSetRepository repository;
    private final Map<ChartType, AbstractChart> charts = new EnumMap<ChartType, AbstractChart>(ChartType.class);
    private final JComboBox comboType;
    private final JComboBox comboLevel;
    private final JPanel options = new JPanel(new BorderLayout());
    private final JPanel panelChartOptions = new JPanel(new BorderLayout());
    private AbstractChart current;
    private Draw whatIfDraw;
    /**
     * Recomputes the prediction data sets in the repository and redraws the shown chart. addNotify
     * also calls this directly with a null event.
     */
    private final ChangeListener predictionsListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            repository.addOrRemovePredictions();
            if (null != current) {
                current.refresh();
            }
        }
    };

    ChartsComponent(HistoryCalculator calculator, DrawFilter drawFilter) {
        super(calculator, true);
        repository = DataSetRepository.create(calculator, drawFilter);

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.setBorder(BorderFactory.createEmptyBorder());
        toolbar.setBorderPainted(false);
        toolbar.setOpaque(false);
        comboType = new JComboBox(ChartType.values());
        toolbar.add(comboType);
        toolbar.addSeparator();
        toolbar.add(new JLabel(NbBundle.getMessage(ChartsComponent.class, "Lbl_LEVEL")));
        // The level combo holds the Integer items 0 to depth - 1, so the selected index equals the
        // level.
        Object[] levels = new Object[calculator.getSettings().getDepth()];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = i;
        }
        comboLevel = new JComboBox(levels);
        comboLevel.setMaximumRowCount(Math.min(levels.length, 15));
        // This is set before the listeners are attached, so it does not trigger switchChart.
        comboLevel.setSelectedIndex(getInitialLevel());
        toolbar.add(comboLevel);
        toolbar.addSeparator();

        options.setOpaque(false);
        panelChartOptions.setOpaque(false);
        options.add(toolbar, BorderLayout.WEST);
        options.add(panelChartOptions, BorderLayout.CENTER);

        ItemListener listener = new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    switchChart();
                }
            }
        };
        comboType.addItemListener(listener);
        comboLevel.addItemListener(listener);
        // Restoring the stored chart type may fire a SELECTED event that already builds a chart.
        // The check below builds the first chart only if that did not happen.
        prefsMapper.map("chartType", 0, comboType); //NOI18N
        if (null == current) {
            switchChart();
        }
    }

    @Override
    public JComponent getOptions() {
        return options;
    }

    /**
     * Shows the chart of the given type and level.
     * @return the shown chart
     */
    public AbstractChart showChart(ChartType type, int level) {
        // A level out of range is ignored and the current level stays.
        if (level >= 0 && level < comboLevel.getItemCount()) {
            comboLevel.setSelectedIndex(level);
        }
        // The listeners fire only on an actual change. If neither combo changes, the current chart
        // is returned unchanged.
        comboType.setSelectedItem(type);
        return current;
    }

    private void switchChart() {
        ChartType type = (ChartType) comboType.getSelectedItem();
        int level = comboLevel.getSelectedIndex();
        AbstractChart chart = charts.get(type);
        if (null == chart) {
            // Segmentation is handled by the default branch.
            switch (type) {
                case Sums:
                    chart = AbstractChart.createSumsChart(repository, level);
                    break;
                case Differences:
                    chart = AbstractChart.createDifferencesChart(repository, level);
                    break;
                default:
                    chart = AbstractChart.createSegmentationChart(repository, level);
            }
            // A newly built chart gets the what-if draw that was set before it existed.
            chart.setWhatIf(whatIfDraw);
            charts.put(type, chart);
        } else {
            chart.setLevel(level);
        }
        // The component is swapped only when the chart differs, so a change of level alone does
        // not re-add the same component.
        if (chart != current) {
            if (null != current) {
                remove(current.getComponent());
            }
            current = chart;
            add(chart.getComponent(), BorderLayout.CENTER);
            panelChartOptions.removeAll();
            panelChartOptions.add(chart.getOptions(), BorderLayout.WEST);
            options.revalidate();
            options.repaint();
            revalidate();
            repaint();
        }
        // This runs on every switch, including a change of type alone.
        synchronizeLevel(level);
    }

    @Override
    protected void setWhatIf(Draw d) {
        // Stored so that charts built later start with the same what-if draw.
        whatIfDraw = d;
        repository.setWhatIf(d);
        for (AbstractChart chart : charts.values()) {
            chart.setWhatIf(d);
        }
    }

    @Override
    protected void onLevelSynchronization(int level) {
        if (level >= 0 && level < comboLevel.getItemCount()) {
            comboLevel.setSelectedIndex(level);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        PredictionSupport.getCache().addChangeListener(predictionsListener);
        // Brings the predictions up to date with changes made while the component was not
        // displayed.
        predictionsListener.stateChanged(null);
    }

    @Override
    public void removeNotify() {
        PredictionSupport.getCache().removeChangeListener(predictionsListener);
        // Saves the mapped preferences, including the chart type, when the component leaves the
        // display.
        prefsMapper.store();
        super.removeNotify();
    }
}
