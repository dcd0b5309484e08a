/*
 * Pairs a Task with the input selector that runs it. The constructor builds the Task from the
 * history calculator, prefilter and progress panel, the ticket factory taken from
 * TaskInputSelectorImpl, and the description of the selector's stream provider. start hands that
 * task and a listener to the selector, and getSimulationResults reads results from the same task.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.core.api.TaskListener;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.ui.api.TaskInputSelector;
import com.cyleno.wn.ui.TaskInputSelectorImpl;

import javax.swing.JPanel;

/**
 *  A "callable" API to do Simulation
 */
public class Simulator {

    private final Task theTask;
    private final TaskInputSelector inputSelector;

    private Simulator(TaskInputSelector taskInput, HistoryCalculator hc, FilterSettings preFilter, JPanel progressPanel) {
        TicketFactory ticketFactory = TaskInputSelectorImpl.getTicketFactory();
        this.theTask = new Task(progressPanel, hc, ticketFactory, preFilter, taskInput.getStreamProvider().getDescription());
        this.inputSelector = taskInput;
    }

    public static Simulator create(TaskInputSelector taskInput, HistoryCalculator hc, FilterSettings preFilter, JPanel progressPanel) {
        return new Simulator(taskInput, hc, preFilter, progressPanel);
    }

    /**
     * Every call runs the single Task built in the constructor.
     */
    public void start(TaskListener listener) {
        inputSelector.run(theTask, listener);
    }

    public Results getSimulationResults() {
        return theTask.getSimulationResults();
    }

}
