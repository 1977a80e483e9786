/*
 * Keeps a process-wide map of rules keyed by rule name, filled from disk through RuleFileStore
 * when the singleton is created. createRuleEntry, updateRule and deleteRule combine a map change,
 * a file write or delete through the store, and a listener notification. storeRule touches only
 * the map, and removeRule changes the map and deletes the file. Listeners are held weakly, so a
 * listener no longer referenced elsewhere drops out without a call to removeListener.
 */
package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.condition.ConditionNode;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.Signal3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Reads all rules from disk. And maintains a list of existing rules at all
 * times.
 */
public class RuleRegistry {
	private static final RuleRegistry INSTANCE = new RuleRegistry();
	private final Map<String, Strategy2> rules = new HashMap<>();
	/**
	 * Used as a weak set: the listeners are the keys and the values are throwaway placeholders.
	 */
	private final Map<ModelListener, Object> listeners;
	private RuleFileStore fileStore;
	protected Logger logger = Logger.getLogger(this.getClass().getName());

	private RuleRegistry() {
		this.listeners = new WeakHashMap<>();
		this.initialize();
	}

	public static RuleRegistry getInstance() {
		return INSTANCE;
	}

	private void initialize() {
		fileStore = new RuleFileStore();
		// Loads into the existing map. A reload therefore replaces rules that share a name, but
		// keeps rules whose files have since disappeared.
		fileStore.loadRules(rules);
	}

	public Strategy2 getRule(String code) {
		return rules.get(code);
	}

	public Collection<Strategy2> allRules() {
		// Returns the map's live values view, so later changes to the registry show through it.
		return rules.values();
	}

	public void storeRule(Strategy2 rule) {
		rules.put(rule.getName(), rule);
	}

	public void removeRule(Strategy2 rule) {
		rules.remove(rule.getName());
		// deleteRule calls this method and then deletes through fileStore again. The second call
		// finds no file and does nothing.
		new RuleFileStore().deleteRule(rule);
	}

	public void addListener(ModelListener listener) {
		listeners.put(listener, new Object());
	}

	public void removeListener(ModelListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A listener that throws is logged, and the remaining listeners are still notified.
	 */
	public void notifyListeners(Object source, ModelListener.ChangeType type, Strategy2 rule) {
		for (ModelListener listener : listeners.keySet()) {
			try {
				listener.notifyChange(source, type, rule);
			} catch (Exception ex) {
				logger.log(Level.WARNING,
						"Une erreur est survenue lors de la notification d'un RegleListener",
						ex);
			}
		}
	}

	/**
	 * Runs later on the Swing event thread. It reloads through a new store, then calls reset on
	 * every listener and prints any listener error instead of propagating it.
	 */
	public void reloadAsync() {
		SwingUtilities.invokeLater(() -> {
			initialize();

			for (ModelListener listener : listeners.keySet()) {
				try {
					listener.reset();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * Listeners hear CREATED before the file is saved, and a save failure is only logged by the
	 * store.
	 */
	public void createRuleEntry(Strategy2 rule) {
		storeRule(rule);
		notifyListeners(this, ModelListener.ChangeType.CREATED, rule);
		fileStore.saveRule(rule);
	}

	/**
	 * Efface une règle.
	 */
	public void deleteRule(Strategy2 rule) {
		removeRule(rule);
		fileStore.deleteRule(rule);
		notifyListeners(this, ModelListener.ChangeType.REMOVED, rule);
	}

	public void updateRule(Strategy2 rule) {
		fileStore.saveRule(rule);
		notifyListeners(this, ModelListener.ChangeType.UPDATED, rule);
	}
	
	/**
	 * Sorts a copy by the rules' natural order and leaves the map untouched.
	 */
	public List<Strategy2> sortedRules() {
		List<Strategy2> rules = new ArrayList<>(this.rules.values());
		Collections.sort(rules);
		return rules;
	}
	
	/**
	 * Indique si une règle est utilisable (origine différente de 2).
	 */
	public boolean isUsable(Strategy2 rule) {
		return rule != null && rule.getMode() != 2;
	}
	
	/**
	 * Retourne les règles qui utilisent le variateur donné.
	 */
	public List<Strategy2> findRules(String paramId) {
		List<Strategy2> result = new ArrayList<Strategy2>();
		for(Strategy2 r:rules.values()) {
			if(r.hasVariateur(paramId)) {
				result.add(r);
			}
		}
		return result;
	}

	/**
	 * For each rule whose tree uses the given definition id, rewrites the matching signals and
	 * saves the rule. Saving already notifies UPDATED, and CHANGEDSIGNAL is then sent as well.
	 */
	public void applySignalChange(Signal3 config) {
		for (Strategy2 rule : rules.values()) {
			boolean changed = false;
			if (rule.hasVariateur(config.getId())) {
				applyChangeTo(rule.getRoot(), config);
				changed = true;
			}
			if (changed) {
				updateRule(rule);
				notifyListeners(this, ModelListener.ChangeType.CHANGEDSIGNAL, rule);
			}
		}
	}

	/**
	 * Walks the tree depth-first. Each signal whose definition id matches gets parameters rebuilt
	 * from the new definition, and its previous values are discarded. STOCK values are kept as
	 * strings and INT or DOUBLE values as doubles, so an INT 14 becomes 14.0. Any other type is
	 * kept as its display value.
	 */
	public void applyChangeTo(CompositeConditionNode node, Signal3 config) {
		for (ConditionNode child : node.getChildren()) {
			if (child instanceof Signal2) {
				if (!((Signal2) child).getDefinition().getId().equals(config.getId())) {
					continue;
				}
				Parametres newParams = new Parametres();

				// Copie des parametres.
				for (Parameter p : config.getParameters()) {
					String key = p.getKey();
					if (p.getType() == ParamType.STOCK) {
						newParams.setString(key,
								p.getValue().toString());
					} else if (p.getType() == ParamType.INT
							|| p.getType() == ParamType.DOUBLE) {
						newParams.setDouble(key,
								((Number) p.getValue())
										.doubleValue());
					} else {
						newParams.setString(key, p.getDisplayValue());
					}
				}

				((Signal2) child).setParametres(newParams);
				((Signal2) child).setDefinition(config);
			} else if(child instanceof CompositeConditionNode){
				applyChangeTo((CompositeConditionNode) child, config);
			}
		}
	}
}
