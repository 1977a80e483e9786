/*
 * Editor for a new signal alert. The constructor prepares an active daily SignalAlert on the given
 * stock, and configureType fills the combo with the signals from the signal factory. createAlert
 * copies the chosen period and signal code into that same alert.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.trading.signal.Signal;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/***
 * 
 * Permet de choisir le signal affecté à cette alerte.
 *
 */
class SignalAlertEditor extends AbstractAlertPanel {

	/**
	 * stock, alert, typeCombo and periodField come from the superclass; they are set here before
	 * buildLayout runs.
	 */
	public SignalAlertEditor(Stock stock) {
		super();
		this.stock = stock;
		alert = new SignalAlert();
		alert.setStock(stock); 
		alert.setAlertActive(true);
		alert.setPeriod(Periodicite.DAILY);
		
		buildLayout();
	}
	
	@Override
	protected void configureType() {
		// A dummy signal with a long name. It is used only to fix the combo width, since it
		// is never added to the model.
		Signal prototype = new Signal("", "", null, "", "", "", 0);
		prototype.setName("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		
		typeCombo = new JComboBox<>();
		typeCombo.setMaximumRowCount(24);
		typeCombo.setPrototypeDisplayValue(prototype);
		typeCombo.setRenderer(new ComboItemRenderer<>(Signal3::getName, "("+Messages.getLocalizedString("lib.choose.signal")+")"));
		typeCombo.setModel(new DefaultComboBoxModel<>(ContexteBourse.getSignalFactory().getSignals().toArray()));
		// No signal starts selected, so the renderer shows the choose-signal placeholder.
		typeCombo.setSelectedIndex(-1);
	}

	@Override
	public Alert createAlert() {
		// Returns the same instance on every call. With no signal chosen, the params keep whatever
		// code an earlier call stored.
		alert.setPeriod(periodField.getPeriodicite());
		if (typeCombo.getSelectedItem() != null) {
			Signal3 s = (Signal3) typeCombo.getSelectedItem(); 
			alert.getParams().put("alert.signal.code", s.getCode());
		}
		return alert;
	}

}
