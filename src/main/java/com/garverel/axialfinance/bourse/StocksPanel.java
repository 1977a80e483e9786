/*
 * Builds a Swing panel with a tabbed filter area (markets at tab index 0, personal lists at index
 * 1) above a single-selection table of the shared StockSelection model's stocks. Filter property
 * changes and tab switches go to refreshTable, which clears the selection and fires a data change
 * on the table model. Row selections go through applySelection, which saves the row under
 * "stocks.stock", tells the model which stock is selected and fires SELECTED_STOCK. The tab index
 * is kept both as the model's type and under "stocks.onglet", and restoreState reads both keys
 * back. selectStock and selectInLists look up a stock by id, switching tab or market filter, and
 * use pendingStock to reselect it after a reload.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.StockTransferable;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.configuration.Configuration;

/**
 * Panneau principal de la table des instruments.
 * Affiche les marchés, listes perso et la table des stocks.
 *
 */
public class StocksPanel extends JPanel implements ChangeListener {

    /** The model holds the selection data. */
    protected StockSelection model;

    /** Table displaying the stocks. */
    protected JTable table;

    /**
     * Created in createTablePanel over the same StockSelection; like table, it stays null when the
     * no-argument constructor is used.
     */
    protected StockTableModel tableModel;

    protected JTabbedPane tabs;

    protected StockFilterPanel marketsPanel;

    protected ListePersoPanel listsPanel;

    /**
     * Replaced as a whole by setStocksById, which also fires a table data change so the rows are
     * redrawn.
     */
    private Map<Long, Stock> stocksById = new HashMap<Long, Stock>();

    /**
     * Fetched once at construction; holds "stocks.onglet" (selected tab index) and "stocks.stock"
     * (selected row index).
     */
    protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();

    protected Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Fired with null as the old value, so PropertyChangeSupport delivers it even when the same
     * stock is selected again.
     */
    public static final String SELECTED_STOCK = "selectedStock";

    /**
     * Builds no components: tabs, table and both filter panels stay null, so the methods that use
     * them need the other constructor.
     */
    public StocksPanel() {
    	
    }

    /**
     * Construct the table from the model.
     */
    public StocksPanel(final StockSelection model) {
        // Both filter panels share the same selection model as the table built by createTablePanel
        // below.
        this.model = model;
        setOpaque(false);
        
        marketsPanel = new StockFilterPanel(model);
        listsPanel = new ListePersoPanel(model);
        tabs = new JTabbedPane();
        // Tab order is relied on elsewhere: stateChanged copies the tab index into model.setType,
        // isMarketsTabSelected/isListsTabSelected test 0 and 1, and selectStock selects index 1
        // for the lists.
        tabs.addTab(Messages.getLocalizedString("word.markets"), marketsPanel);
        tabs.addTab(Messages.getLocalizedString("lib.listesperso.abr"), listsPanel);

        JPanel filtersPanel = new JPanel();
        filtersPanel.setOpaque(false);
        filtersPanel.setLayout(new BorderLayout(0, 5));
        filtersPanel.add(tabs,BorderLayout.CENTER);
        
        setLayout(new BorderLayout(0, 5));
        setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        add(filtersPanel, BorderLayout.NORTH);
        add(createTablePanel(), BorderLayout.CENTER);

        // Listeners are registered only after this call, so property changes during the reset do
        // not reach onFilterChanged.
        reloadMarkets();

        // One listener serves all five property names, and each routes to onFilterChanged.
        PropertyChangeListener listener = evt -> onFilterChanged();
		marketsPanel.addPropertyChangeListener("filterChanged", listener);
        marketsPanel.addPropertyChangeListener("marketSelected", listener);
        marketsPanel.addPropertyChangeListener("secteurSelected", listener);
        marketsPanel.addPropertyChangeListener("derivgroupSelected", listener);
        listsPanel.addPropertyChangeListener("nomListePersoSelected", listener);
        // Added last, so the selection change caused by the first addTab above does not reach
        // stateChanged while table is still null.
        tabs.addChangeListener(this);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == tabs) {
            // The model's type follows the tab index. The index is stored so restoreState can
            // reopen the same tab, and the table is refreshed because the model now lists other
            // rows.
            model.setType(tabs.getSelectedIndex());
            config.setProperty("stocks.onglet", tabs.getSelectedIndex());
            refreshTable();
        }
    }

	/**
	 * Clamps a stale tab index, e.g. a stored 2 with only two tabs becomes 0 and is written back.
	 * setSelectedIndex fires stateChanged only when the index actually changes, so setType is also
	 * called directly.
	 */
	public void restoreState() {
		int tab = config.getInt("stocks.onglet", 0);
		if (tab >= tabs.getTabCount()) {
			tab=0;
			config.setProperty("stocks.onglet", 0);
		}
		tabs.setSelectedIndex(tab);
		model.setType(tab);
		marketsPanel.restoreSelections();
		// If the restored row is the same as the current one, no selection event fires, hence the
		// explicit applySelection that follows.
		table.changeSelection(config.getInt("stocks.stock", 0), 0, false, false);
		applySelection();
	}

    public void reload() {
    	refreshTable();
    }

	public void reloadMarkets() {
    	marketsPanel.resetSector();
    }

    /** If the selection is not enabled, the table keeps displaying the stocks but it cannot select one. */
    public void setSelectionEnabled(boolean enabled) {
    	// Disables both row selection and the whole table, so clicks and keys no longer change the
    	// selected stock.
    	table.setRowSelectionAllowed(enabled);
    	table.setEnabled(enabled);
    }

	/**
	 * Quand un filtre change.
	 */

	public void onFilterChanged() {
		refreshTable();
	}

    /** Panneau pour les filtres du premier onglet. */
    
    public StockFilterPanel getMarketsPanel() {
        return marketsPanel;
    }

	public void refreshTable() {
        // clearSelection triggers applySelection with row -1, which does nothing, so the cleared
        // state is neither saved nor published.
        table.clearSelection();
        tableModel.fireTableDataChanged();
	}
	
    protected void applySelection() {
    	
    	// Skips rows past the end of the model's list, e.g. row 5 when there are 5 stocks. When
    	// there is no selection (row -1), nothing happens either.
    	if(model.getStocks().size() <= table.getSelectedRow())
    		return;
    	
        if (table.getSelectedRow() >= 0) {
        	// Written through PreferencesStore directly rather than the config field, under the
        	// key that restoreState reads.
        	PreferencesStore.getInstance().getDataConfiguration().setProperty("stocks.stock", table.getSelectedRow());
            model.selectStock(table.getSelectedRow());
            firePropertyChange(SELECTED_STOCK, null, model.getSelectedStock());
        }
    }

	public void clearAndReload() {
        // The model saves its selected stock before the reload. This runs from the Delete key on
        // the lists tab, and reloadKeepingSelection only reselects pendingStock.
        model.saveSelectedStock();
        reloadKeepingSelection(false);
	}

    /**
     * Essaie de sélectionner un stock dans les marchés ou dans les listes persos.
     * Si l'instrument est déjà dans la liste de valeurs, utilise cette sélection.
     *
     * Si l'instrument est trouvé, l'écran de graphiques est affiché avec la sélection.
     */
	public void selectStock(Stock stock) {
        logger.info("Selection auto dans la liste de valeurs : " + stock);
        // Tries three places in turn: the rows currently shown, then the personal lists via
        // findStockPosition, then the markets via selectInLists. A match is made on getId.
        int index = -1;
        for (int i = 0; i < model.getStocks().size(); i++) {
            if (model.getStocks().get(i).getId() == stock.getId()) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            table.changeSelection(index, 0, false, false);
            applySelection();
            // Uses the model's selected stock as just set by applySelection, not the argument.
            ContexteBourse.getEcranGraphiques().onSelectedStock(model.getSelectedStock());
        } else {
            int listIndex = listsPanel.findStockPosition(stock);
            if (listIndex >= 0) {
                // When the tab changes, stateChanged switches the model to type 1 and refreshes
                // before the row from findStockPosition is selected.
                tabs.setSelectedIndex(1);
                table.changeSelection(listIndex, 0, false, false);
                applySelection();
                ContexteBourse.getEcranGraphiques().onSelectedStock(model.getSelectedStock());
            } else {
                selectInLists(stock);
            }
        }
    }
	
    
    public Map<Long, Stock> getStocksById() {
		return stocksById;
	}

	public void setStocksById(Map<Long, Stock> stocksById) {
		this.stocksById = stocksById;
		// Only notifies the table; the map itself is held here for getStocksById callers.
		tableModel.fireTableDataChanged();
	}

    protected JPanel createTablePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 1));

        // Assigns the table and tableModel fields, so it must run before any method that uses
        // them.
        tableModel = new StockTableModel(model);
        table = new JTable();
        table.setFillsViewportHeight(true);
        table.setModel(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Row height is also used by reloadKeepingSelection to compute how many rows fit in the
        // viewport.
        table.setRowHeight(17);
        table.setTableHeader(null);
        table.setShowVerticalLines(false);
        table.addMouseListener(new ContextMenuMouseListener(evt-> {
            // A right-click on a row first selects and publishes that row, so the context menu
            // acts on the stock under the pointer; clicks outside any row (-1) open nothing.
            int row = table.rowAtPoint(evt.getPoint());
            if (row != -1) {
                table.changeSelection(row, row, false, false);
                applySelection();
                StockContextMenu menu = (StockContextMenu) ContexteBourse.getComponentManager().getComponent("popup.menu.stocks", this);
                menu.show(table, evt.getPoint().x, evt.getPoint().y);

            }
        }));
        table.getSelectionModel().addListSelectionListener(evt -> {
            // Intermediate events during a drag-selection are ignored, so only the final row is
            // saved and published.
            if (!evt.getValueIsAdjusting()) {
                applySelection();
            }
        });
        table.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent evt) {
				if (!evt.isPopupTrigger()) {
					// Exact equality means a plain left click with no modifier keys held.
					if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
						boolean d = "true".equalsIgnoreCase(PreferencesStore.getInstance().getDataConfiguration().getString("modeclickgraph", "true"));
						// == binds tighter than ^, so this is (single click) XOR d. With
						// "modeclickgraph" true (the default), a single click gives true^true =
						// false and a double click gives false^true = true, so only double clicks
						// show the stock; with false, single clicks do.
						if (evt.getClickCount()==1 ^ d) {
							showStock(model.getSelectedStock());
						}
					}
				}
			}
        });

        table.addKeyListener(new KeyAdapter() {
            @Override
			public void keyPressed(KeyEvent evt) {
                // Delete on the lists tab reloads through clearAndReload unless the platform is
                // day-by-day. Other keys that are not action keys, apart from Shift, feed the
                // type-ahead search.
                if (evt.getKeyCode() == KeyEvent.VK_DELETE && tabs.getSelectedComponent() == listsPanel) {
					if (!PlatformInfo.isDayByDay())
						clearAndReload();
				}
				else if (!evt.isActionKey() && evt.getKeyCode() != KeyEvent.VK_SHIFT) {
					selectByTypedPrefix(evt);
				}
            }

			@Override
			public void keyReleased(KeyEvent evt) {
		        // Runs after every key release, so moving with the arrow keys also updates the
		        // charts or the general tab.
		        if (model.getSelectedStock() != null) {
		            showStock(model.getSelectedStock());
		        }
			}
        });
        
        // Enable drag
        DragSource dragSource = new DragSource();

        // Drags the model's stock at the selected row index as a move. This relies on table rows
        // matching model indexes, since no sorter is installed.
        dragSource.createDefaultDragGestureRecognizer(
            table, 
            DnDConstants.ACTION_MOVE, 
            evt -> {
				int selection = table.getSelectedRow();
				if (selection >= 0) {
				    Stock stock = model.getStocks().get(selection);
		            evt.startDrag(DragSource.DefaultMoveDrop, new StockTransferable(stock));
		        }
            }
        );

        // Only column 0 gets the custom renderer, which receives this panel.
        table.getColumnModel().getColumn(0).setCellRenderer(new StockTableCellRenderer(this));

        panel.add(new JScrollPane(table),BorderLayout.CENTER);

        StatusBarPanel statusBar = new StatusBarPanel();
        // The count in the status bar is refreshed on every table model event.
        tableModel.addTableModelListener(e -> statusBar.setInstrumentCount(model.getStockCount()));
        panel.add(statusBar, BorderLayout.SOUTH);

        return panel;
    }
    
    /**
     * Type-ahead search. Typing A, I, R less than a second apart builds "AIR" and selects the
     * first stock whose upper-cased name starts with it. A pause over 1000 ms since the last key,
     * or Escape, starts a new prefix, and Backspace drops the last character. If nothing matches,
     * the selection is left unchanged.
     */
    private synchronized void selectByTypedPrefix(KeyEvent evt){
    	long currentTime = System.currentTimeMillis();
    	
    	// Keys typed within a second are aggregated into one prefix,
    	// otherwise each key starts a new one
        if( (currentTime-lastKeyTime)>1000 || KeyEvent.VK_ESCAPE == evt.getKeyCode()){
        	typedPrefix.setLength(0);
        }
    	lastKeyTime = currentTime;
    	
    	if( KeyEvent.VK_BACK_SPACE == evt.getKeyCode() && typedPrefix.length()>0){
    		typedPrefix.deleteCharAt(typedPrefix.length()-1);
    	}
		if (!evt.isActionKey() && KeyEvent.VK_BACK_SPACE != evt.getKeyCode() && KeyEvent.VK_ESCAPE != evt.getKeyCode() ) {
			typedPrefix.append(evt.getKeyChar());
		}
		String prefix = typedPrefix.toString().toUpperCase();
        for (int row = 0; row < model.getStocks().size(); row++) {
        	if(model.getStocks().get(row).getName().toUpperCase().startsWith(prefix)){
        		// The change reaches applySelection through the selection listener.
        		table.changeSelection(row, 0, false, false);
        		break;
        	}            	
        }
    }
    
    /**
     * Shared state between key presses. Because lastKeyTime starts at 0, the first key always
     * starts a fresh prefix.
     */
    private StringBuilder typedPrefix = new StringBuilder();
    private long lastKeyTime = 0;
    
    /**
     * Set by selectInLists and consumed by reloadKeepingSelection, which resets it to null whether
     * or not the stock was found.
     */
    protected Stock pendingStock;

    /** 
     * Reload the table and select the pending stock, if any, after the update.
     * @param forceSelection non utilisé
     **/
    protected void reloadKeepingSelection(boolean forceSelection) {
        table.clearSelection();
        tableModel.fireTableDataChanged();
        
        if (pendingStock != null) {
            logger.info("Sélection d'un stock après reload");
            
            int selIdx = indexOfStock(pendingStock);
            if (selIdx >= 0) {
            	table.getSelectionModel().setSelectionInterval(selIdx, selIdx);
            	
            	// Centres the selection. With a 340-pixel viewport and 17-pixel rows, visibleRows
            	// is 20, so rows selIdx-10 to selIdx+10 are made visible, clamped to 0 and to
            	// count-1; e.g. selIdx 3 gives rows 0 to 13.
            	int visibleRows = (int)table.getParent().getSize().getHeight()/table.getRowHeight();
            	
            	int firstRow = Math.max(selIdx - visibleRows/2, 0);
            	int lastRow = Math.min(selIdx + visibleRows/2,model.getStockCount()-1);
            	
            	Rectangle viewRect1 = table.getCellRect(firstRow, 0, true);
            	Rectangle viewRect2 = table.getCellRect(lastRow, 0, true);
            	Rectangle viewRect = new Rectangle(viewRect1.x,viewRect1.y,viewRect1.width,viewRect2.y +viewRect2.height-viewRect1.y);
            	// Deferred so the scroll runs after the table has handled the data change fired
            	// above.
            	SwingUtilities.invokeLater(()-> table.scrollRectToVisible(viewRect));
            	
                applySelection();
            }
            pendingStock = null;
        }
    }
    
    protected void showStock(Stock stock) {
        if (stock != null) {
            // Outside the charts tab the general tab receives the stock; on it, the chart screen
            // does. A null stock is ignored.
            if (!ContexteBourse.getOngletGeneral().isChartsSelected()) {
                ContexteBourse.getOngletGeneral().onStockChanged(stock);
            } else {
            	ContexteBourse.getEcranGraphiques().onSelectedStock(stock);
            }
        }
    }

    /**
     * Mark stock for selection after reload, set the markets filter for it
     * and do the reload.
     */
    public void selectInLists(Stock stock) {
        logger.info("Selection auto dans la liste de stocks : " + stock);
        // Order matters: switching to tab 0 sets type 0, pendingStock must be set before the
        // reload that consumes it, and the filter narrows the markets to the stock. The chart
        // screen is told about the argument even if the stock is not found.
        tabs.setSelectedIndex(0);
        pendingStock = stock;
        marketsPanel.setFilter(stock);
        reloadKeepingSelection(false);
        ContexteBourse.getEcranGraphiques().onSelectedStock(stock);
    }
    
    protected int indexOfStock(Stock reference) {
    	// Linear scan by getId over the model's current rows; returns -1 if absent.
    	List stocks = model.getStocks();
        for (int i=0; i<stocks.size(); i++) {
            if (reference.getId() == ((Stock)stocks.get(i)).getId()) {
                return i;
            }
        }
        return -1;
    }


    public boolean isMarketsTabSelected() {
        // The type mirrors the tab index set in stateChanged and restoreState.
        return model.getType() == 0;
    }

    public boolean isListsTabSelected() {
        return model.getType() == 1;
    }
}
