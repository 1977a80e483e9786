/*
 * Builds a Swing dialog for closing a portfolio position. The user picks between liquidating the
 * shares and reporting them, and each choice has its own panel of inputs; the two panels sit side
 * by side under a header showing the security, its last close, the opening date, the average cost
 * and the amount due. The constructor reads the position's kind, 3 or 4, to choose the title,
 * which rows the liquidation panel gets and which profit label it shows. It leaves every input
 * field and the confirm button disabled. clearFields and resetOrderFields switch the form between
 * the two sides, and show must be called after construction to pack, center and display the frame.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.TitledBorders;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Serves as the listener for its own widgets. The two radios, the editable fields and the confirm
 * button all register this instance, so one actionPerformed and one focusGained handle all of them
 * and tell them apart by event source. actionPerformed and focusLost have empty bodies here, so
 * clicks, Enter presses and lost focus have no effect unless a subclass overrides them.
 */
public abstract class PositionOrderDialog implements ActionListener, FocusListener {
	
	/**
	 * Created in the constructor with a title chosen by position kind. Only kinds 3 and 4 assign
	 * it. The constructor hands it the assembled panel and buttons, passes it to CloseWindowAction
	 * for the cancel button, and show packs and displays it.
	 */
	protected DialogFrame dialogFrame;
	/**
	 * Taken from the portfolio screen exposed by ContexteBourse when the dialog is built, not
	 * passed in by the caller.
	 */
	protected Portfolio portfolio;
	/**
	 * Order date picker, created with true as its only argument and placed under the order date
	 * label in the selection panel.
	 */
	protected DatePickerPanel dateOrderBox;
	protected PortfolioOperation portfolioContext;
	/**
	 * Position being closed. Its kind decides the title, whether the rebuy price, order fee and
	 * exchange tax rows exist, and whether the profit row reads as open or close profit.
	 */
	protected Position2 position;
	/**
	 * Created without text and placed in the header's second row. The constructor sets no text on
	 * it.
	 */
	protected JLabel openSharesLabel;
	/**
	 * Also created empty, in column 3 of the header's second row, next to the opening date.
	 */
	protected JLabel lastQuoteLabel;
	protected JLabel avgCostLabel;
	/**
	 * Text comes from Position2.computeAverageCost, formatted once by
	 * PriceFormats.getPercentOneDecimal when the dialog is built.
	 */
	protected JLabel avgCostValue;
	/**
	 * Shows the average cost multiplied by the position's quantity, computed once in the
	 * constructor.
	 */
	protected JLabel dueAmountValue;
	/**
	 * Always created so that resetOrderFields can clear it without a null check. It is only added
	 * to the panel, and only gets listeners, for kind 4 positions.
	 */
	protected JTextField rebuyPriceField;
	/**
	 * Like rebuyPriceField, it exists for every kind but is only laid out for kind 4. For kind 3
	 * it is never displayed, although resetOrderFields still blanks it.
	 */
	protected JLabel priceCartValue;
	/**
	 * Liquidation quantity entry, present for both kinds and disabled at start. resetOrderFields
	 * clears and disables it again.
	 */
	protected JTextField liquidQtyField;
	/**
	 * Read-only label, not a text field, for the reported quantity. clearFields blanks it.
	 */
	protected JLabel reportQtyValue;
	/**
	 * Exists only for kind 4 positions and stays null for kind 3. That is why focusGained can
	 * compare event sources with it freely, and why resetOrderFields wraps its use in a try block.
	 */
	protected JTextField orderFeesField;
	/**
	 * Credit fee entry on the liquidation side. crdFeesReportField is its separate counterpart on
	 * the report side.
	 */
	protected JTextField crdFeesField;
	protected JTextField crdFeesReportField; 
	/**
	 * Transfer fee entry on the report side, cleared and disabled by clearFields.
	 */
	protected JTextField frwdFeesField;
	/**
	 * Same rule as orderFeesField: built only for kind 4, null for kind 3.
	 */
	protected JTextField exchangeTaxField;
	/**
	 * Bordered, right-aligned result label on row 8 of the liquidation panel. It starts empty and
	 * resetOrderFields blanks it.
	 */
	protected JLabel totalAmountValue;
	/**
	 * Profit result label. resetOrderFields resets both its text and its color to black.
	 */
	protected JLabel profitValue;
	/**
	 * Entry price for reported shares. It is the only input that either reset method enables:
	 * resetOrderFields turns it on and clearFields turns it off.
	 */
	protected JTextField clearPriceField;
	/**
	 * Result label on the report side. clearFields resets its text and color to black.
	 */
	protected JLabel reportPriceCartValue;
	/**
	 * Cash difference result on row 8 of the report panel, the same row index as the total amount
	 * on the liquidation side.
	 */
	protected JLabel cashCartValue;
	/**
	 * Joined with reportSharesRadio in one ButtonGroup, so selecting either one clears the other.
	 */
	protected JRadioButton liqSharesRadio;
	protected JRadioButton reportSharesRadio;
	/**
	 * Starts disabled. In this class only clearFields and resetOrderFields enable it.
	 */
	protected JButton confirmButton;
	/**
	 * Despite its name, holds the value CurrencyDao.getRate returns for the DAO's current currency
	 * and the stock's currency. It is set once at construction and nothing in this class
	 * recomputes it.
	 */
	protected double stockPrice;
	
	/**
	 * Expects a position of kind 3 or 4: only those kinds assign dialogFrame, which the final
	 * steps use to receive the panels and buttons. It builds the whole window in one pass. The
	 * header and selection block go in row 0 of the outer panel, the two order panels go in row 2,
	 * and the control buttons go at the bottom of the frame.
	 */
	public PositionOrderDialog(Position2 position) {
		//Initialisation.
		//Kind 3 liquidates a long position, kind 4 a short one.
		if (position.getKind() == 3) {
			dialogFrame = new DialogFrame(Messages.getLocalizedString("titre.liquidlong"));
		} else if (position.getKind() == 4) {
			dialogFrame = new DialogFrame(Messages.getLocalizedString("titre.liquidshort"));
		}
		portfolio = ContexteBourse.getEcranPortfolio().getPortfolio();
		this.position = position;
		// Evaluated before any widget is built, and only once, so later currency changes do not
		// reach this field.
		stockPrice = stockPrice(position.getStock());
		// Outer GridBag container. Row 0 holds the header and selection block, row 2 holds the
		// pair of order panels.
		JPanel juxtaposerPanel = new JPanel(new GridBagLayout());
		
		//Display the new asset price and open order box.
		JPanel displayQuotePanel = new JPanel(new GridBagLayout());
		// Header panel for the security name, last close, opening date, average cost and due
		// amount. Its columns 0 and 2 are empty padded spacers.
		displayQuotePanel.setBorder(TitledBorders.createTitledBorder(Messages.getLocalizedString("lib.openposit")));
		
		// Add the radio buttons and the order date box.
		JPanel contenerPanel = new JPanel(new GridBagLayout());
		// Holds the two radios in column 0 and the order date label and picker in column 1.
		contenerPanel.setBorder(TitledBorders.createTitledBorder(Messages.getLocalizedString("word.select")));
		
		// Stacks the quote header above the selection panel, so the two keep their own GridBag
		// grids instead of sharing one.
		JPanel contener = new JPanel(new java.awt.BorderLayout());
		contener.add(displayQuotePanel, java.awt.BorderLayout.NORTH);
		contener.add(contenerPanel, java.awt.BorderLayout.SOUTH);
		
		// The leading and trailing spaces widen the text's clickable area inside the fixed 160x20
		// preferred size.
		liqSharesRadio = new JRadioButton(" " + Messages.getLocalizedString("lib.liqshares") + " ");
		liqSharesRadio.setPreferredSize(new Dimension(160, 20));
		GridBagConstraints liqSharesRadioConstraints = new GridBagConstraints();
		liqSharesRadioConstraints.gridx = 0;
		liqSharesRadioConstraints.gridy = 0;
		liqSharesRadioConstraints.anchor = GridBagConstraints.CENTER;
		contenerPanel.add(liqSharesRadio, liqSharesRadioConstraints);
		// The click reaches actionPerformed, whose body is empty in this class.
		liqSharesRadio.addActionListener(this);

		reportSharesRadio = new JRadioButton(" " + Messages.getLocalizedString("lib.reportshares") + " ");
		reportSharesRadio.setPreferredSize(new Dimension(160, 20));
		GridBagConstraints reportSharesRadioConstraints = new GridBagConstraints();
		reportSharesRadioConstraints.gridx = 0;
		reportSharesRadioConstraints.gridy = 1;
		reportSharesRadioConstraints.anchor = GridBagConstraints.CENTER;
		contenerPanel.add(reportSharesRadio, reportSharesRadioConstraints);
		reportSharesRadio.addActionListener(this);
		
		// Order date field
		JLabel dateOrderBoxLabel = new JLabel(Messages.getLocalizedString("lib.dateorder"));
		dateOrderBoxLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints dateOrderConstraints = new GridBagConstraints();
		dateOrderConstraints.gridx = 1;
		dateOrderConstraints.gridy = 0;
		dateOrderConstraints.anchor = GridBagConstraints.CENTER;
		contenerPanel.add(dateOrderBoxLabel, dateOrderConstraints);
		
		// Placed directly under its label in column 1, row 1, level with the report radio.
		dateOrderBox = new DatePickerPanel(true);
		GridBagConstraints dateOrderBoxConstraints = new GridBagConstraints();
		dateOrderBoxConstraints.gridx = 1;
		dateOrderBoxConstraints.gridy = 1;
		dateOrderBoxConstraints.anchor = GridBagConstraints.CENTER;
		contenerPanel.add(dateOrderBox, dateOrderBoxConstraints);
		
		// Neither radio is marked selected here, so the dialog opens with no choice made.
		ButtonGroup selection = new ButtonGroup();
		
		selection.add(liqSharesRadio);
		selection.add(reportSharesRadio);

		//Display boxes and Liquidation shares boxes.
		// Display of liquid and reported shares
		JPanel liqSharesPanel = new JPanel(new GridBagLayout());
		liqSharesPanel.setBorder(TitledBorders.createTitledBorder(Messages.getLocalizedString("lib.liqshares")));
		
		JPanel reportSharesPanel = new JPanel(new GridBagLayout());
		reportSharesPanel.setBorder(TitledBorders.createTitledBorder(Messages.getLocalizedString("lib.reportshares")));
		
		// A 1x2 GridLayout gives the liquidation and report panels equal width, with a 10 pixel
		// horizontal gap and a 5 pixel vertical gap.
		JPanel placeHolderPane = new JPanel(new GridLayout(1, 2, 10, 5));
		placeHolderPane.add(liqSharesPanel);
		placeHolderPane.add(reportSharesPanel);
		
		// Only gridy is set; gridx stays at its default, relative placement.
		GridBagConstraints displayConstraints = new GridBagConstraints();
		displayConstraints.gridy = 0;
		displayConstraints.anchor = GridBagConstraints.CENTER;
		juxtaposerPanel.add(contener, displayConstraints);
		
		GridBagConstraints liqSharesPanelConstraints = new GridBagConstraints();
		// Row 2 is used although row 1 holds nothing. An empty GridBag row takes no height, so the
		// two blocks still sit directly one above the other.
		liqSharesPanelConstraints.gridy = 2;
		liqSharesPanelConstraints.anchor = GridBagConstraints.CENTER;
		juxtaposerPanel.add(placeHolderPane, liqSharesPanelConstraints);

		//Horizontal spacing labels.
		GridBagConstraints lbl0Constraints = new GridBagConstraints();
		// Empty labels with internal padding act as column spacers in columns 0 and 2, pushing the
		// name and the quote apart.
		lbl0Constraints.gridx = 0;
		lbl0Constraints.gridy = 0;
		lbl0Constraints.ipadx = 10;
		displayQuotePanel.add(new JLabel(), lbl0Constraints);
		
		GridBagConstraints lbltt0Constraints = new GridBagConstraints();
		lbltt0Constraints.gridx = 2;
		lbltt0Constraints.gridy = 0;
		lbltt0Constraints.ipadx = 15;
		displayQuotePanel.add(new JLabel(), lbltt0Constraints);

		//Name of the security.
		JTextField fieldName = new JTextField(position.getStock().getName());
		// Read-only text field, so the stock name can be selected and copied but not edited.
		fieldName.setPreferredSize(new Dimension(150, 20));
		fieldName.setEditable(false);
		GridBagConstraints fieldNameConstraints = new GridBagConstraints();
		fieldNameConstraints.gridx = 1;
		fieldNameConstraints.gridy = 0;
		fieldNameConstraints.ipadx = 5;
		fieldNameConstraints.ipady = 5;
		displayQuotePanel.add(fieldName, fieldNameConstraints);
		
		JLabel lbl1 = new JLabel(Messages.getLocalizedString("lib.lastquote"));
		GridBagConstraints lbl1Constraints = new GridBagConstraints();
		lbl1Constraints.gridx = 3;
		lbl1Constraints.gridy = 0;
		lbl1Constraints.ipadx = 10;
		lbl1Constraints.ipady = 5;
		lbl1Constraints.anchor = GridBagConstraints.EAST;
		displayQuotePanel.add(lbl1, lbl1Constraints);
		
		//Display of the last quote and currency.
		JLabel lbl2 = new JLabel(PriceFormats.getPercentUpToTwoDecimals().format(LastTickCache.getInstance().getClose(position.getStock())));
		GridBagConstraints lbl2Constraints = new GridBagConstraints();
		lbl2Constraints.gridx = 4;
		lbl2Constraints.gridy = 0;
		lbl2Constraints.ipadx = 10;
		lbl2Constraints.ipady = 5;
		lbl2Constraints.anchor = GridBagConstraints.WEST;

		displayQuotePanel.add(lbl2, lbl2Constraints);
		
		// The stock's own currency, shown next to the last close in column 5.
		JLabel lbl3 = new JLabel(position.getStock().getDevise());
		GridBagConstraints lbl3Constraints = new GridBagConstraints();
		lbl3Constraints.gridx = 5;
		lbl3Constraints.gridy = 0;
		lbl3Constraints.ipadx = 10;
		lbl3Constraints.ipady = 5;
		lbl3Constraints.anchor = GridBagConstraints.WEST;
		displayQuotePanel.add(lbl3, lbl3Constraints);
		
		openSharesLabel = new JLabel();
		GridBagConstraints openSharesLabelConstraints = new GridBagConstraints();
		openSharesLabelConstraints.gridx = 1;
		openSharesLabelConstraints.gridy = 1;
		openSharesLabelConstraints.anchor = GridBagConstraints.WEST;
		displayQuotePanel.add(openSharesLabel, openSharesLabelConstraints);
		
		lastQuoteLabel = new JLabel();
		GridBagConstraints lastQuoteLabelConstraints = new GridBagConstraints();
		lastQuoteLabelConstraints.gridx = 3;
		lastQuoteLabelConstraints.gridy = 1;
		lastQuoteLabelConstraints.ipadx = 5;
		// The second assignment replaces the first, so the internal horizontal padding used is 10.
		lastQuoteLabelConstraints.ipadx = 10;
		lastQuoteLabelConstraints.anchor = GridBagConstraints.EAST;
		displayQuotePanel.add(lastQuoteLabel, lastQuoteLabelConstraints);
		
		//Display opening date.
		JLabel openingLabel = new JLabel(PriceFormats.getMediumDate().format(position.getFirstDate()));
		openingLabel.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints openingLabelConstraints = new GridBagConstraints();
		openingLabelConstraints.gridx = 4;
		openingLabelConstraints.gridy = 1;
		// gridwidth 2 lets the formatted opening date span columns 4 and 5, under the close value
		// and its currency.
		openingLabelConstraints.gridwidth = 2;
		openingLabelConstraints.ipadx = 10;
		openingLabelConstraints.anchor = GridBagConstraints.WEST;
		
		displayQuotePanel.add(openingLabel, openingLabelConstraints);
		
		//Display the average cost of opening orders.
		avgCostLabel = new JLabel(Messages.getLocalizedString("lib.avgcostprice"));
		avgCostLabel.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints avgCostLabelConstraints = new GridBagConstraints();
		avgCostLabelConstraints.gridx = 1;
		avgCostLabelConstraints.gridy = 2;
		avgCostLabelConstraints.anchor = GridBagConstraints.WEST;
		displayQuotePanel.add(avgCostLabel, avgCostLabelConstraints);
		
		avgCostValue = new JLabel(PriceFormats.getPercentOneDecimal().format(position.computeAverageCost()));
		GridBagConstraints avgCostValue0Constraints = new GridBagConstraints();
		avgCostValue0Constraints.gridx = 3;
		avgCostValue0Constraints.gridy = 2;
		avgCostValue0Constraints.ipadx = 5;
		// As with the last quote label, only this ipadx value of 10 takes effect.
		avgCostValue0Constraints.ipadx = 10;
		avgCostValue0Constraints.anchor = GridBagConstraints.EAST;
		displayQuotePanel.add(avgCostValue, avgCostValue0Constraints);
		
		//Currency of the average cost.
		JLabel label4 = new JLabel(position.getStock().getDevise());
		GridBagConstraints label4Constraints = new GridBagConstraints();
		label4Constraints.gridx = 4;
		label4Constraints.gridy = 2;
		label4Constraints.ipadx = 10;
		label4Constraints.ipady = 5;
		label4Constraints.anchor = GridBagConstraints.WEST;
		displayQuotePanel.add(label4, label4Constraints);
		
		//Due amount.
		JLabel dueAmountLabel = new JLabel(Messages.getLocalizedString("lib.dueamount"));
		dueAmountLabel.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints dueAmount0LabelConstraints = new GridBagConstraints();
		dueAmount0LabelConstraints.gridx = 1;
		dueAmount0LabelConstraints.gridy = 3;
		dueAmount0LabelConstraints.anchor = GridBagConstraints.WEST;
		displayQuotePanel.add(dueAmountLabel, dueAmount0LabelConstraints);
		
		// Uses the position's own quantity, not any entered value. For example, an average cost of
		// 12.5 over 40 shares gives 500.0.
		double dueAmount = position.computeAverageCost() * position.computeQuantity();

		dueAmountValue = new JLabel(PriceFormats.getPercentOneDecimal().format(dueAmount));
		GridBagConstraints dueAmountValueConstraints = new GridBagConstraints();
		dueAmountValueConstraints.gridx = 3;
		dueAmountValueConstraints.gridy = 3;
		dueAmountValueConstraints.ipadx = 10;
		dueAmountValueConstraints.anchor = GridBagConstraints.EAST;
		displayQuotePanel.add(dueAmountValue, dueAmountValueConstraints);
		
		//Current portfolio currency.
		JLabel label6 = new JLabel(new CurrencyDao().getCurrency());
		// The label text comes from a new CurrencyDao's getCurrency and sits beside the due
		// amount, in column 4 of row 3.
		GridBagConstraints label6meConstraints = new GridBagConstraints();
		label6meConstraints.gridx = 4;
		label6meConstraints.gridy = 3;
		label6meConstraints.ipady = 5;
		label6meConstraints.anchor = GridBagConstraints.WEST;
		displayQuotePanel.add(label6, label6meConstraints);		
		
		///LIQUIDATION's ORDER
		//Display of the liquidated rebuy price.
		rebuyPriceField = new JTextField();
		// Both widgets are created before the kind test because resetOrderFields calls setText on
		// them for every kind.
		priceCartValue = new JLabel();
		// For kind 3, one 10x40 empty label fills column 0 of row 0. This gives roughly the height
		// that the kind 4 rebuy price and price gap rows, each 20 pixels high, take in rows 0 and
		// 1.
		if (position.getKind() == 3) {
			JLabel headerMargin0 = new JLabel();
			headerMargin0.setPreferredSize(new Dimension(10, 40));
			GridBagConstraints headerMargin0Constraints = new GridBagConstraints();
			headerMargin0Constraints.gridx = 0;
			headerMargin0Constraints.gridy = 0;
			liqSharesPanel.add(headerMargin0, headerMargin0Constraints);
		} else {
			if (position.getKind() == 4) {
				JLabel rebuyPriceFieldLabel = new JLabel(Messages.getLocalizedString("lib.rebuyprice"));
				rebuyPriceFieldLabel.setPreferredSize(new Dimension(120, 20));
				GridBagConstraints liq0LabelNameConstraints = new GridBagConstraints();
				liq0LabelNameConstraints.gridx = 0;
				liq0LabelNameConstraints.gridy = 0;
				liq0LabelNameConstraints.ipadx = 5;
				liq0LabelNameConstraints.anchor = GridBagConstraints.WEST;
				liqSharesPanel.add(rebuyPriceFieldLabel, liq0LabelNameConstraints);
				
				rebuyPriceField.setHorizontalAlignment(SwingConstants.RIGHT);
				rebuyPriceField.setPreferredSize(new Dimension(90, 20));
				// Disabled like every input built here. resetOrderFields disables it again, and no
				// method in this class enables it.
				rebuyPriceField.setEnabled(false);
				
				GridBagConstraints liq0Value0Constraints = new GridBagConstraints();
				liq0Value0Constraints.gridx = 1;
				liq0Value0Constraints.gridy = 0;
				liq0Value0Constraints.ipadx = 5;
				liq0Value0Constraints.anchor = GridBagConstraints.CENTER;
				liqSharesPanel.add(rebuyPriceField, liq0Value0Constraints);
				
				//Ajout des écouteurs au champ "Prix de rachat".
				rebuyPriceField.addFocusListener(this);
				// Registers the focus listener, which selects the text when the field is entered,
				// and the action listener, which receives Enter presses.
				rebuyPriceField.addActionListener(this);
				
				JLabel priceCartLabel = new JLabel(Messages.getLocalizedString("lib.pricecart"));
				priceCartLabel.setPreferredSize(new Dimension(120, 20));
				GridBagConstraints liq1LabelNameConstraints = new GridBagConstraints();
				liq1LabelNameConstraints.gridx = 0;
				liq1LabelNameConstraints.gridy = 1;
				liq1LabelNameConstraints.ipadx = 5;
				liq1LabelNameConstraints.anchor = GridBagConstraints.WEST;
				liqSharesPanel.add(priceCartLabel, liq1LabelNameConstraints);
				
				// Bordered, right-aligned label rather than a field, so the price gap is shown but
				// cannot be typed into.
				priceCartValue.setHorizontalAlignment(SwingConstants.RIGHT);
				priceCartValue.setPreferredSize(new Dimension(90, 20));
				priceCartValue.setBorder(new LineBorder(Color.gray));
				GridBagConstraints liq1ValueConstraints = new GridBagConstraints();
				liq1ValueConstraints.gridx = 1;
				liq1ValueConstraints.gridy = 1;
				liq1ValueConstraints.ipadx = 5;
				liq1ValueConstraints.anchor = GridBagConstraints.CENTER;
				liqSharesPanel.add(priceCartValue, liq1ValueConstraints);
			}
		}

		//Quantity of securities to be liquidated.
		JLabel liquidQtyfieldLabel = new JLabel(Messages.getLocalizedString("lib.liquidqty"));
		// The quantity row is row 2 for both kinds, whatever rows 0 and 1 hold.
		liquidQtyfieldLabel.setHorizontalAlignment(SwingConstants.LEFT);
		liquidQtyfieldLabel.setPreferredSize(new Dimension(120, 20));
		GridBagConstraints liq1fieldLabelConstraints = new GridBagConstraints();
		liq1fieldLabelConstraints.gridx = 0;
		liq1fieldLabelConstraints.gridy = 2;
		liq1fieldLabelConstraints.ipadx = 5;
		liq1fieldLabelConstraints.anchor = GridBagConstraints.WEST;
		liqSharesPanel.add(liquidQtyfieldLabel, liq1fieldLabelConstraints);
		
		liquidQtyField = new JTextField();
		liquidQtyField.setHorizontalAlignment(SwingConstants.RIGHT);
		liquidQtyField.setPreferredSize(new Dimension(90, 20));
		// Starts disabled. resetOrderFields clears it and sets it disabled again.
		liquidQtyField.setEnabled(false);
		
		GridBagConstraints liqField2ValueConstraints = new GridBagConstraints();
		liqField2ValueConstraints.gridx = 1;
		liqField2ValueConstraints.gridy = 2;
		liqField2ValueConstraints.ipadx = 5;
		liqField2ValueConstraints.anchor = GridBagConstraints.CENTER;
		liqSharesPanel.add(liquidQtyField, liqField2ValueConstraints);
		
		// Uses the same two listeners as the other inputs: focus selects all the text, Enter goes
		// to actionPerformed.
		liquidQtyField.addFocusListener(this);
		liquidQtyField.addActionListener(this);
		
		// Row 3 spacer separating the quantity from the fee rows below.
		JLabel mlabel1 = new JLabel();
		mlabel1.setPreferredSize(new Dimension(10, 10));
		GridBagConstraints ml1margin0Constraints = new GridBagConstraints();
		ml1margin0Constraints.gridx = 0;
		ml1margin0Constraints.gridy = 3;
		liqSharesPanel.add(mlabel1, ml1margin0Constraints);
		
		//Order costs (only shorts) and brokerage fees.
		if (position.getKind() == 4) {
			// For kind 4, row 4 holds the order fee entry. For kind 3, a spacer of the same 20
			// pixel height takes that row, so the credit fee row below keeps its vertical
			// position.
			JLabel liq2label2Name =  new JLabel(Messages.getLocalizedString("lib.orderfees"));
			liq2label2Name.setHorizontalAlignment(SwingConstants.LEFT);
			GridBagConstraints liq2ValueLabel2Constraints = new GridBagConstraints();
			liq2ValueLabel2Constraints.gridx = 0;
			liq2ValueLabel2Constraints.gridy = 4;
			liq2ValueLabel2Constraints.ipadx = 5;
			liq2ValueLabel2Constraints.anchor = GridBagConstraints.WEST;
			liqSharesPanel.add(liq2label2Name, liq2ValueLabel2Constraints);
			
			orderFeesField = new JTextField();
			orderFeesField.setHorizontalAlignment(SwingConstants.RIGHT);
			orderFeesField.setPreferredSize(new Dimension(90, 20));
			orderFeesField.setEnabled(false);
			
			GridBagConstraints liq2ValueField2Constraints = new GridBagConstraints();
			liq2ValueField2Constraints.gridx = 1;
			liq2ValueField2Constraints.gridy = 4;
			liq2ValueField2Constraints.ipadx = 5;
			liq2ValueField2Constraints.anchor = GridBagConstraints.CENTER;
			liqSharesPanel.add(orderFeesField, liq2ValueField2Constraints);
			
			orderFeesField.addFocusListener(this);
			orderFeesField.addActionListener(this);
		} else if (position.getKind() == 3) {
			// The kind 3 filler for row 4, matching the height of the order fee entry it replaces.
			JLabel liq3margin0 = new JLabel();
			liq3margin0.setPreferredSize(new Dimension(10, 20));
			GridBagConstraints liq3margin0Constraints = new GridBagConstraints();
			liq3margin0Constraints.gridx = 0;
			liq3margin0Constraints.gridy = 4;
			liqSharesPanel.add(liq3margin0, liq3margin0Constraints);
		}
		
		// The credit fee row is built for both kinds and always sits on row 5.
		JLabel liq3label3 = new JLabel(Messages.getLocalizedString("lib.crdfees"));
		liq3label3.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints liq3ValueLabel3Constraints = new GridBagConstraints();
		liq3ValueLabel3Constraints.gridx = 0;
		liq3ValueLabel3Constraints.gridy = 5;
		liq3ValueLabel3Constraints.ipadx = 5;
		liq3ValueLabel3Constraints.anchor = GridBagConstraints.WEST;
		liqSharesPanel.add(liq3label3, liq3ValueLabel3Constraints);
		
		crdFeesField = new JTextField();
		crdFeesField.setHorizontalAlignment(SwingConstants.RIGHT);
		crdFeesField.setPreferredSize(new Dimension(90, 20));
		crdFeesField.setEnabled(false);
		
		GridBagConstraints liq3ValueField3Constraints = new GridBagConstraints();
		liq3ValueField3Constraints.gridx = 1;
		liq3ValueField3Constraints.gridy = 5;
		liq3ValueField3Constraints.ipadx = 5;
		liq3ValueField3Constraints.anchor = GridBagConstraints.CENTER;
		liqSharesPanel.add(crdFeesField, liq3ValueField3Constraints);
		
		crdFeesField.addFocusListener(this);
		crdFeesField.addActionListener(this);
		
		//Exchange taxes for shorts only.
		if (position.getKind() == 4) {
			// The exchange tax row is row 6, for kind 4 only. As with order fees, kind 3 gets a 20
			// pixel spacer there instead.
			JLabel liq4ValueLabel2 = new JLabel(Messages.getLocalizedString("lib.exchangtax"));
			liq4ValueLabel2.setHorizontalAlignment(SwingConstants.LEFT);
			GridBagConstraints liq4ValueLabel2Constraints = new GridBagConstraints();
			liq4ValueLabel2Constraints.gridx = 0;
			liq4ValueLabel2Constraints.gridy = 6;
			liq4ValueLabel2Constraints.ipadx = 5;
			liq4ValueLabel2Constraints.anchor = GridBagConstraints.WEST;
			liqSharesPanel.add(liq4ValueLabel2, liq4ValueLabel2Constraints);
			
			exchangeTaxField = new JTextField();
			exchangeTaxField.setHorizontalAlignment(SwingConstants.RIGHT);
			exchangeTaxField.setPreferredSize(new Dimension(90, 20));
			exchangeTaxField.setEnabled(false);
			
			GridBagConstraints liq4ValueField2Constraints = new GridBagConstraints();
			liq4ValueField2Constraints.gridx = 1;
			liq4ValueField2Constraints.gridy = 6;
			liq4ValueField2Constraints.ipadx = 5;
			liq4ValueField2Constraints.anchor = GridBagConstraints.CENTER;
			liqSharesPanel.add(exchangeTaxField, liq4ValueField2Constraints);
			
			exchangeTaxField.addFocusListener(this);
			exchangeTaxField.addActionListener(this);
		} else if (position.getKind() == 3) {
			// Spacer that keeps row 6 the same height for kind 3 positions.
			JLabel liq4margin0 = new JLabel();
			liq4margin0.setPreferredSize(new Dimension(10, 20));
			GridBagConstraints liq4margin0Constraints = new GridBagConstraints();
			liq4margin0Constraints.gridx = 0;
			liq4margin0Constraints.gridy = 6;
			liqSharesPanel.add(liq4margin0, liq4margin0Constraints);
		}
		
		//Top margin.
		JLabel liq5margin0 = new JLabel();
		// Spacer on row 7, separating the fee rows from the total and profit results below them.
		liq5margin0.setPreferredSize(new Dimension(10, 10));
		GridBagConstraints liq5margin0Constraints = new GridBagConstraints();
		liq5margin0Constraints.gridx = 0;
		liq5margin0Constraints.gridy = 7;
		liqSharesPanel.add(liq5margin0, liq5margin0Constraints);
		
		//Total amount and liquidated profit.
		JLabel liq5label0= new JLabel(Messages.getLocalizedString("lib.totamount"));
		// Label for the total amount on row 8. The variable is reused just below for the profit
		// label.
		liq5label0.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints liq5Value0LabelConstraints = new GridBagConstraints();
		liq5Value0LabelConstraints.gridx = 0;
		liq5Value0LabelConstraints.gridy = 8;
		liq5Value0LabelConstraints.ipadx = 5;
		liq5Value0LabelConstraints.anchor = GridBagConstraints.WEST;
		liqSharesPanel.add(liq5label0, liq5Value0LabelConstraints);
		
		// Result label, not an input: it has a grey border, no listeners, and is filled only
		// through setText.
		totalAmountValue = new JLabel();
		totalAmountValue.setHorizontalAlignment(SwingConstants.RIGHT);
		totalAmountValue.setPreferredSize(new Dimension(90, 20));
		totalAmountValue.setBorder(new LineBorder(Color.gray));
		GridBagConstraints liq5Value0FieldConstraints = new GridBagConstraints();
		liq5Value0FieldConstraints.gridx = 1;
		liq5Value0FieldConstraints.gridy = 8;
		liq5Value0FieldConstraints.ipadx = 5;
		liq5Value0FieldConstraints.anchor = GridBagConstraints.CENTER;
		liqSharesPanel.add(totalAmountValue, liq5Value0FieldConstraints);
		
		// Reassigns the variable to a new label so that row 9 gets its own component. The total
		// label already added stays on row 8, because adding the same component again would move
		// it out of row 8. Kind 3 shows the open profit text, kind 4 the close profit text.
		if (position.getKind() == 3) {
			liq5label0 = new JLabel(Messages.getLocalizedString("lib.openprofit"));
		} else {
			if (position.getKind() == 4) {
				liq5label0 = new JLabel(Messages.getLocalizedString("lib.closeprofit"));
			}
		}
		
		liq5label0.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints liq5Value1LabelConstraints = new GridBagConstraints();
		liq5Value1LabelConstraints.gridx = 0;
		liq5Value1LabelConstraints.gridy = 9;
		liq5Value1LabelConstraints.ipadx = 5;
		liq5Value1LabelConstraints.ipady = 5;
		liq5Value1LabelConstraints.anchor = GridBagConstraints.WEST;
		// Row 9, with vertical padding that gives the profit line a little more height than the
		// rows above it.
		liqSharesPanel.add(liq5label0, liq5Value1LabelConstraints);
		
		// Profit result label. resetOrderFields is where its color goes back to black.
		profitValue = new JLabel();
		profitValue.setHorizontalAlignment(SwingConstants.RIGHT);
		profitValue.setPreferredSize(new Dimension(90, 20));
		profitValue.setBorder(new LineBorder(Color.gray));
		GridBagConstraints liq5Value1FieldConstraints = new GridBagConstraints();
		liq5Value1FieldConstraints.gridx = 1;
		liq5Value1FieldConstraints.gridy = 9;
		liq5Value1FieldConstraints.ipadx = 5;
		liq5Value1FieldConstraints.anchor = GridBagConstraints.CENTER;
		liqSharesPanel.add(profitValue, liq5Value1FieldConstraints);
		
		///REPORT's ORDER fields
		//Entry price of shares to be reported.
		JLabel rep0label0 = new JLabel(Messages.getLocalizedString("lib.clearprice"));
		// The report side starts at row 0 with the entry price. Its label is 150 wide, against 120
		// on the liquidation side.
		rep0label0.setHorizontalAlignment(SwingConstants.LEFT);
		rep0label0.setPreferredSize(new Dimension(150, 20));
		GridBagConstraints rep0label0Constraints = new GridBagConstraints();
		rep0label0Constraints.gridx = 0;
		rep0label0Constraints.gridy = 0;
		rep0label0Constraints.ipadx = 5;
		rep0label0Constraints.anchor = GridBagConstraints.WEST;
		reportSharesPanel.add(rep0label0, rep0label0Constraints);
		
		clearPriceField = new JTextField();
		clearPriceField.setHorizontalAlignment(SwingConstants.RIGHT);
		clearPriceField.setPreferredSize(new Dimension(90, 20));
		// Disabled at build time. resetOrderFields enables it and clearFields disables it.
		clearPriceField.setEnabled(false);
		
		GridBagConstraints rep0Field0Constraints = new GridBagConstraints();
		rep0Field0Constraints.gridx = 1;
		rep0Field0Constraints.gridy = 0;
		rep0Field0Constraints.ipadx = 5;
		rep0Field0Constraints.anchor = GridBagConstraints.CENTER;
		reportSharesPanel.add(clearPriceField, rep0Field0Constraints);
		
		clearPriceField.addFocusListener(this);
		clearPriceField.addActionListener(this);
		
		//Price cart
		JLabel rep1label0 = new JLabel(Messages.getLocalizedString("lib.pricecart"));
		rep1label0.setHorizontalAlignment(SwingConstants.LEFT);
		rep1label0.setPreferredSize(new Dimension(150, 20));
		GridBagConstraints rep1label0Constraints = new GridBagConstraints();
		rep1label0Constraints.gridx = 0;
		rep1label0Constraints.gridy = 1;
		rep1label0Constraints.ipadx = 5;
		rep1label0Constraints.anchor = GridBagConstraints.WEST;
		reportSharesPanel.add(rep1label0, rep1label0Constraints);
		
		// Bordered result label for the report side's price gap. clearFields resets its color as
		// well as its text.
		reportPriceCartValue = new JLabel();
		reportPriceCartValue.setHorizontalAlignment(SwingConstants.RIGHT);
		reportPriceCartValue.setPreferredSize(new Dimension(90, 20));
		reportPriceCartValue.setBorder(new LineBorder(Color.gray));
		GridBagConstraints rep1Field0Constraints = new GridBagConstraints();
		rep1Field0Constraints.gridx = 1;
		rep1Field0Constraints.gridy = 1;
		rep1Field0Constraints.ipadx = 5;
		rep1Field0Constraints.anchor = GridBagConstraints.CENTER;
		reportSharesPanel.add(reportPriceCartValue, rep1Field0Constraints);

		//Quantity of securities to be reported.
		JLabel rep2label0 = new JLabel(Messages.getLocalizedString("lib.reportqty"));
		rep2label0.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints rep2label0Constraints = new GridBagConstraints();
		rep2label0Constraints.gridx = 0;
		rep2label0Constraints.gridy = 2;
		rep2label0Constraints.ipadx = 5;
		rep2label0Constraints.anchor = GridBagConstraints.WEST;
		reportSharesPanel.add(rep2label0, rep2label0Constraints);
		
		// Reported quantity is displayed only, in a bordered label with no listeners.
		reportQtyValue = new JLabel();
		reportQtyValue.setHorizontalAlignment(SwingConstants.RIGHT);
		reportQtyValue.setPreferredSize(new Dimension(90, 20));
		reportQtyValue.setBorder(new LineBorder(Color.gray));
		GridBagConstraints rep2Field0Constraints = new GridBagConstraints();
		rep2Field0Constraints.gridx = 1;
		rep2Field0Constraints.gridy = 2;
		rep2Field0Constraints.ipadx = 5;
		rep2Field0Constraints.anchor = GridBagConstraints.CENTER;
		reportSharesPanel.add(reportQtyValue, rep2Field0Constraints);
		
		// Row 3 spacer, matching the spacer on the liquidation side.
		JLabel rep3Margin0 = new JLabel();
		rep3Margin0.setPreferredSize(new Dimension(10, 20));
		GridBagConstraints rep3Margin0Constraints = new GridBagConstraints();
		rep3Margin0Constraints.gridx = 0;
		rep3Margin0Constraints.gridy = 3;
		reportSharesPanel.add(rep3Margin0, rep3Margin0Constraints);
		
		//Credit commission.
		JLabel rep3Label1 = new JLabel(Messages.getLocalizedString("lib.crdfees"));
		rep3Label1.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints rep3Label1Constraints = new GridBagConstraints();
		rep3Label1Constraints.gridx = 0;
		rep3Label1Constraints.gridy = 4;
		rep3Label1Constraints.ipadx = 5;
		rep3Label1Constraints.anchor = GridBagConstraints.WEST;
		reportSharesPanel.add(rep3Label1, rep3Label1Constraints);
		
		crdFeesReportField = new JTextField();
		crdFeesReportField.setHorizontalAlignment(SwingConstants.RIGHT);
		crdFeesReportField.setPreferredSize(new Dimension(90, 20));
		// Report side credit fee entry, separate from crdFeesField so the two sides can hold
		// different values.
		crdFeesReportField.setEnabled(false);
		GridBagConstraints rep3Field1Constraints = new GridBagConstraints();
		rep3Field1Constraints.gridx = 1;
		rep3Field1Constraints.gridy = 4;
		rep3Field1Constraints.ipadx = 5;
		rep3Field1Constraints.anchor = GridBagConstraints.CENTER;
		reportSharesPanel.add(crdFeesReportField, rep3Field1Constraints);
		
		crdFeesReportField.addFocusListener(this);
		crdFeesReportField.addActionListener(this);
		
		//Transfer fees.
		JLabel rep4Label2 = new JLabel(Messages.getLocalizedString("lib.frwdfees"));
		rep4Label2.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints rep4Label2Constraints = new GridBagConstraints();
		rep4Label2Constraints.gridx = 0;
		rep4Label2Constraints.gridy = 5;
		rep4Label2Constraints.ipadx = 5;
		rep4Label2Constraints.anchor = GridBagConstraints.WEST;
		reportSharesPanel.add(rep4Label2, rep4Label2Constraints);
		
		frwdFeesField = new JTextField();
		frwdFeesField.setHorizontalAlignment(SwingConstants.RIGHT);
		frwdFeesField.setPreferredSize(new Dimension(90, 20));
		// Transfer fees exist only on the report side and start disabled like the other inputs.
		frwdFeesField.setEnabled(false);
		GridBagConstraints rep4Field2Constraints = new GridBagConstraints();
		rep4Field2Constraints.gridx = 1;
		rep4Field2Constraints.gridy = 5;
		rep4Field2Constraints.ipadx = 5;
		rep4Field2Constraints.anchor = GridBagConstraints.CENTER;
		reportSharesPanel.add(frwdFeesField, rep4Field2Constraints);
		
		frwdFeesField.addFocusListener(this);
		frwdFeesField.addActionListener(this);
		
		//Spacers.
		JLabel rep5Margin0 = new JLabel();
		// The spacers on rows 6 and 7 place the cash difference on row 8, the same row index as
		// the total amount on the liquidation side.
		rep5Margin0.setPreferredSize(new Dimension(10, 20));
		GridBagConstraints rep5Margin0Constraints = new GridBagConstraints();
		rep5Margin0Constraints.gridx = 0;
		rep5Margin0Constraints.gridy = 6;
		reportSharesPanel.add(rep5Margin0, rep5Margin0Constraints);
		
		JLabel rep6Margin0 = new JLabel();
		rep6Margin0.setPreferredSize(new Dimension(10, 20));
		GridBagConstraints rep6Margin0Constraints = new GridBagConstraints();
		rep6Margin0Constraints.gridx = 0;
		rep6Margin0Constraints.gridy = 7;
		reportSharesPanel.add(rep6Margin0, rep6Margin0Constraints);
		
		//Cash difference.
		JLabel rep4Value0Label = new JLabel(Messages.getLocalizedString("lib.cashecart"));
		rep4Value0Label.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints rep4Value0LabelConstraints = new GridBagConstraints();
		rep4Value0LabelConstraints.gridx = 0;
		rep4Value0LabelConstraints.gridy = 8;
		rep4Value0LabelConstraints.ipadx = 5;
		rep4Value0LabelConstraints.anchor = GridBagConstraints.WEST;
		reportSharesPanel.add(rep4Value0Label, rep4Value0LabelConstraints);
		
		// Cash difference result. clearFields blanks it and sets its text back to black.
		cashCartValue = new JLabel();
		cashCartValue.setHorizontalAlignment(SwingConstants.RIGHT);
		cashCartValue.setPreferredSize(new Dimension(90, 20));
		cashCartValue.setBorder(new LineBorder(Color.gray));
		GridBagConstraints rep444Field0Constraints = new GridBagConstraints();
		rep444Field0Constraints.gridx = 1;
		rep444Field0Constraints.gridy = 8;
		rep444Field0Constraints.ipadx = 5;
		rep444Field0Constraints.anchor = GridBagConstraints.CENTER;
		reportSharesPanel.add(cashCartValue, rep444Field0Constraints);
		
		//Buttons for control.
		JButton cancelButton = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
		// Cancel is wired to CloseWindowAction with this dialog's frame, not to this listener, so
		// actionPerformed never sees it.
		cancelButton.addActionListener(new CloseWindowAction(dialogFrame));
		
		confirmButton = Buttons.createButton(Messages.getLocalizedString("verb.confirm"));
		// Starts disabled. It needs clearFields or resetOrderFields, or subclass code, before it
		// can be pressed.
		confirmButton.setEnabled(false);
		confirmButton.addActionListener(this);
		
		//Set of frame elements.
		dialogFrame.addCentre(juxtaposerPanel);
		// The assembled outer panel becomes the frame's center content, and the two buttons go
		// into its bottom area through the DialogFrame helpers.
		dialogFrame.addBas(cancelButton, confirmButton);
	}
	
	public void show() {
		// Packs before centering so that WindowPlacement works with the frame's final size. The
		// frame is made visible last, once it has its size and position.
		dialogFrame.setPack();
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialogFrame);
		dialogFrame.setVisible(true);
	}

	//------------------------------------------------------------------------------
	//LISTENERS
	//------------------------------------------------------------------------------

	/**
	* @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	*/
	@Override
	public void actionPerformed(ActionEvent event) {
	}

	/**
	* @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	*/
	@Override
	public void focusGained(FocusEvent event) {
		//The liquidation price fields and the report are concerned
		if (event.getSource() == liquidQtyField) {
			// Selecting the whole content when a field gains focus lets the next keystroke replace
			// the old value instead of appending to it. Each branch only selects text in the field
			// that gained focus.
			liquidQtyField.selectAll();
		} else if (event.getSource() == orderFeesField) {
		  // Reached only for kind 4. For kind 3, orderFeesField and exchangeTaxField are null, so
		  // their comparisons are false and the chain moves on.
		  orderFeesField.selectAll();
		} else if (event.getSource() == crdFeesField) {
			crdFeesField.selectAll();
		} else if ( event.getSource() == this.crdFeesReportField ){
		  crdFeesReportField.selectAll();
		} else if (event.getSource() == clearPriceField) {
			clearPriceField.selectAll();
		} else if ( event.getSource() == this.frwdFeesField ) {
		  frwdFeesField.selectAll();
		} else if (event.getSource() == exchangeTaxField) {
			exchangeTaxField.selectAll();
		} else if (event.getSource() == rebuyPriceField) {
			rebuyPriceField.selectAll();
		}
	}
	
	/**
	* @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	*/
	@Override
	public void focusLost(FocusEvent event) {
	}
	
	//------------------------------------------------------------------------------
	//METHODES
	//------------------------------------------------------------------------------
	/**
	* Field Clear
	*/
	protected void clearFields() {
	  // Enables confirm and resets the report side: it blanks the entry price, fees, quantity and
	  // both result labels, then disables the three report inputs. The liquidation side is left
	  // unchanged.
	  confirmButton.setEnabled(true);
	  clearPriceField.setText("");
	  frwdFeesField.setText("");
	  crdFeesReportField.setText("");
	  reportQtyValue.setText("");
	  reportPriceCartValue.setText("");
	  // Color is reset as well as text, so the next value starts in black whatever color it was
	  // given before.
	  reportPriceCartValue.setForeground(Color.black);
	  cashCartValue.setText("");
	  cashCartValue.setForeground(Color.black);
	
	  // Disabling comes after clearing, so the fields end up both empty and locked.
	  clearPriceField.setEnabled(false);
	  crdFeesReportField.setEnabled(false);
	  frwdFeesField.setEnabled(false);
	}

	/**
	* Vide les champs de liquidation et active le prix de report.
	*/
	protected void resetOrderFields() {
	  // Enables confirm and resets the liquidation side: it clears every liquidation field and
	  // result and disables those inputs. It then clears the clear price field and enables it.
	  confirmButton.setEnabled(true);
	  
	  rebuyPriceField.setText("");
	  priceCartValue.setText("");
	  //Les champs suivants n'existent que pour les positions de type 4.
	  try{
		  // For kind 3, orderFeesField is null, so this first call throws a NullPointerException
		  // and the empty catch skips all four lines. For kind 4, both fields exist and all four
		  // lines run.
		  orderFeesField.setText("");
		  orderFeesField.setEnabled(false);
		  exchangeTaxField.setText("");
		  exchangeTaxField.setEnabled(false);
	  } catch(Exception ex) { }
	  
	  // crdFeesField, liquidQtyField and the two result labels exist for both kinds, so these
	  // calls sit outside the try block.
	  crdFeesField.setText("");
	  liquidQtyField.setText("");
	  totalAmountValue.setText("");
	  profitValue.setText("");
	  // Puts the profit color back to black, so a color set on an earlier result does not carry
	  // over.
	  profitValue.setForeground(Color.black);

	  rebuyPriceField.setEnabled(false);
	  liquidQtyField.setEnabled(false);
	  crdFeesField.setEnabled(false);
	  // Clears the entry price before enabling it, so the field opens empty for the user.
	  clearPriceField.setText("");
	  clearPriceField.setEnabled(true);

	}

	protected void  onOpen(){}
	protected void  onCancel(){}

	/**
	 * Returns the first day of the month after the one containing the given date. The day is set
	 * to 1 and then one month is added, so any day of a month maps to day 1 of the next month, and
	 * the last month of a year rolls into the first month of the next year. The time of day is
	 * kept, and the default time zone and locale of Calendar.getInstance apply.
	 */
	protected Date firstOfNextMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.DATE, 1);
		cal.add(Calendar.MONTH, 1);
		return cal.getTime();
	}
	
	/**
	 * Creates a new CurrencyDao for each call and returns its getRate result for the DAO's current
	 * currency and the stock's currency, in that argument order.
	 */
	private double stockPrice(Stock s) {
		CurrencyDao cd = new CurrencyDao();
                return cd.getRate(cd.getCurrency(), s.getDevise());
	}
	
}
