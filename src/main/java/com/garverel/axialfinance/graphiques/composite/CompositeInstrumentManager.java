/*
 * Manages the composite instruments as one shared in-memory list that is kept in step with a
 * CompositeInstrumentStore and with the StockRepository. The constructor loads every stored
 * composite and registers a repository stock filter that resolves certificate-range ids through
 * this list. It then builds each composite's exchange and trading segment from its component
 * stocks. add assigns an id from the repository and a free instrument code from the list, builds
 * the segment, writes the stock row and saves. update rebuilds the segment before saving and
 * updating the repository; remove only touches the store and the list.
 */
package com.garverel.axialfinance.graphiques.composite;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * La classe <CODE>CompositeInstrumentManager</CODE> assure la gestion des composites (liste, sauvegarde, ....)
 */
public class CompositeInstrumentManager {

    /**
     * Created when the class loads, so loading from the store and registering the filter happen
     * once, before any caller can use getInstance.
     */
    private static CompositeInstrumentManager INSTANCE = new CompositeInstrumentManager();

    synchronized public static CompositeInstrumentManager getInstance() {
        return INSTANCE;
    }

    private Logger logger = Logger.getLogger(getClass().getName());
    
	/**
	 * Holds every composite loaded at startup or added since, less those removed; findById and
	 * nextFreeId both scan it.
	 */
	public List<CompositeInstrument> compositeInstruments;
    
	private CompositeInstrumentStore store = new CompositeInstrumentStore();

    private CompositeInstrumentManager() {
		// charger les composites
    	compositeInstruments = store.loadAll();
		
		// Stocks whose id is in the certificate range are replaced by the composite with the same
		// id from this list, or by null when none matches; all other stocks pass through
		// unchanged.
		StockRepository.getInstance().setStockFilter(s -> { 
			if(StockClassifier.isCertificateRange(s.getId()))
				return findById(s.getId());
			else return s; 
		});
		
	    // Each loaded composite gets its exchange and segment rebuilt from its current components.
	    for (CompositeInstrument compositeInstrument : compositeInstruments) {
			configureSegment(compositeInstrument);
		}
	}

	// rechercher l'code libre pour affection à un compositeInstrument nouvellement crée
	public void add(CompositeInstrument compositeInstrument) {
    	// recherche le prochain id libre et l'affecter à l'id du compositeinstrument 
    	long idAvailable = StockRepository.getInstance().nextCompositeInstrumentId();
    	// recherche le prochain code libre et l'affecter au code du compositeinstrument
    	int nextFreeId = nextFreeId();

		// The id must be set before configureSegment and replaceStock so that the repository row
		// carries it.
		compositeInstrument.setId(idAvailable);

		// Créer le segment du composite instrument
		configureSegment(compositeInstrument);

		// A SQLException is only logged: the composite still gets its code, is saved to the store
		// and is added to the list.
		try {
			StockRepository.getInstance().replaceStock(compositeInstrument);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Impossible d'ajouter le composite instrument en base de données", e);
		}
		compositeInstrument.setInstrumentCode(nextFreeId);
		store.save(compositeInstrument);
		compositeInstruments.add(compositeInstrument);
    }

    public void update(CompositeInstrument compositeInstrument) {
		configureSegment(compositeInstrument);
		store.save(compositeInstrument);
		StockRepository.getInstance().updateStock(compositeInstrument);
    }
    
    /**
     * Only the store and the in-memory list are changed; the stock row in the repository is not
     * touched.
     */
    public void remove(CompositeInstrument compositeInstrument) {
    	store.delete(compositeInstrument);
    	compositeInstruments.remove(compositeInstrument);
    }

    /**
     * recherche le compositeInstrument qui correspond à idComposite passé en paramètre
     * 
     * @param idComposite  id du composite
     * @return le compositeInstrument s'il existe, null sinon 
     */
    public CompositeInstrument findById(long idComposite){
    	// Linear scan that returns the first composite whose id matches.
    	for (CompositeInstrument composite : compositeInstruments) {
    		if(composite.getId() == idComposite)
    			return composite;
    	}
		return null;
	}
	
	// cherche une code de compositeInstrument inutilisé en cherchant parmi la liste compositeInstruments.
	private int nextFreeId() {
		// The used codes are collected, then candidates 1, 2, 3… are tried until one is absent;
		// codes {1, 2, 4} give 3, and an empty list gives 1.
		Set<Integer> ids = new TreeSet<Integer>(); 
		for (CompositeInstrument compositeInstrument : compositeInstruments) {
			ids.add(compositeInstrument.getInstrumentCode());
		}
		// et on cherche le premier libre
		int nextFreeId = 0;
		boolean found = true;
		while (found) {
			nextFreeId++;
			found = false;
			for (Integer id : ids) {
				if(id == nextFreeId) {
					found = true;
				}
			}
		}
		return nextFreeId;
	}

	// Créer le segment du composite instrument
	private void configureSegment(CompositeInstrument compositeInstrument) {
		// A new Exchange is made on every call, so no time zone from an earlier configuration
		// survives.
		compositeInstrument.setExchange(new Exchange());

		Collection<Stock> stocks = compositeInstrument.getComponents().values();
		// With exactly one component the composite copies that stock's time zone and segment; if
		// that single entry is null, the exchange keeps its default time zone and the segment is
		// left unchanged.
		if (stocks.size() == 1) {
			for (Stock stock : stocks) {
				if (stock != null) {
					compositeInstrument.getExchange().setTimeZone(stock.getCurrentSchedule().getTimeZone());
					compositeInstrument.setSegment(stock.getSegment());
				}
			}

		} else if (containsExchange43(stocks)) { // segment de 0h à 24h
			// When any component is on exchange id 43, the segment covers the whole day in UTC,
			// from minute 0 to minute 1440.
			compositeInstrument.getExchange().setTimeZone(TimeZone.getTimeZone("UTC"));
			Segment segment = new Segment();
			segment.setId(0);
			segment.setType(SegmentType.FUT);
			segment.setExchange(compositeInstrument.getExchange());
			segment.setOpen(0);
			segment.setClose(24 * 60);
			segment.setEchelle(compositeInstrument.getEchelle());
			compositeInstrument.setSegment(segment);

		} else {
			// Offsets are taken at the current instant, so the daylight-saving rule in force today
			// applies.
			long now = new Date().getTime();
			int open = Integer.MAX_VALUE;
			int close = Integer.MIN_VALUE;

			for (Stock stock : stocks) {
				if (stock != null) {
					// horaires convertis en minutes UTC
					int o = (int) (stock.getCurrentSchedule().getOpen(2) - 60L * stock.getCurrentSchedule().getTimeZone().getOffset(now) / 3600000L);
					int c = (int) (stock.getCurrentSchedule().getClose(2) - 60L * stock.getCurrentSchedule().getTimeZone().getOffset(now) / 3600000L);

					// The segment spans the widest window: the earliest UTC open and the latest
					// UTC close among the components.
					open = Math.min(open, o);
					close = Math.max(close, c);

				}
			}

			// The window is clamped to one UTC day, so an open at -60 becomes 0 and a close at
			// 1500 becomes 1440.
			open = Math.max(0, open);
			close = Math.min(24 * 60, close);
			compositeInstrument.getExchange().setTimeZone(TimeZone.getTimeZone("UTC"));
			Segment segment = new Segment();
			segment.setId(0);
			segment.setType(SegmentType.FUT);
			segment.setExchange(compositeInstrument.getExchange());
			segment.setOpen(open);
			segment.setClose(close);
			segment.setEchelle(compositeInstrument.getEchelle());
			compositeInstrument.setSegment(segment);
		}
	}

	/**
	 * Null components are skipped; returns true on the first stock whose exchange id is 43.
	 */
	private boolean containsExchange43(Collection<Stock> stocks) {
		for (Stock stock : stocks) {
			if (stock != null && stock.getExchange().getId() == 43)
				return true;
		}
		return false;
	}
}
