package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.JsScriptEngine;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.dialogs.IndicatorEditorDialog;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyManager;
import com.garverel.commun.i18n.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.mozilla.javascript.JavaScriptException;

/**
 * Boîte de dialogue d'édition d'un signal.
 *
 * <p>{@code NewSignalDialog} étend {@link IndicatorEditorDialog} pour apporter
 * les spécificités propres aux signaux :
 * <ul>
 *   <li>Création d'un nouveau {@link Signal} à partir des champs et
 *       persistance immédiate dans le magasin XML ({@link #createSignal()}).</li>
 *   <li>Mise à jour d'un signal existant avec vérification des règles de trading
 *       et stratégies impactées avant de valider.</li>
 * </ul>
 *
 * <p>L'usage typique est :
 * <pre>
 * NewSignalDialog dlg = new NewSignalDialog(parent, title, true, false);
 * // Pour une édition : dlg.loadSignal(mySignal);
 * dlg.show();
 * </pre>
 *
 */
public class NewSignalDialog extends IndicatorEditorDialog {

    /** Le signal édité, ou {@code null} si en mode création. */
    private Signal3 signal;

    // =========================================================================
    // Constructeur
    // =========================================================================

    /**
     * Crée et initialise le dialogue adapté à l'édition d'un signal.
     *
     * @param parent fenêtre parente
     * @param title  titre de la fenêtre
     * @param modal  {@code true} pour un dialogue modal
     * @param edit   option d'affichage transmise au dialogue parent
     */
    public NewSignalDialog(final JFrame parent, final String title, final boolean modal, final boolean edit) {
        super(parent, title, modal, edit);
    }

    // =========================================================================
    // Méthodes abstraites — implémentation
    // =========================================================================

    /** {@inheritDoc} Toujours {@code true} pour cette classe. */
    @Override
    protected boolean isSignal() {
        return true;
    }

    // =========================================================================
    // Chargement d'un signal existant
    // =========================================================================

    /**
     * Charge les données d'un signal existant dans le formulaire d'édition.
     *
     * @param signal le signal à éditer (ne doit pas être nul)
     */
    public void loadSignal(final Signal3 signal) {
        this.signal = signal;
        // This throws on a null signal, so loadSignal is only for the edit path.
        this.nameField.setText(signal.getName());
        this.formulaPane.setText(signal.getFormula());
        this.descriptionArea.setText(signal.getDescription());
        this.items.clear();
        final Parameter[] parameters = signal.getParameters();
        // The form list shares the signal's Parameter objects and does not copy them, so form
        // edits change the loaded signal directly.
        Collections.addAll(this.items, parameters);
    }

    // =========================================================================
    // Création et mise à jour du signal
    // =========================================================================

    /**
     * Crée un nouveau signal à partir des champs du formulaire, le persiste
     * dans le magasin XML et le signale à tous les auditeurs de la fabrique.
     */
    private void createSignal() {
        if (isValid()) {
            // The code is chosen from the files on disk before anything is saved, so two creations
            // in a row before a save could get the same code.
            final String code = ContexteBourse.getSignalFactory().nextPersonalCode();
            final String name = this.nameField.getText();
            final String formula = this.formulaPane.getText();
            final String description = this.descriptionArea.getText();
            final String date = PriceFormats.getDashDate().format(new Date());
            final int kind = Signal3.KIND_USER_A;
            final Parameter[] parameters = new Parameter[this.items.size()];
            this.items.toArray(parameters);
            final Signal newSignal = new Signal(code, name, parameters, formula, description, date, kind);
            try {
                // Definition runs first: a script error aborts the operation before the registry,
                // the listeners or the file are touched.
                JsScriptEngine.getInstance().defineSignal(newSignal);
                ContexteBourse.getSignalFactory().addSignal(newSignal);
                ContexteBourse.getSignalFactory().notifyListeners(newSignal, SignalListener.SignalEventType.CREATED, this);
                SignalXmlStore sh = new SignalXmlStore();
                // A save failure occurs after the signal has already been registered and
                // announced, leaving it in memory without a file.
                sh.saveSignal(newSignal);
                this.dialog.dispose();
            } catch (final Exception e1) {
                logger.log(Level.SEVERE, e1.getMessage(), e1);
                JOptionPane.showMessageDialog(this.dialog, e1.getMessage(), Messages.getLocalizedString("word.error"),
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Vérifie les règles de trading et stratégies impactées, demande confirmation
     * à l'utilisateur si nécessaire, puis lance le thread de mise à jour.
     */
    private void confirmAndUpdate() {
        if (!isValid()) {
            return;
        }
        final List<Strategy2> rules = RuleRegistry.getInstance().findRules(this.signal.getCode());
        final String ruleList = formatRuleNames(rules);
        List<Strategy> strategies = new ArrayList<>();
        String strategyList = "";
        // The strategy manager is optional, so strategies stay empty when it is absent.
        if (ContexteBourse.get("StrategyFactory") != null) {
            strategies = ((StrategyManager) ContexteBourse.get("StrategyFactory")).getStrategiesWithSignal(this.signal.getCode());
            strategyList = formatStrategyNames(strategies);
        }
        // Declining any of these prompts cancels the whole update, and the signal is left
        // unchanged.
        if (!rules.isEmpty() && !strategies.isEmpty()) {
            final int confirm = JOptionPane.showConfirmDialog(this.dialog,
                    Messages.format("mes.alertsignal5", ruleList, strategyList),
                    Messages.getLocalizedString("word.message"), JOptionPane.YES_NO_OPTION);
            boolean ok = (confirm == JOptionPane.YES_OPTION);
            if (ok) {
                new UpdateSignalThread(true, true).start();
            }
        } else if (!rules.isEmpty()) {
            final int confirm = JOptionPane.showConfirmDialog(this.dialog,
                    Messages.format("mes.alertsignal3", ruleList),
                    Messages.getLocalizedString("word.message"), JOptionPane.YES_NO_OPTION);
            boolean ok = (confirm == JOptionPane.YES_OPTION);
            if (ok) {
                new UpdateSignalThread(true, false).start();
            }
        } else if (!strategies.isEmpty()) {
            final int confirm = JOptionPane.showConfirmDialog(this.dialog,
                    Messages.format("mes.alertsignal4", strategyList),
                    Messages.getLocalizedString("word.message"), JOptionPane.YES_NO_OPTION);
            boolean ok = (confirm == JOptionPane.YES_OPTION);
            if (ok) {
                new UpdateSignalThread(false, true).start();
            }
        } else {
            // With no dependent rules or strategies, the update starts without asking.
            new UpdateSignalThread(false, false).start();
        }
    }

    /**
     * Formate la liste des noms de règles sous forme de texte à afficher dans
     * la boîte de confirmation.
     *
     * @param rules la liste des règles impactées
     * @return la chaîne formatée
     */
    private String formatRuleNames(final List<Strategy2> rules) {
        final StringBuilder buff = new StringBuilder();
        for (final Strategy2 r : rules) {
            buff.append("\n - ").append(r.getTag());
        }
        return buff.toString();
    }

    /**
     * Formate la liste des noms de stratégies sous forme de texte à afficher
     * dans la boîte de confirmation.
     *
     * @param strategies la liste des stratégies impactées
     * @return la chaîne formatée
     */
    private String formatStrategyNames(final List<Strategy> strategies) {
        final StringBuilder buff = new StringBuilder();
        for (final Strategy s : strategies) {
            buff.append("\n - ").append(s.getLibelle());
        }
        return buff.toString();
    }

    /**
     * Thread de mise à jour du signal en arrière-plan.
     * Supprime l'ancien signal, le redéfinit dans le moteur de scripts,
     * l'ajoute à la fabrique et le persiste, puis applique optionnellement
     * les changements aux règles et stratégies impactées.
     */
    private class UpdateSignalThread
            extends Thread {
        private boolean updateRules;

        private boolean updateStrategies;

        /**
         * Constructeur.
         *
         * @param updateRules      {@code true} si les règles doivent être mises à jour
         * @param updateStrategies {@code true} si les stratégies doivent être mises à jour
         */
        public UpdateSignalThread(final boolean updateRules, final boolean updateStrategies) {
            super("updateSignal");
            // As a daemon thread, an update still running at exit does not keep the JVM alive.
            setDaemon(true);
            this.updateRules = updateRules;
            this.updateStrategies = updateStrategies;
        }

        /** Exécute la mise à jour du signal en tâche de fond. */
        @Override
        public void run() {
            // Modification
            final String code = NewSignalDialog.this.signal.getCode();
            // Swing fields are read from this background thread, off the event dispatch thread.
            final String name = NewSignalDialog.this.nameField.getText();
            final String formula = NewSignalDialog.this.formulaPane.getText();
            final String description = NewSignalDialog.this.descriptionArea.getText();
            final String date = PriceFormats.getDashDate().format(new Date());
            final int kind = Signal3.KIND_USER_A;
            final Parameter[] parameters = new Parameter[NewSignalDialog.this.items.size()];
            NewSignalDialog.this.items.toArray(parameters);
            // The old entry is removed and announced before redefinition; if the definition below
            // fails, the old signal is put back in the engine and the registry.
            final Signal3 oldSignal = NewSignalDialog.this.signal;
            ContexteBourse.getSignalFactory().removeSignal(NewSignalDialog.this.signal);
            ContexteBourse.getSignalFactory().notifyListeners(NewSignalDialog.this.signal, SignalListener.SignalEventType.TEMPORARY_REMOVED, this);
            try {
                JsScriptEngine.getInstance().resetSignal(NewSignalDialog.this.signal);
            } catch (final JavaScriptException e1) {
                // on ignore
                logger.log(Level.SEVERE, e1.getMessage(), e1);
            }
            // The code is kept, so rules and strategies that refer to it still resolve to the new
            // signal.
            NewSignalDialog.this.signal = new Signal(code, name, parameters, formula, description, date, kind);
            try {
                JsScriptEngine.getInstance().defineSignal(NewSignalDialog.this.signal);
            } catch (final Exception e1) {
                NewSignalDialog.this.signal = oldSignal;
                try {
                    JsScriptEngine.getInstance().defineSignal(oldSignal);
                } catch (final Exception e2) {
                    logger.log(Level.SEVERE, e2.getMessage(), e2);
                }
                ContexteBourse.getSignalFactory().addSignal(oldSignal);
                ContexteBourse.getSignalFactory().notifyListeners(oldSignal, SignalListener.SignalEventType.CREATED, this);
                JOptionPane.showMessageDialog(NewSignalDialog.this.dialog, describeErrorLine(e1.getMessage()), Messages.getLocalizedString("word.error"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            try {
                ContexteBourse.getSignalFactory().addSignal(NewSignalDialog.this.signal);
                ContexteBourse.getSignalFactory().notifyListeners(NewSignalDialog.this.signal, SignalListener.SignalEventType.CREATED, this);
                SignalXmlStore sh = new SignalXmlStore();
                sh.saveSignal(NewSignalDialog.this.signal);
                NewSignalDialog.this.dialog.dispose();
            } catch (final Exception e1) {
                JOptionPane.showMessageDialog(NewSignalDialog.this.dialog, describeErrorLine(e1.getMessage()), Messages.getLocalizedString("word.error"),
                        JOptionPane.ERROR_MESSAGE);
                // On failure, neither the rules nor the strategies are updated.
                return;
            }
            // Pour les stratégies et les règles
            if (this.updateRules) {
            	RuleRegistry.getInstance().applySignalChange(NewSignalDialog.this.signal);
            }
            // When updateStrategies is true, the manager was present during the check, so the cast
            // target is expected to exist.
            if (this.updateStrategies) {
                ((StrategyManager) ContexteBourse.get("StrategyFactory")).processSignal(NewSignalDialog.this.signal);
            }
        }

    }

    // =========================================================================
    // Méthodes abstraites — hooks abstraits implémentés
    // =========================================================================

    /**
     * {@inheritDoc}
     * Délègue à {@link #createSignal()} en mode création, sinon à {@link #confirmAndUpdate()}.
     */
    @Override
    protected void recordLibrary() {
        // In this class, editable selects creation and false selects update of the loaded signal.
        if (this.editable) {
            createSignal();
        } else {
            confirmAndUpdate();
        }
    }

    /**
     * {@inheritDoc}
     * Valide le formulaire,
     * définit le signal dans le moteur de scripts pour vérification syntaxique,
     * puis le réinitialise immédiatement.
     */
    @Override
    protected void verify() {
        if (!this.isValid()) {
            return;
        }
        final Parameter[] parameters = new Parameter[this.items.size()];
        for (int i = 0; i < this.items.size(); i++) {
            parameters[i] = this.items.get(i);
        }
        // This is a throwaway code used only to check the syntax; the signal is reset right after.
        final String code = "XXX";
        final String name = this.nameField.getText();
        final String formula = this.formulaPane.getText();
        final Signal s = new Signal(code, name, parameters, formula, "", "", Signal3.KIND_USER_A);
        try {
            JsScriptEngine.getInstance().defineSignal(s);
            JOptionPane.showMessageDialog(this.dialog, Messages.getLocalizedString("word.accepted"), Messages.getLocalizedString("word.info"),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (final Exception e1) {
            JOptionPane.showMessageDialog(this.dialog, describeErrorLine(e1.getMessage()), Messages.getLocalizedString("word.error"),
                    JOptionPane.ERROR_MESSAGE);
        }
        // Il ne s'agit pas d'un véritable indicateur
        try {
            // The reset runs even after a failed definition, so a partial definition does not
            // linger in the engine.
            JsScriptEngine.getInstance().resetSignal(s);
        } catch (final JavaScriptException e1) {
            // on ignore
            logger.log(Level.SEVERE, e1.getMessage(), e1);
        }
    }

    /**
     * Vérifie que le formulaire contient un nom valide, une formule non vide
     * et que tous les paramètres ont un nom et un type renseignés sans doublon.
     *
     * @return {@code true} si le formulaire est cohérent
     */
    @Override
    protected boolean isValid() {
        if (this.nameField.getText().trim().length() < 1) {
            JOptionPane.showMessageDialog(this.dialog, Messages.getLocalizedString("mes.enterwrong"), Messages.getLocalizedString("word.error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Formulas of fewer than 3 characters after trimming are rejected.
        if (this.formulaPane.getText().trim().length() < 3) {
            JOptionPane.showMessageDialog(this.dialog, Messages.getLocalizedString("mes.wrongscript"), Messages.getLocalizedString("word.error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        for (final Parameter p : this.items) {
            // A null key throws here instead of being reported.
            if (p.getKey().trim().isEmpty() || p.getType() == null) {
                JOptionPane.showMessageDialog(this.dialog, Messages.getLocalizedString("mes.wrongparam"), Messages.getLocalizedString("word.error"),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        // Deux paramètres ne doivent pas avoir le même nom
        for (int i = 0; i < this.items.size(); i++) {
            final Parameter p1 = this.items.get(i);
            for (int j = i + 1; j < this.items.size(); j++) {
                final Parameter p2 = this.items.get(j);
                // Keys are compared after trimming, so "a" and " a" count as duplicates.
                if (p1.getKey().trim().equals(p2.getKey().trim())) {
                    JOptionPane.showMessageDialog(this.dialog, Messages.getLocalizedString("mes.dupliparam"), Messages.getLocalizedString("word.error"),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }
        return true;
    }

}
