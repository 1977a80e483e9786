/*
 * Wires a stock table for drag and drop. A drag gesture on a selected stock row packages that
 * stock together with the owning tab's id. A drop onto the table either reorders stocks within the
 * same tab or adds a stock that comes from elsewhere. While a drag from the same tab is over the
 * table, the owner highlights the row under the cursor and clears the highlight on exit.
 * dragOriginHash is set when a gesture starts here and checked in onStockSelected, so a selection
 * that arrives after such a gesture does not add the stock.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.display.ObjectTransferable;
import com.garverel.axialfinance.commons.display.StockDropListener;
import com.garverel.axialfinance.commons.display.StockListener;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;

import java.awt.Point;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Reads drag and drop events
 */
public class StockDragDropHandler implements StockListener, DragGestureListener  
{
	protected DynamicTabFrame owner;
	protected JTable table;
	/**
	 * -1 means no gesture is pending. It is set to this handler's hashCode when a drag gesture
	 * begins and reset after each onStockSelected call.
	 */
	protected int dragOriginHash = -1;
	private DragSource dragSource;
	
	public StockDragDropHandler(final DynamicTabFrame dynamicTabFrame, final JTable table)
	{
		this.owner = dynamicTabFrame;
		this.table = table;
		new DropTarget(table, new StockDropListener(this));
		dragSource = new DragSource();
		dragSource.createDefaultDragGestureRecognizer(this.table, DnDConstants.ACTION_MOVE, this);
		new DropTarget(table, new DropTargetAdapter(){
			
			public void dragOver(final DropTargetDragEvent event) 
			{
				try 
				{
					if(event.getTransferable().isDataFlavorSupported(ObjectTransferable.localObjectFlavor(Stock.class)) &&
							event.getTransferable().isDataFlavorSupported(ObjectTransferable.FRAME_FLAVOR))
					{
						int frameId= (Integer)event.getTransferable().getTransferData(ObjectTransferable.FRAME_FLAVOR);
						// Highlighting applies only to drags started in this same tab, where a
						// drop means a reorder.
						if(frameId == owner.getTab().getId())
						{
							int y = (int)event.getLocation().getY();
							final Stock stock = stockAtY(y);
							if(stock != null)
							{
								owner.highlightStock(stock);
							}else
							{
								owner.highlightStock(null);
							}
						}
					}
				} 
				catch (UnsupportedFlavorException e) 
				{
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}

			public void dragExit(DropTargetEvent event) 
			{
				owner.highlightStock(null);
			}

			public void drop(final DropTargetDropEvent dropTargetDropEvent) 
			{
				if(!dropTargetDropEvent.getTransferable().isDataFlavorSupported(ObjectTransferable.localObjectFlavor(Stock.class)))
				{
					return;
				}
				try 
				{
					final Stock stock = (Stock) dropTargetDropEvent.getTransferable().getTransferData(
							ObjectTransferable.localObjectFlavor(Stock.class));
					// Stays -1 when the transferable carries no frame flavor. Unless this tab's id
					// is -1, the stock is then added rather than moved.
					int sourceTabId = -1;
					if(dropTargetDropEvent.getTransferable().isDataFlavorSupported(ObjectTransferable.FRAME_FLAVOR))
					{
						sourceTabId = (Integer) dropTargetDropEvent.getTransferable().getTransferData(ObjectTransferable.FRAME_FLAVOR);
					}
					if( sourceTabId == owner.getTab().getId())
					{
						int y = (int)dropTargetDropEvent.getLocation().getY();
						final Stock stockOrigin= stockAtY(y);
						// A drop onto no row, or onto the dragged stock itself, changes nothing.
						// Otherwise moveStock receives the dragged stock and the stock under the
						// drop point.
						if(stockOrigin != null && stockOrigin.getId() != stock.getId())
						{
							owner.moveStock(stock, stockOrigin);
						}
					}else
					{
						owner.addStock(stock);
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			
		});
	}

	public void dragGestureRecognized(final DragGestureEvent dragGestureEvent) 
	{
		// Set before any check, so even a gesture that is rejected below marks the next
		// onStockSelected call as starting here.
		dragOriginHash = hashCode();
		if(this.table.getSelectedRow() < 0)
		{
			return;
		}

		//no drag on the icon columns
		int indexColonne = this.table.convertColumnIndexToModel(this.table.getSelectedColumn());
		Class<?> c = this.table.getModel().getColumnClass(indexColonne);
		if(Icon.class.isAssignableFrom(c))
		{
			return;
		}
		int indexRow = this.table.convertRowIndexToModel(this.table.getSelectedRow());
		final List<? extends Recap> recaps = ((RecapTableModel)this.table.getModel()).getRecaps();
		if(indexRow < 0 || indexRow >= recaps.size())
		{
			return;
		}
		final Stock selectedStock = recaps.get(indexRow).getStock();
		// Stocks with id 0 cannot be dragged. The tab id placed in the transferable is the value
		// that dragOver and drop compare against.
		if(selectedStock.getId() != 0l)
		{
			// Both branches send the same transferable. On the commodities platform the drag
			// starts through this handler's DragSource, and otherwise through the gesture event.
			if(PlatformInfo.isCommodities()) 
			{
				ObjectTransferable transdata = new ObjectTransferable<Stock>(Stock.class, selectedStock, owner.getTab().getId());
				dragSource.startDrag(dragGestureEvent, DragSource.DefaultMoveDrop, transdata, null);
			} 
			else 
			{
				ObjectTransferable transdata = new ObjectTransferable<Stock>(Stock.class, selectedStock, owner.getTab().getId());
				dragGestureEvent.startDrag(DragSource.DefaultMoveDrop, transdata);
			}
		}
	}

	@Override
	public void onStockSelected(Stock stock) 
	{
		if(dragOriginHash != hashCode())
		{
			this.owner.addStock(stock);
		}
		dragOriginHash = -1;
	}

	/**
	 * Maps a y pixel to the view row under it, then to the model list index.
	 */
	private Stock stockAtY(final int y){
		// The table model must be a RecapTableModel. x is fixed at 0 because only the row matters,
		// and a y below the last row yields null.
		final List<? extends Recap> recaps = ((RecapTableModel)this.table.getModel()).getRecaps();
		final int viewRow = this.table.rowAtPoint(new Point(0, y));
		if(viewRow < 0)
		{
			return null;
		}
		int selectedIndex = this.table.convertRowIndexToModel(viewRow);
		if(selectedIndex < 0 || selectedIndex >= recaps.size())
		{
			return null;
		}
		return recaps.get(selectedIndex).getStock();
	}
}
