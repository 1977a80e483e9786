/*
 * Neutral condition that always evaluates to true. It takes no parameters and exposes no number.
 * Its display name wraps the localized "lib.insert.signal" text in ellipses, and its formula is
 * just "...".
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.commun.i18n.Messages;

public class EmptySignal extends Condition {

    @Override
    public boolean evaluate(final Parametres param) {
        // Signal neutre : toujours vrai
        return true;
    }

    @Override
    public Number getNumber() {
        // Pas de valeur associee
        return null;
    }

    @Override
    public String getCode() {
        return "X";
    }

    @Override
    public String getName() {
        return "... " + Messages.getLocalizedString("lib.insert.signal") + " ...";
    }

    @Override
    public String getFormula() {
        return "...";
    }

    @Override
    public int getKind() {
        return 0;
    }

    @Override
    public String getDescription() {
        return "No comment";
    }

    @Override
    public Parameter[] getParameters() {
        return new Parameter[0];
    }

}
