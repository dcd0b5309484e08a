package com.cyleno.wn.ui;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.ui.api.TaskInputSelector;
import com.cyleno.ui.impl.DefaultTaskInputSelector;

import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * The ticket input of the current lottery: its ticket package or all combinations of its ticket config.
 */
public class TaskInputSelectorImpl extends TaskInputSelector {

    private final DefaultTaskInputSelector panel;

    private TaskInputSelectorImpl(TicketConfig config) {
        panel = new DefaultTaskInputSelector(config);
        follow(panel);
    }

    /** @param config the ticket config, null for the current lottery's */
    public static TaskInputSelector createDefault(TicketConfig config) {
        return new TaskInputSelectorImpl(config);
    }

    /** The factory for buffers and batches of the offered ticket streams. */
    public static TicketFactory getTicketFactory() {
        return Lottery.getCurrent().getTicketFactory();
    }

    public JComponent getDescriptionField() {
        return panel.getDescriptionField();
    }

    public JButton getSelectButton() {
        return panel.getSelectButton();
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public boolean isInputEnabled() {
        return panel.isInputEnabled();
    }

    @Override
    public StreamProvider getStreamProvider() {
        return panel.getStreamProvider();
    }
}
