package com.garverel.axialfinance.graphiques.carnet;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.FrameType;

/**
 * Réglages d'un carnet d'ordres en tableau (fenêtre {@link DockableOrderBookFrame}).
 */
public class CarnetTradeFrame extends OrderBookSettings {

	/** Nombre de limites lues de chaque côté du carnet, faute de préférence "carnet.depth". */
	private static final int DEFAULT_DEPTH = 10;

	public CarnetTradeFrame() {
		// 300 x 260 is used only when no last size has been saved for CARNET_TRADE.
		super(FrameType.CARNET_TRADE, 300, 260);
	}

	/**
	 * Profondeur du carnet : le nombre de limites affichées de chaque côté, à l'achat et à la vente.
	 */
	public static int getBookDepth() {
		// Read on every call, so a changed preference changes the row count at the next table
		// refresh.
		return PreferencesStore.getInstance().getDataConfiguration().getInt("carnet.depth", DEFAULT_DEPTH);
	}
}
