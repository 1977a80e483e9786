/*
 * Adds an inverted-colour flash to cumulative volume cells when the row's Recap reports a recent
 * cumulative volume update. Other columns keep the parent renderer's output.
 */
package com.garverel.axialfinance.graphiques.cells;

import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.graphiques.columns.Columns;
import com.garverel.axialfinance.graphiques.columns.PreOpenColumns;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.streaming.Recap;

import java.awt.Color;

import javax.swing.JLabel;

public class VolumeCellRenderer extends NumberRenderer {

	public VolumeCellRenderer(Color couleurPlus, Color couleurMoins,int comportementDeCouleur){
		super(couleurPlus, couleurMoins, comportementDeCouleur);
	}

	@Override
	public java.awt.Component getTableCellRendererComponent(javax.swing.JTable javaTable, Object valeurCellule,
															boolean celluleSelectionnee, boolean aLeFocus, int rangee, int colonne){
		
		// Recup du LABEL forms par le mre
		JLabel vue = (JLabel) super.getTableCellRendererComponent(javaTable,	valeurCellule,	celluleSelectionnee, aLeFocus,	rangee, colonne);
	
		// Recup du Recap corrspondant  la cellule
		Recap wr = getRecap(javaTable, rangee);
		// No Recap for the row: the parent's label is returned untouched.
		if (wr == null){
			return vue;
		}
		

		/////
		/////  Couleurs inversées quand mise à jour
		/////
		ColumnData colData = (ColumnData) javaTable.getColumnModel().getColumn(colonne).getIdentifier();

		// Two column identities count as cumulative volume: the standard column and the pre-open
		// one.
		if (colData == Columns.VOLCUM || colData == PreOpenColumns.volCumColumn)
		{
			String update = "CumulativeVolume";
			// 400 is the window passed to the Recap's update check.
			if (wr.isUpdated(update, 400)) {
				// On ne notifie aucun changement en FRX
				if (!wr.getStock().isType(SegmentType.FRX)){
					// Table background and foreground are swapped to flash the cell; FRX stocks
					// keep the colours set by the parent renderer.
					vue.setBackground(javaTable.getForeground());
					vue.setForeground(javaTable.getBackground());
				}
			}
			else {
				// Without a recent update, the foreground goes back to the table's plain or
				// selection colour so an earlier flash does not linger.
				vue.setForeground(celluleSelectionnee ? javaTable.getSelectionForeground() : javaTable.getForeground());
			}
		}
		
		return vue;
	}

}
