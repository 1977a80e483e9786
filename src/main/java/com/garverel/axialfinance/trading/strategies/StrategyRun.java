/*
 * Holds the outcome of one backtest of a strategy on a stock and periodicity. run takes a finished
 * StrategyTrader and the bars it traded, and fills in events, position history, broker orders,
 * per-position records, drawdown stats, metrics and score. It finally builds an HTML label from
 * the filled run. The variator helpers keep a list of named indicator parameter values and render
 * it as text.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.persistence.StrategyPersistence;
import com.garverel.axialfinance.trading.indicatortools.IndicatorSequence;
import com.garverel.axialfinance.trading.indicatortools.SequenceParameter;
import com.garverel.axialfinance.trading.strategies.equity.PositionSummary;
import com.garverel.broker.order.Execution;
import com.garverel.broker.portfolio.Position2;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Holds the output of a backtest: date range, signals, executed orders,
 * indicator snapshots, profit/loss stats, and risk metrics.
 */
public class StrategyRun {

	protected Strategy strategy;
	// Stock et periodicite du backtest
	protected Stock stock;
	protected Periodicite periodicity;

	protected String runId;
	protected Date startDate;
	/**
	 * Only set through setEndDate; run leaves it untouched.
	 */
	private Date endDate;

	protected List<StrategySignal> entries;
	protected List<Position2> positions = new ArrayList<>();
	protected List<PositionSummary> indicators;
	private List<Execution> brokerOrders;

	protected TradeRecord stats;
	protected double capital;// ptf final anterieur a scorer = profit
	/**
	 * The no-argument constructor creates an empty StrategyStats; the three-argument one leaves
	 * metrics null until run or setMetrics assigns it.
	 */
	protected StrategyStats metrics;
	protected double score;

	private String label;

	private int nbBars;

	private List<SequenceParameter> variators;
	/**
	 * Filled by run from the trader's last signal price; it has no setter.
	 */
	private double profit;

	private Logger logger = Logger.getLogger(getClass().getName());

	public StrategyRun() {
		this.metrics = new StrategyStats();
	}

	

	public StrategyRun(Strategy strategy, Stock stock, Periodicite periodicity) {
		super();
		this.strategy = strategy;
		this.stock = stock;
		this.periodicity = periodicity;
	}



	public Strategy getStrategy() {
		return strategy;
	}

	public void setStrategy(Strategy strategy) {
		this.strategy = strategy;
	}

	public Stock getStock() {
		return stock;
	}

	public void setStock(Stock stock) {
		this.stock = stock;
	}

	public Periodicite getPeriodicity() {
		return periodicity;
	}

	public void setPeriodicity(Periodicite periodicity) {
		this.periodicity = periodicity;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public String getRunId() {
		return runId;
	}

	public void setRunId(String runId) {
		this.runId = runId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<StrategySignal> getEntries() {
		return entries;
	}

	public void setEntries(List<StrategySignal> entries) {
		this.entries = entries;
	}

	public List<Position2> getPositions() {
		return positions;
	}

	public void setPositions(List<Position2> positions) {
		this.positions = positions;
	}
	
	public Position2 getLastPosition() {
		// Returns null for a missing or empty position list instead of throwing.
		if (positions == null || positions.isEmpty()) {
			return null;
		}
		return positions.get(positions.size()-1);
	}

	public List<PositionSummary> getIndicators() {
		return indicators;
	}

	public void setIndicators(List<PositionSummary> indicators) {
		this.indicators = indicators;
	}

	public TradeRecord getStats() {
		return stats;
	}

	public void setStats(TradeRecord stats) {
		this.stats = stats;
	}

	public StrategyStats getMetrics() {
		return metrics;
	}

	public void setMetrics(StrategyStats metrics) {
		this.metrics = metrics;
	}

	public List<Execution> getBrokerOrders() {
		return brokerOrders;
	}

	public void setBrokerOrders(List<Execution> ordres) {
		this.brokerOrders = ordres;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public double getCapital() {
		return capital;
	}

	public void setCapital(double capital) {
		this.capital = capital;
	}



	public int getNbBars() {
		return nbBars;
	}



	public void setNbBars(int nbBars) {
		this.nbBars = nbBars;
	}

	public double getProfit() {
		return profit;
	}



	/**
	 * Describes each variator as name=value, separated by two spaces.
	 */
	public String describeVariators() {
		// Null variators render as "-". Each entry is followed by two spaces, the last one
		// included, and a value that fails to format is logged and left out. Example: names a and
		// b with values 1 and 2 give "a=1  b=2  ".
		if (variators == null) {return "-";};

		StringBuilder ret = new StringBuilder();

		for (SequenceParameter variator: variators) {
			try {
				ret.append(variator.getSequence().getName() +"=" +variator.getFormattedValue()+"  ");
			} catch (Exception e) {
				logger.warning("Impossible parser value variateur "+variator.getValue());
			}
		}

		return ret.toString();
	}

	/**
	 * Formats variator values as dash-separated list: [value1-value2-value3]
	 */
	public String formatVariators() {
		// Example: values 1, 2 and 3 give "[1-2-3]", and an empty list gives "[]". If the middle
		// value fails to format, the dash is still written, giving "[1--3]".
		if(variators == null){return "-";};
		StringBuilder ret = new StringBuilder();
		ret.append("[");
		for (int i = 0; i < variators.size(); i++) {
			
			SequenceParameter variator = variators.get(i);
			
			try {
				ret.append(variator.getFormattedValue());
			} catch (Exception e) {
				logger.warning("Impossible parser value variateur "+variator.getValue());
			}
			
			if (i < variators.size() - 1) {
				ret.append("-");
			}
		}
		ret.append("]");
		return ret.toString();
	}	
	
	/**
	 * Initializes self variators from indicator sequences.
	 */
	public void initVariators(List<IndicatorSequence> indicatorSequences) {
		// Replaces any earlier list; each parameter takes the sequence's description as its name
		// and the sequence's current value.
		variators = new ArrayList<>();
		for (IndicatorSequence indicatorSequence : indicatorSequences) {
			SequenceParameter parameter = new SequenceParameter(indicatorSequence);
			parameter.setName(indicatorSequence.getDescription());
			parameter.setValue(indicatorSequence.getValue());
			variators.add(parameter);
		}
	}
	



	public void run(StrategyTrader trader, List<Tick> ticks) {

        TradeStatistics stat = new TradeStatistics(trader, ticks);
        // startDate records when run is called, not the date of the first bar.
        this.startDate = new Date ();
        // Each run takes a new identifier from StrategyPersistence.
        this.runId = String.valueOf(new StrategyPersistence().nextId());
        this.entries = trader.getStrategyEvents();
        this.positions = trader.getPositionHistory();
        this.brokerOrders = trader.collectRuleOrders();

        this.indicators = stat.getRecords();
        // capital is read from the drawdown record's profit, so stats must be set first; the score
        // is the metrics annualized for this run's periodicity.
        this.stats = stat.getDrawdown();
        this.capital = stats.getProfit();
        this.metrics = new StrategyStats(stat, trader.getOrderRecord());
        this.score = metrics.annualize(this.periodicity);
        this.profit = trader.getLastSignalPrice();
        // The label is built last because StrategyDescription reads this run, which must already
        // hold every result.
        this.label = new StrategyDescription(this).getHtml();


	}



    
}
