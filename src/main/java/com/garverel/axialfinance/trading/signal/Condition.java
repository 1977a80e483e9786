package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.commun.i18n.Messages;

import java.util.List;

/**
 * Implémentation abstraite partielle de l'interface {@link Signal3}
 * qui fournit des comportements par défaut.
 *
 * <p>Le nom et la description sont lus depuis un catalogue de traductions
 * localisées identifié par le code du signal. La date n'est pas prise en
 * compte. Le type {@code kind} doit être défini par les sous-classes.
 *
 */
public abstract class Condition
        implements Signal3 {

    /** Résultats de l'évaluation de ce signal. */
    protected List<TradeSignal> results;

    // Signal3 ---------------------

    /** {@inheritDoc} De la forme {@code signal.<code>}. */
    @Override
    public String getName() {
        // The name comes from the message key "signal.<code>", so each subclass's code must have a
        // translation entry.
        return Messages.getLocalizedString("signal." + getCode());
    }

    /** {@inheritDoc} De la forme {@code signal.<code>.comment}. */
    @Override
    public String getDescription() {
        return Messages.getLocalizedString("signal." + getCode() + ".comment");
    }

    /**
     * {@inheritDoc} La date n'est pas prise en compte, cette méthode
     * retourne {@code null}.
     */
    @Override
    public String getDate() {
        // Base conditions have no date, so callers reading getDate must handle null.
        return null;
    }

    /**
     * {@inheritDoc} La méthode retourne {@code null}.
     */
    @Override
    public Number getNumber() {
        return null;
    }

    @Override
    public List<TradeSignal> getResults() {
        return this.results;
    }

    @Override
    public void setResults(final List<TradeSignal> results) {
        this.results = results;
    }

    /**
     * {@inheritDoc} La validité n'est pas vérifiée, cette méthode retourne
     * toujours {@code true}.
     */
    @Override
    public boolean isValid() {
        // The base always reports itself as valid; subclasses can override this.
        return true;
    }

}
