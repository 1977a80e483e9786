/*
 * Drives a buy-order form inherited from AbstractOrderDialog for one stock. onStockChanged builds
 * a fresh PortfolioOperation, fills the labels and finds or creates the Position2 the order will
 * join. The "simul" action runs onOpen, which checks the date, adds the order to the position
 * provisionally, locks the inputs and shows the resulting figures through onClose. The Confirm
 * command then calls onCancel, which removes that provisional trade and records the order through
 * PortfolioOperations. The order opens a new position when pendingFlag marks the position as newly
 * created. Enter in each field moves focus to the next.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Order dialog bound to an existing or new position. The position kind maps to an order type: kind
 * 2 gives BUY_CASH, kind 3 gives BUY_LONG, kind 4 gives BUY_SHORT.
 */
public class TradeOrderDialog2 extends AbstractOrderDialog {

	public TradeOrderDialog2(int tradeType) {
		super(tradeType);
	}

	/**
	 * Storing the position first makes onStockChanged skip its own lookup; kinds other than 2, 3
	 * and 4 only store it and leave the form untouched.
	 */
	public void setPosition(Position2 p) {
		this.position = p;

		// the position kind selects the order type
		switch (p.getKind()) {
			case 2:
				onStockChanged(p.getStock(), PortfolioOperation.BUY_CASH);
				break;
			case 3:
				onStockChanged(p.getStock(), PortfolioOperation.BUY_LONG);
				break;
			case 4:
				onStockChanged(p.getStock(), PortfolioOperation.BUY_SHORT);
				break;
			default:
				break;
			}
	}


	@Override
	public void onStockChanged(Stock s, int op) {
		orderType = op;
		// Each call discards any earlier order, so changing stock restarts the order from scratch.
		order = new PortfolioOperation();
		order.setStock(s);
		order.setKind(op);
		this.stock = s;
		exchange = ExchangeRepository.getInstance().getExchange(s.getExchangeId());
		ratePanel.setStock(s);
		// The order's exposure is read from the rate panel after the panel has been pointed at
		// this stock.
		order.setExposure(ratePanel.getRate());

		nameLabel.setIcon(FlagIcons.getFlagIconForStock(s));
		nameField.setText(s.getName());

		lastQuoteLabel.setText(SegmentCache.getInstance().getSegment(s.getSegmentId()).getNom());

		priceChangeLabel.setText(s.getDevise());

		// The cover button appears only for BUY_LONG and BUY_SHORT orders.
		coverButton.setVisible(op == PortfolioOperation.BUY_LONG || op == PortfolioOperation.BUY_SHORT);


		hideCrdFees();

		refreshFields();


		// A position passed in by setPosition is kept; a lookup runs only when none was set. A
		// BUY_LONG order looks for an open position of kind 3, and a BUY_CASH order for kind 2.
		if( position == null) {
		// With no position set, a BUY_SHORT order returns here, before the quote and currency
		// labels are filled.
		if (op == PortfolioOperation.BUY_LONG) {
			position = PortfolioOperations.getInstance().findOpenPositionForStock((Portfolio2) portfolio,  s,
					3);

		} else if (op == PortfolioOperation.BUY_CASH) {
			position = PortfolioOperations.getInstance().findOpenPositionForStock((Portfolio2) portfolio,  s,
					 2);

		} else {
			return;
		}
		}

		// When no open position was found, a new one is made for this portfolio and stock;
		// pendingFlag tells onCancel to open it rather than apply to it.
		if (position == null) {
			pendingFlag = true;
			position = new Position2();
			position.setLots(portfolio.getId());
			position.setStock(s);
			if (op == PortfolioOperation.BUY_LONG) {
				position.setKind(3);
			} else if (op == PortfolioOperation.BUY_CASH) {
				position.setKind(2);
			} else {
				return;
			}
		}
		this.updateQuote(position);
		refresh();

		// Fees, tax, total and balance are shown in the portfolio currency cc, the unit price in
		// the stock's own currency; updateCurrencyWarning receives both.
		String cc = (new CurrencyDao()).getCurrency();
		feesLabel.setText(cc);
		crdFeeValueLabel.setText(cc);
		taxLabel.setText(cc);
		totalLabel.setText(cc);
		balanceLabel.setText(cc);
		priceUnitLabel.setText(s.getDevise());

		updateCurrencyWarning(s, cc);
		priceUnitLabel.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Source checks come before action-command checks, so an event from a field is routed by
		// identity whatever its command string.
		if (event.getSource() == referenceField) {
			// Only the reference field stores its text in the order here; the quantity, price and
			// fee fields just pass focus on.
			order.setLabel(referenceField.getText().trim());
			qtyField.requestFocus();
		} else if (event.getSource() == qtyField) {
			priceField.requestFocus();
			priceField.selectAll();
		} else if (event.getSource() == priceField) {
			feesField.requestFocus();
			feesField.selectAll();
		} else if (event.getSource() == feesField) {
			// BUY_CASH and SELL_CASH orders skip the cover-fees field and go from fees straight to tax.
			if (orderType == PortfolioOperation.BUY_CASH || orderType == PortfolioOperation.SELL_CASH) {
				taxField.requestFocus();
				taxField.selectAll();
			} else {
				crdFeesField.requestFocus();
				crdFeesField.selectAll();
			}
		} else if (event.getSource() == crdFeesField) {
			taxField.requestFocus();
			taxField.selectAll();
		} else if (event.getSource() == taxField) {
			// Enter in the tax field ends the chain: it stores the parsed amount as other fees and
			// recalculates the totals.
			double d = NumberParser.parseDouble(taxField.getText());
			order.setOtherFees(d);
			refreshFields();
		} else if (event.getActionCommand().equals("simul")) {
			// A simulation needs a positive quantity; an open kind-4 position for this stock only
			// raises a warning, and the simulation still runs.
			if (order.getQuantity() > 0) {
				// Un ordre existe déjà
				boolean flag = PortfolioOperations.getInstance().hasOpenPosition(portfolio, stock,
						4);
				if (flag) {
					JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmbuy1"),
							Messages.getLocalizedString("word.message"), JOptionPane.WARNING_MESSAGE);
				}
				onOpen();
			} else {
				JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmbuy4"),
						Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			}

		} else if (event.getActionCommand().equals(Messages.getLocalizedString("verb.cancel"))) {
			// Cancel clears the form and broadcasts a "simul" change without touching any
			// position.
			resetForm();
			PortfolioEventBus.getInstance().notifyPortfolioChanged(portfolio, "simul", this); //$NON-NLS-1$
		} else if (event.getActionCommand().equals(Messages.getLocalizedString("verb.confirm"))) {
			// Confirm relies on onCancel to take off the provisional trade and record the order
			// through PortfolioOperations.
			onCancel();
			dialog.dispose();
		} else if (event.getSource() == coverButton) {
			MarginDialog se = new MarginDialog();
			se.refreshAvailable();
			se.show();
		}
	}

	@Override
	protected void onOpen() {

		// Set before the checks; the cash and margin checks below only warn, so only a refused
		// date clears this flag again.
		committed = true;
		if (orderType == PortfolioOperation.BUY_CASH) {
			// For example, with 500 in cash and a gross unit amount of 600, the warning appears
			// but the order still proceeds.
			if (portfolio.getCash() < order.getGrossUnitAmount()) {
				JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmbuy2"),
						Messages.getLocalizedString("word.message"), JOptionPane.WARNING_MESSAGE);
			}
		} else if (orderType == PortfolioOperation.BUY_LONG) {
			// For BUY_LONG, the whole portfolio value stands as the available margin in the
			// comparison.
			double margin = PortfolioOperations.getInstance().getPortfolioValue(portfolio);
			if (margin < order.getGrossUnitAmount()) {
				JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmbuy3"),
						Messages.getLocalizedString("word.message"), JOptionPane.WARNING_MESSAGE);
			}
		}
		order.setDate(currencyPicker.getDate());
		// adjustTransactionDate decides whether the order date is accepted for this position; the
		// trade is added only when it returns true.
		boolean flag = PortfolioOperations.getInstance().adjustTransactionDate(position, order.getDate());
		if (flag) {
			// Bascule les boutons
			cancelButton.setEnabled(true);
			confirmButton.setEnabled(true);
			simulateButton.setEnabled(false);

			qtyField.setEnabled(false);
			priceField.setEnabled(false);
			feesField.setEnabled(false);
			ratePanel.setRateEnabled(false);

			// The order joins the position only provisionally, so onClose can show the figures the
			// position would have; onCancel removes it again.
			position.addTrade(order);
			this.onClose();

		} else {
			JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmbuy7"),
					Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			committed = false;

		}
	}

	@Override
	protected void onClose() {
		avgCostField.setText(PriceFormats.getUpToFiveDecimals().format(position.computeQuantity()));
		balanceField.setText(PriceFormats.getPercentOneDecimal().format(position.computeAverageCost()));
		profitField.setText(PriceFormats.getPercentOneDecimal().format(position.getTotalQuantity()));
		currencyLabel.setText(OrderBookFrame.getCurrency());
		openingQtyLabel.setText(PriceFormats.getMediumDate().format(order.getDate()));
		double d = position.computeRealizedGain();
		closeProfitField.setText(PriceFormats.getPercentOneDecimal().format(d));
		// A realized gain of exactly zero counts as positive and takes the positive colour.
		if (d >= 0) {
			closeProfitField.setForeground(ColorPalette.getPositiveText());
		} else {
			closeProfitField.setForeground(Color.RED);
		}
	}

	@Override
	protected void onCancel() {
		// Takes off the trade that onOpen added, so the order is recorded only through the
		// PortfolioOperations call below.
		position.removeTrade(order);
		// pendingFlag is true when onStockChanged created the position, so the position is opened
		// with this order; otherwise the order is applied to the existing position.
		if (pendingFlag) {
			PortfolioOperations.getInstance().openNewPosition(portfolio, stock, order);
		} else {
			PortfolioOperations.getInstance().applyTransaction(portfolio, position, order);

		}
		PortfolioEventBus.getInstance().notifyPortfolioChanged(portfolio, "position", this); //$NON-NLS-1$
	}
}
