package com.cyleno.ui.support.content;

/**
 * The editor content of a complex filter. The methods are called from background threads too:
 * implementations switch to the event dispatch thread themselves.
 */
public abstract class AbstractContent {

    /** The status text of the content. */
    public abstract String getDescription();

    public abstract void setDescription(String description);

    /** Disables editing while a background update runs. */
    public abstract void lockEditing();

    /** Enables editing again after {@link #lockEditing()}. */
    public abstract void unlockEditing();
}
