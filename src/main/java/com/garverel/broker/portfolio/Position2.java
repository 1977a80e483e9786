/*
 * Models one trading position on a stock: direction, quantity, prices, account, the order states
 * placed on it and the attached stop strategies. Profit and loss is worked out live from
 * RecapRepository quotes against either the entry price or the reference price, chosen by
 * priceMode, with separate formulas for options, futures and stocks. A block of getters hands the
 * valuation side and quantity to the RiskSensitivities pricer and returns 0 when there is no
 * pricer. Order-based figures are found by walking the orders list: the first element counts as
 * the opening order and the last as the latest.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.commons.IndicatorState;
import com.garverel.axialfinance.commons.RiskSensitivities;
import com.garverel.axialfinance.graphiques.chart.ContractMultiplier;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.Stop;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public  class Position2 {
	private int positionNumber;
	private Stock stock;
	private PositionType accountType= PositionType.CPT;
	
	/**
	 * Meant to hold one of the SIDE_ constants; the no-argument constructor leaves it at 0, which
	 * is SIDE_NONE.
	 */
	private int direction;
	protected double quantity;
	private double averagePrice;
	private double contractSize;
	
	private double openAmount;
	private double fees;
	private double margin;
	
	private double investment;
			
    private boolean hedged;
		
	/**
	 * Stays NaN until set, so in entry price mode getProfitLoss returns NaN until setEntryPrice
	 * has been called.
	 */
	private double entryPrice=Double.NaN;
	private Date openDate;
	private Date closeDate;
	/**
	 * Starts empty, so the order methods work on a new position without a setOrders call.
	 */
	private List<OrderState2> orders=new ArrayList<>();
	private int group;
	
	private double currentPrice;

	private String account;
	
	public static final int SIDE_NONE = 0;
	public static final int SIDE_LONG = 1;
	public static final int SIDE_SHORT = -1;

	/**
	 * Has no initial value; setStrategies must run before the strategy methods, or they
	 * dereference null.
	 */
	private List<Stop> strategies;
	
	public static final int PRICE_MODE_ENTRY = 0;
	public static final int PRICE_MODE_REFERENCE = 1;
	private boolean enabled=true;
	
	
	

	private int rank;
	
	private int precision;
	
	/**
	 * Defaults to 0, which is PRICE_MODE_ENTRY.
	 */
	private int priceMode;

	/**
	 * Null until setValuation; getProfitLoss and the pricer getters pass or dereference it.
	 */
	private OrderSide valuation;
	
	private double referencePrice;
	
	private IndicatorState stats=new IndicatorState();
	
	private RiskSensitivities pricer=new RiskSensitivities();
	
	public Position2() {
	}

	public Position2(int direction) {
		super();
		this.direction = direction;
	}

	public PositionType getAccountType() {
		return accountType;
	}

	public void setAccountType(PositionType accountType) {
		this.accountType = accountType;
	}

	public int getPositionNumber() {
		return positionNumber;
	}

	public void setPositionNumber(int positionNumber) {
		this.positionNumber = positionNumber;
	}

	public Stock getStock() {
		return stock;
	}

	public void setStock(Stock stock) {
		this.stock = stock;
	}

	/**
	 * Needs stock to be set. A null segment gives false here and in isFuture and isStock.
	 */
	public boolean isOption(){
		return stock.getSegment()!=null && stock.getSegment().isType(SegmentType.OPT);
	}

	
	public boolean isFuture(){
		return stock.getSegment()!=null && stock.getSegment().isType(SegmentType.FUT);
	}

	public boolean isStock(){
		return stock.getSegment()!=null && stock.getSegment().isType(SegmentType.ACT);
	}
	
	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	public int getPriceMode() {
		return priceMode;
	}

	public void setPriceMode(int priceMode) {
		this.priceMode = priceMode;
	}

	public boolean isLong(){
		return direction==SIDE_LONG;
	}
	public boolean isShort(){
		return direction==SIDE_SHORT;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getAveragePrice() {
		return averagePrice;
	}

	public void setAveragePrice(double averagePrice) {
		this.averagePrice = averagePrice;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int intrument) {
		this.rank = intrument;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Returns 1 for enabled and 0 for disabled.
	 */
	public int getEnabledAsInt() {
		return enabled?1:0;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public double getContractSize() {
		return contractSize;
	}

	public void setContractSize(double contractSize) {
		this.contractSize = contractSize;
	}

	public void setReferencePrice(double referencePrice) {
		this.referencePrice = referencePrice;
	}

	public double getOpenAmount() {
		return openAmount;
	}

	public void setOpenAmount(double openAmount) {
		this.openAmount = openAmount;
	}
	public double getFees() {
		return fees;
	}

	public void setFees(double fees) {
		this.fees = fees;
	}
	public double getMargin() {
		return margin;
	}

	public void setMargin(double margin) {
		this.margin = margin;
	}
	
	public double getInvestment() {
		return investment;
	}

	public void setInvestment(double investment) {
		this.investment = investment;
	}
	
	/**
	 * Example: investment 500, quantity -10, contract size 1, multiplier 100 gives 500 / (10 * 1 *
	 * 100) = 0.5. A quantity or contract size of zero makes the double division give Infinity, or
	 * NaN when investment is also 0.
	 */
	public double getReturnRate() {
		return investment / (Math.abs(quantity) * getContractSize()*ContractMultiplier.getMultiplier(stock));
	}

	/**
	 * Returns 0 when there is no recap or no last trade. level stays 0 if priceMode is neither
	 * mode. Because quantity is taken as an absolute value, the sign comes only from valuation.
	 * Stock example with a sign of 1: quantity 100, last 52, entry 50 gives 200. Option example:
	 * ask 2.2 and bid 1.8 give a mid of 2.0; with level 1.5, quantity 3 and multiplier 100 that
	 * gives 150. A stock whose segment matches none of the three types falls through to 0.
	 */
	public double getProfitLoss(){
		double level=0;
		Recap recap=RecapRepository.getInstance().getRecap(stock);
		if(recap!=null && recap.getLastTrade()!=null){
			
			if(priceMode==PRICE_MODE_ENTRY){
				level=entryPrice;
			} else if(priceMode==PRICE_MODE_REFERENCE){
				level=referencePrice;
			}

		if( isOption()){
				double mid=(recap.getAskPrice()+recap.getBidPrice())/2;
				// A zero on either side of the quote makes the average meaningless, so the
				// pricer's theta sensitivity is used as the price instead.
				if(recap.getAskPrice()==0 || recap.getBidPrice()==0){
					mid=getPricer().getThetaSens();
				}
				return valuation.getSign() * Math.abs(quantity)* (mid-level) * ContractMultiplier.getMultiplier(stock);
			} else if( isFuture()){
				double last=recap.getLastTrade().getCours();
				return valuation.getSign() * Math.abs(quantity)* (last-level) * ContractMultiplier.getMultiplier(stock);
			} else if( isStock()){
				double last=recap.getLastTrade().getCours();
				return valuation.getSign() * Math.abs(quantity)* (last-level) ;
			}

		}
		return 0;
	}
	

	public boolean isHedged() {
		return hedged;
	}

	public void setHedged(boolean hedged) {
		this.hedged = hedged;
	}

	public Date getOpenDate() {
		return openDate;
	}

	public void setOpenDate(Date openDate) {
		this.openDate = openDate;
	}

	public Date getCloseDate() {
		return closeDate;
	}

	
	public double getEntryPrice() {
		return entryPrice;
	}

	public void setEntryPrice(double entryPrice) {
		this.entryPrice = entryPrice;
	}

	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}
	
	public List<OrderState2> getOrders() {
		return orders;
	}

	public void setOrders(List<OrderState2> orders) {
		this.orders = orders;
	}
	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public void setCurrentPrice(double currentPrice) {
		this.currentPrice = currentPrice;
	}

	public double getCurrentPrice() {
		return currentPrice;
	}

	/** Compte du courtier qui détient la position. */
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
	/**
	 * Returns the most recently added order, or null when there are none.
	 */
	public OrderState2 getLastOrder() {
		if(getOrderCount()>0){
			return orders.get(getOrderCount()-1);
		} else {
			return null;
		}
		
	}
	
	/**
	 * Takes the ask of the first order as the opening price, or 0 when there are no orders.
	 */
	public double getOpeningPrice() {
		if(getOrderCount()>0){
			OrderState2 os=orders.get(0);
			return os.getAsk();
		} else {
			return 0;
		}
		
	}

	/**
	 * Pending orders add their bid and tracked orders subtract it; all other orders are ignored.
	 * The pending check comes first, so an order that is both counts as pending. Example: pending
	 * 10 and tracked 4 give 6.
	 */
	public int getNetQuantity() {
		int netQuantity=0;
		for(OrderState2 order:orders){
			if(order.isPending()){
				netQuantity+=order.getBid();
			}else if(order.isTracked()) {
				netQuantity-=order.getBid();
			} 
		}
		return netQuantity;
	}


	public int getOrderCount() {
		return orders.size();
	}
	
	
	
	public void setStrategies(List<Stop> strategies) {
		this.strategies = strategies;
	}

	/**
	 * Returns null when there are no strategies, but an empty list when there are strategies and
	 * none has a kind from 1 to 6. Strategies outside that set are neither updated nor returned.
	 */
	public List<Stop> getActiveStrategies(Tick t,double marketPrice) {

		if(strategies.isEmpty()){
			return null;
		}
		List<Stop> actives=new ArrayList<>();
		for(Stop s: strategies){
			// only strategies of these kinds are updated and returned
			if(	s.getQuantity()==6 
			||	s.getQuantity()==3 
			||	s.getQuantity()==4 
			||	s.getQuantity()==5 
			||	s.getQuantity()==1
			||	s.getQuantity()==2
			){
		    s.update(isLong(),t,marketPrice);
			actives.add(s);
			}

		}
		return actives;
	}
	
	/**
	 * Updates every strategy, with no filtering by kind.
	 */
	public void updateStrategies(Tick t,double marketPrice) {
		for(Stop s: strategies){
		    s.update(isLong(),t,marketPrice);
		}
	}
	/**
	 * The first stop that returns a non-null order wins, and the later stops are neither given the
	 * stock nor asked. Returns null if no stop produces an order.
	 */
	public OrderState2 triggerOrder(Tick t) {
		for(Stop s: strategies){
			s.setStock(stock);
          OrderState2 os=s.createOrder(isLong(),getOpeningPrice(),group,t);
          if(os!=null){
        	  return os;
          }
		}
		return null;
	}

	public OrderSide getValuation() {
		return valuation;
	}

	public void setValuation(OrderSide valuation) {
		this.valuation = valuation;
	}

	public IndicatorState getStats() {
		return stats;
	}
	
	public RiskSensitivities getPricer() {
		return pricer;
	}

	public void setPricer(RiskSensitivities pricer) {
		this.pricer = pricer;
	}

	/**
	 * This getter and those below it return 0 only when setPricer(null) has been called, since the
	 * pricer starts non-null.
	 */
	public double getEstimatedValue(){
		return pricer!=null?pricer.priceShiftImpact(valuation,quantity):0;
	}


	public double getMaxLoss(){
		return  pricer!=null?pricer.priceShiftExposure(valuation):0;
	}

	public double getExposure(){
		return  pricer!=null?pricer.gammaImpact(valuation,quantity):0;
	}

	public double getDividends(){
		return  pricer!=null?pricer.gammaExposure(valuation):0;
	}

	public double getMarketValue(){
		return  pricer!=null?pricer.rhoImpact(valuation,quantity):0;
	}

	public double getReturnValue(){
		return  pricer!=null?pricer.rhoExposure(valuation):0;
	}

	public double getTotalFees(){
		return  pricer!=null?pricer.lambdaImpact(valuation,quantity):0;
	}

	public double getTax(){
		return  pricer!=null?pricer.lambdaExposure(valuation):0;
	}

	public double getRealizedGain(){
		return  pricer!=null?pricer.vegaExposure(valuation):0;
	}

	public double getUnrealizedGain(){
		return pricer!=null?pricer.vegaImpact(valuation,quantity):0;
	}

		
	public double getNetValue(){
		return pricer!=null?pricer.deltaExposure(valuation):0;
	}
	
	
	
	
	
	
	/**
	 * The new order becomes the one getLastOrder returns.
	 */
	public void addOrder(OrderState2 os){
		orders.add(os);
	}
	
	/**
	 * Only the upper bound is checked, so a negative index still reaches orders.get.
	 */
	public OrderState2 getOrder(int i){
		if (i<getOrderCount()) {
			return orders.get(i);
		} else {
			return null;
		}
		
	}
	
	/**
	 * Example with hedged set: orders amount 120, net quantity 6, current 15, opening 12, fees 3
	 * gives 120 + 6 * 3 - 3 = 135. Without hedging only the orders amount is returned.
	 */
	public double getTotalGain(){
		double total=getOrdersAmount();
		if(hedged){
		 total+=(getNetQuantity()*(currentPrice-getOpeningPrice()))-getOrdersFees();
		}
		return total;
	}
	
	/**
	 * Sums getLastPrice over every order; 0 when there are no orders.
	 */
	public double getOrdersAmount(){
		double total=0;
		for(OrderState2 os:orders){
			total+=os.getLastPrice();
		}
		return total;
	}
	
	/**
	 * Sums getLow over every order, and getTotalGain uses that sum as the fees.
	 */
	public double getOrdersFees(){
		double total=0;
		for(OrderState2 os:orders){
			total+=os.getLow();
		}
		return total;
	}
}
