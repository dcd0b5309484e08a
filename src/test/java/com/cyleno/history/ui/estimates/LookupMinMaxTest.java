/*
 * Runs the absolute min/max look-up panel on a small lottery from DrawSimulationTest and compares
 * the panel's table with level sums found by brute force over all combinations. The test gives the
 * panel its dialog descriptor by reflection, clicks the start button on the event thread, and
 * polls until the "use as current ranges" check box is enabled. It then compares table columns 1
 * and 2 per level with the minimum and maximum over DrawSimulationTest.combinations().
 */
package com.cyleno.history.ui.estimates;

import com.cyleno.core.api.LotteryManager;
import com.cyleno.history.api.Settings;
import com.cyleno.history.ui.simulation.DrawSimulationTest;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.DialogDescriptor;
import org.openide.util.NbBundle;

import static org.junit.Assert.*;

/** The absolute min/max look-up over all combinations of a 5-of-1..15 lottery. */
public class LookupMinMaxTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void openLottery() throws Exception {
        DrawSimulationTest.openSmallLottery(tmp.newFile("small.txt"));
    }

    @AfterClass
    public static void closeLottery() {
        LotteryManager.getDefault().close(false, "test");
    }

    /**
     * Collects every descendant of the given type depth-first in component order, into res, and
     * returns res so calls can chain.
     */
    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> res) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                res.add(type.cast(child));
            }
            if (child instanceof Container) {
                find((Container) child, type, res);
            }
        }
        return res;
    }

    @Test
    public void lookupFindsTheTrueMinimumAndMaximumLevelSums() throws Exception {
        final LookupMinMaxPanel panel = new LookupMinMaxPanel(Settings.getCurrent());
        // the dialog cannot be shown headless: give the panel the descriptor showDialog() would create
        Field dd = LookupMinMaxPanel.class.getDeclaredField("dlgDescriptor");
        dd.setAccessible(true);
        // The panel gets the descriptor that showDialog would otherwise build.
        dd.set(panel, new DialogDescriptor(panel, "lookup"));
        // The button is matched by its text from the bundle, so it is found in any locale.
        final String start = NbBundle.getMessage(LookupMinMaxPanel.class, "Btn_START");
        SwingUtilities.invokeAndWait(() -> {
            for (JButton b : find(panel, JButton.class, new ArrayList<JButton>())) {
                if (start.equals(b.getText())) {
                    b.doClick();
                }
            }
        });
        // the "use as current ranges" check box is enabled when the look-up has ended
        final JCheckBox useRanges = find(panel, JCheckBox.class, new ArrayList<JCheckBox>()).get(0);
        final boolean[] done = {false};
        // Polls up to 600 times at 100 ms intervals, about 60 s, reading the check box on the
        // event thread.
        for (int i = 0; i < 600 && !done[0]; i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> done[0] = useRanges.isEnabled());
        }
        assertTrue(done[0]);
        JTable table = find(panel, JTable.class, new ArrayList<JTable>()).get(0);
        int depth = Settings.getCurrent().getDepth();
        assertEquals(depth, table.getRowCount());
        int[] min = new int[depth], max = new int[depth];
        // The extremes start at MAX_VALUE and MIN_VALUE, so the first combination sets both.
        Arrays.fill(min, Integer.MAX_VALUE);
        Arrays.fill(max, Integer.MIN_VALUE);
        for (int[] t : DrawSimulationTest.combinations()) {
            int[] sums = DrawSimulationTest.levelSums(t, depth);
            for (int level = 0; level < depth; level++) {
                min[level] = Math.min(min[level], sums[level]);
                max[level] = Math.max(max[level], sums[level]);
            }
        }
        for (int level = 0; level < depth; level++) {
            // Table column 1 holds the minimum and column 2 the maximum of each level.
            assertEquals("min at level " + level, min[level], table.getValueAt(level, 1));
            assertEquals("max at level " + level, max[level], table.getValueAt(level, 2));
        }
    }
}
