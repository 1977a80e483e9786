/*
 * Declares what callers can read and set on a portfolio: its origin, identity and currency, the
 * stock and order lines, open, closed and broker positions, cash and valuation figures, paired Cpt
 * and Srd account balances, and prepared broker orders. Lines are offered both as lists and as
 * maps keyed by Long, so implementations keep two views of the same data. Two different classes
 * named Position2 appear: the axialfinance commons one for open and closed positions, and this
 * package's one for broker positions. Only the declarations are fixed here; how the values relate
 * is up to each implementation.
 */
package com.garverel.broker.portfolio;

import com.garverel.broker.order.Order2;

import java.util.List;
import java.util.Map;

public interface Portfolio2 {
	
	/**
	 * The two values getSource is expected to return, telling SRC_AXIAL portfolios from SRC_BROKER
	 * ones.
	 */
	public static final int SRC_AXIAL=0;
	public static final int SRC_BROKER=1;
	
	public int getSource();
	
	public int getId();

	public void setId(int id);
	
	public String getType();

	public void setType(String type);
	
	public String getNom();

	public void setNom(String nom);

	public String getDevise();

	public void setDevise(String devise);

	/**
	 * Map views keyed by a Long id, alongside the list accessors for the same kinds of line.
	 */
	public Map<Long,StockLine> getMapLigneStock();
	
	public Map<Long,OrderLine> getMapLigneOrdres();
	
	public List<OrderLine> getLigneOrdres();

	public List<StockLine> getLignesStockExecuted();
	
	/**
	 * These use the commons Position2, not the broker Position2 of this package that
	 * getBrokerPositions and setBrokerPositions take.
	 */
	public List<com.garverel.axialfinance.portfolios.commons.Position2> getOpenPositions();
	/**
	 * Takes any number of int filters, including none.
	 */
	public List<com.garverel.axialfinance.portfolios.commons.Position2> getOpenPositions(int... filters);
	public List<com.garverel.axialfinance.portfolios.commons.Position2> getClosedPositions();

	public List<Position2> getBrokerPositions();
	public void setBrokerPositions(List<Position2> pp);
	
	
	public List<StockLine> getLignesStock();

	public void setLignesStock(List<StockLine> lignesStock);

	public List<StockLine> getLignesStockPending();

	public void setLignesStockPending(List<StockLine> lignesStock);

	public void setLignesStockExecuted(List<StockLine> lignesStock);

	public double getCash();

	public void setCash(double cash);

	/**
	 * Adding takes a commons position object, while deleting goes by its int position number.
	 */
	public void addPosition(com.garverel.axialfinance.portfolios.commons.Position2 pos);

	public void deletePosition(int positionNumber);

	public void setClosedProfit(double closedProfit) ;

	public double getClosedProfit();
	
	public double getValorPortfolio();
	public void setValorPortfolio(double valorPortfolio);	
	
	
	
	/**
	 * Valuation split by currency, with EUR, USD-in-EUR and USD-in-USD figures plus the exchange
	 * rate.
	 */
	public double getValorPortfolioEUR();
	public void setValorPortfolioEUR(double valorPortfolioEUR);
	
	
	public double getValorPortfolioUSDinEUR();
	public void setValorPortfolioUSDinEUR(double valorPortfolioUSDinEUR);
	
	
	public double getValorPortfolioUSDinUSD();
	public void setValorPortfolioUSDinUSD(double valorPortfolioUSDinUSD);
	
	
	public double getExchangeRate() ;
	public void setExchangeRate(double exchangeRate) ;
	

	
   
	/**
	 * Each balance comes as a Cpt and an Srd getter and setter pair, set independently of one
	 * another.
	 */
	public double getLiquidateValueCpt() ;
	public void setLiquidateValueCpt(double liquidateValue) ;

	public double getLiquidateValueSrd() ;
	public void setLiquidateValueSrd(double liquidateValueSrd) ;
	
	public double getDisponibleCpt() ;
	public void setDisponibleCpt(double disponible) ;
	
	
	public double getDisponibleSrd();
	public void setDisponibleSrd(double disponibleSrd);
	
	
	
	public double getEngagementCpt();
	public void setEngagementCpt(double engagement) ;
	
	public double getEngagementSrd();
	public void setEngagementSrd(double engagement) ;
	
	
	public double getSoldeLiquidation() ;
	public void setSoldeLiquidation(double soldeLiquidation);
	
	/**
	 * Prepared orders for the broker, plus a map from String to String kept next to them.
	 */
	public List<Order2> getPreparedBrokerOrders();
	public void  setPreparedBrokerOrders(List<Order2> ordres);
	
    public Map<String, String> getMapCodesSaveholPreparedOrders();
	
	
}
