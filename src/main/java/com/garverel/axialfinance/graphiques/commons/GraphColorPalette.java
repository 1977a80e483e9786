package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.configuration.DataConfiguration;

/**
 * Couleurs des graphes. Les couleurs générales sont lues dans les préférences (#RRGGBB) sous
 * leur clé ; un graphe peut les remplacer par ses propres réglages, sous la même clé. Les couleurs
 * dites adaptatives changent selon que le fond du graphe est clair ou foncé.
 */
public final class GraphColorPalette {

	public static final String BACKGROUND = "colfondgraph";
	public static final String PANEL = "colpanelgraph";
	public static final String HORIZ_SCALE = "colechhoriz";
	public static final String LEGEND = "collegend";
	public static final String QUAD_HORIZ = "colquadhoriz";
	public static final String QUAD_VERT_LT = "colquadvertlt";
	public static final String QUAD_VERT_MT = "colquadvertmt";
	public static final String QUAD_VERT_ST = "colquadvertst";
	public static final String MIRE = "colmire";
	public static final String INTRA_CLOSE = "colintraclose";

	/**
	 * Defaults for the known keys. getColor falls back to black for any other key.
	 */
	private static final Map<String, Color> DEFAULTS = new HashMap<String, Color>();

	static {
		DEFAULTS.put(BACKGROUND, Color.WHITE);
		DEFAULTS.put(PANEL, new Color(238, 238, 238));
		DEFAULTS.put(HORIZ_SCALE, new Color(64, 64, 64));
		DEFAULTS.put(LEGEND, Color.BLACK);
		DEFAULTS.put(QUAD_HORIZ, new Color(210, 210, 210));
		DEFAULTS.put(QUAD_VERT_LT, new Color(190, 190, 190));
		DEFAULTS.put(QUAD_VERT_MT, new Color(215, 215, 215));
		DEFAULTS.put(QUAD_VERT_ST, new Color(235, 235, 235));
		DEFAULTS.put(MIRE, Color.GRAY);
		DEFAULTS.put(INTRA_CLOSE, new Color(230, 120, 0));
	}

	private GraphColorPalette() {
	}

	private static DataConfiguration config() {
		return PreferencesStore.getInstance().getDataConfiguration();
	}

	/** Couleur générale de la clé. */
	public static Color getColor(String key) {
		// The preference overrides the default. Without a configuration, the default is returned.
		Color color = DEFAULTS.getOrDefault(key, Color.BLACK);
		DataConfiguration conf = config();
		return conf != null ? conf.getColor(key, color) : color;
	}

	/** Enregistre la couleur générale de la clé. */
	public static void setColor(String key, Color color) {
		DataConfiguration conf = config();
		if (conf != null) {
			// Without a configuration, the color is not saved.
			conf.setProperty(key, toHex(color));
		}
	}

	/** Couleur de la clé pour un graphe : son réglage propre, sinon la couleur générale. */
	public static Color getColor(ChartPanel chart, String key) {
		// A null chart skips straight to the general color.
		String own = chart != null ? chart.getStringSetting(key) : null;
		if (own != null) {
			try {
				// Color.decode reads "#1e90ff" as (30, 144, 255). A text it cannot read falls
				// through to the general color.
				return Color.decode(own);
			} catch (NumberFormatException e) {
				// réglage illisible : la couleur générale s'applique
			}
		}
		return getColor(key);
	}

	/** Enregistre la couleur de la clé pour le graphe seul. */
	public static void setColor(ChartPanel chart, String key, Color color) {
		// Unlike the getter, this dereferences the chart, so it must not be null.
		chart.setStringSetting(key, toHex(color));
	}

	private static boolean isSelected(ChartPanel chart, String key, boolean defaultValue) {
		// This also dereferences the chart, so every is...Selected and is...Dashed method needs a
		// non-null chart.
		return chart.getBooleanSetting(key, defaultValue);
	}

	public static String toHex(Color color) {
		// Alpha is dropped and the digits are lowercase: (255, 128, 0) gives "#ff8000".
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}

	private static boolean isDark(Color color) {
		// luminance perçue sous la moitié de l'échelle
		return 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue() < 128;
	}

	public static boolean isBackgroundDark(ChartPanel chart) {
		return isDark(getBackgroundColor(chart));
	}

	private static boolean isDefaultBackgroundDark() {
		// Reads only the general background. The methods built on it ignore a graph's own
		// background.
		return isDark(getColor(BACKGROUND));
	}

	public static Color getBackgroundColor(ChartPanel chart) {
		return getColor(chart, BACKGROUND);
	}

	public static Color getPanelColor(ChartPanel chart) {
		return getColor(chart, PANEL);
	}

	public static Color getHorizScaleColor(ChartPanel chart) {
		return getColor(chart, HORIZ_SCALE);
	}

	public static Color getLegendColor(ChartPanel chart) {
		return getColor(chart, LEGEND);
	}

	public static boolean isLegendSelected(ChartPanel chart) {
		return isSelected(chart, "legend.onoff", true);
	}

	public static Color getQuadHorizColor(ChartPanel chart) {
		return getColor(chart, QUAD_HORIZ);
	}

	public static Color getQuadVertLtColor(ChartPanel chart) {
		return getColor(chart, QUAD_VERT_LT);
	}

	public static Color getQuadVertMtColor(ChartPanel chart) {
		return getColor(chart, QUAD_VERT_MT);
	}

	public static Color getQuadVertStColor(ChartPanel chart) {
		return getColor(chart, QUAD_VERT_ST);
	}

	public static boolean isQuadHorizSelected(ChartPanel chart) {
		return isSelected(chart, "quad.horiz.onoff", true);
	}

	public static boolean isQuadVertLtSelected(ChartPanel chart) {
		return isSelected(chart, "quad.vert.lt.onoff", true);
	}

	public static boolean isQuadVertMtSelected(ChartPanel chart) {
		return isSelected(chart, "quad.vert.mt.onoff", true);
	}

	public static boolean isQuadVertStSelected(ChartPanel chart) {
		// The short-term vertical grid is the only grid off by default.
		return isSelected(chart, "quad.vert.st.onoff", false);
	}

	public static boolean isQuadHorizDashed(ChartPanel chart) {
		return isSelected(chart, "quad.horiz.dash", true);
	}

	public static boolean isQuadVertLtDashed(ChartPanel chart) {
		// The long-term vertical grid is the only one drawn solid by default.
		return isSelected(chart, "quad.vert.lt.dash", false);
	}

	public static boolean isQuadVertMtDashed(ChartPanel chart) {
		return isSelected(chart, "quad.vert.mt.dash", true);
	}

	public static boolean isQuadVertStDashed(ChartPanel chart) {
		return isSelected(chart, "quad.vert.st.dash", true);
	}

	/** Couleur du réticule. */
	public static Color getMireColor(ChartPanel chart) {
		return getColor(chart, MIRE);
	}

	/** Ligne de la clôture de la veille en intraday. */
	public static Color getIntraCloseColor(ChartPanel chart) {
		return getColor(chart, INTRA_CLOSE);
	}

	public static boolean isIntraCloseSelected(ChartPanel chart) {
		return isSelected(chart, "intra.close.onoff", true);
	}

	/** Couleur qui ressort sur le fond du graphe : blanc sur fond foncé, noir sinon. */
	public static Color getContrastColorFor(ChartPanel chart) {
		return isBackgroundDark(chart) ? Color.WHITE : Color.BLACK;
	}

	public static Color getArrowColor(ChartPanel chart) {
		// Yellow on a dark background and dark blue on a light one.
		return isBackgroundDark(chart) ? new Color(255, 220, 0) : new Color(0, 0, 160);
	}

	/** Couleur des hausses adaptée au fond du graphe. */
	public static Color getAdaptiveColorFor(ChartPanel chart) {
		return isBackgroundDark(chart) ? new Color(80, 220, 80) : new Color(0, 140, 0);
	}

	/** Couleur des hausses adaptée au fond général des graphes. */
	public static Color getAdaptiveColor() {
		return isDefaultBackgroundDark() ? new Color(80, 220, 80) : new Color(0, 140, 0);
	}

	/** Couleur des baisses. */
	public static Color getAlertColor() {
		// Depends on the general background, not on any graph's own setting.
		return isDefaultBackgroundDark() ? new Color(255, 90, 90) : new Color(210, 0, 0);
	}

	/** Couleur par défaut d'une courbe, contrastée avec le fond général. */
	public static Color getDefaultContrastColor() {
		return isDefaultBackgroundDark() ? Color.WHITE : Color.BLACK;
	}

	/** Couleur par défaut d'un tracé selon que le fond est foncé ou non. */
	public static Color parseColor(boolean darkBackground) {
		return darkBackground ? Color.WHITE : Color.BLACK;
	}

	public static Color getContrastColor() {
		return getDefaultContrastColor();
	}

	/** Texte des valeurs positives. */
	public static Color getAdaptiveTextColor() {
		return isDefaultBackgroundDark() ? new Color(100, 220, 100) : new Color(0, 128, 0);
	}

	public static Color getDangerColor() {
		// Same value as getSecondaryColor.
		return new Color(200, 0, 0);
	}

	/** Couleur des résistances. */
	public static Color getWarningColor() {
		// Same value as the INTRA_CLOSE default.
		return new Color(230, 120, 0);
	}

	/** Couleur des supports. */
	public static Color getPrimaryColor() {
		return new Color(0, 90, 200);
	}

	public static Color getAccentColor() {
		return new Color(160, 0, 160);
	}

	/** Couleur des alertes de support. */
	public static Color getTertiaryColor() {
		return new Color(0, 150, 0);
	}

	/** Couleur des alertes de résistance. */
	public static Color getSecondaryColor() {
		return new Color(200, 0, 0);
	}
}
