/*
 * Checks that CustomizeFilterPanel revalidates its customizer on each spinner change. An error
 * makes the descriptor invalid, while a warning is shown without blocking.
 */
package com.cyleno.filtering.impl;

import org.junit.Test;

import static org.junit.Assert.*;

public class CustomizeFilterPanelTest {

    @Test
    public void everyChangeIsValidatedAndErrorsDisableOk() {
        TestFilterSettings settings = new TestFilterSettings();
        CustomizeFilterPanel panel = new CustomizeFilterPanel(settings, null, null);
        // The panel is expected to hold the customizer as its first child.
        TestFilterSettings.Customizer customizer = (TestFilterSettings.Customizer) panel.getComponent(0);
        assertTrue(panel.descriptor.isValid());

        // Zero makes Customizer.validate add an error, so the descriptor turns invalid.
        customizer.model.setValue(0);
        assertFalse(panel.descriptor.isValid());
        assertEquals("zero", panel.notifications.getErrorMessage());

        customizer.model.setValue(1);
        assertTrue(panel.descriptor.isValid());
        assertEquals("keeps all", panel.notifications.getWarningMessage());
        assertEquals("changes are applied only on OK", 2, settings.divisor);
    }
}
