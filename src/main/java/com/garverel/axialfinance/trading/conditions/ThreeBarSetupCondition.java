/*
 * Abstract base for a three-bar entry setup; subclasses supply the side through getDirection and
 * the entry trigger through isEntryTrigger. Each evaluate call reloads a cached TradeSignal stored
 * under the condition's name in the shared evaluation context. With no FIXED signal, it looks for
 * a new setup and caches a FIXED one. With a FIXED signal, it watches the next three bars for the
 * entry price, replacing the signal with ORDER or INVALID. highestHigh and lowestLow are filled by
 * isSetupValid and then read by isRiskOk and applyStops.
 */
package com.garverel.axialfinance.trading.conditions;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.axialfinance.trading.signal.Condition;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.commun.indicators.TickPriceSeries;
import com.garverel.commun.indicators.averages.SimpleMovingAverage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Three-bar setup condition.
 *
 * <p>
 * When the entry trigger and the three-bar setup both hold, a FIXED signal is
 * stored in the evaluation cache. During the three following bars, an ORDER
 * signal is issued once the entry price is reached without the stop being hit;
 * otherwise the signal is invalidated. Entry and stop are placed 1.5 points
 * beyond the setup extremes.
 * </p>
 *
 * <p>The parameters are :</p>
 * <ul>
 *      <li>n : current bar offset from the end of ticks</li>
 *      <li>pRetr : number of bars over which the setup's first bar must be the extreme (default 15)</li>
 *      <li>minRetr : passed to the entry trigger (default 15)</li>
 *      <li>hMax3B : maximum High - Low range of the three bars (default 15)</li>
 *      <li>hMin3BMM : minimum distance between the three bars and the moving average (default 6)</li>
 * </ul>
 */
public abstract class ThreeBarSetupCondition extends Condition {
    protected Logger logger;
    protected boolean _enabled = true;
    /**
     * Reset and reloaded from the cache at the start of every evaluate call; checkOrder and the
     * price checks read it.
     */
    private TradeSignal _signal;

    /**
     * Extremes of the three setup bars. They persist on the instance, so later ORDER or INVALID
     * signals are priced from the values left by the last setup check.
     */
    protected double highestHigh;
    protected double lowestLow;

    protected static String retrParamName = "pRetr";
    protected static String minRetrParamName = "minRetr";
    protected static String maxHighParamName = "hMax3B";
    protected static String minHighParamName = "hMin3BMM";

    protected static int lookback = 28; // period of the moving average
    protected static double threshold = 2d;
    protected static int window = 45;

    public ThreeBarSetupCondition() {
        logger = Logger.getLogger(getClass().getName());
    }

    @Override
    public int getKind() {
        return 0;
    }

    public boolean isRepeatable() {
        return false;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber((double) 0);
        Parameter retr = new Parameter(retrParamName, ParamType.INT);
        retr.setKey(retrParamName);
        retr.setNumber((double) 15);
        retr.setVisible(true);
        Parameter minRetr = new Parameter(minRetrParamName, ParamType.INT);
        minRetr.setKey(minRetrParamName);
        minRetr.setNumber((double) 15);
        minRetr.setVisible(true);
        Parameter max3BHighParam = new Parameter(maxHighParamName, ParamType.DOUBLE);
        max3BHighParam.setKey(maxHighParamName);
        max3BHighParam.setNumber(15d);
        max3BHighParam.setVisible(false);
        Parameter min3BHighParam = new Parameter(minHighParamName, ParamType.INT);
        min3BHighParam.setKey(minHighParamName);
        min3BHighParam.setNumber(6d);
        min3BHighParam.setVisible(true);

        return new Parameter[]{n, retr, minRetr, max3BHighParam, min3BHighParam};
    }

    protected abstract int getDirection();

    @SuppressWarnings("unchecked")
    @Override
    public boolean evaluate(Parametres params) {
        int n = params.getInt("n");
        int retrIndex = params.getInt(retrParamName);
        double minRetrIndex = params.getDouble(minRetrParamName);
        double max3BHigh = params.getDouble(maxHighParamName);
        int min3BHigh = params.getInt(minHighParamName);

        // The cache is keyed by getName(), so each named condition keeps its own pending signal
        // across bars. A missing cache simply means there is no pending signal.
        Map<String, Object> entryCache = ContexteEvaluation.getInstance().getCache(this.getName());
        this._signal = null;

        if (entryCache != null) {
            _signal = (TradeSignal) entryCache.get("SignalEvent");
        }
        // Only a FIXED signal is still pending. A cached ORDER or INVALID signal is dropped so
        // that this bar can search for a new setup.
        if (_signal != null && _signal.getStatus() != TradeSignal.SignalStatus.FIXED) {
            _signal = null;
        }

        if (_signal == null) {
            // A new signal needs both the entry trigger and a valid three-bar setup
            if (isEntryTrigger(n + 2, retrIndex, minRetrIndex)
                    && isSetupValid(n, getDirection(), retrIndex, max3BHigh, min3BHigh))
            {
                // Reached only when the trigger holds at n + 2, the oldest of the setup bars at n
                // + 2, n + 1 and n. isSetupValid has just set the extremes that createSignal uses
                // for the entry and the stop.
                _signal = createSignal(n, getDirection(), TradeSignal.SignalStatus.FIXED);
                if (this.getResults() != null)
                    this.getResults().add(_signal);
                // A fresh map is registered under this name, with the FIXED signal as its only
                // entry.
                Map<String, Object> tempCache = new HashMap<String, Object>();
                ContexteEvaluation.getInstance().addCache(this.getName(), tempCache);
                tempCache.put("SignalEvent", _signal);
            }
        } else {

            // Counts periods from the signal's bar to the bar at n, using the stock and
            // periodicity from the context. The result is -1 when no tick exists at n. Neither
            // branch below acts on -1 or 0, so the signal stays FIXED in that case.
            int ts = barsSince(n, _signal.getTick().getDate());

            // Signal will expire after 3 bars
            if (ts == 1 || ts == 2 || ts == 3) {
                // For example, a signal fixed on bar t is checked on bars t+1, t+2 and t+3. On
                // t+4, ts is 4 and the signal is replaced by INVALID.
                return checkOrder(n, getDirection());
            } else if (ts > 3) {
                _signal = createSignal(n, getDirection(), TradeSignal.SignalStatus.INVALID);
                if (this.getResults() != null)
                    this.getResults().add(_signal);

                // The INVALID signal left in the cache is discarded by the FIXED check on the next
                // call, which frees the search for a new setup.
                ContexteEvaluation.getInstance().getCache(this.getName()).clear();
                ContexteEvaluation.getInstance().getCache(this.getName()).put("SignalEvent", _signal);
            }
        }
        // This is reached on every path except an ORDER created in checkOrder, including the bar
        // where a FIXED signal is first stored.
        return false;
    }

    private boolean checkOrder(int n, int direction) {
        // getIndex holds the direction set by createSignal, so a cached signal for the other side
        // is ignored.
        if (_signal != null && _signal.getIndex() == direction) {
            boolean stop = isStopHit(n, direction);
            boolean target = isTargetHit(n, getDirection());
            // If the entry and the stop are both reached on the same bar, the stop wins and the
            // signal becomes INVALID. If neither is reached, nothing changes and the FIXED signal
            // waits for the next bar.
            if (target && !stop) {
                _signal = createSignal(n, direction, TradeSignal.SignalStatus.ORDER);
                if (this.getResults() != null)
                    this.getResults().add(_signal);

                ContexteEvaluation.getInstance().getCache(this.getName()).clear();
                ContexteEvaluation.getInstance().getCache(this.getName()).put("SignalEvent", _signal);
                return true;
            } else if (stop) {
                _signal = createSignal(n, direction, TradeSignal.SignalStatus.INVALID);
                if (this.getResults() != null)
                    this.getResults().add(_signal);

                ContexteEvaluation.getInstance().getCache(this.getName()).clear();
                ContexteEvaluation.getInstance().getCache(this.getName()).put("SignalEvent", _signal);
            }
        }
        return false;
    }

    private boolean isTargetHit(int n, int direction) {
        Tick tick = ContexteEvaluation.getInstance().getTickAccess().tickFromEnd(n);
        // A long fills when the bar's high reaches the entry price, and a short when its low
        // reaches it; both tests are inclusive.
        if (direction == TradeSignal.SIDE_LONG)
            return tick.getHigh() >= _signal.getPrice();
        else if (direction == TradeSignal.SIDE_SHORT)
            return tick.getLow() <= _signal.getPrice();
        return false;
    }

    private boolean isStopHit(int n, int direction) {
        Tick tick = ContexteEvaluation.getInstance().getTickAccess().tickFromEnd(n);
        // The stop needs a strict crossing, so a low exactly at a long stop does not count. A
        // direction that is neither side returns true, which checkOrder treats as a stop.
        if (direction == TradeSignal.SIDE_LONG)
            return tick.getLow() < _signal.getStopLoss();
        else if (direction == TradeSignal.SIDE_SHORT)
            return tick.getHigh() > _signal.getStopLoss();
        return true;
    }

    private boolean isSetupValid(int n, int direction, int retrIndex, double max3BHigh, int min3BHigh) {
        TickLookup tickAccess = ContexteEvaluation.getInstance().getTickAccess();
        Tick currentTick = tickAccess.tickFromEnd(n);
        Tick previousTick = tickAccess.tickFromEnd(n + 1);
        Tick olderTrend = tickAccess.tickFromEnd(n + 2);

        // The oldest setup bar must be the extreme of the pRetr bars ending at it. If it is not,
        // the method returns before the extremes are updated.
        boolean lastOfExtCorr = isLeadingExtreme(n + 2, direction, retrIndex);
        if (!lastOfExtCorr) return false;

        highestHigh = Math.max(currentTick.getHigh(), Math.max(previousTick.getHigh(), olderTrend.getHigh()));
        lowestLow = Math.min(currentTick.getLow(), Math.min(previousTick.getLow(), olderTrend.getLow()));
        // For example, highs 105, 104 and 103 with lows 98, 99 and 100 give a range of 105 - 98 =
        // 7, which is within the default 15.
        boolean maxHighIndex = (highestHigh - lowestLow) <= max3BHigh;

        boolean lastOfExtTrend = false;
        // For a long, neither later bar may undercut the oldest bar's low. For a short, neither
        // may exceed its high.
        if (direction == TradeSignal.SIDE_LONG)
            lastOfExtTrend = (previousTick.getLow() >= olderTrend.getLow() && currentTick.getLow() >= olderTrend.getLow());
        else if (direction == TradeSignal.SIDE_SHORT)
            lastOfExtTrend = (previousTick.getHigh() <= olderTrend.getHigh() && currentTick.getHigh() <= olderTrend.getHigh());

        boolean isRiskValid = isRiskOk(n, direction, min3BHigh);

        return lastOfExtTrend && maxHighIndex && isRiskValid;
    }

    // True when the bar at n is the extreme (high for short, low for long) of the retrIndex bars before it
    private boolean isLeadingExtreme(int n, int direction, int retrIndex) {
        TickLookup tickAccess = ContexteEvaluation.getInstance().getTickAccess();
        if (direction == TradeSignal.SIDE_SHORT) {
            double high = tickAccess.tickFromEnd(n).getHigh();
            // Checks offsets n + 1 to n + retrIndex - 1, which is 14 bars with the default 15.
            // Missing ticks are skipped and ties pass, and a retrIndex of 1 or less accepts the
            // bar outright.
            for (int i = 1; i < retrIndex; i++) {
                Tick friend = tickAccess.tickFromEnd(n + i);
                if (friend != null && friend.getHigh() > high) {
                    return false;
                }
            }
            return true;
        } else if (direction == TradeSignal.SIDE_LONG) {
            double low = tickAccess.tickFromEnd(n).getLow();
            for (int i = 1; i < retrIndex; i++) {
                Tick friend = tickAccess.tickFromEnd(n + i);
                if (friend != null && friend.getLow() < low) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    protected abstract boolean isEntryTrigger(int n, int retrIndex, double minRetrIndex);

    private int barsSince(int currentIndex, Date before) {
        Tick beforeTick = ContexteEvaluation.getInstance().getTickAccess().tickFromEnd(currentIndex);
        return (beforeTick != null)
                ? (int) DateHelper.countPeriods(ContexteEvaluation.getInstance().getStock(), before, beforeTick.getDate(),
                ContexteEvaluation.getInstance().getPeriodicite())
                : -1;
    }

    /**
     * The average is taken at the newest setup bar over lookback bars. For a long with highestHigh
     * 100 and distance 6, an average of 107 passes and 105 fails. For a short, lowestLow minus the
     * distance must be at or above the average.
     */
    private boolean isRiskOk(int n, int direction, double max3BHigh) {
        double sma = movingAverage(n, lookback);
        if (direction == TradeSignal.SIDE_LONG)
            return (highestHigh + max3BHigh) <= sma;
        if (direction == TradeSignal.SIDE_SHORT)
            return (lowestLow - max3BHigh) >= sma;
        return false;
    }

    protected double movingAverage(int currentIndex, int period) {
        TickPriceSeries tickPriceSeries = new TickPriceSeries(ContexteEvaluation.getInstance().getTickAccess()::tickFromEnd);
        return new SimpleMovingAverage(tickPriceSeries, period).setForward().valueAt(currentIndex);
    }

    private TradeSignal createSignal(int n, int direction, TradeSignal.SignalStatus status) {
        TradeSignal sig = new TradeSignal();
        sig.setLabel(TradeSignal.SIGNAL_CODE_A);
        sig.setIndex(direction);
        sig.setStatus(status);
        // The stored tick's date is the start from which barsSince counts the three-bar window.
        sig.setTick(ContexteEvaluation.getInstance().getTickAccess().tickFromEnd(n));
        sig.setQuantity(ContexteEvaluation.getInstance().getIndiceRelatif());

        applyStops(sig, direction);
        return sig;
    }

    private void applyStops(TradeSignal sig, int direction) {
        if (direction == TradeSignal.SIDE_LONG) {
            // For a long with highestHigh 101.0 and lowestLow 96.3, the entry is 102.5 and the
            // stop is 94.8. With highestHigh 100.5, the sum 102.0 is whole, so the entry becomes
            // 102.5.
            sig.setPrice(roundUpHalf(highestHigh + 1.5));
            sig.setStopLoss(roundDownHalf(lowestLow - 1.5));
        } else if (direction == TradeSignal.SIDE_SHORT) {
            double entry = lowestLow - 1.5;
            sig.setPrice(roundDownHalf(entry));
            sig.setStopLoss(roundUpHalf(highestHigh + 1.5));
        }
    }

    // Moves a whole-number price half a point up
    private double roundUpHalf(double value) {
        // Values within 1e-6 above a whole number count as whole. A value just below one, such as
        // 101.9999999, is left unchanged.
        if (Math.abs(value - Math.floor(value)) < 1e-6) {
            return value + 0.5;
        }
        return value;
    }

    // Moves a whole-number price half a point down
    private double roundDownHalf(double value) {
        if (Math.abs(value - Math.floor(value)) < 1e-6) {
            return value - 0.5;
        }
        return value;
    }
}
