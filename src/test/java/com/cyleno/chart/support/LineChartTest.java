/*
 * Drives a line chart's range tool without a screen: a press, drag and release go to the chart's
 * own mouse listener, and the test expects one range event and a band inside the data, which
 * resetRanges clears.
 */
package com.cyleno.chart.support;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicInteger;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.axis.NumberAxis;
import org.junit.Test;

import static org.junit.Assert.*;

public class LineChartTest {

    @Test
    public void draggingWithTheRangeToolSelectsABand() {
        LineChart chart = Factory.createLineChart("t", new NumberDataSet("id", "s", new Number[]{10, 50, 30}),
                NumberAxis.createIntegerTickUnits(), NumberAxis.createIntegerTickUnits(), null);
        AtomicInteger fired = new AtomicInteger();
        chart.addRangeListener(e -> fired.incrementAndGet());
        assertNull(chart.getMinRange());

        ChartPanel panel = (ChartPanel) chart.getComponent(0);
        panel.setSize(600, 400);
        // Painting once into an image lays out the plot area, so the pixel positions of the mouse
        // events can map to values.
        panel.paint(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).getGraphics());
        chart.showRangeTool(true);
        // The band spans y 100 to 250; every event uses x 300.
        mouse(panel, MouseEvent.MOUSE_PRESSED, 100);
        mouse(panel, MouseEvent.MOUSE_DRAGGED, 250);
        mouse(panel, MouseEvent.MOUSE_RELEASED, 250);

        assertEquals(1, fired.get());
        assertTrue(chart.getMinRange() < chart.getMaxRange());
        // Both bounds lie strictly inside the lowest and highest data values, 10 and 50.
        assertTrue(chart.getMinRange() > 10 && chart.getMaxRange() < 50);

        chart.resetRanges();
        assertNull(chart.getMaxRange());
    }

    /** Straight to the chart's own listener: ChartPanel's drag handling needs a screen. */
    private static void mouse(ChartPanel c, int id, int y) {
        MouseEvent e = new MouseEvent(c, id, 0, MouseEvent.BUTTON1_DOWN_MASK, 300, y, 1, false, MouseEvent.BUTTON1);
        for (MouseListener l : c.getMouseListeners()) {
            // Only listeners whose class is nested in Chart get the event; a drag reaches the same
            // listener through its MouseMotionListener side.
            if (l.getClass().getEnclosingClass() == Chart.class) {
                if (id == MouseEvent.MOUSE_PRESSED) {
                    l.mousePressed(e);
                } else if (id == MouseEvent.MOUSE_RELEASED) {
                    l.mouseReleased(e);
                } else {
                    ((MouseMotionListener) l).mouseDragged(e);
                }
            }
        }
    }
}
