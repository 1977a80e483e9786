/*
 * Writes one CSV line per rate currency into the web folder the StandIns servers read, runs
 * ExchangeRateTask once, then reads each stored rate back through CurrencyDao. The database is
 * shut down in the finally block even when an assertion fails.
 */
package com.garverel.axialfinance.downloads;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.portfolios.ExchangeRateCache;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.StandIns;

/** The exchange rates of the base currency, from the rates server the stand-ins serve. */
class ExchangeRateTaskTest {

	@TempDir
	Path data;
	@TempDir
	Path servers;

	@Test
	void theRatesOfTheBaseCurrencyAreDownloadedAndStored() throws Exception {
		HsqlDatabase database = FreshDatabase.open(data);
		try (StandIns standIns = StandIns.start(servers)) {
			String base = ExchangeRateCache.getInstance().getCurrency();
			List<String> currencies = new CurrencyDao().getRateCurrencies();
			List<String> rates = new ArrayList<>();
			// Each line is the base code, then the currency code, a comma and a rate: the currency
			// at index 0 gets 1.5 and index 1 gets 2.5, so every rate differs.
			for (int i = 0; i < currencies.size(); i++)
				rates.add(base + currencies.get(i) + "," + (i + 1.5));
			Files.write(Files.createDirectories(servers.resolve("web")).resolve("exchange-rates.csv"), rates);

			new ExchangeRateTask().runTask();

			// The base currency against itself is expected at 1, whatever rate its own line
			// carried.
			for (int i = 0; i < currencies.size(); i++)
				assertEquals(currencies.get(i).equals(base) ? 1 : i + 1.5, new CurrencyDao().getRate(base, currencies.get(i)), 1e-9, currencies.get(i));
		} finally {
			database.shutdown();
		}
	}
}
