/*
 * Builds display strings for stocks: short symbols, names chosen by segment type, exchange and
 * commodity names, and expiry dates read from the name. Most methods fall back on stock.getName()
 * when data is missing or parsing fails. The futures methods read a trailing "Fyymm" in the name
 * as year 2000+yy and month mm. Commodity names have fixed French labels for a small set of
 * mnemonics when the locale language is "fr".
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class StockNames {

    /**
     * This format uses the default locale as set when the class loads, so the month abbreviation
     * follows that locale.
     */
    private static DateFormat monthYearFormat = new SimpleDateFormat("MMM yyyy");

    /* return the best short name for the stock that can be used on the Bourse UI */
    public static String getSymbolOrName(final Stock stock, final boolean useSymbol) {
        // A null stock gives "?". When symbols are turned off, or the id is in the certificate
        // range, the name is used instead.
        if (stock == null) return "?";
        if (!useSymbol || StockClassifier.isCertificateRange(stock.getId())) {
            return stock.getName();
        }
        // An id of 0 gives a fixed placeholder before any symbol lookup.
        if (stock.getId() == 0) return "(Symbol)";

        // An id stored under the "ES!" key takes precedence over every symbol lookup.
        if(stock.getId("ES!")!= null){
        	return stock.getId("ES!");
        }
        else if (stock.getExchange().getId() != 22) {
            // caltaRex symbol, falling back on the name when none is found
            String symbol = CaltaRexSymbols.getSymbol(stock, false, false);
            return symbol != null ? symbol : stock.getName();
        } else {
            // return the caltaRex symbol without its "-QB" suffix
            return CaltaRexSymbols.getSymbol(stock).replace("-QB", "");
        }
    }

    public static String getDisplayName(final Stock stock) {
        if (stock == null) {
            return "?";
        } else if (stock.isType(SegmentType.FUT)) {
            // Futures and options get specialized names only on the commodities platform;
            // elsewhere they show their raw names.
            if (PlatformInfo.isCommodities()) return getFutureDisplayName(stock);
            else return stock.getName();
        } else if (stock.isType(SegmentType.OPT)) {
            if (PlatformInfo.isCommodities()) return getOptionName(stock);
            else return stock.getName();
        } else {
            String name = stock.getName();
            // Any "!" is removed from the mnemonic. For example, name "Acme" with mnemonic "ACM!"
            // gives "Acme (ACM)".
            if (stock.getMnemo() != null && !stock.getMnemo().isEmpty()) {
                name += " ("+stock.getMnemo().replace("!", "")+")";
            }
            return name;
        }
    }

    public static String getFutureDisplayName(Stock stock) {
        if (StringUtils.isNotBlank(stock.getName())) {
            // On the commodities platform, any future with a non-blank name shows its symbol, and
            // the checks below are skipped.
            if(PlatformInfo.isCommodities()) return getSymbolOrName(stock, true);
            if (stock.getName().toLowerCase().contains("rolling")) {
                // add contract period if available.
                String period = getContractPeriod(stock);
                if (period != null) return stock.getName() + " ("+period+")";
                else return stock.getName();
            } else if (StringUtils.isNotBlank(stock.getName()) && stock.getName().trim().length() > 6) {
                // Takes the last five characters of the trimmed name. For example, "XYZ F2403"
                // gives "F2403", which is year 2024, month 3 and day 15. If the symbol is
                // "ABC-XX", the result is "ABC (Mar 2024)" in an English locale.
                String suffix = stock.getName().trim().substring(stock.getName().trim().length() - 5);
                if (suffix.startsWith("F")) {
                    try{
                        int year=2000+Integer.parseInt(suffix.substring(1, 3));
                        int month=Integer.parseInt(suffix.substring(3, 5));
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month-1); // 0-based
                        // Setting the day stops the current day of the month, for example the
                        // 31st, from rolling a short month into the next.
                        cal.set(Calendar.DAY_OF_MONTH, 15);
                        String symbol = CaltaRexSymbols.getSymbol(stock);
                        int idxDash = symbol.indexOf("-");
                        if (idxDash>0){
                            symbol = symbol.substring(0, idxDash);
                        }
                        return symbol + " ("+monthYearFormat.format(cal.getTime())+")";
                    }catch(Exception e){}
                }
            }
        }
        return stock.getName();
    }

    public static String getFutureRootName(Stock stock) {
        if (stock.isType(SegmentType.FUT)&&stock.getName()!=null){
            int idxColon = stock.getName().indexOf(":");
            if (idxColon>0){
                // The end index stops one character before the colon, which drops the character
                // just before it. For example, "Wheat : x" gives "Wheat".
                return stock.getName().substring(0, idxColon-1);
            }
        }
        return stock.getName();
    }

    public static String getOptionName(Stock stock) {
        // All three fields are needed to build "mnemo - TYPE strike (Mon yyyy)", with up to five
        // decimals on the strike.
        if (stock.getOptionType() != null && stock.getDateExpiration() != null && stock.getStrike() != null) {
            return stock.getMnemo() + " - " + stock.getOptionType().name() + " " +
                    PriceFormats.getUpToFiveDecimals().format(stock.getStrike()) + " "+
                    "("+monthYearFormat.format(stock.getDateExpiration())+")";
        } else {
            return stock.getName(); // we're missing data, fall back on minimum
        }
    }

    public static String getExchangeDisplayName(Stock stock) {
        // Exchanges 1 and 3 use the commodity naming. Others use the name up to its first colon,
        // cut only when that colon is past index 1, followed by the mnemonic in parentheses.
        if (stock.getExchange().getId() == 1 ||
                stock.getExchange().getId() == 3) {
            return getCommodityDisplayName(stock);
        }
        String name = stock.getName();
        int idxColon = stock.getName().indexOf(":");
        if (idxColon>1){
            name = stock.getName().substring(0, idxColon);
        }
        return name + " (" + stock.getMnemo() + ")";
    }


    // code en dur permettant d'afficher les commodities en français
    public static String getCommodityName(String name, String menemo) {
        // A French locale with a known mnemonic gives a French label; every other case gives "name
        // (mnemo)".
        if ("fr".equals(ContexteBourse.getLocale().getLanguage())) {
            if ("EMA".equals(menemo)) {
                return "Maïs (EMA)";
            } else if ("EBM".equals(menemo)) {
                return "Blé de meunerie (EBM)";
            } else if ("ECO".equals(menemo)) {
                return "Graine de colza (ECO)";
            } else if ("RSM".equals(menemo)) {
                return "Tourteau de colza (RSM)";
            } else if ("RSO".equals(menemo)) {
                return "Huile de colza (RSO)";
            } else if ("BMS".equals(menemo)) {
                return "Blé de meunerie No.3 (BMS)";
            } else if ("EOB".equals(menemo)) {
                return "Orge de brasserie (EOB)";
            } else if ("RWP".equals(menemo)) {
                return "Granulés de bois (RWP)";
            } else {
                return name+" ("+menemo+")";
            }
        }
        return name+" ("+menemo+")";
    }

    public static String getCommodityDisplayName(Stock stock) {
        // Unlike getCommodityName, an unknown mnemonic under French returns the bare name, and
        // other locales cut the name at its first colon.
        if ("fr".equals(ContexteBourse.getLocale().getLanguage())) {
            if ("EMA".equals(stock.getMnemo())) {
                return "Maïs (EMA)";
            } else if ("EBM".equals(stock.getMnemo())) {
                return "Blé de meunerie (EBM)";
            } else if ("ECO".equals(stock.getMnemo())) {
                return "Graine de colza (ECO)";
            } else if ("RSM".equals(stock.getMnemo())) {
                return "Tourteau de colza (RSM)";
            } else if ("RSO".equals(stock.getMnemo())) {
                return "Huile de colza (RSO)";
            } else if ("BMS".equals(stock.getMnemo())) {
                return "Blé de meunerie No.3 (BMS)";
            } else if ("EOB".equals(stock.getMnemo())) {
                return "Barley of brewery (EOB)";
            } else if ("RWP".equals(stock.getMnemo())) {
                return "Granulés de bois (RWP)";
            }else {
                return stock.getName();
            }
        } else {
            int idxColon = stock.getName().indexOf(":");
            String name = stock.getName();
            if (idxColon>0){
                name = name.substring(0, idxColon);
            }
            return name + " (" + stock.getMnemo() + ")";

        }
    }

    // Reads the expiration month from an "Fyymm" suffix of the name, else falls back on
    // stock.getDateExpiration()
    public static Date getExpirationDate(Stock stock) {
        // Follows the same suffix rule as getFutureDisplayName. Here clear() zeroes the time and
        // sets the day to 1, so "F2412" gives 1 December 2024 at 00:00 local time.
        if (StringUtils.isNotBlank(stock.getName()) && stock.getName().trim().length() > 6) {
            String suffix = stock.getName().trim().substring(stock.getName().trim().length() - 5);
            if (suffix.startsWith("F")) {
                try {
                    int year= 2000 + Integer.parseInt(suffix.substring(1, 3));
                    int month = Integer.parseInt(suffix.substring(3, 5));
                    Calendar cal = Calendar.getInstance();
                    cal.clear();
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month-1); // 0-based
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    return cal.getTime();
                } catch (Exception e) {
                }
            }
        }
        return stock.getDateExpiration();
    }


    /**
     * Only mnemonics ending in "!" qualify. The period is the text of the "ES" id after its first
     * space, up to the first dash or to the end when there is no dash. For example, "XYZ DEC24-1"
     * gives "DEC24". It is null when a dash comes before the space.
     */
    private static String getContractPeriod(Stock stock) {
        String caltarex = stock.getId("ES");
        if (StringUtils.isNotBlank(stock.getMnemo()) && StringUtils.isNotBlank(caltarex)) {
            if (stock.getMnemo().endsWith("!")) {
                int idx1 = caltarex.indexOf(" ");
                int idx2 = caltarex.indexOf("-");
                String period = null;
                if (idx1 > 0 && idx2 == -1) {
                    period = caltarex.substring(idx1 + 1);
                } else if (idx1 > 0 && idx2 > idx1) {
                    period = caltarex.substring(idx1 + 1, idx2);
                }
                return period;
            }
        }
        return null;
    }

}
