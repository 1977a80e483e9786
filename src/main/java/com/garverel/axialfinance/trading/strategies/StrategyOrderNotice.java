/*
 * Renders an order produced by a strategy as a list item, naming the strategy, the stock, the
 * current broker and the order's quantity, type and validity. The strategy must be set before
 * getSymbol or describe is called, and the inherited rule field supplies the stock and order
 * details.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.dialogs.RuleListItem;
import com.garverel.broker.BrokerRepository;
import com.garverel.commun.i18n.Messages;

import java.util.Date;

public class StrategyOrderNotice extends RuleListItem {

	private Strategy strategy;

	public StrategyOrderNotice(int numero) {
		super(numero);
		
	}

	public Strategy getStrategy() {
		return strategy;
	}

	public void setStrategy(Strategy strategy) {
		this.strategy = strategy;
	}

	@Override
	public String getSymbol() {
		// Single-line title made of the localized word, the strategy label, the stock name and the
		// broker label.
		return Messages.getLocalizedString("word.strategy") + "  " + strategy.getLibelle() + " : " + rule.getStock().getName() + " -> " + getBrokerLabel();
	}

	@Override
	public String describe() {

		StringBuilder sb = new StringBuilder();

		// The date and the time come from two separate Date instances taken one after the other.
		sb.append(PriceFormats.getMediumDate().format(new Date())).append("  ").append(PriceFormats.getTime().format(new Date()));

		sb.append("\nFrom ").append(strategy.getLibelle());

	     sb.append(" --> ").append(BrokerRepository.getInstance().getBroker().getLabel()).append("\n");

		sb.append(Messages.getLocalizedString("word.stock")).append(" : ").append(rule.getStock().getName()).append("\n");

		// Uses the parent's symbol here rather than this class's override.
		sb.append(super.getSymbol()).append(" : ").append(Messages.getLocalizedString("lib.qty")).append(" = ").append(rule.getQuantity()).append("\n");

		sb.append(Messages.getLocalizedString("lib.ordertype")).append(" : ").append(BrokerRepository.getInstance().getBroker().getOrderTypeLabel(rule.getOrderType()));

		sb.append("\n").append(Messages.getLocalizedString("word.validity")).append(" : ").append(rule.getTimeInForce().getLabel()).append(" : ")
				.append(PriceFormats.getMediumDate().format(rule.getDate()));

		return sb.toString();

	}

}
