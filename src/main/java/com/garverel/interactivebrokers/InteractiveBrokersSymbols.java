/*
 * Translates stock records from the stocks-manager model into Interactive Brokers identifiers for
 * Euronext, Eurex and CME/CBOT listings. getSymbol picks one of three static mnemonic-to-symbol
 * maps by exchange id (and, for Euronext, by segment id) and looks the stock's mnemonic up in it.
 * getLocalName builds a contract name from the mnemonic plus an expiry code from a private helper,
 * with a format chosen by exchange and segment. The futures helpers read year and month from a
 * trailing "F<yy><mm>" in the stock name when present, and otherwise from the expiration date in
 * the exchange's time zone. The maps and formats are filled in static initializers and are only
 * read by the methods.
 */
package com.garverel.interactivebrokers;

import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stateless holder of static lookups; every method is static and returns null rather than throwing
 * when a stock falls outside the handled exchanges, segments or mnemonics.
 */
@SuppressWarnings("nls")
public class InteractiveBrokersSymbols {

    /**
     * Single-letter month codes indexed by month minus one, so January is F and December is Z;
     * getTypeShortCodeDate appends the last year digit, e.g. March 2024 gives "H4".
     */
    public final static String[] SHORT_MONTH_CODES = { "F", "G", "H", "J",
            "K", "M", "N", "Q", "U", "V", "X", "Z" };
    /**
     * Three-letter month names indexed by month minus one, combined with a two-digit year by the
     * long-code and option helpers, e.g. "JUN 24" or "MAR24".
     */
    public final static String[] LONG_MONTH_CODES = { "JAN", "FEB", "MAR",
            "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

    /**
     * Euronext mnemonics to IB symbols; many keys share one value, so the mapping cannot be
     * reversed.
     */
    private static Map<String, String> mapMnemoEuronextToIBSymbols = new HashMap<String, String>();
    /**
     * Eurex mnemonics to IB symbols, used for every Eurex segment without filtering.
     */
    private static Map<String, String> mapMnemoEurexToIBSymbols = new HashMap<String, String>();
    /**
     * CME and CBOT mnemonics to IB symbols, shared by exchange ids 24 and 61.
     */
    private static Map<String, String> mapMnemoCmeCbotToIBSymbols = new HashMap<String, String>();

    /**
     * Matches "F", two year digits and two month digits at the very end of a name; "XYZ F2406"
     * gives groups "24" and "06". The month group must be 01 to 12 for the month-code array
     * lookups to stay in range.
     */
    private final static Pattern PATTERN_DATE_FUTURE = Pattern
            .compile("F([0-9][0-9])([0-9][0-9])$");
    /**
     * No grouping separators and at most three decimals with trailing zeros dropped: 4500.0 prints
     * "4500", 12.25 prints "12.25", 1.23456 prints "1.235".
     */
    private final static DecimalFormat STRIKE_FORMAT = new DecimalFormat(
            "###############0.###");
    static {
        // English symbols keep the decimal separator a dot whatever the default locale; under a
        // French default, 12.25 would otherwise print as "12,25".
        STRIKE_FORMAT.setDecimalFormatSymbols(DecimalFormatSymbols
                .getInstance(Locale.ENGLISH));
    }

    static {
        // Euronext
        mapMnemoEuronextToIBSymbols.put("FCE", "CAC40");
        // Several contract mnemonics resolve to one underlying; FCE, MFC, 1FC to 5FC and PXA and
        // its variants all give CAC40.
        mapMnemoEuronextToIBSymbols.put("MFC", "CAC40");
        mapMnemoEuronextToIBSymbols.put("EPE", "EPEU");
        mapMnemoEuronextToIBSymbols.put("EPR", "EPRA");
        mapMnemoEuronextToIBSymbols.put("FEO", "FEO");
        mapMnemoEuronextToIBSymbols.put("FEF", "FEF");
        mapMnemoEuronextToIBSymbols.put("1FC", "CAC40");
        mapMnemoEuronextToIBSymbols.put("2FC", "CAC40");
        mapMnemoEuronextToIBSymbols.put("4FC", "CAC40");
        mapMnemoEuronextToIBSymbols.put("5FC", "CAC40");
        mapMnemoEuronextToIBSymbols.put("BXF", "BFX");
        mapMnemoEuronextToIBSymbols.put("FTI", "EOE");
        mapMnemoEuronextToIBSymbols.put("MFA", "EOE");
        mapMnemoEuronextToIBSymbols.put("1FT", "EOE");
        mapMnemoEuronextToIBSymbols.put("2FT", "EOE");
        mapMnemoEuronextToIBSymbols.put("4FT", "EOE");
        mapMnemoEuronextToIBSymbols.put("5FT", "EOE");
        mapMnemoEuronextToIBSymbols.put("FMX", "AMX");
        mapMnemoEuronextToIBSymbols.put("PXA", "CAC40");
        mapMnemoEuronextToIBSymbols.put("1PX", "CAC40");
        mapMnemoEuronextToIBSymbols.put("2PX", "CAC40");
        mapMnemoEuronextToIBSymbols.put("4PX", "CAC40");
        mapMnemoEuronextToIBSymbols.put("5PX", "CAC40");
        mapMnemoEuronextToIBSymbols.put("BEL", "BFX");
        mapMnemoEuronextToIBSymbols.put("AEX", "EOE");
        mapMnemoEuronextToIBSymbols.put("MOA", "EOE");
        mapMnemoEuronextToIBSymbols.put("AC3", "ACA");
        mapMnemoEuronextToIBSymbols.put("AF1", "AF");
        mapMnemoEuronextToIBSymbols.put("AF2", "AF");
        mapMnemoEuronextToIBSymbols.put("AH1", "AC");
        mapMnemoEuronextToIBSymbols.put("AH2", "AC");
        mapMnemoEuronextToIBSymbols.put("AI1", "AI");
        mapMnemoEuronextToIBSymbols.put("AI2", "AI");
        mapMnemoEuronextToIBSymbols.put("AK1", "AKE");
        mapMnemoEuronextToIBSymbols.put("AL1", "ALT");
        mapMnemoEuronextToIBSymbols.put("AS1", "ALO");
        mapMnemoEuronextToIBSymbols.put("AS3", "ALO");
        mapMnemoEuronextToIBSymbols.put("AT1", "ATO");
        mapMnemoEuronextToIBSymbols.put("BB1", "BB");
        mapMnemoEuronextToIBSymbols.put("BM1", "BIM");
        mapMnemoEuronextToIBSymbols.put("BN1", "BNP");
        mapMnemoEuronextToIBSymbols.put("BN2", "BN");
        mapMnemoEuronextToIBSymbols.put("BN3", "BNP");
        mapMnemoEuronextToIBSymbols.put("BV1", "BVI");
        mapMnemoEuronextToIBSymbols.put("CA1", "CA");
        mapMnemoEuronextToIBSymbols.put("CA2", "CA");
        mapMnemoEuronextToIBSymbols.put("CA3", "CAP");
        mapMnemoEuronextToIBSymbols.put("CD1", "TRI");
        mapMnemoEuronextToIBSymbols.put("CE1", "CPFA");
        mapMnemoEuronextToIBSymbols.put("CG1", "NOKIA");
        mapMnemoEuronextToIBSymbols.put("CG3", "NOKIA");
        mapMnemoEuronextToIBSymbols.put("CL1", "ALCLS");
        mapMnemoEuronextToIBSymbols.put("CN1", "CNP");
        mapMnemoEuronextToIBSymbols.put("CO1", "CO");
        mapMnemoEuronextToIBSymbols.put("CO2", "CO");
        mapMnemoEuronextToIBSymbols.put("CP1", "CAP");
        mapMnemoEuronextToIBSymbols.put("CR1", "ACA");
        mapMnemoEuronextToIBSymbols.put("CS1", "CS");
        mapMnemoEuronextToIBSymbols.put("CS9", "CS");
        mapMnemoEuronextToIBSymbols.put("DA1", "BN");
        mapMnemoEuronextToIBSymbols.put("DF1", "EDF");
        mapMnemoEuronextToIBSymbols.put("DF3", "EDF");
        mapMnemoEuronextToIBSymbols.put("DG1", "DG");
        mapMnemoEuronextToIBSymbols.put("DG2", "DG");
        mapMnemoEuronextToIBSymbols.put("DH1", "DBV");
        mapMnemoEuronextToIBSymbols.put("DJ1", "ALD1");
        mapMnemoEuronextToIBSymbols.put("DQ1", "ADP");
        mapMnemoEuronextToIBSymbols.put("DS1", "DSY");
        mapMnemoEuronextToIBSymbols.put("DY1", "AMUN");
        mapMnemoEuronextToIBSymbols.put("EA1", "AIR");
        mapMnemoEuronextToIBSymbols.put("EA3", "AIR");
        mapMnemoEuronextToIBSymbols.put("EF1", "EI");
        mapMnemoEuronextToIBSymbols.put("EH1", "ELIOR");
        mapMnemoEuronextToIBSymbols.put("EN1", "EN");
        mapMnemoEuronextToIBSymbols.put("EN9", "EN");
        mapMnemoEuronextToIBSymbols.put("EO1", "EO");
        mapMnemoEuronextToIBSymbols.put("EW1", "ELIS");
        mapMnemoEuronextToIBSymbols.put("EX1", "VIV");
        mapMnemoEuronextToIBSymbols.put("NM1", "VIV");
        mapMnemoEuronextToIBSymbols.put("NM4", "VIV");
        mapMnemoEuronextToIBSymbols.put("FD1", "FDR1");
        mapMnemoEuronextToIBSymbols.put("FG1", "FGR");
        mapMnemoEuronextToIBSymbols.put("FR1", "FR");
        mapMnemoEuronextToIBSymbols.put("FT1", "ORA");
        mapMnemoEuronextToIBSymbols.put("FT3", "ORA");
        mapMnemoEuronextToIBSymbols.put("GA1", "ENGI");
        mapMnemoEuronextToIBSymbols.put("GA3", "ENGI");
        mapMnemoEuronextToIBSymbols.put("GC1", "GTT1");
        mapMnemoEuronextToIBSymbols.put("GL1", "GLE");
        mapMnemoEuronextToIBSymbols.put("GL3", "GLE");
        mapMnemoEuronextToIBSymbols.put("GY1", "GNFT");
        mapMnemoEuronextToIBSymbols.put("HA1", "BOL");
        mapMnemoEuronextToIBSymbols.put("HI1", "RMS");
        mapMnemoEuronextToIBSymbols.put("HO1", "HO");
        mapMnemoEuronextToIBSymbols.put("HO2", "HO");
        mapMnemoEuronextToIBSymbols.put("II1", "ICAD");
        mapMnemoEuronextToIBSymbols.put("IL1", "ILD");
        mapMnemoEuronextToIBSymbols.put("IQ1", "ING1");
        mapMnemoEuronextToIBSymbols.put("IY1", "NK");
        mapMnemoEuronextToIBSymbols.put("JN1", "IPN");
        mapMnemoEuronextToIBSymbols.put("JS1", "IPS");
        mapMnemoEuronextToIBSymbols.put("KR1", "KER");
        mapMnemoEuronextToIBSymbols.put("KR2", "KER");
        mapMnemoEuronextToIBSymbols.put("KN1", "KN");
        mapMnemoEuronextToIBSymbols.put("KN2", "KN");
        mapMnemoEuronextToIBSymbols.put("LF1", "SOI");
        mapMnemoEuronextToIBSymbols.put("LG1", "HLBN");
        mapMnemoEuronextToIBSymbols.put("LG2", "HLBN");
        mapMnemoEuronextToIBSymbols.put("LR1", "LR");
        mapMnemoEuronextToIBSymbols.put("MC1", "MC");
        mapMnemoEuronextToIBSymbols.put("MC2", "MC");
        mapMnemoEuronextToIBSymbols.put("ML1", "ML");
        mapMnemoEuronextToIBSymbols.put("ML2", "ML");
        mapMnemoEuronextToIBSymbols.put("MM1", "MMB");
        mapMnemoEuronextToIBSymbols.put("MM3", "MMB");
        mapMnemoEuronextToIBSymbols.put("MT1", "MMT");
        mapMnemoEuronextToIBSymbols.put("NB1", "NANO");
        mapMnemoEuronextToIBSymbols.put("NQ1", "COX");
        mapMnemoEuronextToIBSymbols.put("OP1", "ORP");
        mapMnemoEuronextToIBSymbols.put("OR1", "OR");
        mapMnemoEuronextToIBSymbols.put("OR2", "OR");
        mapMnemoEuronextToIBSymbols.put("PU1", "PUB");
        mapMnemoEuronextToIBSymbols.put("RF1", "RF");
        mapMnemoEuronextToIBSymbols.put("RI1", "RI");
        mapMnemoEuronextToIBSymbols.put("RI2", "RI");
        mapMnemoEuronextToIBSymbols.put("RN1", "RNO");
        mapMnemoEuronextToIBSymbols.put("RN3", "RNO");
        mapMnemoEuronextToIBSymbols.put("RU1", "RUI");
        mapMnemoEuronextToIBSymbols.put("RZ1", "RXL");
        mapMnemoEuronextToIBSymbols.put("SA1", "SAN");
        mapMnemoEuronextToIBSymbols.put("SA3", "SAN");
        mapMnemoEuronextToIBSymbols.put("SC1", "SCR");
        mapMnemoEuronextToIBSymbols.put("SE1", "SEV");
        mapMnemoEuronextToIBSymbols.put("SE2", "SEV");
        mapMnemoEuronextToIBSymbols.put("SG1", "SGO");
        mapMnemoEuronextToIBSymbols.put("SG3", "SGO");
        mapMnemoEuronextToIBSymbols.put("SL1", "SOLB");
        mapMnemoEuronextToIBSymbols.put("SM1", "SAF");
        mapMnemoEuronextToIBSymbols.put("ST1", "STM");
        mapMnemoEuronextToIBSymbols.put("ST3", "STM");
        mapMnemoEuronextToIBSymbols.put("SU1", "SU");
        mapMnemoEuronextToIBSymbols.put("SU2", "SU");
        mapMnemoEuronextToIBSymbols.put("SW1", "SW");
        mapMnemoEuronextToIBSymbols.put("SW2", "SW");
        mapMnemoEuronextToIBSymbols.put("TE1", "FTI");
        mapMnemoEuronextToIBSymbols.put("TE3", "FTI");
        mapMnemoEuronextToIBSymbols.put("TF1", "TFI");
        mapMnemoEuronextToIBSymbols.put("TF3", "TFI");
        mapMnemoEuronextToIBSymbols.put("TM1", "TCH");
        mapMnemoEuronextToIBSymbols.put("TM3", "TCH");
        mapMnemoEuronextToIBSymbols.put("TO1", "TTE");
        mapMnemoEuronextToIBSymbols.put("TO2", "TTE");
        mapMnemoEuronextToIBSymbols.put("UG1", "UG");
        mapMnemoEuronextToIBSymbols.put("UG2", "UG");
        mapMnemoEuronextToIBSymbols.put("UL1", "URW");
        mapMnemoEuronextToIBSymbols.put("UX1", "AB");
        mapMnemoEuronextToIBSymbols.put("VA1", "VK");
        mapMnemoEuronextToIBSymbols.put("VA2", "VK");
        mapMnemoEuronextToIBSymbols.put("VI1", "VIE");
        mapMnemoEuronextToIBSymbols.put("VI3", "VIE");
        mapMnemoEuronextToIBSymbols.put("WL1", "WLN");
        mapMnemoEuronextToIBSymbols.put("XT1", "TKTT");
        mapMnemoEuronextToIBSymbols.put("ZP1", "SPIE");

        // Eurex
        mapMnemoEurexToIBSymbols.put("FDAX", "DAX");
        mapMnemoEurexToIBSymbols.put("FDXM", "DAX");
        mapMnemoEurexToIBSymbols.put("FDXS", "DAX");
        mapMnemoEurexToIBSymbols.put("FXXE", "DJES");
        mapMnemoEurexToIBSymbols.put("FESX", "ESTX50");
        mapMnemoEurexToIBSymbols.put("FSMI", "SMI");
        mapMnemoEurexToIBSymbols.put("FSMS", "SMI");
        mapMnemoEurexToIBSymbols.put("FSLI", "SLI");
        mapMnemoEurexToIBSymbols.put("FSMM", "SMIM");
        mapMnemoEurexToIBSymbols.put("FEDV", "DJSD");
        mapMnemoEurexToIBSymbols.put("FLCE", "DJESL");
        mapMnemoEurexToIBSymbols.put("FMCE", "DJESM");
        mapMnemoEurexToIBSymbols.put("FSCE", "DJESS");
        mapMnemoEurexToIBSymbols.put("FMJP", "MXJPUS");
        mapMnemoEurexToIBSymbols.put("FFOX", "OMXH25");
        mapMnemoEurexToIBSymbols.put("FSTX", "STX");
        mapMnemoEurexToIBSymbols.put("FXXP", "DJ600");
        mapMnemoEurexToIBSymbols.put("FLCP", "DJ200L");
        mapMnemoEurexToIBSymbols.put("FMCP", "DJ200");
        mapMnemoEurexToIBSymbols.put("FSCP", "DJ200S");
        mapMnemoEurexToIBSymbols.put("FDIV", "DDAX");
        mapMnemoEurexToIBSymbols.put("F2MX", "MDAX");
        mapMnemoEurexToIBSymbols.put("FTDX", "TDX");
        mapMnemoEurexToIBSymbols.put("FGBM", "GBM");
        mapMnemoEurexToIBSymbols.put("FGBL", "GBL");
        mapMnemoEurexToIBSymbols.put("FGBX", "GBX");
        mapMnemoEurexToIBSymbols.put("FGBS", "GBS");
        mapMnemoEurexToIBSymbols.put("FBTS", "BTS");
        mapMnemoEurexToIBSymbols.put("FBTM", "BTM");
        mapMnemoEurexToIBSymbols.put("FBTP", "BTP");
        mapMnemoEurexToIBSymbols.put("FOAT", "OAT");
        mapMnemoEurexToIBSymbols.put("FEU3", "EU3");
        // Keys that differ only in a leading F or O, such as FDAX and ODAX or FGBL and OGBL, map
        // to the same symbol.
        mapMnemoEurexToIBSymbols.put("ODAX", "DAX");
        mapMnemoEurexToIBSymbols.put("OSMX", "MDAX");
        mapMnemoEurexToIBSymbols.put("OESX", "ESTX50");
        mapMnemoEurexToIBSymbols.put("OSMI", "SMI");
        mapMnemoEurexToIBSymbols.put("OSLI", "SLI");
        mapMnemoEurexToIBSymbols.put("OSMM", "SMIM");
        mapMnemoEurexToIBSymbols.put("OGBM", "GBM");
        mapMnemoEurexToIBSymbols.put("OGBL", "GBL");
        mapMnemoEurexToIBSymbols.put("OGBX", "GBX");
        mapMnemoEurexToIBSymbols.put("OGBS", "GBS");
        mapMnemoEurexToIBSymbols.put("OBTP", "BTP");
        mapMnemoEurexToIBSymbols.put("OOAT", "OAT");
        mapMnemoEurexToIBSymbols.put("OEU3", "EU3");

        // CME / CBOT
        mapMnemoCmeCbotToIBSymbols.put("BIO", "BQX");
        // Most CME/CBOT keys map to themselves; the exceptions are BIO, which gives BQX, and SP,
        // which gives SPX.
        mapMnemoCmeCbotToIBSymbols.put("ES", "ES");
        mapMnemoCmeCbotToIBSymbols.put("M2K", "M2K");
        mapMnemoCmeCbotToIBSymbols.put("MES", "MES");
        mapMnemoCmeCbotToIBSymbols.put("MNQ", "MNQ");
        mapMnemoCmeCbotToIBSymbols.put("MYM", "MYM");
        mapMnemoCmeCbotToIBSymbols.put("YM", "YM");
        mapMnemoCmeCbotToIBSymbols.put("NQ", "NQ");
        mapMnemoCmeCbotToIBSymbols.put("RTY", "RTY");
        mapMnemoCmeCbotToIBSymbols.put("SP", "SPX");
    }

    /**
     * Returns the IB underlying symbol, or null when the exchange is not handled, a Euronext
     * segment is outside the accepted list, or the mnemonic is not a key of the chosen map.
     */
    public static String getSymbol(final Stock stock) {
        final Exchange exchange = stock.getExchange();
        final int segmentId = stock.getSegment().getId();
        @SuppressWarnings("unused")
        final String segmentType = stock.getSegment().getType().getId();

        // Exchange ids 1, 2 and 3 all use the Euronext map; the six accepted segments are the ones
        // getLocalName formats as Euronext futures or options, so segments 191 and 192 give null
        // in both methods.
        if (exchange.getId() == 1
                || exchange.getId() == 2
                || exchange.getId() == 3) {
            // Euronext
            if (segmentId == 8 || segmentId == 117 || segmentId == 118
                    || segmentId == 187 || segmentId == 256
                    || segmentId == 257) {
                return mapMnemoEuronextToIBSymbols.get(stock.getMnemo());
            }
        } else if (exchange.getId() == 20) {
            // Unlike Euronext, Eurex applies no segment filter, so any Eurex stock with a known
            // mnemonic gets a symbol.
            return mapMnemoEurexToIBSymbols.get(stock.getMnemo());
        } else if (exchange.getId() == 24
                || exchange.getId() == 61) {
            return mapMnemoCmeCbotToIBSymbols.get(stock.getMnemo());
        }
        return null;
    }

    /**
     * Builds the IB local contract name; the layout depends on exchange and segment, and null is
     * returned whenever a needed piece (mnemonic, expiry or strike) is absent or the combination
     * is not handled.
     */
    public static String getLocalName(final Stock stock) {
        if (stock.getMnemo() == null) {
            return null;
        }
        // A mnemonic ending in "!" gives null before the exchange or segment are read.
        if (stock.getMnemo().endsWith("!")) {
            // ignore continuous contract
            return null;
        }
        final Exchange exchange = stock.getExchange();
        final int segmentId = stock.getSegment().getId();

        if (exchange.getId() == 1
                || exchange.getId() == 2
                || exchange.getId() == 3) {
            // Euronext
            if (segmentId == 8 || segmentId == 117 || segmentId == 118) {
                // Euronext futures take the mnemonic followed directly by the short code; mnemonic
                // "FCE" with a name ending "F2403" gives "FCEH4".
                final String code = getTypeShortCodeDate(stock);
                return code == null ? null : stock.getMnemo() + code;
            } else if (segmentId == 191 || segmentId == 192) {
                // These two Euronext segments are recognised but always give no local name.
                return null;
            } else if (segmentId == 187 || segmentId == 256
                    || segmentId == 257) {
                // Option
                final String code = getCodeDateOptionTypeEuronext(stock);
                // Option names put a space between the mnemonic and the code; a strike of 800
                // expiring in March 2024 gives "AEX MAR24 800 " plus the option type symbol.
                return code == null ? null : stock.getMnemo() + " " + code;
            }
        } else if (exchange.getId() == 20) {
            // Eurex
            if (segmentId == 109 || segmentId == 162) {
                // Eurex futures segments give the mnemonic, a space and the long code, e.g. "FDAX
                // JUN 24".
                final String code = getTypeLongCodeDate(stock);
                return code == null ? null : stock.getMnemo() + " " + code;
            } else if (segmentId == 188 && stock.getDateExpiration() != null) {
                // A new formatter per call, since SimpleDateFormat is not thread-safe; it uses the
                // default time zone, so an expiry of 21 June 2024 gives "<mnemo> 20240621 M".
                final SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
                return stock.getMnemo() + " "
                        + fmt.format(stock.getDateExpiration()) + " M";
            } else if (segmentId == 193 || segmentId == 194) {
                // Option
                return getLocalNameOptionEurex(stock);
            }
        } else if (exchange.getId() == 24) {
            // The short code is computed before the type check, so a missing expiration date gives
            // null for both futures and options on exchange 24.
            final String code = getTypeShortCodeDate(stock);
            if (code != null) {
                if (stock.isType(SegmentType.FUT)) {
                    return stock.getMnemo() + code;
                } else if (stock.isType(SegmentType.OPT) && stock.getStrike() != null) {
                    // The strike is cut to an integer and zero-padded to four digits: 4512.75
                    // becomes "4512" and 95 becomes "0095".
                    return stock.getMnemo() + code + " "
                            + stock.getOptionType().getSymbol()
                            + new DecimalFormat("0000").format(stock.getStrike().intValue());
                }
            }
        } else if (exchange.getId() == 61) {
            // Exchange 61 uses the long month name with a space and a two-digit year.
            final String code = getCodeDateFutureTypeMonthName(stock);
            if (code != null) {
                // pad mnemo with spaces
                return String.format("%-5s", stock.getMnemo()) + code;
            }
        }
        // Reached for unhandled exchanges, unmatched segments and option stocks on exchange 24
        // without a strike.
        return null;
    }

    /**
     * Returns the month letter plus the last year digit, e.g. "M4" for June 2024; the expiration
     * date must be set even when the name supplies the date.
     */
    private static String getTypeShortCodeDate(final Stock valeur) {
        final Date dateExpiration = valeur.getDateExpiration();
        if (dateExpiration == null) {
            return null;
        } else {
            int year, month;
            // find() scans the whole name, but the pattern's end anchor means only a trailing date
            // code counts.
            final Matcher m = PATTERN_DATE_FUTURE.matcher(valeur.getName());
            if (m.find()) {
                // Two-digit years are read as 2000 to 2099, so "F9912" becomes December 2099.
                year = 2000 + Integer.parseInt(m.group(1));
                month = Integer.parseInt(m.group(2));
            } else {
                // Falling back to the expiration date read in the exchange's time zone keeps an
                // expiry near midnight in the exchange-local month and year.
                final Calendar cal = Calendar.getInstance(valeur.getExchange()
                        .getTimeZone());
                cal.setTime(valeur.getDateExpiration());
                // Calendar.MONTH is zero-based, so one is added to match the name-parsed month.
                month = cal.get(Calendar.MONTH) + 1;
                year = cal.get(Calendar.YEAR);
            }
            // year % 10 keeps one digit, so 2024 and 2034 give the same code.
            return SHORT_MONTH_CODES[month - 1] + year % 10;
        }
    }

    /**
     * Same date source as getTypeShortCodeDate, but returns the three-letter month, a space and
     * year % 100 without zero padding, so 2005 gives "JAN 5" rather than "JAN 05".
     */
    private static String getCodeDateFutureTypeMonthName(final Stock valeur) {
        final Date dateExpiration = valeur.getDateExpiration();
        if (dateExpiration == null) {
            return null;
        } else {
            int year, month;
            final Matcher m = PATTERN_DATE_FUTURE.matcher(valeur.getName());
            if (m.find()) {
                year = 2000 + Integer.parseInt(m.group(1));
                month = Integer.parseInt(m.group(2));
            } else {
                final Calendar cal = Calendar.getInstance(valeur.getExchange()
                        .getTimeZone());
                cal.setTime(valeur.getDateExpiration());
                month = cal.get(Calendar.MONTH) + 1;
                year = cal.get(Calendar.YEAR);
            }
            return LONG_MONTH_CODES[month - 1] + " " + year % 100;
        }
    }

    /**
     * Donne la partie date, strike et type du nom IB des options Euronext
     *
     * @return mois, annee, strike et type de l'option, ou null sans strike
     */
    private static String getCodeDateOptionTypeEuronext(final Stock valeur) {
        // A null strike gives null before any date work.
        if (valeur.getStrike() == null) {
            return null;
        }
        // Despite its name, the calendar is set to the expiration date, not the current time.
        final Calendar now = Calendar.getInstance(valeur.getExchange()
                .getTimeZone());
        // A null expiration date returns null here, as in the futures helpers.
        if (valeur.getDateExpiration() == null) {
            return null;
        }
        now.setTime(valeur.getDateExpiration());
        final int month = now.get(Calendar.MONTH) + 1;
        final int year = now.get(Calendar.YEAR);
        // No space between month and year here, unlike the futures codes: March 2024 with strike
        // 12.5 gives "MAR24 12.5 " plus the type symbol; the year is not zero-padded either.
        return LONG_MONTH_CODES[month - 1] + year % 100 + " "
                + STRIKE_FORMAT.format(valeur.getStrike()) + " "
                + valeur.getOptionType().getSymbol();
    }

    /**
     * Donne le nom local IB des options Eurex
     *
     * @return nom local de l'option, ou null sans strike
     */
    private static String getLocalNameOptionEurex(final Stock valeur) {
        // A null strike gives null; otherwise the result is built from type symbol, mnemonic,
        // contract date, strike and period.
        if (valeur.getStrike() == null) {
            return null;
        }
        // The date is formatted in the time zone of the stock's current schedule, not the
        // exchange's time zone used by the other helpers.
        final DateFormat fmt = new SimpleDateFormat("yyyyMMdd");
        fmt.setTimeZone(valeur.getCurrentSchedule().getTimeZone());
        // The period comes from the stock's "PERIOD" identifier and defaults to "M" when that is
        // absent.
        String period = valeur.getId("PERIOD");
        if (period == null) {
            period = "M";
        }

        // Uses the contract date rather than the expiration date; strike 16000 with contract date
        // 20 December 2024 gives "<type> ODAX 20241220 16000 M".
        return valeur.getOptionType().getSymbol() + " "
                + valeur.getMnemo() + " "
                + fmt.format(valeur.getDateContract()) + " "
                + STRIKE_FORMAT.format(valeur.getStrike()) + " " + period;
    }

    /**
     * Produces the same "MMM yy" text as getCodeDateFutureTypeMonthName, from a trailing name date
     * or the expiration date in exchange time, and returns null when the expiration date is
     * missing.
     */
    private static String getTypeLongCodeDate(final Stock valeur) {
        final Date dateExpiration = valeur.getDateExpiration();
        if (dateExpiration == null) {
            return null;
        } else {
            int year, month;
            final Matcher m = PATTERN_DATE_FUTURE.matcher(valeur.getName());
            if (m.find()) {
                year = 2000 + Integer.parseInt(m.group(1));
                month = Integer.parseInt(m.group(2));
            } else {
                final Calendar cal = Calendar.getInstance(valeur.getExchange()
                        .getTimeZone());
                cal.setTime(valeur.getDateExpiration());
                month = cal.get(Calendar.MONTH) + 1;
                year = cal.get(Calendar.YEAR);
            }
            return LONG_MONTH_CODES[month - 1] + " " + year % 100;
        }
    }
}
