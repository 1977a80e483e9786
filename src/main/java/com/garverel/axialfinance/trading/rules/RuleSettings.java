/*
 * Holds a named screening setup: a title plus lists of stock rows, strategies and integer codes,
 * each stored by reference through plain setters and returned as is by the getters.
 */
package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.trading.condition.Strategy2;

import java.util.List;

public class RuleSettings {

	private String name;

	private String title;

	private List<StockRow> signals;

	private List<Strategy2> rules;

	private List<Integer> codes;

	public RuleSettings() {

	}

	public RuleSettings(String ruleName, String ruleTitle) {
		name = ruleName;
		title = ruleTitle;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<StockRow> getSignals() {
		return signals;
	}

	public void setSignals(List<StockRow> signals) {
		this.signals = signals;
	}

	public List<Strategy2> getRules() {
		return rules;
	}

	public void setRules(List<Strategy2> rules) {
		this.rules = rules;
	}

	public List<Integer> getCodes() {
		return codes;
	}

	public void setCodes(List<Integer> codes) {
		this.codes = codes;
	}

	/**
	 * Equality and the hash code depend only on name, so two settings with the same name but
	 * different lists compare equal and collide in hashed collections. Name must be set before
	 * either method runs, because both dereference it.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		RuleSettings that = (RuleSettings) obj;

		if (!name.equals(that.name))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
