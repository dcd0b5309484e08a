package com.cyleno.chart.support;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.ui.Layer;
import org.openide.util.NbBundle;

/**
 * A JFreeChart with an XYPlot shown in a ChartPanel, plus a toolbar with the chart's controls
 * (the caller places {@link #getToolbar()}). Toolbar toggles are stored in the node given to
 * {@link #usePreferences}. An optional range tool lets the user drag a band of values on the range axis.
 */
public abstract class Chart extends JPanel {

    private static final int GRAB_DISTANCE = 4;

    private final JFreeChart chart;
    private final ChartPanel panel;
    private final JToolBar toolbar = new JToolBar();
    private final List<Toggle> toggles = new ArrayList<Toggle>();
    private final List<ChangeListener> rangeListeners = new ArrayList<ChangeListener>();
    private final JToggleButton rangeButton;
    private Preferences prefs;
    private IntervalMarker band;

    protected Chart(JFreeChart chart, boolean rangeTool) {
        super(new BorderLayout());
        this.chart = chart;
        panel = new ChartPanel(chart);
        add(panel, BorderLayout.CENTER);
        toolbar.setFloatable(false);
        JButton reset = new JButton(NbBundle.getMessage(Chart.class, "Btn_RESET_ZOOM")); //NOI18N
        reset.setToolTipText(NbBundle.getMessage(Chart.class, "Hint_RESET_ZOOM")); //NOI18N
        reset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                restoreAutoRange(true);
            }
        });
        toolbar.add(reset);
        if (rangeTool) {
            rangeButton = new JToggleButton(NbBundle.getMessage(Chart.class, "Btn_RANGE_TOOL")); //NOI18N
            rangeButton.setToolTipText(NbBundle.getMessage(Chart.class, "Hint_RANGE_TOOL")); //NOI18N
            rangeButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showRangeTool(rangeButton.isSelected());
                }
            });
            toolbar.add(rangeButton);
            RangeMouse mouse = new RangeMouse();
            panel.addMouseListener(mouse);
            panel.addMouseMotionListener(mouse);
        } else {
            rangeButton = null;
        }
    }

    public JFreeChart getChart() {
        return chart;
    }

    public JToolBar getToolbar() {
        return toolbar;
    }

    /**
     * Adds a toolbar toggle stored under {@code key}; {@code apply} brings the chart in line with it.
     */
    final JToggleButton addToggle(final String key, boolean def, final Runnable apply) {
        final JToggleButton button = new JToggleButton(NbBundle.getMessage(Chart.class, "Btn_" + key), def); //NOI18N
        button.setToolTipText(NbBundle.getMessage(Chart.class, "Hint_" + key)); //NOI18N
        Toggle t = new Toggle(key, def, button, apply);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (null != prefs) {
                    prefs.putBoolean(key, button.isSelected());
                }
                apply.run();
            }
        });
        toggles.add(t);
        toolbar.add(button);
        return button;
    }

    /** Binds the toolbar settings to {@code node} and applies the values stored there. */
    public void usePreferences(Preferences node) {
        prefs = node;
        loadPreferences();
    }

    public void savePreferences() {
        if (null == prefs) {
            return;
        }
        for (Toggle t : toggles) {
            prefs.putBoolean(t.key, t.button.isSelected());
        }
    }

    public void loadPreferences() {
        if (null == prefs) {
            return;
        }
        for (Toggle t : toggles) {
            t.button.setSelected(prefs.getBoolean(t.key, t.def));
            t.apply.run();
        }
    }

    public void restoreAutoRange(boolean domainToo) {
        XYPlot plot = chart.getXYPlot();
        for (int i = 0; i < plot.getRangeAxisCount(); i++) {
            ValueAxis axis = plot.getRangeAxis(i);
            if (null != axis) {
                axis.setAutoRange(true);
            }
        }
        if (domainToo) {
            plot.getDomainAxis().setAutoRange(true);
        }
    }

    /** Re-reads the datasets (they may have gained or lost items) and repaints. */
    public void refresh() {
        XYPlot plot = chart.getXYPlot();
        plot.datasetChanged(new DatasetChangeEvent(this, plot.getDataset()));
    }

    /** Switches the range tool on: dragging in the plot then selects a band of values instead of zooming. */
    public void showRangeTool(boolean show) {
        if (null == rangeButton) {
            return;
        }
        rangeButton.setSelected(show);
        panel.setMouseZoomable(!show);
        panel.setCursor(show ? Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR) : Cursor.getDefaultCursor());
    }

    /** Listeners are told when the user changed the band of the range tool. */
    public void addRangeListener(ChangeListener l) {
        rangeListeners.add(l);
    }

    /** @return lower bound of the selected band, null if there is none */
    public Double getMinRange() {
        return null == band ? null : band.getStartValue();
    }

    /** @return upper bound of the selected band, null if there is none */
    public Double getMaxRange() {
        return null == band ? null : band.getEndValue();
    }

    /** Shows the band {@code min..max}. */
    public void setRanges(int min, int max) {
        setBand(min, max);
    }

    /** Removes the band. */
    public void resetRanges() {
        if (null != band) {
            chart.getXYPlot().removeRangeMarker(band, Layer.BACKGROUND);
            band = null;
        }
    }

    private void setBand(double a, double b) {
        if (null == band) {
            band = new IntervalMarker(Math.min(a, b), Math.max(a, b), new Color(255, 200, 0, 60),
                    new BasicStroke(1.5f), new Color(230, 120, 0), new BasicStroke(1.5f), 1.0f);
            chart.getXYPlot().addRangeMarker(band, Layer.BACKGROUND);
        } else {
            band.setStartValue(Math.min(a, b));
            band.setEndValue(Math.max(a, b));
        }
    }

    private double toValue(int y) {
        XYPlot plot = chart.getXYPlot();
        return plot.getRangeAxis().java2DToValue(y, panel.getScreenDataArea(), plot.getRangeAxisEdge());
    }

    private boolean near(int y, double value) {
        XYPlot plot = chart.getXYPlot();
        double vy = plot.getRangeAxis().valueToJava2D(value, panel.getScreenDataArea(), plot.getRangeAxisEdge());
        return Math.abs(vy - y) <= GRAB_DISTANCE;
    }

    private final class RangeMouse extends MouseAdapter {

        private Double anchor;
        private boolean changed;

        @Override
        public void mousePressed(MouseEvent e) {
            anchor = null;
            if (!rangeButton.isSelected() || !SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            // grabbing an edge of the band moves that edge, elsewhere a new band starts
            if (null != band && near(e.getY(), band.getStartValue())) {
                anchor = band.getEndValue();
            } else if (null != band && near(e.getY(), band.getEndValue())) {
                anchor = band.getStartValue();
            } else {
                anchor = toValue(e.getY());
            }
            changed = false;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (null != anchor) {
                setBand(anchor, toValue(e.getY()));
                changed = true;
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (null != anchor && changed) {
                ChangeEvent ev = new ChangeEvent(Chart.this);
                for (ChangeListener l : new ArrayList<ChangeListener>(rangeListeners)) {
                    l.stateChanged(ev);
                }
            }
            anchor = null;
        }
    }

    private static final class Toggle {

        final String key;
        final boolean def;
        final JToggleButton button;
        final Runnable apply;

        Toggle(String key, boolean def, JToggleButton button, Runnable apply) {
            this.key = key;
            this.def = def;
            this.button = button;
            this.apply = apply;
        }
    }
}
