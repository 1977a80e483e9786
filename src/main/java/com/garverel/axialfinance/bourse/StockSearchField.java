/*
 * Text field that searches stocks in a SwingWorker each time its filter changes and shows the
 * matches in a borderless window just below the field. The right-click menu picks all markets or
 * only the current exchange, and that choice is saved in the data preferences and read again at
 * each search. Stocks from exchanges that are not allowed are removed before display. Choosing a
 * row passes the stock to stockConsumer, or to the global stock lists when no consumer is set. Buy
 * and sell events go to orderStock.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.bourse.search.InstrumentIndexManager;
import com.garverel.axialfinance.bourse.search.InstrumentRefStock;
import com.garverel.axialfinance.bourse.search.MetaStockSearch;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.broker.portfolio.OrderSide;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.SearchFieldPanel;
import com.garverel.commun.ui.events.KeyActionListener;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Champ de recherche de stock réutilisable, avec menu contextuel par click droit.
 */
public class StockSearchField extends SearchFieldPanel {

    /**
     * Stored as the string "true" or "false". When the key is absent, the default is true, meaning
     * all markets.
     */
    public static final String ALL_MARKETS_FILTER_KEY = "search.filter.allmarkets";

    // Fenêtre où s'affiche le résultat de la recherche
    protected JWindow popupWindow;

    // Configuration stockant les paramètres d'interface
    protected Configuration configuration;

    // Action à faire sur la sélection d'un stock
    protected Consumer<Stock> stockConsumer;

    /**
     * Passed to every StockTable that showResults builds.
     */
    protected boolean readOnly;

    protected Logger logger = Logger.getLogger(getClass().getName());

    // Dernière recherche lancée : une recherche plus ancienne qui finit après elle est ignorée
    protected SwingWorker<Object, Stock> currentWorker;

    /**
     * The menu is built before initComponents. createMarketMenu also fills the configuration
     * field.
     */
    public StockSearchField() {
        setPopupMenu(createMarketMenu());
        initComponents();
    }

    // Initialise les composants de l'interface
    protected void initComponents() {
        setHint(Messages.getLocalizedString("lib.search.field"));
    }

    public void setStockConsumer(Consumer<Stock> stockConsumer) {
        this.stockConsumer = stockConsumer;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    // Crée le menu contextuel (model radio) de sélection d'un marché
    protected JPopupMenu createMarketMenu() {
        configuration = PreferencesStore.getInstance().getDataConfiguration();
        JPopupMenu popMenu = new JPopupMenu();
        Configuration dataConfiguration = PreferencesStore.getInstance().getDataConfiguration();
        boolean isAllMarkets = dataConfiguration.getBoolean(ALL_MARKETS_FILTER_KEY, true);
        JRadioButtonMenuItem allMarketsItem = new JRadioButtonMenuItem(Messages.getLocalizedString("search.market.all"), isAllMarkets);
        allMarketsItem.setFont(popMenu.getFont());
        popMenu.add(allMarketsItem);
        JRadioButtonMenuItem currentMarketItem = new JRadioButtonMenuItem(Messages.getLocalizedString("search.market.current"), !isAllMarkets);
        currentMarketItem.setFont(popMenu.getFont());
        popMenu.add(currentMarketItem);
        ButtonGroup group = new ButtonGroup();
        group.add(allMarketsItem);
        group.add(currentMarketItem);
        // Only the all-markets item has a listener. Because both items share a ButtonGroup,
        // picking the current-market item deselects it, which stores "false", so this one listener
        // records both choices.
        allMarketsItem.getModel().addItemListener(e -> dataConfiguration.setProperty(ALL_MARKETS_FILTER_KEY, String.valueOf(e.getStateChange() == ItemEvent.SELECTED)));
        return popMenu;
    }

    @Override
    public void onFilterChanged(boolean isTooltip) {
        // Tooltip searches are dropped while the instrument index is unavailable. Explicit
        // searches still run.
        if (isTooltip && !InstrumentIndexManager.getInstance().isAvailable()) {
            return;
        }
        if (!isTooltip) {
            // The wait cursor is set only for explicit searches. done() always puts back the
            // default cursor.
            searchField.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        SwingWorker<Object, Stock> worker = new SwingWorker<Object, Stock>() {
            private String query;
            private Collection<Stock> results;

            @Override
            protected Object doInBackground() {
                query = getText();
                // A blank query leaves results null, which showResults treats as no result.
                if (StringUtils.isBlank(query)) {
                    return null;
                }
                logger.info("Recherche des stocks : " + query);
                // Read fresh on each search, so a change in the menu applies to the next search
                // without rebuilding anything.
                boolean isAllMarkets = PreferencesStore.getInstance().getDataConfiguration().getBoolean(ALL_MARKETS_FILTER_KEY, true);
                Exchange exchange = null;
                if (!isAllMarkets) {
                    // When all markets are chosen, exchange stays null.
                    exchange = ContexteBourse.getStocksModel().getExchange();
                }
                try {
                    results = new MetaStockSearch().search(query, exchange, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Filters the collection in place, so the search must return a mutable collection.
                removeExcludedStocks(results);
                return null;
            }

            @Override
            protected void done() {
                if (currentWorker != this) {
                    return;
                }
                searchField.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                showResults(results, query, isTooltip);
            }
        };
        // Set before the cancel, which runs the old worker's done() at once on the event thread.
        SwingWorker<Object, Stock> previous = currentWorker;
        currentWorker = worker;
        if (previous != null) {
            previous.cancel(false);
        }
        worker.execute();
    }

    // Supprime les stocks ne faisant pas partie d'un marché autorisé
    protected void removeExcludedStocks(Collection<Stock> results) {
        // removeIf changes the caller's collection directly instead of returning a filtered copy.
        results.removeIf(s -> !ExchangeSegments.isExchangeAllowed(s.getExchange()));
    }

    @Override
    public void reset() {
        // Only disposes the window. The JWindow object is kept and reused by the next showResults.
        if (popupWindow != null) {
            popupWindow.dispose();
        }
    }

    /**
     * Montre les résultats dans une fenêtre aux coordonnées du champ de recherche.
     * Affiche un message si le nombre de résultat dépasse 40.
     * 
     * @param results Les résultats de la recherche
     * @param query La requête de recherche d'origine
     * @param isTooltip Vrai pour basculer en mode tooltip, sans prise du focus ni sélection de la première ligne
     */
    protected void showResults(Collection<Stock> results, String query, boolean isTooltip) {
        // An empty or null result turns the text red and closes any open popup instead of showing it.
        if (results != null && !results.isEmpty()) {
            final int limit = 40;
            boolean isResultLimited = results.size() > limit;
            List<Stock> stocks;
            if (isResultLimited) {
                stocks = new ArrayList<>(results).subList(0, limit - 1);
            } else {
                stocks = new ArrayList<>(results);
            }
            // Created once, owned by the field's top-level window, and reused on later searches.
            if (popupWindow == null) {
                Container container = getTopLevelAncestor();
                popupWindow = container instanceof Frame ? new JWindow((Frame) container) : new JWindow((Window) container);
            }
            // In tooltip mode the window does not take focus, so typing stays in the field.
            popupWindow.setAutoRequestFocus(!isTooltip);
            // Clearing the pane leaves the table as component 0 every time, which onArrowDown
            // relies on.
            popupWindow.getContentPane().removeAll();
            JTable table = new StockTable(stocks, query, readOnly);
            table.addPropertyChangeListener("stockSelected", event -> {
                logger.fine("Stock sélectionné par la recherche : " + event.getNewValue());
                popupWindow.dispose();
                Stock selectedStock = (Stock) event.getNewValue();
                // A lightweight index entry is replaced by the repository stock with the same id.
                // If the repository returns null, nothing is selected.
                if (selectedStock instanceof InstrumentRefStock) {
                    selectedStock = StockRepository.getInstance().getStockById(selectedStock.getId());
                }
                if (selectedStock != null) {
                    if (stockConsumer == null) {
                        // Recherche globale
                        ContexteBourse.getPanelStocks().selectInLists(selectedStock);
                    } else {
                        stockConsumer.accept(selectedStock);
                    }
                }
            });
            table.addPropertyChangeListener("stockSelected.buy", event -> {
                popupWindow.dispose();
                orderStock((Stock) event.getNewValue(), OrderSide.BUY);
            });
            table.addPropertyChangeListener("stockSelected.sell", event -> {
                popupWindow.dispose();
                orderStock((Stock) event.getNewValue(), OrderSide.SELL);
            });

            // The up arrow on the first row sends focus back to the field and leaves no row
            // selected.
            table.addKeyListener(new KeyActionListener(KeyEvent.VK_UP, evt -> {
                if (table.getSelectedRow() == 0) {
                    searchField.requestFocus();
                    table.clearSelection();
                    table.getSelectionModel().setSelectionInterval(-1, -1);
                }
            }));
            if (!isTooltip) {
                // An explicit search preselects the first row. A tooltip search leaves all rows
                // unselected.
                table.getSelectionModel().setSelectionInterval(0, 0);
            }

            // Fermeture si on appuie sur la touche ESC
            popupWindow.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "closeAction");
            popupWindow.getRootPane().getActionMap().put("closeAction", new CloseWindowAction(popupWindow));
            popupWindow.getContentPane().setLayout(new BorderLayout());
            popupWindow.getContentPane().add(table, BorderLayout.CENTER);
            if (isResultLimited) {
                // The limit message goes below the table in the same window.
                popupWindow.getContentPane().add(createMessagePanel(Messages.format("lib.limit.result", limit)), BorderLayout.SOUTH);
            }
            Point location = getLocationOnScreen();
            // Places the window flush under the field. For example, a field at screen point (100,
            // 200) with height 24 puts the window at (100, 224).
            popupWindow.setLocation((int) location.getX(), (int) location.getY() + getHeight());
            // Packing after the content is added sizes the window to the table plus any limit
            // message.
            popupWindow.pack();
            if (!isTooltip) {
                table.requestFocusInWindow();
            }
            popupWindow.setVisible(true);
        } else {
            // Red text marks a search with no result.
            searchField.setForeground(Color.RED);
            if (popupWindow != null) {
                popupWindow.dispose();
            }
        }
    }

    @Override
    protected void onArrowDown() {
        if (popupWindow != null && popupWindow.isVisible()) {
            // The cast holds because showResults always adds the table first to a freshly cleared
            // pane.
            JTable table = (JTable) popupWindow.getContentPane().getComponent(0);
            table.requestFocus();
            table.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    @Override
    protected boolean isRelatedComponent(Component component) {
        return component instanceof StockTable;
    }

    // Passer un ordre pour le stock donné
    protected void orderStock(Stock stock, OrderSide side) {
    }

    // Créer un panneau affichant un message
    protected JPanel createMessagePanel(String message) {
        // A throwaway JTable supplies the table's default background, so the panel matches the
        // result rows. Default GridBagConstraints center the label.
        JPanel northPanel = new JPanel();
        northPanel.setLayout(new GridBagLayout());
        northPanel.setBackground(new JTable().getBackground());
        northPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        JLabel label = new JLabel(message);
        label.setForeground(Color.RED);
        label.setFont(FontFactory.getMessageFont());
        northPanel.add(label, new GridBagConstraints());
        return northPanel;
    }
}
