/*
 * Base class for order dialogs that edit a copy of an order and copy the edits back when
 * committed. Each constructor copies the order into draft, registers with the streaming
 * dispatcher, has the subclass build the window through buildContent, and subscribes to chart
 * streaming for the order's stock. When the frame closes, the subscription and the dispatcher
 * registration are both undone. buildContent must assign frame, because the constructor adds a
 * window listener to it right after.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.broker.order.Order2;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.event.WindowCloseListener;
import com.garverel.streaming.StreamingListener;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

public abstract class AbstractOrderWindow implements ActionListener, StreamingListener {

	protected DialogFrame frame;
	protected Order2 draft;
	protected Order2 order;
	protected boolean editable;
	protected boolean readOnly;
	protected Logger log = Logger.getLogger(getClass().getName());

	public AbstractOrderWindow(final Container parent, final Order2 order, boolean editable) {
		this.order = order;
		// Edits go to this copy, so order itself stays untouched until commitChanges runs.
		this.draft = new Order2(order);
		this.editable = editable;
		StreamingDispatcher.getInstance().addEventListener(this);

		// Runs before frame is used below; a subclass that leaves frame null makes the constructor
		// throw a NullPointerException.
		buildContent(parent);

		StreamingController.getInstance().subscribeChartStock(order.getStock());

		// Undoes both registrations made above, so each window releases its subscription and its
		// dispatcher entry on close.
		frame.addWindowListener(new WindowCloseListener(e -> {
			StreamingController.getInstance().unsubscribeChartStock(order.getStock());
			StreamingDispatcher.getInstance().removeEventListener(this);
		}));
	}

	/**
	 * Same setup as the other constructor, which leaves readOnly at its default of false.
	 */
	public AbstractOrderWindow(final Container parent, final Order2 order, boolean editable, boolean readOnly) {
		this.order = order;
		this.draft = new Order2(order);
		this.editable = editable;
		this.readOnly = readOnly;
		StreamingDispatcher.getInstance().addEventListener(this);

		buildContent(parent);

		StreamingController.getInstance().subscribeChartStock(order.getStock());

		frame.addWindowListener(new WindowCloseListener(e -> {
			StreamingController.getInstance().unsubscribeChartStock(order.getStock());
			StreamingDispatcher.getInstance().removeEventListener(this);
		}));

	}

	protected abstract void buildContent(Container c);

	public void show() {
		frame.setPack();
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), frame);
		frame.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the "frm.dispose" command is handled here; every other command is ignored.
		if ("frm.dispose".equals(e.getActionCommand()))
			frame.dispose();
	}

	/**
	 * Copies exactly these nine fields from draft to order; any other field changed on draft is
	 * not carried over.
	 */
	protected void commitChanges() {
		order.setAction(draft.getAction());
		order.setOrderType(draft.getOrderType());
		order.setStatus(draft.getStatus());
		order.setLimitPrice(draft.getLimitPrice());
		order.setPortfolioType(draft.getPortfolioType());
		order.setTimeInForce(draft.getTimeInForce());
		order.setDate(draft.getDate());
		order.setLastFillPrice(draft.getLastFillPrice());
		order.setCommission(draft.getCommission());
	}
}
