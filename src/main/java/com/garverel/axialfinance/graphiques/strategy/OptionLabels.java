/*
 * Derives an option exercise style from a segment id and the description text of a stock group,
 * and builds short display labels for option stocks. The label methods share one type-tag rule:
 * CALL gives "Call", PUT gives "Put " padded to four characters so that labels line up, and any
 * other type gives an empty tag. Each label joins the mnemonic or ES id, the tag and, where
 * present, a formatted strike and contract month.
 */
package com.garverel.axialfinance.graphiques.strategy;

import com.garverel.axialfinance.actionsmarches.SegmentStocks;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.stocksmanager.model.OptionStyle;
import com.garverel.stocksmanager.model.OptionType;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import org.apache.commons.lang.StringUtils;

public class OptionLabels {

	/**
	 * Returns null for a null group, a blank description, an unlisted segment id, or a description
	 * that no rule matches. Example for 187: "PX1" has a non-numeric first character and a numeric
	 * last character "1", so it gives US; "PX3" gives EUR.
	 */
	public static OptionStyle optionStyleOf(Segment segment, SegmentStocks segmentStocks) {
		if (segmentStocks == null || StringUtils.isBlank(segmentStocks.getDescription())) {
			return null;
		}
		// The segment itself is dereferenced here, so it must be non-null once the description is
		// non-blank.
		switch (segment.getId()) {
		case 256:
			String lastLetter2 = segmentStocks.getDescription().substring(segmentStocks.getDescription().length() - 1);
			if (StringUtils.isNumeric(lastLetter2)) {
				return lastLetter2.equals("1") ? OptionStyle.US : OptionStyle.EUR;
			}
			break;
		case 187:
			String firstLetter1 = segmentStocks.getDescription().substring(0, 1);
			String lastLetter1 = segmentStocks.getDescription().substring(segmentStocks.getDescription().length() - 1);
			// A leading digit decides by suffix instead: for 187, "3PX" gives EUR and "3AB" gives
			// US; segment 257 applies the same rule with "AX".
			if (StringUtils.isNumeric(firstLetter1)) {
				return segmentStocks.getDescription().endsWith("PX") ? OptionStyle.EUR : OptionStyle.US;
			} else if (StringUtils.isNumeric(lastLetter1)) {
				return lastLetter1.equals("1") ? OptionStyle.US : OptionStyle.EUR;
			} else if ("PXA".equals(segmentStocks.getDescription())) {
				return OptionStyle.EUR;
			}
			break;
		case 257:
			String firstLetter2 = segmentStocks.getDescription().substring(0, 1);
			String lastLetter = segmentStocks.getDescription().substring(segmentStocks.getDescription().length() - 1);
			if (StringUtils.isNumeric(firstLetter2)) {
				return segmentStocks.getDescription().endsWith("AX") ? OptionStyle.EUR : OptionStyle.US;
			} else if (StringUtils.isNumeric(lastLetter)) {
				return lastLetter.equals("1") ? OptionStyle.US : OptionStyle.EUR;
			} else if ("AEX".equals(segmentStocks.getDescription())) {
				return OptionStyle.EUR;
			}
			break;
		default:
			return null;
		}
		return null;
	}

	/**
	 * When either the strike or the contract date is missing, one "?" stands in for both. With an
	 * unknown option type the tag is empty, which leaves two spaces after the mnemonic.
	 */
	public static String describeWithExpiry(Stock stock) {
		String type = "";
		if (OptionType.CALL.equals(stock.getOptionType())) {
			type = "Call";
		} else if (OptionType.PUT.equals(stock.getOptionType())) {
			type = "Put ";
		}
		if (stock.getStrike() == null || stock.getDateContract() == null) {
			return stock.getMnemo() + " " + type + " " + "?";
		}
		return stock.getMnemo() + " " + type + " " + PriceFormats.getUpToTwoDecimals().format(stock.getStrike()) + "   "
				+ PriceFormats.getMonthYear().format(stock.getDateContract());
	}

	/**
	 * Only the strike has to be present here, since no date is printed.
	 */
	public static String describeWithStrike(Stock stock) {
		String type = "";
		if (OptionType.CALL.equals(stock.getOptionType())) {
			type = "Call";
		} else if (OptionType.PUT.equals(stock.getOptionType())) {
			type = "Put ";
		}
		if (stock.getStrike() == null) {
			return stock.getMnemo() + " " + type + " " + "?";
		}
		return stock.getMnemo() + " " + type + " " + PriceFormats.getUpToTwoDecimals().format(stock.getStrike());
	}

	/**
	 * No null handling here, and an empty tag still leaves the leading space before the id.
	 */
	public static String describeEsId(Stock stock) {
		String type = "";
		if (OptionType.CALL.equals(stock.getOptionType())) {
			type = "Call";
		} else if (OptionType.PUT.equals(stock.getOptionType())) {
			type = "Put ";
		}
		return type + " " + stock.getId("ES");
	}

}
