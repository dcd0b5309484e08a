package com.cyleno.ui.api;

import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.Utilities;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Export and copy of a table shown with a row header, as the history views show theirs. */
public class ExportsSupportTest {

    private static JTable createSortedTableWithRowHeader() {
        // The null row sorts first and is empty. False counts as empty, true gives X. The markup
        // leaves "4 1".
        DefaultTableModel model = new DefaultTableModel(new Object[][]{{2, true, null}, {1, false, "b, \"c\""}, {null, false, null},
            {3, false, "<html>4&nbsp;<font size=\"1\">1"}}, new Object[]{"N", "Used", "Note"}) {
            @Override
            public Class<?> getColumnClass(int c) {
                return c == 0 ? Integer.class : c == 1 ? Boolean.class : String.class;
            }
        };
        JTable table = new ExtendedTable(model);
        TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<DefaultTableModel>(model);
        // Sorted ascending by N, the view rows are null, 1, 2, 3, from model rows 2, 1, 0, 3.
        sorter.toggleSortOrder(0);
        table.setRowSorter(sorter);
        // Header rows follow view rows, so r1 leads the row with N 1.
        Utilities.createGrid(table, new JTable(new Object[][]{{"r0"}, {"r1"}, {"r2"}, {"r3"}}, new Object[]{"Row"}));
        return table;
    }

    @Test
    public void textHasTitleHeaderAndRowsInViewOrderLedByTheRowHeaderWithoutMarkupOrEmptyRowsAndQuotesFieldsWithTheSeparator() {
        String nl = System.getProperty("line.separator");
        assertEquals("Title" + nl + "Row,N,Used,Note" + nl + "r1,1,,\"b, \"\"c\"\"\"" + nl + "r2,2,X," + nl + "r3,3,,4 1" + nl,
                ExportsSupport.toText("Title", createSortedTableWithRowHeader()));
    }

    @Test
    public void copyGivesTheSelectedRowsLedByTheirRowHeader() throws Exception {
        JTable table = createSortedTableWithRowHeader();
        // View rows 1 and 2 hold N 1 and 2. The copy joins fields with tabs and rows with \n,
        // quotes nothing and has no trailing line break.
        table.setRowSelectionInterval(1, 2);
        Clipboard clipboard = new Clipboard("test");
        table.getTransferHandler().exportToClipboard(table, clipboard, TransferHandler.COPY);
        assertEquals("r1\t1\t\tb, \"c\"\nr2\t2\tX\t", clipboard.getData(DataFlavor.stringFlavor));
    }
}
