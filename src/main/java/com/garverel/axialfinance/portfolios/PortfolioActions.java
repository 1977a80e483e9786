/*
 * Turns a user request on a stock or a position into a prefilled order and opens the matching
 * dialog. For a local portfolio it builds a PortfolioOperation and opens an OrderDialog or an
 * OrderEntryDialog. For a broker portfolio it builds an Order2 and opens the window registered as
 * "frame.broker.order" through the component manager. The dialogs opened here receive the shared
 * listener field, which stays null until setListener is called; addTransaction is the exception
 * and installs its own listener. The private factories fill side, quantity, price and date;
 * recording or sending happens in the dialogs and listeners.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.graphiques.streaming.PriceHelper;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.broker.portfolio.AbstractOrderWindow;
import com.garverel.broker.portfolio.OrderSide;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.broker.portfolio.PortfolioController;
import com.garverel.broker.portfolio.Position2;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.Container;
import java.util.Date;

import javax.swing.JOptionPane;

/**
 * Service class that opens order dialogs against either a local or a broker
 * portfolio.
 */
public class PortfolioActions {

    /**
     * Callback handed to the OrderDialog and OrderEntryDialog instances opened from this object;
     * it is read at the moment each dialog is created.
     */
    private StockListener listener;

    public void setListener(StockListener listener){
        this.listener = listener;
    }

    /**
     * A local portfolio (SRC_AXIAL) gets a three-choice dialog. A broker portfolio (SRC_BROKER)
     * always opens the broker order window with an open-long order. Any other source opens
     * nothing.
     */
    public void orderStock(Container frame, Portfolio2 portfolio, Stock stock){

        // SRC_AXIAL: local portfolio handled by the order dialogs, SRC_BROKER: broker portfolio
        if (portfolio.getSource() == Portfolio2.SRC_AXIAL) {

            // The third option is the default selection.
            Object[] options = { Messages.getLocalizedString("word.wait"), Messages.getLocalizedString("word.buy"), Messages.getLocalizedString("word.sell") };

            int choix = JOptionPane.showOptionDialog(frame, Messages.getLocalizedString("mes.quid.add.option"), Messages.getLocalizedString("verb.choose"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);

            // Index 0 goes to buyStock, 1 opens a buy OrderDialog, 2 a sell one; closing the
            // dialog returns JOptionPane.CLOSED_OPTION (-1), so nothing opens.
            if (0 == choix) {
                buyStock(stock);
            } else if (1 == choix) {
                PortfolioOperation trn = newTransaction(stock,OrderSide.BUY);
                OrderDialog dialog = new OrderDialog(ContexteBourse.getPlatform(),trn);
                dialog.setOrderListener(listener);
                dialog.show();
            } else if (2 == choix) {
                PortfolioOperation trn = newTransaction(stock,OrderSide.SELL);
                OrderDialog dialog = new OrderDialog(ContexteBourse.getPlatform(),trn);
                dialog.setOrderListener(listener);
                dialog.show();
            }
        } else if (portfolio.getSource() == Portfolio2.SRC_BROKER) {
            // Broker orders opened from a stock always start as OPEN_LONG, whatever the user
            // intends.
            Order2 order = newOrder(stock,OrderAction.OPEN_LONG);
            ((AbstractOrderWindow) ContexteBourse.getComponentManager().createComponent("frame.broker.order",frame,order,false)).show();
        }

    }

    public void orderPosition(Container frame, Portfolio2 portfolio, Position2 position){
        // A local position opens a dialog only when its price mode is PRICE_MODE_REFERENCE; any
        // other local position opens nothing.
        if (portfolio.getSource() == Portfolio2.SRC_AXIAL && position.getPriceMode() == Position2.PRICE_MODE_REFERENCE) {
            PortfolioOperation trn = newTransactionFromPosition(position);
            OrderDialog dialog = new OrderDialog(ContexteBourse.getPlatform(),trn);
            dialog.setOrderListener(listener);
            dialog.show();
        } else if (portfolio.getSource() == Portfolio2.SRC_BROKER) {
            Order2 order = newOrderToClose(position);
            ((AbstractOrderWindow) ContexteBourse.getComponentManager().createComponent("frame.broker.order",frame,order,false)).show();
        }
    }

    /**
     * Same source dispatch as orderStock, but the side is given by the caller, so no choice dialog
     * is shown.
     */
    public void orderStockSide(Container frame, Portfolio2 portfolio, Stock stock,com.garverel.broker.portfolio.OrderSide side){

        if (portfolio.getSource() == Portfolio2.SRC_AXIAL) {
            PortfolioOperation trn = newTransaction(stock,side);
            OrderDialog dialog = new OrderDialog(ContexteBourse.getPlatform(),trn);
            dialog.setOrderListener(listener);
            dialog.show();
        } else if (portfolio.getSource() == Portfolio2.SRC_BROKER) {
            Order2 order = newOrderForSide(stock,side);
            ((AbstractOrderWindow) ContexteBourse.getComponentManager().createComponent("frame.broker.order",frame,order,false)).show();
        }
    }

    /**
     * Opens the order dialog for the given position and executes the confirmed
     * operation on the current portfolio.
     */
    public void addTransaction(Position2 position,com.garverel.broker.portfolio.OrderSide side,boolean cloture){

        PortfolioOperation trn = new PortfolioOperation();
        trn.setStock(position.getStock());
        trn.setDate(new Date());
        trn.setExposure(1.0);
        trn.setPrice(position.getEntryPrice());

        // When closing with the same side as the position's valuation the quantity is 0; otherwise
        // the full position quantity is used. Example: a BUY position of 10 closed with SELL gives
        // 10, closed with BUY gives 0.
        if(cloture) {
            if ((OrderSide.BUY == position.getValuation() && OrderSide.BUY == side)
                    || (OrderSide.SELL == position.getValuation() && OrderSide.SELL == side)) {
                trn.setQuantity(0);
            } else {
                trn.setQuantity(position.getQuantity());
            }
        } else {
            trn.setQuantity(position.getQuantity());
        }
        trn.setSide(side);
        try{
         // Only onStockRemoved does work: it executes the operation on the portfolio
         // PortfolioController returns at callback time, not at the time the dialog opened.
         StockListener l =   new StockListener(){
                @Override
                public void onStockAdded(Stock stock,PortfolioOperation trn){

                }
                @Override
                public void onStockRemoved(Stock stock,PortfolioOperation trn){
                    Portfolio2 portfolio = PortfolioController.getInstance().getPortfolio();
                    OrderExecutor portfolioManager = new OrderExecutor();
                    portfolioManager.executeOrder(portfolio,trn);
                }
            };
            OrderDialog dialog = new OrderDialog(ContexteBourse.getPlatform(),trn);
            dialog.setOrderListener(l);
            dialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void buyStock(Stock stock){
        PortfolioOperation trn = new PortfolioOperation();
        trn.setStock(stock);
        trn.setDate(new Date());
        trn.setExposure(1.0);
        trn.setSide(OrderSide.BUY);
        trn.setQuantity(1.0);
        // Without a recap for the stock the price stays 0.0; otherwise it is the mid price from
        // PriceHelper. The quantity starts at 1.
        double currPrice = 0.0;
        Recap recap = RecapRepository.getInstance().getRecap(stock);
        if(recap != null) {
            currPrice = PriceHelper.getMidPrice(recap,true);
        }
        trn.setPrice(currPrice);
        OrderEntryDialog dialog = new OrderEntryDialog(ContexteBourse.getPlatform(),trn);
        dialog.setListener(listener);
        dialog.show();
    }

    /**
     * Prefills the position's quantity and entry price with the given side and opens an
     * OrderEntryDialog rather than an OrderDialog.
     */
    public void recordTrade(Position2 position,OrderSide side){

        PortfolioOperation trn = new PortfolioOperation();
        trn.setStock(position.getStock());
        trn.setDate(new Date());
        trn.setSide(side);
        trn.setExposure(1.0);
        trn.setQuantity(position.getQuantity());
        trn.setPrice(position.getEntryPrice());

        OrderEntryDialog dialog = new OrderEntryDialog(ContexteBourse.getPlatform(),trn);
        dialog.setListener(listener);
        dialog.show();
    }

    /**
     * Quantity and price are not set here; the dialog starts from whatever PortfolioOperation
     * holds by default.
     */
    private PortfolioOperation newTransaction(Stock stock,OrderSide side){
        PortfolioOperation trn = new PortfolioOperation();
        trn.setStock(stock);
        trn.setDate(new Date());
        trn.setExposure(1.0);
        trn.setSide(side);
        return trn;
    }

    private PortfolioOperation newTransactionFromPosition(Position2 position){
        PortfolioOperation trn = new PortfolioOperation();
        trn.setStock(position.getStock());
        trn.setDate(new Date());
        trn.setExposure(1.0);
        // The side is the opposite of the position's valuation, so the order closes the position;
        // the price is the last trade only when the recap and its last trade exist.
        trn.setSide(position.getValuation().opposite());
        trn.setQuantity(position.getQuantity());
        Recap recap = RecapRepository.getInstance().getRecap(position.getStock());
        if(recap != null && recap.getLastTrade() != null) {
            trn.setPrice(recap.getLastTrade().getCours());
        }
        return trn;
    }

    /**
     * Market day order with limit price 1, status INITIATED, dated on the nearest trading day from
     * TradingCalendar for the stock.
     */
    private Order2 newOrder(Stock stock,OrderAction action){
        Order2 order = new Order2();
        order.setStock(stock);
        order.setAction(action);
        order.setOrderType(com.garverel.broker.order.OrderType2.MKT);
        order.setLimitPrice(1);
        order.setStatus(OrderStatus2.INITIATED);
        order.setTimeInForce(TimeInForce.DAY);
        order.setDate(TradingCalendar.getNearestTradingDay(order.getStock(),new Date()));
        return order;
    }

    private Order2 newOrderForSide(Stock stock,com.garverel.broker.portfolio.OrderSide side){
        Order2 order = new Order2();
        order.setStock(stock);

        // BUY maps to OPEN_LONG and SELL to OPEN_SHORT; any other side leaves the action unset.
        switch (side){
            case BUY :
                order.setAction(OrderAction.OPEN_LONG);break;
            case SELL:
                order.setAction(OrderAction.OPEN_SHORT);break;
            default:
                break;
        }

        // The limit price carries the side's sign.
        order.setLimitPrice(1*side.getSign());
        order.setOrderType(com.garverel.broker.order.OrderType2.MKT);
        order.setStatus(OrderStatus2.INITIATED);
        order.setTimeInForce(TimeInForce.DAY);
        order.setDate(TradingCalendar.getNearestTradingDay(order.getStock(),new Date()));
        return order;
    }

    private Order2 newOrderToClose(Position2 position){
        Order2 order = new Order2();
        order.setStock(position.getStock());

        // A non-negative quantity closes the position; a negative one opens the opposite way.
        // Example: BUY with quantity 5 gives CLOSE_LONG, BUY with -5 gives OPEN_SHORT.
        switch (position.getValuation()){
            case BUY:order.setAction(position.getQuantity()>=0?OrderAction.CLOSE_LONG:OrderAction.OPEN_SHORT);break;
            case SELL:order.setAction(position.getQuantity()>=0?OrderAction.CLOSE_SHORT:OrderAction.OPEN_LONG);break;
            default:break;
        }
        // The limit price is quantity times the valuation's sign: if that sign is -1, a quantity
        // of 10 gives -10.
        order.setLimitPrice(position.getQuantity()*position.getValuation().getSign());
        order.setOrderType(com.garverel.broker.order.OrderType2.MKT);
        order.setStatus(OrderStatus2.INITIATED);
        order.setTimeInForce(TimeInForce.DAY);
        order.setDate(TradingCalendar.getNearestTradingDay(order.getStock(),new Date()));
        return order;
    }

}
