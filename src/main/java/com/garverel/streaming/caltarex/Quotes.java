/*
 * Static tests that classify a Quote by which fields it fills and by its status values. isRecap
 * and isQualifiedTrade look only at which LRTType fields are present, isTrade also reads the
 * STATUS characters, and isPreOpenTrade reads MSTATUS as a bit mask.
 */
package com.garverel.streaming.caltarex;

import com.caltarex.jstandard.beans.quote.MSTATUS;
import com.caltarex.jstandard.beans.quote.Quote;

class Quotes {

	public static boolean isRecap(Quote quote) {
		// Recap when a currency code is present; for keys ending in "-FX" a TRADE_1 field decides,
		// and for other keys a COMPANY field does.
		if (!quote.isFieldItemNull(LRTType.CURRENCYCODEASCII.id))
			return true;
		else if (!quote.isFieldItemNull(LRTType.KEY.id) && quote.getFieldItem(LRTType.KEY.id).getValueAsString().endsWith("-FX"))
			return !quote.isFieldItemNull(LRTType.TRADE_1.id);
		else
			return !quote.isFieldItemNull(LRTType.COMPANY.id);
	}
	
	public static boolean isTrade(Quote quote) {
		// A null status array means no trade; a status that counts as a trade is still rejected
		// when it is a qualified trade.
		char[] status = quote.getFieldItem(LRTType.STATUS.id).getValueAsCharArray();
		return status != null &&
				CaltaRexStatus.isTrade(status) &&
				!isQualifiedTrade(quote);
	}

	
	public static boolean isPreOpenTrade(Quote quote) {
		Quote.FieldItem mstatusItem = quote.getFieldItem(LRTType.MSTATUS.id);
		if (mstatusItem != null) {
			long stat = mstatusItem.getValueAsLong(true);
			boolean premarket = hasStatus(stat, MSTATUS.ROSPREMARKETQUOTE) || hasStatus(stat, MSTATUS.ROSPREMARKET);
			// Needs one of the two premarket flags together with the qualified-trade flag; a
			// missing MSTATUS field gives false.
			if (premarket && hasStatus(stat, MSTATUS.ROSQUALIFIEDTRADE))
				return true;
		}
		return false;
	}
	
	private static boolean hasStatus(long mstatus, MSTATUS field) {
		// A flag counts only when all of its bits are set, e.g. code 0b0110 with a mask of 0b0111
		// matches, but with 0b0100 it does not.
		return (mstatus & field.code()) == field.code();
	}
	
	private static boolean isQualifiedTrade(Quote quote) {
		// Qualified: a QUALIFIEDTRADE field is present and LAST is either absent or has size 0.
		return !quote.isFieldItemNull(LRTType.QUALIFIEDTRADE.id) &&
				(quote.isFieldItemNull(LRTType.LAST.id) || quote.getFieldItem(LRTType.LAST.id).getValueAsCidFieldData().getSize() == 0d);
	}
	
	
}
