/*
 * Derives reference prices from a stock's recap: the last trade price, and a mid price from ask
 * and bid with an optional fallback to the last price. For futures the last price is used only
 * when an expiry date is set. Each method returns 0.0 when it has nothing usable.
 */
package com.garverel.axialfinance.graphiques.streaming;

import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.util.Date;

public class PriceHelper {

    public static double getLastPrice( Stock stock ) {

        // Futures need a known expiry date; without one, 0.0 is returned even when a recap exists.
        if (stock.isType(SegmentType.FUT)) {
            return getLastPriceIfExpiryKnown(stock);
        }
        Recap recap = RecapRepository.getInstance().getRecap(stock);

        if (recap != null) {
            return recap.getLastTrade().getCours();
        }
        return 0.0;
    }

    private static double getLastPriceIfExpiryKnown( Stock stock ) {

        Date echeance = stock.getDateExpiration();
        Recap recap = RecapRepository.getInstance().getRecap(stock);

        if (recap != null && echeance != null) {
            return recap.getLastTrade().getCours();
        }
        return 0.0;
    }

    /**
     * Ask 10.2 and bid 10.0 give 10.1. When only one side is above zero, that side is returned.
     * With neither, the last trade price is returned if fallbackOnLastPrice is set and that price
     * is positive; otherwise the result is 0.0, as it is for a null recap.
     */
    public static double getMidPrice( Recap recap, boolean fallbackOnLastPrice ) {

        if (recap != null) {
            if (recap.getAskPrice() > 0.0 && recap.getBidPrice() > 0.0) {
                return (recap.getAskPrice() + recap.getBidPrice()) / 2.0;
            }
            else if (recap.getAskPrice() > 0.0) {
                return recap.getAskPrice();
            }
            else if (recap.getBidPrice() > 0.0) {
                return recap.getBidPrice();
            }
            else if (fallbackOnLastPrice && recap.getLastTrade().getCours() > 0.0) {
                return recap.getLastTrade().getCours();
            }
        }
        return 0.0;
    }
}
