/*
 * Swing panel that shows the chosen indicator wrappers in a two-column table: the label, and a
 * narrow column that shows a help icon on the hovered row and removes the selected entry when
 * pressed. Row indexes look up into the panel's own list, so removals and drag reorders edit that
 * list and then fire a full data change. Every outcome goes to a single ActionListener as a
 * command string, with the wrapper, the dropped Indicator or the panel itself as the event source.
 * Dropping an Indicator from outside only forwards it to the listener.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.ObjectTransferable;
import com.garverel.axialfinance.graphiques.commons.Association;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.events.KeyActionListener;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class IndicatorListPanel extends JPanel {
    
    /**
     * Row index i of the table is read as indicators.get(i), so this list must keep the same order
     * as the model's rows; setIndicators replaces it.
     */
    private List<IndicatorWrapper>      indicators;
    private DataTable<IndicatorWrapper> table;
    private DataTableModel<IndicatorWrapper> model;
    private ActionListener              listener;
    /**
     * Set by the drop handler when a wrapper is dropped, read by dragDropEnd on the source side,
     * then cleared there.
     */
    private IndicatorWrapper            droppedIndicator;

    
    public IndicatorListPanel() {
        indicators = new ArrayList<>();
        setOpaque(false);
        setLayout(new MigLayout("wrap 1, ins 0, fill, gapy 0.5r"));
        JLabel label = new JLabel(Messages.get("lib.selected.indicators") + " :");
        add(label);
        // The icon column's getter reads the table field when it is called, not when it is built,
        // so it works even though table is assigned only after the model.
        model = new DataTableModel<IndicatorWrapper>(
                new Column2<IndicatorWrapper>().setLocalizedTitle("word.indics").setWidth(250)
                        .setValueGetter(IndicatorWrapper::getLabel),
                // for the button
                new Column2<IndicatorWrapper>().setTitle("").setWidth(20).setMinWidth(20).setMaxWidth(20)
                        .setColumnClass(javax.swing.Icon.class)
                        .setValueGetter((BiFunction<Integer, IndicatorWrapper, Object>) (row, ind) ->
                        row.intValue() == table.getHoveredRow() 
                                ? Icons.helpIcon.getIcon() : "")
        );
        table = new DataTable<IndicatorWrapper>();
        table.configure(model);
        table.setRowHeight(18);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setTableHeader(null);
        table.setShowVerticalLines(false);
        table.getColumnModel().setColumnMargin(0);
        table.setColumnControlVisible(false);
        // Adjusting events are skipped, so a drag-select sends one "set.indicateur" for the final
        // row rather than one per row passed.
        table.getSelectionModel().addListSelectionListener(e -> {
            if (e.getValueIsAdjusting()) return;
            ListSelectionModel source = (ListSelectionModel) e.getSource();
            if (!source.isSelectionEmpty()) {
                int index = table.getSelectedRow();
                IndicatorWrapper ind = indicators.get(index);
                if (listener != null) {
                    listener.actionPerformed(
                            new ActionEvent(ind, 0, "set.indicateur"));
                }
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int[] cols = table.getSelectedColumns();
                // Column 1 is the icon column, so pressing it acts as the remove button for the
                // selected row.
                if (cols.length > 0 && cols[0] == 1) {
                    removeSelected();
                }
            }
        });
        table.addKeyListener(new KeyActionListener(KeyEvent.VK_DELETE, 
                e -> removeSelected()));
        // drag and drop feature //----------------------------------------
        DragSourceAdapter dragSrcAdapter = new DragSourceAdapter() {
            @Override
            public void dragDropEnd(DragSourceDropEvent dsde) {
                int row = table.getSelectedRow();
                int targetRow = rowAt(dsde);
                // The move runs only if the drop succeeded, the dropped object was a wrapper, and
                // the release point is over this table.
                if (dsde.getDropSuccess() && droppedIndicator != null
                        && isOverTable(dsde.getLocation())) {
                    moveIndicator(droppedIndicator, row, targetRow);
                }
                // Cleared in every case so a later drop of another flavor cannot reuse a stale
                // wrapper.
                droppedIndicator = null;
            }
        };
        DropTargetAdapter dropAdapter = new DropTargetAdapter() {
            @Override
            public void dragEnter(DropTargetDragEvent e) {
                // Any drag entering the table is accepted as a move; the flavor is checked only at
                // drop time.
                e.acceptDrag(DnDConstants.ACTION_MOVE);
            }
            @Override
            public void drop(DropTargetDropEvent event) {
                try {
                    Transferable t = event.getTransferable();
                    if (t.isDataFlavorSupported(
                            ObjectTransferable.localObjectFlavor(
                                    IndicatorWrapper.class))) {
                        event.acceptDrop(DnDConstants.ACTION_MOVE);
                        // Only stored here; the reorder happens in dragDropEnd, which knows the
                        // source row.
                        droppedIndicator = (IndicatorWrapper) t.getTransferData(
                                ObjectTransferable.localObjectFlavor(
                                        IndicatorWrapper.class));
                        event.getDropTargetContext().dropComplete(true);
                    }
                    else if (t.isDataFlavorSupported(
                            ObjectTransferable.localObjectFlavor(
                                    Indicator.class))) {
                        event.acceptDrop(DnDConstants.ACTION_MOVE);
                        // With no listener the drop is still accepted and completed, but the
                        // Indicator is never read or used.
                        if (listener != null) {
                            Indicator ind = (Indicator) t.getTransferData(
                                    ObjectTransferable.localObjectFlavor(
                                            Indicator.class));
                            listener.actionPerformed(new ActionEvent(ind, 0,
                                    "indic.drop"));
                        }
                        event.getDropTargetContext().dropComplete(true);
                    }
                    else
                        event.rejectDrop();
                }
                catch (IOException | UnsupportedFlavorException e) {
                    event.rejectDrop();
                }
            }
        };
        new DropTarget(table, dropAdapter);
        DragSource ds = new DragSource();
        // A drag starts only from column 0 with a row selected, which keeps drags apart from
        // presses on the icon column.
        ds.createDefaultDragGestureRecognizer(table, 
                DnDConstants.ACTION_MOVE, e -> {
                    int row = table.getSelectedRow();
                    if (row < 0) return;
                    if (table.getSelectedColumn() == 0) {
                        IndicatorWrapper ind = indicators.get(row);
                        ObjectTransferable<IndicatorWrapper> t = 
                                new ObjectTransferable<>(IndicatorWrapper.class, ind);
                        e.getDragSource().startDrag(e, DragSource.DefaultMoveDrop, t, 
                                dragSrcAdapter);
                    }
                });
        //------------------------------------------------------------------
        JScrollPane scroll = new JScrollPane(table);
        scroll.setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setVerticalScrollBarPolicy(
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        add(scroll, "grow");
    }
    
    /**
     * The list passed in is the one later changed in place by removals and moves.
     */
    public void setIndicators(List<IndicatorWrapper> indicators) {
        this.indicators = indicators;
        model.setRows(indicators);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }
    
    /**
     * Resets the association's owner first when it is active and unlocked, then removes the entry
     * and notifies the listener. The selection stays at the same index, which now holds the next
     * entry. If the last row was removed it moves up one, and if the list is empty it sends
     * "clear.panelparam". For example, removing row 2 of 3 leaves size 2, so row 1 is selected.
     * "indic.change" is sent last in every case.
     */
    private void removeSelected() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            IndicatorWrapper ind = indicators.get(row);
            Association assoc = ind.getChart().getAssociation();
            if (assoc.isActive() && !assoc.isLocked()) {
                assoc.getOwner().reset();
            }
            indicators.remove(ind);
            model.fireTableDataChanged();
            if (listener != null) {
                listener.actionPerformed(new ActionEvent(this, 0, 
                        "update.panelQty"));
                if (ind.getChart().getFormat() == GraphIndicatorFormat.ALIGN_RIGHT) {
                    listener.actionPerformed(new ActionEvent(ind, 0,
                            "delete.alert.indic"));
                }
            }
        }
        if (row < indicators.size()) {
            selectRow(row);
        }
        else if (row > 0) {
            selectRow(row - 1);
        }
        else if (listener != null) {
            listener.actionPerformed(new ActionEvent(this, 0, "clear.panelparam"));
        }
        if (listener != null) {
            listener.actionPerformed(new ActionEvent(this, 0, "indic.change"));
        }
    }
    
    /**
     * Indexes past the end are ignored; a valid change fires the selection listener, which sends
     * "set.indicateur".
     */
    public void selectRow(int index) {
        if (indicators.isEmpty() || index >= indicators.size()) return;
        table.changeSelection(index, 0, false, false);
    }
    
    public void refresh() {
        model.fireTableDataChanged();
    }

    /**
     * The table is editable only in BASIC mode. Leaving it clears the selection, and entering it
     * selects the first row so the listener gets a current indicator.
     */
    public void setMode(ChartType mode) {
        table.setEnabled(mode == ChartType.BASIC);
        if (!table.isEnabled()) {
            table.clearSelection();
        }
        else if (table.getRowCount() > 0) {
            selectRow(0);
        }
    }
    
    /**
     * Moving down removes first, then inserts at the target clamped to the shortened size:
     * [A,B,C,D] with 0→2 gives [B,C,A,D]. Moving up inserts first and then removes the old entry,
     * which has shifted one place: [A,B,C,D] with 3→1 gives [A,D,B,C]. Equal indexes leave the
     * list unchanged, but the model refresh and "indic.change" still happen.
     */
    private void moveIndicator(IndicatorWrapper ind, int rowIndex, 
            int targetIndex) {
        if (rowIndex < targetIndex) {
            indicators.remove(rowIndex);
            indicators.add(Math.min(targetIndex, indicators.size()), ind);
        }
        else if (rowIndex > targetIndex) {
            indicators.add(Math.max(0, targetIndex), ind);
            indicators.remove(rowIndex + 1);
        }
        model.fireTableDataChanged();
        if (listener != null) {
            listener.actionPerformed(new ActionEvent(this, 0, "indic.change"));
        }
    }
    
    /**
     * Converts the screen y of the release to a row as ceil(offset / rowHeight) - 1. With height
     * 18, offset 40 gives ceil(2.22) - 1 = 2, and offset 36 gives 1, so an exact boundary belongs
     * to the upper row.
     */
    private int rowAt(DragSourceDropEvent e) {
        return (int) Math.ceil(1D * (e.getY() - 
                table.getLocationOnScreen().y) / table.getRowHeight()) - 1;
    }
    
    /**
     * Compares in screen coordinates against a 2×2 square around the point, so a release within
     * one pixel of the table's edge still counts as over it.
     */
    private boolean isOverTable(Point point) {
        Rectangle bounds = new Rectangle(table.getLocationOnScreen().x, 
                table.getLocationOnScreen().y, 
                table.getWidth(), table.getHeight());
        return bounds.intersects(point.getX() - 1, point.getY() - 1, 2, 2);
    }
    
}
