/*
 * A menu action that closes the current lottery and listens to the LotteryManager, so it is
 * enabled only while a lottery is open.
 */
package com.cyleno.core.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import org.openide.util.NbBundle;

/** File &gt; Close Lottery: closes the current lottery; enabled while one is open. */
public final class CloseLotteryAction extends AbstractAction implements LotteryListener {

    public CloseLotteryAction() {
        super(NbBundle.getMessage(CloseLotteryAction.class, "CTL_CloseLotteryAction"));
        // Reads the state once, because a lottery may already be open before the listener is
        // added.
        setEnabled(null != Lottery.getCurrent());
        LotteryManager.getDefault().addListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // false marks a user close, not an application exit.
        LotteryManager.getDefault().close(false, NbBundle.getMessage(CloseLotteryAction.class, "MSG_Closing"));
    }

    @Override
    public void lotteryOpened() {
        setEnabled(true);
    }

    @Override
    public boolean lotteryClosing(boolean isAppClosing, String reason) {
        // Never vetoes a close.
        return true;
    }

    @Override
    public void lotteryClosed() {
        setEnabled(false);
    }
}
