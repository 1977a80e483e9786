package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.StrategyContext;
import com.garverel.axialfinance.trading.strategies.exits.TrailingStop;
import com.garverel.broker.order.Execution;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.Stop;
import com.garverel.broker.portfolio.Position2;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simulation d'un trader pour une strategie sur un titre : cycle de vie des
 * ordres en attente (open / close), execution simulee, enregistrement des
 * positions, declenchement des regles de sortie et evenements de strategie.
 */
public class StrategyTrader {

    private Strategy strategy;
    private Stock stock;
    private List<StrategySignal> strategyEvents;
    private List<Position2> positionHistory;
    private Position2 currentPosition;

    private RuleTracker pendingOrder;
    private RuleTracker pendingCloseOrder;
    private Tick currentTick;
    /**
     * Counted only on bar closes while flat, and reset to 0 by recordClose.
     */
    private int barsSinceClose;

    /**
     * Set by computeStopOrder for the current bar and cleared at the start of each bar by
     * updateBar; submitSignal reads it to decide whether to ignore a signal.
     */
    private OrderState2 lastExecution;
    private double lastSignalPrice;

    // Gestionnaire d'ordres et d'execution
    // (dimensionnement porté par les modalités de la stratégie)
    private PositionSizer orderRecord;

    private boolean useStops;
    private boolean endOfDay;

    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Sizing rules come from the strategy's modalites, and the trailing stops stored in the
     * strategy are cleared so that orders from an earlier run do not carry over.
     */
    public StrategyTrader(Strategy strategy, Stock stock) {
        this.strategy = strategy;
        this.stock = stock;
        strategyEvents = new ArrayList<>();
        positionHistory = new ArrayList<>();

        orderRecord = new PositionSizer();
        orderRecord.setSizingRule(strategy.getModalites());

        initRules();
    }

    public PositionSizer getOrderRecord() {
        return orderRecord;
    }

    public List<Position2> getPositionHistory() {
        return positionHistory;
    }

    public Position2 getCurrentPosition() {
        return currentPosition;
    }

    public Stock getStock() {
        return stock;
    }

    /**
     * Initialise la position courante et l'historique des positions.
     */
    public void setPosition(Position2 p, Tick tick) {
        currentPosition = p;
        currentTick = tick;
        positionHistory.clear();
        if (currentPosition == null) {
            return;
        }
        positionHistory.add(currentPosition);
        // This order is filled in but not used afterwards; only the notifyRulesOfOpen call below
        // acts on p's side.
        Order2 order = new Order2();
        if (p.isLong()) {
            order.setAction(OrderAction.OPEN_LONG);
        } else {
            order.setAction(OrderAction.OPEN_SHORT);
        }
        notifyRulesOfOpen(p.isLong());
    }

    public void setPendingOrder(RuleTracker pendingOrder) {
        this.pendingOrder = pendingOrder;
    }

    public List<StrategySignal> getStrategyEvents() {
        return strategyEvents;
    }

    public double getLastSignalPrice() {
        return lastSignalPrice;
    }

    public void setUseStops(boolean useStops) {
        this.useStops = useStops;
    }

    public void setEndOfDay(boolean endOfDay) {
        this.endOfDay = endOfDay;
    }

    /**
     * Flat means no position and no pending open; a pending close alone still counts as flat.
     */
    public boolean isFlat() {
        return currentPosition == null && pendingOrder == null;
    }

    public boolean isPendingLong() {
        return pendingOrder != null && pendingOrder.getRule().getAction() == OrderAction.OPEN_LONG;
    }

    public boolean isPendingShort() {
        return pendingOrder != null && pendingOrder.getRule().getAction() == OrderAction.OPEN_SHORT;
    }

    public boolean isLong() {
        return currentPosition != null && currentPosition.isLong();
    }

    public boolean isShort() {
        return currentPosition != null && currentPosition.isShort();
    }

    /**
     * Préambule d'un bar : horloges, gestion des jours, etc.
     */
    public void updateBar(Tick tick, boolean isCloseOfBar) {
        currentTick = tick;

        StrategyContext cx = ContexteEvaluation.getInstance().getStrategyContext();

        // Nombre de bars depuis lequel une position long|short est ouvertes
        if ((pendingOrder != null || currentPosition != null) && isCloseOfBar) {
            cx.setNbBarsSignalOpen(cx.getNbBarsSignalOpen() + 1);
        }
        if (currentPosition != null) {
            if (isCloseOfBar) {
                // group sert de compteur de bars depuis l'ouverture
                currentPosition.setGroup(currentPosition.getGroup() + 1);
            }
            // Mise à jour de Backtest
            cx.setNbBarsPositionOpen(currentPosition.getGroup());
            // Kept at the tick close so that unrealised results follow the latest price.
            currentPosition.setCurrentPrice(tick.getClose());

        } else {
            if (isCloseOfBar) {
                barsSinceClose++;
            }
            cx.setNbBarsPositionOpen(0);
            cx.setNbBarsPositionClose(barsSinceClose);

            if (isCloseOfBar) {
                cx.setNbBarsSignalClose(cx.getNbBarsSignalClose() + 1);
            }
        }

        lastExecution = null;

        // The day boundary is taken in the stock's schedule time zone, so the daily long and short
        // counters reset at local midnight, not in the JVM's zone.
        Date time = DateHelper.startOfDayIn(tick.getDate(), stock.getCurrentSchedule().getTimeZone());
        // Nouveau jour ?
        if (cx.getCurrentDay() == null || time.after(cx.getCurrentDay())) {
            cx.setNbPositionLongSinceDayOpening(0);
            cx.setNbPositionShortSinceDayOpening(0);
            cx.setCurrentDay(time);
        }
    }

    /**
     * Exécute les ordres en attente
     */
    public void processPendingOrders() {
        // Position : traiter l'ordre open en attente
        // Pas d'open si position actuellement positionnee
        if (pendingOrder != null && currentPosition == null) {
            // An open is attempted only while flat; with a position held, only the pending close
            // is processed.
            processPendingOpen();

            // Traiter l'ordre de close en attente
        } else if (currentPosition != null) {
            processPendingClose();
        }
    }

    /**
     * Nettoyage des ordres en attente
     */
    public void clearPendingOrder() {
        pendingOrder = null;
    }

    /**
     * Mise à jour des stops
     */
    public void updateOpenPosition() {
        if (currentPosition != null) {
            // Mise à jour des stops suivi etc
            currentPosition.updateStrategies(currentTick,
                    ContexteEvaluation.getInstance().getStrategyContext().getPrixOpen().doubleValue());
        }
    }

    /**
     * Gère les ordres de sortie (stops)
     * 
     * @return OrderState2 null si pas de stop
     */
    public OrderState2 computeStopOrder() {
        // A triggered stop fills the whole position: the quantity is the opposite of the net
        // quantity, so a net of 100 gives -100.
        if (currentPosition != null) {
            lastExecution = currentPosition.triggerOrder(currentTick);
            if (lastExecution != null) {

                lastExecution.setTime(currentTick.getDate());
                lastExecution.setBid(-currentPosition.getNetQuantity());

                Order2 order;
                if (currentPosition.isLong()) {
                    // Rule 2 holds the exit order for long positions and rule 3 the one for
                    // shorts, the same mapping used by getRules.
                    order = strategy.getRegle(2).getOrder();
                } else {
                    order = strategy.getRegle(3).getOrder();
                }
                order.setStock(stock);

                // commissions (on retranche au debit et on ajoute au credit)
                lastExecution.setLow(orderRecord.getCommission(order, Math.abs(lastExecution.getBid()), lastExecution.getAsk()));
                lastExecution.setHigh(-lastExecution.getBid() * lastExecution.getAsk() - lastExecution.getLow());

                // With useStops set, the stop is only recorded as a STOP event and the position
                // stays open.
                if (!useStops) {
                    recordClose(lastExecution, order);
                } else {
                    addEvent(order, StrategySignal.SignalState.STOP, lastExecution);
                }
            }
        } else {
            // exec doit être null car utilisé comme flag par si ignore le
            // signal dans submitSignal
            lastExecution = null;
        }
        return lastExecution;
    }

    /**
     * Récupération des stops de la position active ou null
     * 
     * @return List<Stop>
     */
    public List<Stop> getPositionRules() {
        if (currentPosition != null) {
            return currentPosition.getActiveStrategies(currentTick,
                    ContexteEvaluation.getInstance().getStrategyContext().getPrixOpen().doubleValue());
        }
        return null;
    }

    /**
     * Fait évoluer l'état du trader en fonction d'un signal
     * 
     * @param signal  Le signal a traiter
     */
    public void submitSignal(RuleTracker signal) {
        StrategyContext cx = ContexteEvaluation.getInstance().getStrategyContext();

        // Ignore le signal si l'ordre est déjà totalement traité après stop
        if (lastExecution != null && (signal.getRule().getAction().isLong() && lastExecution.isPartial()
                || signal.getRule().getAction().isShort() && lastExecution.isFilledState())) {
            return;
        }

        // Signal d'achat
        if (pendingOrder == null && signal.isBuy()) {
            pendingOrder = signal;
            signal.updateTriggered();

            cx.setNbBarsSignalOpen(0);
            cx.setNbBarsPositionOpen(0);
            cx.setTickSignalOpen(currentTick);

            // On clôture la position ouverte
        } else if (currentPosition != null && signal.isSell()) {
            pendingCloseOrder = signal;
            signal.updateTriggered();

            cx.setNbBarsSignalClose(0);
            cx.setNbBarsPositionClose(0);
            cx.setTickSignalClose(currentTick);
        }

        // Every submitted signal is recorded, including one that changed no state.
        addEvent(signal.getRule(), StrategySignal.SignalState.SIGNAL, null);

        // Stop actif suite au signal achat
        if (pendingOrder != null) {
            // Calls onActivate on the stops of the pending side, which is long only when the
            // action is OPEN_LONG.
            notifyRulesOfClose(pendingOrder.getRule());
        }

        // Tenter execution immédiate
        lastSignalPrice = signal.computePrice();

        if (currentPosition == null && pendingOrder != null) {
            // Execution inside the current tick is allowed only when both stops and end-of-day
            // mode are on.
            boolean allowIntraTick = useStops && endOfDay;
            if (pendingOrder.canExecute(allowIntraTick)) {
                executeOpen(pendingOrder);
                pendingOrder = null;
            }
        } else if (currentPosition != null && pendingCloseOrder != null) {
            // Close independamment du stop
            if (!useStops && pendingCloseOrder.canExecute(false)) {

                // Stocker le signal enchainé
                RuleTracker nextSignal = pendingCloseOrder.getNext();

                // Exécuter l'ordre close
                executeClose(pendingCloseOrder);

                // Et recharger le nouveau signal après un close
                if (nextSignal != null) {
                    cx.setBrokerOrder(nextSignal.getRule()); // Connecte l'ordre intraday à l'ordre de close
                    // Recursive call: the chained signal is submitted once the position is flat,
                    // so it can open at once, for example to reverse the position.
                    submitSignal(nextSignal);
                }
            }
        }
    }

    /**
     * Essai d'execution d'un ordre open en attente
     */
    private void processPendingOpen() {
        // The tick is counted before the finished check, so an order that reaches its limit
        // expires here with a NO_EXECUTED event.
        pendingOrder.countTick();
        pendingOrder.updateTriggered();
        if (pendingOrder.isFinished()) {
            addEvent(pendingOrder.getRule(), StrategySignal.SignalState.NO_EXECUTED, null);
            pendingOrder = null;
        } else if (pendingOrder.isTriggered()) {
            boolean allowIntraTick = useStops && endOfDay;
            if (pendingOrder.canExecute(allowIntraTick)) {
                executeOpen(pendingOrder);
                pendingOrder = null;
            }
        }
    }

    /**
     * Essai d'execution d'un ordre close en attente
     */
    public void processPendingClose() {
        if (pendingCloseOrder != null) {
            pendingCloseOrder.countTick();
            pendingCloseOrder.updateTriggered();
            if (pendingCloseOrder.isFinished()) {
                addEvent(pendingCloseOrder.getRule(), StrategySignal.SignalState.NO_EXECUTED, null);
                pendingCloseOrder = null;
            } else if (pendingCloseOrder.isTriggered() && pendingCloseOrder.canExecute(false) && !useStops) {
                executeClose(pendingCloseOrder);
            }
        }
    }

    /**
     * Ouverture de la position avec stop
     * 
     * @param signal Le signal d'ouverture devenu trigger
     */
    private void executeOpen(RuleTracker signal) {
        OrderState2 execution = null;
        try {
            execution = createExecution(signal.getRule(), signal.getComputedPrice());
        } catch (ArithmeticException ex) {
            logger.log(Level.WARNING, "Ordre open non exéctuté", ex);
            return;
        }

        // Enregistrement de l'execution
        orderRecord.applyTrade(signal.getRule(), execution);

        // Creation et alimentation d'une nouvelle position
        currentPosition = new Position2(signal.getRule().getAction().getSign());
        currentPosition.setStrategies(getRules(currentPosition.isLong()));
        // Numbering starts at 1 and follows the history size, which setPosition may have reset.
        currentPosition.setPositionNumber(positionHistory.size() + 1);
        currentPosition.setHedged(true);
        currentPosition.setOpenDate(ContexteEvaluation.getInstance().getDate());
        currentPosition.setCurrentPrice(currentTick.getClose());

        currentPosition.setStock(stock);
        // Chaque position contient son détail d'orders
        currentPosition.addOrder(execution);
        positionHistory.add(currentPosition);

        // Mises à jour suite au open
        StrategyContext cx = ContexteEvaluation.getInstance().getStrategyContext();
        cx.setNbBarsPositionOpen(0);
        // Stop rules read the opening price from the context, so it has to be set before
        // notifyRulesOfOpen.
        cx.setPrixOpen(execution.getAsk());

        notifyRulesOfOpen(currentPosition.isLong());

        // Enreg de l'etat
        addEvent(signal.getRule(), StrategySignal.SignalState.EXECUTED, execution);

        // Compteur de prise de position
        if (currentPosition.isLong()) {
            cx.setNbPositionLongSinceDayOpening(cx.getNbPositionLongSinceDayOpening() + 1);

        } else if (currentPosition.isShort()) {
            cx.setNbPositionShortSinceDayOpening(cx.getNbPositionShortSinceDayOpening() + 1);
        }
    }

    /**
     * Clôture d'une position existante sur signal
     * 
     * @param signal Le signal de cloture
     */
    private void executeClose(RuleTracker signal) {
        OrderState2 execution = null;
        try {
            execution = createExecution(signal.getRule(), signal.getComputedPrice());
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Ordre close non exéctuté", ex);
            return;
        }

        // Enregistrement
        recordClose(execution, signal.getRule());
    }

    /**
     * Enreg de la cloture
     *
     * @param execution OrderState2
     * @param order Order2
     */
    private void recordClose(OrderState2 execution, Order2 order) {
        // The trade is applied while the position is still held; it is cleared only after the pnl
        // has been computed.
        orderRecord.applyTrade(order, execution);
        currentPosition.setHedged(false);
        currentPosition.addOrder(execution);
        currentPosition.setCloseDate(ContexteEvaluation.getInstance().getDate());
        currentPosition.setCurrentPrice(currentTick.getClose());

        applyClosingPnl(execution, order);

        // Reset
        barsSinceClose = 0;
        ContexteEvaluation.getInstance().getStrategyContext().setNbBarsPositionClose(barsSinceClose);

        // Clear
        pendingOrder = null;
        currentPosition = null;

        addEvent(order, StrategySignal.SignalState.EXECUTED, execution);

        pendingCloseOrder = null;
    }

    // Enregistre la transaction d'une strategie
    public void addEvent(Order2 order, StrategySignal.SignalState state, OrderState2 execution) {
        StrategySignal strategyEvent = new StrategySignal(state);
        strategyEvent.setStock(stock);
        strategyEvent.setDate(ContexteEvaluation.getInstance().getDate());
        strategyEvent.setExecution(execution);
        strategyEvent.setOrder(order);
        strategyEvent.setTick(currentTick);

        strategyEvents.add(strategyEvent);
    }

    /**
     * Crée un OrderState2 execute dans le marché
     * 
     * @param order Ordre passé en entree
     * @param prix double prix du signal ou stop
     */
    public OrderState2 createExecution(Order2 order, double prix) {
        // The quantity is signed: positive for a buy and negative for a sell; a close takes the
        // opposite of the net quantity.
        OrderState2 execution = new OrderState2();

        execution.setTime(ContexteEvaluation.getInstance().getDate());
        execution.setAsk(orderRecord.getExecutionPrice(order, currentTick, prix));

        // A zero price would give a zero quantity and a meaningless pnl, so it is rejected.
        if (execution.getAsk() == 0) {
            throw new ArithmeticException("Prix du trade = 0 le " + execution.getTime());
        }

        if (order.getAction() == OrderAction.OPEN_LONG) {
            execution.setCode(0);
            execution.setBid(orderRecord.getQuantity(order, execution.getAsk()));

        } else if (order.getAction() == OrderAction.CLOSE_LONG) {
            execution.setCode(2);
            execution.setBid(-currentPosition.getNetQuantity());

        } else if (order.getAction() == OrderAction.OPEN_SHORT) {
            execution.setCode(1);
            execution.setBid(-orderRecord.getQuantity(order, execution.getAsk()));

        } else if (order.getAction() == OrderAction.CLOSE_SHORT) {
            execution.setCode(3);
            execution.setBid(-currentPosition.getNetQuantity());
        }

        // On retranche au debit les commissions, on les reajoute au credit
        execution.setLow(orderRecord.getCommission(order, Math.abs(execution.getBid()), execution.getAsk()));
        execution.setHigh(-execution.getBid() * execution.getAsk() - execution.getLow());

        return execution;
    }

    /**
     * Calcule le pnl de la position a la cloture et l'enregistre dans
     * l'execution du close.
     *
     * @param execution OrderState2 du close
     * @param closeOrder Order2 du close
     */
    private void applyClosingPnl(OrderState2 execution, Order2 closeOrder) {
        double pnl = 0;
        if (closeOrder.getAction() == OrderAction.CLOSE_LONG) {
            // Vente = Quantité (Prix Vente - Prix Achat) - Commissions
            pnl = -execution.getBid() * (execution.getAsk() - currentPosition.getOpeningPrice()) - currentPosition.getOrdersFees();

        } else if (closeOrder.getAction() == OrderAction.CLOSE_SHORT) {
            // Achat = Quantité (Prix Vente - Prix Achat) - Commissions
            pnl = -execution.getBid() * (execution.getAsk() - currentPosition.getOpeningPrice()) - currentPosition.getOrdersFees();
        }
        execution.setLastPrice(pnl);
    }

    private void notifyRulesOfOpen(boolean isBuy) {
        for (Stop r : getRules(isBuy)) {
            r.setStock(stock);
            // Prix transmis pour le stop loss
            r.update(isBuy, currentTick, ContexteEvaluation.getInstance().getStrategyContext().getPrixOpen().doubleValue());
        }
    }

    private void notifyRulesOfClose(Order2 order) {
        boolean isBuy = order.getAction() == OrderAction.OPEN_LONG;
        for (Stop r : getRules(isBuy)) {
            r.setStock(stock);
            r.onActivate(isBuy);
        }
    }

    public List<Execution> collectRuleOrders() {
        List<Execution> orders = new ArrayList<>();
        // Index 5 of the stop table holds the trailing stop for both exit rules; the cast assumes
        // nothing else is stored there.
        Stop stop = strategy.getRegle(2).getOrder().getStops().get(5);
        if (stop != null && stop.isActive()) {
            TrailingStop ts2 = (TrailingStop) stop;
            orders.addAll(ts2.getOrders());
        }
        stop = strategy.getRegle(3).getOrder().getStops().get(5);
        if (stop != null && stop.isActive()) {
            TrailingStop ts2 = (TrailingStop) stop;
            orders.addAll(ts2.getOrders());
        }
        return orders;
    }

    // Vide les ordres memorises des trailing stops
    private void initRules() {
        TrailingStop ts2 = (TrailingStop) strategy.getRegle(2).getOrder().getStops().get(5);
        if (ts2 != null) {
            ts2.clearOrders();
        }

        ts2 = (TrailingStop) strategy.getRegle(3).getOrder().getStops().get(5);
        if (ts2 != null) {
            ts2.clearOrders();
        }
    }

    /**
     * True gives the long exit stops from rule 2; false gives the short exit stops from rule 3.
     */
    public List<Stop> getRules(boolean isBuying) {
        if (isBuying) {
            return new ArrayList<>(strategy.getRegle(2).getOrder().getStops().values());
        }
        // isBuying == false
        return new ArrayList<>(strategy.getRegle(3).getOrder().getStops().values());
    }
}
