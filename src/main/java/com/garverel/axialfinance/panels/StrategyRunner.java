/*
 * A background thread that replays a strategy up to a given date in two phases, reporting each
 * StrategyRun to a listener. First it backtests the portfolio's open positions of kinds 2 and 3
 * and then kind 4, forcing them closed by the date; then it backtests every stock in the list that
 * none of those positions holds. The closing and opening flags record the current phase, so
 * onChange can tag each run event as "showclosing" or "showopening". Every setter except
 * setListener must be called before start(), and the progress dialog is shown at the start of run
 * and disposed at the end.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.ProgressDialog2;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.graphiques.chart.ChartSeries;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.IntradayTickStore;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyBacktester;
import com.garverel.axialfinance.trading.strategies.StrategyListener2;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.stocksmanager.model.Stock;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StrategyRunner extends Thread implements StrategyListener2 {
    private Strategy strategy;
    private Portfolio portfolio;
    private List<Stock> stocks;
    private Date date;
    private Periodicite periodicity;
    private ActionListener listener;
    /**
     * True only during the first phase; onChange reads it to choose the event command.
     */
    private boolean closing;
    private boolean opening;
    private ProgressDialog2 progressDialog;

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    public void setPortfolio(Portfolio portfolio) {
        this.portfolio = portfolio;
    }

    public void setStocks(List<Stock> stocks) {
        this.stocks = stocks;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPeriodicity(Periodicite periodicity) {
        this.periodicity = periodicity;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setProgressDialog(ProgressDialog2 progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        // Progress runs from 0 to 10 over the positions phase; the dialog's cancel flag is checked
        // after each position and between the two position lists.
        this.closing = true;
        this.opening = false;
        this.progressDialog.setVisible(true);

        List<Position2> longPositions = this.portfolio.getOpenPositions(2, 3);
        processOpenPositions(longPositions);
        List<Position2> shortPositions = this.portfolio.getOpenPositions(4);
        if (!this.progressDialog.isCancelled()) {
            processOpenPositions(shortPositions);
        }
        // A cancel during the positions phase disposes the dialog and skips the stock phase
        // entirely.
        if (this.progressDialog.isCancelled()) {
            this.progressDialog.dispose();
            return;
        }

        this.progressDialog.setProgress(10);
        this.closing = false;
        this.opening = true;

        // This removes entries from the list given to setStocks in place, so stocks with open
        // positions are not opened a second time.
        removeHeldStocks(longPositions, shortPositions);
        processStocks(this.stocks);

        this.opening = false;
        this.progressDialog.setProgress(100);
        try {
            // The one-second pause keeps the dialog at 100 percent long enough to be seen before
            // it closes.
            sleep(1000L);
        } catch (InterruptedException ex) {
        }
        this.progressDialog.dispose();
    }

    /**
     * The runner passes itself to every backtester as listener; events arriving between phases or
     * after run ends match neither flag and are dropped.
     */
    @Override
    public void onChange(StrategyRun strategyRun, Object data) {
        if (this.listener != null) {
            // Every run is stamped with the target date as its end date before it is forwarded.
            strategyRun.setEndDate(this.date);
            if (this.closing) {
                this.listener.actionPerformed(new ActionEvent(strategyRun, 0, "showclosing"));
            } else if (this.opening) {
                this.listener.actionPerformed(new ActionEvent(strategyRun, 0, "showopening"));
            }
        }
    }

    private void processOpenPositions(List<Position2> positions) {
        for (int i = 0; i < positions.size(); i++) {
            Position2 position = positions.get(i);

            // Positions opened on or after the target date are skipped, but the cancel check below
            // still runs for them.
            if (position.getFirstDate().before(this.date)) {
                Stock stock = position.getStock();
                this.progressDialog.onText(stock.getName());
                // Integer arithmetic: with 4 positions, i = 3 gives 10 * 3 / 4 = 7.
                this.progressDialog.setProgress(Math.round(10 * i / positions.size()));
                int tickCount = 0;

                // Side 0 (kinds 2 and 3) uses rule 0's lookback and side 1 (kind 4) uses rule 1's;
                // any other kind gets 0, so the data starts at the position's first date.
                int type = getPositionSide(position);
                if (type == 0) {
                    tickCount = this.strategy.getRegle(0).getLookback();
                } else if (type == 1) {
                    tickCount = this.strategy.getRegle(1).getLookback();
                }

                // Starting before the position's first date gives the rule enough earlier bars to
                // evaluate its indicators on that date.
                Date startDate = shiftDate(position.getFirstDate(), tickCount);
                ChartSeries chartData = buildChartData(stock, startDate);
                StrategyBacktester strategyTester = new StrategyBacktester(
                        this, this.strategy, stock, this.periodicity, chartData, startDate, this.date);
                strategyTester.addListener(this);
                strategyTester.setCloseOnEnd(true);
                strategyTester.setForceClose(true);
                strategyTester.setMaxTicks(getPositionSide(position));

                // Called directly, so each backtest finishes on this thread before the next
                // position starts.
                strategyTester.run();
            }
            if (this.progressDialog.isCancelled()) {
                return;
            }
        }
    }

    /**
     * Maps a position kind to the rule index it uses: 2 or 3 give 0, 4 gives 1, anything else -1.
     */
    private int getPositionSide(Position2 position) {
        if (position.getKind() == 2 || position.getKind() == 3) {
            return 0;
        }
        if (position.getKind() == 4) {
            return 1;
        }
        return -1;
    }

    private void processStocks(List<Stock> stockList) {
        for (int i = 0; i < stockList.size(); i++) {
            Stock stock = stockList.get(i);
            this.progressDialog.onText(stock.getName());
            // Progress uses 90 * i / size, so with 3 stocks the second one (i = 1) reports 30.
            this.progressDialog.setProgress(Math.round(90 * i / stockList.size()));

            // Unheld stocks may be evaluated by either rule, so the longer of the two lookbacks is
            // loaded.
            int tickCount = maxRuleLookback();
            Date startDate = shiftDate(this.date, tickCount);
            ChartSeries chartData = buildChartData(stock, startDate);
            StrategyBacktester strategyTester = new StrategyBacktester(
                    this, this.strategy, stock, this.periodicity, chartData, startDate, this.date);
            strategyTester.addListener(this);
            strategyTester.setCloseOnEnd(true);

            strategyTester.run();
        }
    }

    /**
     * Daily data loads every stored daily tick from the epoch and ignores startDate; intraday data
     * loads one-minute ticks from startDate to the end of the target day. Either list is then
     * resampled to the requested periodicity and stored again under it, so the series holds both
     * the raw ticks and the resampled ones. A periodicity that is neither daily nor intraday
     * resamples an empty list.
     */
    private ChartSeries buildChartData(Stock stock, Date startDate) {
        ChartSeries chartSeries = new ChartSeries(null);
        TickStore tickStore = chartSeries.getSeries();

        List list = new ArrayList<>();

        if (this.periodicity.isDaily()) {
            list = DailyTickCache.getInstance().getTicksSince(stock, new Date(0L));
            tickStore.storeTicks(list, Periodicite.DAILY);
        } else if (this.periodicity.isIntraday()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.date);
            // Moves the end time to 23:59:59.000.
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.clear(Calendar.MILLISECOND);
            list = IntradayTickStore.getInstance().getTicksBetween(stock, startDate, calendar.getTime());
            tickStore.storeTicks(list, Periodicite.UNE_MINUTE);
        }

        list = TickResampler.resample(stock, list, this.periodicity);
        tickStore.storeTicks(list, this.periodicity);

        return chartSeries;
    }

    private void removeHeldStocks(List<Position2> longPositions, List<Position2> shortPositions) {
        // After a removal i is stepped back so the element that slid into slot i is checked too:
        // with [A, B, C] and A held, A is removed and the next pass tests B at index 0.
        for (int i = 0; i < this.stocks.size(); i++) {
            if (isHeld(this.stocks.get(i), longPositions, shortPositions)) {
                this.stocks.remove(i);
                i--;
            }
        }
    }

    /**
     * Stocks are matched by id, not by object identity.
     */
    private boolean isHeld(Stock stock, List<Position2> longPositions, List<Position2> shortPositions) {
        for (Position2 position : longPositions) {
            if (position.getStock().getId() == stock.getId()) {
                return true;
            }
        }
        for (Position2 position : shortPositions) {
            if (position.getStock().getId() == stock.getId()) {
                return true;
            }
        }
        return false;
    }

    // Steps back the given number of periods; daily data skips weekend days.
    private Date shiftDate(Date from, int periods) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(from);

        // Weekly and monthly periodicities are handled inside the daily branch; they step back
        // whole weeks or months without any weekend adjustment.
        if (this.periodicity.isDaily()) {
            if (Periodicite.DAILY.equals(this.periodicity)) {
                // Example: from a Monday, 3 periods give Friday, then Thursday, then Wednesday of
                // the week before.
                for (int i = 0; i < periods; i++) {
                    // Landing on a Saturday moves back one more day and landing on a Sunday moves
                    // back two, so from a Monday one period gives the Friday before.
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                    } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        calendar.add(Calendar.DAY_OF_YEAR, -2);
                    }
                }
            } else if (Periodicite.WEEKLY.equals(this.periodicity)) {
                calendar.add(Calendar.WEEK_OF_YEAR, -periods);
            } else if (Periodicite.MONTHLY.equals(this.periodicity)) {
                calendar.add(Calendar.MONTH, -periods);
            }
        } else if (this.periodicity.isIntraday()) {
            // The intraday step is counted in minutes, periods times the bar's minutes.
            calendar.add(Calendar.MINUTE, -periods * this.periodicity.getMinutes());
        }
        return calendar.getTime();
    }

    /**
     * With lookbacks of 20 and 50 this returns 50.
     */
    private int maxRuleLookback() {
        return Math.max(
                this.strategy.getRegle(0).getLookback(),
                this.strategy.getRegle(1).getLookback());
    }
}
