/*
 * Edits match-number settings with one text field per main-number pool and a spinner for the
 * minimum number of matches. Every keystroke and every spinner change fires a filter change.
 * validate, applyChanges and createFilters all reparse the fields through readNumbers, so filters
 * can be built from values not yet applied to the settings.
 */
package com.cyleno.filters.basic;

import com.cyleno.core.api.TicketFilter;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.ui.api.ControlsFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.openide.util.NbBundle;

class MatchNumbersCustomizer extends FilterCustomizer<MatchNumbersSettings, TicketFilter> {

    /**
     * One field for each pool list in the settings, in the same order.
     */
    private final JTextField[] fields;
    private final SpinnerNumberModel modelMinMatches;

    MatchNumbersCustomizer(MatchNumbersSettings settings) {
        super(settings);
        setLayout(new GridBagLayout());
        List<List<Integer>> numbers = settings.getNumbers();
        DocumentListener listener = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                fireFilterChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                fireFilterChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                fireFilterChanged();
            }
        };
        fields = new JTextField[numbers.size()];
        for (int i = 0; i < fields.length; i++) {
            // A single pool gets a plain label; several pools get numbered labels starting at 1.
            String label = fields.length == 1 ? NbBundle.getMessage(MatchNumbersCustomizer.class, "LBL_Numbers")
                    : NbBundle.getMessage(MatchNumbersCustomizer.class, "LBL_PoolNumbers", i + 1);
            // List.toString gives "[3, 7, 12]"; removing the brackets and commas leaves "3 7 12",
            // a form readNumbers parses back.
            fields[i] = new JTextField(numbers.get(i).toString().replaceAll("[\\[\\],]", ""), 30);
            fields[i].getDocument().addDocumentListener(listener);
            add(new JLabel(label), new GridBagConstraints(0, i, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
            add(fields[i], new GridBagConstraints(1, i, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        }
        // The range runs from 1 to the ticket's main-number count in steps of 1; the initial value
        // from the settings must lie in that range, or SpinnerNumberModel throws
        // IllegalArgumentException.
        modelMinMatches = new SpinnerNumberModel(settings.getMinMatches(), 1, getTicketConfig().getMainNumberCount(), 1);
        trackChangesIn(modelMinMatches);
        add(new JLabel(NbBundle.getMessage(MatchNumbersCustomizer.class, "LBL_MinMatches")), new GridBagConstraints(0, fields.length, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        add(ControlsFactory.createSpinner(modelMinMatches), new GridBagConstraints(1, fields.length, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        // An empty label with full weight takes the spare space, which keeps the rows at the top.
        add(new JLabel(), new GridBagConstraints(0, fields.length + 1, 2, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /** The numbers typed in the fields, one list per pool; unreadable entries are reported to <code>fvr</code> if not null. */
    private List<List<Integer>> readNumbers(FilterValidationResult fvr) {
        List<List<Integer>> res = new ArrayList<List<Integer>>(fields.length);
        for (JTextField field : fields) {
            List<Integer> pool = new ArrayList<Integer>();
            // Runs of spaces, commas or semicolons separate numbers: "3, x;7" gives 3 and 7 plus
            // one error for "x". A leading separator yields an empty first token, which is
            // skipped, and a blank field gives an empty pool.
            for (String token : field.getText().trim().split("[\\s,;]+")) {
                try {
                    if (!token.isEmpty()) {
                        pool.add(Integer.valueOf(token));
                    }
                } catch (NumberFormatException nfE) {
                    // applyChanges and createFilters pass null, so there unreadable tokens are
                    // dropped silently.
                    if (null != fvr) {
                        fvr.addError(NbBundle.getMessage(MatchNumbersCustomizer.class, "Err_NotANumber", token));
                    }
                }
            }
            // A pool is added even when it is empty, so the result always has one list per field.
            res.add(pool);
        }
        return res;
    }

    @Override
    public void applyChanges() {
        getFilterSettings().setNumbers(readNumbers(null), modelMinMatches.getNumber().intValue());
    }

    @Override
    public void validate(FilterValidationResult fvr) {
        MatchNumbersSettings.validate(fvr, getTicketConfig(), readNumbers(fvr), modelMinMatches.getNumber().intValue());
    }

    @Override
    public TicketFilter[] createFilters(int filterCount) {
        return MatchNumbersSettings.createFilters(filterCount, readNumbers(null), modelMinMatches.getNumber().intValue());
    }
}
