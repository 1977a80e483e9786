package com.garverel.axialfinance.graphiques.carnet;

import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameType;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.AffineTransform;

/**
 * Réglages d'une fenêtre de carnet d'ordres : la valeur affichée, la place de la fenêtre, l'affichage
 * de sa barre d'outils et de la saisie d'ordres. Les réglages propres sont gardés dans les paramètres
 * de la frame (table CONFIG_FRAME_PARAM).
 */
public class OrderBookSettings extends FrameModel {

	private static final String MENU_KEY = "toolbar.onoff";
	private static final String ORDER_ENTRY_KEY = "carnet.order.entry";

	/**
	 * La taille par défaut est la dernière taille enregistrée pour ce type de fenêtre.
	 */
	public OrderBookSettings(FrameType type, int width, int height) {
		setType(type);
		// Math.random() - 0.5 lies in [-0.5, 0.5), so the offset is from -25 to 24. Example: 0.9
		// gives 20 and the location (270, 170). The same offset moves x and y, so new windows
		// shift along a diagonal.
		int offset = (int) Math.floor(50.0 * (Math.random() - 0.5));
		location = new Point(250 + offset, 150 + offset);
		// The saved size is keyed by type code; width and height are used only when nothing has
		// been saved.
		size = new Dimension(config.getInt("last.dim.w." + type.getCode(), width),
				config.getInt("last.dim.h." + type.getCode(), height));
	}

	/** Barre d'outils de la fenêtre affichée (affichée par défaut). */
	public boolean isMenuOn() {
		return getBooleanSetting(MENU_KEY, true);
	}

	/** Saisie d'ordres sur le carnet affichée. */
	public boolean isOrderEntryVisible() {
		return getBooleanSetting(ORDER_ENTRY_KEY, false);
	}

	public void setOrderEntryVisible(boolean visible) {
		setBooleanSetting(ORDER_ENTRY_KEY, visible);
	}

	/** L'échelle d'affichage (écrans haute densité) appliquée aux dessins du carnet. */
	public AffineTransform getScaleTransform() {
		// This never returns null; without a transform, identity is returned, which means no
		// scaling.
		return transform != null ? transform : new AffineTransform();
	}
}
