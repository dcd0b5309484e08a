/*
 * Tests the history table models and components over HandCheckedLottery with depth 3 and segment
 * bounds 2, 4 and MAX_VALUE. The checks cover per-number history and difference cells, latest sums
 * with and without a what-if ticket, and per-draw sum statistics. They also cover the segmentation
 * matrix, highlight, colouring and count tooltip, the multi-view tab that is remembered in
 * preferences, and the add-ticket button writing the selected numbers to the package file. A
 * single calculator is built before all tests and shared by them and by the test tabs, and the
 * lottery is closed afterwards.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.core.impl.WnAccessor;
import com.cyleno.history.api.HandCheckedLottery;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.history.impl.SettingsImpl;
import com.cyleno.history.impl.TaskControllerImpl;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.api.ValueSupport;
import com.cyleno.wn.ui.DrawTableModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.openide.util.NbBundle;

import static org.junit.Assert.*;

/**
 * History models over a hand-checked 3-of-9 lottery, depth 3. After the last draw the
 * level sums are 22, 44, 51; after the 4th draw 21, 39, 45; after the 3rd 21, 33, 36.
 */
public class HistoryModelsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static HistoryCalculator calc;

    @BeforeClass
    public static void openLottery() throws Exception {
        HandCheckedLottery.open(tmp);
        // Bounds 2, 4 and MAX_VALUE give segments for differences 1-2, 3-4 and 5 or more, which
        // the tooltip test relies on.
        calc = ApiAccessor.DEFAULT.createHistoryCalculator(DrawFilter.createDefault(),
                ApiAccessor.DEFAULT.createSettings(3, new int[]{2, 4, Integer.MAX_VALUE}), TaskControllerImpl.NONE);
    }

    @AfterClass
    public static void closeLottery() {
        LotteryManager.getDefault().close(false, "test");
    }

    private static Ticket ticket(int... numbers) {
        return WnAccessor.DEFAULT.draw2ticket(whatIf(numbers));
    }

    private static Draw whatIf(int... numbers) {
        // A draw built outside the lottery's draw list, used as a hypothetical next draw.
        return new Draw(new GregorianCalendar(2020, 0, 6).getTime(), Lottery.getCurrent().getDrawConfig(), numbers);
    }

    private static void assertCell(int history, int difference, Object value) {
        // A cell that is not a HistoryDifferenceValue fails the test through the cast.
        HistoryDifferenceValue v = (HistoryDifferenceValue) value;
        assertEquals("history", history, v.getHistory());
        assertEquals("difference", difference, v.getDifference());
    }

    @Test
    public void numberHistoryModelShowsEachNumbersHistoryAndDifferencePerLevel() {
        NumberHistoryModel model = new NumberHistoryModel(calc.getLatestNumbers(), ApiAccessor.DEFAULT.getTranslator(calc));
        assertEquals(9, model.getRowCount());
        assertEquals(3, model.getColumnCount());
        // number 1 was drawn 1, 3 and 5 draws ago; number 3 only 5 draws ago (6 = before the first draw)
        int[][] expected = {{1, 1}, {3, 2}, {5, 2}};
        for (int level = 0; level < 3; level++) {
            assertCell(expected[level][0], expected[level][1], model.getValueAt(0, level));
        }
        assertCell(5, 5, model.getValueAt(2, 0));
        assertCell(6, 0, model.getValueAt(2, 2));

        // number 2, level 1: history 5, difference 3
        String[] shown = new String[4];
        for (HistoryDisplayType type : HistoryDisplayType.values()) {
            model.setDisplayType(type);
            shown[type.ordinal()] = model.getValueAt(1, 1).toString();
        }
        assertArrayEquals(new String[]{"5 (+3)", "5", "+3 (5)", "+3"}, shown);
    }

    @Test
    public void latestSumsShowSumsAgainstThePreviousDrawAndTheWhatIfAgainstTheSums() {
        TicketSumHistory sums = calc.getLatestSums();
        // The previous sums come from draw count minus 2, which is the history before the last
        // draw.
        LatestSumsModel model = new LatestSumsModel(sums, calc.getSums(calc.getDrawCount() - 2), 1);
        assertEquals(4, model.getColumnCount());
        // Worked from the class comment: 22 - 21 = 1, 44 - 39 = 5 and 51 - 45 = 6.
        assertCell(22, 1, model.getValueAt(0, 0));
        assertCell(44, 5, model.getValueAt(0, 1));
        assertCell(51, 6, model.getValueAt(0, 2));
        assertNull(model.getValueAt(0, 3));
        assertNull("no what-if draw", model.getValueAt(1, 0));

        // Row 1 compares the what-if ticket (3 6 7) with the latest sums: 19 - 22 = -3, 47 - 44 =
        // 3 and 60 - 51 = 9.
        sums.setTicket(ticket(3, 6, 7));
        assertCell(19, -3, model.getValueAt(1, 0));
        assertCell(47, 3, model.getValueAt(1, 1));
        assertCell(60, 9, model.getValueAt(1, 2));
        assertCell(22, 1, model.getValueAt(0, 0));
        // After reset the ticket is gone and row 1 is empty again.
        sums.reset();
        assertNull(model.getValueAt(1, 0));
    }

    @Test
    public void sumOverviewGivesSumsAndDifferenceStatisticsPerDraw() {
        DrawTableModel draws = DrawTableModel.createSimpleModel(calc.getTicketConfig(), ApiAccessor.DEFAULT.getDraws(calc));
        SumOverviewModel model = new SumOverviewModel(calc, draws);
        assertEquals(10, model.getColumnCount());
        // The what-if draw is added as a sixth row, so its row index is 5.
        draws.addOrReplace(whatIf(3, 6, 7));
        assertEquals(6, model.getRowCount());

        // row, then sums, differences, odd:even, std dev, min, max, negative, positive, unique
        Object[][] expected = {
            {3, new int[]{21, 39, 45}, new int[]{0, 6, 9}, ValueSupport.ratio(3, 0), Math.sqrt(14), 0, 9, 0, 2, 3},
            {4, new int[]{22, 44, 51}, new int[]{1, 5, 6}, ValueSupport.ratio(1, 2), Math.sqrt(14.0 / 3), 1, 6, 0, 3, 3},
            {5, new int[]{19, 47, 60}, new int[]{-3, 3, 9}, ValueSupport.ratio(2, 1), Math.sqrt(24), -3, 9, 1, 2, 3}};
        for (Object[] e : expected) {
            int row = (Integer) e[0];
            for (int level = 0; level < 3; level++) {
                assertCell(((int[]) e[1])[level], ((int[]) e[2])[level], model.getValueAt(row, level));
            }
            assertEquals(e[3], model.getValueAt(row, 3));
            // Compared through toString, so only the displayed rounding of the decimal has to
            // match.
            assertEquals(ValueSupport.decimal((Double) e[4]).toString(), model.getValueAt(row, 4).toString());
            for (int col = 5; col < 10; col++) {
                assertEquals("row " + row + ", column " + col, e[col], model.getValueAt(row, col));
            }
        }
    }

    @Test
    public void sumOverviewKeepsItsColumnsWhenAllDrawsChange() {
        DrawTableModel draws = DrawTableModel.createSimpleModel(calc.getTicketConfig(), ApiAccessor.DEFAULT.getDraws(calc));
        JTable table = new JTable(new SumOverviewModel(calc, draws));
        TableColumn first = table.getColumnModel().getColumn(0);
        // A data change without a structure change must keep the same column objects, which
        // assertSame checks.
        draws.fireTableDataChanged();
        assertSame(first, table.getColumnModel().getColumn(0));
    }

    @Test
    public void segmentationModelPlacesNumbersByDifferenceAndColoursThemBySegment() {
        // level 0 after the last draw: difference 1 = numbers 1, 5, 9; 2 = 2, 8; 3 = 4, 7; 4 = 6; 5 = 3
        int[][] matrix = {{0, 4, 8}, {1, 7}, {3, 6}, {5}, {2}};
        SegmentationModel model = new SegmentationModel(matrix, ApiAccessor.DEFAULT.getTranslator(calc));
        assertEquals(5, model.getRowCount());
        assertEquals(3, model.getColumnCount());
        assertEquals(9, model.getNumberAt(0, 2));
        assertEquals("7", model.getValueAt(2, 1));
        assertEquals("main", model.getPoolIdAt(4, 0));
        // Row 3 has a single entry, so column 1 there gives -1, an empty string and no pool.
        assertEquals(-1, model.getNumberAt(3, 1));
        assertEquals("", model.getValueAt(3, 1));
        assertNull(model.getPoolIdAt(3, 1));

        // Ticket 2 5 8 highlights 5 at (0, 1) and 8 at (1, 1), but not 1 at (0, 0) or the empty
        // cell (3, 1).
        model.setHighlight(ticket(2, 5, 8));
        assertTrue(model.isHighlighted(0, 1));
        assertTrue(model.isHighlighted(1, 1));
        assertFalse(model.isHighlighted(0, 0));
        assertFalse(model.isHighlighted(3, 1));

        // differences 1, 7 and 13 fall into three segments of the default settings (6, 12, rest)
        int[][] spread = new int[13][0];
        spread[0] = new int[]{0};
        spread[6] = new int[]{3};
        spread[12] = new int[]{8};
        model.setMatrix(spread);
        NumberColoring coloring = model.createNumberColoring(0);
        SettingsImpl s = SettingsImpl.getDefault();
        assertEquals(s.getSegmentColor(s.getSegmentForDifference(1)), coloring.getColor(1, "main"));
        assertEquals(s.getSegmentColor(s.getSegmentForDifference(7)), coloring.getColor(4, "main"));
        assertEquals(s.getSegmentColor(s.getSegmentForDifference(13)), coloring.getColor(9, "main"));
        assertNotEquals(coloring.getColor(1, "main"), coloring.getColor(9, "main"));
        // Number 2 is not in the new matrix, so it gets no colour.
        assertNull(coloring.getColor(2, "main"));
    }

    @Test
    public void segmentationCountTooltipNamesTheSegmentOfTheRowsDifference() throws Exception {
        // segments of differences 1-2, 3-4, 5+: the row of difference 2 ends segment 1, that of difference 3 starts segment 2
        Field f = SegmentationComponent.class.getDeclaredField("tableHeader");
        f.setAccessible(true);
        JTable header = (JTable) f.get(SegmentationComponent.create(calc, 0));
        // With the level-0 matrix, segment 1 (differences 1-2) holds 3 + 2 = 5 numbers and segment
        // 2 (differences 3-4) holds 2 + 1 = 3.
        assertTrue(countTooltip(header, 1).startsWith("5 numbers in segment 1,"));
        assertTrue(countTooltip(header, 2).startsWith("3 numbers in segment 2,"));
    }

    private static String countTooltip(JTable header, int row) {
        // The mouse point lies one pixel inside the cell of column 1, so the tooltip lookup lands
        // on that cell.
        Rectangle r = header.getCellRect(row, 1, true);
        return header.getToolTipText(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 1, r.y + 1, 0, false));
    }

    /**
     * A minimal tab with no options; TabB exists only so the two tabs differ by class for
     * activateTab.
     */
    static class TabA extends AbstractSubComponent {
        TabA() {
            super(calc, false);
        }

        @Override
        public JComponent getOptions() {
            return null;
        }
    }

    static class TabB extends TabA {
    }

    @Test
    public void multiViewShowsTheActivatedTabAndRemembersIt() throws Exception {
        Preferences prefs = Lottery.getCurrent().getPreferences().node("multiViewTest");
        // Clearing keeps a tab remembered from an earlier run from deciding which tab opens first.
        prefs.clear();
        TabA a = new TabA();
        TabB b = new TabB();
        MultiViewComponent mv = new MultiViewComponent(new String[]{"a", "b"}, new AbstractSubComponent[]{a, b}, prefs);
        assertSame(mv, a.getParent());
        assertSame(b, mv.activateTab(TabB.class));
        assertSame(mv, b.getParent());
        assertNull(a.getParent());
        // No tab has that class, so nothing is activated and null is returned.
        assertNull(mv.activateTab(SumOverviewComponent.class));

        TabA a2 = new TabA();
        TabB b2 = new TabB();
        MultiViewComponent again = new MultiViewComponent(new String[]{"a", "b"}, new AbstractSubComponent[]{a2, b2}, prefs);
        // A new view over the same preferences opens on b, the tab activated last.
        assertSame(again, b2.getParent());
        assertSame(a2, again.activateTab(TabA.class));
    }

    @Test
    public void addTicketToPackageWritesTheSelectedNumbers() throws Exception {
        AbstractSubComponent tab = NumberHistoryComponent.create(calc);
        // The numbers table is the JTable with 9 rows, one per number; rows 1, 4 and 5 select
        // numbers 2, 5 and 6.
        JTable numbers = find(tab, JTable.class, t -> t.getRowCount() == 9);
        numbers.setRowSelectionInterval(1, 1);
        numbers.addRowSelectionInterval(4, 5);
        JButton add = find(tab.getOptions(), JButton.class,
                b -> NbBundle.getMessage(ControlsFactory.class, "Hint_ADD_TICKET").equals(b.getToolTipText()));
        assertTrue(add.isEnabled());
        add.doClick();
        File pkg = new File(tmp.getRoot(), "test.txt.tickets");
        assertEquals(Arrays.asList("2 5 6"), Files.readAllLines(pkg.toPath(), StandardCharsets.UTF_8));
    }

    /**
     * Depth-first search that checks the root first and returns the first component of the type
     * that passes the test, or null if none does.
     */
    private static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Container) {
            for (Component c : ((Container) root).getComponents()) {
                T res = find(c, type, test);
                if (null != res) {
                    return res;
                }
            }
        }
        return null;
    }
}
