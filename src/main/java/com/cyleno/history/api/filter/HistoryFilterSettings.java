/*
 * Base for history filter settings: keeps the history settings a filter uses, builds customizers
 * backed by a history calculator, and checks the license against the current date. Loading the
 * class installs the filter accessor, so that accessor is set once any settings subclass is used.
 */
package com.cyleno.history.api.filter;

import com.cyleno.filtering.api.WnFilterCustomizer;
import com.cyleno.filtering.api.WnFilterSettings;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.history.impl.FilterApiAccessor;
import com.cyleno.history.impl.TaskControllerImpl;
import com.cyleno.license.License;

import java.awt.Image;
import java.util.Date;

import org.openide.util.HelpCtx;

public abstract class HistoryFilterSettings extends WnFilterSettings<HistoryTicketFilter> {

    /**
     * Starts from the current global history settings; the accessor can replace it later.
     */
    private Settings historySettings = Settings.getCurrent();

    public static final Image HISTORY_FILTER_ICON;

    static {
        // This runs when the class loads, before any subclass can build a customizer through the
        // accessor.
        FilterApiAccessor.DEFAULT = new FilterApiAccessorImpl();
        HISTORY_FILTER_ICON = Utils.IMG_HISTORY_FILTER;
    }

    protected HistoryFilterSettings(String displayName, HelpCtx helpCtx) {
        super(displayName, helpCtx);
    }

    public final Settings getHistorySettings() {
        return this.historySettings;
    }

    void setHistorySettings(Settings newSettings) {
        this.historySettings = newSettings;
    }

    protected final WnFilterCustomizer<? extends WnFilterSettings, HistoryTicketFilter> doCreateCustomizer() {
        // The calculator is built from the draw filter and these settings with no task controller,
        // for the customizer's use.
        HistoryCalculator calculator = ApiAccessor.DEFAULT.createHistoryCalculator(getDrawFilter(), historySettings, TaskControllerImpl.NONE);
        return createCustomizer(calculator);
    }

    protected abstract HistoryFilterCustomizer<? extends HistoryFilterSettings> createCustomizer(HistoryCalculator calculator);

    public final boolean checkLicense() {
        // Validity is checked against the date at each call.
        return License.isValid(new Date());
    }

    public void setAtLeastXtoYLevelsMustPass(int minToPass, int maxToPass) {
    }

    public void setLevelsToUse(int[] levels) {
    }

}
