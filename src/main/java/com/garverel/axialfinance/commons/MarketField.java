/*
 * Lists table columns as enum constants, each carrying a header label, a horizontal alignment from
 * SwingConstants and the Class of the values the column shows. Most labels come from
 * Messages.getLocalizedString, and all of them are computed once, when the enum class is
 * initialized. They therefore reflect the locale and message bundle in effect at that moment and
 * do not change afterwards. The NAME label is chosen by defaultName according to the platform and
 * the default locale. Declaration order fixes ordinal() and the order of values(), so inserting or
 * moving a constant changes both for any code that depends on them.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.commun.i18n.Messages;

import java.util.Date;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Description des colonnes de tables : libellé, alignement et type de valeur.
 *
 */
public enum MarketField {

    /**
     * Calls the private static defaultName while the constants are being built; this works because
     * defaultName reads no static field of the enum, and its result stays in the label for the
     * life of the class.
     */
    NAME                (defaultName(), SwingConstants.LEFT, String.class),
    /**
     * Alignment is one of the SwingConstants ints LEFT, CENTER or RIGHT; text columns such as this
     * one are mostly LEFT, and numeric ones are mostly RIGHT or CENTER.
     */
    DESCRIPTION         (Messages.getLocalizedString("word.description"), SwingConstants.LEFT, String.class),
    EXCHANGE            (Messages.getLocalizedString("word.exchange"), SwingConstants.LEFT, String.class),
    /**
     * Time and day columns carry Date.class and are centered; HOUR and DAY share type and
     * alignment and differ only by their label key.
     */
    HOUR                (Messages.getLocalizedString("word.hour"), SwingConstants.CENTER, Date.class),
    DAY                 (Messages.getLocalizedString("word.Day"), SwingConstants.CENTER, Date.class),
    LAST                (Messages.getLocalizedString("word.last"), SwingConstants.RIGHT, Double.class),
    /**
     * Reuses the word.last text with a fixed suffix appended, so this label follows the same
     * translation as LAST.
     */
    LAST_B7             (Messages.getLocalizedString("word.last") + " B7", SwingConstants.RIGHT, Double.class),
    /**
     * A one-letter label with Integer values; this column and TYPE_POS are the only Integer
     * columns in the enum.
     */
    VAR_SENS            ("D", SwingConstants.CENTER, Integer.class),
    /**
     * Puts the percent sign directly before the text with no space, unlike VAR_PC_OPEN, which adds
     * a space; code that matches labels as text must account for this.
     */
    VAR_PC_CLOSE        ("%" + Messages.getLocalizedString("lib.var.close"), SwingConstants.CENTER, Double.class),
    VAR_CLOSE           (Messages.getLocalizedString("lib.var.close"), SwingConstants.RIGHT, Double.class),
    VAR_SETTLE          (Messages.getLocalizedString("lib.var.settle"), SwingConstants.RIGHT, Double.class),
    /**
     * The volume columns use Long values, while VOL_MONEY and VOLCUM_ABR use Double.
     */
    VOLLAST             (Messages.getLocalizedString("lib.vol.last"), SwingConstants.RIGHT, Long.class),
    DATE_BID            (Messages.getLocalizedString("word.hrsbid"), SwingConstants.CENTER, Date.class),
    VOL_BID             (Messages.getLocalizedString("word.bidvol"), SwingConstants.RIGHT, Long.class),
    PRICE_BID           (Messages.getLocalizedString("word.bid"), SwingConstants.RIGHT, Double.class),
    PRICE_ASK           (Messages.getLocalizedString("word.ask"), SwingConstants.RIGHT, Double.class),
    VOL_ASK             (Messages.getLocalizedString("word.askvol"), SwingConstants.RIGHT, Long.class),
    DATE_ASK            (Messages.getLocalizedString("word.hrsask"), SwingConstants.CENTER, Date.class),
    /**
     * The keys word.+high and word.+low contain a plus sign as part of the key string and are
     * passed as is.
     */
    HIGH                (Messages.getLocalizedString("word.+high"), SwingConstants.RIGHT, Double.class),
    LOW                 (Messages.getLocalizedString("word.+low"), SwingConstants.RIGHT, Double.class),
    OPEN_ABR            (Messages.getLocalizedString("word.openR"), SwingConstants.RIGHT, Double.class),
    VOLCUM              (Messages.getLocalizedString("word.volume"), SwingConstants.RIGHT, Long.class),
    VOL_PREV            (Messages.getLocalizedString("lib.vol.previous"), SwingConstants.RIGHT, Long.class),
    VOL_MONEY           (Messages.getLocalizedString("lib.vol.money"), SwingConstants.RIGHT, Double.class),
    CLOSE               (Messages.getLocalizedString("word.close"), SwingConstants.RIGHT, Double.class),
    SYMBOL              (Messages.getLocalizedString("word.symbol"), SwingConstants.CENTER, String.class),
    /**
     * Several Icon columns use a single space as label, so the header shows no text; GRAPH,
     * BUYSELL and VAR_ARROW share this label and cannot be told apart by it.
     */
    GRAPH               (" ", SwingConstants.CENTER, Icon.class),
    BUYSELL             (" ", SwingConstants.CENTER, Icon.class),
    ISIN                ("ISIN", SwingConstants.CENTER, String.class),
    VAR_OPEN            (Messages.getLocalizedString("lib.var.open"), SwingConstants.RIGHT, Double.class),
    VAR_PC_OPEN         ("% " + Messages.getLocalizedString("lib.var.open"), SwingConstants.CENTER, Double.class),
    VAR_FST_YEAR        ("% 1 Jan", SwingConstants.CENTER, Double.class),
    NOTA                ("N", SwingConstants.CENTER, Icon.class),
    /**
     * Fixed text, not localized, like ISIN, Spread, Volat and the option columns further down.
     */
    OI                  ("Open Int", SwingConstants.RIGHT, Double.class),
    SETTLE              (Messages.getLocalizedString("word.reglement"), SwingConstants.RIGHT, Double.class),
    PRE_OPEN            (Messages.getLocalizedString("lib.pre.open"), SwingConstants.RIGHT, Double.class),
    PC_PRE_OPEN_LAST    (Messages.getLocalizedString("lib.var.pre.open"), SwingConstants.CENTER, Double.class),
    SPREAD              ("Spread", SwingConstants.RIGHT, Double.class),
    AVG_VOL             (Messages.getLocalizedString("lib.avgvolume"), SwingConstants.RIGHT, Long.class),
    ICON_OPEN           ("I-" + Messages.getLocalizedString("word.openR"), SwingConstants.CENTER, Icon.class),
    HOUR_OPEN           ("H-" + Messages.getLocalizedString("word.openR"), SwingConstants.CENTER, Date.class),
    PC_AVANCE           ("%-Av", SwingConstants.RIGHT, Double.class),
    AVANCE              (Messages.getLocalizedString("word.progress") + " (Av)", SwingConstants.LEFT, Double.class),
    ICON_AVANCE         ("I-Av", SwingConstants.CENTER, Icon.class),
    HOUR_AVANCE         ("H-Av", SwingConstants.CENTER, Date.class),
    INDICATOR           ("Indic", SwingConstants.RIGHT, Double.class),
    VOLCUM_ABR          (Messages.getLocalizedString("lib.abr.volume"), SwingConstants.RIGHT, Double.class),

    /**
     * Every Boolean column, here and in the alert group, is centered; the class token is the boxed
     * Boolean, not boolean.class.
     */
    MARK                ("M", SwingConstants.CENTER, Boolean.class),
    PC_VAR              ("%" + Messages.getLocalizedString("lib.var.short"), SwingConstants.RIGHT, Double.class),

    // Table des alertes
    ACTIVATE            (Messages.getLocalizedString("lib.abr.active"), SwingConstants.CENTER, Boolean.class),
    ALERT_VALUE         (Messages.getLocalizedString("lib.value.alert"), SwingConstants.LEFT, String.class),
    NOTIF_BIP           (Messages.getLocalizedString("word.sound"), SwingConstants.CENTER, Boolean.class),
    NOTIF_PUP           ("Popup", SwingConstants.CENTER, Boolean.class),
    NOTIF_ARO           (Messages.getLocalizedString("word.arrow"), SwingConstants.CENTER, Boolean.class),
    NOTIF_REC           (Messages.getLocalizedString("lib.abr.record"), SwingConstants.CENTER, Boolean.class),
    NOTIF_MAIL          (Messages.getLocalizedString("word.email"), SwingConstants.CENTER, Boolean.class),
    NOTIF_TRAY          (Messages.getLocalizedString("word.systemtray"), SwingConstants.CENTER, Boolean.class),
    /**
     * JButton as value type marks a column that holds a button; BUTTON_DELETE, ORDER and
     * BUTTON_TRASH are the three such columns.
     */
    BUTTON_DELETE       (" ", SwingConstants.CENTER, JButton.class),
    DETECTION_TYPE      (Messages.getLocalizedString("lib.type.detection"), SwingConstants.LEFT, String.class),

    PERIOD              (Messages.getLocalizedString("word.period"), SwingConstants.CENTER, String.class),

    STRIKE              ("Strike", SwingConstants.CENTER, Double.class),
    EXPIRY              (Messages.getLocalizedString("word.expiration"), SwingConstants.CENTER, Date.class),
    DELIVERY            (Messages.getLocalizedString("word.livraison"), SwingConstants.CENTER, Date.class),
    TYPE                (Messages.getLocalizedString("word.type"), SwingConstants.CENTER, String.class),
    STYLE               (Messages.getLocalizedString("word.style"), SwingConstants.CENTER, String.class),
    CHECK               ("S", SwingConstants.CENTER, Boolean.class),

    DATE                (Messages.getLocalizedString("word.date"), SwingConstants.CENTER, Date.class),

    QTY_EXEC            (Messages.getLocalizedString("lib.abr.qty.exec"), SwingConstants.RIGHT, Double.class),
    REGL                (Messages.getLocalizedString("lib.abr.reglement"), SwingConstants.CENTER, String.class),

    // Champs orders
    STATUS              (Messages.getLocalizedString("word.status"), SwingConstants.LEFT, String.class),
    TYPE_ORDRE          (Messages.getLocalizedString("word.order"), SwingConstants.CENTER, String.class),
    VALIDITY            (Messages.getLocalizedString("word.validity"), SwingConstants.LEFT, String.class),
    PRXLMT              (Messages.getLocalizedString("lib.limit.price"), SwingConstants.RIGHT, Double.class),
    PRXSTOP             (Messages.getLocalizedString("lib.stop.price"), SwingConstants.RIGHT, Double.class),

    /**
     * These abbreviated limit and stop columns hold String values, while PRXLMT and PRXSTOP hold
     * Double, so code reading cells has to go by getValueType for each constant.
     */
    PRXLMT_ABR          (Messages.getLocalizedString("lib.price.limit"), SwingConstants.RIGHT, String.class),
    PRXSTOP_ABR         (Messages.getLocalizedString("lib.price.stop"), SwingConstants.RIGHT, String.class),

    // Champs positions
    PRU                 (Messages.getLocalizedString("lib.abr.pru"), SwingConstants.RIGHT, Double.class),
    VALOR               (Messages.getLocalizedString("word.valuation"), SwingConstants.RIGHT, Double.class),
    OPEN_PROFIT         (Messages.getLocalizedString("lib.abr.op.profit"), SwingConstants.RIGHT, Double.class),
    PC_OP_PROFIT        (Messages.getLocalizedString("lib.pc.op.profit"), SwingConstants.CENTER, Double.class),
    CLOSED_PROFIT       (Messages.getLocalizedString("lib.abr.cl.profit"), SwingConstants.RIGHT, Double.class),
    PC_CL_PROFIT        (Messages.getLocalizedString("lib.pc.cl.profit"), SwingConstants.CENTER, Double.class),

    DEVISE_ABR          (Messages.getLocalizedString("lib.abr.devise"), SwingConstants.CENTER, String.class),
    DT_OPENING          (Messages.getLocalizedString("lib.dateopening"), SwingConstants.CENTER, Date.class),
    DT_CLOSING          (Messages.getLocalizedString("lib.dateclosing"), SwingConstants.CENTER, Date.class),

    ORDER               ("O", SwingConstants.CENTER, JButton.class),
    /**
     * ICON_TRASH and BUTTON_TRASH share the label E and centered alignment but differ in value
     * type, Icon against JButton.
     */
    ICON_TRASH          ("E", SwingConstants.CENTER, Icon.class),
    BUTTON_TRASH        ("E", SwingConstants.CENTER, JButton.class),

    ID                  ("N\u00b0", SwingConstants.CENTER, String.class),

    VAR_ARROW           (" ", SwingConstants.CENTER, Icon.class),

    QTY_ASK             (Messages.getLocalizedString("lib.abr.qty.ask"), SwingConstants.RIGHT, Double.class),

    /**
     * Uses the same key as VALIDITY but is centered where VALIDITY is left-aligned, so the two
     * headers read the same.
     */
    TYPE_VALIDITY       (Messages.getLocalizedString("word.validity"), SwingConstants.CENTER, String.class),
    DATE_VALIDITY       (Messages.getLocalizedString("lib.abr.date.valid"), SwingConstants.CENTER, Date.class),

    QTY                 (Messages.getLocalizedString("lib.qty"), SwingConstants.RIGHT, Double.class),
    FEES                (Messages.getLocalizedString("word.fees"), SwingConstants.RIGHT, Double.class),
    PRX_EXEC            (Messages.getLocalizedString("lib.abr.prix.exec"), SwingConstants.RIGHT, Double.class),
    VAR_PRX_EXEC        (Messages.getLocalizedString("lib.abr.var.exec"), SwingConstants.RIGHT, Double.class),
    DATE_EXEC           (Messages.getLocalizedString("lib.abr.date.exec"), SwingConstants.CENTER, Date.class),
    HRS_EXEC            (Messages.getLocalizedString("lib.abr.hrs.exec"), SwingConstants.CENTER, Date.class),

    LABEL_OP            (Messages.getLocalizedString("lib.libelle.op"), SwingConstants.LEFT, String.class),
    CODE_OP             (Messages.getLocalizedString("lib.code.op"), SwingConstants.LEFT, String.class),
    AMOUNT              (Messages.getLocalizedString("word.amount"), SwingConstants.RIGHT, Double.class),

    DAY_SAISI           (Messages.getLocalizedString("lib.abr.date.ask"), SwingConstants.CENTER, Date.class),
    HRS_SAISI           (Messages.getLocalizedString("lib.abr.hrs.ask"), SwingConstants.CENTER, Date.class),

    ACTIVE              ("A", SwingConstants.CENTER, Boolean.class),

    OPEN                (Messages.getLocalizedString("word.open"), SwingConstants.CENTER, Date.class),
    MATURITY            (Messages.getLocalizedString("word.maturity"), SwingConstants.CENTER, String.class),

    /**
     * Shares the lib.abr.pru key, alignment and type with PRU, so the two columns differ only by
     * constant.
     */
    AVG_COST            (Messages.getLocalizedString("lib.abr.pru"), SwingConstants.RIGHT, Double.class),
    PRX_OPEN            (Messages.getLocalizedString("lib.input.price"), SwingConstants.RIGHT, Double.class),
    PRX_SJ              (Messages.getLocalizedString("word.underlying"), SwingConstants.RIGHT, Double.class),
    VOLATILITY          ("Volat", SwingConstants.CENTER, Double.class),
    PRX_THEO            (Messages.getLocalizedString("lib.abr.theoric.price"), SwingConstants.RIGHT, Double.class),
    CRS_COMP            (Messages.getLocalizedString("lib.abr.settle.price"), SwingConstants.RIGHT, Double.class),
    PROFIT              (Messages.getLocalizedString("lib.tot.profit"), SwingConstants.RIGHT, Double.class),
    PROFIT_ABS          (Messages.getLocalizedString("lib.abr.abs.profit"), SwingConstants.RIGHT, Double.class),
    PC_PROFIT           (Messages.getLocalizedString("lib.abr.pc.profit"), SwingConstants.RIGHT, Double.class),

    /**
     * Uses the fixed label Type, while TYPE uses the localized word.type key.
     */
    TYPE_INSTR          ("Type", SwingConstants.CENTER, String.class),
    DEVISE              (Messages.getLocalizedString("word.currency"), SwingConstants.CENTER, String.class),
    DIVIDEND            (Messages.getLocalizedString("lib.abr.dividend"), SwingConstants.RIGHT, Double.class),

    DELTA               ("Delta", SwingConstants.RIGHT, Double.class),
    TYPE_POS            ("T", SwingConstants.CENTER, Integer.class),

    MID_PRICE           (Messages.getLocalizedString("lib.mid.price"), SwingConstants.RIGHT, Double.class),
    TRADE_UNIT          (Messages.getLocalizedString("word.trading.unit"), SwingConstants.RIGHT, Double.class),
    DT_ORDER            (Messages.getLocalizedString("lib.dateorder"), SwingConstants.CENTER, Date.class),

    PRX_QUOTE           (Messages.getLocalizedString("word.quote"), SwingConstants.RIGHT, Double.class),
    PRX_ORDER           (Messages.getLocalizedString("word.price"), SwingConstants.RIGHT, Double.class),
    PRX_OUT             (Messages.getLocalizedString("lib.out.price"), SwingConstants.RIGHT, Double.class),
    PRX_IN              (Messages.getLocalizedString("lib.in.price"), SwingConstants.RIGHT, Double.class),
    /**
     * Option columns come as a call set and a put set with labels prefixed C- and P-; the call set
     * runs from lambda to implied volatility, and the put set starts from implied volatility and
     * ends with lambda.
     */
    LAMBDA_CALL         ("C-Lambda", SwingConstants.RIGHT, Double.class),
    RHO_CALL            ("C-Rho", SwingConstants.RIGHT, Double.class),
    VEGA_CALL           ("C-Vega", SwingConstants.RIGHT, Double.class),
    THETA_CALL          ("C-Theta", SwingConstants.RIGHT, Double.class),
    GAMMA_CALL          ("C-Gamma", SwingConstants.RIGHT, Double.class),
    DELTA_CALL          ("C-Delta", SwingConstants.RIGHT, Double.class),
    /**
     * The label joins the fixed C- or P- prefix with a localized string, resolved when the class
     * loads.
     */
    COMP_CALL           ("C-" + Messages.getLocalizedString("lib.abr.settle.price"), SwingConstants.RIGHT, Double.class),
    LAST_CALL           ("C-" + Messages.getLocalizedString("word.last"), SwingConstants.RIGHT, Double.class),
    BID_CALL            ("C-Bid", SwingConstants.RIGHT, Double.class),
    ASK_CALL            ("C-Ask", SwingConstants.RIGHT, Double.class),
    MID_PRICE_CALL      ("C-" + Messages.getLocalizedString("lib.abr.avg.price"), SwingConstants.RIGHT, Double.class),
    VOLAT_CALL          ("C-Vol impl", SwingConstants.CENTER, Double.class),
    VOLAT_PUT           ("P-Vol impl", SwingConstants.CENTER, Double.class),
    MID_PRICE_PUT       ("P-" + Messages.getLocalizedString("lib.abr.avg.price"), SwingConstants.RIGHT, Double.class),
    BID_PUT             ("P-Bid", SwingConstants.RIGHT, Double.class),
    ASK_PUT             ("P-Ask", SwingConstants.RIGHT, Double.class),
    LAST_PUT            ("P-" + Messages.getLocalizedString("word.last"), SwingConstants.RIGHT, Double.class),
    COMP_PUT            ("P-" + Messages.getLocalizedString("lib.abr.settle.price"), SwingConstants.RIGHT, Double.class),
    DELTA_PUT           ("P-Delta", SwingConstants.RIGHT, Double.class),
    GAMMA_PUT           ("P-Gamma", SwingConstants.RIGHT, Double.class),
    THETA_PUT           ("P-Theta", SwingConstants.RIGHT, Double.class),
    VEGA_PUT            ("P-Vega", SwingConstants.RIGHT, Double.class),
    RHO_PUT             ("P-Rho", SwingConstants.RIGHT, Double.class),
    LAMBDA_PUT          ("P-Lambda", SwingConstants.RIGHT, Double.class),
    /**
     * Open interest for calls and puts, with Double values like OI.
     */
    OI_CALL             ("C-OI", SwingConstants.RIGHT, Double.class),
    OI_PUT              ("P-OI", SwingConstants.RIGHT, Double.class),
    /**
     * The semicolon on its own line ends the constant list, so a new constant can be added above
     * it without editing the previous line.
     */
    ;

    /**
     * Set only by the constructor; it is not final, but no method in the enum changes it
     * afterwards.
     */
    private String label;

    /**
     * Every constant passes SwingConstants.LEFT, CENTER or RIGHT here, and getAlign returns the
     * value unchanged.
     */
    private int align;

    /**
     * Class token for the cell values, such as Double.class, Date.class, Icon.class or
     * JButton.class.
     */
    private Class<?>valueType;

    /**
     * Enum constructors are private; this one only stores its three arguments, so every message
     * lookup happens in the argument expressions before it runs.
     */
    private MarketField(String label, int align, Class<?>type) {
        this.label = label;
        this.align = align;
        valueType = type;
    }

    /**
     * Returns the text fixed at class initialization; it is not translated again on each call.
     */
    public String getLabel() {
        return label;
    }

    public int getAlign() {
        return align;
    }

    public Class<?> getValueType() {
        return valueType;
    }

    /**
     * On a commodities platform, ignores the message bundle and picks Symbole or Symbol by the
     * default locale's language alone, so any French locale, such as fr_CA, gets Symbole;
     * otherwise uses the word.stockname key.
     */
    private static String defaultName() {
        if (PlatformInfo.isCommodities())
            return Locale.getDefault().getLanguage().equals("fr") ? "Symbole" : "Symbol";
        else
            return Messages.getLocalizedString("word.stockname");
    }

}
