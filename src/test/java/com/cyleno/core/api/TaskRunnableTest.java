/*
 * Runs a TaskRunnable around a stub executor and listener that append to one shared log, then
 * checks the order of calls. The listener hears taskStarted before the executor runs and
 * taskFinished after it. An IOException thrown by execute does not escape run(); the listener
 * receives it as aborted = true.
 */
package com.cyleno.core.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.netbeans.api.progress.ProgressHandle;
import static org.junit.Assert.*;

public class TaskRunnableTest {

    private static List<String> run(final boolean fail) {
        final List<String> log = new ArrayList<String>();
        TaskRunnable.create(new TaskExecutor<TaskAccessor>("test") {
            @Override
            public void execute(TaskAccessor accessor, ProgressHandle progress) throws IOException {
                // Logging the cancel flag also shows that no cancel was requested before
                // execution.
                log.add("execute " + accessor.isCancelRequested());
                progress.finish();
                if (fail) {
                    throw new IOException("expected by the test");
                }
            }
        }, new TaskListener() {
            @Override
            public void taskStarted() {
                log.add("started");
            }

            @Override
            public void taskFinished(boolean aborted) {
                log.add("finished " + aborted);
            }
        }).run();
        return log;
    }

    @Test
    public void runsTheExecutorAndReportsAFailureAsAborted() {
        assertEquals("[started, execute false, finished false]", run(false).toString());
        assertEquals("[started, execute false, finished true]", run(true).toString());
    }
}
