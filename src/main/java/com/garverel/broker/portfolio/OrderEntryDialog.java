/*
 * Builds a non-modal Swing dialog for entering a stock order on the inherited draft Order2, using
 * inner panels for side, quantity and estimated amount, account type, order type and validity.
 * Each panel writes the user's choices straight into the shared draft, and refreshPanels copies
 * the draft back into every panel once they all exist. Streaming price events reach the quantity
 * panel through processEvent, which recomputes the estimated amount. The bottom buttons validate
 * the draft, then store it as a prepared order, copy it, update the order, or send it to the
 * broker controller, possibly after a confirmation dialog.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.chart.ContractMultiplier;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.broker.Broker;
import com.garverel.broker.BrokerAccount;
import com.garverel.broker.BrokerEventDispatcher;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.commun.ui.listeners.FocusGainedListener;
import com.garverel.commun.ui.events.KeyActionListener;
import com.garverel.commun.ui.event.WindowCloseListener;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.StreamingEvent;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Dialogue de saisie d'un ordre de bourse.
 */
public class OrderEntryDialog extends AbstractOrderWindow {

    /**
     * The panels are null until buildContent runs, which is why processEvent checks quantityPanel
     * before using it.
     */
    private BuySellPanel buySellPanel;
    private QuantityPanel quantityPanel;
    private AccountTypePanel accountTypePanel;
    private OrderTypePanel orderTypePanel;
    private ValidityPanel validityPanel;
    
    /**
     * Constructeur de la dialogue de bureau d'ordre
     */
    public OrderEntryDialog(Container dialogCenterParent, Order2 order,boolean readOnly) {
        // Only hands its arguments to AbstractOrderWindow; the widgets are created in
        // buildContent, not here.
        super(dialogCenterParent, order,readOnly);
    }

    /**
     * Same as the other constructor, with the extra deletable flag passed on to the superclass.
     */
    public OrderEntryDialog(Container dialogCenterParent, Order2 order,boolean readOnly,boolean deletable) {
        super(dialogCenterParent, order,readOnly,deletable);
    }
    
    /**
     * Order matters here: the frame must exist before createButtons adds to it, and refreshPanels
     * must run after all five panels exist, because QuantityPanel.reloadFromOrder registers itself
     * on orderTypePanel.
     */
    @Override
    protected void buildContent(Container dialogCenterParent) {
    	
    	Broker broker=BrokerRepository.getInstance().getBroker();
    	
    	//Choix du titre de la fenetre en fonction du courtier
    	String title= Messages.getLocalizedString("lib.pass.order");
    	// With no broker the title is only the localized label; with one, e.g. label "X", it
    	// becomes the label, " : ", then "X".
    	if(broker!=null) {
    		title=Messages.getLocalizedString("lib.pass.order")+" : "+broker.getLabel();
    	}
        this.frame = DialogFrame.createDialog(title, dialogCenterParent);
        // Non-modal, so the rest of the application stays usable while price events keep updating
        // the estimate.
        frame.setModal(false);
        
        
        // Entête avec le nom de la valeurs et le sigle
        JPanel stockHeader = createStockHeader(draft.getStock());

        // All panels are built before any layout, because header3 and center add them by reference
        // below.
        buySellPanel=new BuySellPanel();
        quantityPanel=new QuantityPanel();
        accountTypePanel=new AccountTypePanel();
        orderTypePanel=new OrderTypePanel();
        validityPanel=new ValidityPanel();
                
        //Logo du courtier
        JLabel logoCourtierLabel=null;
        // Only broker numbers 1 and 4 get a logo; any other broker leaves the label null and the
        // center panel skips it.
        if(broker!= null) {
        	if (broker.getBrokerNumber() == 1) {
        	   logoCourtierLabel = new JLabel(new com.garverel.axialfinance.trading.brokers.one.BrokerOneLogo(307, 45));
            } else if (broker.getBrokerNumber() == 4) {
        	   logoCourtierLabel = new JLabel(new com.garverel.axialfinance.trading.brokers.lynx.LynxLogoIcon(121, 45));
            }        	
        }

        // Grid of three columns and two rows. The outer columns each span both rows and share size
        // group "wa", so the buy/sell buttons (row one) and the quantity panel (row two) stay
        // centered between equal side columns.
        JPanel header3 = new JPanel(new MigLayout("ins 0, wrap 3", "[]2u[]2u[]", "[center][center]"));
        header3.add(new JLabel(), "span 1 2, center, sg wa");
        header3.add(buySellPanel, "center, pushy");
        // The account panel is always built and updated, but it is only placed when direct
        // exchange applies; otherwise an empty label keeps the third column.
        if (isEligibleForDirectExchange()) {
        	header3.add(accountTypePanel, "left, span 1 2, center, sg wa");
        } else {
        	header3.add(new JLabel(), "span 1 2, center, sg wa");	
        }
        header3.add(quantityPanel, "center, gaptop 5");
        
        JPanel center = new JPanel(new MigLayout("ins 0, wrap"));
        if (logoCourtierLabel!=null) {
        	center.add(logoCourtierLabel, "span, center, gapbottom 2u");
        }
        
        center.add(stockHeader, "center");
        center.add(header3, "center, gaptop 5");
        // "split, span" puts the section title and its separator on one row; the separator grows
        // to fill the rest of the width.
        center.add(new JLabel(Messages.getLocalizedString("lib.ordertype")), "split, span");
        center.add(new JSeparator(), "growx, wrap, gaptop 0.5u");
        center.add(orderTypePanel, "left, growx, span");
        center.add(new JLabel(Messages.getLocalizedString("word.validity")), "split, span");
        center.add(new JSeparator(), "growx, wrap, gaptop 0.5u");
        center.add(validityPanel, "left, growx, span");
        // The sound checkbox reads and writes its state in the preferences store (see
        // createSoundWarningCheckBox).
        center.add(createSoundWarningCheckBox(), "span");
        frame.addCentre(center);

        // createButtons needs the frame and the draft status, and refreshPanels comes last so each
        // panel shows the draft's current values.
        createButtons();
        refreshPanels();
    }
    
    /**
     * Copies the draft into every panel. The quantity panel runs before orderTypePanel.setOrder so
     * that it is already registered as estimate listener by then.
     */
    private void refreshPanels() {
    	buySellPanel.refresh();
    	quantityPanel.reloadFromOrder();
    	accountTypePanel.updateSelection();    	
    	orderTypePanel.setOrder(draft);
    	validityPanel.refresh();	    	
    }
    
    @Override
    public void show() {
    	// Focus is requested only after super.show, since Swing cannot move focus into a component
    	// that is not yet displayed.
    	super.show();
    	quantityPanel.focusFirst();
    }
    /**
     * Met à jour le panneau de montants quand un évènement de marché sur la
     * valeur en cours est reçu.
     */
    @Override
    public void processEvent(StreamingEvent event) {
        // Events may arrive before buildContent has created the panel; they are dropped in that
        // case.
        if (quantityPanel != null) {
            if (event.getStock().getId() == draft.getStock().getId()) {
                // Only the topics "LastPrice" and "LastTick!" on the dialog's own stock replace
                // the recap; every other event is ignored.
                if ("LastPrice".equals(event.getTopic()) || "LastTick!".equals(event.getTopic())) {
                	quantityPanel.setRecap(event.getRecap());                
                }
            }
        }
    }

    /**
     * Crée l'entête avec le logo du pays, le nom et le mnemo de la valeur
     */
    private JPanel createStockHeader(Stock stock) {
        // One row built with "split": flag icon, stock name in emphasis font, then the mnemo in
        // parentheses.
        JPanel header = new JPanel(new MigLayout("ins 0, wrap 1"));
        header.add(new JLabel(FlagIcons.getFlagIconForStock(stock)), "split");
        JLabel l1 = new JLabel(stock.getName());
        l1.setFont(FontFactory.getEmphasisFont());
        header.add(l1, "gapleft 5");
        JLabel l2;
        // A blank mnemo still adds an empty label, so the row keeps the same three cells.
        if (StringUtils.isNotBlank(stock.getMnemo())) {
            l2 = new JLabel("(" + stock.getMnemo() + ")");
        } else {
            l2 = new JLabel();
        }
        header.add(l2, "gapleft 10, wrap");
        return header;
    }

    /**
     * Panneau sur lequel s'affichent les boutons Acheter/Vendre
     */
    private class BuySellPanel extends JPanel {
        /**
         * The two buttons hold no selected state of their own; the background color read from the
         * draft's action is the only indicator.
         */
        private JButton buyButton;
        private JButton sellButton;

        /**
         * Clicking Buy writes OPEN_LONG and Sell writes OPEN_SHORT into the draft, then both
         * buttons are recolored.
         */
        public BuySellPanel() {
            setLayout(new MigLayout("ins 0, wrap 2", "[]10[]"));
            buyButton = new JButton(Messages.getLocalizedString("verb.buy"));
            buyButton.setFont(FontFactory.getEmphasisFont());
            buyButton.setForeground(Color.WHITE);
            buyButton.setPreferredSize(new Dimension(60, 25));
            buyButton.addActionListener(e -> {
                draft.setAction(OrderAction.OPEN_LONG);
                updateColors();
            });
            sellButton = new JButton(Messages.getLocalizedString("verb.sell"));
            sellButton.setFont(FontFactory.getEmphasisFont());
            sellButton.setForeground(Color.WHITE);
            sellButton.setPreferredSize(new Dimension(60, 25));
            sellButton.addActionListener(e -> {
                draft.setAction(OrderAction.OPEN_SHORT);
                updateColors();
            });
            add(buyButton);
            add(sellButton);
        }

        /**
         * Used by refreshPanels to show the draft's initial action.
         */
        private void refresh() {
        	updateColors();
        }
        
        private void updateColors() {
            // The active side is colored (positive text color for buy, red for sell), the other is
            // light gray; an action that is neither buy nor sell leaves both gray.
            buyButton.setBackground(draft.getAction().isBuy() ? ColorPalette.getPositiveText() : Color.LIGHT_GRAY);
            sellButton.setBackground(draft.getAction().isSell() ? Color.RED : Color.LIGHT_GRAY);
        }
    }

    /**
     * Panneau avec le champ de quantité et le champ de montant
     */
    private class QuantityPanel extends JPanel implements ActionListener {
        /**
         * quantityField is the main quantity input; quantityDisplayField only appears after
         * showSecondaryQuantity.
         */
        private JFormattedTextField quantityField;
        private JFormattedTextField quantityDisplayField;
        private JLabel infoLabel;
        private JTextField priceField;
        /**
         * Added to the estimated amount in updateOrderEstimate; it stays 0.0 until
         * updatePriceFromField sets it.
         */
        private double limitPrice;
        private JTextField estimatedAmountField;
        /**
         * True while the user works in the amount or price field; setRecap reads it so incoming
         * ticks do not overwrite what is being typed.
         */
        private boolean editing;
        /**
         * Last market snapshot for the stock, loaded from RecapRepository in reloadFromOrder and
         * replaced by streaming events.
         */
        private Recap recap;
        
        public QuantityPanel() {
            // Three columns: label, input, then the info icon or the "estimated" label.
            super(new MigLayout("ins 0, wrap 3", "[right][left]"));

            quantityField = new JFormattedTextField(PriceFormats.getInteger());
            quantityField.setColumns(6);
            quantityField.setHorizontalAlignment(JTextField.CENTER);
            // The quantity is re-parsed both on Enter and through the ActionFocusListener, so both
            // paths end in onQuantityChanged.
            quantityField.addActionListener(e ->onQuantityChanged());
            quantityField.addFocusListener(new SelectAllOnFocus());
            quantityField.addFocusListener(new ActionFocusListener(e -> onQuantityChanged()));

            quantityDisplayField = new JFormattedTextField(PriceFormats.getInteger());
            quantityDisplayField.setColumns(6);
            quantityDisplayField.setHorizontalAlignment(JTextField.CENTER);
            quantityDisplayField.addActionListener(e -> {
            });
            quantityDisplayField.addFocusListener(new SelectAllOnFocus());

            priceField = new JTextField(6);
            priceField.setHorizontalAlignment(JTextField.CENTER);
            priceField.addActionListener(e -> {
                updatePriceFromField();
                editing = false;
            });
            priceField.addFocusListener(new FocusGainedListener(e -> {
                editing = true;
                estimatedAmountField.selectAll();
            }));
            priceField.addFocusListener(new ActionFocusListener(e -> {
                updatePriceFromField();
                editing = false;
            }));
            priceField.addKeyListener(new KeyActionListener((event) -> editing = true));
            priceField.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent event) {
                    editing = true;
                }
            });
            infoLabel = new JLabel(Icons.triangleUpIcon.getIcon());
            infoLabel.addMouseListener(new DoubleClickListener(e -> showSecondaryQuantity()));

            estimatedAmountField = new JTextField(6);
            estimatedAmountField.setHorizontalAlignment(JTextField.CENTER);
            estimatedAmountField.addActionListener(e -> {
                updateFromAmount(true);
                editing = false;
            });
            // Saves the text as client property "initial-value" on focus gain so the focus
            // listener below can tell whether the user actually changed the amount.
            estimatedAmountField.addFocusListener(new FocusGainedListener(e -> {
                editing = true;
                estimatedAmountField.putClientProperty("initial-value", estimatedAmountField.getText());
                estimatedAmountField.selectAll();
            }));
            // Recomputes only when the text differs from the saved value, so tabbing through the
            // field does not re-derive the quantity from the displayed amount; Enter always
            // recomputes.
            estimatedAmountField.addFocusListener(new ActionFocusListener(e -> {
                if (!Objects.equals(estimatedAmountField.getText(), estimatedAmountField.getClientProperty("initial-value"))) {
                    updateFromAmount(true);
                }
                editing = false;
            }));
            // Any key press or mouse press marks the panel as editing, before the value is
            // committed.
            estimatedAmountField.addKeyListener(new KeyActionListener((event) -> editing = true));
            estimatedAmountField.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent event) {
                    editing = true;
                }
            });
            add(new JLabel(Messages.getLocalizedString("word.qty")));
            // useSeparateQuantity returns false, so the info icon is never added and the quantity
            // field ends its own row.
            if (useSeparateQuantity()) {
                add(quantityField, "gapleft 10");
                add(infoLabel, "wrap");
            } else {
                add(quantityField, "gapleft 10, wrap");
            }
            add(new JLabel(Messages.getLocalizedString("word.amount")));
            add(estimatedAmountField, "gapleft 10, center");
            add(new JLabel(Messages.getLocalizedString("lib.estimated")));
        }

        /**
         * Registers as estimate listener, then shows the draft's limit-price value truncated to
         * int as the quantity (e.g. 12.0 shows as 12), because onQuantityChanged and
         * updateFromAmount store the quantity there.
         */
        public void reloadFromOrder() {
        	orderTypePanel.setEstimateListener(this);
        	quantityField.setValue((int)draft.getLimitPrice());
        	recap = RecapRepository.getInstance().getRecap(draft.getStock());
        	refreshEstimate();
        }
        
        @Override
        public void actionPerformed(ActionEvent event) {
            // Action events with any other command are ignored.
            if ("updateEstimate".equals(event.getActionCommand())) {
                refreshEstimate();
            }
        }

        /**
         * Selecting all lets the first keystroke replace the shown quantity.
         */
        public void focusFirst() {
        	quantityField.requestFocus();
        	quantityField.selectAll();
        }

        /**
         * Parses with the default-locale integer format, which reads only a leading number:
         * "12abc" gives 12 and "3.7" gives 3. Empty or non-numeric text throws ParseException and
         * "-5" is negative; both show the error tip and leave 0. The result is stored in the
         * draft, written back to normalize the field, and the estimate is refreshed.
         */
        public void onQuantityChanged()
        {
        	int quantity = 0;
        	 try {
                 quantity = NumberFormat.getIntegerInstance().parse(quantityField.getText()).intValue();
                 if (quantity<0) {
					BalloonTips.showBelowTipTimed(OrderEntryDialog.this.quantityPanel.getQuantityField(),Messages.getLocalizedString("mes.saisierror"), 1);
					quantity=0;
                 }
             } catch (ParseException ex) {
                 BalloonTips.showBelowTipTimed(OrderEntryDialog.this.quantityPanel.getQuantityField(),Messages.getLocalizedString("mes.saisierror"), 1);
             }
        	 // A stored 0 is later rejected by validateOrder, so bad input cannot be transmitted.
        	 draft.setLimitPrice(quantity);
       		quantityField.setValue(quantity);
        	refreshEstimate();
        }
        
        private boolean useSeparateQuantity() {
            return false;
        }

        /**
         * Adds a second quantity row to the live panel; the frame is made resizable and the panel
         * revalidated and repainted so the new row shows.
         */
        private void showSecondaryQuantity() {
            frame.setResizable(true);
            add(new JLabel(Messages.getLocalizedString("word.qty")));
            add(quantityDisplayField, "gapleft 10, wrap");
            revalidate();
            frame.getContentPane().repaint();
        }

        /**
         * The amount is parsed with two decimals and divided by the stock's contract multiplier
         * before calculateQuantity floors it. Example: 1000.00, multiplier 1, market order with
         * last trade 33 gives floor(30.30) = 30. Unparsable text, such as the placeholder, leaves
         * 0 and gives quantity 0.
         */
        private void updateFromAmount(boolean formatAmount) {
            double tempAmount = 0;
            NumberFormat numberInstance = NumberFormat.getNumberInstance();
            numberInstance.setMaximumFractionDigits(2);
            numberInstance.setMinimumFractionDigits(2);
            try {
                double multiplier = ContractMultiplier.getMultiplier(order.getStock());
                tempAmount = numberInstance.parse(estimatedAmountField.getText()).doubleValue() / multiplier;
            } catch (ParseException nee) {
            }

            int calculatedQuantity = calculateQuantity(tempAmount);
            draft.setLimitPrice(calculatedQuantity);
            if (formatAmount) {
                // The rewritten text is the amount after division by the multiplier. When a last
                // trade is known, the updateAmountDisplay queued by refreshEstimate overwrites it
                // anyway, e.g. with 30 × 33 = 990.00.
                estimatedAmountField.setText(numberInstance.format(tempAmount));
            }

            quantityField.setText(NumberFormat.getIntegerInstance().format(calculatedQuantity));

            refreshEstimate();
        }

        /**
         * Double.parseDouble ignores the locale, so "12,5" fails and the value becomes 0.0; it is
         * stored both as the draft's stop limit and in limitPrice.
         */
        private void updatePriceFromField() {
            try {
                limitPrice = Double.parseDouble(priceField.getText());
            } catch (NumberFormatException e) {
                limitPrice = 0.0;
            }

            draft.setStopLimit(limitPrice);
            refreshEstimate();
        }

        public JFormattedTextField getQuantityField() {
        	return quantityField;
        }
        
        /**
         * The recap is always stored, but the estimate is recomputed only when the user is not
         * editing; otherwise the next refresh picks it up.
         */
        private void setRecap(Recap recap) {
            this.recap = recap;
            if (!editing) {                
                refreshEstimate();
            }
        }

        /**
         * The draft is updated at once, but the field is rewritten only through invokeLater, so it
         * runs after the current event and replaces any text the handler just set.
         */
        private void refreshEstimate() {
            updateOrderEstimate();
            SwingUtilities.invokeLater(QuantityPanel.this::updateAmountDisplay);
        }
        
        /**
         * The reference price depends on the order type: last trade price for MKT and AML, the
         * draft's last fill price for LMT and ASD, its commission for STP_LMT. Other types, or a
         * missing or non-positive price, give 0, which also prevents dividing by zero. Example:
         * LMT at 25.0 with amount 1010 gives floor(40.4) = 40. Java narrowing caps very large
         * results at Integer.MAX_VALUE.
         */
        private int calculateQuantity(double estimatedAmount) {
            switch (draft.getOrderType()) {
                case MKT:
                case AML: {
                    if (recap != null && recap.getLastTrade() != null) {
                        return (int) Math.floor(estimatedAmount / recap.getLastTrade().getCours());
                    } else {
                        return 0;
                    }
                }
                case LMT:
                case ASD: {
                    if (draft.getLastFillPrice() > 0) {
                        return (int) Math.floor(estimatedAmount / draft.getLastFillPrice());
                    } else {
                        return 0;
                    }
                }
                case STP_LMT: {
                    if (draft.getCommission() > 0) {
                        return (int) Math.floor(estimatedAmount / draft.getCommission());
                    } else {
                        return 0;
                    }
                }
                default: {
                    return 0;
                }
            }
        }
        
        /**
         * Uses the same price choice as calculateQuantity, except that every other type falls back
         * to the last trade. The amount is multiplier × price × quantity (held as limit price) +
         * limitPrice, written through setQuantity. Example: multiplier 1, LMT at 25.0, 40 shares,
         * limitPrice 0 gives 1000.0. With no recap or no last trade the draft is not touched.
         */
        private void updateOrderEstimate() {
        	double multiplier = ContractMultiplier.getMultiplier(order.getStock());
            if (recap != null && recap.getLastTrade() != null) {
                if (OrderType2.LMT.equals(draft.getOrderType()) || OrderType2.ASD.equals(draft.getOrderType())) {
                    draft.setQuantity((multiplier * draft.getLastFillPrice()) * draft.getLimitPrice() + limitPrice);
                } else if (OrderType2.STP_LMT.equals(draft.getOrderType())) {
                    draft.setQuantity((multiplier * draft.getCommission()) * draft.getLimitPrice() + limitPrice);
                } else {
                	draft.setQuantity((multiplier * recap.getLastTrade().getCours()) * draft.getLimitPrice() + limitPrice);
                }
            }
        }

        /**
         * Shows the draft's amount with exactly two decimals in the normal label color. With no
         * last trade it shows the placeholder text in the disabled color instead.
         */
        private void updateAmountDisplay() {
            if (recap != null && recap.getLastTrade() != null) {
                NumberFormat numberInstance = NumberFormat.getNumberInstance();
                numberInstance.setMaximumFractionDigits(2);
                numberInstance.setMinimumFractionDigits(2);
                estimatedAmountField.setText(numberInstance.format(draft.getQuantity()));
                estimatedAmountField.setForeground(UIManager.getColor("Label.foreground"));
            } else {
                estimatedAmountField.setText(Messages.getLocalizedString("lib.estim.amount"));
                estimatedAmountField.setForeground(UIManager.getColor("Label.disabledForeground"));
            }
        }
    }

    /**
     * Panneau de choix du compte (géré ou non géré)
     */
    private class AccountTypePanel extends JPanel {
        /**
         * A ButtonGroup makes the two choices exclusive, and each click writes its PositionType
         * into the draft.
         */
        private JRadioButton cptButton;
        private JRadioButton srdButton;

        public AccountTypePanel() {
            super(new MigLayout("ins 0, wrap 1", "[left]", "[]0[]0[]"));
            cptButton = new JRadioButton(PositionType.CPT.getLabel());
            cptButton.addActionListener(e -> draft.setPortfolioType(PositionType.CPT));
            srdButton = new JRadioButton(PositionType.SRD.getLabel());
            srdButton.addActionListener(e -> draft.setPortfolioType(PositionType.SRD));
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(cptButton);
            buttonGroup.add(srdButton);
            add(cptButton);

            Stock stock=draft.getStock();
            // The SRD choice is added only when the broker supports it and the stock's exchange id
            // is 1; CPT is always offered.
            if (BrokerRepository.getInstance().getBroker().supportsSrd() && stock.getExchange().getId() == 1) {
                add(srdButton);
            }
        }

        /**
         * Selection follows draft.isManaged(). SRD is enabled only for stocks in the main index,
         * and its state is set even when the button was not added.
         */
        public void updateSelection() {
            cptButton.setSelected(!draft.isManaged());
            srdButton.setSelected(draft.isManaged());            
           srdButton.setEnabled(StockRepository.getInstance().isInMainIndex(draft.getStock()));
           
        }
    }

    /**
     * Panneau de validité de l'ordre (Jour,Mois, Date, A Annulation)
     */
    private class ValidityPanel extends JPanel {
        /**
         * Combo of the broker's validity values. With "hidemode 3", a hidden date picker or date
         * label takes no space in the layout.
         */
        private JComboBox<TimeInForce> validityCombo;
        private JLabel dateLabel;
        private DatePickerPanel datePicker;
        /**
         * Expiry dates are shown in the exchange locale, such as "5 Mar 2031" in an English
         * locale.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy", ContexteBourse.getLocale());

        public ValidityPanel() {
            setLayout(new MigLayout("ins 0, hidemode 3", "[left]20[center]", "5[]"));

            validityCombo = createValidityCombo();

            dateLabel = new JLabel();
            dateLabel.setEnabled(false);
            dateLabel.setVisible(false);

            validityCombo.addActionListener(e -> {
                // The computed-date label shows for every choice except TILL_DATE, where the
                // picker is used, and TILL_CANCEL, which has no expiry.
                dateLabel.setVisible(validityCombo.getSelectedItem() != TimeInForce.TILL_DATE && validityCombo.getSelectedItem() != TimeInForce.TILL_CANCEL);
            });

            // Affiche la date d'expiration correspondant à la durée choisie
            validityCombo.addActionListener(e -> {
                // TILL_CANCEL is skipped because it has no expiry; TILL_DATE falls into
                // computeExpiryDate's default and yields today, though the label is hidden then.
                TimeInForce timeInForce = (TimeInForce)validityCombo.getSelectedItem();
                if (timeInForce != null && timeInForce != TimeInForce.TILL_CANCEL) {
                    dateLabel.setText(dateFormat.format(computeExpiryDate(timeInForce)));
                }
            });

            datePicker = new DatePickerPanel(false);
            // The veto rejects only days before today, so today can still be picked.
            datePicker.setVetoPolicy(date -> !date.isBefore(LocalDate.now()));
            
            datePicker.setListener(obj ->{
            	
            	// Each date picked is written into the draft as its expiry.
            	draft.setDate(datePicker.getDate());});

            datePicker.setVisible(false);
            // Le champ Date n'est visible que pour la durée "Jusqu'à date"
            validityCombo.addActionListener(e -> datePicker.setVisible(validityCombo.getSelectedItem() == TimeInForce.TILL_DATE));

            // "width :80:" gives the combo a minimum width of 80.
            add(validityCombo, "gapleft 20, width :80:");
            add(datePicker);
            add(dateLabel);
        }

        /**
         * Called once from refreshPanels. The listener that writes into the draft is added only
         * after setSelectedItem, so the initial selection updates visibility and the label without
         * writing the draft back; each call would add one more listener.
         */
        public void refresh() {
            validityCombo.setSelectedItem(draft.getTimeInForce() != null ? draft.getTimeInForce() : TimeInForce.DAY);
            validityCombo.addActionListener(e -> {
                TimeInForce timeInForce = (TimeInForce)validityCombo.getSelectedItem();
                draft.setTimeInForce(timeInForce);            
                // For TILL_CANCEL and TILL_DATE this stores today's date, which the picker
                // listener replaces once a date is picked.
                draft.setDate(computeExpiryDate(timeInForce));
                revalidate();
                repaint();
            });
            TimeInForce validityType = draft.getTimeInForce() != null ? draft.getTimeInForce() : TimeInForce.DAY;
            // A null validity falls back to DAY here too, as for the combo selection above,
            // because a switch on null throws.
            switch (validityType) {
                case DAY:
                case MONTH:
                case YEAR: {
                    dateLabel.setText(dateFormat.format(computeExpiryDate(validityType)));
                    break;
                }
                case TILL_CANCEL: { // on n'affiche pas la date
                    break;
                }
                case TILL_DATE:{
                    // Shows the draft's saved date, or today from computeExpiryDate's default
                    // branch when none is set.
                    datePicker.setDate(draft.getDate()!=null ? draft.getDate() : computeExpiryDate(TimeInForce.TILL_DATE));
                    break;
                }
                default: {
                    // Any other value offered by the broker shows today's date and resets the
                    // draft to DAY with its expiry.
                    dateLabel.setText(dateFormat.format(computeExpiryDate(validityType)));
                    draft.setTimeInForce(TimeInForce.DAY);
                    draft.setDate(computeExpiryDate(TimeInForce.DAY));
                    break;
                }
            }
        }

        /**
         * Calcul la date d'expiration de l'ordre en fonction de la durée. Les
         * samedi et dimanche sont evités pour les ordres jour, mois et année
         */
        private Date computeExpiryDate(TimeInForce timeInForce) {
            // DAY moves to tomorrow once today's close has passed, then pushes Saturday (7) and
            // Sunday (1) forward to Monday. MONTH takes the last day of the current month (on 14
            // March: +1 month to 14 April, day 1, minus one day gives 31 March), then pulls a
            // weekend back to Friday. YEAR takes the same date next year (29 February becomes 28
            // February) with the same weekend rule. Other values give today.
            Date expirationDate = null;
            Calendar calendar = Calendar.getInstance();
            switch (timeInForce) {
                case DAY: {
                    Date dateClosing = order.getStock().getCurrentSchedule().getDateClose(new Date());
                    if (new Date().after(dateClosing)) {
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    if (calendar.get(Calendar.DAY_OF_WEEK) == 7) { // samedi
                        calendar.add(Calendar.DAY_OF_YEAR, 2);
                    } else if (calendar.get(Calendar.DAY_OF_WEEK) == 1) { // dimanche
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                    }
                    break;
                }
                case MONTH: {
                    calendar.add(Calendar.MONTH, 1);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.add(Calendar.DAY_OF_YEAR, -1);
                    if (calendar.get(Calendar.DAY_OF_WEEK) == 7) { // samedi
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                    } else if (calendar.get(Calendar.DAY_OF_WEEK) == 1) { // dimanche
                        calendar.add(Calendar.DAY_OF_YEAR, -2);
                    }
                    break;
                }
                case YEAR: {
                    calendar.add(Calendar.YEAR, 1);
                    if (calendar.get(Calendar.DAY_OF_WEEK) == 7) { // samedi
                        calendar.add(Calendar.DAY_OF_YEAR, -1);
                    } else if (calendar.get(Calendar.DAY_OF_WEEK) == 1) { // dimanche
                        calendar.add(Calendar.DAY_OF_YEAR, -2);
                    }
                    break;
                }
                default: break;
            }
            // All results pass through DateHelper.truncateToDay before being turned into a Date.
            DateHelper.truncateToDay(calendar);
            expirationDate = calendar.getTime();
            return expirationDate;
        }

        /**
         * Both the values and their display labels come from the current broker, so the list
         * differs between brokers.
         */
        private JComboBox<TimeInForce> createValidityCombo() {
            TimeInForce[] timeInForce = BrokerRepository.getInstance().getBroker().getTimeInForces();
            JComboBox<TimeInForce> result = new JComboBox<TimeInForce>(new DefaultComboBoxModel(timeInForce));
            result.setRenderer(new ComboItemRenderer<TimeInForce>((TimeInForce item) -> BrokerRepository.getInstance().getBroker().getTimeInForceLabel(item)));
            return result;
        }
    }

    /**
     * Builds the action buttons; which ones appear depends on readOnly, editable and the draft
     * status (see below).
     */
    private void createButtons() {

        // Bouton préparer
        JButton preparerOrdreButton = Buttons.createButton(Messages.getLocalizedString("verb.prepare"));
        // After validation an order can be prepared only with a selected account, except for
        // brokers 1 and 4; it is then marked PREPARED, handed to OrderManager, and the dialog
        // closes.
        preparerOrdreButton.addActionListener(ev -> {
            if (validateOrder()) {
                BrokerAccount account = BrokerEventDispatcher.getInstance().getCurrentAccount();
                Broker broker = BrokerRepository.getInstance().getBroker();
                if (account != null || broker.getBrokerNumber() == 1 || broker.getBrokerNumber() == 4) {
                    draft.setStatus(OrderStatus2.PREPARED);
                    OrderManager.getInstance().addPreparedOrder(draft);
                    frame.dispose();
                } else {
                    BalloonTips.showBelowTipTimed(preparerOrdreButton, Messages.getLocalizedString("mes.no.select.account"), 2);
                }
            }
        });
        

        // Bouton copier
        JButton copyButton = Buttons.createButton(Messages.getLocalizedString("verb.copy"));
        // Stores a new Order2 built from the draft as PREPARED, so the draft's own status is not
        // changed.
        copyButton.addActionListener(ev -> {
            if (validateOrder()) {
                Order2 prepared = new Order2(draft);
                prepared.setStatus(OrderStatus2.PREPARED);
                OrderManager.getInstance().addPreparedOrder(prepared);
                frame.dispose();
            }
        });

        // Bouton mettre à jour
        JButton modifierOrdreButton = Buttons.createButton(Messages.getLocalizedString("verb.modify"));
        // After validation, passes the window's order (not the draft) to OrderManager.updateOrder,
        // then closes.
        modifierOrdreButton.addActionListener(ev -> {
            if (validateOrder()) {
                OrderManager.getInstance().updateOrder(order);
                frame.dispose();
            }
        });

        
        // Bouton transmettre
        JButton transmettreOrdreButton = Buttons.createButton(Messages.getLocalizedString("verb.transmit"));
        // The button stays disabled while sending; it is re-enabled when the confirmation window
        // closes or when the controller call throws.
        transmettreOrdreButton.addActionListener(e -> {
        	//On s'assure que la quantité est renseignée
        	quantityPanel.onQuantityChanged();
        	if (validateOrder()) {
                // Le bouton est désactivé pendant la transmission
                transmettreOrdreButton.setEnabled(false);

                // Si le courtier exige une confirmation avant la transmission de l'ordre
                if (BrokerRepository.getInstance().getBroker().isConfirmationRequired()) {
                    OrderConfirmationDialog confirm = new OrderConfirmationDialog(frame, draft);
                    // The dialog itself is passed as the confirmation's action listener.
                    confirm.setActionListener(this);
                    confirm.addWindowListener(new WindowCloseListener(event -> transmettreOrdreButton.setEnabled(true)));
                    confirm.showDialog();
                } else { 
                    log.info("Transmission directe de l'ordre " + draft.getAction() + 
                        " " + draft.getOrderType() + " de " + draft.getLimitPrice() + " sur " + draft.getStock().getName());

                    // A prepared order that is sent is first removed from the prepared orders.
                    if (OrderStatus2.PREPARED == draft.getStatus()) {
                        OrderManager.getInstance().deleteOrder(order);
                    }

                    // Status PRE_SUBMITTED is set and published before the broker call; if that
                    // call throws, the status stays, an error is shown and the dialog stays open.
                    draft.setStatus(OrderStatus2.PRE_SUBMITTED);
                    PortfolioController.getInstance().processOrder(draft);
                    PortfolioController.getInstance().publishOrderUpdate(draft, false, true);
                    try {
                    BrokerRepository.getInstance().getController().onOrder(this, draft);
                    frame.dispose();
                    } catch(Exception ex) {
                    	String message = Messages.getLocalizedString("mes.order.exec.impos");
            			showErrorMessage(JOptionPane.ERROR_MESSAGE, Messages.getLocalizedString("word.error"), message);
            			transmettreOrdreButton.setEnabled(true);
                    }
                }
            }
        });

        // Read-only shows only Transmit. A non-editable PREPARED order gets Modify and Copy; any
        // other case gets Prepare. Transmit is always last.
        List<JButton> buttonList = new ArrayList<>();
        if (!readOnly) {
            if (!editable && draft.getStatus().getCode() == OrderStatus2.PREPARED.getCode()) {
                buttonList.add(modifierOrdreButton);
                buttonList.add(copyButton);
            } else {
                buttonList.add(preparerOrdreButton);
            }
        }
        buttonList.add(transmettreOrdreButton);
        frame.addBas(buttonList.toArray(new JButton[0]));
    }

    /**
     * Shown through invokeLater, parented to the platform window rather than this frame.
     */
    private void showErrorMessage(final int icon, final String title, final String message) {
        SwingUtilities.invokeLater(() -> {
            JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), message, title, icon);
        });
    }

    /**
     * Checks stop at the first failure. A quantity (held as limit price) of 0 shows a tip under
     * the quantity field. ASD and LMT need a positive last fill price, STP a positive commission,
     * and STP_LMT both, with the last fill price checked first. Other types, such as MKT, need
     * only the quantity.
     */
    private boolean validateOrder() {
        if (draft.getLimitPrice() == 0) {
        	BalloonTips.showBelowTipTimed(quantityPanel.getQuantityField(), Messages.getLocalizedString("mes.frmbuy4"), 2);        
            return false;
        }

        if (OrderType2.ASD == draft.getOrderType()) {
            if (draft.getLastFillPrice() <= 0) {
             	JOptionPane.showMessageDialog(frame, Messages.getLocalizedString("mes.frmbuy8"),Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else if (OrderType2.STP == draft.getOrderType()) {
            if (draft.getCommission() <= 0) {
            	JOptionPane.showMessageDialog(frame, Messages.getLocalizedString("mes.frmbuy8"),Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else if (OrderType2.LMT == draft.getOrderType()) {
            if (draft.getLastFillPrice() <= 0) {
            	JOptionPane.showMessageDialog(frame, Messages.getLocalizedString("mes.frmbuy8"),Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } else if (OrderType2.STP_LMT == draft.getOrderType()) {
            if (draft.getLastFillPrice() <= 0) {
            	JOptionPane.showMessageDialog(frame, Messages.getLocalizedString("mes.frmbuy8"),Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                return false;
            } else if (draft.getCommission() <= 0) {
            	JOptionPane.showMessageDialog(frame, Messages.getLocalizedString("mes.frmbuy9"),Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    private boolean isEligibleForDirectExchange() {
        int brokerNumber = BrokerRepository.getInstance().getBroker().getBrokerNumber();
        // Only brokers 0 and 5, and only for exchange ids up to 4.
        return (brokerNumber == 5 || brokerNumber == 0) && draft.getStock().getExchange().getId() <= 4;
    }

    /**
     * Starts unchecked when "active.order.sound.warning" is absent, and writes the new value to
     * the configuration on each toggle.
     */
    private JCheckBox createSoundWarningCheckBox() {
        Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();
        JCheckBox checkBox = new JCheckBox(Messages.getLocalizedString("word.activate") + " " + Messages.getLocalizedString("menu.pref.sound").toLowerCase());
        checkBox.setSelected(configuration.getBoolean("active.order.sound.warning", false));
        checkBox.addActionListener(e -> {
            configuration.setProperty("active.order.sound.warning", checkBox.isSelected());
        });
        return checkBox;
    }
}
