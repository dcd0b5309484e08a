/*
 * Provides one shared no-op task controller whose cancel check always returns false and which
 * ignores progress messages.
 */
package com.cyleno.history.impl;

import com.cyleno.core.api.TaskController;

public class TaskControllerImpl implements TaskController {
    private TaskControllerImpl() {}
    public static final TaskController NONE = new TaskControllerImpl();
    @Override public boolean isCancelRequested() { return false; }
    public void progress(String message) { /* NOP */ }    
}
