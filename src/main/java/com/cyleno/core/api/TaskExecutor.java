package com.cyleno.core.api;

import java.io.IOException;
import org.netbeans.api.progress.ProgressHandle;

/** The work of a background task. */
public abstract class TaskExecutor<T extends TaskAccessor> {

    private final String displayName;

    protected TaskExecutor(String displayName) {
        this.displayName = displayName;
    }

    /** The name of the task, shown on its progress handle. */
    public String getDisplayName() {
        return displayName;
    }

    /** True when cancelled other than through the progress handle, e.g. from a panel. */
    public boolean isCancelled() {
        return false;
    }

    /** Does the work; may switch, advance and finish {@code progress} itself. */
    public abstract void execute(T accessor, ProgressHandle progress) throws IOException;
}
