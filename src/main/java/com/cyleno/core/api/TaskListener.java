package com.cyleno.core.api;

/** Notified when a task starts and ends; {@code taskFinished} is called from the worker thread. */
public interface TaskListener {

    void taskStarted();

    /** @param aborted true if the task was cancelled or failed */
    void taskFinished(boolean aborted);
}
