package com.garverel.stocksmanager.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Represents a quotation scale: a set of steps (lower bound, tick) sorted by bound.
 * A price uses the tick of the step with the highest bound not above it
 * (or the first step if the price is below every bound).
 */
public class EchelleCotation implements Serializable {
    private long id;
    private String libelle;
    private Date dateModif;
    /**
     * Echelon ordering is by borne only, so two steps with the same bound cannot coexist in the
     * set.
     */
    private SortedSet<Echelon> echelons;  // ordre croissant !

    /** Echelon de la grille : borne inferieure, pas, et numero de pas a la borne.
     * Les echelons doivent etre ranges par ordre croissant de borne pour que les numeros soient calcules correctement.
     */
    static public class Echelon implements Comparable<Echelon>, Serializable {
        public double borne;
        public double pas;
        
        /**
         * -1 means not yet computed; getDecimales caches its result here.
         */
        public int   decimales = -1;
        /**
         * Tick count from the first step's bound up to this step's bound; the first step keeps 0.
         */
        int numero; // numero de pas a la borne, calcule a partir des echelons precedents

				/**
				 * Truncates toward zero: numero 10, borne 5, pas 0.5 and prix 6.2 gives 10 + 2.4,
				 * so 12.
				 */
				int getNumero(double prix) {
        	return (int)(this.numero + (prix - this.borne) / this.pas);
        }
        double getPrix(int numero) {
        	return borne + (numero - this.numero) * pas;
        }
        
        //Recupere le nombre de decimales d'un echellon
        int getDecimales() {

        	// Fixed ticks with more decimals than their power of ten are listed explicitly;
        	// otherwise 0.01 gives floor(log10) of -2, so 2 decimals, and ticks of 1 or more give
        	// 0.
        	if(decimales == -1){
        		if(pas == 0.25){
        			decimales =2;
        		}else if(pas ==  0.025 || pas ==  0.125){
        			decimales =3;
        		}else if(pas ==  0.0025 || pas ==  0.0125){
        			decimales =4;
        		}else if(pas ==  0.00025 || pas ==  0.00125){
        			decimales =5;
        		}else{
        			decimales = (int)Math.abs(Math.min(0, Math.floor(Math.log(pas) / Math.log(10))));
        		}
        	}
        	return decimales;
        }
        
        public boolean aligned(double prix){
        	// 0.0001 tolerance absorbs floating error in the division.
        	double n = numero + (prix - borne) / pas; // fractional value
        	return Math.abs(n - Math.round(n)) < 0.0001;
        }

        @Override
        public int compareTo(Echelon echelon) {
            return Double.compare(borne, echelon.borne);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Echelon)) return false;
            Echelon echelon = (Echelon) o;
            if (Double.compare(echelon.borne, borne) != 0) return false;
            if (Double.compare(echelon.pas, pas) != 0) return false;
            return true;
        }

        @Override
        public int hashCode() {
            long temp;
            // Hash uses borne only, which agrees with equals since equal objects share borne.
            temp = borne != +0.0d ? Double.doubleToLongBits(borne) : 0L;
            return (int)(temp ^ (temp >>> 32));
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public Date getDateModif() {
        return dateModif;
    }

    public void setDateModif(Date dateModif) {
        this.dateModif = dateModif;
    }

    private Echelon getEchelon(double prix) {
        Echelon echelon = null;
        for (Echelon e : this.echelons) {
            // Stops at the first bound above prix; if prix is below every bound the first step is
            // kept. Returns null when the set is empty, and throws if echelons is null.
            if (echelon != null && !(prix >= e.borne)) break;
            echelon = e;
        }
        return echelon;
    }

    public double getPas(double prix) {
        Echelon echelon = getEchelon(prix);
        return echelon != null ? echelon.pas : 0;
    }
    
    /**
     * Recupere le nombre de decimales du pas applicable au prix.
     * @param prix
     * @return Le nombre de decimales du pas du prix, 0 si aucun echelon.
     */
	public int getDecimales(double prix){
		Echelon echelon = this.getEchelon(prix);
		return echelon != null ? echelon.getDecimales() : 0;
	}

    /**
     * Round to nearest tick.
     */
    public double round(double prix) {
        double pas = getPas(prix);
        // A zero tick, or no step at all, returns the price unchanged instead of dividing by zero.
        return pas > 0 ? Math.round(prix / pas) * pas : prix;
    }
    public double roundUp(double prix) {
        double pas = getPas(prix);
        return pas > 0 ? Math.ceil(prix / pas) * pas : prix;
    }
    public double roundDown(double prix) {
        double pas = getPas(prix);
        return pas > 0 ? Math.floor(prix / pas) * pas : prix;
    }

    /**
     * Returns the tick number of a price (rounded to the nearest tick) in this scale.
     * @param prix price
     * @return tick number
     */
    public int getNumeroPas(double prix) {
        int numero = 0;
        // Rounding first makes getNumero exact, so the truncation in Echelon cannot drop a tick.
        prix = round(prix);
        Iterator<Echelon> entries = echelons.iterator();
        Echelon previousEchelon = null;
        while (entries.hasNext()) {
            Echelon echelon = entries.next();
            if (prix < echelon.borne) {
                // Below the first bound there is no previous step, so the first step applies.
                numero = (previousEchelon != null ? previousEchelon : echelon).getNumero(prix);
                break;
            }
            if (!entries.hasNext()) {
                numero = echelon.getNumero(prix);
            }
            previousEchelon = echelon;
        }
        return numero ;
    }

    public double getPrix(int numero) {
        double prix = 0;
        Iterator<Echelon> entries = echelons.iterator();
        Echelon previousEchelon = null;
        while (entries.hasNext()) {
            Echelon echelon = entries.next();
            // Mirrors getNumeroPas on tick numbers; a numero below the first step's 0 throws.
            if (numero < echelon.numero) {
                prix = previousEchelon.getPrix(numero);
                break;
            }
            if (!entries.hasNext())
                prix = echelon.getPrix(numero);
            previousEchelon = echelon;
        }
        return prix;
    }

    /**
     * Returns next quotable price.
     */
    public double next(double prix) {
        double rounded = roundUp(prix);
        // An unaligned price moves to the next tick on the grid; an aligned one advances a full
        // tick.
        if (Math.abs(rounded - prix) > 0.0000001) return rounded;
        double pas = getPas(prix);
        return prix + pas;
    }

    /**
     * Returns previous quotable price.
     */
    public double previous(double prix) {
        double rounded = roundDown(prix);
        if (Math.abs(rounded - prix) > 0.0000001) return rounded;
        if (prix == 0) return Double.NaN; // no price below 0
        // below a bound, the tick of the lower step applies
        double pas = getPas(prix);
        double guess = prix - pas;
        double pas2 = getPas(guess);
        if (pas2 == pas) return guess;
        return prix - pas2;
    }

    /** 
     * Returns the quotable prices between min (rounded up) and max (rounded down).
     */
    public double[] getRangeScale(double min, double max) {
        double lowerBound = roundUp(min);
        double upperBound = roundDown(max);
        
        List<Double> values = new ArrayList<Double>();
        
        // The tick is re-read at each price so the spacing changes at bounds, and rounding stops
        // errors accumulating; a zero tick would loop forever.
        for (double currentValue = lowerBound; currentValue <= upperBound; currentValue += getPas(currentValue), currentValue = round(currentValue)) {
            values.add(currentValue);

        }
        double[] array = new double[values.size()];

        for (int i = 0; i < values.size(); i++) {

            array[i] = values.get(i);

        }

        return array;
    }

    /**
     * Return true if the given price is a tick multiple.
     */
    public boolean aligned(double prix) {
        // Throws if there are no steps, because getEchelon then returns null.
        return getEchelon(prix).aligned(prix);
    }

    /**
     * This method add an Echelon to Echelon list.
     */
    public void addEchelon(double borne, double pas) {
        if (echelons == null) {
            echelons = new TreeSet<Echelon>();
        }
        Echelon echelon = new Echelon();
        echelon.borne = borne;
        echelon.pas = pas;
        echelons.add(echelon);
        // Every add recomputes all numbers, since inserting a lower step shifts every step above
        // it.
        computeNumerosPas();
    }

    /**
     * Assigne a chaque echelon le numero de pas de sa borne, calcule avec l'echelon precedent.
     */
    private void computeNumerosPas() {
        Echelon previousEchelon = null;
        for (Echelon echelon : echelons) {
            if (previousEchelon != null) {
                echelon.numero = previousEchelon.numero
                        + (int) Math.round((echelon.borne - previousEchelon.borne) / previousEchelon.pas);
            } else {
                echelon.numero = 0;
            }
            previousEchelon = echelon;
        }
    }

    /**
     * This methods remove an Echelon of Echelon list.
     */
    public void removeEchelon(double prix) {
        Iterator<Echelon> it = echelons.iterator();
        while(it.hasNext()) {
            Echelon echelon = it.next();
            if (echelon.borne == prix) {
                // Numbers are recomputed after removal, since steps above a removed one shift.
                it.remove();
                computeNumerosPas();
                break;
            }
        }
    }

    public SortedSet<Echelon> getEchelons() {
        return echelons;
    }

    public void setEchelons(SortedSet<Echelon> echelons) {
        this.echelons = echelons;
		// Throws NullPointerException if echelons is null.
		computeNumerosPas();
    }

    @Override
    public String toString() {
        return "[EchelleCotation id=" + this.id + " libelle='" + this.libelle + "']";
    }
}
