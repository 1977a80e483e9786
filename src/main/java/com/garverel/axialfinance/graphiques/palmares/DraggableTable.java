/*
 * A JXTable that is both a drag source and a drop target. Dragging the selected row exports that
 * row's Stock in a StockTransferable. Dropping an object of the local Strategy2 flavour accepts
 * the drop and hands the strategy to the registered ActionListener as the source of an ActionEvent
 * with command "dropped.object". Drops of any other flavour are rejected.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.commons.display.ColumnVisibilityButton;
import com.garverel.axialfinance.commons.display.StockTransferable;
import com.garverel.axialfinance.commons.display.ObjectTransferable;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jdesktop.swingx.JXTable;

public class DraggableTable extends JXTable implements DropTargetListener, DragGestureListener{

    private ActionListener actionListener;
    
    public DraggableTable(AbstractTableModel model) {
        super(model);
        setColumnControl(new ColumnVisibilityButton(this));        
        
        // Constructing the DropTarget with this component registers the table as its drop target,
        // so the local variable is not needed afterwards.
        final DropTarget dropTarget = new DropTarget(this, this);
        
        // Create the drag source.
        DragSource dragSource = new DragSource();

        // Connecte avec le listener.
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);        
    }
    
    /**
     * Only one listener is kept, and a later call replaces the earlier one; with null, drops are
     * still accepted but nothing is forwarded.
     */
    public void setActionListener(ActionListener actionListener)
    {
        this.actionListener = actionListener;
    }

    // MARK: DragGestureListener
    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        // The selection is a view index; with sorting or filtering active it must be mapped to the
        // model index before reading the recaps, and -1 (no selection) is kept unconverted and
        // fails the bounds check below.
        int row = this.getSelectedRow() < 0 ? -1 : this.convertRowIndexToModel(this.getSelectedRow());
        // The cast requires the table's model to be a RecapTableModel2, and the row index is
        // checked against its recap list before use.
        List<Recap> recaps = ((RecapTableModel2) this.getModel()).getRecaps();
        
        if (row >= 0 && row < recaps.size()) {
            Stock item = recaps.get(row).getStock();
            
            StockTransferable t = new StockTransferable(item);

            // The drag starts with the default move cursor and carries only the Stock, not the
            // whole Recap.
            event.startDrag(DragSource.DefaultMoveDrop, t);
        }
    }

    // MARK: DropTargetListener
    
    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
        // Every drag is accepted as a move on entry, whatever its data; the flavour is only
        // checked in drop.
        dtde.acceptDrag(DnDConstants.ACTION_MOVE);
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        try {
            Transferable tr = dtde.getTransferable();
            // The drop is accepted before the data is read, so a read failure below ends in
            // rejectDrop after acceptDrop.
            if (tr.isDataFlavorSupported(ObjectTransferable.localObjectFlavor(Strategy2.class))) {
                dtde.acceptDrop(DnDConstants.ACTION_MOVE);
                
                Strategy2 m = (Strategy2) tr.getTransferData(ObjectTransferable.localObjectFlavor(Strategy2.class));
                
                if (actionListener != null)
                    actionListener.actionPerformed(new ActionEvent(m, 0, "dropped.object"));
                
                // Completion is reported only after the listener has run synchronously on the
                // drop.
                dtde.getDropTargetContext().dropComplete(true);
            } else {
                dtde.rejectDrop();
            }
        } catch (IOException | UnsupportedFlavorException ex) {
            ex.printStackTrace();
            dtde.rejectDrop();
        }
    }
    
}
