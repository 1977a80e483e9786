package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;

import java.awt.Color;
import java.util.Date;

/**
 * Niveau de support ou de résistance d'une valeur : son type (0 résistance, 1 support), son rang
 * (R1, R2, S1...), sa valeur et son point d'origine sur le graphe.
 */
public class ResSup {

	public static final int RESISTANCE = 0;
	public static final int SUPPORT = 1;

	private String stockId;
	private int type;
	private int rang;
	private int horizon;
	private double value;
	private int thick;
	private double width;
	private Date date;
	private double delta;
	private boolean important;
	private String texte;
	private boolean selected;

	/** Libellé court d'un niveau, par exemple "R2" ou "S1". */
	public static String getName(int type, int rang) {
		// Any type other than RESISTANCE gives "S", so type 2 with rang 3 is named "S3".
		return (type == RESISTANCE ? "R" : "S") + rang;
	}

	/**
	 * Abscisse du début du niveau : sa date d'origine, ou le bord gauche du graphe quand le niveau
	 * n'a pas d'origine (date nulle ou date 0 d'un niveau créé sans tracé).
	 */
	public static int getX0(ChartPanel chart, ResSup resSup) {
		// A negative time, before 1970, counts as a missing origin just like a null date.
		if (resSup.getDate() == null || resSup.getDate().getTime() <= 0L) {
			return 0;
		}
		// An origin left of the visible range maps to a negative x and is clamped to 0, the left
		// edge.
		return Math.max(0, PointMapper.toX(chart, resSup.getDate(), resSup.getDelta(), chart.getPeriodicite()));
	}

	public String getName() {
		return getName(type, rang);
	}

	public Color getColor() {
		// Only type 1 gets the primary color; resistances and any other type get the warning
		// color.
		return isSupport() ? GraphColorPalette.getPrimaryColor() : GraphColorPalette.getWarningColor();
	}

	public boolean isResistance() {
		return type == RESISTANCE;
	}

	public boolean isSupport() {
		return type == SUPPORT;
	}

	/** Un niveau sans valeur positive n'est pas renseigné. */
	public boolean isDefined() {
		// Zero and negative values both count as not set.
		return value > 0.0;
	}

	public String getStockId() {
		return stockId;
	}

	public void setStockId(String stockId) {
		this.stockId = stockId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getRang() {
		return rang;
	}

	public void setRang(int rang) {
		this.rang = rang;
	}

	public int getHorizon() {
		return horizon;
	}

	public void setHorizon(int horizon) {
		this.horizon = horizon;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setValue(Double value) {
		// A null value is stored as 0.0, which isDefined reports as not set.
		this.value = value != null ? value : 0.0;
	}

	public int getThick() {
		return thick;
	}

	public void setThick(int thick) {
		this.thick = thick;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public double getDelta() {
		return delta;
	}

	public void setDelta(double delta) {
		this.delta = delta;
	}

	public boolean isImportant() {
		return important;
	}

	public void setImportant(boolean important) {
		this.important = important;
	}

	public String getTexte() {
		return texte;
	}

	public void setTexte(String texte) {
		this.texte = texte;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
