/*
 * Builds popup actions for a complex filter when two or more of its filters are selected: one
 * changes segmentation settings and one changes the "levels to pass" range. Each action is enabled
 * only when some selected filter supports it. Each action first asks the user through a dialog. It
 * then posts a background task that locks the filter's editing, shows an updating description,
 * walks the history filters with one progress step each, and restores everything in a finally
 * block. Segmentation is applied to each filter through a customizer fed calculators for the old
 * and new settings.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TaskRunnable;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ui.PopupActionsFactory;
import com.cyleno.filtering.impl.Accessor;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.filter.HistoryFilterCustomizer;
import com.cyleno.history.api.filter.HistoryFilterSettings;
import com.cyleno.history.api.filter.LevelsToPassAdjustable;
import com.cyleno.ui.support.content.AbstractContent;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service=PopupActionsFactory.class)
public class ComplexFilterPopupActionsFactoryImpl extends PopupActionsFactory {

    @Override
    public Action[] createActions(final AbstractContent complexFilter, final Collection<FilterSettings> selectedFilters) {
        // With fewer than two selected filters the result is null, not an empty array, so callers
        // must handle null.
        if (selectedFilters.size() < 2) {
            return null;
        }
        boolean hasHistoryFilter = false;
        boolean hasLevelsAdjustableFilter = false;
        for (FilterSettings f : selectedFilters) {
            if (f instanceof HistoryFilterSettings) {
                hasHistoryFilter = true;
            }
            // A filter counts as adjustable if it implements LevelsToPassAdjustable, or if it is a
            // history filter whose own class declares the setter (checked by reflection).
            if (f instanceof LevelsToPassAdjustable || canAdjustLevels(f)) {
                hasLevelsAdjustableFilter = true;
            }
            // Once both flags are set, the remaining filters cannot change the result.
            if (hasHistoryFilter && hasLevelsAdjustableFilter) {
                break;
            }
        }        
        ArrayList<Action> res = new ArrayList<Action>(3);
        Action action = new AbstractAction(
            NbBundle.getMessage(ComplexFilterPopupActionsFactoryImpl.class ,"Lbl_SEGMENTATION_SETTINGS")) {
            public void actionPerformed(ActionEvent e) {
                changeSegmentation(complexFilter, selectedFilters);
            }
        };
        // Both actions are always returned; the flags only enable or disable them, so the menu
        // keeps the same entries.
        action.setEnabled(hasHistoryFilter);
        res.add(action);
        action = new AbstractAction(
                NbBundle.getMessage(ComplexFilterPopupActionsFactoryImpl.class ,"Lbl_LevelsToPass")) {
            public void actionPerformed(ActionEvent e) {
                changeLevelsToPass(complexFilter, selectedFilters);
            }
        };
        action.setEnabled(hasLevelsAdjustableFilter);
        res.add(action);
        return res.toArray(new Action[res.size()]);
    }
    
    private static void changeSegmentation(final AbstractContent complexFilter, final Collection<FilterSettings> filters) {
        final Collection<HistoryFilterSettings> historyFilters = getHistoryFilters(filters);
        if (historyFilters.isEmpty()) {
            return;
        }
        // The dialog is seeded from the first history filter's settings only, but every history
        // filter receives the same new settings.
        Settings currentSettings = historyFilters.iterator().next().getHistorySettings();
        final Settings newSettings = SegmentSettingsCustomizerPanel.showDialog(currentSettings);
        // A null result means the user cancelled the dialog, so nothing is posted.
        if (null == newSettings) {
            return;
        }
        TaskRunnable<TaskAccessor> task = TaskRunnable.create(new TaskExecutor<TaskAccessor>(
            NbBundle.getMessage(ComplexFilterPopupActionsFactoryImpl.class ,"Progress_Updating")) {
            public void execute(TaskAccessor accessor, ProgressHandle progress) throws IOException {
                // The original description is saved so the finally block can put it back after the
                // temporary updating text.
                String descr = complexFilter.getDescription();
                try {
                    complexFilter.setDescription(NbBundle.getMessage(ComplexFilterPopupActionsFactoryImpl.class ,"descr_UPDATING"));
                    complexFilter.lockEditing();
                    // One determinate unit per history filter, advanced by one after each filter
                    // is done.
                    progress.switchToDeterminate(historyFilters.size());
                        for (HistoryFilterSettings filter : historyFilters) {
                            // On cancel the loop returns early. The finally block still finishes
                            // progress and unlocks editing, but filters already processed keep
                            // their new settings.
                            if (accessor.isCancelRequested()) {
                                return;
                            }
                            changeSegmentation(newSettings, filter, accessor);
                            progress.progress(1);
                        }
                }
                finally {
                    progress.finish();
                    complexFilter.unlockEditing();
                    complexFilter.setDescription(descr);
                }
            }
        }, null);
        // The work runs on the default RequestProcessor, off the thread that invoked the action.
        RequestProcessor.getDefault().post(task);        
    }

    private static void changeLevelsToPass(final AbstractContent complexFilter, final Collection<FilterSettings> filters) {
        final Collection<HistoryFilterSettings> historyFilters = getHistoryFilters(filters);
        if (historyFilters.isEmpty()) {
            return;
        }
        LevelsToPassCustomizer customizer = new LevelsToPassCustomizer();
        // A false result from the dialog means it was cancelled.
        if (!customizer.showDialog()) {
            return;
        }
        // The range is read from the dialog before posting, so the task works with fixed values.
        final int minToPass = customizer.getMinLevelsToPass();
        final int maxToPass = customizer.getMaxLevelsToPass();        
        TaskRunnable<TaskAccessor> task = TaskRunnable.create(new TaskExecutor<TaskAccessor>(
            NbBundle.getMessage(ComplexFilterPopupActionsFactoryImpl.class , "Progress_Updating")) {
            public void execute(TaskAccessor accessor, ProgressHandle progress) throws IOException {
                String descr = complexFilter.getDescription();
                try {
                    complexFilter.setDescription(NbBundle.getMessage(ComplexFilterPopupActionsFactoryImpl.class ,"descr_UPDATING"));
                    complexFilter.lockEditing();
                    progress.switchToDeterminate(historyFilters.size());
                        for (HistoryFilterSettings filter : historyFilters) {
                            if (accessor.isCancelRequested()) {
                                return;
                            }
                            // Every history filter receives the same min and max, whether or not
                            // it implements LevelsToPassAdjustable.
                            filter.setAtLeastXtoYLevelsMustPass(minToPass, maxToPass);
                            progress.progress(1);
                        }
                }
                finally {
                    progress.finish();
                    complexFilter.unlockEditing();
                    complexFilter.setDescription(descr);
                }
            }
        }, null);
        RequestProcessor.getDefault().post(task);        
    }
    
    /**
     * Keeps only history filters, in iteration order. An empty result makes both change methods
     * return before any dialog is shown.
     */
    private static Collection<HistoryFilterSettings> getHistoryFilters(Collection<FilterSettings> filters) {
        ArrayList<HistoryFilterSettings> res = new ArrayList<HistoryFilterSettings>(filters.size());
        for (FilterSettings f : filters) {
            if (f instanceof HistoryFilterSettings) {
                res.add((HistoryFilterSettings) f);
            }
        }
        return res;
    }

    /**
     * The customizer is created from a calculator for the filter's current settings. Only
     * afterwards are the new settings and a calculator built for them pushed into it, and
     * applyChanges then commits. Both calculators use the filter's own draw filter and the same
     * task accessor as controller.
     */
    public static void changeSegmentation(Settings newSettings, HistoryFilterSettings filter, 
            TaskAccessor controller) {
        HistoryCalculator oldCalc = ApiAccessor.DEFAULT.createHistoryCalculator(
            Accessor.DEFAULT.getDrawFilter(filter),
            filter.getHistorySettings(),
            controller);
        HistoryFilterCustomizer customizer = FilterApiAccessor.DEFAULT.createCustomizer(filter, oldCalc);
        HistoryCalculator newCalc = ApiAccessor.DEFAULT.createHistoryCalculator(
            Accessor.DEFAULT.getDrawFilter(filter),
            newSettings,
            controller);
        FilterApiAccessor.DEFAULT.setHistorySetting(customizer, newSettings);
        FilterApiAccessor.DEFAULT.onDrawSelectionChange(customizer, newCalc);
        customizer.applyChanges();
    }
    
    /**
     * Non-history filters return false without reflection. getDeclaredMethod finds only methods
     * declared directly on the runtime class, so a class that merely inherits
     * setAtLeastXtoYLevelsMustPass(int, int) throws NoSuchMethodException and ends at false.
     */
    private static boolean canAdjustLevels(FilterSettings settings) {
        if (!(settings instanceof HistoryFilterSettings)) {
            return false;
        }
        try {
            Class klazz = settings.getClass();
            return null != klazz.getDeclaredMethod("setAtLeastXtoYLevelsMustPass", Integer.TYPE, Integer.TYPE);
        }
        catch (Exception e) {
            // Any reflection failure is printed and falls through to false.
            e.printStackTrace();            
        }
        return false;
    }
}
