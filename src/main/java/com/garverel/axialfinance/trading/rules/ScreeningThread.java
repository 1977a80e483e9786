package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.ProgressDialog2;
import com.garverel.axialfinance.commons.TickDataLoader;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.downloads.AbstractTickDownloader;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.Configuration;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.WrappedException;

/**
 * Une exploration de l'univers de gestion : calcul des indicateurs et application des conditions
 */
public class ScreeningThread extends Thread
{
    /** tableau panel containing the list of stocks to screen */
    protected TableauPanel owner;

    /** a copy of the stock list to screen */
    private List<Stock> stocks;

    /** search settings */
    private RuleSettings parameters;

    /** provider for display of the progress bar */
    private ProgressDialog2 progress;
    
    /** conditions to verify */
    protected List<Strategy2> indicators;

    /** conditions weights */
    private List<Integer> weights;

    /** stocks matching the whole conditions */
    private List<StockRow> results;

    /** calculed periodicity */
    private Periodicite periodicity;

    private List<Stock> rejectedStocks;

    /** exception encountered if any */
    private Throwable error;

    /** out historic prices objects service */
    private TickLookup marketData = new TickLookup();

    /** ticks factory */
    private TickDataLoader calculator = new TickDataLoader();

    private Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();

    /** logs */
    protected Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Creates a new scan worker.
     * 
     * @param owner
     *            parent panel allowing access to the user's settings
     * @param parameters
     *            search settings
     */
    public ScreeningThread(TableauPanel owner, RuleSettings parameters)
    {
        super("screening");
        setDaemon(true);
        this.owner = owner;

        // The list and period are read once here, so later changes to the owner's selection or
        // periodicity do not affect a running scan.
        this.stocks = owner.getSelectedStocks();
        this.periodicity = owner.getPeriodicity();
        this.parameters = parameters;

        this.indicators = parameters.getRules();
        this.weights = parameters.getCodes();
        this.results = parameters.getSignals();
        // The shared signal list is emptied at construction, so results from a previous scan are
        // gone even if this thread is never started.
        results.clear();
    }

    public void run()
    {
        rejectedStocks = new ArrayList<Stock>();
        if (stocks.isEmpty())
        {
            // setProgress must have been called before start; every exit path disposes the dialog
            // through this field.
            progress.dispose();
            return;
        }
        Stock stock = stocks.get(0);

        if (periodicity.isDaily())
        {
            String message = validatePricesDate(stock, owner.getEndDate());
            if (message != null)
            {
                progress.dispose();
                JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), message,
                        Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Only informs the user; the scan still runs when the close plus two hours has not yet
            // passed.
            if (!isCloseReached(stock, owner.getEndDate()))
            {
                JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
                        Messages.getLocalizedString("mes.check.prices.availability"), Messages
                                .getLocalizedString("word.message"),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        }
        if (!isPeriodicityAvailable(periodicity))
        {
            progress.dispose();
            JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages
                    .getLocalizedString("mes.check.periods"), Messages
                    .getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        evaluateStocks();

        // Results are handed to the panel on the Swing event thread; the stock list is dropped
        // there only after evaluateStocks has finished with it.
        SwingUtilities.invokeLater(() -> {
                parameters.setSignals(results);
                owner.applyTableau();
                stocks = null;
                reportResults();
        });

        // On an error or rejected stocks the dialog stays open so the user can read the report;
        // otherwise it closes after three seconds.
        if (error == null && rejectedStocks.isEmpty())
        {
            // all is fine, show success status
            try {
                sleep(3000);
            } catch (InterruptedException e) {
            }
            progress.dispose();
        }
    }

    private void reportResults()
    {
        // post the report to display in the detail popup
        if (error != null)
        {
            progress.onText(Messages.getLocalizedString("word.finished"));
            progress.showMessage(error.getMessage());
        }
        else
        {
            StringBuilder message = new StringBuilder();
            message.append(Messages.getLocalizedString("word.finished")).append(" : ");
            message.append(Messages.format(results.size() > 1 ? "lib.qtys.found"
                            : "lib.qty.found", String.valueOf(results.size())));

            progress.onText(message.toString());

            if (!rejectedStocks.isEmpty())
            {
                progress.showMessage(describeRejected());
            }
        }
    }

    public void setProgress(ProgressDialog2 progress)
    {
        this.progress = progress;
    }

    /**
     * Parcours naïf des actions de l'univers
     */
    private void evaluateStocks()
    {
        int count = stocks.size();
        progress.setMaximum(count);
        progress.setProgress(0);

        Date start = owner.getStartDate();

        // the bridge between business code and calculation services
        TickStore tickStore = new TickStore();
        ContexteEvaluation evaluation = ContexteEvaluation
                .init(3, null, marketData, tickStore, periodicity, start);

        // identify stocks and trigger calculation of ticks only once
        Set<Stock> stocks = PeriodValidator.getReferencedStocks(indicators);
        if (!stocks.isEmpty())
        {
            // the period end is computed from the first stock
            Stock example = stocks.iterator().next();
            calculator.loadAll(stocks, periodicity, PeriodValidator.getHistoryLength(indicators),
                    DateHelper.periodEnd(example, start, periodicity));
        }

        error = null;
        // The dividend preference is read again on each scan, so a change applies to the next run
        // without a restart.
        boolean adjusted = configuration.getBoolean("dividend.onoff", false);
        calculator.setAdjusted(adjusted);

        // screen each calculed stock
        for (int i = 0; i < count; i++)
        {
            // Cancellation is checked both before and after each stock, so a cancel stops at most
            // one stock later.
            if (progress.isCancelled())
            {
                break;
            }

            Stock stock = this.stocks.get(i);

            // update market prices from the server if necessary
            if (periodicity.isDaily())
            {
                updateHistory(stock, start);
            }

            evaluation.setStock(stock);
            // Caches are cleared per stock so values computed for the previous stock are never
            // reused.
            evaluation.clearCaches();

            // fill the ticks holder
            calculator.load(stock, tickStore, periodicity, PeriodValidator.getHistoryLength(indicators), start);

            // store stocks that have no fresh data
            if (isLatestTickCurrent(start, tickStore, periodicity))
            {
                screenStock(stock);
            }
            else
            {
                rejectedStocks.add(stock);
            }

            progress.setProgress(i + 1);
            progress.onText(stock.getName());

            if (progress.isCancelled())
            {
                break;
            }
        }
    }

    /**
     * Evaluates conditions to apply for the current stock.
     * 
     * @param stock
     * @return false if the stock could not be evaluated
     */
    private boolean screenStock(Stock stock)
    {
        int totalScore = 0;
        int score = 0;
        boolean result = false;

        StockRow row = new StockRow(stock);
        Object[] values = new Object[indicators.size()];
        row.setValues(values);

        for (int i = 0; i < indicators.size(); i++)
        {
            Strategy2 indicator = indicators.get(i);
            int achievement = weights.get(i).intValue();

            boolean satisfied;
            try
            {
                satisfied = indicator.isSatisfied();
            }
            catch (ArithmeticException e)
            {
                // Only a script error aborts with a message for the user; any other arithmetic
                // failure rejects just this stock.
                Throwable cause = e.getCause();
                if (cause instanceof EcmaError)
                {
                    error = cause;
                }
                else if (cause instanceof WrappedException)
                {
                    rejectedStocks.add(stock);
                }
                else
                {
                    rejectedStocks.add(stock);
                }
                return false;
            }
            
            // An incomplete evaluation, usually too little history, rejects the stock even when
            // the condition was satisfied.
            if (!indicator.isComplete())
            {
                rejectedStocks.add(stock);
                return false;
            }

            if (satisfied)
            {
                if (indicator.getValue() == null)
                {
                    row.setValue(i, "Oui");
                }
                else
                {
                    row.setValue(i, indicator.getValue());
                }
                result = true;
                // The score is the weight of satisfied conditions over the total weight, e.g.
                // weights 2 and 3 with only the first met give 2/5 = 0.4.
                score += achievement;
            }

            totalScore += achievement;
        }

        // With "screen.all.results" on, every evaluated stock is listed, matching or not; only
        // matching rows get a score.
        boolean allResults = configuration.getBoolean("screen.all.results", false);
        if (result)
        {
            row.setScore(Double.valueOf((double) score / totalScore));
            if (!allResults)
            {
                results.add(row);
            }
            owner.selectStock(stock);
        }
        if (allResults)
        {
            results.add(row);
        }
        return true;
    }

    private String describeRejected()
    {
        StringBuilder message = new StringBuilder();
        message.append(Messages.getLocalizedString("mes.tabscreening"));

        for (Stock stock : rejectedStocks)
        {
            message.append("\n").append(stock.getName());
        }

        return message.toString();
    }

    /**
     * Verifies that monthly and weekly infos are asked only for indicators which support it.
     * 
     * @return true info is valid.
     */
    private boolean isPeriodicityAvailable(Periodicite periodicity)
    {
        for (Strategy2 indicator : indicators)
        {
            if (!PeriodValidator.supports(indicator, periodicity))
            {
                return false;
            }
        }
        return true;
    }

    private boolean isLatestTickCurrent(Date start, TickStore tickStore, Periodicite periodicity)
    {
        List<Tick> ticks = tickStore.getSeries(periodicity).getTicks();

        // the last core data of the calculation series
        if (!ticks.isEmpty())
        {
            Tick tick = ticks.get(ticks.size() - 1);

            // The weekly and monthly branches sit inside isDaily, so they apply only when isDaily
            // also holds for those periods; otherwise the exact date must match.
            if (periodicity.isDaily())
            {
                Calendar property = Calendar.getInstance();
                property.setTime(start);

                Calendar given = Calendar.getInstance();
                given.setTime(tick.getDate());

                if (periodicity == Periodicite.WEEKLY)
                {
                    // Both dates are moved to Monday so that week and year are compared on the
                    // same day of the week.
                    property.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    given.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                    return property.get(Calendar.WEEK_OF_YEAR) == given.get(Calendar.WEEK_OF_YEAR)
                            && property.get(Calendar.YEAR) == given.get(Calendar.YEAR);
                }
                else if (periodicity == Periodicite.MONTHLY)
                {
                    return property.get(Calendar.MONTH) == given.get(Calendar.MONTH)
                            && property.get(Calendar.YEAR) == given.get(Calendar.YEAR);
                }
            }

            return tick.getDate().equals(start);
        }

        return false;
    }

    /**
     * Loads the daily data since the last collected tick when it is older than the given date.
     * 
     * @param stock
     * @param startDate
     *            the date the last collected tick is checked against
     */
    private void updateHistory(Stock stock, Date startDate)
    {
        // the last daily tick already collected for this stock
        Tick tick = LastTickCache.getInstance().getTick(stock);

        // With no cached tick the download starts at the epoch, fetching the whole history.
        if (tick == null || tick.getDate().before(startDate))
        {
            Date startTime = new Date(0);
            if (tick != null)
            {
                startTime = tick.getDate();
            }

            progress.onText(Messages.getLocalizedString("word.update")+" : "+stock.getName());

            try
            {
                AbstractTickDownloader helper = (AbstractTickDownloader) ContexteBourse
                        .getComponentManager().getComponent("histo.daily");
                List<Tick> ticks = helper.getTicks(stock, startTime, new Date());
                DailyTickCache.getInstance().mergeTicks(stock, ticks);
                LastTickCache.getInstance().refresh(stock);
            }
            catch (Exception ex)
            {
                // A failed download is only logged; the stock is still screened with its cached
                // data and may then be rejected as stale.
                logger.log(Level.WARNING, "ThreadScreenMarche", ex);
            }
        }
    }

    private String validatePricesDate(Stock stock, Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
                || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
        {
            // end date is on week-end
            return Messages.getLocalizedString("mes.no.sat.sun");
        }

        // Comparisons use midnight in the default time zone, so the end date must itself be a
        // start-of-day value to equal today.
        Date today = DateHelper.startOfDayIn(new Date(), TimeZone.getDefault());
        if (date.after(today))
        {
            // the date is in the future, not yet accessible
            return Messages.getLocalizedString("mes.date.futur");
        }
        else if (date.equals(today))
        {
            // check if open time was achieved for the stock
            Date closeTime = stock.getCurrentSchedule().getDateClose(today);
            Date openTime = stock.getCurrentSchedule().getDateOpen(today);
            // Returns an error only before the market opens today; between open and close the scan
            // is allowed.
            if (new Date().getTime() <= openTime.getTime())
            {
                // market not yet opened
                return Messages.getLocalizedString("mes.prices.not.available");
            }
        }
        return null;
    }

    private boolean isCloseReached(Stock stock, Date date)
    {
        Date today = DateHelper.startOfDayIn(new Date(), TimeZone.getDefault());
        if (date.equals(today))
        {
            // check if close time was reached two hours ago and data is supposed to be available
            Date closeTime = stock.getCurrentSchedule().getDateClose(today);
            // Prices are taken as available two hours after the close, e.g. a 17:30 close becomes
            // 19:30.
            return new Date().getTime() > closeTime.getTime() + (1000L * 3600 * 2);
        }
        else if (date.after(today))
        {
            // the date is in the future
            return false;
        }
        return true;
    }

}
