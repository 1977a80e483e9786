package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Editeur d'Alerte sur une Stratégie
 */
class RuleAlertEditor extends AbstractAlertPanel {

	public RuleAlertEditor(Stock stock)
	{
		// on crée une alerte en mémoire
		this.stock = stock;
		this.alert = new RuleAlert();
		alert.setStock(stock);
		alert.setAlertActive(true); // Dès la création, l'alerte est active
		alert.setPeriod(Periodicite.DAILY); // en daily par défaut ...

		buildLayout();
	}

	// définition de la zone spécifique à un type d'alerte
	@Override
	protected void configureType()
	{
		// prototype rule2 pour la création du combobox
		Strategy2 prototypeRule = new Strategy2(0);
		// The long tag only sets the combo width; this strategy is never listed.
		prototypeRule.setTag("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");

		// liste des Rules
		typeCombo = new JComboBox<>();
		typeCombo.setMaximumRowCount(24);
		typeCombo.setPrototypeDisplayValue(prototypeRule);
		typeCombo.setRenderer(new ComboItemRenderer<>(Strategy2::getTag, "(" + Messages.getLocalizedString("lib.choose.rule") + ")"));
		typeCombo.setModel(new DefaultComboBoxModel<>(RuleRegistry.getInstance().sortedRules().toArray()));
		// Nothing is selected at first, so the renderer shows the "choose a rule" placeholder.
		typeCombo.setSelectedIndex(-1);
	}


	@Override
	protected Alert createAlert()
	{
		// The period set in the constructor is always overwritten by the field on save.
		alert.setPeriod(periodField.getPeriodicite());
        // With no rule chosen, the alert is returned without an alert.regle.code parameter.
        if (typeCombo.getSelectedItem() != null)
        {
        	Strategy2 rule = (Strategy2)typeCombo.getSelectedItem();
            alert.getParams().put("alert.regle.code", rule.getName());
        }
		return alert;
	}
	

}
