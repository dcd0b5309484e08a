package com.cyleno.ui.api;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.JComponent;

/**
 * Lets the user select the draws to work on. Listeners hear of every change of the selection.
 */
public abstract class DrawSelector {

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public abstract JComponent getComponent();

    /** The filter describing the selection; its <code>toString()</code> describes it. */
    public abstract DrawFilter getDrawFilter();

    /** The selected draws, oldest first: the filter applied to all draws. */
    public abstract List<Draw> getSelectedDraws();

    /** Presets the selection, e.g. with a filter and draws stored in settings. */
    public abstract void setSelection(DrawFilter filter, List<? extends Draw> draws);

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    /** Tells the listeners that the selection changed. */
    protected final void fireSelectionChanged() {
        changes.firePropertyChange("selection", null, null);
    }
}
