/*
 * Base table model for overview tables whose rows follow a shared draw table model: it reports
 * that model's row count and draws and re-fires its change events with itself as the source, so
 * views of both stay in step.
 */
package com.cyleno.history.ui;

import com.cyleno.core.api.wn.Draw;
import com.cyleno.history.api.HistoryCalculator;
import com.cyleno.ui.impl.ExtendedTableModel;
import com.cyleno.wn.ui.DrawTableModel;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

abstract class AbstractOverviewTableModel extends ExtendedTableModel {

	protected final HistoryCalculator calculator;
	protected final DrawTableModel drawsModel;

	protected AbstractOverviewTableModel(HistoryCalculator calculator, DrawTableModel drawsModel) {
		this.calculator = calculator;
		this.drawsModel = drawsModel;
		drawsModel.addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				TableModelEvent newE = new TableModelEvent(AbstractOverviewTableModel.this, 
						e.getFirstRow(), e.getLastRow(), 
						e.getColumn(), e.getType());
				fireTableChanged(newE);
				// fire change on preceeding row
				int firstRow = e.getFirstRow() > 0 ? e.getFirstRow() -1 : e.getFirstRow();
				fireTableRowsUpdated(firstRow, e.getLastRow());
			}
		});
	}

	public final boolean isColumnResizable(int columnIndex) {
		return true;
	}
	
	@Override
	public final int getRowCount() {
		return drawsModel.getRowCount();
	}

	final Draw getDrawAt(int rowIndex) {
		return drawsModel.getDrawAt(rowIndex);
	}

}
