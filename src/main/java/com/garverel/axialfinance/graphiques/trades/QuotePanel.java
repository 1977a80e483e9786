package com.garverel.axialfinance.graphiques.trades;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.MainActionListener;
import com.garverel.axialfinance.graphiques.SwitchFrameButton;
import com.garverel.axialfinance.graphiques.chart.GroupLinkButton;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import java.awt.BorderLayout;
import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

/**
 * Panel de cotation avec tte des informations du titre en cours. 
 * Contient un entte avec les informations lies au dernier cours et la liste des transactions.
 */
public class QuotePanel extends JPanel implements StreamingListener{
	/** Fentre qui contient*/
	private TradesPanel owner;
	/** Pour lies des commandes de cliques, par exemple pour le <i>switch</i> qui change de mode*/
	private MainActionListener listener;
	/** Entte avec informations lies au dernier cours et boutons*/
	private Header header;
	private TradeListPanel tradeList;
	/** Titre de rfrence pour l'affichage*/
	private Stock stock;
	/** Heure qui donne la "fraîcheur" dans l'entête */
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Preferences are read once when the panel is built.
	 */
	private Configuration config = PreferencesStore.getInstance().getDataConfiguration();

	/**
	 * Cration du panel. Pas de paramtrage tout de suite.
	 * @param owner Panel qui contient
	 */
	public QuotePanel(TradesPanel owner) {
		this.owner = owner;
		
		setLayout(new BorderLayout());
		
		header = new Header();
		// The trade list is created before applyFontRatio, which calls into it.
		tradeList = new TradeListPanel(owner);
		applyFontRatio(config.getFloat("font.ratio", 1f));
		add(header, BorderLayout.NORTH);
		add(tradeList, BorderLayout.CENTER);
		setHeaderVisible(owner.getFrameType().getBoolean("toolbar.onoff", true));
	}
	
	public void setListener(MainActionListener processor) {
		this.listener = processor;
	}

	
	/**
	 * Met en place le titre  manager dans le panel.
	 * @param stock Titre, cens avoir un ID diffrent de zro et  une instance du singleton <i>RecapRepository</i>
	 */
	public void setStock(Stock stock){
		this.stock = stock;
		// A stock with id 0 is stored but gets no recap and no history load.
		if (stock.getId() != 0L){
			Recap wr = RecapRepository.getInstance().getRecap(stock);
			header.update(wr);
			reloadTrades();
		}
	}

	/**
	 * Cest la fonction principale qui ragit aux nouveaux pavs (Last, Recap) et met  jour.
	 */
	@Override
	public void processEvent(StreamingEvent event) {
		// Events for any other stock, or arriving before a stock is set, are ignored.
		if (stock == null || stock.getId() != event.getStock().getId())
			return;
		// A recap event only refreshes the header. A LastTick event also adds the trade to the
		// list.
		if (event.isTopic("LastTick!") || event.isTopicRecap()){
			header.update(event.getRecap());
		}
		if (event.isTopic("LastTick!")){
			tradeList.addTrade(event.getTrade());
		}
	}
	/**
	 * Applique le ratio de taille de police à la table et à l'entête.
	 * @param ratio ratio de taille de police
	 */
	public void applyFontRatio(float ratio) {
		Font f = com.garverel.axialfinance.commons.display.FontFactory.scaleFont(ratio);
		int h = getFontMetrics(f).getHeight();
		// At ratio 1 the row gets one extra pixel beyond the font height.
		if (ratio == 1f)
			h++;
		tradeList.getTable().setRowHeight(h);
		tradeList.getTable().setFont(f);
		header.applyFont(f);
	}
	/**
	 * Chargement de l'historique de manire  ne pas bloquer.
	 */
	public void reloadTrades(){
		// History is loaded off the event thread so the UI does not block. The model is filled
		// from that thread.
		new Thread(() -> tradeList.loadTrades()).start();
	}
	/**
	 * Montre ou pas le header de recap/boutons.
	 */
	public void setHeaderVisible(boolean vis) {
		header.setVisible(vis);
	}

	/**
	 * Header d'affichage des informations sur la table
	 */
	private class Header extends JPanel {
		private JLabel timeLabel, priceLabel, changeLabel;
		private Header() {
			// The listener is passed as a supplier, so a listener set later through setListener is
			// still used.
			SwitchFrameButton btnSwitch = new SwitchFrameButton(owner.getFrameType(), ()->listener);
			GroupLinkButton btnLink = new GroupLinkButton(owner.getFrameType());
			
			JPanel pnl = new JPanel(new MigLayout("wrap 3, ins 0", "[center]2u[center]2u[center]", "[]0[]"));
			priceLabel = new JLabel();
			timeLabel = new JLabel();
			changeLabel = new JLabel();
			clearLabels();
			pnl.add(timeLabel);
			pnl.add(priceLabel);
			pnl.add(changeLabel);
			setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			setLayout(new MigLayout("wrap 4, ins 0", "[center]2[center]2u[center]2u[]"));
			
			add(btnLink);
			// The switch button is left out in docking mode and in a standalone trades window.
			if (!ContexteBourse.isDockingFrameMode() && !((TradeWindow) owner.getFrameType()).isStandalone())
				add(btnSwitch);
			add(pnl, "push");
			add(new JLabel(""), "push");
		}
		
		public void update(Recap wr) {
			if (wr != null){
				updatePrices(wr);
				updateTime(wr);
			}	
			else{
				// With no recap the labels are blanked with spaces, which keeps their width in the
				// layout.
				clearLabels();
			}
		}
		
		private void updatePrices(Recap wr) {
			priceLabel.setText(PriceFormats.formatForPrice(wr.getStock(), wr.getLastTrade().getCours()).format(wr.getLastTrade().getCours()));
			// A non-finite change shows as blank text. The sign test below still picks the colour.
			if (Double.isFinite(wr.getPcEcartClose()))
				changeLabel.setText(PriceFormats.getPercentTwoDecimals().format(wr.getPcEcartClose()));
			else
				changeLabel.setText("");
			if (wr.getPcEcartClose() > 0) {
				changeLabel.setForeground(com.garverel.axialfinance.commons.ColorConfig.getColor("table.sensPlus"));
				priceLabel.setForeground(com.garverel.axialfinance.commons.ColorConfig.getColor("table.sensPlus"));
			}
			else if (wr.getPcEcartClose() < 0) {
				changeLabel.setForeground(com.garverel.axialfinance.commons.ColorConfig.getColor("table.sensMinus"));
				priceLabel.setForeground(com.garverel.axialfinance.commons.ColorConfig.getColor("table.sensMinus"));
			}
			else {
				changeLabel.setForeground(UIManager.getColor("Label.foreground"));
				priceLabel.setForeground(UIManager.getColor("Label.foreground"));
			}
		}
		private void updateTime(Recap wr) {
			timeFormat.setTimeZone(com.garverel.axialfinance.commons.DateHelper.sessionTimeZone(wr.getStock()));
			timeLabel.setText(timeFormat.format(wr.getLastTrade().getDate()));
		}
		
		private void clearLabels() {
			timeLabel.setText("       ");
			priceLabel.setText("       ");
			changeLabel.setText("       ");
		}
		
		private void applyFont(Font f){
			priceLabel.setFont(f.deriveFont(Font.BOLD));
			timeLabel.setFont(f.deriveFont(Font.BOLD));
			changeLabel.setFont(f);
		}
	}

}
