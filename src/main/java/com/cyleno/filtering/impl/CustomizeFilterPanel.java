/*
 * Wraps a filter's customizer in a dialog and adds a draw selector above it when the customizer
 * works with winning numbers. Every change in the customizer reruns validateCustomizer, including
 * a new draw selection passed on through Accessor. validateCustomizer shows the most severe kind
 * of message and enables OK only when there are no errors. Changes reach the settings only in
 * showDialog after OK: first the customizer's own changes, then its pending draw selection.
 */
package com.cyleno.filtering.impl;

import com.cyleno.core.api.TicketFactory;
import com.cyleno.filtering.api.FilterCustomizer;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.filtering.api.FilterValidationResult;
import com.cyleno.filtering.api.WnFilterCustomizer;
import com.cyleno.filtering.api.WnFilterSettings;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.ui.api.TaskInputSelector;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotificationLineSupport;
import org.openide.util.NbBundle;

/**
 * Shows the customizer of a filter (with the draw selection for filters of the winning numbers),
 * validates it on every change and applies the changes on OK.
 */
public class CustomizeFilterPanel extends JPanel {

    private final FilterSettings settings;
    private final FilterCustomizer<?, ?> customizer;
    final DialogDescriptor descriptor;
    final NotificationLineSupport notifications;

    /** The input selector and ticket factory are those of the task the filter is meant for. */
    public CustomizeFilterPanel(FilterSettings settings, TaskInputSelector inputSelector, TicketFactory ticketFactory) {
        super(new BorderLayout(0, 5));
        this.settings = settings;
        // building a customizer can take a while (e.g. history calculations)
        Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (null != window) {
            window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        // The finally block restores the default cursor even when createCustomizer throws.
        try {
            customizer = settings.createCustomizer();
        } finally {
            if (null != window) {
                window.setCursor(null);
            }
        }
        add(customizer, BorderLayout.CENTER);
        // Only winning-numbers customizers get the draw selector; any other customizer fills the
        // panel alone.
        if (customizer instanceof WnFilterCustomizer) {
            add(createDrawSelector((WnFilterCustomizer<?, ?>) customizer), BorderLayout.NORTH);
        }
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        descriptor = new DialogDescriptor(this, NbBundle.getMessage(CustomizeFilterPanel.class, "Title_CustomizeFilter", settings.getDisplayName()));
        descriptor.setHelpCtx(settings.getHelpCtx());
        notifications = descriptor.createNotificationLineSupport();
        // Registered after notifications is created, because validateCustomizer writes to it.
        customizer.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                validateCustomizer();
            }
        });
        // Validates once at the start, so OK is already disabled when the initial state has
        // errors.
        validateCustomizer();
    }

    private JComponent createDrawSelector(final WnFilterCustomizer<?, ?> wnCustomizer) {
        final DrawSelector selector = ControlsFactory.createDefaultDrawSelector();
        // The selector starts from the customizer's pending selection, not from the settings.
        selector.setSelection(Accessor.DEFAULT.getDrawFilter(wnCustomizer), Accessor.DEFAULT.getSelectedDraws(wnCustomizer));
        selector.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // setDrawSelection fires the customizer's change event, so this also reruns
                // validateCustomizer through the listener registered in the constructor.
                Accessor.DEFAULT.setDrawSelection(wnCustomizer, selector.getDrawFilter(), selector.getSelectedDraws());
            }
        });
        return selector.getComponent();
    }

    /** Validates the customizer's state, shows the messages and allows OK only without errors. */
    final FilterValidationResult validateCustomizer() {
        FilterValidationResult fvr = new FilterValidationResult();
        // The empty-selection check is made here because the pending draws live in the customizer;
        // the settings' own check sees them only after OK.
        if (customizer instanceof WnFilterCustomizer
                && Accessor.DEFAULT.getSelectedDraws((WnFilterCustomizer<?, ?>) customizer).isEmpty()) {
            fvr.addError(NbBundle.getMessage(WnFilterSettings.class, "Err_NoDrawsSelected"));
        }
        customizer.validate(fvr);
        // Clearing first keeps an old message from staying once the state becomes valid; after
        // that, errors hide warnings and warnings hide hints.
        notifications.clearMessages();
        if (fvr.hasErrors()) {
            notifications.setErrorMessage(join(" ", fvr.getErrors()));
        } else if (!fvr.getWarnings().isEmpty()) {
            notifications.setWarningMessage(join(" ", fvr.getWarnings()));
        } else if (!fvr.getHints().isEmpty()) {
            notifications.setInformationMessage(join(" ", fvr.getHints()));
        }
        descriptor.setValid(!fvr.hasErrors());
        return fvr;
    }

    /**
     * Puts the separator only between messages: ["a", "b"] with " " gives "a b", and an empty list
     * gives an empty string.
     */
    static String join(String separator, List<String> messages) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < messages.size(); i++) {
            sb.append(i > 0 ? separator : "").append(messages.get(i));
        }
        return sb.toString();
    }

    /** Shows the dialog; on OK applies the changes to the settings and returns true. */
    public boolean showDialog() {
        // Any result other than OK, such as Cancel or closing the window, returns without applying
        // anything.
        if (DialogDisplayer.getDefault().notify(descriptor) != DialogDescriptor.OK_OPTION) {
            return false;
        }
        customizer.applyChanges();
        if (customizer instanceof WnFilterCustomizer) {
            WnFilterCustomizer<?, ?> wnCustomizer = (WnFilterCustomizer<?, ?>) customizer;
            // The draw selection is stored after applyChanges, and only for winning-numbers
            // customizers, whose settings are then cast to WnFilterSettings.
            Accessor.DEFAULT.setDrawFilter((WnFilterSettings<?>) settings, Accessor.DEFAULT.getDrawFilter(wnCustomizer), Accessor.DEFAULT.getSelectedDraws(wnCustomizer));
        }
        return true;
    }
}
