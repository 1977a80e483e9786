/*
 * Keeps a ranked list of stocks up to date on a background timer, measuring each stock against a
 * reference price chosen by the window's period type. start() resets shared state and schedules
 * PalmaresTask, which calls the synchronized refresh() every second unless suspended. For duration
 * periods, refresh() first recomputes per-stock reference values, then rebuilds the sorted rows
 * and, optionally, the indicator scores. Reference values, their anchor instants and the rows live
 * in the PalmaresWindow or in the two maps here, so row building depends on updateValues having
 * run first. The GraphListener is told after each pass.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PalmaresRunner {

    private final PalmaresWindow f;
    /**
     * Optional listener; every notification is null-checked.
     */
    private final GraphListener l;

    private Timer t;
    private int refreshPeriod = 1000; // 1000 = 1 sec

    private boolean running;
    private boolean suspended;
    /**
     * One-shot flag set by requestRefresh and consumed by the next updateValues, forcing every
     * stock to be recomputed regardless of its stored timestamp.
     */
    private boolean requested;

    private final TickLookup context;

    /**
     * Cleared at the start of each updateValues pass, so each exchange's anchor is computed at
     * most once per pass and reused for all its stocks.
     */
    private final Map<Integer, Long> actionListener = new HashMap<>(); // Exchange ID avec msUTC de l'ancre
    /**
     * Written only after a successful price lookup; rebuildRecaps skips a stock that has no entry
     * here or whose last trade predates the stored instant.
     */
    private final Map<Long, Long> updateTimestamps = new HashMap<>(); // Stock ID avec msUTC du tick

    /**
     * Passed to QuoteSeriesManager.setAdjustEnabled in rebuildRecaps and, in VEILLE mode, chooses
     * the manager's previous close over the recap's own.
     */
    private boolean usePreviousClose = true;

    private Logger logger = Logger.getLogger(getClass().getName());

    public PalmaresRunner(PalmaresWindow f, GraphListener l) {
        this.f = f;
        this.l = l;
        this.context = new TickLookup();
    }

    public void requestRefresh() {
        this.requested = true;
    }

    /**
     * A restart cancels any earlier timer, then clears anchors, timestamps and reference values so
     * every stock is recomputed on the first pass; rows are reset before the listener is told, so
     * it sees unvalued copies rather than stale rankings.
     */
    public void start() {
        if (t != null) {
            t.cancel();
        }

        logger.info("Start PalmaresRunner "+f.getSourceName());

        updateTimestamps.clear();

        actionListener.clear();
        f.getValuesByDate().clear();

        this.running = true;
        this.suspended = false;

        resetRows();

        if (l != null) {
            l.onResultsRefreshed();
        }

        // Démarre le timer
        t = new Timer("PalmaresRunner", true);
        // Daemon timer with a first pass after 1000 ms and then one every refreshPeriod ms; while
        // suspended it keeps firing, and only the work is skipped.
        t.schedule(new PalmaresTask(), 1000, refreshPeriod);
    }

    public void stop() {
        // Clearing running also ends an updateValues loop already in progress on the timer thread.
        this.running = false;
        if (t != null) {
            t.cancel();
        }
    }

    public void startIfIdle() {
        if (!this.running) {
            this.start();
        }
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * Rafraichissement du palmarès selon la granularité.
     */
    private class PalmaresTask extends TimerTask {

        @Override
        public void run() {
            if (!suspended) {
                refresh();
            }
        }
    }

    /**
     * Rafraichissement.
     */
    private synchronized void refresh() {

        // OPEN and VEILLE take their reference straight from each recap, so only the other periods
        // need tick-based reference values, and these must be filled before rebuildRecaps reads
        // them.
        if (InstantPeriod.OPEN != f.getPeriodType() && InstantPeriod.VEILLE != f.getPeriodType()) {
            updateValues();
        }
        rebuildRecaps();
        // Indicator scores are cleared on every pass and refilled only when the window is in its
        // stored selection with an indicator chosen.
        f.getIndicatorValues().clear();

        if (f.isInStoredSelection() && f.getIndicator() != null) {
            updateIndicators();
        }

        if (l != null) {
            l.onResultsRefreshed();
        }
    }

    /**
     * Recréé la liste des Recaps avec les valeurs triées.
     */
    private void rebuildRecaps() {
        List<Recap> newRows = new ArrayList<>();
        int ups = 0, down = 0, eq = 0;

        Map<Long, Double> doubleList = f.getValuesByDate();
        Object periodType = f.getPeriodType();

        try {
            for (Recap recap : f.getRecaps()) {

                long stockId = recap.getStock().getId();

                // For duration periods a row is ranked only when updateValues left a positive
                // reference value, so a 0 from a failed lookup drops the stock.
                if (InstantPeriod.OPEN != periodType && InstantPeriod.VEILLE != periodType) {

                    TickStore series = QuoteSeriesManager.getInstance().getSeries(stockId);
                    QuoteSeriesManager.getInstance().setAdjustEnabled(this.usePreviousClose);

                    Recap newRecap = new Recap(recap.getStock());
                    newRecap.setMinutesDelayed(recap.getMinutesDelayed());
                    newRecap.setLastTrade(recap.getLastTrade().clone());

                    newRecap.setPreviousClose(Double.MAX_VALUE);

                    if (series != null) {
                        Double value = doubleList.get(stockId);

                        if (value != null && value > 0d) {

                            // On vérifie que le dernier cours n'est pas antérieur à la référence
                            Long sourceTimestamp = updateTimestamps.get(recap.getStock().getId());

                            // A skipped stock is neither ranked nor counted as up, down or equal,
                            // but it still counts in the denominator of the cached value below.
                            if (sourceTimestamp == null || recap.getLastTrade().getDate().before(new Date(sourceTimestamp))) {
                                continue;
                            }

                            // The reference value replaces the previous close, so the up, down or
                            // equal tally below is judged against it.
                            newRecap.setPreviousClose(value);

                            // Stats
                            if (newRecap.getPcEcartClose() > 0) {
                                ups++;
                            } else if (newRecap.getPcEcartClose() < 0) {
                                down++;
                            } else {
                                eq++;
                            }

                            // Classement
                            newRows.add(newRecap);
                        }
                    }
                } else {
                    Recap newRecap = new Recap(recap.getStock());
                    newRecap.setMinutesDelayed(recap.getMinutesDelayed());
                    newRecap.setPreviousClose(Double.MAX_VALUE);

                    // OPEN and VEILLE rows are kept only when the last trade falls in the current
                    // session; otherwise the stock is left out.
                    if (isLastTradeToday(recap)) {

                        if (InstantPeriod.OPEN == periodType) {
                            newRecap.setPreviousClose(recap.getOpen());
                        } else if (InstantPeriod.VEILLE == periodType) {

                            if (usePreviousClose) {
                                newRecap.setPreviousClose(QuoteSeriesManager.getInstance().getPreviousClose(recap));
                            } else {
                                newRecap.setPreviousClose(recap.getPreviousClose());
                            }
                        }

                        newRecap.setLastTrade(recap.getLastTrade().clone());

                        // Stats
                        if (newRecap.getPcEcartClose() > 0) {
                            ups++;
                        } else if (newRecap.getPcEcartClose() < 0) {
                            down++;
                        } else {
                            eq++;
                        }

                        // Classement
                        newRows.add(newRecap);
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the whole loop, and rows built before it are still sorted and
            // published.
            logger.log(Level.WARNING, e.getMessage(), e);
        }

        // Puis On calcule la progression
        if (f.getRecaps().isEmpty()) {
            f.setCachedValue(0.5);
        } else {
            // Share of rising stocks, with unchanged ones counted half: 10 recaps with 6 up and 2
            // equal give (6 + 1) / 10 = 0.7, and an empty list gives the neutral 0.5.
            f.setCachedValue((ups + eq * 0.5) / f.getRecaps().size());
        }

        // Trie la collection
        newRows.sort(new RecapComparator(f));

        // Rows are built and sorted in a local list first, then copied into the window's
        // synchronized list.
        f.getSynchronizedRecaps().clear();
        f.getSynchronizedRecaps().addAll(newRows);
    }

    /**
     * Builds unvalued copies of every recap, each with Double.MAX_VALUE as its previous close,
     * sorted by RecapComparator, so the table lists all stocks before the first refresh values
     * them.
     */
    private void resetRows() {

        // On effectue une copie qui servira de base au calcul de la valeur.
        List<Recap> goodCopy = new ArrayList<>();

        for (Recap recap : f.getRecaps()) {
            Recap newRecap = new Recap(recap.getStock());
            newRecap.setLastTrade(recap.getLastTrade());
            newRecap.setPreviousClose(Double.MAX_VALUE);
            newRecap.setMinutesDelayed(recap.getMinutesDelayed());

            goodCopy.add(newRecap);
        }

        // Trie la collection
        goodCopy.sort(new RecapComparator(f));

        f.getSynchronizedRecaps().clear();
        f.getSynchronizedRecaps().addAll(goodCopy);

    }

    /**
     * Recalcule les valeurs de chaque colonne.
     */
    private void updateValues() {

        // Anchors are dropped each pass so they follow the current time, while the map still
        // shares one anchor among stocks of the same exchange within a pass.
        actionListener.clear();

        // When the counts differ, some stock has no reference value yet, so every stock is
        // recomputed this pass.
        boolean sizeConstraintOK = (f.getValuesByDate().size() == f.getRecaps().size());

        boolean forced = false;

        if (requested) {
            // Ignore la contrainte de taille
            requested = false;
            forced = true;
        }

        for (int i = 0; i < f.getRecaps().size() && running; i++) {

            Recap recap = f.getRecaps().get(i);

            // On prend le prochain instant.
            Long nextClose = actionListener.get(recap.getStock().getExchange().getId());

            if (nextClose == null) {
                // Le prochain closing time
                nextClose = computeBarStart(recap.getStock(), getCloseTime(recap.getStock()));
                actionListener.put(recap.getStock().getExchange().getId(), nextClose);
            }

            Long sourceTimestamp = updateTimestamps.get(recap.getStock().getId());

            // Recompute when forced, when the stock was never valued, when the anchor has moved
            // past the stored instant (stored 09:30, new anchor 09:31), or when the counts differ.
            if (forced || sourceTimestamp == null || nextClose > sourceTimestamp || !sizeConstraintOK) {
                // 0 is written first, so a stock whose series is not loaded or whose lookup throws
                // keeps 0, which rebuildRecaps treats as having no value.
                f.getValuesByDate().put(recap.getStock().getId(), 0d);

                ChartState status = QuoteSeriesManager.getInstance().getStatus(recap.getStock(), Periodicite.DAILY);
                ChartState dailyLoaded = QuoteSeriesManager.getInstance().getStatus(recap.getStock(), Periodicite.UNE_MINUTE);

                // Daily-bar periods wait for the DAILY status, and MINUTE or HOUR wait for the
                // one-minute status held in dailyLoaded, to report loaded.
                if ((usesDailyBars() && status != null && status.isLoaded()) || (usesIntradayBars() && dailyLoaded != null && dailyLoaded.isLoaded()) || isOpenMode()) {

                    TickStore series = QuoteSeriesManager.getInstance().getSeries(recap.getStock().getId());

                    if (series != null) {
                        try {
                            double dt = lookupClosePrice(recap, series, new Date(nextClose));
                            f.getValuesByDate().put(recap.getStock().getId(), dt);
                            // On stocke le timestamp de la dernière source d'information
                            updateTimestamps.put(recap.getStock().getId(), nextClose);
                        } catch (Exception ex) {
                            logger.log(Level.FINE, ex.getMessage(), ex);
                        }
                    }
                }
            }
        }

        if (l != null) {
            l.onResultsRefreshed();
        }
    }

    /**
     * Retourne le date à laquelle la dernière barre se fermera.
     */
    private Date getCloseTime(Stock stock) {
        Object period = f.getPeriodType();

        // Pour une granularité minute et heure, on renvoie l'instant courant arrondi à la minute
        // pendant les heures de cotation.
        if (period == Duration.MINUTE || period == Duration.HOUR) {

            // Outside trading hours, before the open or after it, both branches return the
            // schedule's close time for the related close date.
            if (TradingCalendar.isBeforeOpen(stock, new Date())) {
                Date date = TradingCalendar.getRelatedCloseDate(stock, new Date());
                return stock.getCurrentSchedule().getDateClose(date);
            } else if (!TradingCalendar.isDuringTradingHours(stock, new Date())) {
                Date date = TradingCalendar.getRelatedCloseDate(stock, new Date());
                return stock.getCurrentSchedule().getDateClose(date);
            }

            // During trading hours the current local time is truncated to the minute, so
            // 10:42:37.512 becomes 10:42:00.000.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            return cal.getTime();

        }

        return TradingCalendar.getRelatedCloseDate(stock, new Date());
    }

    /**
     * Calcule l'ancre exprimée en milliseconde d'une journée optionnellement
     * raffinée à l'heure et la minute.
     */
    private Long computeBarStart(Stock stock, Date now) {
        // MINUTE and HOUR anchors step back from now through DateHelper.retreatTicks by 60 ×
        // intervals and 3600 × intervals (5 intervals gives 300 or 18000); day, week and month
        // roll a UTC calendar back by the interval count, and FIRST_YEAR moves it to the first day
        // of the year.
        Object period = f.getPeriodType();
        int intervals = f.getIntervalCount();

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(now);

        if (period == Duration.MINUTE) {

            Date anchor = new Date(now.getTime());
            DateHelper.retreatTicks(stock, anchor, 60 * intervals, Periodicite.UNE_MINUTE);
            return anchor.getTime();

        } else if (period == Duration.HOUR) {
            Date anchor = new Date(now.getTime());
            DateHelper.retreatTicks(stock, anchor, 3600 * intervals, Periodicite.UNE_MINUTE);
            return anchor.getTime();

        } else if (period == Duration.ONE_DAY) {

            TradingCalendar.rollBackDays(stock, cal, intervals);
            // On retire le décalage horaire de la place de cotation
            cal.add(Calendar.MILLISECOND, -stock.getCurrentSchedule().getTimeZone().getOffset(cal.getTime().getTime()));

        } else if (period == Duration.ONE_WEEK) {
            cal.add(Calendar.WEEK_OF_YEAR, -intervals);
            // The exchange zone's offset at that instant is subtracted, so an offset of +1 h
            // removes 3,600,000 ms.
            cal.add(Calendar.MILLISECOND, -stock.getCurrentSchedule().getTimeZone().getOffset(cal.getTime().getTime()));
        } else if (period == Duration.ONE_MONTH) {
            cal.add(Calendar.MONTH, -intervals);
            cal.add(Calendar.MILLISECOND, -stock.getCurrentSchedule().getTimeZone().getOffset(cal.getTime().getTime()));
        } else if (period == InstantPeriod.FIRST_YEAR) {
            cal.set(Calendar.DAY_OF_YEAR, 1);
            cal.add(Calendar.MILLISECOND, -stock.getCurrentSchedule().getTimeZone().getOffset(cal.getTime().getTime()));
        }

        // Any other period type returns now unchanged.
        return cal.getTime().getTime();
    }

    /**
     * Renvoie le prix du titre dans les ticks.
     *
     * @throws Exception si aucun tick ne correspond à la date
     */
    private double lookupClosePrice(Recap recap, TickStore series, Date now) throws Exception {
        // OPEN and VEILLE return recap fields without reading ticks; other periods search the
        // series at currentPeriodicity for the ticks around now, and updateValues catches the
        // exception and logs it at FINE.
        Object period = f.getPeriodType();
        Periodicite periodicity = currentPeriodicity();

        // Si on est en mode Open    
        if (period == InstantPeriod.OPEN) {
            // On prend l'open de la dernière barre.
            return recap.getOpen();
        }

        if (period == InstantPeriod.VEILLE) {
            // On prend le previousClose, valeur de clôture de la veille.
            return recap.getPreviousClose();
        }

        List<Tick> ticks = series.seriesFor(periodicity).getTicks();

        // On recherche le tick
        int idxMin = TickResampler.indexOfDate(ticks, now, false);
        int idxMax = TickResampler.indexOfDate(ticks, now, true);

        // Both indices must fall inside the list; when they don't, the throw leaves the stock's
        // reference value at 0.
        if (ticks.isEmpty() || idxMin < 0 || idxMax >= ticks.size()) {
            throw new Exception("Pas de tick à " + now + "  pour " + recap.getStock().getName());
        }

        Tick t1 = ticks.get(idxMin);
        Tick t2 = ticks.get(idxMax);

        // Il se peut qu'il s'agisse du même bar (si pas de bar suivant) ou l'ouverture.
        if (!t2.getDate().before(now)) {
            // On renvoie la clot précédente (on renvoie l'ouverture si besoin.)
            return t1.getClose();
        }

        // On vérifie que la date de t2 correspond à une journée de bourse = la même.
        // Dans ce cas, t2 existe bien - on peut le mettre à jour.
        if (hasMatchingTick(recap, now, ticks)) {
            return t2.getClose();
        }

        // A 0 here makes rebuildRecaps drop the stock, just as a failed lookup does.
        return 0d;
    }

    /**
     * Indique si un tick avec la même date de clôture existe.
     */
    private boolean hasMatchingTick(Recap recap, Date now, List<Tick> ticks) {

        // Scans from newest to oldest and stops at the first tick from an earlier session, which
        // relies on the ticks being in chronological order.
        Date closeTime = TradingCalendar.getRelatedCloseDate(recap.getStock(), now);

        for (int i = ticks.size() - 1; i >= 0; --i) {

            Tick currentTick = ticks.get(i);
            Date tickCloseTime = TradingCalendar.getRelatedCloseDate(recap.getStock(), new Date(currentTick.getDate().getTime()));

            if (tickCloseTime.equals(closeTime)) {
                return true;
            } else if (tickCloseTime.before(closeTime)) {
                break;
            }
        }

        return false;
    }

    /**
     * Met à jour les indicateurs à chaque chargement de série.
     */
    private void updateIndicators() {

        Map<Long, Double> values = f.getIndicatorValues();

        // Each stock is scored at the date of its last daily tick, and a stock with no series or
        // no daily ticks gets 0.0.
        for (Recap recap : f.getRecaps()) {
            Stock stock = recap.getStock();

            List<Tick> ticks = loadTicks(stock, Periodicite.DAILY);

            if (!ticks.isEmpty()) {
                Tick t2 = ticks.get(ticks.size() - 1);

                Indicateur indicateur = f.getIndicator();
                double score = evaluateIndicator(stock, QuoteSeriesManager.getInstance().getSeries(stock.getId()), indicateur, t2.getDate(), Periodicite.DAILY);

                values.put(stock.getId(), score);
            } else {
                values.put(stock.getId(), 0.0);
            }
        }
    }

    /**
     * Evalue la valeur.
     */
    private double evaluateIndicator(Stock stock, TickStore series, Indicateur indicateur, Date now, Periodicite periodicity) {

        // The shared TickLookup is set up again for this stock before each evaluation; calls come
        // only from the synchronized refresh, one at a time.
        ContexteEvaluation.init(3, stock, context, series, periodicity, now);
        final Parametres p = f.getParameters();
        double score = 0;

        try {
            score = indicateur.evaluate(0, p);
        } catch (ArithmeticException error) {
            error.printStackTrace();
        }

        return score;
    }

    /**
     * MINUTE and HOUR carry the interval count, so 5 minutes gives Periodicite.of(Calendar.MINUTE,
     * 5); day, week and month map to fixed periodicities, and InstantPeriod values fall back to
     * DAILY.
     */
    private Periodicite currentPeriodicity() {

        Object period = f.getPeriodType();
        int intervals = f.getIntervalCount();

        if (period instanceof Duration) {
            Duration periodicity = (Duration) period;
            if (periodicity == Duration.MINUTE) {
                return Periodicite.of(Calendar.MINUTE, intervals);
            } else if (periodicity == Duration.HOUR) {
                return Periodicite.of(Calendar.HOUR_OF_DAY, intervals);
            } else if (periodicity == Duration.ONE_DAY) {
                return Periodicite.DAILY;
            } else if (periodicity == Duration.ONE_WEEK) {
                return Periodicite.WEEKLY;
            } else if (periodicity == Duration.ONE_MONTH) {
                return Periodicite.MONTHLY;
            }
        }

        // Les autres périodicités requièrent la periocdicité quotidienne
        return Periodicite.DAILY;
    }

    /**
     * Indique si le dernier cours est bien à la date du jour.
     */
    private boolean isLastTradeToday(Recap recap) {
        // The related close date for now must exactly equal the start of the last trade's day in
        // UTC, so a trade from an earlier session fails.
        return TradingCalendar.getRelatedCloseDate(recap.getStock(), new Date()).equals(DateHelper.startOfDayIn(recap.getLastTrade().getDate(), TimeZone.getTimeZone("UTC")));
    }

    /**
     * These three predicates choose which load status updateValues waits for before looking up a
     * reference value.
     */
    private boolean usesDailyBars() {
        Object periodType = f.getPeriodType();
        return periodType == Duration.ONE_DAY
                || periodType == Duration.ONE_WEEK
                || periodType == Duration.ONE_MONTH
                || periodType == InstantPeriod.FIRST_YEAR;
    }

    private boolean usesIntradayBars() {
        Object periodType = f.getPeriodType();
        return periodType == Duration.MINUTE || periodType == Duration.HOUR;
    }

    private boolean isOpenMode() {
        Object periodType = f.getPeriodType();
        return periodType == InstantPeriod.OPEN || periodType == InstantPeriod.VEILLE;
    }

    /**
     * An absent series gives an empty list rather than null, which updateIndicators scores as 0.0.
     */
    private List<Tick> loadTicks(Stock stock, Periodicite periodicite) {
        TickStore tickStore = QuoteSeriesManager.getInstance().getSeries(stock.getId());

        if (tickStore != null) {
            return tickStore.getSeries(periodicite).getTicks();
        }

        return new ArrayList<>();
    }

}
