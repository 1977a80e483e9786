/*
 * Catalogue of base chart forms, each constant carrying a stored integer code, a two-colour flag
 * (bi), a continuous-stroke flag and a label supplier evaluated on demand. The is* predicates
 * either test identity against groups of constants or return one of the two flags under several
 * alias names, so changing a flag in a constructor call changes every alias at once. fromCode
 * turns a stored code back into a constant.
 */
package com.garverel.axialfinance.graphiques.commons;

import com.garverel.commun.i18n.Messages;

import java.util.function.Supplier;

/**
 * Type graphique de base et ses propriétés
 */
public enum ChartType {
  /**
   * NONE and OUT are the only constants with negative codes, and isShown treats them as not drawn;
   * codes do not follow declaration order (HISTO_UNI_VAR_PRICE is 12 but declared before
   * HISTO_BI_SIGN at 9), so persist code, never ordinal().
   */
  NONE(-1, false, false, () -> "?"), OUT(-2, false, false, () -> "?"),
  CANDLE_UNI(0, false, false, () -> Messages.getLocalizedString("word.candle") + " " + Messages.getLocalizedString("lib.monocolor")),
  CANDLE_BI(1, true, false, () -> Messages.getLocalizedString("word.candle") + " " + Messages.getLocalizedString("lib.form.gr.range")),
  BARCHART_UNI(2, false, false, () -> Messages.getLocalizedString("lib.barchart") + " " + Messages.getLocalizedString("lib.monocolor")),
  BARCHART_BI(3, true, false, () -> Messages.getLocalizedString("lib.barchart") + " " + Messages.getLocalizedString("lib.form.gr.range")),
  DOT_UNI(4, false, false, () -> Messages.getLocalizedString("word.dots") + " " + Messages.getLocalizedString("lib.monocolor")),
  DOT_BI(5, true, false, () -> Messages.getLocalizedString("word.dots") + " " + Messages.getLocalizedString("lib.form.gr.sens")),
  LINE_UNI(6, false, true, () -> Messages.getLocalizedString("word.line.c") + " " + Messages.getLocalizedString("lib.monocolor")),
  LINE_BI(7, true, true, () -> Messages.getLocalizedString("word.line.c") + " " + Messages.getLocalizedString("lib.form.gr.sens")),
  HISTO_UNI(8, false, false, () -> Messages.getLocalizedString("word.histo") + " " + Messages.getLocalizedString("lib.monocolor")),
  HISTO_UNI_VAR_PRICE(12, false, false,
      () -> Messages.getLocalizedString("word.histo") + " " + Messages.getLocalizedString("lib.form.mono.closes")),
  HISTO_BI_SIGN(9, true, false, () -> Messages.getLocalizedString("word.histo") + " " + Messages.getLocalizedString("lib.form.gr.sign")),
  HISTO_BI_SIGN_VAR(31, true, false,
      () -> Messages.getLocalizedString("word.histo") + " " + Messages.getLocalizedString("lib.form.gr.sign.sens")),
  HISTO_BI_VAR_PRICE(13, true, false,
      () -> Messages.getLocalizedString("word.histo") + " " + Messages.getLocalizedString("lib.form.gr.closes")),
  MOUNTAIN_UNI(10, false, true, () -> Messages.getLocalizedString("lib.montain") + " " + Messages.getLocalizedString("lib.monocolor")),
  MOUNTAIN_BI(11, true, true, () -> Messages.getLocalizedString("lib.montain") + " " + Messages.getLocalizedString("lib.form.gr.sign")),
  /**
   * BAND, BAND_OUTLINE, BAND_DOUBLE and BAND_VERTICAL share one label, as do ASK_BID and PRE_OPEN
   * with LINE_UNI, so a label cannot identify a constant.
   */
  BAND(14, false, true, () -> Messages.getLocalizedString("word.band")),
  BAND_OUTLINE(18, false, true, () -> Messages.getLocalizedString("word.band")),
  ARROW_UP(16, false, false, () -> Messages.getLocalizedString("word.arrow") + " " + Messages.getLocalizedString("lib.form.arrow.up")), ARROW_DOWN(17, false, false, () -> Messages.getLocalizedString("word.arrow") + " " + Messages.getLocalizedString("lib.form.arrow.down")),
  PEAK_AREA(19, false, true, () -> Messages.getLocalizedString("lib.peak.valley")),
  BAND_DOUBLE(20, false, true, () -> Messages.getLocalizedString("word.band")),
  /**
   * BAND_VERTICAL is two-colour despite having no _BI suffix, so isBi and its aliases return true
   * for it.
   */
  BAND_VERTICAL(21, true, true, () -> Messages.getLocalizedString("word.band")),
  TROIS_BOUGIES(23, false, false, () -> "TB"), ASK_BID(24, false, false, () -> Messages.getLocalizedString("word.line.c") + " " + Messages.getLocalizedString("lib.monocolor")),
  PRE_OPEN(25, false, false, () -> Messages.getLocalizedString("word.line.c") + " " + Messages.getLocalizedString("lib.monocolor")),
  PETF(26, false, false, () -> "?"), KAGI(27, false, false, () -> "?"), PATTERN_UNI(28, false, false, () -> "Pattern " + Messages.getLocalizedString("lib.monocolor")), PATTERN_BI(29, true, false, () -> "Pattern " + Messages.getLocalizedString("lib.form.gr.sens")),
  FORECAST_PRICE(30, false, false, () -> "?");

  /**
   * Numeric identity matched by fromCode; each constant has a distinct value, so a lookup has at
   * most one match.
   */
  public final int code;
  private final boolean bi;
  private final boolean continuous;
  /**
   * Supplier so the text comes from Messages at each getLabel call rather than once when the enum
   * loads.
   */
  private final Supplier<String> label;

  ChartType(int code, boolean bi, boolean continuous, Supplier<String> label) {
    this.code = code;
    this.bi = bi;
    this.continuous = continuous;
    this.label = label;
  }

  /**
   * Calls the supplier every time; for example CANDLE_BI yields the localized word.candle, a
   * space, then lib.form.gr.range.
   */
  public String getLabel() {
    return label.get();
  }

  public boolean isCandle() {
    return this == CANDLE_UNI || this == CANDLE_BI;
  }

  public boolean isBarchart() {
    return this == BARCHART_UNI || this == BARCHART_BI;
  }

  public boolean isHisto() {
    return this == HISTO_UNI || this == HISTO_BI_SIGN || this == HISTO_BI_SIGN_VAR || this == HISTO_UNI_VAR_PRICE
        || this == HISTO_BI_VAR_PRICE;
  }

  public boolean isBand() {
    return this == BAND || this == BAND_OUTLINE || this == BAND_DOUBLE || this == BAND_VERTICAL;
  }

  public boolean isMountain() {
    return this == MOUNTAIN_UNI || this == MOUNTAIN_BI;
  }

  /**
   * Union of isCandle and isBarchart.
   */
  public boolean isOhlc() {
    return this == CANDLE_UNI || this == CANDLE_BI || this == BARCHART_UNI || this == BARCHART_BI;
  }

  public boolean isDot() {
    return this == DOT_UNI || this == DOT_BI;
  }

  public boolean isTroisBougies() {
    return this == TROIS_BOUGIES;
  }

  public boolean isAskBid() {
    return this == ASK_BID;
  }

  public boolean isPreOpen() {
    return this == PRE_OPEN;
  }

  public boolean isPetf() {
    return this == PETF;
  }

  public boolean isPattern() {
    return this == PATTERN_UNI || this == PATTERN_BI;
  }

  public boolean isKagi() {
    return this == KAGI;
  }

  public boolean isForecastPrice() {
    return this == FORECAST_PRICE;
  }

  public boolean isBi() {
    return bi;
  }

  public boolean isContinuous() {
    return continuous;
  }

  /**
   * isBar and isHistogram are plain aliases of isBarchart and isHisto.
   */
  public boolean isBar() {
    return isBarchart();
  }

  public boolean isHistogram() {
    return isHisto();
  }

  /** Forme tracée comme un trait continu, dont l'épaisseur et les pointillés se règlent. */
  public boolean isLine() {
    return continuous;
  }

  /**
   * hasLineStyle and supportsLineStyle return the same continuous flag as isLine and isContinuous.
   */
  public boolean hasLineStyle() {
    return continuous;
  }

  public boolean supportsLineStyle() {
    return continuous;
  }

  /** Forme bicolore : ses couleurs suivent une condition et ne se choisissent pas. */
  public boolean hasFixedColor() {
    return bi;
  }

  /**
   * isColorFixed, isMultiColor and hasPopupForm all return the bi flag, like isBi and
   * hasFixedColor.
   */
  public boolean isColorFixed() {
    return bi;
  }

  public boolean isMultiColor() {
    return bi;
  }

  public boolean hasPopupForm() {
    return bi;
  }

  /**
   * isBandStyle and isBidAsk only delegate to isBand and isAskBid.
   */
  public boolean isBandStyle() {
    return isBand();
  }

  public boolean isBidAsk() {
    return isAskBid();
  }

  /** Flèches de signal. */
  public boolean isSignal() {
    return this == ARROW_UP || this == ARROW_DOWN;
  }

  /** Colonnes de croix et de ronds du point et figure. */
  public boolean isMarker() {
    return isPetf();
  }

  /** Forme effectivement tracée. */
  public boolean isShown() {
    return this != NONE && this != OUT;
  }

  /**
   * Linear scan over all 32 constants comparing code.
   */
  public static ChartType fromCode(int i) {
    for (ChartType c : values()) {
      if (c.code == i) {
        return c;
      }
    }
    // Unknown codes, such as 15 or 22 which no constant uses, fall back to LINE_UNI rather than
    // NONE or an exception.
    return LINE_UNI;
  }
}
