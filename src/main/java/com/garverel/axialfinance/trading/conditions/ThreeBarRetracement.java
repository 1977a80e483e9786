/*
 * Keeps its progress between calls as a TradeSignal cached in the evaluation context under
 * getCode(). With nothing cached, it looks for a price move ending at bar n + 2 followed by a
 * tight three-bar pattern, and caches a PRE_FIXED signal bounded by those bars. While PRE_FIXED,
 * it widens the bounds each bar and either cancels the signal or, once the close and the DI
 * indicator agree with the side, caches a FIXED signal with shifted targets. While FIXED, it waits
 * for a bar that reaches the target or breaks the stop. Subclasses choose, through getSide(),
 * which side's order makes evaluate return true.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Three-bar retracement pattern.
 * Signals are cached in the evaluation context.
 */
public abstract class ThreeBarRetracement extends Condition {

    protected static String retrPeriodKey = "pRetr";
    protected static String minRetrKey = "hMinRetr";
    protected static String maxStabKey = "hMaxStab";
    protected static String diThresholdKey = "seuilDI";
    /**
     * Set from the seuilDI parameter on each evaluate and read by diConfirms, so diConfirms
     * depends on evaluate having run first on this instance.
     */
    protected double diThreshold;
    /**
     * Number of bars a PRE_FIXED signal may wait for confirmation before it is cancelled.
     */
    protected static int maxAge = 50;
    /**
     * Period of the moving average used for retracement distance and close confirmation; half of
     * it, 14, is the DI period.
     */
    protected static int lookback = 28;
    /**
     * Minimum distance in price units between the close of the starting bar and the moving average
     * for a move to count.
     */
    private static double tolerance = 2;
    protected static int NONE = 0;
    protected static int UP = 1;
    protected static int DOWN = -1;
    protected Logger logger = Logger.getLogger(getClass().getName());

    @Override
    public int getKind() {
        return 0;
    }

    public boolean isOverlay() {
        return false;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("n", ParamType.INT);
        param1.setKey("n");
        param1.setMinimum(0D);
        param1.setNumber(0D);
        Parameter param2 = new Parameter(retrPeriodKey, ParamType.INT);
        param2.setKey(retrPeriodKey);
        param2.setNumber(30.0D);
        param2.setRequired(true);
        Parameter param3 = new Parameter(minRetrKey, ParamType.INT);
        param3.setKey(minRetrKey);
        param3.setNumber(5D);
        param3.setRequired(true);
        Parameter param4 = new Parameter(maxStabKey, ParamType.DOUBLE);
        param4.setKey(maxStabKey);
        param4.setNumber(30.0);
        param4.setRequired(false);
        Parameter param5 = new Parameter(diThresholdKey, ParamType.DOUBLE);
        param5.setKey(diThresholdKey);
        param5.setStep(0.1);
        param5.setNumber(2.0D);
        param5.setRequired(true);
        return new Parameter[]{
                param1, param2, param3, param4, param5
        };
    }

    protected abstract int getSide();

    @Override
    public boolean evaluate(Parametres parametres) {
        int n = parametres.getInt("n");
        int retrPeriod = parametres.getInt(retrPeriodKey);
        double minRetr = parametres.getDouble(minRetrKey);
        //bar n is the anchor bar.
        //The retracement is detected backwards from n + 2.
        double maxStab = parametres.getDouble(maxStabKey);
        diThreshold = parametres.getDouble(diThresholdKey);
        // In this class only PRE_FIXED and FIXED signals are ever cached, and every other status
        // clears the cache, so null means detection starts over.
        TradeSignal signal = currentSignal();
        boolean isPreFixed = false;
        boolean isFixed = false;

        if (signal != null) {
            if (signal.getStatus() == TradeSignal.SignalStatus.PRE_FIXED) {
                isPreFixed = true;
            } else if (signal.getStatus() == TradeSignal.SignalStatus.FIXED) {
                isFixed = true;
            }
        }
        if (!isPreFixed && !isFixed) {
            // An UP move leads to a short setup and a DOWN move to a long one, both anchored on
            // bars n to n + 2.
            int type = detectRetraction(n + 2, retrPeriod, minRetr);
            boolean isDown = type == DOWN;
            boolean isUp = type == UP;
            if (isUp) {
                if (isThreeBarPattern(n, TradeSignal.SIDE_SHORT, retrPeriod, maxStab)) {
                    TradeSignal newSignal = createSignal(n, TradeSignal.SIDE_SHORT, TradeSignal.SignalStatus.PRE_FIXED);
                    // The signal's price and stop loss start as the high and low of bars n to n +
                    // 2, and widen later while the signal stays PRE_FIXED.
                    setBarBounds(n, newSignal);
                    cacheSignal(newSignal);
                }
            } else if (isDown) {
                if (isThreeBarPattern(n, TradeSignal.SIDE_LONG, retrPeriod, maxStab)) {
                    TradeSignal newSignal = createSignal(n, TradeSignal.SIDE_LONG, TradeSignal.SignalStatus.PRE_FIXED);
                    setBarBounds(n, newSignal);
                    cacheSignal(newSignal);
                }
            }
        } else if (isPreFixed) {
            // createSignal stores the relative index in the quantity, so this gives the signal's
            // age. A signal created at 200 and evaluated at 230 is 30 bars old, below 50, while at
            // 250 it is cancelled.
            int barsSinceSignal = ContexteEvaluation.getInstance().getIndiceRelatif() - signal.getQuantity();
            // The index field carries the trade side, not a bar.
            int index = signal.getIndex();
            if (barsSinceSignal < maxAge) {
                extendBounds(n, signal);
                // Price and stop loss are the upper and lower bounds here. Bounds of 130 and 99
                // give 31, above a maxStab of 30, so the setup is cancelled and the cleared cache
                // restarts detection.
                if ((signal.getPrice() - signal.getStopLoss()) > maxStab) {
                    //the price range grew beyond the acceptable stabilisation threshold.
                    createSignal(n, index, TradeSignal.SignalStatus.CANCELLED);
                    ContexteEvaluation.getInstance().getCache(getCode()).clear();
                } else if (signal.getStatus() == TradeSignal.SignalStatus.PRE_FIXED) {
                    boolean closeOk = closeBeyondAverage(n, index, lookback);
                    boolean diOk = diConfirms(n, index);
                    if (closeOk && diOk) {
                        // The FIXED signal is a new object that takes its tick from bar n. Its
                        // targets come from the widened bounds of the old signal, which it
                        // replaces in the cache.
                        TradeSignal newSignal = createSignal(n, index, TradeSignal.SignalStatus.FIXED);
                        setTargets(newSignal, signal.getPrice(), signal.getStopLoss());
                        cacheSignal(newSignal);
                    }
                }
            } else {
                createSignal(n, index, TradeSignal.SignalStatus.CANCELLED);
                ContexteEvaluation.getInstance().getCache(getCode()).clear();
            }
        } else if (isFixed) {
            return tryEnter(n, signal.getIndex(), signal.getPrice(), signal.getStopLoss());

        }
        return false;
    }

    /**
     * Bar n + 2 must hold the extreme over the given bars and the three
     * most recent bars must stay within the range.
     */
    protected boolean isThreeBarPattern(int n, int side, int bars, double range) {
        TickLookup tickAccess = ContexteEvaluation.getInstance().getTickAccess();
        Tick tick = tickAccess.tickFromEnd(n);
        Tick tick1 = tickAccess.tickFromEnd(n + 1);
        Tick tick2 = tickAccess.tickFromEnd(n + 2);
        if (!holdsExtreme(n + 2, side, bars)) {
            return false;
        }

        // Short example with maxStab 30: highs of 105, 104 and 103.5 on bars n + 2, n + 1 and n
        // pass the side test. With lows down to 99 the range is 6, so the pattern holds.
        double max = Math.max(tick.getHigh(), Math.max(tick1.getHigh(), tick2.getHigh()));
        double min = Math.min(tick.getLow(), Math.min(tick1.getLow(), tick2.getLow()));
        boolean ok = false;
        if (side == TradeSignal.SIDE_LONG) {
            ok = tick1.getLow() >= tick2.getLow() && tick.getLow() >= tick2.getLow();
        } else if (side == TradeSignal.SIDE_SHORT) {
            ok = tick1.getHigh() <= tick2.getHigh() && tick.getHigh() <= tick2.getHigh();
        }
        return (ok && (max - min) <= range);
    }

    /**
     * Invalidation is computed first, so a bar that both reaches the price and breaks the stop is
     * reported INVALID, not ORDER. An ORDER clears the cache and returns true only when its side
     * equals getSide(), even though both sides are detected.
     */
    protected boolean tryEnter(int i, int side, double price, double stopLoss) {
        boolean inval = invalidated(i, side, stopLoss);
        if (closeBeyond(i, side, price) && !inval) {
            createSignal(i, side, TradeSignal.SignalStatus.ORDER);
            ContexteEvaluation.getInstance().getCache(getCode()).clear();
            return side == getSide();
        } else if (inval) {
            createSignal(i, side, TradeSignal.SignalStatus.INVALID);
            ContexteEvaluation.getInstance().getCache(getCode()).clear();
        }
        return false;
    }

    /**
     * Uses the bar's high for a long and its low for a short, both inclusive, rather than its
     * close.
     */
    private boolean closeBeyond(int i, int side, double level) {
        Tick tick = ContexteEvaluation.getInstance().getTickAccess().tickFromEnd(i);
        if (side == TradeSignal.SIDE_LONG) {
            return tick.getHigh() >= level;
        } else if (side == TradeSignal.SIDE_SHORT) {
            return tick.getLow() <= level;
        }
        return false;
    }

    /**
     * The comparisons are strict: a long breaks only when the low falls below the stop, and a
     * short only when the high rises above it.
     */
    private boolean invalidated(int i, int side, double level) {
        Tick tick = ContexteEvaluation.getInstance().getTickAccess().tickFromEnd(i);
        if (side == TradeSignal.SIDE_LONG) {
            return tick.getLow() < level;
        } else if (side == TradeSignal.SIDE_SHORT) {
            return tick.getHigh() > level;
        }
        return false;
    }

    /**
     * Create a trade signal element.
     */
    protected TradeSignal createSignal(int i, int side, TradeSignal.SignalStatus status) {
        TradeSignal signal = new TradeSignal();
        signal.setQuantity(TradeSignal.DEFAULT_QUANTITY);
        signal.setIndex(side);
        signal.setStatus(status);
        signal.setTick(ContexteEvaluation.getInstance().getTickAccess().tickFromEnd(i));
        // This replaces the default quantity set above; the PRE_FIXED branch of evaluate subtracts
        // this relative index from the current one to get the signal's age.
        signal.setQuantity(ContexteEvaluation.getInstance().getIndiceRelatif());
        // Every created signal, including CANCELLED, INVALID and ORDER ones that are never cached,
        // is recorded in the results when a list exists.
        if (getResults() != null) {
            getResults().add(signal);
        }
        return signal;
    }

    protected TradeSignal currentSignal() {
        TradeSignal signal = null;
        Map cache = ContexteEvaluation.getInstance().getCache(getCode());
        if (cache != null) {
            signal = (TradeSignal) cache.get("SignalEvent");
        }
        return signal;
    }

    /**
     * Each call registers a fresh map that holds only this signal under SignalEvent, the key
     * currentSignal reads.
     */
    protected void cacheSignal(TradeSignal signal) {
        Map map = new HashMap();
        ContexteEvaluation.getInstance().addCache(getCode(), map);
        map.put("SignalEvent", signal);
    }

    /**
     * The price becomes the highest high and the stop loss the lowest low of bars i to i + 2.
     */
    protected void setBarBounds(int i, TradeSignal signal) {
        TickLookup tickAccess = ContexteEvaluation.getInstance().getTickAccess();
        Tick tick = tickAccess.tickFromEnd(i);
        Tick tick1 = tickAccess.tickFromEnd(i + 1);
        Tick tick2 = tickAccess.tickFromEnd(i + 2);
        double max = Math.max(tick.getHigh(), Math.max(tick1.getHigh(), tick2.getHigh()));
        double min = Math.min(tick.getLow(), Math.min(tick1.getLow(), tick2.getLow()));
        signal.setPrice(max);
        signal.setStopLoss(min);
    }

    /**
     * This only widens the bounds: with bounds of 120 and 110 and a bar ranging from 118 to 121,
     * the bounds become 121 and 110.
     */
    protected void extendBounds(int i, TradeSignal signal) {
        Tick tick = ContexteEvaluation.getInstance().getTickAccess().tickFromEnd(i);
        double max = Math.max(signal.getPrice(), tick.getHigh());
        double min = Math.min(signal.getStopLoss(), tick.getLow());
        signal.setPrice(max);
        signal.setStopLoss(min);
    }

    /**
     * Adds a 1.5 margin beyond each bound and, for a short, swaps them so the price sits below and
     * the stop loss above. Long example: bounds of 120.5 and 110.5 give 122.0 and 109.0, which the
     * nudges turn into 122.5 and 108.5. Bounds of 120 and 110 give 121.5 and 108.5, which are left
     * unchanged.
     */
    protected void setTargets(TradeSignal signal, double price, double stopLoss) {
        if (signal.getIndex() == TradeSignal.SIDE_LONG) {
            signal.setPrice(nudgeUp(price + 1.5));
            signal.setStopLoss(nudgeDown(stopLoss - 1.5));
        } else if (signal.getIndex() == TradeSignal.SIDE_SHORT) {
            signal.setPrice(nudgeDown(stopLoss - 1.5));
            signal.setStopLoss(nudgeUp(price + 1.5));
        }
    }

    /**
     * Detects a move of at least minRange over count bars from start.
     * Returns UP or DOWN when the close is also far enough from the
     * moving average, NONE otherwise.
     */
    protected int detectRetraction(int start, int count, double minRange) {
        TickLookup tickAccess = ContexteEvaluation.getInstance().getTickAccess();
        double maxHigh = Double.MIN_VALUE;
        double minLow = Double.MAX_VALUE;
        // Bars that return null are skipped in the range, but a null at either end of the window
        // yields NONE.
        for (int j = 0; j < count; j++) {
            Tick bar = tickAccess.tickFromEnd(start + j);
            if (bar != null) {
                maxHigh = Math.max(maxHigh, bar.getHigh());
                minLow = Math.min(minLow, bar.getLow());
            }

        }
        Tick last = tickAccess.tickFromEnd(start + count - 1);
        Tick first = tickAccess.tickFromEnd(start);
        if ((last == null) || (first == null)) {
            return NONE;
        }
        // UP needs a range of at least minRange and the bar at start lying entirely above the bar
        // count - 1 further on. Example: a first close of 110 with an average of 107 gives 107 <
        // 108, so the result is UP.
        if (maxHigh - minLow >= minRange && first.getLow() > last.getHigh()) {
            double entryTarget = movingAverage(start, lookback);
            if (entryTarget < first.getClose() - tolerance) {
                return UP;
            }
        } else if (maxHigh - minLow >= minRange && first.getHigh() < last.getLow()) {
            double entryTarget = movingAverage(start, lookback);
            if (entryTarget > first.getClose() + tolerance) {
                return DOWN;
            }
        }
        return NONE;
    }

    /**
     * Checks that bar i holds the highest high (short side) or the
     * lowest low (long side) over the given number of bars.
     */
    protected boolean holdsExtreme(int i, int side, int bars) {
        // Ties are allowed, so a bar equal to the extreme does not fail the check, and null bars
        // inside the window are skipped. Any side other than long or short returns false.
        TickLookup tickAccess = ContexteEvaluation.getInstance().getTickAccess();
        if (side == TradeSignal.SIDE_SHORT) {
            double high = tickAccess.tickFromEnd(i).getHigh();
            for (int j = 1; j < bars; j++) {
                Tick bar = tickAccess.tickFromEnd(i + j);
                if (bar != null) {
                    if (bar.getHigh() > high) {
                        return false;
                    }
                }
            }
            return true;
        } else if (side == TradeSignal.SIDE_LONG) {
            double low = tickAccess.tickFromEnd(i).getLow();
            for (int j = 1; j < bars; j++) {
                Tick bar = tickAccess.tickFromEnd(i + j);
                if (bar != null) {
                    if (bar.getLow() < low) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * side is the trade side kept in the signal's index, and both comparisons include equality
     * with the average.
     */
    protected boolean closeBeyondAverage(int i, int side, int period) {
        //check if the price closed beyond the average for the
        //lookback period.
        double close = ContexteEvaluation.getInstance().getTickAccess().tickFromEnd(i).getClose();
        double average = movingAverage(i, period);
        if (side == TradeSignal.SIDE_LONG) {
            return close >= average;
        } else if (side == TradeSignal.SIDE_SHORT) {
            return close <= average;
        }
        return false;
    }

    protected boolean diConfirms(int i, int side) {
        //check if the DI value okay
        Indicateur indicator = ContexteBourse.getIndicateurFactory().getIndicateur("DI");
        // A fresh parameter set holds only n and a period of lookback / 2, which is 14.
        Parametres params = new Parametres();
        params.setInt("n", i);
        params.setInt("Periode", lookback / 2);
        double value = indicator.evaluate(i, params);
        // A NaN DI reading never confirms.
        if (Double.isNaN(value)) {
            return false;
        }
        // With seuilDI 2, a long needs a DI of at least 2 and a short needs at most -2.
        if (side == TradeSignal.SIDE_LONG) {
            return value >= diThreshold;

        } else if (side == TradeSignal.SIDE_SHORT) {
            return value <= -diThreshold;
        }
        return false;
    }

    protected double movingAverage(int i, int period) {
        TickPriceSeries tickPrices = new TickPriceSeries(
            ContexteEvaluation.getInstance().getTickAccess()::tickFromEnd
        );
        SimpleMovingAverage average = new SimpleMovingAverage(tickPrices, period);
        return average.setForward().valueAt(i);
    }

    /**
     * Shifts a value that sits on a whole number, or within 0.000001 above it, by half a unit:
     * 122.0 becomes 122.5 while 121.5 stays. A value just below a whole number is left as is.
     */
    protected double nudgeUp(double value) {
        if (Math.abs(value - Math.floor(value)) < 0.000001) {

            return value + 0.5;
        } else {
            return value;
        }
    }

    protected double nudgeDown(double value) {
        if (Math.abs(value - Math.floor(value)) < 0.000001) {
            return value - 0.5;
        } else {
            return value;
        }
    }
}
