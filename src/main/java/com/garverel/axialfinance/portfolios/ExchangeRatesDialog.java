/*
 * Shows a read-only grid of exchange rates from the trading currency to every other currency that
 * CurrencyDao lists as having a rate. A header names the trading currency and a footer gives the
 * last update time read from the data configuration. All of this is built in the constructor. show
 * only packs the dialog, places it relative to the owner frame and displays it.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.commun.i18n.Messages;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class ExchangeRatesDialog {
	private PanelFrame dialog;
	private JFrame owner;
	private DecimalFormat rateFormat = PriceFormats.getFiveDecimals();
	private Configuration config = PreferencesStore.getInstance().getDataConfiguration();

	public ExchangeRatesDialog(JFrame parent) {
		this.owner = parent;
		List<String> currencies = (new CurrencyDao()).getRateCurrencies();
		String tradingCurrency = (new CurrencyDao()).getCurrency();
		dialog = new PanelFrame(Messages.getLocalizedString("word.exchrates"));
		JLabel topLabel = new JLabel(Messages.format("lib.rateofChFor", tradingCurrency));
		topLabel.setFont(FontFactory.getHeaderFont());
		// The timestamp is stored per trading currency under "date.rateofchange_" plus the
		// currency code; with no entry, the default 0 gives the epoch instant.
		Date updatedAt = new Date(config.getLong("date.rateofchange_" + tradingCurrency, 0));
		JLabel bottomLabel = new JLabel(Messages.getLocalizedString("lib.lastupdate") + " : "
				+ PriceFormats.getDashDateTime().format(updatedAt));
		// With four columns and wrap, each row holds two currency/rate pairs; the header and
		// footer span all four columns.
		JPanel root = new JPanel(new MigLayout("fill, ins 0, wrap 4", "[]1u[]2u[]1u[]"));
		root.add(topLabel, "span 4, center, gapbottom 1u");
		for (String c : currencies) {
			// The trading currency is skipped, so only foreign currencies get a label and a rate
			// field.
			if (!c.equals(tradingCurrency)) {
				JLabel currencyLabel = new JLabel(c);
				currencyLabel.setFont(FontFactory.getLabelFont());
				// A separate DAO lookup runs for each currency, giving the rate from the trading
				// currency to c.
				double rate = (new CurrencyDao().getRate(tradingCurrency, c));
				JTextField rateField = new JTextField(rateFormat.format(rate), 10);
				rateField.setHorizontalAlignment(SwingConstants.RIGHT);
				rateField.setEditable(false);
				root.add(currencyLabel);
				root.add(rateField);
			}
		}
		root.add(bottomLabel, "span 4, center, gaptop 1u");
		JButton cancelBoutton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		cancelBoutton.addActionListener(new CloseWindowAction(dialog));
		dialog.addCentre(root);
		dialog.addBas(cancelBoutton);
	}

	public void show() {
		dialog.setPack();
		// Placement uses the JFrame passed to the constructor.
		dialog.locate(owner);
		dialog.setVisible(true);
	}

}
