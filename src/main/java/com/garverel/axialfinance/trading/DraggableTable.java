/*
 * Table over a SignalTableModel whose rows can be dragged out as a move. A default gesture
 * recognizer registered on the table calls dragGestureRecognized, which wraps the selected Signal3
 * or Strategy2 row in an ObjectTransferable keyed by that row's class.
 */
package com.garverel.axialfinance.trading;

import com.garverel.axialfinance.commons.display.ObjectTransferable;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal3;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;

import javax.swing.JTable;

public class DraggableTable extends JTable implements DragGestureListener {
    private SignalTableModel model;

    public DraggableTable(SignalTableModel model) {
        this.model = model;
        this.setModel(model);
        DragSource dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent event) {
        // The selected view index is passed straight to the model as a row index.
        Object row = this.model.getRow(this.getSelectedRow());
        // Rows of any other type start no drag.
        if (row instanceof Signal3) {
            event.startDrag(DragSource.DefaultMoveDrop, new ObjectTransferable(Signal3.class, (Signal3) row));
        } else if (row instanceof Strategy2) {
            event.startDrag(DragSource.DefaultMoveDrop, new ObjectTransferable(Strategy2.class, (Strategy2) row));
        }
    }
}
