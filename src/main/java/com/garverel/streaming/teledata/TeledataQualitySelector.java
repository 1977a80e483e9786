package com.garverel.streaming.teledata;

import com.garverel.stocksmanager.model.Stock;

/**
 * Interface de sélection de la qualité Teledata pour une cotation.
 */
public interface TeledataQualitySelector {

    /**
     * Retourne la qualité à utiliser pour la cotation correspondant au titre.
     * @param title le titre à coter
     * @return la qualité associée
     */
    TeledataQuality getQuality(Stock title);
}
