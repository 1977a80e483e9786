/*
 * Table that is both a drag source and a drop target for stocks. A drag started on a selected row
 * carries the stock chosen in the linked recap panel. A stock handed to onStockSelected is added
 * to the host frame.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.commons.display.StockDropListener;
import com.garverel.axialfinance.commons.display.StockListener;
import com.garverel.axialfinance.commons.display.StockTransferable;
import com.garverel.stocksmanager.model.Stock;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;

import javax.swing.JTable;

public class DraggableTable extends JTable implements DragGestureListener, StockListener {

	private DynamicTabFrame host;
	private AbstractRecapTablePanel stockSource;

	public DraggableTable(DynamicTabFrame host, AbstractRecapTablePanel stockSource) {
		super();
		this.setFillsViewportHeight(true);
		this.host = host;
		this.stockSource = stockSource;

		// ajout du drop dans la table
		@SuppressWarnings("unused")
		DropTarget dropTarget = new DropTarget(this, new StockDropListener(this));

		// The recognizer accepts move gestures only and sends them back to dragGestureRecognized
		// on this same object.
		DragSource dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);

	}

	/**
	 * DnD {@inheritDoc}
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {

		// getSelectedRow gives -1 when nothing is selected, so no drag starts then. A held Ctrl
		// key also stops the drag.
		if (this.getSelectedRow() >= 0) {

			Stock stock = stockSource.getSelectedStock();
			StockTransferable transferable = new StockTransferable(stock);

			// ctrl_down
			if (!dge.getTriggerEvent().isControlDown()) {
				dge.startDrag(DragSource.DefaultMoveDrop, transferable);
			}

		}

	}

	/**
	 * DnD {@inheritDoc}
	 */
	public void onStockSelected(Stock stock) {
		host.addStock(stock);
	}
}
