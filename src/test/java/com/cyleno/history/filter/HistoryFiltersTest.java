package com.cyleno.history.filter;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.LotteryManager;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.ui.impl.WhatIfProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.StringSelection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

import static org.junit.Assert.*;

/**
 * Lottery "2 of 1..4", draws {1,2}, {3,4}, {1,3}, {2,3} (oldest first), history depth 3, segments
 * S1: difference 0..1, S2: 2, S3: 3 and more. The latest history values (draws ago of the 1st, 2nd, 3rd
 * latest hit, 5 = never) are 1: 2,4,5; 2: 1,4,5; 3: 1,2,3; 4: 3,5,5, so the number differences D at the
 * levels 0, 1, 2 are 1: 2,2,1; 2: 1,3,1; 3: 1,1,1; 4: 3,2,0. The level sums of the draws are
 * 6,8,8 / 6,12,12 / 7,13,16 / 7,15,18 (latest), their differences to the draw before (the sums before the
 * first draw are 4,4,4) 2,4,4 / 0,4,4 / 1,1,4 / 0,2,2. A ticket T as the next draw changes the sum of level L
 * by 4 - (sum of D(n, L) over n in T):
 * {1,2}: +1 -1 +2, {1,3}: +1 +1 +2, {1,4}: -1 0 +3, {2,3}: +2 0 +2, {2,4}: 0 -1 +3, {3,4}: 0 +1 +3.
 */
public class HistoryFiltersTest {

    /**
     * One folder per class. The lottery stays open across all tests, so any global state a test
     * changes has to be reset.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void openLottery() throws Exception {
        File file = tmp.newFile("mini.txt");
        // Draws oldest first. The class comment's worked values depend on exactly these four
        // lines.
        Files.write(file.toPath(), Arrays.asList("Mini;2;1;4", "2020-01-01;1 2", "2020-01-02;3 4", "2020-01-03;1 3", "2020-01-04;2 3"), StandardCharsets.UTF_8);
        assertTrue(LotteryManager.getDefault().open(file));
        // Depth 3 with segment bounds 1, 2 and unbounded gives the S1/S2/S3 ranges of the class
        // comment. The filters below read these current settings.
        ApiAccessor.DEFAULT.setCurrentSettings(3, new int[]{1, 2, Integer.MAX_VALUE});
    }

    @AfterClass
    public static void closeLottery() {
        LotteryManager.getDefault().close(false, "test");
    }

    /**
     * Shorthand for a two-number ticket.
     */
    private static int[] t(int a, int b) {
        return new int[]{a, b};
    }

    /**
     * Runs a filter as the host does: settings from the provider (unlicensed: the host refuses to run them,
     * this test runs them anyway), configured, a customizer on the latest history that must find the settings
     * valid, applied (OK), then createFilters, prepare and accept. The customizer's own test filters must agree.
     */
    @SuppressWarnings("unchecked")
    private static <S extends FilterSettings> List<Boolean> run(FilterProvider provider, Consumer<S> configure, int[]... tickets) throws Exception {
        TicketConfig config = Lottery.getCurrent().getTicketConfig();
        S settings = (S) Utils.createFilterSettings(provider, config);
        assertFalse(settings.checkLicense());
        configure.accept(settings);
        FilterCustomizer<?, ?> customizer = settings.createCustomizer();
        FilterValidationResult fvr = new FilterValidationResult();
        customizer.validate(fvr);
        // Errors are checked before any filter is built, so invalid settings never reach accept.
        assertEquals(Collections.emptyList(), fvr.getErrors());
        // The preview is taken before applyChanges so that it reflects only the customizer's
        // unapplied state.
        List<Boolean> preview = accept(customizer.createFilters(1)[0], config, tickets);
        customizer.applyChanges();
        // The same result object is reused, so an error from either validation fails the next
        // assertion.
        settings.validate(fvr);
        assertEquals(Collections.emptyList(), fvr.getErrors());
        List<Boolean> res = accept(settings.createFilters(1)[0], config, tickets);
        assertEquals("customizer's test filters", res, preview);
        return res;
    }

    private static List<Boolean> accept(TicketFilter filter, TicketConfig config, int[]... tickets) throws Exception {
        // Each filter goes through prepare, accept for every ticket, then finish exactly once, in
        // that order.
        filter.prepare(config, Lookup.EMPTY);
        List<Boolean> res = new ArrayList<Boolean>();
        for (int[] t : tickets) {
            res.add(filter.accept(new Ticket(config, t)));
        }
        filter.finish();
        return res;
    }

    @Test
    public void sumDifferenceRangesWithExtendedRange() throws Exception {
        // ranges L0 0..2, L1 -1..0, L2 2..2 on all 3 levels, and exactly 1 level with a difference from 2 to 2:
        // {1,2} +1 -1 +2 passes; {2,3} +2 0 +2 is in the ranges but has 2 levels at +2; {1,3} +1 at L1 is out of range
        assertEquals(Arrays.asList(true, false, false), run(DiffRangeProvider.create(), (DiffRangeSettings s) -> {
            s.setMinDiff(new int[]{0, -1, 2});
            s.setMaxDiff(new int[]{2, 0, 2});
            s.setMinMaxDiffRange(true, 1, 1, 2, 2);
        }, t(1, 2), t(2, 3), t(1, 3)));
    }

    @Test
    public void diffRangeCustomizerShowsAnEarlierWhatIfDrawAndTakesZero() throws Exception {
        DiffRangeSettings s = (DiffRangeSettings) Utils.createFilterSettings(DiffRangeProvider.create(), Lottery.getCurrent().getTicketConfig());
        s.setMinDiff(new int[]{0, -1, 2});
        s.setMaxDiff(new int[]{2, 0, 2});
        // the what-if draw {1,2} (+1 -1 +2) is set before the customizer opens
        WhatIfProvider.getDefault().setDraw(new Draw(new Date(), Lottery.getCurrent().getDrawConfig(), 1, 2));
        try {
            JComponent customizer = (JComponent) s.createCustomizer();
            JToggleButton whatIf = find(find(customizer, JToolBar.class), JToggleButton.class);
            assertTrue(whatIf.isEnabled());
            // The parameter 3 is the number of levels in range for {1,2}. +1, -1 and +2 fall
            // within L0 0..2, L1 -1..0 and L2 2..2.
            assertEquals(NbBundle.getMessage(DiffRangeCustomizer.class, "Tooltip_LevelsInRange", 3), whatIf.getToolTipText(null));
            JTable table = find(customizer, DiffRangeTable.class);
            // Row 1 is L1. Raising its minimum from -1 to 0 keeps it no greater than the maximum
            // of 0.
            assertTrue(table.editCellAt(1, DiffRangeTableModel.COL_MIN_DIFF));
            ((JTextField) table.getEditorComponent()).setText("0");
            assertTrue(table.getCellEditor().stopCellEditing());
            // The expected 0 is boxed as Integer, so the model must store an Integer, not a String
            // or another number type.
            assertEquals(0, table.getModel().getValueAt(1, DiffRangeTableModel.COL_MIN_DIFF));
        } finally {
            // Cleared even on failure so later tests see no what-if draw.
            WhatIfProvider.getDefault().setDraw(null);
        }
    }

    /**
     * Searches depth-first in component order and returns the first match, or null when none
     * exists.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T res = child instanceof Container ? find((Container) child, type) : null;
            if (null != res) {
                return res;
            }
        }
        return null;
    }

    @Test
    public void diffsMovement() throws Exception {
        // latest differences 0,2,2; L0 must increase, L1 decrease, L2 stay:
        // {1,2} +1 -1 +2 passes; {2,4} 0 -1 +3 has L0 unchanged and L2 increased
        assertEquals(Arrays.asList(true, false), run(new DiffsMovementProvider(), (DiffsMovementSettings s) -> {
            s.setIncrease(new boolean[]{true, false, false});
            s.setDecrease(new boolean[]{false, true, false});
            s.setNochange(new boolean[]{false, false, true});
            // 3 of the 3 levels must show their selected movement.
            s.setMinToPass(3);
        }, t(1, 2), t(2, 4)));
    }

    @Test
    public void matchPastDiffs() throws Exception {
        // both L0 and L1 differences must repeat those of one past draw:
        // {1,3} +1 +1 repeats the 3rd draw's 1,1; {1,2} +1 -1 matches it at L0 only
        assertEquals(Arrays.asList(true, false), run(new MatchPastDiffsProvider(), (MatchPastDiffsSettings s) -> {
            s.setLevels(new int[]{0, 1});
            s.set(2, 2);
        }, t(1, 3), t(1, 2)));
    }

    @Test
    public void matchPastSums() throws Exception {
        // sums at L1, L2 (ticket {2,3}: 15,20, {2,4}: 14,21), 1 to 2 of them repeating a past draw's:
        // {2,3} has the latest draw's L1 sum 15; {2,4} repeats only its L0 sum 7, which is not selected
        assertEquals(Arrays.asList(true, false), run(new MatchPastSumsProvider(), (MatchPastSumsSettings s) -> {
            s.setLevels(new int[]{1, 2});
            s.set(1, 2);
        }, t(2, 3), t(2, 4)));
    }

    @Test
    public void negativePositiveDifferences() throws Exception {
        // exactly 1 negative and 2 to 3 positive differences:
        // {1,2} +1 -1 +2 passes; {1,4} -1 0 +3 has only 1 positive
        assertEquals(Arrays.asList(true, false), run(new NegPosDifferencesProvider(), (NegPosDifferencesSettings s) -> s.set(1, 1, 2, 3), t(1, 2), t(1, 4)));
    }

    @Test
    public void numberDifferenceSumRange() throws Exception {
        // sums of D over the ticket: {1,3} 3,3,2 and {1,2} 3,5,2; 2 to 3 levels with a sum from 3 to 4:
        // {1,3} has 2 such levels, {1,2} only 1
        assertEquals(Arrays.asList(true, false), run(new NumDiffSumRangeProvider(), (NumDiffSumRangeSettings s) -> {
            s.setMinSum(3);
            s.setMaxSum(4);
            s.setMinMaxToPass(2, 3);
        }, t(1, 3), t(1, 2)));
    }

    @Test
    public void numberDifferenceOddEven() throws Exception {
        // differences from 2 to 3 at all levels: 1 has 2 (L0, L1), 2 has 1 (L1), 4 has 2 (L0, L1); 2 to 4 of them,
        // at least 1 on an odd number: {1,2} has 3, 2 of them on 1; {2,4} has 3, none odd
        assertEquals(Arrays.asList(true, false), run(new NumberDiffOddEvenProvider(), (NumberDiffOddEvenSettings s) -> s.set(2, 3, 2, 4, 1, 6), t(1, 2), t(2, 4)));
    }

    @Test
    public void numberDifferenceRange() throws Exception {
        // differences from 2 to 3 at L0, L1, 1 to 2 numbers per level and 2 to 3 in total:
        // {1,2} has 1 + 2; {1,4} has 2 + 2, too many; {2,3} has none at L0
        assertEquals(Arrays.asList(true, false, false), run(new NumberDiffRangeProvider(), (NumberDiffRangeSettings s) -> {
            s.setLevels(new int[]{0, 1});
            s.set(2, 3, 2, 3, 1, 2);
        }, t(1, 2), t(1, 4), t(2, 3)));
    }

    @Test
    public void oddEvenSums() throws Exception {
        // ticket sums {2,3}: 9,15,20 and {1,4}: 6,15,21; L0 must be odd, L1 and L2 either, 2 odd sums:
        // {2,3} passes, {1,4} has an even L0 sum
        assertEquals(Arrays.asList(true, false), run(new OddEvenSumsProvider(), (OddEvenSumsSettings s) -> {
            s.setEvenSums(new boolean[]{false, true, true});
            s.setMinMaxOdd(2, 2);
        }, t(2, 3), t(1, 4)));
    }

    @Test
    public void segmentCombinations() throws Exception {
        // combination 1 is 1-1-0 (one number in S1, one in S2); at both L0 and L1:
        // {1,3} is 1-1-0 at L0 (D 2,1) and L1 (2,1); {1,2} is 0-1-1 at L1 (D 2,3)
        assertEquals(Arrays.asList(true, false), run(new SegmentCombinationsProvider(), (SegmentCombinationsSettings s) -> {
            s.setLevels(new int[]{0, 1});
            s.setMinMaxToPass(2, 2);
            s.setSegments(new int[]{1});
        }, t(1, 3), t(1, 2)));
        // run without its customizer, combination 9, chosen for 3 main numbers, has no match among the 6 of 2 numbers
        SegmentCombinationsSettings s = (SegmentCombinationsSettings) Utils.createFilterSettings(new SegmentCombinationsProvider(), Lottery.getCurrent().getTicketConfig());
        s.setLevels(new int[]{0, 1});
        s.setMinMaxToPass(2, 2);
        s.setSegments(new int[]{1, 9});
        // Called directly, without run, so the customizer and its validation do not take part.
        assertEquals(Arrays.asList(true, false), accept(s.createFilters(1)[0], Lottery.getCurrent().getTicketConfig(), t(1, 3), t(1, 2)));
    }

    @Test
    public void segments() throws Exception {
        // level 1, exactly one number in S2 and none in S3, both must pass:
        // {1,3} (D 2,1) passes; {1,2} (D 2,3) has one in S3
        assertEquals(Arrays.asList(true, false), run(new SegmentsProvider(), (SegmentsSettings s) -> {
            s.set(1, new boolean[]{false, true, true}, new int[]{0, 1, 0}, new int[]{2, 1, 0});
            s.setMinMaxSegmentsToPass(2, 2);
        }, t(1, 3), t(1, 2)));
    }

    @Test
    public void segmentsPasteChangesTheSegmentsToPass() throws Exception {
        // S2 and S3 used, both must pass; the pasted rows use S1 alone with no number in it at level 1,
        // so 1 of 1 segments must pass: {1,2} (D 2,3) passes, {1,3} (D 2,1) has 3 in S1
        SegmentsSettings s = (SegmentsSettings) Utils.createFilterSettings(new SegmentsProvider(), Lottery.getCurrent().getTicketConfig());
        s.set(1, new boolean[]{false, true, true}, new int[]{0, 1, 0}, new int[]{2, 1, 0});
        s.setMinMaxSegmentsToPass(2, 2);
        FilterCustomizer<?, ?> customizer = s.createCustomizer();
        JTable table = find((JComponent) customizer, JTable.class);
        // importData returns true only when the pasted rows are accepted. The filters below come
        // from the customizer without applyChanges, so only the pasted rows decide.
        assertTrue(table.getTransferHandler().importData(table, new StringSelection("x,0,0\n-,0,2\n-,0,2")));
        assertEquals(Arrays.asList(true, false), accept(customizer.createFilters(1)[0], Lottery.getCurrent().getTicketConfig(), t(1, 2), t(1, 3)));
    }

    @Test
    public void standardDeviationOfSumDifferences() throws Exception {
        // {1,3} +1 +1 +2 has 0.47, {1,2} +1 -1 +2 has 1.25
        assertEquals(Arrays.asList(true, false), run(new StdDevProvider(), (StdDevSettings s) -> {
            // These values are the population standard deviation, dividing by 3 rather than 2. For
            // {1,3}, the mean is 4/3 and the variance 2/9, giving 0.47. For {1,2}, the mean is 2/3
            // and the variance 14/9, giving 1.25.
            s.setMin(0.4);
            s.setMax(1.0);
        }, t(1, 3), t(1, 2)));
    }

    @Test
    public void sumMovement() throws Exception {
        // L0 must stay, L1 decrease, L2 increase: {2,4} 0 -1 +3 passes; {3,4} 0 +1 +3 increases L1
        assertEquals(Arrays.asList(true, false), run(new SumMovementProvider(), (SumMovementSettings s) -> {
            s.setIncrease(new boolean[]{false, false, true});
            s.setDecrease(new boolean[]{false, true, false});
            s.setNochange(new boolean[]{true, false, false});
            s.setMinToPass(3);
        }, t(2, 4), t(3, 4)));
    }

    @Test
    public void uniqueSumDifferences() throws Exception {
        // 2 distinct differences: {1,3} +1 +1 +2 passes, {1,2} +1 -1 +2 has 3
        assertEquals(Arrays.asList(true, false), run(new UniqueDiffsProvider(), (UniqueDiffsSettings s) -> s.setMinMax(2, 2), t(1, 3), t(1, 2)));
    }

    @Test
    public void uniqueNumberDifferences() throws Exception {
        // 2 distinct number differences on each of the 3 levels: {2,4} (1,3 / 3,2 / 1,0) passes;
        // {1,2} has D 1 for both at L2
        assertEquals(Arrays.asList(true, false), run(new UniqueNumDiffsProvider(), (UniqueNumDiffsSettings s) -> {
            s.setMinNumCount(2);
            s.setMaxNumCount(2);
        }, t(2, 4), t(1, 2)));
    }

    @Test
    public void oddEvenSumsDescription() {
        OddEvenSumsSettings s = (OddEvenSumsSettings) Utils.createFilterSettings(new OddEvenSumsProvider(), Lottery.getCurrent().getTicketConfig());
        // Only L2 is set. The odd-count range and the draw filter still appear in the text with
        // their default values.
        s.setLevels(new int[]{2});
        s.setOddSums(new boolean[]{true});
        s.setEvenSums(new boolean[]{false});
        // The exact text is compared, so any change to its bundle wording breaks this assertion.
        assertEquals("L2: odd, 0 to 3 odd sums (draws: All draws)", s.describe());
    }

    /**
     * Validates settings without a customizer and expects exactly one error, equal to the bundle
     * text formatted with params.
     */
    private static <S extends FilterSettings> void assertError(FilterProvider provider, Consumer<S> configure, Class<?> bundle, String key, Object... params) {
        @SuppressWarnings("unchecked")
        S settings = (S) Utils.createFilterSettings(provider, Lottery.getCurrent().getTicketConfig());
        configure.accept(settings);
        FilterValidationResult fvr = new FilterValidationResult();
        settings.validate(fvr);
        assertEquals(Arrays.asList(NbBundle.getMessage(bundle, key, params)), fvr.getErrors());
    }

    @Test
    public void validationErrors() {
        assertError(DiffRangeProvider.create(), (DiffRangeSettings s) -> s.setMaxDiff(new int[]{0, -1, 0}), DiffRangeSettings.class, "Err_MinDiff>Max");
        // no movement allowed at level 2, the 2nd selected level
        assertError(new DiffsMovementProvider(), (DiffsMovementSettings s) -> {
            s.setLevels(new int[]{0, 2});
            s.setMaxToPass(2);
            s.setIncrease(new boolean[]{true, false});
            s.setDecrease(new boolean[]{true, false});
            s.setNochange(new boolean[]{true, false});
        }, DiffsMovementSettings.class, "Err_SelectMovementForLevel", 2);
        assertError(new MatchPastDiffsProvider(), (MatchPastDiffsSettings s) -> s.setLevels(new int[0]), MatchPastSumsSettings.class, "Err_SelectHistoryLevel");
        assertError(new MatchPastSumsProvider(), (MatchPastSumsSettings s) -> s.setLevels(new int[0]), MatchPastSumsSettings.class, "Err_SelectHistoryLevel");
        assertError(new NegPosDifferencesProvider(), (NegPosDifferencesSettings s) -> s.setLevels(new int[0]), NegPosDifferencesSettings.class, "Err_SelectHistoryLevel");
        assertError(new NumDiffSumRangeProvider(), (NumDiffSumRangeSettings s) -> s.setMinSum(1001), NumDiffSumRangeSettings.class, "Err_InvalidFilterSettings");
        assertError(new NumberDiffOddEvenProvider(), (NumberDiffOddEvenSettings s) -> s.setLevels(new int[0]), NumberDiffOddEvenSettings.class, "Err_SelectHistoryLevel");
        assertError(new NumberDiffRangeProvider(), (NumberDiffRangeSettings s) -> s.setLevels(new int[0]), NumberDiffRangeSettings.class, "Err_SelectHistoryLevel");
        assertError(new OddEvenSumsProvider(), (OddEvenSumsSettings s) -> s.setMinMaxOdd(2, 1), OddEvenSumsSettings.class, "Err_InvalidMinMaxCount");
        assertError(new SegmentCombinationsProvider(), (SegmentCombinationsSettings s) -> s.setSegments(new int[0]), SegmentCombinationsSettings.class, "Err_SelectASegmentCombo");
        // S2's minimum of 2 is above its maximum of 1. The message names segment 2, counted from
        // 1.
        assertError(new SegmentsProvider(), (SegmentsSettings s) -> s.set(0, new boolean[]{true, true, true}, new int[]{0, 2, 0}, new int[]{2, 1, 2}), SegmentsSettings.class, "Err_MinNumCount>Max", 2);
        assertError(new StdDevProvider(), (StdDevSettings s) -> s.setMin(21), StdDevSettings.class, "Err_Min>Max");
        assertError(new SumMovementProvider(), (SumMovementSettings s) -> {
            s.setLevels(new int[]{0, 2});
            s.setMaxToPass(2);
            s.setIncrease(new boolean[]{true, false});
            s.setDecrease(new boolean[]{true, false});
            s.setNochange(new boolean[]{true, false});
        }, SumMovementSettings.class, "Err_SelectMovementForLevel", 2);
        assertError(new UniqueDiffsProvider(), (UniqueDiffsSettings s) -> s.setMinMax(3, 2), UniqueDiffsSettings.class, "Err_MinCount>Max");
        assertError(new UniqueNumDiffsProvider(), (UniqueNumDiffsSettings s) -> s.setMinLevels(4), UniqueNumDiffsSettings.class, "Err_Invalid_MinMax_LevelCount");
    }
}
