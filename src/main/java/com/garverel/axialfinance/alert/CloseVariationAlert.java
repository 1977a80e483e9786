/*
 * Threshold alert on the change between the stock's previous close and its latest trade price,
 * shown as a two-decimal percentage.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert.AlertType;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.commun.i18n.Messages;
import com.garverel.streaming.StreamingEvent;

public class CloseVariationAlert extends AbstractThresholdAlert {

	@Override
	public AlertType getAlertType() {
		return AlertType.VAR_PRIX_ClOSE;
	}

	@Override
	protected String getKey() {
		return "alert.var.prix.close";
	}

	@Override
	protected double currentValue(StreamingEvent event) {
		// The previous close comes from the event's recap and the current price from its trade;
		// changeRatio combines them into the value this alert tracks.
		return changeRatio(event.getRecap().getPreviousClose(), event.getTrade().getCours());
	}

	@Override
	protected String formatValue(double value) {
		return Messages.getLocalizedString("lib.var.abs.veille") + " >=  " + PriceFormats.getPercentTwoDecimals().format(value);
	}

	@Override
	public String formatValue() {
		return PriceFormats.getPercentTwoDecimals().format(getPrice());
	}
}
