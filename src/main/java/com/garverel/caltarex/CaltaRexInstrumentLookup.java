package com.garverel.caltarex;

import com.garverel.commun.net.HttpURLConnectionCache;
import com.garverel.stocksmanager.model.OptionType;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Recherche le catalogue caltaRex pour obtenir la liste des instruments cotés.
 * Sans limite de quantité, la recherche est paginée.
 */
public abstract class CaltaRexInstrumentLookup {

	protected Logger log = Logger.getLogger(getClass().getName());

	private boolean cache;

	private String cacheFileDir;

	/** le temps de cache est fixé à 8 heures par défaut */
	private long cacheExpirationTime = 8*3600*1000;

	/** paramètres de la requête GET */
	protected Map<String, String> params = new LinkedHashMap<>();

	/**
	 * Every query sends expand=true, and it is the first parameter in the URL because the map
	 * keeps insertion order.
	 */
	public CaltaRexInstrumentLookup() {
		params.put("expand", "true");
	}


	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * limite le nombre d'instruments renvoyés
	 * @param nb quantité maximale d'instruments
	 */
	public CaltaRexInstrumentLookup withMaxQty(int nb) {
		// Setting rows turns off pagination in downloadInstruments, so only one request is made
		// and at most nb instruments come back.
		params.put("rows", String.valueOf(nb));
		return this;
	}

	/**
	 * Indique si l'on doit faire du cache
	 * @param cache vrai si cache actif
	 */
	public CaltaRexInstrumentLookup withCache(boolean cache) {
		this.cache = cache;
		return this;
	}

	public CaltaRexInstrumentLookup withCacheFileDir(String cacheFileDir) {
		this.cacheFileDir = cacheFileDir;
		return this;
	}

	/**
	 * Persistance du cache
	 * @param cacheExpirationTime latence
	 */
	public CaltaRexInstrumentLookup withCacheExpirationTime(long cacheExpirationTime) {
		this.cacheExpirationTime = cacheExpirationTime;
		return this;
	}

	public CaltaRexInstrumentLookup withApiKey(String key) {
		params.put("apikey", key);
		return this;
	}

	/**
	 * @return URL d'interrogation de l'endpoint caltaRex
	 */
	public abstract String getEndpoint();
	
	/**
	 * Construit la query WS 
	 * @throws IOException
	 */
	private String getBaseURL() throws IOException {
		// Parameters come out in insertion order; a null value still writes "name=" with nothing
		// after it.
		StringBuilder query = new StringBuilder(getEndpoint()).append("?");
		for (Iterator<String> it = params.keySet().iterator(); it.hasNext(); ) {
			String param = it.next();
			query.append(param)
				.append("=");
			if (params.get(param) != null) {
				// Values are form-encoded as ISO-8859-1, so characters outside that charset cannot
				// be carried in the query.
				query.append(URLEncoder.encode(params.get(param), "ISO-8859-1"));
			}
			if (it.hasNext()) {
				query.append("&");
			}
		}
		return query.toString();
	}

	/**
	 * @return liste des instruments correspondants aux critères
	 * @throws IOException en cas d'erreur réseau ou de réponse en erreur
	 */
	public List<CaltaRexInstrument> list() throws IOException {
		// Each raw map is removed from the list once it is parsed, so the JSON and the instruments
		// are not both held in full.
		List<Map> results = downloadInstruments(getBaseURL());
		List<CaltaRexInstrument> instruments = new ArrayList<>(results.size());
		for (Iterator<Map> iterator = results.iterator(); iterator.hasNext(); ) {
			Map<String, Object> mapResult = iterator.next();
			try {
				CaltaRexInstrument instrument = parseInstrument(mapResult);
				// Instruments whose exchange code is not known to CaltaRexExchange are dropped
				// here, even when parsing worked.
				if (instrument.getExchange() != null) {
					instruments.add(instrument);
				}
			}
			catch (Exception e) {
				// One bad result is logged and skipped; the rest of the list is still returned.
				log.log(Level.WARNING, "Erreur parsing : " + e.getMessage() + " -> " + mapResult, e);
			}
			finally {
				iterator.remove();
			}
		}
		return instruments;
	}

	/**
	 *  Requête dans le catalogue caltaRex et transformation du JSON en liste de Map
	 * @param baseURL
	 * @throws IOException
	 */
	private List<Map> downloadInstruments(String baseURL) throws IOException {
		Gson gson = new Gson();
		List<Map> results = new LinkedList<>();
		// Without rows the catalogue is read by pages of 10000; the first answer gives numFound,
		// and that sets how many pages are read.
		boolean paginated = !params.containsKey("rows");
		// r = 10 is only a bound for the first turn; line 183 replaces it once numFound is known.
		int r = paginated ? 10 : 1;
		int numFound = -1;
		int pageSize = 10000;

		for (int i = 0; i < r; ++i) {
			// baseURL always holds at least expand=true, so "&" is enough to join rows and start.
			URL url = new URL(baseURL + (paginated ? "&rows=" + pageSize + "&start=" + (pageSize * i) : ""));
			// The API key is masked in the logs.
			log.info("url next : " + url.toString().replaceAll("apikey=[^&]*", "apikey=***"));
			HttpURLConnection conn = getConnection(url);

			// lecture du flux renvoyé par le serveur web
			InputStream is;
			// In cache mode the HTTP status is not checked here; errors depend on
			// HttpURLConnectionCache.
			if (cache) {
				is = new HttpURLConnectionCache(new File(cacheFileDir), cacheExpirationTime).getInputStream(conn);
			}
			else {
				if (conn.getResponseCode() >= 400) {
					String message = "Impossible d'obtenir les instruments caltaRex: " + conn.getResponseCode() + " - " + conn.getResponseMessage();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
						// Only the first line of the body of a 400 answer is added to the message.
						message += " : "+ new BufferedReader(new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8)).readLine();
					}
					throw new IOException(message);
				}
				is = conn.getInputStream();
			}

			// parsing du flux JSON
			BufferedReader in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			// The whole JSON answer is expected on a single line; anything after the first line is
			// ignored.
			String content = in.readLine();

			if (content != null) {
				Map values = gson.fromJson(content, Map.class);
				if (paginated && numFound == -1) {
					numFound = ((Number)values.get("numFound")).intValue();
					log.info("Total instruments caltaRex " + numFound);
					// For example numFound 25000 gives 25000/10000 + 1 = 3 pages. An exact
					// multiple such as 20000 also gives 3, and the last page is empty.
					r = (numFound / pageSize) +1; // arrondi par exces
				}
				List<Map> result = (List<Map>) values.get("results");
				results.addAll(result);
			}

			// in and conn are not closed if an exception is thrown before this point.
			in.close();
			conn.disconnect();
		}
		return results;
	}

	/**
	 * Transforme un résultat du catalogue en instrument, les options étant traitées à part
	 * @param mapResult
	 * @throws Exception
	 */
	private CaltaRexInstrument parseInstrument(Map<String, Object> mapResult) throws Exception {
		// Options go through their own parser because they also read optiontype.
		if ("Future Option".equals(mapResult.get("type")) || "Stock Option".equals(mapResult.get("type"))) {
			return parseOption(mapResult);
		}

		CaltaRexInstrument instrument = new CaltaRexInstrument();
		for (Iterator<Map.Entry<String, Object>> iterator = mapResult.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<String, Object> entry = iterator.next();
			String nomParam = entry.getKey();
			Object valueParam = entry.getValue();

			if ("t".equals(nomParam)) { // nom de l'instrument
				instrument.setSymbol(valueParam.toString());
			} else if ("d".equals(nomParam)) { // description
				instrument.setName(valueParam.toString());
			} else if ("e".equals(nomParam)) { // code exchange
				// The strings are interned because many instruments share the same exchange,
				// currency and MIC values.
				instrument.setExchangeCode(valueParam.toString().intern());
				try {
					// An unknown code leaves the exchange null, and list() then drops the
					// instrument.
					instrument.setExchange(CaltaRexExchange.getExchange(valueParam.toString()));
				}
				catch (Exception e) {
					log.warning("Exchange code ES non reference : " + valueParam);
				}
			} else if ("type".equals(nomParam)) {
				// An unknown type throws, and the whole result is then skipped by list().
				instrument.setType(CaltaRexInstrumentType.getType(valueParam.toString()));
			} else if ("cur".equals(nomParam)) {
				instrument.setDevise(valueParam.toString().intern());
			} else if ("mic".equals(nomParam)) {
				instrument.setMic(valueParam.toString().intern());
			} else if ("strike".equals(nomParam)) {
				instrument.setStrike(valueParam.toString());
			} else if ("identifiers".equals(nomParam)) {
				setIdentifiers(instrument, (Map) valueParam);
			}
		}
		return instrument;
	}


	/**
	 * Transforme les informations d'options pour caltaRex
	 * @param mapResult
	 * @throws Exception
	 */
	private CaltaRexInstrument parseOption(Map<String, Object> mapResult) throws Exception {
		CaltaRexInstrument instrument = new CaltaRexInstrument();

		for (Iterator<Map.Entry<String, Object>> iterator = mapResult.entrySet().iterator(); iterator.hasNext(); ) {
			Map.Entry<String, Object> entry = iterator.next();
			String nomParam = entry.getKey();
			Object valueParam = entry.getValue();
			if ("t".equals(nomParam)) { // nom de l'instrument
				instrument.setSymbol(valueParam.toString());

				String st;
				if (valueParam.toString().startsWith("O:")) { // option on stocks
					int p1 = valueParam.toString().indexOf(" ");
					st = valueParam.toString().substring(p1 + 1);
					p1 = st.indexOf("-");
				}
				else { // option on future
					int p1 = valueParam.toString().indexOf(" ");
					st = valueParam.toString().substring(p1 + 1);
					p1 = st.indexOf("-");
				}
			} else if ("d".equals(nomParam)) { // description
				instrument.setName(valueParam.toString());
			} else if ("e".equals(nomParam)) { // code exchange
				instrument.setExchangeCode(valueParam.toString().intern());
				try {
					instrument.setExchange(CaltaRexExchange.getExchange(valueParam.toString()));
				}
				catch (Exception e) {
					log.warning("Exchange code ES non reference : " + valueParam);
				}
			} else if ("type".equals(nomParam)) {
				instrument.setType(CaltaRexInstrumentType.getType(valueParam.toString()));
			} else if ("optiontype".equals(nomParam)) { // put ou call
				if ("Call".equals(valueParam.toString()))
					instrument.setOptionType(OptionType.CALL);
				else if ("Put".equals(valueParam.toString()))
					instrument.setOptionType(OptionType.PUT);
			} else if ("cur".equals(nomParam)) {
				instrument.setDevise(valueParam.toString().intern());
			} else if ("mic".equals(nomParam)) {
				instrument.setMic(valueParam.toString().intern());
			} else if ("strike".equals(nomParam)) { // strike
				instrument.setStrike(valueParam.toString());
			} else if ("identifiers".equals(nomParam)) {
				setIdentifiers(instrument, (Map) valueParam);
			}
		}
		return instrument;
	}


	/**
	 * Every value of every identifier type is added, in the order the server sent them.
	 */
	private void setIdentifiers(CaltaRexInstrument instrument, Map<String, List<String>> identifiers) {
		for (Iterator<String> iterator = identifiers.keySet().iterator(); iterator.hasNext(); ) {
			String type = iterator.next();
			for (Iterator<String> iterator1 = identifiers.get(type).iterator(); iterator1.hasNext(); ) {
				instrument.addIdentifier(type, iterator1.next());
			}
		}
	}


	private HttpURLConnection getConnection(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Connection timeout 10 s, read timeout 60 s: one large 10000-row page can be slow to
		// read.
		conn.setConnectTimeout(10000); // timeout en millisecondes
		conn.setReadTimeout(60000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("GET");

		// Headers simulant un navigateur standard
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The headers look like a desktop browser's; the Content-Type is sent even though a GET
		// has no body.
		conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:34.0) Gecko/20100101 Firefox/34.0");
		conn.setRequestProperty("Accept-Language", "fr,en;q=0.8,fr-fr;q=0.5,en-us;q=0.3");
		conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
		conn.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");
		return conn;
	}

}
