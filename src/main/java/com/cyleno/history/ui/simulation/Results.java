package com.cyleno.history.ui.simulation;

import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.impl.EstimatesSettingsPanel;
import com.cyleno.util.StdDev;

import java.util.Arrays;

import org.openide.util.NbBundle;

/**
 * Results of a simulation run.
 */
public class Results {

    // the histogram records diffs against the latest sums; results are reported as sums
    private final String streamDescription;
    private final String filterDescription;

    private long counter;
    private final int[] min;
    private final int[] max;
    private final int[] maxFreqSum;
    private final int[] simulationMin;
    private final int[] simulationMax;
    private final double[] avg;
    private StdDev[] stddev;
    private double[] stdDevValue;
    private final double[] median;
    private long[][] histogram;

    private int[] latestSums;
    private int[] prevSums;

    private long[] positiveDiffs;
    private long[] negativeDiffs;

    private static final int MAX_EXPECTED_DIFFERENCE = 1000;

    private Results( SumHistory latestSums, SumHistory prevSums, String streamDescription, String filterDescription ) {
        this.streamDescription = streamDescription;
        this.filterDescription = filterDescription;

        int depth = latestSums.getDepth();
        min = new int[depth];
        // Starting at the extreme values lets the first draw replace both min and max.
        Arrays.fill( min, Integer.MAX_VALUE );
        max = new int[depth];
        Arrays.fill( max, Integer.MIN_VALUE );
        maxFreqSum = new int[depth];
        positiveDiffs = new long[depth];
        negativeDiffs = new long[depth];
        avg = new double[depth];
        stddev = new StdDev[depth];

        for( int i = 0; i < stddev.length; i++ ) {
            stddev[i] = new StdDev();
        }

        median = new double[depth];
        // Index MAX_EXPECTED_DIFFERENCE + diff covers diffs from -1000 to 1000, with index 1000
        // holding zero diffs.
        histogram = new long[depth][MAX_EXPECTED_DIFFERENCE * 2 + 1];

        this.latestSums = new int[depth];
        this.prevSums = new int[depth];

        for( int i = 0; i < depth; i++ ) {
            this.latestSums[i] = latestSums.getSum( i );
            this.prevSums[i] = prevSums.getSum( i );
        }

        // These stay zero until finished fills them.
        simulationMin = new int[depth];
        simulationMax = new int[depth];
    }

    public static Results create( HistoryCalculator hc, String inputDescription, String filterDescription ) {
        return new Results( hc.getLatestSums(), hc.getPreviousSums(), inputDescription, filterDescription );
    }

    public void add( int[] sums ) {
        // Several simulation threads may call this, so all per-level arrays are updated under the
        // same lock.
        synchronized( this ) {
            assert sums.length == min.length;
            for( int i = 0; i < sums.length; i++ ) {
                int sum = sums[i];
                // The diff against the latest sum is what feeds the deviation and the histogram,
                // while avg, min and max use the raw sum.
                int diff = sum - latestSums[i];
                avg[i] += sum;
                stddev[i].add( diff );
                if( sum < min[i] ) {
                    min[i] = sum;
                }
                if( sum > max[i] ) {
                    max[i] = sum;
                }
                // Ensure diff don't go outside the -1000 to 1000 rang
                if( diff > 0 ) {
                    positiveDiffs[i]++;
                    // limit from top
                    diff = Math.min( diff, MAX_EXPECTED_DIFFERENCE );
                    // A diff above 1000 is counted in the top bin, so later steps read it back as
                    // latest sum + 1000.
                    histogram[i][MAX_EXPECTED_DIFFERENCE + diff]++;
                } else if( diff < 0 ) {
                    negativeDiffs[i]++;
                    // limit from bottom
                    diff = Math.max( diff, -MAX_EXPECTED_DIFFERENCE );
                    // A diff below -1000 is counted in the bottom bin, read back as latest sum -
                    // 1000.
                    histogram[i][MAX_EXPECTED_DIFFERENCE + diff]++;
                } else {
                    histogram[i][MAX_EXPECTED_DIFFERENCE]++;
                }
            }
            counter++;
        }
    }

    public void finished() {
        // With no draws there is nothing to average. The results keep their initial values and
        // stdDevValue stays null.
        if( counter == 0 ) {
            return;
        }

        // Simulation limits exclude outliers from the simulation data.
        // Simulation limits are represented as a percentage of the maximum occurrences value, hence
        // their % value
        double simLimitMin = EstimatesSettingsPanel.getSimulationLowerLimit();
        double simLimitMax = EstimatesSettingsPanel.getSimulationUpperLimit();

        // std dev are computed here
        stdDevValue = new double[avg.length];

        for( int i = 0; i < avg.length; i++ ) {
            // average is computed here
            avg[i] = avg[i] / counter;

            // Median calculation
            // collect all diffs that actually happened - these are the non-zero histogram entries
            long[] data = histogram[i];
            // walk them in ascending order, each as often as it happened, to the sums at the middle
            // positions (counter - 1) / 2 and counter / 2 of all simulated sums
            double sum1 = 0;
            double sum2 = 0;
            long seen = 0;
            // Only the sums at the two middle positions are needed, so the walk over the ascending
            // bins stops updating them once seen passes counter / 2.
            for( int j = 0; j < data.length; j++ ) {
                if( data[j] != 0 ) {
                    // means we had a difference that happened
                    int diff = j - MAX_EXPECTED_DIFFERENCE;
                    // translate to Sum
                    int sum = latestSums[i] + diff;
                    // With counter = 4, latest sum 10, two draws at diff -1 and two at +3: sum2
                    // ends at 9, sum1 at 13, and the median is 11.
                    if( seen <= (counter - 1) / 2 ) {
                        sum2 = sum;
                    }
                    if( seen <= counter / 2 ) {
                        sum1 = sum;
                    }
                    seen += data[j];
                }
            }

            // Calculate the median now
            if( counter % 2 == 1 ) {
                // Odd, we can just take the number in the middle
                median[i] = sum1;
            } else {
                // Pick half way between the numbers
                median[i] = (sum2 + ((sum1 - sum2) / 2.0));
            }
            stdDevValue[i] = stddev[i].result();

            // find the sum where maximum occurred
            // data index where maximum occured
            int mostFrequentSum = 0;
            for( int j = 0; j < data.length; j++ ) {
                // The comparison is strict, so when counts tie the lowest diff wins.
                if( data[mostFrequentSum] < data[j] ) {
                    mostFrequentSum = j;
                }
            }
            int mostFrequentDiff = mostFrequentSum - MAX_EXPECTED_DIFFERENCE;
            // calculate the diff and translate it to the sum maximum occured
            maxFreqSum[i] = mostFrequentDiff + latestSums[i];
            // Simulation limit
            // for the lower limit
            double minFrequency = data[mostFrequentSum] * simLimitMin / 100.0;
            // for the upper limit
            double maxFrequency = data[mostFrequentSum] * simLimitMax / 100.0;
            // scan the histogram to the first diff whose count exceeds the lower frequency
            int minIndex = 0;
            // If no bin exceeds the threshold, the scan ends on the last bin and the clamp against
            // max and min below bounds the result.
            for( int j = 0; j < data.length; j++ ) {
                minIndex = j;
                if( data[j] > minFrequency ) {
                    break;
                }
            }

            // scan the histogram to the last diff whose count exceeds the upper frequency
            int maxIndex = data.length - 1;
            for( int j = data.length - 1; j >= 0; j-- ) {
                maxIndex = j;
                if( data[j] > maxFrequency ) {
                    break;
                }
            }

            simulationMin[i] = minIndex - MAX_EXPECTED_DIFFERENCE + latestSums[i];
            // This is to make sure that Simulation limits don't go out the range of the computed min and max
            simulationMin[i] = Math.max( simulationMin[i], min[i] );
            simulationMax[i] = maxIndex - MAX_EXPECTED_DIFFERENCE + latestSums[i];
            simulationMax[i] = Math.min( simulationMax[i], max[i] );
        }

        // don't need these values any more
        stddev = null;
    }

    public long getCount() {
        return counter;
    }

    public int getMin( int level ) {
        return min[level];
    }

    public int getMax( int level ) {
        return max[level];
    }

    public int getMaximumFrequencySum( int level ) {
        return maxFreqSum[level];
    }

    int getSimulationMin( int level ) {
        return simulationMin[level];
    }

    int getSimulationMax( int level ) {
        return simulationMax[level];
    }

    public double getAvg( int level ) {
        return avg[level];
    }

    public double getStdDev( int level ) {
        return stdDevValue[level];
    }

    public double getMedian( int level ) {
        return median[level];
    }

    /**
     * This returns the live array, so callers must not change it.
     */
    public long[] getHistogram( int level ) {
        return histogram[level];
    }

    public int getDepth() {
        return min.length;
    }

    public int getLatestSum( int level ) {
        return latestSums[level];
    }

    public int getLatestDiff( int level ) {
        return latestSums[level] - prevSums[level];
    }

    public Comparable getTrend( int level ) {
        double neg = negativeDiffs[level];
        double pos = positiveDiffs[level];
        double zeros = counter - (neg + pos);

        // Draws with no change win only if they outnumber all changes. A tie between increases and
        // decreases is reported as a decrease.
        if( zeros > neg + pos ) {
            return TrendValue.createLevel( zeros / counter );
        }

        if( pos > neg ) {
            return TrendValue.createIncrease( pos / counter );
        }

        return TrendValue.createDecrease( neg / counter );
    }

    public String getInputDescription() {
        if( null == filterDescription ) {
            return streamDescription;
        } else {
            return NbBundle.getMessage( Results.class, "Lbl_SimDraws", counter, streamDescription );
        }
    }

    public String getFilterDescription() {
        return filterDescription;
    }
}
