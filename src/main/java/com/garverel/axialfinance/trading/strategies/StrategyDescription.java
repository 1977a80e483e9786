/*
 * Renders the strategy held by a StrategyRun as one HTML page. The page is built once in the
 * constructor and cached for getHtml. buildHtml writes the title, then appendRules walks each
 * enabled, non-trivial rule in a fixed kind order. For each rule it prints the condition tree
 * through describeRule, describeRuleGroup and describeSignal, then order lines from the rule's
 * Order2 parameters and, for closing actions, the active stops. appendGenerals ends the page with
 * the strategy's StrategyModalities settings. Labels come from Messages and numbers from
 * PriceFormats, except DOUBLE signal parameters, which are formatted with an English NumberFormat.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.CompositeConditionNode;
import com.garverel.axialfinance.trading.condition.ConditionNode;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.strategies.exits.CloseTimeExit;
import com.garverel.axialfinance.trading.strategies.exits.RangeStop;
import com.garverel.axialfinance.trading.strategies.exits.StopBreakeven;
import com.garverel.axialfinance.trading.strategies.exits.StopLossMax;
import com.garverel.axialfinance.trading.strategies.exits.StopProfitMax;
import com.garverel.axialfinance.trading.strategies.exits.TimeExit;
import com.garverel.axialfinance.trading.strategies.exits.TrailingStop;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.Stop;
import com.garverel.commun.i18n.Messages;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds a human readable description of a strategy.
 * The result string is HTML.
 */

public class StrategyDescription {

    /**
     * Cached result of buildHtml, assigned only in the constructor, so later changes to the
     * strategy do not show here.
     */
    private String html;
    private StrategyRun strategyHolder;
    private Logger logger =  Logger.getLogger(this.getClass().getName());

    /**
     * The HTML is built eagerly, so the strategy must be fully set up first; a null argument or a
     * null getStrategy() throws a NullPointerException here.
     */
    public StrategyDescription(StrategyRun strategy) {
        this.strategyHolder = strategy;
        html = buildHtml();
    }

    public String getHtml() {
        return html;
    }

    private String buildHtml() {
        StringBuilder sb = new StringBuilder();

        sb.append("<html><head><title>" + Messages.getLocalizedString("word.strategy") + "</title></head><body>");
        sb.append("<div align='center' ><font SIZE=3 FACE='Arial'><b>" + strategyHolder.getStrategy().getLibelle() + "</b></div></font>");

        // Rules come before the general settings, and the <br> separates the rule table from the
        // generals heading.
        appendRules(strategyHolder.getStrategy(), sb);

        sb.append("<br>");
        appendGenerals(strategyHolder.getStrategy(), sb);

        sb.append("</body></html>");

        return sb.toString();
    }

    /**
     * Adds one table row for each rule kind whose rule is enabled and whose root condition is not
     * trivial; other kinds add no row, and if every kind is skipped the table is left empty. Each
     * row pairs the tab title with the red condition text and the order details.
     */
    private void appendRules(Strategy strategy, StringBuilder sb) {
        sb.append("<font SIZE=3 FACE='Arial'>");
        sb.append("<table border = '0' FACE='Arial'>");
        // Rules are listed in the fixed order of Strategy2.KIND_ORDER, not in the order the
        // strategy stores them.
        for (int i = 0; i < Strategy2.KIND_ORDER.length; i++) {
            Strategy2 regle = strategy.getRegle(Strategy2.KIND_ORDER[i]);
            if (!regle.isDisabled() && !regle.getRoot().isTrivial()) {
                sb.append("<tr>");
                sb.append("<td valign='top' width='80'><font size=3><b>");
                sb.append(Strategy2.getTabTitle(regle.getKind()));
                sb.append("</b></font></td>");
                sb.append("<td valign='top'><font size=3>");
                sb.append("<font Color='FF0000'>" + describeRule(regle) + "</font>");
                sb.append("<p>&nbsp;");

                sb.append("<p>");
                // The four order lines are separated by <br>; appendFees adds no trailing break,
                // and appendStops opens its own <p>.
                appendDelay(regle.getParams(), sb);
                sb.append("<br>");
                appendValidity(regle.getParams(), sb);
                sb.append("<br>");
                appendPrice(regle.getParams(), sb);
                sb.append("<br>");
                appendFees(regle.getParams(), sb);

                // Stops are listed only for actions that close a position, as reported by
                // OrderAction.isClosing.
                OrderAction action = regle.getParams().getAction();
                if (action.isClosing()) {
                    appendStops(regle.getParams(), sb);
                }
                sb.append("</font></td>");
                sb.append("</tr>");
            }
        }
        sb.append("</table>");
    }

    /**
     * Shows the order's getRetries value, formatted as a whole number, under the delay label.
     */
    private void appendDelay(Order2 order, StringBuilder sb) {
        sb.append(Messages.getLocalizedString("lib.exec.ordre.delay") + " : " + PriceFormats.getInteger().format(order.getRetries()));
    }

    /**
     * Shows getMultiplier, formatted as a whole number, under the validity label.
     */
    private void appendValidity(Order2 order, StringBuilder sb) {
        sb.append(Messages.getLocalizedString("lib.exec.ordre.valid") + " : " + PriceFormats.getInteger().format(order.getMultiplier()));
    }

    /**
     * Type and value stay empty for any other order type and for a CONDITION order with no
     * strategy, which leaves only the price label followed by " :  = ".
     */
    private void appendPrice(Order2 order, StringBuilder sb) {
        String type = "";
        String value = "";
        if (order.getOrderType() == OrderType2.MKT) {
            type = Messages.getLocalizedString("lib.ordre.mkt");
            value = order.getPriceSource().getLabel();
        } else if (order.getOrderType() == OrderType2.MTL) {
            type = Messages.getLocalizedString("lib.ordre.mtl");
            value = order.getPriceSource().getLabel();
        } else if (order.getOrderType() == OrderType2.CONDITION) {
            if (order.getStrategy() != null) {
                type = Messages.getLocalizedString("word.condition");
                value = order.getStrategy().getDescription();
            }
        }
        sb.append(Messages.getLocalizedString("word.price") + " : " + type + " = " + value);
    }

    /**
     * getAttempts selects the unit: 0 shows %, 1 shows Fx, 2 shows Ctr, and any other value leaves
     * the unit blank. The amount is getStopLimit formatted with getPercentOneDecimal.
     */
    private void appendFees(Order2 order, StringBuilder sb) {
        String type = "";
        switch (order.getAttempts()) {
            case 0: type = "%";break;
            case 1: type = "Fx";break;
            case 2: type = "Ctr";break;
        }
        sb.append(Messages.getLocalizedString("word.fees") + " : " + type + " = " + PriceFormats.getPercentOneDecimal().format(order.getStopLimit()));
    }

    /**
     * Writes nothing when the order has no active stops. The heading uses tab title 2 for
     * CLOSE_LONG and 3 for CLOSE_SHORT; any other closing action gets a red heading with no text.
     * Each stop adds at most one line, chosen by its class.
     */
    private void appendStops(Order2 order, StringBuilder sb) {
        String stopType = "";

        List<Stop> stops = order.getActiveStops();
        if (!stops.isEmpty()) {
            if (order.getAction() == OrderAction.CLOSE_LONG) {
                stopType = "Stop : " + Strategy2.getTabTitle(2);
            } else if (order.getAction() == OrderAction.CLOSE_SHORT) {
                stopType = "Stop : " + Strategy2.getTabTitle(3);
            }
            sb.append("<p><font Color='FF0000'>" + stopType + "</font>");

            for (Stop stop : stops) {
                String sValue;
                // VALUE_PERCENT: the value is a percentage on a 0-100 scale
                if (stop.getValueType() == Stop.VALUE_PERCENT) {
                    // Dividing by 100 turns the 0-100 value into a fraction before formatting,
                    // e.g. 5 becomes 0.05.
                    sValue = PriceFormats.getPercentTwoDecimals().format(stop.getValue() / 100.0);
                } else {
                    // An absolute value is shown as an amount with two decimals.
                    sValue = PriceFormats.getPercentOneDecimal().format(stop.getValue());
                }
                // The instanceof checks run in this order and the first match wins, so a stop that
                // is an instance of two listed classes uses the earlier branch. TimeExit and
                // RangeStop print getPriority. sValue is not used for TimeExit, CloseTimeExit or
                // TrailingStop. A stop of none of these classes adds no line.
                if (stop instanceof TimeExit) {
                    sb.append("<br>" + "- " + Messages.getLocalizedString("lib.nbpermax") + " = " + PriceFormats.getInteger().format(stop.getPriority()));
                } else if (stop instanceof CloseTimeExit) {
                    sb.append("<br>" + "- " + Messages.getLocalizedString("lib.closeeod") + " = OK" );
                } else if (stop instanceof RangeStop) {
                    sb.append("<br>" + "- " + Messages.getLocalizedString("lib.inactif") + " : var = " + sValue + " " + Messages.getLocalizedString("word.on") + " " + stop.getPriority() + " " + Messages.getLocalizedString("word.periods"));
                } else if (stop instanceof StopLossMax) {
                    sb.append("<br>" + "- " + Messages.getLocalizedString("lib.maxloss") + " = " + sValue);
                } else if (stop instanceof StopBreakeven) {
                    sb.append("<br>" + "- " + Messages.getLocalizedString("word.breakeven") + " = " + sValue);
                } else if (stop instanceof StopProfitMax) {
                    sb.append("<br>" + "- " + Messages.getLocalizedString("lib.profittarget") + " = " + sValue);
                } else if (stop instanceof TrailingStop) {
                    // A trailing stop with no indicator prints "?" instead of an indicator label.
                    if (stop.getIndicator() != null) {
                        sb.append("<br>" + "- " + Messages.getLocalizedString("lib.trailstop") + " = " + stop.getIndicator().getLibelle());
                    } else {
                        sb.append("<br>" + "- " + Messages.getLocalizedString("lib.trailstop") + " = " + "?");
                    }
                }
            }

        }
    }

    /**
     * Writes a centered heading, then two or three lines taken from the strategy's
     * StrategyModalities.
     */
    private void appendGenerals(Strategy strategy, StringBuilder sb) {
        sb.append("<div align='center' ><font SIZE=3 FACE='Arial'><b>" + Messages.getLocalizedString("word.generals") + "</b></div>");
        sb.append("<font SIZE=3 FACE='Arial'>");

        // The mode picks the sizing line: MODE_PERCENT shows lotSize as an integer, MODE_FX shows
        // priceLimit and MODE_CTR shows cashLimit. MODE_OTHER or any other value leaves line1
        // empty, so only "<P>" is written.
        StrategyModalities modalites = strategy.getModalites();
        String line1 = "";
        switch (modalites.getMode()) {
            case StrategyModalities.MODE_PERCENT:line1 = Messages.getLocalizedString("lib.ongletstrat3") + " = " + PriceFormats.getInteger().format(modalites.getLotSize());break;
            case StrategyModalities.MODE_FX:     line1 = Messages.getLocalizedString("lib.ongletstrat2") + " = " + PriceFormats.getPercentOneDecimal().format(modalites.getPriceLimit());break;
            case StrategyModalities.MODE_CTR:    line1 = Messages.getLocalizedString("lib.ongletstrat1") + " = " + PriceFormats.getPercentOneDecimal().format(modalites.getCashLimit());break;
        }
        sb.append("<P>" + line1);

        // The loss line is always written; with no loss limit in use it shows the fixed text "No
        // Limit" instead of lossLimit.
        String line2;
        if (modalites.isUseLossLimit()) {
            line2 = Messages.getLocalizedString("lib.ongletstrat5") + " = " + PriceFormats.getInteger().format(modalites.getLossLimit());
        } else {
            line2 = Messages.getLocalizedString("lib.ongletstrat5") + " : No Limit";
        }
        sb.append("<br>" + line2);

        // The time line is left out entirely when the time limit is not in use.
        if (modalites.isUseTimeLimit()) {
            String line3 = Messages.getLocalizedString("lib.ongletstrat4") + " = " + PriceFormats.getInteger().format(modalites.getTimeLimit());
            sb.append("<br>" + line3);
        }
    }

    /**
     * Any exception while walking the condition tree is logged, and the rule text is then empty,
     * so the rest of the page is still built.
     */
    private String describeRule(Strategy2 regle) {
        if (regle.isDisabled()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        try {
            sb.append(describeRuleGroup(regle.getRoot(), 0));
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Impossible \u00e9crire texte regle de la strategie", ex);
        }

        return sb.toString();
    }

    /**
     * Recursive: prints the group title at the given depth, then each non-trivial child one level
     * deeper. A Signal2 becomes one line, a nested CompositeConditionNode recurses, and children
     * of other types are dropped. For example, a root holding one signal gives the title at depth
     * 0 and the signal line prefixed by four &nbsp;.
     */
    private String describeRuleGroup(CompositeConditionNode composition, int profondeur) {
        StringBuilder sb = new StringBuilder();

        sb.append("<b><font color='00538E'>").append(indent(profondeur)).append(composition.getTitle()).append("</font></b><br>");
        for (ConditionNode noeud : composition.getChildren()) {
            if (noeud.isTrivial()) {
                continue;
            }
            if (noeud instanceof Signal2) {
                sb.append(describeSignal((Signal2) noeud, profondeur + 1));
            } else if (noeud instanceof CompositeConditionNode) {
                sb.append(describeRuleGroup((CompositeConditionNode) noeud, profondeur + 1));
            }
        }

        return sb.toString();
    }

    /**
     * Produces a line of the form "name (mnemo;  label = value )" followed by <br>; the mnemonic
     * part appears only when the signal has a stock. When the definition has no parameters, the
     * line ends right after " (" or the mnemonic.
     */
    private String describeSignal(Signal2 signal, int profondeur) {
        StringBuilder sb = new StringBuilder();

        boolean reversed = signal.isReversed();

        String name = ContexteBourse.getSignalFactory().findSignal(signal.getCode()).getName();

        sb.append(indent(profondeur)).append(name).append(" (");

        if (signal.getStock() != null) {
            sb.append(signal.getStock().getMnemo()).append(";");
        }

        Parameter[] params = signal.getDefinition().getParameters();
        // Parameters are separated by ";" and the last one closes the list with " )", e.g. two
        // parameters give "  A = 1;  B = 2 )".
        for (int k = 0; k < params.length; k++) {
            sb.append("  ").append(Parametres.getLibelle(params[k].getKey()));
            sb.append(" = ").append(paramValue(signal, params[k].getKey(), reversed));
            if (k == params.length -1) {
                sb.append(" )");
            } else {
                sb.append(";");
            }
        }

        sb.append("<br>");
        return sb.toString();
    }

    /**
     * Returns four &nbsp; per level, so level 0 gives an empty string and level 2 gives eight.
     */
    private String indent(int niveau) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < niveau; i++) {
            sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
        }
        return sb.toString();
    }

    /**
     * Finds the key again in the signal's definition and returns "?" if it is absent or if reading
     * or formatting the value throws. INT values are cut to an integer by intValue. DOUBLE values
     * keep at most five fraction digits in English format, e.g. 0.1234567 shows as 0.12346.
     * Stock-like values use toString.
     */
    private String paramValue(Signal2 signal, String key, boolean reversed) {
        String value = "?";

        Parameter[] parametres = signal.getDefinition().getParameters();
        Parameter param = null;
        try {
            for (Parameter theParam : parametres) {
                if (theParam.getKey().equals(key)) {
                    param = theParam;
                    break;
                }
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Erreur String getLegendeParam", ex);
        }
        if (param == null) {
            return "?";
        }

        try {
            if (param.getType() == ParamType.INT) {
                value = String.valueOf(((Number)signal.getValues().get(key, reversed)).intValue());

            } else if (param.getType() == ParamType.DOUBLE) {
                NumberFormat fmt = NumberFormat.getInstance(Locale.ENGLISH);
                fmt.setMaximumFractionDigits(5);
                value = fmt.format(signal.getValues().get(key, reversed));
            } else if (param.getType().isPrice()) {
                try {
                    String code = (String)signal.getValues().get(key);
                    PriceField priceField = PriceField.fromIndex(Integer.parseInt(code));
                    value = priceField.getLabel();
                } catch (NumberFormatException numberFormatException) {
                    value = PriceField.CLOSE.getLabel();
                }
            } else if (param.getType().isMovingAverage()) {
                try {
                    String code = (String) signal.getValues().get(key);
                    MovingAverageType type = MovingAverageType.fromIndex(Integer.parseInt(code));
                    value = type.getLabel();
                } catch (NumberFormatException numberFormatException) {
                    value = MovingAverageType.ARITH.getLabel();
                }
            } else if (param.getType().isStockLike()) {
                Object val = signal.getValues().get(key, reversed);
                value = val.toString();
            }
        } catch (Exception ex) {
            return "?";
        }

        return value;
    }


}
