package com.garverel.axialfinance.graphiques.dde;

import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

/**
 * Resolves a stock from a key string and builds the key string of a stock.<br>
 * - FR0000004395 is an ISIN<br>
 * - 1_FR0000004395 is exchange_ISIN<br>
 * - 1_1234 is exchange_stockID<br>
 * - 1_ORG is exchange_mnemo<br>
 * where the exchange is given by its id or its code.
 */
public class StockLocator {
    private String key;
    private Stock stock;

    /**
     * @param key a string such as "FR0000004395", "1_FR0000004395" or "1_1234"
     */
    public StockLocator(String key) {
        this.key = key;
        this.stock = resolveStock(key);
    }


    /**
     * Expects a stock whose exchange is set, because buildKey reads the exchange id.
     */
    public StockLocator(Stock stock) {
        this.stock = stock;
        this.key = buildKey(stock);
    }

    //--------------------------------------------------------

    /**
     * @return the key string of the stock
     */
    public String getKey() {
        return key;
    }

    public Stock getStock() {
        return stock;
    }


    /**
     * A blank ISIN falls back to the stock id, so "1_FR0000004395" or "1_1234".
     */
    private String buildKey(Stock stock) {
        if (StringUtils.isNotBlank(stock.getIsin())) {
            return stock.getExchange().getId() + "_" + stock.getIsin(); //exchange identifier join isin

        } else {
            return stock.getExchange().getId() + "_" + stock.getId(); //exchange identifier join stock identifier
        }
    }

    /**
     * Resolves a stock from a key of type: "exchangeID_isin" or "exchangeID_stockID" or "isin" or "exchangeCode_isin" or "exchangeCode_stockId" or "exchange_mnemo"
     *
     * @return stock, or null when it cannot be resolved
     */
    @Nullable
    private Stock resolveStock(String identifier) {
        if (StringUtils.isNotBlank(identifier)) {
            // Only the first two parts are used, so "1_ORG_X" resolves as "1_ORG".
            String[] keyParts = identifier.split("_");

            // A key with no underscore is taken as an ISIN.
            if (keyParts.length == 1) {
                //the key is an ISIN code
                return findByIsin(identifier);

            } else if (keyParts.length > 1) {
                int exchangeId;

                try {//the exchange is given by its id (= 1_xxxxxx)
                    exchangeId = Integer.parseInt(keyParts[0]);

                } catch (NumberFormatException e) {//the exchange is given by its code (= LON_xxxxxx)
                    // A non-numeric prefix is looked up as a MIC, and an unknown MIC yields null.
                    Exchange exchange = ExchangeRepository.getInstance().getExchangeByMic(keyParts[0]);
                    if (exchange == null) {
                        return null;
                    }
                    exchangeId = exchange.getId();
                }

                try {//the second part is a stock id (= xxx_99680)
                    // A numeric second part is a stock id, and the exchange part is then ignored.
                    long stockId = Long.parseLong(keyParts[1]);
                    return StockRepository.getInstance().getStockById(stockId);

                } catch (NumberFormatException e) {//the second part is an ISIN or a mnemo
                    // Any 12-character non-numeric second part is taken as an ISIN, and every
                    // other length as a mnemo.
                    if (keyParts[1].length() == 12) {//12 characters: an ISIN (= xxx_FR00000xxxxx)
                        return StockRepository.getInstance().findStockByIsin(exchangeId, keyParts[1]);
                    } else {//otherwise a mnemo (= xxx_ORG)
                        return StockRepository.getInstance().findStockByMnemo(exchangeId, keyParts[1]);
                    }
                }
            }
        }

        return null;
    }

    /**
     * The stock is searched for among the streamed recaps first, otherwise in the stock repository.
     */
    private Stock findByIsin(String isinStockCode) {
        Map<?, Recap> allRecaps = RecapRepository.getInstance().getRecaps();
        // The recap map is locked while it is iterated, to guard against changes made by other
        // threads.
        synchronized (allRecaps) {
            for (Recap recap : allRecaps.values()) {
                if (isinStockCode.equals(recap.getStock().getIsin())) {
                    return recap.getStock();
                }
            }
        }

        //not streamed: look the isin up on exchange 1
        return StockRepository.getInstance().findStockByIsin(1, isinStockCode);
    }
}
