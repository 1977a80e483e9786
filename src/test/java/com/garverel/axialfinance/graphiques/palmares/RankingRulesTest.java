/*
 * Checks, without a database, rules of the palmarès and screener classes. It covers
 * RecapComparator ordering by the window's sort column and direction, isInStoredSelection against
 * a stored column layout, and QuoteSeriesManager's load states and weekly rebuild. Recaps are
 * built directly from bare stocks by recap(), and the QuoteSeriesManager tests use distinct stock
 * ids in the shared instance.
 */
package com.garverel.axialfinance.graphiques.palmares;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rules the real-time screener and palmarès rank and wait on: the sort of the
 * rows, the indicator column of the stored layout, and the series every row needs.
 */
class RankingRulesTest {

	@BeforeAll
	static void startProgramComponents() {
		// As Start does: the component manager of conf.properties.
		ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
	}

	/**
	 * The stock has only an id and a name; the recap gets the last trade price and the previous
	 * close that the change column compares.
	 */
	private static Recap recap(long id, String name, double previousClose, double last) {
		Stock stock = new Stock();
		stock.setId(id);
		stock.setName(name);
		Recap recap = new Recap(stock);
		recap.getLastTrade().setCours(last);
		recap.setPreviousClose(previousClose);
		return recap;
	}

	@Test
	void thePalmaresRanksOnTheStoredColumnAndDirection() {
		// Changes against the previous close of 10 are Alpha +5 %, Beta -10 % and Gamma +20 %, so
		// a descending sort gives Gamma, Alpha, Beta.
		PalmaresWindow window = new PalmaresWindow();
		window.setSortColumn(ListColumns.varColumn.getIndex());
		window.setSortAscending(false);
		List<Recap> rows = new ArrayList<>(Arrays.asList(
				recap(1, "Alpha", 10, 10.5), recap(2, "Beta", 10, 9), recap(3, "Gamma", 10, 12)));

		rows.sort(new RecapComparator(window));

		assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"),
				Arrays.asList(rows.get(0).getStock().getName(), rows.get(1).getStock().getName(), rows.get(2).getStock().getName()));

		window.setSortColumn(ListColumns.nameColumn.getIndex());
		window.setSortAscending(true);
		rows.sort(new RecapComparator(window));
		assertEquals("Alpha", rows.get(0).getStock().getName());
	}

	@Test
	void theIndicatorIsComputedOnlyWhenItsColumnIsInTheStoredLayout() {
		PalmaresWindow window = new PalmaresWindow();
		assertFalse(window.isInStoredSelection(), "no stored layout");
		// Each entry starts with a column index before the bar; neither column 0 nor column 2 is
		// the indicator column, so the answer stays false until the indicator column's index is
		// stored.
		window.storeColumnConfig("palmares", "0|120;2|60");
		assertFalse(window.isInStoredSelection());
		window.storeColumnConfig("palmares", "0|120;" + ListColumns.indicatorColumn.getIndex() + "|50");
		assertTrue(window.isInStoredSelection());
	}

	@Test
	void theBusyOverlayStaysUntilEverySeriesOfThePeriodFamilyIsLoaded() {
		QuoteSeriesManager manager = QuoteSeriesManager.getInstance();
		Recap a = recap(901, "A", 1, 1);
		Recap b = recap(902, "B", 1, 1);
		// A stock with no status for the period counts as not loaded, while LOADED and PRE_LOADED
		// both count as loaded; no status is ever created for UNE_MINUTE.
		manager.createStatus(a.getStock(), Periodicite.DAILY).setState(LoadState.LOADED);

		assertFalse(manager.allLoaded(Arrays.asList(a, b), Periodicite.DAILY));
		manager.createStatus(b.getStock(), Periodicite.DAILY).setState(LoadState.PRE_LOADED);
		assertTrue(manager.allLoaded(Arrays.asList(a, b), Periodicite.DAILY));
		assertFalse(manager.allLoaded(Arrays.asList(a, b), Periodicite.UNE_MINUTE), "intraday series are not loaded");
	}

	@Test
	void switchingALoadedStockToWeeklyBuildsTheWeeklyBarsFromTheDailyOnes() {
		QuoteSeriesManager manager = QuoteSeriesManager.getInstance();
		Stock stock = recap(903, "C", 1, 1).getStock();
		TickStore store = new TickStore();
		List<Tick> days = new ArrayList<>();
		long monday = 1709553600000L; // Monday 4 March 2024, noon UTC
		for (int i = 0; i < 10; i++) {
			// The offset i + i / 5 * 2 skips the weekend. For i from 0 to 4 it gives days 0 to 4,
			// Monday to Friday, and for i from 5 to 9 it gives days 7 to 11, the next Monday to
			// Friday.
			days.add(new Tick(new Date(monday + (i + i / 5 * 2) * 86400000L), 10 + i, 10 + i, 10 + i, 10 + i, 100));
		}
		store.storeTicks(days, Periodicite.DAILY);
		manager.getTickSeries().put(stock.getId(), store);

		// The weekly series is built in the store registered under the stock's id in
		// getTickSeries.
		manager.refreshSeries(stock, Periodicite.WEEKLY);

		assertEquals(2, store.getSeries(Periodicite.WEEKLY).size(), "two weeks of daily bars");
	}
}
