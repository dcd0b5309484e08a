/*
 * Builds a single-choice list of the registered filter providers that support the given config,
 * sorted by display name, with a read-only description area below it. Selecting a provider shows
 * its description and help and enables OK. showDialog then turns the chosen provider into settings
 * through Utils.createFilterSettings and refuses them when the licence check fails.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.filtering.api.FilterProvider;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.license.LicenseManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

/**
 * Lets the user pick one of the registered filter providers that support a ticket config.
 */
public class FilterSelectorPanel extends JPanel {

    private final TicketConfig config;
    private final JList<FilterProvider> list;
    private final JTextArea txtDescription = new JTextArea(4, 40);
    private final DialogDescriptor descriptor;

    /** <code>extendedMode</code> is reserved: with false (the only mode) it offers a plain single choice. */
    public FilterSelectorPanel(boolean extendedMode, TicketConfig config) {
        super(new BorderLayout(0, 5));
        this.config = config;
        // Providers are filtered once here, so the list does not pick up providers registered
        // later.
        List<FilterProvider> providers = new ArrayList<FilterProvider>();
        for (FilterProvider p : Lookup.getDefault().lookupAll(FilterProvider.class)) {
            if (p.isSupported(config)) {
                providers.add(p);
            }
        }
        // Ignores case, so "beta" sorts before "Gamma"; providers with equal names keep their
        // lookup order because Collections.sort is stable.
        Collections.sort(providers, new Comparator<FilterProvider>() {
            @Override
            public int compare(FilterProvider p1, FilterProvider p2) {
                return p1.getDisplayName().compareToIgnoreCase(p2.getDisplayName());
            }
        });
        list = new JList<FilterProvider>(providers.toArray(new FilterProvider[providers.size()]));
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                FilterProvider p = (FilterProvider) value;
                // Passing the display name instead of the provider makes the default renderer show
                // that name as the label text.
                JLabel res = (JLabel) super.getListCellRendererComponent(l, p.getDisplayName(), index, selected, focus);
                // Providers without an icon get the default filter image.
                res.setIcon(new ImageIcon(null == p.getIcon() ? Utils.IMG_DEFAULT_FILTER : p.getIcon()));
                return res;
            }
        });
        txtDescription.setEditable(false);
        txtDescription.setLineWrap(true);
        txtDescription.setWrapStyleWord(true);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(400, 250));
        add(scroll, BorderLayout.CENTER);
        add(new JScrollPane(txtDescription), BorderLayout.SOUTH);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        descriptor = new DialogDescriptor(this, NbBundle.getMessage(FilterSelectorPanel.class, "Title_SelectFilter"));
        // OK stays disabled until a provider is selected.
        descriptor.setValid(false);
        list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                FilterProvider p = list.getSelectedValue();
                txtDescription.setText(null == p ? "" : p.getDescription());
                // Moves the caret to the start so a long description is shown from its first line.
                txtDescription.setCaretPosition(0);
                // Clearing the selection resets the help and disables OK again.
                descriptor.setHelpCtx(null == p ? null : p.getHelpCtx());
                descriptor.setValid(null != p);
            }
        });
    }

    /**
     * Shows the dialog; returns new settings of the chosen filter, or null when cancelled,
     * unsupported or refused for want of a licence.
     */
    public FilterSettings showDialog() {
        // Returns null for any close other than OK and when nothing is selected.
        if (DialogDisplayer.getDefault().notify(descriptor) != DialogDescriptor.OK_OPTION || null == list.getSelectedValue()) {
            return null;
        }
        // Utils returns null when the provider does not support the config or fails; that null is
        // returned as it is, without the licence check.
        FilterSettings res = Utils.createFilterSettings(list.getSelectedValue(), config);
        // Settings that fail the licence check are dropped after the registration dialog is shown.
        if (null != res && !res.checkLicense()) {
            LicenseManager.showRegisterNowDialog();
            return null;
        }
        return res;
    }
}
