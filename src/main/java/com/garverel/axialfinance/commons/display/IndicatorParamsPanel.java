/*
 * A parameter panel that shows an indicator's editable parameters in a two-column grid of label
 * and editor. populate clears the panel, then handles every parameter after the first. For each
 * one it picks a size constraint by parameter type and gets the editor from the inherited
 * createEditor, using the given Parametres. The listener given to addUpdateListener is passed to
 * the parent class, and populate can be called again to rebuild the panel for another indicator.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.graphiques.chart.GraphParametersPanel;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

import java.awt.event.ActionListener;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * Classe de création d'un panel de paramètres basé sur ceux d'un indicateur fourni
 * 
 */
public class IndicatorParamsPanel extends GraphParametersPanel {

	/**
	 * Construction d'un panel de paramètres
	 */
	public IndicatorParamsPanel() {
		this.setOpaque(false);
		// Two columns that wrap, 5 px column gaps, no insets, and explicit row gaps for the first
		// four rows.
		this.setLayout(new MigLayout("wrap 2, ins 0", "5[]5[]", "5[]2[]2[]2[]"));

	}

	/**
	 * Le listener reçoit les commandes "updateGraph" et "updateparam" quand un paramètre change.
	 */
	public void addUpdateListener(ActionListener listener) {
		setActionListener(listener);
	}

	// ---------------------------------------------------------------------------------------------------------
	// Ajout des paramètres de l'indicateur
	// ---------------------------------------------------------------------------------------------------------

	public void populate(Indicateur indicateur, Parametres parametres) {

		// Clearing first means repeated calls replace the rows instead of piling them up.
		this.removeAll();

		Parameter[] arrayParams = indicateur.getArrayParams();

		// On commence à partir du second paramètre
		for (int i = 1; i < arrayParams.length; i++) {

			// Index 0 is skipped, so an indicator with a single parameter leaves the panel empty.
			Parameter param = arrayParams[i];

			// INT and DOUBLE share the same width (minimum 50, preferred 60, maximum 100). PRIX
			// prefers 90 and MOVAVER prefers 100, and UNITE uses no width constraint.
			if (param.getType() == ParamType.INT) {

				add(new JLabel(Parametres.getLibelle(param.getKey())));
				add(createEditor(param, parametres), "width 50:60:100");

			} else if (param.getType() == ParamType.DOUBLE) {

				add(new JLabel(Parametres.getLibelle(param.getKey())));
				add(createEditor(param, parametres), "width 50:60:100");

			} else if (param.getType() == ParamType.PRIX) {
				add(new JLabel(Parametres.getLibelle(param.getKey())));
				add(createEditor(param, parametres), "width :90:");
			} else if (param.getType() == ParamType.MOVAVER) {
				add(new JLabel(Parametres.getLibelle(param.getKey())));
				add(createEditor(param, parametres), "width :100:");
			} else if (param.getType() == ParamType.UNITE) {
				add(new JLabel(Parametres.getLibelle(param.getKey())));
				add(createEditor(param, parametres));
			} else if (param.getType() == ParamType.STOCK) {
				// STOCK and MARKET editors get no label and span both columns, so the following
				// rows stay in their pairs.
				add(createEditor(param, parametres), "span 2");
			} else if (param.getType() == ParamType.MARKET) {
				add(createEditor(param, parametres), "span 2");
			} else {
				// Any other type adds a single "?" cell and no editor.
				add(new JLabel("?"));
			}

		}

		// Validates and repaints because the components changed, possibly while the panel is
		// already on screen.
		validate();
		repaint();

	}
}
