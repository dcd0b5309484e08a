/*
 * Panel that shows one sub-component at a time below a toolbar of grouped toggle buttons, one
 * button per sub-component, with the shown component's options next to the buttons. Button clicks
 * and activateTab both go through select. select swaps the centre component and the options panel,
 * then writes the chosen index to the preferences. Labels and sub-components are matched by index,
 * so labels needs at least as many entries.
 */
package com.cyleno.history.ui;

import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Shows one of several sub-components at a time, with toggle buttons to switch
 * between them and the options of the shown one beside the buttons.
 * The selected tab is remembered in the given preferences.
 */
class MultiViewComponent extends JPanel {

    private static final String PREF_SELECTED = "selectedTab"; //NOI18N

    private final AbstractSubComponent[] subComponents;
    private final JToggleButton[] buttons;
    private final JPanel panelOptions = new JPanel(new BorderLayout());
    private final Preferences prefs;
    /**
     * Stays -1 until the constructor's first select, so nothing is removed on that call.
     */
    private int selected = -1;

    MultiViewComponent(String[] labels, AbstractSubComponent[] subComponents, Preferences prefs) {
        super(new BorderLayout());
        this.subComponents = subComponents;
        this.prefs = prefs;
        setOpaque(false);

        JToolBar switcher = new JToolBar();
        switcher.setFloatable(false);
        switcher.setBorder(BorderFactory.createEmptyBorder());
        switcher.setBorderPainted(false);
        switcher.setOpaque(false);
        ButtonGroup group = new ButtonGroup();
        buttons = new JToggleButton[subComponents.length];
        for (int i = 0; i < subComponents.length; i++) {
            // Copied into a final local so that each listener selects its own index.
            final int index = i;
            buttons[i] = new JToggleButton(labels[i]);
            buttons[i].setFocusable(false);
            buttons[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    select(index);
                }
            });
            // The button group keeps at most one button pressed.
            group.add(buttons[i]);
            switcher.add(buttons[i]);
        }
        switcher.addSeparator();

        JPanel panelTop = new JPanel(new BorderLayout());
        panelTop.setOpaque(false);
        panelTop.setBorder(Utilities.getToolbarBorder());
        panelTop.add(switcher, BorderLayout.WEST);
        panelOptions.setOpaque(false);
        panelTop.add(panelOptions, BorderLayout.CENTER);
        add(panelTop, BorderLayout.NORTH);

        // A stored index out of range, such as 3 when there are 2 sub-components, falls back to
        // the first tab.
        int index = prefs.getInt(PREF_SELECTED, 0);
        select(index >= 0 && index < subComponents.length ? index : 0);
    }

    /**
     * Shows the first sub-component that is an instance of {@code clazz}.
     * @return the shown sub-component or null if there is none of that class
     */
    <T extends AbstractSubComponent> T activateTab(Class<T> clazz) {
        for (int i = 0; i < subComponents.length; i++) {
            if (clazz.isInstance(subComponents[i])) {
                select(i);
                return clazz.cast(subComponents[i]);
            }
        }
        return null;
    }

    private void select(int index) {
        // Selecting the shown tab again does nothing and does not rewrite the preference. An empty
        // array leaves the panel without content.
        if (index == selected || subComponents.length == 0) {
            return;
        }
        if (selected >= 0) {
            remove(subComponents[selected]);
        }
        selected = index;
        // Keeps the button state in line with the shown tab when select is reached through
        // activateTab rather than a click.
        buttons[index].setSelected(true);
        add(subComponents[index], BorderLayout.CENTER);
        panelOptions.removeAll();
        JComponent options = subComponents[index].getOptions();
        // A sub-component without options leaves the options area empty.
        if (null != options) {
            panelOptions.add(options, BorderLayout.CENTER);
        }
        // Saved on each change, including the constructor's initial selection.
        prefs.putInt(PREF_SELECTED, index);
        revalidate();
        repaint();
    }
}
