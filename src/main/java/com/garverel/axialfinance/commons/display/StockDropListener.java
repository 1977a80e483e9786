/*
 * Drop-target listener that turns a dropped Stock into a call to StockListener.onStockSelected.
 * Any drag entering the target is accepted as a move. On drop, only the local-object flavour for
 * Stock is taken, and other flavours are rejected. The stock is then fetched again by id, from
 * StockRepository when StockClassifier does not treat the id as unbounded and from
 * CaltarexInstrumentCache when it does.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.persistence.CaltarexInstrumentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Stock;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StockDropListener implements DropTargetListener {

	private Logger logger = Logger.getLogger(getClass().getName());

	private StockListener handler;

	public StockDropListener(StockListener handler) {
		this.handler = handler;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		dtde.acceptDrag(DnDConstants.ACTION_MOVE);
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		Transferable transferable = dtde.getTransferable();

		try {
			if (transferable.isDataFlavorSupported(ObjectTransferable.localObjectFlavor(Stock.class))) {
				Stock stock = (Stock) transferable.getTransferData(ObjectTransferable.localObjectFlavor(Stock.class));
				// When the transfer value is null, nothing further is done with the drop.
				if (stock != null) {
					long stockId = stock.getId();
					if(! StockClassifier.isUnboundedId(stockId)) {
						// The fetched stock replaces the dragged one. Whichever lookup runs, its
						// result, null included, is what onStockSelected receives.
						stock = StockRepository.getInstance().getStockById(stockId);
					} else {
						// Cherche l'instrument dans le cache
						stock = CaltarexInstrumentCache.getInstance().getStock(stockId);
						
						if(stock != null) {
							// The stock found is put back into the instrument cache with the flag
							// set to true. What that flag means is decided inside
							// CaltarexInstrumentCache.
							CaltarexInstrumentCache.getInstance().putStock(stock, true);
						}
					}
					// succès du drag & drop
					dtde.acceptDrop(DnDConstants.ACTION_MOVE);

					// Exécuter l'action
					handler.onStockSelected(stock);

					// fin de l'opération
					dtde.getDropTargetContext().dropComplete(true);
				}
			} else {
				dtde.rejectDrop();
			}
		} catch (Exception ex) {
			// Any exception, including one thrown by the handler, ends the drop as failed.
			logger.log(Level.WARNING, "Echec du drag and drop", ex);
			dtde.getDropTargetContext().dropComplete(false);
		}
	}
}
