package com.garverel.quotes.provider.abcbourse;

import com.garverel.quotes.filter.DateQuoteFilter;
import com.garverel.quotes.filter.DayQuoteFilter;
import com.garverel.quotes.iterator.ChainedQuoteIterator;
import com.garverel.quotes.iterator.FilterQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.provider.MarketQuoteProvider;
import com.garverel.quotes.provider.StockResolver;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * <p><b>Système :</b> Fournisseur de cours ABCBourse (quotidiens et intrajournaliers).</p>
 *
 */
public class ABCBourseQuoteProvider implements MarketQuoteProvider {

	// Constantes

	private static final String HOSTNAME = "quotefeed.abcbourse.com";
	private static final String PAGE_INTRA = "/AxialFinance/GetIntraday1min2.aspx";
	private static final String PAGE_DAILY = "/AxialFinance/GetSymbolQuote2.aspx";
	private static final String PAGE_MARKET = "/AxialFinance/GetMarketQuote2.aspx";

	// Format des dates
	private DateFormat format = new SimpleDateFormat("yyyyMMdd");

	// Clé ABCBourse
	private String clientId;

	// Chargé si besoin de créer un stock à partir d'un code ISIN
	private StockResolver resolver = new ABCBourseStockResolver();

	/**
	 * Constructeur.
	 * @param clientId Clé ABCBourse.
	 */
	public ABCBourseQuoteProvider(String clientId) {
		// UTC keeps from and to in the URLs on the same day boundaries as the UTC calendars used
		// for the 30-day slices.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.clientId = clientId;
	}

	/**
	 * Ajouter un chargeur de stocks pour résoudre les identifiants renvoyés par le serveur.
	 */
	public void setResolver(StockResolver resolver) {
		this.resolver = resolver;
	}

	/**
	 * Obtenir les quotes de fermeture pour un stock.
	 */
	@Override
	public QuoteIterator getEndOfDayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		return new FilterQuoteIterator(new DateQuoteFilter(debut, fin), new ABCBourseQuoteIterator(stock, getDailyURL(stock, debut, fin)));
	}

	/**
	 * Obtenir les cotations d'une place pour une période
	 * @param exchange Place boursière (voir {@link Exchange})
	 * @param debut Date de début
	 * @param fin Date de fin
	 * @return Itérateur de cours
	 */
	@Override
	public QuoteIterator getEndOfDayQuotes(Exchange exchange, Date debut, Date fin) throws IOException{
		Market[] markets = Market.getMarkets(exchange);
		if (markets == null) throw new IllegalArgumentException("La place " + exchange.getId() + " (" + exchange.getNom() + ") n'est pas disponible sur ABCBourse");
		return new FilterQuoteIterator(new DateQuoteFilter(debut, fin), getMarketsIterator(markets, debut, fin));
	}

	/**
	 * Obtenir les cotations d'un segment pour une période
	 * @param segment Segment
	 * @param debut Date de début
	 * @param fin Date de fin
	 * @return Itérateur de cours
	 */
	@Override
	public QuoteIterator getEndOfDayQuotes(Segment segment, Date debut, Date fin) throws IOException {
		Market[] markets = Market.getMarkets(segment);
		if (markets == null) throw new IllegalArgumentException("Le segment " + segment.getId() + " (" + segment.getNom() + ") n'est pas disponible sur ABCBourse");
		return new FilterQuoteIterator(new DateQuoteFilter(debut, fin), getMarketsIterator(markets, debut, fin));
	}

	//------------------------------------------------------------------------------------------------------
	// Méthodes privées
	//------------------------------------------------------------------------------------------------------

	// Les cours de chaque marché sont demandés par tranches de 30 jours.
	private QuoteIterator getMarketsIterator(Market[] markets, Date debut, Date fin) throws IOException {
		// Each slice covers t1 to t1+30 days inclusive, and the next one starts a day later, so
		// the slices never overlap. For example, slices start on January 1 and then January 31.
		List<QuoteIterator> iterators = new ArrayList<QuoteIterator>();
		for (Market market : markets) {
			Calendar t = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			t.setTime(getDateDebut(market, debut));
			while (t.getTimeInMillis() <= fin.getTime()) {
				Date t1 = t.getTime();
				t.add(Calendar.DAY_OF_YEAR, 30);
				Date t2 = t.getTime().after(fin) ? fin : t.getTime();
				// The request may begin earlier than t1 to meet the 10-day minimum, while the
				// filter still trims the results to t1..t2.
				iterators.add(new FilterQuoteIterator(new DateQuoteFilter(t1, t2), new ABCBourseQuoteIterator(resolver, getMarketURL(market, getDateDebutRequest(t1, t2), t2))));
				t.add(Calendar.DAY_OF_YEAR, 1);
			}
		}
		return new ChainedQuoteIterator(iterators);
	}

	/**
	 * A range shorter than 10 days is stretched backward so that the end date is kept. For
	 * example, a 3-day range is requested as 10 days ending on fin.
	 */
	private Date getDateDebutRequest(Date debut, Date fin) {
		final long minRange = 10L * 24 * 3600 * 1000; // 10 jours minimum
		if (fin.getTime() - debut.getTime() < minRange){
			return new Date(fin.getTime() - minRange);
		}
		return debut;
	}

	private Date getDateDebut(Market market, Date debut) {
		Date limite = null;
		try {
			limite = format.parse(market.startDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If startDate fails to parse, limite stays null and before() throws a
		// NullPointerException.
		return debut.before(limite) ? limite : debut;
	}

	// URL des cotations quotidiennes d'un stock
	private URL getDailyURL(Stock stock, Date debut, Date fin) throws MalformedURLException {
		StringBuilder query = new StringBuilder();
		query.append("?symbol=").append(getSymbol(stock));
		query.append("&from=").append(format.format(debut));
		query.append("&to=").append(format.format(fin));
		query.append("&ticket=").append("demo");
		return new URL("http://" + HOSTNAME + PAGE_DAILY + query);
	}

	// URL des cotations quotidiennes d'un marché
	private URL getMarketURL(Market market, Date debut, Date fin) throws MalformedURLException {
		StringBuilder query = new StringBuilder();
		query.append("?from=").append(format.format(debut));
		query.append("&to=").append(format.format(fin));
		query.append("&market=").append(market.name().toLowerCase()).append(market.codePays);
		query.append("&clientid=").append(clientId);
		return new URL("http://" + HOSTNAME + PAGE_MARKET + query);
	}

	// URL des cotations intra-day d'une action
	public URL getIntradayURL(Stock stock, int offset) throws IOException {
		StringBuilder query = new StringBuilder();
		query.append("?symbol=").append(getSymbol(stock));
		query.append("&ticket=").append("demo");
		query.append("&offset=").append(offset);
		return new URL("http://" + HOSTNAME + PAGE_INTRA + query);
	}

	// Obtenir le code symbole utilisé par ABC Bourse.
	// Format ISIN + lettre désignant la place.
	private String getSymbol(Stock stock) {
		String abc;
		// An explicit ABC id takes precedence; otherwise ISIN, then mnemonic, plus the market
		// letter.
		if (stock.getId("ABC") != null) {
			abc = stock.getId("ABC");
		} else if (stock.getIsin() != null && stock.getIsin().trim().length() > 0) {
			abc = stock.getIsin() + getCountryCode(stock);
		} else if (stock.getMnemo() != null && stock.getMnemo().trim().length() > 0) {
			abc = stock.getMnemo() + getCountryCode(stock);
		} else {
			throw new IllegalArgumentException("Impossible de déterminer le code ABCBourse de " + stock.getName());
		}		
		return abc;
	}

	// Lettre utilisée pour déterminer la place sur laquelle est demandée le cours.
	private String getCountryCode(Stock stock) {
		Exchange exchange = stock.getExchange();
		int exchangeId = exchange != null ? exchange.getId() : 0;
		String codePays = exchange != null && exchange.getPays() != null ? exchange.getPays().getCode() : null;
		// Either the exchange id or the country code can select the letter, and the checks run in
		// this order.
		if (exchangeId == 1 || "FR".equals(codePays)){
			return "p";
		} else if (exchangeId == 2 || "BE".equals(codePays)){
			return "g";
		} else if (exchangeId == 3 || "NL".equals(codePays)) {
			return "n";
		} else if (exchangeId == 4 || "PT".equals(codePays)) {
			return "l";
		} else if (exchangeId == 21 || exchangeId == 22 || "US".equals(codePays)) {
			return "u";
		} else if (exchangeId == 5 || "DE".equals(codePays)) {
			return "f";
		} else if (exchangeId == 10 || "GB".equals(codePays)) {
			return "e";
		} else if (exchangeId == 7 || "ES".equals(codePays)) {
			return "m";
		} else if (exchangeId == 8 || "CH".equals(codePays)) {
			return "s";
		}
		// Par défaut : Paris
		return "p";
	}

	/**
	 * Obtenir les cours intrajournaliers.
	 */
	@Override
	public QuoteIterator getIntradayQuotes(Stock stock, Date debut, Date fin) throws IOException {
		if (fin.before(debut)) throw new IllegalArgumentException("La date de fin (" + fin + ") ne doit pas précéder la date de début (" + debut + ")");
		
		// Déterminer les offsets (toujours calculés par rapport à maintenant)
		int offset1 = Math.min(20, ABCBourseOffsets.toOffset(System.currentTimeMillis(), debut));
		int offset2 = Math.min(20, ABCBourseOffsets.toOffset(System.currentTimeMillis(), fin));
		
		// Charger un flux pour chaque offset
		List<QuoteIterator> iterators = new ArrayList<QuoteIterator>();
		// Runs from the oldest offset to the newest, so the chained quotes come out in
		// chronological order.
		for (int offset = offset1; offset >= offset2; offset--) {
			iterators.add(new ABCBourseQuoteIterator(stock, getIntradayURL(stock, offset)));
		}
		return new FilterQuoteIterator(new DayQuoteFilter(debut, fin), new ChainedQuoteIterator(iterators));
	}
}
