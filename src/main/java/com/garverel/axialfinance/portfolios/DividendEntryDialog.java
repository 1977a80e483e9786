/*
 * Builds a dialog for recording a dividend on one holding of a portfolio, showing the stock's flag
 * and name, a date picker and an amount field. setHolding must be called before the dialog is
 * confirmed, because refresh and recordDividend read the holding and its stock. On confirm, the
 * amount text is parsed and a PortfolioOperation of kind DIVIDENDS is built with the holding's
 * quantity and the picked date. The operation is applied through PortfolioOperations, then
 * PortfolioEventBus is notified with "treso" before the dialog closes. Closing instead records
 * nothing.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class DividendEntryDialog {
	private DialogFrame dialog;
	private Portfolio portfolio;
	private Stock stock;
	/**
	 * Stays null until setHolding; recordDividend calls computeQuantity on it.
	 */
	private Position2 holding;
	private JLabel iconLabel;
	private JTextField nameField;
	/**
	 * Its date becomes the date of the recorded operation.
	 */
	private DatePickerPanel amountSelector;
	private JTextField amountField;
	
	public DividendEntryDialog(final JFrame platform, final Portfolio portfolio) {
		this.dialog = new DialogFrame(Messages.getLocalizedString("word.dividends"), platform);
		this.portfolio = portfolio;
		
		JPanel bigpanel = new JPanel(new GridBagLayout());
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setPreferredSize(new Dimension(250, 40));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The name row goes in row 0 and the amount panel in row 2, spanning two columns; row 1 is
        // empty and so takes no space.
        bigpanel.add(panel, gridBagConstraints);
        
        this.iconLabel = new JLabel();
        this.iconLabel.setPreferredSize(new Dimension(40, 30));
        this.iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipady = 10;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        panel.add(this.iconLabel, gridBagConstraints);
        
        // Nom de la valeur
        this.nameField = new JTextField();
        this.nameField.setPreferredSize(new Dimension(200, 20));
        this.nameField.setEditable(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        panel.add(this.nameField, gridBagConstraints);
        
        JPanel panelAmount = new JPanel(new GridBagLayout());
        panelAmount.setPreferredSize(new Dimension(250, 80));
		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        bigpanel.add(panelAmount, gridBagConstraints);
        
        amountSelector = new DatePickerPanel(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        panelAmount.add(amountSelector, gridBagConstraints);
	     
        // The label shows the currency returned by CurrencyDao, read once when the dialog is
        // built.
        JLabel uniteMontant = new JLabel(Messages.format("lib.amountin", new CurrencyDao().getCurrency()));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.ipady = 20; 
        panelAmount.add(uniteMontant, gridBagConstraints);
        
        // The field starts at zero as an amount with two decimals; every later entry is
        // reformatted with the same format.
        this.amountField = new JTextField(PriceFormats.getPercentOneDecimal().format(0L));
		this.amountField.setPreferredSize(new Dimension(80, 20));
		this.amountField.setHorizontalAlignment(JTextField.RIGHT);
		gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        panelAmount.add(this.amountField, gridBagConstraints);
		// SelectAllOnFocus selects the text on focus, so typing replaces it, while the
		// ActionFocusListener below reparses and rewrites the text.
		this.amountField.addFocusListener(new SelectAllOnFocus());
		// Mettre un listener qui interprète et réinjecte un texte reformaté.
		this.amountField.addFocusListener(new ActionFocusListener((e) -> {
			// Parsing then formatting normalises whatever was typed to the same format used for
			// the initial zero.
			this.amountField.setText(PriceFormats.getPercentOneDecimal().format(NumberParser.parseDouble(this.amountField.getText())));
		}));
		// Enter triggers the same reformatting as the focus listener.
		this.amountField.addActionListener((e) -> {
			this.amountField.setText(PriceFormats.getPercentOneDecimal().format(NumberParser.parseDouble(this.amountField.getText())));
		});

		// Bouton confirmer
		JButton confirmLinkingButton = Buttons.createButton(Messages.getLocalizedString("verb.confirm"));
		// Only this button records the operation; recordDividend also disposes the dialog.
		confirmLinkingButton.addActionListener((e)-> { recordDividend(); });

		// Bouton Fermer
		JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		// Closing this way disposes the dialog without creating any operation.
		closeButton.addActionListener(new CloseWindowAction(this.dialog));

        this.dialog.addCentre(bigpanel);
        this.dialog.addBas(confirmLinkingButton, closeButton);
	}
	
	public void show() {
		// Packing first gives the dialog its real size, which centerOnComponent needs to compute a
		// centred position.
		this.dialog.setPack();
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), this.dialog);
		this.dialog.setVisible(true);
		
	}

	/**
	 * @param holding the holding to set
	 */
	public void setHolding(Position2 holding) {
		this.holding = holding;
		// The stock is taken from the holding, so a null holding fails here before refresh runs.
		this.stock = holding.getStock();
		refresh();
	}
	
	private void refresh() {
		// The flag is chosen from the stock, and the name field is read-only, so the user cannot
		// change which stock is credited.
		this.iconLabel.setIcon(FlagIcons.getFlagIconForStock(this.stock));
        this.nameField.setText(this.stock.getName());
	}
	
	private void recordDividend() {
		// The amount is read from the field's current text at confirm time, so a value typed
		// without pressing Enter is still parsed.
		double amount = NumberParser.parseDouble(this.amountField.getText());
		PortfolioOperation dividendOperation = new PortfolioOperation();
		// 13 : type d'opération dividende
		dividendOperation.setKind(PortfolioOperation.DIVIDENDS);
		// The quantity is computed from the holding when the dividend is confirmed, not when the
		// holding was set.
		dividendOperation.setQuantity(this.holding.computeQuantity());
		dividendOperation.setDate(this.amountSelector.getDate());
		// Price, brokerage and tax are zero and exposure is 1.0, so the dividend amount is carried
		// only by the accrual set below.
		dividendOperation.setPrice(0.0);
		dividendOperation.setBrokerage(0.0);
		dividendOperation.setTax(0.0);
		dividendOperation.setExposure(1.0);
		dividendOperation.setAccrual(amount);
		
		// The operation is applied to this portfolio and holding before any listener is told of
		// the change.
		PortfolioOperations.getInstance().applyTransaction(this.portfolio, this.holding, dividendOperation);
		
		// Listeners learn of the change while the dialog still exists; this dialog is passed as
		// the event's source.
		PortfolioEventBus.getInstance().notifyPortfolioChanged(this.portfolio, "treso", this);
		this.dialog.dispose();
	}

}
