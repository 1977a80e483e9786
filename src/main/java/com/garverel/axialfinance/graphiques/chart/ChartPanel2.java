/*
 * Assembles a chart view from several parts: a header with the menu and toolbar, a position strip,
 * a MigLayout row holding the order overlay, a hidden order-book panel and the price axis, and a
 * bottom strip with scroll and zoom controls. initGraph must run first, because it creates the
 * subpanels that every other method dereferences. Showing the order-book panel turns on
 * auto-scroll, subscribes the settings' stock to the streaming book and starts the panel's timer.
 * Hiding it reverses those steps and also saves the stock's current recap through CarnetDao, so
 * the two calls are meant to alternate.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.persistence.CarnetDao;
import com.garverel.commun.ui.listeners.ComponentResizeListener;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ChartPanel2 extends AbstractGraphPanel {

	protected OrderBookPanel detailPanel;
	protected StockPositionPanel positionPanel;

	@Override
	public void initGraph(BaseChartPanel graphContext) {
		this.graph = graphContext;
		graphSettings = graphContext.getSettings();
		setLayout(new BorderLayout());

		infoPanel = new DisplayMenu(graphContext);

		// The toolbar is looked up by key and cast, so a component of another type registered
		// under that key fails with ClassCastException.
		sidePanel = (GraphToolBar) ContexteBourse.getComponentManager().getComponent("panel.iconesframegraphe");

		sidePanel.init(graphContext);

		rightPanel = createHeader(infoPanel);

		topPanel = new JPanel(new BorderLayout());
		topPanel.add(rightPanel, BorderLayout.WEST);
		topPanel.add(sidePanel, BorderLayout.EAST);

		// The flag is read once here, and nothing in this class adds the header later if
		// isShowLabels changes.
		if (graphSettings.isShowLabels()) {
			add(topPanel, BorderLayout.NORTH);
		}

		// With hidemode 1 an invisible component gets zero size, so the hidden order-book panel
		// takes no width.
		MigLayout mainLayout = new MigLayout("ins 0, gap 0, fill, hidemode 1");
		mainPanel = new JPanel(mainLayout);
		mainPanel.setBackground(Color.WHITE);

		positionPanel = new StockPositionPanel(graphContext);
		positionPanel.refreshValues();
		positionPanel.setVisible(graphSettings.isGridVisible());
		positionPanel.unregisterListener();

		painter = new OrderOverlayPanel(graphContext);

		painter.setTheme(theme);

		detailPanel = new OrderBookPanel(graphContext);
		detailPanel.setVisible(false);

		ruler = new PriceAxisPanel(graphSettings, graphContext);

		// The overlay grows and pushes to take the spare width. When the book is shown it asks for
		// 20% of the row, for example about 200 px of a 1000 px row, with the axis at the right.
		mainPanel.add(painter, "grow, push");
		mainPanel.add(detailPanel, "grow, width 20%");

		mainPanel.add(ruler, "grow");

		JPanel upperPanel = new JPanel(new BorderLayout());

		upperPanel.add(BorderLayout.NORTH, positionPanel);

		upperPanel.add(BorderLayout.CENTER, mainPanel);

		add(upperPanel, BorderLayout.CENTER);

		JPanel scrollPanel = createCenterPanel();

		bottomPanel = new JPanel(new BorderLayout());

		bottomPanel.add(scrollPanel, BorderLayout.CENTER);

		bottomPanel.add(createZoomPanel(), BorderLayout.EAST);

		// The scroll and zoom strip appears only when isShowGrid is true at build time.
		if (graphSettings.isShowGrid()) {
			add(bottomPanel, BorderLayout.SOUTH);
		}

		updateZoomButtons();
		infoPanel.refreshMenu();
		refreshLayout();
		this.addComponentListener(this);
	}

	public StockPositionPanel getPositionPanel() {
		return positionPanel;
	}

	@Override
	public void refreshPosition() {
		positionPanel.refreshValues();
	}

	@Override
	public void resetZoom() {
		this.ruler.refresh();
		this.painter.clear();
		// Fonts are rebuilt here because they derive from the settings' font ratio.
		positionPanel.updateFonts();
		repaintAsync(RedrawMode.NONE);
	}

	@Override
	public void refreshLayout() {
		// This runs later on the event thread. The strip's visibility is re-read from
		// isGridVisible on each call, and the row is revalidated before the repaint so the new
		// sizes are used.
		SwingUtilities.invokeLater(() -> {
			positionPanel.setVisible(graphSettings.isGridVisible());
			mainPanel.validate();
			repaintAsync(RedrawMode.NONE);
		});
	}


	@Override
	public void unregisterListeners() {
		positionPanel.unregisterListener();
	}

	@Override
	public void clearPosition() {
		positionPanel.clearValues();
	}

	public void onRecapUpdate(Recap r, String field) {
		positionPanel.onRecapUpdate(r, field);
	}


	@Override
	public void showDetailPanel() {
		graphSettings.setAutoScroll(true);
		StreamingController.getInstance().subscribeCarnet(graphSettings.getStock());
		detailPanel.setVisible(true);
		detailPanel.startTimer();
		repaintAsync(RedrawMode.NONE);
		// Resizing the book panel triggers a chart repaint.
		detailPanel.addComponentListener(new ComponentResizeListener(e -> repaintAsync(RedrawMode.NONE)));
	}


	@Override
	public void hideDetailPanel() {
		graphSettings.setAutoScroll(false);
		StreamingController.getInstance().unsubscribeCarnet(graphSettings.getStock());
		new CarnetDao().saveCarnet(RecapRepository.getInstance().getRecap(graphSettings.getStock()));
		detailPanel.setVisible(false);
		detailPanel.stopTimer();
	}

	public void onObjectChanged(Object obj) {
	
	}

	@Override
	protected void onIndexChanged(int newIndex) {

		super.onIndexChanged(newIndex);

		// Book redraws on an index change happen only while auto-scroll is on, which
		// showDetailPanel sets and hideDetailPanel clears.
		if (painter != null && graphSettings.isAutoScroll()) {
			detailPanel.requestRedraw();
		}
	}

	@Override
	public JPanel getDetailPanel() {
		return detailPanel;
	}

	@Override
	public void onFocusChange(boolean hasFocus, int y) {
		// The null check covers calls made before initGraph has created the book panel.
		if (detailPanel != null) {
			detailPanel.showCursorLine(hasFocus, y);
		}
	}

}
