package com.cyleno.history.ui.estimates;

import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * Expand/collapse header of one category: selected means expanded.
 */
class CategoryButton extends JCheckBox {

    /**
     * @param firstItem true for the topmost header, which has no separator line above it
     */
    CategoryButton(boolean firstItem) {
        setFont(getFont().deriveFont(Font.BOLD));
        Icon collapsed = UIManager.getIcon("Tree.collapsedIcon"); //NOI18N
        Icon expanded = UIManager.getIcon("Tree.expandedIcon"); //NOI18N
        if (null != collapsed && null != expanded) {
            setIcon(collapsed);
            setSelectedIcon(expanded);
        }
        setIconTextGap(6);
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(firstItem ? 0 : 1, 0, 0, 0, SystemColor.controlShadow),
                BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        setBorderPainted(true);
        setFocusPainted(false);
        setOpaque(false);
    }
}
