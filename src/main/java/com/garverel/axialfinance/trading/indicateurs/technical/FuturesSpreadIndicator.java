/*
 * Returns the difference between the last trade price of the future at a given rank and that of
 * the context's future. The ranked future's id is looked up once per stock and rank and kept in a
 * static map shared by all instances, with 0 recording that none was found. The last trades come
 * from the recap repository, and a missing recap or trade gives NaN.
 */
package com.garverel.axialfinance.trading.indicateurs.technical;

import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.util.HashMap;
import java.util.Map;

/**
 * Montant de l'ecart entre le future actif et celui d'un rang donne.
 */
public class FuturesSpreadIndicator extends BaseIndicator {

    public FuturesSpreadIndicator() {
    }

    @Override
    public String getCode() {
        return "SPF";
    }


    @Override
    public int getType() {
        return 6;
    }

    @Override
    public Parameter[] getArrayParams() {
        Parameter p1 = new Parameter("n", ParamType.INT);
        p1.setKey("n");
        p1.setMinimum(0);
        p1.setNumber(0);

        Parameter p2 = new Parameter("Rang", ParamType.INT);
        p2.setKey("Rang");
        p2.setNumber(1);

        return new Parameter[]{p1, p2};
    }

    /**
     * Keys are "stockId-rank"; values are the ranked stock id, or 0 when the lookup found nothing.
     */
    private static final Map<String, Long>  rankedStockIds = new HashMap<>();


    /**
     * Ecart entre le dernier cours du future situé au rang passé en paramètre et celui du future courant.
     * L'identifiant du future de rang donné est mis en cache (0 si aucun).
     */
    @Override
    public double evaluate(int index, Parametres params) {
        // Stocks that are not futures give NaN.
        if (! context().getStock().isType(SegmentType.FUT)) {
            return Double.NaN;
        }
        int n = params.getInt("n");
        int rank = params.getInt("Rang");
        Stock stock = context().getStock();

        Long rankedid = rankedStockIds.get(stock.getId()+"-"+rank);
        if (rankedid == null) {
            Stock refstock = StockRepository.getInstance().findNthSameMnemoExpiry(stock, rank);
            if (refstock != null) {
                rankedid = refstock.getId();
            }else{
                rankedid = 0L;
            }
            rankedStockIds.put(stock.getId()+"-"+rank, rankedid);
            // The first miss on a key returns undefined(rank); later calls on the same key reach
            // the NaN check below.
            if (rankedid == 0L) {
                return undefined(rank);
            }
        }
        if (rankedid == 0) return Double.NaN;
        Stock stockref = StockRepository.getInstance().getStockById(rankedid);

        Recap recap = RecapRepository.getInstance().getRecap(stockref);
        Recap recap0 = RecapRepository.getInstance().getRecap(stock);


        if (recap0 == null || recap0.getLastTrade() == null || recap  == null || recap.getLastTrade() == null) {
            return Double.NaN;
        }

        // Ranked minus current: a ranked price of 101.5 and a current price of 100 give 1.5.
        return recap.getLastTrade().getCours() - recap0.getLastTrade().getCours();
    }

    @Override
    public GraphIndicatorFormat getFormatGrapheIndic() {
        return new GraphIndicatorFormat();
    }
}
