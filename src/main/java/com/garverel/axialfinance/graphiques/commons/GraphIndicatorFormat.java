package com.garverel.axialfinance.graphiques.commons;

/**
 * Format de tracé d'un indicateur : emplacement (graphe principal ou graphe secondaire), échelle,
 * styles des courbes, niveaux et association avec un autre indicateur.
 */
public class GraphIndicatorFormat {

	/** Indicateur tracé sur le graphe principal, par-dessus les cours. */
	public static final int ALIGN_LEFT = 0;
	/** Indicateur tracé dans un graphe secondaire. */
	public static final int ALIGN_RIGHT = 1;
	/** Emplacement par défaut : un graphe secondaire. */
	public static final int DEFAULT_THICKNESS = ALIGN_RIGHT;

	/** Emplacement, ALIGN_LEFT ou ALIGN_RIGHT. */
	private int thickness = ALIGN_RIGHT;
	/** Type de valeurs de l'échelle : "double" ou "entier". */
	private String title = "double";
	/** Nombre d'intervalles de la graduation. */
	private int decimals = 5;
	private double factor;
	private double offset;
	/** Échelle en pourcentage. */
	private boolean visible;
	/** Échelle symétrique autour de zéro. */
	private boolean reversed;
	private LineStyle[] lineStyles = { new LineStyle() };
	private ChartLines panels = new ChartLines();
	private Association association = new Association();

	public GraphIndicatorFormat() {
	}

	/**
	 * The copy takes a fresh copy of the line styles but shares the same ChartLines instance as
	 * the source. It also keeps its own new Association from the field initializer instead of the
	 * source's.
	 */
	public GraphIndicatorFormat(GraphIndicatorFormat source) {
		this.thickness = source.thickness;
		this.title = source.title;
		this.decimals = source.decimals;
		this.factor = source.factor;
		this.offset = source.offset;
		this.visible = source.visible;
		this.reversed = source.reversed;
		this.lineStyles = source.lineStyles != null ? DashUtils.copyStyles(source.lineStyles) : null;
		// Since both formats hold one ChartLines object, changing the levels through either format
		// changes both.
		this.panels = source.panels;
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	/**
	 * getThickness, getAlignment and getFormat all read the same field, and setThickness and
	 * setAlignment both write it.
	 */
	public int getAlignment() {
		return thickness;
	}

	public void setAlignment(int alignment) {
		this.thickness = alignment;
	}

	public int getFormat() {
		return thickness;
	}

	/** 0 pour le graphe principal, 1 pour un graphe secondaire. */
	public int getPaneIndex() {
		// Every value other than ALIGN_LEFT maps to pane 1, including values outside the two
		// constants.
		return thickness == ALIGN_LEFT ? 0 : 1;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	/**
	 * Same field as getDecimals: the number of intervals of the graduation.
	 */
	public int getStepCount() {
		return decimals;
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	public double getOffset() {
		return offset;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * isPercent, isPercentage and getPrecision all return the field written by setVisible.
	 */
	public boolean isPercent() {
		return visible;
	}

	public boolean isPercentage() {
		return visible;
	}

	public boolean getPrecision() {
		return visible;
	}

	public boolean isReversed() {
		return reversed;
	}

	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	public LineStyle[] getLineStyles() {
		return lineStyles;
	}

	public void setLineStyles(LineStyle[] lineStyles) {
		this.lineStyles = lineStyles;
	}

	public LineStyle[] getStyles() {
		return lineStyles;
	}

	/** Le style de la première courbe. */
	public LineStyle getLineStyle() {
		// A null or empty array is replaced by a one-element array holding a default style, so
		// this getter can change lineStyles and never returns null.
		if (lineStyles == null || lineStyles.length == 0) {
			lineStyles = new LineStyle[] { new LineStyle() };
		}
		return lineStyles[0];
	}

	public LineStyle getMainStyle() {
		return getLineStyle();
	}

	public void setLineStyle(LineStyle style) {
		// Called for its side effect: slot 0 must exist before it is written.
		getLineStyle();
		lineStyles[0] = style;
	}

	public void setStyle(LineStyle style) {
		setLineStyle(style);
	}

	/** Les deux lignes de niveau de l'indicateur. */
	public ChartLines getLabelStyle() {
		return panels;
	}

	public void setLabelStyle(ChartLines lines) {
		this.panels = lines;
	}

	public void setPanels(ChartLines lines) {
		this.panels = lines;
	}

	public ChartLines getRange() {
		return panels;
	}

	public ChartLines getThresholds() {
		return panels;
	}

	public Association getAssociation() {
		return association;
	}

	/** Le nuage entre deux indicateurs associés. */
	public Association getMarker() {
		return association;
	}
}
