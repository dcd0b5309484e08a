/*
 * Shows the sum overview table and keeps an extra prediction row in the draws model in step with
 * the predictions cache. The main model is a SumOverviewModel, and the display-type combo casts to
 * it. The cache listener is registered only while the component is in the hierarchy, between
 * addNotify and removeNotify. Each cache change adds, swaps or removes the prediction draw and
 * then repaints every row, so values computed later still show up.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.predictor.support.PredictionsCache;
import com.cyleno.wn.ui.DrawTableModel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

/**
 * The sum overview tab: one row of level sums and difference statistics per draw,
 * plus a row with the predicted values while predictions are available.
 */
class SumOverviewComponent extends AbstractOverviewSubComponent {

    private final ChangeListener predictionsListener = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            updatePredictionRow();
        }
    };
    private Draw predictionDraw;

    SumOverviewComponent(HistoryCalculator calculator, DrawFilter drawFilter) {
        super(calculator, drawFilter, true);
    }

    @Override
    protected AbstractOverviewTableModel createMainModel(HistoryCalculator calculator, DrawTableModel drawsModel) {
        return new SumOverviewModel(calculator, drawsModel);
    }

    @Override
    protected void initOptions(JToolBar toolbar) {
        toolbar.add(new JLabel(NbBundle.getMessage(SumOverviewComponent.class, "Lbl_SHOW_AS")));
        // The combo lists every display type. Choosing one only changes how the main model renders
        // its values.
        final JComboBox combo = new JComboBox(HistoryDisplayType.values());
        combo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // An item event also arrives for the item being deselected, so only the selection
                // is acted on and each change sets the type once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ((SumOverviewModel) modelMain).setDisplayType((HistoryDisplayType) combo.getSelectedItem());
                }
            }
        });
        toolbar.add(combo);
        prefsMapper.map("displayType", 0, combo); //NOI18N
    }

    @Override
    public void addNotify() {
        super.addNotify();
        PredictionSupport.getCache().addChangeListener(predictionsListener);
        // Synchronises at once, because predictions may have been requested or cleared while the
        // component was not shown and its listener was not registered.
        updatePredictionRow();
    }

    @Override
    public void removeNotify() {
        // The listener is removed before the superclass teardown, so no cache change reaches the
        // component after it has left the hierarchy.
        PredictionSupport.getCache().removeChangeListener(predictionsListener);
        super.removeNotify();
    }

    /**
     * Adds the prediction row while predictions are available, removes it otherwise,
     * and refreshes the values as the predictions arrive.
     */
    private void updatePredictionRow() {
        if (PredictionSupport.getCache().isAvailable()) {
            Draw d = PredictionsCache.getPredictionDraw();
            // getPredictionDraw returns the same instance while the latest draw is unchanged. A
            // different instance therefore means the draws changed, and the old prediction row is
            // removed instead of staying beside the new one.
            if (d != predictionDraw) {
                if (null != predictionDraw) {
                    modelDraws.remove(predictionDraw);
                }
                modelDraws.addOrReplace(d);
                predictionDraw = d;
            }
        } else if (null != predictionDraw) {
            modelDraws.remove(predictionDraw);
            predictionDraw = null;
        }
        // Every row is refreshed, not just the prediction row. The check skips an empty table,
        // where 0 to -1 would be no valid row range.
        if (modelMain.getRowCount() > 0) {
            modelMain.fireTableRowsUpdated(0, modelMain.getRowCount() - 1);
        }
    }
}
