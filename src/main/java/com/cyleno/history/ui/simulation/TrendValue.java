/*
 * Holds an immutable trend cell value that joins a localized label for increase, decrease or same
 * with a fraction shown as a rounded percentage, e.g. 0.456 becomes the label followed by [46%].
 * Instances come only from the three factory methods, and they sort by the fraction first, then by
 * their display text.
 */
package com.cyleno.history.ui.simulation;

import org.openide.util.NbBundle;

class TrendValue implements Comparable<TrendValue>
{
	private final String asString;
	private final double percentage;

	private TrendValue(String trend, double percentage)
	{
		this.percentage = percentage;
		asString = trend + " [" + (int) (100 * percentage + 0.5d) + "%]";
	}

	public static TrendValue createIncrease(double percentage)
	{
		return new TrendValue(NbBundle.getMessage(TrendValue.class, "Lbl_INCREASE"), percentage);
	}

	public static TrendValue createDecrease(double percentage)
	{
		return new TrendValue(NbBundle.getMessage(TrendValue.class, "Lbl_DECREASE"), percentage);
	}

	public static TrendValue createLevel(double percentage)
	{
		return new TrendValue(NbBundle.getMessage(TrendValue.class, "Lbl_SAME"), percentage);
	}

	@Override
	public int compareTo(TrendValue o)
	{
		if (percentage < o.percentage)
			return -1;
		if (percentage > o.percentage)
			return 1;
		// On equal fractions the display text decides, so an increase and a decrease with the same
		// fraction are ordered by their localized labels.
		return asString.compareTo(o.asString);
	}

	@Override
	public String toString()
	{
		return asString;
	}
}
