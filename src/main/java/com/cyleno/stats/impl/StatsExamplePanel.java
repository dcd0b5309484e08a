/*
 * Builds a non-modal dialog panel that reports, as HTML, every registered evaluator's values and
 * every registered analyzer's counts over the draws picked in a draw selector. The report is
 * rebuilt on each selector property change and, while the panel is displayed, on each evaluator
 * refresh request. report puts one DrawAccessor for the picked draws into a fixed Lookup, then
 * drives each evaluator through prepare, evaluate per draw and finish, and each analyzer through
 * prepare, process per draw, reading and dispose. A list of the filter providers that support the
 * current config keeps one FilterSettings per provider, created on demand. Its chosen settings go
 * with the content object to the complex-filter popup actions. A text field sets or clears the
 * what-if draw.
 */
package com.cyleno.stats.impl;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.complex.ui.PopupActionsFactory;
import com.cyleno.filtering.impl.Utils;
import com.cyleno.license.LicenseManager;
import com.cyleno.stats.api.DrawAccessor;
import com.cyleno.stats.api.Evaluator;
import com.cyleno.stats.api.EvaluatorFactory;
import com.cyleno.stats.api.IndexAnalyzer;
import com.cyleno.stats.api.IndexAnalyzerFactory;
import com.cyleno.stats.api.IndexTranslator;
import com.cyleno.ui.api.ActionFactory;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.ui.impl.WhatIfProvider;
import com.cyleno.ui.support.content.AbstractContent;
import com.cyleno.wn.WinningNumbersImpl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.Mutex;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;

/**
 * A short example of the statistics host's part: runs the registered evaluators and analyzers over the
 * selected draws (again when their definitions change), offers the complex-filter popup actions for chosen
 * filters and sets the what-if draw.
 */
public final class StatsExamplePanel extends JPanel {

    /**
     * Read once when the panel is built; the support checks, evaluators, analyzers and what-if
     * parsing all use this config.
     */
    private final TicketConfig config = Lottery.getCurrent().getTicketConfig();
    private final DrawSelector selector = ControlsFactory.createDefaultDrawSelector();
    private final JEditorPane results = new JEditorPane("text/html", "");
    private final JList<FilterProvider> providers;
    /**
     * Filled lazily by showFilterActions and reused afterwards; the list renderer shows a
     * provider's settings once they exist.
     */
    private final Map<FilterProvider, FilterSettings> filters = new HashMap<FilterProvider, FilterSettings>();
    private final JButton filterActions = new JButton(msg("BTN_FilterActions"));
    private final JLabel status = new JLabel(" ");
    private final JTextField whatIf = new JTextField(15);
    /**
     * Registered only between addNotify and removeNotify, so a refresh request rebuilds the report
     * only while the panel is displayed.
     */
    private final ChangeListener refresh = new ChangeListener() {
        @Override
        public void stateChanged(ChangeEvent e) {
            showResults();
        }
    };
    /**
     * Handed to the popup actions, whose callbacks may come from other threads: hence the volatile
     * description and every UI change routed through Mutex.EVENT.
     */
    private final AbstractContent content = new AbstractContent() {
        private volatile String description = " ";

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public void setDescription(final String d) {
            description = d;
            // writeAccess on Mutex.EVENT runs the label update on the event dispatch thread.
            Mutex.EVENT.writeAccess(new Runnable() {
                @Override
                public void run() {
                    status.setText(d);
                }
            });
        }

        @Override
        public void lockEditing() {
            Mutex.EVENT.writeAccess(new Runnable() {
                @Override
                public void run() {
                    // Disabling the list keeps the provider selection fixed while an action holds
                    // the editing lock.
                    providers.setEnabled(false);
                }
            });
        }

        @Override
        public void unlockEditing() {
            Mutex.EVENT.writeAccess(new Runnable() {
                @Override
                public void run() {
                    providers.setEnabled(true);
                    // Repainting lets the renderer show settings descriptions that changed while
                    // editing was locked.
                    providers.repaint();
                }
            });
        }
    };

    /**
     * Private: only the action from createAction builds panels.
     */
    private StatsExamplePanel() {
        super(new BorderLayout(5, 5));
        results.setEditable(false);
        // Any property change of the selector rebuilds the whole report.
        selector.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                showResults();
            }
        });

        JButton setWhatIf = new JButton(msg("BTN_SetWhatIf"));
        setWhatIf.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setWhatIf();
            }
        });
        JPanel whatIfRow = new JPanel(new BorderLayout(5, 0));
        whatIfRow.add(new JLabel(msg("LBL_WhatIf")), BorderLayout.WEST);
        whatIfRow.add(whatIf, BorderLayout.CENTER);
        whatIfRow.add(setWhatIf, BorderLayout.EAST);
        JPanel north = new JPanel(new BorderLayout(0, 5));
        north.add(selector.getComponent(), BorderLayout.NORTH);
        north.add(whatIfRow, BorderLayout.SOUTH);

        List<FilterProvider> supported = new ArrayList<FilterProvider>();
        // The list holds only the providers that support the config, fixed for the panel's
        // lifetime.
        for (FilterProvider p : Lookup.getDefault().lookupAll(FilterProvider.class)) {
            if (p.isSupported(config)) {
                supported.add(p);
            }
        }
        providers = new JList<FilterProvider>(supported.toArray(new FilterProvider[supported.size()]));
        providers.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                FilterProvider p = (FilterProvider) value;
                FilterSettings s = filters.get(p);
                // A provider with no settings yet shows only its name; afterwards the name is
                // followed by the settings' description.
                return super.getListCellRendererComponent(l, p.getDisplayName() + (null == s ? "" : ": " + s.describe()),
                        index, selected, focus);
            }
        });
        providers.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // The popup actions are offered only for two or more selected providers.
                filterActions.setEnabled(providers.getSelectedIndices().length > 1);
            }
        });
        // Nothing is selected at first, so the button starts disabled.
        filterActions.setEnabled(false);
        filterActions.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showFilterActions();
            }
        });
        JPanel south = new JPanel(new BorderLayout(5, 5));
        south.add(new JLabel(msg("LBL_Filters")), BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(providers);
        scroll.setPreferredSize(new Dimension(600, 130));
        south.add(scroll, BorderLayout.CENTER);
        south.add(filterActions, BorderLayout.EAST);
        south.add(status, BorderLayout.SOUTH);

        JScrollPane resultsScroll = new JScrollPane(results);
        resultsScroll.setPreferredSize(new Dimension(900, 450));
        add(north, BorderLayout.NORTH);
        add(resultsScroll, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /** The Tools menu action; enabled while the open lottery has draws. */
    public static Action createAction() {
        Action res = ActionFactory.getDefault().createDrawsAvailableAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Each invocation builds a new panel in a non-modal dialog whose only option is
                // close.
                DialogDescriptor dd = new DialogDescriptor(new StatsExamplePanel(), msg("CTL_StatsExample"), false,
                        new Object[] {DialogDescriptor.CLOSED_OPTION}, DialogDescriptor.CLOSED_OPTION,
                        DialogDescriptor.DEFAULT_ALIGN, null, null);
                DialogDisplayer.getDefault().createDialog(dd).setVisible(true);
            }
        });
        res.putValue(Action.NAME, msg("CTL_StatsExample"));
        return res;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Paired with removeNotify, so the static listener list does not hold a panel that is no
        // longer shown.
        EvaluatorFactory.addRefreshListener(refresh);
    }

    @Override
    public void removeNotify() {
        EvaluatorFactory.removeRefreshListener(refresh);
        super.removeNotify();
    }

    private void showResults() {
        try {
            // The report is built on the calling thread; resetting the caret scrolls the new text
            // to the top.
            results.setText(report(selector.getSelectedDraws(), selector.getDrawFilter(), config));
            results.setCaretPosition(0);
        } catch (IOException ex) {
            // An IOException from a prepare or a translator leaves the previous report text in
            // place and is only reported.
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Each registered evaluator's values per draw and each analyzer's counts over the draws, as HTML;
     * of those whose licence check fails, only that they need a licence.
     */
    static String report(List<Draw> draws, DrawFilter filter, TicketConfig config) throws IOException {
        // One accessor, holding the copied draw list and its lookup maps, is shared by all
        // evaluators and analyzers of this report.
        Lookup context = Lookups.fixed(DrawAccessor.create(draws, filter));
        StringBuilder sb = new StringBuilder("<html><body><h2>").append(msg("LBL_Evaluators")).append("</h2>");
        for (EvaluatorFactory<?> f : Lookup.getDefault().lookupAll(EvaluatorFactory.class)) {
            // refused writes the heading of every factory, adding why it is skipped when it is.
            if (refused(sb, f.getDisplayName(), f.checkLicense(), f.isSupported(config))) {
                continue;
            }
            // Evaluators are created anew for each report, so no state carries over between
            // reports.
            Evaluator[] evals = f.createEvaluators(config);
            sb.append("<table border=1><tr><th>").append(msg("LBL_Draw"));
            for (Evaluator e : evals) {
                // Every evaluator is prepared before any evaluate call, as Evaluator requires,
                // while the header cells are written.
                e.prepare(context);
                sb.append("<th>").append(esc(e.getDisplayName()));
            }
            for (Draw d : draws) {
                sb.append("<tr><td>").append(esc(d));
                for (Evaluator e : evals) {
                    // As DrawAccessor documents, a draw's own ticket resolves to that draw's
                    // position, so an evaluator looking at earlier draws sees those before this
                    // row's draw.
                    sb.append("<td>").append(esc(e.evaluate(WinningNumbersImpl.draw2ticket(d))));
                }
            }
            sb.append("</table>");
            for (Evaluator e : evals) {
                // Finishing releases what prepare built, once the whole table is written.
                e.finish();
            }
        }
        sb.append("<h2>").append(msg("LBL_Analyzers")).append("</h2>");
        for (IndexAnalyzerFactory f : Lookup.getDefault().lookupAll(IndexAnalyzerFactory.class)) {
            if (refused(sb, f.getDisplayName(), f.checkLicense(), f.isSupported(config))) {
                continue;
            }
            // The snapshot keeps the factory's settings fixed while the draws are processed; by
            // default it is the factory itself.
            IndexAnalyzer a = f.createSnapshot().createAnalyzer(config);
            // prepare allocates fresh zeroed counts and resets the ticket count.
            a.prepare(context);
            for (Draw d : draws) {
                // Each draw is processed once, so the ticket count equals the number of draws.
                a.process(WinningNumbersImpl.draw2ticket(d));
            }
            sb.append("<table border=1>");
            IndexAnalyzer.Category[] categories = a.getCategories();
            // Without categories every property is listed in index order under its own label.
            if (null == categories) {
                for (int p = 0; p < a.propertyCount(); p++) {
                    sb.append("<tr><td>").append(esc(a.propertyLabel(p))).append("<td>").append(esc(counts(a, p)));
                }
            } else {
                for (IndexAnalyzer.Category c : categories) {
                    // A heading row spanning both columns, then one row per property; labels and
                    // properties are parallel arrays, so label i belongs to property i.
                    sb.append("<tr><th colspan=2>").append(esc(c.getName()));
                    for (int i = 0; i < c.getProperties().length; i++) {
                        sb.append("<tr><td>").append(esc(c.getLabels()[i])).append("<td>").append(esc(counts(a, c.getProperties()[i])));
                    }
                }
            }
            sb.append("</table>");
            // Disposed only after the counts and translators have been read, since getTranslator
            // must come before dispose.
            a.dispose();
        }
        return sb.append("</body></html>").toString();
    }

    /**
     * Returns true when the factory is to be skipped. Example: licensed but unsupported gives the
     * name followed by the not-supported text; unlicensed gives the licence text whether supported
     * or not.
     */
    private static boolean refused(StringBuilder sb, String name, boolean licensed, boolean supported) {
        sb.append("<h3>").append(esc(name));
        if (!licensed || !supported) {
            sb.append(": ").append(msg(licensed ? "LBL_NotSupported" : "LBL_NeedsLicence"));
        }
        sb.append("</h3>");
        return !licensed || !supported;
    }

    /** The property's value counts, "value: count", of the values that occurred. */
    static String counts(IndexAnalyzer a, int property) throws IOException {
        // Each call builds a new translator through the analyzer's createTranslator.
        IndexTranslator t = a.getTranslator(property);
        int[] counts = a.getCounts(property);
        StringBuilder sb = new StringBuilder();
        for (int v = 0; v < counts.length; v++) {
            // Slots with zero counts are left out, so a property with nothing counted gives an
            // empty string. Example: counts {0, 3, 0, 1} with a translator showing the index gives
            // "1: 3, 3: 1".
            if (counts[v] > 0) {
                sb.append(sb.length() == 0 ? "" : ", ").append(t.index2value(v)).append(": ").append(counts[v]);
            }
        }
        return sb.toString();
    }

    private void showFilterActions() {
        List<FilterSettings> chosen = new ArrayList<FilterSettings>();
        for (FilterProvider p : providers.getSelectedValuesList()) {
            FilterSettings s = filters.get(p);
            if (null == s) {
                // A null result is stored as null, so the next click tries to create settings
                // again; the provider is left out of the chosen list meanwhile.
                s = Utils.createFilterSettings(p, config);
                filters.put(p, s);
            }
            // The first settings whose licence check fails open the register dialog and end the
            // click without a popup; settings created so far stay stored.
            if (null != s && !s.checkLicense()) {
                LicenseManager.showRegisterNowDialog();
                return;
            }
            if (null != s) {
                chosen.add(s);
            }
        }
        // Repaints so the renderer shows the descriptions of settings just created.
        providers.repaint();
        JPopupMenu menu = new JPopupMenu();
        for (PopupActionsFactory f : Lookup.getDefault().lookupAll(PopupActionsFactory.class)) {
            // Every popup factory gets the same content and chosen list; a null array contributes
            // no items.
            Action[] actions = f.createActions(content, chosen);
            for (int i = 0; null != actions && i < actions.length; i++) {
                menu.add(actions[i]);
            }
        }
        // The menu opens just below the button.
        menu.show(filterActions, 0, filterActions.getHeight());
    }

    private void setWhatIf() {
        Draw d = null;
        // Blank text leaves d null, so setDraw(null) clears the what-if draw.
        if (whatIf.getText().trim().length() > 0) {
            try {
                Ticket t = Ticket.parse(config, whatIf.getText());
                int[] numbers = new int[t.getMainNumberCount()];
                for (int i = 0; i < numbers.length; i++) {
                    // Only the main numbers go into the what-if draw.
                    numbers[i] = t.getNumberAt(i);
                }
                List<Draw> all = Lottery.getCurrent().getDraws();
                // The date is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, after the date of the
                // last draw in the lottery's list.
                d = new Draw(new Date(all.get(all.size() - 1).getDate().getTime() + 24L * 60 * 60 * 1000),
                        Lottery.getCurrent().getDrawConfig(), numbers);
            } catch (IllegalArgumentException ex) {
                // On a parse error the message is shown as a warning and the what-if draw is left
                // unchanged.
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.WARNING_MESSAGE));
                return;
            }
        }
        WhatIfProvider.getDefault().setDraw(d);
    }

    private static String esc(Object o) {
        // "&" is replaced first so the entities added afterwards are not escaped again: "a<b"
        // becomes "a&lt;b"; null becomes "null".
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String msg(String key) {
        // The text is read from the resource bundle of this class's package.
        return NbBundle.getMessage(StatsExamplePanel.class, key);
    }
}
