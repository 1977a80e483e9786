/*
 * Holds one year's account figures for a company as plain double fields and derives four ratios
 * from them on demand. Nothing is cached, so each ratio reflects the field values at the moment it
 * is called.
 */
package com.garverel.stocksmanager.model;

import java.io.Serializable;

/**
 * Represents a CompteAnnuel. 
 *
 */
public class CompteAnnuel implements Serializable {
	private double chiffreAffaire;
	private double resultatExpl;
	private double resultatNet;
	private double dividende;
	private double per;
	private double capitalPropre;
	private double endettementNet;
	private double perSecteur;
	
	public CompteAnnuel() {
	}
	
	public double getChiffreAffaire() {
		return chiffreAffaire;
	}

	public void setChiffreAffaire(double chiffreAffaire) {
		this.chiffreAffaire = chiffreAffaire;
	}

	public double getResultatExpl() {
		return resultatExpl;
	}

	public void setResultatExpl(double resultatExpl) {
		this.resultatExpl = resultatExpl;
	}

	public double getResultatNet() {
		return resultatNet;
	}

	public void setResultatNet(double resultatNet) {
		this.resultatNet = resultatNet;
	}

	public double getDividende() {
		return dividende;
	}

	public void setDividende(double dividende) {
		this.dividende = dividende;
	}

	public double getPer() {
		return per;
	}

	public void setPer(double per) {
		this.per = per;
	}

	public double getCapitalPropre() {
		return capitalPropre;
	}

	public void setCapitalPropre(double capitalPropre) {
		this.capitalPropre = capitalPropre;
	}

	public double getEndettementNet() {
		return endettementNet;
	}

	public void setEndettementNet(double endettementNet) {
		this.endettementNet = endettementNet;
	}

	public double getPerSecteur() {
		return perSecteur;
	}

	public void setPerSecteur(double perSecteur) {
		this.perSecteur = perSecteur;
	}

	/**
	 * Ratios are fractions, not percentages: resultatExpl 120 over chiffreAffaire 1000 gives 0.12.
	 * A zero divisor yields 0 rather than Infinity or NaN, so a 0 result can also mean that
	 * revenue is missing.
	 */
	public double getPcRExCA() {
		if (chiffreAffaire != 0)
			return resultatExpl / chiffreAffaire;
		return 0;
	}

	public double getPcRNetCA() {
		if (chiffreAffaire != 0)
			return resultatNet / chiffreAffaire;
		return 0;
	}

	/**
	 * Uses the same zero guard on capitalPropre; a negative equity passes the guard and flips the
	 * sign of the ratio.
	 */
	public double getRNetCapPro() {
		if (capitalPropre != 0)
			return resultatNet / capitalPropre;
		return 0;
	}

	public double getEndNetCapPro() {
		if (capitalPropre != 0)
			return endettementNet / capitalPropre;
		return 0;
	}	
}
