/*
 * Callback interface with one method per kind of item to add, each receiving a GraphEvent.
 */
package com.garverel.axialfinance.graphiques;

public interface MainActionListener {

    public void onAddDisplay(GraphEvent e);
    public void onAddSummary(GraphEvent e);    
    public void onAddChart(GraphEvent e);
    public void onAddList(GraphEvent e);  
    public void onAddTable(GraphEvent e);
    public void onAddSupport(GraphEvent e);
	
}
