package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.condition.ConditionNode;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.SignalUtils;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Contrôles des règles avant leur calcul : périodicités propres des signaux, titres cités en
 * paramètre, besoin des cours journaliers en intraday.
 *
 * <p>Un signal d'une règle peut porter sa propre périodicité. Elle doit être au moins aussi longue
 * que celle du calcul, et un signal intraday ne peut pas servir dans un calcul journalier ou plus
 * long, faute de cours intraday chargés.
 */
public class PeriodValidator {

	/**
	 * Static methods only; no instances.
	 */
	private PeriodValidator() {
	}

	/**
	 * Indique si la périodicité d'un signal peut être calculée dans un calcul mené à la
	 * périodicité donnée.
	 */
	private static boolean isCompatible(Periodicite signalPeriod, Periodicite period) {
		// An unknown period on either side, or equal periods, never blocks.
		if (signalPeriod == null || period == null || signalPeriod.equals(period)) {
			return true;
		}
		// An intraday signal needs intraday quotes, which a daily or longer calculation does not
		// load.
		if (signalPeriod.isIntraday() && !period.isIntraday()) {
			return false;
		}
		// With getMinutes() values, a 60 signal passes in a 15 calculation, and a 5 signal fails
		// in a 60 one.
		return signalPeriod.getMinutes() >= period.getMinutes();
	}

	/** Vérifie les périodicités de toutes les règles données ; les règles nulles sont ignorées. */
	public static boolean validate(Strategy2[] rules, Periodicite period) {
		for (Strategy2 rule : rules) {
			// Null rules are skipped; the first failing rule stops the loop.
			if (rule != null && !checkPeriods(rule, period)) {
				return false;
			}
		}
		return true;
	}

	/** Vérifie que chaque signal de la règle est calculable à la périodicité donnée. */
	public static boolean checkPeriods(Strategy2 rule, Periodicite period) {
		// A rule without a root has no signals and always passes.
		for (Signal2 signal : signalsOf(rule)) {
			if (!isCompatible(signal.getPeriodicity(), period)) {
				return false;
			}
		}
		return true;
	}

	/** Autre nom de {@link #checkPeriods(Strategy2, Periodicite)}. */
	public static boolean isPeriodCompatible(Strategy2 rule, Periodicite period) {
		return checkPeriods(rule, period);
	}

	/** Autre nom de {@link #checkPeriods(Strategy2, Periodicite)}. */
	public static boolean supports(Strategy2 rule, Periodicite period) {
		return checkPeriods(rule, period);
	}

	/**
	 * Indique si la règle ne peut pas être calculée à la périodicité donnée ; sans périodicité,
	 * celle du contexte d'évaluation courant.
	 */
	public static boolean isExcluded(Strategy2 rule, Periodicite period) {
		if (period == null) {
			// Only a null period falls back to the evaluation context.
			period = ContexteEvaluation.getInstance().getPeriodicite();
		}
		return !checkPeriods(rule, period);
	}

	/** Titres cités par les paramètres des signaux de la règle (sans doublon). */
	public static Set<Stock> getReferencedStocks(Strategy2 rule) {
		// Duplicates are judged by Stock.ID_COMPARATOR, not equals, and the set is ordered by it.
		Set<Stock> stocks = new TreeSet<>(Stock.ID_COMPARATOR);
		for (Signal2 signal : signalsOf(rule)) {
			stocks.addAll(SignalUtils.stocksOf(signal));
		}
		return stocks;
	}

	/** Titres cités par les paramètres des signaux de toutes les règles. */
	public static Set<Stock> getReferencedStocks(Collection<Strategy2> rules) {
		Set<Stock> stocks = new TreeSet<>(Stock.ID_COMPARATOR);
		for (Strategy2 rule : rules) {
			stocks.addAll(getReferencedStocks(rule));
		}
		return stocks;
	}

	/** Autre nom de {@link #getReferencedStocks(Strategy2)}. */
	public static Set<Stock> collectReferencedStocks(Strategy2 rule) {
		return getReferencedStocks(rule);
	}

	/** Autre nom de {@link #getReferencedStocks(Strategy2)}. */
	public static Set<Stock> stocksMatching(Strategy2 rule) {
		return getReferencedStocks(rule);
	}

	/** Titres dont les cours doivent être mis en cache pour calculer la règle. */
	public static Set<Stock> getCacheRequests(Strategy2 rule) {
		return getReferencedStocks(rule);
	}

	/** Indique si un signal de la règle a une périodicité journalière ou plus longue. */
	public static boolean usesDailyTicks(Strategy2 rule) {
		for (Signal2 signal : signalsOf(rule)) {
			// A signal without its own periodicity does not count as daily.
			if (signal.getPeriodicity() != null && !signal.getPeriodicity().isIntraday()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Indique si les cours journaliers doivent être chargés en plus des cours intraday pour l'une
	 * des règles (le paramètre "resample" du chargement des cours).
	 */
	public static boolean getHistoryLength(Collection<Strategy2> rules) {
		// Returns true at the first rule that uses daily ticks, and false for an empty collection.
		for (Strategy2 rule : rules) {
			if (usesDailyTicks(rule)) {
				return true;
			}
		}
		return false;
	}

	/** Retourne un code libre pour une nouvelle règle. */
	public static String newRuleName() {
		return RuleFiles.newRuleCode();
	}

	private static List<Signal2> signalsOf(Strategy2 rule) {
		// A new list on each call; a null rule or root gives an empty one.
		List<Signal2> signals = new ArrayList<>();
		if (rule != null && rule.getRoot() != null) {
			collect(rule.getRoot(), signals);
		}
		return signals;
	}

	private static void collect(ConditionNode node, List<Signal2> signals) {
		// Checked before the composite case, so a node that is both is taken as a signal and its
		// children are not visited.
		if (node instanceof Signal2) {
			signals.add((Signal2) node);
		} else if (node instanceof CompositeConditionNode) {
			for (ConditionNode child : ((CompositeConditionNode) node).getChildren()) {
				collect(child, signals);
			}
		}
	}
}
