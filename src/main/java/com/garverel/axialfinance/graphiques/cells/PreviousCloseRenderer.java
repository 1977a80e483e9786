/*
 * Shows the previous close in the price format of the row's stock, or an empty cell when the row's
 * Recap has no previous close.
 */
package com.garverel.axialfinance.graphiques.cells;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.streaming.Recap;

import java.awt.Color;

import javax.swing.JLabel;

public class PreviousCloseRenderer extends BaseRenderer{

	public PreviousCloseRenderer(Color couleurPlus, Color couleurMoins,	int comportementDeCouleur) {
		super(couleurPlus, couleurMoins, comportementDeCouleur);
	}
	@Override
	public java.awt.Component getTableCellRendererComponent(javax.swing.JTable javaTable,
															java.lang.Object valeurCellule,
															boolean celluleSelectionnee,																
															boolean aLeFocus, 
															int rangee, 
															int colonne) {
		JLabel vue = (JLabel) super.getTableCellRendererComponent(javaTable,	valeurCellule,	celluleSelectionnee,	aLeFocus,	rangee,	colonne);
	
		// Recup du Recap corrspondant  la ligne
		Recap wr = getRecap(javaTable, rangee);
		// No Recap for the row: the base renderer's label is returned unchanged.
		if (wr == null){
			return vue;
		}
		
		vue.setForeground(celluleSelectionnee ? javaTable.getSelectionForeground() : javaTable.getForeground());

		if (valeurCellule instanceof Number){
			double nombre = ((Number) valeurCellule).doubleValue();
			// The check reads the Recap, not the cell value: Double.MAX_VALUE is the
			// previous-close value treated as "none", so the cell is blanked even if the table
			// holds a number.
			if (wr.getPreviousClose() != Double.MAX_VALUE){
				vue.setText(PriceFormats.formatForStock(wr.getStock()).format(nombre));
			}
			else{
				vue.setText("");
			}

		}

		
		return vue;
	}

}
