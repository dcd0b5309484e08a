/*
 * Supplies estimate ranges from cached predictions through two lazily created shared instances,
 * one reading PredictionSupport's per-level sum predictions and one reading its difference
 * predictions. Min and max are the prediction rounded to an int and widened by the lower and upper
 * limits from EstimatesSettingsPanel; a level without a prediction reports unavailable and 0 for
 * both bounds. Each instance registers with the prediction cache when it is constructed and turns
 * every cache change into fireChange(-1), so the hints refresh after predictions are rerun.
 * History changes are ignored.
 */
package com.cyleno.history.ui;

import com.cyleno.history.impl.EstimatesHints;
import com.cyleno.history.impl.EstimatesSettingsPanel;
import com.cyleno.predictor.api.PredictorOutput;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.NbBundle;

public class PredictionEstimatesHints 
    extends
        EstimatesHints 
    implements
        ChangeListener
    {
    
    /**
     * Each instance is created on the first request and never replaced afterwards.
     */
    private static EstimatesHints sumInstance;
    private static EstimatesHints diffInstance;

    
    public static EstimatesHints getSumHints() {
        // Locking on the class means that concurrent first calls build only one instance, and so
        // register only one cache listener per kind.
        synchronized (PredictionEstimatesHints.class) {
            if (null == sumInstance) {
                sumInstance = new PredictionEstimatesHints(NbBundle.getMessage(PredictionEstimatesHints.class, "Hints_PREDICTIONS_SUMS"), true);
                }
            return sumInstance;
            }
        }
    
    
    public static EstimatesHints getDiffHints() {
        synchronized (PredictionEstimatesHints.class) {
            if (null == diffInstance) {
                diffInstance = new PredictionEstimatesHints(NbBundle.getMessage(PredictionEstimatesHints.class, "Hints_PREDICTIONS_DIFFERENCES"), false);
                }
            return diffInstance;
            }
        }
    
    
    private PredictionEstimatesHints (String displayName, boolean isSum) {
        super(displayName, isSum);
        // Registration runs once per shared instance, because the constructor is private and is
        // called only from the two getters.
        PredictionSupport.getCache().addChangeListener(this);
        }

    
    @Override
    public boolean isAvailable(int level) {
        Number num = isSumHints() ? 
            PredictionSupport.getSumPrediction(level) :
            PredictionSupport.getDifferencePrediction(level);
        return null != num;
        }

    @Override
    public int getMin(int level) {
        Number num = isSumHints() ? 
            PredictionSupport.getSumPrediction(level) :
            PredictionSupport.getDifferencePrediction(level);
        if (null == num) {
            return 0;
            }
        
        // Adding 0.5 before the int cast rounds a positive prediction to the nearest integer. For
        // example, 41.6 becomes 42, and with a lower limit of 5 the minimum is 37.
        int val = (int)(num.doubleValue() + 0.5);
        return val - EstimatesSettingsPanel.getLowerLimit();
        }

    @Override
    public int getMax(int level) {
        Number num = isSumHints() ? 
            PredictionSupport.getSumPrediction(level) :
            PredictionSupport.getDifferencePrediction(level);
        if (null == num) {
            return 0;
            }
        
        int val = (int)(num.doubleValue() + 0.5);
        // The same rounding as in getMin. For example, 41.6 becomes 42, and with an upper limit of
        // 5 the maximum is 47.
        return val + EstimatesSettingsPanel.getUpperLimit();
        }

    @Override
    public JComponent createDetails(int level) {
        JComponent res = null;
        // There are three outcomes: a details label when the cache is available and this level has
        // a prediction; an in-progress message when the cache is available but the level has none;
        // otherwise a not-available component that offers the run action.
        if (PredictionSupport.getCache().isAvailable()) {
            if (isAvailable(level)) {
                PredictorOutput output = isSumHints() ? 
                    PredictionSupport.getSumPredictionOutput(level) :
                    PredictionSupport.getDifferencePredictionOutput(level);
                
                JLabel details = new JLabel();
                // When the output or its details are missing, the label stays empty instead of
                // failing.
                if (null != output && null != output.getDetails()) {
                    details.setText(output.getDetails().toString());
                    }
                res = details;
                }
            else {
                res = new JLabel(NbBundle.getMessage(PredictionEstimatesHints.class, "PredictionsInProgress"));
                }
            }
        else {
            Action action = RunPredictionsAction.create();
            // create() returns a new action on each call, so clearing its NAME here does not
            // affect run actions used elsewhere.
            action.putValue(Action.NAME, null);
            res = createNotAvailableComponent(NbBundle.getMessage(PredictionEstimatesHints.class, "RunPredictionsFirst"), action);
            }
        
        return res;
        }

    @Override
    protected void onHistoryChange() {
        }
    
    public void stateChanged(ChangeEvent e) {
        // A cache change carries no level, so it is forwarded as one fireChange(-1) call rather
        // than once per level.
        fireChange(-1);
        }
    }
