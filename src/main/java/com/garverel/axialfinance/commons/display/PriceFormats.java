/*
 * Holds shared date, number and percentage formats, and picks a number format for a stock, a price
 * or a chart axis. Every getter returns a static instance without copying it, so a setting changed
 * by one caller is seen by all the others. formatForStock takes a decimal count from the stock's
 * quotation scale and uses it to index decimalFormats. formatForValue maps a tick size from
 * PriceUtils to a format, and formatForChart derives one from the spacing between visible axis
 * ticks. unitFor gives the unit text shown next to a stock's values.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.PriceUtils;
import com.garverel.axialfinance.graphiques.chart.AxisDragController;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.stocksmanager.model.EchelleCotation;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Repository de formats de dates et de prix.
 * Les instances partagées ne doivent jamais être muées.
 */
public class PriceFormats {

    /**
     * These date styles depend on the locale and are built from the default locale when the class
     * loads.
     */
    private static final DateFormat fullDate = java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL);
    private static final DateFormat longDate = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG);
    private static final DateFormat mediumDate = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
    private static final DateFormat shortDate = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT);

    /**
     * These are fixed patterns. Month names in the MMM patterns still come from the default
     * locale.
     */
    private static final DateFormat compactDate = new SimpleDateFormat("yyyyMMdd");
    private static final DateFormat slashDate = new SimpleDateFormat("dd/MM/yyyy");


    private static final DateFormat dashDate = new SimpleDateFormat("dd-MM-yyyy");
    private static final DateFormat dotDate = new SimpleDateFormat("dd.MM.yyyy");
    private static final DateFormat dayMonth = new SimpleDateFormat("d MMM");
    private static final DateFormat dayMonthYear = new SimpleDateFormat("d MMM yyyy");
    private static final DateFormat time = new SimpleDateFormat("HH:mm:ss");

    private static final DateFormat shortTime = new SimpleDateFormat("HH:mm");
    private static final DateFormat dashDateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    private static final DateFormat dashDateTimeShort = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    /**
     * Two spaces separate the date from the time.
     */
    private static final DateFormat dateTimeText = new SimpleDateFormat("d MMM yyyy  HH:mm");

    private static final DateFormat compactDateTime = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
    private static final DateFormat year = new SimpleDateFormat("yyyy");
    private static final DateFormat month = new SimpleDateFormat("MM");

    private static final DateFormat monthName = new SimpleDateFormat("MMM");
    private static final DateFormat monthYear = new SimpleDateFormat("MMM yyyy");
    private static final DateFormat monthShortYear = new SimpleDateFormat("MMM yy");

    private static final DateFormat dayOfMonth = new SimpleDateFormat("dd");

    /**
     * Prints at least one integer digit, locale grouping separators and no fraction. For example,
     * 1234567.8 becomes 1,234,568 in an English locale.
     */
    private static final DecimalFormat integer = new DecimalFormat("#,###,###,###,###,##0");

    /**
     * Pads to two digits, so 7 prints as 07.
     */
    private static final DecimalFormat twoDigits = new DecimalFormat("00");
    private static final DecimalFormat oneDecimal = new DecimalFormat("#,###,###,###,###,##0.0");
    /**
     * A 0 is a required digit and a # is dropped when it would be zero. For example, 1.5 prints
     * 1.5 and 1.2346 prints 1.235.
     */
    private static final DecimalFormat upToThreeDecimals = new DecimalFormat("#,###,###,###,###,##0.0##");
    private static final DecimalFormat twoDecimals = new DecimalFormat("#,###,###,###,###,##0.00");
    private static final DecimalFormat threeDecimals = new DecimalFormat("#,###,###,###,###,##0.000");
    private static final DecimalFormat twoToThreeDecimals = new DecimalFormat("#,###,###,###,###,##0.00#");
    private static final DecimalFormat fourDecimals = new DecimalFormat("#,###,###,###,###,##0.0000");
    private static final DecimalFormat fiveDecimals = new DecimalFormat("#,###,###,###,###,##0.00000");

    private static final DecimalFormat upToFourDecimals = new DecimalFormat("#,###,###,###,###,##0.0####");
    /**
     * Prints 3.0 as 3 and 3.5 as 3.5.
     */
    private static final DecimalFormat oneDecimalOptional = new DecimalFormat("#,###,###,###,###,##0.#");
    private static final DecimalFormat upToFiveDecimals = new DecimalFormat("#,###,###,###,###,##0.#####");

    private static final DecimalFormat upToTwoDecimals = new DecimalFormat("#,###,###,###,###,##0.##");

    /**
     * The % suffix makes DecimalFormat multiply by 100, so these formats take ratios: 0.1234
     * prints 12 % here.
     */
    private static final DecimalFormat percent = new DecimalFormat("#,###,###,##0 %");

    private static final DecimalFormat percentOneDecimal = new DecimalFormat("#,###,###,##0.0 %");

    private static final DecimalFormat percentTwoDecimals = new DecimalFormat("#,###,###,##0.00 %");
    /**
     * Separate positive and negative subpatterns put a sign on every value. So 0.0512 prints +5.12
     * %, -0.0512 prints -5.12 %, and zero prints +0.00 %.
     */
    private static final DecimalFormat signedPercent = new DecimalFormat("+#,###,###,##0.00 %;-#,###,###,##0.00 %");
    /**
     * Fraction digits are optional, so 0.125 prints 12.5 % and 0.1 prints 10 %.
     */
    private static final DecimalFormat percentUpToTwoDecimals = new DecimalFormat("#,###,###,##0.## %");

    /**
     * Each position equals its number of decimals, from integer at 0 to fiveDecimals at 5.
     * formatForStock depends on this order.
     */
    private static final DecimalFormat[] decimalFormats = new DecimalFormat[]{
            com.garverel.axialfinance.commons.display.PriceFormats.integer,
            com.garverel.axialfinance.commons.display.PriceFormats.oneDecimal,
            com.garverel.axialfinance.commons.display.PriceFormats.twoDecimals,
            com.garverel.axialfinance.commons.display.PriceFormats.threeDecimals,
            com.garverel.axialfinance.commons.display.PriceFormats.fourDecimals,
            com.garverel.axialfinance.commons.display.PriceFormats.fiveDecimals};

    public static DateFormat getFullDate() {
        return com.garverel.axialfinance.commons.display.PriceFormats.fullDate;
    }

    public static DateFormat getLongDate() {
        return com.garverel.axialfinance.commons.display.PriceFormats.longDate;
    }

    public static DateFormat getMediumDate() {
        return com.garverel.axialfinance.commons.display.PriceFormats.mediumDate;
    }

    public static DateFormat getShortDate() {
        return com.garverel.axialfinance.commons.display.PriceFormats.shortDate;
    }

    public static DateFormat getSlashDate() {
        return com.garverel.axialfinance.commons.display.PriceFormats.slashDate;
    }

    public static DateFormat getDashDate() {
        return com.garverel.axialfinance.commons.display.PriceFormats.dashDate;
    }

    public static DateFormat getDotDate() {
        return com.garverel.axialfinance.commons.display.PriceFormats.dotDate;
    }

    public static DateFormat getCompactDate() {
        return com.garverel.axialfinance.commons.display.PriceFormats.compactDate;
    }

    public static DateFormat getTime() {
        return com.garverel.axialfinance.commons.display.PriceFormats.time;
    }

    public static DateFormat getShortTime() { return com.garverel.axialfinance.commons.display.PriceFormats.shortTime; }

    public static DateFormat getDashDateTimeShort() {
        return com.garverel.axialfinance.commons.display.PriceFormats.dashDateTimeShort;
    }

    public static DateFormat getDateTimeText() {
        return com.garverel.axialfinance.commons.display.PriceFormats.dateTimeText;
    }

    public static DateFormat getCompactDateTime() {
        return com.garverel.axialfinance.commons.display.PriceFormats.compactDateTime;
    }

    public static DateFormat getDashDateTime() {
        return com.garverel.axialfinance.commons.display.PriceFormats.dashDateTime;
    }

    public static DateFormat getDayMonth() {
        return com.garverel.axialfinance.commons.display.PriceFormats.dayMonth;
    }

    public static DateFormat getDayMonthYear() {
        return com.garverel.axialfinance.commons.display.PriceFormats.dayMonthYear;
    }

    public static DateFormat getYear() {
        return com.garverel.axialfinance.commons.display.PriceFormats.year;
    }

    public static DateFormat getMonth() {
        return com.garverel.axialfinance.commons.display.PriceFormats.month;
    }

    public static DateFormat getDayOfMonth() {
        return com.garverel.axialfinance.commons.display.PriceFormats.dayOfMonth;
    }


    public static DateFormat getMonthName() {
        return com.garverel.axialfinance.commons.display.PriceFormats.monthName;
    }

    public static DateFormat getMonthYear() {
        return com.garverel.axialfinance.commons.display.PriceFormats.monthYear;
    }

    public static DateFormat getMonthShortYear() {
        return com.garverel.axialfinance.commons.display.PriceFormats.monthShortYear;
    }

    public static DecimalFormat getTwoDecimals() {
        return com.garverel.axialfinance.commons.display.PriceFormats.twoDecimals;
    }

    public static DecimalFormat getThreeDecimals() {
        return com.garverel.axialfinance.commons.display.PriceFormats.threeDecimals;
    }

    public static DecimalFormat getTwoToThreeDecimals() {
        return com.garverel.axialfinance.commons.display.PriceFormats.twoToThreeDecimals;
    }

    public static DecimalFormat getFourDecimals() {
        return com.garverel.axialfinance.commons.display.PriceFormats.fourDecimals;
    }

    public static DecimalFormat getFiveDecimals() {
        return com.garverel.axialfinance.commons.display.PriceFormats.fiveDecimals;
    }

    public static DecimalFormat getPercentUpToTwoDecimals() {
        return com.garverel.axialfinance.commons.display.PriceFormats.upToTwoDecimals;
    }

    public static DecimalFormat getTwoDigits() {
        return com.garverel.axialfinance.commons.display.PriceFormats.twoDigits;
    }

    public static DecimalFormat getInteger() {
        return com.garverel.axialfinance.commons.display.PriceFormats.integer;
    }

    public static DecimalFormat getOneDecimal() {
        return com.garverel.axialfinance.commons.display.PriceFormats.oneDecimal;
    }

    public static DecimalFormat getUpToThreeDecimals() {
        return com.garverel.axialfinance.commons.display.PriceFormats.upToThreeDecimals;
    }

    public static DecimalFormat getUpToFourDecimals() {
        return com.garverel.axialfinance.commons.display.PriceFormats.upToFourDecimals;
    }

    public static DecimalFormat getOneDecimalOptional() {
        return com.garverel.axialfinance.commons.display.PriceFormats.oneDecimalOptional;
    }

    public static DecimalFormat getUpToFiveDecimals() {
        return com.garverel.axialfinance.commons.display.PriceFormats.upToFiveDecimals;
    }

    public static DecimalFormat getUpToTwoDecimals() {
        return com.garverel.axialfinance.commons.display.PriceFormats.upToTwoDecimals;
    }

    /** Same percentage format under the name the result panels use */
    public static DecimalFormat getPercentUpToTwoDecimalsAlt() {
        return percentUpToTwoDecimals;
    }

    /** Dates of the exported reports (dd/MM/yyyy) */
    public static DateFormat getDateFormat() {
        return slashDate;
    }

    public static DecimalFormat getPercent() {
        return com.garverel.axialfinance.commons.display.PriceFormats.percent;
    }

    public static DecimalFormat getPercentOneDecimal() {
        return com.garverel.axialfinance.commons.display.PriceFormats.twoDecimals;
    }

    public static DecimalFormat getPercentTwoDecimals() {
        return com.garverel.axialfinance.commons.display.PriceFormats.percentTwoDecimals;
    }

    public static DecimalFormat getSignedPercent() {
        return com.garverel.axialfinance.commons.display.PriceFormats.signedPercent;
    }

    /**
     * FRX stocks get a format from their price's own tick size. Other stocks start from
     * formatForStock and are adjusted to the decimals the current scale gives for this price.
     */
    public static DecimalFormat formatForPrice(Stock stock, double price) {
        // Forex
        if (stock.isType(SegmentType.FRX))
            return formatForValue(price);

        DecimalFormat result = formatForStock(stock);

        // On applique le nombre de décimales pour le prix actuel
        EchelleCotation echelleCotation = stock.getCurrentEchelle();
        if (echelleCotation != null) {
            // The clone keeps the shared instance unchanged for every other caller.
            result = (DecimalFormat) result.clone();
            // Only the minimum is set here, and the maximum is raised only if it falls below the
            // minimum. From threeDecimals with 1 decimal, 12.5 prints 12.5 and 12.125 prints
            // 12.125. With 4 decimals, both minimum and maximum become 4.
            result.setMinimumFractionDigits(echelleCotation.getDecimales(price));
        }

        return result;


    }

    public static DecimalFormat formatForStock(Stock stock) {
        // A stock without a segment gets two decimals before any classification or scale lookup.
        if (stock.getSegment() == null)
            return twoDecimals;

        if (StockClassifier.isCurrencyStock(stock))
            return fiveDecimals;

        // The default of 2 stays when there is no scale or no steps, and that case prints a
        // message to standard output.
        int decimales = 2;
        EchelleCotation echelleCotation = stock.getCurrentEchelle();
        // The count used is what the scale reports for the value of getPas(0).
        if (echelleCotation != null && echelleCotation.getEchelons() != null)
            decimales = echelleCotation.getDecimales(echelleCotation.getPas(0));
        else
            System.out.println("pas d'echelle pour " + stock);

        // The index is capped at 5, so 3 decimals select threeDecimals and 7 select fiveDecimals.
        return decimalFormats[Math.min(decimalFormats.length - 1, decimales)];
    }

    private static DecimalFormat formatForValue(double value) {
        // For example, tick 0.005 gives threeDecimals, 0.05 gives twoDecimals, 0.5 gives
        // oneDecimal and 2 gives integer. Every tick up to 0.0001 gets fiveDecimals.
        double tickSize = PriceUtils.tickSize(value);
        if (tickSize <= 0.00001)
            return fiveDecimals;
        if (tickSize <= 0.0001)
            return fiveDecimals;
        if (tickSize <= 0.001)
            return fourDecimals;
        if (tickSize <= 0.01)
            return threeDecimals;
        if (tickSize <= 0.1)
            return twoDecimals;
        if (tickSize <= 1)
            return oneDecimal;
        return integer;
    }

    public static DecimalFormat formatForChart(ChartPanel chartPanel) {
        AxisDragController dragController = chartPanel.getRenderer();
        List<?> visibleTicks = dragController.getTicks();
        double amplitude;
        if (visibleTicks.size() > 1)
        {
            // The spacing is the value range divided by the number of gaps. For example, values 10
            // to 12 over 5 ticks give 2 / 4 = 0.5. With one tick or a zero range, the current
            // value itself is used.
            if ((dragController.getCourantVal() - dragController.getPremierVal()) != 0)
                amplitude = ((dragController.getCourantVal() - dragController.getPremierVal()) / (double)(visibleTicks.size() - 1));
            else
                amplitude = dragController.getCourantVal();
        }
        else
            amplitude = dragController.getCourantVal();
        // Nombre de décimales déduit de l'écart entre graduations
        double evolution = Math.log10(amplitude);
        // A spacing of 1 or more takes integer.
        if(evolution >= 0 && !Double.isNaN(evolution))
            return integer;

        double decimals = Math.abs(evolution);
        double upper = Math.ceil(decimals);
        double nearest = Math.round(decimals);
        // The exponent's size is rounded to the nearest whole number only when within 0.1 of it,
        // and otherwise rounded up. For example, 0.5 gives |log10| = 0.301, which is 0.301 from 0,
        // so decimals = 1 and oneDecimal follows.
        decimals = (Math.abs(nearest - decimals) < 0.1) ? nearest : upper;
        // Un écart de 25 x 10^n nécessite une décimale supplémentaire
        double isPower = Math.log10(amplitude) - Math.log10(25.0);
        // For example, a spacing of 0.025 gives |log10| = 1.602, rounded up to 2. log10(0.025) -
        // log10(25) = -3 is whole, so decimals becomes 3 and threeDecimals is chosen.
        if (Math.abs(Math.round(isPower) - isPower) < 0.001)
            decimals++;

        // Any count other than 1 to 4 falls through to default and five decimals. This includes 0
        // and the NaN or infinite results from a zero or negative spacing.
        switch((int)decimals)
        {
            case 1 :
                return oneDecimal;
            case 2 :
                return twoDecimals;
            case 3 :
                return threeDecimals;
            case 4 :
                return fourDecimals;
            default :
                return fiveDecimals;

        }
    }

    /**
     * FRX gives pips, FUT gives points, IND gives an empty string, and any other segment gives the
     * stock's getDevise value.
     */
    public static String unitFor(Stock stock) {
        if (stock.isType(SegmentType.FRX))
            return "Pips";
        if (stock.isType(SegmentType.FUT))
            return "Pts";
        if (stock.isType(SegmentType.IND))
            return "";
        return stock.getDevise();
    }
}
