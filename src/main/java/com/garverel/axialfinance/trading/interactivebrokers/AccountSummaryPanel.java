/*
 * Swing panel that lays out broker account figures as caption/value label pairs in an eight-column
 * MigLayout grid and fills the value labels on refresh. The constructor creates the value labels
 * once and adds them in row order. refresh(BrokerAccount) then reads the account's portfolio and,
 * only when it is an AccountValues, writes each amount through the numberFormat inherited from
 * BasePortfolioPanel. Labels keep their text between refreshes, so the panel shows whatever the
 * last accepted portfolio held.
 */
package com.garverel.axialfinance.trading.interactivebrokers;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.broker.BrokerAccount;
import com.garverel.broker.portfolio.BasePortfolioPanel;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class AccountSummaryPanel extends BasePortfolioPanel {

	/**
	 * Shows the portfolio's currency code, not an account identifier, and uses the FontFactory
	 * font while the value labels keep the default one.
	 */
	private JLabel accountLabel;

	private JLabel cashLabel;
	private JLabel realizedPnlLabel;
	private JLabel unrealizedPnlLabel;
	private JLabel netLiquidLabel;
	private JLabel equityLabel;
	private JLabel initialMarginLabel;
	private JLabel maintenanceMarginLabel;
	private JLabel buyingPowerLabel;
	private JLabel availableFundsLabel;
	private JLabel excessLiquidityLabel;

	
	public AccountSummaryPanel() {
		super();
		
		// With wrap 8 a new row starts after every eighth component. The column spec gives four
		// caption/value pairs, with 5 px between caption and value and 15 px between pairs, all
		// right-aligned.
		setLayout(new MigLayout("ins 0, wrap 8",
		        "[right]5[right]15[right]5[right]15[right]5[right]15[right]5[right]")); // columns constraints
		
		accountLabel = new JLabel();
		accountLabel.setFont(FontFactory.getFont());
		
		cashLabel = new JLabel();
		cashLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		

		realizedPnlLabel = new JLabel();
		realizedPnlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		unrealizedPnlLabel = new JLabel();
		unrealizedPnlLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		netLiquidLabel = new JLabel();
		netLiquidLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		
		equityLabel = new JLabel();
		equityLabel.setHorizontalAlignment(SwingConstants.RIGHT);


		initialMarginLabel = new JLabel();
		initialMarginLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		maintenanceMarginLabel = new JLabel();
		maintenanceMarginLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		buyingPowerLabel = new JLabel();
		buyingPowerLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		availableFundsLabel = new JLabel();
		availableFundsLabel.setHorizontalAlignment(SwingConstants.RIGHT);

		excessLiquidityLabel = new JLabel();
		excessLiquidityLabel.setHorizontalAlignment(SwingConstants.RIGHT);



		// Spanning two cells makes the first row 2 + 3 pairs × 2 = 8 cells, so it wraps right
		// after the Initial Margin value; without the span every later pair would shift one cell.
		add(accountLabel, "span 2, center");

		add(new JLabel("Net Liquid. Value"));
		// width 80:: sets only an 80 px minimum, so the value column can grow but does not
		// collapse while the label text is still empty.
		add(netLiquidLabel, "width 80::, right");
		
		add(new JLabel("Available Funds"));
		add(availableFundsLabel, "width 80::, right");

		add(new JLabel("Initial Margin"));
		add(initialMarginLabel, "width 80::, right");
		
		// 2eme ligne
		
		add(new JLabel("Cash"));
		add(cashLabel, "width 80::, right");

		add(new JLabel("Realized PNL"));
		add(realizedPnlLabel, "width 80::, right");

		add(new JLabel("Excess Liquidity"));
		add(excessLiquidityLabel, "width 80::, right");

		add(new JLabel("Mainte. Margin"));
		add(maintenanceMarginLabel, "width 80::, right");

		// The second row is full after Mainte. Margin, so these two pairs form a third,
		// half-filled row.
		add(new JLabel("Buying Power"));
		add(buyingPowerLabel, "width 80::, right");

		add(new JLabel("Unrealized PNL"));
		add(unrealizedPnlLabel, "width 80::, right");

	}


	/**
	 * Takes its figures from account.getPortfolio(); account itself must not be null, since it is
	 * dereferenced before any check.
	 */
	@Override
	public void refresh(BrokerAccount account) {
		
		// instanceof is false for a null portfolio too, so a missing portfolio and a portfolio of
		// another type both return here and leave the previous texts on screen.
		if (!(account.getPortfolio() instanceof AccountValues))
			return;
		
		AccountValues accountValues = (AccountValues)account.getPortfolio();
		
		if (accountValues != null) {
		
			accountLabel.setText(accountValues.getCurrency());

			// Each getter returns a primitive double, so an amount whose setter was never called
			// is displayed as a formatted zero rather than left blank.
			cashLabel.setText(numberFormat.format(accountValues.getCash()));
			realizedPnlLabel.setText(numberFormat.format(accountValues.getRealizedPnl()));
			unrealizedPnlLabel.setText(numberFormat.format(accountValues.getUnrealizedPnl()));
			netLiquidLabel.setText(numberFormat.format(accountValues.getNetLiquidValue()));
			equityLabel.setText(numberFormat.format(accountValues.getEquityValue()));
			initialMarginLabel.setText(numberFormat.format(accountValues.getInitialMargin()));
			maintenanceMarginLabel.setText(numberFormat.format(accountValues.getMaintenanceMargin()));
			buyingPowerLabel.setText(numberFormat.format(accountValues.getBuyingPower()));
			availableFundsLabel.setText(numberFormat.format(accountValues.getAvailableFunds()));
			excessLiquidityLabel.setText(numberFormat.format(accountValues.getExcessLiquidity()));
		}

		else {
			accountLabel.setText("");

			cashLabel.setText("");
			realizedPnlLabel.setText("");
			unrealizedPnlLabel.setText("");
			netLiquidLabel.setText("");
			equityLabel.setText("");
			initialMarginLabel.setText("");
			maintenanceMarginLabel.setText("");
			buyingPowerLabel.setText("");
			availableFundsLabel.setText("");
			excessLiquidityLabel.setText("");
		}
	}
}
