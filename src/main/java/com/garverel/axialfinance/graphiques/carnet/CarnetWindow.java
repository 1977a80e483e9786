package com.garverel.axialfinance.graphiques.carnet;

import com.garverel.axialfinance.commons.display.Icons;

import javax.swing.JDesktopPane;

/**
 * Carnet d'ordres en histogramme : une échelle de prix au pas de cotation de la valeur, le volume
 * de chaque limite en barre, les ordres et la position du courtier sur l'échelle, et la saisie
 * d'ordres d'un clic (panneau {@link OrderBookPanel3}).
 */
public class CarnetWindow extends OrderBookFrame {

	public CarnetWindow(JDesktopPane desktopPane, OrderBookSettings settings) {
		// Without settings, a histogram settings object is created, with a random default location
		// and the last saved size.
		super(desktopPane, settings != null ? settings : new HistogramOrderBookSettings());
		// install needs the settings that the super constructor has already stored.
		install(new OrderBookPanel3(this), Icons.orderbookIcon);
	}
}
