/*
 * Builds the prediction tasks for the wizard from draw history. It filters the winning-number
 * draws with the wizard's draw filter, gets per-level sums from a HistoryCalculator, and turns
 * them into number series, one SinglePredictionRunnable per series. The object also acts as the
 * filter's TaskController: it reports cancellation once abort() has been called and drops progress
 * messages. Its preferences node lies under the current lottery's preferences, but loading and
 * saving do nothing and the data is always reported as valid.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.SumHistory;
import com.cyleno.predictor.support.SinglePredictionRunnable;
import com.cyleno.predictor.support.wizard.PredictionSetup;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.util.StdDev;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import org.openide.util.NbBundle;

class PredictionSetupImpl 
    extends
        PredictionSetup
    implements
        TaskController
    {
    
    /**
     * Set once by abort() and never cleared, so a cancelled setup stays cancelled.
     */
    private final AtomicBoolean aborted = new AtomicBoolean(false);
    
    public PredictionSetupImpl() {
        super (Utilities.nodeForClass(Lottery.getCurrent().getPreferences(), PredictionSetupImpl.class));
        }

    
    @Override
    protected void loadData(Preferences prefs) {
        }

    @Override
    protected void saveData(Preferences prefs) {
        }

    @Override
    protected boolean isDataValid() {
        return true;
        }

    @Override
    protected Collection<? extends SinglePredictionRunnable> createTasks() {
        ArrayList<SinglePredictionRunnable> res = new ArrayList<SinglePredictionRunnable>();
        
        DrawFilter filter = getDrawFilter();
        List<Draw> draws = WinningNumbersImpl.getInstance().getDraws();
        // The filter receives this object as its controller, so abort() can stop filtering.
        List<Draw> filteredDraws = filter.filter(draws, this);
        
        DrawAccessor drawAccessor = DrawAccessor.create(filteredDraws, filter);
        HistoryCalculator hc = HistoryCalculator.create(drawAccessor);
        int drawCount = hc.getDrawCount();
        int levels = hc.getSettings().getDepth();
        
        // The series are indexed as [level][draw]. The extras arrays have drawCount - 1 columns
        // because they describe changes from the previous draw, so at least one draw is needed or
        // the array size becomes negative.
        Number[][] sums = new Number[levels][drawCount];
        Number[][] diffs = new Number[levels][drawCount];
        Number[] oddeven = new Number[drawCount];
        Number[][] extras = new Number[6][drawCount - 1];
        SumHistory prevHistory = null;
        // sd is created once and, unlike the per-draw counters, is never cleared inside the loop.
        StdDev sd = new StdDev();
        // Cleared for each draw, so its size counts the distinct differences across that draw's
        // levels.
        Set<Integer> unique = new HashSet<Integer>(levels);
        for (int i = 0; i < drawCount; ++i) {
            
            SumHistory history = hc.getSums(i);
            
            int oddCount = 0;
            int minDiff = Integer.MAX_VALUE;
            int maxDiff = Integer.MIN_VALUE;
            int negCount = 0;
            int posCount = 0;
            
            unique.clear();
            
            for (int level = 0; level < levels; ++level) {
                
                int sum = history.getSum(level);
                // The first draw has no predecessor, so its differences are stored as 0.
                int diff = 0; 
                if (null != prevHistory) {
                    diff = sum - prevHistory.getSum(level);
                    }
                
                sums[level][i] = sum;
                diffs[level][i] = diff;
                
                //oddEven
                oddCount += sum %2;
                
                
                
                // Extras skip the first draw, whose zero differences are placeholders. For
                // example, with two levels, sums (10,15) followed by (12,11) give differences 2
                // and -4: min -4, max 2, one negative, one positive, two unique, and an odd count
                // of 1 for the second draw.
                if (i > 0) {
                    //extras
                    sd.add(diff);
                    minDiff = Math.min(minDiff, diff);
                    maxDiff = Math.max(maxDiff, diff);
                    if (diff > 0) {
                        ++posCount;
                        }
                    if (diff < 0) {
                        ++negCount;
                        }
                    
                    unique.add(diff);

                    }
                }
            
            oddeven[i] = oddCount;
            prevHistory = history;
            
            // The index is shifted by one, so extras[k][0] describes draw 1 against draw 0; with 3
            // draws each extras series has 2 entries.
            if (i != 0) {
                int index = i - 1;
                extras[0][index] = sd.result();
                extras[1][index] = minDiff;
                extras[2][index] = maxDiff;
                extras[3][index] = negCount;
                extras[4][index] = posCount;
                extras[5][index] = unique.size();
                }
            }
        
        for (int i = 0; i < levels; ++i) {
            // Sum ids are 0..levels-1 and difference ids start at levels+100, while the other
            // series use levels..levels+6, so all ids stay distinct. For example, with levels 3,
            // sums are 0-2, the other series 3-9, and differences 103-105.
            res.add(SinglePredictionRunnable.createDefault(i, NbBundle.getMessage(PredictionSetupImpl.class, "PI_SUM", i), sums[i], null, null));
            res.add(SinglePredictionRunnable.createDefault(levels + 100 + i, NbBundle.getMessage(PredictionSetupImpl.class, "PI_DIFFERENCE", i), diffs[i], null, null));
            }
        
        // The odd count and the negative and positive difference counts each tally at most one per
        // level, and these series pass 0 and levels as the two extra arguments, while the others
        // pass null.
        res.add(SinglePredictionRunnable.createDefault(levels, NbBundle.getMessage(PredictionSetupImpl.class, "PI_ODDEVEN"), oddeven, 0, levels));
        res.add(SinglePredictionRunnable.createDefault(levels + 1, NbBundle.getMessage(PredictionSetupImpl.class, "PI_STDDEV"), extras[0], null, null));
        res.add(SinglePredictionRunnable.createDefault(levels + 2, NbBundle.getMessage(PredictionSetupImpl.class, "PI_MIN DIFFERENCE"), extras[1], null, null));
        res.add(SinglePredictionRunnable.createDefault(levels + 3, NbBundle.getMessage(PredictionSetupImpl.class, "PI_MAX DIFFERENCE"), extras[2], null, null));
        res.add(SinglePredictionRunnable.createDefault(levels + 4, NbBundle.getMessage(PredictionSetupImpl.class, "PI_NEG_DIFFERENCES"), extras[3], 0, levels));
        res.add(SinglePredictionRunnable.createDefault(levels + 5, NbBundle.getMessage(PredictionSetupImpl.class, "PI_POS_DIFFERENCES"), extras[4], 0, levels));
        res.add(SinglePredictionRunnable.createDefault(levels + 6, NbBundle.getMessage(PredictionSetupImpl.class, "PI_UNIQUE_DIFFS"), extras[5], null, null));
        
        return res;
        }
    
    
    /**
     * Polled through the TaskController interface, for example by the draw filter in createTasks.
     */
    public boolean isCancelRequested() {
        return aborted.get();
        }


    void abort() {
        aborted.set(true);
        }


    public void progress(String message) {
        }
    }
