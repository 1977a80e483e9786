/*
 * Turns order modes, numeric trade-status codes and stop-reason codes into display strings; only
 * describeOrder uses localized messages, while the status and reason labels are fixed strings.
 */
package com.garverel.axialfinance.trading.dialogs;

import com.garverel.broker.order.Order2;
import com.garverel.commun.i18n.Messages;

/**
 * Human-readable labels for {@link Order2} actions, trade statuses and stop reasons.
 */
public class TradeLabels {

    /** Resolve the action label (BUY/SELL) for a trade entry. */
    public static String describeOrder(Order2 order) {
        // MODE_DEFAULT orders use their action's own label, MODE_AUTO orders get a localized
        // reverse buy or reverse sell label chosen by isBuy, and any other mode gives "?".
        String actionLabel = "?";
        if (order.getMode() == Order2.MODE_DEFAULT) {
            actionLabel = order.getAction().getLabel();
        } else if (order.getMode() == Order2.MODE_AUTO) {
            if (order.getAction().isBuy()) {
                actionLabel = Messages.getLocalizedString("lib.reverse.buy");
            } else {
                actionLabel = Messages.getLocalizedString("lib.reverse.sell");
            }
        }
        return actionLabel;
    }

    /** Long status text shown in the status tab. */
    public static String getStatusLabel(int status) {
        // Codes 10 to 19 mostly come in pairs that share one label, except 12 and 13, which differ
        // here; unknown codes give an empty string.
        switch (status) {
            case 0: return "Ouv. Long";
            case 1: return "Ouv. Short";
            case 2: return "Clôt. Long";
            case 3: return "Clôt. Short";
            case 10:
            case 11: return "Stop PerteMax";
            case 12: return "Stop Suiveur long";
            case 13: return "Stop Suiveur short";
            case 14:
            case 15: return "Stop Inactif";
            case 16:
            case 17: return "Stop Objectif";
            case 18:
            case 19: return "Stop PointMort";
            case 20: return "Stop FinJournée";
            case 21: return "Stop MaxPeriods";
            default: return "";
        }
    }

    /** Short abbreviated status, used in compact rendering contexts. */
    public static String getShortCode(int status) {
        // Same codes as getStatusLabel, but 12 and 13 share one code here, and unknown codes give
        // "?" instead of an empty string.
        switch (status) {
            case 0: return "O.L";
            case 1: return "O.S";
            case 2: return "C.L";
            case 3: return "C.S";
            case 10:
            case 11: return "Stop-L";
            case 12:
            case 13: return "Stop-T";
            case 14:
            case 15: return "Stop-I";
            case 16:
            case 17: return "Stop-P";
            case 18:
            case 19: return "Stop-B";
            case 20: return "Stop-E";
            case 21: return "Stop-X";
            default: return "?";
        }
    }

    /** Detail label shown when a stop is triggered. */
    public static String getStopReasonLabel(int reason) {
        // Takes its own numbering, 1 to 7, separate from the status codes above; any other value
        // gives "?".
        switch (reason) {
            case 1: return "Stop-P.max";
            case 2: return "Stop-EOD";
            case 3: return "Stop-Loss";
            case 4: return "Stop-Profit";
            case 5: return "Stop-Trail";
            case 6: return "Stop-B.even";
            case 7: return "Stop-Inact";
            default: return "?";
        }
    }

}
