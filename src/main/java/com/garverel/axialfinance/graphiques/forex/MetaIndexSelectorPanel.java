/*
 * Shows a label and a combo box listing the MetaIndex entries from the registry, and lets the user
 * switch the chart's currency index. setChart must run before the user picks an item. The combo
 * listener casts the stored chart to ForexPerformanceChart, sets its MetaIndex, saves the id under
 * "meta.index" and sends "redrawGraph" to the given listener.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Ce panneau permet de choisir le MetaIndex affiche par le graphique.
 */
public class MetaIndexSelectorPanel extends JPanel {

	private ChartPanel chart;
	private IndexComboBox indexCombo;
	private ActionListener listener;

	public MetaIndexSelectorPanel() {
		super(); 
		
        this.setOpaque(false);        
        indexCombo = new IndexComboBox();
        
        setLayout(new MigLayout("wrap 1, ins 0, gapy 0.5r, fillx"));
        add(new JLabel("Choix de l'Ax devise index :"), "left");
        add(indexCombo, "center");
	}
	
	/**
	 * Associe le graphique et le listener, et selectionne l'indice actif.
	 */
	public void setChart(ChartPanel chart, ActionListener target) {		
		this.chart = chart;    	
		listener = target; 
		// Selecting may fire the combo's action listener, which uses chart and listener, so both
		// are assigned first. If getStock() matches no item in the model, the non-editable combo
		// keeps its current selection.
		indexCombo.setSelectedItem(chart.getStock());
	}
 	
    /**
     * Liste deroulante pour les {@link MetaIndex Indices Forex}.
     */
	@SuppressWarnings("serial")
	private class IndexComboBox extends JComboBox<MetaIndex> {
    	
    	private IndexComboBox() {
	        // The model is an array copy of the registry's indices at construction time; indices
	        // added afterwards do not appear.
	        this.setModel(new DefaultComboBoxModel<MetaIndex>(
	        		MetaIndexRegistry.getInstance().getIndices().toArray(new MetaIndex[0])));
	        // Each name is padded with two spaces on either side for display.
	        this.setRenderer(new ComboItemRenderer<MetaIndex>(m -> "  " + m.getName() + "  "));
	        addActionListener(e -> {
				MetaIndex mi = (MetaIndex) IndexComboBox.this.getSelectedItem();
		        if (mi != null) {
		        	((ForexPerformanceChart) chart).setMetaIndex(mi);
		        	chart.setIntSetting("meta.index", (int)mi.getId());
		        	if (listener != null) {
			        	// Inside the lambda, this is the IndexComboBox, which becomes the event
			        	// source; the listener receives the command "redrawGraph".
			        	listener.actionPerformed(new ActionEvent(this, 0, "redrawGraph"));
		        	}
		        }
			});
    	}
    }

}
