/*
 * Non-modal portfolio window with tabs for open positions, executed orders, prepared orders and
 * prepared positions, plus an account summary panel shown above them for broker numbers 1 and 4.
 * Its bounds and an open flag live in the data configuration under the frm.trading.portof keys:
 * closing writes false, showing writes true, and the constructor reopens the window when the flag
 * is true. It is registered with BrokerRepository for portfolio callbacks and with
 * StreamingDispatcher for price ticks, and UI updates from those callbacks are queued onto the
 * Swing event thread with invokeLater. The prepared positions tab is refreshed and kept only while
 * the broker number is 0.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.trading.interactivebrokers.AccountSummaryPanel;
import com.garverel.broker.Broker;
import com.garverel.broker.BrokerAccount;
import com.garverel.broker.BrokerEventDispatcher;
import com.garverel.broker.BrokerRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ComponentMoveListener;
import com.garverel.commun.ui.listeners.ComponentResizeListener;
import com.garverel.commun.ui.listener.ComponentShowListener;
import com.garverel.commun.ui.listeners.WindowCloseListener2;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.Configuration;

public class PortfolioFrame implements StockListener, StreamingListener {

	private DialogFrame frmPortfolio;
	private JTabbedPane tabbedPane;

	private OpenPositionsTable currentPositions;
	private ExecutedOrdersTable currentOrders;
	private PositionsPanel preparedPositions;
	private OrderPanel preparedOrders;
	/**
	 * brokerTicket is created once and reused; defaultTicket is the ticket panel currently in use
	 * and starts as a BasePortfolioPanel that is never added to contentPanel.
	 */
	private BasePortfolioPanel brokerTicket, defaultTicket;

	private JPanel contentPanel;
	protected Logger log = Logger.getLogger(getClass().getName());

	private Configuration conf = PreferencesStore.getInstance().getDataConfiguration();

	public PortfolioFrame() {
		frmPortfolio = new DialogFrame(buildTitle());
		frmPortfolio.setModal(false);

		tabbedPane = new JTabbedPane();
		tabbedPane.setTabPlacement(SwingConstants.TOP);

		currentPositions = new OpenPositionsTable();
		tabbedPane.addTab(Messages.getLocalizedString("lib.current.positions"), currentPositions);

		currentOrders = new ExecutedOrdersTable();
		tabbedPane.addTab(Messages.getLocalizedString("lib.current.orders"), currentOrders);

		preparedOrders = new OrderPanel();
		tabbedPane.addTab(Messages.getLocalizedString("lib.prepared.orders"), preparedOrders);

		preparedPositions = new PositionsPanel();
		tabbedPane.addTab(Messages.getLocalizedString("lib.frmordbook3"), preparedPositions);

		JPanel orderBookPanel = new JPanel(new GridLayout(1, 1));
		orderBookPanel.add(tabbedPane);

		defaultTicket = new BasePortfolioPanel();
		contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(orderBookPanel, BorderLayout.CENTER);

		frmPortfolio.addCentre(contentPanel);

		// Clearing the flag on close keeps the next constructor from reopening the window.
		frmPortfolio.addWindowListener(new WindowCloseListener2(e -> {
			saveBounds();
			conf.setProperty("frm.trading.portof.on", false);
		}));

		BrokerRepository.getInstance().addPortfolioListener(this);
		StreamingDispatcher.getInstance().addEventListener(this);

		// Both tables start from an empty Portfolio until refreshData or onPortfolioChanged
		// supplies real data.
		currentPositions.refresh(new Portfolio());
		currentOrders.refresh(new Portfolio());

		if (conf.getBoolean("frm.trading.portof.on", false))
			show();
	}

	public void show() {
		frmPortfolio.setPack();
		// The defaults 300,250 and 750 by 450 apply only when no bounds have been saved yet.
		frmPortfolio.setLocation(conf.getInt("frm.trading.portof.x0", 300), conf.getInt("frm.trading.portof.y0", 250));
		frmPortfolio.setSize(conf.getInt("frm.trading.portof.w0", 750), conf.getInt("frm.trading.portof.h0", 450));
		WindowPlacement.ensureVisibleOnScreen(frmPortfolio);

		frmPortfolio.setTitle(buildTitle());
		frmPortfolio.setVisible(true);
		frmPortfolio.setResizable(true);
		// show can run many times; the listeners are added only while at most one component
		// listener exists, so after the first call adds three, later calls skip this block instead
		// of stacking duplicates.
		if (frmPortfolio.getComponentListeners().length <= 1) {
			frmPortfolio.addComponentListener(new ComponentResizeListener(e -> saveBounds()));
			frmPortfolio.addComponentListener(new ComponentMoveListener(e -> saveBounds()));
			frmPortfolio.addComponentListener(new ComponentShowListener(e -> conf.setProperty("frm.trading.portof.on", true)));
		}
		refreshData();

		BrokerAccount account = BrokerEventDispatcher.getInstance().getCurrentAccount();
		if (account != null)
			defaultTicket.refresh(account);
	}

	public void onPortfolioChanged(final Portfolio2 folio) {
		SwingUtilities.invokeLater(() -> {
			frmPortfolio.setTitle(buildTitle());
			// Removing first keeps at most one ticket in NORTH; for brokers other than 1 and 4
			// nothing is put back, so no ticket shows.
			contentPanel.remove(defaultTicket);
			if (BrokerRepository.getInstance().getBroker().getBrokerNumber() == 1
					|| BrokerRepository.getInstance().getBroker().getBrokerNumber() == 4) {
				if (brokerTicket == null)
					brokerTicket = new AccountSummaryPanel();
				defaultTicket = brokerTicket;
				contentPanel.add(defaultTicket, BorderLayout.NORTH);
			}
			// Needed after adding or removing children of a visible container for the layout to
			// update.
			contentPanel.revalidate();
			contentPanel.repaint();

			currentPositions.refresh(folio);
			currentOrders.refresh(folio);
			preparedPositions.refresh(folio);
		});
	}

	public void onBrokerChanged(Broker broker) {
		if (broker.getBrokerNumber() == 0) {
			// Broker 0 adds the tab, brokers 1 and 4 remove it, and any other number leaves the
			// tabs as they are; Swing moves an already present component rather than duplicating
			// it.
			tabbedPane.addTab(Messages.getLocalizedString("lib.frmordbook3"), preparedPositions);
		} else if (broker.getBrokerNumber() == 1 || broker.getBrokerNumber() == 4) {
			tabbedPane.remove(preparedPositions);
		}

	}

	public void onOrderUpdate(Object source, BrokerAccount account) {
		BrokerAccount current = BrokerEventDispatcher.getInstance().getCurrentAccount();
		// Refreshes the ticket only for the selected account; account must be non-null whenever a
		// current account exists.
		if (current != null && account.getId().equals(current.getId()))
			defaultTicket.refresh(account);
	}

	@Override
	public void onStockUpdate(Object source, Stock stock) {
		// Ignored entirely when PlatformInfo.isGlobal() is true; otherwise the data is refreshed
		// only while the window is visible.
		if (PlatformInfo.isGlobal())
			return;

		if (isShown()) {
			refreshData();
		}
	}

	private void refreshData() {
		// The portfolio is read on the calling thread, while the table updates run later on the
		// event thread.
		Portfolio2 folio = PortfolioController.getInstance().getPortfolio();
		SwingUtilities.invokeLater(() -> {
			currentPositions.refresh(folio);
			if (BrokerRepository.getInstance().getBroker().getBrokerNumber() == 0)
				preparedPositions.refresh(folio);
		});

	}

	public boolean isShown() {
		return frmPortfolio.isVisible();
	}

	public void setShown(boolean paramBoolean) {
		frmPortfolio.setVisible(paramBoolean);
	}

	@Override
	public void processEvent(StreamingEvent event) {
		// Only these two topics update prices; their recap goes straight to the open positions
		// table.
		if (event.isTopic("LastTick!") || event.isTopic("LastPrice"))
			currentPositions.updateStockPrices(event.getRecap());
	}

	private void saveBounds() {
		// Any exception here is dropped, so keys written before it stay saved; the int casts
		// truncate fractional coordinates.
		try {
			conf.setProperty("frm.trading.portof.x0", (int) frmPortfolio.getLocation().getX());
			conf.setProperty("frm.trading.portof.y0", (int) frmPortfolio.getLocation().getY());
			conf.setProperty("frm.trading.portof.w0", (int) frmPortfolio.getSize().getWidth());
			conf.setProperty("frm.trading.portof.h0", (int) frmPortfolio.getSize().getHeight());
		} catch (Exception ex) {
		}
	}

	private String buildTitle() {
		// Account label and code appear only when an account is selected; otherwise the title ends
		// with the broker label.
		BrokerAccount account = BrokerEventDispatcher.getInstance().getCurrentAccount();
		Broker broker = BrokerRepository.getInstance().getBroker();
		if (account != null) {
			return Messages.getLocalizedString("lib.trading.ptf") + " : " + broker.getLabel() + " - Compte : "
					+ account.getLabel() + " " + account.getCode();
		} else
			return Messages.getLocalizedString("lib.trading.ptf") + " : " + broker.getLabel();

	}
}
