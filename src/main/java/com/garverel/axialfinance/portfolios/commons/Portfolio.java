/*
 * Implements the broker portfolio interface as a plain holder of identity fields, four position
 * lists, a cash balance and a realised profit. Only positions, open positions and cash positions
 * feed computed results: the three open-position aggregates and the kind filter use the same test,
 * keeping positions whose isClosed() returns true and whose kind is not 1. Every broker-side line,
 * order, valuation and margin accessor returns a new empty collection or zero, and its setter
 * discards the argument. Position lists are stored and returned by reference, so callers share and
 * can modify them.
 */
package com.garverel.axialfinance.portfolios.commons;

import com.garverel.broker.order.Order2;
import com.garverel.broker.portfolio.OrderLine;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.broker.portfolio.StockLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class Portfolio implements Portfolio2 {
    private int id;
    private String nom;
    private String type;
    /**
     * Defaults to "EUR" until setDevise is called.
     */
    private String devise = "EUR";
    /**
     * Must stay non-null, because isTypeFeesOn calls isEmpty() on it.
     */
    private String refBrokerFees = "";
    private List<Position2> positions = new ArrayList<Position2>();
    private List<Position2> openPositions = new ArrayList<Position2>();
    private List<Position2> closedPositions = new ArrayList<Position2>();
    /**
     * Created once and never replaced, since no setter exists, so addCashPosition and
     * getCashPosition need no null check.
     */
    private List<Position2> cashPositions = new ArrayList<Position2>();
    private double cash;
    private double closedProfit;

    @Override
    public int getSource() {
        return SRC_AXIAL;
    }

    /**
     * @return the id
     */
    @Override
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    @Override
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return the nom
     */
    @Override
    public String getNom() {
        return nom;
    }

    /**
     * @param nom the nom to set
     */
    @Override
    public void setNom(String nom) {
        this.nom = nom;
    }

    /**
     * @return the type
     */
    @Override
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the devise
     */
    @Override
    public String getDevise() {
        return devise;
    }

    /**
     * @param devise the devise to set
     */
    @Override
    public void setDevise(String devise) {
        this.devise = devise;
    }

    /**
     * @return the refBrokerFees
     */
    public String getRefBrokerFees() {
        return refBrokerFees;
    }

    /**
     * @param refBrokerFees the refBrokerFees to set
     */
    public void setRefBrokerFees(String refBrokerFees) {
        this.refBrokerFees = refBrokerFees;
    }

    /**
     * True once any reference of at least one character is set; the initial value gives false.
     */
    public boolean isTypeFeesOn() {
        return !refBrokerFees.isEmpty();
    }

    /**
     * Each call builds a new empty map, so entries a caller puts into it are not kept.
     */
    @Override
    public Map<Long, StockLine> getMapLigneStock() {
        return new HashMap<>();
    }

    @Override
    public Map<Long, OrderLine> getMapLigneOrdres() {
        return new HashMap<>();
    }

    @Override
    public List<StockLine> getLignesStockExecuted() {
        return new ArrayList<>();
    }

    /**
     * @param positions the positions to set
     */
    public void setPositions(List<Position2> positions) {
        // Keeps the caller's list itself and accepts null; addPosition recreates the list in that
        // case.
        this.positions = positions;
    }

    /**
     * @return the positions
     */
    public List<Position2> getPositions() {
        return positions;
    }

    @Override
    public List<com.garverel.broker.portfolio.Position2> getBrokerPositions() {
        return new ArrayList<>();
    }

    /**
     * Ignores its argument; getBrokerPositions keeps returning an empty list.
     */
    @Override
    public void setBrokerPositions(List<com.garverel.broker.portfolio.Position2> brokerPositions) {}

    /**
     * @param positions the positions to set
     */
    public void setOpenPositions(List<Position2> positions) {
        this.openPositions = positions;
    }

    /**
     * @return the openPositions
     */
    @Override
    public List<Position2> getOpenPositions() {
        return openPositions;
    }

    /**
     * @return a list of open positions matching one of the given kinds
     */
    @Override
    public List<Position2> getOpenPositions(int... kinds) {
        // Builds a new list on each call, and returns it empty when openPositions is null or no
        // kinds are given. For kinds {3, 4}, a position with kind 3 and isClosed() true is
        // included, while a kind 3 position with isClosed() false is left out.
        List<Position2> matches = new ArrayList<Position2>();
        if (openPositions != null) {
            for (Position2 position : openPositions) {
                if (position.isClosed() && ArrayUtils.contains(kinds, position.getKind())) {
                    matches.add(position);
                }
            }
        }
        return matches;
    }

    /**
     * @param closedPositions the closedPositions to set
     */
    public void setClosedPositions(List<Position2> closedPositions) {
        this.closedPositions = closedPositions;
    }

    /**
     * @return the closedPositions
     */
    @Override
    public List<Position2> getClosedPositions() {
        return closedPositions;
    }

    /**
     * Ajoute une position, en créant la liste si besoin.
     *
     * @param position la position à ajouter
     */
    @Override
    public void addPosition(Position2 position) {
        // Needed because setPositions may have stored null.
        if (positions == null) {
            positions = new ArrayList<Position2>();
        }
        positions.add(position);
    }

    /**
     * Removes, from the all, open and closed lists, every position whose share count equals the
     * argument; cash positions are not touched.
     */
    @Override
    public void deletePosition(int shares) {
        if (positions != null) {
            for (int i = 0; i < positions.size(); i++) {
                Position2 position = positions.get(i);
                if (position.getShares() == shares) {
                    positions.remove(position);
                    // remove shifts later elements left, so the index steps back to re-check the
                    // slot; without it, with shares 10 and [10, 10, 5], the second 10 would be
                    // skipped.
                    i--;
                }
            }
        }

        if (openPositions != null) {
            for (int i = 0; i < openPositions.size(); i++) {
                Position2 position = openPositions.get(i);
                if (position.getShares() == shares) {
                    openPositions.remove(position);
                    i--;
                }
            }
        }

        // Null lists are skipped, since the setters accept null.
        if (closedPositions != null) {
            for (int i = 0; i < closedPositions.size(); i++) {
                Position2 position = closedPositions.get(i);
                if (position.getShares() == shares) {
                    closedPositions.remove(position);
                    i--;
                }
            }
        }
    }

    @Override
    public List<OrderLine> getLigneOrdres() {
        return new ArrayList<>();
    }

    @Override
    public List<StockLine> getLignesStock() {
        return new ArrayList<>();
    }

    @Override
    public void setLignesStock(List<StockLine> lignesStock) {}

    @Override
    public List<StockLine> getLignesStockPending() {
        return new ArrayList<>();
    }

    @Override
    public void setLignesStockPending(List<StockLine> lignesStockPending) {}

    @Override
    public void setLignesStockExecuted(List<StockLine> lignesStockExecuted) {}

    /**
     * Ajoute une position de trésorerie.
     *
     * @param p la position à ajouter
     */
    public void addCashPosition(Position2 p) {
        // Positions are kept in insertion order, and getCashPosition reads only the first one.
        cashPositions.add(p);
    }

    /**
     * @return la première position de trésorerie, ou null s'il n'y en a pas
     */
    public Position2 getCashPosition() {
        // Returns the first added cash position even when several were added.
        if (!cashPositions.isEmpty()) {
            return cashPositions.get(0);
        }
        return null;
    }

    /**
     * @return le solde de cash du portefeuille
     */
    @Override
    public double getCash() {
        return cash;
    }

    @Override
    public void setCash(double cash) {
        this.cash = cash;
    }

    /**
     * @return la valeur de liquidation des positions ouvertes, hors positions
     *          de type 1
     */
    public double getValeurLiquidative() {
        // Sums computeMarketValue over the filtered open positions, for example values 100 and 250
        // on kinds 2 and 3 give 350, while a kind 1 position is ignored.
        if (openPositions == null) {
            return 0;
        }
        double lv = 0;
        for (Position2 position : openPositions) {
            if (position.isClosed() && position.getKind() != 1) {
                lv += position.computeMarketValue();
            }
        }
        return lv;
    }

    /**
     * @return le nombre de positions ouvertes, hors positions de type 1
     */
    public int getNbOpenPositions() {
        // Counts with the same filter as getValeurLiquidative, so the count matches the positions
        // summed there.
        if (openPositions == null) {
            return 0;
        }
        int nb = 0;
        for (Position2 position : openPositions) {
            if (position.isClosed() && position.getKind() != 1) {
                nb++;
            }
        }
        return nb;
    }

    /**
     * @return le résultat latent des positions ouvertes, hors positions de
     *          type 1
     */
    public double getOpenProfit() {
        // Sums computeUnrealizedGain with the same filter; gains of 40 and -15 give 25.
        if (openPositions == null) {
            return 0;
        }
        double performance = 0;
        for (Position2 position : openPositions) {
            if (position.isClosed() && position.getKind() != 1) {
                performance += position.computeUnrealizedGain();
            }
        }
        return performance;
    }

    /**
     * @return le résultat réalisé
     */
    @Override
    public double getClosedProfit() {
        // Returns the stored value only; it is not derived from closedPositions.
        return closedProfit;
    }

    @Override
    public void setClosedProfit(double closedProfit) {
        this.closedProfit = closedProfit;
    }

    /**
     * Always 0 whatever cash or positions hold; valuations must come from getValeurLiquidative,
     * getCash and getOpenProfit.
     */
    @Override
    public double getValorPortfolio() {
        return 0;
    }

    @Override
    public void setValorPortfolio(double valorPortfolio) {}

    @Override
    public double getValorPortfolioEUR() {
        return 0;
    }

    @Override
    public void setValorPortfolioEUR(double valorPortfolioEUR) {}

    @Override
    public double getValorPortfolioUSDinEUR() {
        return 0;
    }

    @Override
    public void setValorPortfolioUSDinEUR(double valorPortfolioUSDinEUR) {}

    @Override
    public double getValorPortfolioUSDinUSD() {
        return 0;
    }

    @Override
    public void setValorPortfolioUSDinUSD(double valorPortfolioUSDinUSD) {}

    @Override
    public double getExchangeRate() {
        return 0;
    }

    /**
     * The rate is discarded, so getExchangeRate keeps returning 0; dividing by it would give an
     * infinite or NaN result.
     */
    @Override
    public void setExchangeRate(double cEURUSD) {}

    @Override
    public double getLiquidateValueCpt() {
        return 0;
    }

    @Override
    public void setLiquidateValueCpt(double liquidateValueCpt) {}

    @Override
    public double getLiquidateValueSrd() {
        return 0;
    }

    @Override
    public void setLiquidateValueSrd(double liquidateValueSrd) {}

    @Override
    public double getDisponibleCpt() {
        return 0;
    }

    @Override
    public void setDisponibleCpt(double disponibleCpt) {}

    @Override
    public double getDisponibleSrd() {
        return 0;
    }

    @Override
    public void setDisponibleSrd(double disponibleSrd) {}

    @Override
    public double getEngagementCpt() {
        return 0;
    }

    @Override
    public void setEngagementCpt(double engagementCpt) {}

    @Override
    public double getEngagementSrd() {
        return 0;
    }

    @Override
    public void setEngagementSrd(double engagementSrd) {}

    @Override
    public double getSoldeLiquidation() {
        return 0;
    }

    @Override
    public void setSoldeLiquidation(double soldeLiquidation) {}

    /**
     * Returns a new empty list each call, and setPreparedBrokerOrders keeps nothing, so prepared
     * orders never persist here.
     */
    @Override
    public List<Order2> getPreparedBrokerOrders() {
        return new ArrayList<>();
    }

    @Override
    public void setPreparedBrokerOrders(List<Order2> preparedBrokerOrders) {}

    /**
     * Like the other collection accessors, entries put into this map are lost.
     */
    @Override
    public Map<String, String> getMapCodesSaveholPreparedOrders() {
        return new HashMap<>();
    }

}
