/*
 * Edits and renders table cells as integer spinners bounded to -1000..1000, where each row index
 * is a level in the EstimatesManager range table. The editor reuses one model whose change
 * listener writes the new bound back as a min/max range for the level being edited. The renderer
 * builds a fresh model on every paint, so rendering never touches that range table. The level is
 * set when editing starts and reset to -1 when editing stops or is cancelled.
 */
package com.cyleno.history.ui.estimates;

import com.cyleno.history.impl.EstimatesManager;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.openide.util.Utilities;

/**
 * Implements cell editor and renderer displaying numeric spinners.
 *
 */
class SpinnerCellEditor extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

	/**
	 * True when this editor's value is the lower bound of a level's range; false when it is the
	 * upper bound.
	 */
	private final boolean isMinEditor;
	private final SpinnerNumberModel model; 
	private int level;
	private boolean showingSums;

	public SpinnerCellEditor(boolean isMinEditor) {
		showingSums = false;
		this.isMinEditor = isMinEditor;
		model = new SpinnerNumberModel(1, -1000, 1000, 1);
		model.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateValues();
			}					
		});
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, int row, int column) {
		// The level is set before the value so that any change event raised here targets this row.
		this.level = row;
		model.setValue(((Integer) value).intValue());

		JSpinner spinner = createSpinner(model, table, row);
		return wrap(spinner, table, true);
	}

	@Override
	public Object getCellEditorValue() {
		return null == model ? null : model.getValue();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// SpinnerNumberModel throws IllegalArgumentException when its value lies outside its
		// bounds, so a stored 1500 is shown as 1000, and a non-Integer value is shown as 0.
		int num = value instanceof Integer ? ((Integer) value).intValue() : 0;
		num = Math.max(num, -1000);
		num = Math.min(num, 1000);
		SpinnerNumberModel mdl = new SpinnerNumberModel(num, -1000, 1000, 1);	
		
		JSpinner spinner = createSpinner(mdl, table, row);

		if (!table.isCellEditable(row, column)) {
			spinner.setEnabled(false);
		}
		return wrap(spinner, table, isSelected);
	}

	private JSpinner createSpinner(SpinnerNumberModel model, JTable table, int level) {

		JSpinner res = new JSpinner(model);
		res.setOpaque(true);
		if (Utilities.isMac()) {
			res.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		} else {
			res.setBorder(BorderFactory.createLineBorder(table.getGridColor(), 1));
		}

		DiffAndSumFormatterFactory formatterFactory = new DiffAndSumFormatterFactory();
		// showingSums is read here, so setShowSums only affects spinners created afterwards.
		formatterFactory.setShowSum(showingSums);
		formatterFactory.setLatestSum(EstimatesManager.getDefault().getHistoryCalculator().getLatestSums().getSum(level));
		
		((JSpinner.NumberEditor) res.getEditor()).getTextField().setFormatterFactory(formatterFactory);
		return res;
	}

	private JComponent wrap(JSpinner spinner, JTable table, boolean isSelected) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(spinner, BorderLayout.CENTER);

		if (Utilities.isMac()) {
			spinner.setBackground(isSelected ? table.getSelectionBackground() : com.cyleno.ui.impl.Utilities.getControlBackground());
		} else {
			panel.setBorder(BorderFactory.createLineBorder(isSelected ? table.getSelectionBackground() : com.cyleno.ui.impl.Utilities.getControlBackground(), 5));
		}
		return panel;
	}

	private void updateValues() {
		EstimatesManager em = EstimatesManager.getDefault();
		
		// Skips updates when no edit is active (level -1) or when the row lies beyond the
		// manager's depth.
		if (level >= em.getDepth() || level < 0) {
			return;
		}
		int newValue = model.getNumber().intValue();

		// Keeps min <= max. For example, if the min editor sets 5 while max is 3, the range
		// becomes (5, 5).
		int oppositeValue = isMinEditor ? em.getMaxDiff(level) : em.getMinDiff(level);

		if (isMinEditor) {
			oppositeValue = Math.max(newValue, oppositeValue); 
			em.setRange(level, newValue, oppositeValue);
		} else {
			oppositeValue = Math.min(newValue, oppositeValue); 
			em.setRange(level, oppositeValue, newValue);			
		}
	}
	
	void setShowSums(boolean sums) {
		showingSums = sums;		
	}
	
	@Override
	public void cancelCellEditing() {
		super.cancelCellEditing();
		level = -1;
	}

	@Override
	public boolean stopCellEditing() {
		boolean res = super.stopCellEditing();
		if (res) {
			level = -1;
		}
		return res;
	}
}
