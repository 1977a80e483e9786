package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.Arrays;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class StockClassifier {

    private static Logger LOGGER = Logger.getLogger(StockClassifier.class.getName());

    // Retourne le code pays associé au stock
    public static String getCountryCode(Stock stock) {
        // Returns "?" when the country is unknown, and "$$" for ids in the certificate range,
        // which never look up an exchange.
        String countryCode = "?";

        if (stock != null && stock.getExchangeId() != null) {
            if (!isCertificateRange(stock.getId())) {
                Exchange exchange = ExchangeRepository.getInstance().getExchange(stock.getExchangeId());
                if (exchange != null && exchange.getPays() != null) {
                    countryCode = exchange.getPays().getCode();
                } else {
                    LOGGER.warning("Impossible de déterminer le code pays de " + stock);
                }
            } else {
                countryCode = "$$";
            }
        } else {
            LOGGER.warning("Impossible obtenir le code pays pour : " + stock);
        }
        return countryCode;
    }

    // Retoune le segment associé au stock
    private static Segment findSegment(Stock stock) {
        Segment findSegment = null;
        if (stock != null && stock.getSegmentId() != null) {
            findSegment = SegmentCache.getInstance().getSegment(stock.getSegmentId());
        }
        return findSegment;
    }

    // Retourne vrai si le segment du stock est de l'un des types donnés
    public static boolean isOfSegmentType(Stock stock, SegmentType... segmentTypes) {
        // A stock without a resolvable segment is never of any type; a warning is logged instead.
        Segment segment = findSegment(stock);
        if (segment == null) {
            LOGGER.warning("Impossible de déterminer si " + stock + " est de type " + Arrays.toString(segmentTypes));
            return false;
        }
        for (SegmentType type : segmentTypes) {
            if (type.equals(segment.getType())) {
                return true;
            }
        }
        return false;
    }

    // Retourne vrai si le stock est une action
    public static boolean isActionStock(Stock stock) {
        return isOfSegmentType(stock, SegmentType.ACT);
    }

    // Retourne vrai si le stock est une devise
    public static boolean isCurrencyStock(Stock stock) {
        return isOfSegmentType(stock, SegmentType.FRX, SegmentType.ROC);
    }

    // Retourne vrai si le stock est un future
    public static boolean isFutureStock(Stock stock) {
        return isOfSegmentType(stock, SegmentType.FUT);
    }

    // Retourne vrai si le stock est un index
    public static boolean isIndexStock(Stock stock) {
        return isOfSegmentType(stock, SegmentType.IND);
    }

    // Retourne l'identifiant du type segment
    public static String getSegmentTypeId(Stock stock) {
        // Requires both the segment object and the segment id; the cache lookup must then return a
        // segment, or the call fails.
        if (stock.getSegment() != null && stock.getSegmentId() != null) {
            return SegmentCache.getInstance().getSegment(stock.getSegmentId()).getType().getId();
        }
        LOGGER.warning("Segment null pour " + stock);
        return "?";
    }

    // Retourne vrai si le stock est un future, une option, un warrant ou un turbo
    public static boolean isDerivative(Stock stock) {
        return isOfSegmentType(stock, SegmentType.FUT, SegmentType.OPT, SegmentType.WAR, SegmentType.TUR);
    }

    // Retourne vrai si le stock est éligible
    public static boolean isEligibleStock(Stock stock) {
        // Certificate-range ids are always ineligible, whatever their segment.
        if (!isCertificateRange(stock.getId())) {
            return isOfSegmentType(stock, SegmentType.ACT, SegmentType.TRA, SegmentType.CER, SegmentType.WAR,
                    SegmentType.TUR, SegmentType.BSO, SegmentType.OBL, SegmentType.OPV)
                    || stock.getExchange().getId() == 43;
        }
        return false;
    }

    // Retourne vrai si le stock possède un identifiant Dbd
    public static boolean hasDbdId(Stock stock) {
        try {
            // Eligible only if the DBD id parses as an int; a null id also fails the parse and
            // returns false.
            Integer.parseInt(stock.getId("DBD"));
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    // Retourne vrai si l'identifiant est de la plage des warrant
    public static boolean isWarrantRange(long id) {
        // Lower bound included, upper bound excluded: -10000 is a warrant id, -20000 is not.
        return id <= -10000 && id > -20000;
    }

    // Retourne vrai si l'identifiant est de la plage des certificats
    public static boolean isCertificateRange(long id) {
        // The range -20000 down to -29999 inclusive.
        return id <= -20000 && id > -30000;
    }

    // Retourne vrai si l'identifiant est inférieur ou égal à -1000000
    public static boolean isUnboundedId(long id) {
        return id <= -1000000;
    }

    // Retourner vrai si le stock possède un symbole ES_ONLINE
    public static boolean hasEsSymbol(Stock stock) {
        return (StringUtils.isNotBlank(stock.getId("ES!")) && stock.getId("ES!").contains(":")) || (StringUtils.isNotBlank(stock.getId("ES")) && stock.getId("ES").contains(":"));
    }

    // Retourner vrai si le stock possède un symbole ES_ONLINE avec le !
    public static boolean isEsSymbolWithBang(Stock stock) {
        String symbol = stock.getId("ES!");
        return StringUtils.isNotBlank(symbol) && symbol.contains(":") && symbol.contains("!");
    }

    // Retourne vrai si le stock est un future ou une option (identifiant .ES! contient !)
    public static boolean isFutureOptionStock(Stock stock) {
        // Requires both the warrant id range and a '!' in the ES! id.
        return isWarrantRange(stock.getId()) && StringUtils.isNotBlank(stock.getId("ES!")) && stock.getId("ES!").contains("!");
    }

    // Retourne vrai si l'objet est un segment de type Future ou Option
    public static boolean isFutureOrOptionSegment(Object object) {
        return object instanceof Segment && (SegmentType.FUT.equals(((Segment) object).getType()) || SegmentType.OPT.equals(((Segment) object).getType()));
    }

    // Retourne vrai si l'objet est un index ou un segment de type Action
    public static boolean isIndexOrActionSegment(Object object) {
        return object instanceof Index || (object instanceof Segment && SegmentType.ACT.equals(((Segment) object).getType()));
    }

    // Retourne vrai si le stock fait partie des segments pour lequels certaines fonctions ou raccourcis sont exclus
    public static boolean isSpecialSegment(Stock stock) {
        switch (stock.getSegment().getId()) {
        case 112:
        case 159:
        case 165:
        case 189:
        case 192:
        case 196:
        case 197:
        case 198:
        case 205:
        case 220:
        case 227:
        case 229:
            return true;
        default:
            return false;
        }
    }

    // Retourne un stock vide
    public static Stock createEmptyStock() {
        Stock stock = new Stock();
        stock.setExchange(ExchangeRepository.getInstance().getExchange(1));
        stock.setSegment(SegmentCache.getInstance().getSegment(0));
        stock.setName("");
        return stock;
    }

    // Retourne vrai pour les stocks EBM ou EMA du segment 192
    public static boolean isEbmOrEmaStock(Stock stock) {
        // Both plain and '!' variants of the mnemonic match, and only within segment 192.
        return stock.getSegment() != null && stock.getSegment().getId() == 192 && ("EBM".equals(stock.getMnemo()) || "EBM!".equals(stock.getMnemo()) || "EMA".equals(stock.getMnemo()) || "EMA!".equals(stock.getMnemo()));
    }

    public static boolean isFceStock(Stock stock) {
        return stock.getMnemo().startsWith("FCE");
    }

    public static Stock getFceStock(Stock stock) {
        // The second startsWith check repeats isFceStock. Any FCE mnemonic maps to the stock with
        // id 4000.
        if (isFceStock(stock) && stock.getMnemo().startsWith("FCE")) {
            return StockRepository.getInstance().getStockById(4000L);
        }
        return null;
    }

    // Retourne vrai si le stock est une action ou un tracker de la place 1
    public static boolean isOrdinaryStock(Stock stock) {
        // Requires a non-null exchange; a stock without one fails here.
        return stock.getExchange().getId() == 1
                && stock.isType(SegmentType.ACT, SegmentType.TRA);
    }
}
