package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.commun.i18n.Messages;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Texts shown for indicators (labels, signatures, kinds), and the reading of the rule parameter
 * "name&amp;listKind&amp;listId" of the synthetic indicators.
 */
public final class IndicatorLabels {

  /** List kind of the rule parameter: a market segment. */
  public static final String SEGMENT_PREFIX = "S";
  /** List kind of the rule parameter: the components of an index. */
  public static final String INDEX_PREFIX = "I";
  /** List kind of the rule parameter: a personal list. */
  public static final String PERSONAL_PREFIX = "P";

  private IndicatorLabels() {
  }

  /**
   * The call form of an indicator in a script, as its function is defined in the script engine:
   * the code, then "n" and the keys of the other parameters, e.g. "RSI(n, Periode)".
   */
  public static String formatIndicatorSignature(Indicateur indicator) {
    // The first parameter always appears as "n", so the loop starts at 1; with no parameters the
    // result is "CODE(n)".
    StringBuilder b = new StringBuilder(indicator.getCode()).append("(n");
    Parameter[] params = indicator.getArrayParams();
    for (int i = 1; params != null && i < params.length; i++) {
      b.append(", ").append(params[i].getKey());
    }
    return b.append(")").toString();
  }

  /**
   * Label of a chart indicator followed by its parameter values: "RSI (14)" in the short form,
   * "RSI (Période=14)" in the long form used for user indicators.
   */
  public static String describeParams(IndicatorWrapper graph, boolean withNames) {
    return graph.getDescription() + formatValues(graph.getParameters(), graph.getParamValues(), withNames);
  }

  /**
   * Label of an indicator followed by the values it is computed with.
   */
  public static String describeIndicator(Indicator indicator, Parametres values) {
    return indicator.getLabel() + formatValues(indicator.getParameters(), values, false);
  }

  /**
   * Label of a trading indicator followed by the values it is computed with.
   */
  public static String describeIndicator(Indicateur indicator, Parametres values) {
    return indicator.getLibelle() + formatValues(indicator.getArrayParams(), values, false);
  }

  /**
   * Label of a rule-based indicator: the rule name and the period of its moving average.
   */
  public static String describeFormula(RuleMovingAverageIndicator indicator, Parametres values) {
    return indicator.getLabel() + " " + firstToken(values.getString(Parametres.REGLE)) + " - "
        + Messages.getLocalizedString("word.average") + " " + values.getInt(Parametres.PERIODE) + " "
        + Messages.getLocalizedString("word.periods");
  }

  /** The rule name of a rule parameter. */
  public static String firstToken(String rule) {
    return token(rule, 0);
  }

  /** The list kind of a rule parameter (see the prefixes above). */
  public static String secondToken(String rule) {
    return token(rule, 1);
  }

  /** The list id of a rule parameter, 0 when it is missing or not a number. */
  public static long thirdLongToken(String rule) {
    try {
      // Example: "Rule&S&42" gives 42; "Rule&S" has no third token and gives 0; trim allows spaces
      // around the number.
      return Long.parseLong(token(rule, 2).trim());
    } catch (NumberFormatException e) {
      return 0L;
    }
  }

  /** The indicator types 0 to 9: indicators built into the program. */
  public static boolean isSingleDigit(int type) {
    return type >= 0 && type <= 9;
  }

  /** The indicator types 10, 15, 20 and 30: the user's own and imported indicators. */
  public static boolean isCommonPeriod(int type) {
    return type == 10 || type == 15 || type == 20 || type == 30;
  }

  /** The kind of an indicator, from its type, as the indicator editor names it. */
  public static String categoryLabel(Indicator indicator) {
    // Types 10, 20 and 12 have their own kind; every other value counts as a built-in indicator.
    switch (indicator.getPrecision()) {
      case 10:
        return Messages.getLocalizedString("lib.indicperso");
      case 20:
        return Messages.getLocalizedString("lib.indicimport");
      case 12:
        return Messages.getLocalizedString("lib.trailstop");
      default:
        return Messages.getLocalizedString("lib.indicaxial");
    }
  }

  private static String token(String rule, int index) {
    if (rule == null) {
      return "";
    }
    // String.split drops trailing empty tokens; "Rule&&7" keeps an empty list kind and "Rule&S&"
    // has no third token, both read as "".
    String[] tokens = rule.split("&");
    return index < tokens.length ? tokens[index] : "";
  }

  /**
   * The values of the visible parameters, between brackets; the bar index "n" of script
   * indicators is left out. Empty when there is nothing to show.
   */
  private static String formatValues(Parameter[] params, Parametres values, boolean withNames) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; params != null && values != null && i < params.length; i++) {
      Parameter p = params[i];
      // Hidden parameters, the bar index "n" and parameters without a value are left out.
      if (!p.isVisible() || Parametres.N.equals(p.getKey()) || values.get(p.getKey()) == null) {
        continue;
      }
      // The bracket opens before the first shown value only, so nothing shown gives "" and never
      // "()".
      b.append(b.length() == 0 ? " (" : ", ");
      if (withNames) {
        b.append(Parametres.getLibelle(p.getKey())).append('=');
      }
      b.append(formatValue(p.getType(), values.get(p.getKey())));
    }
    return b.length() == 0 ? "" : b.append(')').toString();
  }

  private static String formatValue(ParamType type, Object value) {
    if (value instanceof Number) {
      if (type == ParamType.PRIX) {
        // Price and average parameters are stored as indexes and shown by their label.
        return PriceField.fromIndex(((Number) value).intValue()).getLabel();
      }
      if (type == ParamType.MOVAVER) {
        return MovingAverageType.fromIndex(((Number) value).intValue()).getLabel();
      }
      // Locale.US gives a dot separator whatever the user's locale; at most four decimals with no
      // trailing zeros, so 14.0 shows "14" and 2.5 shows "2.5".
      return new DecimalFormat("0.####", new DecimalFormatSymbols(Locale.US)).format(value);
    }
    if (value instanceof PriceField) {
      return ((PriceField) value).getLabel();
    }
    if (value instanceof MovingAverageType) {
      return ((MovingAverageType) value).getLabel();
    }
    // Any other value is shown as text; null shows "null".
    return String.valueOf(value);
  }
}
