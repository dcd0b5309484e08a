/*
 * Collects validation messages in three separate lists, each kept in the order the messages were
 * added; only the error list decides whether the filter counts as invalid.
 */
package com.cyleno.filtering.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Messages collected while validating a filter: errors make the filter unusable,
 * warnings and hints are only shown.
 */
public final class FilterValidationResult {

    private final List<String> errors = new ArrayList<String>();
    private final List<String> warnings = new ArrayList<String>();
    private final List<String> hints = new ArrayList<String>();

    public void addError(String message) {
        errors.add(message);
    }

    public void addWarning(String message) {
        warnings.add(message);
    }

    public void addHint(String message) {
        hints.add(message);
    }

    /**
     * Warnings and hints never make this true, and an empty result is valid.
     */
    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    /**
     * The getters return read-only views, so callers can add messages only through the add
     * methods.
     */
    public List<String> getErrors() {
        return Collections.unmodifiableList(errors);
    }

    public List<String> getWarnings() {
        return Collections.unmodifiableList(warnings);
    }

    public List<String> getHints() {
        return Collections.unmodifiableList(hints);
    }
}
