package com.cyleno.ui.api;

import com.cyleno.core.api.TicketBuffer;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;

/**
 * Supplies the numbers selected in a view, e.g. for {@link ControlsFactory#createAddTicketToPackage}.
 */
public abstract class TicketNumbersProvider {

    private final ChangeSupport changes = new ChangeSupport(this);

    /** Fills <code>tb.getMainNumbers()</code>; true when the selection forms a complete ticket. */
    public abstract boolean getTicketNumbers(TicketBuffer tb);

    /** Tells the listeners that the selected numbers changed. */
    protected final void fireTicketNumbersChanged() {
        changes.fireChange();
    }

    void addChangeListener(ChangeListener l) {
        changes.addChangeListener(l);
    }
}
