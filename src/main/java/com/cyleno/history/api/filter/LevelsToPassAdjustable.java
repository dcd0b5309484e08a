/*
 * Lets a filter be given the minimum and maximum number of levels that must pass.
 */
package com.cyleno.history.api.filter;

public interface LevelsToPassAdjustable {
    public void setAtLeastXtoYLevelsMustPass(int minPassCount, int maxPassCount);
}
