/*
 * Supplies estimate hints for a hypothetical draw taken from the WhatIfProvider, through one
 * lazily created instance. The listener registered in the constructor keeps whatIf and the latest
 * sums in step with that draw and then fires a change. Min, max and details read those sums.
 * isAvailable and createDetails depend on whatIf being set.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.impl.WnAccessor;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.history.ui.Utils;
import com.cyleno.ui.impl.WhatIfProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.openide.util.NbBundle;

public class WhatIfEstimatesHints extends EstimatesHints{
    /**
     * Reacts only to the whatIfDraw property; a new draw becomes the ticket behind the latest
     * sums, and null clears both.
     */
    private final PropertyChangeListener whatIfListener = new PropertyChangeListener() {
        @Override public void propertyChange(PropertyChangeEvent evt) {
            if("whatIfDraw".equals(evt.getPropertyName())){
                Draw d = (Draw)evt.getNewValue();
                if(null != d){
                    whatIf = WnAccessor.DEFAULT.draw2ticket(d);
                    getLatestSums().setTicket(whatIf);
                }else{
                    whatIf = null;
                    getLatestSums().reset();
                }
                fireChange(-1);
            }
        }
    };
    private Ticket whatIf;
    
    private static WhatIfEstimatesHints theInstance;
    
    private WhatIfEstimatesHints() {
        super(NbBundle.getMessage(WhatIfEstimatesHints.class, "LBL_WHAT_IF"), true);
        WhatIfProvider.getDefault().addListener(whatIfListener);          
    }
    
    /**
     * Locks on the class so concurrent first calls create only one instance, which also means the
     * listener is added only once.
     */
    public static WhatIfEstimatesHints getInstance(){
        synchronized(WhatIfEstimatesHints.class){
            if(null == theInstance){
                theInstance = new WhatIfEstimatesHints();
            }
        }
        return theInstance;
    }

    @Override
    public int getMin(int level) {
        TicketSumHistory history = getLatestSums();
        // Levels at or beyond the history depth have no sum and get 0.
        if(level >= history.getDepth()){
            return 0;
        }else{
            // Widens the what-if sum downward, so a sum of 120 with lower limit 10 gives 110.
            return history.getSum(level) - EstimatesSettingsPanel.getLowerLimit();
        }
    }

    @Override
    public int getMax(int level) {
        TicketSumHistory history = getLatestSums();
        if(level >= history.getDepth()){
            return 0;
        }else{
            return history.getSum(level) + EstimatesSettingsPanel.getUpperLimit();
        }        
    }

    @Override
    public JComponent createDetails(int level) {
        if(null == whatIf){
            return createNotAvailableComponent(
                        NbBundle.getMessage(WhatIfEstimatesHints.class,"LBL_NoWhatIf"), null);
        }
        // Compares the what-if sum with the calculator's latest sums, so 130 against 120 shows the
        // formatted difference of 10.
        int latestSum = getHistoryCalculator().getLatestSums().getSum(level);
        int newSum = getLatestSums().getSum(level);
        StringBuilder text = new StringBuilder();
        text.append("<html>");
        text.append(NbBundle.getMessage(WhatIfEstimatesHints.class, "Lbl_SUM"));
        text.append(newSum);text.append("  [");text.append(Utils.formatDifference(newSum - latestSum));text.append("]<br>");
        text.append(whatIf.toString());
        return new JLabel(text.toString());
    }

    /**
     * Sets the stored ticket again so the latest sums take it up after a history change; without a
     * what-if ticket nothing is set.
     */
    @Override protected void onHistoryChange() {
        if(null != whatIf){
            getLatestSums().setTicket(whatIf);
        }
    }
    
    @Override public boolean isAvailable(int level) {
        return null != whatIf;
    }
}
