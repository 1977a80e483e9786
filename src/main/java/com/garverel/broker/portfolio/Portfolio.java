/*
 * Stores one broker account's state for the portfolio views. That state is stock lines in a map
 * and three lists, order lines in a map, prepared broker orders with a map of their references, a
 * list of this package's positions, and many cash and valuation figures. Nearly every method is a
 * plain get or set on a field. The only logic is the name-sorted copies returned by getLignesStock
 * and getLigneOrdres, and the rebuild of the reference map in setPreparedBrokerOrders. Setters
 * keep the caller's collection itself, and nothing here keeps the maps, lists and figures
 * consistent with one another.
 */
package com.garverel.broker.portfolio;

import com.garverel.broker.order.Order2;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one broker account's lines, orders and cash figures. The Position methods do
 * nothing here: the getters return new empty lists and add/delete ignore their arguments.
 */
public class Portfolio implements Portfolio2 {

    /**
     * Reads as -1 until setId is called.
     */
    protected int id = -1;
    protected String nom;
    protected String type;
    /**
     * New instances default to EUR, including the empty portfolio built by
     * OpenPositionsTable.resetModel.
     */
    protected String devise = "EUR";

    /**
     * Held apart from lignesStock, which getLignesStock reads, so filling one leaves the other
     * unchanged.
     */
    private Map<Long, StockLine> mapLigneStock = new HashMap<>();
    /**
     * Source for getLigneOrdres, which copies its values into a list sorted by stock name.
     */
    private Map<Long, OrderLine> mapLigneOrdres = new HashMap<>();

    /**
     * Holds this package's Position2 objects and is touched only by getBrokerPositions and
     * setBrokerPositions; the commons Position2 methods neither read nor fill it.
     */
    protected List<Position2> positions = new ArrayList<>();

    // Lignes Portefeuille
    protected List<StockLine> lignesStock = new ArrayList<>();
    protected List<StockLine> lignesStockPending = new ArrayList<>();
    protected List<StockLine> lignesStockExecuted = new ArrayList<>();

    // Ordres Broker
    protected List<Order2> preparedBrokerOrders = new ArrayList<>();
    // Codes du broker pour les ordres place ou à placer
    protected Map<String, String> mapCodesSaveholPreparedOrders = new HashMap<>();
    // Solde espece
    protected double cash;
    protected double closedProfit;
    protected double openProfit;
    /**
     * The Cpt and Srd figures are kept as separate fields and each is set and read on its own;
     * nothing in this class derives one from another or sums them.
     */
    protected double liquidateValueCpt, liquidateValueSrd;
    protected double disponibleCpt, disponibleSrd;
    protected double engagementCpt, engagementSrd;
    protected double soldeLiquidation;
    /**
     * The total and the EUR, USD-in-EUR and USD-in-USD values are each set independently, with no
     * conversion between them in this class.
     */
    protected double valorPortfolio;
    private double valorPortfolioEUR;
    private double valorPortfolioUSDinEUR;
    private double valorPortfolioUSDinUSD;

    /**
     * Only stored and returned; no figure in this class is computed with it.
     */
    private double exchangeRate;
    /**
     * Set and read as-is; no other figure here includes it.
     */
    private double valorUnavailablePositions;


    @Override
    public int getSource() {
        // Always SRC_BROKER for this class.
        return SRC_BROKER;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String getNom() {
        return nom;
    }

    @Override
    public void setNom(String nom) {
        this.nom = nom;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getDevise() {
        return devise;
    }

    @Override
    public void setDevise(String devise) {
        this.devise = devise;
    }

    @Override
    public List<com.garverel.axialfinance.portfolios.commons.Position2> getOpenPositions() {
        return new ArrayList<>();
    }


    @Override
    public Map<Long, StockLine> getMapLigneStock() {
        return mapLigneStock;
    }

    /**
     * Stores the given map itself, not a copy, as do the other collection setters.
     */
    public void setMapLigneStock(Map<Long, StockLine> mapLigneStock) {
        this.mapLigneStock = mapLigneStock;
    }

    @Override
    public List<StockLine> getLignesStock() {
        // Returns a sorted copy, so sorting or editing the result leaves lignesStock untouched;
        // the pending and executed getters below return the live lists instead.
        List<StockLine> copy = new ArrayList<>(lignesStock);
        copy.sort(Comparator.comparing(StockLine::getStock, Stock.NAME_COMPARATOR));
        return copy;
    }

    @Override
    public void setLignesStock(List<StockLine> lignesStock) {
        this.lignesStock = lignesStock;
    }

    @Override
    public List<StockLine> getLignesStockPending() {
        return lignesStockPending;
    }

    @Override
    public void setLignesStockPending(List<StockLine> lignesStockPending) {
        this.lignesStockPending = lignesStockPending;
    }

    @Override
    public List<StockLine> getLignesStockExecuted() {
        return lignesStockExecuted;
    }

    @Override
    public void setLignesStockExecuted(List<StockLine> lignesStockExecuted) {
        this.lignesStockExecuted = lignesStockExecuted;
    }

    public void setMapLigneOrdres(Map<Long, OrderLine> mapLigneOrdres) {
        this.mapLigneOrdres = mapLigneOrdres;
    }

    @Override
    public Map<Long, OrderLine> getMapLigneOrdres() {
        return mapLigneOrdres;
    }

    @Override
    public List<OrderLine> getLigneOrdres() {
        // Builds a new list from the map's values on each call and sorts it by stock name, so the
        // map's own iteration order does not matter.
        List<OrderLine> destList = new ArrayList<>(mapLigneOrdres.values());
        destList.sort(Comparator.comparing(OrderLine::getStock, Stock.NAME_COMPARATOR));
        return destList;
    }

    @Override
    public List<Position2> getBrokerPositions() {
        // Returns the live list, so a caller that modifies it changes this portfolio's positions.
        return this.positions;
    }

    @Override
    public void setBrokerPositions(List<Position2> positions) {
        this.positions = positions;
    }

    @Override
    public List<com.garverel.axialfinance.portfolios.commons.Position2> getOpenPositions(int... type) {
        return new ArrayList<>();
    }

    @Override
    public void addPosition(com.garverel.axialfinance.portfolios.commons.Position2 position) {
    }

    @Override
    public List<com.garverel.axialfinance.portfolios.commons.Position2> getClosedPositions() {
        return new ArrayList<>();
    }

    @Override
    public void deletePosition(int index) {
    }

    @Override
    public List<Order2> getPreparedBrokerOrders() {
        // Returns the live list; adding orders to it does not update
        // mapCodesSaveholPreparedOrders, which only setPreparedBrokerOrders rebuilds.
        return preparedBrokerOrders;
    }

    @Override
    public void setPreparedBrokerOrders(List<Order2> preparedBrokerOrders) {
        this.preparedBrokerOrders = preparedBrokerOrders;
        // The reference map is cleared and rebuilt from the new list. Each order with a non-null
        // reference adds that reference as a key with an empty value, duplicates collapse to one
        // key, and orders without a reference are left out. Example: references R1, null, R1 leave
        // the single key R1.
        mapCodesSaveholPreparedOrders.clear();
        // A null list throws NullPointerException here, after the field has been set to null and
        // the map cleared.
        for (Order2 preparedOrder : preparedBrokerOrders) {
            if (preparedOrder.getReference() != null) {
                mapCodesSaveholPreparedOrders.put(preparedOrder.getReference(), "");
            }
        }
    }

    @Override
    public Map<String, String> getMapCodesSaveholPreparedOrders() {
        // Only the keys carry information from this class, since every value it puts is an empty
        // string.
        return mapCodesSaveholPreparedOrders;
    }

    @Override
    public double getCash() {
        return cash;
    }

    @Override
    public void setCash(double cash) {
        this.cash = cash;
    }

    @Override
    public double getClosedProfit() {
        return closedProfit;
    }

    @Override
    public void setClosedProfit(double closedProfit) {
        this.closedProfit = closedProfit;
    }

    public double getOpenProfit() {
        return openProfit;
    }

    public void setOpenProfit(double unrealized) {
        this.openProfit = unrealized;
    }

    @Override
    public double getLiquidateValueCpt() {
        return this.liquidateValueCpt;
    }

    @Override
    public void setLiquidateValueCpt(double liquidateValueCpt) {
        this.liquidateValueCpt = liquidateValueCpt;
    }

    @Override
    public double getLiquidateValueSrd() {
        return this.liquidateValueSrd;
    }

    @Override
    public void setLiquidateValueSrd(double liquidateValueSrd) {
        this.liquidateValueSrd = liquidateValueSrd;
    }

    @Override
    public double getDisponibleCpt() {
        return this.disponibleCpt;
    }

    @Override
    public void setDisponibleCpt(double disponibleCpt) {
        this.disponibleCpt = disponibleCpt;
    }

    @Override
    public double getDisponibleSrd() {
        return this.disponibleSrd;
    }

    @Override
    public void setDisponibleSrd(double disponibleSrd) {
        this.disponibleSrd = disponibleSrd;
    }

    @Override
    public double getEngagementCpt() {
        return this.engagementCpt;
    }

    @Override
    public void setEngagementCpt(double engagementCpt) {
        this.engagementCpt = engagementCpt;
    }

    @Override
    public double getEngagementSrd() {
        return this.engagementSrd;
    }

    @Override
    public void setEngagementSrd(double engagementSrd) {
        this.engagementSrd = engagementSrd;
    }

    @Override
    public double getSoldeLiquidation() {
        return soldeLiquidation;
    }

    @Override
    public void setSoldeLiquidation(double soldeLiquidation) {
        this.soldeLiquidation = soldeLiquidation;
    }

    @Override
    public double getValorPortfolio() {
        return valorPortfolio;
    }

    @Override
    public void setValorPortfolio(double valorPortfolio) {
        this.valorPortfolio = valorPortfolio;
    }

    @Override
    public double getValorPortfolioEUR() {
        return valorPortfolioEUR;
    }

    @Override
    public void setValorPortfolioEUR(double valorPortfolioEUR) {
        this.valorPortfolioEUR = valorPortfolioEUR;
    }

    @Override
    public double getValorPortfolioUSDinEUR() {
        return valorPortfolioUSDinEUR;
    }

    @Override
    public void setValorPortfolioUSDinEUR(double valorPortfolioUSDinEUR) {
        this.valorPortfolioUSDinEUR = valorPortfolioUSDinEUR;
    }

    @Override
    public double getValorPortfolioUSDinUSD() {
        return valorPortfolioUSDinUSD;
    }

    @Override
    public void setValorPortfolioUSDinUSD(double valorPortfolioUSDinUSD) {
        this.valorPortfolioUSDinUSD = valorPortfolioUSDinUSD;
    }

    @Override
    public double getExchangeRate() {
        return exchangeRate;
    }

    @Override
    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public double getValorUnavailablePositions() {
        return valorUnavailablePositions;
    }

    public void setValorUnavailablePositions(double valorUnavailablePositions) {
        this.valorUnavailablePositions = valorUnavailablePositions;
    }
}
