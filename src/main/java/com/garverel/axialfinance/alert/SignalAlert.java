/*
 * Fires an alert when a signal, evaluated with the default values of its parameters, holds on the
 * incoming tick. evaluate wraps the signal in an AND condition prefixed SIGNAL and calls
 * dropSameBarSignal with the tick. It then passes the condition result and the last trade date to
 * applySignal, whose return tells whether the alert was served. The other methods build the texts
 * shown for the alert, and isAggregated depends only on whether the alert.signal.code parameter is
 * present.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.SeriesContext;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.condition.AndCondition;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.commun.i18n.Messages;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

/**
 * Alerte sur un signal
 */
public class SignalAlert  extends AlertSignal {

    @Override
    public Alert.AlertType getAlertType()
    {
        return Alert.AlertType.SIGNAL;
    }

    //------------ fonction d'évaluation du signal---------------

    @Override
    protected boolean evaluate(Tick trade, SeriesContext context)
    {
        Signal3 signal = getSignal();
        if (signal != null )
        {
            // The signal is evaluated with the default values of its parameters.
            Parametres params = IndicatorParams.defaultValues(signal.getParameters());

            // A fresh wrapper and condition tree are built on each call, so this method keeps no
            // evaluation state between ticks.
            Signal2 signal2 = new Signal2(signal, params);
            CompositeConditionNode CombineCondition = new AndCondition();
            CombineCondition.setPrefix("SIGNAL");
            CombineCondition.addChild(signal2);

            try
            {
                // This runs inside the try, so an exception from it or from the evaluation makes
                // the alert not fire instead of propagating.
                dropSameBarSignal(trade);

                // retour true si l'alerte a été servie
                return applySignal(CombineCondition.evaluate(), trade, lastTrade.getDate(), context);
            }
            catch(Exception e)
            {
                return false;
            }
        }
        else
        {
            // With no signal nothing is evaluated, and this warning is logged on every tick that
            // reaches it.
            logger.warning("Signal null dans AlertSignal");
        }

        return false;
    }

    //---------------------- les méthodes nécessaires à l'affichage-----------------------------

    @Override
    protected String labelFor(Stock stock)
    {
        return Messages.getLocalizedString("word.alert")  + " " + Messages.getLocalizedString("word.signal") + " -> " + stock.getName();
    }


    @Override
    protected String detail()
    {
        // The fixed-signal marker is added only once the signals collection holds entries.
        if (signals.isEmpty()) {
            return Messages.getLocalizedString("word.signal") + " : "+  getSignal().getName();
        } else {
            return Messages.getLocalizedString("word.signal") + " : "+  getSignal().getName() + " (Signal fixé)";
        }
    }

    @Override
    public String getLabel()
    {
        String txtSignal = Messages.getLocalizedString("word.signal") ;

        // For example, a stock with mnemo ABC gives the localized word for signal followed by "
        // (ABC)", while no stock gives " (?)".
        if (getStock() != null)
        {
            txtSignal += " (" + getStock().getMnemo() + ")";
        }
        else
        {
            txtSignal += " (?)"  ;
        }
        return txtSignal;
    }

    @Override
    public String formatValue()
    {
        if (getSignal() != null)
        {
            return getSignal().getName();
        }
        return Messages.getLocalizedString("word.signal") + " ?";
    }

    @Override
    public boolean isAggregated() {

        // une alerte est aggrégée si paramètre alert.signal.code est présent
        return (getParams().get("alert.signal.code") != null);
    }

}
