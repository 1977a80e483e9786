/*
 * Swing panel that edits the sizing settings (the StrategyModalities) of the strategy selected in
 * a StrategyEditor. Four radio buttons pick a mode (0 fixed quantity, 1 fixed amount, 2 reinvest,
 * 3 indicator quantity), and each enables only the inputs that belong to that mode. Each text
 * field is parsed when the user presses Enter or focus leaves it; the value is written into the
 * modalities, the field is reformatted, and the editor is told the strategy changed. loadStrategy
 * must run before any user interaction, because every handler dereferences modalites and
 * strategyEditor, which are null until then. The panel also listens to the indicator factory, so a
 * refreshed indicator list rebinds every strategy's indicator and rebuilds the combo.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.IndicateurListener;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;

import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * As a ChangeListener it only forwards to the editor. As an IndicateurListener it resynchronises
 * indicators whenever the factory reports a change.
 */
public class StrategyParamsPanel extends JPanel implements ChangeListener, IndicateurListener {
    /**
     * Editor bound by loadStrategy; every edit ends with its notifyModified call.
     */
    private StrategyEditor strategyEditor;
    /**
     * Modalities of the selected strategy; all handlers write into this object directly.
     */
    private StrategyModalities modalites;
    private JRadioButton reinvestRadio, fixedAmountRadio, fixedQuantityRadio, indicatorQuantityRadio;
    private JTextField amountField, secondAmountField, quantityField;
    private JComboBox<Indicateur> indicatorCombo;
    private JCheckBox trailingCheckBox, limitCheckBox;
    private JTextField trailingField, limitField;
    /**
     * Default-locale format fixed to exactly two decimals for the two amount fields, so 1500 is
     * shown as "1,500.00" in an English locale.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());

    public StrategyParamsPanel() {
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);

        reinvestRadio = new JRadioButton(Messages.getLocalizedString("lib.ongletstrat1"));
        reinvestRadio.setOpaque(false);
        // Mode 2 is the only mode that enables the amount field and the two limit check boxes. The
        // check boxes and their fields are restored from the stored flags, so the screen matches
        // what the strategy will use. It is also the only mode that clears the disabled flag.
        reinvestRadio.addActionListener(e -> {
            amountField.setEnabled(true);
            secondAmountField.setEnabled(false);
            quantityField.setEnabled(false);
            indicatorCombo.setEnabled(false);
            trailingCheckBox.setEnabled(true);
            limitCheckBox.setEnabled(true);
            trailingField.setEnabled(modalites.isUseLossLimit());
            limitField.setEnabled(modalites.isUseTimeLimit());
            trailingCheckBox.setSelected(modalites.isUseLossLimit());
            limitCheckBox.setSelected(modalites.isUseTimeLimit());
            modalites.setDisabled(false);
            modalites.setMode(2);
            strategyEditor.notifyModified();
        });

        fixedAmountRadio = new JRadioButton(Messages.getLocalizedString("lib.ongletstrat2"));
        fixedAmountRadio.setOpaque(false);
        // Only the second amount field stays active. The limit check boxes are disabled but keep
        // their selection and stored flags, so returning to mode 2 brings them back.
        fixedAmountRadio.addActionListener(e -> {
            amountField.setEnabled(false);
            secondAmountField.setEnabled(true);
            quantityField.setEnabled(false);
            indicatorCombo.setEnabled(false);
            trailingCheckBox.setEnabled(false);
            limitCheckBox.setEnabled(false);
            trailingField.setEnabled(false);
            limitField.setEnabled(false);
            modalites.setMode(1);
            strategyEditor.notifyModified();
        });

        fixedQuantityRadio = new JRadioButton(Messages.getLocalizedString("lib.ongletstrat3"));
        fixedQuantityRadio.setOpaque(false);
        // Only the quantity field stays active.
        fixedQuantityRadio.addActionListener(e -> {
            amountField.setEnabled(false);
            secondAmountField.setEnabled(false);
            quantityField.setEnabled(true);
            indicatorCombo.setEnabled(false);
            trailingCheckBox.setEnabled(false);
            limitCheckBox.setEnabled(false);
            trailingField.setEnabled(false);
            limitField.setEnabled(false);
            modalites.setMode(0);
            strategyEditor.notifyModified();
        });

        indicatorQuantityRadio = new JRadioButton(Messages.getLocalizedString("lib.ongletstrat6"));
        indicatorQuantityRadio.setOpaque(false);
        // Only the indicator combo stays active.
        indicatorQuantityRadio.addActionListener(e -> {
            amountField.setEnabled(false);
            secondAmountField.setEnabled(false);
            quantityField.setEnabled(false);
            indicatorCombo.setEnabled(true);
            trailingCheckBox.setEnabled(false);
            limitCheckBox.setEnabled(false);
            trailingField.setEnabled(false);
            limitField.setEnabled(false);
            modalites.setMode(3);
            strategyEditor.notifyModified();
        });

        // Grouping makes the four modes mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(reinvestRadio);
        group.add(fixedAmountRadio);
        group.add(fixedQuantityRadio);
        group.add(indicatorQuantityRadio);

        amountField = new JTextField(8);
        amountField.setHorizontalAlignment(JTextField.RIGHT);
        // Enter commits the value, and the same handler is wrapped for focus events, so tabbing
        // away also commits. The other fields follow the same pattern.
        amountField.addActionListener(e -> { readAmount(); strategyEditor.notifyModified(); });
        amountField.addFocusListener(new ActionFocusListener(e -> { readAmount(); strategyEditor.notifyModified(); }));

        secondAmountField = new JTextField(8);
        secondAmountField.setHorizontalAlignment(JTextField.RIGHT);
        secondAmountField.addActionListener(e -> { readSecondAmount(); strategyEditor.notifyModified(); });
        secondAmountField.addFocusListener(new ActionFocusListener(e -> { readSecondAmount(); strategyEditor.notifyModified(); }));

        quantityField = new JTextField(8);
        quantityField.setHorizontalAlignment(JTextField.RIGHT);
        quantityField.addActionListener(e -> { readQuantity(); strategyEditor.notifyModified(); });
        quantityField.addFocusListener(new ActionFocusListener(e -> { readQuantity(); strategyEditor.notifyModified(); }));

        // The list initially holds what getListeIndicNoNatif returns; updateIndicateur replaces it
        // later.
        indicatorCombo = new JComboBox<>(
                ContexteBourse.getIndicateurFactory().getListeIndicNoNatif().toArray(new Indicateur[0]));
        // A throwaway ScriptIndicateur is used as the prototype display value. The combo then
        // sizes itself from this one item instead of measuring every entry.
        ScriptIndicateur scriptInd = new ScriptIndicateur("X", "XXXXXXXXXXXXXXXXXXXXXXXX", null, null, null, null, 0, null);
        indicatorCombo.setPrototypeDisplayValue(scriptInd);
        indicatorCombo.setMaximumRowCount(24);
        indicatorCombo.addActionListener(e -> {
            // The null check skips the events fired by clearing the selection. The identity check
            // skips reselecting the indicator already stored, so the setSelectedItem calls in
            // loadStrategy and updateIndicateur do not mark the strategy modified.
            if (indicatorCombo.getSelectedItem() != null
                    && modalites.getIndicator() != indicatorCombo.getSelectedItem()) {
                readIndicator();
                strategyEditor.notifyModified();
            }
        });
        indicatorCombo.setRenderer(new ComboItemRenderer<>(Indicateur::getLibelle));

        limitCheckBox = new JCheckBox(Messages.getLocalizedString("lib.ongletstrat4"));
        limitCheckBox.setOpaque(false);
        // Ticking the box enables limitField and sets the time-limit flag. Unticking disables the
        // field but leaves its stored value.
        limitCheckBox.addActionListener(e -> {
            limitField.setEnabled(limitCheckBox.isSelected());
            modalites.setUseTimeLimit(limitCheckBox.isSelected());
            strategyEditor.notifyModified();
        });

        trailingCheckBox = new JCheckBox(Messages.getLocalizedString("lib.ongletstrat5"));
        trailingCheckBox.setOpaque(false);
        // Same pattern for trailingField and the loss-limit flag.
        trailingCheckBox.addActionListener(e -> {
            trailingField.setEnabled(trailingCheckBox.isSelected());
            modalites.setUseLossLimit(trailingCheckBox.isSelected());
            strategyEditor.notifyModified();
        });

        limitField = new JTextField(8);
        limitField.setHorizontalAlignment(JTextField.RIGHT);
        limitField.addActionListener(e -> { readLimit(); strategyEditor.notifyModified(); });
        limitField.addFocusListener(new ActionFocusListener(e -> { readLimit(); strategyEditor.notifyModified(); }));

        trailingField = new JTextField(8);
        trailingField.setHorizontalAlignment(JTextField.RIGHT);
        trailingField.addActionListener(e -> { readTrailing(); strategyEditor.notifyModified(); });
        trailingField.addFocusListener(new ActionFocusListener(e -> { readTrailing(); strategyEditor.notifyModified(); }));

        // Two columns with automatic wrap put each option on one row, with its field
        // right-aligned. The indicator row spans both columns and is split between radio and
        // combo.
        setLayout(new MigLayout("fillx, wrap", "[][]"));
        setOpaque(false);
        add(new JLabel(Messages.getLocalizedString("lib.ongletstrat0") + " :"), "span 2, wrap");
        add(reinvestRadio, "");
        add(amountField, "right");
        add(trailingCheckBox, "gap left 20px");
        add(trailingField, "right");
        add(limitCheckBox, "gap left 20px");
        add(limitField, "right");
        add(fixedAmountRadio, "");
        add(secondAmountField, "right");
        add(fixedQuantityRadio, "");
        add(quantityField, "right");
        add(indicatorQuantityRadio, "span 2, growx, split 2");
        add(indicatorCombo, "right, width 100:null:null");

        // Registration makes updateIndicateur run whenever the factory reports an indicator
        // change.
        ContexteBourse.getIndicateurFactory().addListener(this);
    }

    /**
     * Binds the editor first, because the combo's action listener may call notifyModified during
     * loading. Field texts are filled for every mode, then all inputs are disabled, and the switch
     * re-enables only those of the stored mode. Calling setSelected does not fire ActionListeners,
     * so loading neither reruns the mode handlers nor reports a modification. A mode outside 0–3
     * leaves every input disabled.
     */
    public void loadStrategy(StrategyEditor editor) {
        strategyEditor = editor;
        modalites = editor.getSelectedStrategy().getModalites();
        amountField.setText(numberFormat.format(modalites.getCashLimit()));
        secondAmountField.setText(numberFormat.format(modalites.getPriceLimit()));
        quantityField.setText(PriceFormats.getInteger().format(modalites.getLotSize()));
        indicatorCombo.setSelectedItem(modalites.getIndicator());
        amountField.setEnabled(false);
        secondAmountField.setEnabled(false);
        quantityField.setEnabled(false);
        indicatorCombo.setEnabled(false);
        // trailingField holds the loss limit and limitField the time limit, both shown as
        // integers.
        trailingField.setText(PriceFormats.getInteger().format(modalites.getLossLimit()));
        limitField.setText(PriceFormats.getInteger().format(modalites.getTimeLimit()));
        trailingCheckBox.setEnabled(false);
        limitCheckBox.setEnabled(false);
        trailingField.setEnabled(false);
        limitField.setEnabled(false);

        switch (modalites.getMode()) {
            case 0:
                fixedQuantityRadio.setSelected(true);
                quantityField.setEnabled(true);
                break;
            case 1:
                fixedAmountRadio.setSelected(true);
                secondAmountField.setEnabled(true);
                break;
            case 2:
                reinvestRadio.setSelected(true);
                amountField.setEnabled(true);
                trailingField.setEnabled(modalites.isUseLossLimit());
                limitField.setEnabled(modalites.isUseTimeLimit());
                trailingCheckBox.setSelected(modalites.isUseLossLimit());
                limitCheckBox.setSelected(modalites.isUseTimeLimit());
                trailingCheckBox.setEnabled(true);
                limitCheckBox.setEnabled(true);
                break;
            case 3:
                indicatorQuantityRadio.setSelected(true);
                indicatorCombo.setEnabled(true);
                break;
        }
    }

    /**
     * Blanks and disables every input, for example when no strategy is selected. Radio selection
     * and the bound editor and modalities are left as they were. The null selection does not reach
     * readIndicator because of the combo guard.
     */
    public void clearFields() {
        amountField.setEnabled(false);
        secondAmountField.setEnabled(false);
        quantityField.setEnabled(false);
        indicatorCombo.setEnabled(false);
        amountField.setText("");
        secondAmountField.setText("");
        quantityField.setText("");
        indicatorCombo.setSelectedItem(null);
        limitCheckBox.setSelected(false);
        limitCheckBox.setEnabled(false);
        trailingCheckBox.setSelected(false);
        trailingCheckBox.setEnabled(false);
        limitField.setText("");
        limitField.setEnabled(false);
        trailingField.setText("");
        trailingField.setEnabled(false);
    }

    /**
     * The arguments are ignored. Every strategy known to the "StrategyFactory" context entry has
     * its indicator replaced by the factory's current instance with the same code. This rebinding
     * happens before the combo is rebuilt and reselected, so the reselected item is identical to
     * the stored one and the combo guard reports no modification.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void updateIndicateur(Indicateur i, IndicateurListener.IndicateurChange action, Object o) {
        StrategyManager mgr = (StrategyManager) ContexteBourse.get("StrategyFactory");
        for (Strategy st : mgr.getStrategies()) {
            StrategyModalities sm = st.getModalites();
            Indicateur oldInd = sm.getIndicator();
            if (oldInd != null)
                sm.setIndicator(ContexteBourse.getIndicateurFactory().getIndicateur(oldInd.getCode()));
        }
        // Raw DefaultComboBoxModel built from an Object array, which is why unchecked warnings are
        // suppressed.
        indicatorCombo.setModel(new DefaultComboBoxModel(
                ContexteBourse.getIndicateurFactory().getListeIndicNoNatif().toArray()));
        // modalites is still null if no strategy has been loaded yet.
        if (modalites != null)
            indicatorCombo.setSelectedItem(modalites.getIndicator());
    }

    /**
     * Parses, stores and rewrites the text in canonical form. For example, an input of 1500 is
     * stored as 1500.0 and redisplayed as "1,500.00" in an English locale.
     */
    private void readAmount() {
        double d = NumberParser.parseDouble(amountField.getText());
        modalites.setCashLimit(d);
        amountField.setText(numberFormat.format(d));
    }

    private void readSecondAmount() {
        double d = NumberParser.parseDouble(secondAmountField.getText());
        modalites.setPriceLimit(d);
        secondAmountField.setText(numberFormat.format(d));
    }

    /**
     * Integer variant for the lot size, redisplayed with the shared integer format.
     */
    private void readQuantity() {
        int i = NumberParser.parseInt(quantityField.getText());
        modalites.setLotSize(i);
        quantityField.setText(PriceFormats.getInteger().format(i));
    }

    /**
     * Called only from the combo listener, after the null and identity checks.
     */
    private void readIndicator() {
        modalites.setIndicator((Indicateur) indicatorCombo.getSelectedItem());
    }

    /**
     * limitField feeds the time limit.
     */
    private void readLimit() {
        int i = NumberParser.parseInt(limitField.getText());
        modalites.setTimeLimit(i);
        limitField.setText(PriceFormats.getInteger().format(i));
    }

    /**
     * trailingField feeds the loss limit.
     */
    private void readTrailing() {
        int i = NumberParser.parseInt(trailingField.getText());
        modalites.setLossLimit(i);
        trailingField.setText(PriceFormats.getInteger().format(i));
    }

    /**
     * Needs loadStrategy to have set strategyEditor first.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        strategyEditor.notifyModified();
    }
}
