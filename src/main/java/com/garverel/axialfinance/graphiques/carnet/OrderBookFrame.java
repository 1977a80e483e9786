package com.garverel.axialfinance.graphiques.carnet;

import com.garverel.axialfinance.bourse.FontSizeNotifier;
import com.garverel.axialfinance.commons.display.LazyIcon;
import com.garverel.axialfinance.commons.display.StockDropListener;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.DetachableFrame;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeEvent;

import javax.swing.JDesktopPane;

/**
 * Fenêtre de carnet d'ordres de l'espace de travail : elle affiche le carnet d'une valeur, s'abonne
 * à son carnet sur le flux temps réel et suit les valeurs choisies dans les fenêtres de son groupe
 * de liaison.
 */
public abstract class OrderBookFrame extends BaseFrame implements StreamingListener {

	protected OrderBookSettings settings;
	protected CarnetPanelBase content;

	protected OrderBookFrame(JDesktopPane desktopPane, OrderBookSettings settings) {
		// No content exists yet; subclasses must call install right after this constructor.
		this.desktopPane = desktopPane;
		this.settings = settings;
	}

	/**
	 * Place le contenu dans sa fenêtre (sans bureau, le contenu reste hors de toute fenêtre) et
	 * branche la fenêtre au flux et aux changements de police.
	 */
	protected void install(CarnetPanelBase panel, LazyIcon icon) {
		content = panel;
		// The back references are set before the content is given to the holder and before
		// initListeners runs.
		content.orderBookFrame = this;
		content.chart = this;
		// Without a desktop, frameHolder stays null; onSelectionChanged checks for that.
		if (desktopPane != null) {
			frameHolder = new DetachableFrame(this, desktopPane);
			frameHolder.setFrameSettings(settings);
			frameHolder.setContentPanel(content);
			frameHolder.setFrameStyle(icon);
			frameHolder.restoreFrame(settings.getLocation(), settings.getSize());
		}
		content.initListeners();
		new DropTarget(content, new StockDropListener(this));
		// The frame is registered once per install; onClosed removes both of these listeners.
		StreamingDispatcher.getInstance().addEventListener(this);
		FontSizeNotifier.getInstance().addListener(this);
	}

	@Override
	public OrderBookSettings getSettings() {
		return settings;
	}

	@Override
	public OrderBookSettings getFrameType() {
		return settings;
	}

	public Stock getStock() {
		return stock;
	}

	@Override
	protected String getTitle() {
		return stock != null ? getBaseTitle() + " - " + stock.getName() : getBaseTitle();
	}

	/**
	 * Affiche le carnet de la valeur et s'abonne à son carnet sur le flux.
	 */
	public void setStock(Stock stock) {
		// A null stock is ignored, and the previous stock and its subscription are kept.
		if (stock == null) {
			return;
		}
		this.stock = stock;
		settings.setStock(stock);
		// The old value is always "", so the event fires even when the title has not changed.
		changeSupport.firePropertyChange(new PropertyChangeEvent(this, "frame.title", "", getTitle()));
		StreamingController.getInstance().subscribeCarnet(stock);
		content.setStock(stock);
	}

	/** Une valeur déposée sur la fenêtre : elle remplace la valeur affichée. */
	@Override
	public void onStockSelected(Stock stock) {
		onAddChart(new FrameRequest(this, stock));
	}

	@Override
	public void onAddChart(FrameRequest request) {
		if (request.getStock() == null) {
			return;
		}
		// The old carnet subscription is dropped here, because setStock only subscribes and never
		// unsubscribes.
		if (stock != null) {
			StreamingController.getInstance().unsubscribeCarnet(stock);
		}
		setStock(request.getStock());
	}

	@Override
	public void processEvent(StreamingEvent event) {
		// Events are matched by stock id; events for other stocks, or with no stock, are ignored.
		if (stock != null && event.getStock() != null && event.getStock().getId() == stock.getId()) {
			content.processEvent(event);
		}
	}

	/** Les données de la valeur ont changé (chargement, correction) : le carnet est redessiné. */
	@Override
	public void onStockUpdated(Stock updated) {
		if (stock != null && updated != null && updated.getId() == stock.getId()) {
			content.onUpdate(updated);
		}
	}

	/** Le courtier vient d'être connecté : ses ordres et positions sont redessinés. */
	public void onAttach() {
		content.onUpdate(this);
	}

	@Override
	public void onOpened() {
		if (stock != null) {
			// The carnet is subscribed again when the frame is reopened with a stock.
			StreamingController.getInstance().subscribeCarnet(stock);
		}
	}

	/** La fenêtre est fermée : elle quitte le flux et les changements de police. */
	@Override
	public void onClosed() {
		StreamingDispatcher.getInstance().removeEventListener(this);
		FontSizeNotifier.getInstance().removeListener(this);
	}

	@Override
	public void onSelectionChanged(boolean selected) {
		if (frameHolder != null && settings.isFloatable()) {
			// For a floatable frame, the host window is shown or hidden as the frame gains or
			// loses selection.
			frameHolder.getHostFrame().setVisible(selected);
		}
	}

	@Override
	public void setProgress(float ratio) {
		// The ratio is not used; any progress only triggers a redraw.
		content.onUpdate();
	}
}
