/*
 * Turns a Stock into its caltaRex symbol text, and reads maturity dates and rolling ranks back out
 * of such symbols. getSymbol either returns an id already stored on the stock under the keys "ES"
 * and "ES!", or builds one from the mnemo, exchange id, segment id and type. To build one it calls
 * getCodeDateFuture or getInverseCodeDateFuture for futures month-year codes, getOptionSymbol for
 * options and getForexSymbol for currencies. getDelivery, getSpreadDelivery and
 * getSpreadDeliveries go the other way: they cut the date code out of a symbol, map its letter
 * through FUTURE_MONTH_CODES with getMonth, and build a mid-month Date with parseDate. All members
 * are static, and the number formats are kept per thread, so no formatter instance is shared
 * between threads.
 */
package com.garverel.caltarex;

import com.garverel.stocksmanager.model.OptionType;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class CaltaRexSymbols {
	/**
	 * Matches a name ending in "F" and four digits, read as a two-digit year and then a two-digit
	 * month: a name ending "F1903" gives the year group "19" and the month group "03". The "$"
	 * anchor means the code must be the last characters of the name.
	 */
	private static final Pattern PATTERN_DATE_FUTURE = Pattern.compile("F([0-9][0-9])([0-9][0-9])$");
	private static Logger log = Logger.getLogger(CaltaRexSymbols.class.getName());
	/**
	 * Futures month letters, indexed by month minus one: index 0 is January ("F") and index 11 is
	 * December ("Z"). The table is used both to encode codes and, through getMonth, to decode
	 * them, so reordering it changes both directions.
	 */
	public static final String[] FUTURE_MONTH_CODES = { "F", "G", "H", "J", "K", "M", "N", "Q", "U", "V", "X", "Z" };
	/**
	 * Option month letters for calls, from January "A" to December "L". Paired with
	 * PUT_MONTH_CODES, one letter carries both the month and call or put.
	 */
	public static final String[] CALL_MONTH_CODES = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L" };
	/**
	 * Put month letters, from January "M" to December "X". A March put gets "O" where a March call
	 * gets "C".
	 */
	public static final String[] PUT_MONTH_CODES = { "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X" };
	
	/**
	 * DecimalFormat holds mutable state and is not thread-safe, so each thread gets its own
	 * instance. This pattern prints whole numbers with no grouping separator and no decimals, e.g.
	 * 1250.0 as "1250".
	 */
	private static final ThreadLocal<NumberFormat> INTEGER_FORMAT = ThreadLocal.withInitial(() -> new DecimalFormat("#########0"));
	/**
	 * Always prints two decimals with an English "." separator, whatever the default locale, e.g.
	 * 52.5 as "52.50". Used for Euronext option strikes.
	 */
	private static final ThreadLocal<NumberFormat> DECIMAL_FORMAT = ThreadLocal.withInitial(() -> {
		DecimalFormat f = new DecimalFormat("#########0.00");
		f.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
		return f;
	});
	/**
	 * Prints up to two decimals and drops trailing zeros: 52.5 gives "52.5" and 50 gives "50".
	 * Used for the strikes of segment 193 and 194 options.
	 */
	private static final ThreadLocal<NumberFormat> DECIMAL_FORMAT2 = ThreadLocal.withInitial(() -> {
		DecimalFormat f = new DecimalFormat("#########0.##");
		f.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));
		return f;
	});

	/**
	 * Obtenir le symbol caltaRex d'un stock
	 * 
	 * @param stock
	 * @return le symbol caltaRex de l'action
	 */
	@Deprecated
	public static String getSymbol(Stock stock) {
		// Same as getSymbol(stock, false, true): short year code, with the rolling symbol
		// preferred.
		return getSymbol(stock, false);
	}

	/**
	 * Obtenir le symbol caltaRex d'un stock
	 * 
	 * @param stock
	 * @param histo
	 * @return le symbol caltaRex de l'action
	 */
	@Deprecated
	public static String getSymbol(Stock stock, boolean histo) {
		// Delegates with avecRolling set to true.
		return getSymbol(stock, histo, true);
	}

	/**
	 * Obtenir le symbol caltaRex d'un stock
	 * 
	 * @param stock
	 * @param histo       : retourne le symbol caltaRex pour l'historique (année
	 *                    du future sur 4 chiffres)
	 * @param avecRolling : retourne de préférence le symbol rolling (ex : %DX1!)
	 *                    plutot que le symbol caltaRex classique
	 * @return le symbol caltaRex de l'action
	 */
	public static String getSymbol(Stock stock, boolean histo, boolean avecRolling) {
		// The stored "ES" id, which may be null. When present, it takes priority over a built
		// symbol for stocks outside the id range tested next.
		String idCaltaRex = stock.getId("ES"); // Si l'id caltaRex est defini, on l'utilise

		// Stock ids from -19998 to -10000 take this branch and are answered from stored ids only;
		// nothing is built from the mnemo here.
		if (stock.getId() <= -10000 && stock.getId() > -19999) {
			String symbolCaltaRexRolling = stock.getId("ES!");
			// A stored rolling id starting with "%" wins over every other choice, even when
			// avecRolling is false.
			if (StringUtils.isNotBlank(symbolCaltaRexRolling) && symbolCaltaRexRolling.startsWith("%")) {
				return stock.getId("ES!");
			} else if (histo && stock.isType(SegmentType.FUT) && idCaltaRex.contains(":")) {
				// Cas des historiques sur reel, on retourne le symbol caltaRex avec le code du
				// future et
				// pas le symbol rolling
				return idCaltaRex;
			} else if (avecRolling) {
				// Can be null or blank, since only the "%" case above was checked.
				return symbolCaltaRexRolling;
			} else {
				return idCaltaRex;
			}
		} else if (idCaltaRex != null) {
			// Symbol caltaRex indices statistiques et calculs n'ont pas de suffixe
			if (!idCaltaRex.contains("#F") && !idCaltaRex.contains("#V") && !idCaltaRex.contains("#OI")
					&& !idCaltaRex.contains("=1") && !idCaltaRex.contains("=2")) {
				// Ids containing "#F", "#V", "#OI", "=1" or "=2" skip this block and are returned
				// unchanged. For a historical request on a single-leg future (no ":"), the rolling
				// id replaces the stored one only when avecRolling is true, a rolling id exists
				// and the stored id does not start with "%".
				if (histo && stock.isType(SegmentType.FUT) && !idCaltaRex.contains(":")) {
					String rollingSymbol = stock.getId("ES!");
					if (rollingSymbol != null && avecRolling) {
						if (idCaltaRex.startsWith("%")) {
							return idCaltaRex;
						} else {
							return rollingSymbol;
						}
					} else { // Cas des historiques
						return idCaltaRex;
					}
				} else {
					return idCaltaRex;
				}
			} else {
				return idCaltaRex;
			}
		} else {
			// From here on the symbol is built from the mnemo, exchange id and segment id; an
			// exchange or type that matches no branch leaves idCaltaRex null.
			String mnemo = stock.getMnemo();

			if (mnemo == null) {
				return null; // Seuls les index manquant de symbol caltaRex sont des index multiples, pour
								// le reste, le mnemo est toujours present.
			}
			// A futures mnemo such as "XYZ!" loses its trailing "!" so that the date code can be
			// appended, giving "XYZ" + " " + "H19".
			if (stock.isType(SegmentType.FUT) && mnemo.endsWith("!")) {
				mnemo = mnemo.substring(0, mnemo.length() - 1);
			}
			// Exchanges 1 to 4 share one set of rules. Spot instruments get "-EEB", futures get a
			// date code and a suffix chosen by segment, and options go through getOptionSymbol.
			if (stock.getExchangeId() >= 1 && stock.getExchangeId() <= 4) {
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA, SegmentType.WAR, SegmentType.CER,
						SegmentType.BSO, SegmentType.ETC, SegmentType.TUR, SegmentType.OBL)) {
					// Indices are marked by a leading "$": index mnemo "XYZ" gives "$XYZ-EEB", and
					// a share "XYZ" gives "XYZ-EEB".
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-EEB";
				} else if (stock.isType(SegmentType.FUT)) {
					// For a future on one of these exchanges whose segment is not 8, 117, 118,
					// 191, 192 or 205, idCaltaRex stays null.
					if (stock.getSegment().getId() != 8 && stock.getSegment().getId() != 117
							&& stock.getSegment().getId() != 118) {
						if (stock.getSegment().getId() == 191) { // Eurex Negociated Index

							idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-EEI";
						} else if (stock.getSegment().getId() == 192) { // Eurex Negociated OPTION

							idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-ENC";
						} else if (stock.getSegment().getId() == 205) { // Irlande Equity Index Option
							idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-ENC";
						}
					} else {
						// Compares the stock's own mnemo, not the "!"-stripped copy, so only an
						// exact "FTI" is written as "AEX", e.g. "AEX H19-EEI". Segments 8, 117 and
						// 118 all use "-EEI".
						if ("FTI".equals(stock.getMnemo())) {
							mnemo = "AEX";
						}
						idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-EEI";
					}
				} else if (stock.isType(SegmentType.OPT)) {
					idCaltaRex = getOptionSymbol(stock);
				}
			} else if (stock.getExchangeId() == 5) { // Xetra
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-XET";
				}
			} else if (stock.getExchangeId() == 7) {
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-MAC";
				}
			} else if (stock.getExchangeId() == 8) { // SWX
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-SWX";
				}
			} else if (stock.getExchangeId() == 9) { // Borsa Italiana
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					// Borsa Italiana indices use the "-FTSE" suffix, while shares and trackers use
					// "-MIL".
					if (stock.isType(SegmentType.IND)) {
						idCaltaRex = "$" + mnemo + "-FTSE";
					} else {
						idCaltaRex = mnemo + "-MIL";
					}
				}
			} else if (stock.getExchangeId() == 10) { // London Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.TRA)) {
					// London segment 207 shares and trackers take "-LSIN" instead of "-LON".
					if (stock.getSegment().getId() != 207) {
						idCaltaRex = mnemo + "-LON";
					} else {
						idCaltaRex = mnemo + "-LSIN"; // London - Atpoeu
					}
				} else if (stock.isType(SegmentType.IND)) {
					idCaltaRex = "$" + mnemo + "-FTSE";
				}
			} else if (stock.getExchangeId() == 12) { // Irish Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.TRA)) {
					idCaltaRex = mnemo + "-DUB";
				} else if (stock.isType(SegmentType.IND)) {
					idCaltaRex = "$" + mnemo + "-EEB";
				}
			} else if (stock.getExchangeId() == 13) { // Helsinski Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-OMX";
				}
			} else if (stock.getExchangeId() == 14) { // Stockholm Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-OMX";
				}
			} else if (stock.getExchangeId() == 15) { // Oslo Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.TRA)) {
					idCaltaRex = mnemo + "-OSL";
				} else if (stock.isType(SegmentType.IND)) {
					idCaltaRex = "$" + mnemo + "-EEB";
				}
			} else if (stock.getExchangeId() == 16) { // Copenhagen Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-OMX";
				}
			} else if (stock.getExchangeId() == 17) { // Luxemburg Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-LUX";
				}
			} else if (stock.getExchangeId() == 18) { // Vienna Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-VIE";
				}
			} else if (stock.getExchangeId() == 19) { // Athens Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.TRA)) {
					idCaltaRex = mnemo + "-ATH";
				} else if (stock.isType(SegmentType.IND)) {
					// Athens indices whose name starts with "FTSE" get "-FTSA", and other indices
					// get "-ATH". getName() must not be null here.
					if (stock.getName().startsWith("FTSE")) {
						idCaltaRex = "$" + mnemo + "-FTSA";
					} else {
						idCaltaRex = "$" + mnemo + "-ATH";
					}
				}
			} else if (stock.getExchangeId() == 20) { // Eurex
				if (stock.isType(SegmentType.FUT)) {
					idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-EUX";
				} else if (stock.isType(SegmentType.OPT)) {
					idCaltaRex = getOptionSymbol(stock);
				}
			} else if (stock.getExchangeId() == 51) { // ICE
				// Stays empty for ICE segments other than 112, 221, 113, 163 and 164, in which
				// case a future gets no symbol.
				String caltaRexExchange = "";
				if (stock.getSegment().getId() == 112) {
					caltaRexExchange = "ICE";
				} else if (stock.getSegment().getId() == 221) {
					caltaRexExchange = "ICE";
				} else if (stock.getSegment().getId() == 113) {
					caltaRexExchange = "ICL";
				} else if (stock.getSegment().getId() == 163) {
					caltaRexExchange = "ICL";
				} else if (stock.getSegment().getId() == 164) {
					caltaRexExchange = "ICL";
				}

				if (stock.isType(SegmentType.FUT)) {
					if ("ICL".equals(caltaRexExchange)) {
						idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-" + caltaRexExchange;
					} else if ("ICE".equals(caltaRexExchange)) {
						// ICE futures put the year before the month letter: December 2018 gives
						// "18Z", so an id reads like "XYZ 18Z-ICE", while ICL keeps "Z18".
						idCaltaRex = mnemo + " " + getInverseCodeDateFuture(stock, histo) + "-" + caltaRexExchange;
					}
				} else if (stock.isType(SegmentType.OPT)) {
					idCaltaRex = getOptionSymbol(stock);
				}
			} else if (stock.getExchangeId() == 21) { // USA- NYSE/Stock
				// NYSE and OTC ids are the bare mnemo, with "$" only for indices and no exchange
				// suffix, whatever the segment type.
				idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo;
			} else if (stock.getExchangeId() == 22) { // USA- Nasdaq National Global Maket
				idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo;
				// On Nasdaq only shares get "-QB"; indices and other types keep the bare form.
				if (stock.isType(SegmentType.ACT)) {
					if (stock.getExchangeId() == 22) {
						idCaltaRex += "-QB";
					}
				}
			} else if (stock.getExchangeId() == 23) { // NASDAQ OTC-PINK
				idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo;
			} else if (stock.getExchangeId() == 65) { // CBOT
				if (stock.isType(SegmentType.FUT)) {
					// CBOT futures return at once, with no suffix, so the final "null" text check
					// below is not applied to them.
					return mnemo + " " + getCodeDateFuture(stock, histo);
				} else if (stock.isType(SegmentType.OPT)) {
					idCaltaRex = getOptionSymbol(stock);
				}

			} else if (stock.getExchangeId() == 66) { // CBOT Mid-amerique
				if (stock.isType(SegmentType.FUT)) {
					idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-WC";
				} else if (stock.isType(SegmentType.OPT)) {
					// getOptionSymbol can return null, which concatenates to "null-WC"; the final
					// check turns that into null.
					idCaltaRex = getOptionSymbol(stock) + "-WC";
				}

			} else if (stock.getExchangeId() == 24) { // CME
				if (stock.isType(SegmentType.FUT)) {
					// A revoir
					if (stock.getSegment().getId() == 155 || stock.getSegment().getId() == 157
							|| stock.getSegment().getId() == 159 || stock.getSegment().getId() == 161
							|| stock.getSegment().getId() == 196 || stock.getSegment().getId() == 198) {
						idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo);// pas de suffixe
					} else if (stock.getSegment().getId() == 110 || stock.getSegment().getId() == 156
							|| stock.getSegment().getId() == 158 || stock.getSegment().getId() == 160
							|| stock.getSegment().getId() == 199 || stock.getSegment().getId() == 197) {
						// CME futures in segments 110, 156, 158, 160, 197 and 199 get "=2", the
						// same marker that makes a stored id bypass the rolling logic above. CME
						// futures in segments not listed in either test get no symbol.
						idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "=2";
					}

				} else if (stock.isType(SegmentType.OPT)) {
					idCaltaRex = getOptionSymbol(stock);
				}
			} else if (stock.getExchangeId() == 72) { // LIFFE NYSE
				if (stock.isType(SegmentType.FUT)) {
					idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-CEU";
				}
			} else if (stock.getExchangeId() == 61) { // Chicago Board Options Exchange
				if (stock.isType(SegmentType.FUT)) {
					// The CBOE future mnemo "AW" is written as "XAW".
					if ("AW".equals(mnemo)) {
						idCaltaRex = "XAW " + getCodeDateFuture(stock, histo);
					} else {
						idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo);
					}
				} else if (stock.isType(SegmentType.OPT)) {
					idCaltaRex = getOptionSymbol(stock);
				}

			} else if (stock.getExchangeId() == 63) { // Boston Stock Exchange
				if (stock.isType(SegmentType.FUT)) {
					idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo);
				} else if (stock.isType(SegmentType.OPT)) {
					idCaltaRex = getOptionSymbol(stock);
				}

			} else if (stock.getExchangeId() == 64) { // Philadelphie Stock Exchange
				if (stock.isType(SegmentType.FUT)) {
					idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo);
				} else if (stock.isType(SegmentType.OPT)) {
					idCaltaRex = getOptionSymbol(stock);
				}

			} else if (stock.getExchangeId() == 67) { // CFFEX
				if (stock.isType(SegmentType.FUT)) {
					idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-CF";
				} else if (stock.isType(SegmentType.IND)) {
					idCaltaRex = "$" + mnemo;
				}

			} else if (stock.getExchangeId() == 68) { // DCE China
				if (stock.isType(SegmentType.FUT)) {
					idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-DCE";
				}

			} else if (stock.getExchangeId() == 69) { // ZCE China
				if (stock.isType(SegmentType.FUT)) {
					idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-ZCE";
				}

			} else if (stock.getExchangeId() == 70) { // ZHFEX China
				if (stock.isType(SegmentType.FUT)) {
					idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-ZHF";
				}

			} else if (stock.getExchangeId() == 25) { // Toronto Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-TC";
				}
			} else if (stock.getExchangeId() == 26) { // Venture
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-VC";
				}
			} else if (stock.getExchangeId() == 27) { // Tokyo Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.TRA)) {
					idCaltaRex = mnemo + "-TSE";
				} else if (stock.isType(SegmentType.IND)) {
					idCaltaRex = "$" + mnemo + "-NKI";
				}
			} else if (stock.getExchangeId() == 31) {
				if (stock.isType(SegmentType.ACT, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-SES";
				} else if (stock.isType(SegmentType.IND)) {
					// Same FTSE name rule as Athens: "-FTSS" for FTSE-named indices and "-SES"
					// otherwise.
					if (stock.getName().startsWith("FTSE")) {
						idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-FTSS";
					} else {
						idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-SES";
					}

				}
			} else if (stock.getExchangeId() == 32) { // Hong Kong Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-HKG";
				}
			} else if (stock.getExchangeId() == 33) { // Shangai Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-SHG";
				}
			} else if (stock.getExchangeId() == 34) { // Australian Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-ASX";
				}
			} else if (stock.getExchangeId() == 35) { // New Zealand Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-NZX";
				}
			} else if (stock.getExchangeId() == 36) { // Thailand Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-SET";
				}
			} else if (stock.getExchangeId() == 37) { // Jakarta Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-JKT";
				}
			} else if (stock.getExchangeId() == 38) { // Kualalumpur Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-KLS";
				} else if (stock.isType(SegmentType.FUT)) {
					idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-BMD";
				}
			} else if (stock.getExchangeId() == 39) { // Manille Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-BSP";
				}
			} else if (stock.getExchangeId() == 40) { // Mexico
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-MEX";
				}
			} else if (stock.getExchangeId() == 41) {
				if (stock.isType(SegmentType.ACT, SegmentType.TRA)) {
					idCaltaRex = mnemo + "-JSE";
				} else if (stock.isType(SegmentType.IND)) {
					idCaltaRex = "$" + mnemo + "-FTSJ";
				}
			} else if (stock.getExchangeId() == 42) { // Casablanca
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-CAS";
				}
			} else if (stock.getExchangeId() == 43) { // Forex
				idCaltaRex = getForexSymbol(stock);
			} else if (stock.getExchangeId() == 48) { // FTSE
				if (stock.isType(SegmentType.IND)) {
					// Segment ID =107 : FTSE TDX Austria (Index)
					// Segment ID =181 : Euro FTSE
					if (stock.getSegment().getId() == 107) {
						idCaltaRex = "$" + mnemo + "-STX";
					} else if (stock.getSegment().getId() == 181) {
						idCaltaRex = "$" + mnemo + "-FTSE";
					}
				}
			} else if (stock.getExchangeId() == 52) { // Tunis
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-TUN";
				}
			} else if (stock.getExchangeId() == 53) {
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-WAR";
				}
			} else if (stock.getExchangeId() == 54) { // Tel-Aviv Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-TAE";
				}
			} else if (stock.getExchangeId() == 55) { // Shenzen Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-SHE";
				}
			} else if (stock.getExchangeId() == 57) { // Taiwan Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-TAI";
				}
			} else if (stock.getExchangeId() == 58) { // Korean Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-KOR";
				}
			} else if (stock.getExchangeId() == 59) { // Moscou
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-MOS";
				}
			} else if (stock.getExchangeId() == 62) { // Inde NSE/Nifty
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-BOM";
				} else if (stock.isType(SegmentType.FUT)) {
					idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-NCD";
				}
			} else if (stock.getExchangeId() == 71) { // EEX
				if (stock.isType(SegmentType.FUT)) {
					idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo) + "-EEX";
				}
			} else if (stock.getExchangeId() == 73) { // IPE
				if (stock.isType(SegmentType.FUT)) {
					idCaltaRex = mnemo + " " + getCodeDateFuture(stock, histo);
				}
			} else if (stock.getExchangeId() == 74) { // BVRJ
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-BRV";
				}
			} else if (stock.getExchangeId() == 75) { // Arabie Saudite - TasAddoul
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-SAU";
				}

			} else if (stock.getExchangeId() == 76) { // Dubai Stock exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-DFM";
				}
			} else if (stock.getExchangeId() == 77) { // Egyt- Caire Stock Exchange
				if (stock.isType(SegmentType.ACT, SegmentType.IND, SegmentType.TRA)) {
					idCaltaRex = ((stock.isType(SegmentType.IND)) ? "$" : "") + mnemo + "-EGX";
				}
			}
		}
		// A date code or option symbol that could not be built comes back as null and is
		// concatenated as the text "null", e.g. "XYZ null-EEI". Such a partial id is reported as
		// no symbol.
		if (idCaltaRex != null && idCaltaRex.contains("null")) {
			return null;
		}
		return idCaltaRex;
	}

	/**
	 * Builds a forex id from the segment. For pair segments 102 and 173, a seven-character name
	 * "AAA/BBB" is split into currency and base: "EUR/USD" gives "EUR A0-FX" and "EUR/GBP" gives
	 * "EURGBP A0-FX". Segment 226 uses the mnemo with "-FX", and segments 174 and 180 use the
	 * mnemo with " A0-FX". Any other segment, or a name not shaped like a pair, gives null.
	 */
	private static String getForexSymbol(Stock stock) {
		String symbol = null;

		int idSegment = stock.getSegment().getId();
		String name = stock.getName();

		if (idSegment == 102 || idSegment == 173) { // devise /devise

			if (name.contains("/") && name.length() == 7) {
				String devise = name.substring(0, 3);
				String base = name.substring(4, 7);

				if ("USD".equals(base)) {
					symbol = devise + " A0-FX";
				} else {
					symbol = devise + base + " A0-FX";
				}
			}

		} else if (idSegment == 226) {

			return stock.getMnemo() + "-FX";

		} else if (idSegment == 174 || idSegment == 180) { // dollar / devise

			return stock.getMnemo() + " A0-FX";

		}

		return symbol;
	}

	/**
	 * Builds an option id from the expiry month and year, call or put, and the strike, with a
	 * layout chosen by segment. Returns null when the stock is not an option, has no expiry date
	 * or no strike, or its segment is none of 187, 256, 257, 225, 193, 194, 267 or 195.
	 */
	private static String getOptionSymbol(Stock stock) {
		if (stock.isType(SegmentType.OPT) && stock.getDateExpiration() != null) {
			if (stock.getStrike() == null) {
				return null;
			} else if (stock.getSegment().getId() == 187 || stock.getSegment().getId() == 256
					|| stock.getSegment().getId() == 257) { // Euronext

				// Month and year are taken in Paris time. Calendar.MONTH is zero-based, hence the
				// +1 here and the later [month - 1] index.
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
				calendar.setTime(stock.getDateExpiration());

				int month = calendar.get(Calendar.MONTH) + 1;

				// Options on these three underlying ids use the futures layout: mnemo, month
				// letter, year, the option type's symbol, the integer part of the strike and
				// "-EEI".
				if (stock.getSousJacentId() == 15328 || stock.getSousJacentId() == 10305
						|| stock.getSousJacentId() == 21983) { // Options sur future EOL, FCE et FPE

					int year;
					// Years up to 2017 keep one digit and later years keep two: 2016 gives 6 and
					// 2019 gives 19.
					if (calendar.get(Calendar.YEAR) <= 2017) {
						year = (calendar.get(Calendar.YEAR)) % 10;
					} else {
						year = (calendar.get(Calendar.YEAR)) % 100;
					}
					return stock.getMnemo() + " " + FUTURE_MONTH_CODES[month - 1] + year
							+ stock.getOptionType().getSymbol() + stock.getStrike().intValue() + "-EEI";
				}

				int year = (calendar.get(Calendar.YEAR)) % 100;

				String monthCode = "";
				if (stock.getOptionType() == OptionType.CALL) {
					monthCode = CALL_MONTH_CODES[month - 1];
				} else if (stock.getOptionType() == OptionType.PUT) {
					monthCode = PUT_MONTH_CODES[month - 1];
				}
				// Call or put is carried by the month letter. A March 2019 call with strike 52.5
				// gives "O:XYZ 19C52.50-EEO", and the put gives "O:XYZ 19O52.50-EEO". An option
				// type that is neither CALL nor PUT leaves the letter empty.
				return "O:" + stock.getMnemo() + " " + year + monthCode + DECIMAL_FORMAT.get().format(stock.getStrike())
						+ "-EEO";
			} else if (stock.getSegment().getId() == 225) { // Équities Paris

				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
				calendar.setTime(stock.getDateExpiration());

				int month = calendar.get(Calendar.MONTH) + 1;
				int year;
				if (calendar.get(Calendar.YEAR) <= 2017) {
					year = (calendar.get(Calendar.YEAR)) % 10;
				} else {
					year = (calendar.get(Calendar.YEAR)) % 100;
				}

				// The root code comes from MapOptionSymbol rather than from the mnemo. With code
				// "XYZ", a March 2019 call at strike 12.5 gives "XYZ H19C1250-ENC".
				String eSCode = MapOptionSymbol.getCodeCaltaRexOption(stock);

				String typeOption = "";
				if (stock.getOptionType() == OptionType.CALL) {
					typeOption = "C";
				} else if (stock.getOptionType() == OptionType.PUT) {
					typeOption = "P";
				}

				// Le prix d'exercice est multiplié par 100 puis formaté en entier
				return eSCode + " " + FUTURE_MONTH_CODES[month - 1] + year + typeOption
						+ INTEGER_FORMAT.get().format(stock.getStrike().doubleValue() * 100) + "-ENC";
			} else if (stock.getSegment().getId() == 193 || stock.getSegment().getId() == 194) { // Options sur actions
																									// Allemandes et
																									// autres pays

				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
				calendar.setTime(stock.getDateExpiration());

				int month = calendar.get(Calendar.MONTH) + 1;

				// Same call and put month letters as the Euronext branch, but the strike keeps
				// only its significant decimals: strike 50 gives "O:XYZ 19C50-EUO".
				int year = (calendar.get(Calendar.YEAR)) % 100;

				String monthCode = "";
				if (stock.getOptionType() == OptionType.CALL) {
					monthCode = CALL_MONTH_CODES[month - 1];
				} else if (stock.getOptionType() == OptionType.PUT) {
					monthCode = PUT_MONTH_CODES[month - 1];
				}

				// Le prix d'exercice doit etre converti en decimal
				return "O:" + stock.getMnemo() + " " + year + monthCode
						+ DECIMAL_FORMAT2.get().format(stock.getStrike()) + "-EUO";
			} else if (stock.getSegment().getId() == 267) { // Options sur Futures

				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
				calendar.setTime(stock.getDateExpiration());

				int month = calendar.get(Calendar.MONTH) + 1;

				int year = (calendar.get(Calendar.YEAR)) % 100;

				String monthCode = "";
				monthCode = FUTURE_MONTH_CODES[month - 1];

				// The first character of the mnemo is replaced by "F", so "OXYZ" becomes "FXYZ".
				// The mnemo must be non-empty.
				String mnemo = "F" + stock.getMnemo().substring(1);
				// The strike is scaled by 100 and rounded, so 0.25 gives 25 and a June 2019 option
				// reads "FXYZ M19" + the type symbol + "25-EUX".
				long strike = Math.round(stock.getStrike().doubleValue() * 100);

				return mnemo + " " + monthCode + year + stock.getOptionType().getSymbol() + (int) strike + "-EUX";

			} else if (stock.getSegment().getId() == 195) { // Options sur index

				// Index options read the expiry in Chicago time and get no exchange suffix: a
				// March 2019 put at strike 2500 gives "XYZ H19P2500".
				Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
				calendar.setTime(stock.getDateExpiration());

				int month = calendar.get(Calendar.MONTH) + 1;
				int year;
				if (calendar.get(Calendar.YEAR) <= 2017) {
					year = (calendar.get(Calendar.YEAR)) % 10;
				} else {
					year = (calendar.get(Calendar.YEAR)) % 100;
				}

				String typeOption = "";
				if (stock.getOptionType() == OptionType.CALL) {
					typeOption = "C";
				} else if (stock.getOptionType() == OptionType.PUT) {
					typeOption = "P";
				}

				return stock.getMnemo() + " " + FUTURE_MONTH_CODES[month - 1] + year + typeOption
						+ INTEGER_FORMAT.get().format(stock.getStrike());
			}
		}
		return null;
	}

	// A revoir pour les calendars de l'horloge qui ne sont pas les mêmes pour tous
	// les futures
	private static String getCodeDateFuture(Stock stock, boolean histo) {

		// Month and year come first from a trailing "FYYMM" in the name, then from the expiry date
		// in the current schedule's time zone. With neither, null is returned; callers concatenate
		// it into a symbol that getSymbol later discards with its "null" check.
		int month = 0;
		int year = 0;

		Matcher matcher = PATTERN_DATE_FUTURE.matcher(stock.getName());

		if (matcher.find()) {
			// The two-digit year is taken as 20YY: "F1903" gives 2019 and month 3.
			year = 2000 + Integer.parseInt(matcher.group(1)); // on utilise l'info de l'extension du future
			month = Integer.parseInt(matcher.group(2));
		} else if (stock.getDateExpiration() != null) {
			Calendar calendar = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
			calendar.setTime(stock.getDateExpiration());
			month = calendar.get(Calendar.MONTH) + 1;
			year = calendar.get(Calendar.YEAR);
		} else {
			return null;
		}

		// With histo, four digits are kept, as in "H2019". Otherwise years up to 2017 keep one
		// digit ("H6" for March 2016) and later years keep two ("H19").
		if (histo) { // année complète pour l'historique
			return FUTURE_MONTH_CODES[month - 1] + year;
		} else {
			if (year <= 2017) {
				return FUTURE_MONTH_CODES[month - 1] + year % 10;
			} else {
				return FUTURE_MONTH_CODES[month - 1] + year % 100;
			}
		}
	}

	// A revoir pour les calendars de l'horloge qui ne sont pas les mêmes pour tous
	// les futures
	private static String getInverseCodeDateFuture(Stock stock, boolean histo) {

		// Same sources and year rules as getCodeDateFuture, but the year is written before the
		// month letter: "19H", "6H" or "2019H".
		int month = 0;
		int year = 0;

		Matcher matcher = PATTERN_DATE_FUTURE.matcher(stock.getName());

		if (matcher.find()) {
			year = 2000 + Integer.parseInt(matcher.group(1)); // on utilise l'info de l'extension du future
			month = Integer.parseInt(matcher.group(2));
		} else if (stock.getDateExpiration() != null) {
			Calendar calendar = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
			calendar.setTime(stock.getDateExpiration());
			month = calendar.get(Calendar.MONTH) + 1;
			year = calendar.get(Calendar.YEAR);
		} else {
			return null;
		}

		if (histo) {
			return year + FUTURE_MONTH_CODES[month - 1];
		} else { // année avant le code du mois
			if (year <= 2017) {
				// year % 10 is an int, so + with the letter performs string concatenation, not
				// arithmetic.
				return year % 10 + FUTURE_MONTH_CODES[month - 1];
			} else {
				return year % 100 + FUTURE_MONTH_CODES[month - 1];
			}
		}
	}

	/**
	 * True only for the nine exchange ids listed; no stock data is consulted.
	 */
	public static boolean isUsExchange(int idExchange) {
		if (idExchange == 21 || // US-NYSE
				idExchange == 22 || // US-NASDAQ
				idExchange == 23 || // US-NASDAQ OTC-PINK
				idExchange == 24 || // US-CME
				idExchange == 56 || // US-NYMEX
				idExchange == 61 || // US-CBOE
				idExchange == 63 || // US-Boston
				idExchange == 64 || // US-Philadelphie
				idExchange == 65) { // US-CBOT
			return true;
		}

		return false;
	}

	// RÉCUPÉRER LA DATE DE MATURITÉ D'UN FUTURE AVEC LE SYMBOL ECHANGE
	// PAR CALTAREX
	/**
	 * Retourne la date de la maturité du future depuis le symbol caltaRex du stock
	 * Controle sur l'id caltaRex futures ou rolling
	 * 
	 * @param stock
	 * @return date de la maturité du future
	 */
	public static Date getDelivery(Stock stock) {

		// Only futures have a delivery date; anything else gives null.
		if (!stock.isType(SegmentType.FUT)) {
			return null;
		}

		String symbol;

		// FUTURE ROLLING OU CONTINUOUS
		if (StringUtils.isNotBlank(stock.getMnemo())
				&& (stock.getMnemo().startsWith("%") || stock.getMnemo().endsWith("!"))) {
			// Rolling or continuous mnemos (a leading "%" or a trailing "!") have their stored
			// "ES" id parsed directly.
			symbol = stock.getId("ES");
		}
		// FUTURE REEL
		else {
			// Real futures rebuild their symbol with histo and avecRolling both false, which gives
			// the short-year, non-rolling form.
			symbol = getSymbol(stock, false, false);
		}

		if (StringUtils.isBlank(symbol)) {
			return null;
		}
		// Cuts off the exchange suffix at the first "-" and keeps what follows the first space:
		// "XYZ H19-EEI" becomes "XYZ H19" and then "H19". A symbol with no space, such as a "$"
		// index id, gives null.
		int p = symbol.indexOf("-");
		String code = symbol;
		if (p > 0) {
			code = symbol.substring(0, p);
		}

		int q = code.indexOf(" ");
		if (q <= 0) {
			return null;
		}

		String stDate = code.substring(q + 1);

		if (StringUtils.isBlank(stDate)) {
			return null;
		}
		try {
			// Two characters are letter-digit "H9" or digit-letter "9H", with the single digit
			// read as 2010 plus the digit. Both give 15 March 2019 in the default time zone.
			if (stDate.length() == 2) {

				String first = stDate.substring(0, 1);
				String second = stDate.substring(1, 2);

				if (StringUtils.isAlpha(first) && StringUtils.isNumeric(second)) {
					// A letter not in FUTURE_MONTH_CODES gives -1, and parseDate then returns
					// null.
					int month = getMonth(first);
					int year = 2010 + Integer.parseInt(second);

					return parseDate(month, year);
				} else if (StringUtils.isNumeric(first) && StringUtils.isAlpha(second)) {

					int month = getMonth(second);
					int year = 2010 + Integer.parseInt(first);
					return parseDate(month, year);
				} else {
					return null;
				}
			} else if (stDate.length() == 3) {
				String first = stDate.substring(0, 1);
				String third = stDate.substring(2, 3);

				if (StringUtils.isAlpha(first)) {
					int month = getMonth(first);
					int year = Integer.parseInt(stDate.substring(1, 3));

					return parseDate(month, 2000 + year);
				} else if (StringUtils.isAlpha(third)) {

					int month = getMonth(third);
					int year = Integer.parseInt(stDate.substring(0, 2));
					return parseDate(month, 2000 + year);
				} else {
					return null;
				}
			} else if (stDate.length() == 5) {

				String first = stDate.substring(0, 1);
				String last = stDate.substring(4, 5);
				if (StringUtils.isAlpha(first)) {
					int month = getMonth(first);
					int year = Integer.parseInt(stDate.substring(1, 5));

					return parseDate(month, year);
				} else if (StringUtils.isAlpha(last)) {
					int month = getMonth(last);
					int year = Integer.parseInt(stDate.substring(0, 4));

					return parseDate(month, year);
				} else {
					return null;
				}
			}
		} catch (NumberFormatException e) {
			return null;
		}
		// Any length other than 2, 3 or 5 falls through to null.
		return null;

	}

	/**
	 * Reads the first leg maturity of a spread id: the date code between the first space and the
	 * ":" in the stored caltaRex id.
	 */
	public static Date getSpreadDelivery(Stock stock) {
		// Unlike getDelivery, this reads only the stored "ES" id and needs a ":" in it. An id
		// starting "XYZ H19:" gives "H19" and so 15 March 2019. Only 2- and 3-character codes are
		// decoded.
		if (stock.getSegment() != null && stock.getSegment().isType(SegmentType.FUT)) {
			String symbol = stock.getId("ES");
			if (StringUtils.isNotBlank(symbol) && symbol.contains(":")) {
				int p = symbol.indexOf(":");
				String code = symbol.substring(0, p);
				int q = code.indexOf(" ");

				if (q > 0) {
					String stDate = code.substring(q + 1);

					// The two-character case needs no try block because the digit was checked with
					// isNumeric before parsing.
					if (stDate.length() == 2) {

						String first = stDate.substring(0, 1);
						String second = stDate.substring(1, 2);

						if (StringUtils.isAlpha(first) && StringUtils.isNumeric(second)) {
							int month = getMonth(first);
							int year = 2010 + Integer.parseInt(second);

							return parseDate(month, year);
						} else if (StringUtils.isNumeric(first) && StringUtils.isAlpha(second)) {

							int month = getMonth(second);
							int year = 2010 + Integer.parseInt(first);
							return parseDate(month, year);
						}
					} else if (stDate.length() == 3) {
						String first = stDate.substring(0, 1);
						String third = stDate.substring(2, 3);

						if (StringUtils.isAlpha(first)) {
							try {
								int month = getMonth(first);
								int year = Integer.parseInt(stDate.substring(1, 3));

								return parseDate(month, 2000 + year);
							} catch (NumberFormatException e) {
								return null;
							}
						} else if (StringUtils.isAlpha(third)) {
							try {
								int month = getMonth(third);
								int year = Integer.parseInt(stDate.substring(0, 2));
								return parseDate(month, 2000 + year);
							} catch (NumberFormatException e) {
								return null;
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Returns both leg maturities of a spread id as a two-element array, with either entry null
	 * when it cannot be read. For "XYZ H19:XYZM19-EEI" the mnemo is "XYZ", main is "H19:XYZM19"
	 * (cut at "-" only when it comes after ":"), the first leg is "H19", and the second leg
	 * "XYZM19" loses the mnemo to give "M19". The result is 15 March and 15 June 2019.
	 */
	public static Date[] getSpreadDeliveries(Stock stock) {
		Date[] dates = new Date[2];
		Date date1 = null;
		Date date2 = null;

		if (stock.getSegment() != null && stock.getSegment().isType(SegmentType.FUT)) {
			String symbol = stock.getId("ES");
			if (StringUtils.isNotBlank(symbol) && symbol.contains(":")) {
				int p = symbol.indexOf(" ");
				int q = symbol.indexOf(":");
				int r = symbol.indexOf("-");

				if (p > 0 && q > p) {
					String mnemo = symbol.substring(0, p);
					String main = symbol.substring(p + 1);
					if (r > q) {
						main = symbol.substring(p + 1, r);
					}

					if (StringUtils.isNotBlank(main)) {
						int s = main.indexOf(":");
						String code1 = main.substring(0, s);
						date1 = getSpreadDelivery(code1);
						String code2 = main.substring(s + 1);
						// The second leg is decoded only if it starts with the mnemo; otherwise
						// date2 stays null. replaceFirst treats the mnemo as a regular expression.
						if (StringUtils.isNotBlank(code2) && code2.startsWith(mnemo)) {
							date2 = getSpreadDelivery(code2.replaceFirst(mnemo, ""));
						}
					}
				}
			}
		}

		dates[0] = date1;
		dates[1] = date2;
		return dates;
	}

	/**
	 * Decodes a bare date code of two or three characters with the same rules as getDelivery. A
	 * blank code or any other length gives null.
	 */
	private static Date getSpreadDelivery(String stDate) {

		if (StringUtils.isNotBlank(stDate)) {
			if (stDate.length() == 2) {

				String first = stDate.substring(0, 1);
				String second = stDate.substring(1, 2);

				if (StringUtils.isAlpha(first) && StringUtils.isNumeric(second)) {
					int month = getMonth(first);
					int year = 2010 + Integer.parseInt(second);

					return parseDate(month, year);
				} else if (StringUtils.isNumeric(first) && StringUtils.isAlpha(second)) {

					int month = getMonth(second);
					int year = 2010 + Integer.parseInt(first);
					return parseDate(month, year);
				}
			} else if (stDate.length() == 3) {
				String first = stDate.substring(0, 1);
				String third = stDate.substring(2, 3);

				if (StringUtils.isAlpha(first)) {
					try {
						int month = getMonth(first);
						int year = Integer.parseInt(stDate.substring(1, 3));

						return parseDate(month, 2000 + year);
					} catch (NumberFormatException e) {
						return null;
					}
				} else if (StringUtils.isAlpha(third)) {
					try {
						int month = getMonth(third);
						int year = Integer.parseInt(stDate.substring(0, 2));
						return parseDate(month, 2000 + year);
					} catch (NumberFormatException e) {
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the zero-based Calendar month for a futures letter, e.g. "H" gives 2 (March). Any
	 * other string, including a lowercase letter, gives -1.
	 */
	private static int getMonth(String stChar) {
		for (int i = 0; i < FUTURE_MONTH_CODES.length; i++) {
			if (FUTURE_MONTH_CODES[i].equals(stChar)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds the 15th of the given zero-based month in the default time zone, with minutes,
	 * seconds and milliseconds zeroed. The hour of day is not set, so it keeps the hour of the
	 * moment of the call. A negative month, as returned by getMonth, gives null.
	 */
	private static Date parseDate(int month, int year) {
		if (month >= 0) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.DATE, 15);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			return calendar.getTime();
		}
		return null;
	}

	/**
	 * retourne le rang pour les rolling caltaRex
	 * 
	 * @param symbol
	 * @return rang ou -1 si pas un rolling
	 */
	public static int getRollingRank(String symbol) {

		// Reads the number between the first space and the first "!": "XYZ 2!" gives 2. A symbol
		// with no space, a "!" before the space or right after it, or a non-integer in between
		// gives -1.
		int p = symbol.indexOf(" ");
		int q = symbol.indexOf("!");

		if (p > 0 && q > 0 && q > p + 1) {
			try {
				return Integer.parseInt(symbol.substring(p + 1, q));
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		return -1;
	}

}
