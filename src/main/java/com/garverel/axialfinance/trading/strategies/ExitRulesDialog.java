/*
 * Builds a non-modal dialog that edits, in place, the exit stops attached to one position order,
 * spread over three tabs of two panels each. Each panel reads one entry of position.getStops() by
 * a fixed index from 1 to 7, and its listeners write checkbox, radio, text, combo and spinner
 * changes straight back into that Stop, so there is no separate apply or cancel step. The trailing
 * stop panel also subscribes to the indicator factory to keep its rule list current. Both close
 * paths therefore unsubscribe that panel and notify the owning window through onClose.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.AbstractWindow;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.IndicateurListener;
import com.garverel.axialfinance.trading.strategies.exits.TrailingStop;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.Stop;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.commun.ui.listeners.WindowCloseListener2;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class ExitRulesDialog
{
    /**
     * Built once in the constructor; show only displays it, and the close button disposes it.
     */
    private DialogFrame dialog;
    /**
     * Owning strategy window: it supplies the parent frame and receives onClosed when the dialog
     * closes.
     */
    private AbstractWindow strategy;
    /**
     * Order whose stop list is edited in place; getStops() must hold at least eight entries and
     * index 5 must be a TrailingStop, or the panel constructors throw.
     */
    private Order2 position;


    /**
     * Builds all six panels at once, so every stop is read when the dialog is created rather than
     * when its tab is first shown.
     */
    public ExitRulesDialog(AbstractWindow strategy, Order2 position)
    {
        this.strategy = strategy;
        this.position = position;

        String title = "";

        // Only CLOSE_LONG and CLOSE_SHORT choose a title suffix; any other action leaves the title
        // empty.
        if (position.getAction() == OrderAction.CLOSE_LONG)
            title = "Stop : " + Strategy2.getTabTitle(2);
        else if (position.getAction() == OrderAction.CLOSE_SHORT)
            title = "Stop : " + Strategy2.getTabTitle(3);

        dialog = new DialogFrame(title, strategy.getFrame());
        dialog.setModal(false);

        // Each panel is an inner class that reads the enclosing position field, so position must
        // be assigned before this point.
        ProfitTargetPanel profitTargetPanel = new ProfitTargetPanel();
        TrailStopPanel trailPanel = new TrailStopPanel();
        MaxLossPanel maxLossPanel = new MaxLossPanel();
        BreakevenPanel breakevenPanel = new BreakevenPanel();
        InactivityPanel inactivityPanel = new InactivityPanel();
        EndOfDayPanel endOfDayPanel = new EndOfDayPanel();

        // Construit chaque onglet du TabbedPane
        JPanel uneTab = new JPanel(new GridLayout(1, 0));
        // Each tab uses a one-row grid, so its two panels sit side by side with equal width.
        uneTab.add(profitTargetPanel);
        uneTab.add(trailPanel);

        JPanel deuxTab = new JPanel(new GridLayout(1, 0));
        deuxTab.add(maxLossPanel);
        deuxTab.add(breakevenPanel);

        JPanel troisTab = new JPanel(new GridLayout(1, 0));
        troisTab.add(inactivityPanel);
        troisTab.add(endOfDayPanel);

        // Construit le tabbedPane qui contient les 3 onglets
        JTabbedPane tabPane = new JTabbedPane();
        tabPane.addTab(Messages.getLocalizedString("word.profit"), uneTab);
        tabPane.addTab(Messages.getLocalizedString("word.losses"), deuxTab);
        tabPane.addTab(Messages.getLocalizedString("word.giveup"), troisTab);

        JPanel tabPanel = new JPanel(new GridLayout(1, 1));
        tabPanel.add(tabPane);

        // Construction du bouton de fermeture
        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));

        // Notifies the strategy, stops trailPanel listening for indicator changes, then disposes;
        // without unsubscribe the factory would keep calling a panel whose dialog is gone.
        closeButton.addActionListener(action -> {
            onClose();
            trailPanel.unsubscribe();
            dialog.dispose();
        });

        // Ajoute les 2 zones du pannel de la fenetre
        dialog.addCentre(tabPanel);
        dialog.addBas(closeButton);
        // Closing from the window frame runs the same notify and unsubscribe steps as the close
        // button.
        dialog.addWindowListener(new WindowCloseListener2(action -> {
            onClose();
            trailPanel.unsubscribe();
        }));
    }


    /**
     * The dialog is non-modal, so this returns at once and the caller keeps running while the user
     * edits the stops.
     */
    public void show()
    {
        dialog.setPack();
        dialog.setVisible(true);
    }


    /**
     * Single place that tells the owning window the dialog has closed; both close paths call it.
     */
    private void onClose()
    {
        strategy.onClosed();
    }


    /**
     * Edits stop 4 of the position: active flag, percent or absolute value type, and the level.
     */
    private class ProfitTargetPanel extends JPanel
    {
        public ProfitTargetPanel()
        {
            setLayout(new GridBagLayout());
            setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("lib.profittarget")));

            Stop stop = position.getStops().get(4);

            JCheckBox okProfitTarget = new JCheckBox(Messages.getLocalizedString("word.activate"));
            // Starts from the stop's current state, and each click copies the new state back.
            okProfitTarget.setSelected(stop.isActive());
            okProfitTarget.addActionListener(action -> stop.setActive(okProfitTarget.isSelected()));

            JRadioButton percentRbutton = new JRadioButton();
            percentRbutton.setText("%   ");
            // A radio starts selected only when the stop's value type equals its constant; if the
            // type matches neither, both start clear until the user picks one.
            percentRbutton.setSelected(stop.getValueType() == Stop.VALUE_PERCENT);
            percentRbutton.addActionListener(action -> stop.setValueType(Stop.VALUE_PERCENT));

            JRadioButton fixeRbutton = new JRadioButton();
            fixeRbutton.setText(Messages.getLocalizedString("word.amount"));
            fixeRbutton.setSelected(stop.getValueType() == Stop.VALUE_ABSOLUTE);
            fixeRbutton.addActionListener(action -> stop.setValueType(Stop.VALUE_ABSOLUTE));

            // Regrouper les boutons radio
            ButtonGroup groupeBouton = new ButtonGroup();
            groupeBouton.add(percentRbutton);
            groupeBouton.add(fixeRbutton);

            JTextField valField = new JTextField();
            valField.setPreferredSize(new Dimension(60, 18));
            valField.setHorizontalAlignment(SwingConstants.RIGHT);
            valField.setText(PriceFormats.getUpToFourDecimals().format(stop.getValue()));
            // Enter parses the text, rewrites the field through the PriceFormats formatter, then
            // stores the parsed double; the stop keeps the parse result, not the reformatted text.
            valField.addActionListener(action -> {
                double d = NumberParser.parseDouble(valField.getText());
                valField.setText(PriceFormats.getUpToFourDecimals().format(d));
                stop.setValue(d);
            });
            // Repeats the Enter handling from a focus listener, so the value is also committed
            // through focus changes and not only by Enter.
            valField.addFocusListener(new ActionFocusListener(action -> {
                double d = NumberParser.parseDouble(valField.getText());
                valField.setText(PriceFormats.getUpToFourDecimals().format(d));
                stop.setValue(d);
            }));

            // Grid: row 0 holds the checkbox spanning both columns with extra height, row 1 the
            // two radios, row 2 the level label and field.
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 2;
            c.anchor = GridBagConstraints.CENTER;
            c.ipady = 15;
            add(okProfitTarget, c);

            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 1;
            add(percentRbutton, c);
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 1;
            add(fixeRbutton, c);

            JLabel question = new JLabel(Messages.getLocalizedString("word.level"));
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 2;
            c.ipadx = 10;
            c.anchor = GridBagConstraints.WEST;
            add(question, c);
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 2;
            add(valField, c);
        }
    }


    /**
     * Edits stop 5, a TrailingStop, by choosing which trailing-stop indicator drives it, and
     * follows factory changes to that indicator list.
     */
    private class TrailStopPanel extends JPanel implements IndicateurListener
    {
        /**
         * Kept as a field because updateIndicateur swaps its model after construction.
         */
        private JComboBox<Indicateur> ruleCombo;
        private TrailingStop rule;


        public TrailStopPanel()
        {
            setLayout(new GridBagLayout());
            setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("lib.trailstop")));

            // The cast requires entry 5 to be a TrailingStop; any other Stop type throws
            // ClassCastException here.
            rule = (TrailingStop)position.getStops().get(5);

            JCheckBox activateCheckBox = new JCheckBox(Messages.getLocalizedString("word.activate"));
            activateCheckBox.setSelected(rule.isActive());
            activateCheckBox.addActionListener(action -> rule.setActive(activateCheckBox.isSelected()));

            // Choices are the factory's trailing-stop indicators at this moment; a
            // DefaultComboBoxModel built from a non-empty array starts with its first element
            // selected.
            DefaultComboBoxModel<Indicateur> model = new DefaultComboBoxModel<>(ContexteBourse.getIndicateurFactory().getStopSuiveurs().toArray(new Indicateur[0]));
            ruleCombo = new JComboBox<>(model);
            ruleCombo.setMaximumRowCount(24);
            ruleCombo.setPreferredSize(new Dimension(200, 20));
            // Runs before the action listener is added, so this initial selection does not write
            // back to the rule; if the rule's indicator is not in the list, the combo keeps
            // showing the first entry while the rule keeps its own indicator.
            ruleCombo.setSelectedItem(rule.getIndicator());
            // Rows show each indicator's getLibelle text instead of its toString.
            ruleCombo.setRenderer(new ComboItemRenderer<>(Indicateur::getLibelle));
            ruleCombo.addActionListener(action -> rule.setIndicator((Indicateur)ruleCombo.getSelectedItem()));

            JButton editButton = Buttons.createButton(Messages.getLocalizedString("verb.edit"));
            // Each click opens a new TrailingStopEditorFrame.
            editButton.addActionListener(action -> new TrailingStopEditorFrame().setVisible(true));

            // Single column: checkbox, prompt, combo, an empty label used as a 10-pixel spacer,
            // then the edit button.
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 0;
            c.anchor = GridBagConstraints.CENTER;
            c.ipady = 15;
            add(activateCheckBox, c);

            JLabel question = new JLabel(Messages.getLocalizedString("lib.select.rule"));
            c = new GridBagConstraints();
            c.gridy = 1;
            c.anchor = GridBagConstraints.CENTER;
            c.ipady = 5;
            add(question, c);

            c = new GridBagConstraints();
            c.gridy = 2;
            c.anchor = GridBagConstraints.CENTER;
            add(ruleCombo, c);

            c = new GridBagConstraints();
            c.gridy = 3;
            c.ipady = 10;
            add(new JLabel(), c);

            c = new GridBagConstraints();
            c.gridy = 4;
            c.anchor = GridBagConstraints.CENTER;
            add(editButton, c);

            // Registered last, once ruleCombo exists, because updateIndicateur reads it; the
            // dialog's close paths call unsubscribe to remove this listener.
            ContexteBourse.getIndicateurFactory().addListener(this);
        }


        /**
         * Ignores which indicator changed and how: it rebuilds the whole list from getStopSuiveurs
         * and reselects by code rather than by object, so the choice survives when the new list
         * holds different instances with the same code.
         */
        @Override
        public void updateIndicateur(Indicateur indicateur, IndicateurListener.IndicateurChange change, Object parameter)
        {
            // The code is captured before setModel replaces the model, which would otherwise lose
            // the current selection.
            String selectedIndicatorCode = ((Indicateur)ruleCombo.getSelectedItem()).getCode();
            List<Indicateur> indicateurs = ContexteBourse.getIndicateurFactory().getStopSuiveurs();

            DefaultComboBoxModel<Indicateur> model = new DefaultComboBoxModel<>(indicateurs.toArray(new Indicateur[0]));
            ruleCombo.setModel(model);

            // On conserve la selection de l'indicateur actuel
            Indicateur selectedIndicator = findIndicateur(indicateurs, selectedIndicatorCode);
            // If the old code is still listed, its new instance is selected; if it was removed,
            // the first entry is chosen; if the list is empty, nothing is selected.
            if (selectedIndicator != null)
                ruleCombo.setSelectedItem(selectedIndicator);
            else if (model.getSize() > 0)
                ruleCombo.setSelectedIndex(0);

            // Pushes the final selection to the rule explicitly, so the rule matches what the
            // combo shows, including null when the list is empty.
            rule.setIndicator((Indicateur)ruleCombo.getSelectedItem());
        }


        /**
         * Must run when the dialog closes; otherwise the factory keeps this panel registered and
         * keeps rebuilding its combo.
         */
        public void unsubscribe()
        {
            ContexteBourse.getIndicateurFactory().removeListener(this);
        }
    }


    /**
     * Linear scan returning the first indicator whose code matches, or null when none does;
     * code.equals is called on the argument, so code must not be null.
     */
    private Indicateur findIndicateur(List<Indicateur> indicateurs, String code)
    {
        for (Indicateur indicateur : indicateurs)
            if (code.equals(indicateur.getCode()))
                return indicateur;

        return null;
    }


    /**
     * Edits stop 3 with the same layout and listeners as the profit target panel: active flag,
     * value type and level.
     */
    private class MaxLossPanel extends JPanel
    {
        public MaxLossPanel()
        {
            setLayout(new GridBagLayout());
            setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("lib.maxloss")));

            // Index 3 of the stop list; the other panels read 1, 2, 4, 5, 6 and 7.
            Stop stop = position.getStops().get(3);

            JCheckBox okStop = new JCheckBox(Messages.getLocalizedString("word.activate"));
            okStop.setSelected(stop.isActive());
            okStop.addActionListener(action -> stop.setActive(okStop.isSelected()));

            JRadioButton percentRbutton = new JRadioButton();
            percentRbutton.setText("%   ");
            percentRbutton.setSelected(stop.getValueType() == Stop.VALUE_PERCENT);
            percentRbutton.addActionListener(action -> stop.setValueType(Stop.VALUE_PERCENT));

            JRadioButton fixeRbutton = new JRadioButton();
            fixeRbutton.setText(Messages.getLocalizedString("word.amount"));
            fixeRbutton.setSelected(stop.getValueType() == Stop.VALUE_ABSOLUTE);
            fixeRbutton.addActionListener(action -> stop.setValueType(Stop.VALUE_ABSOLUTE));

            // Regrouper les boutons radio
            ButtonGroup groupeBouton = new ButtonGroup();
            groupeBouton.add(percentRbutton);
            groupeBouton.add(fixeRbutton);

            JTextField valLimite = new JTextField();
            valLimite.setPreferredSize(new Dimension(60, 18));
            valLimite.setHorizontalAlignment(SwingConstants.RIGHT);
            valLimite.setText(PriceFormats.getUpToFourDecimals().format(stop.getValue()));
            // Enter and focus both parse, reformat and store, so the stop value follows the field
            // whichever way the user leaves it.
            valLimite.addActionListener(action -> {
                double d = NumberParser.parseDouble(valLimite.getText());
                valLimite.setText(PriceFormats.getUpToFourDecimals().format(d));
                stop.setValue(d);
            });
            valLimite.addFocusListener(new ActionFocusListener(action -> {
                double d = NumberParser.parseDouble(valLimite.getText());
                valLimite.setText(PriceFormats.getUpToFourDecimals().format(d));
                stop.setValue(d);
            }));

            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 2;
            c.anchor = GridBagConstraints.CENTER;
            c.ipady = 15;
            add(okStop, c);

            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 1;
            add(percentRbutton, c);
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 1;
            add(fixeRbutton, c);

            JLabel question = new JLabel(Messages.getLocalizedString("word.level"));
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 2;
            c.ipadx = 10;
            c.anchor = GridBagConstraints.WEST;
            add(question, c);
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 2;
            add(valLimite, c);
        }
    }


    /**
     * Edits stop 6 with the same checkbox, radio pair and level field as the profit target panel.
     */
    private class BreakevenPanel extends JPanel
    {
        public BreakevenPanel()
        {
            setLayout(new GridBagLayout());
            setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("word.breakeven")));

            Stop stop = position.getStops().get(6);

            JCheckBox okBreakeven = new JCheckBox(Messages.getLocalizedString("word.activate"));
            okBreakeven.setSelected(stop.isActive());
            okBreakeven.addActionListener(action -> stop.setActive(okBreakeven.isSelected()));

            JRadioButton percentRbutton = new JRadioButton();
            percentRbutton.setText("%   ");
            percentRbutton.setSelected(stop.getValueType() == Stop.VALUE_PERCENT);
            percentRbutton.addActionListener(action -> stop.setValueType(Stop.VALUE_PERCENT));

            JRadioButton fixeRbutton = new JRadioButton();
            fixeRbutton.setText(Messages.getLocalizedString("word.amount"));
            fixeRbutton.setSelected(stop.getValueType() == Stop.VALUE_ABSOLUTE);
            fixeRbutton.addActionListener(action -> stop.setValueType(Stop.VALUE_ABSOLUTE));

            // Regrouper les boutons radio
            ButtonGroup groupeBouton = new ButtonGroup();
            groupeBouton.add(percentRbutton);
            groupeBouton.add(fixeRbutton);

            JTextField valField = new JTextField();
            valField.setPreferredSize(new Dimension(60, 18));
            valField.setHorizontalAlignment(SwingConstants.RIGHT);
            valField.setText(PriceFormats.getUpToFourDecimals().format(stop.getValue()));
            // Stores the parsed double as the breakeven level; the formatted text is only what the
            // field displays.
            valField.addActionListener(action -> {
                double d = NumberParser.parseDouble(valField.getText());
                valField.setText(PriceFormats.getUpToFourDecimals().format(d));
                stop.setValue(d);
            });
            valField.addFocusListener(new ActionFocusListener(action -> {
                double d = NumberParser.parseDouble(valField.getText());
                valField.setText(PriceFormats.getUpToFourDecimals().format(d));
                stop.setValue(d);
            }));

            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 2;
            c.anchor = GridBagConstraints.CENTER;
            c.ipady = 15;
            add(okBreakeven, c);

            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 1;
            add(percentRbutton, c);
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 1;
            add(fixeRbutton, c);

            JLabel question = new JLabel(Messages.getLocalizedString("word.level"));
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 2;
            c.ipadx = 10;
            c.anchor = GridBagConstraints.WEST;
            add(question, c);
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 2;
            add(valField, c);
        }
    }


    /**
     * Edits stop 7: active flag, value type and a minimum level like the other panels, plus a
     * duration spinner.
     */
    private class InactivityPanel extends JPanel
    {
        public InactivityPanel()
        {
            setLayout(new GridBagLayout());
            setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("lib.inactif")));

            Stop stop = position.getStops().get(7);

            JCheckBox okFlat = new JCheckBox(Messages.getLocalizedString("word.activate"));
            okFlat.setSelected(stop.isActive());
            okFlat.addActionListener(action -> stop.setActive(okFlat.isSelected()));

            JRadioButton percentRbutton = new JRadioButton();
            percentRbutton.setText("%   ");
            percentRbutton.setSelected(stop.getValueType() == Stop.VALUE_PERCENT);
            percentRbutton.addActionListener(action -> stop.setValueType(Stop.VALUE_PERCENT));

            JRadioButton fixeRbutton = new JRadioButton();
            fixeRbutton.setText(Messages.getLocalizedString("word.amount"));
            fixeRbutton.setSelected(stop.getValueType() == Stop.VALUE_ABSOLUTE);
            fixeRbutton.addActionListener(action -> stop.setValueType(Stop.VALUE_ABSOLUTE));

            // Regrouper les boutons radio
            ButtonGroup groupeBouton = new ButtonGroup();
            groupeBouton.add(percentRbutton);
            groupeBouton.add(fixeRbutton);

            JTextField valLimite = new JTextField();
            valLimite.setPreferredSize(new Dimension(60, 18));
            valLimite.setHorizontalAlignment(SwingConstants.RIGHT);
            valLimite.setText(PriceFormats.getUpToFourDecimals().format(stop.getValue()));
            valLimite.addActionListener(action -> {
                double d = NumberParser.parseDouble(valLimite.getText());
                valLimite.setText(PriceFormats.getUpToFourDecimals().format(d));
                stop.setValue(d);
            });
            valLimite.addFocusListener(new ActionFocusListener(action -> {
                double d = NumberParser.parseDouble(valLimite.getText());
                valLimite.setText(PriceFormats.getUpToFourDecimals().format(d));
                stop.setValue(d);
            }));


            // Duration runs from 0 to 100 in steps of 1 and is read from and written to the stop's
            // priority, which this panel uses as the duration.
            SpinnerNumberModel spinnerModel = new SpinnerNumberModel(0, 0, 100, 1);
            JSpinner delaiBox = new JSpinner(spinnerModel);
            delaiBox.setPreferredSize(new Dimension(60, 20));
            spinnerModel.setValue(stop.getPriority());
            // Every spinner change writes the new duration to the stop immediately, with no commit
            // step.
            delaiBox.addChangeListener(action -> stop.setPriority((Integer)spinnerModel.getValue()));

            // Rows: checkbox, radio pair, minimum label and field, then duration label and
            // spinner.
            GridBagConstraints c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 2;
            c.anchor = GridBagConstraints.CENTER;
            c.ipady = 15;
            add(okFlat, c);

            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 1;
            add(percentRbutton, c);
            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 1;
            add(fixeRbutton, c);

            JLabel question = new JLabel("Minimum");
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 2;
            c.ipadx = 10;
            c.ipady = 5;
            c.anchor = GridBagConstraints.WEST;
            add(question, c);


            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 2;
            add(valLimite, c);

            question = new JLabel(Messages.getLocalizedString("word.duration"));
            c = new GridBagConstraints();
            c.gridx = 0;
            c.gridy = 3;
            c.ipadx = 10;
            c.anchor = GridBagConstraints.WEST;
            add(question, c);

            c = new GridBagConstraints();
            c.gridx = 1;
            c.gridy = 3;
            add(delaiBox, c);
        }
    }

    /**
     * Edits two stops at once: index 2, closing at end of day, and index 1, closing after a number
     * of bars.
     */
    private class EndOfDayPanel extends JPanel
    {
        /**
         * A field rather than a local, so the bar-count checkbox listener, created before the
         * spinner, can reach it when clicked.
         */
        private JSpinner spinner;


        public EndOfDayPanel()
        {
            Stop eodStop = position.getStops().get(2);
            // The bar count itself is kept in this stop's priority, read by the spinner below.
            Stop nbBarsStop = position.getStops().get(1);

            JCheckBox okEod = new JCheckBox(Messages.getLocalizedString("lib.closeeod"));
            okEod.setActionCommand("okEod");
            okEod.setSelected(eodStop.isActive());
            okEod.addActionListener(action -> eodStop.setActive(okEod.isSelected()));

            JCheckBox okNbBar = new JCheckBox(Messages.getLocalizedString("word.after"));
            okNbBar.setActionCommand("okNbBarres");
            okNbBar.setSelected(nbBarsStop.isActive());
            // Enables the spinner together with the stop, so the bar count is editable only while
            // the bar-count exit is active.
            okNbBar.addActionListener(action -> {
                spinner.setEnabled(okNbBar.isSelected());
                nbBarsStop.setActive(okNbBar.isSelected());
            });

            // Bar count starts at 1 and has no practical upper bound, so zero or negative counts
            // cannot be entered.
            SpinnerNumberModel spinnerModel = new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1);
            spinner = new JSpinner(spinnerModel);
            spinner.setPreferredSize(new Dimension(60, 20));
            // Initial enabled state mirrors the stop, matching what the checkbox listener keeps up
            // afterwards.
            spinner.setEnabled(nbBarsStop.isActive());
            spinner.setValue(nbBarsStop.getPriority());
            // Each change writes the new bar count into the stop's priority at once.
            spinner.addChangeListener(action -> nbBarsStop.setPriority((Integer)spinner.getValue()));

            JPanel barresEodPanel = new JPanel(new GridBagLayout());
            barresEodPanel.setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("word.endofday")));

            JLabel label = new JLabel("Nota : " + Messages.getLocalizedString("word.intradays"));

            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 0;
            c.ipady = 5;
            c.anchor = GridBagConstraints.CENTER;
            barresEodPanel.add(label, c);

            c = new GridBagConstraints();
            c.gridy = 1;
            barresEodPanel.add(okEod, c);

            JPanel panelDescBarreEod = new JPanel(new GridBagLayout());
            panelDescBarreEod.setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("lib.nbpermax")));

            c = new GridBagConstraints();
            c.gridx = 0;
            panelDescBarreEod.add(okNbBar, c);

            c = new GridBagConstraints();
            c.gridx = 1;
            panelDescBarreEod.add(spinner, c);

            label = new JLabel("  " + Messages.getLocalizedString("word.periods"));
            c = new GridBagConstraints();
            c.gridx = 2;
            panelDescBarreEod.add(label, c);

            // Stacks the bar-count box above the end-of-day box in a single column of equal-height
            // rows.
            setLayout(new GridLayout(0, 1));
            add(panelDescBarreEod);
            add(barresEodPanel);
        }
    }
}
