package com.garverel.commun.ui.renderer;

import com.garverel.axialfinance.commons.display.ColorPalette;

import java.awt.Color;
import java.util.function.Function;

/**
 * Fonction de calcul de couleur de cellule dépendances d'un seuil (utilisée par {@link RendererBuilder})
 * 
 * @param <E>
 *            Type des items à considérer
 */
public class ThresholdColor<E> implements Function<CellContext<E>, Color> {

	/** Seuil après lequel la couleur change */
	private final double threshold;

	/** Couleur des nombres positifs et trop négatifs */
	private final Color positiveColor, negativeColor;

	/** Couleur simple positive */
	public ThresholdColor() {
		// A threshold of 0 colours any strictly positive or negative value.
		this(0);
	}

	/**
	 * Direction sur un seuil avec couleurs par défaut
	 * 
	 * @param threshold
	 *            Seuil de passage en positif/négatif
	 */
	public ThresholdColor(double threshold) {
		this(threshold, ColorPalette.getPositiveText(), Color.RED);
	}

	/**
	 * Positionnement de tous les paramètres de détection de seuil
	 * 
	 * @param threshold
	 *            Seuil de détection
	 * @param positiveColor
	 *            Couleur du positif (après ce seuil)
	 * @param negativeColor
	 *            Couleur du négatif (avant - seuil)
	 */
	public ThresholdColor(double threshold, Color positiveColor, Color negativeColor) {
		this.threshold = threshold;
		this.positiveColor = positiveColor;
		this.negativeColor = negativeColor;
	}

	@Override
	public Color apply(CellContext cell) {
		// Values are assumed to be Numbers; null means no colour change.
		Number number = (Number) cell.value;
		if (number == null)
			return null;
		// Strict comparisons: with threshold 2, the values 2 and -2 stay uncoloured, and 2.5 is
		// positive.
		if (number.doubleValue() > threshold)
			return positiveColor;
		if (number.doubleValue() < -threshold)
			return negativeColor;
		// Null lets the renderer keep its existing foreground colour.
		return null;
	}
}
