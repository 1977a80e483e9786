/*
 * Keeps every strategy in memory keyed by its code, loaded from StrategyRepository on
 * construction. It pairs the create, delete and update operations with repository writes and
 * listener notifications. Listeners are held weakly, so one that is no longer referenced elsewhere
 * drops out without removeListener. processSignal pushes a signal change into each strategy's four
 * rules, then saves and announces each strategy it touched.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.axialfinance.trading.strategies.StrategyListener.StrategyChangeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Orchestrates strategy persistence and observer notifications.
 * Instantiates {@link StrategyRepository} directly and loads all strategies on construction.
 */
public class StrategyManager {

    protected Logger logger = Logger.getLogger(getClass().getName());
    protected final Map<String, Strategy> strategies = new HashMap<>();
    /**
     * WeakHashMap used as a weak set: the Object value is only a placeholder, and an entry
     * vanishes once its listener is otherwise unreachable.
     */
    protected final Map<StrategyListener, Object> listeners = new WeakHashMap<>();
    protected StrategyRepository repository;

    public StrategyManager() {
        repository = new StrategyRepository();
        repository.loadAll(strategies);
    }

    public Strategy getStrategy(String id) {
        return strategies.get(id);
    }

    public Collection<Strategy> getStrategies() {
        return strategies.values();
    }

    public void addStrategy(Strategy strategie) {
        // Keyed by code, so adding a strategy whose code is already present replaces the earlier
        // one without notice.
        strategies.put(strategie.getCode(), strategie);
    }

    public void removeStrategy(Strategy strategie) {
        strategies.remove(strategie.getCode());
    }

    public void addListener(StrategyListener listener) {
        listeners.put(listener, new Object());
    }

    public void removeListener(StrategyListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(Strategy strategy, StrategyChangeType type, Object data) {
        // Synchronized on the map itself; a listener that throws is logged and skipped, so the
        // remaining listeners are still called.
        synchronized (listeners) {
            for (StrategyListener listener : listeners.keySet()) {
                try {
                    listener.onStrategyChanged(strategy, type, data);
                } catch (Exception e) {
                    logger.log(Level.WARNING,
                            "Une erreur est survenue lors de la notification d'un StrategyListener", e);
                }
            }
        }
    }

    public void createStrategy(Strategy strategy) {
        // Listeners hear CREATED before the strategy is saved, while deleteStrategy and
        // updateStrategy write to the repository first.
        addStrategy(strategy);
        notifyListeners(strategy, StrategyChangeType.CREATED, this);
        repository.save(strategy);
    }

    public void deleteStrategy(Strategy strategy) {
        removeStrategy(strategy);
        repository.delete(strategy);
        notifyListeners(strategy, StrategyChangeType.REMOVED, this);
    }

    public void updateStrategy(Strategy strategy) {
        repository.save(strategy);
        notifyListeners(strategy, StrategyChangeType.UPDATED, this);
    }

    public List<Strategy> getStrategiesSortedByLabel() {
        List<Strategy> sorted = new ArrayList<Strategy>(strategies.values());
        // Case-insensitive order through lower-casing each label; the returned list is a new copy,
        // so sorting it leaves the map untouched.
        sorted.sort(Comparator.comparing(s -> s.getLibelle().toLowerCase()));
        return sorted;
    }

    public Strategy getStrategyByLabel(String label) {
        // Exact, case-sensitive match; with several equal labels the one met first in hash order
        // wins, and null is returned when none match.
        for (Strategy s : strategies.values()) {
            if (label.equals(s.getLibelle())) return s;
        }
        return null;
    }

    public boolean isSelectable(Strategy strategy) {
        return strategy != null && !strategy.underSubscription() && !strategy.isMaestro();
    }

    /**
     * Returns all strategies that have at least one condition checking the given signal.
     */
    public List<Strategy> getStrategiesWithSignal(String signalLabel) {
        List<Strategy> result = new ArrayList<>();
        for (Strategy strategy : strategies.values()) {
            if (strategy.isSignalPresent(signalLabel)) {
                result.add(strategy);
            }
        }
        return result;
    }

    /**
     * Processes a signal change across all strategies.
     * Updates rule variators in all strategies using RuleRegistry.
     */
    public void processSignal(Signal3 signal) {
        // A strategy counts as modified if any of its four rules has a variator for the signal's
        // name. It is then saved, and listeners get UPDATED from updateStrategy followed by
        // CHANGEDSIGNAL, so two notifications per modified strategy.
        for (Strategy strategy : strategies.values()) {
            boolean modified = false;

            // Met à jour les variateurs des 4 règles
            for (int r = 0; r < 4; r++) {
                Strategy2 rule = strategy.getRegle(r);
                if (rule.hasVariateur(signal.getSignalName())) {
                    RuleRegistry.getInstance().applyChangeTo(rule.getRoot(), signal);
                    modified = true;
                }
            }

            if (modified) {
                updateStrategy(strategy);
                notifyListeners(strategy, StrategyChangeType.CHANGEDSIGNAL, this);
            }
        }
    }

    public void initialize() {
    }
}
