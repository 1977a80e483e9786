/*
 * Builds a Swing dialog for entering a buy or sell order on a portfolio position. The constructor
 * lays out a stock header, the order form, a fee and exchange-rate panel, and a position summary
 * with cancel and confirm buttons. Each editable order field has a focus handler that parses its
 * text into the shared `order`, recomputes the fees that depend on it, and then calls
 * refreshFields to write the normalised values back. refresh fills the position summary from
 * `position`. The constructor does not set `order`, `position`, `stock` or `exchange`, yet the
 * handlers, refresh methods, hideCrdFees and applyRate read them, so they must be assigned before
 * any of those run.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.commons.display.TitledBorders;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Dialogue de gestion des ordres d'achat/vente pour un portefeuille.
 */

public abstract class AbstractOrderDialog implements ActionListener

{  protected DialogFrame dialog;
   /**
    * Read by ExchangeRatePanel.applyRate, which stores the typed rate against this exchange's
    * country currency. Nothing in this class assigns it.
    */
   protected Exchange exchange;
   protected Portfolio portfolio;
   protected JTextField nameField;
   protected JLabel nameLabel;
   protected Stock stock;
   protected JLabel lastQuoteLabel;
   /**
    * The operation being edited, shared by every field handler. Buys keep a positive quantity and
    * sells a negative one, and brokerage, tax and other fees are stored on it.
    */
   protected PortfolioOperation order;
   /**
    * The position the order applies to. resetForm and the close button take the order's trade back
    * out of it.
    */
   protected Position2 position;
   protected boolean pendingFlag;
   /**
    * Set once in the constructor. getPriceLabel and resetForm branch on this value, while
    * refreshFields and hideCrdFees test `order.getKind()` instead.
    */
   protected int orderType; // les différents types d'ordre
   /**
    * When true, the close button removes the order's trade from `position`, and resetForm sets it
    * back to false. Nothing in this class sets it to true.
    */
   protected boolean committed; //  indique un ordre en attente de confirmation
   // Contrôles du formulaire
   protected DatePickerPanel currencyPicker;
   protected JTextField referenceField;  // champ et label pour indiquer un code référence donné par l'utilisateur
   /**
    * Hidden at construction. Its clicks go to actionPerformed.
    */
   protected JButton coverButton;
   /**
    * Hidden at construction. updateCurrencyWarning shows it only when the stock's currency differs
    * from the given one.
    */
   protected ExchangeRatePanel ratePanel;
   protected JButton simulateButton;
   protected JButton confirmButton;
   protected JButton cancelButton;
   protected JLabel priceLabel;
   protected JLabel priceChangeLabel;
   protected JLabel dateLabel;

   // Balance
   protected JLabel openingDateLabel;
   protected JLabel openingQtyLabel;

    /**
     * Kept as a field so that hideCrdFees can later remove the CRD row from it.
     */
    private JPanel orderPanel;

   /**
    * Always shows the absolute quantity. The sign lives only in `order`.
    */
   protected JTextField qtyField;

   protected JLabel amountLabel;
   protected JLabel totalLabel;
   protected JTextField feesField;
   protected JLabel feesLabel;
   protected JLabel crdFeesLabel;
   protected JTextField crdFeesField;
   protected JLabel crdFeeValueLabel;
   protected JTextField taxField;
   protected JLabel taxLabel;
   protected JTextField priceField;
   protected JLabel priceUnitLabel;
   protected JLabel srdLabel;
   protected JLabel carnetQtyField;
   protected JLabel avgCostField;
   protected JLabel avgPriceField;
   protected JLabel balanceField;
   protected JLabel currencyLabel;
   protected JLabel balancePaidField;
   protected JLabel profitField;
   protected JLabel balanceLabel;
   protected JLabel closeCurrencyLabel;
   protected JLabel closeValueField;
   protected JLabel closeProfitField;
   /**
    * Supplies the portfolio currency and exchange rates. applyRate also writes an edited rate back
    * through it.
    */
   protected CurrencyDao currencyDao = new CurrencyDao();


   /**
    * The type chooses the title and the simulate button text. BUY_CASH is a cash buy, SELL_CASH and
    * SELL_LONG are sells, BUY_LONG is a long buy, SELL_SHORT is a sell and BUY_SHORT is a cash buy.
    * Any other value leaves both empty.
    */
   public AbstractOrderDialog (int type) {

       // An unknown type leaves the title empty, so the dialog still opens, just without a title.
       String titre="";
       this.orderType = type;
       switch(type) {
           case PortfolioOperation.BUY_CASH:
               titre = Messages.getLocalizedString("titre.buycash");
               break;
           case PortfolioOperation.SELL_CASH:
           case PortfolioOperation.SELL_LONG:
               titre = Messages.getLocalizedString("titre.sellstock");
               break;
           case PortfolioOperation.BUY_LONG:
               titre = Messages.getLocalizedString("titre.buylong");
               break;
           case PortfolioOperation.SELL_SHORT:
               titre = Messages.getLocalizedString("titre.sellstock");
               break;
           case PortfolioOperation.BUY_SHORT:
               titre = Messages.getLocalizedString("titre.buycash");
               break;
           default:
               break;
       }
       dialog = new DialogFrame(titre);
       // Taken from the current portfolio screen. It must be set before the fee panel below, which
       // reads isTypeFeesOn and getRefBrokerFees from it.
       portfolio = ContexteBourse.getEcranPortfolio().getPortfolio();

       // Four columns. The size group "sgx w2" gives the name field, the date picker and the
       // reference field the same width.
       JPanel stockPanel = new JPanel(new MigLayout("ins 0, wrap 4, center", "[right]5[][]5[left]"));
       nameLabel = new JLabel();
       nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
       stockPanel.add(nameLabel);
       nameField = new JTextField();
       nameField.setEditable(false);
       stockPanel.add(nameField, "span 2, sgx w2");

       lastQuoteLabel = new JLabel();
       lastQuoteLabel.setHorizontalAlignment(SwingConstants.LEFT);
       lastQuoteLabel.setForeground(new Color(10, 10, 124));
       stockPanel.add(lastQuoteLabel);
       JLabel quoteLabel = new JLabel(Messages.getLocalizedString("lib.lastquote"));
       quoteLabel.setHorizontalAlignment(SwingConstants.RIGHT);
       stockPanel.add(quoteLabel);
       priceLabel = new JLabel();
       priceLabel.setForeground(new Color(10, 10, 124));
       priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
       stockPanel.add(priceLabel, "left, split 2");
       priceChangeLabel = new JLabel();
       stockPanel.add(priceChangeLabel, "gapleft 5");
       dateLabel = new JLabel();
       dateLabel.setHorizontalAlignment(SwingConstants.CENTER);
       stockPanel.add(dateLabel, "right, wrap");
       JLabel dateLabelText = new JLabel(Messages.getLocalizedString("lib.dateorder"));
       dateLabelText.setHorizontalAlignment(SwingConstants.RIGHT);
       stockPanel.add(dateLabelText);
       currencyPicker = new DatePickerPanel(true);
       stockPanel.add(currencyPicker, "span 2, sgx w2");
       //  création du bouton couverture, masqué par défaut
       coverButton = new JButton("Couverture");
       coverButton.setToolTipText(Messages.getLocalizedString("tip.showcoversrd"));
       coverButton.setVisible(false);
       stockPanel.add(coverButton);
       coverButton.addActionListener(this);

       JLabel referenceLabel = new JLabel(Messages.getLocalizedString("word.refer"));
       referenceLabel.setHorizontalAlignment(SwingConstants.RIGHT);
       stockPanel.add(referenceLabel, "gaptop 5");
       referenceField = new JTextField();
       stockPanel.add(referenceField, "span 2, sgx w2");
       // When this listener fires, the trimmed reference text becomes the order's label. It writes
       // to `order`, so the order must already exist.
       referenceField.addFocusListener(new ActionFocusListener(l -> order.setLabel(referenceField.getText().trim())));
       referenceField.addActionListener(this);

       //Creation formulaire d'un ordre
        orderPanel = new JPanel(new MigLayout("ins 0, wrap 3", "[right][center][left]"));
       {
           orderPanel.setBorder(TitledBorders.createTitledBorder(Messages.getLocalizedString("word.order")));


           JLabel qtyLabel = new JLabel(Messages.getLocalizedString("word.qty"));
           orderPanel.add(qtyLabel);
           qtyField = new JTextField(8);
           qtyField.setHorizontalAlignment(JTextField.RIGHT);
           orderPanel.add(qtyField, "wrap");
           qtyField.addFocusListener(new SelectAllOnFocus());
           // The parsed value is signed by direction: typing 10 stores +10 on a buy and -10 on a
           // sell. If the order is neither a buy nor a sell, its quantity is left unchanged. The
           // quantity is set before the fee calls so that each fee is computed from the new
           // amount.
           qtyField.addFocusListener(new ActionFocusListener(l -> {
               double qty = NumberParser.parseDouble(qtyField.getText());
               if (order.isBuy()) order.setQuantity(qty);
               else if (order.isSell()) order.setQuantity(-qty);
               // The grid value overwrites any brokerage typed by hand in feesField, so a manual
               // fee lasts only until the next edit of the quantity or price.
               order.setBrokerage(PortfolioOperations.getInstance().getGridFee(ContexteBourse.getEcranPortfolio().getBrokerFees(), order));
               // BUY_CASH and SELL_CASH skip this step and keep whatever tax they already hold.
               // Every other type has its tax replaced by getNoFee on each edit of the quantity or
               // price.
               if (type != PortfolioOperation.BUY_CASH && type != PortfolioOperation.SELL_CASH)
                   order.setTax(PortfolioOperations.getInstance().getNoFee(order));
               // Other fees come from the screen's commission setting and likewise replace any
               // value typed earlier in taxField.
               order.setOtherFees(PortfolioOperations.getInstance().getFeeAmount(ContexteBourse.getEcranPortfolio().getCommission(), order));
               refreshFields();
           }));
           qtyField.addActionListener(this);
           // This local label shadows the `priceLabel` field, so the field keeps pointing at the
           // header's last-quote label that updateQuote writes to.
           JLabel priceLabel = new JLabel(getPriceLabel());
           orderPanel.add(priceLabel);
           priceField = new JTextField(8);
           priceField.setHorizontalAlignment(JTextField.RIGHT);
           orderPanel.add(priceField);
           priceField.addFocusListener(new SelectAllOnFocus());
           // This uses the same steps as the quantity handler, so that a change of price also
           // prices the brokerage, the tax (except for BUY_CASH and SELL_CASH) and the other fees
           // again before the display refreshes.
           priceField.addFocusListener(new ActionFocusListener(l -> {
               double prix = NumberParser.parseDouble(priceField.getText());
               // The price is stored before the three fee calls, because each of them reads the
               // order's current price.
               order.setPrice(prix);
               order.setBrokerage(PortfolioOperations.getInstance().getGridFee(ContexteBourse.getEcranPortfolio().getBrokerFees(), order));
               if (type != PortfolioOperation.BUY_CASH && type != PortfolioOperation.SELL_CASH)
                   order.setTax(PortfolioOperations.getInstance().getNoFee(order));
               order.setOtherFees(PortfolioOperations.getInstance().getFeeAmount(ContexteBourse.getEcranPortfolio().getCommission(), order));
               refreshFields();
           }));
           priceField.addActionListener(this);
           priceUnitLabel = new JLabel();
           orderPanel.add(priceUnitLabel);
           JLabel orderFeesLabel = new JLabel(Messages.getLocalizedString("lib.orderfees"));
           orderPanel.add(orderFeesLabel);
           feesField = new JTextField(8);
           feesField.setHorizontalAlignment(JTextField.RIGHT);
           orderPanel.add(feesField);
           feesField.addFocusListener(new SelectAllOnFocus());
           // A typed brokerage replaces the grid value directly, with no recomputation of tax or
           // other fees.
           feesField.addFocusListener(new ActionFocusListener(l -> {
               double frais = NumberParser.parseDouble(feesField.getText());
               order.setBrokerage(frais);
               refreshFields();
           }));
           feesField.addActionListener(this);
           feesLabel = new JLabel();
           orderPanel.add(feesLabel);
           crdFeesLabel = new JLabel(Messages.getLocalizedString("lib.crdfees"));
           orderPanel.add(crdFeesLabel);
           crdFeesField = new JTextField(8);
           crdFeesField.setHorizontalAlignment(JTextField.RIGHT);
           orderPanel.add(crdFeesField);
           crdFeesField.addFocusListener(new SelectAllOnFocus());
           // Despite the field's name, it writes the order's tax, the same value that getNoFee
           // replaces on quantity or price edits for types other than BUY_CASH and SELL_CASH.
           crdFeesField.addFocusListener(new ActionFocusListener(l -> {
               double crd = NumberParser.parseDouble(crdFeesField.getText());
               order.setTax(crd);
               refreshFields();
           }));
           crdFeesField.addActionListener(this);
           crdFeeValueLabel = new JLabel();
           orderPanel.add(crdFeeValueLabel);
           JLabel exchangTaxLabel = new JLabel(Messages.getLocalizedString("lib.exchangtax"));
           exchangTaxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
           orderPanel.add(exchangTaxLabel);
           taxField = new JTextField(8);
           taxField.setHorizontalAlignment(JTextField.RIGHT);
           orderPanel.add(taxField, "sgx w3");
           taxField.addFocusListener(new SelectAllOnFocus());
           // Despite the field's name, it writes the order's other fees, not its tax. getFeeAmount
           // overwrites this on the next quantity or price edit.
           taxField.addFocusListener(new ActionFocusListener(l -> {
               double taxes = NumberParser.parseDouble(taxField.getText());
               order.setOtherFees(taxes);
               refreshFields();
           }));
           taxField.addActionListener(this);
           taxLabel = new JLabel();
           orderPanel.add(taxLabel);
           orderPanel.add(new JLabel(Messages.getLocalizedString("lib.orderamount")));
           amountLabel = new JLabel();
           amountLabel.setHorizontalAlignment(JTextField.RIGHT);
           amountLabel.setBorder(new LineBorder(Color.gray));
           // Shares the "w3" width group with taxField, so the order amount lines up under the fee
           // fields.
           orderPanel.add(amountLabel, "sgx w3, gaptop 1u");
           totalLabel = new JLabel();
           orderPanel.add(totalLabel);
       }


       ratePanel = new ExchangeRatePanel();
       ratePanel.setVisible(false);
       //Creation Panel du portefeuille : frais global, boutons et labels
       JPanel axialPanel = new JPanel(new MigLayout("ins 0, fillx, wrap 1", "10[center]10", "15[]0[]"));
       String txt2;
       // When fees are active, a colon is appended so that the reference broker fee label placed
       // next reads as its value. Otherwise the message stands alone.
       if (portfolio.isTypeFeesOn()) {
           String txt1 = Messages.getLocalizedString("lib.feessactive");
           txt2 = txt1 + ":";
       } else txt2 = Messages.getLocalizedString("lib.feessnoactive");
       JLabel activeLabel = new JLabel(txt2);
       axialPanel.add(activeLabel);
       // This local label shadows the `feesLabel` field. The field is the unit label in the order
       // form's third column, not this one.
       JLabel feesLabel;
       if (portfolio.isTypeFeesOn()) {
           feesLabel = new JLabel(portfolio.getRefBrokerFees());
           feesLabel.setForeground(Color.BLUE);
           feesLabel.setHorizontalAlignment(JTextField.RIGHT);
       } else feesLabel = new JLabel();
       axialPanel.add(feesLabel);
       JPanel buttonPanel = new JPanel(new BorderLayout());
       String btnText = "";
       // The button text follows the direction: BUY_SHORT gets the buy verb and SELL_SHORT the
       // sell verb. An unknown type gives the button empty text.
       switch (type) {
           case PortfolioOperation.BUY_CASH:
           case PortfolioOperation.BUY_LONG:
               btnText = Messages.getLocalizedString("verb.buy");
               break;
           case PortfolioOperation.SELL_CASH:
           case PortfolioOperation.SELL_LONG:
               btnText = Messages.getLocalizedString("verb.sell");
               break;
           case PortfolioOperation.SELL_SHORT:
               btnText = Messages.getLocalizedString("verb.sell");
               break;
           case PortfolioOperation.BUY_SHORT:
               btnText = Messages.getLocalizedString("verb.buy");
               break;
           default:
               break;
       }
       simulateButton = Buttons.createButton(btnText);
       // The fixed command "simul" is what lets actionPerformed tell this button apart from the
       // others.
       simulateButton.setActionCommand("simul");
       simulateButton.addActionListener(this);
       buttonPanel.add(simulateButton, BorderLayout.EAST);
       JPanel feesPanel = new JPanel(new BorderLayout());
       feesPanel.add(ratePanel, BorderLayout.NORTH);
       feesPanel.add(axialPanel, BorderLayout.CENTER);
       feesPanel.add(buttonPanel, BorderLayout.SOUTH);
       JPanel formPanel = new JPanel(new BorderLayout());
       formPanel.add(orderPanel,BorderLayout.WEST);
       formPanel.add(feesPanel, BorderLayout.EAST);
       // Creation du panel du carnet de position, à gauche des boutons "Annuler" - "Confirmer"
       JPanel carnetPanel = new JPanel(new MigLayout("ins 0, wrap 4", "[right][center][center][center]"));
       carnetPanel.setBorder(TitledBorders.createTitledBorder(Messages.getLocalizedString("lib.openposit")));
       carnetPanel.add(new JLabel());
       carnetPanel.add(new JLabel(Messages.getLocalizedString("word.before")));
       carnetPanel.add(new JLabel());
       carnetPanel.add(new JLabel(Messages.getLocalizedString("word.after")));
       carnetPanel.add(new JLabel(Messages.getLocalizedString("lib.dateopening")));
       openingDateLabel = new JLabel();
       carnetPanel.add(openingDateLabel);
       carnetPanel.add(new JLabel());
       openingQtyLabel = new JLabel();
       carnetPanel.add(openingQtyLabel);
       carnetPanel.add(new JLabel(Messages.getLocalizedString("lib.qtycarnet")));
       carnetQtyField = new JLabel();
       carnetQtyField.setHorizontalAlignment(JTextField.RIGHT);
       carnetQtyField.setPreferredSize(new Dimension(80, 20));
       carnetQtyField.setBorder(new LineBorder(Color.gray));
       carnetPanel.add(carnetQtyField);
       srdLabel = new JLabel();
       srdLabel.setHorizontalAlignment(SwingConstants.CENTER);
       srdLabel.setPreferredSize(new Dimension(40, 20));
       srdLabel.setForeground(Color.red);
       carnetPanel.add(srdLabel);
       avgCostField = new JLabel();
       avgCostField.setPreferredSize(new Dimension(80, 20));
       avgCostField.setHorizontalAlignment(SwingConstants.RIGHT);
       avgCostField.setBorder(new LineBorder(Color.gray));
       carnetPanel.add(avgCostField);
       carnetPanel.add(new JLabel(Messages.getLocalizedString("lib.avgcostprice")));
       avgPriceField = new JLabel();
       avgPriceField.setHorizontalAlignment(JTextField.RIGHT);
       avgPriceField.setPreferredSize(new Dimension(80, 20));
       avgPriceField.setBorder(new LineBorder(Color.gray));
       carnetPanel.add(avgPriceField);
       currencyLabel = new JLabel();
       carnetPanel.add(currencyLabel);
       balanceField = new JLabel();
       balanceField.setHorizontalAlignment(JTextField.RIGHT);
       balanceField.setPreferredSize(new Dimension(80, 20));
       balanceField.setBorder(new LineBorder(Color.gray));
       carnetPanel.add(balanceField);
       carnetPanel.add(new JLabel(Messages.getLocalizedString("lib.balancpaid")));
       balancePaidField = new JLabel("");
       balancePaidField.setPreferredSize(new Dimension(80, 20));
       balancePaidField.setHorizontalAlignment(JTextField.RIGHT);
       balancePaidField.setBorder(new LineBorder(Color.gray));
       carnetPanel.add(balancePaidField);
       balanceLabel = new JLabel();
       carnetPanel.add(balanceLabel);
       profitField = new JLabel();
       profitField.setPreferredSize(new Dimension(80, 20));
       profitField.setHorizontalAlignment(JTextField.RIGHT);
       profitField.setBorder(new LineBorder(Color.gray));
       carnetPanel.add(profitField);
       carnetPanel.add(new JLabel(Messages.getLocalizedString("lib.closeprofit")));
       closeValueField = new JLabel();
       closeValueField.setHorizontalAlignment(JTextField.RIGHT);
       closeValueField.setPreferredSize(new Dimension(80, 20));
       closeValueField.setBorder(new LineBorder(Color.gray));
       carnetPanel.add(closeValueField);
       closeCurrencyLabel = new JLabel();
       carnetPanel.add(closeCurrencyLabel);
       closeProfitField = new JLabel();
       closeProfitField.setHorizontalAlignment(JTextField.RIGHT);
       closeProfitField.setPreferredSize(new Dimension(80, 20));
       closeProfitField.setBorder(new LineBorder(Color.gray));
       carnetPanel.add(closeProfitField);


       // The action command is the localised verb, so any handler comparing commands must look up
       // the same message key. The button starts disabled, and resetForm disables it again.
       cancelButton = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
       cancelButton.setActionCommand(Messages.getLocalizedString("verb.cancel"));
       cancelButton.addActionListener(this);
       cancelButton.setEnabled(false);

       // Starts disabled, the same as cancel. Its action command is also the localised verb.
       confirmButton = Buttons.createButton(Messages.getLocalizedString("verb.confirm"));
       confirmButton.setActionCommand(Messages.getLocalizedString("verb.confirm"));
       confirmButton.addActionListener(this);
       confirmButton.setEnabled(false);

       JPanel choosePanel = new JPanel(new BorderLayout()) ;
       choosePanel.add(cancelButton, BorderLayout.NORTH);
       choosePanel.add(confirmButton, BorderLayout.SOUTH) ;

       JPanel bottomCarnetPanel = new JPanel(new BorderLayout()) ;
       bottomCarnetPanel.add(carnetPanel, BorderLayout.WEST);
       bottomCarnetPanel.add(choosePanel, BorderLayout.EAST) ;

       JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
       // If the order was committed, its trade is removed from the position before the window is
       // disposed, so the position no longer holds an unconfirmed trade.
       closeButton.addActionListener(l -> {if (committed) position.removeTrade(order); dialog.dispose(); });
       dialog.addCentre(stockPanel, formPanel, bottomCarnetPanel);
       dialog.addBas(closeButton);
   }

   public void show() {

       // Packing first gives the dialog its final size, which centring on the platform window
       // depends on.
       dialog.setPack();
       WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
       dialog.setVisible(true);
   }

    /**
    * Changement de titre, à redéfinir dans les classes dérivées.
    */
    public void onStockChanged(Stock newStock, int index) {
        return;
    }

   /**
    * Rafraichir les étiquettes, zones de texte...
    */

   protected void refresh()
   {
      // Position kind 3 shows the red "SRD" marker, and any other kind clears it. `position` must
      // be set before this runs.
      if(position.getKind() == 3)  srdLabel.setText("SRD") ;
      else srdLabel.setText("") ;
      currencyLabel.setText(currencyDao.getCurrency());
      
      // la date d'ouverture peut être absente
      try
      {
         // Any exception while formatting, such as a missing first date, is swallowed, and the
         // label keeps its previous text.
         openingDateLabel.setText(PriceFormats.getMediumDate().format(position.getFirstDate())) ;
      }
      catch(Exception ex) { }
         
      // The position's quantity is formatted with up to five decimals, the same format
      // refreshFields uses for the order quantity.
      carnetQtyField.setText(PriceFormats.getUpToFiveDecimals().format(position.computeQuantity())) ;
      
      avgPriceField.setText(PriceFormats.getPercentOneDecimal().format(position.computeAverageCost())) ;
      
      balancePaidField.setText(PriceFormats.getPercentOneDecimal().format(position.getTotalQuantity())) ;
      // ligne cloture
      closeValueField.setText(PriceFormats.getPercentOneDecimal().format(position.computeRealizedGain())) ;


      closeCurrencyLabel.setText(currencyDao.getCurrency());

   }

   /**
    * Rafraichir les champs de l'ordre affichés.
    */

   protected void refreshFields()
   {
      // A sell's negative quantity is shown as positive, and its gross amount is negated along
      // with it. For example, a quantity of -10 is written back as 10. A zero quantity takes the
      // first branch.
      if(order.getQuantity() >= 0)
      {
         qtyField.setText(PriceFormats.getUpToFiveDecimals().format(order.getQuantity())) ;
         amountLabel.setText(PriceFormats.getPercentOneDecimal().format(order.getGrossUnitAmount())) ;
      }
      else
      {
         qtyField.setText(PriceFormats.getUpToFiveDecimals().format(-order.getQuantity())) ;
         amountLabel.setText(PriceFormats.getPercentOneDecimal().format(-order.getGrossUnitAmount())) ;
      }

      // Writing the parsed values back with fixed formats normalises whatever the user typed. The
      // price uses up to two decimals and the three fee fields use one decimal.
      priceField.setText(PriceFormats.getPercentUpToTwoDecimals().format(order.getPrice())) ;
      feesField.setText(PriceFormats.getPercentOneDecimal().format(order.getBrokerage())) ;
      crdFeesField.setText(PriceFormats.getPercentOneDecimal().format(order.getTax())) ;
      taxField.setText(PriceFormats.getPercentOneDecimal().format(order.getOtherFees())) ;
      // Enables the CRD field for BUY_LONG, SELL_LONG, SELL_SHORT and BUY_SHORT orders. Nothing
      // here disables it again for other kinds. hideCrdFees removes the field from the panel
      // instead.
      if(order.getKind()==PortfolioOperation.BUY_LONG|| order.getKind()== PortfolioOperation.SELL_LONG|| order.getKind()== PortfolioOperation.SELL_SHORT|| order.getKind()== PortfolioOperation.BUY_SHORT)
      {
          crdFeesField.setEnabled(true);
          crdFeesField.setBackground(Color.WHITE);
      }
   }

   /**
    * MAJ des labels et champs de texte en fonction du cours d'un titre
    * @param pos la position comportant la référence au titre
    */

   protected void updateQuote(Position2 pos)
   {
      // A last price of zero is treated as no quote, and the label gets blank spaces instead of a
      // number. Otherwise the price is formatted according to the stock.
      if(pos.getLastPrice() != 0)
         priceLabel.setText(PriceFormats.formatForPrice(pos.getStock(), pos.getLastPrice()).format(pos.getLastPrice())) ;
      else priceLabel.setText("    ") ;

      // The date label is only written when the quote date lies after the epoch. Otherwise it
      // keeps its previous text. The date object itself must not be null.
      if(pos.getLastPriceDate().getTime() > 0)
         dateLabel.setText(PriceFormats.getMediumDate().format(pos.getLastPriceDate())) ;
   }

   /**
    * Actions effectuées sur les boutons, cases à cocher et champs de données
    * @param ev
    */

   @Override
   public void actionPerformed(ActionEvent ev)
   {

   }

   /**
    * Réaction à une ouverture
    */

   protected void onOpen()
   {
      return;
   }

   // Réaction à une clôture

   protected void onClose()
   {
      return;
   }

   /**
    * Réinitialiser les données du formulaire d'ordre.
    */

   protected void resetForm()
   {
      // Returns the dialog to editing mode: simulate is enabled, confirm and cancel are disabled,
      // and the quantity, price, fee and rate inputs are enabled. The reference, CRD and tax
      // fields are not touched here.
      committed = false;
      confirmButton.setEnabled(false);
      simulateButton.setEnabled(true);
      cancelButton.setEnabled(false);

      qtyField.setEnabled(true);
      priceField.setEnabled(true);
      feesField.setEnabled(true);
      ratePanel.setRateEnabled(true);

      // Any trade for this order is taken out of the position before the form is reset. For
      // SELL_CASH and SELL_LONG, the position is then marked closed again.
      position.removeTrade(order);
      if(orderType == PortfolioOperation.SELL_CASH || orderType == PortfolioOperation.SELL_LONG) position.setClosed(true);

      // Clears the summary labels that refresh does not write. The labels refresh does write, such
      // as the opening date, the carnet quantity, the average price and the balance paid, keep
      // their text.
      openingQtyLabel.setText("");
      currencyLabel.setText("");
      avgCostField.setText("");
      balanceField.setText("");
      profitField.setText("") ;

      closeCurrencyLabel.setText("");
      closeValueField.setText("");
      closeProfitField.setText("");
   }

   /**
    * Annuler l'ordre en cours d'édition
    */

   protected void onCancel()
   {
      return;
   }

   /**
    * Called only from applyRate. It stores the rate as the order's exposure and then redraws the
    * order fields.
    */
   private void applyAmount(double rate)
   {
	      order.setExposure(rate);
	      refreshFields();
   }

   
   protected void updateCurrencyWarning(Stock stock, String currency) {
      // The rate panel is shown only for an eligible stock whose currency is set and differs from
      // `currency`. A null stock currency hides the panel.
      if (StockClassifier.isEligibleStock(stock) && stock.getDevise() != null && ! stock.getDevise().equals(currency)) // uniquement pour les Stock admis
         ratePanel.setVisible(true);
      else ratePanel.setVisible(false);
   }

   // les places 43, 45, 46, 47 et 48 n'ont pas de taux de change propre
   private boolean hasRateCurrency(Exchange exchange)
   {
      // For the listed ids, setExchange uses a rate of 1 instead of asking currencyDao. Every
      // other id looks a rate up.
      return exchange.getId() != 43 && exchange.getId() != 45 && exchange.getId() != 46 && exchange.getId() != 47
            && exchange.getId() != 48;
   }

   /**
    * Contrôle à 3 contrôles. Permet d'afficher la parité entre devises si elles sont différentes, d'afficher et de
    * permettre la saisie du taux entre 2 devises
    */

   protected class ExchangeRatePanel extends JPanel
   {
      private Stock stock;
      private JTextField rateField;
      /**
       * Units of the stock or exchange currency per one unit of the portfolio currency. For
       * example, a rate of 1.25 displays as "1 X = 1.2500 Y".
       */
      private double rate;
      private JLabel fromLabel;
      private JLabel toLabel;

      public ExchangeRatePanel()
      {
         // The heading spans all three columns. The next row holds the "from" label, the rate
         // field and the "to" label.
         setLayout(new MigLayout("ins 0, wrap 3"));
         String txt = Messages.getLocalizedString("word.exchrates") ;
         JLabel label = new JLabel(txt);
         label.setForeground(Color.red);
         add(label, "span 3, center") ;
         fromLabel = new JLabel();
         fromLabel.setForeground(Color.red);
         add(fromLabel);
         rateField = new JTextField();
         rateField.setForeground(Color.red);
         rateField.setPreferredSize(new Dimension(60, 20));
         rateField.setHorizontalAlignment(SwingConstants.CENTER);
         add(rateField);
         rateField.addFocusListener(new SelectAllOnFocus());

         // The rate is applied only through this focus listener. Pressing Enter just moves focus
         // to the quantity field.
         rateField.addFocusListener(new ActionFocusListener(m -> applyRate()));
         rateField.addActionListener(evt -> qtyField.requestFocus());
         toLabel = new JLabel();
         toLabel.setForeground(Color.red);
         add(toLabel);
      }

      public void setStock(Stock stock)
      {
         this.stock = stock;
         String devise = currencyDao.getCurrency();
         // An ineligible stock gets a rate of 1, but the "to" label still shows the stock's own
         // currency.
         if (StockClassifier.isEligibleStock(stock))
            rate = currencyDao.getRate(devise, stock.getDevise());
         else rate = 1;
         fromLabel.setText("1 " + devise + " = ");
         toLabel.setText(" " + stock.getDevise());
         rateField.setText(PriceFormats.getFourDecimals().format(rate));
      }

      public void setExchange(Exchange exchange)
      {
         String devise = currencyDao.getCurrency();
         // The exchange's country currency is used here, and the ids rejected by hasRateCurrency
         // fall back to a rate of 1.
         if(hasRateCurrency(exchange))
            rate = currencyDao.getRate(devise, exchange.getPays().getDevise());
         else rate = 1;
         fromLabel.setText("1 " + devise + " = ");
         toLabel.setText(" " + exchange.getPays().getDevise());
         rateField.setText(PriceFormats.getFourDecimals().format(rate));
      }

      public double getRate()
      {
         return rate;
      }

      public void setRateEnabled(boolean enabled)
      {
         rateField.setEnabled(enabled);
      }

      private void applyRate()
      {
         try
         {
            // The steps run in order: parse and reformat to four decimals, persist the rate,
            // refresh the portfolio views, then apply it to the order. Any exception is printed
            // and skips the remaining steps, and `rate` keeps whatever value was assigned before
            // the failure.
            rate = NumberParser.parseDouble(rateField.getText());
            rateField.setText(PriceFormats.getFourDecimals().format(rate));
            // The rate is stored against the outer `exchange` field's country currency, not the
            // currency of the stock given to setStock.
            currencyDao.updateRate(currencyDao.getCurrency(), exchange.getPays().getDevise(), rate);
            ContexteBourse.getEcranPortfolio().refreshViews();
            applyAmount(getRate());
         } catch (Exception ex)
         {
            System.out.println(ex.toString()) ;
         }
      }
   }// Fin champ traitement centralisé du taux


   /*
   Retirer les champs de frais CRD si le titre n'est pas coté sur la place 1
   ou si l'ordre n'est pas de type 3, 4, 7 ou 8.
    */

   protected void hideCrdFees()
   {
       // The CRD row is kept only for exchange id 1 combined with one of the four listed order
       // kinds. Otherwise the label, field and value label are removed for the rest of the
       // dialog's life. Calling this again does no harm, because Container.remove ignores
       // components that are no longer in the panel.
       boolean isCrdFees = stock.getExchange().getId() == 1 && (order.getKind() == PortfolioOperation.BUY_LONG || order.getKind() == PortfolioOperation.SELL_LONG || order.getKind() == PortfolioOperation.SELL_SHORT || order.getKind() == PortfolioOperation.BUY_SHORT);
       if (!isCrdFees) {
           orderPanel.remove(crdFeesLabel);
           orderPanel.remove(crdFeesField);
           orderPanel.remove(crdFeeValueLabel);
           // Revalidating and repainting are needed so that the layout closes the gap left by the
           // removed components.
           orderPanel.revalidate();
           orderPanel.repaint();
       }
   }

    /**
     * Only BUY_CASH and BUY_LONG get the buy-price label. Every other type, including the buy type
     * BUY_SHORT, gets the sell-price label.
     */
    protected String getPriceLabel() {
       if(orderType == PortfolioOperation.BUY_CASH || orderType == PortfolioOperation.BUY_LONG) return Messages.getLocalizedString("lib.buy.price");
       else return Messages.getLocalizedString("lib.sell.price");
	}


}
