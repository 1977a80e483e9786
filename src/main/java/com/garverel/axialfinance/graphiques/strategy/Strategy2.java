/*
 * Model of a multi-instrument strategy: a name, a key, a primary or secondary mode, and positions
 * keyed by stock id. updatePosition creates a position or nets an order into the existing one, and
 * drops it from the map when its quantity reaches zero. insertPosition first shifts ranks so that
 * a new position takes the requested rank. The rank is stored in the position's precision field,
 * which getPositionsByRank sorts on. getOptionStocks, hasStock and getMainStock map derivatives to
 * their underlying through InstrumentResolver.
 */
package com.garverel.axialfinance.graphiques.strategy;

import com.garverel.broker.portfolio.OrderSide;
import com.garverel.broker.portfolio.Position2;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Modèle de donnée Stratégie de réplication sur plusieurs instruments
 */
public class Strategy2 {
	
	private String name;
	private String key;
	private int mode;
	/**
	 * Keyed by stock id, so there is at most one position per instrument.
	 */
	private Map<Long, Position2> positions = new HashMap<>();
	public static final int MODE_PRIMARY = 0;
	public static final int MODE_SECONDARY = 1;

	public Map<Long, Position2> getPositions() {
		return this.positions;
	}

	public void setPositions(Map<Long, Position2> positions) {
		this.positions = positions;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getMode() {
		return this.mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Ajoute une quantité à une position au prix choisi. Si aucune position
	 * n'existe, initialise une position, sinon met à jour la position. Si la
	 * position est remise à 0 par l'achat vente, supprime la position du
	 * portefeuille
	 */
	public Position2 updatePosition(Stock stock, OrderSide side, Date openDate, double quantity,
			double price, double contractSize, boolean enabled, double stat, int rank) {
		Position2 position = getPositions().get(stock.getId());
		if (position == null) {
			position = new Position2();
			position.setStock(stock);
			position.setPriceMode(0);
			position.setValuation(side);
			position.setOpenDate(openDate);
			position.setQuantity(quantity);
			position.setEntryPrice(price);
			position.setContractSize(contractSize);
			position.getStats().setStatValue(stat);
			position.setEnabled(enabled);
			position.setPrecision(rank);
			getPositions().put(stock.getId(), position);
		} else {
			// On the same side the quantities add up. On the opposite side they net: holding BUY
			// 10, SELL 4 leaves BUY 6, while SELL 15 gives -5, so the position flips to SELL 5 and
			// its contract size is reset to the order price.
			if (position.getValuation() == side) {
				double newQuantity = position.getQuantity() + quantity;
				position.setContractSize(
						(position.getQuantity() * position.getContractSize() + quantity * price) / newQuantity);
				position.setQuantity(newQuantity);
			} else if (OrderSide.BUY == position.getValuation() && OrderSide.SELL == side) {
				double newQuantity = position.getQuantity() - quantity;
				if (newQuantity >= 0) {
					position.setQuantity(newQuantity);
				} else {
					position.setQuantity(-newQuantity);
					position.setValuation(OrderSide.SELL);
					position.setContractSize(price);
				}
			} else if (OrderSide.SELL == position.getValuation() && OrderSide.BUY == side) {
				// Holding SELL 10, BUY 4 gives -6, which stays SELL 6; BUY 15 gives 5, which flips
				// to BUY 5 at the order price; BUY 10 gives 0, which flips to BUY 0 and is then
				// removed.
				double newQuantity = -position.getQuantity() + quantity;
				if (newQuantity >= 0) {
					position.setQuantity(newQuantity);
					position.setValuation(OrderSide.BUY);
					position.setContractSize(price);
				} else {
					position.setQuantity(-newQuantity);
				}
			}
			// The position is removed from the map but still returned, with quantity 0.
			if (position.getQuantity() == 0) {
				getPositions().remove(stock.getId());
			}
		}
		return position;

	}

	/**
	 * Ranks shift only when the stock has no position yet; the order price is also passed as the
	 * contract size.
	 */
	public Position2 insertPosition(Stock stock, OrderSide side, Date openDate, int quantity, double price,
			boolean enabled, double stat, int rank) {
		if (getPositions().get(stock.getId()) == null) {
			shiftRanks(rank);
		}
		return updatePosition(stock, side, openDate, quantity, price, price, enabled, stat, rank);
	}

	public void removePosition(Stock stock) {
		getPositions().remove(stock.getId());
	}

	public List<Stock> getStocks() {
		List<Stock> liste = new ArrayList<>();
		for (Position2 position : getPositions().values()) {
			liste.add(position.getStock());
		}
		return liste;
	}

	public List<Stock> getOptionStocks() {
		List<Stock> liste = new ArrayList<>();
		for (Position2 position : getPositions().values()) {
			// Only option positions contribute, and only when an underlying resolves.
			if (position.getStock().isType(SegmentType.OPT)) {
				Stock underlying = InstrumentResolver.getInstance().resolveUnderlying(position.getStock());
				if (underlying != null) {
					liste.add(underlying);
				}
			}
		}
		return liste;
	}

	/**
	 * Matches either the position's own instrument id or its resolved underlying's id.
	 */
	public boolean hasStock(long id) {
		for (Position2 position : getPositions().values()) {
			Stock stock = position.getStock();
			Stock underlying = InstrumentResolver.getInstance().resolveUnderlying(stock);
			if (id == stock.getId() || (underlying != null && id == underlying.getId())) {
				return true;
			}
		}
		return false;
	}

	public List<Position2> getPositionsByRank() {
		List<Position2> list = new ArrayList<>(getPositions().values());
		// The sort is stable, so equal ranks keep the HashMap iteration order, which is not
		// specified.
		list.sort(Comparator.comparingInt(Position2::getPrecision));
		return list;
	}

	/**
	 * Sélectionne l'instrument qui sera utilisé pour afficher le graphe de
	 * stratégie, parmi le sous-jacent des options, celui des futures (échéance
	 * la plus proche) et le titre.
	 */
	public Stock getMainStock() {
		Stock opt = null;
		Stock future = null;
		Stock stock = null;
		// Keeps the first option's underlying and the first stock met, in map order. For futures
		// it keeps the underlying resolved with the earliest expiration.
		for (Position2 pos : getPositions().values()) {
			if (pos.isOption() && opt == null) {
				opt = InstrumentResolver.getInstance().resolveUnderlying(pos.getStock());
			} else if (pos.isFuture()) {
				if (future == null) {
					future = InstrumentResolver.getInstance().resolveUnderlying(pos.getStock());
				} else {
					// When the current pick has no SousJacentId, or has the one id tested here, it
					// is kept and later futures are not compared.
					if (future.getSousJacentId() != null && future.getSousJacentId().longValue() != 15328)
					{
						Stock candidate = InstrumentResolver.getInstance().resolveUnderlying(pos.getStock());
						if (candidate != null && candidate.getDateExpiration().before(future.getDateExpiration())) {
							future = candidate;
						}
					}
				}
			} else if (pos.isStock() && stock == null) {
				stock = pos.getStock();
			}
		}
		// A plain stock wins whenever one is present. Otherwise a lone option underlying or future
		// is returned, or null if there are neither. With both, the option underlying wins only if
		// both expiration dates are known and its own is earlier.
		if (opt == null) {
			if (future == null) {
				return stock;
			} else if (stock != null) {
				return stock;
			} else {
				return future;
			}
		} else if (future == null) {
			return opt;
		} else if (stock != null) {
			return stock;
		} else {
			// TODO cas basique, à optimiser
			if (future.getDateExpiration() != null && opt.getDateExpiration() != null && opt.getDateExpiration().before(future.getDateExpiration())) {
				return opt;
			} else {
				return future;
			}
		}
	}

	/*
	 * Décale les numéros de rang de 1 pour ajouter un nouvel élément
	 */
	private void shiftRanks(int ranksetting) {
		// A rank of -1, or one at or past the current size (an append), shifts nothing; e.g. ranks
		// 0,1,2 and an insert at 1 turn 1,2 into 2,3.
		if (ranksetting != -1 && ranksetting < getPositions().size()) {
			for (Position2 p : getPositions().values()) {
				if (p.getPrecision() >= ranksetting) {
					p.setPrecision(p.getPrecision() + 1);
				}
			}
		}
	}

}
