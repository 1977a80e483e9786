/*
 * Price helpers for a stock: a tick size that depends on the price's order of magnitude, rounding
 * to that tick or to the stock's own scale, and formatting a price change as a percentage, pips,
 * points or an amount in the stock's currency.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

public class PriceUtils {

	/**
	 * The tick is the price's power of ten divided by 10000 or 1000, depending on the band: 250
	 * gives 100/10000 = 0.01, 25 gives 10/1000 = 0.01, 2.5 gives 1/10000 = 0.0001, and 0.5 gives
	 * 0.1/1000 = 0.0001.
	 */
	public static double tickSize(double price) {

		if (price >= 100.0)
			return Math.pow(10, Math.floor(Math.log10(price))) / 10000;
		if (price >= 10)
			return Math.pow(10, Math.floor(Math.log10(price))) / 1000;
		if (price >= 1)
			return Math.pow(10, Math.floor(Math.log10(price))) / 10000;
		return Math.pow(10, Math.floor(Math.log10(price))) / 1000;

	}

	public static double roundPrice(Stock stock, double price) {

		if (stock.getSegment() != null
				&& (SegmentType.FRX.equals(stock.getSegment().getType()) || stock
						.getSegment().getId() == 157)) {
			// For FRX segments and the segment with id 157, prices round to a tenth of the tick,
			// so 1.2345 rounds to steps of 0.00001.
			double tick = tickSize(price) / 10;
			return Math.round(price / tick) * tick;
		} else {
			if (stock.getCurrentEchelle() != null) {
				return stock.getCurrentEchelle().round(price);
			} else {
				return price;
			}
		}

	}

	public static String formatChange(Stock stock, double from, double to,
			boolean percent) {

		if (percent) {
			// The percent case ignores the stock type: from 100 to 105 formats 0.05 as a
			// percentage.
			return PriceFormats.getPercentTwoDecimals().format(to / from - 1.0);
		}

		if (stock.isType(SegmentType.FRX)) {
			// The tick comes from the target price: from 1.1000 to 1.1050 the tick is 0.0001,
			// which gives 50 pips.
			double tick = tickSize(to);
			double pips = (to - from) / tick;
			return PriceFormats.getOneDecimal().format(pips) + " pips";
		} else if (stock.isType(SegmentType.FUT)) {
			return PriceFormats.getOneDecimal().format(to - from) + " pts";
		} else if (stock.isType(SegmentType.IND)) {
			return PriceFormats.getUpToFourDecimals().format(to - from) + " ";
		} else if (stock.isType(SegmentType.OPT)) {
			return PriceFormats.getUpToFourDecimals().format(to - from) + " ";
		}

		// The formatter is chosen for the lower of the two prices.
		return PriceFormats.formatForPrice(stock, Math.min(from, to)).format(
				to - from)
				+ " " + stock.getDevise();

	}

}
