/*
 * Builds a read-only dialog that lists a stock's dividends, each as an ex-date and an amount,
 * fetched once from the dividend DAO when the dialog is constructed. The constructor fills the
 * table and adds a close button, and show() then sizes, centres and displays the dialog, so show()
 * must come after construction.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.DividendDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Dividend;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.Dimension;
import java.text.DateFormat;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Les dividendes dont l'historique du FCE roulant est corrigé (date de détachement, montant), tels
 * que les applique le chargement des cours quand la correction des dividendes est active.
 */
public class FceCorrectionDialog {
	private final Component owner;
	private final DialogFrame dialog;

	public FceCorrectionDialog(Component owner, Stock stock) {
		this.owner = owner;
		dialog = DialogFrame.createDialog("Corriger le FCE Rolling des dividendes", owner);
		Icons.applyDefaultIcons(dialog);

		// Every cell is refused for editing, so the table can only display the dividend rows.
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Date", "Dividende" }, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		// Amounts are formatted with the stock's own price format, while dates use the default
		// locale's short date style.
		DecimalFormat format = PriceFormats.formatForStock(stock);
		// Rows keep the order the DAO returns. A stock with no dividends leaves the table empty.
		for (Dividend dividend : new DividendDao().getDividends(stock)) {
			model.addRow(new Object[] { dateFormat.format(dividend.getDateDetachement()), format.format(dividend.getAmount()) });
		}
		JScrollPane scroll = new JScrollPane(new JTable(model));
		scroll.setPreferredSize(new Dimension(260, 200));
		dialog.addCentre(scroll);

		JButton button = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		button.addActionListener(new CloseWindowAction(dialog));
		dialog.addBas(button);
	}

	public void show() {
		// The dialog is packed before it is centred so that the placement uses its final size.
		dialog.setPack();
		WindowPlacement.centerOnComponent(owner, dialog);
		dialog.setVisible(true);
	}
}
