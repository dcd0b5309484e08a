package com.cyleno.util;

/** Population standard deviation of the values added since the last {@link #result()}. */
public class StdDev {

    private int n;
    private double mean;
    private double m2;

    public void add(double value) {
        n++;
        double d = value - mean;
        mean += d / n;
        m2 += d * (value - mean);
    }

    /** The standard deviation (divided by n; 0 for fewer than 2 values); then starts over. */
    public double result() {
        double r = n < 2 ? 0 : Math.sqrt(m2 / n);
        n = 0;
        mean = 0;
        m2 = 0;
        return r;
    }
}
