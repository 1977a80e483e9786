package com.garverel.axialfinance.commons;

import com.garverel.commun.i18n.Messages;

public abstract class Alert {

    /** Types d'alerte ; l'ordinal est enregistré en base (ALERT_STOCK.TYPE) */
    public enum AlertType {
        PRICE_REACH("lib.alert.price.reach"),
        PRICE_CROSS("lib.alert.price.cross"),
        ASK_REACH("lib.alert.ask.reach"),
        BID_REACH("lib.alert.bid.reach"),
        VOLUME("word.volume"),
        VAR_PRIX_ClOSE("lib.var.close"),
        VAR_PRIX_OPEN("lib.var.open"),
        RES_SUP("lib.ressup"),
        INDIC_SECOND("word.indicator"),
        REGLE("word.rule"),
        SIGNAL("word.signal");

        private final String labelKey;

        AlertType(String labelKey) {
            this.labelKey = labelKey;
        }

        public String label() {
            return Messages.getLocalizedString(labelKey);
        }
    }

    public abstract AlertType getAlertType();
}
