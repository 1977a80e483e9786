package com.garverel.axialfinance.bourse;

import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Cursor;
import java.util.logging.Level;

import javax.swing.JPopupMenu;
import javax.swing.SwingWorker;

import org.apache.commons.lang.StringUtils;

import com.garverel.axialfinance.persistence.StockRepository;

/**
 * Composant de mapping de valeurs.
 */
public class SymbolSearchPanel extends StockSearchField {

	/**
	 * Constructeur.
	 */
	public SymbolSearchPanel() {
		initComponents();
	}
	
	@Override
	protected JPopupMenu createMarketMenu() {
		// Returns an empty menu, so no market entries are listed.
		return new JPopupMenu();
	}
	
	@Override
	protected void initComponents() {
		super.setHint("Symbol"); //$NON-NLS-1$
	}

	@Override
	public void applyFilter() {
		searchField.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The lookup runs off the event thread; only done() touches the field and notifies
		// listeners, so Swing state is changed on the event thread.
		SwingWorker<Object, Stock> worker = new SwingWorker<Object, Stock>() {

			// Written in doInBackground and read in done(). done() runs on the event thread after
			// doInBackground has returned.
			private Stock foundStock;
			
			@Override
			protected Object doInBackground() {
				String s = getText();
				if (StringUtils.isBlank(s)) {
					return null;
				}
				// The typed text is upper-cased before comparison, so the full symbol must match
				// in upper case.
				s = s.toUpperCase();
				logger.info("Recherche des stocks de symbol : " + s); //$NON-NLS-1$
				// Only the base mnemonic is used to query the repository; the full upper-cased
				// text is then compared against each candidate's caltaRex symbol.
				String mnemo = normalizeSymbol(s);
				if (StringUtils.isBlank(mnemo)) {
					return null;
				}
				// Recherche dans le referentiel d'abord
				for (Stock stock : StockRepository.getInstance().findByExactMnemo(mnemo, null)) {
					String symbol = CaltaRexSymbols.getSymbol(stock);
					if (s.equals(symbol)) {
						foundStock = stock;
						logger.info("Stock recherchee presente dans le referentiel local : " + s + " -> " + stock); //$NON-NLS-1$
						// The first candidate whose symbol matches wins, in the order the
						// repository returns them.
						break;
					}
				}
				// The caltaRex resolver is tried only when no local stock's symbol matched exactly;
				// a resolver error is logged and leaves the result null.
				if (foundStock == null) {
					// Si pas dans le referentiel, utilisation du moteur de recher Caltarex
					logger.info("Recherche stock dans le moteur de recherche caltaRex : " + s); //$NON-NLS-1$
					CaltaRexStockResolver resolver = new CaltaRexStockResolver();
					try {
						foundStock = resolver.findStock(s);
						logger.info("Stock reçue du moteur de recherche caltaRex : " + s); //$NON-NLS-1$;
					} catch (WorkspaceException e) {
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}
				// The result travels through foundStock rather than the return value, which is
				// always null.
				return null;
			}
			
			@Override
			protected void done() {
				searchField.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				// With no match, the text turns red and neither the property change nor the
				// consumer is fired.
				if (foundStock != null) {
					firePropertyChange("stockSelected", null, foundStock); //$NON-NLS-1$
					stockConsumer.accept(foundStock);
				}
				else {
					searchField.setForeground(Color.RED);
				}
			}
		};
		worker.execute();
	}
	
	/**
	 * Normalize symbol (only use the part before any dash or space.)
	 * @param symbol Input symbol.
	 * @return Input symbol part before any dash or space.
	 */
	private String normalizeSymbol(String symbol) {
		if (StringUtils.isNotBlank(symbol)) {
			// Suppression des dérivés
			int derivate = symbol.indexOf("-"); //$NON-NLS-1$
			String s = symbol;
			// A dash at index 0 is kept, so "-ABC" stays whole. "ABC-1 XY" gives "ABC".
			if (derivate > 0) {
				s = symbol.substring(0, derivate);
			}
			// Suppression de l'exchange
			int firstSpaceIndex = s.indexOf(" "); //$NON-NLS-1$
			String result;
			// A leading space makes the result the empty string. doInBackground treats that like
			// blank input and ends the search without a match.
			if (firstSpaceIndex < 0) {
				result = s;
			}
			else {
				result = s.substring(0, firstSpaceIndex);
			}
			return result;
		}
		// Blank input gives null, which doInBackground also treats as no match.
		return null;
	}
}
