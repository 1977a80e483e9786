/*
 * Holds the stocks the stock panel shows. A primary list is rebuilt from a source (segment, index
 * or exchange) and may be narrowed by sector or ordered by a filter. A secondary list is set from
 * outside, and type chooses which list getStocks exposes. The class also tracks the selected
 * stock, falling back to a default when none is set. It can remove the selected stock from the
 * personal list and notify the change bus in the background.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.actionsmarches.SegmentStocks;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Secteur;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public class StockSelection {

  /**
   * 0 selects the primary list and 1 the secondary; any other value gives a fresh empty list.
   */
  protected int type;
  protected Exchange exchange;
  protected Object source;
  protected Secteur sector;
  protected SegmentStocks filter;
  protected List<Stock> primaryStocks;
  protected ListePerso personalList;
  protected List<Stock> secondaryStocks;
  private Stock selectedStock;

  protected Logger logger = Logger.getLogger(this.getClass().getName());

  public StockSelection() {
    primaryStocks = new ArrayList<Stock>();
    secondaryStocks = new ArrayList<Stock>();
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }

  public void setExchange(Exchange exchange) {
    this.exchange = exchange;
  }

  public Exchange getExchange() {
    return exchange;
  }

  /**
   * Types 0 and 1 return the live list, so callers see later refresh changes. Any other type gets
   * a new empty list on each call.
   */
  public List<Stock> getStocks() {
    if (type == 0) {
      return primaryStocks;
    } else if (type == 1) {
      return secondaryStocks;
    } else {
      return new ArrayList<>();
    }
  }

  public int getStockCount() {
    return getStocks().size();
  }

  public boolean isPrimary() {
    return (type == 0);
  }

  public boolean isSecondary() {
    return (type == 1);
  }

  public List<Stock> getPrimaryStocks() {
    return primaryStocks;
  }

  public ListePerso getPersonalList() {
    return personalList;
  }

  public void setPersonalList(ListePerso personalList) {
    this.personalList = personalList;
  }

  public List<Stock> getSecondaryStocks() {
    return secondaryStocks;
  }

  public void setSecondaryStocks(List<Stock> stocks) {
    this.secondaryStocks = stocks;
  }

  public void setSource(Object source) {
    this.source = source;
  }

  public Object getSource() {
    return source;
  }

  public Secteur getSector() {
    return sector;
  }

  public void setSector(Secteur sector) {
    this.sector = sector;
  }

  public SegmentStocks getFilter() {
    return filter;
  }

  public void setFilter(SegmentStocks filter) {
    this.filter = filter;
  }

  public void setSelectedStock(Stock stock) {
    selectedStock = stock;
  }

  public void selectStock(int row) {
    // Indexes the list of the current type. A row outside it throws IndexOutOfBoundsException, and
    // with any other type every row does.
    selectedStock = getStocks().get(row);
  }

  public Stock getSelectedStock() {
    if (selectedStock != null) {
      return selectedStock;
    }

    // With no selection, non-commodities builds look up a fixed stock id. Commodities builds get
    // an unsaved placeholder stock with a fixed exchange and segment.
    if (!PlatformInfo.isCommodities()) {
      long id = 15328L;
      StockRepository repo = StockRepository.getInstance();
      return repo.getStockById(id);
    }

    Stock stock = new Stock();
    stock.setName("(Symbol)");

    ExchangeRepository dao = ExchangeRepository.getInstance();
    Exchange exchange = dao.getExchange(1);
    stock.setExchange(exchange);

    SegmentCache sc = SegmentCache.getInstance();
    Segment segment = sc.getSegment(192);
    stock.setSegment(segment);
    return stock;
  }

  public void refresh() {
    primaryStocks.clear();
    // primaryStocks is emptied first, so a null or unrecognised source leaves it empty.
    if (null == source) {
      return;
    }

    if (source instanceof Segment) {
      Segment seg = (Segment) source;

      if (seg.isProduitDerive()) {
        if (filter != null) {
          refreshWithFilter(filter);
        } else {
          List<Stock> data = StockRepository.getInstance().findStocksBySegment((Segment) source);
          primaryStocks.addAll(data);
        }
      } else if (StockClassifier.isIndexOrActionSegment(source)
          && null != sector
          && sector.getId() != 0) {

        List<Stock> data =
            StockRepository.getInstance().findStocksBySegmentAndSector((Segment) source, sector);
        primaryStocks.addAll(data);
      } else {
        List<Stock> data = StockRepository.getInstance().findStocksBySegment((Segment) source);
        primaryStocks.addAll(data);
      }
    } else if (source instanceof Index) {
      if (null == sector || sector.getId() == 0) {
        primaryStocks.addAll(StockRepository.getInstance().findStocksByIndex((Index) source));
      } else {
        primaryStocks.addAll(
            StockRepository.getInstance().findStocksByIndexAndSector((Index) source, sector));
      }
    } else if (source instanceof String) {
      // The string's content is unused. The stocks come from the exchange field, which setExchange
      // must set first.
      primaryStocks.addAll(StockRepository.getInstance().findStocksByExchange(exchange));
    }
  }

  public void refreshWithFilter(SegmentStocks filter) {
    primaryStocks.clear();

    // With a reference stock, the filter supplies its own sorted stocks. Otherwise a segment
    // source is loaded whole, and options are sorted by the filter's comparator.
    if (filter.getReferenceStock() != null) {
      primaryStocks.addAll(filter.getSortedStocks());
    } else if (source instanceof Segment) {
      primaryStocks.addAll(StockRepository.getInstance().findStocksBySegment((Segment) source));
      if (SegmentType.OPT.equals(((Segment) source).getType())) {
        primaryStocks.sort(filter.getOptionComparator());
      }
    }
  }

  /**
   * Despite its name, this removes the selected stock from the personal list. The list gets a new
   * update date, the DAO removes the stock and saves the list locally, and the in-memory secondary
   * list drops it. personalList must be set whenever a stock is selected.
   */
  public void saveSelectedStock() {
    if (selectedStock != null) {
      personalList.setDateUpdate(new Date());
      ListePersoDao dao = new ListePersoDao();
      dao.removeStockFromList(selectedStock, personalList);
      dao.updateLocal(personalList);

      secondaryStocks.remove(selectedStock);

      // Listeners are notified on a new thread, so they may run after this method returns and off
      // the Swing event thread.
      new Thread(
              () -> {
            PersonChangeBus bus = PersonChangeBus.getInstance();
            bus.notifyListeners(personalList, 3, this);
          })
          .start();
    }
  }
}
