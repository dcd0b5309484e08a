package com.cyleno.history.ui.chart;

import com.cyleno.chart.support.Chart;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jfree.chart.event.ChartChangeEvent;
import org.jfree.chart.event.ChartChangeListener;
import org.jfree.chart.plot.XYPlot;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;

/**
 * Class representing a diagram of historic data.
 * Contains a representation as JFreeChart/ChartPanel.
 */
public abstract class AbstractChart {

    protected final DataSetRepository repository;
    private int level;
    private Draw whatIfDraw;
    private final Object TIMER_LOCK = new Object();

    protected AbstractChart(DataSetRepository repository, int level) {
        this.repository = repository;
        this.level = level;
    }

    /**
     * Gets a chart panel component for this type to display.
     * @return JComponent
     */
    public final JComponent getComponent() {
        return getChart();
    }

    /**
     * Gets a component for the options to be located in a Panel, ToolBar or so.
     * @return JComponent
     */
    public final JComponent getOptions() {
        return getChart().getToolbar();
    }

    /**
     * Sets new ball category to be used in the chart.
     * @param level ball 0 ... 5 or any other given level.
     */
    public final void setLevel(int level) {
        if (level == this.level) {
            return;
        }
        this.level = level;

        // save preferences before the level change and load them after it
        getChart().savePreferences();
        onLevelChanged(level);
        getChart().loadPreferences();
    }

    /**
     * Called from the framework after {@code level} has been set.
     * @param newLevel ball number to display or any other given category
     */
    protected abstract void onLevelChanged(int newLevel);

    protected final int getLevel() {
        return level;
    }

    /**
     * Creates an instance containing a diagram with sums of actual values 
     * represented on the Y axis.
     * @param repository Data Set
     * @param level (usually 0 ... 5 / All for general values from a generic draw)
     * @return chart
     */
    public static AbstractChart createSumsChart(DataSetRepository repository, int level) {
        return new SumsChart(repository, level);
    }

    /**
     * Creates an instance containing a diagram with segments of values
     * @param repository Data Set
     * @param level (usually 0 ... 5 / All for general values from a generic draw)
     * @return chart
     */
    public static AbstractChart createSegmentationChart(DataSetRepository repository, int level) {
        return new SegmentationChart(repository, level);
    }

    /**
     * Creates an instance containing a diagram with sums of <em>differences</em>
     * represented between <em>actual</em> values on the Y axis.
     * @param repository Data Set
     * @param level (usually 0 ... 5 / All for general values from a generic draw)
     * @return chart
     */
    public static AbstractChart createDifferencesChart(DataSetRepository repository, int level) {
        return new DifferencesChart(repository, level);
    }

    final DataSetRepository getRepository() {
        return repository;
    }

    public final void setWhatIf(Draw d) {
        // auto range the domain axis too when a what-if draw is set or cleared
        boolean domainAutorange = (null != whatIfDraw && null == d) || (null == whatIfDraw && null != d);
        getChart().restoreAutoRange(domainAutorange);
        whatIfDraw = d;
    }
    
    protected abstract Chart getChart();
    
    public void refresh() {
        if (null != getChart()) {
            getChart().refresh();
            updateCurrentDraw();
        }
    }

    protected final void initChart(final Chart chart) {
        XYPlot plot = (XYPlot)chart.getChart().getPlot();
        plot.setDomainCrosshairLockedOnData(true);
        plot.setDomainCrosshairVisible(true);
        
        chart.getChart().addChangeListener(new ChartChangeListener() {

            public void chartChanged(ChartChangeEvent cce) {
                updateCurrentDraw();
            }
        });
        
    }

    private Timer currentTimer = null;
    
    private void updateCurrentDraw() {
        synchronized (TIMER_LOCK) {
            if (null == currentTimer) {
                currentTimer = new Timer(500, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        int selIndex = (int)((XYPlot) getChart().getChart().getPlot()).getDomainCrosshairValue();
                        Draw d = repository.getDraw(selIndex);
                        setCurrentDraw(d);
                        synchronized (TIMER_LOCK) {
                            currentTimer = null;
                        }
                    }
                });
                currentTimer.setRepeats(false);
                currentTimer.start();
            }
        }
    }

    private void setCurrentDraw(Draw d) {
        TopComponent tc = (TopComponent) SwingUtilities.getAncestorOfClass(TopComponent.class, getComponent());
        if (null == tc) {
            return;
        }

        Draw currentDraw = tc.getLookup().lookup(Draw.class);
        if (d == currentDraw) {
            return;
        }

        InstanceContent ic = new InstanceContent();
        if (null != d) {
            ic.add(d);
            Ticket t = WinningNumbersImpl.draw2ticket(d);
            if (null != t) {
                ic.add(t);
            }
        }
        ic.add(repository.getDrawFilter());
        ic.add(repository.getHistoryCalculator());
        ic.add(repository.getHistoryCalculator().getTicketConfig());
        tc.setActivatedNodes(new Node[]{new AbstractNode(Children.LEAF, new AbstractLookup(ic))});
    }
}
