/*
 * Entry point for creating, linking and editing composite instruments, working on top of
 * CompositeInstrumentManager. register adds a composite through the manager and can link it to a
 * personal list. The link is made only when the repository holds a row for the composite's id;
 * otherwise the composite is unlinked and removed. update first works out whether the expression
 * or the set of component stocks differs. It then notifies the registered ChartObservers and lets
 * the manager save.
 */
package com.garverel.axialfinance.graphiques.composite;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.garverel.axialfinance.persistence.StockRepository;

/**
 * Classe permettant de gerer les CompositeInstrument
 */
public class CompositeInstrumentRegistry {

	private final static CompositeInstrumentRegistry INSTANCE = new CompositeInstrumentRegistry();
	
	/**
	 * A synchronized set that keeps insertion order, so observers are notified in the order they
	 * registered; iterating it needs a lock on the set, which update takes.
	 */
	final private Set<ChartObserver> listeners = Collections.synchronizedSet(new LinkedHashSet<ChartObserver>());
	private Logger logger = Logger.getLogger(getClass().getName());
    
	synchronized public static CompositeInstrumentRegistry getInstance() {
		return INSTANCE;
	}

	public void addListener(ChartObserver listener) {
		synchronized(listeners) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(ChartObserver listener) {
		synchronized(listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * The manager assigns the id and code first, so the log line and attachToList both see them.
	 */
	public void register(CompositeInstrument instrument, ListePerso selectedList) {
		CompositeInstrumentManager.getInstance().add(instrument);
		logger.info("CompositeInstrument added : idComposite="+instrument.getId()+"  code="+instrument.getInstrumentCode()+"  name="+instrument.getName()+"  expression="+instrument.getExpression());

		if(selectedList != null) {
			attachToList(instrument, selectedList);
		} 

	}
	
	/**
	 * Associer compositeInstrument à listePerso
	 * @param idComposite
	 * @param selectedList
	 */
	public void attachToList(CompositeInstrument idComposite, ListePerso selectedList) {
		// ajoute le compositeInstrument dans la liste
		ListePersoDao daoListePerso = new ListePersoDao();
		
		final ListePerso list = selectedList;
		// The composite is linked only when the repository has a stock row for its id.
		if( StockRepository.getInstance().getStockById(idComposite.getId()) != null ) {
			daoListePerso.addStockToList(idComposite, selectedList);
			// Mettre à jour la selectedList.dateUpdate=date courant
			selectedList.setDateUpdate( new java.util.Date() );
			daoListePerso.updateLocal(selectedList);
	
			// The bus is notified on a separate thread, so its listeners don't run on the caller's
			// thread; the thread itself is passed as the event source.
			new Thread() {
				@Override
				public void run() {
					PersonChangeBus.getInstance().notifyListeners(list, 3, this);
				}
			}.start();
		} else {
			// Otherwise the composite is rolled back: any existing link to the list is dropped and
			// the manager removes it from its store and list.
			logger.warning("Impossible ajouter dans listePerso le compositeInstrument "+idComposite.getId()+" car absent dans la table STOCK");
			if (daoListePerso.isStockInList(idComposite, selectedList)) daoListePerso.removeStockFromList(idComposite, selectedList);
			CompositeInstrumentManager.getInstance().remove(idComposite);
		}

	}

	/**
	 * 
	 * Modifier l'expression du CompositeInstrument
	 * 
	 */
	public void update(CompositeInstrument composite, String cleanExpression, Map<String, Stock> stocks) {

		// Computed before any listener or the manager runs, so the comparison uses the composite's
		// state as it was on entry.
		boolean changed = hasChanged(composite, cleanExpression, stocks);

		// d'abord on prévient les autes acteurs de la modification
		synchronized(listeners) {
			// A listener that throws is logged and the rest are still notified; the lock is held
			// for the whole loop.
			for (ChartObserver listener : listeners) {
				try {
					listener.onCompositeChanged(composite, cleanExpression, stocks, changed);
				} catch (Exception ex) {
					logger.log(Level.WARNING, "Erreur lors de la notification d'un listener de CompositeInstrument", ex);
				}
			}
		}

		//on modifie l'instrument déjà dans manager des compositeInstruments
		CompositeInstrumentManager.getInstance().update(composite);

		logger.info("CompositeInstrument updated : idComposite="+composite.getId()+"  code="+composite.getInstrumentCode()+"  name="+composite.getName()+"  expression="+cleanExpression+"  map="+stocks);
	}

	/**
	 * Returns true when the new expression differs from a non-null current one, or when the new
	 * and current components differ as multisets of stock ids. A null current expression skips the
	 * text check and leaves the result to the components.
	 */
	private boolean hasChanged(CompositeInstrument composite, String cleanExpression, Map<String, Stock> stocks) {

		if(composite.getExpression() != null && !composite.getExpression().equals(cleanExpression)) return true;

		List<Stock> stockList1 = new ArrayList<Stock>(stocks.values());
		List<Stock> stockList2 = new ArrayList<Stock>(composite.getComponents().values());

		// Each new stock must match one remaining current stock by id, and the matched one is
		// removed; new [A, B] against current [B, A] gives false, while [A, A] against [A, B]
		// fails on the second A and gives true.
		Iterator<Stock> i = stockList1.iterator();
		while (i.hasNext()) {
			Stock stock = i.next();
			// A null entry in the new map always counts as a change.
			if (stock != null) {
				if(containsStock(stock, stockList2)) {
					i.remove();
					removeStock(stock, stockList2);
				} else {
					return true;
				}
			} else {
				return true;
			}
		}
		
		// Leftovers on either side mean the sizes differ; null entries in the current components
		// are never matched, so they remain and also count.
		if(!stockList1.isEmpty()) return true;
		if(!stockList2.isEmpty()) return true;
		
		return false;
	}

	/**
	 * Matches by getId only, and skips null entries in the list.
	 */
	private boolean containsStock(Stock stock, List<Stock> stockList) {
		for (Stock s : stockList) 
			if(s != null && s.getId() == stock.getId()) { 
				return true;
			}
		return false;
	}
	
	/**
	 * Removes just the first match, so duplicate ids are matched one for one.
	 */
	private void removeStock(Stock stock, List<Stock> stockList) {
		Iterator<Stock> i = stockList.iterator();
		while (i.hasNext()) {
			Stock s = i.next();
			if(s != null && s.getId() == stock.getId()) {
				i.remove();
				break;
			}
		}
	}

}
