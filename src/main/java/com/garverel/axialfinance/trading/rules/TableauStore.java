package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.trading.condition.Strategy2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableauStore {

	private static TableauStore instance = new TableauStore();

	private Map<String, RuleSettings> tableaux = new HashMap<>();

	private TableauStore() {
		super();

		// Stored tableaux are loaded once, when the single instance is built.
		new TableauPersistence().load(tableaux);
	}

	public static TableauStore getInstance() {
		return instance;
	}

	/**
	 * Crée un nouveau tableau
	 * 
	 * @return Le nouveau tableau
	 */
	public RuleSettings createTableau() {
		RuleSettings tab = new RuleSettings();
		tab.setSignals(new ArrayList<>());
		tab.setRules(new ArrayList<>());
		tab.setCodes(new ArrayList<>());
		tab.setName(nextId());

		registerTableau(tab);

		return tab;
	}

	/**
	 * Sauvegarde un tableau
	 * 
	 * @param tableau Le tableau à sauvegarder
	 */
	public void saveTableau(RuleSettings tableau) {
		new TableauPersistence().save(tableau);
	}

	/**
	 * Recherche un tab par nom
	 * 
	 * @param name Le nom du tab
	 * @return le tab correspondant au nom
	 */
	public RuleSettings findByName(String name) {
		return tableaux.get(name);
	}

	/**
	 * Obtient tous les tableaux
	 * 
	 * @return La collection de tableaux
	 */
	public Collection<RuleSettings> getAllTableaux() {
		return tableaux.values();
	}

	/**
	 * Enregistre un tableau
	 * 
	 * @param tab Le tableau à enregistrer
	 */
	public void registerTableau(RuleSettings tab) {
		// Tableaux are keyed by name, so registering a tableau under an existing name replaces the
		// earlier one.
		tableaux.put(tab.getName(), tab);
	}

	/**
	 * Supprime un tableau
	 * 
	 * @param tab Le tableau à supprimer
	 */
	public void removeTableau(RuleSettings tab) {
		tableaux.remove(tab.getName());
		new TableauPersistence().delete(tab);
	}

	/**
	 * Met à jour un tableau
	 * 
	 * @param tab Le tableau à mettre à jour
	 */
	public void updateTableau(RuleSettings tab) {
		new TableauPersistence().update(tab);
	}

	/**
	 * Obtient une liste de tableaux triés par nom
	 * 
	 * @return La liste de tableaux triés
	 */
	public List<RuleSettings> getSortedTableaux() {
		final List<RuleSettings> localList = new ArrayList<>(tableaux.values());
		// The sort ignores case, and tableaux with a null title go last.
		localList.sort(Comparator.comparing(RuleSettings::getTitle, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)));
		return localList;
	}

	/**
	 * Returns the smallest positive integer not already used as a name: with names "1", "2" and
	 * "4", it returns "3".
	 */
	private String nextId() {
		List<String> noms = new ArrayList<>();
		for (RuleSettings tab : getAllTableaux()) {
			noms.add(tab.getName());
		}

		boolean trouve = true;
		int index = 0;
		while (trouve) {
			index++;
			trouve = false;
			for (String nom : noms) {
				if (nom.equals(String.valueOf(index))) {
					trouve = true;
					break;
				}
			}
			if (trouve) {
				continue;
			} else {
				break;
			}
		}
		return String.valueOf(index);

	}

	/**
	 * Vérifie si la stratégie est attachée à un tableau
	 *
	 * @param strategy La stratégie à vérifier
	 * @return true si un tableau l'utilise
	 */
	public boolean isStrategyUsed(Strategy2 strategy) {
		for (RuleSettings tab : getAllTableaux()) {
			for (Strategy2 rule : tab.getRules()) {
				// Rules are matched by name, not by identity, so a copy of a strategy counts as
				// used.
				if (rule.getName().equals(strategy.getName())) {

					return true;
				}
			}
		}
		return false;
	}

}
