package com.cyleno.ui.api;

import com.cyleno.core.api.io.TicketOutputStream;
import com.cyleno.ui.impl.Utilities;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;

/**
 * Export of tables as text: a popup on the tables and their headers writes them to a file or to the clipboard.
 */
public final class ExportsSupport {

    private ExportsSupport() {
    }

    /** Installs the export popup; the export holds all given tables, one after another, under <code>title</code>. */
    public static void makeExportable(final String title, final JTable... tables) {
        JPopupMenu popup = new JPopupMenu();
        popup.add(new AbstractAction(NbBundle.getMessage(ExportsSupport.class, "Export_TO_FILE")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                exportToFile(title, tables);
            }
        });
        popup.add(new AbstractAction(NbBundle.getMessage(ExportsSupport.class, "Export_TO_CLIPBOARD")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                StringSelection text = new StringSelection(toText(title, tables));
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
            }
        });
        for (JTable t : tables) {
            t.setComponentPopupMenu(popup);
            if (null != t.getTableHeader()) {
                t.getTableHeader().setComponentPopupMenu(popup);
            }
        }
    }

    private static void exportToFile(String title, JTable... tables) {
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File(title.replaceAll("[\\\\/:*?\"<>|]", "_") + ".txt"));
        if (JFileChooser.APPROVE_OPTION != chooser.showSaveDialog(tables[0])) {
            return;
        }
        try {
            Files.write(chooser.getSelectedFile().toPath(), toText(title, tables).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                    NbBundle.getMessage(ExportsSupport.class, "Export_FAILED", ex.getLocalizedMessage()), NotifyDescriptor.ERROR_MESSAGE));
        }
    }

    /**
     * The title line, then per table its header row (if it has a header) and its rows in view order, each row led by
     * the cells of the table's row header (the row header view of its scroll pane); rows whose cells are all empty are
     * left out. Fields separated by the text file field separator, Booleans as "X" or empty, HTML cells as plain text.
     */
    static String toText(String title, JTable... tables) {
        String sep = NbPreferences.forModule(TicketOutputStream.class).get("textFileOutputFieldSeparator", ",");
        String nl = System.getProperty("line.separator");
        StringBuilder sb = new StringBuilder(title).append(nl);
        for (JTable t : tables) {
            JTable rowHeader = Utilities.getRowHeader(t);
            for (int r = null == t.getTableHeader() ? 0 : -1; r < t.getRowCount(); r++) {
                StringBuilder line = new StringBuilder();
                boolean empty = true;
                for (int c = 0; c < t.getColumnCount(); c++) {
                    String s = getText(t, r, c, sep);
                    empty &= s.length() == 0;
                    line.append(c > 0 ? sep : "").append(s);
                }
                if (empty && r >= 0) {
                    continue;
                }
                if (null != rowHeader) {
                    for (int c = 0; c < rowHeader.getColumnCount(); c++) {
                        sb.append(getText(rowHeader, r, c, sep)).append(sep);
                    }
                }
                sb.append(line).append(nl);
            }
        }
        return sb.toString();
    }

    /** The column name for row -1, else the cell's text as shown; in double quotes (a quote doubled) if it holds the separator. */
    private static String getText(JTable t, int r, int c, String sep) {
        String s = r < 0 ? t.getColumnName(c) : Utilities.getText(t, r, c);
        return s.contains(sep) ? '"' + s.replace("\"", "\"\"") + '"' : s;
    }
}
