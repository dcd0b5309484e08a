/*
 * Starts a prediction run from the user interface. It first brings the summary history window
 * forward on its sums overview, then shows the prediction wizard. If the wizard completes and the
 * license is valid for the current date, it refreshes the prediction cache with the chosen
 * predictor and tasks. create() wraps a new listener in a draws-available action from
 * ActionFactory and gives it a name and an icon.
 */
package com.cyleno.history.ui;

import com.cyleno.license.License;
import com.cyleno.license.LicenseManager;
import com.cyleno.predictor.api.Predictor;
import com.cyleno.predictor.support.SinglePredictionRunnable;
import com.cyleno.predictor.support.wizard.WizardIterator;
import com.cyleno.ui.api.ActionFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Date;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public final class RunPredictionsAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        SummaryHistoryTopComponent tc = SummaryHistoryTopComponent.findInstance();
        // If no window instance exists, the wizard is still shown.
        if (null != tc) {
            tc.open();
            tc.requestVisible();
            tc.requestActive();
            
            tc.showSumsOverview();
            }
        
        // The wizard is queued on the event thread so that it runs after the window open and
        // activation requests above.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                PredictionSetupImpl setup = new PredictionSetupImpl();
                WizardIterator iterator = new WizardIterator(setup, null);
                
                if (iterator.show()) {
                    // The license is checked only after the wizard is confirmed; if it is not
                    // valid, the register dialog is shown and the cache is left unchanged.
                    if (!License.isValid(new Date())) {
                        LicenseManager.showRegisterNowDialog();
                        return;
                        }
                    
                    Predictor predictor = setup.getPredictor();
                    Collection<? extends SinglePredictionRunnable> tasks = setup.getTasks();
                    PredictionSupport.getCache().refresh(predictor, tasks);
                    }
                }
            });
        }
    
    
    public static Action create() {
        Action action = ActionFactory.getDefault().createDrawsAvailableAction(new RunPredictionsAction());
        action.putValue(Action.NAME, NbBundle.getMessage(RunPredictionsAction.class, "CTL_RunPredictionsAction"));
        action.putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("com/cyleno/predictor/support/predict.png", true));
        return action;
        }
    
    }
