/*
 * Cell decorator that switches a renderer to a bold form of its current font. It does so only when
 * the table model implements TableCellHighlight and reports that row and column as highlighted;
 * all other cells keep their font.
 */
package com.cyleno.history.ui;

import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.TableCellDecorator;

import java.awt.Font;

import javax.swing.JComponent;

/**
 * Shows the cells that a {@link TableCellHighlight} model highlights in bold.
 */
class HighlightDecorator extends TableCellDecorator {

    @Override
    public void decorate(JComponent renderer, Object value, int row, int col, ExtendedTableModel model, boolean focused, boolean selected) {
        if (model instanceof TableCellHighlight && ((TableCellHighlight) model).isHighlighted(row, col)) {
            renderer.setFont(renderer.getFont().deriveFont(Font.BOLD));
        }
    }
}
