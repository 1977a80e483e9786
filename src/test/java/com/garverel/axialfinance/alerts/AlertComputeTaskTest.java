/*
 * Two tests of alert detection on daily ticks of one month. The first stores ticks and two levels,
 * runs the task for one date and reads the alerts the dispatcher keeps for the stock. It then
 * reruns the task for the next date. The second checks a zone object on a date that is not the
 * last loaded tick. Both set the shared context first, since test order is not fixed; only the
 * first opens a database.
 */
package com.garverel.axialfinance.alerts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.ResSupManager;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The end-of-day alerts board marks the stocks whose close crossed one of their
 * support/resistance levels on the chosen date: a resistance crossed upward, a support downward.
 */
class AlertComputeTaskTest {

    @TempDir
    Path dataFolder;

    @Test
    void aCloseCrossingAStoredLevelOnTheDateRaisesItsAlert() throws Exception {
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        // open returns a boolean; the assertion stops the test at once if the database could not
        // be opened.
        assertTrue(new HsqlDatabase("hello").open());
        Stock stock = new Stock();
        // Each test uses its own stock id because the tick cache, the level manager and the
        // dispatcher are singletons that live across tests.
        stock.setId(717171L);
        stock.setName("CROSSER");
        Date d1 = day(6), d2 = day(7), d3 = day(8);
        List<Tick> ticks = new ArrayList<>();
        // The fifth argument is the value the assertions treat as the close. The closes go 10, 12,
        // then 9.5 over the three days.
        ticks.add(new Tick(d1, 10, 10, 10, 10, 100));
        ticks.add(new Tick(d2, 10, 12, 10, 12, 100));
        ticks.add(new Tick(d3, 12, 12, 9, 9.5, 100));
        DailyTickCache.getInstance().mergeTicks(stock, ticks);
        // Two levels are stored for the stock: 11 with second argument 0, asserted below as the
        // resistance, and 10.5 with argument 1, asserted as the support. Each is passed to
        // notifyChange after its value is set.
        ResSup resistance = ResSupManager.getInstance().getOrCreateResSup(stock, 0, 1);
        resistance.setValue(11);
        ResSupManager.getInstance().notifyChange(stock, resistance, this);
        ResSup support = ResSupManager.getInstance().getOrCreateResSup(stock, 1, 1);
        support.setValue(10.5);
        ResSupManager.getInstance().notifyChange(stock, support, this);

        List<Stock> stocks = new ArrayList<>();
        stocks.add(stock);
        AlertComputeTask task = new AlertComputeTask();
        // The date passed here selects which close is compared with the previous one.
        task.configure(stocks, d2, Periodicite.DAILY, true, true, null, null, null);
        task.runTask();
        List<Alert> alerts = EventDispatcher.getInstance().getStocksById().get(stock.getId()).getIndicators();
        // On d2 the close goes from 10 to 12. It crosses 11 upward, giving CROSS_UP at 11. It also
        // passes 10.5 upward, which raises nothing, because a support only counts downward.
        assertEquals(1, alerts.size());
        assertEquals(Alert.CROSS_UP, alerts.get(0).getType());
        assertEquals(11, alerts.get(0).getValue(), 1e-9);

        // The same task is reconfigured and rerun. Exactly one alert is expected again, so the
        // stock's list holds only this run's result.
        task.configure(stocks, d3, Periodicite.DAILY, true, true, null, null, null);
        task.runTask();
        alerts = EventDispatcher.getInstance().getStocksById().get(stock.getId()).getIndicators();
        // On d3 the close falls from 12 to 9.5, below both levels. Only the support at 10.5 gives
        // CROSS_DOWN, since the resistance at 11 counts only upward.
        assertEquals(1, alerts.size());
        assertEquals(Alert.CROSS_DOWN, alerts.get(0).getType());
        assertEquals(10.5, alerts.get(0).getValue(), 1e-9);
    }

    @Test
    void aCloseEnteringARectangleZoneOnAnEarlierDateRaisesTheEntryAlert() throws Exception {
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        Stock stock = new Stock();
        stock.setId(727272L);
        stock.setName("ZONED");
        List<Tick> ticks = new ArrayList<>();
        ticks.add(new Tick(day(6), 10, 10, 10, 10, 100));
        ticks.add(new Tick(day(7), 10, 10, 10, 10, 100));
        ticks.add(new Tick(day(8), 10, 11, 10, 11, 100));
        ticks.add(new Tick(day(9), 11, 12, 11, 12, 100));
        ticks.add(new Tick(day(10), 12, 12, 12, 12, 100));
        DailyTickCache.getInstance().mergeTicks(stock, ticks);
        // Type 18 is used as is. Its two points, on the 6th at 10.5 and on the 10th at 11.5, bound
        // the zone.
        ObjetGraphique zone = new ObjetGraphique(18);
        zone.setAlertDaily(Alert.ENTER_ZONE);
        zone.addPoint(new PointObjet(day(6), 0, 10.5));
        zone.addPoint(new PointObjet(day(10), 0, 11.5));

        // The close enters the zone on the 8th, which is not the last loaded tick.
        StockRow row = new StockRow();
        row.setStock(stock);
        row.setDate(day(8));
        row.setPeriodicity(Periodicite.DAILY);
        // The close goes from 10 on the 7th to 11 on the 8th, and 11 lies between 10.5 and 11.5.
        // The row's date therefore yields ENTER_ZONE, even though later ticks close outside the
        // zone at 12.
        new GraphicAlertChecker().fillRows(zone, row);
        assertEquals(1, row.getAlerts().size());
        assertEquals(Alert.ENTER_ZONE, row.getAlerts().get(0).getType());
    }

    private static Date day(int dayOfMonth) {
        // clear resets every field, so each returned day is local midnight in the default time
        // zone and equal calls give equal dates.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2021, Calendar.SEPTEMBER, dayOfMonth);
        return c.getTime();
    }
}
