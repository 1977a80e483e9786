package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.axialfinance.trading.condition.ConditionNode;
import com.garverel.axialfinance.trading.conditions.EmptySignal;

import com.garverel.stocksmanager.model.Stock;

import java.util.List;
import java.util.Set;

/**
 * Représentation d'un appel à un signal dans une condition ou une stratégie.
 *
 * <p>La classe {@code Signal2} associe un objet {@link Signal3} (la définition
 * du signal) à un ensemble de valeurs de paramètres ({@link Parametres}).
 * C'est cet objet qui est inséré comme nœud dans l'arbre des conditions.
 *
 * <p>Lors de l'évaluation, la méthode {@link #evaluate()} configure le
 * contexte de périodicité global avant d'appeler {@link Signal3#evaluate(Parametres)}
 * et restaure le contexte précédent ensuite.
 *
 */
public class Signal2 extends ConditionNode {

    /** Le signal à appeler pour exécuter la condition. */
    protected Signal3 signal;
    /** Les paramètres du signal. */
    protected Parametres params = new Parametres();

    /** Périodicité de travail. */
    private Periodicite periodicity;

    /**
     * Constructeur minimal basé sur un objet <code>Signal3</code>.
     * 
     * @param signal Le signal/indicateur associé
     */
    public Signal2(final Signal3 signal) {
        // The params field keeps its default empty Parametres.
        super();
        this.signal = signal;
    }

    /**
     * Constructeur.
     * 
     * @param signal Le signal/indicateur associé.
     * @param params Les paramètres du signal.
     */
    public Signal2(final Signal3 signal, final Parametres params) {
        super();
        this.signal = signal;
        // This replaces the default, so a null params here later makes getParameter and evaluate
        // fail.
        this.params = params;
    }

    // -------------------------------------------------------------------------
    // Accesseurs et mutateurs
    // -------------------------------------------------------------------------

    /**
     * Retourne le signal associé à cette condition.
     *
     * @return le signal sous-jacent
     */
    public Signal3 getSignal() {
        return signal;
    }

    /**
     * Modifie le signal associé à cette condition.
     *
     * @param signal le nouveau signal
     */
    public void setSignal(final Signal3 signal) {
        this.signal = signal;
    }

    /**
     * Indique si le signal sous-jacent est valide.
     *
     * @return {@code true} si la définition du signal est correcte
     */
    public boolean isValid() {
        // This throws NullPointerException if no signal is set; only getPrefix guards against
        // null.
        return this.signal.isValid();
    }

    /**
     * Retourne les paramètres effectifs de l'appel au signal.
     *
     * @return les paramètres sous forme de {@link Parametres}
     */
    public Parametres getParameters() {
        return this.params;
    }

    /**
     * Modifie les paramètres de l'appel au signal.
     *
     * @param params les nouveaux paramètres
     */
    public void setParameters(final Parametres params) {
        // The given object is kept as it is, so later changes to it show in this call; every alias
        // setter writes this same field.
        this.params = params;
    }

    // -------------------------------------------------------------------------
    // Implémentation de ConditionNode
    // -------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     * Retourne le code du signal sous-jacent.
     */
    @Override
    public String getCode() {
        return this.signal.getCode();
    }

    /**
     * {@inheritDoc}
     * Retourne le nom du signal comme préfixe d'affichage.
     */
    @Override
    public String getPrefix() {
        if (this.signal != null) {
            return this.signal.getName();
        } else {
            // An empty prefix lets a call with no signal set still be displayed.
            return "";
        }
    }

    /**
     * {@inheritDoc}
     * Retourne la formule (script) du signal comme libellé technique.
     */
    @Override
    public String getLabel() {
        return this.signal.getFormula();
    }

    /**
     * Retourne la valeur d'un paramètre par sa clé.
     *
     * @param key la clé du paramètre recherché
     * @return la valeur du paramètre, ou {@code null} si absent
     */
    public Object getParameter(final String key) {
        return this.params.get(key);
    }

    /**
     * Indique si un paramètre est présent et non vide.
     *
     * @param key la clé du paramètre à vérifier
     * @return {@code true} si le paramètre existe et possède une valeur non vide
     */
    public boolean hasNonEmptyParameter(final String key) {
        // The cast assumes that the value is a String, so a non-String parameter throws
        // ClassCastException.
        return this.params.get(key) != null && !((String) this.params.get(key)).isEmpty();
    }

    /**
     * Retourne la périodicité de travail associée à cet appel de signal.
     *
     * @return la périodicité ({@code null} si non définie)
     */
    public Periodicite getPeriodicity() {
        return periodicity;
    }

    /**
     * Définit la périodicité de travail pour cet appel de signal.
     *
     * @param periodicity la nouvelle périodicité
     */
    public void setPeriodicity(final Periodicite periodicity) {
        this.periodicity = periodicity;
    }

    /**
     * {@inheritDoc}
     * Configure le contexte global de périodicité avant l'évaluation,
     * puis restaure la périodicité précédente.
     *
     * @return le résultat de l'évaluation du signal sous-jacent
     */
    @Override
    public boolean evaluate() {
        // The context is shared, so the periodicity set here is the one everything the signal
        // reads sees during the call.
        final ContexteEvaluation ctx = ContexteEvaluation.getInstance();
        // The previous periodicity is saved so that it can be restored whether or not this call
        // overrides it.
        final Periodicite save = ctx.getPeriodicite();
        // Without its own periodicity, the call runs under whatever periodicity the context
        // already holds.
        if (this.periodicity != null) {
            ctx.setPeriodicite(this.periodicity);
        }
        // false is also what is returned when the signal throws.
        boolean ret = false;
        try {
            // Any exception from the signal is swallowed and the call reports false, so a failing
            // formula cannot be told apart from an unmet condition.
            ret = this.signal.evaluate(this.params);
        } catch (final Exception e) {
            // ignoré : le résultat par défaut est false
        }
        // This restore runs after the catch, so it always happens for an Exception; an Error would
        // skip it and leave the context's periodicity changed.
        ctx.setPeriodicite(save);
        return ret;
    }

    /**
     * Retourne le résultat numérique de la dernière évaluation du signal.
     *
     * @return le nombre résultant, ou {@code null} si indisponible
     */
    @Override
    public Number getNumber() {
        // The number is read from the signal, not from this call, so it reflects the signal's last
        // evaluation, whichever Signal2 ran it.
        return this.signal.getNumber();
    }

    /**
     * Cet appel est toujours considéré comme satisfait.
     * 
     * @return Toujours <code>true</code>
     */
    @Override
    public boolean isSatisfied() {
        // This is always true regardless of the evaluation result; the outcome comes from
        // evaluate.
        return true;
    }

    /**
     * Retourne une représentation textuelle lisible de cet appel de signal,
     * incluant les paramètres effectifs.
     *
     * @return la chaîne d'affichage
     */
    public String toDisplayString() {
        return SignalUtils.formatCall(this);
    }

    /**
     * Retourne les résultats calculés par le signal sous-jacent, le cas échéant.
     *
     * @return la liste des résultats, ou {@code null}
     */
    public List<TradeSignal> getResults() {
        // The results are read from the signal definition, not from this call.
        return this.signal.getResults();
    }

    /**
     * Définit les résultats calculés par le signal sous-jacent.
     *
     * @param results la liste des résultats à associer
     */
    public void setResults(final List<TradeSignal> results) {
        // This writes to the shared signal definition, so every Signal2 on the same signal sees
        // these results.
        this.signal.setResults(results);
    }

    /**
     * Indique si les paramètres contiennent des variables (variateurs).
     *
     * @return {@code true} si la condition possède au moins un variateur défini
     */
    public boolean hasVariateurs() {
        // A null list and an empty list both mean there are no variateurs.
        return this.params.getVariateurs() != null && !this.params.getVariateurs().isEmpty();
    }

    /**
     * {@inheritDoc}
     * Retourne {@code true} si ce nœud est désactivé ou si le signal
     * sous-jacent est un {@link EmptySignal}.
     */
    @Override
    public boolean isTrivial() {
        // The deactivated flag is inherited from ConditionNode.
        return this.deactivated || signal instanceof EmptySignal;
    }

    /** Autre nom de {@link #getSignal()} : la définition du signal appelé. */
    public Signal3 getDefinition() {
        return this.signal;
    }

    /** Autre nom de {@link #getSignal()}. */
    public Signal3 getIndicator() {
        return this.signal;
    }

    /** Autre nom de {@link #getSignal()}. */
    public Signal3 getParamSet() {
        return this.signal;
    }

    /** Autre nom de {@link #setSignal(Signal3)}. */
    public void setDefinition(final Signal3 signal) {
        // Every alias reads or writes the same field, so a change made through any of them is seen
        // through all of them.
        this.signal = signal;
    }

    /** Autre nom de {@link #getParameters()}. */
    public Parametres getParams() {
        return this.params;
    }

    /** Autre nom de {@link #getParameters()}. */
    public Parametres getParametres() {
        return this.params;
    }

    /** Autre nom de {@link #setParameters(Parametres)}. */
    public void setParametres(final Parametres params) {
        this.params = params;
    }

    /** Autre nom de {@link #getPeriodicity()}. */
    public Periodicite getPeriodicite() {
        return this.periodicity;
    }

    /** Autre nom de {@link #setPeriodicity(Periodicite)}. */
    public void setPeriodicite(final Periodicite periodicity) {
        this.periodicity = periodicity;
    }

    /** Texte affiché pour cet appel dans l'arbre des conditions. */
    public String getDisplayText() {
        return toDisplayString();
    }

    /** Titre des fenêtres qui portent sur cet appel : le nom du signal. */
    public String getTitle() {
        return this.signal.getName();
    }

    /** Désactive ou réactive ce nœud. */
    public void setDisabled(final boolean disabled) {
        // Disabling makes isTrivial return true whatever the signal is.
        this.deactivated = disabled;
    }

    /**
     * Indique si des paramètres de ce nœud sont pilotés par des variateurs : c'est ce que
     * {@code Strategy.existVariateurs} demande à chaque règle.
     */
    public boolean hasSignal() {
        // This answers about variateurs, not about the signal field; it gives the same result as
        // hasVariateurs and isReversed.
        return hasVariateurs();
    }

    /**
     * Ajoute à la liste donnée les résultats calculés par le signal sous-jacent.
     *
     * @param signals la liste à compléter
     */
    public void fillSignals(final List<TradeSignal> signals) {
        // A null result list leaves the given list unchanged. The given list must not be null, and
        // duplicates are not filtered out.
        if (getResults() != null) {
            signals.addAll(getResults());
        }
    }

    /** Indique si les valeurs affichées doivent être lues dans les variateurs des paramètres. */
    public boolean isReversed() {
        return hasVariateurs();
    }

    /** Autre nom de {@link #getParameters()}. */
    public Parametres getValues() {
        return this.params;
    }

    /** Premier titre cité par les paramètres de l'appel, ou {@code null}. */
    public Stock getStock() {
        // When several stocks are cited, the one returned follows the set's iteration order.
        final Set<Stock> stocks = SignalUtils.stocksOf(this);
        // No cited stock gives null rather than an exception.
        return stocks.isEmpty() ? null : stocks.iterator().next();
    }

}
