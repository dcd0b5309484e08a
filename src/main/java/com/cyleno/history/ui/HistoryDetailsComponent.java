/*
 * Detail panel that follows the single selected row of an overview table and shows a number
 * history tab and a segmentation tab for that draw. A selection listener, attached only while the
 * panel is displayed, calls updateContent. updateContent maps the selected row to a draw index and
 * rebuilds the tabs only when that index changes. With no row or several rows selected, a
 * placeholder is shown instead.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.util.NbBundle;

/**
 * Details of the draw selected in an overview: the number history and the
 * segmentation after that draw, with the numbers of the following draw highlighted.
 */
class HistoryDetailsComponent extends JPanel {

    private final ExtendedTable tableMain;
    private final ExtendedTable tableDraws;
    private final HistoryCalculator calculator;
    private final ListSelectionListener selectionListener = new ListSelectionListener() {
        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Waits until the selection settles, so dragging across rows does not rebuild the tabs
            // for each row passed.
            if (!e.getValueIsAdjusting()) {
                updateContent();
            }
        }
    };
    /**
     * -1 means a placeholder is shown; it never equals a real draw index.
     */
    private int shownDraw = -1;

    private HistoryDetailsComponent(ExtendedTable tableMain, ExtendedTable tableDraws, HistoryCalculator calculator) {
        super(new BorderLayout());
        this.tableMain = tableMain;
        this.tableDraws = tableDraws;
        this.calculator = calculator;
        setOpaque(false);
        // Builds the first content from the current selection before the panel is displayed.
        updateContent();
    }

    /**
     * @param tableMain the overview table whose selected row is detailed
     * @param tableDraws the draws table that maps the overview rows to draws
     */
    static JComponent create(ExtendedTable tableMain, ExtendedTable tableDraws, HistoryCalculator calc) {
        return new HistoryDetailsComponent(tableMain, tableDraws, calc);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        tableMain.getSelectionModel().addListSelectionListener(selectionListener);
        // Catches up with selection changes made while the listener was detached.
        updateContent();
    }

    @Override
    public void removeNotify() {
        tableMain.getSelectionModel().removeListSelectionListener(selectionListener);
        super.removeNotify();
    }

    /**
     * @return index of the selected draw in the calculator, -1 for no single real draw
     */
    private int findSelectedDraw() {
        if (tableMain.getSelectedRowCount() != 1) {
            return -1;
        }
        int row = tableMain.getSelectedRow();
        // A row that the draws table does not have is not treated as a draw.
        if (row < 0 || row >= tableDraws.getRowCount()) {
            return -1;
        }
        // Converts the view row to the model row, so a sorted draws table still yields the
        // calculator's index.
        row = tableDraws.convertRowIndexToModel(row);
        return row < calculator.getDrawCount() ? row : -1;
    }

    private void updateContent() {
        int drawIndex = findSelectedDraw();
        // The same draw is not rebuilt. A placeholder is always rebuilt, so it can switch between
        // the no-selection and multiple-selection forms.
        if (drawIndex >= 0 && drawIndex == shownDraw) {
            return;
        }
        shownDraw = drawIndex;
        removeAll();
        if (drawIndex < 0) {
            add(tableMain.getSelectedRowCount() > 1
                    ? ControlsFactory.createMultipleSelectionComponent()
                    : ControlsFactory.createNoSelectionComponent(), BorderLayout.CENTER);
        } else {
            // The last draw has no following draw, so null is passed for it.
            Draw nextDraw = drawIndex + 1 < calculator.getDrawCount() ? calculator.getDraw(drawIndex + 1) : null;
            AbstractSubComponent[] tabs = {
                NumberHistoryComponent.create(calculator, calculator.getNumbers(drawIndex), calculator.getSums(drawIndex), nextDraw, drawIndex),
                SegmentationComponent.create(calculator, calculator.getNumbers(drawIndex), nextDraw)
            };
            String[] labels = {
                NbBundle.getMessage(HistoryDetailsComponent.class, "Tab_NUMBER_HISTORY"),
                NbBundle.getMessage(HistoryDetailsComponent.class, "Tab_SEGMENTATION")
            };
            // The tab choice is stored in a preferences node for this class, which every detail
            // panel shares.
            add(new MultiViewComponent(labels, tabs,
                    Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), HistoryDetailsComponent.class)), BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }
}
