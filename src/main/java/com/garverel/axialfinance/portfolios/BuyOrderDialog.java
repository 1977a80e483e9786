/*
 * Builds a small dialog for granting free shares on a position. The top row holds a flag icon and
 * a read-only stock name, and the rows below hold a date picker and a quantity field, with Confirm
 * and Close buttons. setPosition fills the header and stores the position. confirmPurchase reads
 * the quantity and builds a FREE_SHARES PortfolioOperation whose parent id is the position's share
 * count. It applies that operation to the portfolio given to the constructor, broadcasts a
 * "position" change and disposes the dialog.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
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
 * Dialog that records a zero-price, zero-fee FREE_SHARES operation on an existing position, with a
 * date and a quantity. setPosition must be called before confirming, since confirmPurchase reads
 * the position.
 */
public class BuyOrderDialog {
	/**
	 * Set only by setPosition; confirmPurchase hands it to applyTransaction and takes the
	 * operation's parent id from its getShares value.
	 */
	private Position2 position;
	private Portfolio portfolio;
	private JLabel stockIcon;
	private JTextField stockName, quantityField;
	private DialogFrame dialog;
	/**
	 * Date picker whose getDate value becomes the operation date in confirmPurchase.
	 */
	private DatePickerPanel accountSelector;

	public BuyOrderDialog(Portfolio lot) {

		dialog = new DialogFrame(Messages.getLocalizedString("titre.freeshares"));
		this.portfolio = lot;
		JPanel root = new JPanel(new GridBagLayout());

		// Header row at gridy 0 of root; the quantity pane goes at gridy 2.
		JPanel operationPane = new JPanel(new GridBagLayout());
		operationPane.setPreferredSize(new Dimension(250, 40));
		GridBagConstraints ogc = new GridBagConstraints();
		ogc.gridx = 0;
		ogc.gridy = 0;
		root.add(operationPane, ogc);

		stockIcon = new JLabel();
		stockIcon.setPreferredSize(new Dimension(40, 30));
		stockIcon.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.ipady = 10;
		gc.anchor = GridBagConstraints.CENTER;
		operationPane.add(stockIcon, gc);

		stockName = new JTextField();
		stockName.setPreferredSize(new Dimension(160, 20));
		stockName.setEditable(false);
		gc = new GridBagConstraints();
		gc.gridx = 1;
		gc.gridy = 0;
		operationPane.add(stockName, gc);

		JPanel quantityPane = new JPanel(new GridBagLayout());
		quantityPane.setPreferredSize(new Dimension(270, 110));

		ogc = new GridBagConstraints();
		ogc.gridx = 0;
		ogc.gridy = 2;
		root.add(quantityPane, ogc);

		// Spans both columns so the date sits centred above the label and field row.
		accountSelector = new DatePickerPanel(true);
		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 2;
		gc.anchor = GridBagConstraints.CENTER;
		quantityPane.add(accountSelector, gc);

		// Starts at "0", so confirming without typing a value parses 0 and shows the error
		// message.
		quantityField = new JTextField("0");
		quantityField.setPreferredSize(new Dimension(70, 20));
		quantityField.setHorizontalAlignment(SwingConstants.CENTER);
		gc = new GridBagConstraints();
		gc.gridx = 1;
		gc.gridy = 1;
		quantityPane.add(quantityField, gc);
		// Selecting all text on focus lets a typed value replace the old one in one step.
		quantityField.addFocusListener(new SelectAllOnFocus());
		// Reformats the typed value when focus leaves, so the field always shows the same
		// two-decimal form that confirmPurchase parses back.
		quantityField.addFocusListener(new ActionFocusListener(
				e -> quantityField
						.setText(PriceFormats.getPercentOneDecimal().format(NumberParser.parseDouble(quantityField.getText())))));
		// Enter only reformats the text the same way the focus listener does; it does not confirm,
		// since only the Confirm button calls confirmPurchase.
		quantityField.addActionListener(e -> {
			quantityField.setText(PriceFormats.getPercentOneDecimal().format(NumberParser.parseDouble(quantityField.getText())));
		});
		JLabel buyLabel2 = new JLabel("  " + Messages.getLocalizedString("word.qty"));
		buyLabel2.setHorizontalAlignment(SwingConstants.CENTER);
		gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 1;
		gc.ipadx = 20;
		gc.ipady = 20;
		quantityPane.add(buyLabel2, gc);

		JButton cancelButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		cancelButton.addActionListener(new CloseWindowAction(dialog));

		JButton confirmButton = Buttons.createButton(Messages.getLocalizedString("verb.confirm"));
		confirmButton.addActionListener(e -> {
			confirmPurchase();
		});
		dialog.addCentre(root);
		dialog.addBas(confirmButton, cancelButton);

	}

	public void show() {
		dialog.setPack();
		// Centres over the platform frame from ContexteBourse rather than over a caller-supplied
		// owner.
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
		dialog.setVisible(true);
	}
	public void setPosition(Position2 p) {
		this.position = p;
		stockIcon.setIcon(FlagIcons.getFlagIconForStock(p.getStock()));
		stockName.setText(p.getStock().getName());

	}

	private void confirmPurchase() {
		// Re-parses the displayed text, so the value used is whatever the last reformat left; any
		// non-zero value passes, including a negative one.
		double qt = NumberParser.parseDouble(quantityField.getText());
		if (qt != 0) {
			PortfolioOperation op = new PortfolioOperation();
			op.setKind(PortfolioOperation.FREE_SHARES);
			op.setParentId(this.position.getShares());
			op.setDate(accountSelector.getDate());
			// Free shares carry no cost: brokerage, price and accrual are all zero and exposure is
			// 1.0.
			op.setBrokerage(0.0);
			op.setQuantity(qt);
			op.setPrice(0.0);
			op.setExposure(1.0);
			op.setAccrual(0.0);
			PortfolioOperations.getInstance().applyTransaction(portfolio, position, op);
			// Bus listeners are notified only after applyTransaction has run, and dispose comes
			// last, so the dialog stays open if either call throws.
			PortfolioEventBus.getInstance().notifyPortfolioChanged(portfolio, "position", this); //$NON-NLS-1$
			dialog.dispose();
		} else {
			// A zero quantity keeps the dialog open with an error so the field can be corrected.
			JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmbuy4"), Messages.getLocalizedString("word.error"),
					JOptionPane.ERROR_MESSAGE);
		}

	}

}
