/*
 * Holds a listed company's reference data and its yearly accounts, and derives valuation ratios
 * from them given a last price. Accounts sit in a map keyed by calendar year, and every ratio
 * method takes a year offset that getData adds to anneeRef, so offset 0 is the reference year and
 * -1 the year before; shiftNextYear and shiftPreviousYear move that window by one year. Amounts in
 * the accounts are scaled by one million against share counts, and for place "GB" prices are
 * divided by a further 100. Equality and hashing use idStock alone.
 */
package com.garverel.stocksmanager.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Societe implements Serializable {

    private int id;
    private String place;
    private long idStock;
    private String isin;
    private int secteur;
    /**
     * Starts at the calendar year current when the object is created; every offset passed to the
     * ratio methods is relative to it.
     */
    private int anneeRef = Calendar.getInstance().get(Calendar.YEAR);
    private int moisCloture;
    private double objectif;
    private long nbActions;

    private Map<Integer, CompteAnnuel> comptes = new HashMap<>();

    private String recommandation;
    private double beta;

    private String nota;

    private Date dateModif;

    public static String RECO_BUY = "A";
    public static String RECO_SELL = "V";

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getPlace() {
        return place;
    }
    public void setPlace(String place) {
        this.place = place;
    }
    public long getIdStock() {
        return idStock;
    }
    public void setIdStock(long idStock) {
        this.idStock = idStock;
    }
    public String getIsin() {
        return isin;
    }
    public void setIsin(String isin) {
        this.isin = isin;
    }
    public int getSecteur() {
        return secteur;
    }
    public void setSecteur(int secteur) {
        this.secteur = secteur;
    }
    public void setAnneeRef(int anneeRef) {
        this.anneeRef = anneeRef;
    }
    public int getAnneeRef() {
        return anneeRef;
    }
    public void setMoisCloture(int moisCloture) {
        this.moisCloture = moisCloture;
    }

    public int getMoisCloture() {
        return moisCloture;
    }

    public double getObjectif() {
        return objectif;
    }

    public void setObjectif(double objectif) {
        this.objectif = objectif;
    }

    public void setDateModif(Date dateModif) {
        this.dateModif = dateModif;
    }
    public Date getDateModif() {
        return dateModif;
    }
    public void setNbActions(long nbActions) {
        this.nbActions = nbActions;
    }

    public long getNbActions() {
        return nbActions;
    }

    public Map<Integer, CompteAnnuel> getComptes() {
        return comptes;
    }

    public void setComptes(Map<Integer, CompteAnnuel> comptes) {
        this.comptes = comptes;
    }

    /**
     * Never returns null: a missing year gets an empty CompteAnnuel that is stored in the map, so
     * every read through getData, including each ratio getter, can add entries to comptes.
     */
    public CompteAnnuel getData(int year) {
        Integer key = anneeRef + year;
        CompteAnnuel compte = comptes.get(key);
        if (compte == null) {
            compte = new CompteAnnuel();
            comptes.put(key, compte);
        }
        return compte;
    }

    public void addCompte(int year, CompteAnnuel compte) {
        comptes.put(anneeRef + year, compte);
    }

    public void setNota(String nota) {
        this.nota = nota;
    }
    public String getNota() {
        return nota;
    }

    public String getRecommandation() {
        return recommandation;
    }
    public void setRecommandation(String recommandation) {
        this.recommandation = recommandation;
    }

    public double getBeta() {
        return beta;
    }
    public void setBeta(double beta) {
        this.beta = beta;
    }

    /**
     * Ratio of this year's turnover to the previous year's, minus one: 110 against 100 returns
     * 0.10, and a previous turnover of zero returns 0.0.
     */
    public double getVarCA(int i) {
        if ((getData(i) != null) && (getData(i-1) != null) && (getData(i-1).getChiffreAffaire() != 0)) {
            return (getData(i).getChiffreAffaire() / getData(i-1).getChiffreAffaire()) - 1.0;
        }
        else {
            return 0.0;
        }
    }

    /**
     * Market value in millions: 2,000,000 shares at 50 give 100; for place "GB" the extra factor
     * of 100 turns a price in pence, 5000, into the same 100.
     */
    public double getCapitalisation(double dernier) {

        if ("GB".equals(place)) {
            return (nbActions * dernier) / 100000000.0; // convert in million
        }
        else {
            return (nbActions * dernier) / 1000000.0;   // convert in million
        }
    }

    public double getRatioCapitalisation(int i, double dernier) {

        if (getData(i) != null) {

            if ("GB".equals(place)) {
                return (nbActions * dernier) / (100000000.0 * getData(i).getChiffreAffaire());
            }
            else {
                return (nbActions * dernier) / (1000000.0 * getData(i).getChiffreAffaire());
            }
        }
        else {
            return 0.0;
        }
    }

    public double getPcRExCA(int i) {

        if (getData(i)!= null) {
            return getData(i).getPcRExCA();
        }
        else {
            return 0.0;
        }
    }

    public double getPcRNetCA(int i) {

        if (getData(i)!= null) {
            return getData(i).getPcRNetCA();
        }
        else {
            return 0.0;
        }
    }

    /**
     * Earnings per share with the net result scaled up from millions: a result of 5 over 2,000,000
     * shares gives 2.5; returns 0.0 when the share count is zero.
     */
    public double getBPA(int i) {

        if ((getData(i)!= null) && (nbActions != 0)) {
            return 1000000.0 * getData(i).getResultatNet() / nbActions; // convert res in euros
        }
        else {
            return 0.0;
        }
    }

    public double getVarPBA(int i) {

        if (nbActions != 0) {
            return (getBPA(i)/getBPA(i-1)) - 1.0;
        }
        else {
            return 0.0;
        }
    }

    /**
     * Negative offsets return the PER stored in that past year's accounts instead of computing
     * one; otherwise price over earnings per share, so 25 over 2.5 gives 10, with a GB price read
     * in pence.
     */
    public double getPER(int i, double dernier) {

        if (i < 0) {
            return getData(i).getPer();
        }
        else {
            if ("GB".equals(place)) {
                return dernier / (100*getBPA(i));   // cours en pence pour UK
            }
            else {
                return dernier / getBPA(i);
            }
        }
    }

    public double getRNetCapPro(int i) {

        if (getData(i)!= null) {
            return getData(i).getRNetCapPro();
        }
        else {
            return 0.0;
        }
    }

    public double getEndNetCapPro(int i) {

        if (getData(i)!= null) {
            return getData(i).getEndNetCapPro();
        }
        else {
            return 0.0;
        }
    }

    public double getActNetAction(int i) {

        if ((getData(i)!= null) && (nbActions != 0)) {
            return 1000000.0 * getData(i).getCapitalPropre() / nbActions;
        }
        else {
            return 0.0;
        }
    }

    /**
     * Enterprise value over turnover, built as market capitalisation over turnover plus net debt
     * over turnover for the same year.
     */
    public double getValEntCA(int i, double dernier) {

        if ((getData(i)!= null) && (getData(i).getChiffreAffaire() != 0)) {
            return getRatioCapitalisation(i, dernier) + (getData(i).getEndettementNet() / getData(i).getChiffreAffaire());
        }
        else {
            return 0.0;
        }
    }

    /**
     * Upside to the target price: a target of 60 with a last price of 50 gives 0.2; a zero price
     * gives 0.0.
     */
    public double getPcObjectif(double dernier) {

        if (dernier != 0) {
            return getObjectif()/dernier - 1.0;
        }
        else {
            return 0.0;
        }
    }

    public double getCoursSurActNetAction(int i, double dernier) {
        return dernier / getActNetAction(i);
    }

    /**
     * True if it's a buy.
     *
     * @return true or false.
     */
    public boolean isRecoBuy() {
        // Trims before comparing, so " A " counts as a buy; a null recommendation gives false.
        return (recommandation!= null && RECO_BUY.equals(recommandation.trim()));
    }
    /**
     * True if it's a sell.
     *
     * @return true or false.
     */
    public boolean isRecoSell() {
        return (recommandation!= null && RECO_SELL.equals(recommandation.trim()));
    }

    public void shiftNextYear() {
        anneeRef++;
    }

    public void shiftPreviousYear() {
        anneeRef--;
    }

    /**
     * Equal only by stock id.
     * 
     * @param o other society.
     * @return true if ==, false otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if ((o == null) || (getClass() != o.getClass())) { return false; }

        Societe societe = (Societe)o;

        return idStock == societe.idStock;

    }

    @Override
    public int hashCode() {
        // Folds the high and low halves of the long id together, the same result as Long.hashCode,
        // so equal idStock values always hash alike.
        return (int)(idStock ^ (idStock >>> 32));
    }
}
