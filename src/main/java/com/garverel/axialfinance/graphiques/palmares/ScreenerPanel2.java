/*
 * Toolbar of a screener window: frame switch, rule selector, rule editor button, group link,
 * synchronization progress bar and a configuration popup. Each rule in the combo box comes from
 * RuleRegistry, and its name, parsed as an integer, becomes the window's list type.
 * actionPerformed applies a user's choice and notifies the listener. buildRuleBox and reloadRules
 * restore or replace the selection without going through actionPerformed. The rule box is built
 * inside the constructor, before setListener can be called, so the listener is still null at that
 * point. updateProgress compares the window's synchronized recaps with all of its recaps.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.MainActionListener;
import com.garverel.axialfinance.graphiques.SwitchFrameButton;
import com.garverel.axialfinance.graphiques.chart.GroupLinkButton;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.PopupToggleButton;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

public class ScreenerPanel2 extends JPanel implements ActionListener {

    protected ScreenerWindow graph;
    protected JLabel statusLabel;
    protected ScreenerListener listener;
    /**
     * Read only when the switch button calls its supplier, so setContext may come after
     * construction.
     */
    protected MainActionListener context;
    protected JProgressBar progressBar;
    protected JComboBox<Strategy2> ruleBox;
    protected Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Builds no components and leaves graph, ruleBox and progressBar null, so the other methods
     * only work after the other constructor.
     */
    public ScreenerPanel2() {
    }

    /**
     * Constructeur
     *
     * @param graph
     */
    public ScreenerPanel2(ScreenerWindow graph) {
        this.graph = graph;

        GroupLinkButton group = new GroupLinkButton(graph);
        SwitchFrameButton switchButton = new SwitchFrameButton(graph, () -> context);
        JButton editButton = new JButton(Icons.menuIcon.getIcon());
        editButton.setToolTipText(Messages.getLocalizedString("tip.screener.rule.editor"));
        editButton.setMaximumSize(new Dimension(25, 25));
        editButton.addActionListener(e -> {
            try {
                // A failure to open the rule editor is only logged; the toolbar stays usable.
                ContexteBourse.getEcranGraphiques().getRuleEditor().display(getTopLevelAncestor());
            } catch (Exception e1) {
                this.logger.log(Level.SEVERE, "Impossible d'ouvrir la fenêtre d'édition des règles", e1);
            }
        });

        ruleBox = buildRuleBox();
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        // The popup content is built on demand, and the lambda reads the listener field at that
        // time, so a listener set after construction is still passed on.
        PopupToggleButton config = new PopupToggleButton(() -> new ScreenerConfigPanel(graph, listener));
        config.setIcon(Icons.mailIcon.getIcon());
        config.setToolTipText(Messages.getLocalizedString("tip.param.screener"));
        config.setMaximumSize(new Dimension(25, 25));
        config.setMargin(new Insets(0, 0, 0, 0));
        setLayout(new MigLayout("wrap 3,insets 1px", "", "[center]1[center]"));
        add(switchButton, "gapright 5");
        add(ruleBox, "gapright 5, growx");
        add(editButton);
        add(group, "width :25:25, height :25:25");
        add(progressBar, "growx, gapright 5, width 140::");
        add(config, "center, width :25:25, height :25:25");
    }

    /**
     * Gestion du listener
     *
     * @param listener
     */
    public void setListener(ScreenerListener listener) {
        this.listener = listener;
    }

    /**
     * Gestion du contexte
     *
     * @param context
     */
    public void setContext(MainActionListener context) {
        this.context = context;
    }

    public void onLoad() {
    }

    public void onHide() {
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Reacts only to events from ruleBox; a rule whose name is not an integer is logged and
        // leaves both the list type and the listener untouched.
        if (ae.getSource() == ruleBox) {

            Strategy2 rule = (Strategy2) ruleBox.getSelectedItem();

            try {
                // A rule named "12" sets list type 12 before the listener is told.
                int ruleCode = Integer.parseInt(rule.getName());
                graph.setListType(ruleCode);
                if (listener != null) {
                    listener.onRuleSelected();
                }
            } catch (NumberFormatException exc) {
                logger.info("Regle choisie dans le screener non conforme " + rule);
            }
        }
    }

    /**
     * Mise à jour de l'affichage de la progression
     */
    public void updateProgress() {
        String percent = "";

        // 30 synchronized out of 120 gives value 30, maximum 120 and text 30/120 followed by the
        // formatted 25% in parentheses; with no recaps the percentage stays empty, so no 0/0 ratio
        // is formatted.
        if (!graph.getRecaps().isEmpty()) {
            percent = PriceFormats.getPercent().format((double) graph.getSynchronizedRecaps().size() / (double) graph.getRecaps().size());
        }

        progressBar.setValue(graph.getSynchronizedRecaps().size());
        progressBar.setMaximum(graph.getRecaps().size());
        progressBar.setString(graph.getSynchronizedRecaps().size() + "/" + graph.getRecaps().size() + "  (" + percent + ")");
    }

    /**
     * Construction de la combobox des règles
     *
     * @return la combobox des règles
     */
    protected JComboBox<Strategy2> buildRuleBox() {
        // The prototype fixes the combo width from a 24-character tag, instead of measuring every
        // rule.
        Strategy2 prototype = new Strategy2(-1);
        prototype.setTag("XXXXXXXXXXXXXXXXXXXXXXXX");

        JComboBox<Strategy2> comboBox = new JComboBox<>();

        comboBox.setPrototypeDisplayValue(prototype);
        comboBox.setMaximumRowCount(20);
        comboBox.setRenderer(new ComboItemRenderer<>(Strategy2::getTag, "?"));
        // A model built from an array starts with its first rule selected.
        comboBox.setModel(new DefaultComboBoxModel<>(RuleRegistry.getInstance().sortedRules().toArray(new Strategy2[0])));

        // Mise à jour de la règle sélectionnée
        if (graph.getListType() != 0) {
            // A nonzero list type is the stored rule code, looked up by its decimal string; when
            // getRule returns null, the selection is cleared, which the next check detects.
            comboBox.setSelectedItem(RuleRegistry.getInstance().getRule(String.valueOf(graph.getListType())));
            
            // Cleared selection: fall back to the first rule and adopt its code as the window's
            // list type.
            if (comboBox.getSelectedItem() == null) {
                if (comboBox.getItemCount() > 0) {
                    comboBox.setSelectedIndex(0);   
                    applyRuleCode((Strategy2) comboBox.getSelectedItem());
                }
            } else {
                // Otherwise the selected rule's code is written back to the window.
                applyRuleCode((Strategy2) comboBox.getSelectedItem());
            }
        } else if (comboBox.getItemCount() > 0) {
            
            // List type 0 means no rule has been chosen yet, so the first rule is taken.
            comboBox.setSelectedIndex(0);
            applyRuleCode((Strategy2) comboBox.getSelectedItem());
            // Notification pour que les différents composants soient mis à jour
            if (listener != null) {
                listener.onRuleSelected();
            }
        }
        
        // Added last, so the selections made above never reach actionPerformed.
        comboBox.addActionListener(this);
        return comboBox;
    }
    
    /**
     * Rechargement des règles avec conservation de la sélection, puis mise à jour du screener si changement de règle
     */
    public void reloadRules() {
        // Detached so that replacing the model and restoring the selection do not fire
        // actionPerformed; it is attached again at the end.
        ruleBox.removeActionListener(this);
            
        // Fetched before the model is replaced, using the window's current code.
        Strategy2 rule = RuleRegistry.getInstance().getRule(String.valueOf(graph.getListType()));
                
        ruleBox.setModel(new DefaultComboBoxModel<>(RuleRegistry
                   .getInstance().sortedRules()
                   .toArray(new Strategy2[0])));
           
        // The new model already selects its first rule; a null rule clears the selection to -1, a
        // matching rule is selected by equals, and an unmatched rule leaves the first entry
        // selected.
        ruleBox.setSelectedItem(rule);
        

        // Only a cleared selection leads to applying the first rule's code and notifying the
        // listener.
        if (ruleBox.getSelectedIndex() == -1) {
            if (ruleBox.getItemCount() > 0) {
                ruleBox.setSelectedIndex(0);
                applyRuleCode((Strategy2) ruleBox.getSelectedItem());
                // Notification pour que les différents composants soient mis à jour
                if (listener != null) {
                    listener.onRuleSelected();
                }  
            }
        }
            
        ruleBox.addActionListener(this);
    }

    /**
     * Applique le code de la règle au screener; un nom non numérique est seulement journalisé.
     */
    private void applyRuleCode(Strategy2 rule) {
        try {
            // Same parsing as actionPerformed but without notifying the listener; callers notify
            // when they need to.
            graph.setListType(Integer.parseInt(rule.getName()));
        } catch (NumberFormatException exc) {
            logger.info("Regle choisie dans le screener non conforme " + rule);
        }
    }
}
