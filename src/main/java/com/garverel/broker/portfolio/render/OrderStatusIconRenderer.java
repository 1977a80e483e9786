/*
 * Chooses an icon and tooltip for a row from what its value holds: an Order2 by status and action,
 * a Position3 by the sign of its quantity, or a StockLine through its first open position. The
 * text passed to the superclass is blank, so the cell shows only the icon. A quantity of zero
 * counts as positive and gets the buy icon. Icons come from buyIcon and sellIcon, which subclasses
 * can override.
 */
package com.garverel.broker.portfolio.render;

import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.portfolio.PositionType;
import com.garverel.broker.portfolio.Position3;
import com.garverel.broker.portfolio.StockLine;
import com.garverel.commun.i18n.Messages;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

public class OrderStatusIconRenderer extends BaseTableCellRenderer {
	public OrderStatusIconRenderer(int alignment) {
		super(alignment);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel r = (JLabel) super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		r.setIcon(null); // NOSONAR
		if (value instanceof Order2) {
			Order2 o = (Order2) value;
			// Filled and partly filled orders get the same treatment; only OPEN_LONG and
			// CLOSE_LONG actions get an icon, and other actions leave the cell empty.
			if (OrderStatus2.FILLED.equals(o.getStatus()) || OrderStatus2.PARTLY_FILLED.equals(o.getStatus())) {
				if (o.getAction() == OrderAction.OPEN_LONG) {
					r.setIcon(buyIcon());
					r.setToolTipText(Messages.getLocalizedString("tip.inverse.buy"));
				}
				else if (o.getAction() == OrderAction.CLOSE_LONG) {
					r.setIcon(sellIcon());
					r.setToolTipText(Messages.getLocalizedString("tip.inverse.sell"));
				}
			} else if (OrderStatus2.SUBMITTED.equals(o.getStatus())) {
				r.setIcon(Icons.helpIcon.getIcon());
				r.setToolTipText(Messages.getLocalizedString("tip.cancel.order"));
			} else if (OrderStatus2.PREPARED.equals(o.getStatus())) {
				if (o.getAction() == OrderAction.OPEN_LONG) {
					r.setIcon(sellIcon());
					r.setToolTipText(Messages.getLocalizedString("tip.exec.prepared.order"));
				}
				else if (o.getAction().isSell()) {
					r.setIcon(buyIcon());
					r.setToolTipText(Messages.getLocalizedString("tip.exec.prepared.order"));
				}
			}
		}
		else if (value instanceof Position3) {
			Position3 o = (Position3) value;
			// Positions of type SRD_1 show no icon.
			if (o.getPortfolio() != PositionType.SRD_1) {
				if (o.getQuantity() >= 0) {
					r.setIcon(buyIcon());
					r.setToolTipText(Messages.getLocalizedString("tip.inverse.buy"));
				} else {
					r.setIcon(sellIcon());
					r.setToolTipText(Messages.getLocalizedString("tip.inverse.sell"));
				}
			}
		}
		else if (value instanceof StockLine) {
			StockLine stockLine = (StockLine) value;
			if (stockLine.hasOpenPosition()) {
				Position3 o = null;
				// The CPT position takes precedence; the SRD position is used only when the CPT
				// one is closed, and if both are closed nothing is shown.
				if (!stockLine.isCptClosed()) {
					o = stockLine.getPosition(PositionType.CPT);
				}
				else if (!stockLine.isSrdClosed()) {
					o = stockLine.getPosition(PositionType.SRD);
				}
				if (o != null) {
					if (o.getQuantity() >= 0) {
						r.setIcon(buyIcon());
						r.setToolTipText(Messages.getLocalizedString("tip.inverse.buy"));
					} else {
						r.setIcon(sellIcon());
						r.setToolTipText(Messages.getLocalizedString("tip.inverse.sell"));
					}
				}
			}
		}

		return r;
	}

	protected Icon sellIcon() {
		return Icons.listIcon.getIcon();
	}

	protected Icon buyIcon() {
		return Icons.homeIcon.getIcon();
	}


}
