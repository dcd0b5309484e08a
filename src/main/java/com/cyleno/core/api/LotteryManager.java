package com.cyleno.core.api;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.openide.util.Lookup;
import org.openide.util.Mutex;
import org.openide.util.NbBundle;

/** Opens and closes lotteries; listeners and {@link LotteryService}s are called on the Swing thread. */
public final class LotteryManager {

    private static final LotteryManager DEFAULT = new LotteryManager();

    private final List<LotteryListener> listeners = new CopyOnWriteArrayList<LotteryListener>();

    private LotteryManager() {
    }

    public static LotteryManager getDefault() {
        return DEFAULT;
    }

    public void addListener(LotteryListener l) {
        listeners.add(l);
    }

    public void removeListener(LotteryListener l) {
        listeners.remove(l);
    }

    /**
     * Reads the lottery file and its ticket package, closes the current lottery and makes the new one current.
     * @return false if closing the current lottery was vetoed
     * @throws IOException if a file cannot be read or is malformed (the message names the line)
     */
    public boolean open(File file) throws IOException {
        final Lottery lottery = Lottery.read(file);
        final String reason = NbBundle.getMessage(LotteryManager.class, "MSG_Opening", file.getName());
        return Mutex.EVENT.readAccess(new Mutex.Action<Boolean>() {
            @Override
            public Boolean run() {
                if (!doClose(false, reason)) {
                    return false;
                }
                Lottery.setCurrent(lottery);
                for (LotteryService s : Lookup.getDefault().lookupAll(LotteryService.class)) {
                    s.initialize();
                }
                for (LotteryListener l : listeners) {
                    l.lotteryOpened();
                }
                return true;
            }
        });
    }

    /**
     * Closes the current lottery unless a listener vetoes.
     * @return true if no lottery is open any more
     */
    public boolean close(final boolean isAppClosing, final String reason) {
        return Mutex.EVENT.readAccess(new Mutex.Action<Boolean>() {
            @Override
            public Boolean run() {
                return doClose(isAppClosing, reason);
            }
        });
    }

    private boolean doClose(boolean isAppClosing, String reason) {
        if (null == Lottery.getCurrent()) {
            return true;
        }
        for (LotteryListener l : listeners) {
            if (!l.lotteryClosing(isAppClosing, reason)) {
                return false;
            }
        }
        for (LotteryService s : Lookup.getDefault().lookupAll(LotteryService.class)) {
            s.terminate();
        }
        Lottery.setCurrent(null);
        for (LotteryListener l : listeners) {
            l.lotteryClosed();
        }
        return true;
    }
}
