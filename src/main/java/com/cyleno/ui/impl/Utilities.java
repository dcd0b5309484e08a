package com.cyleno.ui.impl;

import com.cyleno.ui.support.ScrollablePanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.openide.util.HelpCtx;

/**
 * Assorted UI helpers.
 */
public final class Utilities {

    private Utilities() {
    }

    /** A copy of the array, null for null. */
    public static int[] copyArray(int[] a) {
        return null == a ? null : a.clone();
    }

    /** A copy of the array, null for null. */
    public static boolean[] copyArray(boolean[] a) {
        return null == a ? null : a.clone();
    }

    public static boolean isAquaLaF() {
        return "Aqua".equals(UIManager.getLookAndFeel().getID());
    }

    /** Background of panels and read-only cells. */
    public static Color getControlBackground() {
        if (isAquaLaF()) {
            return new Color(232, 232, 232);
        }
        Color c = UIManager.getColor("control");
        return null == c ? Color.LIGHT_GRAY : c;
    }

    /** Sizes the scroll pane to show <code>rows</code> rows, the header and all columns of the table. */
    public static void adjustPreferredSize(JScrollPane s, JTable t, int rows) {
        Insets in = s.getInsets();
        int width = t.getPreferredSize().width + s.getVerticalScrollBar().getPreferredSize().width + in.left + in.right;
        int height = rows * t.getRowHeight() + in.top + in.bottom;
        if (null != t.getTableHeader()) {
            height += t.getTableHeader().getPreferredSize().height;
        }
        s.setPreferredSize(new Dimension(width, height));
    }

    /** A stable child node of <code>parent</code> for the given class. */
    public static Preferences nodeForClass(Preferences parent, Class<?> c) {
        return parent.node(c.getName().replace('.', '/'));
    }

    /**
     * A scroll pane with <code>main</code> in the viewport and <code>rowHeader</code> as its row header;
     * the row header's table header sits in the upper left corner. Both tables share the row selection
     * and the row height.
     */
    public static JScrollPane createGrid(final JTable main, final JTable rowHeader) {
        JScrollPane res = new JScrollPane(main);
        rowHeader.setSelectionModel(main.getSelectionModel());
        rowHeader.setRowHeight(main.getRowHeight());
        main.addPropertyChangeListener("rowHeight", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                rowHeader.setRowHeight(main.getRowHeight());
            }
        });
        rowHeader.setPreferredScrollableViewportSize(new Dimension(rowHeader.getPreferredSize().width, main.getRowHeight()));
        res.setRowHeaderView(rowHeader);
        res.getRowHeader().setBackground(rowHeader.getBackground());
        if (null != rowHeader.getTableHeader()) {
            res.setCorner(JScrollPane.UPPER_LEFT_CORNER, rowHeader.getTableHeader());
        }
        return res;
    }

    /** The row header table of the scroll pane that shows <code>main</code> (see createGrid), null if none. */
    public static JTable getRowHeader(JTable main) {
        JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, main);
        if (null == scroll || null == scroll.getRowHeader() || !(scroll.getRowHeader().getView() instanceof JTable)
                || scroll.getRowHeader().getView() == main) {
            return null;
        }
        return (JTable) scroll.getRowHeader().getView();
    }

    /** The cell's text as its renderer shows it: Booleans as "X" or empty, HTML as plain text. */
    public static String getText(JTable t, int row, int column) {
        Object v = t.getValueAt(row, column);
        Component c = t.prepareRenderer(t.getCellRenderer(row, column), row, column);
        String s = v instanceof Boolean ? ((Boolean) v ? "X" : "") : c instanceof JLabel ? ((JLabel) c).getText()
                : null == v ? "" : v.toString();
        s = null == s ? "" : s;
        return s.startsWith("<html>") ? s.replaceAll("<[^>]*>", "").replace("&nbsp;", " ") : s;
    }

    /** A thin separator line at the bottom. */
    public static Border getToolbarBorder() {
        Color c = UIManager.getColor("controlShadow");
        return BorderFactory.createMatteBorder(0, 0, 1, 0, null == c ? Color.GRAY : c);
    }

    public static JPanel createScrollablePanel() {
        return new ScrollablePanel();
    }

    public static void showHelp(HelpCtx h) {
        h.display();
    }

    /** Number of worker threads reading one ticket stream. */
    public static int getExecutionThreadCount() {
        return Math.max(1, Runtime.getRuntime().availableProcessors());
    }

    /** Number of tickets read at once into a batch. */
    public static int getDefaultTicketBufferSize() {
        return 1000;
    }

    public static JTable createMultiCheckTable(int[] checkColumns) {
        return new MultiCheckExtendedTable(checkColumns);
    }

    /** The icon with a small drop-down arrow on its right. */
    public static Icon addDropDownArrow(final Icon i) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                i.paintIcon(c, g, x, y);
                int ax = x + i.getIconWidth() + 2;
                int ay = y + i.getIconHeight() / 2 - 1;
                g.setColor(null == c || c.isEnabled() ? Color.DARK_GRAY : Color.GRAY);
                for (int row = 0; row < 3; row++) {
                    g.drawLine(ax + row, ay + row, ax + 4 - row, ay + row);
                }
            }

            @Override
            public int getIconWidth() {
                return i.getIconWidth() + 7;
            }

            @Override
            public int getIconHeight() {
                return i.getIconHeight();
            }
        };
    }
}
