/*
 * Builds a history overview panel in which a main results table and a table of draws sit side by
 * side in one grid, with the main table's row order taken from the draw table's sorter. Subclasses
 * supply the main model and their own toolbar controls. The constructor builds the draw model and
 * sorter, then the main model and table, then the grid and options, and finally maps the sort
 * order to preferences. Selecting a single row publishes that draw and its ticket to the enclosing
 * TopComponent. A Details toggle swaps the grid for a split pane with a detail view.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.Ticket;
import com.cyleno.core.api.TicketNumbers;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.core.api.wn.DrawFilter;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.history.impl.ApiAccessor;
import com.cyleno.predictor.api.PredictorOutput;
import com.cyleno.predictor.support.PredictionsCache;
import com.cyleno.ui.api.ControlsFactory;
import com.cyleno.ui.api.ExportsSupport;
import com.cyleno.ui.impl.ExtendedTable;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.ui.impl.Utilities;
import com.cyleno.wn.WinningNumbersImpl;
import com.cyleno.wn.ui.DrawTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.TableCellRenderer;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.NbBundle;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.windows.TopComponent;

abstract class AbstractOverviewSubComponent extends AbstractSubComponent {

	private final JScrollPane scrollMain;
	protected final ExtendedTable tableMain;
	protected final AbstractOverviewTableModel modelMain;

	private final ExtendedTable tableDraws;
	protected final DrawTableModel modelDraws;
	private final JComponent options;
	private JToggleButton toggleDetails;
	/**
	 * Non-null only while the split pane is shown; toggleDetails uses it as its on/off state
	 * rather than the button's state.
	 */
	private JComponent details;
	/**
	 * The what-if draw last passed to setWhatIf, kept so it can be removed from the draw model
	 * when null arrives.
	 */
	private Draw whatIfDraw;
	private final DrawFilter drawFilter;

	protected AbstractOverviewSubComponent(HistoryCalculator calculator,
			DrawFilter drawFilter, boolean registerWhatIf) {
		super(calculator, registerWhatIf);
		this.drawFilter = drawFilter;

		// The returned instance is discarded.
		WinningNumbersImpl.getInstance();
		this.modelDraws = DrawTableModel.createSimpleModel(calculator.getTicketConfig(), ApiAccessor.DEFAULT.getDraws(calculator));
		this.tableDraws = new ExtendedTable(modelDraws);
		// TicketNumbers cells use the draw table's String renderer.
		tableDraws.setDefaultRenderer(TicketNumbers.class, tableDraws.getDefaultRenderer(String.class));

		RowSorter<DrawTableModel> sorter = DrawTableModel.createRowSorter(modelDraws);
		// A re-sort of the draws fires a full data change on the main model, because the main
		// table takes its row order from the draw table.
		sorter.addRowSorterListener(new RowSorterListener() {
			@Override
			public void sorterChanged(RowSorterEvent e) {
				modelMain.fireTableDataChanged();
			}
		});
		tableDraws.setRowSorter(sorter);

		this.modelMain = createMainModel(calculator, modelDraws);
		// The default table delegates row conversion to tableDraws, which has already been
		// assigned at this point.
		this.tableMain = createTable(modelMain);
		tableMain.getTableHeader().setReorderingAllowed(false);
		tableMain.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events during a drag, so the lookup is rebuilt once per final
				// selection.
				if (e.getValueIsAdjusting()) {
					return;
				}
				updateSelectedDraws();
			}
		});
		this.scrollMain = Utilities.createGrid(tableMain,tableDraws);
		scrollMain.setBorder(BorderFactory.createEmptyBorder());
		ExportsSupport.makeExportable(NbBundle.getMessage(AbstractOverviewSubComponent.class, "Export_HISTORY_OVERVIEW"), tableMain);
		add(scrollMain, BorderLayout.CENTER);
		this.options = createOptions();
		// The draw table's sort order is stored under "sort-order"; removeNotify writes it back.
		prefsMapper.map("sort-order", tableDraws);
	}

	@Override
	public JComponent getOptions() {
		return options;
	}
	
	/**
	 * A null draw removes the previously added what-if draw, if there was one. A non-null draw is
	 * added or replaces an existing one. Either way, the field tracks it for the next call.
	 */
	@Override
	protected void setWhatIf(Draw d) {
		if(null == d) {
			if(null != whatIfDraw) {
				modelDraws.remove(whatIfDraw);
			}
		} else {
			modelDraws.addOrReplace(d);
		}
		whatIfDraw = d;
	}

	private JComponent createOptions() {
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setFocusable(false);
		toolbar.setBorder(BorderFactory.createEmptyBorder());
		toolbar.setBorderPainted(false);

		// Subclass controls come first, and the Details button is appended after them.
		initOptions(toolbar);

		toggleDetails = new JToggleButton(NbBundle.getMessage(AbstractOverviewSubComponent.class, "Btn_DETAILS"));
		toolbar.add(toggleDetails);
		// Fires on both selection and deselection; each event flips the view.
		toggleDetails.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				toggleDetails();
			}
		});

		if (Utilities.isAquaLaF()) {
			toolbar.setOpaque(false);
		}

		return toolbar;
	}

	/**
	 * Removes every child and re-adds either the bare grid or a split pane holding that same grid
	 * above the detail view.
	 */
	private void toggleDetails() {
		removeAll();
		if (null != details) {
			add(scrollMain, BorderLayout.CENTER);
			details = null;
		} else {
			JSplitPane split = ControlsFactory.createSplitPane(JSplitPane.VERTICAL_SPLIT, "HistorySummary");
			split.setBorder(BorderFactory.createEmptyBorder());
			split.setLeftComponent(scrollMain);
			split.setRightComponent(HistoryDetailsComponent.create(tableMain,tableDraws,calculator));
			details = split;
			add(details, BorderLayout.CENTER);
			// With exactly one row selected, scrolls it back into view once the grid has shrunk
			// into the split's upper half. The scroll is deferred so the cell rectangle is
			// measured after revalidation.
			if (tableMain.getSelectedRowCount() == 1) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						int selRow = tableMain.getSelectedRow();
						if (selRow < 0) {
							return;
						}
						Rectangle rect = tableMain.getCellRect(selRow, 0, true);
						if (null == rect) {
							return;
						}
						tableMain.scrollRectToVisible(rect);
					}
				});
			}
		}
		// Forces relayout and repaint after the child swap.
		invalidate();
		revalidate();
		repaint();
	}

	/**
	 * Creates model for main table. Is called from constructor, so
	 * implementations must take care that fields are initialized!
	 */
	protected abstract AbstractOverviewTableModel createMainModel(HistoryCalculator calculator, DrawTableModel drawsModel);

	/**
	 * Called from the constructor through createOptions, so the same field-initialisation caveat
	 * as createMainModel applies.
	 */
	protected abstract void initOptions(JToolBar toolbar);
	
	/**
	 * The returned table has no sorter of its own. It converts view and model rows through
	 * tableDraws, so row i in both tables refers to the same draw.
	 */
	protected ExtendedTable createTable(ExtendedTableModel modelMain) {
		return new ExtendedTable(modelMain) {
			@Override
			public int convertRowIndexToModel(int viewRowIndex) {
				return tableDraws.convertRowIndexToModel(viewRowIndex);
			}
			
			@Override
			public int convertRowIndexToView(int modelRowIndex) {
				return tableDraws.convertRowIndexToView(modelRowIndex);
			}
			
			/**
			 * Hooks the prediction cache if possible
			 */
			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				// The cache-backed decoration applies only to prediction draws. Its key is built
				// from the model column and the main model.
				PredictionsCache cache = PredictionSupport.getCache();
				Component res = super.prepareRenderer(renderer, row, column);
				if(! cache.isAvailable()) {
					return res;
				}
				// only for predictions
				row = convertRowIndexToModel(row);
				Draw d = modelDraws.getDrawAt(row);
				if(PredictionsCache.isPredictionDraw(d)) {
					column = convertColumnIndexToModel(column);
					int key = PredictionSupport.createKey(column, modelMain);
					res = cache.prepareRenderer(res, key);
				}
				return res;
			}
			
			/**
			 * Supplies prediction details
			 */
			@Override
			public String getToolTipText(MouseEvent e) {
				PredictionsCache cache = PredictionSupport.getCache();
				if(! cache.isAvailable()) {
					return super.getToolTipText(e);
				}
				Point p = e.getPoint();
				int row = rowAtPoint(p);
				if(row < 0) {
					return super.getToolTipText(e);
				}
				row = convertRowIndexToModel(row);
				Draw d = modelDraws.getDrawAt(row);
				if(! PredictionsCache.isPredictionDraw(d)) {
					return super.getToolTipText(e);
				}
				int column = columnAtPoint(p);
				if(column < 0) {
					return super.getToolTipText(e);
				}
				column = convertColumnIndexToModel(column);
				int key = PredictionSupport.createKey(column, modelMain);
				PredictorOutput output = cache.getValue(key);
				if(null == output) {
					return super.getToolTipText(e);
				}
				Object details = output.getDetails();
				if(null == details) {
					return super.getToolTipText(e);
				}
				return details.toString();			
			}};
	}

	/**
	 * Builds a fresh lookup that always holds the filter, calculator and ticket config. The draw
	 * and ticket are added only when exactly one row is selected and it lies within the draw
	 * table's row count. The view row is converted through tableDraws because the main table
	 * mirrors its order.
	 */
	private void updateSelectedDraws() {
		InstanceContent ic = new InstanceContent();
		ic.add(drawFilter);
		ic.add(calculator);
		ic.add(calculator.getTicketConfig());
		int selRow = -1;
		int selRowCount = tableMain.getSelectedRowCount();
		if (selRowCount == 1) {
			selRow = tableMain.getSelectedRow();
			if (selRow >= 0 && selRow < tableDraws.getRowCount()) {
				selRow = tableDraws.convertRowIndexToModel(selRow);
				Draw d = modelDraws.getDrawAt(selRow);
				if (null != d) {
					ic.add(d);
				}
				Ticket t = modelDraws.getTicketAt(selRow);
				if (null != t) {
					ic.add(t);
				}
			}
		}
		//pass lookup
		TopComponent tc = (TopComponent)SwingUtilities.getAncestorOfClass(TopComponent.class, this);
		if(null != tc) {
			// Replaces the activated nodes with one leaf node carrying the lookup. If the panel is
			// not inside a TopComponent, nothing is published.
			tc.setActivatedNodes(new Node[]{new AbstractNode(Children.LEAF, new AbstractLookup(ic))});
		}
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		// Persists the mapped preferences, including the draw sort order.
		prefsMapper.store();
	}}
