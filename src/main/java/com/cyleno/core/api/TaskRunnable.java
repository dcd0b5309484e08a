/*
 * Runs one executor on the calling thread. A progress handle's cancel button sets a flag, and an
 * accessor reports that flag or the executor's own isCancelled. The listener hears of the start on
 * the Swing thread; the executor then runs, the handle is finished, and the listener learns
 * whether the run was aborted.
 */
package com.cyleno.core.api;

import java.util.concurrent.atomic.AtomicBoolean;
import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.Cancellable;
import org.openide.util.Exceptions;
import org.openide.util.Mutex;

/** Runs a {@link TaskExecutor} with a cancellable progress handle, e.g. posted to a RequestProcessor. */
public final class TaskRunnable<T extends TaskAccessor> implements Runnable {

    private final TaskExecutor<T> executor;
    private final TaskListener listener;

    private TaskRunnable(TaskExecutor<T> executor, TaskListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    /** @param listener notified of start and end; may be null */
    public static <T extends TaskAccessor> TaskRunnable<T> create(TaskExecutor<T> executor, TaskListener listener) {
        return new TaskRunnable<T>(executor, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        final AtomicBoolean cancelled = new AtomicBoolean();
        final ProgressHandle handle = ProgressHandle.createHandle(executor.getDisplayName(), new Cancellable() {
            @Override
            public boolean cancel() {
                cancelled.set(true);
                // Returning true accepts the cancel at once, but the work stops only when the
                // executor polls isCancelRequested.
                return true;
            }
        });
        TaskAccessor accessor = new TaskAccessor() {
            @Override
            public boolean isCancelRequested() {
                return cancelled.get() || executor.isCancelled();
            }

            @Override
            public void progress(String message) {
                handle.progress(message);
            }
        };
        // Starts as true so that an exception caught below reports the run as aborted; only a
        // normal return replaces it with the cancel state.
        boolean aborted = true;
        if (null != listener) {
            Mutex.EVENT.readAccess(new Mutex.Action<Void>() { // on the Swing thread, done before the run shows progress
                @Override
                public Void run() {
                    listener.taskStarted();
                    return null;
                }
            });
        }
        handle.start();
        try {
            // The executor gets the accessor for cancellation polling and may switch or advance
            // the handle itself.
            executor.execute((T) accessor, handle);
            aborted = accessor.isCancelRequested();
        } catch (Exception e) {
            Exceptions.printStackTrace(e);
        } finally {
            // In finally so the handle closes even after a failure.
            handle.finish();
            if (null != listener) {
                // Called on this worker thread, unlike taskStarted, so listeners that touch Swing
                // must switch threads themselves.
                listener.taskFinished(aborted);
            }
        }
    }
}
