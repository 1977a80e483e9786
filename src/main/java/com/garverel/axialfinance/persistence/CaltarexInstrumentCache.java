/*
 * Keeps a per-symbol registry of instruments: each caltaRex symbol (a Stock's "ES" id) is mapped
 * to a numeric local id, and stocks are held by that id in a live map and in a map of stored
 * instruments. The constructor loads both maps from JSON files in the data directory. addStock and
 * putStock then fill them in memory, getStock reads them, and save writes them back. On save,
 * isExpired drops symbols whose expiry month is already past. nextTempId is shared between loading
 * and addStock so that new negative ids stay below every id already in the mapping.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.caltarex.CaltaRexInstrument;
import com.garverel.caltarex.CaltaRexInstrumentType;
import com.garverel.stocksmanager.model.OptionType;
import com.garverel.stocksmanager.model.Stock;
import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.time.YearMonth;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Cache de {@link Stock} pour les instruments Caltarex
 * Le cache stocke les IDs dans un fichier JSON et les première colonnes nécessaires à l'affichage dans un autre
 *
 */
public class CaltarexInstrumentCache {

    private Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Created lazily by getInstance on first use; later calls return the same cache.
     */
    private static CaltarexInstrumentCache instance;
    /**
     * Maps the caltaRex symbol to its local id; negative temporary ids are handed out from
     * nextTempId downwards.
     */
    private Map<String, Long> caltarexIds = new ConcurrentHashMap<>();
    /**
     * Live stocks filled by addStock and putStock; getStock checks this map before
     * storedStocksById.
     */
    private Map<Long, Stock> stocksById = new HashMap<>();
    /**
     * Stocks whose display columns are persisted by save, either loaded at startup or added
     * through putStock(stock, true).
     */
    private Map<Long, Stock>storedStocksById=new HashMap<>();
    /**
     * Counts downwards; loadMapping lowers it below the smallest loaded id, so a fresh temporary
     * id cannot collide with one read from the file.
     */
    private long nextTempId=-1000000;
    private String filesDir;
    private String caltarexMappingFile;
    private String storedInstrumentsFile;

    public CaltarexInstrumentCache() {
        filesDir = ContexteBourse.getDataPath()+"fichiers";
        caltarexMappingFile ="esignalmapping.json";
        storedInstrumentsFile="storedinstruments.json";
        // The mapping must be loaded before any addStock call so that known symbols keep their
        // persisted id instead of getting a new temporary one.
        loadMapping();
        loadStoredInstruments();
    }

    public static CaltarexInstrumentCache getInstance() {
        if (instance == null) {
            instance = new CaltarexInstrumentCache();
        }
        return instance;
    }

    /**
     * The live map wins over the stored map when both hold the same id; returns null when neither
     * has it.
     */
    public Stock getStock(long id) {
        Stock s = stocksById.get(id);
        if (s != null) {
            return s;
        }
        s = storedStocksById.get(id);
        if (s != null) {
            return s;
        }
        return null;
    }

    public Long getIdBySymbol(String symbol) {
        return caltarexIds.get(symbol);
    }

    public void addStocks(Collection<Stock> stocks) {
        for (Stock stock : stocks) {
            addStock(stock);
        }
    }

    /**
     * Example with no mapping file: the first new symbol gets -1000000 and the next gets -1000001.
     * Adding a symbol already in caltarexIds reuses its id and replaces the stock held under that
     * id.
     */
    public void addStock(Stock stock) {
        // A stock without an "ES" symbol cannot be keyed in the mapping, so it is logged and left
        // out of both maps.
        if (!StringUtils.isNotBlank(stock.getId("ES"))) {
            logger.warning("Impossible ajouter dans caltaRexMapping et mapStocks : " + stock);
            return;
        }
        Long existingId = caltarexIds.get(stock.getId("ES"));
        if (existingId == null) {
            caltarexIds.put(stock.getId("ES"), nextTempId);
            stock.setId(nextTempId);
            stocksById.put(stock.getId(), stock);
            nextTempId--;
        } else {
            stock.setId(existingId);
            stocksById.put(stock.getId(), stock);
        }
    }

    /**
     * Uses the id already set on the stock and does not touch caltarexIds; only stored=true makes
     * the stock part of what save persists.
     */
    public void putStock(Stock stock,boolean stored) {
        stocksById.put(stock.getId(), stock);
        if(stored) {
            storedStocksById.put(stock.getId(),stock);
        }
    }

    public void save() {
        Gson gson = new Gson();
        // The mapping file is rewritten on every save, even when the list is empty.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(getMappingFile()))) {
            JsonWriter jsonWriter = gson.newJsonWriter(writer);
            gson.toJson(buildMappingList(), List.class, jsonWriter);
            writer.flush();
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Impossible enregistrer le fichier esignalmapping.json", ex);
        }

        List storedList=buildStoredList();
        // An empty stored list writes nothing, so an existing stored file is left unchanged.
        if(!storedList.isEmpty()) {
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(getStoredFile()))) {
                JsonWriter jsonWriter = gson.newJsonWriter(writer);
                gson.toJson(storedList, List.class, jsonWriter);
                writer.flush();
            } catch (Exception ex) {
                logger.log(Level.WARNING, "Impossible enregistrer le fichier storedinstruments.json", ex);
            }
        }

        // Removes a file named esignalinstruments.json from the data directory when one exists.
        File oldFile=new File(filesDir,"esignalinstruments.json");
        if(oldFile.exists()) {
            oldFile.delete();
        }

    }

    private File getMappingFile() {
        // File.mkdir creates only the last directory level and does nothing if a parent is
        // missing.
        if (!new File(filesDir).exists()) {
            new File(filesDir).mkdir();
        }
        return new File(filesDir, caltarexMappingFile);
    }

    private File getStoredFile() {
        if (!new File(filesDir).exists()) {
            new File(filesDir).mkdir();
        }
        return new File(filesDir, storedInstrumentsFile);
    }


    /**
     * Entries are sorted case-insensitively; only symbols for which isExpired returns false are
     * written, and symbols whose date fails to parse are logged and skipped.
     */
    private List<Map> buildMappingList() {
        List mappingList = new ArrayList();
        List<String> idCaltarexList = new ArrayList(caltarexIds.keySet());
        idCaltarexList.sort(String.CASE_INSENSITIVE_ORDER);
        // The current month is taken once, so every symbol is compared against the same month.
        YearMonth start = YearMonth.now();

        for (String idCaltarex : idCaltarexList) {
            try {
                if (!isExpired(idCaltarex, start)) {
                    long idAxial = caltarexIds.get(idCaltarex);
                    Map contract = new HashMap();
                    // Each entry is a single-key map {symbol: id}, the shape loadMapping reads
                    // back.
                    contract.put(idCaltarex, idAxial);
                    mappingList.add(contract);
                }
            } catch (Exception ex) {
                logger.warning("Impossible de parser la date de delivery de l'option "+idCaltarex);
            }
        }

        return mappingList;
    }


    private List<Map> buildStoredList() {
        List storedList = new ArrayList();
        YearMonth start = YearMonth.now();
        // Iterates in HashMap order, so the stored file has no particular entry order.
        for(Long contractId:storedStocksById.keySet()) {
            Stock stock=storedStocksById.get(contractId);
            if(stock!=null) {
                try {
                    if (!isExpired(stock.getId("ES"),start)) {
                        Map contractmap = new HashMap();
                        // Gson writes the Long key as a JSON object key string, which
                        // loadStoredInstruments turns back into a Long with Long.parseLong.
                        contractmap.put(contractId, stockToMap(stock));
                        storedList.add(contractmap);
                    }
                } catch (Exception ex) {
                    logger.warning("Impossible de parser la date de delivery de l'option " + contractId+"/"+stock.getId("ES"));
                }
            }
        }
        return storedList;
    }

    /**
     * Dates are written as epoch milliseconds, and optype, expir and delivery are left out when
     * they are null.
     */
    private Map stockToMap(Stock stock) {
        Map map=new HashMap();
        map.put("symbol",stock.getId("ES"));
        map.put("idexc",stock.getExchange().getId());
        map.put("idseg",stock.getSegment().getId());
        map.put("mnemo",stock.getMnemo());
        map.put("stockname",stock.getName());
        if(stock.getOptionType() != null) {
            map.put("optype", stock.getOptionType().getSymbol());
        }
        map.put("strike",stock.getStrike());
        if(stock.getDateExpiration()!=null) {
            map.put("expir",stock.getDateExpiration().getTime());
        }
        if(stock.getDateDelivery()!=null) {
            map.put("delivery",stock.getDateDelivery().getTime());
        }
        map.put("idSj",stock.getSousJacentId());
        map.put("devise",stock.getDevise());
        return map;
    }

    private void loadMapping(){
        File jsonmap = getMappingFile();
        if (!jsonmap.exists()) {
            return;
        }
        Gson gson = new Gson();
        try (BufferedReader r = new BufferedReader(new FileReader(jsonmap))) {
            // Read into an untyped List, Gson turns JSON numbers into Double, which is why the id
            // is cast to Double and then converted to long.
            List list = gson.fromJson(r, List.class);
            r.close();
            for (Object o : list) {
                Map map = (Map) o;
                // Chaque entrée ne contient qu'une paire symbole / id
                Iterator iterator = map.keySet().iterator();
                if (iterator.hasNext()) {
                    String symbol = (String) iterator.next();
                    long idAxial = ((Double) map.get(symbol)).longValue();
                    caltarexIds.put(symbol, idAxial);
                    // Example: loaded ids -1000005 and 42 leave nextTempId at -1000005, and the
                    // decrement below makes it -1000006.
                    nextTempId=Math.min(nextTempId,idAxial);
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Impossible de restorer le fichier temporaire des instruments importés", ex);
        }
        // This decrement is skipped when the file is missing (early return), so nextTempId then
        // stays at -1000000.
        nextTempId--;
    }

    private void loadStoredInstruments() {
        File jsonfile=getStoredFile();
        if (!jsonfile.exists()) {
            return;
        }
        Gson gson = new Gson();
        try (BufferedReader r = new BufferedReader(new FileReader(jsonfile))) {
            List list = gson.fromJson(r, List.class);
            r.close();
            for (Object o : list) {
                Map map = (Map) o;
                // Each key is a stock id written as a string; entries that mapToStock rejects with
                // null are skipped.
                for (String s : (Set<String>) map.keySet()) {
                    Long contractId = Long.parseLong(s);
                    Stock stock=mapToStock(contractId, (Map) map.get(s));
                    if(stock!=null) {
                        storedStocksById.put(contractId, stock);
                    }
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Impossible de restorer le fichier temporaire des instruments importés", ex);
        }
    }

    /**
     * Builds a throwaway futures/options instrument only to derive the expiry from the symbol.
     * Exceptions raised while doing so propagate, and both callers log and skip the symbol.
     */
    private boolean isExpired(String symbol,YearMonth start) {
        CaltaRexInstrument instrument = new CaltaRexInstrument();
        instrument.setSymbol(symbol);
        instrument.setType(CaltaRexInstrumentType.FUT_OPT);
        Temporal expirationDate = instrument.getExpirationDate();
        // A symbol without an expiry date is never expired. One expiring in the current month is
        // kept, because only months strictly before the current one count.
        return expirationDate!=null && start.isAfter(YearMonth.from(expirationDate));
    }

    /**
     * Numbers go through toString and Double.parseDouble because Gson yields Double values for
     * untyped maps.
     */
    private Stock mapToStock(Long contractId, Map map) {
        try {
            Stock stock = new Stock();
            stock.setId(contractId);
            stock.setId("ES",map.get("symbol").toString());
            stock.setExchange(ExchangeRepository.getInstance().getExchange((int) Double.parseDouble(map.get("idexc").toString())));
            stock.setSegment(SegmentCache.getInstance().getSegment((int) Double.parseDouble(map.get("idseg").toString())));
            stock.setMnemo(map.get("mnemo").toString());
            stock.setName(map.get("stockname").toString());
            if(map.get("idSj")!=null) {
                stock.setSousJacentId((long) Double.parseDouble(map.get("idSj").toString()));
            }
            stock.setStrike(Double.parseDouble(map.get("strike").toString()));
            if(map.get("expir")!=null) {
                stock.setDateExpiration(new Date((long) Double.parseDouble(map.get("expir").toString())));
            }

            if(map.get("delivery")!=null) {
                stock.setDateDelivery(new Date((long) Double.parseDouble(map.get("delivery").toString())));
            }

            // Only "C" and "P" set an option type; any other value leaves it unset.
            if(map.get("optype")!=null) {
                if ("C".equals(map.get("optype"))) {
                    stock.setOptionType(OptionType.CALL);
                } else if ("P".equals(map.get("optype"))) {
                    stock.setOptionType(OptionType.PUT);
                }
            }
            // Every restored stock gets the same echelle.
            stock.setEchelle(EchelleCotationCache.getInstance().getEchelle(3L));
            return stock;
        }catch (NumberFormatException ex) {
            logger.log(Level.WARNING, "Impossible de parser la stock de "+storedInstrumentsFile+" pour "+contractId, ex);
            return null;
        }
    }

}
