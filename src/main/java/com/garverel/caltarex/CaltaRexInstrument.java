/*
 * Holds one instrument's reference data and derives some values on demand. The mnemonic, strike,
 * unadjusted strike, option type and expiration date are computed lazily from the symbol or the
 * identifiers map and cached in fields, so a value that cannot be derived is computed again on
 * each call. Expiration, option type and unadjusted strike all come from one pass of parseSymbol,
 * which tries a fixed series of regular expressions on the symbol. Equality and hashing use the
 * symbol alone.
 */
package com.garverel.caltarex;

import com.garverel.stocksmanager.model.OptionType;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.Temporal;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;

public class CaltaRexInstrument {

	private String symbol;
	private String exchangeCode;
	private CaltaRexExchange exchange;
	private String name;
	private CaltaRexInstrumentType type;
	private String devise;
	private String mic;
	/**
	 * Keyed by identifier kind, such as "rts", "isin", "bbgid" or "exchange_ticker"; insertion
	 * order is kept, and setIdentifiers replaces the whole map.
	 */
	private Map<String, String> identifiers = new LinkedHashMap<>(8);
	private OptionType optionType; // Pour fut option & stock option
	private String strike; // Pour fut option & stock option
	private String unadjustedStrike;
	private Temporal expirationDate;
	private Set<String> bloombergCodes; // fait double emploi avec identifiers
	/**
	 * Cache for getMnemo. Only setSymbol clears it, so changing the exchange, type or identifiers
	 * afterwards leaves the old value in place.
	 */
	private transient String mnemo;

	private static final Pattern PATTERN_DATE_FUTURE = Pattern.compile(" ([A-Z])(\\d{2})(-[A-Z]+)?"); // ", <space><month char><year><dash>..."
	private static final Pattern PATTERN_DATE_FUTURE2 = Pattern.compile(" (\\d\\d)([A-Z])(-[A-Z]+)?");
	private static final Pattern PATTERN_DATE_OPTION_MONTHLY = Pattern.compile(" ([A-Z])(\\d\\d)([CP])([0-9.]+)"); // ", <space><month char><year><call char><strike price (real)>[dash or nothing]"
	private static final Pattern PATTERN_DATE_OPTION_MONTHLY2 = Pattern.compile(" (\\d\\d)([A-Z])([CP])([0-9.]+)-");
	private static final Pattern PATTERN_DATE_OPTION_WEEKLY = Pattern.compile(" (\\d\\d)([A-Z])(\\d\\d)([CP])([0-9.]+)-"); // comme mensuel mais avec le jour de l'échéance
	private static final Pattern PATTERN_DATE_OPTION = Pattern.compile(" (\\d\\d)([A-Z])([0-9.]+)(?:D(\\d\\d))?-"); // âprès le month char il manque l'optionType


	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
		this.mnemo = null; // recalculer au besoin
	}

	public String getMnemo() {
		if (this.mnemo == null) {
			this.mnemo = computeMnemo();
		}
		return this.mnemo;
	}

	private String computeMnemo() {
		String ticker = identifiers.get("exchange_ticker");
		if (ticker != null) {
			// For these exchanges, a ticker longer than 10 characters loses its first two
			// characters and everything from the first space on.
			if (ticker.length() > 10 && (exchange == CaltaRexExchange.EEI || exchange == CaltaRexExchange.EEO || exchange == CaltaRexExchange.ENC)) {
				return ticker.substring(2, ticker.indexOf(' '));
			} else if (ticker.length() > 10 && ticker.contains(" ") && (exchange == CaltaRexExchange.ICU || exchange == CaltaRexExchange.ICI || exchange == CaltaRexExchange.ICE || exchange == CaltaRexExchange.WCE)) {
				if (ticker.endsWith("!")) {
					// exemple TSUJ8    APG 250800U8!  ==>  TSUJ8
					return ticker.substring(0, ticker.indexOf(' '));
				} else if (ticker.matches(".*_[A-Z]")) {
					// Example: "BRN   FMA_Q" gives "BRN" followed by the final "Q", so "BRNQ".
					return ticker.substring(0, ticker.indexOf(' ')) + ticker.substring(ticker.length() - 1);
				}
			} else if (exchange == CaltaRexExchange.NYMG || exchange == CaltaRexExchange.CMXG) {
				// le mnémonique est calculé à partir du symbole pour ces marchés
			} else {
				return ticker;
			}
		}

		// From here the code comes from the symbol: indexes lose a leading "$", then everything
		// from the first space and from the first dash is cut, so "ABC-XYZ" becomes "ABC".
		String symbol = this.symbol;
		if (type == CaltaRexInstrumentType.IND && symbol.startsWith("$")) {
			symbol = symbol.substring(1);
		}

		int pos = symbol.indexOf(' ');
		if (pos > 0) {
			symbol = symbol.substring(0, pos);
			if ("MFC_J".equals(symbol)) {
				return "MFC";
			} else if ("AEX".equals(symbol) && type == CaltaRexInstrumentType.FUT && this.symbol.endsWith("-EEI")) {
				return "FTI";
			}
		}

		pos = symbol.indexOf('-');
		if (pos >= 0) {
			symbol = symbol.substring(0, pos);
		}

		// A 12-character code made of two letters and then ten letters or digits is replaced by
		// the first word of the bb_ticker identifier, when that identifier exists.
		if (symbol.length() == 12 && symbol.matches("[A-Z]{2}[A-Z0-9]{10}")) {
			String bbticker = identifiers.get("bb_ticker");
			if (bbticker != null) {
				pos = bbticker.indexOf(' ');
				if (pos > 0) {
					symbol = bbticker.substring(0, pos);
				} else {
					symbol = bbticker;
				}
			}
		}
		return symbol;
	}

	public String getExchangeCode() {
		return exchangeCode;
	}

	public void setExchangeCode(String exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public CaltaRexExchange getExchange() {
		return exchange;
	}

	public void setExchange(CaltaRexExchange exchange) {
		this.exchange = exchange;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CaltaRexInstrumentType getType() {
		return type;
	}

	public void setType(CaltaRexInstrumentType type) {
		this.type = type;
	}

	public String getDevise() {
		return devise;
	}

	public void setDevise(String devise) {
		this.devise = devise;
	}

	public String getMic() {
		return mic;
	}

	public void setMic(String mic) {
		this.mic = mic;
	}

	public String getStrike() {
		// The strike is taken from the text after the last backslash of the rts identifier. This
		// happens only when that identifier contains ":" and the text parses as a number, so
		// "A:B\12.5" gives "12.5"; otherwise the strike stays null and is tried again on the next
		// call.
		if (strike == null && (CaltaRexInstrumentType.FUT_OPT.equals(type) || CaltaRexInstrumentType.STK_OPT.equals(type))) {
			// le strike est la dernière partie de l'identifiant rts, après le dernier "\"
			String rts = getIdentifiers().get("rts");
			if (rts != null && rts.contains(":")) {
				int p = rts.lastIndexOf("\\");
				if (p > 0) {
					try {
						String strike = rts.substring(p + 1);
						Double.parseDouble(strike);
						this.strike = strike;
					} catch (NumberFormatException e) {
						// do nothing
					}
				}
			}
		}
		return strike;
	}

	public void setStrike(String strike) {
		this.strike = strike;
	}

	public String getUnadjustedStrike() {
		if (unadjustedStrike == null && (CaltaRexInstrumentType.FUT_OPT.equals(type) || CaltaRexInstrumentType.STK_OPT.equals(type))) {
			// parseSymbol overwrites unadjustedStrike on every run, also with null when no option
			// pattern matched.
			parseSymbol();
		}
		return unadjustedStrike;
	}

	public Map<String, String> getIdentifiers() {
		return identifiers;
	}

	public void setIdentifiers(Map<String, String> identifiers) {
		this.identifiers = identifiers;
	}

	public void addIdentifier(String type, String value) {
		if ("rts".equals(type) && identifiers.containsKey(type) && !value.contains(",E:")) {
			// une clé rts existante n'est remplacée que par une valeur contenant ",E:"
			return;
		}
		identifiers.put(type, value);
		// Every key starting with "bbgid", including "bbgid_composite", also adds its value to
		// bloombergCodes.
		if (type.startsWith("bbgid")) {
			if (bloombergCodes == null) {
				bloombergCodes = new HashSet<>(2);
			}
			bloombergCodes.add(value);
		}
	}

	public String getIsin() {
		return identifiers.get("isin");
	}

	@Deprecated
	public Set<String> getBloombergCodes() {
		return bloombergCodes != null ? bloombergCodes : Collections.<String> emptySet();
	}

	public String getBloombergId() {
		return identifiers.get("bbgid");
	}

	public String getBloombergCompositeId() {
		return identifiers.get("bbgid_composite");
	}

	public PlusFeedIdentif getPlusFeedId() {
		if (identifiers.containsKey("rts")) {
			return PlusFeedIdentif.of(identifiers.get("rts"));
		}
		return null;
	}

	public OptionType getOptionType() {
		if (optionType == null && (CaltaRexInstrumentType.FUT_OPT.equals(type) || CaltaRexInstrumentType.STK_OPT.equals(type))) {
			parseSymbol();
		}
		return optionType;
	}

	public void setOptionType(OptionType optionType) {
		this.optionType = optionType;
	}

	public Temporal getExpirationDate() {
		// Unlike the option getters, this parses for any instrument type; every type other than
		// FUT goes through the option patterns.
		if (expirationDate == null) {
			parseSymbol();
		}
		return expirationDate;
	}

	/**
	 * Trial order matters: futures try " Z24" and then " 24Z", while other types try the plain
	 * option form, then the monthly, weekly and second monthly forms. year == -1 means no match
	 * yet, so a match whose month letter is missing from its code table still ends the search and
	 * leaves no expiration.
	 */
	private void parseSymbol() {
		int year = -1;
		int month = -1;
		int day = -1;
		OptionType optionType = null;
		String unadjustedStrike = null;
		if (CaltaRexInstrumentType.FUT.equals(getType())) {
			Matcher matcher = PATTERN_DATE_FUTURE.matcher(getSymbol());
			if (matcher.find()) {
				month = ArrayUtils.indexOf(CaltaRexSymbols.FUTURE_MONTH_CODES, matcher.group(1));
				year = Integer.parseInt(matcher.group(2));
			}
			if (year == -1) {
				matcher = PATTERN_DATE_FUTURE2.matcher(getSymbol());
				if (matcher.find()) {
					year = Integer.parseInt(matcher.group(1));
					month = ArrayUtils.indexOf(CaltaRexSymbols.FUTURE_MONTH_CODES, matcher.group(2));
				}
			}
		} else {
			// Example: " 24Z105.5D17-" reads year 24, month letter Z, unadjusted strike 105.5 and
			// day 17; without "D17" only the year and month are known.
			Matcher matcher = PATTERN_DATE_OPTION.matcher(getSymbol());
			if (matcher.find()) {
				year = Integer.parseInt(matcher.group(1));
				if (OptionType.CALL.equals(this.optionType)) {
					month = ArrayUtils.indexOf(CaltaRexSymbols.CALL_MONTH_CODES, matcher.group(2));
				} else if (OptionType.PUT.equals(this.optionType)) {
					month = ArrayUtils.indexOf(CaltaRexSymbols.PUT_MONTH_CODES, matcher.group(2));
				} else {
					// With no option type known, the call table is tried first and then the put
					// table; a letter found in neither leaves month at -1 with the local type set
					// to PUT.
					month = ArrayUtils.indexOf(CaltaRexSymbols.CALL_MONTH_CODES, matcher.group(2));
					optionType = OptionType.CALL;
					if (month == -1) {
						month = ArrayUtils.indexOf(CaltaRexSymbols.PUT_MONTH_CODES, matcher.group(2));
						optionType = OptionType.PUT;
					}
				}
				unadjustedStrike = matcher.group(3);
				if (matcher.group(4) != null) {
					day = Integer.parseInt(matcher.group(4));
				}
			}
			if (year == -1) {
				// Example: " Z24C105.5" reads month letter Z, year 24, the option type from "C"
				// and strike 105.5; unlike the other option forms, it needs no trailing dash.
				matcher = PATTERN_DATE_OPTION_MONTHLY.matcher(getSymbol());
				if (matcher.find()) {
					year = Integer.parseInt(matcher.group(2));
					month = ArrayUtils.indexOf(CaltaRexSymbols.FUTURE_MONTH_CODES, matcher.group(1));
					optionType = OptionType.getOptionType(matcher.group(3));
					unadjustedStrike = matcher.group(4);
				}
			}
			if (year == -1) {
				// Weekly form, for example " 24Z15C105.5-": the two digits after the month letter
				// are the expiry day.
				matcher = PATTERN_DATE_OPTION_WEEKLY.matcher(getSymbol());
				if (matcher.find()) {
					year = Integer.parseInt(matcher.group(1));
					month = ArrayUtils.indexOf(CaltaRexSymbols.FUTURE_MONTH_CODES, matcher.group(2));
					day = Integer.parseInt(matcher.group(3));
					optionType = OptionType.getOptionType(matcher.group(4));
					unadjustedStrike = matcher.group(5);
				}
			}
			if (year == -1) {
				matcher = PATTERN_DATE_OPTION_MONTHLY2.matcher(getSymbol());
				if (matcher.find()) {
					year = Integer.parseInt(matcher.group(1));
					month = ArrayUtils.indexOf(CaltaRexSymbols.FUTURE_MONTH_CODES, matcher.group(2));
					optionType = OptionType.getOptionType(matcher.group(3));
					unadjustedStrike = matcher.group(4);
				}
			}
		}
		// Two-digit years map to 2000 through 2099. A day gives a LocalDate and a month alone
		// gives a YearMonth; LocalDate.of throws DateTimeException for an impossible day, such as
		// 31 in a 30-day month.
		if (month > -1 && day > -1){
			expirationDate = LocalDate.of(year + 2000, month + 1, day);
		} else if (month > -1){
			expirationDate = YearMonth.of(year + 2000, month + 1);
		}
		// An option type that is already set, by setOptionType or an earlier parse, is kept; the
		// parsed type only fills a gap.
		if (this.optionType == null && optionType!= null) {
			this.optionType = optionType;
		}
		this.unadjustedStrike = unadjustedStrike;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CaltaRexInstrument)) {
			return false;
		}
		CaltaRexInstrument that = (CaltaRexInstrument) o;
		// Instruments with equal symbols are equal whatever their other fields hold, and hashCode
		// agrees by hashing the symbol alone.
		return Objects.equals(symbol, that.symbol);
	}

	@Override
	public int hashCode() {
		return symbol != null ? symbol.hashCode() : 0;
	}
}
