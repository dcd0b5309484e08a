/*
 * A modal dialog panel scans every ticket of a chosen stream against a chosen set of draws and
 * records, for each history level up to the configured depth, the lowest and highest sum seen.
 * Pressing start resets the shared min and max arrays and runs LookupExecutor. The executor opens
 * one ticket stream, and several worker threads pull tickets from it under a lock while each keeps
 * private extremes; after all threads join, those are merged into min and max, which the table
 * model displays. On OK the ranges are handed to EstimatesManager and AbsoluteRangeEstimatesHints,
 * and optionally also stored relative to the latest sums.
 */
package com.cyleno.history.ui.estimates;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.StreamTaskAccessor;
import com.cyleno.core.api.TicketBuffer;
import com.cyleno.core.api.io.TicketInputStream;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.api.Settings;
import com.cyleno.history.api.SumHistory;
import com.cyleno.history.api.TicketSumHistory;
import com.cyleno.history.impl.EstimatesManager;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.DrawSelector;
import com.cyleno.ui.api.ExportsSupport;
import com.cyleno.ui.api.ExtendedTaskExecutor;
import com.cyleno.ui.api.PreferencesMapper;
import com.cyleno.ui.api.TaskInputSelector;
import com.cyleno.ui.impl.DefaultTaskInputSelector;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.filter.DefaultDrawSelector;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Defines UI for selecting minimum - maximum sums in history associated with
 * the given stream and database.
 *
 */
class LookupMinMaxPanel extends JPanel {
	
	/**
	 * The depth from these settings fixes the number of table rows and the length of min and max.
	 */
	private final Settings settings;
	private final DrawSelector drawSelector;
	private final TaskInputSelector taskSelector;
	private final JButton btnStart;
	private final ModelImpl model;
	/**
	 * Created by showDialog; stateChanged dereferences it, so a lookup may only run while the
	 * dialog is showing.
	 */
	private DialogDescriptor dlgDescriptor;
	/**
	 * Assigned only by a lookup run; showDialog reads it after OK, which the descriptor accepts
	 * only once a run has reported a state change.
	 */
	private HistoryCalculator hc;
	/**
	 * Indexed by history level; MAX_VALUE in min and MIN_VALUE in max mean no ticket has been seen
	 * yet, and the table shows such cells as empty.
	 */
	private int[] min, max;
	/**
	 * Both descriptions are captured during a run and passed to the hints together with the
	 * ranges.
	 */
	private String drawsDescription;
	private String streamDescription;

	private JCheckBox checkSetAsCurrentRanges;
	private JPanel panelProgress;
	private JPanel panelTable;
	private JPanel panelTop;
	private JScrollPane scrollTable;
	private JTable table;
	
	LookupMinMaxPanel(final Settings settings) {
		this.settings = settings;
		drawSelector = ControlsFactory.createDefaultDrawSelector();
		// Sentinel fill so the first real sum always replaces the initial value via Math.min or
		// Math.max.
		min = new int[settings.getDepth()];
		max = new int[min.length];
		Arrays.fill(min, Integer.MAX_VALUE);
		Arrays.fill(max, Integer.MIN_VALUE);
		
		model = new ModelImpl();

		initComponents();

		table.setModel(model);
		table.getTableHeader().setReorderingAllowed(false);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		Utilities.adjustPreferredSize(scrollTable, table, 15);
		ExportsSupport.makeExportable(NbBundle.getMessage(LookupMinMaxPanel.class, "Lbl_MinMaxRANGES"), table);
		
		btnStart = new JButton(NbBundle.getMessage(LookupMinMaxPanel.class, "Btn_START"));
		
		taskSelector = TaskInputSelector.createDefault(null);
		panelTop.add(new JLabel(NbBundle.getMessage(LookupMinMaxPanel.class, "Lbl_DRAWS")), new GridBagConstraints(0, 0, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		panelTop.add(new JLabel(NbBundle.getMessage(LookupMinMaxPanel.class, "Lbl_TICKETS")), new GridBagConstraints(0, 1, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
		
		// Default selectors get their description fields and buttons laid out in one shared grid
		if (taskSelector.getComponent() instanceof DefaultTaskInputSelector && drawSelector.getComponent() instanceof DefaultDrawSelector) {
			DefaultTaskInputSelector dtis = (DefaultTaskInputSelector) taskSelector.getComponent();
			DefaultDrawSelector dds = (DefaultDrawSelector) drawSelector.getComponent();
			panelTop.add(dds.getDescriptionField(), new GridBagConstraints(1, 0, 1, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 3), 0, 0));
			panelTop.add(dds.getSelectButton(), new GridBagConstraints(2, 0, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			panelTop.add(dtis.getDescriptionField(), new GridBagConstraints(1, 1, 1, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 3), 0, 0));
			panelTop.add(dtis.getSelectButton(), new GridBagConstraints(2, 1, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			panelTop.add(btnStart, new GridBagConstraints(2, 2, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
		} else { // Other custom implementations
			panelTop.add(drawSelector.getComponent(), new GridBagConstraints(1, 0, 1, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
			panelTop.add(taskSelector.getComponent(), new GridBagConstraints(1, 1, 1, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
			panelTop.add(btnStart, new GridBagConstraints(1, 2, 1, 1, 0d, 0d, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
		
		taskSelector.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				btnStart.setEnabled(taskSelector.isInputEnabled() && !drawSelector.getSelectedDraws().isEmpty());
			}
		});
		
		drawSelector.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				btnStart.setEnabled(taskSelector.isInputEnabled() && !drawSelector.getSelectedDraws().isEmpty());
			}
		});
		
		// Sets the initial state, because no property change has fired yet.
		btnStart.setEnabled(taskSelector.isInputEnabled() && !drawSelector.getSelectedDraws().isEmpty());
		btnStart.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				start();
			}
		});
	}

	public void showDialog() {
        dlgDescriptor = new DialogDescriptor(
				this, 
				NbBundle.getMessage(LookupMinMaxPanel.class, "Title_LookupMinMax"),
				true, DialogDescriptor.OK_CANCEL_OPTION, null, DialogDescriptor.BOTTOM_ALIGN, 
            new HelpCtx("com.cyleno.history.ui.estimates.LookupMinMaxPanel"), null);
        
        // OK stays disabled until a lookup run reports a state change.
        dlgDescriptor.setValid(false);
        PreferencesMapper prefsMapper = PreferencesMapper.forClass(LookupMinMaxPanel.class, Lottery.getCurrent().getPreferences());
        Dialog dlg = DialogDisplayer.getDefault().createDialog(dlgDescriptor);
        // The window bounds are mapped before display and stored after the modal setVisible
        // returns, so the closing size is persisted.
        prefsMapper.map("window", dlg);
        dlg.setVisible(true);
        prefsMapper.store();
        
        if (dlgDescriptor.getValue() == DialogDescriptor.OK_OPTION) {
            EstimatesManager em = EstimatesManager.getDefault();
            em.setAbsoluteSumRange(min, max);
            AbsoluteRangeEstimatesHints.getInstance().setRanges(min, max, streamDescription, drawsDescription);
            
			// When the checkbox is ticked, each level's range is stored relative to the latest
			// sum: with latest 40, min 25 and max 70, the stored range is -15 to 30.
			SumHistory latestSums = hc.getLatestSums();
			if (checkSetAsCurrentRanges.isSelected()) {
				for (int i = 0; i < min.length; i++) {
					int latest = latestSums.getSum(i);
					em.setRange(i, min[i] - latest, max[i] - latest);
				}				
			}
        }
	}
		
	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is
	 * always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		panelTable = new javax.swing.JPanel();
		checkSetAsCurrentRanges = new javax.swing.JCheckBox();
		scrollTable = new javax.swing.JScrollPane();
		table = new javax.swing.JTable();
		panelTop = new javax.swing.JPanel();
		panelProgress = new javax.swing.JPanel();

		setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setLayout(new java.awt.BorderLayout(0, 10));

		panelTable.setLayout(new java.awt.BorderLayout(0, 5));

		checkSetAsCurrentRanges.setText(org.openide.util.NbBundle.getMessage(LookupMinMaxPanel.class, "LookupMinMaxPanel.checkSetAsCurrentRanges.text")); // NOI18N
		checkSetAsCurrentRanges.setEnabled(false);
		panelTable.add(checkSetAsCurrentRanges, java.awt.BorderLayout.SOUTH);

		scrollTable.setViewportView(table);

		panelTable.add(scrollTable, java.awt.BorderLayout.CENTER);

		add(panelTable, java.awt.BorderLayout.CENTER);

		panelTop.setLayout(new java.awt.GridBagLayout());
		add(panelTop, java.awt.BorderLayout.NORTH);

		panelProgress.setLayout(new java.awt.BorderLayout());
		add(panelProgress, java.awt.BorderLayout.SOUTH);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Resets to the sentinels and refreshes the table so values from the previous run vanish
	 * before the new one starts.
	 */
	private void start() {
		Arrays.fill(min, Integer.MAX_VALUE);
		Arrays.fill(max, Integer.MIN_VALUE);
		model.fireTableDataChanged();
		taskSelector.run(new LookupExecutor(), null);
	}	

	private class LookupExecutor extends ExtendedTaskExecutor<StreamTaskAccessor> {
		
		/**
		 * Serializes all reads from the one shared input stream across worker threads.
		 */
		private final Object LOCK = new Object();
		private TicketInputStream input;
		/**
		 * Set when a read fails; that read then returns false so the worker stops, and execute
		 * rethrows the error after merging.
		 */
		private IOException readError;
		
		public LookupExecutor() {
			super(NbBundle.getMessage(LookupMinMaxPanel.class, "Task_LookupMinMax"), panelProgress, true, null);
		}

		@Override
		protected void execute(final StreamTaskAccessor accessor) throws IOException {
			// Progress is sized by ticket count and advanced once per successfully read ticket in
			// read.
			initProgress(accessor.getTicketCount());
			streamDescription = accessor.getDescription();
			DrawFilter drawFilter = drawSelector.getDrawFilter();
			drawsDescription = drawFilter.toString();
			hc = HistoryCalculator.create(drawFilter, drawSelector.getSelectedDraws(), settings, accessor);
			// One Runner per execution thread, each with its own localMin and localMax arrays, so
			// the scan itself needs no locking.
			Runner[] runners = new Runner[Utilities.getExecutionThreadCount()];
			for (int i = 0; i < runners.length; i++) {
				runners[i] = new Runner(hc.getLatestSums());
			}
			// The stream must exist before any thread starts, because read dereferences it.
			input = accessor.createStream(accessor);
			Thread[] threads = new Thread[runners.length];
			for (int i = 0; i < threads.length; i++) {
				threads[i] = new Thread(runners[i]);
				threads[i].start();
			}
			// An interrupted join is only logged; the loop continues joining the remaining
			// threads.
			for (int i = 0; i < threads.length; i++) {
				try {
					threads[i].join();
				} catch (InterruptedException ex) {
					Exceptions.printStackTrace(ex);
				}
			}
			// Closed only after every worker has finished, so no read can hit a closed stream.
			input.close();
			// Seeds the result from the first runner and folds the rest in: if runner 0 has min 12
			// and runner 1 has min 9 at a level, min becomes 9. The copy relies on each runner's
			// depth being at least settings depth.
			System.arraycopy(runners[0].localMin, 0, min, 0, min.length);
			System.arraycopy(runners[0].localMax, 0, max, 0, max.length);
			for (int i = 1; i < runners.length; i++) {
				for (int j = 0; j < min.length; j++) {
					min[j] = Math.min(min[j], runners[i].localMin[j]);
					max[j] = Math.max(max[j], runners[i].localMax[j]);
				}				
			}
			// Thrown after the merge, so min and max keep the partial results, and success is not
			// reached.
			if (null != readError) {
				throw readError;
			}
			success(null);
		}

		@Override
		protected void stateChanged(boolean isRunning) {
			// While running, the start button, OK and the checkbox are disabled; the table is
			// refreshed so merged values appear when the run ends.
			btnStart.setEnabled(!isRunning);
			dlgDescriptor.setValid(!isRunning);
			checkSetAsCurrentRanges.setEnabled(!isRunning);
			model.fireTableDataChanged();
		}
		
		/**
		 * Returns true only when a ticket was read into tb; it returns false at end of stream or
		 * on an I/O error, and either ends the calling worker's loop.
		 */
		boolean read(TicketBuffer tb) {
			synchronized (LOCK) {
				try {
					boolean res = input.read(tb);
					if (res) {
						incrementProgress();
					}
					return res;
				} catch (IOException ioE) {
					readError = ioE;
				}
				return false;
			}
		}

		/**
		 * Worker that drains the shared stream through read and tracks per-level extremes of the
		 * sums computed by its TicketSumHistory.
		 */
		private class Runner implements Runnable {
			private final TicketSumHistory tsh;
			private final int[] localMin;
			private final int[] localMax;
			
			public Runner(TicketSumHistory tsh) {
				this.tsh = tsh;
				localMax = new int[tsh.getDepth()];
				localMin = new int[tsh.getDepth()];
				Arrays.fill(localMax, Integer.MIN_VALUE);
				Arrays.fill(localMin, Integer.MAX_VALUE);
			}
			
			@Override
			public void run() {
				// Each thread gets its own buffer, because read fills it and setTicket consumes
				// it.
				TicketBuffer tb = Lottery.getCurrent().getTicketFactory().createTicketBuffer();
				while (read(tb)) {
					tsh.setTicket(tb);
					// Each level's sum for the current ticket updates that level's local minimum
					// and maximum.
					for (int i = 0; i < localMax.length; i++) {
						int sum = tsh.getSum(i);
						localMin[i] = Math.min(localMin[i], sum);
						localMax[i] = Math.max(localMax[i], sum);
					}
				}
			}
		}
	}
	
	/**
	 * Table model with one row per history level: column 0 holds the level index as text, and
	 * columns 1 and 2 hold the min and max sums, or null while still at the sentinel.
	 */
	private class ModelImpl extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return min.length;
		}

		@Override
		public int getColumnCount() {
			return 3;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
				case 0: return String.valueOf(rowIndex);
				case 1: return Integer.MAX_VALUE == min[rowIndex] ? null : Integer.valueOf(min[rowIndex]);
				case 2: return Integer.MIN_VALUE == max[rowIndex] ? null : Integer.valueOf(max[rowIndex]);
			}
			return null;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Column 0 holds strings and the sum columns hold Integers, matching the values
			// getValueAt returns.
			return columnIndex == 0 ? String.class : Integer.class;
		}

		@Override
		public String getColumnName(int column) {
			if (0 == column) {
				return NbBundle.getMessage(LookupMinMaxPanel.class, "Col_LEVEL");
			} else if (1 == column) {
				return NbBundle.getMessage(LookupMinMaxPanel.class, "Col_MIN_SUM");
			}
			return NbBundle.getMessage(LookupMinMaxPanel.class, "Col_MAX_SUM");
		}
	}
	
	/**
	 * Each invocation builds a fresh panel using the settings of the default history calculator,
	 * so every dialog starts with empty ranges.
	 */
	static Action createRunAction() {
		Action res = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				new LookupMinMaxPanel(
						EstimatesManager.getDefault().getHistoryCalculator().getSettings()
					).showDialog();
			}
		};
		res.putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("com/cyleno/history/resources/minmax.png", true));
		res.putValue(Action.SHORT_DESCRIPTION, NbBundle.getMessage(AbsoluteRangeEstimatesHints.class, "EstimatesTopComponent.btnMinMax.toolTipText"));
		return res;
	}
}
