package com.cyleno.history.impl;

import com.cyleno.chart.support.ChartSettings;
import com.cyleno.core.api.Lottery;
import com.cyleno.filtering.impl.FilterStorage;
import com.cyleno.ui.impl.Utilities;

import java.awt.Color;
import java.util.prefs.Preferences;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;
import org.openide.util.NbPreferences;

public final class SettingsImpl {

    private ChangeSupport changeSupport = new ChangeSupport(this);
    
    /** Key of the preference for the history depth */
    private static final String PREF_DEPTH = "historyDepth";
    /** Key of the preference that stores number of segments */
    private static final String PREF_SEG_COUNT = "segmentCount";
    /** Prefix of the preference that stores the size of a segment */
    private static final String PREF_SEG_SIZE = "segmentSize";
    /** Prefix of the preference that stores the color of a segment */
    private static final String PREF_SEG_COLOR = "segmentColor";
    
    /** History depth*/
    private int depth;    
    /** Array holding segments sizes */
    private int[] segments;
    /** Colors of the segments, one per segment */
    private Color[] segmentColors;
    
    private SettingsImpl() {
        loadDefaults();
    }

    /**
     *
     * @return The instance of this class that is initialized with defaults.
     */
    public static SettingsImpl getDefault() {
        return Holder.theInstance;
    }

    /**
     * 
     * @param diff
     * @return zero-based index of the segment that given difference falls into
     */
    public int getSegmentForDifference(int diff) {
        int res = 0;
        for (int i = 0; i < segments.length; i++) {
            if (diff <= segments[i]) {
                res = i;
                break;
            }
        }
        return res;
    }
    
    /**
     * Enables thread-safe implementation of lazy initialization of singleton
     */
    private static class Holder {
        private static final SettingsImpl theInstance = new SettingsImpl();
    }

    public void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }
    
    public void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }
    
    
    void loadDefaults() {
        Preferences prefs = getPreferences();
        depth = prefs.getInt(PREF_DEPTH,  11);
        
        depth = Math.max(2, depth);//don't allow depth less than 2
        depth = Math.min(9999, depth);
        
        int segCount = prefs.getInt(PREF_SEG_COUNT, 3);
        segCount = Math.max(2, segCount); //it should be no less than 2 segments
        segCount = Math.min(50, segCount);
        segments = new int[segCount];
        segmentColors = new Color[segCount];
        
        int defValue, i;
        
        for (i = 0; i < segCount; i++) {
            defValue = 6 * (i + 1);
            
            segments[i] = prefs.getInt(PREF_SEG_SIZE + i, defValue);
            if (i == segCount - 1) {
                segments[i] = Integer.MAX_VALUE;
            }

            segmentColors[i] = new Color(prefs.getInt(PREF_SEG_COLOR + i, getDefaultSegmentColor(i, segments.length).getRGB()));
        }
        
        ApiAccessor.DEFAULT.setCurrentSettings(depth, segments);
        
        fireChangeEvent();
    }
    
    /**
     *
     * @return History depth
     */
    public int getDepth() {
        return depth;
    }

    void setDepth(int newDepth) {
        depth = newDepth;
        getPreferences().putInt(PREF_DEPTH, newDepth);
        
        resetCurrentSettings();
    }

    /**
     * Sets all the segment properties - sizes and colors. <code>newSegments</code>
     * and <code>colors</code> should be of the same length.
     * @param newSegments
     * @param colors
     */
    void setSegments(int[] newSegments, Color[] colors) {
        boolean change = newSegments.length != segments.length; //if lengths are different, it is a change
        
        if (!change) {//do arrays comparison
            int i = 0;
            while (i < newSegments.length && !change) {
                change |= newSegments[i] != segments[i];
                i++;
            }

            int j = 0;
            while (j < newSegments.length && !change) {
                change |= segmentColors[j].getRGB() != colors[j].getRGB();
                j++;
            }
        }
        
        if (change) {
            segments = Utilities.copyArray(newSegments);
            segmentColors = new Color[newSegments.length];
            System.arraycopy(colors, 0, segmentColors, 0, segmentColors.length);

            Preferences prefs = getPreferences();

            prefs.putInt(PREF_SEG_COUNT, segments.length);
            for (int i = 0; i < segments.length; i++) {
                prefs.putInt(PREF_SEG_SIZE + i, segments[i]);
                prefs.putInt(PREF_SEG_COLOR + i, getSegmentColor(i).getRGB());
            }

            resetCurrentSettings();
        }
    }  

    private void resetCurrentSettings() {
        FilterStorage.getDefault().clear();
        ApiAccessor.DEFAULT.setCurrentSettings(depth, segments);
    }
    
    /**
     * @return number of segments
     */
    public int getSegmentCount() {
        return segments.length;
    }
    
    public Color getSegmentColor(int segmentIndex) {
        return segmentColors[segmentIndex];
    }
    
    public int[] getSegments() {
        return Utilities.copyArray(segments);
    }
    
    /**
     * 
     * @return
     * @deprecated Use {@link ChartSettings#getMovingAverage(int) } instead
     */
    @Deprecated
    public int getMovingAverage() {
        return ChartSettings.getDefault().getMovingAverage(0);
    }
    
    void fireChangeEvent() {
        changeSupport.fireChange();
    }

    /**
     * Returns default color for a segment that has given index. The first segment
     * is white; segments with higher indexes are assigned darker colors.
     * @param segmentIndex
     * @param segmentCount
     * @return
     */
    static Color getDefaultSegmentColor(int segmentIndex, int segmentCount) {
        if (0 == segmentIndex) {
            return Color.white;
        }

        int minColor = 235, maxColor = 125, range = minColor - maxColor;
        
        int delta = range / (segmentCount - 1);
        
        int color = (segmentCount - segmentIndex - 1) * delta + maxColor;
                
        return new Color(255, color, color);
    }
       
    private Preferences getPreferences() {
        Lottery lottery = Lottery.getCurrent();
        Preferences prefs = null == lottery ? NbPreferences.forModule(SettingsImpl.class) : lottery.getPreferences();
        return Utilities.nodeForClass(prefs, SettingsImpl.class);
    }    
}
