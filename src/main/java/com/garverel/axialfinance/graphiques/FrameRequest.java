package com.garverel.axialfinance.graphiques;

import com.garverel.stocksmanager.model.Stock;

/**
 * Demande d'ouverture, de fermeture ou de rafraîchissement d'une fenêtre de l'espace de travail,
 * envoyée par les menus et les fenêtres à l'écran graphique.
 */
public class FrameRequest extends GraphEvent {

	public FrameRequest(Object source, String name) {
		super(source, name);
	}

	public FrameRequest(Object source, String name, Stock stock) {
		super(source, name, stock);
	}

	public FrameRequest(Object source, Stock stock) {
		super(source, stock);
	}

	/** Demande adressée aux fenêtres liées par l'index (groupe ou conteneur) donné. */
	public FrameRequest(Object source, int index, Stock stock) {
		// No name is given; the index picks the linked group or container.
		super(source, null, stock, index, null);
	}

	/** Demande portant sur la fenêtre d'identifiant donné, d'un type donné par son code. */
	public FrameRequest(Object source, String name, int index) {
		// The index here is the identifier of the target frame.
		super(source, name, index);
	}

	/** Demande d'ouverture de la fenêtre décrite par sa configuration. */
	public FrameRequest(Object source, Stock stock, FrameModel frame) {
		// The index is 0; the frame configuration carries what to open.
		super(source, null, stock, 0, frame);
	}
}
