/*
 * A context menu for a chart object: delete, then edit, duplicate and layer, then lock for this
 * object and lock all with true and with false, with the items built by ObjectContextMenu.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;

public class GraphPopupMenu extends ObjectContextMenu
{
	public GraphPopupMenu(BaseChartPanel theWindow, ObjetGraphique theObject)
	{
		super(theWindow, theObject);
		
		add(deleteItem());
		addSeparator();
		add(editItem());
		add(duplicateItem());
		add(layerMenu());
		addSeparator();
		
		add(lockItem());
		add(lockAllItems(true));
		add(lockAllItems(false));
	}
}
