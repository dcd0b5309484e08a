/*
 * Table model for choosing, per level of a sum history, a range of allowed differences between a
 * candidate draw's sum and the latest sum. Each row is one level from 0 to depth-1; the level flag
 * and the min and max differences are editable in the table or loaded in bulk through
 * importString, while the latest sum, its change from the previous draw and the range are derived
 * for display. The getSelected methods pack the chosen levels into parallel arrays, and
 * countInRangeLevels and isInRange test a draw against these ranges through the what-if history.
 */
package com.cyleno.history.filter;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.wn.WinningNumbersImpl;

import java.util.Arrays;

import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

class DiffRangeTableModel extends ExtendedTableModel {

    static final int COL_LEVEL=0;
    static final int COL_PREV_SUM=1;
    static final int COL_PREV_DIFF=2;
    static final int COL_MIN_DIFF=3;
    static final int COL_MAX_DIFF=4;
    static final int COL_RANGE=5;

    /**
     * Only getRowCount reads settings after construction; the arrays below are sized once from the
     * depth captured at construction.
     */
    private final Settings settings;
    private final SumHistory latestSums;
    private final TicketSumHistory whatifSums;
    /**
     * Sums of the draw before the latest one, or null when the calculator holds one draw or none;
     * null makes the previous-difference column show a localized N/A.
     */
    private final SumHistory prevSums;
    /**
     * levels, minDiffs and maxDiffs are parallel arrays indexed by level, so row i of the table
     * always describes level i.
     */
    private final boolean[] levels;         // column 0
    private final int[] minDiffs;
    private final int[] maxDiffs;
    private final int depth;

    /**
     * Constructor
     *
     * @param settings history settings
     * @param calculator history calculator
     * @param selLevels selected levels (can be null or empty)
     * @param minDiff minimum differences for the levels
     * @param maxDiff maximum differences for the levels
     */
    public DiffRangeTableModel(Settings settings, HistoryCalculator calculator, int[] selLevels,
                                int[] minDiff, int[] maxDiff)
    {
        super();
        this.settings=settings;
        this.depth=settings.getDepth();

        latestSums=calculator.getLatestSums();
        // getSums is given drawCount-2 as the index of the previous draw, so it needs at least two
        // draws.
        if(calculator.getDrawCount()>1) {
            prevSums=calculator.getSums(calculator.getDrawCount()-2);   // previous sums
        }
        else {
            prevSums=null;
        }


        levels=new boolean[depth];
        Arrays.fill(levels, false);
        minDiffs=new int[depth];
        maxDiffs=new int[depth];
        // Each entry of selLevels must be a valid level below depth, and minDiff and maxDiff must
        // be at least as long as selLevels; if a level appears twice, its last occurrence wins.
        if(null!=selLevels) {
            for(int i=0; i<selLevels.length; i++) {
                int level=selLevels[i];
                levels[level]=true;
                minDiffs[level]=minDiff[i];
                maxDiffs[level]=maxDiff[i];
            }
        }

        // Receives a ticket in countInRangeLevels and isInRange, so its sums describe the draw
        // under test rather than the latest draw.
        whatifSums=calculator.getLatestSums();
    }

    public boolean isColumnResizable(int columnIndex) {
        return true;
    }

        @Override
    public int getRowCount() {
        return settings.getDepth();
    }

    @Override
    public int getColumnCount() {
        return 6;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch(columnIndex) {
            case COL_LEVEL:
                return levels[rowIndex];
            case COL_PREV_SUM:
                return latestSums.getSum(rowIndex);
            case COL_PREV_DIFF:
                if(null==prevSums) {
                    return NbBundle.getMessage(DiffRangeTableModel.class,"N/A");
                }
                else {
                    // Positive when the level's sum rose since the previous draw, e.g. a latest
                    // sum of 42 against 39 shows 3.
                    return latestSums.getSum(rowIndex)-prevSums.getSum(rowIndex);
                }
            case COL_MIN_DIFF:
                return minDiffs[rowIndex];
            case COL_MAX_DIFF:
                return maxDiffs[rowIndex];
            case COL_RANGE:
                // A negative range means min is above max and no difference can match; min 4 and
                // max 1 give -3, returned as an HTML string shown in red instead of an Integer.
                int range=maxDiffs[rowIndex]-minDiffs[rowIndex];
                if(range<0) {
                    return "<html><font color=\"red\">"+range;
                }
                else {
                    return range;
                }
        }
        return null;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch(columnIndex) {
            case COL_LEVEL:
                return NbBundle.getMessage(DiffRangeTableModel.class,"LBL_LEVEL");
            case COL_PREV_SUM:
                return NbBundle.getMessage(DiffRangeTableModel.class,"LBL_PrevSum");
            case COL_PREV_DIFF:
                return NbBundle.getMessage(DiffRangeTableModel.class,"LBL_PrevDiff");
            case COL_MIN_DIFF:
                return NbBundle.getMessage(DiffRangeTableModel.class,"LBL_MinDiff");
            case COL_MAX_DIFF:
                return NbBundle.getMessage(DiffRangeTableModel.class,"LBL_MaxDiff");
            case COL_RANGE:
                return NbBundle.getMessage(DiffRangeTableModel.class,"LBL_RANGE");
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex==COL_LEVEL || columnIndex==COL_MIN_DIFF || columnIndex==COL_MAX_DIFF);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        switch(columnIndex) {
            case COL_LEVEL:
                if(aValue instanceof Boolean) {
                    levels[rowIndex]=(Boolean)aValue;
                    fireTableCellUpdated(rowIndex, columnIndex);
                }
                break;
            case COL_MIN_DIFF:
                {
                    // Starting from the current value means an unparsable string or an unexpected
                    // type leaves the cell unchanged and fires no event.
                    int newDiff=minDiffs[rowIndex];
                    if(aValue instanceof Integer)
                        newDiff=((Integer)aValue).intValue();
                    else if(aValue instanceof String) {
                        try { newDiff=Integer.parseInt(aValue.toString()); }
                        catch(NumberFormatException nfE) { }
                    }
                    if(newDiff!=minDiffs[rowIndex]) {
                        minDiffs[rowIndex]=newDiff;
                        fireTableCellUpdated(rowIndex, columnIndex);
                        // The range column is derived from min and max, so it has to be repainted
                        // whenever either changes.
                        fireTableCellUpdated(rowIndex, COL_RANGE);  // range column
                    }
                }
                break;
            case COL_MAX_DIFF:
                {
                    int newDiff=maxDiffs[rowIndex];
                    if(aValue instanceof Integer)
                        newDiff=((Integer)aValue).intValue();
                    else if(aValue instanceof String) {
                        try { newDiff=Integer.parseInt(aValue.toString()); }
                        catch(NumberFormatException nfE) { }
                    }
                    if(newDiff!=maxDiffs[rowIndex]) {
                        maxDiffs[rowIndex]=newDiff;
                        fireTableCellUpdated(rowIndex, columnIndex);
                        fireTableCellUpdated(rowIndex, COL_RANGE);  // range column
                    }
                }
                break;
        }
    }

    boolean importString(String data) {
        // Three layouts are accepted: one line of per-level values, two lines holding all mins
        // then all maxes, or three or more lines each holding one level's min and max. An empty
        // string yields one empty field, which fails to parse and changes nothing.
        String[] rows=data.split("\n|\r\n");
        if(rows.length==1) {
            // single line: one value per level, used as both min and max
            String[] cols=rows[0].split("\\s+|,|;|:");
            // With at least two fields per level only the even-indexed ones are read; for depth 2,
            // "+3,a,(-1),b" gives fields +3 and (-1), so level 0 gets min and max 3 and level 1
            // gets -1.
            if(cols.length>=2*getRowCount()) {
                // two values per level (or more): take every second one
                for(int i=0; i<2*getRowCount(); i+=2) {
                    String val=cols[i].trim();
                    // remove brackets
                    val=val.replaceAll("\\[", "");
                    val=val.replaceAll("\\]", "");
                    val=val.replaceAll("\\(", "");
                    val=val.replaceAll("\\)", "");
                    val=val.trim();
                    if(val.startsWith("+")) val=val.substring(1);
                    // The same cleaned value is written as both min and max, so the level matches
                    // only that exact difference.
                    setDiff(i/2, true,val);
                    setDiff(i/2, false, val);
                }
            }
            else {
                // With fewer fields, field i goes to level i, and extra levels keep their old
                // values.
                for(int i=0; i<cols.length && i<getRowCount(); i++) {
                    String val=cols[i].trim();
                    // remove brackets
                    val=val.replaceAll("\\[", "");
                    val=val.replaceAll("\\]", "");
                    val=val.replaceAll("\\(", "");
                    val=val.replaceAll("\\)", "");
                    val=val.trim();
                    if(val.startsWith("+")) val=val.substring(1);
                    setDiff(i, true, val);
                    setDiff(i, false, val);
                }
            }
        }
        else if(rows.length>2) {
            // one line per level: min, max
            for(int i=0; i<rows.length && i<getRowCount(); i++) {
                // Unlike the single-line format, the values here are not stripped of brackets, so
                // a bracketed value fails to parse and is ignored.
                String[] cols=rows[i].split("\t|,|;| ");
                if(cols.length>0)
                    setDiff(i, true,cols[0]);
                if(cols.length>1)
                    setDiff(i, false,cols[1]);
            }
        }
        else if(rows.length==2) {
            // first line - min diffs, second line - max diffs
            String[] min=rows[0].split("\t|,|;| ");
            for(int i=0; i<min.length && i<getRowCount(); i++) {
                setDiff(i,true,min[i]);
            }
            String[] max=rows[1].split("\t|,|;| ");
            for(int i=0; i<max.length && i<getRowCount(); i++) {
                setDiff(i,false,max[i]);
            }
        }
        // Fired after every import, whether or not any value parsed, and the method always reports
        // success.
        fireTableDataChanged();
        return true;
    }

    private void setDiff(int level, boolean isMinDiff, String value) {
        if(null!=value) value=value.trim();
        try {
            // A value that fails to parse leaves the stored difference untouched instead of
            // resetting it.
            int num=Integer.parseInt(value);
            if(isMinDiff) {
                minDiffs[level]=num;
            }
            else maxDiffs[level]=num;
        }
        catch(NumberFormatException nfE) {
            // ignore if wrong format
        }
    }

    /**
     * Returns types of columns
     * @param columnIndex column index
     * @return column class
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if(columnIndex==COL_LEVEL) return Boolean.class;
        return Integer.class;
    }

    int getSelectedLevelCount() {
        int count=0;
        for(int i=0; i<levels.length; i++) {
            if(levels[i])
                count++;
        }
        return count;
    }

    int getLowestDiff() {
        // Returns Integer.MAX_VALUE when no level is selected, since the loop then never lowers
        // it.
        int res=Integer.MAX_VALUE;
        for(int i=0; i<levels.length; i++) {
            if(levels[i]) {
                res=Math.min(res, minDiffs[i]);
            }
        }
        return res;
    }

    int getHighestDiff() {
        // Likewise returns Integer.MIN_VALUE when no level is selected.
        int res=Integer.MIN_VALUE;
        for(int i=0; i<levels.length; i++) {
            if(levels[i]) {
                res=Math.max(res, maxDiffs[i]);
            }
        }
        return res;

    }


    @Override
    public int getHorizontalTextAlignment(int columnIndex) {
        if(columnIndex==COL_RANGE) {
            return SwingConstants.RIGHT;
        }
        else return super.getHorizontalTextAlignment(columnIndex);
    }

    /**
     * This and the next two methods walk the levels in the same order, so their results line up
     * index by index and match the constructor's selLevels, minDiff and maxDiff parameters.
     */
    int[] getSelectedLevels() {
        int[] res=new int[getSelectedLevelCount()];
        int index=0;
        for(int i=0; i<levels.length; i++) {
            if(levels[i]) {
                res[index++]=i;
            }
        }
        return res;
    }

    int[] getSelectedMinDiffs() {
        int[] res=new int[getSelectedLevelCount()];
        int index=0;
        for(int i=0; i<levels.length; i++) {
            if(levels[i]) {
                res[index++]=minDiffs[i];
            }
        }
        return res;
    }

    int[] getSelectedMaxDiffs() {
        int[] res=new int[getSelectedLevelCount()];
        int index=0;
        for(int i=0; i<levels.length; i++) {
            if(levels[i]) {
                res[index++]=maxDiffs[i];
            }
        }
        return res;
    }

    /**
     * Clears every selection and sets all differences to zero, then repaints the whole table.
     */
    void reset() {
        Arrays.fill(levels, false);
        Arrays.fill(minDiffs, 0);
        Arrays.fill(maxDiffs, 0);
        fireTableDataChanged();
    }


    /**
     * Counts selected levels whose difference lies inside its inclusive range; if the draw's level
     * sum is 43 against a latest sum of 40, the difference 3 counts when min is at most 3 and max
     * at least 3.
     */
    int countInRangeLevels(Draw d) {
        int res=0;
        // Loading the draw as a ticket replaces whatever ticket the what-if history held before,
        // so each call sees only its own draw.
        whatifSums.setTicket(WinningNumbersImpl.draw2ticket(d));
        for(int level=0; level<whatifSums.getDepth(); level++) {
            int sum=whatifSums.getSum(level);
            int diff=sum-latestSums.getSum(level);
            if(levels[level] && diff>=minDiffs[level] && diff<=maxDiffs[level])
                res++;
        }
        return res;
    }

    boolean isInRange(int level, Draw d) {
        whatifSums.setTicket(WinningNumbersImpl.draw2ticket(d));
        int sum=whatifSums.getSum(level);
        int diff=sum-latestSums.getSum(level);
        // An unselected level is never in range, whatever its difference.
        return (levels[level] && diff>=minDiffs[level] && diff<=maxDiffs[level]);
    }

}
