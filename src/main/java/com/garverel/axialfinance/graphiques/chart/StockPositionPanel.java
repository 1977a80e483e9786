/*
 * Shows a strip above the chart with buy and sell buttons and the settings' stock's held quantity,
 * last quote, bid, ask, average price and open profit. refreshValues rebuilds every value from
 * PortfolioController's position, the broker's tradability check and RecapRepository's recap. It
 * also caches the position, which onRecapUpdate and placeOrder read later. onRecapUpdate changes
 * one label per streaming field for the matching stock, and onStockUpdate calls refreshValues when
 * the stock matches or is null. When no broker is set or the stock isn't tradable, quantity,
 * average price, bid, ask and profit are left blank while the quote is still shown.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.broker.portfolio.AbstractOrderWindow;
import com.garverel.broker.portfolio.PortfolioController;
import com.garverel.broker.portfolio.Position2;
import com.garverel.broker.portfolio.StockListener;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.AutoHideCallback;
import com.garverel.commun.ui.ColorUtils;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class StockPositionPanel extends JPanel implements StockListener {

	private BaseChartPanel graphContext;
	private ChartPanel graphModel;

	/**
	 * Set by refreshValues. It is null before the first refresh or when the controller returns no
	 * position.
	 */
	private Position2 position;

	private JLabel qtyLabel = new JLabel(Messages.getLocalizedString("word.qty") + ":");
	private JLabel qtyValue = new JLabel();
	
	private JLabel bidLabel = new JLabel(Messages.getLocalizedString("word.bid") + ":");
	private JLabel bidValue = new JLabel();

	private JLabel askLabel = new JLabel(Messages.getLocalizedString("word.ask") + ":");
	private JLabel askValue = new JLabel();

	private JLabel quoteLabel = new JLabel(Messages.getLocalizedString("word.quote") + ":");
	private JLabel quoteValue = new JLabel();

	private JLabel pruLabel = new JLabel(Messages.getLocalizedString("lib.abr.pru") + ":");
	private JLabel pruValue = new JLabel();

	private JLabel openProfitLabel = new JLabel(Messages.getLocalizedString("lib.openprofit") + ":");
	private JLabel openProfitValue = new JLabel();

	private OrderButtonsPanel orderButtons;

	/**
	 * An en dash shown where a value is missing.
	 */
	private static final String DASH = "\u2013";
	private Logger logger = Logger.getLogger(getClass().getName());

	public StockPositionPanel(BaseChartPanel pgraphContext) {
		graphContext = pgraphContext;
		graphModel = graphContext.getSettings();

		setPreferredSize(new Dimension(100, 24));
		setOpaque(false);
		// Vertically centred with one pixel of left inset; hidemode 1 gives hidden components zero
		// size.
		MigLayout panelLayout = new MigLayout("ins 0 1 0 0, aligny 50%, hidemode 1");
		panelLayout.addLayoutCallback(new AutoHideCallback());
		setLayout(panelLayout);

		// The bid and ask labels and values carry this width under autohide.width, which the
		// AutoHideCallback installed on the layout reads.
		int autohideWidth = 490;
		bidLabel.putClientProperty("autohide.width", autohideWidth);
		askLabel.putClientProperty("autohide.width", autohideWidth);
		askValue.putClientProperty("autohide.width", autohideWidth);
		bidValue.putClientProperty("autohide.width", autohideWidth);

		orderButtons = new OrderButtonsPanel();

		updateFonts();

		// pushx spreads the spare width among the groups, and sg 1 gives the quote, bid, ask and
		// average price values one shared width.
		add(orderButtons, "pushx");
		add(qtyLabel, "gapleft 5");
		add(qtyValue, "pushx");

		add(quoteLabel, "gapleft 5");
		add(quoteValue, "pushx, sg 1");

		add(bidLabel, "gapleft 5");
		add(bidValue, "pushx, sg 1");

		add(askLabel, "gapleft 5");
		add(askValue, "pushx, sg 1");

		add(pruLabel, "gapleft 5");
		add(pruValue, "pushx, sg 1");

		add(openProfitLabel, "gapleft 5");
		add(openProfitValue, "pushx");

		// These placeholders remain until the first refreshValues call.
		clearValues();
	}

	public void unregisterListener() {
		if (BrokerRepository.getInstance().getController() != null) {
			BrokerRepository.getInstance().addPortfolioListener(this);
		}

		qtyValue.setText("0");
		pruValue.setText(DASH);
		openProfitValue.setText(DASH);
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		GradientPaint gradient;

		// The strip isn't opaque, so it fills its own vertical gradient before super.paint draws
		// the children over it. It uses the look-and-feel's toolbar gradient when defined;
		// otherwise it runs from white, or from the panel background on dark themes, down to
		// TabbedPane.selected, with light gray when that key is absent.
		if (UIManager.getColor("Toolbar.gradient.start") != null) {
			gradient = new GradientPaint(0, 0, UIManager.getColor("Toolbar.gradient.start"), 0, getHeight(),
					UIManager.getColor("Toolbar.gradient.stop"));
		} else if (ColorUtils.isLight(UIManager.getColor("Panel.background"))) {
			gradient = new GradientPaint(0, 0, Color.WHITE, 0, getHeight(),
					(Color) UIManager.getDefaults().getOrDefault("TabbedPane.selected", Color.LIGHT_GRAY));
		} else {
			gradient = new GradientPaint(0, 0, UIManager.getColor("Panel.background"), 0, getHeight(),
					(Color) UIManager.getDefaults().getOrDefault("TabbedPane.selected", Color.LIGHT_GRAY));
		}

		g2d.setPaint(gradient);
		g2d.fillRect(0, 0, getWidth(), getHeight());
		super.paint(g);
	}

	public void updateFonts() {
		// The size follows the settings' font ratio, so call this again when the ratio changes.
		// Labels stay plain and values use the bold variant.
		Font font = FontFactory.getFont(graphModel.getFontRatio());

		quoteLabel.setFont(font);
		qtyLabel.setFont(font);
		askLabel.setFont(font);
		bidLabel.setFont(font);
		pruLabel.setFont(font);
		openProfitLabel.setFont(font);

		Font valueFont = font.deriveFont(Font.BOLD);

		qtyValue.setFont(valueFont);
		bidValue.setFont(valueFont);
		askValue.setFont(valueFont);
		quoteValue.setFont(valueFont);
		pruValue.setFont(valueFont);
		openProfitValue.setFont(valueFont);
	}

	@Override
	public void onStockUpdate(Object object, Stock stock) {
		// A null stock also triggers a refresh.
		if (stock == null || graphModel.getStock().getId() == stock.getId()) {
			refreshValues();
		}
	}

	public void clearValues() {
		qtyValue.setText("0");
		pruValue.setText(DASH);
		quoteValue.setText(DASH);
		askValue.setText(DASH);
		bidValue.setText(DASH);
		openProfitValue.setText(DASH);
	}

	public void refreshValues() {
		orderButtons.updateButtonsEnabled();

		// Re-read on every refresh, replacing the cached position.
		position = PortfolioController.getInstance().getPositionForStock(graphModel.getStock());

		boolean canTrade = false;
		// canTrade stays false without a broker or a stock. The same check recurs in
		// updateOpenProfit and in the buttons panel.
		if (BrokerRepository.getInstance().getBroker() != null && graphModel.getStock() != null) {
			canTrade = BrokerRepository.getInstance().getBroker().isTradable(graphModel.getStock());
		}

		// Three cases: an untradable stock blanks both labels; a tradable one with no position
		// shows 0 and a dash; otherwise the formatted quantity and average price are shown.
		if (!canTrade) {
			qtyValue.setText("");
			pruValue.setText("");
		} else if (position == null) {
			qtyValue.setText("0");
			pruValue.setText(DASH);
		} else {
			try {
				qtyValue.setText(PriceFormats.getInteger().format(position.getQuantity()));
				pruValue.setText(PriceFormats.formatForStock(position.getStock()).format(position.getAveragePrice()));
			} catch (Exception ex) {
				logger.log(Level.WARNING, "NPE affichage dans panelPosition", ex);
			}
		}

		Recap currentRecap = RecapRepository.getInstance().getRecap(graphModel.getStock());

		// The quote is set even for an untradable stock, while bid and ask are set only when it is
		// tradable.
		quoteValue.setText(PriceFormats.formatForPrice(currentRecap.getStock(), currentRecap.getLastTrade().getCours())
				.format(currentRecap.getLastTrade().getCours()));

		if (canTrade) {
			askValue.setText(PriceFormats.formatForPrice(currentRecap.getStock(), currentRecap.getAskPrice())
					.format(currentRecap.getAskPrice()));
			bidValue.setText(PriceFormats.formatForPrice(currentRecap.getStock(), currentRecap.getBidPrice())
					.format(currentRecap.getBidPrice()));
		} else {
			askValue.setText("");
			bidValue.setText("");
		}

		updateOpenProfit(position, currentRecap);
	}

	public void onRecapUpdate(Recap r, String field) {
		// Updates for other stocks are ignored, as are field names other than the four checked
		// below.
		if (r.getStock().getId() == graphModel.getStock().getId()) {
			if ("LastTick!".equals(field) || "LastPrice".equals(field)) {
				// invokeLater moves the label change onto the Swing event thread, and the recap's
				// price is read when that task runs.
				SwingUtilities.invokeLater(
						() -> quoteValue.setText(PriceFormats.formatForPrice(r.getStock(), r.getLastTrade().getCours())
								.format(r.getLastTrade().getCours())));
			} else if ("AskPrice".equals(field)) {
				SwingUtilities.invokeLater(() -> askValue.setText(
						PriceFormats.formatForPrice(r.getStock(), r.getAskPrice()).format(r.getAskPrice())));
			} else if ("BidPrice".equals(field)) {
				SwingUtilities.invokeLater(() -> bidValue.setText(
						PriceFormats.formatForPrice(r.getStock(), r.getBidPrice()).format(r.getBidPrice())));
			}

			if (position != null && "LastTick!".equals(field) || "LastPrice".equals(field)) {
				updateOpenProfit(position, r);
			}

		}
	}

	/**
	 * Computes the profit from the given recap's last trade; with no position the amount stays 0.
	 */
	private void updateOpenProfit(Position2 pos, Recap r) {
		double ratio = 0;

		if (pos != null) {
			// Example: multiplier 10, last 105, average 100, qty 3 gives 150. The value is
			// formatted as an amount with two decimals.
			ratio = ContractMultiplier.getMultiplier(pos.getStock()) * (r.getLastTrade().getCours() - pos.getAveragePrice()) * pos.getQuantity();
		}
		// Tradability is checked again because this method runs from both refreshValues and
		// onRecapUpdate.
		boolean canTrade = false;
		if (BrokerRepository.getInstance().getBroker() != null && graphModel.getStock() != null) {
			canTrade = BrokerRepository.getInstance().getBroker().isTradable(graphModel.getStock());
		}

		if (!canTrade) {
			openProfitValue.setText("");
		} else if (pos != null) {
			openProfitValue.setText(PriceFormats.getPercentOneDecimal().format(ratio));
		} else {
			openProfitValue.setText(DASH);
		}

		// The colour follows the sign even when the text is blank: positive uses table.sensPlus,
		// negative uses table.sensMinus, and zero uses the default label colour.
		if (ratio > 0)
			openProfitValue.setForeground(ColorConfig.getColor("table.sensPlus"));
		else if (ratio < 0)
			openProfitValue.setForeground(ColorConfig.getColor("table.sensMinus"));
		else
			openProfitValue.setForeground(UIManager.getColor("Label.foreground"));
	}

	/**
	 * Holds two fixed 18-pixel buttons whose single listener picks the side from the event source.
	 */
	private class OrderButtonsPanel extends JPanel implements ActionListener {
		private JButton buyButton;
		private JButton sellButton;

		public OrderButtonsPanel() {
			setLayout(new MigLayout("ins 0"));
			setOpaque(false);

			buyButton = new JButton(Icons.listIcon.getIcon());
			buyButton.setBorder(new LineBorder(ColorPalette.getPositiveText()));
			buyButton.setToolTipText(Messages.getLocalizedString("tip.frmgraphe47"));
			buyButton.setFont(FontFactory.getButtonFont());
			buyButton.setMargin(new Insets(0, 0, 0, 0));
			buyButton.addActionListener(this);

			sellButton = new JButton(Icons.homeIcon.getIcon());
			sellButton.setBorder(new LineBorder(Color.RED.darker()));
			sellButton.setToolTipText(Messages.getLocalizedString("tip.frmgraphe48"));
			sellButton.setFont(FontFactory.getButtonFont());
			sellButton.setMargin(new Insets(0, 0, 0, 0));
			sellButton.addActionListener(this);

			add(buyButton, "height 18!, width 18!");
			add(sellButton, "height 18!, width 18!");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == buyButton) {
				placeOrder("BUY");
			} else if (e.getSource() == sellButton) {
				placeOrder("SELL");
			}
		}

		/**
		 * With no broker the enabled state is left unchanged; otherwise both buttons follow the
		 * stock's tradability.
		 */
		public void updateButtonsEnabled() {
			if (BrokerRepository.getInstance().getBroker() != null) {
				boolean canTrade = false;

				if (BrokerRepository.getInstance().getBroker() != null && graphModel.getStock() != null) {
					canTrade = BrokerRepository.getInstance().getBroker().isTradable(graphModel.getStock());
				}

				sellButton.setEnabled(canTrade);
				buyButton.setEnabled(canTrade);
			}
		}
	}

	/**
	 * Builds a DAY market order dated to the nearest trading day from now, choosing the action
	 * from the side and the cached quantity. With no position or zero quantity, BUY opens long and
	 * SELL opens short. When short, BUY closes the short and SELL opens short; when long, BUY
	 * opens long and SELL closes the long.
	 */
	private void placeOrder(String side) {
		Order2 newOrder = new Order2();
		newOrder.setStock(graphModel.getStock());

		if (position == null || position.getQuantity() == 0) {

			if ("BUY".equals(side)) {
				newOrder.setAction(OrderAction.OPEN_LONG);
			} else if ("SELL".equals(side)) {
				newOrder.setAction(OrderAction.OPEN_SHORT);
			}
		} else {

			if (position.getQuantity() < 0) {
				if ("BUY".equals(side)) {
					newOrder.setAction(OrderAction.CLOSE_SHORT);
					newOrder.setLimitPrice(Math.abs(position.getQuantity()));
				} else if ("SELL".equals(side)) {
					newOrder.setAction(OrderAction.OPEN_SHORT);
				}
			} else if (position.getQuantity() >= 0) {
				if ("BUY".equals(side)) {
					newOrder.setAction(OrderAction.OPEN_LONG);
				} else if ("SELL".equals(side)) {
					newOrder.setAction(OrderAction.CLOSE_LONG);
					newOrder.setLimitPrice(Math.abs(position.getQuantity()));
				}
			}
		}

		newOrder.setOrderType(OrderType2.MKT);
		newOrder.setStatus(OrderStatus2.INITIATED);
		newOrder.setTimeInForce(TimeInForce.DAY);
		newOrder.setDate(TradingCalendar.getNearestTradingDay(newOrder.getStock(), new Date()));

		// The order window is parented to the container that graphContext finds for this strip.
		Container c = graphContext.findContainer(this);

		AbstractOrderWindow dlg;
		// The last argument is isPlatform() when there is no position or when the side matches the
		// position, for example BUY while holding 5. Otherwise it is negated, for example SELL
		// while holding 5, and also for either side when a held position has quantity 0.
		if (position == null) {
			dlg = (AbstractOrderWindow) ContexteBourse.getComponentManager().getComponent("frame.broker.order", c,
					newOrder, PlatformInfo.isPlatform());
		} else {
			// The average fill price is preset from the position's opening price.
			newOrder.setAvgFillPrice(position.getOpeningPrice());
			if (("BUY".equals(side) && position.getQuantity() > 0) || ("SELL".equals(side) && position.getQuantity() < 0)) {
				dlg = (AbstractOrderWindow) ContexteBourse.getComponentManager().getComponent("frame.broker.order", c,
						newOrder, PlatformInfo.isPlatform());
			} else {
				dlg = (AbstractOrderWindow) ContexteBourse.getComponentManager().getComponent("frame.broker.order", c,
						newOrder, !PlatformInfo.isPlatform());
			}
		}

		dlg.show();
	}
}
