package com.cyleno.core.api;

/** The controller handed to a {@link TaskExecutor}. */
public interface TaskAccessor extends TaskController {
}
