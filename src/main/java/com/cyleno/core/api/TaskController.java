package com.cyleno.core.api;

/** Cancellation and progress of a running task. */
public interface TaskController {

    boolean isCancelRequested();

    /** Reports a progress text. */
    void progress(String message);
}
