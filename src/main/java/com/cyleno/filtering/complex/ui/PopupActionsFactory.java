package com.cyleno.filtering.complex.ui;

import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.ui.support.content.AbstractContent;

import java.util.Collection;

import javax.swing.Action;

/**
 * Contributes actions to the popup menu of filters selected in the complex-filter editor;
 * implementations are registered in the global lookup.
 */
public abstract class PopupActionsFactory {

    /** Actions for the selected filters of the edited complex filter, null if none. */
    public abstract Action[] createActions(AbstractContent complexFilter, Collection<FilterSettings> selectedFilters);
}
