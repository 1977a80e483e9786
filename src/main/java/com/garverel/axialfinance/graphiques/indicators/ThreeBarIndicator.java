/*
 * Detects three-bar setups after a directional break and moves each resulting trade signal through
 * a chain of statuses: PRE_FIXED, then FIXED or CANCELLED, then ORDER or INVALID. calculateFrom
 * first derives price thresholds and an offset from the chart's reference tick. It then rebuilds
 * the +DM, -DM and true-range buffers and stores DI+ minus DI- in the ticks series, which
 * calculateBar later reads to confirm signals. calculateBar walks the bars in order, records a
 * moving average and a pattern code for each bar, and lets the last entry in the signals list
 * decide what the current bar may do. The swing range and active order fields carry state from one
 * bar to the next, so the bars must be processed in ascending order.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.PriceUtils;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.SegmentType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Three-bar setup indicator (DMM). After a directional gap over the lookback range,
 * a narrow three-bar setup creates a pre-fixed signal. The signal is fixed once the
 * close is confirmed against the moving average and by the DI+ minus DI- difference,
 * then it is either triggered as an order or invalidated.
 */
public class ThreeBarIndicator extends BarSignalIndicator {
    /**
     * Maximum number of periods, counted by DateHelper from the pre-fixed signal's bar, that a
     * setup may wait for confirmation before it is cancelled.
     */
    private static int maxHoldDays = 50;
    /**
     * Parameter keys for the hidden maximum range and the DI threshold; calculateFrom reads the
     * values back under these same keys.
     */
    private static String maxStabKey = "hMaxStab";
    private static String diThresholdKey = "seuilDI";
    /**
     * High and low of the setup bars. setSwingRange sets them when a setup is found, and
     * extendSwingRange widens them bar by bar while the signal waits. resolveDirection derives
     * price and stop from them.
     */
    private double swingHigh;
    private double swingLow;
    private double diThreshold;
    /**
     * Last entry of signals at the current bar, reset on each iteration of calculateBar; the
     * helper checks read its price and stop.
     */
    private TradeSignal activeOrder;
    /**
     * Per-bar directional movement buffers, addressed at tick index plus 2 * warmupOffset and
     * padded with nulls by resizeBuffers; a null marks a value that could not be computed.
     */
    private List<Double> plusDm = new ArrayList<Double>();
    private List<Double> minusDm = new ArrayList<Double>();
    private List<Double> trueRange = new ArrayList<Double>();
    private List<Double> smoothedPlusDm = new ArrayList<Double>();
    private List<Double> smoothedMinusDm = new ArrayList<Double>();
    private List<Double> smoothedTrueRange = new ArrayList<Double>();
    /**
     * Shifts every buffer index by twice its value; at 0, buffer positions equal tick indices.
     */
    private int warmupOffset = 0;

    /**
     * Creates the indicator with its line styles.
     */
    public ThreeBarIndicator() {
        super();
        code = "DMM";
        // The signals list is the only drawn series; the line styles are cached at construction.
        this.seriesData = new List[]{this.signals};
        this.lineStyles = this.getLineStyles();
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[]{new LineStyle(Messages.getLocalizedString("word.style"), ChartType.TROIS_BOUGIES,
                this.getDefaultColor(), 1.0f, LineStyle.DASH0)};
    }

    @Override
    public ChartType[] getLineTypes(int serie) {
        return new ChartType[]{ChartType.TROIS_BOUGIES};
    }

    /**
     * The parameters are:
     * 1. number of periods (INT)
     * 2. minimum retracement (INT)
     * 3. maximum stabilisation range (DOUBLE, hidden)
     * 4. DI threshold (DOUBLE)
     */
    @Override
    public Parameter[] getParameters() {
        Parameter p1 = new Parameter("param1", ParamType.INT);
        p1.setKey(periodParam);
        p1.setNumber(30d);
        p1.setVisible(true);
        Parameter p2 = new Parameter("param2", ParamType.INT);
        p2.setKey(minRetrParam);
        p2.setNumber(5d);
        p2.setVisible(true);
        // Hidden from the user, but calculateFrom still reads it as the limit on the setup and
        // swing range.
        Parameter p4 = new Parameter("param4", ParamType.DOUBLE);
        p4.setKey(maxStabKey);
        p4.setNumber(30d);
        p4.setVisible(false);
        Parameter p6 = new Parameter("param6", ParamType.DOUBLE);
        p6.setKey(diThresholdKey);
        p6.setStep(0.1);
        p6.setNumber(2d);
        p6.setVisible(true);
        return new Parameter[]{p1, p2, p4, p6};
    }

    /**
     * Computes the signals from the given index.
     *
     * @param chart
     *            the chart to find the signals from
     * @param parameters
     *            the list of parameters for the indicator.
     * @param startInd
     *            index where the calculation starts
     */
    @Override
    public void calculateFrom(ChartPanel chart, Parametres parameters, int startInd) {
        this.chart = chart;
        this.priceData = chart.getTicks();
        /* get the parameters */
        int movingAveragePeriod = parameters.getInt(periodParam);
        double refPrice;
        double maxDistRetractWithMA;
        Tick refTick = chart.getTicks().getReferenceTick(chart.getPeriodicite());
        // With a reference tick, both thresholds are scaled through adjustForSegment using its
        // close, and the forex offset is seven price ticks of that close. Without one, the raw
        // parameter values and a fixed 1.5 offset are used.
        if (refTick != null) {
            refPrice = adjustForSegment(chart.getStock(), refTick.getClose(),
                    parameters.getDouble(minRetrParam));
            maxDistRetractWithMA = adjustForSegment(chart.getStock(),
                    refTick.getClose(), parameters.getDouble(maxStabKey));
            if (chart.getStock().isType(SegmentType.FRX)) {
                this.pipSize = PriceUtils.tickSize(refTick.getClose()) * 7;
            } else {
                this.pipSize = 1.5;
            }
        } else {
            refPrice = parameters.getDouble(minRetrParam);
            maxDistRetractWithMA = parameters.getDouble(maxStabKey);
            this.pipSize = 1.5;
        }
        diThreshold = parameters.getDouble(diThresholdKey);
        /* build up the points */
        this.resetTicks();
        this.resize(this.referencePrices);
        this.resize(this.signalHistory);
        // A full recompute starts from an empty signal list; an incremental one keeps earlier
        // signals, so the last of them still drives the state machine.
        if (startInd == 0) {
            this.signals.clear();
        }
        // The DI difference must be in the ticks series before calculateBar runs, because
        // isDiConfirmed reads it. The smoothing period is half of the lookback field, not the
        // period parameter.
        this.updateIndicators(lookback / 2, startInd);
        // refPrice becomes the minimum range that detectPattern requires, and maxDistRetractWithMA
        // the widest setup and swing range allowed.
        this.calculateBar(startInd, movingAveragePeriod, refPrice, maxDistRetractWithMA, 0.0);
    }

    /**
     * For each bar: detects a setup, confirms or cancels a pre-fixed signal,
     * and triggers or invalidates a fixed one.
     */
    @Override
    protected void calculateBar(int startInd, int movingAveragePeriod, double maxDistRetractPrice,
                                double maxDistRetractWithMA, double pointsRatio) {
        for (int i = startInd; i < this.priceData.size(); ++i) {
            Tick tick = this.priceData.getTick(i);
            if (tick != null) {
                // The moving average and the pattern code are stored for every non-null bar before
                // the state is read, so the pattern two bars back is already available below.
                this.referencePrices.set(i, this.getMovingAverage(i, lookback));
                int signal = this.detectPattern(i, movingAveragePeriod, maxDistRetractPrice);
                this.signalHistory.set(i, signal);
            }
            // Only the last signal's status matters. PRE_FIXED means waiting for confirmation,
            // FIXED means waiting for entry or stop, and any other status or an empty list lets a
            // new setup start.
            boolean lastOrderIsPreparing = false;
            boolean lastOrderIsEntering = false;
            this.activeOrder = null;
            if (!this.signals.isEmpty()) {
                this.activeOrder = this.signals.get(this.signals.size() - 1);
                if (this.activeOrder.getStatus() == TradeSignal.SignalStatus.PRE_FIXED) {
                    lastOrderIsPreparing = true;
                } else if (this.activeOrder.getStatus() == TradeSignal.SignalStatus.FIXED) {
                    lastOrderIsEntering = true;
                }
            }
            if (signalHistory.size() > i - 2) { // signal's history
                // is
                // available
                if (!lastOrderIsPreparing && !lastOrderIsEntering) {
                    if (i > 3) {
                        // The pattern is read at i - 2, the first of the three bars i - 2, i - 1
                        // and i. Code 1, an upward break, leads to a short setup, and -1 leads to
                        // a long one, as the branches below show.
                        int signal = this.signalHistory.get(i - 2);
                        boolean descDetected = signal == -1;
                        boolean ascDetected = signal == 1;
                        if (ascDetected) {
                            boolean setup = this.isSetup(i, TradeSignal.SIDE_SHORT, movingAveragePeriod, maxDistRetractWithMA);
                            if (setup) {
                                // The swing range is set before resolveDirection, which copies
                                // swingHigh and swingLow into the pre-fixed signal's price and
                                // stop.
                                this.setSwingRange(i);
                                TradeSignal s1 = this.resolveDirection(i, TradeSignal.SIDE_SHORT, TradeSignal.SignalStatus.PRE_FIXED);
                                this.signals.add(s1);
                            }
                        } else if (descDetected) {
                            boolean setup = this.isSetup(i, TradeSignal.SIDE_LONG, movingAveragePeriod, maxDistRetractWithMA);
                            if (setup) {
                                this.setSwingRange(i);
                                TradeSignal s1 = this.resolveDirection(i, TradeSignal.SIDE_LONG, TradeSignal.SignalStatus.PRE_FIXED);
                                this.signals.add(s1);
                            }
                        }
                    }
                } else if (lastOrderIsPreparing) { // on a un ordre d'entree dont
                    // on
                    // cherche a confirmer
                    // l'excecution
                    int barsSinceEntry = this.getBarsSinceEntry(i);
                    // resolveDirection stores the side in the signal's index field, so it is read
                    // back from there.
                    int side = this.activeOrder.getIndex();
                    boolean confirmationTooLong = barsSinceEntry >= maxHoldDays;
                    if (!confirmationTooLong) {
                        // The existing pre-fixed signal is updated in place, so its price and stop
                        // follow the widened range.
                        this.extendSwingRange(i);
                        this.activeOrder.setPrice(swingHigh);
                        this.activeOrder.setStopLoss(swingLow);
                        // A range wider than the limit cancels the setup; for example, a limit of
                        // 30 and a swing from 85 to 120 give 35, so a CANCELLED signal is added.
                        boolean swingPipSizeTooHigh = this.swingHigh - this.swingLow > maxDistRetractWithMA;
                        if (swingPipSizeTooHigh) { // ordre invalide
                            TradeSignal s1 = this.resolveDirection(i, side, TradeSignal.SignalStatus.CANCELLED);
                            this.signals.add(s1);
                        } else if (this.activeOrder.getStatus() == TradeSignal.SignalStatus.PRE_FIXED) {
                            // Both the close against the moving average and the DI difference must
                            // agree with the side on this same bar.
                            boolean closeConfirmed = this.isCloseConfirmed(i, side);
                            boolean di1Confirmed = this.isDiConfirmed(i, side);
                            boolean order = closeConfirmed && di1Confirmed;
                            if (order) {
                                // The FIXED signal is appended as a new entry, so on the next bar
                                // the state becomes entering.
                                TradeSignal s1 = this.resolveDirection(i, side, TradeSignal.SignalStatus.FIXED);
                                this.signals.add(s1);
                                if (startInd > 0 || i == priceData.size()) {
                                    startFixationCountdown();
                                }
                            }
                        }
                    } else { // Trop long à confirmer le premier swing.
                        // Reached once barsSinceEntry is 50 or more.
                        TradeSignal s1 = this.resolveDirection(i, side, TradeSignal.SignalStatus.CANCELLED);
                        this.signals.add(s1);
                    }
                } else if (lastOrderIsEntering) {
                    // ordre fixé : déclenchement ou invalidation
                    triggerOrder(i, this.activeOrder.getIndex());
                }
            }
        }
    }

    /**
     * The stop test wins, so a bar that crosses both the entry and the stop is marked INVALID, not
     * ORDER. A bar that crosses neither adds nothing.
     */
    private void triggerOrder(int i, int side) {
        boolean invalidated = this.isInvalidated(i, side);
        boolean trigger = this.isEntryTriggered(i, side) && !invalidated;
        if (trigger) {
            TradeSignal s1 = this.resolveDirection(i, side, TradeSignal.SignalStatus.ORDER);
            this.signals.add(s1);
        } else if (invalidated) { // invalidated
            TradeSignal s1 = this.resolveDirection(i, side, TradeSignal.SignalStatus.INVALID);
            this.signals.add(s1);
        }
    }

    /**
     * Checks whether the tick at the given index reached the entry price
     * of the active order.
     *
     * @param i    the tick index
     * @param side the signal side
     * @return entry is triggered
     */
    private boolean isEntryTriggered(int i, int side) {
        // Entry triggers on an intrabar touch: the high reaching the price for a long, the low
        // reaching it for a short.
        Tick tick = this.priceData.getTick(i);
        boolean entryTriggered = false;
        if (this.activeOrder != null) {
            if (side == TradeSignal.SIDE_LONG) {
                entryTriggered = tick.getHigh() >= this.activeOrder.getPrice();
            } else if (side == TradeSignal.SIDE_SHORT) {
                entryTriggered = tick.getLow() <= this.activeOrder.getPrice();
            }
        }
        return entryTriggered;
    }

    /**
     * True when the bar breaks the stop strictly: low below it for a long, high above it for a
     * short. False when there is no active order.
     */
    private boolean isInvalidated(int i, int side) {
        Tick tick = this.priceData.getTick(i);
        boolean invalidated = false;
        if (this.activeOrder != null) {
            if (side == TradeSignal.SIDE_LONG) {
                invalidated = tick.getLow() < this.activeOrder.getStopLoss();
            } else if (side == TradeSignal.SIDE_SHORT) {
                invalidated = tick.getHigh() > this.activeOrder.getStopLoss();
            }
        }
        return invalidated;
    }

    /**
     * Sets the range to the highest high and lowest low of bars i - 2 to i; below index 2 the
     * previous range is kept.
     */
    private void setSwingRange(int i) {
        if (i < 2) {
            return;
        }
        Tick i1 = this.priceData.getTick(i);
        Tick i2 = this.priceData.getTick(i - 1);
        Tick i3 = this.priceData.getTick(i - 2);
        this.swingHigh = Math.max(i1.getHigh(), Math.max(i2.getHigh(), i3.getHigh()));
        this.swingLow = Math.min(i1.getLow(), Math.min(i2.getLow(), i3.getLow()));
    }

    /**
     * Widens the range with bar i only; it never narrows.
     */
    private void extendSwingRange(int i) {
        Tick i1 = this.priceData.getTick(i);
        this.swingHigh = Math.max(this.swingHigh, i1.getHigh());
        this.swingLow = Math.min(this.swingLow, i1.getLow());
    }

    /**
     * The average uses the lookback field, the same one stored in referencePrices.
     */
    private boolean isCloseConfirmed(int i, int side) {
        double movingAverage = this.getMovingAverage(i, lookback);
        Tick tick = this.priceData.getTick(i);
        boolean confirmed = false;
        if (side == TradeSignal.SIDE_LONG) {
            confirmed = tick.getClose() >= movingAverage;
        } else if (side == TradeSignal.SIDE_SHORT) {
            confirmed = tick.getClose() <= movingAverage;
        }
        return confirmed;
    }

    /**
     * Example with threshold 2: a difference of 2.5 confirms a long, -2.5 confirms a short, and 1
     * confirms neither; NaN confirms nothing.
     */
    private boolean isDiConfirmed(int i, int side) {
        double pointsDI = this.getDiValue(i);
        boolean confirmed = false;
        if (!Double.isNaN(pointsDI)) {
            if (side == TradeSignal.SIDE_LONG) {
                confirmed = pointsDI >= this.diThreshold;
            } else if (side == TradeSignal.SIDE_SHORT) {
                confirmed = pointsDI <= -this.diThreshold;
            }
        }
        return confirmed;
    }

    /**
     * <p>Checks whether the three bars ending at the given index form a setup.</p>
     *
     * @param i                        the index of the last bar
     * @param side                     the signal side
     * @param movingAveragePeriod      the number of periods
     * @param maxDistanceRetractPivot2 the maximum range of the three bars
     * @return true if the peak check passes, the three bars are narrow enough
     * and the last two bars stay on the side of the first one
     */
    private boolean isSetup(int i, int side, int movingAveragePeriod, double maxDistanceRetractPivot2) {
        Tick i1 = this.priceData.getTick(i);
        Tick i2 = this.priceData.getTick(i - 1);
        Tick i3 = this.priceData.getTick(i - 2);
        boolean setupReady = false;
        // The peak check on the first bar comes first; the range and shape tests run only when it
        // passes.
        setupReady = this.isPeakOver(i - 2, side, movingAveragePeriod);
        if (setupReady) {
            this.lowWatermark = Math.max(i1.getHigh(), Math.max(i2.getHigh(), i3.getHigh()));
            this.highWatermark = Math.min(i1.getLow(), Math.min(i2.getLow(), i3.getLow()));
            // Example: highs 10, 9.5, 9.8 and lows 9, 9.2, 9.1 give 10 - 9 = 1, within a limit of
            // 30. For a short, the later highs 9.5 and 9.8 stay at or under 10, so the setup
            // holds.
            boolean scopeCut = this.lowWatermark - this.highWatermark <= maxDistanceRetractPivot2;
            if (side == TradeSignal.SIDE_LONG) {
                setupReady = i2.getLow() >= i3.getLow() && i1.getLow() >= i3.getLow();
            } else if (side == TradeSignal.SIDE_SHORT) {
                setupReady = i2.getHigh() <= i3.getHigh() && i1.getHigh() <= i3.getHigh();
            }
            setupReady = setupReady && scopeCut;
        }
        return setupReady;
    }

    @Override
    protected TradeSignal resolveDirection(int i, int side, TradeSignal.SignalStatus status) {
        // The side goes into the index field and the bar index into the quantity field;
        // calculateBar reads the side back from the index.
        TradeSignal signal = new TradeSignal();
        signal.setLabel(TradeSignal.SIGNAL_CODE_B);
        signal.setIndex(side);
        signal.setStatus(status);
        signal.setTick(this.priceData.getTick(i));
        signal.setQuantity(i);
        // A FIXED signal puts entry and stop one offset beyond the swing range. For example, a
        // swing from 98 to 100 with offset 1.5 gives a long entry at 101.5 and a stop at 96.5,
        // before non-forex prices pass through nudgeUp or nudgeDown. PRE_FIXED copies the bare
        // range, and other statuses get no price or stop.
        if (status == TradeSignal.SignalStatus.FIXED) {
            if (side == TradeSignal.SIDE_LONG) {
                if (this.chart.getStock().isType(SegmentType.FRX)) {
                    signal.setPrice(this.swingHigh + this.pipSize);
                    signal.setStopLoss(this.swingLow - this.pipSize);
                } else {
                    signal.setPrice(nudgeUp(this.swingHigh + this.pipSize));
                    signal.setStopLoss(nudgeDown(this.swingLow - this.pipSize));
                }
            } else if (side == TradeSignal.SIDE_SHORT) {
                if (this.chart.getStock().isType(SegmentType.FRX)) {
                    signal.setPrice(this.swingLow - this.pipSize);
                    signal.setStopLoss(this.swingHigh + this.pipSize);
                } else {
                    signal.setPrice(nudgeDown(this.swingLow - this.pipSize));
                    signal.setStopLoss(nudgeUp(this.swingHigh + this.pipSize));
                }
            }
        } else if (status == TradeSignal.SignalStatus.PRE_FIXED) {
            signal.setPrice(swingHigh);
            signal.setStopLoss(swingLow);
        }
        return signal;
    }

    /**
     * Reads DI+ minus DI- from the ticks series; returns NaN when the index is past the end or the
     * stored value is null.
     */
    protected double getDiValue(int index) {
        double pointsDiPlus = Double.NaN;
        if (index < this.ticks.size()) {
            Double di = (Double) this.ticks.get(index);
            if (di != null) {
                pointsDiPlus = di;
            }
        } else {
            logger.info(".... pas de di dans values à cet indice " + index);
        }
        return pointsDiPlus;
    }

    /**
     * Scans the signals from the newest for the latest PRE_FIXED one and counts periods from its
     * bar to bar i; returns -1 when there is none.
     */
    private int getBarsSinceEntry(int i) {
        int barsSinceEntry = -1;
        if (!this.signals.isEmpty()) {
            for (int j = this.signals.size() - 1; j >= 0; j--) {
                TradeSignal signal = this.signals.get(j);
                if (signal.getStatus() == TradeSignal.SignalStatus.PRE_FIXED) {
                    Date enterDate = signal.getTick().getDate();
                    Date currentDate = this.priceData.getTick(i).getDate();
                    barsSinceEntry = (int) DateHelper.countPeriods(this.chart.getStock(), enterDate, currentDate,
                            chart.getPeriodicite());
                    break;
                }
            }
        }
        return barsSinceEntry;
    }

    @Override
    protected int detectPattern(int i, int lookback, double gap) {
        double maxMax = Double.MIN_VALUE;
        double minMin = Double.MAX_VALUE;
        // Collects the highest high and lowest low over the lookback bars ending at i, skipping
        // null bars.
        for (int j = 0; j < lookback; j++) {
            Tick tick = this.priceData.getTick(i - j);
            if (tick != null) {
                maxMax = Math.max(maxMax, tick.getHigh());
                minMin = Math.min(minMin, tick.getLow());
            }
        }
        // The window's first bar is compared with bar i. A low above that bar's high gives 1, and
        // a high below its low gives -1, in both cases only when the window's range reaches gap.
        // Example: lookback 30, gap 5, first high 50, current low 52 and window range 10 return 1.
        Tick previous = this.priceData.getTick(i - lookback + 1);
        Tick tick = this.priceData.getTick(i);
        if (previous != null && tick != null) {
            boolean gapped = maxMax - minMin >= gap;
            // upward gap over the lookback range
            if (gapped && tick.getLow() > previous.getHigh()) {
                return 1;
            }
            // spot the opposite sequence
            if (gapped && tick.getHigh() < previous.getLow()) {
                return -1;
            }
        }
        // A null bar at either end, too small a range or no break returns 0.
        return 0;
    }


    /**
     * Recomputes the directional movement lists and the DI difference.
     *
     * @param lookback the smoothing period
     * @param from     the first index to compute
     */
    private void updateIndicators(int lookback, int from) {
        // Order matters: the buffers must be sized before any set, the raw moves come before their
        // smoothing, and the DI difference reads the smoothed values.
        this.resizeBuffers(from);
        this.resetTicks();
        this.computeDirectionalMoves(from);
        this.smoothIndicators(lookback, from);
        this.updateDiDifference(from);
    }

    /**
     * Stores DI+ minus DI- at each index; null where it cannot be computed.
     *
     * @param startInd the first index to compute
     */
    private void updateDiDifference(int startInd) {
        for (int i = startInd; i < this.priceData.size(); ++i) {
            try {
                // Unboxing a null smoothed value throws, which stores null for that bar. A zero
                // smoothed true range gives NaN or infinity instead of an exception.
                Double pdi = this.getPlusDi(i + 2 * warmupOffset) - this.getMinusDi(i + 2 * warmupOffset);
                this.ticks.set(i, pdi);
            } catch (Exception e) {
                if (i >= 0 && i < this.ticks.size()) {
                    this.ticks.set(i, null);
                }
            }
        }
    }

    private double getPlusDi(int i) {
        return 100 * this.smoothedPlusDm.get(i) / this.smoothedTrueRange.get(i);
    }

    private double getMinusDi(int i) {
        return 100 * this.smoothedMinusDm.get(i) / this.smoothedTrueRange.get(i);
    }

    /**
     * Smooths +DM, -DM and the true range: each value is
     * ((lookback - 1) * previous + current) / lookback, starting from the
     * previous smoothed value when there is one.
     *
     * @param lookback      the smoothing period
     * @param nStartDMIndex the first index to compute
     */
    protected void smoothIndicators(int lookback, int nStartDMIndex) {
        double sum;
        sum = 0;
        // An incremental run seeds each average from the smoothed value just before the start, so
        // the series continues. A full run, or a null seed, starts from 0.
        int startCursor = nStartDMIndex - 2 * warmupOffset;
        if (startCursor > 0) {
            Double k = this.smoothedPlusDm.get(startCursor - 1);
            if (k != null) {
                sum = k;
            }
        }
        for (int i = startCursor; i < this.priceData.size(); ++i) {
            if ((i + 2 * warmupOffset >= 0) && (i + 2 * warmupOffset < plusDm.size())) {
                Double dm = this.plusDm.get(i + 2 * warmupOffset);
                if (dm != null) {
                    // Example with lookback 5: a previous value of 2 and a current value of 7 give
                    // (4 * 2 + 7) / 5 = 3.
                    sum = (((lookback - 1) * sum) + dm) / lookback;
                    this.smoothedPlusDm.set(i + 2 * warmupOffset, sum);
                } else {
                    // A null input gives a null output but keeps the running value, so smoothing
                    // resumes from it at the next valid bar.
                    this.smoothedPlusDm.set(i + 2 * warmupOffset, null);
                }
            }
        }
        sum = 0;
        startCursor = nStartDMIndex - 2 * warmupOffset;
        if (startCursor > 0) {
            Double k = this.smoothedMinusDm.get(startCursor - 1);
            if (k != null) {
                sum = k;
            }
        }
        for (int i = startCursor; i < this.priceData.size(); ++i) {
            if ((i + 2 * warmupOffset >= 0) && (i + 2 * warmupOffset < minusDm.size())) {
                Double dm = this.minusDm.get(i + 2 * warmupOffset);
                if (dm != null) {
                    sum = (((lookback - 1) * sum) + dm) / lookback;
                    this.smoothedMinusDm.set(i + 2 * warmupOffset, sum);
                } else {
                    this.smoothedMinusDm.set(i + 2 * warmupOffset, null);
                }
            }
        }
        sum = 0;
        startCursor = nStartDMIndex - 2 * warmupOffset;
        if (startCursor > 0) {
            Double k = this.smoothedTrueRange.get(startCursor - 1);
            if (k != null) {
                sum = k;
            }
        }
        for (int i = startCursor; i < this.priceData.size(); ++i) {
            if ((i + 2 * warmupOffset >= 0) && (i + 2 * warmupOffset < trueRange.size())) {
                Double dm = this.trueRange.get(i + 2 * warmupOffset);
                if (dm != null) {
                    sum = (((lookback - 1) * sum) + dm) / lookback;
                    this.smoothedTrueRange.set(i + 2 * warmupOffset, sum);
                } else {
                    this.smoothedTrueRange.set(i + 2 * warmupOffset, null);
                }
            }
        }
    }

    /**
     * Computes +DM, -DM and the true range.
     * <p>
     * <code> +DM = (CurrentHigh - PriorHigh) </code>
     * <p>
     * <code> -DM = (PriorLow - CurrentLow) </code>
     * <p>
     * Only the larger of the two is kept, and only if positive; the other is set to 0.
     * A value that cannot be computed is set to null.
     *
     * @param startInd the first index to compute
     */
    private void computeDirectionalMoves(int startInd) {
        // Each of the three loops traps failures per bar and stores null only when the target
        // position exists.
        for (int i = startInd - 2 * warmupOffset; i < this.priceData.size(); ++i) {
            try {
                this.plusDm.set(i + 2 * warmupOffset, this.computePlusDm(i));
            } catch (Exception e) {
                if ((i + 2 * warmupOffset >= 0) && (i + 2 * warmupOffset < plusDm.size())) {
                    this.plusDm.set(i + 2 * warmupOffset, null);
                }
            }
        }
        for (int i = startInd - 2 * warmupOffset; i < this.priceData.size(); ++i) {
            try {
                this.minusDm.set(i + 2 * warmupOffset, this.computeMinusDm(i));
            } catch (Exception e) {
                if ((i + 2 * warmupOffset >= 0) && (i + 2 * warmupOffset < minusDm.size())) {
                    this.minusDm.set(i + 2 * warmupOffset, null);
                }
            }
        }
        for (int i = startInd - 2 * warmupOffset; i < this.priceData.size(); ++i) {
            try {
                this.trueRange.set(i + 2 * warmupOffset, this.computeTrueRange(i));
            } catch (Exception e) {
                if ((i + 2 * warmupOffset >= 0) && (i + 2 * warmupOffset < trueRange.size())) {
                    this.trueRange.set(i + 2 * warmupOffset, null);
                }
            }
        }
    }

    private double computePlusDm(int i) {
        double high = this.priceData.getTick(i).getHigh();
        double previousHigh = this.priceData.getTick(i - 1).getHigh();
        double deltaHigh = high - previousHigh;
        double previousLow = this.priceData.getTick(i - 1).getLow();
        double currentLow = this.priceData.getTick(i).getLow();
        double deltaLow = previousLow - currentLow;
        // Example: a high of 11 after 10 and a low of 9.5 after 9.8 give deltas of 1 and 0.3, so
        // +DM is 1 and -DM is 0; equal deltas give 0 to both.
        if (deltaHigh > deltaLow) {
            return Math.max(0, deltaHigh);
        } else {
            return 0;
        }
    }

    private double computeMinusDm(int i) {
        double high = this.priceData.getTick(i).getHigh();
        double previousHigh = this.priceData.getTick(i - 1).getHigh();
        double deltaHigh = high - previousHigh;
        double previousLow = this.priceData.getTick(i - 1).getLow();
        double currentLow = this.priceData.getTick(i).getLow();
        double deltaLow = previousLow - currentLow;
        if (deltaLow > deltaHigh) {
            return Math.max(0, deltaLow);
        } else {
            return 0;
        }
    }

    /**
     * Example: high 11, low 10 and previous close 9 give max(1, 2, 1) = 2.
     */
    private double computeTrueRange(int i) {
        double currentHigh = this.priceData.getTick(i).getHigh();
        double currentLow = this.priceData.getTick(i).getLow();
        double previousClose = this.priceData.getTick(i - 1).getClose();
        return Math.max(currentHigh - currentLow, Math.max(Math.abs(currentHigh - previousClose), Math
                .abs(currentLow - previousClose)));
    }

    /**
     * Clears the dm lists when starting from 0, then pads them
     * with null values up to the number of ticks.
     *
     * @param startInd the first index to compute
     */
    private void resizeBuffers(int startInd) {
        // Only a full recompute empties the buffers; an incremental one keeps earlier values,
        // which the smoothing seeds from.
        if (startInd == 0) {
            this.plusDm.clear();
            this.minusDm.clear();
            this.trueRange.clear();
            this.smoothedPlusDm.clear();
            this.smoothedMinusDm.clear();
            this.smoothedTrueRange.clear();
        }
        // Padding with nulls up to the tick count lets set address every bar index.
        for (int i = this.plusDm.size(); i < this.chart.getTicks().size() + 2 * warmupOffset; ++i) {
            this.plusDm.add(null);
        }
        for (int i = this.minusDm.size(); i < this.chart.getTicks().size() + 2 * warmupOffset; ++i) {
            this.minusDm.add(null);
        }
        for (int i = this.trueRange.size(); i < this.chart.getTicks().size() + 2 * warmupOffset; ++i) {
            this.trueRange.add(null);
        }
        for (int i = this.smoothedPlusDm.size(); i < this.chart.getTicks().size() + 2 * warmupOffset; ++i) {
            this.smoothedPlusDm.add(null);
        }
        for (int i = this.smoothedMinusDm.size(); i < this.chart.getTicks().size() + 2 * warmupOffset; ++i) {
            this.smoothedMinusDm.add(null);
        }
        for (int i = this.smoothedTrueRange.size(); i < this.chart.getTicks().size() + 2 * warmupOffset; ++i) {
            this.smoothedTrueRange.add(null);
        }
    }
}
