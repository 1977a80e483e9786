/*
 * Serializable data holder for one dated analysis of a listed stock: its identifiers, titles keyed
 * by language, paragraphs, short- and medium-term opinions, price target with its invalidation
 * threshold, a return range, graphic objects and levels. The collections start as an empty HashMap
 * and empty HashSets, so their iteration order is unspecified. The getters hand back the live
 * collections, and the setters replace them by reference, null included. getTitre and
 * getParagraphes(langue) are the only methods that do more than get or set: they look up or filter
 * content for one language.
 */
package com.garverel.webdata.daybyday;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class AnalyseDayByDay implements Serializable {

    private long id;
    /**
     * Date de parution de l'analyse.
     */
    private Date date;
    /**
     * Place de cotation.
     */
    private String place;
    /**
     * Code ISIN du titre.
     */
    private String isin;
    /**
     * Identifiant de la valeur.
     */
    private int DBDStockId;
    /**
     * Nom long de l'action.
     */
    private String stockName;
    /**
     * Titres de l'analyse traduits, par langue.
     */
    private Map<String, String> titres = new HashMap<String, String>();

    /**
     * Commentaires.
     */
    private Set<ParagrapheDayByDay> paragraphes = new HashSet<ParagrapheDayByDay>();
    /**
     * Opinion sur le court terme.
     */
    private int opinionCT;
    /**
     * Opinion sur le moyen terme.
     */
    private int opinionMT;
    /**
     * Objectif de prix.
     */
    private double objectif;
    /**
     * Seuil d'invalidation de l'objectif.
     */
    private double invalidation;
    private double returnLow;
    private double returnHigh;

    private Set<ObjetGraphiqueDayByDay> objets = new HashSet<ObjetGraphiqueDayByDay>();

    private Set<NiveauDayByDay> niveaux = new HashSet<NiveauDayByDay>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getIsin() {
        return isin;
    }

    public void setIsin(String isin) {
        this.isin = isin;
    }

    public int getDBDStockId() {
        return DBDStockId;
    }

    public void setDBDStockId(int DBDStockId) {
        this.DBDStockId = DBDStockId;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    /**
     * Returns the live map, so changes made by the caller show up in this analysis.
     */
    public Map<String, String> getTitres() {
        return titres;
    }

    public void setTitres(Map<String, String> titres) {
        this.titres = titres;
    }

    /**
     * Returns null when the map is null or has no entry for the language; the HashMap lookup is
     * case-sensitive, unlike the language match in getParagraphes(langue).
     */
    public String getTitre(String langue) {
        return titres != null ? titres.get(langue) : null;
    }

    /**
     * Returns the live set of paragraphs in every language; use getParagraphes(langue) for one
     * language.
     */
    public Set<ParagrapheDayByDay> getParagraphes() {
        return paragraphes;
    }

    public void setParagraphes(Set<ParagrapheDayByDay> paragraphes) {
        this.paragraphes = paragraphes;
    }

    /**
     * Builds a new set on each call, so adding to or removing from the result leaves paragraphes
     * untouched; a null paragraphes set throws NullPointerException.
     */
    public Set<ParagrapheDayByDay> getParagraphes(String langue) {
        // The LinkedHashSet keeps the order in which the loop visits paragraphes, which is
        // unspecified for the default HashSet.
        Set<ParagrapheDayByDay> p = new LinkedHashSet<ParagrapheDayByDay>();  // ordre insertion
        for (ParagrapheDayByDay paragraphe : paragraphes) {
            // The language match ignores case, so "FR" matches "fr"; a null langue argument
            // matches nothing and yields an empty set, while a paragraph with a null language
            // throws NullPointerException.
            if (paragraphe.getLangue().equalsIgnoreCase(langue)) {
                p.add(paragraphe);
            }
        }
        return p;
    }

    public int getOpinionCT() {
        return opinionCT;
    }

    public void setOpinionCT(int opinionCT) {
        this.opinionCT = opinionCT;
    }

    public int getOpinionMT() {
        return opinionMT;
    }

    public void setOpinionMT(int opinionMT) {
        this.opinionMT = opinionMT;
    }

    public double getObjectif() {
        return objectif;
    }

    public void setObjectif(double objectif) {
        this.objectif = objectif;
    }

    public double getInvalidation() {
        return invalidation;
    }

    public void setInvalidation(double invalidation) {
        this.invalidation = invalidation;
    }

    public double getReturnLow() {
        return returnLow;
    }

    public void setReturnLow(double returnLow) {
        this.returnLow = returnLow;
    }

    public double getReturnHigh() {
        return returnHigh;
    }

    public void setReturnHigh(double returnHigh) {
        this.returnHigh = returnHigh;
    }

    public Set<ObjetGraphiqueDayByDay> getObjets() {
        return objets;
    }

    public void setObjets(Set<ObjetGraphiqueDayByDay> objets) {
        this.objets = objets;
    }

    public Set<NiveauDayByDay> getNiveaux() {
        return niveaux;
    }

    public void setNiveaux(Set<NiveauDayByDay> niveaux) {
        this.niveaux = niveaux;
    }
}
