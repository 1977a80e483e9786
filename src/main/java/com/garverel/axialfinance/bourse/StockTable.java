/*
 * Shows stocks in a single-selection table meant to live in a small transient window. Hovering
 * selects the row under the pointer, and a plain left click or Enter fires a stockSelected
 * property change with that stock. Clicks on the two icon columns fire the .buy or .sell variant
 * instead. The containing window is disposed when the focus listener fires, unless the context
 * menu is open as tracked by popupVisible, and again after a drag of the selected stock ends. The
 * stocks list is indexed with row numbers, so it must stay in the same order as the model rows.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.display.AddToListMenu;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.StockTransferable;
import com.garverel.commun.ui.ActionListenerAction;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class StockTable extends DataTable<Stock> implements DragSourceListener, DragGestureListener {

    /**
     * Same list given to the model; getSelectedRow values index it directly.
     */
    private List<Stock> stocks;
    /**
     * True while the context menu is showing, so the focus listener does not dispose the window
     * under it.
     */
    protected boolean popupVisible;

    public StockTable(List<Stock> stocks, String searchText, boolean iconsVisible) {
	DataTableModel model = new DataTableModel<Stock>(

		// Icon
		new Column2<Stock>().setWidth(30).setValueGetter(stock -> FlagIcons.getSmallFlagIconForStock(stock)),

		// Stock name
		new Column2<Stock>().setWidth(300).asFormatted().setValueGetter(stock -> stock.getName())
			.setForegroundColor(cell -> cell.item.getName().equalsIgnoreCase(searchText) ? Color.GREEN.darker() : null)
			.setFontStyle(cell -> {
			    // Bold when the search text equals the mnemonic or the name, ignoring case.
			    // searchText is dereferenced here, so it must be non-null for rows that have a
			    // mnemonic.
			    Stock rowStock = cell.item;
			    if (rowStock.getMnemo() != null && searchText.equalsIgnoreCase(rowStock.getMnemo())
				    || rowStock.getName().equalsIgnoreCase(searchText)) {
				return Font.BOLD;
			    }
			    return Font.PLAIN;
			}),

		// MNEMO
		new Column2<Stock>().setWidth(65)
			.setValueGetter(stock -> stock.getMnemo() != null && stock.getMnemo().length() < 12 ? stock.getMnemo() : "")
			.setWeight(getFont().getSize() - 2),

		// ISIN
		new Column2<Stock>().setWidth(90)
			.setValueGetter(stock -> stock.getIsin() != null && stock.getIsin().length() == 12 ? stock.getIsin() : "")
			.setWeight(getFont().getSize() - 2),

		// Buy icon
		new Column2<Stock>().setWidth(20).alignCenter().setValueGetter(stock -> Icons.listIcon.getIcon()).setVisible(iconsVisible),

		// Sell icon
		new Column2<Stock>().setWidth(20).alignRight().setValueGetter(stock -> Icons.homeIcon.getIcon()).setVisible(iconsVisible)

	);
	configure(model);
	model.setRows(stocks);
	this.stocks = stocks;
	setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	setShowGrid(false);
	setRowHeight(20);
	setIntercellSpacing(new Dimension(0, 0));
	setBorder(BorderFactory.createLineBorder(Color.GRAY));

	// Keeps getSelectedRow on the row under the pointer, which the click, Enter and popup handlers
	// all act on; -1 outside any row is ignored.
	addMouseMotionListener(new MouseMotionAdapter() {
	    @Override
	    public void mouseMoved(MouseEvent ev) {
		Point point = ev.getPoint();
		int row = rowAtPoint(point);
		if (row != -1 && getSelectedRow() != row) {
		    setRowSelectionInterval(row, row);
		}
	    }
	});

	addMouseListener(new MouseAdapter() {

	    // The popup trigger is tested on both press and release because platforms differ on which
	    // event carries it; other presses are consumed.
	    @Override
	    public void mousePressed(MouseEvent ev) {
		if (ev.isPopupTrigger()) {
		    showPopupMenu(ev);
		} else {
		    ev.consume();
		}
	    }

	    @Override
	    public void mouseClicked(MouseEvent ev) {
		// Exact modifier equality accepts only an unmodified left click, so Shift or Ctrl clicks
		// fire nothing.
		if (!ev.isPopupTrigger() && ev.getModifiers() == MouseEvent.BUTTON1_MASK) {
		    Stock stock = stocks.get(getSelectedRow());
		    int column = columnAtPoint(ev.getPoint());
		    if (column == 4) {
			firePropertyChange("stockSelected.buy", null, stock);
		    } else if (column == 5) {
			firePropertyChange("stockSelected.sell", null, stock);
		    } else {
			firePropertyChange("stockSelected", null, stock);
		    }
		    ev.consume();
		}
	    }

	    @Override
	    public void mouseReleased(MouseEvent ev) {
		if (ev.isPopupTrigger()) {
		    showPopupMenu(ev);
		} else {
		    ev.consume();
		}
	    }

	});

	// Disposes the hosting window unless popupVisible is set, so the context menu can open without
	// closing the window beneath it.
	addFocusListener(new ActionFocusListener(ev -> {
	    Window topLevelAncestor = (Window) getTopLevelAncestor();
	    if (!popupVisible && topLevelAncestor != null) {
		topLevelAncestor.dispose();
	    }
	}));
	// Enter fires the same event as a plain click, also when focus is on a component inside the
	// table.
	getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "selectAction");
	getActionMap().put("selectAction", new ActionListenerAction(ev -> firePropertyChange("stockSelected", null, stocks.get(getSelectedRow()))));

	// drag'n drop
	new DragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
    }

    /**
     * Builds a fresh menu for the selected stock on each trigger and shows nothing when no row is
     * selected. The listener's three callbacks keep popupVisible in step with the menu.
     */
    private void showPopupMenu(MouseEvent ev) {
	int selectedRow = getSelectedRow();
	if (selectedRow != -1) {
	    Stock stock = stocks.get(selectedRow);
	    JPopupMenu menu = new JPopupMenu();
	    menu.add(new AddToListMenu(stock));
	    menu.addPopupMenuListener(new PopupMenuListener() {

		@Override
		public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
		    popupVisible = true;
		}

		@Override
		public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
		    popupVisible = false;
		}

		@Override
		public void popupMenuCanceled(PopupMenuEvent ev) {
		    popupVisible = false;
		}
	    });
	    menu.show(this, ev.getPoint().x, ev.getPoint().y);
	}
    }

    @Override
    public void dragGestureRecognized(DragGestureEvent ev) {
	int row = getSelectedRow();
	// Guards against no selection (-1) or a row beyond the list before indexing.
	if (row < 0 || row >= stocks.size()) {
	    return;
	}
	Stock stock = stocks.get(row);
	Transferable transferable = new StockTransferable(stock);
	// Passing this as the DragSourceListener routes the end of the drag to dragDropEnd.
	ev.startDrag(DragSource.DefaultMoveDrop, transferable, this);
    }

    @Override
    public void dragEnter(DragSourceDragEvent ev) {
    }

    @Override
    public void dragOver(DragSourceDragEvent ev) {
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent ev) {
    }

    @Override
    public void dragExit(DragSourceEvent ev) {
    }

    /**
     * Disposes the hosting window when a drag ends, whether or not the drop succeeded.
     */
    @Override
    public void dragDropEnd(DragSourceDropEvent ev) {
	Window topLevelAncestor = (Window) getTopLevelAncestor();
	if (topLevelAncestor != null) {
	    topLevelAncestor.dispose();
	}
    }

}
