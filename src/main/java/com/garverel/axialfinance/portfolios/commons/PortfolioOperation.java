package com.garverel.axialfinance.portfolios.commons;

import com.garverel.axialfinance.graphiques.chart.ContractMultiplier;
import com.garverel.broker.portfolio.OrderSide;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

/**
 * Portfolio operation.
 */

public class PortfolioOperation {
	private int sequence;
	protected Stock stock;
	private Date date;
	private String label;
	private int kind;
	/**
	 * Defaults to BUY until setSide is called, whatever the kind.
	 */
	private OrderSide side = OrderSide.BUY;
	private int parentId;

	private double quantity;
	private double price;
	private double brokerage;
	private double tax;
	private double stampDuty;
	private double otherFees;
	private double exposure;
	private double accrual;

	/** Represents a cash purchase operation */
	public static final int BUY_CASH = 1;
	/** Represents a cash sale operation */
	public static final int SELL_CASH = 2;
	/** Represents a long stock purchase operation */
	public static final int BUY_LONG = 3;
	/** Represents a long stock sale operation */
	public static final int SELL_LONG = 4;
	/** Represents a liquidation of long stocks operation */
	public static final int LIQUIDATE_LONG = 5;
	/** Represents a reported long position */
	public static final int REPORTED_LONG = 6;
	/** Represents a short sale operation */
	public static final int SELL_SHORT = 7;
	/** Represents a short purchase operation */
	public static final int BUY_SHORT = 8;
	/** Represents a liquidation of short positions operation */
	public static final int LIQUIDATE_SHORT = 9;
	/** Represents a reported short position */
	public static final int REPORTED_SHORT = 10;
	/** Represents a cash transfer into the account */
	public static final int ADD_CASH = 11;
	/** Represents a cash transfer out of the account */
	public static final int REDUCE_CASH = 12;
	/** Represents dividends */
	public static final int DIVIDENDS = 13;
	/** Represents free shares */
	public static final int FREE_SHARES = 14;
	/** Represents the balance of a month */
	public static final int MONTH_BALANCE = 15;
	/** Represents a long position report */
	public static final int REPORT_LONG = 16;
	/** Represents a short position report */
	public static final int REPORT_SHORT = 17;
	/** Kind handled neither by the computations nor by the labels */
	public static final int UNUSED_18 = 18;
	/** Represents the fees paid for the portfolio */
	public static final int PORTFOLIO_FEES = 19;
	/** Kind handled neither by the computations nor by the labels */
	public static final int UNUSED_20 = 20;

	/** @return the index of the operation within its portfolio */
	public int getSequence() {
		return sequence;
	}

	/** @param sequence the index of the operation within its portfolio */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/** @return the stock of the operation */
	public Stock getStock() {
		return stock;
	}

	/** @param stock the stock of the operation */
	public void setStock(Stock stock) {
		this.stock = stock;
	}

	/** @return the date of the operation */
	public Date getDate() {
		return date;
	}

	/** @param date the date of the operation */
	public void setDate(Date date) {
		this.date = date;
	}

	/** @return the label of the operation */
	public String getLabel() {
		return label;
	}

	/** @param label the label of the operation */
	public void setLabel(String label) {
		this.label = label;
	}

	/** @return the kind of the operation */
	public int getKind() {
		return kind;
	}

	/** @param kind the kind of the operation */
	public void setKind(int kind) {
		this.kind = kind;
	}

	/**
	 * @return the side attribute of the operation
	 */
	public OrderSide getSide() {
		return side;
	}

	/**
	 * @param side set the side attribute of the operation
	 */
	public void setSide(OrderSide side) {
		this.side = side;
	}

	/**
	 * @return true if the operation is a cash purchase or sale
	 */
	public boolean isCash() {
		return kind == BUY_CASH || kind == SELL_CASH;
	}

	/**
	 * @return true if the operation involves long orders or positions
	 */
	public boolean isLong() {
		return kind == BUY_LONG || kind == SELL_LONG || kind == REPORT_LONG || kind == REPORTED_LONG;
	}

	/**
	 * @return true if the operation involves short orders or positions
	 */
	public boolean isShort() {
		return kind == SELL_SHORT || kind == BUY_SHORT || kind == REPORT_SHORT || kind == REPORTED_SHORT;
	}

	/**
	 * @return true if the operation is a purchase
	 */
	public boolean isBuy() {
		// FREE_SHARES counts as a purchase here, although isLong and isShort both report false for
		// it.
		return kind == BUY_CASH || kind == BUY_LONG || kind == BUY_SHORT || kind == FREE_SHARES;
	}

	/**
	 * @return true if the operation is a sale
	 */
	public boolean isSell() {
		return kind == SELL_CASH || kind == SELL_LONG || kind == SELL_SHORT;
	}

	/**
	 * @return true if the operation affects the cash balance
	 */
	public boolean isCashEvent() {
		return (kind == ADD_CASH || kind == REDUCE_CASH || kind == PORTFOLIO_FEES || kind == DIVIDENDS);
	}

	/**
	 * 
	 * @return the ID of the parent operation
	 */
	public int getParentId() {
		return parentId;
	}

	/**
	 * @param parentId the ID of the parent operation
	 */
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	/**
	 * @return the quantity involved
	 */
	public double getQuantity() {
		return quantity;
	}

	/**
	 * @param quantity the quantity involved
	 */
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	/**
	 * @return the unit price
	 */
	public double getPrice() {
		return price;
	}

	/**
	 * @param price the unit price
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * @return the brokerage fees
	 */
	public double getBrokerage() {
		return brokerage;
	}

	/**
	 * @param brokerage the brokerage fees
	 */
	public void setBrokerage(double brokerage) {
		this.brokerage = brokerage;
	}

	/**
	 * @return the position exposure
	 */

	public double getExposure() {
		return exposure;
	}

	/** @return the tax */
	public double getTax() {
		return tax;
	}

	/** @param tax the tax */
	public void setTax(double tax) {
		this.tax = tax;
	}

	/** @return the stamp duty */
	public double getStampDuty() {
		return stampDuty;
	}

	/**
	 * @param stampDuty the stamp duty
	 */
	public void setStampDuty(double stampDuty) {
		this.stampDuty = stampDuty;
	}

	/** @return the other fees */
	public double getOtherFees() {
		return otherFees;
	}

	/**
	 * @param otherFees the other fees
	 */
	public void setOtherFees(double otherFees) {
		this.otherFees = otherFees;
	}

	/**
	 * @return the total fees, or the negated amount for portfolio fees
	 */
	public double getTotal() {
		if (kind == PORTFOLIO_FEES) {
			// Portfolio fees are recorded in price and quantity rather than in the fee fields.
			// Example: price 3, quantity 2 gives -6. Every other kind returns the sum of the four
			// fee fields.
			return -price * quantity;
		}
		return brokerage + tax + stampDuty + otherFees;
	}

	/**
	 * @param exposure the position exposure
	 */

	public void setExposure(double exposure) {
		this.exposure = exposure;
	}

	/**
	 * @return the accrual attribute of the operation
	 */
	public double getAccrual() {
		return accrual;
	}

	/**
	 * @param accrual set the accrual attribute of the operation
	 */
	public void setAccrual(double accrual) {
		this.accrual = accrual;
	}

	/**
	 * @return the adjusted value divided by the exposure
	 */

	public double getAdjustedUnitValue() {
		// exposure defaults to 0, so it must be set before this call. Otherwise the division gives
		// an infinite or NaN result.
		return getAdjustedValue() / exposure;
	}

	/**
	 * @return the price adjusted by the fees spread over the quantity
	 */

	public double getAdjustedValue() {
		double multiplier = ContractMultiplier.getMultiplier(stock);
		switch (kind) {
			case PortfolioOperation.BUY_CASH:
			case PortfolioOperation.BUY_LONG:
			case PortfolioOperation.REPORT_LONG:
			case PortfolioOperation.REPORTED_LONG:
			case PortfolioOperation.SELL_SHORT:
			case PortfolioOperation.REPORT_SHORT:
			case PortfolioOperation.REPORTED_SHORT:
			case PortfolioOperation.SELL_CASH:
			case PortfolioOperation.SELL_LONG:
			case PortfolioOperation.BUY_SHORT:
			case PortfolioOperation.LIQUIDATE_SHORT:
				// Spreads the fees over the quantity after scaling them by exposure over the
				// contract multiplier. Example: price 10, fees 5, multiplier 1, exposure 1,
				// quantity 100 gives 10 + 5/100 = 10.05. A quantity of zero gives an infinite or
				// NaN result.
				return price + ((brokerage + tax + stampDuty + otherFees) / multiplier * exposure) / quantity;
			case PortfolioOperation.LIQUIDATE_LONG:
				// For a long liquidation the fees reduce the unit value: with the same numbers, 10
				// - 0.05 = 9.95.
				return price - ((brokerage + tax + stampDuty + otherFees) / multiplier * exposure) / quantity;
			case PortfolioOperation.ADD_CASH:
			case PortfolioOperation.REDUCE_CASH:
			case PortfolioOperation.DIVIDENDS:
			case PortfolioOperation.PORTFOLIO_FEES:
				return price;
			// FREE_SHARES, MONTH_BALANCE, UNUSED_18 and UNUSED_20 have no adjusted value and yield
			// 0.
			default:
				return 0;
		}
	}

	/**
	 * @return amount of selling order only
	 */

	public double getSaleAmount() {
		double multiplier = ContractMultiplier.getMultiplier(stock);
		switch (kind) {
			case PortfolioOperation.SELL_CASH:
			case PortfolioOperation.SELL_LONG:
			case PortfolioOperation.SELL_SHORT:
				// Negative for a positive quantity, so sales read as outflows of shares. Example:
				// quantity 100, price 10, multiplier 1, exposure 1 gives -1000. A zero exposure
				// makes the result infinite.
				return -quantity * price * multiplier / exposure;
		}
		return 0;
	}

	/**
	 * @return the gross amount, with the fees added or, for a long
	 *         liquidation, deducted
	 */

	public double getGrossAmount() {
		double multiplier = ContractMultiplier.getMultiplier(stock);
		switch (kind) {
			case PortfolioOperation.BUY_CASH:
			case PortfolioOperation.BUY_LONG:
			case PortfolioOperation.REPORT_LONG:
			case PortfolioOperation.REPORTED_LONG:
			case PortfolioOperation.SELL_SHORT:
			case PortfolioOperation.REPORT_SHORT:
			case PortfolioOperation.REPORTED_SHORT:
			case PortfolioOperation.SELL_CASH:
			case PortfolioOperation.SELL_LONG:
			case PortfolioOperation.BUY_SHORT:
			case PortfolioOperation.LIQUIDATE_SHORT:
				// Example: price 10, quantity 100, multiplier 1, fees 5, exposure 1 gives 1000 + 5
				// = 1005. For a long liquidation it is 1000 - 5 = 995.
				return price * quantity * multiplier + (brokerage + tax + stampDuty + otherFees) * exposure;
			case PortfolioOperation.LIQUIDATE_LONG:
				return price * quantity * multiplier - (brokerage + tax + stampDuty + otherFees) * exposure;
			case PortfolioOperation.ADD_CASH:
			case PortfolioOperation.REDUCE_CASH:
			case PortfolioOperation.DIVIDENDS:
			case PortfolioOperation.PORTFOLIO_FEES:
				// Cash events carry no fees in the amount. Only price times quantity times the
				// multiplier counts.
				return price * quantity * multiplier;
			default:
				return 0;
		}
	}

	/**
	 * @return the gross amount divided by the exposure
	 */

	public double getGrossUnitAmount() {
		return getGrossAmount() / exposure;
	}

	/**
	 * Computes the amount earned or lost if the position is closed at a given
	 * share price
	 * 
	 * @param sharePrice share price for the exit
	 * @return amount in positive if profitable
	 */

	public double profitAtPrice(double sharePrice) {
		switch (kind) {
			case PortfolioOperation.SELL_CASH:
			case PortfolioOperation.SELL_LONG:
			case PortfolioOperation.BUY_SHORT:
			case PortfolioOperation.LIQUIDATE_SHORT:
			case PortfolioOperation.REPORT_LONG:
			case PortfolioOperation.REPORT_SHORT:
				// Contract multiplier and exposure are not applied here. Example: quantity 100,
				// price 10, exit at 12, fees 5 gives 200 - 5 = 195. Kinds not listed return 0.
				return quantity * (sharePrice - price) - (brokerage + tax + stampDuty + otherFees);
		}
		return 0;
	}

	/**
	 * Generates a label that represents an operation kind
	 * 
	 * @param kind kind of the operation
	 * @param stock the stock (used to adapt the label)
	 * @return a localized label
	 */
	public static String getOperationLabel(int kind, Stock stock) {
		boolean localCurrency = false;
		if (stock != null) {
			// The cash, long and short wording is used only for stocks on exchange id 1 in the ACT
			// segment. Any other stock, or a null stock, gets the generic buy or sell label.
			localCurrency = stock.getExchange().getId() == 1 && SegmentType.ACT.equals(stock.getSegment().getType());
		}
		switch (kind) {
			case PortfolioOperation.ADD_CASH:
				return Messages.getLocalizedString("lib.addcash");
			case PortfolioOperation.REDUCE_CASH:
				return Messages.getLocalizedString("lib.reducecash");
			case PortfolioOperation.DIVIDENDS:
				return Messages.getLocalizedString("word.dividends");
			case PortfolioOperation.BUY_CASH:
				return localCurrency ? Messages.getLocalizedString("lib.cashbuy") : Messages.getLocalizedString("word.buy");
			case PortfolioOperation.SELL_CASH:
				return localCurrency ? Messages.getLocalizedString("lib.cashsell") : Messages.getLocalizedString("word.sell");
			case PortfolioOperation.BUY_LONG:
				return localCurrency ? Messages.getLocalizedString("lib.longbuy") : Messages.getLocalizedString("word.buy");
			case PortfolioOperation.SELL_LONG:
				return localCurrency ? Messages.getLocalizedString("lib.longsell") : Messages.getLocalizedString("word.sell");
			case PortfolioOperation.LIQUIDATE_LONG:
				return Messages.getLocalizedString("lib.longliquid");
			case PortfolioOperation.SELL_SHORT:
				return localCurrency ? Messages.getLocalizedString("lib.shortsell") : Messages.getLocalizedString("word.sell");
			case PortfolioOperation.BUY_SHORT:
				return Messages.getLocalizedString("lib.shortbuy");
			case PortfolioOperation.LIQUIDATE_SHORT:
				return Messages.getLocalizedString("lib.shortliquid");
			case PortfolioOperation.PORTFOLIO_FEES:
				return Messages.getLocalizedString("lib.fraisptf");
			case PortfolioOperation.REPORT_LONG:
				return Messages.getLocalizedString("lib.longreport");
			case PortfolioOperation.REPORT_SHORT:
				return Messages.getLocalizedString("lib.shortreport");
			case PortfolioOperation.REPORTED_LONG:
				return Messages.getLocalizedString("lib.longreported");
			case PortfolioOperation.REPORTED_SHORT:
				return Messages.getLocalizedString("lib.shortreported");
			case PortfolioOperation.FREE_SHARES:
				return Messages.getLocalizedString("lib.freeshares");
			case PortfolioOperation.MONTH_BALANCE:
				return Messages.getLocalizedString("lib.monthbal");
		}
		// Kinds without a label, such as UNUSED_18 and UNUSED_20, get an empty string.
		return "";
	}
}
