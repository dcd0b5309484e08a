/*
 * Lets a panel inside a scroll pane stretch to fill the viewport when the viewport is larger than
 * the panel's preferred size, and scroll otherwise. It scrolls by 16 pixels per unit, and by one
 * page minus 16 pixels per block.
 */
package com.cyleno.ui.support;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * A panel for scroll panes: it fills the viewport's width and height when they are larger than its preferred size,
 * and scrolls otherwise.
 */
public class ScrollablePanel extends JPanel implements Scrollable {

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return 16;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // For a visible height of 300, one block scrolls 284 pixels and keeps a 16-pixel overlap;
        // the result is never below 16.
        return Math.max(16, (orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width) - 16);
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        Container p = getParent();
        // When the viewport is narrower, the panel keeps its preferred width and a horizontal
        // scroll bar appears.
        return p instanceof JViewport && p.getWidth() > getPreferredSize().width;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        Container p = getParent();
        return p instanceof JViewport && p.getHeight() > getPreferredSize().height;
    }
}
