/*
 * Acts as both the renderer and the editor for a boolean lock column, drawing a borderless toggle
 * button that shows a lock or unlock icon. The button sits in a panel whose background follows row
 * selection. Rendering builds a fresh button for each call and attaches no listeners to it.
 * Editing builds and keeps a button, and the first toggle stops editing, so getCellEditorValue
 * reports the new state. getCellEditorValue therefore depends on getTableCellEditorComponent
 * having run first.
 */
package com.cyleno.history.ui.estimates;

import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.openide.util.ImageUtilities;

class LockCellEditor extends AbstractCellEditor implements TableCellEditor, 
        TableCellRenderer {

    /**
     * The button from the latest editor call; null until the table first starts editing.
     */
    private JToggleButton button;

    public LockCellEditor() {
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, 
            boolean isSelected, int row, int column) {
        this.button = createButton(value);
        this.button.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Stopping on the first state change makes a single click commit the new lock
                // value.
                LockCellEditor.this.fireEditingStopped();
            }
        });

        JPanel panel = new JPanel(new BorderLayout()) {
            @Override
            public Color getBackground() {
                // Worked out on every paint from the captured isSelected flag rather than set
                // once.
                return isSelected ? table.getSelectionBackground() : Utilities.getControlBackground();
            }
        };
        panel.add(button, BorderLayout.CENTER);
        panel.setOpaque(true);

        return panel;
    }

    @Override
    public Object getCellEditorValue() {
        // Autoboxed to Boolean, which createButton reads back through Boolean.TRUE.equals.
        return button.isSelected();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JPanel panel = new JPanel(new BorderLayout()) {
            @Override
            public Color getBackground() {
                return isSelected ? table.getSelectionBackground() : Utilities.getControlBackground();
            }
        };
        // This button only shows the value; clicks reach the editor component instead.
        panel.add(createButton(value), BorderLayout.CENTER);
        panel.setOpaque(true);
        return panel;
    }

    private JToggleButton createButton(Object aValue) {
        JToggleButton btn = new JToggleButton();
        btn.setIcon(ImageUtilities.loadImageIcon("com/cyleno/history/resources/unlock.png", true));
        btn.setSelectedIcon(ImageUtilities.loadImageIcon("com/cyleno/history/resources/lock.png", true));
        // While pressed, the button keeps the unlocked icon.
        btn.setPressedIcon(btn.getIcon());
        btn.setBorder(BorderFactory.createEmptyBorder());
        btn.setContentAreaFilled(false);
        btn.setBorderPainted(false);
        // Only Boolean.TRUE gives the locked state; null or any other value shows as unlocked.
        btn.setSelected(Boolean.TRUE.equals(aValue));
        btn.setFocusPainted(false);
        btn.setOpaque(false);
        return btn;
    }
}
