package com.cyleno.ui.api;

import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.TaskExecutor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.Mutex;
import org.openide.util.NbBundle;

/**
 * A task executor that shows its progress (and a Cancel button) in a panel of the caller's UI
 * besides the progress handle, and reports its running state on the Swing thread.
 */
public abstract class ExtendedTaskExecutor<T extends TaskAccessor> extends TaskExecutor<T> {

    private final JPanel progressPanel;
    private final boolean cancellable;
    private final String progressText;
    private final boolean removeWhenFinished;
    private final AtomicLong done = new AtomicLong();
    private volatile boolean cancelled;
    private volatile ProgressHandle handle;
    private volatile long total;
    private volatile String result;
    private int units;
    private volatile int lastUnit;
    private JPanel ui;
    private JProgressBar bar;

    /** Keeps the finished progress shown in the panel. */
    protected ExtendedTaskExecutor(String displayName, JPanel progressPanel, boolean cancellable, String progressText) {
        this(displayName, progressPanel, cancellable, progressText, false);
    }

    /**
     * @param cancellable shows a Cancel button in the panel
     * @param progressText label beside the progress bar, null for the display name
     * @param removeWhenFinished removes the progress from the panel when the task ends
     */
    protected ExtendedTaskExecutor(String displayName, JPanel progressPanel, boolean cancellable, String progressText, boolean removeWhenFinished) {
        super(displayName);
        this.progressPanel = progressPanel;
        this.cancellable = cancellable;
        this.progressText = null == progressText ? displayName : progressText;
        this.removeWhenFinished = removeWhenFinished;
    }

    /** Does the work; the accessor reports a cancel from the panel too. */
    protected abstract void execute(T accessor) throws IOException;

    /** Called on the Swing thread when the task starts and ends. */
    protected abstract void stateChanged(boolean isRunning);

    @Override
    public final void execute(T accessor, ProgressHandle progress) throws IOException {
        handle = progress;
        cancelled = false;
        result = null;
        total = 0;
        done.set(0);
        Mutex.EVENT.readAccess(new Runnable() {
            @Override
            public void run() {
                showProgress();
                stateChanged(true);
            }
        });
        try {
            execute(accessor);
        } finally {
            if (cancelled || accessor.isCancelRequested()) {
                result = null; // a cancelled run shows "stopped", not its success text
            }
            Mutex.EVENT.readAccess(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    stateChanged(false);
                }
            });
        }
    }

    /** True if the Cancel button of the panel was clicked during the last run. */
    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Switches to determinate progress over <code>totalUnits</code> steps (scaled to the handle's int units). */
    protected final void initProgress(long totalUnits) {
        if (totalUnits <= 0) {
            return;
        }
        synchronized (done) {
            units = (int) Math.min(totalUnits, 10000);
            lastUnit = 0;
            total = totalUnits; // published last: incrementProgress reads it first
            handle.switchToDeterminate(units);
        }
        Mutex.EVENT.readAccess(new Runnable() {
            @Override
            public void run() {
                bar.setIndeterminate(false);
                bar.setMaximum(units);
            }
        });
    }

    /** One step done; may be called from several threads at once. */
    protected final void incrementProgress() {
        long d = done.incrementAndGet();
        long t = total;
        if (t <= 0) {
            return;
        }
        final int unit = (int) Math.min(units, (double) d / t * units);
        if (unit <= lastUnit) {
            return;
        }
        synchronized (done) {
            if (unit <= lastUnit) {
                return;
            }
            lastUnit = unit;
            handle.progress(unit);
        }
        Mutex.EVENT.readAccess(new Runnable() {
            @Override
            public void run() {
                bar.setValue(Math.max(bar.getValue(), unit));
            }
        });
    }

    /** Marks the successful end; <code>message</code> is shown, null for a default text. */
    protected final void success(String message) {
        result = null == message ? NbBundle.getMessage(ExtendedTaskExecutor.class, "Progress_DONE") : message;
        handle.progress(result);
    }

    private void showProgress() {
        progressPanel.removeAll(); // the panel shows the progress of one run, also when each run has its own executor
        bar = new JProgressBar();
        bar.setIndeterminate(true);
        ui = new JPanel(new BorderLayout(5, 0));
        ui.setOpaque(false);
        ui.add(new JLabel(progressText), BorderLayout.WEST);
        ui.add(bar, BorderLayout.CENTER);
        if (cancellable) {
            final JButton btn = new JButton(NbBundle.getMessage(ExtendedTaskExecutor.class, "Btn_CANCEL"));
            btn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    cancelled = true;
                    btn.setEnabled(false);
                }
            });
            ui.add(btn, BorderLayout.EAST);
        }
        progressPanel.add(ui);
        progressPanel.revalidate();
        (null == progressPanel.getParent() ? progressPanel : progressPanel.getParent()).repaint(); // also around the panel, where the previous run's results may still show
    }

    private void hideProgress() {
        if (removeWhenFinished) {
            progressPanel.remove(ui);
            ui = null;
        } else {
            ui.removeAll();
            ui.add(new JLabel(null != result ? result : NbBundle.getMessage(ExtendedTaskExecutor.class, "Progress_STOPPED")), BorderLayout.WEST);
        }
        progressPanel.revalidate();
        progressPanel.repaint();
    }
}
