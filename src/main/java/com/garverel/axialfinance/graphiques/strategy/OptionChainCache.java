/*
 * Reads a JSON classpath resource that maps option segments to their underlying futures segments
 * and option contracts, then builds and caches per-segment lists of derivative groups on demand.
 * The mapping lists are filled once by the constructor, while the underlying stocks are indexed by
 * mnemo into a shared map the first time a segment is queried. getDerivatives must index those
 * stocks before it builds the groups, because each group's reference stock is taken from that
 * index. findUnderlying and findUnderlyingForOption pick an underlying future by parsing a month
 * code and a year code out of exchange symbols and comparing at month granularity.
 */
package com.garverel.axialfinance.graphiques.strategy;

import com.garverel.axialfinance.actionsmarches.SegmentStocks;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.graphiques.chart.ContractMultiplier;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.caltarex.CaltaRexSearchName;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.caltarex.MapOptionSymbol;
import com.garverel.expiration.ExpirationRule;
import com.garverel.stocksmanager.model.ContractMonth;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Registre des chaines d'options, charge depuis la ressource options-mapping.json.
 */
public class OptionChainCache {

    /**
     * Eager singleton, so the resource is read once when the class is initialised.
     */
    private final static OptionChainCache INSTANCE = new OptionChainCache();

    public static OptionChainCache getInstance() {
        return INSTANCE;
    }

    /**
     * Top-level element of the JSON array; Gson fills the fields by their SerializedName keys, and
     * loadMappings reads only segments.
     */
    static class ExchangeMapping {
        @SerializedName("idExc") public int exchangeId;
        @SerializedName("exch") public String exchange;
        @SerializedName("segOpt") public List<SegmentMapping> segments = new ArrayList<>();
    }

    /**
     * segmentId identifies the option segment, and underlyingSegmentId the segment whose stocks
     * indexStocks loads as underlyings.
     */
    static class SegmentMapping {
        @SerializedName("idSeg") public int segmentId;
        @SerializedName("idSegSJ") public int underlyingSegmentId;
        @SerializedName("sousJacents") public List<UnderlyingMapping> underlyings = new ArrayList<>();
    }

    /**
     * underlyingMnemo is compared with Stock.getMnemo in indexStocks and is the key under which
     * matching stocks are filed in stocksByKey.
     */
    static class UnderlyingMapping {
        @SerializedName("mnemoSJ") public String underlyingMnemo;
        @SerializedName("mnemosOpt") public List<OptionContractMapping> optionContracts = new ArrayList<>();
    }

    /**
     * The class has an implicit no-arg constructor, so Gson keeps the initialiser values when a
     * key is absent: expirationCode 3 and strikeFactor 1.0.
     */
    static class OptionContractMapping {
        @SerializedName("code") public String code;
        @SerializedName("nom") public String name;
        @SerializedName("search") public String searchName;
        @SerializedName("devise") public String currency;
        @SerializedName("idech") public int expirationCode = 3;
        @SerializedName("size") public double size;
        @SerializedName("strikefactor") public double strikeFactor = 1.0d;
        @SerializedName("expiration") public String expiration; // règles
    }

    private final List<SegmentMapping> segmentMappings = new ArrayList<>(); 
    /**
     * Keyed by option segment id; a list is stored once per segment, and an empty list still
     * counts as built, so it is never rebuilt.
     */
    private final Map<Integer, List<SegmentStocks>> derivativesBySegment = new HashMap<>();
    /**
     * Option segment id to underlying segment id; with duplicate segment ids in the resource the
     * last one wins here, while findSegmentMapping returns the first.
     */
    private final Map<Integer, Integer> underlyingSegmentIds = new HashMap<>();
    /**
     * Underlying mnemo to its futures stocks; every indexStocks call appends, and nothing removes
     * entries.
     */
    private final Map<String, List<Stock>> stocksByKey = new HashMap<>();
    private final Logger logger = Logger.getLogger(this.getClass().getName());

    private OptionChainCache() {
        loadMappings();
        // The registered resolver scans the derivative groups of the stock's segment and returns
        // the tick size, taken from the mapping's size, of the first group whose description
        // equals the stock's mnemo.
        ContractMultiplier.register(new ContractMultiplier.CachingResolver(
                stock -> {
                    for (SegmentStocks deriv : getInstance().getDerivatives(stock.getSegment())) {
                        if (deriv.getDescription().equals(stock.getMnemo())) {
                            return deriv.getTickSize();
                        }
                    }
                    return Double.NaN; // pas trouve
                }
        ));
    }

    /**
     * Returns the field itself, not a copy, so callers see and can alter the cache's map.
     */
    public Map<Integer, Integer> getUnderlyingSegmentIds() {
        return underlyingSegmentIds;
    }

    /**
     * Segments absent from the resource yield an empty list, with a warning only for OPT segments.
     * The mapping found has segmentId equal to segment.getId(), so the list stored by
     * buildDerivatives is the one read at the return.
     */
    public List<SegmentStocks> getDerivatives(Segment segment) {
        SegmentMapping segmentMapping = findSegmentMapping(segment);
        if (segmentMapping == null) {
            if (segment.isType(SegmentType.OPT)) {
                logger.warning("Segment d'options absent des ressources " + segment);
            }
            return Collections.emptyList();
        }

        if (derivativesBySegment.get(segment.getId()) == null) {
            indexStocks(segmentMapping);
            buildDerivatives(segmentMapping);
        }
        return derivativesBySegment.get(segment.getId());
    }

    /**
     * Builds one group per option contract line of every underlying. A contract whose underlying
     * mnemo has no indexed stocks is logged and left out, so the result may hold fewer groups than
     * the resource lists.
     */
    private void buildDerivatives(SegmentMapping segmentMapping) {
        List<SegmentStocks> derivatives = new ArrayList<>();
        for (UnderlyingMapping under : segmentMapping.underlyings) {
            for (OptionContractMapping opt : under.optionContracts) {
                SegmentStocks derivative = new SegmentStocks();
                derivative.setSegment(SegmentCache.getInstance().getSegment(segmentMapping.segmentId));
                // The description becomes the CaltaRex code, which the tick-size resolver and
                // findUnderlyingForOption later match against a stock's mnemo.
                derivative.setDescription(MapOptionSymbol.getCodeCaltaRexOption(derivative.getSegment().getExchange().getId(), opt.code));
                derivative.setMnemonic(opt.name);
                String search = CaltaRexSearchName.getSearchName(segmentMapping.segmentId, derivative.getDescription());
                // Falls back to the description when no search name is found.
                derivative.setLabel(StringUtils.isBlank(search) ? derivative.getDescription() : search);
                derivative.setMultiplier(opt.strikeFactor);
                derivative.setTickSize(opt.size);
                derivative.setSettlementDays(opt.expirationCode);
                if (opt.expiration != null) {
                    derivative.setExpirationRule(ExpirationRule.createRule(opt.expiration));
                }
                List<Stock> stocks = stocksByKey.get(under.underlyingMnemo);
                if (stocks == null || stocks.isEmpty()) {
                    logger.warning("Future sous-jacent non trouvé pour la chaine d'options " + derivative.getDescription()+ " sur " + derivative.getSegment());
                } else {
                    // findNextExpiry returns null when every expiry is already past; the group is
                    // still added, and findUnderlying then returns null for it.
                    derivative.setReferenceStock(findNextExpiry(stocks));
                    derivatives.add(derivative);
                }
            }
        }
        derivativesBySegment.put(segmentMapping.segmentId, derivatives);
    }

    /**
     * Loads every stock of the underlying segment and files each one whose mnemo equals an
     * underlying mnemo of this mapping. If two underlyings share a mnemo, the same stock is
     * appended twice.
     */
    private void indexStocks(SegmentMapping mapping) {
        List<Stock> currentStocks = StockRepository.getInstance().findStocksBySegment(SegmentCache.getInstance().getSegment(mapping.underlyingSegmentId));

        for (Stock iterator : currentStocks) {
            for (UnderlyingMapping under : mapping.underlyings) {
                if (under.underlyingMnemo.equals(iterator.getMnemo())) {
                    stocksByKey.computeIfAbsent(iterator.getMnemo(), k -> new ArrayList<>()).add(iterator);
                }
            }
        }
    }

    /**
     * The TreeMap sorts stocks by ascending expiry, skipping those with no expiry; with equal
     * dates the later stock in the list replaces the earlier. With expiries in March, June and
     * September and now in April, the June stock is returned, and null if all dates are past.
     */
    private Stock findNextExpiry(List<Stock> stocks) {
        // Determine next expiry
        Map<Date, Stock> orderedStocks = new TreeMap<>();
        for (Stock stock : stocks) {
            if (stock.getDateExpiration() != null) {
                orderedStocks.put(stock.getDateExpiration(), stock);
            }
        }
        Date now = new Date();
        for (Date expiry : orderedStocks.keySet()) {
            if (now.before(expiry)) {
                return orderedStocks.get(expiry);
            }
        }
        return null;
    }

    /**
     * Returns an empty list instead of null, so callers can loop and call isEmpty without a null
     * check.
     */
    private List<Stock> stocksForGroup(SegmentStocks derivativegroup) {
        String resourceMnemo = InstrumentResolver.getInstance().futuresMnemoFor(derivativegroup);
        List<Stock> result = stocksByKey.get(resourceMnemo);
        return result != null ? result : Collections.emptyList();
    }

    private List<Stock> stocksForStock(Stock stock) {
        String resourceMnemo = InstrumentResolver.getInstance().indiceFor(stock);
        List<Stock> result = stocksByKey.get(resourceMnemo);
        return result != null ? result : Collections.emptyList();
    }

    /**
     * Returns the first stock, in indexing order rather than date order, whose delivery month is
     * not before the requested month. Both dates are moved to day 1 first, so a request for 15
     * June matches a June future and skips a May one. Warrant and certificate ids, unparsable
     * symbols and stocks that throw are passed over.
     */
    public Stock findUnderlying(SegmentStocks derivativegroup, Date deliveryMonth) {
        if (derivativegroup.getReferenceStock() == null) {
            return null;
        }
        List<Stock> stocks = stocksForGroup(derivativegroup);
        // The requested month uses the reference stock's schedule time zone, while each candidate
        // uses its own.
        Calendar refMonth = Calendar.getInstance(derivativegroup.getReferenceStock().getCurrentSchedule().getTimeZone());
        refMonth.setTime(deliveryMonth);
        refMonth.set(Calendar.DAY_OF_MONTH, 1);
        for (Stock stock : stocks) {
            // Filter out Warrant and Certificates ranges
            if (StockClassifier.isWarrantRange(stock.getId()) || StockClassifier.isCertificateRange(stock.getId())) {
                continue;
            }
            try {
                Date date = parseDeliveryDate(stock, derivativegroup.getExpirationRule());
                if (date == null) {
                    continue;
                }
                Calendar curDeliveryMonth = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
                curDeliveryMonth.setTime(date);
                curDeliveryMonth.set(Calendar.DAY_OF_MONTH, 1);

                if (!curDeliveryMonth.before(refMonth)) {
                    return stock;
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Impossible determiner le sous-jacent du derivativeGroup " + derivativegroup.getDescription() + "au deliveryMonth " + deliveryMonth, e);
            }
        }
        logger.warning("Aucun sous-jacent pour le derivativeGroup " + derivativegroup.getDescription() + " au deliveryMonth " + deliveryMonth);
        // With no match, the last indexed stock is the fallback, or null when there are none.
        if (!stocks.isEmpty()) {
            return stocks.get(stocks.size() - 1);
        }

        return null;
    }

    /**
     * Looks up the option's futures through indiceFor and indexes the option segment's underlyings
     * when none are found. The first group whose description equals the option's mnemo supplies
     * the expiration rule, which is applied to both the option's date and every future's date. Any
     * exception ends the search and leads to the same fallback as no match: the last stock, or
     * null.
     */
    public Stock findUnderlyingForOption(Stock optionstock) {
        List<Stock> stocks = stocksForStock(optionstock);
        // stocks is read again after indexing, so the loop below sees the stocks indexed on this
        // call.
        if (stocks.isEmpty()) {
            loadSegmentStocks(optionstock);
            stocks = stocksForStock(optionstock);
        }

        try {
            SegmentStocks derivative = getDerivatives(optionstock.getSegment()).stream()
                    .filter(d -> d.getDescription().equals(optionstock.getMnemo()))
                    .findFirst().orElse(null);

            ExpirationRule rule = derivative != null ? derivative.getExpirationRule() : null;
            Date date = parseOptionDeliveryDate(optionstock, rule);

            if (date != null) {
                Calendar optionDeliveryMonth = Calendar.getInstance(optionstock.getCurrentSchedule().getTimeZone());
                optionDeliveryMonth.setTime(date);
                optionDeliveryMonth.set(Calendar.DAY_OF_MONTH, 1);

                for (Stock stock : stocks) {
                    Date deliveryDate = parseDeliveryDate(stock, rule);
                    if (deliveryDate != null) {
                        Calendar curDeliveryMonth = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
                        curDeliveryMonth.setTime(deliveryDate);
                        curDeliveryMonth.set(Calendar.DAY_OF_MONTH, 1);

                        if (!curDeliveryMonth.before(optionDeliveryMonth)) {
                            return stock;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible determiner le sous-jacent de l'option " + optionstock, e);
        }

        logger.warning("Aucun sous-jacent pour l'option " + optionstock.getMnemo() + " à l'échéance " + optionstock.getDateExpiration());
        if (!stocks.isEmpty()) return stocks.get(stocks.size() - 1);
        return null;
    }

    /**
     * Only the underlying stocks are indexed here; no derivative groups are built.
     */
    private void loadSegmentStocks(Stock optionstock) {
        SegmentMapping mapping = findSegmentMapping(optionstock.getSegment());
        if (mapping != null) {
            indexStocks(mapping);
        } else {
            logger.warning("Segment d'options absent des ressources " + optionstock.getSegment());
        }
    }

    /**
     * Linear scan in resource order; when several option segments share the underlying segment,
     * only the first is returned, and -1 when none does.
     */
    public int getSegmentIdByUnderlying(int id) {
        for (SegmentMapping mapping : segmentMappings) {
            if (id == mapping.underlyingSegmentId) return mapping.segmentId;
        }
        return -1;
    }

    /**
     * Takes the "ES" id if present, otherwise the CaltaRex symbol. Symbols containing '#' or '!'
     * give null. The text from the first '-' on is dropped, and the second space-separated token
     * is split: "XYZ H25" gives month code 'H' and year "25", while ICE's "XYZ 25H-ICE" gives the
     * same by reading the month from the end. A parse failure returns the stock's contract date,
     * and a blank symbol or one with no second token ends in the warning and null.
     */
    private Date parseDeliveryDate(Stock stock, ExpirationRule rule) {
        String eSymbol = stock.getId("ES") != null ? stock.getId("ES") : CaltaRexSymbols.getSymbol(stock);
        if (StringUtils.isNotBlank(eSymbol)) {
            if (eSymbol.contains("#") || eSymbol.contains("!")) {
                return null;
            }
            try {
                int index = eSymbol.indexOf("-");
                String tmp = index > 0 ? eSymbol.substring(0, index) : eSymbol;
                String[] values = tmp.split(" ");
                if (values.length > 1) {
                    if (!eSymbol.endsWith("-ICE")) {
                        return buildExpirationDate(values[1].substring(0, 1), values[1].substring(1), stock, rule);
                    } else {
                        return buildExpirationDate(values[1].substring(values[1].length() - 1), values[1].substring(0, values[1].length() - 1), stock, rule);
                    }
                }
            } catch (Exception e) {
                logger.warning("Impossible parser DeliveryDate de " + eSymbol);
                return stock.getDateContract();
            }
        }
        logger.warning("Impossible parser DeliveryDate du future : code caltaRex absent " + stock);
        return null;
    }

    /**
     * The second token must hold 'C' or 'P' at position 2 or 3, with 'C' tried first. Everything
     * before it is the expiry part, so "M25C100" gives month 'M' and year "25". Exceptions are not
     * caught here and reach the caller's catch; a token without such a letter ends in the warning
     * and null.
     */
    private Date parseOptionDeliveryDate(Stock stock, ExpirationRule rule) {
        String eSymbol = stock.getId("ES") != null ? stock.getId("ES") : CaltaRexSymbols.getSymbol(stock);
        if (StringUtils.isNotBlank(eSymbol)) {
            String[] values = eSymbol.split(" ");
            if (values.length > 1) {
                int indexC = values[1].indexOf("C");
                int indexP = values[1].indexOf("P");
                int index = -1;
                if (indexC == 2 || indexC == 3) {
                    index = indexC;
                } else if (indexP == 2 || indexP == 3) {
                    index = indexP;
                }
                if (index > 0) {
                    if (!eSymbol.endsWith("-ICE")) {
                        return buildExpirationDate(values[1].substring(0, 1), values[1].substring(1, index), stock, rule);
                    } else {
                        String tmp = values[1].substring(0, index);
                        // In the ICE layout the character just before the C/P letter is the month
                        // part and the characters before it are the year part, the reverse of
                        // the non-ICE branch.
                        return buildExpirationDate(tmp.substring(index - 1), tmp.substring(0, index - 1), stock, rule);
                    }
                }
            }
        }
        logger.warning("Impossible parser DeliveryDate de l'option : code caltaRex absent " + stock);
        return null;
    }

    /**
     * The first character of deliveryCode goes through ContractMonth.getFutureMonth, and a
     * non-numeric year code throws NumberFormatException to the caller.
     */
    private Date buildExpirationDate(String deliveryCode, String yearCode, Stock stock, ExpirationRule rule) {
        int delMonth = ContractMonth.getFutureMonth(deliveryCode.charAt(0));
        int year = Integer.parseInt(yearCode);
        // One-digit year codes map into the current decade and two-digit ones into 2000-2099, so
        // "5" gives 2025 during the 2020s and "25" gives 2025.
        if (yearCode.length() == 1) {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            year += currentYear - currentYear % 10;
        } else {
            year += 2000;
        }
        // Without a rule, the date is the 15th of the delivery month at midnight in the default
        // time zone, because clear() resets the time fields to zero.
        if (rule == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, delMonth);
            calendar.set(Calendar.DAY_OF_MONTH, 15);
            return calendar.getTime();
        }
        return rule.getExpirationDate(stock, year, delMonth);
    }

    /**
     * Linear scan by id; null when no mapping matches, which callers treat as an unmapped segment.
     */
    private SegmentMapping findSegmentMapping(Segment segment) {
        for (SegmentMapping mapping : segmentMappings) {
            if (mapping.segmentId == segment.getId()) {
                return mapping;
            }
        }
        return null;
    }

    /**
     * Segments are appended in file order, and the option contracts are only counted for the log.
     * Any exception, including a missing resource, is logged, and the cache keeps only the
     * segments added before the failure, so unmapped segments then get empty lists.
     */
    private void loadMappings() {
        logger.info("Chargement des chaines d'options...");
        try (InputStream in = getClass().getResourceAsStream("/options-mapping.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1))) {
            Gson gson = new Gson();
            ExchangeMapping[] exchanges = gson.fromJson(reader, ExchangeMapping[].class);
            // An AtomicInteger is used because the lambda below needs an effectively final counter
            // that it can increase.
            AtomicInteger contracts = new AtomicInteger();
            for (ExchangeMapping exchange : exchanges) {
                for (SegmentMapping segment : exchange.segments) {
                    segmentMappings.add(segment);
                    underlyingSegmentIds.put(segment.segmentId, segment.underlyingSegmentId);
                    segment.underlyings.forEach(under -> contracts.addAndGet(under.optionContracts.size()));
                }
            }
            logger.info(contracts + " chaines d'options chargées");
        } catch (Exception e) {
            logger.log(Level.WARNING, "Impossible de lire options-mapping.json", e);
        }
    }
}
