/*
 * Process-wide registry of strategies, kept in two maps keyed by strategy key, one per mode, and
 * filled from StrategyStore when the singleton is built. register and unregister choose the map
 * from the strategy's mode. unregister also deletes the strategy from the store; saving to the
 * store happens only through saveStrategy. Key lookups search primary strategies before secondary
 * ones.
 */
package com.garverel.axialfinance.graphiques.strategy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Registre des stratégies de réplication
 */
public class StrategyRegistry {

	private Map<String, Strategy2> primaryStrategies = new HashMap<>();
	private Map<String, Strategy2> secondaryStrategies = new HashMap<>();
	/**
	 * Created eagerly when the class initialises, so the store is read at that moment.
	 */
	private static StrategyRegistry instance = new StrategyRegistry();
	private Logger logger = Logger.getLogger(getClass().getName());

	public static StrategyRegistry getInstance() {
		return instance;
	}

	private StrategyRegistry() {
		loadStrategies();
	}

	public void clear() {
		primaryStrategies.clear();
		secondaryStrategies.clear();
	}

	/**
	 * The maps are not cleared here; call clear first to reload from scratch.
	 */
	public void loadStrategies() {
		StrategyStore store = new StrategyStore();
		store.loadStrategies(primaryStrategies, Strategy2.MODE_PRIMARY);
		store.loadStrategies(secondaryStrategies, Strategy2.MODE_SECONDARY);
	}

	public Collection<Strategy2> getPrimaryStrategies() {
		// Returns the live values view of the map, not a copy.
		return primaryStrategies.values();
	}

	public Map<String, Strategy2> getSecondaryStrategies() {
		return secondaryStrategies;
	}

	public List<Strategy2> getSortedPrimaryStrategies() {
		List<Strategy2> items = new ArrayList<>(primaryStrategies.values());
		// Sorted by name, ignoring case.
		items.sort(Comparator.comparing(c -> c.getName().toLowerCase()));
		return items;
	}

	public List<Strategy2> getSortedSecondaryStrategies() {
		List<Strategy2> items = new ArrayList<>(secondaryStrategies.values());
		items.sort(Comparator.comparing(c -> c.getName().toLowerCase()));
		return items;
	}

	/**
	 * A key present in both maps returns the primary strategy.
	 */
	public Strategy2 findStrategy(String findkey) {
		for (Strategy2 c : primaryStrategies.values()) {
			if (c != null && c.getKey() != null && c.getKey().equals(findkey)) {
				return c;
			}
		}
		for (Strategy2 c : secondaryStrategies.values()) {
			if (c != null && c.getKey() != null && c.getKey().equals(findkey)) {
				return c;
			}
		}
		return null;
	}

	public void register(Strategy2 myStrategy) {
		if (myStrategy.getMode() == Strategy2.MODE_PRIMARY) {
			primaryStrategies.put(myStrategy.getKey(), myStrategy);
		} else if (myStrategy.getMode() == Strategy2.MODE_SECONDARY) {
			secondaryStrategies.put(myStrategy.getKey(), myStrategy);
		} else {
			// A strategy of any other mode is logged and not stored.
			logger.warning("register strategie de mode inconnu");
		}
	}

	public void unregister(Strategy2 myStrategy) {
		if (myStrategy.getMode() == Strategy2.MODE_PRIMARY) {
			primaryStrategies.remove(myStrategy.getKey());
		} else if (myStrategy.getMode() == Strategy2.MODE_SECONDARY) {
			secondaryStrategies.remove(myStrategy.getKey());
		} else {
			logger.warning("unregister strategie de mode inconnu");
		}
		// The store deletion runs whatever the mode, including unknown ones.
		new StrategyStore().deleteStrategy(myStrategy);
	}

	public void saveStrategy(Strategy2 strategy) {
		StrategyStore store = new StrategyStore();
		try {
			store.writeStrategy(strategy);
		} catch (Exception e) {
			// Write errors are logged and not rethrown, so the caller cannot tell that the save
			// failed.
			logger.log(Level.SEVERE, "Impossible enregistrer strategie " + strategy.getName(), e);
		}
	}

	/**
	 * Only primary strategies are checked; null names never match.
	 */
	public boolean hasStrategyNamed(String name) {
		for (Strategy2 c : primaryStrategies.values()) {
			if (c != null && name != null && name.equals(c.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the smallest positive integer not used as a key in either map: keys "1", "2", "4"
	 * give "3", and no keys gives "1"; keys that are not numbers never match.
	 */
	public String nextFreeId() {
		List<String> items = new ArrayList<>();
		for (Object key : primaryStrategies.keySet()) {
			items.add((String) key);
		}
		for (Object key : secondaryStrategies.keySet()) {
			items.add((String) key);
		}
		boolean found = true;
		int i = 0;
		while (found) {
			i++;
			found = false;
			for (String string : items) {
				if (string.equals(String.valueOf(i))) {
					found = true;
				}
			}
			if (!found) {
				break;
			}
		}
		return String.valueOf(i);
	}

}
