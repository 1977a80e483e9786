/*
 * Caches support and resistance levels per stock id, loading each stock's list from the DAO on
 * first request. It also broadcasts level changes to listeners after saving them. The singleton is
 * created when the class loads. Its constructor registers the chart screen and, when present, the
 * portfolio screen.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.persistence.SupportResistanceDao;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResSupManager {

  private static ResSupManager instance = new ResSupManager();
  private Map<Long, List<ResSup>> cache = new HashMap<>();
  private final List<StockLevelListener> listeners =
      Collections.synchronizedList(new ArrayList<>());

  private ResSupManager() {
    addListener(ContexteBourse.getEcranGraphiques());
    if (ContexteBourse.getEcranPortfolio() != null) {
      addListener(ContexteBourse.getEcranPortfolio());
    }
  }

  public static ResSupManager getInstance() {
    return instance;
  }

  public void addListener(StockLevelListener listener) {
    // Inserting at index 0 means the most recently added listener is notified first.
    listeners.add(0, listener);
  }

  public void removeListener(StockLevelListener listener) {
    listeners.remove(listener);
  }

  public void clearCache() {
    cache.clear();
  }

  public void notifyChange(Stock stock, ResSup resSup, Object originator) {
    SupportResistanceDao dao = SupportResistanceDao.getInstance();
    // The level is saved before listeners run. The lock on the synchronized list keeps additions
    // and removals out during the loop.
    dao.saveResSup(stock, resSup);

    synchronized (listeners) {
      for (StockLevelListener listener : listeners) {
        if (listener != null) {
          listener.onStockLevel(stock, resSup, originator);
        }
      }
    }
  }

  public List<ResSup> getResSups(long stockId) {
    // Id 0 gets a fresh empty list that is not cached.
    if (stockId == 0) {
      return new ArrayList<>();
    }
    List<ResSup> resSups = cache.get(stockId);
    if (resSups == null) {
      SupportResistanceDao dao = SupportResistanceDao.getInstance();
      resSups = dao.loadResSupByStock(stockId);
      // The cached list itself is returned, so callers that add to it, like getOrCreateResSup,
      // change the cache until clearCache.
      cache.put(stockId, resSups);
    }
    return resSups;
  }

  public ResSup getOrCreateResSup(Stock stock, int type, int rank) {
    List<ResSup> resSups = getResSups(stock.getId());
    for (ResSup rs : resSups) {
      if (rs.getType() == type && rs.getRang() == rank) {
        return rs;
      }
    }

    // A missing level is created with the epoch date and added to the cached list only. It reaches
    // the DAO through notifyChange.
    ResSup rs = new ResSup();
    rs.setStockId(String.valueOf(stock.getId()));
    rs.setType(type);
    rs.setRang(rank);
    rs.setDate(new Date(0L));
    resSups.add(rs);
    return rs;
  }
}
