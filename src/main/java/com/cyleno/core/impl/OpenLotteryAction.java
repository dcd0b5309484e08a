/*
 * A menu action that asks for a file with a chooser parented to the main window and hands it to
 * LotteryManager.open. A read failure is shown in an error dialog instead of being thrown on.
 */
package com.cyleno.core.impl;

import com.cyleno.core.api.LotteryManager;
import java.awt.event.ActionEvent;
import java.io.IOException;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

/** File &gt; Open Lottery...: reads a lottery file chosen by the user and makes it the current lottery. */
public final class OpenLotteryAction extends AbstractAction {

    public OpenLotteryAction() {
        super(NbBundle.getMessage(OpenLotteryAction.class, "CTL_OpenLotteryAction"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(NbBundle.getMessage(OpenLotteryAction.class, "TITLE_OpenLottery"));
        // Cancelling the chooser returns without touching the current lottery.
        if (JFileChooser.APPROVE_OPTION != chooser.showOpenDialog(WindowManager.getDefault().getMainWindow())) {
            return;
        }
        try {
            LotteryManager.getDefault().open(chooser.getSelectedFile());
        } catch (IOException ex) {
            // Only the exception's message goes into the dialog text.
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                    NbBundle.getMessage(OpenLotteryAction.class, "ERR_OpenLottery", ex.getMessage()), NotifyDescriptor.ERROR_MESSAGE));
        }
    }
}
