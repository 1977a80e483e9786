package com.garverel.axialfinance.trading.strategies;

import com.garverel.broker.order.Order2;
import com.garverel.commun.i18n.Messages;

public class OrderActionLabel {

    /**
     * @param ordre l'ordre dont on veut le libelle d'action
     * @return le libelle de l'action, ou le libelle reverse achat/vente
     * pour un ordre en mode reverse, ou "?" pour un autre mode.
     */
    public static String describeAction(Order2 ordre) {
        // "?" covers any mode other than MODE_DEFAULT and MODE_AUTO.
        String action = "?";
        if (ordre.getMode() == Order2.MODE_DEFAULT) {
            action = ordre.getAction().getLabel();
        } else if (ordre.getMode() == Order2.MODE_AUTO) {
            // In auto mode only the buy or sell side of the action matters; the action's own label
            // is not used.
            if (ordre.getAction().isBuy()) {
                action = Messages.getLocalizedString("lib.reverse.buy");
            } else {
                action = Messages.getLocalizedString("lib.reverse.sell");
            }
        }
        return action;
    }

}
