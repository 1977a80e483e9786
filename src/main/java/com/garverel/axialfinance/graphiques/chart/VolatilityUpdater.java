/*
 * A scheduled task that replays intraday ticks of one fixed stock as streaming events, but only
 * during its trading hours. The first run comes 10 s after start and later runs follow every 60 s.
 * A run downloads ticks for a recent range, resets the recap's open, high and low from them, and
 * turns them into trades starting from the chart's last tick. Each trade then updates the recap
 * and is dispatched as a "LastTick!" event. The chart panel supplies the periodicity and the ticks
 * it already holds.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.downloads.AbstractTickDownloader2;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commons.Tick;
import com.garverel.commun.b.ScheduledService;
import com.garverel.quotes.Trade;
import com.garverel.quotes.repository.DateRange;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.StreamingEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reproduce los ticks intradía de una acción como eventos de streaming.
 */
public class VolatilityUpdater extends ScheduledService {

    private ChartPanel chart;
    private AbstractTickDownloader2 intradayHistory;

    /* (non-Javadoc)
     * @see ScheduledService#getInitialDelayMillis()
     */
    @Override
    public int getInitialDelayMillis() {
        // 10000 ms means a 10 s wait before the first run.
        return 10000;
    }

    /* (non-Javadoc)
     * @see ScheduledService#getPeriodMillis()
     */
    @Override
    public int getPeriodMillis() {
        // 60 * 1000 ms means one run per minute.
        return 60 * 1000;
    }

    public VolatilityUpdater(ChartPanel chart) {
        // The "histo.intraday" component is cast to AbstractTickDownloader2 when the updater is
        // constructed.
        intradayHistory = (AbstractTickDownloader2) ContexteBourse
                .getComponentManager().getComponent("histo.intraday");
        this.chart = chart;
    }

    /* (non-Javadoc)
     * @see ScheduledService#getDefaultName()
     */
    @Override
    public String getDefaultName() {
        return "VolatilityUpdater";
    }

    /* (non-Javadoc)
     * @see ScheduledService#runTask()
     */
    @Override
    protected void runTask() throws Exception {

        // The stock is always looked up by this fixed id, whatever stock the chart shows.
        Stock stock = StockRepository.getInstance().getStockById(4000L);
        Recap recap = RecapRepository.getInstance().getRecap(stock);
        // Outside trading hours the run does nothing at all.
        if (TradingCalendar.isDuringTradingHours(stock, new Date())) {
            DateRange range = TradingCalendar.getRecentRange(stock, 1);
            List<Tick> ticks = intradayHistory.downloadTicks(
                    stock,
                    range.getStart(),
                    range.getEnd());
            updateRecapFromTicks(
                    recap,
                    ticks);
            List<Trade> trades = computeTrades(
                    stock,
                    ticks);
            // With a daily periodicity only the last trade is sent. For example, 5 trades become
            // subList(4, 5). The isEmpty check prevents the invalid call subList(-1, 0).
            if (chart.getPeriodicite().isDaily() && !trades.isEmpty()) {

                trades = trades.subList(
                        trades.size() - 1,
                        trades.size());
            }
            publishEvents(
                    stock,
                    recap,
                    trades);
        }
    }

    /**
     * Actualiza el recap y envía un evento por cada trade, con una pausa entre ellos.
     */
    private void publishEvents(Stock stock, Recap recap, List<Trade> trades) {
        // Each trade updates the recap before it is dispatched, so the recap already includes that
        // trade when its event goes out.
        for (Trade trade : trades) {
            StreamingEvent event = createEvent(stock, trade);
            recap.update(event);
            StreamingDispatcher.getInstance().dispatchEvent(event);
            try {
                // The 100 ms pause spaces events apart. For example, 50 trades keep this run busy
                // for at least 5 s; an interrupt only cuts one pause short.
                Thread.sleep(100);
            }
            catch (InterruptedException ex) {
            }

        }

    }

    private StreamingEvent createEvent(Stock stock, Trade trade) {
        return new StreamingEvent(stock, "LastTick!", trade);
    }

    /**
     * Convierte en trades los ticks que no están todavía en el gráfico.
     * El tick con la fecha del último tick del gráfico solo aporta los precios que cambiaron.
     */
    private List<Trade> computeTrades(Stock stock, List<Tick> ticks) {
        ArrayList<Trade> trades = new ArrayList<>();
        // The chart's newest tick at its own periodicity marks where the replay resumes.
        List<Tick> lastTicks = chart.getTicks().getTicks(chart.getPeriodicite());
        Tick lastTick = null;
        if (!lastTicks.isEmpty()) {
            lastTick = lastTicks.get(lastTicks.size() - 1);
        }
        int st = 0;
        if (lastTick != null) {
            // The scan walks backwards and stops at the newest tick whose date is not after
            // lastTick's date. Example: ticks at 9:00, 9:01 and 9:02 with lastTick at 9:01 give st
            // = 1. If every tick is later, the loop ends with st = 0.
            for (int i = ticks.size() - 1; i >= 0; i--) {
                st = i;
                if (!ticks.get(i)
                        .getDate()
                        .after(
                                lastTick.getDate())) {
                    break;

                }
            }
            for (int i = st; i < ticks.size(); i++) {
                if (ticks.get(i)
                        .getDate()
                        .equals(
                                lastTick.getDate())) {
                    // A tick with the same date as lastTick sends only its changed high, low or
                    // close. Continuing the example, 9:01 goes here and 9:02 is expanded in full.
                    addChangedTrades(
                            stock,
                            trades,
                            ticks.get(i),
                            lastTick);
                } else {
                    addTradesFromTick(
                            stock,
                            trades,
                            ticks.get(i));
                }
            }
            return trades;
        }
        // When the chart has no ticks, st stays 0 and every downloaded tick is expanded.
        for (int i = st; i < ticks.size(); i++) {
            addTradesFromTick(
                    stock,
                    trades,
                    ticks.get(i));
        }
        return trades;
    }

    private void addChangedTrades(Stock stock, List<Trade> trades, Tick tick, Tick lastTick) {
        // Exact double comparison: any difference at all in high, low or close, in that order,
        // yields a trade.
        if (tick.getHigh() != lastTick.getHigh()) {
            Trade trade = new Trade();
            trade.setStock(stock);
            trade.setDate(tick.getDate());
            trade.setCours(tick.getHigh());
            trades.add(trade);
        }
        if (tick.getLow() != lastTick.getLow()) {
            Trade trade = new Trade();
            trade.setStock(stock);
            trade.setDate(tick.getDate());
            trade.setCours(tick.getLow());
            trades.add(trade);
        }
        if (tick.getClose() != lastTick.getClose()) {
            Trade trade = new Trade();
            trade.setStock(stock);
            trade.setDate(tick.getDate());
            trade.setCours(tick.getClose());
            trades.add(trade);
        }

    }

    /**
     * Añade los trades de apertura, máximo, mínimo y cierre de un tick.
     */
    private void addTradesFromTick(Stock stock, List<Trade> trades, Tick tick) {
        // A tick yields 2 to 4 trades: open, then high and low only when they differ from the
        // open, then close. Example: O = H = 10, L = 9, C = 9.5 gives trades 10, 9, 9.5.
        Trade trade = new Trade();
        trade.setStock(stock);
        trade.setDate(tick.getDate());
        trade.setCours(tick.getOpen());
        trades.add(trade);
        if (tick.getHigh() != tick.getOpen()) {
            trade = new Trade();
            trade.setStock(stock);
            trade.setDate(tick.getDate());
            trade.setCours(tick.getHigh());
            trades.add(trade);
        }
        if (tick.getLow() != tick.getOpen()) {
            trade = new Trade();
            trade.setStock(stock);
            trade.setDate(tick.getDate());
            trade.setCours(tick.getLow());
            trades.add(trade);
        }
        trade = new Trade();
        trade.setStock(stock);
        trade.setDate(tick.getDate());
        trade.setCours(tick.getClose());
        trades.add(trade);
    }

    private void updateRecapFromTicks(Recap recap, List<Tick> ticks) {

        // High starts at 0 and low at Double.MAX_VALUE, so the first tick's values replace them.
        double high = 0;
        double low = Double.MAX_VALUE;

        for (int i = 0; i < ticks.size(); i++) {
            Tick tick = ticks.get(i);
            // The open comes from the first tick in the list; high and low are taken across all
            // ticks.
            if (i == 0) {
                recap.setOpen(tick.getOpen());
            }
            high = Math.max(
                    high,
                    tick.getHigh());
            low = Math.min(
                    low,
                    tick.getLow());

        }
        // With no ticks, the recap is left unchanged.
        if (!ticks.isEmpty()) {
            recap.setHigh(high);
            recap.setLow(low);
        }

    }
}
