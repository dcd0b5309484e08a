package com.cyleno.filtering.api;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFilter;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;

/**
 * The editor of a filter's settings. Changes stay in the UI until {@link #applyChanges()};
 * each change is announced by {@link #fireFilterChanged()} so that the host can re-validate.
 */
public abstract class FilterCustomizer<S extends FilterSettings, F extends TicketFilter> extends JPanel {

    private final S filterSettings;
    private final ChangeSupport changeSupport = new ChangeSupport(this);

    protected FilterCustomizer(S filterSettings) {
        this.filterSettings = filterSettings;
    }

    public final S getFilterSettings() {
        return filterSettings;
    }

    protected final TicketConfig getTicketConfig() {
        return filterSettings.getTicketConfig();
    }

    /** Writes the UI state into the settings. */
    public abstract void applyChanges();

    /** Validates the UI state, which may not be applied yet. */
    public abstract void validate(FilterValidationResult fvr);

    /** Filters built from the UI state, which may not be applied yet. */
    public abstract F[] createFilters(int filterCount);

    public final void addChangeListener(ChangeListener l) {
        changeSupport.addChangeListener(l);
    }

    public final void removeChangeListener(ChangeListener l) {
        changeSupport.removeChangeListener(l);
    }

    protected final void fireFilterChanged() {
        changeSupport.fireChange();
    }

    protected final void trackChangesIn(SpinnerModel model) {
        model.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                fireFilterChanged();
            }
        });
    }

    protected final void trackChangesIn(AbstractButton button) {
        button.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                fireFilterChanged();
            }
        });
    }
}
