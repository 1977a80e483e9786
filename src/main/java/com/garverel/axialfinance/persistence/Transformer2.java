package com.garverel.axialfinance.persistence;

/**
 * Transformation d'un objet en un objet du même type.
 *
 * @param <T> le type transformé
 */
public interface Transformer2<T> {
	
    /**
     * Transforme un objet
     *
     * @param input  l'objet à transformer
     * @return l'objet transformé
     */
    T transform(T input);
	

}
