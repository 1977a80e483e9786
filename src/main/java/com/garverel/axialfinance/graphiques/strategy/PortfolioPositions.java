/*
 * Holdings come either from open portfolio positions (SRC_AXIAL) or from broker stock lines
 * (SRC_BROKER), are converted to Position2 lines, grouped by underlying stock and sorted for
 * display. SRC_AXIAL portfolios also contribute the lines of a fee strategy that getBrokerFees
 * looks up, or creates and persists on first use. Valuation methods price a line from the
 * RecapRepository last trade, or from a prior-day settlement for options, scaled by
 * ContractMultiplier. A line is paired with its source position by comparing the line's rank with
 * the position's shares, which toPositionLine copies across. Profit totals sum each trade's
 * accrual, and addTrade persists a trade and moves the portfolio's cash and closed profit by trade
 * kind.
 */
package com.garverel.axialfinance.graphiques.strategy;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.graphiques.chart.ContractMultiplier;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.PortfolioOperations;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.portfolio.OrderLine;
import com.garverel.broker.portfolio.OrderSide;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.broker.portfolio.PortfolioController;
import com.garverel.broker.portfolio.Position2;
import com.garverel.broker.portfolio.StockLine;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers that turn portfolio holdings into Position2 lines and compute their values and
 * profit; an SRC_AXIAL portfolio reads portfolio Position2 data, an SRC_BROKER one reads StockLine
 * data.
 */
public class PortfolioPositions {

	/**
	 * Used for zero-quantity warnings during conversion and for dividend updates that find no
	 * matching position.
	 */
	private static Logger log = Logger.getLogger(PortfolioPositions.class.getName());

	public static String baseCurrency() {
		return "EUR";
	}

	/**
	 * An SRC_AXIAL portfolio keeps its fee strategy by key; if the key is blank or unknown, a new
	 * strategy is created and the portfolio is updated to point at it.
	 */
	public static Strategy2 getBrokerFees(Portfolio2 ptf) {
		// A null portfolio gives null without touching the registry.
		if (ptf != null) {
			String key = null;
			if (ptf.getSource() == Portfolio2.SRC_AXIAL) {
				// This cast is guarded by SRC_AXIAL; createBrokerFees casts the same way, so only
				// SRC_AXIAL portfolios may reach its cast.
				key = ((com.garverel.axialfinance.portfolios.commons.Portfolio) ptf).getRefBrokerFees();
			}
			// A stored key that the registry no longer knows is replaced by a freshly created
			// strategy, and the portfolio is repointed to it.
			if (StringUtils.isNotBlank(key)) {
				Strategy2 strat = StrategyRegistry.getInstance().findStrategy(key);
				if (strat == null) {
					strat = createBrokerFees(ptf);
				}
				return strat;
			}

			// A blank key lands here; for SRC_BROKER the result is null, while an SRC_AXIAL
			// portfolio gets a key stored, so later calls find the same strategy.
			return createBrokerFees(ptf);
		}
		return null;
	}

	private static Strategy2 createBrokerFees(Portfolio2 ptf) {
		// SRC_BROKER portfolios never get a fee strategy, so callers must accept null.
		if (ptf.getSource() == Portfolio2.SRC_BROKER) {
			return null;
		}
		Strategy2 strat = new Strategy2();
		strat.setMode(Strategy2.MODE_SECONDARY);
		// The key is set before register and save, and the portfolio is updated last, so the
		// stored reference names a strategy that has already been saved.
		strat.setKey(StrategyRegistry.getInstance().nextFreeId());
		StrategyRegistry.getInstance().register(strat);
		StrategyRegistry.getInstance().saveStrategy(strat);
		((com.garverel.axialfinance.portfolios.commons.Portfolio) ptf).setRefBrokerFees(strat.getKey());
		PortfolioDao.getInstance().update(ptf);
		return strat;
	}

	/**
	 * The caller's list instance is kept, but its final contents are exactly what
	 * buildPositionLines returns.
	 */
	public static void refreshPositionList(Portfolio2 ptf, List<Position2> list) {
		Iterator<Position2> it = list.iterator();
		while (it.hasNext()) {
			if (it.next().getPriceMode() == Position2.PRICE_MODE_ENTRY) {
				it.remove();
			}
		}
		// This call may create and persist a fee strategy as a side effect.
		Strategy2 brokerFees = getBrokerFees(ptf);
		if (brokerFees != null) {
			for (Position2 line : brokerFees.getPositions().values()) {
				list.add(line);
			}
		}
		List<Position2> lines = buildPositionLines(ptf);
		list.clear();
		list.addAll(lines);
	}

	/**
	 * Every open position whose shares equal the line's rank is refreshed and then removed through
	 * the iterator, which avoids a ConcurrentModificationException while looping.
	 */
	public static void removePositionFor(Portfolio2 ptf, Position2 tPosition) {
		if (ptf != null) {
			Iterator<com.garverel.axialfinance.portfolios.commons.Position2> it = ptf.getOpenPositions().iterator();
			while (it.hasNext()) {
				com.garverel.axialfinance.portfolios.commons.Position2 pos = it.next();
				if (pos.getShares() == tPosition.getRank()) {
					PortfolioOperations.getInstance().refreshPosition(pos);
					it.remove();
				}
			}
		}
	}

	/**
	 * A null portfolio, or a source other than the two handled, gives an empty list.
	 */
	public static List<Position2> buildPositionLines(Portfolio2 ptf) {
		Map<Long, List<Position2>> grouped = new HashMap<>();
		if (ptf != null && ptf.getSource() == Portfolio2.SRC_AXIAL) {
			for (com.garverel.axialfinance.portfolios.commons.Position2 position : ptf.getOpenPositions()) {
				Position2 line = toPositionLine(position);
				// SRC_AXIAL positions without a stock are skipped; any line whose underlying
				// cannot be resolved is dropped later in groupByStock.
				if (line.getStock() != null) {
					line.setPriceMode(Position2.PRICE_MODE_REFERENCE);
					groupByStock(grouped, line);
				}
			}
		} else if (ptf != null && ptf.getSource() == Portfolio2.SRC_BROKER) {
			for (StockLine line : ptf.getMapLigneStock().values()) {
				Position2 position = fromStockLine(line);
				position.setPriceMode(Position2.PRICE_MODE_REFERENCE);
				groupByStock(grouped, position);
			}
		}
		// Fee lines are grouped after the holdings, so they join the same underlying group as the
		// positions they relate to.
		if (ptf != null && ptf.getSource() == Portfolio2.SRC_AXIAL) {
			Strategy2 brokerFees = getBrokerFees(ptf);
			if (brokerFees != null) {
				for (Position2 line : brokerFees.getPositions().values()) {
					// Fee strategy lines are marked with PRICE_MODE_ENTRY so that sorting treats them
					// apart from real holdings, which use PRICE_MODE_REFERENCE.
					line.setPriceMode(Position2.PRICE_MODE_ENTRY);
					groupByStock(grouped, line);
				}
			}
		}

		List<Position2> sorted = new ArrayList<>();
		// Groups come out in HashMap iteration order over stock ids, so only the order inside each
		// group is defined.
		for (Long key : grouped.keySet()) {
			List<Position2> list = grouped.get(key);
			sortPositionLines(list);
			sorted.addAll(list);
		}

		return sorted;
	}

	/**
	 * Resulting order: PRICE_MODE_REFERENCE entries by strike, then PRICE_MODE_ENTRY options and
	 * stocks by strike, then PRICE_MODE_ENTRY futures by expiry. PRICE_MODE_ENTRY lines that are
	 * none of these three are dropped.
	 */
	public static void sortPositionLines(List<Position2> list) {
		// Lines whose price mode is neither REFERENCE nor ENTRY are dropped as well, because the
		// list is cleared and rebuilt from these three buckets only.
		List<Position2> others = new ArrayList<>();
		List<Position2> futures = new ArrayList<>();
		List<Position2> entries = new ArrayList<>();
		for (Position2 line : list) {
			if (line.getPriceMode() == Position2.PRICE_MODE_REFERENCE) {
				entries.add(line);
			} else if (line.getPriceMode() == Position2.PRICE_MODE_ENTRY) {
				// Futures are tested first, so a line that reports both future and option goes to
				// the futures bucket.
				if (line.isFuture()) {
					futures.add(line);
				} else if (line.isOption()) {
					others.add(line);
				} else if (line.isStock()) {
					others.add(line);
				}
			}
		}
		// A null strike sorts last: strikes 50, null, 40 become 40, 50, null.
		Comparator<Stock> strikeComparator = Comparator.comparing(Stock::getStrike, Comparator.nullsLast(Comparator.naturalOrder()));
		entries.sort((a, b) -> strikeComparator.compare(a.getStock(), b.getStock()));
		// Ascending by expiry time in milliseconds, so every future needs a non-null expiration
		// date.
		futures.sort(Comparator.comparingLong((Position2 p) -> p.getStock().getDateExpiration().getTime()));
		others.sort((a, b) -> strikeComparator.compare(a.getStock(), b.getStock()));
		// The list is rebuilt in place, so the caller sees the new order in its own instance.
		list.clear();
		list.addAll(entries);
		list.addAll(others);
		list.addAll(futures);
	}

	/**
	 * Lines with no resolvable underlying are left out of every group without notice.
	 */
	private static void groupByStock(Map<Long, List<Position2>> grouped, Position2 line) {
		Stock stock = underlyingStock(line);
		if (stock == null) {
			return;
		}
		grouped.computeIfAbsent(stock.getId(), x -> new ArrayList<>()).add(line);
	}

	/**
	 * A plain stock line groups under itself; otherwise the underlying is resolved, and if that is
	 * a future it is resolved once more, so an option on a future on an index groups under the
	 * index.
	 */
	private static Stock underlyingStock(Position2 line) {
		if (line.isStock())
			return line.getStock();
		Stock underlying = InstrumentResolver.getInstance().resolveUnderlying(line.getStock());
		if (underlying != null && underlying.isType(new SegmentType[] { SegmentType.FUT })) {
			return InstrumentResolver.getInstance().resolveUnderlying(underlying);
		}
		return underlying;
	}

	/**
	 * Raw stocks are listed without resolution or de-duplication; order lines are added for both
	 * sources.
	 */
	public static List<Stock> collectStocks(Portfolio2 ptf) {
		List<Stock> list = new ArrayList<>();
		if (ptf != null) {
			if (ptf.getSource() == Portfolio2.SRC_AXIAL) {
				Strategy2 brokerFees = getBrokerFees(ptf);
				if (brokerFees != null) {
					for (Position2 line : brokerFees.getPositions().values()) {
						list.add(line.getStock());
					}
				}
				for (com.garverel.axialfinance.portfolios.commons.Position2 pFr : ptf.getOpenPositions()) {
					if (pFr.getStock() != null) {
						list.add(pFr.getStock());
					}
				}
			} else if (ptf.getSource() == Portfolio2.SRC_BROKER) {
				for (StockLine sl : ptf.getMapLigneStock().values()) {
					list.add(sl.getStock());
				}
			}
			for (OrderLine ordre : ptf.getLigneOrdres()) {
				list.add(ordre.getStock());
			}
		}
		return list;
	}

	/**
	 * Only one resolution step is taken here, unlike underlyingStock, so an option on a future
	 * yields the future; order lines are not included and unresolved stocks are skipped.
	 */
	public static List<Stock> collectResolvedStocks(Portfolio2 ptf) {
		List<Stock> list = new ArrayList<>();
		if (ptf != null && ptf.getSource() == Portfolio2.SRC_AXIAL) {
			Strategy2 brokerFees = getBrokerFees(ptf);
			if (brokerFees != null) {
				for (Position2 line : brokerFees.getPositions().values()) {
					Stock resolved = InstrumentResolver.getInstance().resolveUnderlying(line.getStock());
					if (resolved != null) {
						list.add(resolved);
					}
				}
			}
			for (com.garverel.axialfinance.portfolios.commons.Position2 pFr : ptf.getOpenPositions()) {
				Stock resolved = InstrumentResolver.getInstance().resolveUnderlying(pFr.getStock());
				if (resolved != null) {
					list.add(resolved);
				}
			}
		} else if (ptf != null && ptf.getSource() == Portfolio2.SRC_BROKER) {
			for (StockLine sl : ptf.getMapLigneStock().values()) {
				Stock resolved = InstrumentResolver.getInstance().resolveUnderlying(sl.getStock());
				if (resolved != null) {
					list.add(resolved);
				}
			}
		}
		return list;
	}

	/**
	 * Matches either the stock's own id or the id of its direct underlying, so an index id matches
	 * an option whose underlying is that index.
	 */
	public static boolean containsStockId(Portfolio2 ptf, long id) {
		if (ptf != null) {
			for (Stock stock : collectStocks(ptf)) {
				Stock resolved = InstrumentResolver.getInstance().resolveUnderlying(stock);
				if (id == stock.getId() || (resolved != null && id == resolved.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The rank receives the position's shares, which removePositionFor, updateDividend and
	 * dividendFor use to find the source position again.
	 */
	public static Position2 toPositionLine(com.garverel.axialfinance.portfolios.commons.Position2 pFr) {
		Position2 position = new Position2();
		position.setRank(pFr.getShares());
		position.setStock(pFr.getStock());
		position.setReferencePrice(pFr.computeAverageCost());
		position.setOpenDate(pFr.getFirstDate());
		position.setPriceMode(Position2.PRICE_MODE_REFERENCE);
		// Zero quantity is logged and treated as BUY, so the line still gets a valuation side.
		if (pFr.computeQuantity() > 0) {
			position.setValuation(OrderSide.BUY);
		} else if (pFr.computeQuantity() < 0) {
			position.setValuation(OrderSide.SELL);
		} else {
			log.warning("Type Long/Short postionPtf qty nulle : " + pFr.getStock());
			position.setValuation(OrderSide.BUY);
		}
		position.setQuantity(pFr.computeQuantity());
		// The contract size holds the average cost, which unrealizedPnl and pnlRatio use as the
		// cost basis.
		position.setContractSize(pFr.computeAverageCost());
		position.setEntryPrice(pFr.getFirstTradePrice());
		position.setAveragePrice(pFr.getTotalBought() + pFr.getTotalSold());
		// The dividend stat carries the position's profit; updateDividend writes it back.
		position.getStats().setDividend(pFr.getProfit());
		return position;
	}

	/**
	 * One portfolio position per line, in the same order.
	 */
	public static List<com.garverel.axialfinance.portfolios.commons.Position2> toPortfolioPositions(List<Position2> list) {
		List<com.garverel.axialfinance.portfolios.commons.Position2> positions = new ArrayList<>();
		for (Position2 line : list) {
			positions.add(toPortfolioPosition(line));
		}
		return positions;
	}

	/**
	 * The line's stock must be non-null, since its currency is read here; the kind is then derived
	 * from the first built leg.
	 */
	public static com.garverel.axialfinance.portfolios.commons.Position2 toPortfolioPosition(Position2 line) {
		com.garverel.axialfinance.portfolios.commons.Position2 position = new com.garverel.axialfinance.portfolios.commons.Position2();
		position.setShares(line.getPositionNumber());
		position.setStock(line.getStock());
		position.setFirstDate(line.getOpenDate());
		position.setLastDate(line.getCloseDate());
		position.setCurrency(line.getStock().getDevise());
		position.setTrades(buildLegs(line.getStock(), line.getOrders()));
		position.setKind(computeStrategyCode(position.getTrades()));
		return position;
	}

	/**
	 * The contract size ends as the line's price, because the second setter call overwrites the
	 * first, and that price becomes the cost basis.
	 */
	public static Position2 fromStockLine(StockLine line) {
		Position2 position = new Position2();
		position.setContractSize(line.getContractSize());
		position.setStock(line.getStock());
		position.setContractSize(line.getPrice());
		position.setEntryPrice(line.getPrice());
		position.setRank(line.getRank());
		position.setPositionNumber(line.getPositionNumber());
		position.setPriceMode(Position2.PRICE_MODE_REFERENCE);
		if (line.getQuantity() > 0) {
			position.setValuation(OrderSide.BUY);
		} else if (line.getQuantity() < 0) {
			position.setValuation(OrderSide.SELL);
		} else {
			log.warning("Type Long/Short postionPtf qty nulle : " + line.getStock());
			position.setValuation(OrderSide.BUY);
		}
		position.setQuantity(line.getQuantity());
		// The fees field is what dividendFor and totalPnl read back for broker lines.
		position.setFees(line.getFees());
		return position;
	}

	/**
	 * One trade per order state, all on the same stock, with exposure fixed at 1.0 so that
	 * updateLegPnl divides the price by 1.
	 */
	private static List<PortfolioOperation> buildLegs(Stock stock, List<OrderState2> list) {
		List<PortfolioOperation> trades = new ArrayList<>();
		for (OrderState2 od : list) {
			PortfolioOperation trade = new PortfolioOperation();
			trade.setStock(stock);
			trade.setKind(mapLegType(od.getCode()));
			trade.setDate(od.getTime());
			trade.setQuantity(od.getBid());
			trade.setPrice(od.getAsk() + od.getLow() / od.getBid());
			trade.setAccrual(od.getLastPrice());
			trade.setExposure(1.0D);
			trades.add(trade);
		}
		return trades;
	}

	/**
	 * Only the first leg decides the result: BUY_LONG (order code 0) gives 2, SELL_SHORT (code 1)
	 * gives 4, anything else gives 0.
	 */
	private static int computeStrategyCode(List<PortfolioOperation> trades) {
		if (!trades.isEmpty()) {
			PortfolioOperation trade = trades.get(0);
			if (trade.getKind() == PortfolioOperation.BUY_LONG)
				return 2;
			if (trade.getKind() == PortfolioOperation.SELL_SHORT)
				return 4;
		}
		return 0;
	}

	// Maps an order code to the matching trade kind
	private static int mapLegType(int code) {
		// Codes outside the four listed return 0.
		switch (code) {
		case 0:
			return 3;
		case 2:
			return 4;
		case 1:
			return 7;
		case 3:
			return 8;
		}
		return 0;
	}

	/**
	 * Appends to the caller's list without clearing it, so repeated calls add duplicates.
	 */
	public static void addPositionStocks(Portfolio ptf, List<Stock> list) {
		for (Position2 line : buildPositionLines(ptf)) {
			list.add(line.getStock());
		}
	}

	/**
	 * Tries, in order, an open position matched by shares and rank, whose profit is persisted from
	 * the line's dividend stat, and then the same line object in the fee strategy, whose whole
	 * strategy is saved. A null portfolio skips both and ends in the warning.
	 */
	public static void updateDividend(Portfolio2 ptf, Position2 position) {
		if (ptf != null) {
			for (com.garverel.axialfinance.portfolios.commons.Position2 pFr : ptf.getOpenPositions()) {
				if (pFr.getShares() == position.getRank()) {
					pFr.setProfit(position.getStats().getDividend());
					PortfolioDao.getInstance().updatePosition(pFr);
					return;
				}
			}
		}
		Strategy2 brokerFees = getBrokerFees(ptf);
		if (brokerFees != null) {
			for (Position2 line : brokerFees.getPositions().values()) {
				// Identity comparison, so only the exact line object taken from the strategy
				// matches, not an equal copy.
				if (line == position) {
					StrategyRegistry.getInstance().saveStrategy(brokerFees);
					return;
				}
			}
		}
		log.warning("Impossible updater le dividende de la position");
	}

	/**
	 * The sign comes from the quantity itself; for example multiplier 100, quantity −2 and price
	 * 3.5 give −700.
	 */
	public static double positionValue(com.garverel.axialfinance.portfolios.commons.Position2 pFr) {
		Recap recap = RecapRepository.getInstance().getRecap(pFr.getStock());
		double multiplier = ContractMultiplier.getMultiplier(pFr.getStock());
		double price = pFr.getStock().isType(new SegmentType[] { SegmentType.OPT }) ? settlementOrLast(recap) : recap.getLastTrade().getCours();
		return multiplier * pFr.computeQuantity() * price;
	}

	/**
	 * The direction comes from the valuation sign applied to the absolute quantity, not from the
	 * sign of the quantity.
	 */
	public static double marketValue(Position2 line) {
		Recap recap = RecapRepository.getInstance().getRecap(line.getStock());
		double multiplier = ContractMultiplier.getMultiplier(line.getStock());
		double sign = line.getValuation().getSign();
		double price = line.isOption() ? settlementOrLast(recap) : recap.getLastTrade().getCours();
		return sign * multiplier * Math.abs(line.getQuantity()) * price;
	}

	/**
	 * Sums unrealizedPnl, not marketValue, so the result is total open profit.
	 */
	public static double totalValue(List<Position2> list) {
		double total = 0;
		for (Position2 line : list) {
			total += unrealizedPnl(line);
		}
		return total;
	}

	/**
	 * Example: sign +1, multiplier 100, quantity 2, price 4.0 and contract size 3.5 give 100 × 2 ×
	 * 0.5 = 100.
	 */
	public static double unrealizedPnl(Position2 line) {
		Recap recap = RecapRepository.getInstance().getRecap(line.getStock());
		double multiplier = ContractMultiplier.getMultiplier(line.getStock());
		double sign = line.getValuation().getSign();
		double price = line.isOption() ? settlementOrLast(recap) : recap.getLastTrade().getCours();
		return sign * multiplier * Math.abs(line.getQuantity()) * (price - line.getContractSize());
	}

	/**
	 * Profit over cost, where cost is |quantity| × contract size × multiplier: 100 / (2 × 3.5 ×
	 * 100 = 700) ≈ 0.143. A zero cost gives an infinite or NaN double.
	 */
	public static double pnlRatio(Position2 line) {
		return unrealizedPnl(line) / (Math.abs(line.getQuantity()) * line.getContractSize() * ContractMultiplier.getMultiplier(line.getStock()));
	}

	/**
	 * Whatever the name says, the value returned is the position's computed unrealized gain.
	 */
	public static double getQuantity(com.garverel.axialfinance.portfolios.commons.Position2 pFr) {
		return pFr.computeUnrealizedGain();
	}

	/**
	 * For SRC_AXIAL, open-position accruals always count and closed ones only when realizedOnly is
	 * set. For SRC_BROKER the stock-line fees are summed, and realizedOnly adds the accruals of
	 * every position held by PortfolioController.
	 */
	public static double totalPnl(Portfolio2 ptf, boolean realizedOnly) {
		double total = 0;
		if (ptf == null) {
			return total;
		}
		if (ptf.getSource() == Portfolio2.SRC_AXIAL) {
			List<com.garverel.axialfinance.portfolios.commons.Position2> closed = ptf.getClosedPositions();
			if (realizedOnly) {
				for (com.garverel.axialfinance.portfolios.commons.Position2 pFr : closed) {
					total += sumLegProfit(pFr);
				}
			}
			for (com.garverel.axialfinance.portfolios.commons.Position2 pFr : ptf.getOpenPositions()) {
				total += sumLegProfit(pFr);
			}
		} else if (ptf.getSource() == Portfolio2.SRC_BROKER) {
			for (StockLine sl : ptf.getMapLigneStock().values()) {
				total += fromStockLine(sl).getFees();
			}
			if (realizedOnly) {
				for (com.garverel.axialfinance.portfolios.commons.Position2 pFr : toPortfolioPositions(PortfolioController.getInstance().getAllPositions())) {
					total += sumLegProfit(pFr);
				}
			}
		}
		return total;
	}

	/**
	 * The portfolio must be non-null here, unlike most methods in this class; no match gives 0.
	 */
	public static double dividendFor(Portfolio2 ptf, Position2 position) {
		if (ptf.getSource() == Portfolio2.SRC_AXIAL) {
			for (com.garverel.axialfinance.portfolios.commons.Position2 pFr : ptf.getOpenPositions()) {
				if (pFr.getShares() == position.getRank()) {
					return pFr.getProfit();
				}
			}
		} else if (ptf.getSource() == Portfolio2.SRC_BROKER) {
			for (StockLine sl : ptf.getMapLigneStock().values()) {
				Position2 pl = fromStockLine(sl);
				if (pl.getPositionNumber() == position.getPositionNumber()) {
					return pl.getFees();
				}
			}
		}
		return 0;
	}

	/**
	 * An empty trade list gives 0.
	 */
	public static double sumLegProfit(com.garverel.axialfinance.portfolios.commons.Position2 pFr) {
		double total = 0;
		for (PortfolioOperation trade : pFr.getTrades()) {
			total += trade.getAccrual();
		}
		return total;
	}

	public static void updateLegPnl(com.garverel.axialfinance.portfolios.commons.Position2 pFr, PortfolioOperation trade) {
		// Example: multiplier 1, quantity 10, average cost 50, price 55, exposure 1 and total 2
		// give 10 × (50 − 55) − 2 = −52.
		trade.setAccrual((ContractMultiplier.getMultiplier(trade.getStock()) * trade.getQuantity() * (pFr.computeAverageCost() - trade.getPrice() / trade.getExposure())) - trade.getTotal());
	}

	public static double legPnl(PortfolioOperation trade) {
		Recap recap = RecapRepository.getInstance().getRecap(trade.getStock());
		double price = 0;
		// Without a recap or last trade the price stays 0, so quantity 10, multiplier 1, trade
		// price 5 and total 1 give −51.
		if (recap != null && recap.getLastTrade() != null) {
			price = recap.getLastTrade().getCours();
		}
		double multiplier = ContractMultiplier.getMultiplier(trade.getStock());
		return (trade.getQuantity() * multiplier * (price - trade.getPrice())) - trade.getTotal();
	}

	public static void addTrade(Portfolio ptf, com.garverel.axialfinance.portfolios.commons.Position2 pFr, PortfolioOperation trade) {
		// The parent id is set before insertion so the stored trade points at its position; the
		// trade is added before the flat test, so that test includes it.
		trade.setParentId(pFr.getShares());
		PortfolioDao.getInstance().insertOrder(trade);
		pFr.addTrade(trade);
		pFr.setValueDate(new Date());
		// The flat test uses a tolerance of 1e-6 so that rounding left in a double quantity still
		// counts as zero.
		if (isFlat(pFr)) {
			pFr.setClosed(false);
			pFr.setLastDate(trade.getDate());
		}
		PortfolioDao.getInstance().updatePosition(pFr);
		// Cash and closed profit move according to the trade kind
		switch (trade.getKind()) {
		case PortfolioOperation.BUY_CASH:
			ptf.setCash(ptf.getCash() - trade.getGrossAmount());
			break;
		case PortfolioOperation.SELL_CASH:
			ptf.setClosedProfit(ptf.getClosedProfit() + trade.getAccrual());
			ptf.setCash(ptf.getCash() - trade.getGrossAmount());
			break;
		case PortfolioOperation.SELL_LONG:
			ptf.setClosedProfit(ptf.getClosedProfit() + trade.getAccrual());
			ptf.setCash(ptf.getCash() + trade.getAccrual());
			break;
		case PortfolioOperation.BUY_SHORT:
			ptf.setClosedProfit(ptf.getClosedProfit() + trade.getAccrual());
			ptf.setCash(ptf.getCash() + trade.getAccrual());
			break;
		default:
			break;
		}
	}

	private static boolean isFlat(com.garverel.axialfinance.portfolios.commons.Position2 pFr) {
		return Math.abs(pFr.computeQuantity()) < 1.0E-6D;
	}

	private static double settlementOrLast(Recap recap) {
		// Both day starts use the stock's schedule time zone, so only calendar days are compared:
		// a last trade from yesterday with settlement 12.3 gives 12.3, while a trade from today
		// gives the last price.
		if (recap.getSettlement() > 0) {
			Date d1 = DateHelper.startOfDayIn(recap.getLastTrade().getDate(), recap.getStock().getCurrentSchedule().getTimeZone());
			Date d2 = DateHelper.startOfDayIn(new Date(), recap.getStock().getCurrentSchedule().getTimeZone());
			if (d1.before(d2)) {
				return recap.getSettlement();
			}
			return recap.getLastTrade().getCours();
		}
		return recap.getLastTrade().getCours();
	}

	public static Date getFirstLegDate(com.garverel.axialfinance.portfolios.commons.Position2 pFr) {
		// Takes the first trade in list order; a position with no trades gives null.
		if (0 < pFr.getTrades().size()) {
			return pFr.getTrades().get(0).getDate();
		}
		return null;
	}

}
