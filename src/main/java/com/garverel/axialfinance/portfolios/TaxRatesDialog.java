/*
 * Edits tiered commission settings loaded from TaxSettingsStore: an enable flag, two rates, a
 * threshold, a deduction and a cap. When its focus listener fires, each numeric field parses its
 * text, rewrites it in up-to-five-decimal form and writes the value straight into the shared
 * TieredCommission object. The check box writes the enabled flag the same way. Enter moves focus
 * around the fields in a fixed cycle. Close hands the edited object to the portfolio screen, saves
 * it and disposes the dialog.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FocusRequestAction;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.portfolios.commons.TieredCommission;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class TaxRatesDialog {
	private DialogFrame dialog;
	private JCheckBox activateBox;
	private JTextField thresholdField = new JTextField(6);
	private JTextField rate1Field = new JTextField(4);
	private JTextField rate2Field = new JTextField(4);
	private JTextField abattementField = new JTextField(6);
	private JTextField ceilField = new JTextField(6);
	/**
	 * Assigned by loadValues at the end of the constructor; the listeners below dereference it
	 * only when they run, which needs loadValues to have completed.
	 */
	private TieredCommission taxRates;
	private TaxSettingsStore taxSettings;


	public TaxRatesDialog() {
		dialog = new DialogFrame(Messages.getLocalizedString("lib.taxbourse"));
		String devise = (new CurrencyDao()).getCurrency();
		// Six columns per row (label, field and unit, then a right-aligned label, field and unit),
		// so each rate sits beside an amount in the trading currency.
		JPanel pane = new JPanel(new MigLayout("wrap 6, fill, ins 0", "[][][]1u[right][][]", "[]2u[][]1.5u[]"));
		activateBox = new JCheckBox(Messages.getLocalizedString("word.activate"));
		// Takes effect on the loaded object at once; nothing is saved until Close.
		activateBox.addActionListener(e -> taxRates.setEnabled(activateBox.isSelected()));
		rate1Field.setHorizontalAlignment(SwingConstants.RIGHT);
		// Enter hops from rate 1 to threshold, deduction, rate 2, cap and back to rate 1, matching
		// the on-screen order; the focus change then lets each field's focus listener commit its
		// value.
		rate1Field.addActionListener(new FocusRequestAction(thresholdField));
		rate1Field.addFocusListener(new ActionFocusListener(e -> {
			// The rate is stored exactly as parsed next to its % label, e.g. typing 12.8 stores
			// 12.8, not 0.128.
			double d = NumberParser.parseDouble(rate1Field.getText());
			rate1Field.setText(PriceFormats.getUpToFiveDecimals().format(d));
			taxRates.setRate(d);
		}));
		thresholdField.setHorizontalAlignment(SwingConstants.RIGHT);
		thresholdField.addActionListener(new FocusRequestAction(abattementField));
		thresholdField.addFocusListener( new ActionFocusListener(e -> {
			double d = NumberParser.parseDouble(thresholdField.getText());
			thresholdField.setText(PriceFormats.getUpToFiveDecimals().format(d));
			taxRates.setThreshold(d);
		}));
		abattementField.setHorizontalAlignment(SwingConstants.RIGHT);
		abattementField.addActionListener(new FocusRequestAction(rate2Field));
		abattementField.addFocusListener(new ActionFocusListener( e -> {
			double d = NumberParser.parseDouble(abattementField.getText());
			abattementField.setText(PriceFormats.getUpToFiveDecimals().format(d));
			taxRates.setDeduction(d);
		}));
		rate2Field.setHorizontalAlignment(SwingConstants.RIGHT);
		rate2Field.addActionListener(new FocusRequestAction(ceilField));
		rate2Field.addFocusListener(new ActionFocusListener(e -> {
			double d = NumberParser.parseDouble(rate2Field.getText());
			rate2Field.setText(PriceFormats.getUpToFiveDecimals().format(d));
			taxRates.setUpperRate(d);
		}));
		ceilField.setHorizontalAlignment(SwingConstants.RIGHT);
		ceilField.addActionListener(new FocusRequestAction(rate1Field));
		ceilField.addFocusListener( new ActionFocusListener(e -> {
			double d = NumberParser.parseDouble(ceilField.getText());
			ceilField.setText(PriceFormats.getUpToFiveDecimals().format(d));
			taxRates.setCap(d);
		}));
		pane.add(activateBox, "span 6, center");
		pane.add(new JLabel(Messages.getLocalizedString("word.rate") + " 1"));
		pane.add(rate1Field);
		pane.add(new JLabel("%"));
		pane.add(new JLabel(Messages.getLocalizedString("word.threshold")));
		pane.add(thresholdField);
		pane.add(new JLabel(devise));
		// skip 3 leaves the left half of this row empty, so the deduction lines up under the
		// threshold.
		pane.add(new JLabel(Messages.getLocalizedString("lib.abatt")), "skip 3");
		pane.add(abattementField);
		pane.add(new JLabel(devise));
		pane.add(new JLabel(Messages.getLocalizedString("word.rate") + " 2"));
		pane.add(rate2Field);
		pane.add(new JLabel("%"));
		pane.add(new JLabel(Messages.getLocalizedString("word.ceil")));
		pane.add(ceilField);
		pane.add(new JLabel(devise));
		JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close")); //$NON-NLS-1$
		closeButton.addActionListener(e -> {
			// The portfolio screen receives the edited object before it is saved; there is no
			// separate cancel, so every edit made in the dialog is kept on Close.
			ContexteBourse.getEcranPortfolio().setCommission(taxRates);
			taxSettings.save(taxRates);
			dialog.dispose();
		});
		dialog.addCentre(pane);
		dialog.addBas(closeButton);
		loadValues();
	}

	public void show() {
		dialog.setPack();
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
		dialog.setVisible(true);
	}

	/**
	 * Runs last in the constructor; setText does not fire focus events, so loading writes nothing
	 * back into taxRates.
	 */
	private void loadValues() {
		taxSettings = new TaxSettingsStore();
		// Replaces taxRates with the object returned by the store, so all later edits and the save
		// act on this instance.
		taxRates = taxSettings.load();
		activateBox.setSelected(taxRates.isEnabled());
		thresholdField.setText(PriceFormats.getUpToFiveDecimals().format(taxRates.getThreshold()));
		rate1Field.setText(PriceFormats.getUpToFiveDecimals().format(taxRates.getRate()));
		rate2Field.setText(PriceFormats.getUpToFiveDecimals().format(taxRates.getUpperRate()));
		abattementField.setText(PriceFormats.getUpToFiveDecimals().format(taxRates.getDeduction()));
		ceilField.setText(PriceFormats.getUpToFiveDecimals().format(taxRates.getCap()));
	}
}
