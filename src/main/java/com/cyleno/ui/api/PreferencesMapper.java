package com.cyleno.ui.api;

import com.cyleno.ui.impl.Utilities;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Binds UI state to preferences: each <code>map</code> restores the saved state at once,
 * {@link #store()} saves the current state of everything mapped.
 */
public final class PreferencesMapper {

    private final Preferences node;
    private final List<Runnable> savers = new ArrayList<Runnable>();

    private PreferencesMapper(Preferences node) {
        this.node = node;
    }

    /** A mapper storing into the node of class <code>c</code> under <code>p</code>. */
    public static PreferencesMapper forClass(Class<?> c, Preferences p) {
        return new PreferencesMapper(Utilities.nodeForClass(p, c));
    }

    /** Window bounds, restored only when they are on a screen. */
    public void map(final String key, final Window w) {
        String[] b = node.get(key, "").split(",");
        if (4 == b.length) {
            try {
                Rectangle r = new Rectangle(Integer.parseInt(b[0]), Integer.parseInt(b[1]), Integer.parseInt(b[2]), Integer.parseInt(b[3]));
                if (isOnScreen(r)) {
                    w.setBounds(r);
                }
            } catch (NumberFormatException e) {
                // ignore broken values
            }
        }
        savers.add(new Runnable() {
            @Override
            public void run() {
                Rectangle r = w.getBounds();
                node.put(key, r.x + "," + r.y + "," + r.width + "," + r.height);
            }
        });
    }

    private static boolean isOnScreen(Rectangle r) {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        for (GraphicsDevice d : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            Rectangle visible = d.getDefaultConfiguration().getBounds().intersection(r);
            if (visible.width > 50 && visible.height > 50) {
                return true;
            }
        }
        return false;
    }

    /** The sort keys of the table's row sorter, stored as "column:ORDER;...". */
    public void map(final String key, final JTable t) {
        List<RowSorter.SortKey> keys = new ArrayList<RowSorter.SortKey>();
        for (String k : node.get(key, "").split(";")) {
            String[] parts = k.split(":");
            try {
                int col = Integer.parseInt(parts[0]);
                if (2 == parts.length && col < t.getModel().getColumnCount()) {
                    keys.add(new RowSorter.SortKey(col, SortOrder.valueOf(parts[1])));
                }
            } catch (IllegalArgumentException e) {
                // empty or broken value
            }
        }
        if (null != t.getRowSorter() && !keys.isEmpty()) {
            t.getRowSorter().setSortKeys(keys);
        }
        savers.add(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                if (null != t.getRowSorter()) {
                    for (RowSorter.SortKey k : t.getRowSorter().getSortKeys()) {
                        sb.append(sb.length() > 0 ? ";" : "").append(k.getColumn()).append(':').append(k.getSortOrder().name());
                    }
                }
                node.put(key, sb.toString());
            }
        });
    }

    /** The selected index of the combo box; <code>defaultIndex</code> when none is stored or it is out of range. */
    public void map(final String key, int defaultIndex, final JComboBox combo) {
        int index = node.getInt(key, defaultIndex);
        if (index < 0 || index >= combo.getItemCount()) {
            index = defaultIndex;
        }
        if (index >= 0 && index < combo.getItemCount()) {
            combo.setSelectedIndex(index);
        }
        savers.add(new Runnable() {
            @Override
            public void run() {
                node.putInt(key, combo.getSelectedIndex());
            }
        });
    }

    /** Saves the current state of everything mapped. */
    public void store() {
        for (Runnable r : savers) {
            r.run();
        }
    }
}
