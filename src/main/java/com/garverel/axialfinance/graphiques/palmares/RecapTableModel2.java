/*
 * Base table model whose rows are the recaps of an attached ChartDataModel; subclasses supply the
 * columns and cell values.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.streaming.Recap;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

public abstract class RecapTableModel2 extends AbstractTableModel {
	protected Logger logger;
	protected ChartDataModel source;

	public RecapTableModel2() {
		logger = Logger.getLogger(getClass().getName());
	}

	public void setSource(ChartDataModel source) {
		this.source = source;
	}

	/**
	 * Without a source, returns a new empty list; otherwise returns the source's list.
	 */
	public List<Recap> getRecaps() {
		return source != null ? source.getSynchronizedRecaps() : new ArrayList<>();
	}

	public int getRowCount() {
		// Zero rows when no source is set or its recap list is null.
		if (source == null || source.getSynchronizedRecaps() == null) {
			return 0;
		} else {
			return source.getSynchronizedRecaps().size();
		}

	}
}
