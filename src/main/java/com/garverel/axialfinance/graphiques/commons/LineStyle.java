package com.garverel.axialfinance.graphiques.commons;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Style de trait d'une courbe : nom, forme de tracé, couleur, épaisseur et pointillés.
 */
public class LineStyle {

	/** Trait plein : comparé par référence, il donne un trait sans pointillés. */
	public static final float[] DASH0 = { 10.0f, 0.0f };
	public static final float[] DASH1 = { 1.0f, 2.0f };
	public static final float[] DASH2 = { 2.0f, 2.0f };
	public static final float[] DASH3 = { 4.0f, 2.0f };
	public static final float[] DASH4 = { 6.0f, 3.0f };
	public static final float[] DASH5 = { 8.0f, 4.0f };
	public static final float[] DASH6 = { 4.0f, 2.0f, 1.0f, 2.0f };
	public static final float[] DASH7 = { 8.0f, 3.0f, 2.0f, 3.0f };
	public static final float[] DASH8 = { 10.0f, 4.0f, 2.0f, 4.0f, 2.0f, 4.0f };

	/** Les pointillés dans l'ordre de leur index persisté (voir DashUtils). */
	public static final float[][] DASH_STYLES = { DASH0, DASH1, DASH2, DASH3, DASH4, DASH5, DASH6, DASH7, DASH8 };

	/** Les épaisseurs proposées dans les menus. */
	public static final float[] THICKNESS = { 1.0f, 1.5f, 2.0f, 3.0f, 4.0f };

	private String name = "";
	private ChartType form = ChartType.LINE_UNI;
	private Color colorMono = Color.BLACK;
	private float thickness = 1.0f;
	/**
	 * The default dash is the DASH0 reference itself, which getStroke treats as a solid line.
	 */
	private float[] dash = DASH0;
	private boolean visible = true;
	private boolean hideable;
	/** Trait d'un Graphics2D sauvegardé, restitué tel quel par apply. */
	private Stroke savedStroke;

	public LineStyle() {
	}

	public LineStyle(LineStyle source) {
		this.name = source.name;
		this.form = source.form;
		this.colorMono = source.colorMono;
		this.thickness = source.thickness;
		// The dash array and the saved stroke are shared with the source, not copied.
		this.dash = source.dash;
		this.visible = source.visible;
		this.hideable = source.hideable;
		this.savedStroke = source.savedStroke;
	}

	/**
	 * Sauvegarde la couleur et le trait courants du contexte graphique, pour les rétablir ensuite
	 * par {@link #apply(Graphics2D)}.
	 */
	public LineStyle(Graphics2D g) {
		// Only color and stroke are read. Dash stays DASH0 and form stays LINE_UNI. Width is taken
		// only from a BasicStroke and otherwise stays 1.0.
		this.colorMono = g.getColor();
		this.savedStroke = g.getStroke();
		if (savedStroke instanceof BasicStroke) {
			this.thickness = ((BasicStroke) savedStroke).getLineWidth();
		}
	}

	public LineStyle(Color color, float thickness, float[] dash) {
		this.colorMono = color;
		this.thickness = thickness;
		// Null becomes DASH0 so the reference test in getStroke sees a solid line.
		this.dash = dash != null ? dash : DASH0;
	}

	public LineStyle(Color color, float thickness, int dashStyle) {
		this(color, thickness, DashUtils.dashForIndex(dashStyle));
	}

	public LineStyle(ChartType form, Color color, float thickness, float[] dash) {
		this(color, thickness, dash);
		this.form = form;
	}

	public LineStyle(String name, ChartType form, Color color, float thickness, float[] dash) {
		this(form, color, thickness, dash);
		this.name = name;
	}

	/**
	 * @param hideable la courbe peut être masquée par l'utilisateur (case à cocher dans les
	 *                 réglages de style)
	 */
	public LineStyle(String name, ChartType form, Color color, float thickness, float[] dash, boolean hideable) {
		this(name, form, color, thickness, dash);
		this.hideable = hideable;
	}

	public LineStyle(String name, ChartType form, Color color, float thickness, float[] dash, boolean hideable, boolean visible) {
		this(name, form, color, thickness, dash, hideable);
		this.visible = visible;
	}

	/**
	 * Applique la couleur et le trait au contexte graphique.
	 */
	public void apply(Graphics2D g) {
		// A null color leaves the context's current color unchanged.
		if (colorMono != null) {
			g.setColor(colorMono);
		}
		g.setStroke(getStroke());
	}

	public Stroke getStroke() {
		// The saved stroke wins over thickness and dash until setThickness or setDash clears it.
		if (savedStroke != null) {
			return savedStroke;
		}
		// A zero or negative thickness is drawn 1 px wide.
		float width = thickness > 0 ? thickness : 1.0f;
		// This is a reference test. An array equal to DASH0 but distinct from it takes the dashed
		// branch, with butt caps and miter joins.
		if (dash == null || dash == DASH0) {
			return new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		}
		return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ChartType getForm() {
		return form;
	}

	public void setForm(ChartType form) {
		this.form = form;
	}

	public void setForm(int code) {
		this.form = ChartType.fromCode(code);
	}

	/**
	 * Ordre de tracé : les surfaces (bandes, montagnes, histogrammes) passent avant les traits,
	 * qui restent ainsi visibles par-dessus.
	 */
	public int getOrder() {
		// A null form ranks with lines. Tests run in this order, so a form that reports several
		// kinds gets the first match.
		if (form == null) {
			return 0;
		} else if (form.isBand()) {
			return 3;
		} else if (form.isMountain()) {
			return 2;
		} else if (form.isHisto()) {
			return 1;
		}
		return 0;
	}

	public Color getColorMono() {
		return colorMono;
	}

	public void setColorMono(Color colorMono) {
		this.colorMono = colorMono;
	}

	public int getColorRGB() {
		// A null color reads back as opaque black.
		return colorMono != null ? colorMono.getRGB() : Color.BLACK.getRGB();
	}

	public void setColorRGB(int rgb) {
		// The one-argument Color constructor ignores the alpha bits, so the color is always
		// opaque.
		this.colorMono = new Color(rgb);
	}

	public float getThickness() {
		return thickness;
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
		this.savedStroke = null;
	}

	public float[] getDash() {
		return dash;
	}

	public void setDash(float[] dash) {
		this.dash = dash != null ? dash : DASH0;
		this.savedStroke = null;
	}

	/** Index du pointillé dans {@link #DASH_STYLES}. */
	public int getDashStyle() {
		return DashUtils.indexOfDash(dash);
	}

	public void setDashStyle(int index) {
		setDash(DashUtils.dashForIndex(index));
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isHideable() {
		return hideable;
	}
}
