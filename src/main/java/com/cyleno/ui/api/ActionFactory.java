/*
 * Builds Swing actions whose enabled state tracks the current lottery and its ticket package. Each
 * action subclasses StateAction, which registers with the lottery manager when it is constructed
 * and attaches itself as a change listener to the current ticket package. It recomputes its
 * enabled flag from the subclass's computeEnabled test whenever a lottery opens or closes or the
 * followed package reports a change. The shared DEFAULT instance holds no state; each action keeps
 * its own followed package.
 */
package com.cyleno.ui.api;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryListener;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.ticketpackage.TicketPackage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Creates actions enabled only while the current lottery offers what they need.
 */
public final class ActionFactory {

    private static final ActionFactory DEFAULT = new ActionFactory();

    private ActionFactory() {
    }

    public static ActionFactory getDefault() {
        return DEFAULT;
    }

    /** Runs <code>task</code>; enabled while the ticket package is writable and holds at least <code>minTickets</code> tickets. */
    public Action createTicketsAvailableWriteAction(final Runnable task, final int minTickets) {
        return new StateAction() {
            @Override
            boolean computeEnabled() {
                // With minTickets 2 and a writable package of 1 ticket this yields false; a null
                // package also leaves the action disabled.
                TicketPackage pkg = TicketPackage.getCurrent();
                return null != pkg && pkg.isWritable() && pkg.getTicketCount() >= minTickets;
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                task.run();
            }
        };
    }

    /** Passes the event to <code>l</code>; enabled while the current lottery has draws. */
    public Action createDrawsAvailableAction(final ActionListener l) {
        return new StateAction() {
            @Override
            boolean computeEnabled() {
                Lottery lottery = Lottery.getCurrent();
                return null != lottery && !lottery.getDraws().isEmpty();
            }

            @Override
            public void actionPerformed(ActionEvent e) {
                l.actionPerformed(e);
            }
        };
    }

    /** Follows the lottery and its ticket package to update the enabled state. */
    private abstract static class StateAction extends AbstractAction implements LotteryListener, ChangeListener {

        private TicketPackage pkg;

        /**
         * follow runs after registering, so the action starts with an enabled state that matches
         * the package current at creation.
         */
        StateAction() {
            LotteryManager.getDefault().addListener(this);
            follow();
        }

        abstract boolean computeEnabled();

        /**
         * Moves the change listener from the previously followed package to the current one, so
         * only one package notifies this action, then recomputes the enabled flag.
         */
        private void follow() {
            if (null != pkg) {
                pkg.removeChangeListener(this);
            }
            pkg = TicketPackage.getCurrent();
            if (null != pkg) {
                pkg.addChangeListener(this);
            }
            setEnabled(computeEnabled());
        }

        @Override
        public void lotteryOpened() {
            follow();
        }

        @Override
        public boolean lotteryClosing(boolean isAppClosing, String reason) {
            // Never vetoes a close; the enabled state is refreshed in lotteryClosed instead.
            return true;
        }

        @Override
        public void lotteryClosed() {
            follow();
        }

        /**
         * A package change such as added tickets may cross the minTickets threshold, so only the
         * enabled flag is recomputed and the followed package stays the same.
         */
        @Override
        public void stateChanged(ChangeEvent e) {
            setEnabled(computeEnabled());
        }
    }
}
