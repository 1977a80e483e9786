/*
 * Formats numeric cells with the number format chosen for the row's stock, after the base renderer
 * has prepared the label and found the row's Recap.
 */
package com.garverel.axialfinance.graphiques.cells;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.streaming.Recap;

import java.awt.Color;
import java.text.DecimalFormat;

import javax.swing.JLabel;

public class NumberCellRenderer extends BaseRenderer {


	public NumberCellRenderer(Color couleurPlus, Color couleurMoins, int comportementDeCouleur) {
		super(couleurPlus, couleurMoins, comportementDeCouleur);
	}
	@Override
	public java.awt.Component getTableCellRendererComponent(javax.swing.JTable javaTable, Object valeurCellule,
															boolean celluleSelectionnee,	boolean aLeFocus, int rangee, int colonne){

		// Initialisation standard du LABEL
		JLabel vue = (JLabel) super.getTableCellRendererComponent(javaTable,	valeurCellule,	celluleSelectionnee,	aLeFocus,	rangee,	colonne);

		// Rows without a Recap keep the base renderer's output as it is, including its foreground.
		Recap wr = getRecap(javaTable, rangee);
		if (wr == null){
			return vue;
		}

	
		// Values that are not numbers keep the text set by the base renderer; a NaN double shows
		// an empty cell rather than a formatted NaN.
		if (valeurCellule instanceof Number){

			DecimalFormat f = PriceFormats.formatForStock(wr.getStock());
			// Rien d'affiché pour NaN
			if (valeurCellule instanceof Double && ((Double)valeurCellule).isNaN())
				vue.setText("");
			else
				vue.setText(f.format(((Number) valeurCellule).doubleValue()));

		}
		// Numbers are drawn in the table's plain or selection foreground, with no colour for up or
		// down moves.
		vue.setForeground(celluleSelectionnee ? javaTable.getSelectionForeground() : javaTable.getForeground());

		return vue;
	}
}
