package com.garverel.axialfinance.graphiques.composite;

import com.garverel.axialfinance.bourse.ExchangeSegments;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.bourse.StockSearchField;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.SwingWorker;

import org.apache.commons.lang.StringUtils;

/**
 * Implementation simple du {@link StockSearchField} avec un popup et une
 * JTable.
 */
public class StockSearchPopup extends StockSearchField {

    /**
     * Key passed back to the listener, so that it can tell which search field made the selection.
     */
    private String searchKey;
    private SearchSelectionListener listener;

    public StockSearchPopup(String searchKey) {
        super();
        this.searchKey = searchKey;
        setPopupMenu(new JPopupMenu());
        initComponents();
    }

    public void setListener(SearchSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initComponents() {
        setHint("Mnemo");
    }

    @Override
    public void applyFilter() {
        searchField.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // The search runs off the event thread. process() and done() run on the event thread to
        // update the popup.
        SwingWorker<Object, Stock> worker = new SwingWorker<Object, Stock>() {

            private String query;
            // Keyed by stock id, in insertion order. Putting an id that is already present keeps
            // its first position, so earlier groups keep their rank.
            private Map<Long, Stock> resultsByKey = new LinkedHashMap<>();

            @Override

            protected Object doInBackground() {
                query = getText();
                if (StringUtils.isBlank(query)) {
                    return null;
                }

                StockRepository stockRepo = StockRepository.getInstance();
                List<Stock> resultsEndingWithBang = new ArrayList<>();
                List<Stock> exactMnemoResults = new ArrayList<>();
                List<Stock> mnemoLikeResults = new ArrayList<>();

                boolean specifiedEndsWithBang = query.endsWith("!");
                // The "!" variant of the mnemo is only searched when the query has no "!" and is
                // shorter than 6 characters.
                if (!specifiedEndsWithBang && query.length() < 6) {
                    List<Stock> tmpList = stockRepo.findByExactMnemo(query + "!", null);
                    for (Iterator<Stock> it = tmpList.iterator(); it.hasNext(); ) {
                        Stock stock = it.next();
                        // Only futures and FX/commodity instruments in known segments pass this
                        // filter. The mnemo must also equal query+"!", ignoring case.
                        if (matchesFilter(stock, false, true, true, false, false)
                                && (query.toUpperCase() + "!").equals(stock.getMnemo().toUpperCase())) {
                            // The "ES" identifier is filled from CaltaRexSymbols when it is blank,
                            // before the stock is shown.
                            if (StringUtils.isBlank(stock.getId("ES"))) {
                                stock.setId("ES", CaltaRexSymbols.getSymbol(stock));
                            }
                            resultsEndingWithBang.add(stock);
                        }
                    }
                    // pas besoin de trier par type mais par date d'expiration
                    // (en mode).
                    resultsEndingWithBang.sort(expirationComparator());

                    for (Stock stock : resultsEndingWithBang) {
                        resultsByKey.put(stock.getId(), stock);
                    }
                }

                // Il faut chercher les exacts sans ! apres avoir trouve les
                // exacts avec !
                List<Stock> tmpL = stockRepo.findByExactMnemo(query, null);
                for (Iterator<Stock> it = tmpL.iterator(); it.hasNext(); ) {
                    Stock stock = it.next();
                    if (matchesFilter(stock, false, true, true, false, false)
                            && query.toUpperCase().equals(stock.getMnemo().toUpperCase())) {
                        if (StringUtils.isBlank(stock.getId("ES"))) {
                            stock.setId("ES", CaltaRexSymbols.getSymbol(stock));
                        }
                        exactMnemoResults.add(stock);
                    }
                }

                // For queries of at most 3 characters, mnemos starting with the query are also
                // ranked ahead of the others.
                Comparator<Stock> comparator = buildComparator(query.length() <= 3, query);
                // trier les exactMnemos par expiration & type (+nom)
                exactMnemoResults.sort(comparator);

                // inserer dans resultsByKey en sequence pour ne pas brouiller
                // le tri (la LinkedHashMap preserve l'ordre d'insertion)
                for (Stock stock : exactMnemoResults) {
                    resultsByKey.put(stock.getId(), stock);
                }
                for (Stock stock : resultsByKey.values()) {
                    stock.getId("ES!");  // charge l'identifiant ES! des resultats
                }
                // publier les "strong matches"
                publish(resultsByKey.values().toArray(new Stock[]{}));

                // A query ending in "!" asks for exact mnemos only, so no like-search is done.
                if (!specifiedEndsWithBang) {
                    // trier par type convenablement avant de rajouter aux resultats
                    List<Stock> tmpList2 = stockRepo.findByMnemoLike(query, (Exchange) null);
                    for (Stock stock : tmpList2) {
                        if (matchesFilter(stock, false, true, true, false, false)
                                && !query.toUpperCase().equals(stock.getMnemo().toUpperCase())
                                && !stock.getMnemo().endsWith("!")) {

                            if (StringUtils.isBlank(stock.getId("ES"))) {
                                stock.setId("ES", CaltaRexSymbols.getSymbol(stock));
                            }
                            mnemoLikeResults.add(stock);
                        }
                    }
                    // The TreeSet keeps only one of any stocks that compare equal, meaning the
                    // same expiration, type, prefix order and name.
                    TreeSet<Stock> likeSortedSet = new TreeSet<>(buildComparator(query.length() <= 3, query));
                    likeSortedSet.addAll(mnemoLikeResults);

                    for (Stock stock : likeSortedSet) {
                        resultsByKey.put(stock.getId(), stock);
                    }
                    for (Stock stock : resultsByKey.values()) {
                        stock.getId("ES!");  // charge l'identifiant ES! des resultats
                    }
                }
                return null;
            }

            @Override
            protected void process(List<Stock> chunks) {
                // process() can come after the search has ended; done() then shows the full results.
                if (currentWorker != this || isDone()) {
                    return;
                }
                showResults(chunks, query, true);
            }

            @Override
            protected void done() {
                if (currentWorker != this) {
                    return;
                }
                searchField.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                showResults(resultsByKey.values(), query, false);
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

    /**
     * Retourne vrai si le segment de l'instrument fait partie des segments
     * speciaux de {@link ExchangeSegments} et si son type est accepte.
     *
     * @param stock       l'instrument
     * @param active      accepter tous les types
     * @param futures     inclure le marche des contrats a terme ou non
     * @param fxORcomm    inclure le marche des FRX+ COM ou non
     * @param actions     inclure actions ou pas
     * @param indexStocks inclure les indices ou pas
     * @return true si l'objet correspond au filtre
     */
    private boolean matchesFilter(Stock stock, boolean active, boolean futures, boolean fxORcomm, boolean actions, boolean indexStocks) {

        // && binds tighter than ||. The segment check applies to every branch, and each flag
        // enables its own type test.
        return isKnownSegment(stock.getSegment()) &&
                (active
                        || futures && stock.isType(new SegmentType[]{SegmentType.FUT}) || fxORcomm && (stock.isType(new SegmentType[]{SegmentType.FRX}) || stock.isType(new SegmentType[]{SegmentType.COM}))
                        || actions && stock.isType(new SegmentType[]{SegmentType.ACT}) || indexStocks && stock.isType(new SegmentType[]{SegmentType.IND}));

    }

    protected Comparator<Stock> buildComparator(boolean shortQuery, String criteria) {


        // trier les exactMnemos par expiration & type (+nom)
        Comparator<Stock> comparator = Comparator.comparing(Stock::getDateExpiration, Comparator.nullsLast(java.util.Comparator.naturalOrder()))
                .thenComparing(typeRankComparator());

        // Prefix ordering is only added for short queries. Longer queries go straight from type to
        // name.
        if (shortQuery) {
            comparator = comparator.thenComparing(Stock::getMnemo, prefixFirstComparator(criteria));
        }

        comparator = comparator.thenComparing(Stock.NAME_COMPARATOR);
        return comparator;
    }

    protected Comparator<Stock> expirationComparator() {
        return Comparator.comparing(Stock::getDateExpiration, Comparator.nullsLast(java.util.Comparator.naturalOrder()));
    }

    /**
     * Trier les stocks selon le type : contrats a terme, devises, actions,
     * indices, puis les autres
     */
    private Comparator<Stock> typeRankComparator() {
        return new Comparator<Stock>() {

            @Override
            public int compare(Stock o1, Stock o2) {
                // Ranks range from 1 to 5, so the subtraction cannot overflow.
                return rank(o1) - rank(o2);
            }

            private int rank(Stock stock) {
                // The tests run in order, so a stock matching several classifiers gets the lowest
                // rank.
                if (StockClassifier.isFutureStock(stock)) {
                    return 1;
                }
                if (StockClassifier.isCurrencyStock(stock)) {
                    return 2;
                }

                if (StockClassifier.isActionStock(stock)) {
                    return 3;
                }
                if (StockClassifier.isIndexStock(stock)) {
                    return 4;
                }

                return 5;
            }
        };
    }

    /*
     * trie par presence du prefixe puis alpha
     */
    private Comparator<String> prefixFirstComparator(String prefix) {
        // Null mnemos sort last, and the lambda never receives null.
        return Comparator.nullsLast((s1, s2) -> {
            // The prefix is upper-cased but the mnemo is not. For example, with prefix "es", "ESZ"
            // sorts before "AES", while a lower-case "esz" does not count as prefixed.
            boolean s1InPrefix = s1.startsWith(prefix.toUpperCase());
            boolean s2InPrefix = s2.startsWith(prefix.toUpperCase());
            if ((s1InPrefix && s2InPrefix) || (!s1InPrefix && !s2InPrefix)) {
                return s1.compareTo(s2);
            } else if (s1InPrefix) {
                return -1;
            } else {
                return 1;
            }
        });
    }

    private boolean isKnownSegment(Segment segment) {
        for (Segment s : ExchangeSegments.getSpecialSegments()) {
            if (segment.getId() == s.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Methode qui affiche les resultats dans la popup
     *
     * @param stocks     les resultats
     * @param query      la requete
     * @param inProgress vrai si la recherche n'est pas terminee
     */
    @Override
    protected void showResults(Collection<Stock> stocks, String query, boolean inProgress) {
        // An empty result set leaves any open popup as it is.
        if (!stocks.isEmpty()) {
            List<Stock> stockList = new ArrayList<>(stocks);
            // The window is created on first display and then reused. Its owner is the top-level
            // Frame, or any other Window.
            if (popupWindow == null) {
                Container top = getTopLevelAncestor();
                if (top instanceof Frame) {
                    popupWindow = new JWindow((Frame) top);
                } else {
                    popupWindow = new JWindow((Window) top);
                }
            }
            // The previous table is removed, so that a later publish replaces the results instead
            // of stacking them.
            popupWindow.getContentPane().removeAll();
            JTable resultsTable = new SearchResultTable(stockList, query);
            resultsTable.addPropertyChangeListener("stockSelected", event -> {
                logger.fine("Stock s\u00e9lectionn\u00e9 par la recherche : " + event.getNewValue());
                popupWindow.dispose();
                // The window is cleared after a selection, so the next search creates a fresh one.
                popupWindow = null;
                if (listener != null) {
                    listener.onStockSelected(searchKey, (Stock) event.getNewValue());
                }
            });
            JScrollPane scroll = new JScrollPane(resultsTable);
            resultsTable.setTableHeader(null);
            popupWindow.getContentPane().setLayout(new BorderLayout());
            popupWindow.getContentPane().add(scroll, BorderLayout.CENTER);
            Point location = this.getLocationOnScreen();
            // The popup is placed directly below the field, in screen coordinates.
            popupWindow.setLocation((int) location.getX(), (int) location.getY() + this.getHeight());
            popupWindow.pack();
            // The height is 10 plus 20 per row, capped at 400. For example, 3 rows give 70, and 20
            // or more rows give 400.
            int height = Math.min(400, 10 + 20 * stockList.size());
            popupWindow.setSize(popupWindow.getWidth(), height);
            resultsTable.requestFocusInWindow();
            popupWindow.setVisible(true);
        } else if (!inProgress) {
            // rien trouve
            searchField.setForeground(Color.RED);
        }
    }

}
