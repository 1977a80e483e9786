/*
 * Shows a tree of PortfolioNode objects in a SwingX tree table. Each node's user object is a stock
 * line, position, order line or broker order, and getValueAt sends each row to the matching
 * abstract cell method that subclasses supply. Column names, count and classes all come from
 * ColumnKey.getAllColumns(), so a column index is an index into that array. Subclasses build the
 * tree by calling initRoot and then addChildren, which makes one node per StockLine and passes it
 * to populateStockNode for its sub-rows. updateStockPrices writes live quote data into the
 * matching stock lines.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.streaming.Recap;

import java.util.List;
import java.util.logging.Logger;

import javax.swing.Icon;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

public abstract class PortfolioTreeTableModel  extends AbstractTreeTableModel{
	
	protected PortfolioNode root;
	protected String separator=" ";
	/**
	 * getClass() gives the runtime subclass, so each concrete model logs under its own class name.
	 */
	protected Logger logger = Logger.getLogger(this.getClass().getName());

	public Object getRoot() {
		return root;
	}

	/**
	 * The portfolio argument is not used; a fresh root with a null user object replaces any
	 * earlier tree.
	 */
	public void initRoot(Portfolio2 pp) {
		this.root = new PortfolioNode(null);
	}

	public String getColumnName(int column) {
		return ColumnKey.getAllColumns()[column].getName();
	}

	public int getColumnCount() {
		return ColumnKey.getAllColumns().length;
	}
	public Class<?> getColumnClass(int column) {
		return ColumnKey.getAllColumns()[column].getValueClass();
	}

	/**
	 * The runtime type of the user object picks the cell method. Anything else, including the
	 * root's null, gets a new empty Object rather than null.
	 */
	public Object getValueAt(Object node, int column) {
		PortfolioNode pn=(PortfolioNode)node;
		if(pn.getUserObject() instanceof StockLine){
			return getStockCellValue((StockLine)pn.getUserObject(),column);
		} else if(pn.getUserObject() instanceof Position3){
			return getPositionCellValue((Position3)pn.getUserObject(),column);
		} else if(pn.getUserObject() instanceof OrderLine){
			return getOrderCellValue((OrderLine)pn.getUserObject(),column);
		} else if(pn.getUserObject() instanceof Order2){
			return getBrokerOrderCellValue((Order2)pn.getUserObject(),column);
		} else {
			return new Object();
		}

	}

	public Object getChild(Object parent, int index) {
		PortfolioNode pn=(PortfolioNode)parent;
		return pn.getChildren().get(index);
	}


	public int getChildCount(Object parent) {
		PortfolioNode pn=(PortfolioNode)parent;
		return pn.getChildren().size();
	}

	/**
	 * Children are compared by identity, not equals. A child that is not found returns 0, the same
	 * result as the first child.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		PortfolioNode pn=(PortfolioNode)parent;
		for(int i=0;i<pn.getChildren().size();i++){
			if(pn.getChildren().get(i)==child){
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * A node is a leaf exactly when it has no child nodes, so a stock node whose populateStockNode
	 * adds nothing is a leaf.
	 */
	@Override
	public boolean isLeaf(Object node)  {
		PortfolioNode pn=(PortfolioNode)node;
		return pn.getChildren().isEmpty();
	
	}
	
	
	
	/**
	 * A null list adds nothing. New nodes go after any existing children, and each is attached
	 * before populateStockNode fills it.
	 */
	protected void addChildren(PortfolioNode parent,List<StockLine> children){
		if(children != null){
			for(StockLine l:children){
				PortfolioNode pn=new PortfolioNode(l);
				parent.getChildren().add(pn);
				populateStockNode(pn, l);
			}
		}
	}
	
	
	
	
	
	protected abstract void populateStockNode(PortfolioNode pn, StockLine l);
	protected abstract void populateOrderNode(PortfolioNode pn, OrderLine ol);
	protected abstract void refreshOrderNode(PortfolioNode pn, OrderLine ol);
	protected abstract Object getStockCellValue(StockLine l, int col);

	protected abstract Object getPositionCellValue(Position3 pos, int col);
	protected abstract Object getOrderCellValue(OrderLine ol, int col);
	protected abstract Object getBrokerOrderCellValue(Order2 ol, int col);
	
	/**
	 * Needs initRoot to have run, or root is null. Only the root's direct StockLine children are
	 * checked, matched by stock id, and no tree-model event is fired, so the view shows the new
	 * price on its next repaint.
	 */
	public void updateStockPrices(Recap recap){
		for(PortfolioNode pn:root.getChildren()){
			if(pn.getUserObject() instanceof StockLine){
				StockLine l=(StockLine)pn.getUserObject();
				if(l.getStock().getId()==recap.getStock().getId()){
					l.setLastPrice(recap.getLastTrade().getCours());		
					l.setPercentChange(recap.getPcEcartClose());
				}
			}
		}
	}
	
	/**
	 * OPEN_LONG gets the list icon and CLOSE_LONG the home icon. Every other action returns null,
	 * meaning no icon.
	 */
	protected Icon getBrokerOrderIcon(Order2 order){
		if (order.getAction() == OrderAction.OPEN_LONG) {
			return Icons.listIcon.getIcon();
		} else if (order.getAction() == OrderAction.CLOSE_LONG) {
			return Icons.homeIcon.getIcon();
		} else { 
			return null;
		}
	}
	
}
