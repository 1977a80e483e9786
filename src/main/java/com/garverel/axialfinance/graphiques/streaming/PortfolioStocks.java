/*
 * Keeps a singleton list of stocks gathered from the open positions of portfolios and answers
 * lookups by stock id. Each addPortfolioStocks call appends without removing duplicates.
 */
package com.garverel.axialfinance.graphiques.streaming;

import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.List;

public class PortfolioStocks {

    private static PortfolioStocks instance = new PortfolioStocks();

    public static PortfolioStocks getInstance() {
        return instance;
    }

    private List<Stock> stocks = new ArrayList<>();

    public void addPortfolioStocks( Portfolio portfolio ) {
        if (portfolio != null) {
            addStocks(portfolio.getOpenPositions(2, 3, 4));
        }
    }

    private void addStocks( List<Position2> list ) {
        for (Position2 position : list) {
            stocks.add(position.getStock());
        }
    }

    /**
     * Matching is by id, so a security held in two portfolios matches either entry.
     */
    public boolean containsStock( Stock stock ) {
        for (Stock stock1 : stocks) {
            if (stock1.getId() == stock.getId()) return true;
        }
        return false;
    }

    /**
     * Returns the live list itself, so changes made through it affect later lookups.
     */
    public List<Stock> getStocks() {
        return stocks;
    }
}
