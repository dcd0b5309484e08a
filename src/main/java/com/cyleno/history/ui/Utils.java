package com.cyleno.history.ui;

import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.HistoryExtensionProvider;
import com.cyleno.history.api.NumberHistory;
import com.cyleno.ui.api.TableModelExtension;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JToggleButton;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public class Utils {

    private Utils() {
    }

    /**
     * Textual representation of a number difference value.
     * @param diff a number difference
     * @return zero if {@code diff == 0}, +/- to indicate sign
     */
    public static String formatDifference(int diff) {
        if (0 == diff) {
            return "0"; //NOI18N
        }
        if (diff < 0) {
            return String.valueOf(diff);
        }
        return "+" + String.valueOf(diff);
    }

    /**
     * Creates a button for switching the representation mode between absolute
     * values and sums of differences.
     */
    public static JToggleButton createShowDifferencesToggle() {
        JToggleButton res =
                new JToggleButton(ImageUtilities.loadImageIcon("com/cyleno/history/resources/show_diffs.png", true)); //NOI18N
        res.setToolTipText(NbBundle.getMessage(Utils.class, "Hint_SHOW_AS_DIFFERENCES")); //NOI18N
        res.setFocusable(false);
        res.setFocusPainted(false);

        return res;
    }

    /**
     * Creates a button for switching the representation mode between absolute
     * values and sums of values.
     */
    public static JToggleButton createShowSumsToggle() {
        JToggleButton res =
                new JToggleButton(ImageUtilities.loadImageIcon("com/cyleno/history/resources/show_sums.png", true)); //NOI18N
        res.setToolTipText(NbBundle.getMessage(Utils.class, "Hint_SHOW_AS_SUMS")); //NOI18N
        res.setFocusable(false);
        res.setFocusPainted(false);

        return res;
    }

    /**
     * Looks up all implementations of {@link HistoryExtensionProvider},
     * creates appropriate {@link TableModelExtension} modules for the tab of the {@link CardHistoryPanel}.
     * @param history
     */
    public static TableModelExtension[] findAllNumberHistoryExtensions(NumberHistory history) {
        Collection<? extends HistoryExtensionProvider> providers = Lookup.getDefault().lookupAll(HistoryExtensionProvider.class);
        ArrayList<TableModelExtension> res = new ArrayList<TableModelExtension>(providers.size());
        for (HistoryExtensionProvider p : providers) {
            TableModelExtension e = p.createNumberHistoryExtension(history);
            if (null != e) {
                res.add(e);
            }
        }

        return res.toArray(new TableModelExtension[res.size()]);
    }

    /**
     * Looks up all implementations of {@link HistoryExtensionProvider},
     * creates appropriate {@link TableModelExtension} modules for the tab of the {@link SummaryPanel}.
     * @param hc a {@link HistoryCalculator}
     */
    public static TableModelExtension[] findAllSummaryHistoryExtensions(HistoryCalculator hc) {
        Collection<? extends HistoryExtensionProvider> providers = Lookup.getDefault().lookupAll(HistoryExtensionProvider.class);
        ArrayList<TableModelExtension> res = new ArrayList<TableModelExtension>(providers.size());
        for (HistoryExtensionProvider p : providers) {
            TableModelExtension e = p.createSummaryHistoryExtension(hc);
            if (null != e) {
                res.add(e);
            }
        }

        return res.toArray(new TableModelExtension[res.size()]);
    }

}
