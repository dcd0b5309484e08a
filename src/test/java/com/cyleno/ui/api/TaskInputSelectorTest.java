package com.cyleno.ui.api;

import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.io.BatchTicketInputStream;

import java.awt.Component;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.*;

public class TaskInputSelectorTest {

    /** Runs an executor over all combinations of a 3 of 1..5 config; cancels after <code>cancelAfter</code> tickets (-1: never). */
    private static List<String> run(final int cancelAfter, final boolean[] aborted) throws Exception {
        final TicketConfig config = new TicketConfig(3, 1, 5, true);
        final List<String> read = new ArrayList<String>();
        final JPanel panel = new JPanel();
        final CountDownLatch finished = new CountDownLatch(1);
        TaskInputSelector selector = TaskInputSelector.createDefault(config); // no lottery: all combinations
        assertTrue(selector.isInputEnabled());
        assertEquals(10, selector.getStreamProvider().getTicketCount());
        selector.run(new ExtendedTaskExecutor<StreamTaskAccessor>("test", panel, true, null) {
            @Override
            protected void execute(StreamTaskAccessor accessor) throws IOException {
                initProgress(accessor.getTicketCount());
                TicketBatch batch = new TicketFactory(config).createTicketBatch(4);
                BatchTicketInputStream in = accessor.createBatchStream(accessor);
                while (in.read(batch) > 0) {
                    for (TicketBatch.Iterator it = batch.iterator(); it.moveNext();) {
                        read.add(it.getNumberAt(0) + " " + it.getNumberAt(1) + " " + it.getNumberAt(2));
                        incrementProgress();
                        if (read.size() == cancelAfter) {
                            clickCancel(panel);
                        }
                    }
                }
                success(null);
            }

            @Override
            protected void stateChanged(boolean isRunning) {
                assertTrue(SwingUtilities.isEventDispatchThread());
            }
        }, new TaskListener() {
            @Override
            public void taskStarted() {
            }

            @Override
            public void taskFinished(boolean wasAborted) {
                aborted[0] = wasAborted;
                finished.countDown();
            }
        });
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        return read;
    }

    private static void clickCancel(final JPanel panel) {
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (Component c : ((JPanel) panel.getComponent(0)).getComponents()) {
                    if (c instanceof JButton) {
                        ((JButton) c).doClick();
                    }
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void streamsAllCombinations() throws Exception {
        boolean[] aborted = {true};
        List<String> read = run(-1, aborted);
        assertEquals(10, read.size());
        assertEquals("1 2 3", read.get(0));
        assertEquals("1 2 4", read.get(1));
        assertEquals("3 4 5", read.get(9));
        assertFalse(aborted[0]);
    }

    @Test
    public void cancelFromPanelStopsTheStream() throws Exception {
        boolean[] aborted = {false};
        List<String> read = run(5, aborted); // batches of 4: the stream stops after the second batch
        assertEquals(8, read.size());
        assertTrue(aborted[0]);
    }
}
