/*
 * Runs FilterPackageAction.filter over a five-ticket 3-of-1..9 package with the divisor-2 test
 * filter. A normal run keeps the tickets whose first number is even, writes them back to the
 * package file and returns the kept count. If the controller was cancelled first, the run returns
 * -1 and leaves the file untouched, which the test checks by reopening the file.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.ticketpackage.TicketPackage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.netbeans.api.progress.ProgressHandle;

import static org.junit.Assert.*;

public class FilterPackageActionTest {

    private static final TicketConfig CONFIG = new TicketConfig(3, 1, 9, true);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private TicketPackage createPackage(File file) throws Exception {
        // The first numbers are 1, 2, 3, 4 and 6; with divisor 2 only 2, 4 and 6 pass, so three
        // tickets remain, in their original order.
        Files.write(file.toPath(), Arrays.asList("1 2 3", "2 3 4", "3 4 5", "4 5 6", "6 7 8"), StandardCharsets.UTF_8);
        return new TicketPackage(file, CONFIG);
    }

    private static FilterPackageAction.Controller controller() {
        FilterPackageAction.Controller c = new FilterPackageAction.Controller();
        // The controller is passed as the handle's cancel callback, and the handle is started with
        // five work units, matching the five tickets.
        c.handle = ProgressHandle.createHandle("test", c);
        c.handle.start(5);
        return c;
    }

    @Test
    public void keepsPassingTicketsAndSaves() throws Exception {
        File file = tmp.newFile("lotto.tickets");
        TicketPackage pkg = createPackage(file);

        assertEquals(3, FilterPackageAction.filter(pkg, new TestFilterSettings(), controller()));

        assertEquals(Arrays.asList("2 3 4", "4 5 6", "6 7 8"), Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
        assertEquals(3, pkg.getTicketCount());
    }

    @Test
    public void cancelledRunLeavesPackageAlone() throws Exception {
        File file = tmp.newFile("lotto.tickets");
        TicketPackage pkg = createPackage(file);
        FilterPackageAction.Controller c = controller();
        c.cancel();

        assertEquals(-1, FilterPackageAction.filter(pkg, new TestFilterSettings(), c));

        assertEquals(5, new TicketPackage(file, CONFIG).getTicketCount());
    }
}
