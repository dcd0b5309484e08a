/*
 * Stores per-level minimum and maximum difference estimates, together with the draw filter and the
 * draws they were computed from. The levels array maps a level number to a position in min and
 * max. A level that is not listed reads as 0 rather than failing, and a null draw list stays null.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.ui.impl.Utilities;

import java.util.ArrayList;
import java.util.List;

public class Estimates {
    private int[] levels;
    private int[] min;
    private int[] max;
    private final DrawFilter drawFilter;
    private final List<Draw> selectedDraws;
    
    Estimates(int[] levels, int[] min, int[] max, DrawFilter drawFilter, List<Draw> selectedDraws) {
        this.levels = Utilities.copyArray(levels);
        this.min = Utilities.copyArray(min);
        this.max = Utilities.copyArray(max);
        this.drawFilter = drawFilter;
        // A non-null list is taken into a new ArrayList, so later changes to the caller's list do
        // not show here.
        this.selectedDraws = null == selectedDraws ? null : new ArrayList<Draw>(selectedDraws);
    }
    
    public int getMinDiff(int level) {
        // With levels {1,3} and min {2,4}, level 3 maps to index 1 and returns 4, while level 2
        // maps to -1 and returns 0.
        level = translateLevel(level);
        if (level < 0) {
            return 0;
        }
        return min[level];
    }
    
    public int getMaxDiff(int level) {
        level = translateLevel(level);
        if (level < 0) {
            return 0;
        }
        return max[level];
    }
    
    public boolean isAvailable(int level) {
        for (int i=0; i<levels.length; i++) {
            if (level == levels[i]) {
                return true;
            }
        }
        return false;
    }
    
    public DrawFilter getDrawFilter() {
        return drawFilter;
    }

    public List<Draw> getSelectedDraws() {
        return selectedDraws;
    }

    private int translateLevel(int level) {
        // A linear search that returns the first matching position, so if a level appears twice,
        // later entries are never read.
        int res = -1;
        for (int i=0; i<levels.length; i++) {
            if (level == levels[i]) {
                res = i;
                break;
            }
        }
        return res;
    }
    
}
