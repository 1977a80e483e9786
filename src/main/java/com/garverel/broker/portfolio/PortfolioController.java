/*
 * Keeps one portfolio model for the trading screens in step with broker events. Positions and
 * orders arrive through publishPosition, processOrder and setPositions, are stored as stock lines
 * and order lines keyed by stock id, and are read back as fresh Position2 snapshots. The shared
 * instance is taken from the ContexteBourse registry when one is registered there, otherwise
 * created, and is added once to the broker event dispatcher. Selecting an account clears the lines
 * and drops their streaming subscriptions, connects the broker if needed, loads the portfolio
 * chosen in the preferences and redraws the trading frame. Changes reach PortfolioListeners as
 * string labels such as "changed", "lines.changed" and "compte.info".
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.graphiques.strategy.InstrumentResolver;
import com.garverel.axialfinance.graphiques.strategy.PortfolioPositions;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.persistence.BrokerDao;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.persistence.PortfolioSimulDao;
import com.garverel.broker.Broker;
import com.garverel.broker.BrokerAccount;
import com.garverel.broker.BrokerController;
import com.garverel.broker.BrokerDispatchListener;
import com.garverel.broker.BrokerEventDispatcher;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JButton;

import org.apache.commons.configuration.Configuration;

public class PortfolioController implements BrokerDispatchListener {                                                                                        
                                                                
    /**
     * Set once by getInstance, under the class lock, and reused afterwards.
     */
    private static PortfolioController instance;
    /**
     * Starts as an empty Portfolio, so reads before any account is selected see no lines instead
     * of failing.
     */
    protected Portfolio2 portfolio = new Portfolio();    

    /**
     * Kept in notification order: addListener inserts at the front, so the most recently added
     * listener is notified first.
     */
    private java.util.List<PortfolioListener> listeners = new java.util.ArrayList<>();
    private static Logger logger = Logger.getLogger(PortfolioController.class.getName());

    /**
     * Preferences that hold the portfolio source and id read by loadSelectedPortfolio.
     */
    private Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();
            
    /**
     * A controller already registered in ContexteBourse under "PortfolioController" takes
     * precedence over a new one. The severe log only marks that a plain instance is being built on
     * the platform.
     */
    public static synchronized PortfolioController getInstance() {                                                    	
    	if(instance == null){
    	    if(ContexteBourse.get("PortfolioController")!= null){
    		instance = (PortfolioController) ContexteBourse.get("PortfolioController") ;
    	    }         
    	    else {
    	    	if(PlatformInfo.isPlatform()){
    	    	    logger.severe("Attention ce n'est pas le bon PortfolioController pour Live Trader") ;
    	    	}
    		instance = new PortfolioController();
    	    }   
    	    // Registration happens only when the instance is first resolved, so the dispatcher
    	    // receives this controller once.
    	    BrokerEventDispatcher.getInstance().addListener(instance);
    	}
    	return instance;                                                           	
    }

    /**
     * Besides replacing the model, subscribes streaming for every position that PortfolioPositions
     * builds from the new portfolio.
     */
    public void setPortfolio(Portfolio2 portfolio){    	
	this.portfolio = portfolio;			  
	loadPortfolioStocks(portfolio)  ; 	
    }  

    public Portfolio2 getPortfolio(){
    	return portfolio;		
    }

    /**
     * Front insertion means a listener added later is notified before those added earlier.
     */
    public void addListener(PortfolioListener listener){
       listeners.add(0, listener);
    }

    public void removeListener(PortfolioListener l){
    	listeners.remove(l);
    }

    /**
     * The trading frame is refreshed first, when it is registered, and then every listener
     * receives "compte.info" with this controller as source.
     */
    public  void refreshAccount(Object o, BrokerAccount account){
		PortfolioFrame frame = (PortfolioFrame)ContexteBourse.get("TradingPortfolio") ;
		if(frame != null){
			frame.onOrderUpdate(o, account);
		}
		notifyListeners("compte.info", this);
    }
  
    @Override
    public void onAccountSelected(Object o, BrokerAccount account) {	
		// Runs first so the previous account's lines, amounts and subscriptions are cleared before
		// the new account's orders and portfolio are loaded.
		onAccountUpdated(o, account);
		// A null account empties the order manager instead of loading orders for a broker account.
		if(account != null)
			OrderManager.getInstance().loadOrders(BrokerRepository.getInstance().getBroker(), account.getName());
		else
			OrderManager.getInstance().clear();
		try {
	    	// A connection failure is shown as a red balloon on the connect button, when that
	    	// button is registered, and does not stop the portfolio from loading below.
	    	// A controller announcing its own account while it connects is not asked to connect
	    	// again; any other selection connects the broker if needed.
	    	BrokerController controller = BrokerRepository.getInstance().getController();
	    	if (o != controller && !controller.isConnected())
	    		controller.connect();
	    	PortfolioController.getInstance().refreshAccount(this,BrokerEventDispatcher.getInstance().getCurrentAccount());
		}
		catch(Exception e2){
	    	JButton button = (JButton) ContexteBourse.get("ButtonConnectBroker") ;
	    	if(button != null){
            	BalloonTips.showColoredBalloon(button, e2 .getMessage(), 3, Color.WHITE , Color.RED);
            }
		}
		// Runs after the connection attempt whether or not it failed, so a source-1 portfolio can
		// fall back to an empty named portfolio.
		loadSelectedPortfolio();
		// Only a broker-sourced portfolio triggers this second "changed" event, after the one sent
		// while clearing.
		if(this.portfolio.getSource() == Portfolio2.SRC_BROKER){
			notifyListeners("changed", this);
		}
		// Outside the global mode the trading frame and graphs are refreshed with the newly loaded
		// portfolio.
		if(!PlatformInfo.isGlobal()){
			updateTradingPortfolio();
		}
    }
    
    /**
     * Portfolio updates from the dispatcher are ignored by this controller.
     */
    @Override
	public void onPortfolioUpdated(Object o) {  
	}

    @Override
    public void onAccountUpdated(Object o, BrokerAccount account) {
	    // Snapshots are taken before the maps are cleared below, so each open line's stock and its
	    // underlying can still be unsubscribed from streaming. Building them also reads each
	    // line's orders from the simulation DAO.
	    List<Position2> positions = getPositions() ;
	    for(Position2 position : positions){
	    	removeStockFromGraphics(position.getStock());
	    }

	    if (BrokerEventDispatcher.getInstance().getCurrentAccount() != null) {
			// The current account's portfolio amount is reset to a fresh CurrencyAmount before the
			// trading frame and listeners are refreshed.
			BrokerEventDispatcher.getInstance().getCurrentAccount().setPortfolio(new CurrencyAmount());
			PortfolioController.getInstance().refreshAccount(this,BrokerEventDispatcher.getInstance().getCurrentAccount());
		}
		// Both the stock lines and the order lines are emptied, and listeners are told with
		// "changed".
		if (this.portfolio != null) {
			this.portfolio.getMapLigneStock().clear();
			this.portfolio.getMapLigneOrdres().clear();
			notifyListeners("changed", this);
		}
    }
    
    public void loadSelectedPortfolio(){
		// Source 0 reads a stored portfolio by id and source 1 takes the broker controller's
		// portfolio. Any other value, including the default -1, leaves the current portfolio as it
		// is.
		int source = this.configuration.getInt("ptf.manager.select.source", -1) ;
		if (source == 0) {
		    int portfolioId = this.configuration.getInt("ptf.manager.select.id", -1) ;
		    com.garverel.axialfinance.portfolios.commons.Portfolio  portfolioFound = PortfolioDao.getInstance().findById(portfolioId) ;
		    if(portfolioFound != null){
				// Going through setPortfolio also subscribes the portfolio's stocks to streaming.
				setPortfolio(portfolioFound);
		    } else {
				logger.warning("Portefeuille " + portfolioId + " non trouvé")  ;
		    }
		} 
		else if (source == 1) {
		    try {
				// Assigned directly, so unlike source 0 no streaming subscriptions are made here.
				this.portfolio = BrokerRepository.getInstance().getController().getPortfolio() ;
		    } catch (Exception e1) {
				// When the broker cannot supply a portfolio, an empty one is named from the
				// localized label plus the configured broker's label, or from the label alone when
				// no broker is created.
				int brokerId = this.configuration.getInt("ptf.broker.select", 0) ;
				Broker broker = new BrokerDao().createBroker(brokerId) ;
				this.portfolio = new Portfolio();
				if(broker!=null){
				    this.portfolio.setNom(Messages.getLocalizedString("lib.trading.ptf") + " : " + broker.getLabel());
				}
				else{
				    this.portfolio.setNom(Messages.getLocalizedString("lib.trading.ptf"));
				}
		    }
		}
    }
    
	/**
	 * Pushes the current portfolio to the trading frame, then publishes an update with no order.
	 * That refreshes the account, notifies the repository with a null order and repaints every
	 * graph.
	 */
	private void updateTradingPortfolio(){
		if(!PlatformInfo.isGlobal()){
			PortfolioFrame frame = (PortfolioFrame)ContexteBourse.get("TradingPortfolio") ;
			if(frame != null){
				frame.onPortfolioChanged(this.portfolio);
			}
			publishOrderUpdate(null, true, true) ;		
		}	
    }
    
    /**
     * Order lines are keyed by stock id, so all orders on one stock share a line, created on first
     * use.
     */
    public void processOrder(Order2 order) {
	java.util.Map mapLigneOrdres = this.portfolio.getMapLigneOrdres();
	OrderLine orderLine = (OrderLine) mapLigneOrdres.get(order.getStock().getId());
	if (orderLine == null) {
	    orderLine = new OrderLine();
	    orderLine.setStock(order.getStock());
	    mapLigneOrdres.put(order.getStock().getId(), orderLine);
	}
	java.util.List<Order2> list = orderLine.getOrders();
	Order2 orderFound = null;
	for (Order2 orderTmp : list) {
	    // Matching is by object identity, so a different Order2 instance for the same order is
	    // appended as a new entry rather than merged.
	    if (orderTmp == order) {
			orderFound = orderTmp;
	    }
	}
	if (orderFound == null) {
	    // The asked quantity is kept in the limit price and the executed one in the stop price.
	    logger.info("PortfolioController processCurrentOrder add order : statut = " + BrokerRepository.getInstance().getBroker().getStatusLabel(order.getStatus()) + " " + order.getAction()
		    + "  askQty = " + order.getLimitPrice() + "  excQty = " + order.getStopPrice());
	    // A newly seen order also subscribes its stock and underlying to streaming.
	    list.add(order);
	    addStockToGraphics(order.getStock()) ;
	} else {
	    logger.info("PortfolioController processCurrentOrder : update status existing order -> " + BrokerRepository.getInstance().getBroker().getStatusLabel(order.getStatus()) + "  askQty = "
		    + order.getLimitPrice() + "  excQty = " + order.getStopPrice());
	    // For an order already held, status, prices, fill data, expiry and exchange are taken from
	    // the incoming order.
	    orderFound.setStatus(order.getStatus());
	    orderFound.setLimitPrice(order.getLimitPrice());
	    orderFound.setStopPrice(order.getStopPrice());
	    orderFound.setAvgFillPrice(order.getAvgFillPrice());
	    orderFound.setFilledQty(order.getFilledQty());
	    orderFound.setExpiry(order.getExpiry());
	    orderFound.setExchange(order.getExchange());
	}
    }

    /**
     * A zero quantity closes the stock's line: it records the last price and the current time as
     * close date, moves to the executed lines used by getAllPositions, and its stock is
     * unsubscribed. With no line for the stock, a zero quantity changes nothing.
     */
    public void publishPosition(Position2 position){
    	if(position.getQuantity() == 0){
	    	StockLine stockLine = portfolio.getMapLigneStock().get(position.getStock().getId());
	    	if(stockLine != null){
				stockLine.setLastPrice(position.getCurrentPrice()) ;
				stockLine.setCloseDate(new Date());
				portfolio.getLignesStockExecuted().add(stockLine);
				portfolio.getMapLigneStock().remove(position.getStock().getId());
				removeStockFromGraphics(position.getStock()) ;
	    	}
    	}
    	else {
	    // A stock without a line yet is subscribed before updateStockLine creates that line.
	    if(portfolio.getMapLigneStock().get(position.getStock().getId()) == null){
	    	addStockToGraphics(position.getStock()) ;
	    }
	    updateStockLine(position);
    	}
    }

    /**
     * A stock line holds one Position3 per account type. A new line also gets its id, position
     * number and account from the incoming position.
     */
    private void updateStockLine(Position2 position){
	StockLine stLine = portfolio.getMapLigneStock().get(position.getStock().getId());
	if(stLine == null ){
	    stLine = new StockLine(position.getStock());
	    stLine.setId(String.valueOf(position.getPositionNumber()));
	    stLine.setPositionNumber(position.getPositionNumber());
	    stLine.setAccount(position.getAccount());
	    portfolio.getMapLigneStock().put(position.getStock().getId(), stLine);
	    Position3 stockNewline = buildStockLine(position);
	    stLine.setPosition(position.getAccountType(), stockNewline);
	    stLine.setInvestment(stockNewline.getValue()) ;
	    stLine.setOpenDate(position.getOpenDate());
	    stLine.setLastPrice(stockNewline.getLastPrice()); 
	}
	else {
	    // Whether or not the slot exists, it is replaced by a fresh Position3. Investment, open
	    // date and last price are then overwritten from it, so the last position published for a
	    // stock sets these line-level fields.
	    if(stLine.getPosition(position.getAccountType()) == null){
		Position3 stockNewline = buildStockLine(position);
		stLine.setPosition(position.getAccountType(), stockNewline);
		stLine.setInvestment(stockNewline.getValue()) ;
		stLine.setOpenDate(position.getOpenDate());
		stLine.setLastPrice(stockNewline.getLastPrice()); 
	    }
	    else {
	    	Position3 stockNewline = buildStockLine(position);
			stLine.setPosition(position.getAccountType(), stockNewline);
			stLine.setInvestment(stockNewline.getValue()) ;
			stLine.setOpenDate(position.getOpenDate());
			stLine.setLastPrice(stockNewline.getLastPrice()); 
	    }
	}
	// Every call, including each one made by setPositions, sends "lines.changed" to listeners.
	stLine.setEntryPrice(position.getEntryPrice());
	notifyListeners("lines.changed", this);
    }
    
	/**
	 * With a null order the stock listeners are skipped even when refreshAccount is true, the
	 * repository still receives the null order, and the graphs are repainted with no stock.
	 */
	public void publishOrderUpdate(Order2 order, boolean refreshAccount, boolean notifyOrder){
		if(refreshAccount){
			for(StockListener listener : BrokerRepository.getInstance().getPortfolioListeners()){
				if(order != null)
					listener.onStockUpdate(this,order.getStock()) ;			
			}
		}
		if(notifyOrder){
			BrokerRepository.getInstance().notifyOrder(this,order) ;
		}
		// Graph repaint happens only when a screen listener is registered. A GraphScreen is also
		// asked to refresh its graphs.
		if(ContexteBourse.getEcranListener() != null){
			if(order != null)
				ContexteBourse.getEcranListener().redrawGraphs(new com.garverel.axialfinance.graphiques.FrameRequest( this, com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel.repaintMode, order.getStock())) ;
			else 
				ContexteBourse.getEcranListener().redrawGraphs(new com.garverel.axialfinance.graphiques.FrameRequest( this, com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel.repaintMode, null)) ;
			if(ContexteBourse.getEcranGraphiques() instanceof com.garverel.axialfinance.graphiques.GraphScreen){
				((com.garverel.axialfinance.graphiques.GraphScreen)ContexteBourse.getEcranGraphiques()).refreshGraphs();
			}
		}
    }

    /**
     * Each portfolio stock listener and the screen listener are told about the position's stock.
     */
    public void handlePositionUpdate(Position2 position){
		for(StockListener listener : BrokerRepository.getInstance().getPortfolioListeners()){
		    listener.onStockUpdate(this,position.getStock()) ;			
		}
		ContexteBourse.getEcranListener().redrawGraphs(new com.garverel.axialfinance.graphiques.FrameRequest( this, com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel.repaintMode, position.getStock())) ;
    }
    
    /**
     * Returns the orders of the first order line whose stock id matches, or a new empty list when
     * there is no line or no portfolio.
     */
    public java.util.List<com.garverel.broker.order.Order2> getOrdersForStock(Stock stock) {
	if (this.portfolio != null) {
	    java.util.List<com.garverel.broker.portfolio.OrderLine> lines = this.portfolio.getLigneOrdres();
	    for (com.garverel.broker.portfolio.OrderLine line : lines) {
		if (line.getStock().getId() == stock.getId()) {
		    return line.getOrders();
		}
	    }
	}
	return new java.util.ArrayList<>() ;
    }

    /**
     * Replaces all open lines with the given positions. Executed lines are kept, and positions
     * without a stock are logged and skipped.
     */
    public void setPositions(java.util.List<Position2> positions) {
	if (this.portfolio == null) {
	    return;
	}
	this.portfolio.getMapLigneStock().clear();
	for (Position2 position : positions) {
	    if (position.getStock() != null) {
		updateStockLine(position);
	    } else {
		logger.warning("Impossible ajouter position dans PositionRepository car stock null");
	    }
	}
    }

    /**
     * Each open line becomes a new Position2. The list is empty when there is no portfolio.
     */
    public java.util.List<Position2> getPositions() {
	java.util.List<Position2> positions = new java.util.ArrayList<>();
	if (this.portfolio != null) {
		for(StockLine stockLine : this.portfolio.getMapLigneStock().values()){
	    	positions.add(toPosition(stockLine));
		}
	}
	return positions;
    }
    
    /**
     * Returns the first open line matching the stock id as a full snapshot, or null.
     */
    public Position2 getPositionForStock(Stock stock) {
		if (this.portfolio != null) {
		    for(StockLine stockLine : this.portfolio.getMapLigneStock().values()){
				if (stock.getId() == stockLine.getStock().getId()) {
				   return toPosition(stockLine);
				}
		    }
		}
		return null ;
    }
    
    /**
     * True asks for the SRD slot and false for the CPT slot. The result is null when no line
     * matches or the line has no slot of that type.
     */
    public Position2 getPositionForSide(Stock stock, boolean srd) {
    	
    	for (StockLine stockLine : this.portfolio.getMapLigneStock().values()) {
		if (stock.getId() == stockLine.getStock().getId()) {
		    if (srd) {
			return toPositionOfType(stockLine, PositionType.SRD);
		    }
		    return toPositionOfType(stockLine, PositionType.CPT);
		}
	    }
		return null;
    }

    /**
     * Builds the per-type entry for a line. Its buy leg carries the position's quantity and an
     * empty order list.
     */
    private Position3 buildStockLine(Position2 position) {	
		Position3 stockLine = new Position3(position.getAccountType());
		stockLine.setStock(position.getStock());
		stockLine.setIndex(position.getPositionNumber());
		stockLine.setQuantity(position.getQuantity());
		stockLine.setLastPrice(position.getCurrentPrice());
		stockLine.setEntryPrice(position.getEntryPrice());
		java.util.List<Order2> orders = new java.util.ArrayList();			
		com.garverel.broker.portfolio.OrderLine orderLine = new com.garverel.broker.portfolio.OrderLine();
		orderLine.setQuantity(position.getQuantity());
		orderLine.setOrders(orders);
		stockLine.setBuyLeg(orderLine);
		return stockLine;
    }

    /**
     * Open amount and reference price both start as the line's investment. The first of CPT, SRD
     * and SRD_1 with a non-zero value then sets the open amount to that slot's entry price and the
     * account type. For example, CPT valued 0 and SRD valued 1500 gives type SRD.
     */
    private Position2 toPosition(StockLine stockLine) {
	Position2 position = new Position2();
	position.setStock(stockLine.getStock());
	position.setAccount(stockLine.getAccount());
	position.setOpenDate(stockLine.getOpenDate());
	position.setQuantity(stockLine.getQuantity());

	position.setPositionNumber(stockLine.getPositionNumber());
	position.setOpenAmount(stockLine.getInvestment());
	position.setReferencePrice(stockLine.getInvestment());
	
	if (stockLine.getPosition(PositionType.CPT) != null && stockLine.getPosition(PositionType.CPT).getValue() != 0){
	    position.setOpenAmount(stockLine.getPosition(PositionType.CPT).getEntryPrice());
	    position.setAccountType(PositionType.CPT);
	}
	else if ((stockLine.getPosition(PositionType.SRD) != null) && (stockLine.getPosition(PositionType.SRD).getValue() != 0)){
	    position.setOpenAmount(stockLine.getPosition(PositionType.SRD).getEntryPrice());
	    position.setAccountType(PositionType.SRD);
	} 
	else if ((stockLine.getPosition(PositionType.SRD_1) != null) && (stockLine.getPosition(PositionType.SRD_1).getValue() != 0)) {
	    position.setOpenAmount(stockLine.getPosition(PositionType.SRD_1).getEntryPrice());
	    position.setAccountType(PositionType.SRD_1);
	} 
	
	PortfolioSimulDao.getInstance().loadOrdersByPosition(position.getPositionNumber()) ;
	// The position's orders are read from the simulation DAO by position number.
	position.setOrders(PortfolioSimulDao.getInstance().loadOrdersByPosition(position.getPositionNumber())) ;
	return position;

    }

    /**
     * Mirrors toPosition for closed lines: the first of CPT, SRD and SRD_1 whose value is zero
     * sets the account type and open amount. No reference price or orders are set.
     */
    private Position2 toExecutedPosition(StockLine stockLine) {
	Position2 position = new Position2();
	position.setStock(stockLine.getStock());
	position.setAccount(stockLine.getAccount());
	position.setOpenDate(stockLine.getOpenDate());
	position.setQuantity(stockLine.getQuantity());
	position.setPositionNumber(stockLine.getPositionNumber());
	position.setOpenAmount(stockLine.getInvestment());

	if (stockLine.getPosition(PositionType.CPT) != null && stockLine.getPosition(PositionType.CPT).getValue() == 0){
	    position.setOpenAmount(stockLine.getPosition(PositionType.CPT).getEntryPrice());
	    position.setAccountType(PositionType.CPT);
	}
	else if ((stockLine.getPosition(PositionType.SRD) != null) && (stockLine.getPosition(PositionType.SRD).getValue() == 0)){
	    position.setOpenAmount(stockLine.getPosition(PositionType.SRD).getEntryPrice());
	    position.setAccountType(PositionType.SRD);
	} 
	else if ((stockLine.getPosition(PositionType.SRD_1) != null) && (stockLine.getPosition(PositionType.SRD_1).getValue() == 0)) {
	    position.setOpenAmount(stockLine.getPosition(PositionType.SRD_1).getEntryPrice());
	    position.setAccountType(PositionType.SRD_1);
	} 
	return position;
    }

    /**
     * Builds a position only when the line has a slot of the requested type, otherwise returns
     * null.
     */
    private Position2 toPositionOfType(StockLine stockLine, PositionType type) {
	Position2 position = null;
	if (type == PositionType.CPT && stockLine.getPosition(PositionType.CPT) != null){
	    position = new Position2();
	    position.setOpenAmount(stockLine.getPosition(PositionType.CPT).getEntryPrice());
	    position.setAccountType(PositionType.CPT);
	} else if (type == PositionType.SRD && stockLine.getPosition(PositionType.SRD) != null){
	    position = new Position2();
	    position.setOpenAmount(stockLine.getPosition(PositionType.SRD).getEntryPrice());
	    position.setAccountType(PositionType.SRD);
	}
	else if (type == PositionType.SRD_1 && stockLine.getPosition(PositionType.SRD_1) != null){
	    position = new Position2();
	    position.setOpenAmount(stockLine.getPosition(PositionType.SRD_1).getEntryPrice());
	    position.setAccountType(PositionType.SRD_1);
	}

	if (position != null) {
		    position.setStock(stockLine.getStock());
		    position.setOpenDate(stockLine.getOpenDate());
		    position.setAccount(stockLine.getAccount());
		    position.setPositionNumber(stockLine.getPositionNumber());
		    // The open amount is the entry price of the requested type, while the reference price
		    // is the line's investment.
		    position.setOpenAmount(stockLine.getPosition(type).getEntryPrice());
		    position.setReferencePrice(stockLine.getInvestment());
	}
	return position;
   }

	/**
	 * Broker number 0 reads stored positions from the simulation DAO, and numbers 1 and 4 convert
	 * the executed lines. A missing broker or any other number gives an empty list.
	 */
	public java.util.List<Position2> getAllPositions() {
	Broker broker = BrokerRepository.getInstance().getBroker();
	if (broker != null && broker.getBrokerNumber() == 0) {
	    return  PortfolioSimulDao.getInstance().loadPositions(false);
	}
	else if(broker != null && (broker.getBrokerNumber() == 1 || broker.getBrokerNumber() == 4))
	{
		java.util.List<Position2> positions = new java.util.ArrayList<>();
		for(StockLine stockLine : this.portfolio.getLignesStockExecuted()){
			positions.add(toExecutedPosition(stockLine)) ;
		}
		return positions ;
	}
	return new java.util.ArrayList<Position2>() ;
   }

    /**
     * Deletes the position from the simulation DAO, alerts the broker controller and drops the
     * open line. Unlike a zero quantity in publishPosition, the line is not moved to the executed
     * lines.
     */
    public void closePosition(Stock stock) {	
		Position2 position = getPositionForStock(stock);
		if (position != null) {
		    PortfolioSimulDao.getInstance().deletePosition(position) ;
		    BrokerRepository.getInstance().getController().onAlert(position);
		    this.portfolio.getMapLigneStock().remove(stock.getId());
		}
    } 

    /**
     * An exception from one listener is printed and does not stop the rest from being notified.
     */
    public void notifyListeners(String label, Object source){
	    for(PortfolioListener l : listeners) {
			try {
			    l.notifyEvent(label,source);
			}
			catch(Exception e){
			    e.printStackTrace();
			}
	    }
    }

    /**
     * Subscribes each position that PortfolioPositions builds from the given portfolio.
     */
    private void loadPortfolioStocks(Portfolio2 portfolio){
		java.util.List<Position2> lignesStockEnCours = PortfolioPositions.buildPositionLines(portfolio) ;
		for(Position2 position : lignesStockEnCours) {
	    	addStockToGraphics(position.getStock()) ;
		}
    }

    /**
     * Subscribes the stock to streaming, plus its underlying when InstrumentResolver finds one.
     */
    public void addStockToGraphics(Stock stock){
		StreamingController.getInstance().subscribeTabDyn(stock) ;
		Stock stockOpt = InstrumentResolver.getInstance().resolveUnderlying(stock) ;
		if(stockOpt != null){
		    StreamingController.getInstance().subscribeTabDyn(stockOpt) ;
		}
    }

    /**
     * Reverses addStockToGraphics for the stock and its resolved underlying.
     */
    public void removeStockFromGraphics(Stock stock){
		StreamingController.getInstance().unsubscribeTabDyn(stock) ;
		Stock stockOpt = InstrumentResolver.getInstance().resolveUnderlying(stock) ;
		if(stockOpt != null){
		    StreamingController.getInstance().unsubscribeTabDyn(stockOpt) ;
		}
    }
   
}
