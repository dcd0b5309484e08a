/*
 * Looks up predictor results in a shared, lazily created cache and turns them into values for
 * table cells. Cache keys are column indexes; for columns below the depth in the difference
 * display modes, the key is shifted by 100 plus the depth, so history and difference predictions
 * for the same level use separate slots. A change to the default settings clears the cache.
 * getPrediction picks a cell value by column position: a HistoryDifferenceValue for level columns,
 * a ratio at the depth column, a decimal just after it, and a rounded Integer otherwise.
 */
package com.cyleno.history.ui;

import com.cyleno.history.api.Settings;
import com.cyleno.history.impl.SettingsImpl;
import com.cyleno.predictor.api.PredictorOutput;
import com.cyleno.predictor.support.PredictionsCache;
import com.cyleno.ui.api.ValueSupport;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

public class PredictionSupport {
    
    private static PredictionsCache theCache;
    
    public static PredictionsCache getCache() {
        // Locking on the class means concurrent first calls still create one cache and register
        // one listener.
        synchronized (PredictionSupport.class) {
            if (null == theCache) {
                theCache = new PredictionsCache();
                // The listener is added only when the cache is created, so settings changes clear
                // stale predictions without stacking listeners.
                SettingsImpl.getDefault().addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        theCache.clear();
                        }
                     });
                }
            return theCache;
            }
        }
    
    /**
     * @return ready for TableCellRenderer: null if the task is not ready,
     *  otherwise an Integer, HistoryDifferenceValue, ratio, decimal or NA
     */
    public static Object getPrediction(int column, HistoryDisplayType type, int levelCount) {
        PredictionsCache pc = getCache();
        int key = createKey(column, type, levelCount);
        PredictorOutput output = pc.getValue(key);
        if (null == output) {
            return null; //task not ready
            }
        
        Number num = output.getPrediction();
        
        if (output ==  PredictorOutput.NA || null == num) {
            return ValueSupport.NA;
            }
        
        
        
        // Adding 0.5 before the int cast rounds half up for non-negative values: 3.5 gives 4 and
        // 3.4 gives 3.
        int value = (int) (num.doubleValue() + 0.5);
        if (column < levelCount) {
            switch (type) {
                case HistoryAndDifference:
                case HistoryOnly:
                    return new HistoryDifferenceValue(1, value, value, HistoryDisplayType.HistoryOnly);
                    
                case DifferenceAndHistory:
                case DifferenceOnly:
                    return new HistoryDifferenceValue(1, value, value, HistoryDisplayType.DifferenceOnly);
                }
            }
        
        if (column == levelCount) { // odd-even
            // With levelCount 6 and a rounded prediction of 4, this yields ratio(4, 2).
            return ValueSupport.ratio(value, levelCount - value);
            }
        
        if (column == levelCount + 1) { // std.dev
            // The unrounded value is used here, keeping the fraction.
            return ValueSupport.decimal(num.doubleValue());
            }
        
        return value; //Integer
        }
    
    static int createKey(int column, TableModel model) {
        int key = column;
        
        // Models of any other type use the bare column as the key.
        if (model instanceof SumOverviewModel) {
            SumOverviewModel som = (SumOverviewModel)model;
            key = createKey(column, som.getDisplayType(), som.calculator.getSettings().getDepth());
            }
        
        return key;
        }
    
    private static int createKey(int column, HistoryDisplayType type, int levels) {
        int key = column;
        if (column < levels) {
            switch (type) {
                case HistoryAndDifference:
                case HistoryOnly:
                    break;
                    
                case DifferenceAndHistory:
                case DifferenceOnly:
                    // With depth 5, column 2 in DifferenceOnly gets key 2 + 100 + 5 = 107.
                    key += 100 + levels;
                    break;
                }
            }
        return key;
        }

    /**
     * Returns null both while the task is pending and when the output is NA.
     */
    public static Number getSumPrediction(int level) {
        PredictorOutput output = getSumPredictionOutput(level);
        if (null == output) {
            return null;
            }
        
        Number num = output.getPrediction();
        if (output ==  PredictorOutput.NA || null == num) {
            return null;
            }
        
        return num;
        }

    public static Number getDifferencePrediction(int level) {
        PredictorOutput output = getDifferencePredictionOutput(level);
        if (null == output) {
            return null;
            }
        
        Number num = output.getPrediction();
        if (output ==  PredictorOutput.NA || null == num) {
            return null;
            }
        
        return num;
        }

    static PredictorOutput getDifferencePredictionOutput(int level) {
        // Uses the same offset as the difference branch of createKey, with the current settings
        // depth: level 2 at depth 5 reads key 107.
        int key = 100 + level + Settings.getCurrent().getDepth();
        return getCache().getValue(key);
        }

    static PredictorOutput getSumPredictionOutput(int level) {
        int key = level;
        return getCache().getValue(key);
        }
    
    
    
    
    }
