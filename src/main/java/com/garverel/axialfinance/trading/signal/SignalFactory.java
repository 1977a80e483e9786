package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.JsScriptEngine;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.conditions.EmptySignal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FilenameUtils;

/**
 * Gestionnaire central des signaux de l'application.
 *
 * <p>La classe {@code SignalFactory} maintient un registre global de tous les
 * objets {@link Signal3} susceptibles d'être utilisés dans les scripts.
 * Elle joue le rôle de fabrique, de gestionnaire de cycle de vie et d'émetteur
 * d'événements pour tout changement dans la liste des signaux.
 *
 * <p>Les types de signaux gérés (constantes définies dans {@link Signal3}) :
 * <ul>
 *   <li>{@link Signal3#KIND_PREDEFINED_A} / {@link Signal3#KIND_PREDEFINED_B} –
 *       signaux prédéfinis.</li>
 *   <li>{@link Signal3#KIND_USER_A} / {@link Signal3#KIND_USER_B} –
 *       signaux définis par l'utilisateur via le langage de scripts.</li>
 * </ul>
 *
 * <p>{@link #loadSignals()} charge les signaux enregistrés et
 * {@link #defineAll()} les définit dans le contexte JavaScript.
 *
 * @see Condition
 * @see SignalListener
 */
public abstract class SignalFactory {

    // -------------------------------------------------------------------------
    // Champs statiques et d'instance
    // -------------------------------------------------------------------------

    /** Registre statique de tous les signaux chargés, indexés par leur code unique. */
    protected static final Map<String, Signal3> signals = Collections.synchronizedMap(new HashMap<>());

    /**
     * Collection des auditeurs de changements de signaux.  Chaque entrée
     * associe un listener à un objet sentinelle ; les entrées sont stockées
     * dans une clé faible pour éviter les fuites mémoire.
     */
    private final Map<SignalListener, Object> listeners = new WeakHashMap<>();

    /** Journal de cette instance. */
    protected Logger logger = Logger.getLogger(this.getClass().getName());

    // -------------------------------------------------------------------------
    // Recherche et accès aux signaux
    // -------------------------------------------------------------------------

    /**
     * Retourne le signal correspondant au code donné, ou {@code null} si
     * aucun signal ne possède ce code.
     *
     * @param code le code unique du signal recherché
     * @return le signal trouvé, ou {@code null}
     */
    public Signal3 findSignal(final String code) {
        Signal3 signal = null;
        try {
            // The registry is a synchronized map, so a single get is atomic; a null code simply
            // yields null, since HashMap accepts null keys.
            signal = signals.get(code);
        } catch (final Exception e) {
            logger.log(Level.SEVERE, "Impossible d'obtenir le signal " + code, e);
        }
        return signal;
    }

    /** Autre nom de {@link #findSignal(String)}. */
    public Signal3 getSignal(final String code) {
        return findSignal(code);
    }

    /**
     * Retourne la liste de tous les signaux enregistrés dans la factory.
     *
     * @return la collection de tous les signaux déclarés
     */
    public Collection<Signal3> allSignals() {
        // This is a live view of the shared map, so callers that iterate it must synchronize on
        // the map or copy it first, or a concurrent add or remove can throw
        // ConcurrentModificationException.
        return signals.values();
    }

    // -------------------------------------------------------------------------
    // Gestion de la liste des signaux
    // -------------------------------------------------------------------------

    /**
     * Ajoute un nouveau signal à la factory.
     * Si un signal avec le même code existe déjà, il sera remplacé.
     *
     * @param signal le signal à ajouter (ne doit pas être nul)
     */
    public void addSignal(final Signal3 signal) {
        // The map is keyed by code, so adding a second signal with an existing code silently
        // replaces the first; a null signal throws NullPointerException here.
        signals.put(signal.getCode(), signal);
    }

    /**
     * Supprime un signal de la factory.
     *
     * @param signal le signal à supprimer (identifié uniquement par son code)
     */
    public void removeSignal(final Signal3 signal) {
        // Removal goes by code alone, so any entry with the same code is removed, even if it is a
        // different instance.
        signals.remove(signal.getCode());
    }

    // -------------------------------------------------------------------------
    // Système d'événements
    // -------------------------------------------------------------------------

    /**
     * Enregistre un nouveau auditeur de changements de signaux.
     * L'auditeur sera automatiquement retiré lorsqu'il ne sera plus
     * référencé ailleurs (grâce à la clé faible).
     *
     * @param listener l'auditeur à enregistrer (ne doit pas être nul)
     */
    public void addListener(final SignalListener listener) {
        // A WeakHashMap holds only a weak key, so a listener that nobody else references can
        // vanish without notice; callers must keep their own strong reference. The map is not
        // synchronized, so it should be accessed from a single thread.
        listeners.put(listener, new Object());
    }

    /**
     * Notifie tous les auditeurs enregistrés d'un événement sur un signal.
     *
     * @param signal    le signal concerné
     * @param eventType la nature de l'événement (création, suppression, etc.)
     * @param source    l'objet déclencheur de la notification
     */
    public void notifyListeners(final Signal3 signal, final SignalListener.SignalEventType eventType, final Object source) {
        // Notification order follows the hash order of the WeakHashMap, so it is not the order of
        // registration.
        for (final SignalListener listener : listeners.keySet()) {
            try {
                // Each listener is isolated: an exception is logged and the remaining listeners
                // are still notified.
                listener.onSignalEvent(signal, eventType, source);
            } catch (final Exception e) {
                logger.log(Level.WARNING, "Une erreur est survenue lors de la notification d'un SignalListener", e);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Consultation et filtrage des signaux
    // -------------------------------------------------------------------------

    /**
     * Retourne une liste triée (ordre alphabétique, insensible à la casse) de
     * tous les signaux visibles, à l'exception des signaux masqués
     * ({@link Signal3#KIND_HIDDEN}) et des instances {@link EmptySignal}.
     *
     * @return la liste triée des signaux affichables
     */
    public List<Signal3> sortedSignals() {
        final List<Signal3> result = new ArrayList<>();
        for (final Signal3 s : signals.values()) {
            try {
                // A signal whose getKind throws is silently left out of the list instead of
                // aborting the whole listing.
                if (!(s instanceof EmptySignal) && s.getKind() != Signal3.KIND_HIDDEN) {
                    result.add(s);
                }
            } catch (final Exception ignored) {
                // on ignore les signaux dont le type ne peut pas être lu
            }
        }
        // The comparison lowercases with the default locale, and a signal with a null name throws
        // NullPointerException out of the sort.
        result.sort(Comparator.comparing(o -> o.getName().toLowerCase()));
        return result;
    }

    /** Autre nom de {@link #sortedSignals()} : les signaux affichables, triés par nom. */
    public List<Signal3> getSignals() {
        return sortedSignals();
    }

    /** Autre nom de {@link #sortedSignals()}. */
    public List<Signal3> getListeSignaux() {
        return sortedSignals();
    }

    /**
     * Indique si un signal peut être modifié par l'utilisateur, c'est-à-dire
     * s'il n'est pas un signal prédéfini ou vide.
     *
     * @param signal le signal à vérifier
     * @return {@code true} si le signal est un signal utilisateur non nul
     */
    public boolean isEditableSignal(final Signal3 signal) {
        // Only the two user kinds are editable; predefined, hidden and direct signals are always
        // excluded, as are null and EmptySignal.
        return signal != null
                && !(signal instanceof EmptySignal)
                && (signal.getKind() == Signal3.KIND_USER_A || signal.getKind() == Signal3.KIND_USER_B);
    }

    /**
     * Génère le prochain code disponible pour un signal personnalisé.
     * Le code suit le format {@code Perso} suivi d'un numéro incrémenté
     * (par exemple {@code Perso3}). Si aucun code n'est trouvé à partir des
     * fichiers de signaux, la valeur retournée est {@code Perso0}.
     *
     * @return le prochain code de signal personnalisé disponible
     */
    public String nextPersonalCode() {
        // The signal files are assumed to be named "Perso" followed by a number and ".xml", for
        // example "Perso7.xml" gives k = 7, which proposes "Perso8".
        final File signalDir = new File(ContexteBourse.getDataPath(), "signaux");
        if (signalDir.isDirectory()) {
            // Files are visited in listFiles order, so the returned code is k+1 for the first file
            // whose successor code is free, which is not necessarily the highest number.
            for (final File f : signalDir.listFiles()) {
                if (f.getName().length() >= 5) {
                    final int ixtag = f.getName().indexOf(".xml");
                    // A file without ".xml" before which a number can sit, or with a non-numeric
                    // suffix, is skipped.
                    if (ixtag < 5) {
                        continue;
                    }
                    final int k;
                    try {
                        k = Integer.parseInt(f.getName().substring(0, ixtag).substring(5));
                    } catch (final NumberFormatException e) {
                        continue;
                    }
                    final Signal3 s = ContexteBourse.getSignalFactory().findSignal("Perso" + (k + 1));
                    if (s == null) {
                        return "Perso" + (k + 1);
                    }
                }
            }
        } else {
            return "Perso0";
        }

        // This also covers an empty directory, or one in which every k+1 code is already taken.
        return "Perso0";
    }

    /**
     * Indique si un nom de signal existe déjà dans la factory.
     *
     * @param itemName le nom à tester
     * @return {@code true} si un signal porte déjà ce nom
     */
    public boolean nameExists(final String itemName) {
        for (final Signal3 s : signals.values()) {
            if (s.getName().equals(itemName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Crée une copie indépendante d'un signal existant.
     * Le nouveau signal reçoit un nouveau code généré automatiquement,
     * un nom unique dérivé de celui d'origine, et une copie profonde
     * de tous ses paramètres.
     *
     * @param signal le signal à dupliquer
     * @return la copie du signal
     */
    public Signal3 copySignal(final Signal3 signal) {
        // The code is computed before the name loop, and the copy is neither added to the registry
        // nor saved here.
        final String code = ContexteBourse.getSignalFactory().nextPersonalCode();
        final String name = signal.getName();
        final StringBuilder buff = new StringBuilder(name);
        while (nameExists(buff.toString())) {
            // The name gets an asterisk for each clash, for example "RSI" becomes "RSI*", then
            // "RSI**".
            buff.append("*");
        }
        final String itemName = buff.toString();
        // The new date is the time of the copy; the formula and the kind are copied from the
        // source signal.
        return new Signal(code,
                itemName,
                copyParameters(signal.getParameters()),
                signal.getFormula(),
                signal.getDescription(),
                PriceFormats.getDashDate().format(new Date()),
                signal.getKind());
    }

    /**
     * Effectue une copie profonde d'un tableau de paramètres.
     *
     * @param source le tableau de paramètres à copier
     * @return un nouveau tableau contenant des copies indépendantes des paramètres
     */
    private Parameter[] copyParameters(final Parameter[] source) {
        // This throws on a null parameter array; each element is copied with Parameter.copyOf so
        // that the copy and the source share no parameter objects.
        final Parameter[] clone = new Parameter[source.length];
        for (int i = 0; i < clone.length; i++) {
            clone[i] = Parameter.copyOf(source[i]);
        }
        return clone;
    }

    // -------------------------------------------------------------------------
    // Chargement et initialisation
    // -------------------------------------------------------------------------

    /**
     * Charge tous les signaux personnalisés enregistrés dans le répertoire
     * de données et les ajoute à la factory.
     * Les fichiers invalides sont ignorés avec un message dans le journal.
     */
    protected void loadSignals() {
        final File directory = new File(ContexteBourse.getDataPath(), "signaux");
        if (directory.isDirectory()) {
            for (final File f : directory.listFiles()) {
                // The lowercased result is never null, so the null check below has no effect; only
                // files with an xml extension are considered.
                final String s = FilenameUtils.getExtension(f.getName()).toLowerCase();
                if (s == null || !s.equals("xml")) {
                    continue;
                }
                // A fresh store is created for each file; a file that fails to load is only logged
                // at INFO level and skipped.
                final SignalXmlStore loader = new SignalXmlStore();
                Signal s2 = null;
                try {
                    s2 = loader.loadSignal(f, false);
                } catch (final IOException e1) {
                    logger.log(Level.INFO, "Impossible de parser le signal " + f + " deuxième tentative en ISO-8859-1", e1);
                }
                if (s2 != null) {
                    addSignal(s2);
                }
            }
        }
    }

    /**
     * Définit tous les signaux enregistrés dans le contexte JavaScript.
     * Seuls les signaux de type prédéfini et utilisateur sont définis ;
     * les autres types sont ignorés.
     */
    protected void defineAll() {
        final JsScriptEngine jscontext = JsScriptEngine.getInstance();
        // This iterates the live synchronized map without holding its lock, so concurrent changes
        // to the registry during definition are not guarded.
        for (final Signal3 signal : allSignals()) {
            try {
                if (signal.getKind() == Signal3.KIND_PREDEFINED_A || signal.getKind() == Signal3.KIND_PREDEFINED_B) {
                    jscontext.defineSignal(signal);
                } else if (signal.getKind() == Signal3.KIND_USER_A || signal.getKind() == Signal3.KIND_USER_B) {
                    // User signals are rebuilt as a new Signal before definition, whereas
                    // predefined kinds are passed to the engine as they are.
                    defineSignalInEngine(signal);
                }
            } catch (final Exception e1) {
                // A signal that fails to define is logged and skipped, and the remaining signals
                // are still defined.
                logger.log(Level.SEVERE, e1.getMessage(), e1);
            }
        }
    }

    /**
     * Enregistre un signal utilisateur dans le contexte d'exécution JavaScript.
     * La méthode extrait les propriétés du signal et appelle
     * {@link JsScriptEngine#defineSignal(Signal3)} pour rendre la fonction
     * disponible aux scripts.
     *
     * @param signal le signal à enregistrer dans le moteur de scripts
     */
    public void defineSignalInEngine(final Signal3 signal) {
        final JsScriptEngine jscontext = JsScriptEngine.getInstance();
        try {
            final String code = signal.getCode();
            final String name = signal.getName();
            final String formula = signal.getFormula();
            // The date is passed in the comment position of the constructor, the same position
            // that copySignal uses for the formatted date.
            final String comment = signal.getDate();
            final String description = signal.getDescription();
            final int kind = signal.getKind();
            final Parameter[] parameters = signal.getParameters();
            final Signal entity = new Signal(code, name, parameters, formula, description, comment, kind);
            jscontext.defineSignal(entity);
        } catch (final Exception e1) {
            logger.log(Level.SEVERE, e1.getMessage(), e1);
        }
    }

}
