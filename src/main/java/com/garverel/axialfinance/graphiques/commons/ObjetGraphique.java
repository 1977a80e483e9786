package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.icons.PencilIcon;
import com.garverel.axialfinance.graphiques.chart.ChartType;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;

/**
 * Objet dessiné sur un graphe (droite, canal, Fibonacci, niveau...) : son type, ses points
 * d'ancrage, son style, son plan d'affichage et ses alertes.
 */
public class ObjetGraphique {

	private int id;
	private final int type;
	private Stock stock;
	/** Plan de l'objet : 0 pour tous les plans, 1 à 6 pour un plan donné. */
	private int horizon;
	/** Code du graphe où l'objet est tracé : le type du graphe principal ou un code d'indicateur. */
	private String codeIndic = ChartType.BASIC.name();
	private boolean log;
	private String libelle = "";
	private LineStyle style = new LineStyle();
	private int fontStyle;
	private String fontFamily;
	private Periodicite periodicite = Periodicite.DAILY;
	/** Alerte sur clôture : 0 sans alerte, 1 support, 2 résistance, 3 entrée, 4 sortie. */
	private int alertDaily;
	/** Alerte temps réel, négative sans alerte. */
	private int alertRealTime = -1;
	private boolean locked;
	/**
	 * getPoints returns this list itself, so callers adding to it change the object.
	 */
	private List<PointObjet> points = new ArrayList<PointObjet>();

	public ObjetGraphique(int type) {
		this.type = type;
	}

	/**
	 * Nombre de points qui définissent un objet de ce type.
	 */
	public static int getNbPoints(int type) {
		// The listed types take 1 or 3 points. Every other type, including unknown codes, takes 2.
		switch (type) {
			case 12:
			case 13:
			case 33:
			case 51:
				return 1;
			case 11:
			case 17:
			case 19:
			case 20:
			case 23:
			case 171:
				return 3;
			default:
				return 2;
		}
	}

	/**
	 * Libellé du type d'objet, en minuscules pour être cité dans une phrase.
	 */
	public static String getTitre(int type) {
		return getTitre(type, false);
	}

	/**
	 * @param capitalized libellé commençant par une majuscule, pour un menu
	 */
	public static String getTitre(int type, boolean capitalized) {
		String titre = Messages.getLocalizedString("objet.graph." + type);
		// An empty title is returned unchanged, because substring(0, 1) would throw on it.
		if (titre.isEmpty()) {
			return titre;
		}
		String first = titre.substring(0, 1);
		// Only the first character changes case, with Locale.ROOT so the result does not depend on
		// the default locale.
		return (capitalized ? first.toUpperCase(Locale.ROOT) : first.toLowerCase(Locale.ROOT)) + titre.substring(1);
	}

	public static Icon getIconObjet(int type) {
		return new PencilIcon(16, 16, isTypeFibonacci(type) ? ColorPalette.getButtonIconColor().darker() : ColorPalette.getButtonIconColor());
	}

	private static boolean isTypeFibonacci(int type) {
		// Types 21 to 26 inclusive. Their pencil icon is drawn darker.
		return type >= 21 && type <= 26;
	}

	public int getNbPoints() {
		return getNbPoints(type);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public boolean isTypeFibonacci() {
		return isTypeFibonacci(type);
	}

	/** Niveau horizontal (ligne de prix, éventuellement porteuse d'une alerte). */
	public boolean isTypeNiveau() {
		return type == 13 || type == 33;
	}

	/** Types surveillés par les alertes sur objets graphiques. */
	public boolean isAlertable() {
		// Type 33 is absent even though isTypeNiveau includes it.
		return type == 11 || type == 13 || type == 14 || type == 18 || type == 19 || type == 20;
	}

	public boolean isAlertActive() {
		// Only the closing alert counts. alertRealTime is not consulted.
		return alertDaily != 0;
	}

	/** Les lignes d'alerte temps réel (type 33) appartiennent à leur alerte et ne se dupliquent pas. */
	public boolean isCopyable() {
		return type != 33;
	}

	public Stock getStock() {
		return stock;
	}

	public void setStock(Stock stock) {
		this.stock = stock;
	}

	public int getHorizon() {
		return horizon;
	}

	public void setHorizon(int horizon) {
		this.horizon = horizon;
	}

	/**
	 * Indique si l'objet s'affiche quand le graphe montre le plan donné : le plan 0 montre tous
	 * les objets, un plan négatif aucun, et un objet du plan 0 est de tous les plans.
	 */
	public boolean isHorizon(int shownPlane) {
		// This test must stay first: a negative plane hides even objects of plane 0.
		if (shownPlane < 0) {
			return false;
		}
		return shownPlane == 0 || horizon == 0 || horizon == shownPlane;
	}

	public String getCodeIndic() {
		return codeIndic;
	}

	public void setCodeIndic(String codeIndic) {
		this.codeIndic = codeIndic;
	}

	/** Tracé sur le graphe principal de type de base. */
	public boolean isMainBasic() {
		return ChartType.isBasicName(codeIndic);
	}

	/** Tracé sur un graphe principal Kagi, Renko, cassure ou point et figure. */
	public boolean isMainNoBasic() {
		return ChartType.isNonBasicName(codeIndic);
	}

	/**
	 * False when codeIndic names an indicator graph rather than a main chart type.
	 */
	public boolean isMain() {
		return isMainBasic() || isMainNoBasic();
	}

	public boolean isLog() {
		return log;
	}

	public void setLog(boolean log) {
		this.log = log;
	}

	public String getLibelle() {
		return libelle;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public LineStyle getStyle() {
		return style;
	}

	public void setStyle(LineStyle style) {
		this.style = style;
	}

	public int getFontStyle() {
		return fontStyle;
	}

	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public Periodicite getPeriodicite() {
		return periodicite;
	}

	public void setPeriodicite(Periodicite periodicite) {
		this.periodicite = periodicite;
	}

	public int getAlertDaily() {
		return alertDaily;
	}

	public void setAlertDaily(int alertDaily) {
		this.alertDaily = alertDaily;
	}

	public int getAlertRealTime() {
		return alertRealTime;
	}

	public void setAlertRealTime(int alertRealTime) {
		this.alertRealTime = alertRealTime;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public List<PointObjet> getPoints() {
		return points;
	}

	public void setPoints(List<PointObjet> points) {
		this.points = points;
	}

	public PointObjet getPoint(int index) {
		// Throws IndexOutOfBoundsException when fewer points have been added than the index asks
		// for.
		return points.get(index);
	}

	public void addPoint(PointObjet point) {
		points.add(point);
	}
}
