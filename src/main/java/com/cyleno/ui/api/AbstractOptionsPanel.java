package com.cyleno.ui.api;

import javax.swing.JPanel;

import org.openide.util.HelpCtx;

/**
 * A settings panel driven by the controller of {@link ControlsFactory#createOptionsController}.
 */
public abstract class AbstractOptionsPanel extends JPanel {

    boolean modified;
    boolean loading;
    Runnable changeListener;

    /** Shows the stored settings. */
    public abstract void load();

    /** Stores the shown settings. */
    public abstract void store();

    public abstract boolean valid();

    /** Marks the panel as modified; ignored while {@link #load()} runs. */
    protected void changed() {
        if (loading) {
            return;
        }
        modified = true;
        if (null != changeListener) {
            changeListener.run();
        }
    }

    /** Creates the panel when the options dialog first shows it. */
    public interface Factory {

        AbstractOptionsPanel createSettingsPanel();

        HelpCtx getHelpCtx();
    }
}
