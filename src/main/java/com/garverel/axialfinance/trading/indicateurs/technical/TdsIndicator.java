/*
 * Scans a window of bars for buy and sell setup and countdown sequences, and turns the state
 * reached on the evaluated bar into a signal from -3 to 3. computeSignal stores the offset in
 * scanOffset and runs the sell scan, then the buy scan; each scan rebuilds its own wave and zone
 * lists. It then reads only the last wave of each list. Each scan walks toward index 0 as a state
 * machine (idle, setup, countdown) and also tracks opposite-side setups, which, like a breach of
 * the setup's zone, end a running countdown. SwingPoint reads its bar through scanOffset, so that
 * field must be set before either scan.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;

import java.util.ArrayList;
import java.util.List;

public class TdsIndicator extends BaseIndicator {

    /**
     * Waves recorded by the last scan, in scan order: each completed setup, and each countdown
     * once it reaches Countdown points or is ended early. Each list is cleared at the start of its
     * own scan, so it holds only the latest evaluate call.
     */
    private List<Wave> sellWaves = new ArrayList<Wave>();
    private List<Wave> buyWaves = new ArrayList<Wave>();

    /**
     * One zone per completed setup. A buy zone holds the setup's highest high and a sell zone its
     * lowest low; only the last zone is checked to cancel a countdown.
     */
    private List<Zone> sellZones = new ArrayList<Zone>();
    private List<Zone> buyZones = new ArrayList<Zone>();

    // Bar offset of the last scan, added to swing point indexes when reading their ticks.
    private int scanOffset = 0;

    private static int SETUP = 0;
    private static int COUNTDOWN = 1;

    /**
     * In screening mode the scan range is 4 * 250 = 1000 bars; otherwise it is getIndiceRelatif()
     * + 250.
     */
    private int scanWindow = 250;

    // Cette méthode renvoie le code de l'indicateur
    @Override
    public String getCode(){return "TDS";}

    // indique le type d'indicateur
    @Override
    public int getType(){return 6;}

    /**
     * LookBack is the distance between compared closes (default 4). Setup and Countdown are the
     * point counts that complete each phase (defaults 9 and 13). The minimum for all three is 1.
     */
    @Override
    public Parameter[] getArrayParams() {
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        n.setMinimum(0);
        n.setNumber(0);

        Parameter lookBack = new Parameter("LookBack", ParamType.INT);
        lookBack.setKey("LookBack");
        lookBack.setMinimum(1);
        lookBack.setNumber(4);

        Parameter setup = new Parameter("Setup", ParamType.INT);
        setup.setKey("Setup");
        setup.setMinimum(1);
        setup.setNumber(9);

        Parameter countdown = new Parameter("Countdown", ParamType.INT);
        countdown.setKey("Countdown");
        countdown.setMinimum(1);
        countdown.setNumber(13);

        return new Parameter[]{n, lookBack, setup, countdown};
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }

    @Override
    public double evaluate(int n, Parametres paramsIn) {
        final int i = paramsIn.getInt("n");
        final int LookBack = paramsIn.getInt("LookBack");
        final int Setup = paramsIn.getInt("Setup");
        final int Countdown = paramsIn.getInt("Countdown");
        
        // computeSignal reads this bar's date in every signal test, so a missing bar ends here as
        // undefined.
        if (tickAccess().getTick(i) == null) {
            return undefined(n);
        }
        // Any exception thrown while scanning or reading the waves is turned into an undefined
        // value that carries its cause.
        try {
            return computeSignal(i, LookBack, Setup, Countdown);
        } catch (Exception ex) {
            return undefinedWithCause(n, ex);
        }
    }

    private double computeSignal(int i, final int LookBack, final int Setup, final int Countdown){
        // Set before the scans, because building zones and confirming countdowns both go through
        // SwingPoint.getTick, which reads scanOffset + index.
        scanOffset = i;
        // SELL
        scanSellSetups(i, LookBack, Setup, Countdown);
        // BUY
        scanBuySetups(i, LookBack, Setup, Countdown);
        // The buy side is tested first, so when both sides would signal on this bar the positive
        // value wins. Only the last wave of each list is looked at.
        if(!buyWaves.isEmpty()){
            Wave wave = buyWaves.get(buyWaves.size() - 1);
            List<SwingPoint> swingPoints = wave.getPoints();
            if(!swingPoints.isEmpty()){
                SwingPoint swingPoint = swingPoints.get(swingPoints.size() - 1);
                Tick tick1 = swingPoint.getTick();
                Tick tick2 = tickAccess().getTick(i);
                if(wave.getState() == SETUP){
                    // A setup signals only on the bar where it completes: its point count equals
                    // Setup, and its last point, taken at scan index 0, has the evaluated bar's
                    // date. The result is 2 when the scan marked the setup valid, otherwise 1.
                    if(swingPoints.size() == Setup && tick1.getDate().equals(tick2.getDate())) {
                        if(wave.isValid())
                            return 2.0;
                        return 1.0;
                    }
                }else if(wave.getState() == COUNTDOWN){
                    if(swingPoints.size() >= Countdown){
                        // A countdown gives 3 only when its last point is on the evaluated bar and
                        // confirmed. A flagged or unconfirmed last point, or one on an earlier
                        // bar, falls through to the sell side.
                        if(tick1.getDate().equals(tick2.getDate()) && swingPoint.isConfirmed()){
                            return 3.0;
                        }else if(tick2.getDate().after(tick1.getDate())){
                            if(tick2.getClose() < wave.getTarget()){
                            }
                        }
                    }
                }
            }
        }
        // Mirror of the buy test with negated values: -1 or -2 for a completed sell setup, -3 for
        // a confirmed sell countdown.
        if(!sellWaves.isEmpty()){
            Wave wave = sellWaves.get(sellWaves.size() - 1);
            List<SwingPoint> swingPoints = wave.getPoints();
            if(!swingPoints.isEmpty()){
                SwingPoint swingPoint = swingPoints.get(swingPoints.size() - 1);
                Tick tick1 = swingPoint.getTick();
                Tick tick2 = tickAccess().getTick(i);
                if(wave.getState() == SETUP){
                    if(swingPoints.size() == Setup && tick1.getDate().equals(tick2.getDate())) {
                        if(wave.isValid())
                            return -2.0;
                        return -1.0;
                    }
                }else if(wave.getState() == COUNTDOWN){
                    if(swingPoints.size() >= Countdown){
                        if(tick1.getDate().equals(tick2.getDate()) && swingPoint.isConfirmed()){
                            return -3.0;
                        }else if(tick2.getDate().after(tick1.getDate())){
                            if(tick2.getClose() > wave.getTarget()){
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Rebuilds buyWaves and buyZones over scan indexes range down to 0. The first if/else-if chain
     * is the buy state machine: it stays idle until a buy setup bar, adds one point per bar while
     * the setup holds, and after Setup points switches to a countdown that gathers points until
     * confirmed. The second block follows sell setups only so that one can end a running buy
     * countdown, and the last block ends the countdown when price leaves the setup zone. Points
     * store the scan index n, not i + n.
     */
    private void scanBuySetups(int i, final int LookBack, final int Setup, final int Countdown){
        buyWaves.clear();
        buyZones.clear();
        boolean isSetupActive = false;
        Wave setupWave = null;
        boolean isCountdownActive = false;
        Wave countdownWave = null;
        boolean isSellSetupActive = false;
        Wave sellSetupWave = null;
        int countdown = 0;
        int startCountdown = 0;
        int range;
        if(context().isModeScreening())
            range = 4 * scanWindow;
        else
            range = context().getIndiceRelatif() + scanWindow;
        // Because n counts down, the walk ends on the evaluated bar i, and every state there
        // depends on all bars visited before it.
        for(int n=range; n>=0; n--) {
            if(!isSetupActive && !isCountdownActive){
                if(isBuySetupBar(i + n, LookBack)){
                    setupWave = new Wave(SETUP);
                    int p = setupWave.getPoints().size()+1;
                    setupWave.getPoints().add(new SwingPoint(n, p));
                    isSetupActive = true;
                }
             }else if(isSetupActive && !isCountdownActive) {
                Tick tick1 = tickAccess().getTick(i + n);
                Tick tick2 = tickAccess().getTick(i + n + LookBack);
                // The setup goes on while each close is below the close LookBack indexes further
                // on. A missing tick or a close that is not lower drops the partial setup without
                // recording it.
                if(tick1 != null && tick2 != null && tick1.getClose() < tick2.getClose()) {
                    int p = setupWave.getPoints().size()+1;
                    setupWave.getPoints().add(new SwingPoint(n, p));
                    // One point is added per bar, so the wave holds Setup points here; with Setup
                    // 1 it holds two, because the starting bar already counts. It is recorded with
                    // its zone and replaced by a countdown.
                    if(setupWave.getSize() >= Setup){
                        buyWaves.add(setupWave);
                        buyZones.add(buildBuyZone(setupWave));
                        // The setup is valid when the low at i + n or i + n + 1 is below both lows
                        // at i + n + 2 and i + n + 3. Example: lows 9.5 and 10.2 against 10.0 and
                        // 9.8 give min 9.8, and 9.5 < 9.8 makes it valid.
                        double d1 = tickAccess().getTick(i + n + 2).getLow();
                        double d2 = tickAccess().getTick(i + n + 3).getLow();
                        double min = Math.min(d1, d2);
                        double low1 = tickAccess().getTick(i + n).getLow();
                        double low2 = tickAccess().getTick(i + n + 1).getLow();
                        setupWave.setValid(low1 < min || low2 < min);
                        setupWave = null;
                        isSetupActive = false;
                        isCountdownActive = true;
                        countdownWave = new Wave(COUNTDOWN); // COUNTDOWN
                        countdown = 0;
                        tick1 = tickAccess().getTick(i + n);
                        tick2 = tickAccess().getTick(i + n + 2);
                        // The completing bar can itself be countdown point rank 0 if its close is
                        // at or below the low two indexes further on. It then sets startCountdown
                        // = range + 1 - n; for example, range 1000 and n 40 give 961.
                        if(tick1.getClose() <= tick2.getLow()){
                            startCountdown = range + 1 - n;
                            countdownWave.getPoints().add(new SwingPoint(n, countdown++));
                        }
                    }
                }else{
                    setupWave = null;
                    isSetupActive = false;
                }
            }else if(!isSetupActive && isCountdownActive) {
                Tick tick0 = tickAccess().getTick(i + n);
                Tick tick2 = tickAccess().getTick(i + n + 2);
                if(tick0 != null && tick2 != null) {
                    // Countdown bars need not be consecutive: any bar closing at or below the low
                    // two indexes further on adds a point, and the first such bar fixes
                    // startCountdown.
                    if(tick0.getClose() <= tick2.getLow()){
                        if(countdown == 0)
                            startCountdown = range + 1 - n;
                        countdownWave.getPoints().add(new SwingPoint(n, countdown++));
                    }
                    // From here the wave is added to buyWaves, and the confirmation test is
                    // repeated on each later bar, counted or not, until it passes or the countdown
                    // is ended another way.
                    if(countdownWave.getSize() >= Countdown){
                        buyWaves.add(countdownWave);
                        SwingPoint swingPoint = countdownWave.getPoints().get(countdownWave.getPoints().size()-1);
                        // Confirmation compares the current low with the close of the eighth
                        // countdown point (list index 7). With Countdown below 8 the list can hold
                        // fewer than eight points here, so get(7) throws and evaluate returns
                        // undefined.
                        SwingPoint cd8Point = countdownWave.getPoints().get(7);
                        Tick cd8 = cd8Point.getTick();
                        if(cd8 != null && tick0.getLow() <= cd8.getClose()){
                            swingPoint.setConfirmed(true);
                            // range - n counts the bars walked before this one; computeBuyTarget
                            // combines it with startCountdown. The machine then returns to idle.
                            countdownWave.setTarget(computeBuyTarget(countdownWave, startCountdown, range - n));
                            isCountdownActive = false;
                            setupWave = null;
                            countdownWave = null;
                            countdown = 0;
                        }else{
                            swingPoint.setConfirmed(false);
                        }
                    }
                }
            }
            // Sell setups are followed on every bar, whatever the buy state, with the same start
            // and continuation tests as the sell scan.
            if(!isSellSetupActive){
                if(isSellSetupBar(i + n, LookBack)){
                    sellSetupWave = new Wave(SETUP);
                    int p = sellSetupWave.getPoints().size()+1;
                    sellSetupWave.getPoints().add(new SwingPoint(n, p));
                    isSellSetupActive = true;
                }
            }else {
                Tick tick1 = tickAccess().getTick(i + n);
                Tick tick2 = tickAccess().getTick(i + n + LookBack);
                if(tick1 != null && tick2 != null && tick1.getClose() > tick2.getClose()) {
                    int p = sellSetupWave.getPoints().size()+1;
                    sellSetupWave.getPoints().add(new SwingPoint(n, p));
                    if(sellSetupWave.getSize() >= Setup){
                        // A completed sell setup ends a running buy countdown. The wave is
                        // recorded with a flagged point at n, ranked size + 1. Without a running
                        // countdown, the sell setup is simply dropped.
                        if(countdownWave != null){ // SELL Setup complet - Reinitialiser Countdown
                            buyWaves.add(countdownWave);
                            p = countdownWave.getPoints().size()+1;
                            SwingPoint swingPoint = new SwingPoint(n, p);
                            swingPoint.setFlagged(true);
                            countdownWave.getPoints().add(swingPoint);
                            isCountdownActive = false;
                            setupWave = null;
                            countdownWave = null;
                            countdown = 0;
                        }

                        sellSetupWave = null;
                        isSellSetupActive = false;
                    }
                }else{
                    sellSetupWave = null;
                    isSellSetupActive = false;
                }
            }
            // Annulation du countdown si le plus bas passe au-dessus du plus haut du setup
            if(countdownWave != null && !buyZones.isEmpty()){
                // The zone price is the setup's highest high, so a bar whose low is above it ends
                // the countdown with a flagged point. The bar that completed the setup cannot
                // trigger this, because its own high is part of that maximum.
                Zone zone = buyZones.get(buyZones.size() - 1);
                Tick tick0 = tickAccess().getTick(i + n);
                if(tick0 != null && tick0.getLow() > zone.getPrice()){
                    buyWaves.add(countdownWave);
                    int p = countdownWave.getPoints().size()+1;
                    SwingPoint swingPoint = new SwingPoint(n, p);
                    swingPoint.setFlagged(true);
                    countdownWave.getPoints().add(swingPoint);
                    isCountdownActive = false;
                    setupWave = null;
                    countdownWave = null;
                    countdown = 0;
                }
            }
        }
    }

    /**
     * Mirror of scanBuySetups for sell sequences. The setup needs each close above the close
     * LookBack indexes further on, and countdown bars close at or above the high two indexes
     * further on. Confirmation compares the current high with the eighth point's close, and the
     * zone keeps the lowest low. A completed buy setup, or a low below that zone, ends a sell
     * countdown.
     */
    private void scanSellSetups(int i, final int LookBack, final int Setup, final int Countdown){
        sellWaves.clear();
        sellZones.clear();
        boolean isSetupActive = false;
        Wave setupWave = null;
        boolean isCountdownActive = false;
        Wave countdownWave = null;
        boolean isBuySetupActive = false;
        Wave buySetupWave = null;
        int countdown = 0;
        int startCountdown = 0;
        int range;
        if(context().isModeScreening())
            range = 4 * scanWindow;
        else
            range = context().getIndiceRelatif() + scanWindow;
        for(int n=range; n>=0; n--) {
            if(!isSetupActive && !isCountdownActive){
                // This start test uses the offset i, like the buy scan and the other tick reads in
                // this loop.
                if(isSellSetupBar(i + n, LookBack)){
                    setupWave = new Wave(SETUP);
                    int p = setupWave.getPoints().size()+1;
                    setupWave.getPoints().add(new SwingPoint(n, p));
                    isSetupActive = true;
                }
            }else if(isSetupActive && !isCountdownActive) {
                Tick tick1 = tickAccess().getTick(i + n);
                Tick tick2 = tickAccess().getTick(i + n + LookBack);
                if(tick1 != null && tick2 != null && tick1.getClose() > tick2.getClose()) {
                    int p = setupWave.getPoints().size()+1;
                    setupWave.getPoints().add(new SwingPoint(n, p));
                    if(setupWave.getSize() >= Setup){
                        sellWaves.add(setupWave);
                        sellZones.add(buildSellZone(setupWave));
                        // The setup is valid when the high at i + n or i + n + 1 exceeds both
                        // highs at i + n + 2 and i + n + 3.
                        double d1 = tickAccess().getTick(i + n + 2).getHigh();
                        double d2 = tickAccess().getTick(i + n + 3).getHigh();
                        double max = Math.max(d1, d2);
                        double high1 = tickAccess().getTick(i + n).getHigh();
                        double high2 = tickAccess().getTick(i + n + 1).getHigh();
                        setupWave.setValid(high1 > max || high2 > max);
                        setupWave = null;
                        isSetupActive = false;
                        isCountdownActive = true;
                        countdownWave = new Wave(COUNTDOWN); // COUNTDOWN
                        countdown = 0;
                        tick1 = tickAccess().getTick(i + n);
                        tick2 = tickAccess().getTick(i + n + 2);
                        // The completing bar can already be countdown point rank 0 when its close
                        // is at or above the high two indexes further on.
                        if(tick1.getClose() >= tick2.getHigh()){
                            startCountdown = range + 1 - n;
                            countdownWave.getPoints().add(new SwingPoint(n, countdown++));
                        }
                    }
                }else{
                    setupWave = null;
                    isSetupActive = false;
                }
            }else if(!isSetupActive && isCountdownActive) {
                Tick tick0 = tickAccess().getTick(i + n);
                Tick tick2 = tickAccess().getTick(i + n + 2);
                if(tick0 != null && tick2 != null) {
                    if(tick0.getClose() >= tick2.getHigh()){
                        if(countdown == 0)
                            startCountdown = range + 1 - n;
                        countdownWave.getPoints().add(new SwingPoint(n, countdown++));
                    }
                    if(countdownWave.getSize() >= Countdown){
                        sellWaves.add(countdownWave);
                        SwingPoint swingPoint = countdownWave.getPoints().get(countdownWave.getPoints().size()-1);
                        SwingPoint cd8Point = countdownWave.getPoints().get(7);
                        Tick cd8 = cd8Point.getTick();
                        // If this test fails, only the last point is marked unconfirmed and
                        // counting goes on.
                        if(cd8 != null && tick0.getHigh() >= cd8.getClose()){
                            swingPoint.setConfirmed(true);
                            countdownWave.setTarget(computeSellTarget(countdownWave, startCountdown, range - n));
                            isCountdownActive = false;
                            setupWave = null;
                            countdownWave = null;
                            countdown = 0;
                        }else{
                            swingPoint.setConfirmed(false);
                        }
                    }
                }
            }
            if(!isBuySetupActive){
                if(isBuySetupBar( i + n, LookBack)){
                    buySetupWave = new Wave(SETUP);
                    int p = buySetupWave.getPoints().size()+1;
                    buySetupWave.getPoints().add(new SwingPoint(n, p));
                    isBuySetupActive = true;
                }
            }else {
                Tick tick1 = tickAccess().getTick(i + n);
                Tick tick2 = tickAccess().getTick(i + n + LookBack);
                if(tick1 != null && tick2 != null && tick1.getClose() < tick2.getClose()) {
                    int p = buySetupWave.getPoints().size()+1;
                    buySetupWave.getPoints().add(new SwingPoint(n, p));
                    if(buySetupWave.getSize() >= Setup){
                        if(countdownWave != null){ // BUY Setup complet - Reinitialiser Countdown
                            sellWaves.add(countdownWave);
                            p = countdownWave.getPoints().size()+1;
                            SwingPoint swingPoint = new SwingPoint(n, p);
                            swingPoint.setFlagged(true);
                            countdownWave.getPoints().add(swingPoint);
                            isCountdownActive = false;
                            setupWave = null;
                            countdownWave = null;
                            countdown = 0;
                        }

                        buySetupWave = null;
                        isBuySetupActive = false;
                    }
                }else{
                    buySetupWave = null;
                    isBuySetupActive = false;
                }
            }
            // Annulation du countdown si le plus bas passe au-dessous du plus bas du setup
            if(countdownWave != null && !sellZones.isEmpty()){
                // A bar whose low is below the setup's lowest low ends the sell countdown with a
                // flagged point.
                Zone zone = sellZones.get(sellZones.size() - 1);
                Tick tick0 = tickAccess().getTick(i + n);
                if(tick0 != null && tick0.getLow() < zone.getPrice()){
                    sellWaves.add(countdownWave);
                    int p = countdownWave.getPoints().size()+1;
                    SwingPoint swingPoint = new SwingPoint(n, p);
                    swingPoint.setFlagged(true);
                    countdownWave.getPoints().add(swingPoint);
                    isCountdownActive = false;
                    setupWave = null;
                    countdownWave = null;
                    countdown = 0;
                }
            }
        }
    }

    /**
     * True on the first bar of a buy setup: bar i closes below bar i + LookBack while bar i + 1
     * closed above bar i + 1 + LookBack. Example with LookBack 4: closes of 10 at i, 11 at i + 4,
     * 12 at i + 1 and 11.5 at i + 5 qualify. If any of the four ticks is missing, the result is
     * false.
     */
    private boolean isBuySetupBar(int i, final int LookBack){
        Tick tick1 = tickAccess().getTick(i);
        Tick tick2 = tickAccess().getTick(i + LookBack);
        Tick tick3 = tickAccess().getTick(i + 1);
        Tick tick4 = tickAccess().getTick(i + 1 + LookBack);
        if(tick1 != null && tick2 != null && tick3 != null && tick4 != null)
            return tick3.getClose() > tick4.getClose() && tick1.getClose() < tick2.getClose();
        return false;
    }

    /**
     * Sell counterpart: bar i closes above bar i + LookBack while bar i + 1 closed below bar i + 1
     * + LookBack; a missing tick gives false.
     */
    private boolean isSellSetupBar(int i, final int LookBack){
        Tick tick1 = tickAccess().getTick(i);
        Tick tick2 = tickAccess().getTick(i + LookBack);
        Tick tick3 = tickAccess().getTick(i + 1);
        Tick tick4 = tickAccess().getTick(i + 1 + LookBack);
        if(tick1 != null && tick2 != null && tick3 != null && tick4 != null)
            return tick3.getClose() < tick4.getClose() && tick1.getClose() > tick2.getClose();
        return false;
    }

    /**
     * The zone starts at the first point's scan index. Its price is the highest high over the
     * setup's bars, read through SwingPoint.getTick, starting from 0.
     */
    private Zone buildBuyZone(Wave wave){
        Zone zone = new Zone();
        List<SwingPoint> swingPoints = wave.getPoints();
        double price = 0;
        for (int i = 0; i < swingPoints.size(); i++) {
            SwingPoint point = swingPoints.get(i);
            Tick tick = point.getTick();
            if(i == 0)
                zone.setStartIndex(point.getIndex());
            price = Math.max(price, tick.getHigh());
        }
        zone.setPrice(price);
        return zone;
    }

    private Zone buildSellZone(Wave wave){
        Zone zone = new Zone();
        List<SwingPoint> swingPoints = wave.getPoints();
        double price = Double.MAX_VALUE;
        for (int i = 0; i < swingPoints.size(); i++) {
            SwingPoint point = swingPoints.get(i);
            Tick tick = point.getTick();
            if(i == 0)
                zone.setStartIndex(point.getIndex());
            price = Math.min(price, tick.getLow());
        }
        zone.setPrice(price);
        return zone;
    }

    /**
     * Projects a sell target from the highest high in a band of indexes. start = i -
     * startCountdown + the last point's index; with last point 5, startCountdown 961 and i 995,
     * start is 39, and h runs from 39 down to 5 and is passed to tickAccess as is. The target adds
     * the high's distance to the larger of its low and the next index's close: high 12, low 10 and
     * next close 11 give 13. A missing bar gives 0.
     */
    private double computeSellTarget(Wave wave, int startCountdown, int i){
        List<SwingPoint> swingPoints = wave.getPoints();
        SwingPoint startPoint = swingPoints.get(swingPoints.size()-1);
        Tick tickMax = null;
        Tick tickMaxPlus1 = null;
        double max = Double.MIN_VALUE;
        int start = i - startCountdown + startPoint.getIndex();
        for(int h=start; h>=startPoint.getIndex();h--){
            Tick tick = tickAccess().getTick(h);
            if(tick != null && tick.getHigh() > max){
                max = tick.getHigh();
                tickMax = tick;
                tickMaxPlus1 = tickAccess().getTick(h+1);
            }
        }
        if(tickMax != null && tickMaxPlus1 != null){
            double diff = tickMax.getHigh() - Math.max(tickMax.getLow(), tickMaxPlus1.getClose());
            return tickMax.getHigh() + diff;
        }
        return 0;
    }

    /**
     * Buy counterpart over the same band: target = low - (high - max(low, next close)). Example:
     * low 10, high 12 and next close 9 give 12 - 10 = 2 and a target of 8. On ties, the bar met
     * first, the one with the larger h, is kept.
     */
    private double computeBuyTarget(Wave wave, int startCountdown, int i){
        List<SwingPoint> swingPoints = wave.getPoints();
        SwingPoint startPoint = swingPoints.get(swingPoints.size()-1);
        Tick tickMin = null;
        Tick tickMinPlus1 = null;
        double min = Double.MAX_VALUE;
        int start = i - startCountdown + startPoint.getIndex();
        for(int h=start; h>=startPoint.getIndex(); h--){
            Tick tick = tickAccess().getTick(h);
            if(tick != null && tick.getLow() < min){
                min = tick.getLow();
                tickMin = tick;
                tickMinPlus1 = tickAccess().getTick(h+1);
            }
        }
        if(tickMin != null && tickMinPlus1 != null){
            double diff = tickMin.getHigh() - Math.max(tickMin.getLow(), tickMinPlus1.getClose());
            return tickMin.getLow() - diff;
        }
        return 0;
    }

    /**
     * A bar in a wave: the index is the scan's n, read back through tickAccess with the scan's
     * offset added, and the rank is its position in the wave.
     */
    private class SwingPoint{
        private int index;
        private int rank;
        /**
         * confirmed is set on a countdown's last point whenever its confirmation test runs.
         * flagged marks the extra point added when an opposite setup or a zone breach ends a
         * countdown.
         */
        private boolean confirmed;
        private boolean flagged;

        private SwingPoint(int index, int rank) {
            this.index = index;
            this.rank = rank;
        }



        public int getIndex() {
            return index;
        }

        public int getRank() {
            return rank;
        }

        /**
         * The class is inner rather than static because this reads the indicator's tickAccess and
         * scanOffset. The bar is looked up again at each call, so it follows the current offset.
         */
        public Tick getTick(){
            return tickAccess().getTick(scanOffset + index);
        }

        public boolean isConfirmed() {
            return confirmed;
        }

        public void setConfirmed(boolean confirmed) {
            this.confirmed = confirmed;
        }

        public boolean isFlagged() {
            return flagged;
        }

        public void setFlagged(boolean flagged) {
            this.flagged = flagged;
        }
    }

    /**
     * A setup or countdown sequence whose points are kept in scan order. valid is set only when a
     * setup completes, and target only when a countdown is confirmed.
     */
    private static class Wave{
        private int state;
        private List<SwingPoint> points;
        private boolean valid;
        private double price;
        private double target;

        private Wave(int state) {
            this.state = state;
            this.points = new ArrayList<SwingPoint>();
        }

        public int getState() {
            return state;
        }

        public List<SwingPoint> getPoints() {
            return points;
        }

        public void setPoints(List<SwingPoint> points) {
            this.points = points;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getSize(){
            return points.size();
        }

        public double getTarget() {
            return target;
        }

        public void setTarget(double target) {
            this.target = target;
        }
    }

    /**
     * Price level left by a completed setup, used to cancel the countdown that follows it;
     * startIndex is the setup's first scan index.
     */
    private static class Zone{
        private int startIndex;
        private double price;

        public int getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }

    @Override
    public boolean isHotListUsable() {
        return false;
    }
}
