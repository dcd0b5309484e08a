package com.cyleno.filtering.api;

/**
 * A filter that counts how many of its conditions hold and passes a ticket when
 * that count lies in a range, which the complex-filter editor can adjust.
 */
public interface MinMaxToPassAdjustable {

    void setMinMaxToPass(int min, int max);
}
