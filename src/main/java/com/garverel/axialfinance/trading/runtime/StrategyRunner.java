/*
 * Runs a trading strategy against the stock shown in a chart panel. Chart ticks and the broker's
 * current position go to a StrategyTrader, and the latest signal becomes one order or two chained
 * orders that are queued as broker orders. Signals and executions are kept in an event list that
 * is saved per stock to a semicolon-separated text file. The runner registers as a broker order
 * listener, so notify turns fills and cancels into OrderAutomaton steps, saved events and listener
 * updates. setStrategy has to run before refreshState or onMarketTick, because both use the
 * strategyEngine it creates.
 */
package com.garverel.axialfinance.trading.runtime;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.StockTickCache;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartSeries;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.SignalState;
import com.garverel.axialfinance.trading.StrategyContext;
import com.garverel.axialfinance.trading.VariableStore;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.strategies.RuleTracker;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyRepository2;
import com.garverel.axialfinance.trading.strategies.StrategySignal;
import com.garverel.axialfinance.trading.strategies.StrategyTrader;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.broker.BrokerMessageDispatcher;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.OrderCallback;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.Stop;
import com.garverel.broker.order.TimeInForce;
import com.garverel.broker.portfolio.Position2;
import com.garverel.broker.portfolio.Position3;
import com.garverel.broker.portfolio.PortfolioController;
import com.garverel.broker.portfolio.PositionType;
import com.garverel.broker.portfolio.StockLine;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Subclasses supply start, stop, onTick and findPortfolio. This base class holds the shared order
 * building, event persistence and position reconstruction.
 */
public abstract class StrategyRunner implements Runner, OrderCallback {

	protected Strategy strategy;// strategie selectionnee
	protected TickLookup evaluation;
	/**
	 * Cleared and refilled by loadTicks on each initContext, and handed to ContexteEvaluation.init
	 * as its tick source.
	 */
	protected TickStore paramTickContainers = new TickStore();
	protected Set<Stock> stocks;
	/**
	 * Moved by applyOrderAction for orders from other sources, and by notify when the broker
	 * reports a fill or a cancel for the chart's stock.
	 */
	protected OrderAutomaton orderActions;
	protected ChartPanel marketContext;
	protected StrategyRuntimeSettings runMode;
	protected Timer timer;
	protected boolean finished;
	/**
	 * submitOrder adds each broker order at the head with addFirst, so the most recently built
	 * order comes first.
	 */
	protected LinkedList<Order2> pendingOrders;
	protected Timer refreshTimer;
	protected StrategyTrader strategyEngine;
	protected Date lastDate;
	/**
	 * Position rebuilt from the broker portfolio by findPosition. It is null when the stock is
	 * flat, and notify sets it back to null after a tracked execution.
	 */
	protected Position2 currentPosition;
	protected double initialBalance;
	protected StrategyListener listener;
	/**
	 * Shared by the broker callback, the file loader and the stop helpers, and passed whole to the
	 * listener.
	 */
	protected List<StrategySignal> events;
	/**
	 * Time in milliseconds of the last "orders impossible" warning. It starts at 0, so the first
	 * warning always goes out.
	 */
	protected long lastWarningTime;

	protected Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Leaves runMode, events, orderActions and evaluation unset and registers no order listener.
	 */
	public StrategyRunner() {
		super();
	}// end constructor

	public StrategyRunner(ChartPanel marketContext, StrategyRuntimeSettings runMode) {
		super();
		this.marketContext = marketContext;
		this.runMode = runMode;
		evaluation = new TickLookup();
		events = new CopyOnWriteArrayList<StrategySignal>();
		// Registration happens here, before any strategy is set, so notify can receive broker
		// updates while strategy and strategyEngine are still null.
		BrokerRepository.getInstance().addOrderListener(this);
		orderActions= new OrderAutomaton();
	}// end constructor

	/**
	 * With a selected strategy, builds a fresh StrategyTrader for the chart's stock, keeps its
	 * starting cash, reloads events and replays the last tick through refreshState, then clears
	 * this chart's evaluation variables. Otherwise the listener is sent the strategy with null
	 * events.
	 */
	public void setStrategy(Strategy strategy) {
		this.strategy = strategy;
		if (runMode.isStrategySelected()) {
			strategyEngine = new StrategyTrader(strategy, marketContext.getStock());
			initialBalance = strategyEngine.getOrderRecord().getInitialCash();
			refreshState();
			// The singleton can still be null here when initContext failed inside refreshState, so
			// the clear is guarded.
			if (ContexteEvaluation.getInstance() != null)
				ContexteEvaluation.getInstance().clearVariables(marketContext.getId());
		} else {
			if (listener !=null)
				listener.onResults(strategy, null);
		}
	}// end method

	public Strategy getStrategy() {
		return strategy;
	}// end method

	public StrategyRuntimeSettings getMode() {
		return runMode;
	}// end method

	@Override
	public void addListener(StrategyListener listener) {
		this.listener = listener;
	}// end method

	@Override
	public abstract void start();

	public abstract void onTick();

	@Override
	public abstract void stop();
	
	@Override
	public boolean isRunning(){
		return finished;
	}//end method

	public void refreshState() {
		// Only intraday bar periodicities and daily ones get events and a replay. Tick-by-tick
		// charts, or a mode with no selected strategy, clear the chart's events instead.
		if (runMode.isStrategySelected() && (marketContext.getPeriodicite().isIntradayNotTickByTick() || marketContext
				.getPeriodicite().isDaily())) {
			marketContext.getPanes().setEvents(loadEvents(marketContext.getStock().getId()));
			initContext();
			if (marketContext.getTicks().getLastCurrentTick(marketContext.getPeriodicite()) != null) {
				// The last tick is replayed with currentTick false. Its result depends on
				// currentPosition as last set by buildOrders or notify, because this path does not
				// refresh it from the portfolio.
				onMarketTick(marketContext.getTicks().getLastCurrentTick(marketContext.getPeriodicite()), false);
				// Runs after loadEvents has cleared and reloaded the list, so the stop events it
				// adds are not duplicated by earlier calls.
				addPositionStops();
			}
		} else {
			marketContext.getPanes().setEvents((List<StrategySignal>)null);
		}
		// The listener is notified in both branches, with whatever the list now holds.
		notifyListener();
	}// end method

	 protected void loadStocks(){
			// Starts loading ticks asynchronously for every stock the strategy refers to.
			// applyParamStocks later reads these stocks from the same shared repository.
			stocks = StrategyRepository2.getInstance().getStrategyStocks(strategy);
			if (!stocks.isEmpty())
				((StockTickCache)ContexteBourse.get("ParamStockRepository")).loadStocksAsync(stocks);
		}//end method

	 protected void applyParamStocks(Set<Stock> stocks){
			// A null or empty set does nothing. For each stock, the daily ticks are requested at
			// the chart's periodicity and the stock's TickStore is published to ContexteEvaluation
			// under the stock id, so the evaluation context must already exist.
			if (stocks!=null && !stocks.isEmpty()){
				for(Stock s:stocks){
					StockTickCache repository=(StockTickCache)ContexteBourse.get("ParamStockRepository");
					repository.getDailyTicks(s,marketContext.getPeriodicite());
					TickStore tickContainer=repository.getTicksByStock().get(s.getId());
					ContexteEvaluation.getInstance().getMapParamStockTickContainers().put(s.getId(), tickContainer);
				}//end for
			}//end if
		}//end method   

	 

	 protected void initVariables(){
		 // Points the evaluation context at the shared variable store and scopes it to this
		 // chart's id.
		 VariableStore variablesRepository = (VariableStore)ContexteBourse.get("VariablesRepository");
		 ContexteEvaluation.getInstance().setRepository(variablesRepository);
		 ContexteEvaluation.getInstance().setIdFrame(marketContext.getId());
	 }//end method

	/**
	 * Applique les ordres actions de la strategie 
	 * @param order
	 */
	public void applyOrderAction(Order2 order,Object source){
		// Orders whose source is a Strategy are ignored. Only actions coming from other sources
		// move the automaton, and actions other than the four open and close cases leave it
		// unchanged.
		if (!(source instanceof Strategy)){
			switch (order.getAction()){
			case CLOSE_LONG:
				orderActions.closeLong();
				break;
			case OPEN_LONG:
				orderActions.openLong();
				break;
			case CLOSE_SHORT:
				orderActions.closeShort();
				break;
			case OPEN_SHORT:
				orderActions.openShort();
				break;
			default:
				break;
			}
		}
	}//end method
	

	protected abstract SignalState findPortfolio(Date date);

	/**
	 * Returns the first order, with an optional chained second order, or null when no case
	 * matches. Long and signal cancelled: close long with rule 2, plus an open short with rule 1
	 * if the signal is also done. Short and signal valid: close short with rule 3, plus an open
	 * long with rule 0 if ready. Flat: open long with rule 0 if ready, otherwise open short with
	 * rule 1 if done.
	 */
	protected RuleTracker buildOrders(SignalState lastSignal) {
		RuleTracker okRule = null;
		Order2 buy = new Order2();
		buy.setStock(marketContext.getStock());
		currentPosition = findPosition(marketContext.getStock());
		// Every order takes its account type from rule 0, whichever rule supplies its other
		// parameters.
		PositionType ledger = strategy.getRegle(0).getAccountType();
		// A position with zero quantity counts as flat, the same as no position.
		if (currentPosition != null && currentPosition.getQuantity() != 0) {
			if (currentPosition.getQuantity() > 0) {
				if (lastSignal.isCancelled()) {
					buy.setAction(OrderAction.CLOSE_LONG);
					configureOrder(buy, strategy.getRegle(2), ledger);
					okRule = new RuleTracker(buy);
					if (lastSignal.isDone()){
						Order2 sell = new Order2();
						sell.setStock(marketContext.getStock());
						sell.setAction(OrderAction.OPEN_SHORT);
						configureOrder(sell, strategy.getRegle(1), ledger);
						okRule.setNext(new RuleTracker(sell));
					}
				}
			} else if (currentPosition.getQuantity() < 0) {
				if (lastSignal.isValid()) {
					buy.setAction(OrderAction.CLOSE_SHORT);
					configureOrder(buy, strategy.getRegle(3), ledger);
					okRule = new RuleTracker(buy);
					if (lastSignal.isReady()){
						Order2 sell = new Order2();
						sell.setStock(marketContext.getStock());
						sell.setAction(OrderAction.OPEN_LONG);
						configureOrder(sell, strategy.getRegle(0), ledger);
						okRule.setNext(new RuleTracker(sell));
					}
				}
			}
		} else {
				if (lastSignal.isReady()) {
					buy.setAction(OrderAction.OPEN_LONG);
					configureOrder(buy, strategy.getRegle(0), ledger);
					okRule = new RuleTracker(buy);
				} else if (lastSignal.isDone()) {
					buy.setAction(OrderAction.OPEN_SHORT);
					configureOrder(buy, strategy.getRegle(1), ledger);
					okRule = new RuleTracker(buy);
				}
		}//end if
		
		return okRule;
	}// end method

	/**
	 * Copies the rule's order type, time in force, note, exchange and stop prices onto the order.
	 * The portfolio type comes from the caller rather than from the rule.
	 */
	private void configureOrder(Order2 order, Strategy2 strategy, PositionType portfolioType) {
		order.setOrderType(strategy.getParams().getOrderType());
		order.setTimeInForce(strategy.getParams().getTimeInForce());
		order.setNote(strategy.getParams().getNote());
		order.setExchange(strategy.getParams().getExchange());
		order.setStopPrice(strategy.getParams().getStopPrice());
		order.setStopLimit(strategy.getParams().getStopLimit());
		order.setPortfolioType(portfolioType);
	}// end method

	/**
	 * When the broker is disconnected, a throttled warning is sent and nothing is queued. A single
	 * order goes out in MODE_DEFAULT. For a chained rule, the first leg is MODE_MANUAL and the
	 * second is MODE_AUTO, and the second is built from the engine's latest position.
	 */
	protected void submitOrder(Stock stock, RuleTracker rule, OrderState2 order2) {
		Order2 order = rule.getRule();
		if (!BrokerRepository.getInstance().getController().isConnected()) {
			notifyOrderImpossible(stock, order2);
			return;
		}

		if (rule.getNext() == null) {
			order.setMode(Order2.MODE_DEFAULT);
			Order2 trade = buildBrokerOrder(stock, order, order2);
			logger.info("StrategyRunner addFifo1 : Order Action " + trade.getAction() + "  qty "
					+ trade.getLimitPrice());
			// A zero limit price means the parent order's bid was 0. The method returns here, so
			// for a chained rule the second leg is dropped as well.
			if (trade.getLimitPrice()==0){
				logger.info("StrategyRunner : (1) BrokerOrder rejected since AskQty = 0 "+stock.getName());
				return;
			}	
			pendingOrders.addFirst(trade);
		} else {
			order.setMode(Order2.MODE_MANUAL);
			Order2 trade = buildBrokerOrder(stock, order, order2);
			logger.info("StrategyRunner addFifo2 : Order Action " + trade.getAction() + "  qty "
					+ trade.getLimitPrice());
			if (trade.getLimitPrice()==0){
				logger.info("StrategyRunner : (2) BrokerOrder rejected since AskQty = 0 "+stock.getName());
				return;
			}	
			pendingOrders.addFirst(trade);
		}
		// The second leg is queued only when the rule is a sell. A chained rule that is not a sell
		// sends only its first leg, in manual mode.
		if (rule.isSell() && rule.getNext() != null) {
			// The next rule goes to the engine first, so the position history read below already
			// reflects it.
			strategyEngine.submitSignal(rule.getNext());
			List<?> currentPositions = strategyEngine.getPositionHistory();
			Position2 currentPosition;
			// If the engine history is empty or its last entry is null, the second leg uses the
			// caller's order2 as parent and price source.
			if (!currentPositions.isEmpty()) {
				currentPosition = (Position2) currentPositions.get(currentPositions.size() - 1);
				if (currentPosition != null)
					order2 = currentPosition.getLastOrder();
			}
			rule.getNext().getRule().setMode(Order2.MODE_AUTO);
			Order2 trade = buildBrokerOrder(stock, rule.getNext().getRule(), order2);
			logger.info("StrategyRunner addFifo3 : Order Action " + trade.getAction() + "  qty "
					+ trade.getLimitPrice());
			if (trade.getLimitPrice()==0){
				logger.info("StrategyRunner : (3) BrokerOrder rejected since AskQty = 0 "+stock.getName());
				return;
			}	
			pendingOrders.addFirst(trade);
		}
	}// end method

	/**
	 * Broker orders are always DAY, PREPARED, routed and dated to the nearest trading day from
	 * now. The limit price is the absolute bid of order2, so a bid of -12.5 gives a limit of 12.5.
	 */
	private Order2 buildBrokerOrder(Stock stock, Order2 order, OrderState2 order2) {
		Order2 brokerOrder = new Order2();
		brokerOrder.setStock(stock);
		brokerOrder.setOrderType(order.getOrderType());
		brokerOrder.setStatus(OrderStatus2.PREPARED);
		brokerOrder.setTimeInForce(TimeInForce.DAY);
		brokerOrder.setDate(TradingCalendar.getNearestTradingDay(brokerOrder.getStock(), new Date()));
		brokerOrder.setAction(order.getAction());
		brokerOrder.setLimitPrice(Math.abs(order2.getBid()));
		brokerOrder.setParent(order2);
		brokerOrder.setRouted(true);
		brokerOrder.setPortfolioType(strategy.getRegle(0).getAccountType());
		// Opening orders carry copies of the stops from the matching close rule. Closing orders
		// instead carry order2 as user data when it is an execution state.
		if (order.getAction().isOpening()) {
			brokerOrder.setStops(getStrategyLimits(strategy, order));
		} else {
			if (order2.isExecutionState())
				brokerOrder.setUserData(order2);
		}
		return brokerOrder;
	}//end method
	
	/**
	 * Broker callback. Only FILLED and PARTLY_FILLED updates for the chart's stock are recorded. A
	 * CANCELLED update for the chart's stock resets the automaton to 0.
	 */
	@Override
	public void notify(Order2 order, Object source) {
		// This method is called by the broker
		if (order == null){
			return;
		}	
		// A fill for the chart's stock refreshes currentPosition and moves the automaton. An
		// opening fill calls openExecuted, a routed close calls closeExecuted, and any other close
		// resets the automaton to 0. The fill is then recorded and saved as an EXECUTED event.
		if (order.getStatus() == OrderStatus2.FILLED) {
			Stock stock = marketContext.getStock();
			if (order.getStock().getId() == stock.getId()){;
				currentPosition = findPosition(marketContext.getStock());
				OrderAction action= order.getAction();
				if (action != null) {
					logger.info("StrategyRunner orderStatusChanged : Order FILLED by broker -> "+action);
					if (action.isOpening()){
						orderActions.openExecuted();
					} else {
						if (order.isRouted())
							orderActions.closeExecuted();
						else
							orderActions.initiate(0);
					}	
					OrderState2 execution = toEventData(order);
					addEvent(StrategySignal.SignalState.EXECUTED, stock, order, execution);
					if (execution.isExecutionState())
							removeSignalsAt(events, execution);
					// A tracked execution drops every STOP event and forgets the position until
					// the next findPosition.
					if (execution.isTracked()) {
						removeStopEvents(events);
						currentPosition = null;
					}// end if
					notifyListener();
				}// end if
			}//end if
		} else if (order.getStatus() == OrderStatus2.PARTLY_FILLED) {
			Stock stock = marketContext.getStock();
			if (order.getStock().getId() == stock.getId()){;
				currentPosition = findPosition(marketContext.getStock());
				OrderAction action= order.getAction();
				if (action != null) {
					logger.info("StrategyRunner Order PARTLY_FILLED by broker  : "+action);
					OrderState2 execution = toEventData(order);
					addEvent(StrategySignal.SignalState.EXECUTED, stock, order, execution);
					notifyListener();
				}// end if
			}//end if
		} else if (order.getStatus() == OrderStatus2.CANCELLED) {
			// A cancel resets the automaton whatever the order's action was.
			if (order.getStock().getId() == marketContext.getStock().getId())
				orderActions.initiate(0);
		}// end if
	}// end method

	/**
	 * The live list is passed rather than a copy, so the listener sees later changes too.
	 */
	public void notifyListener() {
		if (listener != null)
			listener.onResults(strategy, events);
	}// end method

	/**
	 * The event date is the execution time. Each addition rewrites the whole events file.
	 */
	public void addEvent(StrategySignal.SignalState state, Stock stock, Order2 order, OrderState2 execution) {
		StrategySignal eventToAdd = new StrategySignal(state);
		eventToAdd.setStock(stock);
		eventToAdd.setDate(execution.getTime());
		eventToAdd.setOrder(order);
		eventToAdd.setExecution(execution);
		events.add(eventToAdd);
		saveEvents();
	}// end method

	/**
	 * The execution time is clamped to the chart's session bar for the current periodicity. Only
	 * SIGNAL events whose date equals that bar exactly are removed.
	 */
	private void removeSignalsAt(List<StrategySignal> events, OrderState2 event) {
		boolean removed = false;
		for (int i = 0; i < events.size(); i++) {
			StrategySignal eventToRem = events.get(i);
			Date potentialDate = DateHelper.clampToSession(new Date(event.getTime().getTime()), marketContext.getPeriodicite()
					.getSecondes(), marketContext.getStock());
			if (eventToRem.getState() == StrategySignal.SignalState.SIGNAL && eventToRem.getDate().equals(potentialDate)) {
				events.remove(eventToRem);
				removed = true;
				// Stepping the index back after a removal keeps the element that shifted into this
				// slot from being skipped.
				i--;
			}// end if
		}// end for
		if (removed)
			saveEvents();
	}// end method

	/**
	 * Overwrites the file for the current strategy and stock in ISO-8859-1. EXECUTED lines hold
	 * time, state ordinal plus one, stock id, action code, execution code, bid and ask. SIGNAL
	 * lines hold only the first four fields, and STOP events are never written.
	 */
	private void saveEvents() {
		File file = eventsFile(marketContext.getStock().getId());
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		try (PrintStream ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)), true, "ISO-8859-1")) {
			StringBuilder sb = new StringBuilder();
			for (StrategySignal s : events) {
				try {
					if (s.getState() == StrategySignal.SignalState.EXECUTED) {
						sb.append(s.getDate().getTime() + ";" + (s.getState().ordinal() + 1) + ";"
								+ s.getStock().getId() + ";" + actionCode(s.getOrder()) + ";" + s.getExecution().getCode()
								+ ";" + s.getExecution().getBid() + ";" + s.getExecution().getAsk());
						sb.append("\n");
					} else if (s.getState() == StrategySignal.SignalState.SIGNAL) {
						sb.append(
							s.getDate().getTime() + ";"  + (s.getState().ordinal() + 1) + ";" + s.getStock().getId() + ";"
								+ actionCode(s.getOrder()));
						sb.append("\n");
					}
				} catch (Exception ex) { // an event that cannot be written is skipped
			}
		}
			// println adds an empty last line. On reading it splits into one field, fewer than
			// four, so parseEvent returns null and it is skipped.
			ps.println(sb);

		} catch (Exception ex) {
			logger.log(Level.WARNING, "Erreur d'enregistrement du fichier " + file, ex);
		}
	}// end method

	/**
	 * Returns null instead of an empty list, so the chart panes receive null when no events were
	 * read.
	 */
	private List<StrategySignal> loadEvents(long id) {
		readEventsFile(id);
		if (events.isEmpty())
			return null;
		return events;
	}// end method

	
	private void readEventsFile(long id) {
		// Events dated before the chart's first tick are dropped. With no first tick, the cutoff
		// is the current time, so only events dated now or later are kept.
		events.clear();
		Date firstDate = new Date();
		Tick firstTick = marketContext.getTicks().getFirstTick(marketContext.getPeriodicite());
		if (firstTick != null)
			firstDate = firstTick.getDate();
		File file = eventsFile(id);
		if (file.exists() && file.length() > 0) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
				String line;
				while ((line = reader.readLine()) != null) {
					StrategySignal event = parseEvent(line);
					if (event != null && !event.getDate().before(firstDate))
						events.add(event);
				} // end while
			} catch (Exception ex) {
				logger.log(Level.WARNING, "Erreur de lecture du fichier " + file, ex);
			}
		}
	}// end method

	/**
	 * Deletes the file named after the current strategy, if any, and empties the list without
	 * notifying the listener.
	 */
	public void deleteEvents(long stockId) {
		File file = eventsFile(stockId);
		if (file.exists())
			file.delete();
		events.clear();
	}// end method

	/**
	 * Replaces every STOP event with one per stop the engine reports for its current position, all
	 * dated at that position's open date.
	 */
	protected void addStopEvents() {
		removeStopEvents(events);
		StrategySignal stopEvent;
		Position2 currentPositon = strategyEngine.getCurrentPosition();
		List<Stop> stops = strategyEngine.getPositionRules();
		if (stops != null && !stops.isEmpty()) {
			for (Stop s : stops) {
				stopEvent = new StrategySignal(StrategySignal.SignalState.STOP);
				stopEvent.setDate(currentPositon.getOpenDate());
				stopEvent.setStock(currentPositon.getStock());
				stopEvent.setPosition(s);
				events.add(stopEvent);
			}
		}
		notifyListener();
	}// end method

	/**
	 * Works from the broker-derived currentPosition rather than the engine's position. It neither
	 * removes earlier STOP events nor notifies the listener, both of which its caller,
	 * refreshState, covers.
	 */
	private void addPositionStops() {
		List<Stop> stops;
		StrategySignal stopEvent;
		if (currentPosition != null) {
			if (currentPosition.getQuantity() > 0) 
				stops=strategyEngine.getRules(currentPosition.isLong());
			else
				stops=strategyEngine.getRules(false);
			if (!stops.isEmpty()){
				for (Stop s : stops) {
					stopEvent = new StrategySignal(StrategySignal.SignalState.STOP);
					stopEvent.setDate(currentPosition.getOpenDate());
					stopEvent.setStock(currentPosition.getStock());
					stopEvent.setPosition(s);
					events.add(stopEvent);
				}//end for
			}//end if
		}//end if
	}// end method

	/**
	 * The index steps back after each removal so that consecutive STOP events are all removed.
	 */
	private void removeStopEvents(List<StrategySignal> events) {
		for (int i = 0; i < events.size(); i++) {
			StrategySignal e = events.get(i);
			if (e.getState() == StrategySignal.SignalState.STOP) {
				events.remove(e);
				i--;
			}
		}
	}// end method

	/**
	 * With a strategy, the file name includes its code, so each strategy keeps its own file per
	 * stock, for example strategy.events.<code>.42.txt. Without one, the name uses only the stock
	 * id.
	 */
	private File eventsFile(long stockId) {
		if (strategy != null)
			return new File(ContexteBourse.getDataPath() +"props_var/strategy.events." + strategy.getCode() + "." + stockId + ".txt");
		return new File(ContexteBourse.getDataPath() + "props_var/strategy.events." + stockId + ".txt");
	}// end method

	private StrategySignal parseEvent(String line) {
		StrategySignal event = null;
		try {
			String[] g = line.split(";");
			if (g.length >= 4) {
				// The stored state is the ordinal plus one, so the field "2" gives values()[1].
				event = new StrategySignal(StrategySignal.SignalState.values()[Integer.parseInt(g[1]) - 1]);
				event.setDate(new Date(Long.parseLong(g[0])));
				event.setStock(StockRepository.getInstance().getStockById(Long.parseLong(g[2])));
				event.setOrder(actionFromCode(Integer.parseInt(g[3])));
				// Lines that are not SIGNAL lines also read execution code, bid and ask from
				// fields 4 to 6. The execution time reuses the event date.
				if (event.getState() != StrategySignal.SignalState.SIGNAL) {
					OrderState2 execution = new OrderState2();
					execution.setCode(Integer.parseInt(g[4]));
					execution.setTime(event.getDate());
					execution.setBid(Double.parseDouble(g[5]));
					execution.setAsk(Double.parseDouble(g[6]));
					event.setExecution(execution);
				}
			}
		} catch (NumberFormatException ex) {
			logger.warning("Impossible parser strategyEvent " + line);
		} 
		return event;
	}// end method

	private OrderState2 toEventData(Order2 order) {
		OrderState2 data = new OrderState2();
		// The expiry becomes the event time, the filled quantity is kept as ask and the stop price
		// as bid. saveEvents writes these back out as bid and ask.
		data.setTime(new Date(order.getExpiry()));
		data.setAsk(order.getFilledQty());
		data.setBid(order.getStopPrice());
		switch (order.getAction()) {
		// The codes match actionCode: 0 open long, 1 open short, 2 close long, 3 close short.
		case OPEN_LONG:
			data.setCode(0);
			break;
		case OPEN_SHORT:
			data.setCode(1);
			break;
		case CLOSE_SHORT:
			// A close with a child takes its code from the child.
			if (order.getChild() == null)
				data.setCode(3);
			else
				data.setCode(order.getChild().getCode());
			break;
		case CLOSE_LONG:
			if (order.getChild() == null)
				data.setCode(2);
			else
				data.setCode(order.getChild().getCode());
			break;
		default:
			break;
		}
		// High holds a signed cash amount. With stop price 10 and 5 filled, a buy gives -50 and a
		// sell gives 50.
		if (order.getAction().isBuy())
			data.setHigh(-Math.abs(order.getStopPrice()) * order.getFilledQty());
		else
			data.setHigh(Math.abs(order.getStopPrice()) * order.getFilledQty());
		return data;
	}// end method

	/**
	 * An open long takes the stops of rule 2 (close long), and an open short takes those of rule 3
	 * (close short).
	 */
	private Map<Integer, Stop> getStrategyLimits(Strategy strategy, Order2 order) {
		List<Stop> marks = null;
		if (order.getAction() == OrderAction.OPEN_LONG) {
			marks = new ArrayList<>(strategy.getRegle(2).getParams().getStops().values());
		} else if (order.getAction() == OrderAction.OPEN_SHORT) {
			marks = new ArrayList<>(strategy.getRegle(3).getParams().getStops().values());
		}
		return mapByCode(marks);
	}// end method

	/**
	 * Any other action is written as 0, which reads back as OPEN_LONG.
	 */
	private int actionCode(Order2 order) {
		switch (order.getAction()) {
		case OPEN_LONG:
			return 0;
		case OPEN_SHORT:
			return 1;
		case CLOSE_SHORT:
			return 3;
		case CLOSE_LONG:
			return 2;
		default:
			return 0;
		}
	}// end method

	/**
	 * Inverse of actionCode. The returned order carries only its action, and unknown codes give
	 * OPEN_LONG.
	 */
	private Order2 actionFromCode(int code) {
		OrderAction action = null;
		Order2 order = new Order2();
		switch (code) {
		case 0:
			action = OrderAction.OPEN_LONG;
			break;
		case 1:
			action = OrderAction.OPEN_SHORT;
			break;
		case 2:
			action = OrderAction.CLOSE_LONG;
			break;
		case 3:
			action = OrderAction.CLOSE_SHORT;
			break;
		default:
			action = OrderAction.OPEN_LONG;
		}
		order.setAction(action);
		return order;
	}// end method

	/**
	 * Stops are keyed by their quantity, so with duplicate quantities the last one wins. Each stop
	 * is cloned, so the broker order's stops are separate objects from those held in the rule
	 * parameters.
	 */
	private Map<Integer, Stop> mapByCode(List<Stop> stops) {
		Map<Integer, Stop> map = new HashMap<Integer, Stop>();
		for (Stop s : stops)
			map.put(s.getQuantity(), (Stop) s.clone());
		return map;
	}// end method

	protected void onMarketTick(Tick tick, boolean currentTick) {
		// When flat, the bar goes to the engine first, and then the engine's position is cleared.
		if (currentPosition == null) {
			strategyEngine.updateBar(tick, false);
			strategyEngine.setPosition(null, tick); 
		} else {
			// Group and position number are taken from the engine's existing position, defaulting
			// to 0 and 1, so the rebuilt position keeps the engine's numbering.
			Position2 currentPositon = strategyEngine.getCurrentPosition();
			int group = 0;
			int count = 1;
			if (currentPositon != null) {
				group = currentPositon.getGroup();
				count = currentPositon.getPositionNumber();
			}
			// 1 for a long position, -1 for a short one
			int type;
			if (currentPosition.getQuantity() > 0)
				type = 1;
			else
				type = -1;
			Position2 position = new Position2(type);
			position.setHedged(true);
			if (currentPosition.getOpenDate() != null) {
				position.setOpenDate(currentPosition.getOpenDate());
			} else {
				position.setOpenDate(new Date());
			}
			position.setStock(marketContext.getStock());
			position.setGroup(group);
			position.setPositionNumber(count);
			// The engine gets a bar whose open, high, low and close all equal the tick's close.
			// setPosition still receives the original tick.
			Tick tik = new Tick();
			tik.setDate(tick.getDate());
			tik.setOpen(tick.getClose());
			tik.setHigh(tick.getClose());
			tik.setLow(tick.getClose());
			tik.setClose(tick.getClose());
			tik.setVolume(tick.getVolume());
			position.setStrategies(strategyEngine.getRules(position.isLong()));
			position.setCurrentPrice(tick.getClose());
			OrderState2 eventInformation = new OrderState2();
			eventInformation.setTime(position.getOpenDate());
			// The synthetic order stores the entry price as ask and the signed quantity as bid.
			// For 100 shares at 20, high is -100*20-0 = -2000, and for -100 shares it is 2000.
			eventInformation.setAsk(currentPosition.getContractSize());
			if (type == 1) {
				eventInformation.setCode(0);
			} else
				eventInformation.setCode(1);
			eventInformation.setBid(currentPosition.getQuantity());
			eventInformation.setLow(0);
			eventInformation.setHigh(-eventInformation.getBid() * eventInformation.getAsk() - eventInformation.getLow());
			position.addOrder(eventInformation);
			// In this branch the position is set before the bar update, the reverse of the flat
			// branch.
			strategyEngine.setPosition(position, tick);
			strategyEngine.updateBar(tik, currentTick);
		}// end if
	}// end method

	protected void initContext(){
		 try {
			 // If there is no last tick, getDate throws. The catch then skips loading ticks and
			 // setting up the strategy context.
			 ContexteEvaluation.init(3,marketContext.getStock(),
					 evaluation,paramTickContainers,marketContext.getPeriodicite(),marketContext.getTicks().getLastCurrentTick(marketContext.getPeriodicite()).getDate());
			 loadTicks(paramTickContainers,marketContext.getTicks(),marketContext.getPeriodicite());
			 if (marketContext.getStrategy() == null){
				 marketContext.setStrategy(new StrategyContext());
			 }//end if
			 ContexteEvaluation.getInstance().setStrategyRealTime(true);
			 ContexteEvaluation.getInstance().setStrategyContext(marketContext.getStrategy());
			 if (currentPosition !=null)
				 ContexteEvaluation.getInstance().getStrategyContext().setPrixOpen(currentPosition.getContractSize());
		 
		 } catch (Exception e) {
			 // the evaluation context is left as it is
		 }
	 }//end method
	 
	private void loadTicks(TickStore tickContainer,ChartSeries serie,Periodicite periodicity) {
		// Each branch first stores the full series at a base resolution: one minute for intraday
		// bars, daily for daily, one second otherwise. When the chart periodicity differs from
		// that base, its current ticks are added as well.
		tickContainer.clear();
		if (periodicity.isIntradayNotTickByTick()) {
			tickContainer.storeTicks(serie.getTicks(periodicity),Periodicite.UNE_MINUTE);
			if (periodicity!=Periodicite.UNE_MINUTE){
				tickContainer.storeTicks(serie.getCurrentTicks(periodicity).getTicks(),periodicity);
			}//end if
		} else if (periodicity.isDaily()) {
			tickContainer.storeTicks(serie.getTicks(periodicity),Periodicite.DAILY);
			if (periodicity!=Periodicite.DAILY){
				tickContainer.storeTicks(serie.getCurrentTicks(periodicity).getTicks(),periodicity);
			}//end if
		} else if (!periodicity.isIntradayNotTickByTick()) {
			tickContainer.storeTicks(serie.getTicks(periodicity),Periodicite.UNE_SECOND);
			if (periodicity!=Periodicite.UNE_SECOND){
				tickContainer.storeTicks(serie.getCurrentTicks(periodicity).getTicks(),periodicity);
			}//end if
		}//end if
	}// end method

	/**
	 * With no portfolio line, or with both accounts missing, the result is null. With one account,
	 * its position is used if nonzero. With both, a zero side yields the other, and otherwise the
	 * larger absolute quantity wins: CPT 100 and SRD -30 gives CPT.
	 */
	protected Position2 findPosition(Stock stock) {
		Position2 lastPosition = null;
		StockLine line = PortfolioController.getInstance().getPortfolio().getMapLigneStock().get(stock.getId());
		if (line != null) {
			Position3 cpt = line.getPosition(PositionType.CPT);
			Position3 srd = line.getPosition(PositionType.SRD);
			if (cpt == null || srd == null) {
				if (cpt != null) {
					if (cpt.getQuantity() != 0)
						return buildPosition(line, cpt);
				} else {
					if (srd != null) {
						if (srd.getQuantity() != 0)
							return buildPosition(line, srd);
					}
				}
			} else {// both accounts positions
				double cptQte = cpt.getQuantity();
				double srdQte = srd.getQuantity();
				if (cptQte == 0 || srdQte == 0) {
					if (cptQte != 0)
						return buildPosition(line, cpt);
					else if (srdQte != 0)
						return buildPosition(line, srd);
				} else {
					// Equal opposite quantities net to zero and give null. Equal absolute
					// quantities of the same sign, such as 50 and 50, match no branch and also
					// give null.
					if (cptQte + srdQte == 0)
						return null;
					else if (Math.abs(cptQte) > Math.abs(srdQte))
						return buildPosition(line, cpt);
					else if (Math.abs(cptQte) < Math.abs(srdQte))
						return buildPosition(line, srd);
				}
			}
		}
		return lastPosition;
	}// end method

	/**
	 * The leg's account type is replaced by the line's below. The entry price is stored as the
	 * contract size.
	 */
	private Position2 buildPosition(StockLine line, Position3 legPosition) {
		Position2 p = new Position2();
		p.setStock(line.getStock());
		p.setAccountType(legPosition.getPortfolio());
		p.setQuantity(legPosition.getQuantity());
		p.setOpenDate(line.getOpenDate());
		p.setAccountType(line.getAccountType());
		p.setContractSize(legPosition.getEntryPrice());
		// Fees come from the leg's base value and investment from its unrealized gain.
		p.setFees(legPosition.getBaseValue());
		p.setInvestment(legPosition.getUnrealizedGain());
		p.setPositionNumber(legPosition.getIndex());
		return p;
	}// end method


	private void notifyOrderImpossible(Stock stock, OrderState2 event) {
		// At most one warning goes out per 300000 ms (five minutes). A second failure two minutes
		// after the first is silent, and one six minutes after it is sent.
		if (System.currentTimeMillis() > lastWarningTime + 300000) {
			lastWarningTime = System.currentTimeMillis();
			logger.info("StrategyRunner processOrder : transmission automatique des ordres impossible ");
			BrokerMessageDispatcher dispatcher = new BrokerMessageDispatcher();
			dispatcher.dispatchStockMessage(	this, Messages.getLocalizedString("mes.auto.order.impossible"), stock, event);
		}//end if
	}//end method

}//end class
