/*
 * Translates between the Axial market model and caltaRex exchange constants, in both directions.
 * The Axial model is made of exchange ids, segment ids and segment types. Going forward, a
 * segment, optionally with its stock, is routed through one long chain on the Axial exchange id.
 * It is then narrowed by segment type, segment id, or the stock's name and ids, and the result is
 * null when no branch returns. Going back, a code string is first resolved to a constant by name
 * and then switched into the Axial exchange ids it covers, using separate future, stock and index
 * tables that throw for any constant they don't list. Two further helpers pick the feed for FTSE
 * indices from an exchange id and the feed for options from an underlying's segment.
 */
package com.garverel.caltarex;

import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

/**
 * Maps the Axial exchange and segment model to caltaRex exchange codes and back. Each constant
 * carries the caltaRex code string and a display name; the code is usually the constant's own name,
 * but not always, so lookups by code and by constant name can disagree.
 */
public enum CaltaRexExchange {
    // European Equities & Derivatives  Exchanges des Segments Axial

    EEB("EEB", "Euronext Equities"),
    EIBI("EIBI", "Euronext indices"),
    EEI("EEI", "Euronext Equity & Index Futures & Index Options"),
    EEO("EEO", "Euronext Equity Options"),
    ENC("ENC", "Euronext Commodities Futures et Options"),
    ECL("ECL", "Euronext Traded Products"),
    DBG("DBG", "Deutsche B\u00f6rse Stocks (Xetra+FRKF"),
    DBGI("DBGI", "Deutsche B\u00f6rse indices"),
    XET("XET", "Xetra / Neuer Market"),
    EUX("EUX", "Eurex Futures"),
    EUO("EUO", "Eurex Options"),
    EEX("EEX", "European Energy Exchange"),
    FRA("FRA", "Frankfurt Stock Exchange "),
    BER("BER", "Berlin Stock Exchange "),
    BRE("BRE", "Bremen Stock Exchange "),
    DUS("DUS", "Dusseldorf Stock Exchange "),
    HAM("HAM", "Hamburg Stock Exchange "),
    HAN("HAN", "Hanover Stock Exchange "),
    MUN("MUN", "Munich Stock Exchange "),
    STU("STU", "Borse Stuttgart"),
    FX("FX", "Forex"),
    LON("LON", "London Stock Exchange"),
    FTSE("FTSE", "Indices FTSE"),
    LSIN("LSIN", "London Stock Exchange International"),
    MAC("MAC", "Madrid Stock Exchange"),
    MACI("MACI", "Madrid Indices"),
    MRE("MRE", "Barcelona Stock Exchange"),
    MREI("MREI", "Barcelona Indices"),
    MRV("MRV", "MEFF Derivatives"),
    MIL("MIL", "Milano Stock Exchange"),
    MILI("MILI", "Milano SE Indices"),
    IDM("IDM", "Borsa Italiana Derivatives"),
    NASD("NASD", "Nasdaq Stock Market"),
    NASB("NASB", "Nasdaq Basic Stock Market"),
    /**
     * QB has the same code and display name as NASB. None of the lookups here ever return it, and
     * none of the three reverse tables has a case for it, so passing "QB" to them throws.
     */
    @Deprecated
    QB("NASB", "Nasdaq Basic Stock Market"),
    NQI("NQI", "Nasdaq Indices"),
    NYSE("NYSE", "New York Stock Exchange"),
    NYI("NYI", "NYSE indices"),
    AMEX("AMEX", "NYSE MKT LLC stocks"),
    AMI("AMI", "NYSE MKT LLC indices"),
    ARCX("ARCX", "NYSE Arca"),
    DJI("DJI", "Dow Jones indices"),
    SPC("SPC", "S&P Indices"),
    SWX("SWX", "Swiss Exchange"),
    SWXI("SWXI", "Swiss Exchange indices"),
    OT("OT", "Pink Sheets/OTC"),
    TC("TC",  "Toronto Stock Exchange"),
    TSXI("TSXI", "TSX Indices"),
    VC("VC", "TSX Venture Exchange"),
    OMX("OMX",  "Nasdaq OMX Nordic"),
    OMXI("OMXI", "Nasdaq OMX Indices"),
    OSL("OSL",  "Oslo Stock Exchange"),
    OSLI("OSLI", "Oslo SE Indices"),
    OSF("OSF",  "Oslo Derivatives"),
    TUR("TUR", "Turquoise Exchange"),
    CHX("CHX", "Chi-X Europe Exchange"),
    BTE("BTE", "BATS Chi-X Europe Exchange"),
    BOA("BOA", "BOAT"),
    BUR("BUR", "Burgundy Exchange"),
    TSE("TSE", "Tokyo Stock Exchange"),
    TSEI("TSEI", "JPX Indices"),
    TOP("TOP", "JPX Indices"),
    NKI("NKI", "Nikkei Indices"),
    SES("SES", "Spore Stock Exchange"),
    SESI("SESI", "Spore SE Indices"),
    SGX("SGX", "Spore Derivatives"),
    HKG("HKG", "Hong Kong Stock Exchange"),
    HKGI("HKGI", "Hong Kong SE Indices"),
    HKF("HKF", "Hong Kong Futures"),
    ASX("ASX",  "Australia Stock Exchange"),
    ASXI("ASXI", "Australia SE Indices"),
    SET("SET", "Bangkok Stock Exchange"),
    SETI("SETI", "Bangkok SE Indices"),
    JKT("JKT", "Jakarta Stock Exchange"),
    JKTI("JKTI", "Jakarta SE Indicese"),
    KLS("KLS", "Kuala Lumpur Stock Exchange"),
    KLSI("KLSI", "Kuala Lumpur SE Indices"),
    BSP("BSP", "Sao Paulo Stock Exchange"),
    BSPI("BSPI", "Sao Paulo SE Indices"),
    MEX("MEX", "Mexico Stock Exchange"),
    MEXI("MEXI", "Mexico SE Indices"),
    JSE("JSE", "Johannesburg Stock Exchange"),
    FTSJ("FTSJ", "Johannesburg SE Indices"),
    CAS("CAS", "Casablanca Stock Exchange"),
    CASI("CASI", "Casablanca SE Indices"),
    TUN("TUN", "Tunis Stock Exchange"),
    TUNI("TUNI", "Tunis SE Indices"),
    /**
     * MOS and MOSI reuse the display names of TUN and TUNI, but they are separate constants,
     * reached from Axial exchange 59 rather than 52.
     */
    MOS("MOS", "Tunis Stock Exchange"),
    MOSI("MOSI", "Tunis SE Indices"),
    FTSS("FTSS", "FTSE Singapore"),
    ATH("ATH", "Athenes Stock Exchange"),
    ATHI("ATHI", "Athenes SE Indices"),
    AHX("AHX", "Athens Derivatives"),
    FTSA("FTSA", "Athenes SE Indices"),
    VIE("VIE", "Vienna Stock Exchange"),
    VIEI("VIEI", "Vienna SE Indices"),
    LUX("LUX", "Luxembourg Stock Exchange"),
    LUXI("LUXI", "Luxembourg SE Indices"),
    DUB("DUB", "Ireland Stock Exchange"),
    DUBI("DUBI", "Ireland SE Indices"),
    SHG("SHG", "Shanghai Stock Exchange"),
    SHGI("SHGI", "Shanghai SE Indices"),
    SHE("SHE", "Shenzhen Stock Exchange"),
    SHEI("SHEI", "Shenzhen SE Indices"),
    NZX("NZX", "New Zealand Stock Exchange"),
    NZXI("NZXI", "New Zealand SE Indices"),
    TAE("TAE", "Tel Aviv Stock Exchange"),
    TAEI("TAEI", "Tel Aviv SE Indices"),
    TAI("TAI", "Taiwan Stock Exchange"),
    TAII("TAII", "Taiwan SE Indices"),
    TIX("TIX", "Taiwan Futures"),
    KOR("KOR", "Korea Stock Exchange"),
    KORI("KORI", "Korea SE Indices"),
    KOE("KOE", "Korea ETF/ETN"),
    KOI("KOI", "Korea Indices"),
    KOQ("KOQ", "Kosdaq"),
    KOQI("KOQI", "Kosdaq Indices"),
    KRX("KRX", "Korea Futures"),
    KOO("KOO", "Korea Options"),
    KSC("KSC", "Korea / CME Linked Futures"),
    BOM("BOM", "Bombay Stock Exchange"),
    BOMI("BOMI", "Bombay SE Indices"),
    WAR("WAR", "Warsaw Stock Exchange"),
    WARI("WARI", "Warsaw SE Indices"),

    // General Indices
    MSCI("MSCI", "Indices MSCI"),
    STX("STX", "Indices STOXX"),

    // US Futures

    CBT("CBT", "CBOT Floor"),
    ECBT("ECBT", "CBOT Globex"),
    CBTE("CBTE", "CBOT Mini"),
    CME("CME", "CME"),
    CMEE("CMEE", "CME mini"),
    CMG("CMG", "CME Globex"),
    NYME("NYME", "NYMEX Energy"),
    NYMG("NYMG", "NYMEX Globex"),
    NYMI("NYMI", "NYMEX Swap."),
    CEU("CEU", "CME Europe"),

    // Other Futures
    ICL("ICL", "ICE Liffe"),
    ICE("ICE", "ICE Future Europe"),
    ICO("ICO", "ICE Europe Stock Option"),
    CMXE("CMXE", "COMEX Metals"),
    CMXG("CMXG", "COMEX Metals Globex"),
    COMX("COMX", "COMEX Metals options"),
    ICU("ICU", "ICE Future US"),
    ICI("ICI", "ICE Future FX US"),
    MGE("MGE", "Minneapolis Grain Exchange"),
    WCE("WCE", "ICE Future Canada"),
    CF("CF", "CBOE Futures"),
    MDI("MDI", "CBOE Indices"),
    BMD("BMD", "Bursa Malaysia Derivatives"),
    DCE("DCE", "Dalian Commodity Exchange"),
    ZCE("ZCE", "Zhengzhou Commodity Exchange"),
    ZHF("ZHF", "Shanghai Futures Exchange"),
    NCD("NCD", "Nat Commo & Deriv Exchange India"),

    // Others
    BRV("BRV", "BRVM"),
    BRVI("BRVI", "BRVM Indices"),
    GIF("GIF", "ICE Global Index Feed"),
    RSLI("RSLI", "Russel Indices"),

    // Middle Est
    SAU("SAU", "Saudi Stock Exchange"),
    SAUI("SAUI", "Saudi Stock Exchange Indices"),
    DFM("DFM", "Dubaï Financial Market"),
    DFMI("DFMI", "Dubaï Financial Market Indices"),
    EGX("EGX", "Egyptian Exchange"),
    /**
     * EGXI's code string equals EGX's, so getCode gives "EGX" for both constants, while
     * getExchange("EGXI") still finds EGXI because it matches by name.
     */
    EGXI("EGX", "Egyptian Exchange Indices");

    /**
     * Both fields are set only in the constructor and are read only through the two getters below.
     */
    private String code;
    private String name;

    CaltaRexExchange(String code, String name){
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches on the constant name through Enum.valueOf, not on the code field. An unknown name
     * throws IllegalArgumentException and null throws NullPointerException, so the getIdAxial
     * methods throw on such input before reaching their own switch.
     */
    public static CaltaRexExchange getExchange(String code){
        return valueOf(code);
    }

    /**
     * Passes no stock, so the mini test is always false and exchange 27 cannot look at an ES id
     * suffix; only the segment decides.
     */
    public static CaltaRexExchange getExchange(Segment segment) {
        return getExchange(segment, null);
    }

    /**
     * Some CME, CBOT and NYMEX segments can be quoted on several caltaRex feeds, so all candidates
     * are returned in a fixed order for the caller to try. Every other segment gives a one-element
     * array, and that element can be null when nothing matches.
     */
    public static CaltaRexExchange[] getExchanges(Segment segment) {
        // These tests read only the segment id and never the exchange id. For example, segment 157
        // gives {CME, CMEE, CMG} here, while the single lookup would give only CMG for it on
        // exchange 24.
        if (segment.getId() == 155 || segment.getId() == 161 || segment.getId() == 157) {
            return new CaltaRexExchange[] { CME, CMEE, CMG };
        }
        // CBT appears only in this list, because none of the single-result lookups in this enum
        // return it.
        if (segment.getId() == 165 || segment.getId() == 167 || segment.getId() == 168) {
            return new CaltaRexExchange[] { CBTE, ECBT, CMG, CBT };
        }
        if (segment.getId() == 196 || segment.getId() == 197) {
            // Here NYMI, the mini feed, comes first, while the single lookup picks between NYMI
            // and NYME from the stock name.
            return new CaltaRexExchange[] { NYMI, NYME, NYMG };
        }
        return new CaltaRexExchange[] { getExchange(segment) };
    }

    /**
     * Passing the stock lets the lookup use its name for mini contracts on exchanges 24, 61 and
     * 63, and its ES id for exchange 27; the segment comes from the stock itself.
     */
    public static CaltaRexExchange getExchange(Stock stock) {
        return getExchange(stock.getSegment(), stock);
    }

    // Returns null when no caltaRex exchange matches the segment
    private static CaltaRexExchange getExchange(Segment segment, Stock stock){
        // The segment, its exchange and its type are all dereferenced here, before any branch, so
        // none of them may be null.
        int idExchange = segment.getExchange().getId();
        int idSegment = segment.getId();
        String typeSegment = segment.getType().getId();

        // True only when a stock is given and its lower-cased name contains "mini"; for example, a
        // name "E-mini S&P 500" gives true. The stock's name must then be non-null.
        boolean eMinis = stock != null && stock.getName().toLowerCase().contains("mini");
        boolean isIndex = SegmentType.IND.getId().equals(typeSegment);
        boolean isFuture = SegmentType.FUT.getId().equals(typeSegment);
        boolean isOption  = SegmentType.OPT.getId().equals(typeSegment);

        // Exchanges 1 to 4 share one set of Euronext feeds. A type that is not in the cash list
        // and is not index, future or option returns from no branch here and ends in null.
        if (idExchange == 1 || idExchange == 2 || idExchange == 3 || idExchange == 4) {
            if (SegmentType.ACT.getId().equals(typeSegment) || SegmentType.BSO.getId().equals(typeSegment) || SegmentType.TRA.getId().equals(typeSegment) || SegmentType.WAR.getId().equals(typeSegment) || SegmentType.CER.getId().equals(typeSegment) || SegmentType.TUR.getId().equals(typeSegment) || SegmentType.ETC.getId().equals(typeSegment)) {
                return EEB;
            } else if (isIndex) {
                return EIBI;
            } else if (isFuture) {
                // Segments 192 and 205 are commodity futures, which caltaRex carries on ENC rather
                // than on the equity and index futures feed.
                if (idSegment == 192 || idSegment == 205)
                    return ENC;
                else
                    return EEI;
            } else if (isOption) {
                // Segment 225 is the one option segment sent to the commodities feed ENC; every
                // other option segment of exchanges 1 to 4 goes to EEO.
                if (idSegment == 225)
                    return ENC;
                else
                    return EEO;
            }
        } else if (idExchange == 5) {
            // Every non-index segment of exchange 5 goes to DBG, whatever its type.
            if (isIndex)
                return DBGI;
            else return DBG; // Attention, Xetra n'a pas le même identifiant que la bourse à laquel le titre est attaché
        } else if (idExchange == 7) {
            // Neither MRE nor MREI is produced by this lookup; only the reverse tables accept
            // them.
            if (isIndex)
                return MACI;
            else
                return MAC; // Peu importe le segment, c'est la même exchange
        } else if (idExchange == 8) {
            if (isIndex)
                return SWXI;
            else return SWX; // Attention, SCMexchange n'a pas le même identifiant que la bourse à laquel le titre est attaché
        } else if (idExchange == 9) {
            // Indices of exchange 9 map to FTSE; MILI is not returned anywhere in this enum.
            if (isIndex)
                return FTSE;
            else return MIL; // Attention, SCMexchange n'a pas le même identifiant que la bourse à laquel le titre est attaché
        } else if (idExchange == 10) {
            // The index test comes first, so segment 207 reaches LSIN only when it is not an index
            // segment.
            if (isIndex)
                return FTSE;
            if (segment.getId() == 207)
                return CaltaRexExchange.LSIN;
            else
                return CaltaRexExchange.LON; // Attention, SCMexchange n'a pas le même identifiant que la bourse à laquel le titre est attaché
        } else if (idExchange == 12) {
            // TRA-type segments of exchange 12 go to the Euronext EEB feed, and this test runs
            // before the index test.
            if (segment.isType(SegmentType.TRA))
                return EEB;
            else if (isIndex)
                return DUBI;
            else
                return DUB;
        } else if (idExchange == 13 || idExchange == 14 || idExchange == 16) {
            // Three Axial exchanges collapse onto one OMX pair, which is why the reverse tables
            // give {13, 14, 16} back for OMX and OMXI.
            if (isIndex)
                return OMXI;
            else
                return OMX; // Attention, SCMexchange n'a pas le même identifiant que la bourse à laquel le titre est attaché
        } else if (idExchange == 15) {
            if (isIndex)
                return OSLI;
            else
                return OSL; // Attention, SCMexchange n'a pas le même identifiant que la bourse à laquel le titre est attaché
        } else if (idExchange == 17) { // LUX
            if (isIndex)
                return LUXI;
            else return LUX;
        } else if (idExchange == 18) { // VIE
            if (isIndex)
                return VIEI;
            else return VIE;
        } else if (idExchange == 19) { // ATHEX
            if (isIndex)
                return ATHI;
            else
                return ATH;
        } else if (idExchange == 20) {
            // Exchange 20 is matched on segment id alone: 109, 162, 188 and 189 give EUX, 193 and
            // 194 give EUO, and any other segment falls through to null.
            if (idSegment == 109 || idSegment == 188)
                return EUX;
            else if (idSegment == 162)
                return EUX;
            else if (idSegment == 189)
                return EUX;
            else if (idSegment == 193) // Euro bob Call
                return EUO;
            else if (idSegment == 194) // Euro bob Put
                return EUO;
        } else if (idExchange == 21) { // NYSE
            // The index test comes before the TRA test. For example, a TRA segment on exchange 21
            // gives ARCX, and any other non-index segment gives NYSE.
            if (isIndex)
                return SPC;
            else if (segment.isType(SegmentType.TRA))
                return ARCX; // Chez SCM c'est NYSE STOCKS
            else
                return NYSE;
        } else if (idExchange == 22) { // NASDAQ
            // NASD is never produced here; only getIdAxialStockExchange accepts it.
            if (isIndex)
                return NQI;
            else
                return NASB; // on met NASB par défaut (possiblement du NASD, on corrigera ce cas-la sur l'émetteur qui sera apparenté à NASB au lieu de NASD)
        } else if (idExchange == 23) { // AMEX
            if (isIndex)
                return AMI;
            else
                return AMEX;
        } else if (idExchange == 24) { // CME
            // The Globex segments win over the mini test, so a stock named "E-mini" on segment 157
            // still gives CMG. CMEE needs both some other segment and a stock whose name contains
            // "mini".
            if (idSegment == 159 || idSegment == 157 || idSegment == 161)
                return CMG;
            else if (eMinis)
                return CMEE;
            else
                return CME;
        } else if (idExchange == 72) { // CME
            // Exchange 72 yields CEU only for futures; any other type ends in null.
            if (isFuture)
                return CEU;
        } else if (idExchange == 25) { // TSE
            // Exchanges 25 and 26 both send indices to TSXI and differ only for other segments,
            // which go to TC or VC.
            if (isIndex)
                return TSXI;
            else
                return TC;
        } else if (idExchange == 26) { // TSE
            if (isIndex)
                return TSXI;
            else
                return VC;
        } else if (idExchange == 27) { // TSE JAPAN
            // With a stock, the suffix of its "ES" id picks the index family: "-NKI" gives NKI,
            // "-TOP" gives TOP, and anything else gives TSEI for an index segment and TSE
            // otherwise.
            if (stock != null) {
                // Both suffix tests guard against a null ES id, and they run before the isIndex
                // test. So an ES id ending in "-NKI" gives NKI even on a non-index segment.
                String esCode = stock.getId("ES");
                if (esCode != null && esCode.endsWith("-NKI"))
                    return NKI;
                else if (esCode != null && esCode.endsWith("-TOP"))
                    return TOP;
                // Reached when neither suffix matches, and gives the same result as the stock-less
                // branch.
                return isIndex ? TSEI : TSE;
            } else {
                return isIndex ? TSEI : TSE;
            }
        } else if (idExchange == 31) { // SGX
            if (isIndex)
                return SESI;
            else
                return SES;
        } else if (idExchange == 32) { // HKF
            // Exchange 32 never yields HKF; only getExchange(String) can produce it, by name.
            if (isIndex)
                return HKGI;
            else
                return HKG;
        } else if (idExchange == 33) { // SHG China
            if (isIndex)
                return SHGI;
            else
                return SHG;
        } else if (idExchange == 34) { // ASX
            if (isIndex)
                return ASXI;
            else
                return ASX;
        } else if (idExchange == 35) { // NZX
            if (isIndex)
                return NZXI;
            else
                return NZX;
        } else if (idExchange == 36) { // SET
            if (isIndex)
                return SETI;
            else
                return SET;
        } else if (idExchange == 37) { // JKT
            if (isIndex)
                return JKTI;
            else
                return JKT;
        } else if (idExchange == 38) { // KLS
            // Futures are tested before indices, so any future on exchange 38 gives BMD.
            if (isFuture)
                return BMD;
            if (isIndex)
                return KLSI;
            else
                return KLS;
        } else if (idExchange == 39) { // BSP
            if (isIndex)
                return BSPI;
            else
                return BSP;
        } else if (idExchange == 40) { // MEX
            if (isIndex)
                return MEXI;
            else
                return MEX;
        } else if (idExchange == 41) { // JSE
            if (isIndex)
                return FTSJ;
            else
                return JSE;
        } else if (idExchange == 42) { // CASE
            if (isIndex)
                return CASI;
            else
                return CAS;
        } else if (idExchange == 43) { // FX
            // Every segment of exchange 43 maps to FX, with no type test.
            return FX;
        } else if (idExchange == 48) { // INDICES
            // Only segments 107 and 181 of exchange 48 are mapped; any other segment ends in null.
            if (idSegment == 107) {
                return STX;
            }
            else if (idSegment == 181)
                return FTSE;
        }else if (idExchange == 51) { // ICE
            // ICE takes segments 112 and 221, and ICL takes 163, 164 and 113. Other segments of
            // exchange 51 end in null.
            if (idSegment == 112 || idSegment == 221) {
                return ICE;
            }else if (idSegment == 163 ||  idSegment == 164 || idSegment == 113) {
                return ICL;
            }
        } else if (idExchange == 52) { // TUNIS
            if (isIndex)
                return TUNI;
            else
                return TUN;
        } else if (idExchange == 53) { // Var Warsaw
            if (isIndex)
                return WARI;
            else
                return WAR;
        } else if (idExchange == 54) { // Tel aviv
            if (isIndex)
                return TAEI;
            else
                return TAE;
        } else if (idExchange == 55) { // Shenzhen
            if (isIndex)
                return SHEI;
            else
                return SHE;
        } else if (idExchange == 57) { // Taiwan
            if (isIndex)
                return TAII;
            else
                return TAI;
        }  else if (idExchange == 58) { // KOREA
            if (isIndex)
                return KORI;
            else
                return KOR;
        } else if (idExchange == 59) { // Tunis
            if (isIndex)
                return MOSI;
            else
                return MOS;
        }
        else if (idExchange == 61) { // ECBT
            // Exchange 61 ignores segment and type and splits only on the mini test, so without a
            // stock it always gives ECBT.
            if (eMinis)
                return CBTE;
            else
                return ECBT;
        } else if (idExchange == 62) { // Bombay
            // Futures on exchange 62 go to NCD before the index test, which is why id 62 appears
            // in both the futures and the stock reverse tables.
            if (isFuture)
                return NCD;
            if (isIndex)
                return BOMI;
            else
                return BOM;
        } else if (idExchange == 63) { // NYMEX
            // Segments 196 and 197 split on the mini test into NYMI and NYME, and 220 gives NYMG.
            // Any other segment of exchange 62's neighbour, exchange 63, ends in null.
            if (idSegment == 196 || idSegment == 197) {
                if (eMinis)
                    return NYMI;
                else
                    return NYME;
            } else if (idSegment == 220) {
                return NYMG; // NYMEX E Mini Energy Futures.
            }
        } else if (idExchange == 64) { // Var COMEX
            // Every segment of exchange 64 maps to CMXG; COMX is never produced here.
            return CMXG;
        } else if (idExchange == 65) { // Var ICE
            // Segments 227 and 228 give ICU, and 242 and 243 give ICI; other segments of exchange
            // 65 end in null.
            if (idSegment == 227 || idSegment == 228)
                return ICU;
            else if (idSegment == 242 || idSegment == 243)
                return ICI;
        } else if (idExchange == 66) { // Wind Canada
            // Only segments 229 and 230 are mapped for exchange 66.
            if (idSegment == 229 || idSegment == 230)
                return WCE;
        } else if (idExchange == 67) { // Futures indice CBOE
            // Segment 235 is tested before the index type, so it gives CF even if it is typed as
            // an index.
            if (idSegment == 235)
                return CF;
            else if (isIndex)
                return MDI;
        } else if (idExchange == 68) { // DCE China
            // Exchanges 68, 69, 70, 71 and 73 each map futures only; any other type ends in null.
            if (isFuture)
                return DCE;
        } else if (idExchange == 69) { // ZCE China
            if (isFuture)
                return ZCE;
        } else if (idExchange == 70) { // ZHF China
            if (isFuture)
                return ZHF;
        } else if (idExchange == 71) { // EEX
            if (isFuture)
                return EEX;
        } else if (idExchange == 73) { // MGE USA
            if (isFuture)
                return MGE;
        } else if (idExchange == 74) { // BRVM
            // Exchanges 74 to 77 follow the same index-or-not split as most cash markets above.
            if (isIndex)
                return BRVI;
            else
                return BRV;
        } else if (idExchange == 75) { // Saudi Arabia
            if (isIndex)
                return SAUI;
            else
                return SAU;
        } else if (idExchange == 76) { // DUBAI
            if (isIndex)
                return DFMI;
            else
                return DFM;
        } else if (idExchange == 77) { // Egypt
            if (isIndex)
                return EGXI;
            else
                return EGX;
        }

        // Reached by any exchange id not listed above, and by every inner branch that has no
        // return for the segment, such as exchange 20 with an unlisted segment.
        return null;
    }



    /**
     * Works as the reverse of the futures branches. The code is resolved by constant name, then
     * switched to the Axial exchange ids that can carry it. For example, "CMEE" gives {24} and
     * "EEI" gives {1, 2, 3}. Constants outside this table, such as NASB, throw
     * IllegalArgumentException, as does any string that is not a constant name.
     */
    public static int[] getIdAxialFutureExchange(String caltaRexExchangeCode) {
        CaltaRexExchange caltaRexExchange = getExchange(caltaRexExchangeCode);
        // getExchange(String) either returns a constant or throws, so this switch never sees null.
        switch (caltaRexExchange) {

            // Futures
            case EEI: return new int[]{1, 2, 3};
            // ENC lists exchanges 1 and 3, while EEI lists 1, 2 and 3.
            case ENC: return new int[]{1, 3};
            case EUX: return new int[]{20};
            case CME: case CMEE: case CMG: return new int[]{24};
            case BMD: return new int[]{38};
            case ICE: case ICL: return new int[]{51};
            case ECBT: case CBTE: return new int[]{61};
            case NYME: case NYMI: case NYMG: return new int[]{63};
            case CMXG: case COMX: return new int[]{64};
            case ICU: case ICI: return new int[]{65};
            case WCE: return new int[]{66};
            case CF: return new int[]{67};
            case DCE: return new int[]{68};
            case ZCE: return new int[]{69};
            case ZHF: return new int[]{70};
            case EEX: return new int[]{71};
            case CEU: return new int[]{72};
            case MGE: return new int[]{73};
            case NCD: return new int[]{62};

            default: throw new IllegalArgumentException("Exchange Axial inconnu pour l'exchange caltaRex " + caltaRexExchangeCode);
        }
    }


    /**
     * Reverse table for cash markets. Each case returns a newly built array, so a caller may
     * change it without affecting later calls. MRE gives {7}, like MAC, even though the forward
     * lookup never yields MRE.
     */
    public static int[] getIdAxialStockExchange(String caltaRexExchangeCode) {
        CaltaRexExchange caltaRexExchange = getExchange(caltaRexExchangeCode);
        switch (caltaRexExchange) {

            // Actions
            case EEB: return new int[]{1, 2, 3, 4}; // a définir
            case DBG: return new int[]{5};
            case MAC: case MRE: return new int[]{7};
            case SWX: return new int[]{8};
            case MIL: return new int[]{9};
            case LON: return new int[]{10};
            case DUB: return new int[]{12};
            case OMX: return new int[]{13, 14, 16};
            case OSL: return new int[]{15};
            case LUX: return new int[]{17};
            case VIE: return new int[]{18};
            case ATH: return new int[]{19};
            case NYSE: return new int[]{21};
            // Both Nasdaq feeds map back to exchange 22, though the forward lookup only ever
            // produces NASB.
            case NASD: case NASB: return new int[]{22};
            case AMEX: return new int[]{23};
            case TC: return new int[]{25};
            case VC: return new int[]{26};
            case TSE: return new int[]{27};
            case SES: return new int[]{31};
            case HKG: return new int[]{32};
            case SHG: return new int[]{33};
            case ASX: return new int[]{34};
            case NZX: return new int[]{35};
            case SET: return new int[]{36};
            case JKT: return new int[]{37};
            case KLS: return new int[]{38};
            case BSP: return new int[]{39};
            case MEX: return new int[]{40};
            case JSE: return new int[]{41};
            case CAS: return new int[]{42};
            case TUN: return new int[]{52};
            case WAR: return new int[]{53};
            case TAE: return new int[]{54};
            case SHE: return new int[]{55};
            case TAI: return new int[]{57};
            case KOR: return new int[]{58};
            case MOS: return new int[]{59};
            case BOM: return new int[]{62};
            case BRV: return new int[]{74};

            default: throw new IllegalArgumentException("Exchange Axial inconnu pour caltaRexExchangeCode " + caltaRexExchangeCode);
        }
    }


    /**
     * Reverse table for index feeds. Several feeds fold into one exchange: TSEI, NKI and TOP all
     * give {27}, SPC, GIF and RSLI give {21}, and FTSE and STX give {48}. An index feed with no
     * case here, such as MILI, throws.
     */
    public static int[] getIdAxialIndexExchange(String caltaRexExchangeCode) {
        CaltaRexExchange caltaRexExchange = getExchange(caltaRexExchangeCode);
        switch (caltaRexExchange) {

            // Indexes
            case EIBI: return new int[]{1, 2, 3, 4};
            case DBGI: return new int[]{5};
            case MACI: case MREI: return new int[]{7};
            case SWXI: return new int[]{8};
            case DUBI: return new int[]{12};
            case OMXI: return new int[]{13, 14, 16};
            case OSLI: return new int[]{15};
            case LUXI: return new int[]{17};
            case VIEI: return new int[]{18};
            case ATHI: return new int[]{19};
            case SPC: case GIF: case RSLI: return new int[]{21};
            case NQI: return new int[]{22};
            case AMI: return new int[]{23};
            case TSXI: return new int[]{25};
            case TSEI: return new int[]{27};
            case NKI: return new int[]{27};
            case TOP: return new int[]{27};
            case SESI: return new int[]{31};
            case HKGI: return new int[]{32};
            case SHGI: return new int[]{33};
            case ASXI: return new int[]{34};
            case NZXI: return new int[]{35};
            case SETI: return new int[]{36};
            case JKTI: return new int[]{37};
            case KLSI: return new int[]{38};
            case BSPI: return new int[]{39};
            case MEXI: return new int[]{40};
            case FTSJ: return new int[]{41};
            case CASI: return new int[]{42};
            // FTSE always resolves to {48}, even though the forward lookup also returns FTSE for
            // indices of exchanges 9 and 10.
            case FTSE: case STX: return new int[]{48};
            case TUNI: return new int[]{52};
            case WARI: return new int[]{53};
            case TAEI: return new int[]{54};
            case SHEI: return new int[]{55};
            case TAII: return new int[]{57};
            // Three Korean index feeds share exchange 58, so a caller can't tell them apart from
            // the ids alone.
            case KORI: case KOI : case KOQI: return new int[]{58};
            case MOSI: return new int[]{59};
            case BOMI: return new int[]{62};
            case MDI: return new int[]{67};
            case BRVI: return new int[]{74};

            default: throw new IllegalArgumentException("Exchange Axial inconnu pour caltaRexExchangeCode " + caltaRexExchangeCode);
        }
    }

    /**
     * Picks the caltaRex feed that carries FTSE indices for an Axial exchange id. Ids not listed
     * here throw, and nothing is returned as null.
     */
    public static CaltaRexExchange getExchangeFTSE(int idExchange) {
        // For example, id 19 gives FTSA and id 31 gives FTSS, while ids 9, 10, 38, 48 and 57 all
        // give FTSE. Id 7 gives MACI rather than an FTSE feed.
        if (idExchange == 7)
            return CaltaRexExchange.MACI; // Obligé.
        else if (idExchange == 9)
            return CaltaRexExchange.FTSE; // Obligé.
        else if (idExchange == 10)
            return CaltaRexExchange.FTSE; // Obligé.
        else if (idExchange == 19)
            return CaltaRexExchange.FTSA; // Obligé.
        else if (idExchange == 31)
            return CaltaRexExchange.FTSS; // Obligé.
        else if (idExchange == 38)
            return CaltaRexExchange.FTSE; // Attention, à priori c'est FTSS d'après SCMxchange normalement.

        else if (idExchange == 48)
            return CaltaRexExchange.FTSE; // Attention, à priori c'est FTSS d'après SCMxchange normalement.
        else if (idExchange == 57)
            return CaltaRexExchange.FTSE; // Attention, à priori c'est FTSS d'après SCMxchange normalement.
        // Any id outside the chain above, such as 21, reaches this throw.
        throw new IllegalArgumentException("Exchange CaltaRex FTSE inconnu l'exchange Axial " + idExchange);
    }


    /**
     * Without a mnemonic, segment 155 skips both mnemonic lists, because equals with null is
     * false, and decides on the underlying's name alone.
     */
    public static CaltaRexExchange getExchangeForOptions(Stock sousJacent) {
        return getExchangeForOptions(sousJacent, null);
    }

    public static CaltaRexExchange getExchangeForOptions(Stock sousJacent, String mnemo) {
        // The choice is keyed on the underlying's segment id alone, and ids not listed return
        // null. The underlying and its segment must be non-null.
        switch (sousJacent.getSegment().getId()) {
            case 1: return EEO;
            case 8: return EEI;
            case 19: return EEO;
            case 109: return EUO; // Call
            case 112: return ICE;
            case 113: return ICO;
            case 155: {
                // Order matters: the EX/MQ list is checked first, then the "micro" name test, then
                // the second mnemonic list, then the "mini" test. So an underlying named "Micro
                // E-mini" with mnemonic RTO gives CMEE, while one named "E-mini" with mnemonic RTO
                // gives CMG.
                if ("EX1".equals(mnemo) || "EX2".equals(mnemo) || "EX3".equals(mnemo) || "EX4".equals(mnemo) || "MQ1".equals(mnemo) || "MQ2".equals(mnemo) || "MQ3".equals(mnemo) || "MQ4".equals(mnemo))
                    return CMG;
                else if (sousJacent.getName().toLowerCase().contains("micro"))
                    return CMEE;
                else if ("RTO".equals(mnemo) || "R1E".equals(mnemo) || "R2E".equals(mnemo) || "R3E".equals(mnemo) || "R4E".equals(mnemo) || "Q1A".equals(mnemo) || "Q2A".equals(mnemo) || "Q3A".equals(mnemo) || "Q4A".equals(mnemo) || "Q5A".equals(mnemo) || "Q1C".equals(mnemo) || "Q2C".equals(mnemo) || "Q3C".equals(mnemo) || "Q4C".equals(mnemo) || "Q5C".equals(mnemo))
                    return CMG;
                else if (sousJacent.getName().toLowerCase().contains("mini"))
                    return CMEE;
                else
                    return CME;
            }
            case 157: return CMG;
            case 159: return CMG;
            case 161: return CMG;
            // Segments 109 and 162 both give EUO here, though the forward lookup sends both of
            // them to EUX.
            case 162: return EUO; // Put
            case 163: return ICL;
            case 164: return ICL;
            case 165: return ECBT;
            case 167: return ECBT;
            // Segment 188 stays on the futures feed EUX, unlike 109 and 162.
            case 188: return EUX; // Futur EUROBOB
            case 192: return ENC;
            // Segments 196, 197 and 220 all give NYMG for options, whereas the forward lookup uses
            // NYMI or NYME for 196 and 197.
            case 196: return NYMG;
            case 197: return NYMG;
            case 198: return CMXG;
            case 205: return ENC;
            case 220: return NYMG;
            case 221: return ICE; // Futur
            case 227: return ICU; // Call
            case 229: return WCE;
            case 242: return ICI; // Call
            // Any other segment returns null, so callers must check the result before using it.
            default: return null;
        }
    }


}
