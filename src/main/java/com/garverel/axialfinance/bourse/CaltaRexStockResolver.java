/*
 * Turns a caltaRex symbol into a Stock from the local referential, and creates and saves one when
 * no local stock matches. findStock classifies the symbol with detectSegmentType, picks candidate
 * caltaRex exchanges with candidateExchanges, and loads instruments for each exchange. It maps
 * each instrument to an Axial Exchange through resolveExchange and its helpers, then matches it
 * against local stocks with findLocalStock. If nothing matches, one of the create* methods builds
 * a Stock, takes its Segment from segmentFor or a fixed cache id, and persists it through
 * saveStock. The repositories and caches are reached through getInstance, and the class keeps no
 * state besides its logger.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.persistence.EchelleCotationCache;
import com.garverel.axialfinance.persistence.CaltarexInstrumentLoader;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.caltarex.CaltaRexExchange;
import com.garverel.caltarex.CaltaRexInstrument;
import com.garverel.caltarex.CaltaRexInstrumentType;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.EchelleCotation;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

/**
 * Résolution d'un symbole caltaRex en action du référentiel local.
 */
public class CaltaRexStockResolver {

    /**
     * The logger is named after the runtime class, so a subclass logs under its own name.
     */
    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Résout un symbole caltaRex en action, en le cherchant dans le
     * référentiel local selon le type de l'instrument puis en le
     * créant dans le référentiel local s'il est inconnu.
     */
    public Stock findStock(String symbol) throws WorkspaceException {

        // Logging happens before validation, so a null symbol is logged as the text "null" and is
        // then rejected just below.
        logger.info("Recherche de l'instrument correspondant au symbole caltaRex " + symbol);

        // isBlank covers null, empty and whitespace-only input, which guarantees that
        // detectSegmentType and candidateExchanges, which call symbol.indexOf directly, never
        // receive null.
        if (StringUtils.isBlank(symbol)) {
            throw new WorkspaceException("Symbole non d\u00e9fini");
        }

        // detectSegmentType throws for any symbol it cannot classify, so such a symbol stops here
        // before any exchange is queried.
        SegmentType segmentType = detectSegmentType(symbol);

        // The loop below returns on the first exchange that gives a match or a creation, so the
        // order of this list decides which exchange wins. For OPT without a "-CODE" suffix the
        // list is empty, and the method goes straight to the exception at the end.
        List exchanges = candidateExchanges(symbol, segmentType);

        // The flags are computed once from the full symbol and reused for every exchange and
        // instrument in the loops below.
        boolean isRollingSymbol = SymbolUtils.isRollingSymbol(symbol);
        boolean isSpreadRollingSymbol = SymbolUtils.isRangeSymbol(symbol);
        boolean isGeneralisedSpreadRollingSymbol = SymbolUtils.isNumericRangeSymbol(symbol);
        // The loader flag combines the rolling test with the numeric-range test only. A symbol
        // that passes only isRangeSymbol reaches the loader with the flag false, but it still gets
        // the "2" mnemo suffix further down.
        boolean isRollingOrRangeSymbol = isRollingSymbol || isGeneralisedSpreadRollingSymbol;
        boolean isIndex = SymbolUtils.isIndexSymbol(symbol);
        boolean isOption = SymbolUtils.isOptionSymbol(symbol);

        for (CaltaRexExchange exchange : (List<CaltaRexExchange>) exchanges) {
            logger.info("  Recherche du symbole " + symbol + " sur l'exchange " + exchange.getCode() + " " + exchange.getName());
            Stock stock;
            // A new loader is built for each exchange, so instruments are fetched exchange by
            // exchange, in the order of the candidate list.
            List instruments =
                new CaltarexInstrumentLoader(exchange, segmentType, symbol, isRollingOrRangeSymbol, isIndex, isOption).getInstruments();
            logger.info("  " + instruments.size() + " instruments trouv\u00e9s");
            // This fallback runs only when this exchange returned no instruments and the symbol is
            // a FUT whose month and year are past or current. It returns from inside the loop, so
            // later exchanges are never tried for such a symbol.
            if (instruments.isEmpty() &&
                segmentType == SegmentType.FUT &&
                isExpiredFuture(exchange, symbol)) {
                // on peut continuer la construction du future a partir du symbole
                stock = findLocalStockBySymbol(symbol);
                if (stock == null) {
                    // on réalise une création locale du future a partir de son symbol ES !
                    return createFutureStock(exchange, symbol, segmentType);
                } else {
                    return stock;
                }
            }

            // Every path in this body returns or throws, except the generalised spread rolling
            // case outside CSO, which continues. So only the first instrument is examined unless
            // that skip applies.
            for (CaltaRexInstrument instrument : (List<CaltaRexInstrument>) instruments) {
                // For an OPT segment, optionExchange returns null, so any OPT instrument ends in
                // the exception below.
                Exchange axialExchange = resolveExchange(instrument, segmentType);
                if (axialExchange == null) {
                    logger.warning("Unknown exchangeCode " + instrument.getExchangeCode() + " from data supplier");
                    // One instrument with an unmapped exchange aborts the whole search; the
                    // remaining instruments and exchanges are not tried.
                    throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
                }
                // Exchange id 43 is the one resolveExchange returns for FRX. It skips the mnemo
                // search and takes the exchange-wide branch below.
                if (axialExchange.getId() != 43) {
                    // For a range symbol, a "2" is appended to the root. This matches how
                    // createStockFromInstrument names the mnemo of symbols that contain ":".
                    String caltarexMnemo = SymbolUtils.getRootSymbol(instrument.getSymbol());
                    if (isSpreadRollingSymbol)
                        caltarexMnemo += "2";
                    // The rolling flags are passed on to the repository search. Its results are
                    // then filtered exactly by findLocalStock, so a broad hit list is harmless.
                    List localStocks = StockRepository.getInstance().searchByMnemoWithSuffix(caltarexMnemo,
                                                                                      axialExchange,
                                                                                      isRollingSymbol,
                                                                                      isGeneralisedSpreadRollingSymbol);
                    if (!localStocks.isEmpty()) {
                        // Mnemo search can return several contracts, so the exact caltaRex symbol,
                        // or the "ES!" id for rollings, picks the match. When nothing matches, a
                        // new stock is created below.
                        stock = findLocalStock(localStocks, symbol, isRollingSymbol, isGeneralisedSpreadRollingSymbol);
                        if (stock != null) {
                            // on a trouvé une action dans le DataCache local
                            logger.info("  Instrument trouv\u00e9 dans le r\u00e9f\u00e9rentiel local : " + stock);
                            return stock;
                        }
                    }

                    // on a trouvé aucun instrument dans le DataCache local, on crée une action basique personnelle

                    // rolling : création d'un future rolling ou d'une valeur perso selon le type de segment
                    if (isRollingSymbol) {
                        // A FUT rolling is created from the caltaRex exchange rather than from
                        // axialExchange, because createFutureRollingStock resolves the exchange
                        // again from the root mnemo. isIndex is passed as sticky, which strips the
                        // first character of that mnemo.
                        if (segmentType == SegmentType.FUT) {
                            // Rolling créé avec la date d'expiration du contrat correspondant
                            stock = createFutureRollingStock(exchange, symbol, isIndex);
                            logger.info("  Cr\u00e9ation d'une valeur perso : " + stock);
                            return stock;
                        } else {
                            // A non-FUT rolling becomes a personal stock whose quotation scale
                            // comes from its segment, not from another stock.
                            stock = createPersonalStock(axialExchange, segmentType, symbol, instrument);
                            logger.info("  Cr\u00e9ation d'une valeur perso : " + stock);
                            return stock;
                        }
                        // spread rolling sur future
                    } else if (isGeneralisedSpreadRollingSymbol) {
                        // Generalised spread rollings are only created on CSO. For any other
                        // segment the instrument is skipped and the next one is tried.
                        if (segmentType == SegmentType.CSO) {
                            stock = createSpreadRollingStock(exchange, symbol);
                            logger.info("  Cr\u00e9ation d'une valeur perso : " + stock);
                            return stock;
                        } else
                            continue;
                    } else {
                        // A plain symbol builds the stock from the instrument's own symbol, name
                        // and currency.
                        stock = createStockFromInstrument(axialExchange, segmentType, instrument);
                        logger.info("  Cr\u00e9ation d'une valeur perso : " + stock);
                        return stock;
                    }
                } else if (axialExchange.getId() == 43) { // CHANGE
                    // For exchange 43, every stock of the exchange is scanned, not a mnemo search,
                    // and findLocalStock does the exact match.
                    List localStocks =
                        StockRepository.getInstance().findStocksByExchange(axialExchange); // plus rapide,
                    // la liste est déjà filtrée
                    stock = findLocalStock(localStocks, symbol, isRollingSymbol, isGeneralisedSpreadRollingSymbol);
                    if (stock != null) {
                        return stock;
                    }
                    // createForexStock throws unless the symbol has a space before its first "-",
                    // so such a forex symbol fails here rather than at the end.
                    return createForexStock(axialExchange, symbol);
                }
            }
        }
        // This is reached when the candidate list is empty, when every exchange returned no
        // instruments without triggering the expired-future fallback, or when every instrument was
        // skipped by continue.
        logger.warning("Unknown symbol " + symbol + " in database");
        throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
    }

    /**
     * The text after the first "-" is an explicit exchange code and replaces the defaults; for
     * example "XYZ-nyse" looks up "NYSE" alone. idx > 0 means a leading "-" is not treated as a
     * separator.
     */
    private List<CaltaRexExchange> candidateExchanges(String symbol, SegmentType segmentType) throws WorkspaceException {
        List exchanges = new ArrayList();
        int idx = symbol.indexOf("-");
        if (idx > 0) {
            String exchangeCode = symbol.substring(idx + 1).toUpperCase();
            try {
                exchanges.add(CaltaRexExchange.getExchange(exchangeCode));
            } catch (Exception ex) {
                logger.warning("Unknown exchange code");
                throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
            }
        } else {
            // Default lists per segment type apply only when the symbol has no exchange suffix.
            // FRX never reaches this point, since detectSegmentType only returns FRX for a "-FX"
            // suffix.
            if (segmentType == SegmentType.FUT) {
                exchanges.add(CaltaRexExchange.ECBT);
                exchanges.add(CaltaRexExchange.CBTE);
                exchanges.add(CaltaRexExchange.CMG);
                exchanges.add(CaltaRexExchange.CME);
                exchanges.add(CaltaRexExchange.CMEE);
                exchanges.add(CaltaRexExchange.ICU);
                exchanges.add(CaltaRexExchange.ICI);
                exchanges.add(CaltaRexExchange.NYMG);
                exchanges.add(CaltaRexExchange.NYME);
                exchanges.add(CaltaRexExchange.NYMI);
                exchanges.add(CaltaRexExchange.CMXE);
                exchanges.add(CaltaRexExchange.COMX);
                exchanges.add(CaltaRexExchange.CMXG);
            } else if (segmentType == SegmentType.CSO) {
                exchanges.add(CaltaRexExchange.ICU);
                exchanges.add(CaltaRexExchange.ICE);
            } else if (segmentType != SegmentType.OPT) {
                if (segmentType == SegmentType.IND) {
                    exchanges.add(CaltaRexExchange.SPC);
                    exchanges.add(CaltaRexExchange.NYI);
                    exchanges.add(CaltaRexExchange.DJI);
                    exchanges.add(CaltaRexExchange.NQI);
                    exchanges.add(CaltaRexExchange.AMI);
                } else {
                    exchanges.add(CaltaRexExchange.NYSE);
                    exchanges.add(CaltaRexExchange.NASD);
                    exchanges.add(CaltaRexExchange.NASB);
                    exchanges.add(CaltaRexExchange.AMEX);
                }
            }
        }
        return exchanges;
    }

    /**
     * Detecte le SegmentType depuis un symbole
     *
     * @param symbol symbole caltaRex
     * @return SegmentType
     * @throws WorkspaceException si le symbole n'est pas reconnu
     */
    public SegmentType detectSegmentType(String symbol) throws WorkspaceException {
        // The exchange code is split off at the first "-". The "FX" test is case-sensitive, unlike
        // candidateExchanges, which uppercases the code, so "X A0-fx" is not classified FRX.
        int idx = symbol.indexOf("-");
        String symbolWithoutExchange = symbol;
        String exchangeCode = null;
        if (idx > 0) {
            symbolWithoutExchange = symbol.substring(0, idx);
            exchangeCode = symbol.substring(idx + 1);
        }

        // The "$" prefix is tested before the FX suffix, so "$X-FX" is IND.
        if (symbolWithoutExchange.startsWith("$"))
            return SegmentType.IND;
        else if ("FX".equals(exchangeCode)) {
            return SegmentType.FRX;
        } else {
            // Without a space the symbol is a plain share, e.g. "XYZ" gives ACT. Everything after
            // the first space is the segment code that the tests below examine.
            int segmentIdx = symbolWithoutExchange.indexOf(" ");
            if (segmentIdx < 0) {
                return SegmentType.ACT;
            } else {
                String segmentCode = symbolWithoutExchange.substring(segmentIdx + 1);
                if (StringUtils.isNotBlank(segmentCode)) {
                    // "!" is tested first: with ":" as well, as in "XYZ 1!:2!", the result is CSO,
                    // and otherwise FUT. A ":" without "!" is caught later as CSO, once the "#F",
                    // "=1", "=2", "#V" and "#OI" markers have been ruled out.
                    if (segmentCode.contains("!")) {
                        if (segmentCode.contains(":"))
                            return SegmentType.CSO;
                        // can be classified as symbol sticker
                        // or classified as continuous contract
                        return SegmentType.FUT;
                    } else if (segmentCode.contains("#F")) // si le symbole contient #F
                    // c'est un symbole sticker associé au future sélectionné dans
                    // le symbol picker
                        return SegmentType.FUT;
                    else if (segmentCode.contains("=1") || segmentCode.contains("=2"))
                        return SegmentType.FUT;
                    else if (segmentCode.contains("#V") || segmentCode.contains("#OI"))
                        return SegmentType.FUT;
                    else if (segmentCode.contains(":"))
                        return SegmentType.CSO; // pour les spread ouvert depuis le
                    // symbol sticker
                    else if (SymbolUtils.isFutureContract(exchangeCode, segmentCode))
                        // c'est un contrat de futures
                        return SegmentType.FUT;
                    else if (SymbolUtils.matchesSymbol(exchangeCode, segmentCode))
                        return SegmentType.OPT;
                    else {
                        // A non-blank code that none of the markers or SymbolUtils checks accept
                        // is rejected. exchangeCode may be null here when the symbol had no "-".
                        logger.warning("Unknown SegmentType");
                        throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
                    }
                } else {
                    // A space followed by nothing usable, as in "XYZ " with a trailing space,
                    // leaves a blank code and is refused.
                    logger.warning("Wrong symbol");
                    throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
                }
            }
        }
    }

    /**
     * Consulte un référentiel d'action pour trouver un stock à partir d'un ES symbol
     *
     * @param localStocks           liste d'instruments du référentiel local
     * @param symbol                symbole caltaRex
     * @param isRollingSymbol       booléen si le symbole est un rolling
     * @param isSpreadRollingSymbol booléen si le symbole est un spread rolling
     * @return Stock s'il a trouvé une action dans le référentiel local
     */
    private Stock findLocalStock(List<Stock> localStocks,
                                 String symbol,
                                 boolean isRollingSymbol,
                                 boolean isSpreadRollingSymbol) {
        // This is a linear scan, so with duplicates the first stock in list order wins. An empty
        // list, or no match, yields null, which findStock treats as a signal to create.
        for (Stock localStock : localStocks) {
            // Plain symbols are matched on their caltaRex symbol. Rolling and spread-rolling
            // symbols are matched only on the "ES!" identifier that the create*Rolling methods
            // store.
            if (!isRollingSymbol && !isSpreadRollingSymbol && symbol.equals(CaltaRexSymbols.getSymbol(localStock))) {
                // on a trouvé une action dans le DataCache local
                return localStock;
            } else if ((isRollingSymbol || isSpreadRollingSymbol) &&
                       symbol.equals((localStock.getId("ES!")))) {
                // on a trouvé un rolling dans le DataCache local
                return localStock;
            }
        }
        return null;
    }

    /**
     * Retourne l'exchange Axial pour un instrument CaltaRex
     *
     * @param instrument Instrument CaltaRex
     * @return l'exchange Axial correspondant
     * @throws WorkspaceException si l'exchange n'a pas été trouvé
     */
    private Exchange resolveExchange(CaltaRexInstrument instrument, SegmentType segmentType) throws WorkspaceException {
        // FUT and CSO share the futures mapping, and ACT falls through to stockExchangeOf. A null
        // result means no Axial exchange could be mapped, and callers turn that into an exception.
        Exchange axialExchange;
        // on recherche l'exchange Axial correspondant à partir du Code CaltaRex exchange
        if (segmentType == SegmentType.FUT || segmentType == SegmentType.CSO) {
            String caltarexMnemo = SymbolUtils.getRootSymbol(instrument.getSymbol());
            axialExchange = futureExchangeFor(instrument.getExchangeCode(), caltarexMnemo);
        } else if (segmentType == SegmentType.OPT) {
            axialExchange = optionExchange(instrument);
        } else if (segmentType == SegmentType.IND) {
            axialExchange = indexExchangeOf(instrument);
        } else if (segmentType == SegmentType.FRX) {
            axialExchange = ExchangeRepository.getInstance().getExchange(43);
        } else {
            axialExchange = stockExchangeOf(instrument);
        }
        return axialExchange;
    }

    /**
     * Retourne l'exchange Axial pour les futures
     *
     * @param exchangeCode exchange Code CaltaRex
     * @param myESMnemo    symbol caltaRex pour résoudre les cas ambigus lorsqu'un exchange CaltaRex peut
     *                     correspondre à plusieurs exchanges Axial
     * @return l'exchange Axial correspondant
     */
    private Exchange futureExchangeFor(String exchangeCode, String myESMnemo) {
        Exchange axialExchange;
        try {
            // With one mapped id, that exchange is used. With several, resolution happens only
            // when one of them is 1, 2 or 3, through a mnemo lookup. Examples: {5} gives exchange
            // 5, {1, 7} goes to findFutureExchange, and {7, 8} or {} give null. Any exception also
            // gives null.
            int[] indices = CaltaRexExchange.getIdAxialFutureExchange(exchangeCode);
            if (indices.length == 1)
                axialExchange = ExchangeRepository.getInstance().getExchange(indices[0]);
            else if (indices.length > 1) {
                boolean isTripleExchange = false;
                for (int axialExchangeId : indices) {
                    if (axialExchangeId == 1 ||
                        axialExchangeId == 2 ||
                        axialExchangeId == 3) {
                        isTripleExchange = true;
                        break;
                    }
                }
                if (isTripleExchange) {
                    axialExchange = findFutureExchange(myESMnemo);
                } else
                    return null;
            } else
                return null;
        } catch (Exception ex) {
            return null;
        }
        return axialExchange;
    }

    /**
     * Exchanges are probed in the order 1, 3, 2, 4, and the first one holding a stock with this
     * mnemo wins, so the order decides ambiguous mnemos. If none holds it, the result is null.
     */
    private Exchange findFutureExchange(String myESMnemo) {
        Exchange ex = ExchangeRepository.getInstance().getExchange(1);
        if (!StockRepository.getInstance().searchByMnemo(myESMnemo, ex).isEmpty())
            return ex;
        ex = ExchangeRepository.getInstance().getExchange(3);
        if (!StockRepository.getInstance().searchByMnemo(myESMnemo, ex).isEmpty())
            return ex;
        ex = ExchangeRepository.getInstance().getExchange(2);
        if (!StockRepository.getInstance().searchByMnemo(myESMnemo, ex).isEmpty())
            return ex;
        ex = ExchangeRepository.getInstance().getExchange(4);
        if (!StockRepository.getInstance().searchByMnemo(myESMnemo, ex).isEmpty())
            return ex;
        return null;
    }

    /**
     * Retourne l'exchange Axial pour les options : aucun n'est résolu
     *
     * @param instrument instrument caltaRex
     * @return null
     */
    private Exchange optionExchange(CaltaRexInstrument instrument) {
        // Whatever the instrument, the result is null, so findStock throws for every OPT
        // instrument it loads.
        return null;
    }


    /**
     * This works like futureExchangeFor, but 4 also triggers the lookup, and ids 13, 14 and 16
     * return at once. Array order decides: {14, 2} returns exchange 14, while {2, 14} goes to
     * findFutureExchange. The full instrument symbol, not its root, is passed as the mnemo.
     */
    private Exchange stockExchangeOf(CaltaRexInstrument instrument) {
        int[] indices;
        Exchange axialExchange;
        String exchangeCode = instrument.getExchangeCode();
        try {
            indices = CaltaRexExchange.getIdAxialStockExchange(exchangeCode);
            if (indices.length == 1) {
                axialExchange = ExchangeRepository.getInstance().getExchange(indices[0]);
                return axialExchange;
            } else if (indices.length > 1) {
                boolean isTripleExchange = false;
                for (int axialExchangeId : indices) {
                    if (axialExchangeId == 1 ||
                        axialExchangeId == 2 ||
                        axialExchangeId == 3 ||
                        axialExchangeId == 4) {
                        isTripleExchange = true;
                        break;
                    } else if (axialExchangeId == 13 ||
                               axialExchangeId == 14 ||
                               axialExchangeId == 16)
                        return ExchangeRepository.getInstance().getExchange(axialExchangeId);
                }
                if (isTripleExchange) {
                    return findFutureExchange(instrument.getSymbol());
                } else
                    return null;
            } else
                return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Same resolution rules as stockExchangeOf, applied to the index mapping of the exchange code.
     */
    private Exchange indexExchangeOf(CaltaRexInstrument instrument) {
        int[] indices;
        Exchange axialExchange;
        String exchangeCode = instrument.getExchangeCode();
        try {
            indices = CaltaRexExchange.getIdAxialIndexExchange(exchangeCode);
            if (indices.length == 1) {
                axialExchange = ExchangeRepository.getInstance().getExchange(indices[0]);
                return axialExchange;
            } else if (indices.length > 1) {
                boolean isTripleExchange = false;
                for (int axialExchangeId : indices) {
                    if (axialExchangeId == 1 ||
                        axialExchangeId == 2 ||
                        axialExchangeId == 3 ||
                        axialExchangeId == 4) {
                        isTripleExchange = true;
                        break;
                    } else if (axialExchangeId == 13 ||
                               axialExchangeId == 14 ||
                               axialExchangeId == 16)
                        return ExchangeRepository.getInstance().getExchange(axialExchangeId);
                }
                if (isTripleExchange) {
                    return findFutureExchange(instrument.getSymbol());
                } else
                    return null;
            } else
                return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Création d'un stock dans le DataCache local à partir d'un instrument CaltaRex
     *
     * @param axialExchange exchange Axial
     * @param segmentType   SegmentType
     * @param instrument    Instrument CaltaRex
     * @return l'action créée dans le DataCache local
     */
    private Stock createStockFromInstrument(Exchange axialExchange,
                                            SegmentType segmentType,
                                            CaltaRexInstrument instrument) throws WorkspaceException {
        // The segment is resolved before anything is built, so a missing segment throws without
        // creating or saving a stock.
        String caltarexMnemo = SymbolUtils.getRootSymbol(instrument.getSymbol());
        Segment segment = segmentFor(axialExchange, segmentType, caltarexMnemo);

        Stock localStock = new Stock();
        localStock.setExchange(axialExchange);
        localStock.setSegment(segment);
        localStock.setId("ES", instrument.getSymbol());
        // A symbol containing ":" is a spread. Its mnemo gets "2", and its name gets "Spread "
        // unless the name is blank or already contains "spread" in any case. For example, "Crude
        // Jan/Feb" becomes "Spread Crude Jan/Feb", while "Crude spread" is kept as is.
        if (instrument.getSymbol().contains(":")) {
            localStock.setMnemo(caltarexMnemo + "2");
            if (StringUtils.isNotBlank(instrument.getName()) &&
                !instrument.getName().toLowerCase().contains("spread"))
                localStock.setName("Spread " + instrument.getName());
            else
                localStock.setName(instrument.getName());
        } else {
            localStock.setMnemo(caltarexMnemo);
            localStock.setName(instrument.getName());
        }
        localStock.setDevise(instrument.getDevise());
        // echelleFor reads the mnemo, exchange and segment, so it must run after those three are
        // set. The ":" test tells it to drop the "2" suffix again.
        EchelleCotation currentEchelleCotation = echelleFor(localStock, instrument.getSymbol().contains(":"));
        localStock.setEchelle(currentEchelleCotation);
        localStock.setDateCreation(new Date());
        localStock.setDateModif(new Date());
        // saveStock assigns the id and persists the stock; its WorkspaceException propagates to
        // findStock unchanged.
        saveStock(localStock, "Add BasicStockPerso in local referentiel");
        return localStock;
    }

    /**
     * Création d'un future rolling local en valeur personnalisée
     *
     * @param caltarexExchange exchange caltaRex
     * @param symbol          symbol CaltaRex du future
     * @param sticky          true si on recherche un sticky
     * @return l'action créée dans le référentiel local
     */
    private Stock createFutureRollingStock(CaltaRexExchange caltarexExchange, String symbol, boolean sticky) throws WorkspaceException {
        // With sticky, the first character of the root is dropped, e.g. "XABC" becomes "ABC",
        // before the exchange and segment are looked up. The exchange is resolved again here from
        // the caltaRex exchange code.
        String caltarexMnemo = SymbolUtils.getRootSymbol(symbol);
        if (sticky)
            caltarexMnemo = caltarexMnemo.substring(1);

        Exchange axialExchange = futureExchangeFor(caltarexExchange.getCode(), caltarexMnemo);
        if (axialExchange == null) {
            logger.warning("Unknown exchangeCode " + caltarexExchange.getCode() + " from data supplier");
            throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
        }
        Segment segment = segmentFor(axialExchange, SegmentType.FUT, caltarexMnemo);
        Stock localStock = new Stock();
        localStock.setExchange(axialExchange);
        localStock.setSegment(segment);
        // The rolling symbol is stored under "ES!", which is the key findLocalStock uses for
        // rollings, so a later call finds this stock instead of creating it again.
        localStock.setId("ES!", symbol);
        localStock.setMnemo(caltarexMnemo + "!");

        // The rolling index picks which expiring contract of the segment backs the rolling. Any
        // "!" is removed from the mnemo for that search.
        int idx = SymbolUtils.parseRollingValue(symbol);
        Stock stock =
            SymbolUtils.findExpiringStock(segment, caltarexMnemo.replace("!", ""), idx);
        if (stock != null) {
            // For example, a contract named "Gold F Dec" at index 1 gives "Gold Rolling 1!",
            // because baseName cuts before " F". Expiry, currency and quotation scale are copied
            // from that contract.
            localStock.setName(baseName(stock) + " Rolling " + idx + "!");
            localStock.setId("ES", CaltaRexSymbols.getSymbol(stock));
            localStock.setDateExpiration(stock.getDateExpiration());
            localStock.setDevise(stock.getDevise());
            localStock.setEchelle(stock.getCurrentEchelle());
            localStock.setDateCreation(new Date());
            localStock.setDateModif(new Date());
            saveStock(localStock, "Add FutureRollingPerso in local referentiel");
        } else {
            // When no contract exists at that index, nothing is saved and the caller gets an
            // exception that names the symbol and the index.
            logger.warning("No future for rolling " + symbol + " at range " + idx);
            throw new WorkspaceException("No future for rolling " + symbol + " at range " + idx);
        }
        return localStock;
    }

    /**
     * Création d'un spread rolling local en valeur personnalisée
     *
     * @param caltarexExchange Echange
     * @param symbol          symbole
     * @return l'action créée dans le référentiel local
     */
    private Stock createSpreadRollingStock(CaltaRexExchange caltarexExchange, String symbol) throws WorkspaceException {
        // The segment is looked up as FUT even on the CSO path, so it comes from the first local
        // stock with the same root mnemo on that exchange. The mnemo gets "2!".
        String caltarexMnemo = SymbolUtils.getRootSymbol(symbol);

        Exchange axialExchange = futureExchangeFor(caltarexExchange.getCode(), caltarexMnemo);
        if (axialExchange == null) {
            logger.warning("Unknown exchangeCode " + caltarexExchange.getCode() + " from data supplier");
            throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
        }
        Segment segment = segmentFor(axialExchange, SegmentType.FUT, caltarexMnemo);
        Stock localStock = new Stock();
        localStock.setExchange(axialExchange);
        localStock.setSegment(segment);
        localStock.setId("ES!", symbol);
        localStock.setMnemo(caltarexMnemo + "2!");
        // The two range bounds pick the short and long legs, and both must exist. Otherwise
        // nothing is saved and an exception is thrown.
        int[] parseRangeBounds = SymbolUtils.parseRangeBounds(symbol);
        int safeShortIdx = parseRangeBounds[0];
        int safeONIdx = parseRangeBounds[1];
        Stock safeShortFuture =
            SymbolUtils.findExpiringStock(segment, caltarexMnemo, safeShortIdx);
        Stock safeLongFuture =
            SymbolUtils.findExpiringStock(segment, caltarexMnemo, safeONIdx);
        if (safeShortFuture != null && safeLongFuture != null) {
            localStock.setName("Spread " + baseName(safeShortFuture) + " Rolling " + safeShortIdx + "!-" +
                               safeONIdx + "!");
            // The "ES" id is the short leg truncated at its first "-", then ":", then the long leg
            // with spaces removed. For example, "ABC X-ICE" and "ABC Y-ICE" give "ABC X:ABCY-ICE".
            String esSymboleCourt = CaltaRexSymbols.getSymbol(safeShortFuture);
            if (esSymboleCourt.contains("-"))
                esSymboleCourt = esSymboleCourt.substring(0, esSymboleCourt.indexOf("-"));
            localStock.setId("ES",
                             esSymboleCourt + ":" +
                             CaltaRexSymbols.getSymbol(safeLongFuture).replace(" ",
                                                                                         ""));
            // Expiry, currency and quotation scale all come from the short leg; the long leg only
            // contributes to the name and the "ES" id.
            localStock.setDateExpiration(safeShortFuture.getDateExpiration());
            localStock.setDevise(safeShortFuture.getDevise());
            localStock.setEchelle(safeShortFuture.getCurrentEchelle());
            localStock.setDateCreation(new Date());
            localStock.setDateModif(new Date());
            saveStock(localStock, "Add SpreadRollingPerso in local referentiel");
        } else {
            logger.warning("No spread for rolling " + symbol + " at range " + parseRangeBounds[0] + " or " + parseRangeBounds[1]);
            throw new WorkspaceException("No spread for rolling " + symbol + " at range " +
                                             parseRangeBounds[0] + " or " + parseRangeBounds[1]);
        }
        return localStock;
    }

    /**
     * The full symbol is used as both the name and the "ES" id, and the mnemo is its root. The
     * quotation scale is the fixed cache entry 16, and segmentFor is not used here.
     */
    private Stock createForexStock(Exchange axialExchange, String symbol) throws WorkspaceException {
        String caltarexMnemo = SymbolUtils.getRootSymbol(symbol);
        Stock localStock = new Stock();
        localStock.setExchange(axialExchange);
        // The segment depends only on whether the code between the first space and the first "-"
        // is "A0": segment 173 if it is, 226 otherwise. A symbol without that shape throws.
        if (hasNonA0Suffix(symbol, caltarexMnemo)) {
            localStock.setSegment(SegmentCache.getInstance().getSegment(226));
        } else {
            localStock.setSegment(SegmentCache.getInstance().getSegment(173));
        }
        localStock.setName(symbol);
        localStock.setMnemo(caltarexMnemo);
        localStock.setId("ES", symbol);
        // The currency is taken from the mnemo by length, as traced in currencyOf.
        localStock.setDevise(currencyOf(caltarexMnemo));
        localStock.setEchelle(EchelleCotationCache.getInstance().getEchelle(16L));
        localStock.setDateCreation(new Date());
        localStock.setDateModif(new Date());
        saveStock(localStock, "Add InstrumentForexPerso in local referentiel");
        return localStock;
    }

    /**
     * retourne le nom de base d'un stock, sans la partie contrat
     *
     * @param localStock stock
     * @return le nom de base
     */
    private String baseName(Stock localStock) {
        // When a ":" appears after the first character, the name is kept up to and including it,
        // so "Crude X:Crude Y" gives "Crude X:". Otherwise it is cut before the first " F", so
        // "Gold F Dec" gives "Gold"; if there is neither, the name is kept whole.
        String baseName;
        int idx;
        idx = localStock.getName().indexOf(":");
        if (idx > 0)
            // traitement des spread
            baseName = localStock.getName().substring(0, idx + 1);
        else {
            idx = localStock.getName().indexOf(" F");
            if (idx > 0)
                // traitement des future
                baseName = localStock.getName().substring(0, idx);
            else
                baseName = localStock.getName();
        }
        return baseName;
    }

    /**
     * Création d'une action locale en valeur personnalisée
     *
     * @param exchange    Echange
     * @param segmentType SegmentType
     * @param symbol      symbole caltaRex
     * @param instrument  instrument caltaRex
     * @return le stock créé dans le référentiel
     */
    private Stock createPersonalStock(Exchange exchange,
                                      SegmentType segmentType,
                                      String symbol,
                                      CaltaRexInstrument instrument) throws WorkspaceException {
        // Unlike createStockFromInstrument, the mnemo and the "ES" id come from the requested
        // symbol, not from the instrument's symbol. The quotation scale is the segment's own, with
        // no lookup of sibling stocks.
        String caltarexMnemo = SymbolUtils.getRootSymbol(symbol);
        Segment segment = segmentFor(exchange, segmentType, caltarexMnemo);
        Stock localStock = new Stock();
        localStock.setExchange(exchange);
        localStock.setSegment(segment);
        localStock.setId("ES", symbol);
        localStock.setMnemo(caltarexMnemo);
        localStock.setName(instrument.getName());
        localStock.setDevise(instrument.getDevise());
        EchelleCotation currentEchelleCotation =
            segment.getEchelle();
        localStock.setEchelle(currentEchelleCotation);
        localStock.setDateCreation(new Date());
        localStock.setDateModif(new Date());
        saveStock(localStock, "Add stock perso in local referentiel");
        return localStock;
    }

    /**
     * Sauvegarde un nouveau stock dans le dataCache local dans la base Axial
     *
     * @param basicStock stock à sauvegarder en base
     * @param info       libellé de l'opération pour les logs
     * @throws WorkspaceException
     */
    private void saveStock(Stock basicStock, String info) throws WorkspaceException {
        // The id comes from nextPersonalId, and only an ArithmeticException from it is caught and
        // wrapped with the stock in the message. The new id overwrites any id the stock already
        // had.
        long tempId = 0;
        try {
            tempId = StockRepository.getInstance().nextPersonalId();
        } catch (ArithmeticException ex) {
            logger.log(Level.SEVERE, info + " impossible : " + basicStock + " " + info);
            throw (WorkspaceException) new WorkspaceException(ex.getMessage() +
                                                                       " : " + basicStock).initCause(ex);
        }
        // The id is set before the write, so a failed replaceStock leaves the caller's object
        // carrying an id that was never stored. The SQLException is wrapped with its cause kept.
        basicStock.setId(tempId);

        try {
            StockRepository.getInstance().replaceStock(basicStock);
            logger.info(info + "  " + basicStock);
        } catch (SQLException ex) {
            throw (WorkspaceException) new WorkspaceException(ex.getMessage()).initCause(ex);
        }
    }

    /**
     * Retourne le segment d'une nouvelle action locale
     *
     * @param exchange    exchange pour le segment
     * @param segmentType SegmentType
     * @param myESMnemo   symbole caltaRex
     * @return le segment dans le référentiel
     */
    private Segment segmentFor(Exchange exchange, SegmentType segmentType, String myESMnemo) throws WorkspaceException {
        // FUT takes the segment of the first local stock with this mnemo on the exchange, and
        // throws if there is none. OPT always throws. CSO is mapped only for exchanges 51 and 65.
        // ACT and IND use fixed tables keyed by exchange id, and any other type, FRX included,
        // throws.
        Segment segment;
        if (segmentType == SegmentType.FUT) {
            List localStocks = StockRepository.getInstance().searchByMnemo(myESMnemo, exchange);
            if (!localStocks.isEmpty()) {
                segment = ((Stock) localStocks.get(0)).getSegment();
            } else {
                logger.warning("Unknown segment for " + segmentType.getId());
                throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
            }
        } else if (segmentType == SegmentType.OPT) {
            logger.warning("Unknown segment for " + segmentType.getId());
            throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
        } else if (segmentType == SegmentType.CSO) {
            switch (exchange.getId()) {
                case 51:
                    segment = SegmentCache.getInstance().getSegment(112);
                    break;
                case 65:
                    segment = SegmentCache.getInstance().getSegment(227);
                    break;
                default:
                    logger.warning("Unknown segment for " + segmentType.getId());
                    throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
            }
        } else if (segmentType == SegmentType.ACT) {
            // The share table has no entries for exchange ids 6 and 20, and nothing above 23, so
            // those exchanges throw here.
            switch (exchange.getId()) {
                case 1:
                    segment = SegmentCache.getInstance().getSegment(0);
                    break;
                case 2:
                    segment = SegmentCache.getInstance().getSegment(15);
                    break;
                case 3:
                    segment = SegmentCache.getInstance().getSegment(19);
                    break;
                case 4:
                    segment = SegmentCache.getInstance().getSegment(23);
                    break;
                case 5:
                    segment =
                        SegmentCache.getInstance().getSegment(27);
                    break;
                case 7:
                    segment =
                        SegmentCache.getInstance().getSegment(31);
                    break;
                case 8:
                    segment =
                        SegmentCache.getInstance().getSegment(33);
                    break;
                case 9:
                    segment =
                        SegmentCache.getInstance().getSegment(35);
                    break;
                case 10:
                    segment =
                        SegmentCache.getInstance().getSegment(37);
                    break;
                case 11:
                    segment =
                        SegmentCache.getInstance().getSegment(39);
                    break;
                case 12:
                    segment =
                        SegmentCache.getInstance().getSegment(41);
                    break;
                case 13:
                    segment =
                        SegmentCache.getInstance().getSegment(43);
                    break;
                case 14:
                    segment =
                        SegmentCache.getInstance().getSegment(45);
                    break;
                case 15:
                    segment =
                        SegmentCache.getInstance().getSegment(47);
                    break;
                case 16:
                    segment =
                        SegmentCache.getInstance().getSegment(49);
                    break;
                case 17:
                    segment =
                        SegmentCache.getInstance().getSegment(51);
                    break;
                case 18:
                    segment =
                        SegmentCache.getInstance().getSegment(53);
                    break;
                case 19:
                    segment =
                        SegmentCache.getInstance().getSegment(55);
                    break;
                case 21:
                    segment =
                        SegmentCache.getInstance().getSegment(57);
                    break;
                case 22:
                    segment =
                        SegmentCache.getInstance().getSegment(59);
                    break;
                case 23:
                    segment =
                        SegmentCache.getInstance().getSegment(61);
                    break;
                default:
                    logger.warning("Unknown segment for " + segmentType.getId());
                    throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
            }
        } else if (segmentType == SegmentType.IND) {
            // The index table covers the same exchange ids as the share table, with its own
            // segment for each, and throws for the others.
            switch (exchange.getId()) {
                case 1:
                    segment = SegmentCache.getInstance().getSegment(3);
                    break;
                case 2:
                    segment = SegmentCache.getInstance().getSegment(18);
                    break;
                case 3:
                    segment = SegmentCache.getInstance().getSegment(22);
                    break;
                case 4:
                    segment = SegmentCache.getInstance().getSegment(26);
                    break;
                case 5:
                    segment = SegmentCache.getInstance().getSegment(28);
                    break;
                case 7:
                    segment = SegmentCache.getInstance().getSegment(32);
                    break;
                case 8:
                    segment = SegmentCache.getInstance().getSegment(34);
                    break;
                case 9:
                    segment = SegmentCache.getInstance().getSegment(36);
                    break;
                case 10:
                    segment = SegmentCache.getInstance().getSegment(38);
                    break;
                case 11:
                    segment = SegmentCache.getInstance().getSegment(40);
                    break;
                case 12:
                    segment = SegmentCache.getInstance().getSegment(42);
                    break;
                case 13:
                    segment = SegmentCache.getInstance().getSegment(44);
                    break;
                case 14:
                    segment = SegmentCache.getInstance().getSegment(46);
                    break;
                case 15:
                    segment = SegmentCache.getInstance().getSegment(48);
                    break;
                case 16:
                    segment = SegmentCache.getInstance().getSegment(50);
                    break;
                case 17:
                    segment = SegmentCache.getInstance().getSegment(52);
                    break;
                case 18:
                    segment = SegmentCache.getInstance().getSegment(54);
                    break;
                case 19:
                    segment = SegmentCache.getInstance().getSegment(56);
                    break;
                case 21:
                    segment = SegmentCache.getInstance().getSegment(58);
                    break;
                case 22:
                    segment = SegmentCache.getInstance().getSegment(60);
                    break;
                case 23:
                    segment = SegmentCache.getInstance().getSegment(62);
                    break;
                default:
                    logger.warning("Unknown segment for " + segmentType.getId());
                    throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
            }
        } else {
            logger.warning("Unknown segment for " + segmentType.getId());
            throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
        }
        return segment;
    }

    /**
     * Retourne l'échelle de cotation d'une action existante de même mnémo sur l'exchange,
     * à défaut celle du segment
     *
     * @param localStock    stock local
     * @param isSpreadRoing bool si spread
     * @return l'echelle de cotation
     */
    private EchelleCotation echelleFor(Stock localStock, boolean isSpreadRoing) {
        // For a spread, one trailing "2" is removed so that the lookup uses the plain mnemo, e.g.
        // "ABC2" becomes "ABC". The first stock with a positive id and a current scale supplies
        // that scale; otherwise the segment's scale is used.
        EchelleCotation currentEchelleCotation = null;
        String myESMnemo = localStock.getMnemo();
        if (isSpreadRoing && myESMnemo.endsWith("2"))
            myESMnemo = myESMnemo.substring(0, myESMnemo.length() - 1);
        for (Stock secondStock : StockRepository.getInstance().findByExactMnemo(myESMnemo, localStock.getExchange())) {
            if (secondStock.getId() > 0 &&
                secondStock.getCurrentEchelle() != null) {
                currentEchelleCotation = secondStock.getCurrentEchelle();
                break;
            }
        }
        if (currentEchelleCotation == null)
            currentEchelleCotation = localStock.getSegment().getEchelle();
        return currentEchelleCotation;
    }

    /**
     * retourne vrai si le code entre l'espace et le tiret du symbole est différent de A0
     *
     * @param symbol       symbole caltaRex
     * @param caltarexMnemo mnémo caltaRex
     * @return vrai si le code est différent de A0
     * @throws WorkspaceException si le symbole n'a pas la forme attendue
     */
    private boolean hasNonA0Suffix(String symbol, String caltarexMnemo) throws WorkspaceException {
        // A space is required before the first "-". For example, "ABC A0-FX" yields "A0" and
        // returns false, "ABC B1-FX" returns true, and "ABC-FX" throws because it has no space.
        int index = symbol.indexOf(" ");
        int idx2 = symbol.indexOf("-");
        if (index > 0 && idx2 > index) {
            String contiTypeStr = symbol.substring(index + 1, idx2);
            return !"A0".equals(contiTypeStr);
        } else
            throw new WorkspaceException(com.garverel.commun.i18n.Messages.getLocalizedString("lib.unknown.symbol"));
    }

    /**
     * retourne la devise déduite du mnémo
     *
     * @param mnemo mnémo de la paire
     * @return la devise, ou "?" si elle ne peut être déduite
     */
    private String currencyOf(String mnemo) {
        // For example, "EUR" stays "EUR", "EURUSD" gives "USD", and "EURO", null or blank give
        // "?".
        if (StringUtils.isNotBlank(mnemo) && mnemo.length() == 3)
            return mnemo;
        else if (StringUtils.isNotBlank(mnemo) && mnemo.length() == 6)
            return mnemo.substring(3);
        else
            return "?";
    }

    /**
     * Vérifie si le symbole désigne un contrat future dont l'échéance (mois et année)
     * est passée ou en cours
     *
     * @param exchange exchange caltaRex
     * @param str      symbole caltaRex
     * @return vrai si l'échéance est passée ou en cours
     */
    private boolean isExpiredFuture(CaltaRexExchange exchange, String str) {
        // The exchange suffix is split off at the first "-", and index and FX symbols return false
        // at once. The code after the first space must be 2, 3 or 5 characters long, otherwise the
        // result is false.
        int idx = str.indexOf("-");
        String symbol = str;
        String sufix = null;
        if (idx > 0) {
            symbol = str.substring(0, idx);
            sufix = str.substring(idx + 1);
        }
        if (!(symbol.startsWith("$") || "FX".equals(sufix))) {
            int index = symbol.indexOf(" ");
            if (index < 0)
                return false;
            else {
                String suffix = symbol.substring(index + 1);
                String strMonth;
                String strYear;
                if (suffix == null || suffix.length() != 2 && suffix.length() != 3 &&
                                      suffix.length() != 5)
                    return false;
                else {
                    // specific to eex and ICE
                    if (sufix != null &&
                        ("ICE".equals(sufix.toUpperCase()) || "EEX".equals(sufix.toUpperCase()))) {
                        // For ICE and EEX, compared case-insensitively, the month letter is the
                        // last character and the year comes before it. Everywhere else the month
                        // letter comes first.
                        strMonth = suffix.substring(suffix.length() - 1);
                        strYear = suffix.substring(0, suffix.length() - 1);
                    } else {
                        strMonth = suffix.substring(0, 1);
                        strYear = suffix.substring(1);
                    }
                    // The month is the position of the letter in FUTURE_MONTH_CODES. Positions
                    // above 11 are refused, so any extra codes in that array never count as a
                    // month.
                    int month = -1;
                    for (int i = 0; i < CaltaRexSymbols.FUTURE_MONTH_CODES.length; i++) {
                        if (CaltaRexSymbols.FUTURE_MONTH_CODES[i].equals(strMonth)) {
                            month = i;
                            break;
                        }
                    }
                    if (month < 0 || month > 11)
                        return false;
                    else {
                        try {
                            // Years 10 to 99 become 2010 to 2099, and one-digit values become 2010
                            // to 2019, so "05" and "5" both give 2015. A four-digit year such as
                            // 2025 falls outside both ranges and returns false.
                            int year = Integer.parseInt(strYear);
                            if (year >= 10 && year <= 99)
                                year += 2000;
                            else if (year >= 0 && year <= 9)
                                year += 2010;
                            else
                                return false;
                            Calendar calendar = Calendar.getInstance();
                            // Calendar.MONTH counts from 0, which matches the array position. A
                            // contract is expired when its year is earlier, or when its year is
                            // current and its month is at or before the current month.
                            int currentMonth = calendar.get(Calendar.MONTH);
                            int currentYear = calendar.get(Calendar.YEAR);
                            if (year < currentYear)
                                // annee du future inferieure à l'annee courante, create
                                return true;
                            else if (year == currentYear && month <= currentMonth)
                                // annee du future est l'annee courante avec un mois
                                // inferieur ou egal au mois courant, create
                                return true;
                            else
                                return false;
                        } catch (NumberFormatException ex) {
                            // A non-numeric year part, such as letters after the month code, means
                            // the symbol is not treated as an expired future.
                            return false;
                        }
                    }
                }
            }
        } else
            return false;
    }

    /**
     * Création d'un future local comme sticker à partir de son symbole ES !
     *
     * @param exchange    Echange
     * @param symbol      symbole caltaRex
     * @param segmentType SegmentType
     * @return le stock créé dans le référentiel
     */
    private Stock createFutureStock(CaltaRexExchange exchange,
                                    String symbol,
                                    SegmentType segmentType) throws WorkspaceException {
        // The instrument is built from the symbol alone: the symbol serves as both name and
        // symbol, and the exchange and FUT type are set. Resolution then goes through
        // futureExchangeFor with the root of the symbol.
        CaltaRexInstrument future = new CaltaRexInstrument();
        future.setExchange(exchange);
        future.setExchangeCode(exchange.getCode());
        future.setName(symbol);
        future.setSymbol(symbol);
        future.setType(CaltaRexInstrumentType.FUT);
        Exchange axialExchange = resolveExchange(future, segmentType);
        // With an exchange found, createStockFromInstrument saves a stock whose "ES" id is the
        // symbol, so findLocalStockBySymbol can find it next time if its id is in the warrant
        // range.
        if (axialExchange != null) {
            // crée le STICKER dans le referentiel
            return createStockFromInstrument(axialExchange, segmentType, future);
        } else {
            logger.warning("No Axial Exchange for symbol " + symbol);
            throw new WorkspaceException("No Axial Exchange for symbol " + symbol);
        }
    }


    /**
     * Consulte un référentiel d'action pour trouver un stock à partir de son ES !
     *
     * @param symbol symbole caltaRex
     * @return Stock s'il a trouvé une action dans le DataCache local
     */
    private Stock findLocalStockBySymbol(String symbol) {

        // The lookup uses the "ES" identifier, the one the create methods fill with the caltaRex
        // symbol, not the "ES!" identifier used for rollings.
        Stock stock = StockRepository.getInstance().findStockByIdentifier("ES",
                                                                          symbol);
        // A stock found outside the warrant range is reported as absent, so findStock goes on to
        // create a new stock for the same symbol.
        if (stock != null && StockClassifier.isWarrantRange(stock.getId()))
            return stock;
        else
            return null;
    }

}
