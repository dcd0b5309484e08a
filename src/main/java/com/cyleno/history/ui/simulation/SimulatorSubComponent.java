/*
 * Swing panel that lets the user start a draw simulation, shows a progress panel while it runs,
 * then shows a sortable results table above a chart of the selected row. The run button opens an
 * InputPanel dialog for this component. simulationStarted swaps the content to the progress panel
 * and disables the controls, and showResults later builds the table and split pane and enables
 * them again, so the two are meant to be called in that order. Table selection drives switchChart,
 * which draws a Histogram for one selected row and passes its index on through synchronizeLevel.
 * currentLevel carries the row to select when results appear. The two factories differ only in
 * which SimulationEstimatesHints set is used.
 */
package com.cyleno.history.ui.simulation;

import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.ui.AbstractSubComponent;
import com.cyleno.history.ui.Utils;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.ExportsSupport;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.Utilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class SimulatorSubComponent extends AbstractSubComponent
{
	private JButton btnRun;
	private final JPanel panelContent;
	private JToolBar toolbar;
	private final ButtonGroup displayTypeGroup = new ButtonGroup();
	private TableModel currentModel;
	private JToggleButton toggleShowDiff;
	private JToggleButton toggleShowSum;
	private final JPanel panelProgress = new JPanel();
	private final JPanel panelChart = new JPanel(new BorderLayout());
	private JTable currentTable;
	private Results currentResults;
	private final JLabel lblStatus = new JLabel();
	/**
	 * Row to select once results are shown; a negative value makes showResults select row 0
	 * instead.
	 */
	private int currentLevel = 0;

	/**
	 * Fixed at construction; getHints uses it to choose segmentation or overview hints.
	 */
	private final boolean useSegmentationFilter;

	private SimulatorSubComponent(HistoryCalculator calculator, boolean segmentationFilter)
	{
		super(calculator, false);
		useSegmentationFilter = segmentationFilter;

		setLayout(new BorderLayout());

		initOptions();

		panelContent = new JPanel(new BorderLayout());
		panelContent.setOpaque(false);
		add(panelContent, BorderLayout.CENTER);
		// Until the first results arrive the content area shows the no-data placeholder.
		panelContent.add(ControlsFactory.createNoDataComponent(), BorderLayout.CENTER);

		lblStatus.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, SystemColor.controlShadow), BorderFactory.createEmptyBorder(3, 3, 3, 3)));
	}

	public static SimulatorSubComponent createDefault(HistoryCalculator calculator)
	{
		return new SimulatorSubComponent(calculator, false);
	}

	public static SimulatorSubComponent createSegmentation(HistoryCalculator calculator)
	{
		return new SimulatorSubComponent(calculator, true);
	}

	@Override
	public JComponent getOptions()
	{
		return toolbar;
	}

	public void setCurrentLevel(int level)
	{
		currentLevel = level;
	}

	/**
	 * doClick fires the same action listener as a user click and so opens the input dialog; it is
	 * skipped while the button is disabled, which simulationStarted does for the length of a run.
	 */
	public void runSimulation()
	{
		if (!btnRun.isEnabled())
			return;
		btnRun.doClick();
	}

	int getCurrentLevel()
	{
		return currentLevel;
	}

	boolean isSegmentationFilter()
	{
		return useSegmentationFilter;
	}

	private void initOptions()
	{
		btnRun = new JButton(ImageUtilities.loadImageIcon("com/cyleno/history/resources/run.png", true));
		btnRun.setToolTipText(NbBundle.getMessage(SimulatorSubComponent.class, "Btn_RunSim"));
		btnRun.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				new InputPanel(SimulatorSubComponent.this).showDialog();
			}
		});
		toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setFocusable(false);
		toolbar.setBorder(BorderFactory.createEmptyBorder());
		toolbar.setBorderPainted(false);
		toolbar.setOpaque(false);
		toolbar.add(btnRun);
		toggleShowDiff = Utils.createShowDifferencesToggle();
		toggleShowSum = Utils.createShowSumsToggle();
		// Sums mode is the default, so a first showResults builds the model with diffs off.
		toggleShowSum.setSelected(true);
		displayTypeGroup.add(toggleShowDiff);
		displayTypeGroup.add(toggleShowSum);
		toolbar.add(toggleShowDiff);
		toolbar.add(toggleShowSum);
		ItemListener listener = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// In a ButtonGroup, selecting one toggle deselects the other, so each switch fires
				// two events; ignoring DESELECTED rebuilds the model and chart once per switch.
				if (e.getStateChange() == ItemEvent.DESELECTED)
					return;
				switchDisplayType();
			}
		};
		toggleShowDiff.addItemListener(listener);
		toggleShowSum.addItemListener(listener);
		// Kept disabled until results exist, because switchDisplayType asserts currentModel is set
		// and switchChart reads currentTable.
		toggleShowDiff.setEnabled(false);
		toggleShowSum.setEnabled(false);
	}

	private void switchDisplayType()
	{
		assert null != currentModel;
		currentModel.setShowDiffs(toggleShowDiff.isSelected());
		switchChart();
	}

	void simulationStarted()
	{
		// The two empty labels with weighty 1 above and below take the spare height, which centres
		// the progress panel vertically and stretches it horizontally.
		panelContent.removeAll();
		panelContent.setLayout(new GridBagLayout());
		panelContent.add(new JLabel(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panelContent.add(panelProgress, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		panelContent.add(new JLabel(), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		btnRun.setEnabled(false);
		toggleShowSum.setEnabled(false);
		toggleShowDiff.setEnabled(false);
	}

	/**
	 * With null results the fields are cleared but panelContent keeps its current children, and
	 * the display toggles stay disabled; the run button is enabled again in both cases.
	 */
	void showResults(Results results)
	{
		btnRun.setEnabled(true);
		lblStatus.setText(null);

		if (null != results)
		{
			panelContent.removeAll();
			panelContent.setLayout(new BorderLayout());

			currentModel = new TableModel(results);
			currentModel.setShowDiffs(toggleShowDiff.isSelected());
			currentTable = new ExtendedTable(currentModel);
			TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(currentModel);
			for (int i = 0; i < currentModel.getColumnCount(); i++)
				sorter.setSortable(i, i == 0 || i == TableModel.COL_STDDEV || i == TableModel.COL_TREND);

			// The raw comparator compares cell values through Comparable, so every value in a
			// sortable column must be Comparable to the others in it or sorting throws
			// ClassCastException.
			Comparator comparator = new Comparator<Object>()
			{
				@Override
				public int compare(Object o1, Object o2)
				{
					return ((Comparable) o1).compareTo(o2);
				}
			};
			sorter.setComparator(TableModel.COL_TREND, comparator);
			sorter.setComparator(TableModel.COL_STDDEV, comparator);
			sorter.setComparator(0, comparator);

			currentTable.setRowSorter(sorter);
			ExportsSupport.makeExportable(NbBundle.getMessage(SimulatorSubComponent.class, "Lbl_SIMULATION_RESULTS"), currentTable);
			currentResults = results;

			JScrollPane scroll = new JScrollPane(currentTable);
			scroll.setBorder(BorderFactory.createEmptyBorder());
			scroll.getViewport().setBackground(UIManager.getColor("Table.background"));
			Utilities.adjustPreferredSize(scroll, currentTable, 20);

			JSplitPane split = ControlsFactory.createSplitPane(JSplitPane.VERTICAL_SPLIT, "historyDrawSimulation");
			split.setBorder(BorderFactory.createEmptyBorder());
			split.setLeftComponent(scroll);
			split.setRightComponent(panelChart);
			// Only a horizontal split gets its divider centred; a vertical split keeps the divider
			// location it already has.
			if (split.getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
				split.setDividerLocation(0.5d);

			// The HTML wrapper lets the filter description go on a second line under the input
			// description.
			String description = "<html>" + results.getInputDescription();
			if (null != results.getFilterDescription())
				description += "<br>" + results.getFilterDescription();
			lblStatus.setText(description);

			// A tiny preferred size for the chart panel leaves the table's preferred size to set
			// the split.
			panelChart.setPreferredSize(new Dimension(10, 10));
			currentTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					// Intermediate events during a drag are ignored, so the chart is rebuilt once
					// per final selection.
					if (e.getValueIsAdjusting())
						return;
					switchChart();
				}
			});

			panelContent.add(split, BorderLayout.CENTER);

			// Runs after the new components are laid out: it hands the results to the hints, then
			// selects row currentLevel of the view, which fires the selection listener and thus
			// switchChart; with currentLevel 3 the fourth visible row gets selected. An empty
			// table gets switchChart directly so the chart shows the no-selection placeholder.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					getHints().setResults(currentResults);

					if (currentModel.getRowCount() > 0)
					{
						int rowToSelect = 0;
						if (currentLevel >= 0)
							rowToSelect = currentLevel;
						currentTable.getSelectionModel().setSelectionInterval(rowToSelect, rowToSelect);
					}
					else
						switchChart();

					currentTable.requestFocusInWindow();
				}
			});
			// Enabled only now, when currentModel exists for switchDisplayType.
			toggleShowDiff.setEnabled(true);
			toggleShowSum.setEnabled(true);
		}
		else
		{
			currentModel = null;
			currentResults = null;
			currentTable = null;
		}

		panelContent.invalidate();
		panelContent.revalidate();
		panelContent.repaint();
	}

	JPanel getProgressPanel()
	{
		return panelProgress;
	}

	/**
	 * Needs currentTable to be set. No selection or several selected rows show placeholders;
	 * exactly one row draws its histogram. The view index is turned into a model index because
	 * sorting reorders rows: after sorting, view row 0 may be model row 5, and 5 is what Histogram
	 * and synchronizeLevel receive. lblStatus is added again each time since removeAll took it
	 * out.
	 */
	private void switchChart()
	{
		panelChart.removeAll();

		int selRows = currentTable.getSelectedRowCount();
		if (0 == selRows)
			panelChart.add(ControlsFactory.createNoSelectionComponent(), BorderLayout.CENTER);
		else if (selRows > 1)
			panelChart.add(ControlsFactory.createMultipleSelectionComponent(), BorderLayout.CENTER);
		else
		{
			int selRow = currentTable.getSelectedRow();
			selRow = currentTable.convertRowIndexToModel(selRow);
			panelChart.add(Histogram.create(selRow, currentResults, toggleShowDiff.isSelected(), getHints(), calculator.getLatestSums()), BorderLayout.CENTER);
			synchronizeLevel(selRow);
		}

		panelChart.add(lblStatus, BorderLayout.SOUTH);
		panelChart.invalidate();
		panelChart.revalidate();
		panelChart.repaint();
	}

	HistoryCalculator getHistoryCalculator()
	{
		return calculator;
	}

	/**
	 * The same hint set is used when results arrive and for every histogram, so both views of a
	 * component agree.
	 */
	private SimulationEstimatesHints getHints()
	{
		if (useSegmentationFilter)
			return SimulationEstimatesHints.getSegmentationHints();
		return SimulationEstimatesHints.getOverviewHints();
	}

	/**
	 * level is a model row index; it is bounds-checked against the row count, turned into a view
	 * row, selected and scrolled into view, and the selection change rebuilds the chart.
	 */
	@Override
	protected void onLevelSynchronization(int level)
	{
		if (null != currentTable && level >= 0 && level < currentTable.getRowCount())
		{
			int row = currentTable.convertRowIndexToView(level);
			currentTable.getSelectionModel().setSelectionInterval(row, row);
			Rectangle rect = currentTable.getCellRect(row, 0, true);
			currentTable.scrollRectToVisible(rect);
		}
	}
}
