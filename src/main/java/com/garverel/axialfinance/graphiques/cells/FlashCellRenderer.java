package com.garverel.axialfinance.graphiques.cells;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.MarketField;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.streaming.Recap;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Flashes a price or high/low cell in inverted colours for 400 ms after its field is updated.
 */
public class FlashCellRenderer extends ColorRenderer   {

	public FlashCellRenderer(Color couleurPlus, Color couleurMoins,	int comportementDeCouleur) {
		super(couleurPlus, couleurMoins, comportementDeCouleur);
	}

	@Override
	public java.awt.Component getTableCellRendererComponent(
		javax.swing.JTable javaTable,
		java.lang.Object valeurCellule,
		boolean celluleSelectionnee,
		boolean aLeFocus,
		int rangee,
		int colonne) {
		JLabel renderer;

		renderer =
			(JLabel) super.getTableCellRendererComponent(
				javaTable,
				valeurCellule,
				celluleSelectionnee,
				aLeFocus,
				rangee,
				colonne);

		/////
		///// Recup du Recap relatif  la cellule
		/////
		Recap wr = getRecap(javaTable, rangee);
		
		if (wr == null){
			return renderer;
		}
		// The column identifier must be a ColumnData, otherwise the cast throws.
		ColumnData colData = (ColumnData) javaTable.getColumnModel().getColumn(colonne).getIdentifier();
		
		javax.swing.JLabel jLabel = renderer;
		renderer.setForeground(celluleSelectionnee ? javaTable.getSelectionForeground() : javaTable.getForeground());

		/////
		///// Le "last" est en gras selon la plateforme et la configuration
		/////
		if (PlatformInfo.isCommodities() && colData.getDescriptor() == MarketField.LAST){
			if (config.getBoolean("wl.last.bold", true))
				renderer.setFont(javaTable.getFont().deriveFont(Font.BOLD));
		}

		/////
		///// Cellule de type Prix d'achat
		/////
		String update="BidPrice";
		// Each branch tests the update flag of its own field, so only the changed column flashes.
		if (colData.getDescriptor() == MarketField.PRICE_BID) {
			// The flash swaps the table foreground and background. FRX stocks skip it and keep the
			// base colours.
			if (wr.isUpdated(update, 400) ){
				// Inutile en FRX
				if (!wr.getStock().isType(SegmentType.FRX)){
					renderer.setBackground(javaTable.getForeground());
					renderer.setForeground(javaTable.getBackground());
				}
			}
		} 
		
		/////
		///// Cellule de type Prix de vente
		/////
		else if (colData.getDescriptor() == MarketField.PRICE_ASK) {
			if (wr.isUpdated("AskPrice", 400) ){
				// On ne notifie aucun changement en FRX
				if (!wr.getStock().isType(SegmentType.FRX)){
					renderer.setBackground(javaTable.getForeground());
					renderer.setForeground(javaTable.getBackground());
				}
			}
		} 
		
		/////
		///// Cellule du dernier cours de transaction
		/////
		else if (colData.getDescriptor() == MarketField.LAST) {
			// The last price flashes on the up/down colour of the recap and not on the plain
			// foreground.
			if (wr.isUpdated("LastPrice", 400) ){
				// Comportement normal
				if (!wr.getStock().isType(SegmentType.FRX)){
					renderer.setBackground(colorForRecap(javaTable, wr, celluleSelectionnee));
					renderer.setForeground(javaTable.getBackground());				
				}
				// Sauf en FRX o l'on colore le texte:
				else{
					jLabel.setForeground(colorForValue(javaTable, wr.getPcEcartClose(), celluleSelectionnee));			
					applyRowBackground(javaTable, renderer, colData, celluleSelectionnee, rangee);
				}
			}
			else{				
				jLabel.setForeground(colorForValue(javaTable, wr.getPcEcartClose(), celluleSelectionnee));
			}
		} 
		
		/////
		///// Cellule du plus haut cours
		/////
		else if (colData.getDescriptor() == MarketField.HIGH) {
			// High, low and pre-open flash for every segment, FRX included.
			if (wr.isUpdated("HighPrice", 400)){
				renderer.setBackground(javaTable.getForeground());
				renderer.setForeground(javaTable.getBackground());
			}
		} 
		
		/////
		///// Cellule du plus bas cours
		/////
		else if (colData.getDescriptor() == MarketField.LOW) {
			if (wr.isUpdated("LowPrice", 400)){
				renderer.setBackground(javaTable.getForeground());
				renderer.setForeground(javaTable.getBackground());
			}
		} 
		
		/////
		///// Cellule du PreOpenTrade
		/////
		else if (colData.getDescriptor() == MarketField.PRE_OPEN) {
			if (wr.isUpdated("PreOpenTrade", 400)) {
				renderer.setBackground(javaTable.getForeground());
				renderer.setForeground(javaTable.getBackground());
			}
		} 

	

		
		return renderer;
	}
	
	/**
	 * Restores the alternating row colour. A selected cell keeps its selection background, and a
	 * null colour leaves the current one in place.
	 */
	protected void applyRowBackground(JTable javaTable, java.awt.Component renderer, ColumnData colData, boolean celluleSelectionnee, int rangee) {
		// Sauf si slection, on applique le background de la ligne en mode alternance
		if (celluleSelectionnee)
			return;

		/////
		///// Ligne paire
		/////
		if (rangee % 2 == 0) {			
			if (altStripeColor != null) {
				renderer.setBackground(altStripeColor);
			}
		}
		/////
		///// Ligne impaire
		/////
		else if (stripeColor != null) {
			renderer.setBackground(stripeColor);
		}
	}

}
