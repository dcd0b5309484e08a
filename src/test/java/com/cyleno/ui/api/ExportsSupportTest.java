package com.cyleno.ui.api;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ExportsSupportTest {

    @Test
    public void textHasTitleHeaderAndRowsInViewOrder() {
        DefaultTableModel model = new DefaultTableModel(new Object[][]{{2, true, null}, {1, false, "b"}}, new Object[]{"N", "Used", "Note"}) {
            @Override
            public Class<?> getColumnClass(int c) {
                return c == 0 ? Integer.class : c == 1 ? Boolean.class : String.class;
            }
        };
        JTable table = new JTable(model);
        TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<DefaultTableModel>(model);
        sorter.toggleSortOrder(0);
        table.setRowSorter(sorter);
        String nl = System.getProperty("line.separator");
        assertEquals("Title" + nl + "N,Used,Note" + nl + "1,,b" + nl + "2,X," + nl, ExportsSupport.toText("Title", table));
    }
}
