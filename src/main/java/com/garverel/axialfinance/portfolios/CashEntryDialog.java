/*
 * Shows a small window where the user picks a date and types an amount, then records that amount
 * as a cash operation on one portfolio. The constructor builds the title, the date picker and the
 * amount field inside a DialogFrame and wires the two buttons, and show() then displays it. On
 * confirmation the field is parsed, a PortfolioOperation is built from the picked date and the
 * negated amount and handed to PortfolioOperations, and a change event is published before the
 * window is disposed.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog that records a PORTFOLIO_FEES cash movement on a portfolio.
 */
public class CashEntryDialog {
	
	private DialogFrame dialog;

	private JTextField amountField;
	
	private DatePickerPanel currencyChoice;

	/**
	 * Portfolio that receives the operation; it is set once by the constructor and also supplies
	 * the title text and the target of the change notification.
	 */
	private Portfolio portfolio;

	public CashEntryDialog(Portfolio portfolio) {
		this.dialog =  new DialogFrame(Messages.getLocalizedString("word.fees"));
		this.portfolio = portfolio;
		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		
		JLabel title = new JLabel(Messages.getLocalizedString("word.portof")+" : "+portfolio.getNom());
		title.setHorizontalAlignment(SwingConstants.CENTER);
		title.setFont(FontFactory.getTitleFont());
		
		// The title spans both grid columns on row 0 and panelSud sits on row 2; GridBagLayout
		// gives empty rows no height, so the skipped row numbers only fix the order.
		GridBagConstraints gbcTitle = new GridBagConstraints();
		gbcTitle.gridx = 0;
		gbcTitle.gridy = 0;
		gbcTitle.gridwidth = 2;
		gbcTitle.ipady = 10;
		mainPanel.add(title, gbcTitle);
		
		JPanel panelSud = new JPanel(new GridBagLayout());
		panelSud.setPreferredSize(new Dimension(250, 80));
		GridBagConstraints gblPile = new GridBagConstraints();
		gblPile.gridx = 0;
		gblPile.gridy = 2;
		gblPile.gridwidth = 2;
		mainPanel.add(panelSud, gblPile);
		
		// Ligne permettant de choisir la date de l'opération
		currencyChoice = new DatePickerPanel(true);
		GridBagConstraints gblDevise = new GridBagConstraints();
		gblDevise.gridx = 0;
		gblDevise.gridy = 4;
		gblDevise.gridwidth = 2;
		gblDevise.anchor = GridBagConstraints.CENTER;
		panelSud.add(currencyChoice, gblDevise);
		
		// The label text is the "lib.amountin" message formatted with the currency from
		// CurrencyDao, read once when the dialog is built.
		JLabel amountLabel = new JLabel(Messages.format("lib.amountin",new CurrencyDao().getCurrency()));
		GridBagConstraints gblFees = new GridBagConstraints();
		gblFees.gridx = 0;
		gblFees.gridy = 5;
		gblFees.ipadx = 20;
		gblFees.ipady = 20;
		panelSud.add(amountLabel, gblFees);
		
		// The field starts at 0 with two decimals and is reformatted on focus loss and on
		// Enter, so it always shows the parsed value.
		amountField = new JTextField(PriceFormats.getPercentOneDecimal().format(0));
		amountField.setPreferredSize(new Dimension(80, 20));
		amountField.setHorizontalAlignment(SwingConstants.RIGHT);
		GridBagConstraints gblFrais = new GridBagConstraints();
		gblFrais.gridx = 1;
		gblFrais.gridy = 5;		
		panelSud.add(amountField, gblFrais);
		
		// Pour sélectionner l'ensemble de la zone de texte
		amountField.addFocusListener(new SelectAllOnFocus());
		amountField.addFocusListener(new ActionFocusListener(event ->
				amountField.setText(PriceFormats.getPercentOneDecimal().format(NumberParser.parseDouble(amountField.getText())))));

		// Enter in a text field fires an action event; here it only reformats the amount and does
		// not confirm the dialog.
		amountField.addActionListener(event ->
				amountField.setText(PriceFormats.getPercentOneDecimal().format(NumberParser.parseDouble(amountField.getText()))));

		JButton validerButton = Buttons.createButton(Messages.getLocalizedString("word.ok"));
		validerButton.addActionListener(event -> confirm());

		JButton annulerButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		// Close disposes the window through CloseWindowAction without recording anything.
		annulerButton.addActionListener(new CloseWindowAction(dialog));

		dialog.addCentre(mainPanel);
		dialog.addBas(validerButton, annulerButton);
	}
	
	/**
	 * Centring on the platform window is done after setPack and before the window becomes visible.
	 */
	public void show() {
		dialog.setPack();
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
		dialog.setVisible(true);
	}
	
	private void confirm() {
		double amount = NumberParser.parseDouble(amountField.getText());
		// A zero amount records nothing and shows an error, leaving the dialog open so the user
		// can correct the value.
		if(amount != 0) {
			// Example: entering 25 builds kind PORTFOLIO_FEES with quantity 1, exposure 1,
			// brokerage 0, price -25 and accrual -25, so a positive entry is stored as an outflow.
			PortfolioOperation trn = new PortfolioOperation();
			trn.setKind(PortfolioOperation.PORTFOLIO_FEES);
			trn.setDate(currencyChoice.getDate());
			trn.setBrokerage(0);
			trn.setQuantity(1);
			trn.setExposure(1);
			trn.setPrice(-amount);
			trn.setAccrual(-amount);
	
			// When getFirstOpenPosition returns null the operation goes through
			// addCashTransaction, otherwise through appendCashTransaction.
			if(PortfolioOperations.getInstance().getFirstOpenPosition(portfolio) == null) {
				PortfolioOperations.getInstance().addCashTransaction(portfolio, trn);
			} else {
				PortfolioOperations.getInstance().appendCashTransaction(portfolio, trn);
			}
			// Notification du changement de trésorerie
			PortfolioEventBus.getInstance().notifyPortfolioChanged(portfolio,"treso", this);
			// Disposal happens only on the success path, after listeners have been told about the
			// "treso" change.
			dialog.dispose();
		} else {
			JOptionPane.showMessageDialog(dialog,Messages.getLocalizedString("mes.frmcash1"),Messages.getLocalizedString("word.error"),JOptionPane.ERROR_MESSAGE);
		}
	}

}
