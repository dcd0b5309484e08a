/*
 * Holds per-segment minimum and maximum number counts for one segmentation level, and turns them
 * into ticket filters that reject tickets whose segment distribution falls outside those bounds.
 * initialize loads the bounds from preferences unless the object came from createCopy.
 * createFilters writes the current bounds back to preferences and builds FilterImpl instances that
 * read this object's level, min and max directly. Each FilterImpl must have prepare called to
 * fetch the latest segmentation before accept can use it. createCopy, the array getters and the
 * array setters all pass arrays through Utilities.copyArray.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SegmentDistribution;
import com.cyleno.history.api.SegmentationHistory;
import com.cyleno.history.api.Settings;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;
import java.util.prefs.Preferences;

import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class SegmentationFilterSettings extends FilterSettings {
    
    private transient HistoryCalculator history;
    private int[] min;
    private int[] max;
    private final int level;
    private final Settings settings;
    private transient TicketConfig ticketConfig;
    
    /**
     * True for a fresh instance; createCopy clears it so that initialize keeps the copied bounds
     * instead of reloading them from preferences.
     */
    private boolean loadDefaults = true;
    
    public SegmentationFilterSettings(int level, HistoryCalculator history, Settings settings) {
        super(NbBundle.getMessage(SegmentationFilterSettings.class, "Lbl_SEGMENTATION"), new HelpCtx("com.cyleno.history.ui.simulation.InputPanel"));
        this.level = level;
        this.history = history;
        this.settings = settings;
        // Both arrays get one slot per segment from the settings, and min.length serves as the
        // segment count everywhere after this.
        min = new int[settings.getSegmentCount()];
        max = new int[settings.getSegmentCount()];
    }
    
    protected void initialize(TicketConfig config) {
        this.ticketConfig = config;
        // Stored values are comma-separated strings such as "2,0,3,"; split drops the trailing
        // empty entry. A missing or unparsable entry keeps the default, which is 0 for min and the
        // ticket's main number count for max.
        if (loadDefaults) {
            int numberCount = config.getMainNumberCount();
            String[] strMin = getPreferences().get("min", "").split(",");
            String[] strMax = getPreferences().get("max", "").split(",");
            for (int i=0; i<min.length; i++) {
                min[i] = 0;
                if (strMin.length>i) {
                    try {
                        min[i] = Integer.parseInt(strMin[i]);
                    } catch (NumberFormatException nfE) {
                    }
                }
                // With a 6-number ticket and no stored value, the default range is 0..6 for each
                // segment, which lets every count through.
                max[i] = numberCount;
                if (strMax.length>i) {
                    try {
                        max[i] = Integer.parseInt(strMax[i]);
                    } catch (NumberFormatException nfE) {
                    }
                }
            }
        }
    }
    
    /**
     * Builds the level label followed by one min/max label per segment, separated by ", ", with no
     * separator after the last segment.
     */
    @Override
    public String describe() {
        StringBuilder res = new StringBuilder();
        res.append(NbBundle.getMessage(SegmentationFilterSettings.class, "Lbl_LEVEL", level)); //NOI18N
        res.append(", "); //NOI18N
        for (int i=0; i<min.length; i++) {
            res.append(NbBundle.getMessage(SegmentationFilterSettings.class, "Lbl_SEGMENT_MINMAX", i+1, min[i], max[i])); //NOI18N
            if (i<min.length-1) {
                res.append(", "); //NOI18N
            }
        }
        return res.toString();
    }
    
    @Override
    public void validate(FilterValidationResult fvr) {
        //nothing yet
    }
    
    @Override
    public FilterCustomizer createCustomizer() {
        return new SegmentationFilterCustomizer(this);
    }
    
    @Override
    public TicketFilter[] createFilters(int filterCount) {
        // Every string gets a trailing comma, for example "1,0,2,", and initialize's split
        // tolerates it. Saving here means the bounds used for the last filter run become the
        // defaults the next time a fresh instance is initialized.
        String strMin = "";
        String strMax = "";
        for (int i=0; i<min.length; i++) {
            strMin += min[i] + ",";
            strMax += max[i] + ",";
        }
        getPreferences().put("min", strMin);
        getPreferences().put("max", strMax);
        
        // Each filter gets its own segmentation history in prepare but reads the same level, min
        // and max as this settings object.
        TicketFilter[] res = new TicketFilter[filterCount];
        
        for (int i = 0; i < res.length; i++) {
            res[i] = new FilterImpl();
        }
        
        return res;
    }
    
    /**
     * The copy shares history and settings and takes copied bounds; with loadDefaults cleared,
     * initialize only records the ticket config on it.
     */
    SegmentationFilterSettings createCopy() {
        SegmentationFilterSettings copy = new SegmentationFilterSettings(level, history, settings);
        copy.min = Utilities.copyArray(min);
        copy.max = Utilities.copyArray(max);
        copy.loadDefaults = false;
        return copy;
    }
    
    int[] getMin() {
        return Utilities.copyArray(min);
    }
    
    int[] getMax() {
        return Utilities.copyArray(max);
    }
    
    private Preferences getPreferences() {
        Preferences prefs = Lottery.getCurrent().getPreferences();
        return Utilities.nodeForClass(prefs, SegmentationFilterSettings.class);
    }
    
    int getSegmentCount() {
        return min.length;
    }
    
    Settings getSettings() {
        return settings;
    }
    
    int getLevel() {
        return level;
    }
    
    int getMin(int segIndex) {
        return min[segIndex];
    }
    
    int getMax(int segIndex) {
        return max[segIndex];
    }
    
    /**
     * Depends on initialize having stored ticketConfig; before that the field is null.
     */
    int getNumberCount() {
        return ticketConfig.getMainNumberCount();
    }

    void setMin(int[] min) {
        this.min = Utilities.copyArray(min);
    }

    void setMax(int[] max) {
        this.max = Utilities.copyArray(max);
    }

    /**
     * Per-run filter: prepare fetches the segmentation once, then accept is called per ticket.
     */
    private class FilterImpl implements TicketFilter {
        
        private SegmentationHistory segHistory;
        
        @Override
        public void prepare(TicketConfig config, Lookup context) throws IOException {
            //initialisation phase - do heavy stuff here
            segHistory = history.getLatestSegmentation(config);
        }
        
        @Override
        public boolean accept(TicketNumbers t) throws IOException {
            // A ticket passes only if every segment's count lies inside its inclusive range. For
            // example, with min {1,0}, max {3,2} and counts {2,3}, segment 2 has 3 > 2, so the
            // ticket is rejected.
            SegmentDistribution sd = segHistory.getDistribution(level, t);
            for (int i=0; i<min.length; i++) {
                int numCount = sd.getNumberCountAt(i);
                if (numCount < min[i] || numCount > max[i]) {
                    return false;
                }
            }
            return true;
        }
        
        @Override
        public void finish() {
        }
    }
}
