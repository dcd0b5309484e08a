/*
 * Background task that runs the draw simulation over a ticket stream with several runner threads.
 * execute creates a fresh Results, starts one SimulatorRunner per execution thread, waits for all
 * of them and closes the shared batch stream. Each runner reads batches under a lock, optionally
 * filters each ticket, feeds it to the calculator's latest sums history and adds the per-depth
 * sums to the shared Results. The first exception a runner reports is rethrown from execute as an
 * IOException; otherwise the results are marked finished and success is reported.
 * getSimulationResults returns the Results built by the latest execute.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TaskAccessor;
import com.cyleno.core.api.TicketBatch;
import com.cyleno.core.api.TicketFactory;
import com.cyleno.core.api.TicketFilter;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.io.BatchTicketInputStream;
import com.cyleno.filtering.api.FilterSettings;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.history.impl.SettingsImpl;
import com.cyleno.ui.api.ExtendedTaskExecutor;
import com.cyleno.ui.impl.Utilities;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;

class Task extends ExtendedTaskExecutor<StreamTaskAccessor>
{
	private final TicketFactory ticketFactory;
	private final FilterSettings filterSettings;
	/**
	 * Created anew by each execute; null before the first run.
	 */
	private Results results;
	private BatchTicketInputStream inputStream;
	private final HistoryCalculator calculator;
	/**
	 * First failure reported by any runner, guarded by the lock on this task.
	 */
	private Exception exception;
	private final String streamDescription;

	public Task(JPanel panelProgress, HistoryCalculator calculator, TicketFactory ticketFactory, FilterSettings filterSettings, String streamDescription)
	{
		super(NbBundle.getMessage(Task.class, "Lbl_DRAW_SIMULATION"), panelProgress, true, null, false);

		this.streamDescription = streamDescription;
		this.ticketFactory = ticketFactory;
		this.filterSettings = filterSettings;
		this.calculator = calculator;
	}

	@Override
	protected void execute(StreamTaskAccessor accessor) throws IOException
	{
		long ticketCount = accessor.getTicketCount();
		initProgress(ticketCount);

		// The filter description reads as the display name, a colon and the filter's own
		// description; it is null when no filter is set.
		results = Results.create(calculator, streamDescription, null != filterSettings ? filterSettings.getDisplayName() + ": " + filterSettings.describe() : null);

		try
		{
			inputStream = accessor.createBatchStream(accessor);

			boolean interrupted = false;
			Thread[] runners = new Thread[Utilities.getExecutionThreadCount()];
			for (int i = 0; i < runners.length; i++)
			{
				// Each runner owns its batch buffer, sums array and filter, so only the stream,
				// results and progress are shared.
				runners[i] = new Thread(new SimulatorRunner(accessor));
				runners[i].start();
			}
			for (int i = 0; i < runners.length; i++)
			{
				try
				{
					runners[i].join();
				}
				catch (InterruptedException iE)
				{
					Logger.getLogger(Task.class.getName()).log(Level.FINE, null, iE);
					// the runner still reads the shared stream: wait for it again, keep the interrupt for later
					interrupted = true;
					i--;
				}
			}
			if (interrupted)
				Thread.currentThread().interrupt();
		}
		finally
		{
			// The finally block closes the stream even when a runner could not be started.
			if (null != inputStream)
				inputStream.close();
			inputStream = null;
		}
		if (null != exception)
		{
			if (exception instanceof IOException)
				throw (IOException) exception;
			// Non-IO failures are wrapped so that execute only throws IOException.
			throw new IOException(exception);
		}
		results.finished();
		success(null);
	}

	protected void stateChanged(boolean isRunning)
	{}

	// the input stream is shared by all runner threads
	private boolean read(TicketBatch batch) throws IOException
	{
		// All runners lock the same ticket factory object, so batches are read one at a time; a
		// read that yields no tickets returns false and ends that runner's loop.
		synchronized (ticketFactory)
		{
			return inputStream.read(batch) > 0;
		}
	}

	// only the first reported exception is kept, later ones are logged
	private void report(Exception e)
	{
		synchronized (this)
		{
			if (null != exception)
			{
				Logger.getLogger(Task.class.getName()).log(Level.INFO, null, e);
				return;
			}
			exception = e;
		}
	}

	Results getSimulationResults()
	{
		return results;
	}

	private class SimulatorRunner implements Runnable
	{
		private final TicketBatch batch = ticketFactory.createTicketBatch(Utilities.getDefaultTicketBufferSize());
		/**
		 * One slot per configured depth, refilled for every accepted ticket.
		 */
		private final int[] sums = new int[SettingsImpl.getDefault().getDepth()];
		private final TicketSumHistory latestSums = calculator.getLatestSums();
		private TicketFilter filter;
		private final TaskAccessor taskAccessor;

		public SimulatorRunner(TaskAccessor taskAccessor)
		{
			// Each runner creates its own single filter from the shared settings.
			if (null != filterSettings)
				filter = filterSettings.createFilters(1)[0];
			this.taskAccessor = taskAccessor;
		}

		@Override
		public void run()
		{
			try
			{
				if (null != filter)
					filter.prepare(ticketFactory.getTicketConfig(), Lookups.fixed(taskAccessor));
				while (read(batch))
				{
					TicketBatch.Iterator it = batch.iterator();
					while (it.moveNext())
					{
						// Cancellation is checked before every ticket; the inner break is followed
						// by the outer check so the runner stops reading further batches.
						if (taskAccessor.isCancelRequested())
							break;
						// Progress counts every ticket read, including ones the filter rejects,
						// matching the total given to initProgress.
						incrementProgress();
						TicketNumbers tn = it;
						if (null != filter && !filter.accept(tn))
							continue;
						latestSums.setTicket(tn);
						for (int i = 0; i < sums.length; i++)
							sums[i] = latestSums.getSum(i);
						results.add(sums);
					}
					if (taskAccessor.isCancelRequested())
						break;
				}
				// The filter is finished after a normal end or a cancel, but not when an exception
				// leaves the loop.
				if (null != filter)
					filter.finish();
			}
			catch (ThreadDeath td)
			{
				// ThreadDeath is rethrown so the thread can still be stopped; other exceptions go
				// to report, while remaining Throwables are only printed and do not reach execute.
				throw td;
			}
			catch (Exception e)
			{
				report(e);
			}
			catch (Throwable ex)
			{
				Exceptions.printStackTrace(ex);
			}
		}
	}
}
