/*
 * Tree renderer for portfolio nodes: the label text, font, icon and colour come from the node's
 * user object, which may be a StockLine, Position3, OrderLine or Order2. Any other value keeps the
 * superclass text in the tree's own font and colours. Orders are coloured by direction, using the
 * two colours read from ColorConfig when the renderer is built.
 */
package com.garverel.broker.portfolio.render;

import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.portfolio.OrderLine;
import com.garverel.broker.portfolio.PortfolioNode;
import com.garverel.broker.portfolio.Position3;
import com.garverel.broker.portfolio.StockLine;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;

import org.jdesktop.swingx.tree.DefaultXTreeCellRenderer;

public class PortfolioTreeCellRenderer extends DefaultXTreeCellRenderer
{

	/**
	 * Read once per renderer, so later changes to the colour configuration are not seen by an
	 * existing instance.
	 */
	private Color	positiveColor	= ColorConfig.getColor("table.sensPlus");
	private Color	negativeColor	= ColorConfig.getColor("table.sensMinus");

	public PortfolioTreeCellRenderer() {
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Clear old values
		setForeground(null);
		setBackground(null);
		// The tree's font and colours then replace what the superclass chose, so each node starts
		// from the same look before its type is handled.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		setFont(tree.getFont());
		setForeground(tree.getForeground());
		setBackground(tree.getBackground());
		if (value instanceof PortfolioNode)
		{
			PortfolioNode tn = (PortfolioNode) value;
			if (tn.getUserObject() instanceof StockLine)
			{
				StockLine ps = (StockLine) tn.getUserObject();
				setText(ps.getStock().getName());
				setFont(FontFactory.getLabelFont());
				setIcon(null);
			}
			else if (tn.getUserObject() instanceof Position3)
			{
				Position3 p = (Position3) tn.getUserObject();
				setText(p.getPortfolio().getAbbreviation());
				setIcon(null);
			}
			else if (tn.getUserObject() instanceof OrderLine)
			{
				OrderLine ol = (OrderLine) tn.getUserObject();
				// If the stock name cannot be read, the exception is printed and the text the
				// superclass set is kept.
				try
				{
					setText(ol.getStock().getName());
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				setFont(FontFactory.getLabelFont());
				setIcon(null);
			}
			else if (tn.getUserObject() instanceof Order2)
			{
				Order2 o = (Order2) tn.getUserObject();
				setText(getInstrumentName(o));
				// Buying orders get positiveColor and Icons.listIcon; all others get negativeColor
				// and Icons.homeIcon.
				if (o.getAction().isBuy())
				{
					setForeground(positiveColor);
					setIcon(Icons.listIcon.getIcon());
				}
				else
				{
					setForeground(negativeColor);
					setIcon(Icons.homeIcon.getIcon());
				}
			}
		}
		return this;
	}

	/**
	 * Returns the current broker's label for the order's type.
	 */
	private String getInstrumentName(Order2 o) {
		return BrokerRepository.getInstance().getBroker().getOrderTypeLabel(o.getOrderType());
	}

	private String statusText(OrderStatus2 status) {
		if (OrderStatus2.FILLED.equals(status))
			return Messages.getLocalizedString("lib.orders.closed");
		if (OrderStatus2.SUBMITTED.equals(status))
			return Messages.getLocalizedString("lib.orders.current");
		return "?";
	}

}
