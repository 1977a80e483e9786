package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.TradeSignal;

import java.util.List;

/**
 * Interface de base pour tous les types de signaux de l'application.
 *
 * <p>Un {@code Signal3} réunit deux natures complémentaires :
 * <ul>
 *   <li><b>Condition</b> – retourne {@code vrai} ou {@code faux} selon
 *       l'analyse d'une série de cours.</li>
 *   <li><b>Indicateur numérique</b> – retourne un nombre
 *       {@link #getNumber()} exploitable dans des expressions.</li>
 * </ul>
 *
 * <p>Les types de signaux sont distingués par le champ {@code kind} :
 * <ul>
 *   <li>{@link #KIND_PREDEFINED_A} ({@code 0}) et {@link #KIND_PREDEFINED_B}
 *       ({@code 1}) – signaux prédéfinis.</li>
 *   <li>{@link #KIND_USER_A} ({@code 2}) et {@link #KIND_USER_B} ({@code 3})
 *       – signaux créés par l'utilisateur (modifiables).</li>
 *   <li>{@link #KIND_HIDDEN} ({@code 4}) – signal masqué.</li>
 *   <li>{@link #KIND_DIRECT} ({@code 5}) – signal « direct ».</li>
 * </ul>
 *
 * @see Condition
 */
public interface Signal3 {

    /** Signal prédéfini. */
    public static final int KIND_PREDEFINED_A = 0;

    /** Signal prédéfini. */
    public static final int KIND_PREDEFINED_B = 1;

    /** Signal créé par l'utilisateur (modifiable). */
    public static final int KIND_USER_A = 2;

    /** Signal créé par l'utilisateur (modifiable). */
    public static final int KIND_USER_B = 3;

    /**
     * Signal masqué (non affiché dans la liste triée des signaux).
     */
    public static final int KIND_HIDDEN = 4;

    /**
     * Signal « direct ».
     */
    public static final int KIND_DIRECT = 5;

    /** Préfixe « sigax » associé aux signaux. */
    public static final String CODE_PREFIX = "sigax";

    /**
     * Évalue le signal avec les paramètres fournis.
     *
     * @param params les valeurs paramètres à utiliser pour le calcul
     * @return {@code true} pour une condition remplie, {@code false} sinon
     */
    public boolean evaluate(final Parametres params);

    /**
     * Retourne le nombre obtenu après évaluation, exploitable dans une expression.
     *
     * @return le nombre résultant, ou {@code null} si non applicable
     */
    public Number getNumber();

    /**
     * Retourne le code unique de ce signal.
     *
     * @return le code unique
     */
    public String getCode();

    /**
     * Retourne le nom court lisible du signal.
     *
     * @return le nom du signal
     */
    public String getName();

    /**
     * Retourne la formule/script JavaScript du signal.
     *
     * @return le script de la formule
     */
    public String getFormula();

    /**
     * Retourne la description ou commentaire du signal.
     *
     * @return la description
     */
    public String getDescription();

    /**
     * Retourne le type du signal parmi les constantes {@link #KIND_PREDEFINED_A},
     * {@link #KIND_USER_A}, {@link #KIND_PREDEFINED_B}, {@link #KIND_USER_B},
     * {@link #KIND_HIDDEN} ou {@link #KIND_DIRECT}.
     *
     * @return le type du signal
     */
    public int getKind();

    /**
     * Retourne la date de création du signal.
     *
     * @return la date de création
     */
    public String getDate();

    /**
     * Retourne les déclarations des paramètres du signal.
     *
     * @return le tableau des paramètres
     */
    public Parameter[] getParameters();

    /**
     * Retourne les résultats calculés par le signal.
     *
     * @return la liste des résultats
     */
    public List<TradeSignal> getResults();

    /**
     * Définit la liste des résultats calculés par ce signal.
     *
     * @param results la liste des résultats à associer
     */
    public void setResults(List<TradeSignal> results);

    /**
     * Indique si la définition du signal est valide.
     *
     * @return {@code true} si le signal peut être évalué
     */
    boolean isValid();

    /** Autre nom du code unique, {@link #getCode()}. */
    default String getId() {
        // Every alias only delegates, so an implementation overrides the base method. Overriding
        // an alias alone would make it disagree with the base method.
        return getCode();
    }

    /** Autre nom du code unique, {@link #getCode()}. */
    default String getIdentifier() {
        return getCode();
    }

    /** Autre nom du code unique, {@link #getCode()}. */
    default String getSignalName() {
        // This returns the code, not the readable name; getLibelle gives the name.
        return getCode();
    }

    /** Autre nom du code unique, {@link #getCode()}. */
    default String getIndicatorCode() {
        // This is the unique code, the same value that getId and getIdentifier return.
        return getCode();
    }

    /** Autre nom du nom lisible, {@link #getName()}. */
    default String getLibelle() {
        return getName();
    }

    /** Autre nom du type, {@link #getKind()}. */
    default int getType() {
        // The value is one of the KIND constants from 0 to 5, so predefined, user, hidden and
        // direct kinds are told apart by this number.
        return getKind();
    }

    /** Autre nom de la formule, {@link #getFormula()}. */
    default String getExpression() {
        // This is the formula script, the same text that Signal2 shows as its label.
        return getFormula();
    }

    /** Autre nom de la description, {@link #getDescription()}. */
    default String getComment() {
        return getDescription();
    }

    /** Autre nom des déclarations de paramètres, {@link #getParameters()}. */
    default Parameter[] getDefinitions() {
        // These are the parameter declarations of the signal. The values used by one call are in
        // Signal2's Parametres, not here.
        return getParameters();
    }

    /** Autre nom des déclarations de paramètres, {@link #getParameters()}. */
    default Parameter[] getArrayParams() {
        // This returns whatever getParameters returns, with no copy made here.
        return getParameters();
    }

}
