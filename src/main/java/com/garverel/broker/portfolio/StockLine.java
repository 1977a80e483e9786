/*
 * Represents one stock's position row made of up to three legs, CPT, SRD and SRD_1, each a
 * Position3, plus cached prices, quantity and totals. Setting a price pushes it into every leg and
 * derives a euro price through CurrencyDao. Aggregates such as value, gain and gain ratio are
 * summed over the non-null legs on demand. legsValue is a cache that only updateLegsValue (or
 * refresh) fills. Many methods are aliases, and quantity follows the legs only when legs are set
 * through setPosition.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.graphiques.chart.ContractMultiplier;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;

/**
 * ligne de position d'un stock.
 * 
 */
public class StockLine {

    private String name;

    private int index;

    private Stock stock;

    private Position3 cpt;

    private Position3 srd;

    private Position3 srd1;

    private Date openDate;

    private Date closeDate;

    private double quantity;
    
    private double currentPrice;

    /**
     * Stays NaN until a price is set for a EUR stock or with a positive rate. A later non-positive
     * rate leaves the previous value.
     */
    private double currentPriceEur = Double.NaN;

    private double investment;

    private double fees;

    private double legsValue;

    private double referencePrice;

    private double entryPrice;

    private double accrued;

    private String account;

    private int positionNumber;

    private double contractSize = 1;

    private double percentChange;

    public int getIndex () {
        return index;
    }

    public void setIndex (int index) {
        this.index = index;
    }

    public StockLine (Stock stock) {
        this.stock = stock;
    }

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public Stock getStock () {
        return stock;
    }

    /**
     * PositionType values other than the three legs are ignored. This does not recompute quantity,
     * unlike setPosition.
     */
    public void setLeg (PositionType type, Position3 leg) {
        switch (type) {
            case CPT:
                this.cpt = leg;
                break;
            case SRD:
                this.srd = leg;
                break;
            case SRD_1:
                this.srd1 = leg;
                break;
            default:
        }
    }

    public Position3 getLeg (PositionType type) {
        switch (type) {
            case CPT:
                return cpt;
            case SRD:
                return srd;
            case SRD_1:
                return srd1;
            default:
        }

        return null;
    }

    /**
     * Sums getBaseValue over present legs into the cache that getLegsValue and getBaseValue
     * return. Call it again after legs change.
     */
    public void updateLegsValue () {
        double value = 0;
        for (Position3 leg : getLegs()) {
            if (leg != null) {
                value += leg.getBaseValue();
            }
        }
        legsValue = value;
    }

    /**
     * Always three entries in the order CPT, SRD, SRD_1, any of which may be null.
     */
    public Position3[] getLegs () {
        return new Position3[] { this.cpt, this.srd, this.srd1 };
    }

    public Date getOpenDate () {
        return openDate;
    }

    public void setOpenDate (Date opendDate) {
        this.openDate = opendDate;
    }

    public Date getCloseDate () {
        return closeDate;
    }

    public void setCloseDate (Date closeDate) {
        this.closeDate = closeDate;
    }

    public double getQuantity () {
        return quantity;
    }

    public void setQuantity (double quantity) {
        this.quantity = quantity;
    }

    /**
     * True when every present leg has zero quantity, including when there are no legs at all.
     */
    public boolean isFlat () {
        if (cpt != null && cpt.getQuantity() != 0) {
            return false;
        }
        if (srd != null && srd.getQuantity() != 0) {
            return false;
        }
        if (srd1 != null && srd1.getQuantity() != 0) {
            return false;
        }

        return true;
    }

    /**
     * A EUR stock copies the price. Otherwise the price is divided by the EUR-to-currency rate, so
     * 110 at a rate of 1.1 gives 100. A new CurrencyDao is created on each call.
     */
    public void setCurrentPrice (double currentPrice) {
        this.currentPrice = currentPrice;

        if ("EUR".equals(stock.getDevise())) {
            currentPriceEur = currentPrice;
        } else {
            CurrencyDao currencyDao = new CurrencyDao();
            double devEur = currencyDao.getRate("EUR", stock.getDevise());
            if (devEur > 0) {
                currentPriceEur = currentPrice / devEur;
            }
        }

        for (Position3 leg : getLegs()) {
            if (leg != null) {
                leg.setLastPrice(currentPrice);
            }
        }
    }

    public double getCurrentPrice () {
        return currentPrice;
    }

    public double getInvestment () {
        return investment;
    }

    public void setInvestment (double investment) {
        this.investment = investment;
    }

    public double getFees () {
        return fees;
    }

    public void setFees (double fees) {
        this.fees = fees;
    }

    /**
     * quantity × price × contract multiplier ÷ rate. For example, 10 × 50 × 1 ÷ 1.25 gives 400.
     * Unlike setCurrentPrice there is no positive-rate check, so a rate of 0 yields an infinite or
     * NaN double.
     */
    public double getMarketValue () {
        CurrencyDao currencyDao = new CurrencyDao();
        double devEur = currencyDao.getRate("EUR", stock.getDevise());
        return quantity * getCurrentPrice() * ContractMultiplier.getMultiplier(stock) / devEur;
    }

    public void setReferencePrice (double referencePrice) {
        this.referencePrice = referencePrice;
    }

    public double getLegsValue () {
        return legsValue;
    }

    public void setLegsValue (double legsValue) {
        this.legsValue = legsValue;
    }

    /**
     * Pushes the current price into each leg before reading its gain, so it also updates the legs'
     * last price.
     */
    public double getUnrealizedGain () {
        double unrealizedGain = 0;
        for (Position3 leg : getLegs()) {
            if (leg != null) {
                leg.setLastPrice(getCurrentPrice());
                unrealizedGain += leg.getUnrealizedGain();
            }
        }
        return unrealizedGain;
    }

    public void setEntryPrice (double entryPrice) {
        this.entryPrice = entryPrice;
    }

    /**
     * Gain ratio averaged with absolute leg quantities as weights. A leg of 10 at 0.05 and a leg
     * of -30 at 0.10 give (0.5 + 3) ÷ 40 = 0.0875. With no legs, or only zero-quantity legs, this
     * is 0 ÷ 0, which is NaN.
     */
    public double getWeightedGainRatio () {
        double weightedGainRatio = 0;
        double totalQuantity = 0;
        for (Position3 leg : getLegs()) {
            if (leg != null) {
                double quantity = Math.abs(leg.getQuantity());
                weightedGainRatio += quantity * leg.getGainRatio();
                totalQuantity += quantity;
            }
        }
        return weightedGainRatio / totalQuantity;
    }

    public void setAccrued (double accrued) {
        this.accrued = accrued;
    }

    /**
     * "Empty" tests the sell side of the leg, while "closed" tests its quantity; a missing leg
     * counts as both.
     */
    public boolean isCptEmpty () {
        return this.cpt == null || this.cpt.isSellLegEmpty();
    }

    public boolean isCptClosed () {
        return this.cpt == null || this.cpt.getQuantity() == 0;
    }

    public boolean isSrdEmpty () {
        return this.srd == null || this.srd.isSellLegEmpty();
    }

    public boolean isSrdClosed () {
        return this.srd == null || this.srd.getQuantity() == 0;
    }

    public boolean isSrd1Closed () {
        return this.srd1 == null || this.srd1.getQuantity() == 0;
    }

    /**
     * Counts legs with non-zero quantity, so it is true for exactly one.
     */
    public boolean hasOneOpenLeg () {
        int count = 0;
        if (this.cpt != null && this.cpt.getQuantity() != 0) {
            count++;
        }
        if (this.srd != null && this.srd.getQuantity() != 0) {
            count++;
        }
        if (this.srd1 != null && this.srd1.getQuantity() != 0) {
            count++;
        }

        return count == 1;
    }

    /**
     * Looks only at which legs exist, not their quantities, and returns null unless exactly one is
     * non-null.
     */
    public Position3 getSingleLeg () {
        if (this.cpt != null && this.srd == null && this.srd1 == null) {
            return this.cpt;
        } else if (this.cpt == null && this.srd != null && this.srd1 == null) {
            return this.srd;
        } else if (this.cpt == null && this.srd == null && this.srd1 != null) {
            return this.srd1;
        }

        return null;
    }

    /**
     * Tests the buy side rather than quantity. Zero or several matching legs give null. It can
     * therefore disagree with hasOneOpenLeg, and likewise getSinglePosition with isSinglePosition.
     */
    public Position3 getSingleOpenLeg () {
        int count = 0;
        Position3 openLeg = null;
        if (this.cpt != null && !this.cpt.isBuyLegEmpty()) {
            openLeg = this.cpt;
            count++;
        }
        if (this.srd != null && !this.srd.isBuyLegEmpty()) {
            openLeg = this.srd;
            count++;
        }
        if (this.srd1 != null && !this.srd1.isBuyLegEmpty()) {
            openLeg = this.srd1;
            count++;
        }

        if (count == 1) {
            return openLeg;
        }

        return null;
    }

    public String getAccount () {
        return account;
    }

    public void setAccount (String account) {
        this.account = account;
    }

    public int getPositionNumber () {
        return positionNumber;
    }

    public void setPositionNumber (int positionNumber) {
        this.positionNumber = positionNumber;
    }

    public double getContractSize () {
        return contractSize;
    }

    public void setContractSize (double contractSize) {
        this.contractSize = contractSize;
    }

    /** Valuation of the line: the value of its legs, each at the last price. */
    public double getValue () {
        double value = 0;
        for (Position3 leg : getLegs()) {
            if (leg != null) {
                value += leg.getValue();
            }
        }
        return value;
    }

    public void setPercentChange (double percentChange) {
        this.percentChange = percentChange;
    }

    /** Identifier of the line: its name. */
    public void setId (String id) {
        this.name = id;
    }

    /** Average entry price of the line. */
    public double getAveragePrice () {
        return entryPrice;
    }

    /** Autre nom de {@link #getLeg(PositionType)}. */
    public Position3 getPosition (PositionType type) {
        return getLeg(type);
    }

    /**
     * Autre nom de {@link #setLeg(PositionType, Position3)} ; la quantité de la ligne, que lisent
     * le tableau des positions et le contrôleur, est celle de ses jambes.
     */
    public void setPosition (PositionType type, Position3 leg) {
        setLeg(type, leg);
        quantity = 0;
        for (Position3 l : getLegs()) {
            if (l != null) {
                quantity += l.getQuantity();
            }
        }
    }

    /** Autre nom de {@link #getLegs()}. */
    public Position3[] getPositions () {
        return getLegs();
    }

    /** Autre nom de {@link #hasOneOpenLeg()}. */
    public boolean isSinglePosition () {
        return hasOneOpenLeg();
    }

    /** Autre nom de {@link #getSingleOpenLeg()}. */
    public Position3 getSinglePosition () {
        return getSingleOpenLeg();
    }

    /** The leg that exists when only one does, else the first open one (CPT, SRD, SRD_1). */
    public Position3 getMainPosition () {
        Position3 leg = getSingleLeg();
        if (leg == null) {
            for (Position3 l : getLegs()) {
                if (l != null && l.getQuantity() != 0) {
                    return l;
                }
            }
        }
        return leg;
    }

    /** Account type (CPT, SRD...) of the main leg. */
    public PositionType getAccountType () {
        // Falls back to CPT when no leg is the main one.
        Position3 leg = getMainPosition();
        return leg != null ? leg.getPortfolio() : PositionType.CPT;
    }

    /** Autre nom de {@link #getLegsValue()}. */
    public double getBaseValue () {
        return legsValue;
    }

    /** Autre nom de {@link #getWeightedGainRatio()}. */
    public double getGainRatio () {
        return getWeightedGainRatio();
    }

    /** Autre nom de {@link #isFlat()}. */
    public boolean isClosed () {
        return isFlat();
    }

    public boolean hasOpenPosition () {
        return !isFlat();
    }

    /** Autre nom de {@link #updateLegsValue()}. */
    public void refresh () {
        updateLegsValue();
    }

    /** Autre nom de {@link #setCurrentPrice(double)}. */
    public void setLastPrice (double price) {
        setCurrentPrice(price);
    }

    /** Autre nom de {@link #getCurrentPrice()}. */
    public double getPrice () {
        return getCurrentPrice();
    }

    /** Autre nom de {@link #getIndex()}. */
    public int getRank () {
        return getIndex();
    }

}
