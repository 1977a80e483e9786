package com.garverel.axialfinance.bourse.search;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Listener;
import com.garverel.axialfinance.commons.ProgressEvent;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.instrument_qs.InstrumentIndex;
import com.garverel.instrument_qs.InstrumentRef;
import com.garverel.instrument_qs.InstrumentSearchRequest;
import com.garverel.instrument_qs.InstrumentSearchResult;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * Gestionnaire d'index Lucene.
 */
public class InstrumentIndexManager {

	/**
	 * Singleton.
	 */
	private static final InstrumentIndexManager INSTANCE = new InstrumentIndexManager();
	
	private Logger logger = Logger.getLogger(getClass().getName());
	
	/**
	 * Instance de l'index.
	 */
	private InstrumentIndex index;
	
	/**
	 * Retourne l'instance singleton.
	 * @return Instance singleton.
	 */
	public static InstrumentIndexManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Constructeur privé.
	 */
	private InstrumentIndexManager() {
		try {
			// If opening fails, index stays null: isAvailable() then reports false, while the
			// other methods that use index would fail.
			index = InstrumentIndex.open(Paths.get(ContexteBourse.getDataPath() + File.separator + "index"));
		} 
		catch (IOException e) {
			logger.log(Level.WARNING, "Impossible d'ouvrir l'index de recherche", e);
		}
	}
	
	public synchronized InstrumentIndex getIndex() {
		return index;
	}
	
	public boolean isAvailable() {
		// An open but empty index counts as unavailable, so search falls back to the local
		// database.
		return index != null && index.count() > 0;
	}
	
	/**
	 * Reconstruction de l'index de recherche.
	 * @param version Nouvelle version.
	 * @param listener Listener de progression (peut être null).
	 * @throws IOException En cas d'erreur d'acces en écriture.
	 */
	public void rebuildIndex(long version, Listener listener) throws IOException {
		logger.info("Reconstruction de l'index des instruments...");
		long start = System.currentTimeMillis();
		Map<Long, Integer> stocksIndices = StockRepository.getInstance().getStockIndexMap();
		int total = StockRepository.getInstance().countStocksToIndex();
		logger.info("Nombre d'instruments à indexer : " + total);
		AtomicInteger count = new AtomicInteger();
		try (Stream<Stock> stocks = StockRepository.getInstance().streamStocksToIndex()) {
			// The progress callback runs once per stock, giving count/total; total is counted
			// beforehand, so it can differ from the streamed number.
			index.index(stocks, (stock) -> {
				count.getAndIncrement();
				if (listener != null) {
					listener.onData(new ProgressEvent(count.intValue(), total));
				}
				// Primary means the ISIN country matches the listing country, or the listing
				// country matches the country of the index the stock belongs to.
				return toInstrumentRef(stock)
						.setPrimary(matchesCountry(stocksIndices, stock))
						.setIndexComponent(stocksIndices.containsKey(stock.getId()));
			}, version);
			logger.info("Index reconstruit en " + (System.currentTimeMillis() - start) + "ms (" + count.get() + " instruments)");
		}
	}

	/**
	 * Ajout d'un stock.
	 * @param stock Stock
	 * @throws IOException En cas d'erreur
	 */
	public void addStock(Stock stock) throws IOException {
		InstrumentRef ref = toInstrumentRef(stock);
		index.add(ref);
	}
	
	/**
	 * Modification d'un stock existant.
	 * @param stock Stock
	 * @throws IOException En cas d'erreur d'acces en écriture.
	 */
	public void updateStock(Stock stock) throws IOException {
		InstrumentRef ref = toInstrumentRef(stock);
		index.update(ref);
	}
	
	/**
	 * Suppression d'un stock existant.
	 * @param stock Stock
	 * @throws IOException En cas d'erreur d'accès en écriture.
	 */
	public void removeStock(Stock stock) throws IOException {
		index.delete(stock.getId());
	}
	
	/**
	 * Conversion d'un stock au format InstrumentRef.
	 * @param stock Stock
	 * @return Instrument au format InstrumentRef
	 */
	public InstrumentRef toInstrumentRef(Stock stock) {
		// Segment and exchange are filled in on the stock itself, changing the caller's object;
		// both must resolve, as the type and country are read from them without null checks.
		if (stock.getSegment() == null) {
			stock.setSegment(SegmentCache.getInstance().getSegment(stock.getSegmentId()));
		}
		if (stock.getExchange() == null) {
			stock.setExchange(ExchangeRepository.getInstance().getExchange(stock.getExchangeId()));
		}
		return new InstrumentRef(stock.getId(), stock.getName())
				.setMnemo(stock.getMnemo())
				.setIsin(stock.getIsin())
				.setFigi(stock.getId("FIGI"))
				.setType(stock.getSegment().getType().getId())
				.setExchangeId(stock.getExchangeId())
				.setCountry(stock.getExchange().getPays().getCode())
				.setCurrency(stock.getDevise())
				.setExpiration(stock.getDateExpiration());
	}
	
	/**
	 * Vérifie si un stock appartient au même pays que celui principalement coté sur l'indice.
	 * @param stocksIndices Stock/Indices.
	 * @param stock Stock.
	 * @return true si le stock appartient au pays principalement coté sur l'indice.
	 */
	private boolean matchesCountry(Map<Long, Integer> stocksIndices, Stock stock) {
		// The first two characters of a 12-character ISIN are compared to the exchange country
		// code.
		if (stock.getIsin() != null && stock.getIsin().length() == 12) {
			String codePays = stock.getIsin().substring(0, 2);
			if (codePays.equals(stock.getExchange().getPays().getCode())) {
				return true;
			}
		}
		Integer indexId = stocksIndices.get(stock.getId());
		if (indexId == null) {
			return false;
		}
		// The index is read with no null check; only a missing exchange returns false.
		Index index = IndexRepository.getInstance().getIndex(indexId);
		Exchange exchange = ExchangeRepository.getInstance().getExchange(index.getExchangeId());
		if (exchange == null) {
			return false;
		}
		return exchange.getPays().getCode().equals(stock.getExchange().getPays().getCode());
	}
	
	/**
	 * Recherche d'instruments.
	 * @param request Requête de recherche.
	 * @return Résultat de la recherche.
	 * @throws IOException En cas d'erreur.
	 */
	public InstrumentSearchResult search(InstrumentSearchRequest request) throws IOException {
		return index.search(request);
	}
	
}
