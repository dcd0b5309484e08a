package com.cyleno.ui.api;

import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.TaskController;
import com.cyleno.core.api.TaskExecutor;
import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TaskRunnable;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.ui.impl.DefaultTaskInputSelector;
import com.cyleno.wn.ui.TaskInputSelectorImpl;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.JComponent;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.RequestProcessor;

/**
 * Lets the user choose the ticket stream a task runs on, and runs tasks on it in the background.
 * Fires "inputIsEnabled" when {@link #isInputEnabled()} changes.
 */
public abstract class TaskInputSelector {

    private static final RequestProcessor RP = new RequestProcessor(TaskInputSelector.class.getName(), 4);

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    /**
     * The default selector (ticket package or all combinations); its component is a {@link DefaultTaskInputSelector}.
     * @param config the ticket config, null for the current lottery's
     */
    public static TaskInputSelector createDefault(TicketConfig config) {
        return TaskInputSelectorImpl.createDefault(config);
    }

    public abstract JComponent getComponent();

    /** True when a usable input is selected. */
    public abstract boolean isInputEnabled();

    /** The selected input. */
    public abstract StreamProvider getStreamProvider();

    /** Forwards the component's "inputIsEnabled" events to the listeners of this selector. */
    protected final void follow(JComponent c) {
        c.addPropertyChangeListener(DefaultTaskInputSelector.PROP_INPUT_ENABLED, new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                changes.firePropertyChange(e.getPropertyName(), e.getOldValue(), e.getNewValue());
            }
        });
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    /**
     * Runs the executor in the background over the selected input, with a cancellable progress handle.
     * @param listener notified of start and end (from the worker thread); may be null
     */
    public void run(final TaskExecutor<StreamTaskAccessor> executor, final TaskListener listener) {
        final StreamProvider input = getStreamProvider();
        TaskExecutor<TaskAccessor> onInput = new TaskExecutor<TaskAccessor>(executor.getDisplayName()) {
            @Override
            public boolean isCancelled() {
                return executor.isCancelled();
            }

            @Override
            public void execute(final TaskAccessor accessor, ProgressHandle progress) throws IOException {
                executor.execute(new StreamTaskAccessor() {
                    @Override
                    public boolean isCancelRequested() {
                        return accessor.isCancelRequested();
                    }

                    @Override
                    public void progress(String message) {
                        accessor.progress(message);
                    }

                    @Override
                    public long getTicketCount() {
                        return input.getTicketCount();
                    }

                    @Override
                    public String getDescription() {
                        return input.getDescription();
                    }

                    @Override
                    public TicketInputStream createStream(TaskController controller) throws IOException {
                        return input.createStream(controller);
                    }

                    @Override
                    public BatchTicketInputStream createBatchStream(TaskController controller) throws IOException {
                        return input.createBatchStream(controller);
                    }
                }, progress);
            }
        };
        RP.post(TaskRunnable.create(onInput, listener));
    }

    /** A ticket input: its description, size and streams. */
    public interface StreamProvider {

        String getDescription();

        long getTicketCount();

        /** @param controller the streams end early once it requests a cancel */
        TicketInputStream createStream(TaskController controller) throws IOException;

        BatchTicketInputStream createBatchStream(TaskController controller) throws IOException;
    }
}
