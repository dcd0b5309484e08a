package com.cyleno.core.impl;

import com.cyleno.core.api.LotteryManager;
import java.util.concurrent.Callable;
import org.openide.modules.OnStop;
import org.openide.util.NbBundle;

/** Closes the current lottery when the application exits, so the lottery services save their state. */
@OnStop
public final class LotteryCloser implements Callable<Boolean> {

    @Override
    public Boolean call() {
        return LotteryManager.getDefault().close(true, NbBundle.getMessage(LotteryCloser.class, "MSG_Exiting"));
    }
}
