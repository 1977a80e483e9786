package com.garverel.axialfinance.graphiques.trades;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ComponentMoveListener;
import com.garverel.commun.ui.listeners.ComponentResizeListener;
import com.garverel.commun.ui.listeners.WindowCloseListener2;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;

import org.apache.commons.configuration.Configuration;

/**
 * A standalone window showing the trades of one stock, whose size and position are kept in the
 * preferences.
 */
public   class TradesWindow extends JFrame 
{
private TradesPanel panel;
private Configuration settings = PreferencesStore.getInstance().getDataConfiguration();

public TradesWindow(Stock stock) {
	
	Icons.applyIcon(this, Icons.tradesIcon);
	
	this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	this.setTitle(stock.getName());
	TradeWindow model = new TradeWindow();
	model.setStandalone(true);
    // A null desktop means the panel creates no frame holder; the window shows the panel's canvas,
    // which setStock has already set to the stock.
    panel = new TradesPanel(null, model);
    panel.setStock(stock);
	this.getContentPane().setLayout(new BorderLayout());
	this.getContentPane().add(panel.getContentComponent(), BorderLayout.CENTER);
}

public void restoreAndShow(Component fenetreOwner)
{

	// These defaults (300x400 at 250,300) apply only when nothing has been stored yet; the
	// listeners below keep the stored values current.
	this.setSize(settings.getInt("frm.trades.w",300), settings.getInt("frm.trades.h",400));
	this.setLocation(settings.getInt("frm.trades.x0",250), settings.getInt("frm.trades.y0",300));
   	// Restored coordinates can be off the current screen, for example after a monitor is removed,
   	// so the window is brought back into view.
   	WindowPlacement.ensureVisibleOnScreen(this);
   
	this.setVisible(true);
	// listeners de redimmensionement et de la position

	this.addComponentListener(new ComponentResizeListener((event) -> {
		settings.setProperty("frm.trades.w", this.getWidth());
		settings.setProperty("frm.trades.h", this.getHeight());
		settings.setProperty("frm.trades.x0", this.getX());
		settings.setProperty("frm.trades.y0", this.getY());
	}));
	this.addComponentListener(new ComponentMoveListener((event) -> {

		settings.setProperty("frm.trades.x0", this.getX());
		settings.setProperty("frm.trades.y0", this.getY());
	}));

	this.addWindowListener(new WindowCloseListener2((event) -> {
		// Closing releases the stock subscription and the panel's listeners, as a closed frame does.
		panel.fireFrameClosed(new FrameRequest(panel, "closeframe"));
	}));

}
	
}
