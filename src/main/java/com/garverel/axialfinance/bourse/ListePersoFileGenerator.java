/*
 * Serializes every personal stock list to a JSON file for mobile clients. The constructor does all
 * the work: it loads the lists through the DAO and saves them at once. save walks toPersoMaps,
 * persoToMap, stocksToMaps and stockToMap, turning each list and stock into ordered maps that Gson
 * writes out. When no list exists, tablet and smartphone platform versions get two sample lists
 * built from fixed stock ids instead. Stocks of real lists are reloaded, grouped by mnemo, sorted
 * by delivery and capped, while sample stocks are written in insertion order.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.StockMapper;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.commons.display.StockNames;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class ListePersoFileGenerator {

  private Logger logger = Logger.getLogger(this.getClass().getName());

  /**
   * Building an instance performs a DAO read and a file write; no separate call is needed.
   */
  public ListePersoFileGenerator() {
    List<ListePerso> listes = new ListePersoDao().findAll();
    save(listes);
  }

  private void save(List<ListePerso> listes) {
    final File listeFilesGenerated = new File(ContexteBourse.getDataPath() + "fichiers/listeperso-mobile.json");
    // Creating the parent directories lets FileOutputStream open the file on a first run; an
    // existing file is truncated.
    listeFilesGenerated.getParentFile().mkdirs();

    // JSON
    Gson gson = new Gson();

    // The writer is closed by try-with-resources, and an IOException is only logged, so a failed
    // write never propagates to the constructor's caller.
    try (
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(listeFilesGenerated), "UTF-8"));
    ) {
      JsonWriter jsonWriter = gson.newJsonWriter(writer);
      // Passing List.class makes Gson pick adapters from each value's runtime type, so Date values
      // use Gson's default Date formatting. The JsonWriter keeps Gson's default of not serializing
      // nulls, so map entries whose value is null are left out of the JSON.
      gson.toJson(toPersoMaps(listes), List.class, jsonWriter);
      // JsonWriter itself is never closed, so the buffered text is flushed here before the stream
      // closes.
      writer.flush();
    } catch (IOException e) {
      logger.log(Level.WARNING, "Impossible enregistrer le fichier listeperso-mobile.json", e);
    }
  }

  // Convertir la liste des listes perso en liste de maps
  private List<Map<String, Object>> toPersoMaps(List<ListePerso> items) {
    // Assigned exactly once on every branch; true means stocks come from the in-memory sample sets
    // rather than the DAO.
    final boolean sample;
    // Faire un exemple avec des stocks si aucune liste perso n'existe
    if (items.isEmpty()) {
      // Liste perso tablette vide
      if (PlatformInfo.isVersion("tablet")) {
        items = sampleListes(false);
        sample = true;
      }
      // Liste perso smartphone vide
      else if (PlatformInfo.isVersion("smartphone") || PlatformInfo.isVersion("smartphone-lite") || PlatformInfo.isVersion("smartphone-demo")) {
        items = sampleListes(true);
        sample = true;
      }
      // Liste vide pour les autres versions
      else {
        sample = false;
      }
    }
    // Liste non vide
    else {
      sample = false;
    }

    // Output order follows the order of the lists as returned by the DAO or by sampleListes.
    List<Map<String, Object>> stockMaps = new ArrayList<>();
    for (ListePerso listePerso : items) {
      stockMaps.add(persoToMap(listePerso, sample));
    }
    return stockMaps;
  }

  private Map<String, Object> persoToMap(ListePerso perso, boolean sample) {
    // LinkedHashMap keeps the JSON keys in the order id, name, stocks.
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("id", perso.getId());
    map.put("name", perso.getNom());
    map.put("stocks", stocksToMaps(perso, sample));
    return map;
  }

  /**
   * Extraire les maps des stocks
   */
  private List<Map<String, Object>> stocksToMaps(ListePerso perso, boolean sample) {
    List<Stock> eligibleStocks = new ArrayList<>();
    List<Map<String, Object>> stockMaps = new ArrayList<>();

    // Real lists reload their stocks from the DAO, then pass through prepareStocks before the cap
    // below.
    if (!sample) {
      List<Stock> stocks = new ListePersoDao().loadStocks(perso);
      stocks = prepareStocks(stocks);
      int i = 0;
      for (Stock stock : stocks) {
        // Only stocks that are kept count toward the cap of 50: with 60 sorted stocks whose first
        // 5 are in the certificate range, those 5 are skipped and the next 50 are kept.
        if (i >= 50) {
          break;
        }
        if (StockClassifier.isCertificateRange(stock.getId())){
          continue;
        }
        eligibleStocks.add(stock);
        i++;
      }
    } else {
      // Liste exemple
      eligibleStocks = new ArrayList<>(perso.getStocks());
    }

    for (Stock stock : eligibleStocks) {
      Map<String, Object> stockMap = stockToMap(stock);
      stockMaps.add(stockMap);
    }

    return stockMaps;
  }

  /**
   * Créer une map des infos du stock
   */
  private Map<String, Object> stockToMap(Stock stock) {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("id", stock.getId());
    // The exchange, segment and current echelle are dereferenced without checks, so each exported
    // stock must have them.
    map.put("exc", stock.getExchange().getId());
    map.put("seg", stock.getSegment().getId());
    map.put("symbolname", StockNames.getSymbolOrName(stock, true));
    map.put("name", StockNames.getFutureRootName(stock));
    map.put("mnemo", stock.getMnemo());
    map.put("symbol", CaltaRexSymbols.getSymbol(stock));
    // When the stock has no non-blank ES id, the caltaRex symbol is written as idES, so the key is
    // always present.
    if (StringUtils.isNotBlank(stock.getId("ES"))) {
      map.put("idES", stock.getId("ES"));
    } else {
      map.put("idES", CaltaRexSymbols.getSymbol(stock));
    }
    // When the stock has no "ES!" id this value is null, and the entry is omitted from the JSON.
    map.put("idESR", stock.getId("ES!"));
    map.put("idEch", stock.getCurrentEchelle().getId());

    // Stocks without an ES symbol get one delivery date; the others get two dates from the spread
    // deliveries, so that array must hold at least two elements.
    if (!StockClassifier.hasEsSymbol(stock)) {
      map.put("deliv", CaltaRexSymbols.getDelivery(stock));
    } else {
      Date[] deliveries = CaltaRexSymbols.getSpreadDeliveries(stock);
      map.put("deliv", deliveries[0]);
      map.put("deliv2", deliveries[1]);
    }


    // The time zone is written when the stock or its segment has a schedule, or when the mapper
    // reports one; getCurrentSchedule must then return a schedule.
    if (stock.getMarketSchedule() != null || stock.getSegment().getMarketSchedule() != null || StockMapper.getInstance().hasTimeZone(stock)) {
      map.put("tzn", stock.getCurrentSchedule().getTimeZone().getID());
    }
    if (stock.getMarketSchedule() != null || stock.getSegment().getMarketSchedule() != null || StockMapper.getInstance().hasTradingHours(stock)) {
      MarketSchedule schedule = stock.getCurrentSchedule();
      map.put("open", schedule.getOpen(2));
      map.put("close", schedule.getClose(2));
    }
    return map;
  }


  /**
   * Fills in missing delivery dates on futures, mutating the Stock objects, then groups stocks by
   * mnemo key. Groups come out in key order and each group by delivery date, nulls last. Example:
   * FCE (March), ABC, FCE (January) returns ABC, FCE (January), FCE (March).
   */
  private List<Stock> prepareStocks(List<Stock> stocks) {

    // Tri par mnémo puis par date de livraison
    Map<String, List<Stock>> stockMap = new HashMap<>();


    for (Stock stock : stocks) {

      if (stock.isType(SegmentType.FUT) && stock.getDateDelivery() == null) {
        try {

          // Spread 
          if (stock.getId("ES") != null && stock.getId("ES").contains(":")) {
            stock.setDateDelivery(CaltaRexSymbols.getSpreadDelivery(stock));
          } else {
            stock.setDateDelivery(CaltaRexSymbols.getDelivery(stock));
            if (!StockClassifier.isCertificateRange(stock.getId()) && stock.getDateDelivery() == null) {
              logger.warning("ListePersoFileGenerator :  DateDelivery null pour " + stock);
            }
          }
        } catch (Exception ignored) {
          // Date de livraison laissée vide en cas d'erreur
        }
      }

      // Stocks without a mnemo all share the key "", which sorts before every other key.
      String mnemo = getMnemoKey(stock);
      if (stockMap.get(mnemo) == null) {
        List<Stock> personalList = new ArrayList<>();
        personalList.add(stock);
        stockMap.put(mnemo, personalList);
      } else {
        stockMap.get(mnemo).add(stock);
      }

    }


    List<Stock> stocksReturned = new ArrayList<>();
    List<String> sortedKeys = new ArrayList<>(stockMap.keySet());
    // String natural order is case-sensitive, so uppercase keys sort before lowercase ones.
    Collections.sort(sortedKeys);
    for (String mnemo : sortedKeys) {
      List<Stock> stockList = stockMap.get(mnemo);
      // List.sort is stable, so stocks with equal delivery dates keep their DAO order.
      stockList.sort(deliveryComparator());

      stocksReturned.addAll(stockList);

    }
    return stocksReturned;
  }


  private String getMnemoKey(Stock stock) {

    String mnemo = "";

    if (StringUtils.isNotBlank(stock.getMnemo())) {
      // Removing "!" puts "ABC!" and "ABC" in the same group.
      mnemo = stock.getMnemo().replace("!", "");
    } else {

      // A missing mnemo is logged only for ids outside the certificate range, matching the filter
      // in stocksToMaps.
      if (!StockClassifier.isCertificateRange(stock.getId())) {
        logger.warning("ListePersoFileGenerator ! code mnemo absent pour " + stock);
      }
    }

    return mnemo;
  }


  private Comparator<Stock> deliveryComparator() {
    // Stocks without a delivery date compare after every dated stock instead of throwing
    // NullPointerException.
    return Comparator.comparing(Stock::getDateDelivery, Comparator.nullsLast(Comparator.naturalOrder()));
  }


  // Créer des listes exemple
  private List<ListePerso> sampleListes(boolean smartPhone) {
    // Sample lists get ids 1 and 2 and the current date; they are built in memory only and not
    // persisted here.
    List<ListePerso> items = new ArrayList<>();
    ListePerso sample1 = new ListePerso();
    sample1.setId(1L);
    sample1.setNom("Liste exemple 1");
    sample1.setStocks(sampleStocks(1, smartPhone));
    sample1.setDateUpdate(new Date());
    items.add(sample1);

    ListePerso sample2 = new ListePerso();
    sample2.setId(2L);
    sample2.setNom("Liste exemple 2");
    sample2.setStocks(sampleStocks(2, smartPhone));
    sample2.setDateUpdate(new Date());
    items.add(sample2);
    return items;
  }

  // Créer une liste exemple de stocks
  private Set<Stock> sampleStocks(int liste, boolean smartPhone) {
    // The LinkedHashSet keeps insertion order and drops repeats; any list number other than 1 or 2
    // yields an empty set.
    Set<Stock> stocks = new LinkedHashSet<>();
    if (!smartPhone) {
      if (liste == 1) {
        stocks.add(StockRepository.getInstance().getStockById(2101L));
        stocks.add(StockRepository.getInstance().getStockById(2100L));
        stocks.add(StockRepository.getInstance().getStockById(2103L));
        stocks.add(StockRepository.getInstance().getStockById(2104L));
        stocks.add(StockRepository.getInstance().getStockById(2105L));
        stocks.add(StockRepository.getInstance().getStockById(2106L));
        stocks.add(StockRepository.getInstance().getStockById(2107L));

        stocks.add(StockRepository.getInstance().getStockById(2121L));
        stocks.add(StockRepository.getInstance().getStockById(2122L));
        stocks.add(StockRepository.getInstance().getStockById(2120L));

        stocks.add(StockRepository.getInstance().getStockById(51884L));
        stocks.add(StockRepository.getInstance().getStockById(51931L));
      } else if (liste == 2) {
        stocks.add(StockRepository.getInstance().getStockById(2154L));
        stocks.add(StockRepository.getInstance().getStockById(2152L));
        stocks.add(StockRepository.getInstance().getStockById(2153L));
        stocks.add(StockRepository.getInstance().getStockById(2150L));

        stocks.add(StockRepository.getInstance().getStockById(2600L));
        stocks.add(StockRepository.getInstance().getStockById(2604L));
        stocks.add(StockRepository.getInstance().getStockById(2603L));

        stocks.add(StockRepository.getInstance().getStockById(2300L));
        stocks.add(StockRepository.getInstance().getStockById(2304L));
        stocks.add(StockRepository.getInstance().getStockById(2310L));
        stocks.add(StockRepository.getInstance().getStockById(2302L));
        stocks.add(StockRepository.getInstance().getStockById(2303L));
        stocks.add(StockRepository.getInstance().getStockById(2301L));
      }
    } else {
      if (liste == 1) {
        stocks.add(StockRepository.getInstance().getStockById(15328L));
        stocks.add(StockRepository.getInstance().getStockById(14726L));
        stocks.add(StockRepository.getInstance().getStockById(14837L));
        stocks.add(StockRepository.getInstance().getStockById(14734L));
        stocks.add(StockRepository.getInstance().getStockById(14722L));
        stocks.add(StockRepository.getInstance().getStockById(14751L));
        stocks.add(StockRepository.getInstance().getStockById(14841L));
        stocks.add(StockRepository.getInstance().getStockById(14836L));
        stocks.add(StockRepository.getInstance().getStockById(14720L));
        stocks.add(StockRepository.getInstance().getStockById(14789L));
        stocks.add(StockRepository.getInstance().getStockById(14801L));
      } else if (liste == 2) {
        stocks.add(StockRepository.getInstance().getStockById(15328L));

        stocks.add(StockRepository.getInstance().getStockById(31656L));
        stocks.add(StockRepository.getInstance().getStockById(31659L));

        stocks.add(StockRepository.getInstance().getStockById(2000L));
        stocks.add(StockRepository.getInstance().getStockById(2500L));
        stocks.add(StockRepository.getInstance().getStockById(2509L));
        stocks.add(StockRepository.getInstance().getStockById(2526L));
        stocks.add(StockRepository.getInstance().getStockById(2532L));
        stocks.add(StockRepository.getInstance().getStockById(2535L));
        stocks.add(StockRepository.getInstance().getStockById(51884L));
        stocks.add(StockRepository.getInstance().getStockById(51880L));
        stocks.add(StockRepository.getInstance().getStockById(51929L));
      }
    }
    return stocks;
  }

}
