/*
 * Tests PredictionsCache in three ways. First, refresh runs a batch of SinglePredictionRunnables
 * with one predictor, stores each output by key and notifies listeners on the event thread.
 * Second, a refresh that replaces a running batch drops that batch's late outputs, and clear
 * empties the cache. Third, the prediction draw of an opened lottery lands on the date its draw
 * rhythm gives next and is returned as the same object each time.
 */
package com.cyleno.predictor.support;

import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.predictor.api.Predictor;
import com.cyleno.predictor.api.PredictorOutput;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PredictionsCacheTest {

    @Test
    public void refreshRunsTasksInTheBackgroundAndNotifiesOnTheEdt() throws Exception {
        final PredictionsCache cache = new PredictionsCache();
        final CountDownLatch done = new CountDownLatch(1);
        // Set if any notification arrives off the event thread; checked only after both outputs
        // are in.
        final boolean[] offEdt = new boolean[1];
        cache.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                offEdt[0] |= !EventQueue.isDispatchThread();
                // Listeners may fire once per stored output, so the latch waits until both keys
                // are filled.
                if (null != cache.getValue(3) && null != cache.getValue(7)) {
                    done.countDown();
                }
            }
        });
        // Series 1, 2, 3 continues to 4 under key 3, and the empty series under key 7 gives NA.
        cache.refresh(new LinearTrendPredictor(), Arrays.asList(
                SinglePredictionRunnable.createDefault(3, "sum", new Number[] {1, 2, 3}, null, null),
                SinglePredictionRunnable.createDefault(7, "none", new Number[0], null, null)));
        // The cache reports itself available right after refresh, before any output exists.
        assertTrue(cache.isAvailable());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(offEdt[0]);
        assertEquals(4.0, cache.getValue(3).getPrediction().doubleValue(), 1e-9);
        assertSame(PredictorOutput.NA, cache.getValue(7));

        cache.clear();
        assertFalse(cache.isAvailable());
        assertNull(cache.getValue(3));
    }

    @Test
    public void outputsOfAReplacedBatchAreDropped() throws Exception {
        final PredictionsCache cache = new PredictionsCache();
        final CountDownLatch release = new CountDownLatch(1);
        // Blocks until released, so the old batch is still running when the second refresh
        // replaces it.
        Predictor slow = new Predictor() {
            @Override
            public String getDisplayName() {
                return "slow";
            }

            @Override
            public PredictorOutput predict(Number[] series, Number min, Number max) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared.
                    Thread.currentThread().interrupt();
                }
                return new PredictorOutput(1, null);
            }
        };
        final CountDownLatch done = new CountDownLatch(1);
        cache.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (null != cache.getValue(2)) {
                    done.countDown();
                }
            }
        });
        cache.refresh(slow, Collections.singleton(SinglePredictionRunnable.createDefault(1, "old", new Number[] {1}, null, null)));
        cache.refresh(new LinearTrendPredictor(),
                Collections.singleton(SinglePredictionRunnable.createDefault(2, "new", new Number[] {1}, null, null)));
        // Lets the replaced batch finish only after the new batch has started.
        release.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The old batch's output under key 1 was dropped, not stored.
        assertNull(cache.getValue(1));
    }

    @Test
    public void predictionDrawFollowsTheDrawRhythm() throws Exception {
        File file = File.createTempFile("lottery", ".txt");
        file.deleteOnExit();
        // Opening the lottery may create a companion .tickets file beside it, so that is removed
        // too.
        new File(file.getPath() + ".tickets").deleteOnExit();
        Files.write(file.toPath(), Arrays.asList("Test;3;1;10",
                "2024-01-03;1 2 3", "2024-01-06;4 5 6", "2024-01-10;7 8 9")); // Wed, Sat, Wed
        LotteryManager.getDefault().open(file);
        try {
            Draw next = PredictionsCache.getPredictionDraw();
            // The last gap after the same weekday was three days, so the expected draw comes three
            // days after the latest.
            assertEquals(LocalDate.of(2024, 1, 13), next.getDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
            // Repeated calls return the same Draw instance.
            assertSame(next, PredictionsCache.getPredictionDraw());
            assertTrue(PredictionsCache.isPredictionDraw(next));
        } finally {
            // Closes even when an assertion fails, so later tests do not see this lottery.
            LotteryManager.getDefault().close(false, "test");
        }
    }
}
