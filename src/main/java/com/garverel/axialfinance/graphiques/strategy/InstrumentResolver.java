/*
 * Maps option series, futures and strategies to the futures contract or underlying stock they
 * should be priced against. Most paths turn a « segment.mnemo » key into a futures mnemo through
 * the static futuresMnemoByKey table, fetch that futures segment's contracts from StockRepository,
 * and pick one by expiration date; the remaining cases are delegated to OptionChainCache. A single
 * shared instance keeps four caches: loaded stocks by id, candidate lists by key, chosen contracts
 * by key, and date-specific expiry picks. Candidate lists must be loaded, for example through
 * preload, before resolveOption reaches its segment 193 or index branches, or resolveAt its
 * segment 193 branch, because those branches read the cached list without fetching it.
 */
package com.garverel.axialfinance.graphiques.strategy;

import com.garverel.axialfinance.actionsmarches.SegmentStocks;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Résout le contrat futures ou le titre sous-jacent associé à une option, un future ou une stratégie.
 */
public class InstrumentResolver {

    // Titres chargés, par id
    private Map<Long, Stock> stocksById = new TreeMap<>();

    // Contrats candidats par clé « segment.mnémo »
    private Map<String, List<Stock>> candidatesByKey = new HashMap<>();
    // Contrat retenu par clé « segment.mnémo »
    private Map<String, Stock> selectedByKey = new HashMap<>();
    // Cache expiry par SegmentStocks et date
    private Map<String, Stock> expiryCache = new HashMap<>();

    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Created during static initialisation before futuresMnemoByKey below is assigned, so the
     * instance's construction, which only runs the field initialisers, must not read that table.
     */
    private static final InstrumentResolver INSTANCE = new InstrumentResolver();

    /**
     * Every caller shares the same caches through this instance, so a clearCandidates call made by
     * one caller affects all others.
     */
    public static InstrumentResolver getInstance() {
        return INSTANCE;
    }

    // --- Clés de cache
    private String buildKey(SegmentStocks segmentStocks) {
        // Key format « segmentId.description »: segment 193 with description ODAX gives
        // "193.ODAX". It matches stockKey's format, so a SegmentStocks and an option Stock with
        // the same segment and mnemo share cache entries.
        return segmentStocks.getSegment().getId()+"."+segmentStocks.getDescription();
    }

    /**
     * Adds the date's millisecond value so that firstExpiryAfter caches one answer per exact
     * instant; two dates a millisecond apart get separate entries.
     */
    private String buildKeyAtDate(SegmentStocks segmentStocks, Date dateTime) {
        return segmentStocks.getSegment().getId()+"."+segmentStocks.getDescription()+"."+dateTime.getTime();
    }

    // --- Préchargement / invalidation

    /** Précharge la liste des candidats (futures) pour l'action du SegmentStocks. */
    public void preload(SegmentStocks action) {
        // A null action is ignored without logging.
        if (action == null) return;
        // Called only for its side effect: it fills candidatesByKey so that later nearestExpiring
        // and firstExpiryAfter calls on this key find a list.
        candidatesFor(action);
    }

    /** Invalider le cache des candidats. */
    public void clearCandidates() {
        // Only the candidate lists are dropped. selectedByKey, expiryCache and stocksById keep
        // their entries, so an already chosen front contract is still reused until it expires, and
        // earlier firstExpiryAfter answers stay cached.
        candidatesByKey.clear();
    }

    /**
     * Résout le contrat associé à un SegmentStocks d'options pour une date donnée ;
     * {@code null} si le segment sélectionné n'est pas un segment d'options ou si la date est absente.
     */
    public Stock resolveOption(Segment selectedSegment, SegmentStocks segmentStocks, Date date) {
        // selectedSegment is dereferenced without a null check, so callers must pass a non-null
        // segment; the segment of segmentStocks itself is not type-checked here.
        if (segmentStocks == null || !selectedSegment.isType(SegmentType.OPT)) return null;
        if (date == null) return null;

        // Dispatch is on the segment of the SegmentStocks, not on selectedSegment.
        switch (segmentStocks.getSegment().getId()) {
            case 193: // EUX
                return firstExpiryAfter(segmentStocks, date);
            case 256: // BEL
            case 257: // AEX
            case 187: // PXA
                // Les options d'indice suivent le contrat futures non expiré le plus proche ;
                // les autres se résolvent sur le sous-jacent de leur premier titre.
                String description = segmentStocks.getDescription();
                // Only these descriptions resolve to the front futures contract; any other
                // description in segments 256, 257 or 187 falls to the underlying of its first
                // stock.
                if ("PXA".equals(description) || "1PX".equals(description) || "2PX".equals(description) || "4PX".equals(description)
                        || "5PX".equals(description) || "AEX".equals(description) || "AX1".equals(description)
                        || "AX2".equals(description)  || "AX4".equals(description)  || "AX5".equals(description)
                        || "BEL".equals(description) ) {
                    // Needs the candidate list already cached for this key, as filled by preload.
                    return nearestExpiring(segmentStocks);
                } else {
                    // Takes the first element in getSortedStocks' iteration order and loads its
                    // sousJacentId through the stocksById cache; an empty collection gives null.
                    if (!segmentStocks.getSortedStocks().isEmpty())
                       return loadStock(segmentStocks.getSortedStocks().toArray(new Stock[0])[0].getSousJacentId());
                    else return null;
                }
            default:
                // Every other segment id, including 267, 225, 110 and 156 from the mnemo table, is
                // resolved by OptionChainCache using the date.
                return OptionChainCache.getInstance().findUnderlying(segmentStocks, date);
        }
    }

    /** Résout le contrat ou le titre sous-jacent d'un future ou d'une option ;
     * les autres titres sont retournés tels quels. */
    public Stock resolveUnderlying(Stock stock) {
        // Null, and any stock that is neither a future nor an option, is returned unchanged.
        if ((stock == null) || !stock.isType(SegmentType.FUT, SegmentType.OPT))
            return stock;

        if (stock.isType(SegmentType.FUT)) {
            Long idSousJacent = stock.getSousJacentId();
            // A future whose underlying id is 15328 is replaced by the current front contract from
            // frontCeFuture; any other future is its own underlying here.
            if ((idSousJacent != null) && (idSousJacent.longValue() == 15328L))
                return frontCeFuture();
            return stock;
        }

        if (stock.isType(SegmentType.OPT)) {

            // Options in segments that DerivativesCache does not list are delegated to
            // OptionChainCache before the sousJacentId check.
            if (!DerivativesCache.isListedSegment(stock.getSegment().getId())) {
                return OptionChainCache.getInstance().findUnderlyingForOption(stock);
            }

            // A listed option lacking sousJacentId is logged and then handled the same way as an
            // unlisted one.
            if (stock.getSousJacentId() == null) {
                logger.warning("Option du referentiel axial sans idSousJacent "+stock);
                return OptionChainCache.getInstance().findUnderlyingForOption(stock);
            }

            // From here on the option is listed and has a sousJacentId.
            switch (stock.getSegment().getId()) {
                case 193: // EUX
                    // Options in this segment map to the first candidate expiring on or after the
                    // option's own expiration; candidates are fetched and cached under the
                    // option's stockKey.
                    return nextContract(stock);
                case 256: // BEL
                case 257: // AEX
                case 187: // PXA
                    String mnemo = stock.getMnemo();
                    // Same index-mnemo list as in resolveOption: these take the nearest
                    // non-expired futures contract, and any other mnemo takes its own underlying
                    // stock.
                    if ("PXA".equals(mnemo) || "1PX".equals(mnemo) || "2PX".equals(mnemo) || "4PX".equals(mnemo)
                            || "5PX".equals(mnemo) || "AEX".equals(mnemo) || "AX1".equals(mnemo)
                            || "AX2".equals(mnemo) || "AX4".equals(mnemo) || "AX5".equals(mnemo)
                            || "BEL".equals(mnemo)) {
                        return nearestExpiringStock(stock);
                    } else {
                        return loadStock(stock.getSousJacentId());
                    }
                default:
                    // Default: the underlying is loaded by id and cached in stocksById.
                    return loadStock(stock.getSousJacentId());
            }
        }
        return stock;
    }

    // --- Résolutions par segment

    /** Contrat candidat non expiré le plus proche, mis en cache par clé ; sinon le contrat déjà retenu. */
    private Stock nearestExpiring(SegmentStocks segmentStocks) {
        TreeMap<Date, Stock> sortedStocks;
        // A previous choice is reused while the current time has not passed its expiration;
        // otherwise the candidates are scanned again.
        Stock nearestExpiringStock = selectedByKey.get(buildKey(segmentStocks));
        if (nearestExpiringStock == null || System.currentTimeMillis() > nearestExpiringStock.getDateExpiration().getTime()) {
            // Reads the cache directly without loading, so candidatesFor or preload must already
            // have run for this key; otherwise candidates is null here.
            List<Stock> candidates = candidatesByKey.get(buildKey(segmentStocks));
            sortedStocks = new TreeMap<>();
            // The TreeMap orders candidates by expiration; two candidates with the same expiration
            // collapse to the one appearing last in the list.
            for (Stock s : candidates) {
                sortedStocks.put(s.getDateExpiration(), s);
            }
            Date now = new Date();
            // Picks the earliest expiration strictly after now. With expiries at 100, 200 and 300
            // ms and now at 200, the 300 contract is chosen, because before() is strict.
            for (Date dateExpiration : sortedStocks.keySet()) {
                if (now.before(dateExpiration)) {
                    nearestExpiringStock = sortedStocks.get(dateExpiration);
                    break;
                }
            }
        }
        // If nothing expires after now, the variable still holds the previously cached contract,
        // possibly expired, which is stored again and returned; the result is null only when there
        // was no earlier choice.
        if (nearestExpiringStock != null) {
            selectedByKey.put(buildKey(segmentStocks), nearestExpiringStock);
            return nearestExpiringStock;
        } else return null;
    }

    /**
     * Same selection as nearestExpiring, but keyed by the option stock's stockKey. It loads the
     * candidates itself through candidatesForStock, so no preload is needed.
     */
    private Stock nearestExpiringStock(Stock referenceStock) {
        TreeMap<Date, Stock> sortedStocks;
        Stock nearestExpiringStock = selectedByKey.get(stockKey(referenceStock));
        if (nearestExpiringStock == null || System.currentTimeMillis() > nearestExpiringStock.getDateExpiration().getTime()) {
            List<Stock> candidates = candidatesForStock(referenceStock);
            sortedStocks = new TreeMap<>();
            for (Stock s : candidates) {
                sortedStocks.put(s.getDateExpiration(), s);
            }
            Date now = new Date();
            for (Date dateExpiration : sortedStocks.keySet()) {
                if (now.before(dateExpiration)) {
                    nearestExpiringStock = sortedStocks.get(dateExpiration);
                    break;
                }
            }
        }
        if (nearestExpiringStock != null) {
            selectedByKey.put(stockKey(referenceStock), nearestExpiringStock);
            return nearestExpiringStock;
        } else return null;
    }

    /** EUX (193) : premier stock avec dateExpiration >= date, sinon le dernier. */
    private Stock firstExpiryAfter(SegmentStocks segmentStocks, Date date) {
        // Answers are cached per segment, description and exact date; a hit returns without
        // touching the candidate list.
        Stock expiryStock = expiryCache.get(buildKeyAtDate(segmentStocks, date));
        if (expiryStock != null) return expiryStock;

        TreeMap<Date, Stock> sortedStocks;
        // Like nearestExpiring, this relies on the candidate list having been cached for this key
        // beforehand.
        List<Stock> candidates = candidatesByKey.get(buildKey(segmentStocks));
        sortedStocks = new TreeMap<>();

        for (Stock s : candidates) {
            sortedStocks.put(s.getDateExpiration(), s);
        }
        Date lastDateExpiration = null;
        for (Date dateExpiration : sortedStocks.keySet()) {
            // Keeps the first expiration not before the given date, so an expiration equal to the
            // date qualifies. With expiries 100, 200 and 300 and date 200, the 200 contract is
            // returned; with date 150 it is also the 200 contract.
            if (!dateExpiration.before(date)) {
                expiryCache.put(buildKeyAtDate(segmentStocks,date),sortedStocks.get(dateExpiration));
                return sortedStocks.get(dateExpiration);
            }
            // Tracks the latest expiration seen so that, if every candidate expires before the
            // date, the last one is returned: with date 400 and the same expiries, that is the 300
            // contract.
            lastDateExpiration = dateExpiration;
        }
        if (lastDateExpiration != null) {
            expiryCache.put(buildKeyAtDate(segmentStocks,date),sortedStocks.get(lastDateExpiration));
            return sortedStocks.get(lastDateExpiration);
        }
        // Only an empty candidate list reaches here. Null results are not cached, so the next call
        // scans again.
        return null;
    }

    /**
     * Premier contrat candidat dont l'échéance n'est pas antérieure à {@link Stock#getDateExpiration()}
     * du titre donné, sinon le dernier.
     */
    private Stock nextContract(Stock baseStock) {
        // Unlike firstExpiryAfter, the result is not cached. The comparison date is the base
        // stock's own expiration, which must be non-null.
        TreeMap<Date, Stock> sortedStocks;
        List<Stock> candidates = candidatesForStock(baseStock);
        sortedStocks = new TreeMap<>();
        for (Stock s : candidates) {
            sortedStocks.put(s.getDateExpiration(), s);
        }
        Date lastDateExpiration = null;
        for (Date dateExpiration : sortedStocks.keySet()) {
            if (!dateExpiration.before(baseStock.getDateExpiration())) {
                return sortedStocks.get(dateExpiration);
            }
            lastDateExpiration = dateExpiration;
        }
        if (lastDateExpiration != null) {
            return sortedStocks.get(lastDateExpiration);
        }
        return null;
    }

    // --- Sous-jacent (futures)

    /**
     * Retourne le sous-jacent (par ID) du titre ; {@code null} si le titre ou son sous-jacent est absent.
     */
    public Stock underlyingOf(Stock s) {
        // Every branch loads sousJacentId through loadStock, except options whose underlying id is
        // 15328, which resolve to the front contract chosen by frontCeFuture. Futures with that id
        // are loaded by id here, unlike in resolveUnderlying.
        if ((s == null) || (s.getSousJacentId() == null)) return null;
        if (s.isType(SegmentType.OPT)) {
            if (s.getSousJacentId().longValue() == 15328L) { // FCE
                return frontCeFuture();
            }
            return loadStock(s.getSousJacentId());
        } else if (s.isType(SegmentType.FUT)) {
            return loadStock(s.getSousJacentId());
        } else {
            return loadStock(s.getSousJacentId());
        }
    }

    /**
     * Charge un titre par ID s'il n'est pas encore en mémoire.
     */
    private Stock loadStock(Long id) {
        // stocksById only grows: entries are never removed or refreshed, so a stock loaded once is
        // reused for the life of the instance.
        if (id == null) return null;
        Stock found = stocksById.get(id);
        if (found == null) {
            // Repository misses are not cached: a null result leaves the map unchanged, and the
            // next call queries again.
            found = StockRepository.getInstance().getStockById(id);
        }
        if (found != null) {
            stocksById.put(id, found);
        }
        return found;
    }

    // --- Résolution des titres effectivement traités par une stratégie

    /**
     * Titres à charger pour une stratégie :
     * <ul>
     * <li>action source de type ACT : l'action source seule ;</li>
     * <li>action source de type FUT : les contrats non expirés de l'action de la stratégie ;</li>
     * <li>sinon : aucun titre.</li>
     * </ul>
     */
    public List<Stock> resolveStrategyStocks(StrategyWindow strategy) {
        // strategy must be non-null. Its getUnderlying decides the case, while the FUT case looks
        // up contracts from its getAction SegmentStocks.
        Stock actionSource = strategy.getUnderlying();
        if ((actionSource != null) && actionSource.isType(SegmentType.ACT)) {
            // Collections.singletonList and emptyList return immutable lists, so callers must not
            // add to the result in these two cases.
            return Collections.singletonList(actionSource);
        }
        if ((actionSource != null) && actionSource.isType(SegmentType.FUT)) {
            return activeContracts(strategy.getAction());
        }
        return Collections.emptyList();
    }

    /**
     * Contrats candidats dont l'échéance est postérieure à maintenant, dans le fuseau horaire du marché.
     */
    private List<Stock> activeContracts(SegmentStocks action) {
        List<Stock> traded = new ArrayList<>();
        // candidatesFor loads and caches the list if needed, so this path works without preload.
        for (Stock candidate : candidatesFor(action)) {
            // now is recomputed for each candidate, in the time zone of the current schedule of
            // the action's segment.
            Date now = DateHelper.convertToTimeZone(new Date(),
                    action.getSegment().getCurrentSchedule().getTimeZone());
            // Contracts without an expiration are skipped. The expiration must be strictly after
            // now, so a contract expiring at this exact instant is excluded.
            if (candidate.getDateExpiration() != null && candidate.getDateExpiration().after(now)) {
                traded.add(candidate);
            }
        }
        return traded;
    }

    /**
     * Liste les contrats candidats d'un SegmentStocks : contrats du segment futures associé,
     * dont le mnémo est celui du future équivalent. Mise en cache par clé.
     */
    private List<Stock> candidatesFor(SegmentStocks action) {
        // A cached list, even an empty one, is returned as is. An empty list is stored when no
        // futures segment is mapped, so the warning from segmentForOption appears once per key.
        List<Stock> candidates = candidatesByKey.get(buildKey(action));
        if (candidates == null) {
            candidates = new ArrayList<>();
            Segment future = segmentForOption(action.getSegment().getId());
            if (future != null) {
                // The repository's list is filtered in place and then cached, so it must be
                // mutable.
                candidates = StockRepository.getInstance().findStocksBySegment(future);
                // Keeps contracts whose mnemo equals the equivalent futures mnemo. For "193.ODAX"
                // that is FDAX; for a key absent from the table it is the description itself, so
                // "193.XYZ" keeps contracts with mnemo XYZ.
                candidates.removeIf( stock -> !((stock != null) && (stock.getMnemo() != null)
                                                && stock.getMnemo().equals(futuresMnemoFor(action))) );
                // Exclut les contrats dont le mnémo contient « ! » ou dont le symbole caltaRex
                // est absent ou contient « # »
                Iterator<Stock> itStocks = candidates.iterator();
                // This second pass runs after mnemo filtering, so CaltaRexSymbols is only queried
                // for matching contracts.
                while (itStocks.hasNext()) {
                    Stock stock = itStocks.next();
                    String symbol = CaltaRexSymbols.getSymbol(stock);
                    // A stock survives only if its mnemo has no "!" and its caltaRex symbol is
                    // present and has no "#".
                    if (!((stock.getMnemo() != null) && !stock.getMnemo().contains("!")
                            && (symbol != null) && !symbol.contains("#"))) {
                        itStocks.remove();
                    }
                }
            }
            // Cached under the SegmentStocks key, which is also read by nearestExpiring,
            // firstExpiryAfter and, for "187.PXA", frontCeFuture.
            candidatesByKey.put(buildKey(action), candidates);
        }
        return candidates;
    }

    /**
     * Contrats candidats d'un titre : contrats du segment futures associé dont le mnémo est
     * celui du future équivalent. Mise en cache par clé.
     */
    private List<Stock> candidatesForStock(Stock futureStock) {
        // Shares candidatesByKey with candidatesFor: an option stock in segment 187 with mnemo PXA
        // reads and writes the same entry as a SegmentStocks with description PXA. Whichever
        // method fills a key first decides its list, because this one applies no "!" or symbol
        // filter.
        List<Stock> candidates = candidatesByKey.get(stockKey(futureStock));
        if (candidates == null) {
            candidates = new ArrayList<>();
            // The option stock's segment is mapped to its futures segment through
            // OptionChainCache.
            Segment indiceSegment = segmentForOption(futureStock.getSegment().getId());
            if (indiceSegment != null) {
                candidates = StockRepository.getInstance().findStocksBySegment(indiceSegment);
                // The mnemo comes only from futuresMnemoByKey, with no fallback to the stock's own
                // mnemo of the kind indiceFor has.
                final String mnemo = futuresMnemoByKey.get(stockKey(futureStock));
                candidates.removeIf( s -> ((s != null) && !s.getMnemo().equals(mnemo)) );
            }
            // The list is cached even when it is empty because no futures segment is mapped.
            candidatesByKey.put(stockKey(futureStock), candidates);
        }
        return candidates;
    }

    /** Segment futures associé à un segment d'options ; {@code null} (avec avertissement) s'il n'est pas mappé. */
    private Segment segmentForOption(int idSegmentOption) {
        // The OptionChainCache map translates an option segment id into a futures segment id,
        // which SegmentCache then turns into a Segment.
        Integer indiceSegmentId = OptionChainCache.getInstance().getUnderlyingSegmentIds().get(idSegmentOption);
        if (indiceSegmentId != null) {
            return SegmentCache.getInstance().getSegment(indiceSegmentId);
        }
        logger.warning("idSegmentOption "+idSegmentOption+" non mappé avec un segment futures");
        return null;
    }

    /**
     * Front contract among the futures with mnemo FCE in segment 8. It is cached in selectedByKey
     * under "187.PXA", the same key nearestExpiring uses for PXA options, so both share one
     * choice.
     */
    private Stock frontCeFuture() {
        Stock frontStock = selectedByKey.get("187.PXA");
        if (frontStock == null || System.currentTimeMillis() > frontStock.getDateExpiration().getTime()) {
            TreeMap<Date, Stock> sortedStocks = new TreeMap<>();
            // A list already cached under "187.PXA" by candidatesFor or candidatesForStock is
            // used. Otherwise segment 8 is fetched and filtered to mnemo FCE, but the list is not
            // stored in candidatesByKey, so each refresh fetches it again.
            List<Stock> candidates = candidatesByKey.get("187.PXA");
            if (candidates == null) {
                Segment future = SegmentCache.getInstance().getSegment(8);
                candidates = StockRepository.getInstance().findStocksBySegment(future);
                String mnemo  = "FCE";
                candidates.removeIf( stock -> ((stock != null) && !stock.getMnemo().equals(mnemo)) );
            }
            for (Stock s : candidates) {
                sortedStocks.put(s.getDateExpiration(), s);
            }
            Date now = new Date();
            for (Date dateExpiration : sortedStocks.keySet()) {
                // The expiration must be strictly after now, as in nearestExpiring; only a newly
                // found contract is written to the cache.
                if (now.before(dateExpiration)) {
                    frontStock = sortedStocks.get(dateExpiration);
                    selectedByKey.put("187.PXA", frontStock);
                    break;
                }
            }
        }
        // When no contract was ever chosen, this falls back to the stock with id 15328; if no
        // newer contract exists, an expired cached contract is returned as is.
        return (frontStock != null) ? frontStock : StockRepository.getInstance().getStockById(15328L); //fallback id
    }

    /**
     * Same algorithm as frontCeFuture, for mnemo BXF in segment 117, with key "256.BEL" and
     * fallback id 10305.
     */
    private Stock frontBelFuture() {
        Stock frontStock = selectedByKey.get("256.BEL");
        if (frontStock == null || System.currentTimeMillis() > frontStock.getDateExpiration().getTime()) {
            TreeMap<Date, Stock> sortedStocks = new TreeMap<>();
            List<Stock> candidates = candidatesByKey.get("256.BEL");
            if (candidates == null) {
                Segment future = SegmentCache.getInstance().getSegment(117);
                candidates = StockRepository.getInstance().findStocksBySegment(future);
                String mnemo  = "BXF";
                candidates.removeIf( stock -> ((stock != null) && !stock.getMnemo().equals(mnemo)) );
            }
            for (Stock s : candidates) {
                sortedStocks.put(s.getDateExpiration(), s);
            }
            Date now = new Date();
            for (Date dateExpiration : sortedStocks.keySet()) {
                if (now.before(dateExpiration)) {
                    frontStock = sortedStocks.get(dateExpiration);
                    selectedByKey.put("256.BEL", frontStock);
                    break;
                }
            }
        }
        return (frontStock != null) ? frontStock : StockRepository.getInstance().getStockById(10305L); //fallback id
    }

    /**
     * Same algorithm as frontCeFuture, for mnemo FTI in segment 118, with key "257.AEX" and
     * fallback id 21983.
     */
    private Stock frontAexFuture()
    {
        Stock indiceAexFuture = selectedByKey.get("257.AEX");
        if (indiceAexFuture == null || System.currentTimeMillis() > indiceAexFuture.getDateExpiration().getTime()) {
            TreeMap<Date, Stock> sortedStocks = new TreeMap<>();
            List<Stock> candidates = candidatesByKey.get("257.AEX");
            if (candidates == null) {
                Segment future = SegmentCache.getInstance().getSegment(118);
                candidates = StockRepository.getInstance().findStocksBySegment(future);
                String mnemo  = "FTI";
                candidates.removeIf( stock -> ((stock != null) && !stock.getMnemo().equals(mnemo)) );
            }
            for (Stock s : candidates) {
                sortedStocks.put(s.getDateExpiration(), s);
            }
            Date now = new Date();
            for (Date dateExpiration : sortedStocks.keySet()) {
                if (now.before(dateExpiration)) {
                    indiceAexFuture = sortedStocks.get(dateExpiration);
                    selectedByKey.put("257.AEX", indiceAexFuture);
                    break;
                }
            }
        }
        return  (indiceAexFuture != null) ?  indiceAexFuture : StockRepository.getInstance().getStockById(21983L); //fallback id
    }

    /** Mnémo du future équivalent au titre, sinon le mnémo du titre lui-même. */
    public String indiceFor(Stock futureStock) {
        // A stock in segment 257 with mnemo AX1 gives FTI; a stock whose key is absent from the
        // table gives its own mnemo.
        String mnemo = futuresMnemoByKey.get(stockKey(futureStock));
        if (mnemo != null) {
            return mnemo;
        }
        return futureStock.getMnemo();
    }

    /** Instrument associé à un SegmentStocks à une date donnée :
     * échéance >= date pour EUX, contrat le plus proche pour BEL, AEX et PXA,
     * résolution par {@link OptionChainCache} pour les autres. */
    public Stock resolveAt(SegmentStocks action, Date at) {
        // The date is used only for segment 193 and the default branch. Segments 256, 257 and 187
        // return their fixed front contract whatever the description or date, unlike
        // resolveOption, which checks the description.
        switch (action.getSegment().getId()) {
            case 193: // EUX
                return firstExpiryAfter(action, at);
            case 256: // BEL
                return frontBelFuture();
            case 257: // AEX
                return frontAexFuture();
            case 187: // PXA
                return frontCeFuture();
            default:
                return OptionChainCache.getInstance().findUnderlying(action, at);
        }
    }

    /** Mnémo du future équivalent au SegmentStocks, sinon sa description. */
    public String futuresMnemoFor(SegmentStocks action) {
        // Also used inside the filter in candidatesFor, so its result decides which futures
        // contracts count as candidates.
        String m = futuresMnemoByKey.get(buildKey(action));
        if (m != null) return m;
        return action.getDescription();
    }

    // Mnémo du future associé à chaque clé « segment.mnémo » ; à défaut, le mnémo lui-même est utilisé.
    private static Map<String, String> futuresMnemoByKey = new HashMap<>();
    static {
        // Eurex - indices
        futuresMnemoByKey.put("193.ODAX", "FDAX");
        // Keys use the « segmentId.mnemo » format built by buildKey and stockKey, and several
        // option mnemos can map to one futures mnemo. The map is filled once when the class is
        // initialised, and no shown code changes it afterwards.
        futuresMnemoByKey.put("193.OESX", "FESX");
        futuresMnemoByKey.put("193.OTDX", "FTDX");
        futuresMnemoByKey.put("193.ODIV", "FDIV");
        futuresMnemoByKey.put("193.OSMI", "FSMI");
        futuresMnemoByKey.put("193.OSMM", "FSMM");
        futuresMnemoByKey.put("193.OSLI", "FSLI");
        futuresMnemoByKey.put("193.OFOX", "FFOX");
        //BONDS
        futuresMnemoByKey.put("267.OBON", "FBON");
        futuresMnemoByKey.put("267.OBTP", "FBTP");
        futuresMnemoByKey.put("267.OEU3", "FEU3");
        futuresMnemoByKey.put("267.OGBL", "FGBL");
        futuresMnemoByKey.put("267.OGBM", "FGBM");
        futuresMnemoByKey.put("267.OGBS", "FGBS");
        futuresMnemoByKey.put("267.OGBX", "FGBX");
        futuresMnemoByKey.put("267.OOAT", "FOAT");
        futuresMnemoByKey.put("225.OMA", "EMA");
        futuresMnemoByKey.put("225.OBM", "EBM");
        futuresMnemoByKey.put("225.OCO", "ECO");
        futuresMnemoByKey.put("225.OSM", "RSM");
        futuresMnemoByKey.put("225.OSO", "RSO");
        // Euronext - CAC (FCE)
        futuresMnemoByKey.put("187.PXA", "FCE");
        futuresMnemoByKey.put("187.1PX", "FCE");
        futuresMnemoByKey.put("187.2PX", "FCE");
        futuresMnemoByKey.put("187.3PX", "FCE");
        futuresMnemoByKey.put("187.4PX", "FCE");
        futuresMnemoByKey.put("187.5PX", "FCE");
        // Belgique - BXF
        futuresMnemoByKey.put("256.BEL", "BXF");
        // Amsterdam - FTI
        futuresMnemoByKey.put("257.AEX", "FTI");
        futuresMnemoByKey.put("257.AX1", "FTI");
        futuresMnemoByKey.put("257.AX2", "FTI");
        futuresMnemoByKey.put("257.AX4", "FTI");
        futuresMnemoByKey.put("257.AX5", "FTI");

        // E-mini S&P 500
        futuresMnemoByKey.put("110.EW", "ES");
        futuresMnemoByKey.put("110.EW1", "ES");
        futuresMnemoByKey.put("110.EW2", "ES");
        futuresMnemoByKey.put("110.EW3", "ES");
        futuresMnemoByKey.put("110.EW4", "ES");
        futuresMnemoByKey.put("110.E1A", "ES");
        futuresMnemoByKey.put("110.E2A", "ES");
        futuresMnemoByKey.put("110.E3A", "ES");
        futuresMnemoByKey.put("110.E4A", "ES");
        futuresMnemoByKey.put("110.E5A", "ES");
        futuresMnemoByKey.put("110.E1B", "ES");
        futuresMnemoByKey.put("110.E2B", "ES");
        futuresMnemoByKey.put("110.E3B", "ES");
        futuresMnemoByKey.put("110.E4B", "ES");
        futuresMnemoByKey.put("110.E5B", "ES");
        futuresMnemoByKey.put("110.E1C", "ES");
        futuresMnemoByKey.put("110.E2C", "ES");
        futuresMnemoByKey.put("110.E3C", "ES");
        futuresMnemoByKey.put("110.E4C", "ES");
        futuresMnemoByKey.put("110.E5C", "ES");
        futuresMnemoByKey.put("110.E1D", "ES");
        futuresMnemoByKey.put("110.E2D", "ES");
        futuresMnemoByKey.put("110.E3D", "ES");
        futuresMnemoByKey.put("110.E4D", "ES");
        futuresMnemoByKey.put("110.E5D", "ES");

        // E-mini Nasdaq 100
        futuresMnemoByKey.put("110.QN1", "NQ");
        futuresMnemoByKey.put("110.QN2", "NQ");
        futuresMnemoByKey.put("110.QN3", "NQ");
        futuresMnemoByKey.put("110.QN4", "NQ");
        futuresMnemoByKey.put("110.Q1A", "NQ");
        futuresMnemoByKey.put("110.Q2A", "NQ");
        futuresMnemoByKey.put("110.Q3A", "NQ");
        futuresMnemoByKey.put("110.Q4A", "NQ");
        futuresMnemoByKey.put("110.Q5A", "NQ");
        futuresMnemoByKey.put("110.Q1C", "NQ");
        futuresMnemoByKey.put("110.Q2C", "NQ");
        futuresMnemoByKey.put("110.Q3C", "NQ");
        futuresMnemoByKey.put("110.Q4C", "NQ");
        futuresMnemoByKey.put("110.Q5C", "NQ");

        // Russell 2000
        futuresMnemoByKey.put("110.RTO", "RTY");
        futuresMnemoByKey.put("110.R1E", "RTY");
        futuresMnemoByKey.put("110.R2E", "RTY");
        futuresMnemoByKey.put("110.R3E", "RTY");
        futuresMnemoByKey.put("110.R4E", "RTY");

        // Micro E-mini S&P 500
        futuresMnemoByKey.put("110.EX", "MES");
        futuresMnemoByKey.put("110.EX1", "MES");
        futuresMnemoByKey.put("110.EX2", "MES");
        futuresMnemoByKey.put("110.EX3", "MES");
        futuresMnemoByKey.put("110.EX4", "MES");

        // Micro E-mini Nasdaq 100
        futuresMnemoByKey.put("110.MQE", "MNQ");
        futuresMnemoByKey.put("110.MQ1", "MNQ");
        futuresMnemoByKey.put("110.MQ2", "MNQ");
        futuresMnemoByKey.put("110.MQ3", "MNQ");
        futuresMnemoByKey.put("110.MQ4", "MNQ");

        // Euro FX
        futuresMnemoByKey.put("156.EUU", "6E");
        futuresMnemoByKey.put("156.MO1", "6E");
        futuresMnemoByKey.put("156.MO2", "6E");
        futuresMnemoByKey.put("156.MO3", "6E");
        futuresMnemoByKey.put("156.MO4", "6E");
        futuresMnemoByKey.put("156.MO5", "6E");
        futuresMnemoByKey.put("156.TU1", "6E");
        futuresMnemoByKey.put("156.TU2", "6E");
        futuresMnemoByKey.put("156.TU3", "6E");
        futuresMnemoByKey.put("156.TU4", "6E");
        futuresMnemoByKey.put("156.TU5", "6E");
        futuresMnemoByKey.put("156.WE1", "6E");
        futuresMnemoByKey.put("156.WE2", "6E");
        futuresMnemoByKey.put("156.WE3", "6E");
        futuresMnemoByKey.put("156.WE4", "6E");
        futuresMnemoByKey.put("156.WE5", "6E");
        futuresMnemoByKey.put("156.SU1", "6E");
        futuresMnemoByKey.put("156.SU2", "6E");
        futuresMnemoByKey.put("156.SU3", "6E");
        futuresMnemoByKey.put("156.SU4", "6E");
        futuresMnemoByKey.put("156.SU5", "6E");

        futuresMnemoByKey.put("156.1EU", "6E");
        futuresMnemoByKey.put("156.2EU", "6E");
        futuresMnemoByKey.put("156.3EU", "6E");
        futuresMnemoByKey.put("156.4EU", "6E");
        futuresMnemoByKey.put("156.5EU", "6E");

        // GBP / USD
        futuresMnemoByKey.put("156.GBU", "6B");
        futuresMnemoByKey.put("156.MB1", "6B");
        futuresMnemoByKey.put("156.MB2", "6B");
        futuresMnemoByKey.put("156.MB3", "6B");
        futuresMnemoByKey.put("156.MB4", "6B");
        futuresMnemoByKey.put("156.MB5", "6B");
        futuresMnemoByKey.put("156.TG1", "6B");
        futuresMnemoByKey.put("156.TG2", "6B");
        futuresMnemoByKey.put("156.TG3", "6B");
        futuresMnemoByKey.put("156.TG4", "6B");
        futuresMnemoByKey.put("156.TG5", "6B");
        futuresMnemoByKey.put("156.WG1", "6B");
        futuresMnemoByKey.put("156.WG2", "6B");
        futuresMnemoByKey.put("156.WG3", "6B");
        futuresMnemoByKey.put("156.WG4", "6B");
        futuresMnemoByKey.put("156.WG5", "6B");
        futuresMnemoByKey.put("156.SB1", "6B");
        futuresMnemoByKey.put("156.SB2", "6B");
        futuresMnemoByKey.put("156.SB3", "6B");
        futuresMnemoByKey.put("156.SB4", "6B");
        futuresMnemoByKey.put("156.SB5", "6B");

        futuresMnemoByKey.put("156.1BP", "6B");
        futuresMnemoByKey.put("156.2BP", "6B");
        futuresMnemoByKey.put("156.3BP", "6B");
        futuresMnemoByKey.put("156.4BP", "6B");
        futuresMnemoByKey.put("156.5BP", "6B");

        // CAD / USD
        futuresMnemoByKey.put("156.CAU", "6C");

        // AUD / USD
        futuresMnemoByKey.put("156.ADU", "6A");

        // JPY / USD
        futuresMnemoByKey.put("156.JPU", "6J");

        // Micro Bitcoin
        futuresMnemoByKey.put("156.WM", "MBT");
        futuresMnemoByKey.put("156.W1A", "MBT");
        futuresMnemoByKey.put("156.W2A", "MBT");
        futuresMnemoByKey.put("156.W3A", "MBT");
        futuresMnemoByKey.put("156.W4A", "MBT");
        futuresMnemoByKey.put("156.W5A", "MBT");
        futuresMnemoByKey.put("156.W1C", "MBT");
        futuresMnemoByKey.put("156.W2C", "MBT");
        futuresMnemoByKey.put("156.W3C", "MBT");
        futuresMnemoByKey.put("156.W4C", "MBT");
        futuresMnemoByKey.put("156.W5C", "MBT");
        futuresMnemoByKey.put("156.W1E", "MBT");
        futuresMnemoByKey.put("156.W2E", "MBT");
        futuresMnemoByKey.put("156.W4E", "MBT");
        futuresMnemoByKey.put("156.W5E", "MBT");

        // Micro Ether
        futuresMnemoByKey.put("156.VM", "MET");
        futuresMnemoByKey.put("156.V1A", "MET");
        futuresMnemoByKey.put("156.V2A", "MET");
        futuresMnemoByKey.put("156.V3A", "MET");
        futuresMnemoByKey.put("156.V4A", "MET");
        futuresMnemoByKey.put("156.V5A", "MET");
        futuresMnemoByKey.put("156.V1C", "MET");
        futuresMnemoByKey.put("156.V2C", "MET");
        futuresMnemoByKey.put("156.V3C", "MET");
        futuresMnemoByKey.put("156.V4C", "MET");
        futuresMnemoByKey.put("156.V5C", "MET");
        futuresMnemoByKey.put("156.V1E", "MET");
        futuresMnemoByKey.put("156.V2E", "MET");
        futuresMnemoByKey.put("156.V4E", "MET");
        futuresMnemoByKey.put("156.V5E", "MET");
    }

    /**
     * Stock counterpart of buildKey, using the mnemo where buildKey uses the description.
     */
    private String stockKey(Stock stock) {
        return  stock.getSegment().getId()+"."+stock.getMnemo();
    }

}
