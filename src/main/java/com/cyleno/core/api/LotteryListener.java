package com.cyleno.core.api;

/** Notified on the Swing thread when a lottery is opened or closed. */
public interface LotteryListener {

    void lotteryOpened();

    /** @return false to veto the close */
    boolean lotteryClosing(boolean isAppClosing, String reason);

    void lotteryClosed();
}
