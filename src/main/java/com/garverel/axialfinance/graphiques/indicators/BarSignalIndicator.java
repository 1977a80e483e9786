package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.NotificationType2;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.PriceUtils;
import com.garverel.axialfinance.commons.SoundFile;
import com.garverel.axialfinance.commons.SoundManager;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.configuration.Configuration;

/**
 * Base class for intraday bar signal indicators drawn as TROIS_BOUGIES.
 * Provides common infrastructure for pattern detection, signal management,
 * and countdown notification.
 * 
 * Subclasses must implement:
 * - getParameters() - configuration parameters
 * - calculateBar(int, int, double, double, double) - calculation logic
 * - resolveDirection(int, int, TradeSignal.SignalStatus)
 */
public abstract class BarSignalIndicator extends BaseIndicator
{
    /**
     * One entry per bar, rebuilt to the tick count by resize() on each calculateFrom run.
     */
    protected List<Integer> signalHistory = new ArrayList<Integer>();
    protected List<Double> referencePrices = new ArrayList<Double>();
    /**
     * Kept across incremental runs; only a full recalculation from index 0 clears it.
     */
    protected List<TradeSignal> signals = new ArrayList<TradeSignal>();

    protected double lowWatermark;
    protected double highWatermark;

    // Signal direction states
    protected static final int STATE_NEUTRAL = 0;
    protected static final int STATE_UP = 1;
    protected static final int STATE_DOWN = -1;

    // Common parameter keys
    protected static String periodParam = "periodRetr";
    protected static String minRetrParam = "hMinRetr";
    protected static String maxBgParam = "hMax3BG";
    protected static String minMmParam = "hMin3BMM";

    // Configuration
    protected static int lookback = 28;
    protected double tolerance;
    private static double defaultTolerance = 2.0;
    protected double pipSize;
    protected Timer countdownTimer;
    /**
     * Milliseconds left until the last bar closes; zero means no countdown is running, and it is
     * volatile because the timer thread updates it.
     */
    protected volatile long fixationCountdownMs;
    protected Configuration configuration = PreferencesStore.getInstance()
        .getDataConfiguration();

    @Override
    public int getPrecision()
    {
        return 6;
    }

    @Override
    public LineStyle[] getLineStyles()
    {
        return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"),
            ChartType.TROIS_BOUGIES, getDefaultColor(), 1f, LineStyle.DASH0) };
    }

    @Override
    public ChartType[] getLineTypes(int displayPeriodicityId)
    {
        return new ChartType[] { ChartType.TROIS_BOUGIES };
    }

    @Override
    public boolean isAvailableFor(Periodicite periodicite)
    {
        return periodicite.isIntraday();
    }

    /**
     * Get configuration parameters for this indicator.
     * Must be implemented by subclasses.
     */
    @Override
    public abstract Parameter[] getParameters();

    /**
     * Reads the parameters, resets the series and delegates to calculateBar from startIndex.
     */
    @Override
    public void calculateFrom(ChartPanel chart, Parametres parameters, int startIndex)
    {
        this.chart = chart;
        this.priceData = chart.getTicks();

        // Extract parameters
        int retrPeriod = parameters.getInt(periodParam);

        double minRetr;
        double maxBg;
        double minMm;

        // The last close scales every threshold, so for FX all distances track the current tick
        // size.
        Tick lastTick = chart.getTicks().getLastTick(chart.getPeriodicite());
        if (lastTick != null) {
            minRetr = adjustForSegment(chart.getStock(), lastTick.getClose(), parameters.getDouble(minRetrParam));
            maxBg = adjustForSegment(chart.getStock(), lastTick.getClose(), parameters.getDouble(maxBgParam));
            minMm = adjustForSegment(chart.getStock(), lastTick.getClose(), parameters.getDouble(minMmParam));
            // For FX the 2.0 default becomes two tick sizes, for example 2.0 * 0.0001 = 0.0002.
            tolerance = adjustForSegment(chart.getStock(), lastTick.getClose(), defaultTolerance);
            if (chart.getStock().isType(SegmentType.FRX)) {
                // FX uses seven tick sizes at the current price; every other segment uses a fixed
                // 1.5.
                pipSize = PriceUtils.tickSize(lastTick.getClose()) * 7;
            } else {
                pipSize = 1.5;
            }
        } else {
            minRetr = parameters.getDouble(minRetrParam);
            maxBg = parameters.getDouble(maxBgParam);
            minMm = parameters.getInt(minMmParam);
            tolerance = defaultTolerance;
            pipSize = 1.5;
        }

        // Series are reset and resized before calculateBar, because it indexes referencePrices and
        // signalHistory by bar.
        resetTicks();
        resize(referencePrices);
        resize(signalHistory);

        // A partial recompute keeps earlier signals so that their status survives tick updates.
        if (startIndex == 0) {
            signals.clear();
        }

        calculateBar(startIndex, retrPeriod, minRetr, maxBg, minMm);
    }

    /**
     * Calculation logic, starting at the given bar.
     * Must be implemented by subclasses.
     * 
     * @param currentIndex the bar index to start from
     * @param retrPeriod retracement period
     * @param minRetr minimum retracement
     * @param maxBg value of the hMax3BG parameter
     * @param minMm value of the hMin3BMM parameter
     */
    protected abstract void calculateBar(int currentIndex, int retrPeriod,
        double minRetr, double maxBg, double minMm);

    /**
     * Detect price patterns.
     * Searches for significant price movements within a retracement period.
     * 
     * @param currentIndex the current bar index
     * @param retrPeriod retracement period
     * @param minRetr minimum retracement distance
     * @return STATE_UP for bullish pattern, STATE_DOWN for bearish, STATE_NEUTRAL for none
     */
    protected int detectPattern(int currentIndex, int retrPeriod, double minRetr)
    {
        // Double.MIN_VALUE is the smallest positive double, not the most negative one, so this
        // start only holds for positive highs.
        double maxHigh = Double.MIN_VALUE;
        double minLow = Double.MAX_VALUE;

        // Find high and low within retracement period
        for (int i = 0; i < retrPeriod; i++) {
            Tick tick = priceData.getTick(currentIndex - i);
            if (tick != null) {
                maxHigh = Math.max(maxHigh, tick.getHigh());
                minLow = Math.min(minLow, tick.getLow());
            }
        }

        // Both ends of the window must exist, otherwise no pattern is reported.
        Tick oldestTick = priceData.getTick(currentIndex - retrPeriod + 1);
        Tick currentTick = priceData.getTick(currentIndex);

        if (oldestTick == null || currentTick == null) {
            return STATE_NEUTRAL;
        }

        // - UP: range large enough, current low above the oldest high,
        //   and reference price below close minus tolerance
        // - DOWN: range large enough, current high below the oldest low,
        //   and reference price above close plus tolerance
        if ((maxHigh - minLow) >= minRetr && currentTick.getLow() > oldestTick.getHigh()) {
            // The reference price must also lie more than the tolerance below the close, so a
            // close near it stays neutral.
            if (referencePrices.get(currentIndex) < (currentTick.getClose() - tolerance)) {
                return STATE_UP;
            }
        } else if ((maxHigh - minLow) >= minRetr && currentTick.getHigh() < oldestTick.getLow()) {
            if (referencePrices.get(currentIndex) > (currentTick.getClose() + tolerance)) {
                return STATE_DOWN;
            }
        }

        return STATE_NEUTRAL;
    }

    /**
     * Checks whether the current bar holds the highest high (short) or the
     * lowest low (long) of the last period bars.
     * 
     * @param currentIndex the current bar index
     * @param direction SIDE_LONG or SIDE_SHORT
     * @param period how many bars back to check
     * @return true if no earlier bar in the period goes beyond the current one
     */
    protected boolean isPeakOver(int currentIndex, int direction, int period)
    {
        // The current bar must exist here, because it is dereferenced before any null check.
        if (direction == TradeSignal.SIDE_SHORT) {
            double currentHigh = priceData.getTick(currentIndex).getHigh();
            // The loop starts at 1 so the current bar is not compared with itself; a period of 1
            // or less always returns true.
            for (int i = 1; i < period; i++) {
                Tick tick = priceData.getTick(currentIndex - i);
                if (tick != null && tick.getHigh() > currentHigh) {
                    // Equal highs do not fail the check; only a strictly higher earlier bar does.
                    return false;
                }
            }
            return true;
        } else if (direction == TradeSignal.SIDE_LONG) {
            double currentLow = priceData.getTick(currentIndex).getLow();
            for (int i = 1; i < period; i++) {
                Tick tick = priceData.getTick(currentIndex - i);
                if (tick != null && tick.getLow() < currentLow) {
                    return false;
                }
            }
            return true;
        }
        // Any direction other than SIDE_LONG or SIDE_SHORT counts as no peak.
        return false;
    }

    /**
     * Resolves the signal for a bar.
     * 
     * @param currentIndex the current bar index
     * @param direction the detected signal direction
     * @param status the signal status
     * @return the resulting signal
     */
    protected abstract TradeSignal resolveDirection(int currentIndex, int direction, TradeSignal.SignalStatus status);

    /**
     * Number of periods between targetDate and the bar at currentIndex, or -1 if there is no bar.
     */
    protected int barsSinceDate(int currentIndex, Date targetDate)
    {
        Tick tick = priceData.getTick(currentIndex);
        if (tick != null) {
            return (int) DateHelper.countPeriods(
                chart.getStock(), targetDate, tick.getDate(), chart.getPeriodicite());
        }
        // -1 signals a missing bar, so callers must tell it apart from a zero-period distance.
        return -1;
    }

    /**
     * Get moving average value at specified index.
     */
    protected double getMovingAverage(int index, int maType)
    {
        // A new series and average are built on every call, so each lookup costs a full averaging
        // pass.
        TickPriceSeries series = new TickPriceSeries(priceData::getTick);
        SimpleMovingAverage ma = new SimpleMovingAverage(series, maType);
        return ma.valueAt(index);
    }

    /**
     * Compares the low (long) or high (short) watermark, shifted by the
     * given distance, with the moving average.
     * 
     * @param currentIndex the current bar index
     * @param direction SIDE_LONG or SIDE_SHORT
     * @param stopDistance distance applied to the watermark
     * @return true if the moving average is reached
     */
    protected boolean isStopHit(int currentIndex, int direction, double stopDistance)
    {
        // The lookback field is passed as maType, so the average uses the static lookback value of
        // 28.
        double ma = getMovingAverage(currentIndex, lookback);

        if (direction == TradeSignal.SIDE_LONG) {
            // LONG hits when the low watermark plus the distance falls to or below the average.
            return (lowWatermark + stopDistance) <= ma;
        } else if (direction == TradeSignal.SIDE_SHORT) {
            return (highWatermark - stopDistance) >= ma;
        }
        return false;
    }

    /**
     * Adjust upward by 0.5 if at integer boundary.
     */
    protected double nudgeUp(double value)
    {
        // Values within 1e-6 above a whole number shift by half a unit, for example 12.0 becomes
        // 12.5; values just below one, like 11.9999999, are left as they are.
        return (Math.abs(value - Math.floor(value)) < 0.000001) ? value + 0.5 : value;
    }

    /**
     * Adjust downward by 0.5 if at integer boundary.
     */
    protected double nudgeDown(double value)
    {
        return (Math.abs(value - Math.floor(value)) < 0.000001) ? value - 0.5 : value;
    }

    /**
     * Play notification sound for signal.
     */
    protected void notifySignal()
    {
        String soundKey = "notif." + NotificationType2.NOTIF_ALERT_SIGREG.getKey();
        String soundFile = configuration.getString(soundKey,
            NotificationType2.NOTIF_ALERT_SIGREG.getSound());
        SoundFile sound = SoundManager.getInstance().findSound(soundFile);
        if (sound != null) {
            sound.play();
        }
    }

    /**
     * Start a countdown timer to the end of the current bar.
     */
    protected void startFixationCountdown()
    {
        // Only one countdown runs at a time; a later call does nothing until stopFixationCountdown
        // resets the value to zero.
        if (fixationCountdownMs > 0) {
            return;
        }

        // Time left is the last bar's start plus the period length minus now. For example, with a
        // 60 s period and a bar opened 45 s ago, 15000 ms remain.
        fixationCountdownMs = priceData.getLastTick(chart.getPeriodicite())
            .getDate().getTime() + (1000 * chart.getPeriodicite().getSecondes())
            - (new Date()).getTime();
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // A daemon timer, so a pending countdown does not keep the JVM alive.
        countdownTimer = new Timer("countDownFixationBarTimer", true);
        TimerTask task = new FixationTimerTask();
        // It fires immediately and then every second, taking 1000 ms off the remainder each time.
        countdownTimer.scheduleAtFixedRate(task, 0, 1000);
    }

    /**
     * TimerTask for the fixation countdown.
     */
    private class FixationTimerTask extends TimerTask
    {
        @Override
        public void run()
        {
            // This runs on the timer thread; the decrement is not atomic across threads.
            fixationCountdownMs -= 1000;
            // The list may be cleared by a full recalculation while this runs.
            TradeSignal lastSignal = null;
            try {
                lastSignal = BarSignalIndicator.this.signals.get(
                    BarSignalIndicator.this.signals.size() - 1);
            } catch (IndexOutOfBoundsException e) {
                lastSignal = null;
            }
            // If the last signal is still fixed
            if (lastSignal != null && lastSignal.getStatus() == TradeSignal.SignalStatus.FIXED) {
                // The sound plays once, when under a second remains, and the countdown then stops
                // itself.
                if (fixationCountdownMs < 1000) {
                    BarSignalIndicator.this.notifySignal();
                    BarSignalIndicator.this.stopFixationCountdown();
                }
            } else {
                // If there is no last signal or it is no longer FIXED, the countdown ends without a
                // sound.
                BarSignalIndicator.this.stopFixationCountdown();
            }
        }
    }

    /**
     * Stop the fixation countdown timer.
     */
    protected void stopFixationCountdown()
    {
        // Resetting to zero lets startFixationCountdown begin a new countdown.
        fixationCountdownMs = 0;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Adjust value based on stock segment type (futures, FX, etc.).
     */
    protected double adjustForSegment(Stock stock, double price, double baseValue)
    {
        // Futures and all other segments keep the raw value; only FX is scaled by the tick size at
        // the given price.
        if (stock.isType(SegmentType.FUT)) {
            return baseValue;
        } else if (stock.isType(SegmentType.FRX)) {
            return baseValue * PriceUtils.tickSize(price);
        } else {
            return baseValue;
        }
    }
}
