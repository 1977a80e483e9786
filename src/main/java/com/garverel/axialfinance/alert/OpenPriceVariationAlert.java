/*
 * Threshold alert on the change of the current trade price against the session open taken from the
 * event's recap.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.commun.i18n.Messages;
import com.garverel.streaming.StreamingEvent;

/**
 *  Alerte seuil sur variation de cours /ouverture.
 *
 */
public class OpenPriceVariationAlert extends AbstractThresholdAlert {

    @Override
    public Alert.AlertType getAlertType() {
        return Alert.AlertType.VAR_PRIX_OPEN;
    }

    @Override
    protected String getKey() {
        return "alert.var.prix.open";
    }

    @Override
    protected double currentValue(StreamingEvent event) {
        // The open goes first and the traded price second as the two arguments of changeRatio.
        return changeRatio(event.getRecap().getOpen(), event.getTrade().getCours());
    }

    @Override
    protected String formatValue(double var) {
        // Shown as the localized label, then " >= ", then the value as a two-decimal percentage.
        return Messages.getLocalizedString("lib.var.abs.open") + " >=  " + PriceFormats.getPercentTwoDecimals().format(var);
    }

    @Override
    public String formatValue() {
        return PriceFormats.getPercentTwoDecimals().format(getPrice());
    }
}
