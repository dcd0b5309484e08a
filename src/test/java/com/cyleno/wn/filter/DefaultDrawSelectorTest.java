/*
 * Opens a four-draw lottery and builds the default draw selector on the event thread, with a
 * listener counting property changes. It checks that the initial selection of all draws is
 * reported once. It then checks that setSelection with the last two draws fires one more change,
 * keeps the filter and those draws, and writes them into the description field.
 */
package com.cyleno.wn.filter;

import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.wn.WinningNumbersImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DefaultDrawSelectorTest {

    @After
    public void close() {
        // Closes after each test so the next one opens its own lottery.
        LotteryManager.getDefault().close(false, "test");
    }

    @Test
    public void selectsAllThenLastDrawsAndReportsChanges() throws Exception {
        File f = File.createTempFile("lottery", ".txt");
        f.deleteOnExit();
        new File(f.getPath() + ".tickets").deleteOnExit();
        Files.write(f.toPath(), ("Test 3/10;3;1;10\n2020-01-01;1 2 3\n2020-01-08;4 5 6\n2020-01-15;7 8 9\n2020-01-22;1 5 9\n").getBytes("UTF-8"));
        LotteryManager.getDefault().open(f);

        final DrawSelector[] created = new DrawSelector[1];
        final AtomicInteger events = new AtomicInteger();
        SwingUtilities.invokeAndWait(() -> { // as in the application: created and listened to on the EDT
            created[0] = ControlsFactory.createDefaultDrawSelector();
            created[0].addPropertyChangeListener(e -> events.incrementAndGet());
        });
        // An empty task queued after creation runs only once earlier event-thread work has
        // finished, so the initial report has arrived before the count is read.
        SwingUtilities.invokeAndWait(() -> { });
        DrawSelector selector = created[0];
        assertEquals("the initial selection is reported", 1, events.get());
        assertEquals(4, selector.getSelectedDraws().size());

        DrawFilter last2 = DrawFilter.createLast(2);
        List<Draw> all = WinningNumbersImpl.getInstance().getDraws();
        // One setSelection must fire exactly one further change.
        selector.setSelection(last2, last2.filter(all, null));
        assertEquals(2, events.get());
        assertEquals(last2, selector.getDrawFilter());
        // The last two of the four draws, in their original order.
        assertEquals(all.subList(2, 4), selector.getSelectedDraws());
        JTextField description = (JTextField) ((DefaultDrawSelector) selector.getComponent()).getDescriptionField();
        // The description is the filter's text followed by the number of selected draws.
        assertEquals(last2 + " (2 draws)", description.getText());
    }
}
