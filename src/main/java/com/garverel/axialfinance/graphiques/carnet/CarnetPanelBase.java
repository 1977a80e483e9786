package com.garverel.axialfinance.graphiques.carnet;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.MainActionListener;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.StreamingEvent;

import javax.swing.JPanel;

import org.apache.commons.configuration.Configuration;

/**
 * Contenu d'une fenêtre de carnet d'ordres : il affiche le carnet de la valeur de sa fenêtre et se
 * redessine sur les évènements du flux temps réel.
 */
@SuppressWarnings("serial")
public abstract class CarnetPanelBase extends JPanel {

	/** La fenêtre qui porte le panneau. */
	protected OrderBookFrame orderBookFrame;
	/** Celui qui reçoit les actions de la barre du panneau (détacher la fenêtre...) : la fenêtre. */
	protected MainActionListener chart;
	/**
	 * Null until setStock. In DepthPanel, recap is whatever RecapRepository returns for the stock,
	 * and it may be null.
	 */
	protected Stock stock;
	protected Recap recap;
	/**
	 * Read once, when the panel is constructed.
	 */
	protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();

	/** Branche les écouteurs souris et taille, une fois le panneau placé dans sa fenêtre. */
	public abstract void initListeners();

	/** Affiche le carnet de la valeur. */
	public abstract void setStock(Stock stock);

	/** Un évènement du flux pour la valeur affichée. */
	public abstract void processEvent(StreamingEvent event);

	/** Les données de la valeur (ou les ordres du courtier) ont changé. */
	public abstract void onUpdate(Object source);

	/** Redessine le carnet. */
	public abstract void onUpdate();


	/**
	 * Null until a stock has been set.
	 */
	public Stock getStock() {
		return stock;
	}
}
