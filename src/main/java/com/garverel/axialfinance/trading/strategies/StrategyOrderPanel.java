/*
 * Swing panel that edits the order settings of one rule: order type, price source, indicator or
 * condition rule, delay and validity counts, settlement account, a quantity mode and an amount.
 * bindRule clears the panel, gives the rule a default market order if it has none, and rebuilds
 * every control from that order. Each control then writes straight back into the bound rule's
 * Order2 and calls parent.onClosed. The constructor registers the panel with RuleRegistry and the
 * indicator factory, whose notifications reload the condition and indicator lists while keeping
 * the current choice.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.AbstractWindow;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.IndicateurListener;
import com.garverel.axialfinance.trading.rules.ModelListener;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.portfolio.PositionType;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import net.java.balloontip.BalloonTip;
import net.miginfocom.swing.MigLayout;

public class StrategyOrderPanel extends JPanel implements ActionListener, ModelListener, IndicateurListener {

    /**
     * Receives onClosed after every edit made in the panel.
     */
    private AbstractWindow parent;
    /**
     * The rule being edited. bindRule sets it, and it is kept when bindRule is later called with
     * null.
     */
    private Strategy2 currentRule;

    private JSpinner delaySpinner;
    private JSpinner validitySpinner;

    private JRadioButton mktRadio;
    private JRadioButton mtlRadio;
    private JRadioButton srdRadio;
    private JRadioButton asdRadio;
    private JRadioButton conditionRadio;

    private JRadioButton cptRadio;
    private JRadioButton lmtRadio;
    private JComboBox<PriceField> sessionCombo;
    private JComboBox<Indicateur> indicatorCombo;
    /**
     * Created empty in the constructor so notifyChange can use it before any rule is bound.
     * buildControls later replaces it.
     */
    private JComboBox<Strategy2> conditionCombo;

    private JRadioButton percentRadio;
    private JRadioButton fxRadio;
    private JRadioButton ctrRadio;

    private JTextField amountField;

    /**
     * Holds the tooltip balloon while the pointer is over the info label, and is null otherwise.
     */
    private BalloonTip tipBalloon;

    public StrategyOrderPanel(AbstractWindow parent) {
        this.parent = parent;
        conditionCombo = new JComboBox<>();

        // No code in this class removes these two registrations.
        RuleRegistry.getInstance().addListener(this);
        ContexteBourse.getIndicateurFactory().addListener(this);
    }

    public void bindRule(Strategy2 rule) {
        // Every control is discarded and rebuilt on each bind, so the control fields always point
        // at the latest set.
        removeAll();
        // With no rule the panel is left empty, but currentRule still refers to the previously
        // bound rule.
        if (rule == null) {
            revalidate();
            repaint();
            return;
        }

        currentRule = rule;

        TitledBorder border = new TitledBorder("");
        setBorder(border);

        // A rule that is neither first nor second kind gets an untitled border and no controls.
        if (rule.isFirstKind()) {
            border.setTitle(Messages.getLocalizedString("lib.exec.ordre.open"));

            // Only a rule without an order gets defaults; an existing order is shown as stored.
            // Even kind opens long and odd kind opens short, and if neither applies the action
            // stays null.
            if (rule.getParams() == null) {
                OrderAction action = null;
                if (rule.isEvenKind()) {
                    action = OrderAction.OPEN_LONG;
                } else if (rule.isOddKind()) {
                    action = OrderAction.OPEN_SHORT;
                }
                rule.setParams(new Order2());
                rule.getParams().setAction(action);
                rule.getParams().setOrderType(OrderType2.MKT);
            }

            buildControls(false);
        } else if (rule.isSecondKind()) {
            border.setTitle(Messages.getLocalizedString("lib.exec.ordre.close"));

            // Closing rules get the same defaults: even kind closes long and odd kind closes
            // short.
            if (rule.getParams() == null) {
                OrderAction action = null;
                if (rule.isEvenKind()) {
                    action = OrderAction.CLOSE_LONG;
                } else if (rule.isOddKind()) {
                    action = OrderAction.CLOSE_SHORT;
                }
                rule.setParams(new Order2());
                rule.getParams().setAction(action);
                rule.getParams().setOrderType(OrderType2.MKT);
            }

            // Passing true adds the Stops button for editing exit rules.
            buildControls(true);
        }
        revalidate();
        repaint();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each order type enables only the combo it uses: the session combo for MKT and MTL, the
        // indicator combo for LMT and ASD, and the condition combo for CONDITION. The combo's
        // current selection is copied into the order when the type is switched, since the user may
        // never touch the combo itself.
        if (e.getSource() == mktRadio) {
            currentRule.getParams().setOrderType(OrderType2.MKT);
            sessionCombo.setEnabled(true);
            indicatorCombo.setEnabled(false);
            conditionCombo.setEnabled(false);
        } else if (e.getSource() == mtlRadio) {
            currentRule.getParams().setOrderType(OrderType2.MTL);
            sessionCombo.setEnabled(true);
            indicatorCombo.setEnabled(false);
            conditionCombo.setEnabled(false);
        } else if (e.getSource() == conditionRadio) {
            currentRule.getParams().setOrderType(OrderType2.CONDITION);
            sessionCombo.setEnabled(false);
            indicatorCombo.setEnabled(false);
            conditionCombo.setEnabled(true);
            if (conditionCombo.getSelectedItem() != null) {
                currentRule.getParams().setStrategy((Strategy2) conditionCombo.getSelectedItem());
            }
        } else if (e.getSource() == lmtRadio) {
            currentRule.getParams().setOrderType(OrderType2.LMT);
            sessionCombo.setEnabled(false);
            indicatorCombo.setEnabled(true);
            if (indicatorCombo.getSelectedItem() != null) {
                currentRule.getParams().setIndicator((Indicateur) indicatorCombo.getSelectedItem());
            }
            conditionCombo.setEnabled(false);
        } else if (e.getSource() == asdRadio) {
            currentRule.getParams().setOrderType(OrderType2.ASD);
            sessionCombo.setEnabled(false);
            indicatorCombo.setEnabled(true);
            if (indicatorCombo.getSelectedItem() != null) {
                currentRule.getParams().setIndicator((Indicateur) indicatorCombo.getSelectedItem());
            }
            conditionCombo.setEnabled(false);
        } else if (e.getSource() == cptRadio) {
            // The cpt and srd radios exist only when the settlement panel was built; otherwise
            // these branches never match.
            currentRule.setAccountType(PositionType.CPT);
        } else if (e.getSource() == srdRadio) {
            currentRule.setAccountType(PositionType.SRD);
        } else if (e.getSource() == percentRadio) {
            // The three quantity radios are stored as 0, 1 and 2 in the order's attempts field.
            // buildControls reads the same codes back to choose which radio to select.
            currentRule.getParams().setAttempts(0);
        } else if (e.getSource() == fxRadio) {
            currentRule.getParams().setAttempts(1);
        } else if (e.getSource() == ctrRadio) {
            currentRule.getParams().setAttempts(2);
        } else if (e.getSource() == sessionCombo) {
            currentRule.getParams().setPriceSource((PriceField) sessionCombo.getSelectedItem());
        } else if (e.getSource() == indicatorCombo) {
            currentRule.getParams().setIndicator((Indicateur) indicatorCombo.getSelectedItem());
        } else if (e.getSource() == conditionCombo) {
            currentRule.getParams().setStrategy((Strategy2) conditionCombo.getSelectedItem());
        } else if (e.getSource() == amountField) {
            // Parsing and then reformatting shows the stored value back in one-decimal percent
            // form, so the field displays what was actually kept.
            currentRule.getParams().setStopLimit(NumberParser.parseDouble(amountField.getText()));
            amountField.setText(PriceFormats.getPercentOneDecimal().format(currentRule.getParams().getStopLimit()));
        }
        // This runs for every event, including ones from sources that none of the branches match.
        parent.onClosed();
    }

    @Override
    public void notifyChange(Object source, ModelListener.ChangeType type, Strategy2 rule) {
        // The selection is saved before the model is replaced, because a new DefaultComboBoxModel
        // built from an array selects its first item.
        Strategy2 condition = (Strategy2) conditionCombo.getSelectedItem();
        conditionCombo.setModel(new DefaultComboBoxModel<>(RuleRegistry.getInstance().sortedRules()
                .toArray(new Strategy2[0])));

        if (condition != null) {
            // If the saved rule is no longer listed, JComboBox leaves the new model's first item
            // selected.
            conditionCombo.setSelectedItem(condition);
        } else if (conditionCombo.getItemCount() > 0) {
            conditionCombo.setSelectedIndex(0);
        }

        // Before any rule is bound, only the list is refreshed.
        if (currentRule == null) {
            return;
        }
        if (conditionCombo.getSelectedItem() != null) {
            // The result is written to currentRule, not to the rule passed in with the
            // notification.
            currentRule.getParams().setStrategy((Strategy2) conditionCombo.getSelectedItem());
        } else {
            currentRule.getParams().setStrategy((Strategy2) null);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void updateIndicateur(Indicateur indicateur, IndicateurListener.IndicateurChange changeType, Object origin) {
        // indicatorCombo is null until buildControls has run, so earlier notifications are
        // ignored. Once it is set, currentRule has been set too, which the write below relies on.
        if (indicatorCombo == null) {
            return;
        }
        // Follows the same save, reload and restore sequence as notifyChange, then writes the
        // result into the bound order's indicator.
        Indicateur selected = (Indicateur) indicatorCombo.getSelectedItem();
        indicatorCombo.setModel(new DefaultComboBoxModel<>(ContexteBourse.getIndicateurFactory()
                .getListeIndicateurs().toArray(new Indicateur[0])));

        if (selected != null) {
            indicatorCombo.setSelectedItem(selected);
        } else if (indicatorCombo.getItemCount() > 0) {
            indicatorCombo.setSelectedIndex(0);
        }

        if (indicatorCombo.getSelectedItem() != null) {
            currentRule.getParams().setIndicator((Indicateur) indicatorCombo.getSelectedItem());
        } else {
            currentRule.getParams().setIndicator((Indicateur) null);
        }
    }


    private void buildControls(boolean closing) {
        // SpinnerNumberModel needs its initial value inside its bounds. The stored retries must be
        // 0 to 100 and the multiplier 1 to 100, or construction throws IllegalArgumentException.
        SpinnerNumberModel delayModel = new SpinnerNumberModel(currentRule.getParams().getRetries(), 0, 100, 1);
        delaySpinner = new JSpinner(delayModel);
        ((JSpinner.DefaultEditor) delaySpinner.getEditor()).getTextField().setColumns(2);
        // Each spinner change writes the new value straight into the order and tells the parent.
        delaySpinner.addChangeListener(e -> {
            currentRule.getParams().setRetries((Integer) delaySpinner.getValue());
            parent.onClosed();
        });

        SpinnerNumberModel validityModel = new SpinnerNumberModel(currentRule.getParams().getMultiplier(), 1, 100, 1);
        validitySpinner = new JSpinner(validityModel);
        ((JSpinner.DefaultEditor) validitySpinner.getEditor()).getTextField().setColumns(2);
        validitySpinner.addChangeListener(e -> {
            currentRule.getParams().setMultiplier((Integer) validitySpinner.getValue());
            parent.onClosed();
        });

        mktRadio = new JRadioButton(Messages.getLocalizedString("abr.ordre.mkt"));
        mktRadio.addActionListener(this);

        mtlRadio = new JRadioButton(Messages.getLocalizedString("abr.ordre.mtl"));
        mtlRadio.addActionListener(this);

        lmtRadio = new JRadioButton(Messages.getLocalizedString("abr.ordre.lmt"));
        lmtRadio.addActionListener(this);

        asdRadio = new JRadioButton(Messages.getLocalizedString("abr.ordre.asd"));
        asdRadio.addActionListener(this);

        conditionRadio = new JRadioButton(Messages.getLocalizedString("lib.conditional"));
        conditionRadio.addActionListener(this);

        // At most one of these is true. An order type outside the five leaves no radio selected
        // and, below, all three combos disabled.
        mktRadio.setSelected(currentRule.getParams().getOrderType() == OrderType2.MKT);
        mtlRadio.setSelected(currentRule.getParams().getOrderType() == OrderType2.MTL);
        lmtRadio.setSelected(currentRule.getParams().getOrderType() == OrderType2.LMT);
        asdRadio.setSelected(currentRule.getParams().getOrderType() == OrderType2.ASD);
        conditionRadio.setSelected(currentRule.getParams().getOrderType() == OrderType2.CONDITION);

        ButtonGroup typeGroup = new ButtonGroup();
        typeGroup.add(mktRadio);
        typeGroup.add(mtlRadio);
        typeGroup.add(lmtRadio);
        typeGroup.add(asdRadio);
        typeGroup.add(conditionRadio);

        JLabel infoLabel = new JLabel(Icons.userIcon.getIcon());
        infoLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // A new balloon is created on every entry; mouseExited closes it and clears the
                // reference.
                tipBalloon = BalloonTips.createBalloon(infoLabel, Messages.getLocalizedString("tip.info.order.strategy"), 0, 0);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (tipBalloon != null) {
                    tipBalloon.closeBalloon();
                }
                tipBalloon = null;
            }
        });

        sessionCombo = new JComboBox<>(PriceField.values());
        // Each combo's listener is added only after its initial selection, so building the panel
        // neither writes back into the order nor calls parent.onClosed.
        sessionCombo.setSelectedItem(currentRule.getParams().getPriceSource());
        sessionCombo.addActionListener(this);
        sessionCombo.setEnabled(mktRadio.isSelected() || mtlRadio.isSelected());
        sessionCombo.setRenderer(new ComboItemRenderer<>(PriceField::getLabel));

        indicatorCombo = new JComboBox<>(new DefaultComboBoxModel(ContexteBourse.getIndicateurFactory().getListeIndicateurs().
                toArray(new Indicateur[0])));
        indicatorCombo.setMaximumRowCount(24);
        // A stored indicator is matched by code, since it need not be the same instance as the
        // listed ones. With none stored, the first listed indicator is shown but not written to
        // the order until the LMT or ASD radio, the combo itself or updateIndicateur writes it.
        if (currentRule.getParams().getIndicator() != null) {
            selectIndicator(currentRule.getParams());
        } else if (indicatorCombo.getItemCount() > 0) {
            indicatorCombo.setSelectedIndex(0);
        }
        indicatorCombo.addActionListener(this);
        indicatorCombo.setEnabled(lmtRadio.isSelected() || asdRadio.isSelected());
        indicatorCombo.setRenderer(new ComboItemRenderer<>(Indicateur::getLibelle, "..."));

        conditionCombo = new JComboBox<>(new DefaultComboBoxModel(RuleRegistry.getInstance().sortedRules().toArray(new Strategy2[0])));
        conditionCombo.setMaximumRowCount(24);
        // The condition combo works the same way: the first listed rule is shown when none is
        // stored.
        if (currentRule.getParams().getStrategy() != null) {
            conditionCombo.setSelectedItem(currentRule.getParams().getStrategy());
        } else if (conditionCombo.getItemCount() > 0) {
            conditionCombo.setSelectedIndex(0);
        }
        conditionCombo.addActionListener(this);
        conditionCombo.setEnabled(conditionRadio.isSelected());
        conditionCombo.setRenderer(new ComboItemRenderer<>(Strategy2::getTag, "..."));

        percentRadio = new JRadioButton("%");
        percentRadio.addActionListener(this);

        fxRadio = new JRadioButton("Fx");
        fxRadio.addActionListener(this);

        ctrRadio = new JRadioButton("Ctr");
        ctrRadio.addActionListener(this);

        // Reads back the 0, 1 and 2 codes written by actionPerformed.
        percentRadio.setSelected(currentRule.getParams().getAttempts() == 0);
        fxRadio.setSelected(currentRule.getParams().getAttempts() == 1);
        ctrRadio.setSelected(currentRule.getParams().getAttempts() == 2);

        amountField = new JTextField(6);
        amountField.setHorizontalAlignment(SwingConstants.RIGHT);
        amountField.addActionListener(this);
        // Repeats the parse-and-reformat of the Enter handling in actionPerformed, wrapped in an
        // ActionFocusListener and followed by onClosed.
        amountField.addFocusListener(new ActionFocusListener(e -> {
            currentRule.getParams().setStopLimit(NumberParser.parseDouble(amountField.getText()));
            amountField.setText(PriceFormats.getPercentOneDecimal().format(currentRule.getParams().getStopLimit()));
            parent.onClosed();
        }));
        amountField.setText(PriceFormats.getPercentOneDecimal().format(currentRule.getParams().getStopLimit()));

        ButtonGroup qtyGroup = new ButtonGroup();
        qtyGroup.add(percentRadio);
        qtyGroup.add(fxRadio);
        qtyGroup.add(ctrRadio);

        JLabel delayLabel = new JLabel(Messages.getLocalizedString("lib.exec.ordre.delay"));
        JLabel validLabel = new JLabel(Messages.getLocalizedString("lib.exec.ordre.valid"));
        JLabel orderLabel = new JLabel(Messages.getLocalizedString("word.order") + " :");
        JLabel stopLabel = new JLabel(Messages.getLocalizedString("word.fees") + " :");

        JButton stopButton = new JButton("Stops");
        stopButton.setToolTipText(Messages.getLocalizedString("tip.addstopclose"));
        stopButton.addActionListener(e -> {
            // The dialog is given the order object itself, not a copy made here.
            if (currentRule.getParams() != null) {
                ExitRulesDialog dialog = new ExitRulesDialog(parent, currentRule.getParams());
                dialog.show();
            }
        });

        // Uses a three-column MigLayout. The settlement panel and the Stops button each span two
        // columns and two rows beside the delay and validity rows.
        setLayout(new MigLayout("wrap 3, gap 1r 0.5r, ins 0 n 0 n", "[]2rel[][]", "[][]0.5u[]0[]0[]0[]0.5u[]"));
        add(delayLabel, "span 2, split 2, sgx");
        add(delaySpinner);
        // Only first-kind, even-kind rules get the settlement choice; these are the rules bindRule
        // gives OPEN_LONG when they have no order.
        if (currentRule.isFirstKind() && currentRule.isEvenKind()) {
            add(buildSettlementPanel(), "span 2 2, center");
        }
        if (closing) {
            add(stopButton, "span 2 2, center");
        }

        add(validLabel, "newline, span 2, split 2, sgx");
        add(validitySpinner, "wrap");

        add(orderLabel);
        add(mktRadio, "split 2");
        add(mtlRadio);

        add(sessionCombo, "split 2");
        add(infoLabel, "gapleft 10");

        add(lmtRadio, "skip");
        add(indicatorCombo, "span 1 2, width 200!");

        add(asdRadio, "skip");
        add(conditionRadio, "skip 2");
        add(conditionCombo, "width 200!");

        add(stopLabel);
        add(percentRadio, "sg frb, span 2, split 4");
        add(fxRadio, "sg frb");
        add(ctrRadio, "sg frb");
        add(amountField);
    }

    private JPanel buildSettlementPanel() {
        cptRadio = new JRadioButton(Messages.getLocalizedString("lib.ordre.cpt"));
        cptRadio.addActionListener(this);
        // If the rule's account type is neither CPT nor SRD, neither radio starts selected.
        cptRadio.setSelected(currentRule.getAccountType() == PositionType.CPT);

        srdRadio = new JRadioButton(Messages.getLocalizedString("lib.ordre.srd"));
        srdRadio.addActionListener(this);
        srdRadio.setSelected(currentRule.getAccountType() == PositionType.SRD);

        ButtonGroup settlementGroup = new ButtonGroup();
        settlementGroup.add(cptRadio);
        settlementGroup.add(srdRadio);

        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("wrap 3, ins 0", "[]1rel[]1rel[]"));
        panel.add(new JLabel(Messages.getLocalizedString("word.reglement")));
        panel.add(cptRadio);
        panel.add(srdRadio);
        return panel;
    }

    private void selectIndicator(Order2 order) {
        Indicateur indicator = order.getIndicator();
        int count = indicatorCombo.getItemCount();
        // The loop does not stop at the first match, so with duplicate codes the last one wins.
        // With no match, the combo keeps its current selection.
        for (int i = 0; i < count; i++) {
            Indicateur item = indicatorCombo.getItemAt(i);
            if (item.getCode().equals(indicator.getCode())) {
                indicatorCombo.setSelectedItem(item);
            }
        }
    }
}
