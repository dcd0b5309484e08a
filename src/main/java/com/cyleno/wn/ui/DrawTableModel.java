/*
 * Shows a private, editable list of draws as a two-column table of date and main numbers. The
 * numbers column gets a Ticket for each row through WinningNumbersImpl.draw2ticket. addOrReplace
 * and remove change the list and fire the matching row events, so a table or sorter built over the
 * model stays in step. getPrototypeValue gives sample text for sizing the columns.
 */
package com.cyleno.wn.ui;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.wn.WinningNumbersImpl;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.table.TableRowSorter;

import org.openide.util.NbBundle;

/**
 * Draws as table rows: row i is draw i; columns date and numbers (a {@link Ticket}).
 */
public final class DrawTableModel extends ExtendedTableModel {

    private static final int COL_DATE = 0;
    private static final int COL_NUMBERS = 1;

    private final TicketConfig config;
    private final List<Draw> draws;

    private DrawTableModel(TicketConfig config, List<? extends Draw> draws) {
        this.config = config;
        // The model edits its own copy, so the caller's list never changes.
        this.draws = new ArrayList<Draw>(draws);
    }

    /** A model over a copy of the draws. */
    public static DrawTableModel createSimpleModel(TicketConfig config, List<? extends Draw> draws) {
        return new DrawTableModel(config, draws);
    }

    /** A sorter for the model; numbers sort position by position. */
    public static RowSorter<DrawTableModel> createRowSorter(DrawTableModel m) {
        TableRowSorter<DrawTableModel> res = new TableRowSorter<DrawTableModel>(m);
        // Compares position by position and returns at the first difference: (1, 5, 9) sorts
        // before (1, 7, 2) because 5 < 7. When one ticket is a prefix of the other, the shorter
        // one sorts first.
        res.setComparator(COL_NUMBERS, new Comparator<TicketNumbers>() {
            @Override
            public int compare(TicketNumbers a, TicketNumbers b) {
                for (int i = 0; i < Math.min(a.getMainNumberCount(), b.getMainNumberCount()); i++) {
                    int c = Integer.compare(a.getNumberAt(i), b.getNumberAt(i));
                    if (0 != c) {
                        return c;
                    }
                }
                return Integer.compare(a.getMainNumberCount(), b.getMainNumberCount());
            }
        });
        return res;
    }

    public Draw getDrawAt(int modelRow) {
        return draws.get(modelRow);
    }

    public Ticket getTicketAt(int modelRow) {
        return WinningNumbersImpl.draw2ticket(getDrawAt(modelRow));
    }

    /** Replaces the row of a draw with the same date, or appends the draw. */
    public void addOrReplace(Draw d) {
        // Draws are matched by date with a linear scan, and only the first match is replaced.
        for (int i = 0; i < draws.size(); i++) {
            if (draws.get(i).getDate().equals(d.getDate())) {
                draws.set(i, d);
                fireTableRowsUpdated(i, i);
                return;
            }
        }
        // A new draw is always appended at the end, even if its date is earlier than existing
        // dates.
        draws.add(d);
        fireTableRowsInserted(draws.size() - 1, draws.size() - 1);
    }

    public void remove(Draw d) {
        // indexOf matches by equals, and only the first equal draw is removed.
        int i = draws.indexOf(d);
        if (i >= 0) {
            draws.remove(i);
            fireTableRowsDeleted(i, i);
        }
    }

    @Override
    public int getRowCount() {
        return draws.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return COL_DATE == column ? Date.class : TicketNumbers.class;
    }

    @Override
    public String getColumnName(int column) {
        return NbBundle.getMessage(DrawTableModel.class, COL_DATE == column ? "Col_DATE" : "Col_NUMBERS");
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The numbers column yields the draw's Ticket, which the sorter's comparator receives.
        return COL_DATE == column ? getDrawAt(row).getDate() : getTicketAt(row);
    }

    @Override
    protected String getPrototypeValue(int column) {
        if (COL_DATE == column) {
            // Today's date in the default date format serves as the width sample.
            return DateFormat.getDateInstance().format(new Date());
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < config.getMainNumberCount(); i++) {
            // Every number is the largest possible one, min + range - 1; with min 1, range 49 and
            // six numbers, this gives "49 49 49 49 49 49".
            sb.append(i > 0 ? " " : "").append(config.getMinNumber() + config.getNumberRange() - 1);
        }
        return sb.toString();
    }
}
