/*
 * Refreshes stored currency exchange rates on a fixed schedule: when online, runTask reads the
 * currencies to price from CurrencyDao and the base currency from ExchangeRateCache. It then
 * fetches one rate per currency over HTTP, writes back the positive ones, records the update time
 * and empties the cache. fetchRates calls fetchRate once per currency, in order, so any
 * IOException from one request ends the whole run before anything is written.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.commons.InternetCheck;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.portfolios.ExchangeRateCache;
import com.garverel.commun.b.ScheduledService;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Demarre quand la duree de 30 mn s'ecoule.
 */
public class ExchangeRateTask extends ScheduledService {
	
	@Override
	public String getTaskName() {
		return "Mise à jour des taux de change";
	}
	
	@Override
	public int getPeriodMillis() {
		// 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
		return 30*60*1000;
	}

	@Override
	public void runTask() throws Exception {
		// When offline, nothing is fetched, stored or cleared, and the next period tries again.
		if (InternetCheck.isOnline()) {
			logger.info("Actualisation des taux de change...");
            CurrencyDao dao = new CurrencyDao();
            List<String> currencies = dao.getRateCurrencies();
            String base = ExchangeRateCache.getInstance().getCurrency();

            Collection<DownloadJob> rates = fetchRates(base, currencies);
            for (DownloadJob rate : rates) {
                // Only positive ratios are written. NaN, set when no quote was found, fails this
                // test, so the stored rate stays as it was.
                if (rate.ratio > 0) {
                    dao.updateRate(rate.label, rate.key, rate.ratio);
                }
            }
            // Stored as epoch milliseconds under a key suffixed with the base currency, e.g.
            // date.rateofchange_EUR when the base is EUR.
            PreferencesStore.getInstance().getDataConfiguration().setProperty("date.rateofchange_"+base, new Date().getTime());

            // The cached rates are dropped so the next reads load the new ones from the store.
            ExchangeRateCache.getInstance().clear();
		}
	}

    /**
     * Returns one job per currency, paired with the base target. Its ratio is 1 for the base
     * itself, the fetched rate otherwise, or NaN when none was found.
     */
    private Collection<DownloadJob> fetchRates(final String target, List<String> currencies) throws IOException {
        Collection<DownloadJob> results = new HashSet<>();
        for(String currency : currencies) {
        	DownloadJob job = new DownloadJob(target, currency);
            if (!currency.equals(target)) {
                Double rate = fetchRate(target, currency);
                if (rate != null) {
                	job.ratio = rate;
                } else {
                	job.ratio = Double.NaN;
                }
            } else {
            	job.ratio = 1;
            }
            results.add(job);
            // A 100 ms pause after each currency spaces the requests out; an interruption only
            // prints its trace and the loop goes on.
            try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        }
        return results;
    }

    // https://query1.finance.yahoo.com/v8/finance/chart/EURCHF=X?range=1d&includePrePost=false&interval=1d&corsDomain=finance.yahoo.com&.tsrc=finance
    private Double fetchRate(String target, String source) throws IOException {

        StringBuilder urlBuilder = new StringBuilder("https://query1.finance.yahoo.com/v8/finance/chart/");
    	// The symbol joins target and source, so target EUR and source CHF give EURCHF=X.
    	urlBuilder.append(target + source + "=X");
    	urlBuilder.append("?range=1d&includePrePost=false&interval=1d&corsDomain=finance.yahoo.com&.tsrc=finance");
    	
      URL myUrl = new URL(urlBuilder.toString());
      HttpURLConnection connexion = (HttpURLConnection) myUrl.openConnection();
      connexion.setConnectTimeout(20000);
      connexion.setReadTimeout(20000);
      connexion.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64; rv:57.0) Gecko/20100101 Firefox/57.0");
      connexion.setRequestProperty("Accept-Language", "fr,en;q=0.8,fr-fr;q=0.5,en-us;q=0.3");
      connexion.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
      connexion.setRequestProperty("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7");

      try {
          Double rate = null;
          // A status of 400 or above raises an IOException with the code and message, which leaves
          // fetchRates and runTask without updating any rate.
          if (connexion.getResponseCode() >= 400) {
              throw new IOException("Telechargement des taux de change impossible: " + connexion.getResponseCode()
                      + " - " + connexion.getResponseMessage());
          }
          BufferedReader reader = new BufferedReader(new InputStreamReader(connexion.getInputStream(), "ISO-8859-1"));
          // Gson maps the JSON into plain maps and lists, with numbers as Double. The path read is
          // chart.result[0].indicators.quote[0].close.
          Map<String, Object> jsonItem = new Gson().fromJson(reader, Map.class);
          @SuppressWarnings("rawtypes")
		  Map jsonCharts = (Map) jsonItem.get("chart");
          @SuppressWarnings("rawtypes")
		  List jsonResults = (List) jsonCharts.get("result");
          // An empty result or quote list yields null, which fetchRates turns into NaN.
          if (jsonResults.isEmpty()) {
              return rate;
          }
          // on prend le premier
          @SuppressWarnings("rawtypes")
		  Map jsonResultMapper = (Map) jsonResults.get(0);
          @SuppressWarnings("rawtypes")
		  Map jsonIndicators = (Map) jsonResultMapper.get("indicators");
          @SuppressWarnings("rawtypes")
		  List jsonQuotesList = (List) jsonIndicators.get("quote");
          if (jsonQuotesList.isEmpty()) {
              return rate;
          }
          @SuppressWarnings("rawtypes")
		  Map jsonQuotesMapper = (Map) jsonQuotesList.get(0);
          @SuppressWarnings("rawtypes")
		  List jsonCloseList = (List) jsonQuotesMapper.get("close");
          if (jsonCloseList == null) {
        	  return null;
          }
          // on prend le dernier
          for(Object item : jsonCloseList) {
          	// Null closes are skipped and each later value overwrites the earlier one, so the last
          	// non-null close is returned: closes [1.08, null] give 1.08.
          	if (item == null) {
          		continue;
          	}
        	  rate = (Double) item;
          }

          return rate;
      } finally {
          // Runs on every return and on any thrown exception.
          connexion.disconnect();
      }
    }
}
