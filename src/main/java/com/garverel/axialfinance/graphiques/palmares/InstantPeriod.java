/*
 * Lists three instants, each giving a localized label looked up under "instant." plus its
 * lowercase constant name, e.g. "instant.first_year".
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.commun.i18n.Messages;

public enum InstantPeriod {
    VEILLE,
    OPEN,
    FIRST_YEAR;

    // Libellé localisé de l'instant
    public String getLabel() {
        return Messages.getLocalizedString("instant." + name().toLowerCase());
    }

}
