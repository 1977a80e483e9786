/*
 * Keeps a single in-memory cache of prepared orders keyed by order id, in step with
 * PreparedOrderDao. The save, delete and update calls write to the DAO and then ask the screen
 * listener to repaint the chart of the order's stock. loadOrders swaps the cache for one broker
 * account's stored orders. The read methods filter the cached values.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.persistence.PreparedOrderDao;
import com.garverel.broker.Broker;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreparedOrderRegistry {
	
	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way in.
	 */
	private static PreparedOrderRegistry instance = new PreparedOrderRegistry();

	private Map<Integer,Order2> ordersById = new HashMap<>();
	
	
	public static PreparedOrderRegistry getInstance() {
		return instance;
	}

	private PreparedOrderRegistry() {
	}

	public void clearOrders(){
		ordersById.clear();
	}

	/**
	 * The cache is cleared first, so afterwards it holds only this account's orders. An id that
	 * appears twice keeps the later order. One repaint request is sent for each loaded order.
	 */
	public void loadOrders(Broker broker, String account) {
		ordersById.clear();
		PreparedOrderDao poDao=new PreparedOrderDao();
		List<Order2> brokerOrders = poDao.loadOrders(broker,account);
		for (Order2 order:brokerOrders){
			ordersById.put(order.getOrderId(),order);
			ContexteBourse.getEcranListener().onFrameRequest(new FrameRequest(this, AbstractGraphPanel.repaintMode,order.getStock()));
		}
	}

	/**
	 * The broker number comes from BrokerRepository's current broker, not from a parameter. The
	 * order is persisted before it is cached.
	 */
	public void saveOrder(String account,Order2 order) {
		PreparedOrderDao poDao=new PreparedOrderDao();
		poDao.insert(BrokerRepository.getInstance().getBroker().getBrokerNumber(),account,order);
		ordersById.put(order.getOrderId(),order);
		ContexteBourse.getEcranListener().onFrameRequest(new FrameRequest(this, AbstractGraphPanel.repaintMode,order.getStock()));
	}

	/**
	 * Removes the order from the cache, deletes it from the DAO, then repaints.
	 */
	public void deleteOrder(Order2 order) {
		ordersById.remove(order.getOrderId());
		PreparedOrderDao poDao=new PreparedOrderDao();
		poDao.delete(order);
		ContexteBourse.getEcranListener().onFrameRequest(new FrameRequest(this, AbstractGraphPanel.repaintMode,order.getStock()));
	}
	/**
	 * Only persists and repaints; the map entry is left as it is.
	 */
	public void updateOrder(Order2 order) {
		PreparedOrderDao poDao=new PreparedOrderDao();
		poDao.update(order);
		ContexteBourse.getEcranListener().onFrameRequest(new FrameRequest(this, AbstractGraphPanel.repaintMode,order.getStock()));
	}

	/**
	 * Keeps only orders with PREPARED status and sorts them by stock with Stock.NAME_COMPARATOR.
	 */
	public List<Order2> getPreparedOrders() {
		List<Order2> orders=new ArrayList<>();
				for (Order2 order:ordersById.values()){
					if(OrderStatus2.PREPARED.equals(order.getStatus())) {
						orders.add(order);
					}
				}
		Comparator<Order2> comparator = Comparator.comparing( Order2::getStock, Stock.NAME_COMPARATOR );
		orders.sort(comparator);
		return orders;

}

	/**
	 * Matches orders by stock id whatever their status; the result follows HashMap iteration
	 * order.
	 */
	public List<Order2> getOrdersForStock(Stock stock) {
		List<Order2> orders=new ArrayList<>();
		for (Order2 order:ordersById.values()){
			if(stock.getId()==order.getStock().getId()) {
				orders.add(order);
			}
		}
		return orders;
	}

	/**
	 * Scans the values and compares each order's own id, returning null when none matches.
	 */
	public Order2 getOrderById(int orderId) {
		for (Order2 order:ordersById.values()){
			if(order.getOrderId()==orderId) {
				return order;
			}
		}
		return null;
	}


}
