package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.persistence.ObjetGraphiqueDao;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Les objets graphiques tracés sur chaque valeur, lus en base au premier accès et gardés en
 * mémoire ; chaque modification est aussitôt enregistrée.
 */
public class GraphicCache {

	/**
	 * One cache for the whole application. All access goes through the synchronized methods.
	 */
	private static final GraphicCache instance = new GraphicCache();

	/**
	 * Keyed by stock id. Each list is the live list returned by getAllObjects, so changes callers
	 * make to it change the cache.
	 */
	private final Map<Long, List<ObjetGraphique>> objectsByStock = new HashMap<Long, List<ObjetGraphique>>();
	private final ObjetGraphiqueDao dao = new ObjetGraphiqueDao();

	public static GraphicCache getInstance() {
		return instance;
	}

	/** Lit les objets de la valeur s'ils ne sont pas encore en mémoire. */
	public synchronized void loadStock(Stock stock) {
		if (stock != null && !objectsByStock.containsKey(stock.getId())) {
			objectsByStock.put(stock.getId(), new ArrayList<ObjetGraphique>(dao.loadObjetsGraphiques(stock)));
		}
	}

	public synchronized List<ObjetGraphique> getAllObjects(Stock stock) {
		if (stock == null) {
			// A null stock gets a fresh empty list that is not cached, so anything added to it is
			// lost.
			return new ArrayList<ObjetGraphique>();
		}
		loadStock(stock);
		return objectsByStock.get(stock.getId());
	}

	public synchronized ObjetGraphique findObjectById(Stock stock, long id) {
		for (ObjetGraphique objet : getAllObjects(stock)) {
			if (objet.getId() == id) {
				return objet;
			}
		}
		return null;
	}

	/** Ajoute un nouvel objet à la valeur et l'enregistre. */
	public synchronized void addObject(Stock stock, ObjetGraphique objet) {
		objet.setStock(stock);
		// The object is inserted in the database before it is added to memory, so a failed insert
		// leaves the cache unchanged.
		dao.insert(objet);
		getAllObjects(stock).add(objet);
	}

	/** Enregistre l'objet modifié, ou l'ajoute s'il n'appartient pas encore à la valeur. */
	public synchronized void persistObject(Stock stock, ObjetGraphique objet) {
		// contains relies on ObjetGraphique.equals.
		if (getAllObjects(stock).contains(objet)) {
			dao.update(objet);
		} else {
			addObject(stock, objet);
		}
	}

	/** Supprime l'objet de la valeur, en mémoire et en base. */
	public synchronized void deleteObjectById(Stock stock, long id) {
		for (Iterator<ObjetGraphique> it = getAllObjects(stock).iterator(); it.hasNext();) {
			if (it.next().getId() == id) {
				it.remove();
			}
		}
		// The database delete runs even when no object with that id is in memory.
		dao.deleteById(id);
	}

	public void removeObjectById(Stock stock, long id) {
		deleteObjectById(stock, id);
	}

	/** L'alerte temps réel de l'objet est retirée. */
	public synchronized void resetAlert(Stock stock, long id) {
		ObjetGraphique objet = findObjectById(stock, id);
		if (objet != null) {
			objet.setAlertRealTime(-1);
		}
		// The database is updated even when the object is not in memory.
		dao.updateAlertRealTime(id, -1);
	}

	/** Oublie les objets en mémoire ; ils seront relus au prochain accès. */
	public synchronized void invalidate(Object reason) {
		objectsByStock.clear();
	}

	public synchronized void clearStore() {
		objectsByStock.clear();
	}
}
