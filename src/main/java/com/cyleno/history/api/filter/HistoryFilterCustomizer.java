/*
 * Base for customizers of history filters: it keeps a working copy of the history Settings taken
 * from the filter settings and rebuilds a HistoryCalculator whenever the draw selection or the
 * segmentation changes. The subclass receives each new calculator. The settings are written back
 * to the filter settings only when applyChanges is called.
 */
package com.cyleno.history.api.filter;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.filtering.api.WnFilterCustomizer;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.history.impl.SegmentSettingsCustomizerPanel;
import com.cyleno.history.impl.TaskControllerImpl;

import java.util.List;

public abstract class HistoryFilterCustomizer<T extends HistoryFilterSettings> extends WnFilterCustomizer<T, HistoryTicketFilter> {

    private Settings historySettings;

    protected HistoryFilterCustomizer(T filterSettings) {
        super(filterSettings);
        historySettings = filterSettings.getHistorySettings();
    }

    protected final Settings getHistorySettings() {
        return historySettings;
    }

    protected final void onDrawSelectionChange(List<? extends Draw> selectedDraws) {
        // Uses the working settings, which may not be applied yet, and runs with no task control.
        HistoryCalculator calculator = ApiAccessor.DEFAULT.createHistoryCalculator(getDrawFilter(), selectedDraws, getHistorySettings(), TaskControllerImpl.NONE);
        onDrawSelectionChange(calculator);
    }

    protected abstract void onDrawSelectionChange(HistoryCalculator calculator);

    protected final boolean customizeSegmentation() {
        Settings newSettings = SegmentSettingsCustomizerPanel.showDialog(historySettings);
        // A null result is taken as a cancelled dialog. Equal settings skip the rebuild and the
        // change event.
        if (null != newSettings && !newSettings.equals(historySettings)) {
            historySettings = newSettings;
            fireFilterChanged();
            // This calculator is built without the selected draws, unlike the one made on a
            // selection change.
            HistoryCalculator calculator = ApiAccessor.DEFAULT.createHistoryCalculator(getDrawFilter(), getHistorySettings(), TaskControllerImpl.NONE);
            onDrawSelectionChange(calculator);
            return true;
        }
        return false;
    }

    public final void applyChanges() {
        // Segmentation edits stay local to the customizer until this point.
        getFilterSettings().setHistorySettings(historySettings);
        onApplyChanges();
    }

    protected abstract void onApplyChanges();

    void _setHistorySettings(Settings newSettings) {
        this.historySettings = newSettings;
    }
}
