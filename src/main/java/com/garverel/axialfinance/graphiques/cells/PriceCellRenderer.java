/*
 * Shows a number coloured by its sign. The format depends on this renderer's colorIndex, and the
 * cell stays empty until the row's stock has a dated last trade.
 */
package com.garverel.axialfinance.graphiques.cells;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.streaming.Recap;

import java.awt.Color;
import java.text.DecimalFormat;

import javax.swing.JLabel;

public class PriceCellRenderer extends BaseRenderer{

	public PriceCellRenderer(Color couleurPlus, Color couleurMoins,	int comportementDeCouleur) {
		super(couleurPlus, couleurMoins, comportementDeCouleur);
	}
	
	@Override
	public java.awt.Component getTableCellRendererComponent(javax.swing.JTable javaTable,
															java.lang.Object valeurCellule,
															boolean celluleSelectionnee,
															boolean aLeFocus, 
															int rangee, 
															int colonne) {
		JLabel renderer = (JLabel) super.getTableCellRendererComponent(javaTable,	valeurCellule,	celluleSelectionnee,	aLeFocus,	rangee,	colonne);
	
		Recap wr = getRecap(javaTable, rangee);
		if (wr == null){
			return renderer;
		}
		
		renderer.setForeground(celluleSelectionnee ? javaTable.getSelectionForeground() : javaTable.getForeground());
		if (valeurCellule instanceof Number){
			// A missing date or a date of epoch zero counts as no trade yet, so the cell shows
			// nothing rather than a meaningless zero.
			if (wr.getLastTrade().getDate() == null || wr.getLastTrade().getDate().getTime() == 0L){
				renderer.setText("");
			}
			else{
				DecimalFormat f = PriceFormats.getPercentTwoDecimals();
				// colorIndex 0 selects two to three decimals and 1 selects percent; any other
				// value keeps percent with two decimals.
				if (this.colorIndex == 0){
					f = PriceFormats.getTwoToThreeDecimals();
				}
				else if (this.colorIndex == 1){
					f = PriceFormats.getPercent();
				}
				// The base renderer runs again with the formatted string, so the returned label is
				// replaced and the foreground set earlier is lost.
				renderer =	(javax.swing.JLabel) super.getTableCellRendererComponent(	javaTable,	f.format(((Number) valeurCellule).doubleValue()),	celluleSelectionnee,	aLeFocus, rangee, colonne);
				
				// The colour comes from the raw numeric value, so for example -0.5 takes the minus
				// colour even when the format rounds it to zero.
				renderer.setForeground(colorForValue(javaTable, ((Number) valeurCellule).doubleValue(), celluleSelectionnee));
			}

		}


		
		return renderer;
	}

}
