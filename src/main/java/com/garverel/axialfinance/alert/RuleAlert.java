/*
 * Alert of type REGLE that fires when the rule returned by getRule() is satisfied. The decision is
 * made by the inherited applySignal, using the last trade's date. Labels, the notification detail
 * and formatValue show the rule's tag.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.SeriesContext;
import com.garverel.commun.i18n.Messages;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

/**
 * Alerte sur une règle de screening (paramètre alert.regle.code)
 */
public class RuleAlert extends AlertSignal {

    @Override
    public Alert.AlertType getAlertType()
    {
        return Alert.AlertType.REGLE;
    }

    @Override
    protected boolean evaluate(Tick trade, SeriesContext context)
    {
        // Without a rule the alert never fires, and a warning is logged on every evaluation.
        if (getRule() == null)
        {
            logger.warning("Règle null dans RuleAlert");
            return false;
        }
        try
        {
            // dropSameBarSignal runs before applySignal on each trade. Any exception from either
            // call, or from the rule itself, is swallowed and reported as not fired.
            dropSameBarSignal(trade);
            return applySignal(getRule().isSatisfied(), trade, lastTrade.getDate(), context);
        }
        catch(Exception e)
        {
            return false;
        }
    }

    @Override
    protected String labelFor(Stock stock)
    {
        return Messages.getLocalizedString("word.alert") + " " + Messages.getLocalizedString("word.rule") + " -> " + stock.getName();
    }

    @Override
    protected String detail()
    {
        return Messages.getLocalizedString("word.rule") + " : " + getRule().getTag();
    }

    @Override
    public String getLabel()
    {
        // Falls back to "(?)" when no stock is attached.
        return Messages.getLocalizedString("word.rule") + (getStock() != null ? " (" + getStock().getMnemo() + ")" : " (?)");
    }

    @Override
    public String formatValue()
    {
        if (getRule() != null)
        {
            return getRule().getTag();
        }
        return Messages.getLocalizedString("word.rule") + " ?";
    }

    @Override
    public boolean isAggregated()
    {
        // une alerte est aggrégée si le paramètre alert.regle.code est présent
        return (getParams().get("alert.regle.code") != null);
    }

}
