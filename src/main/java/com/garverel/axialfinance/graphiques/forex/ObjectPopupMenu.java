/*
 * Builds the context menu for one chart drawing object: delete, a separator, modify, and duplicate
 * only when the object reports itself as copyable. The items come from ObjectContextMenu, which
 * receives the controller and the object first.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.ObjectContextMenu;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;

/**
 * Menu contextuel edition & duplication d'un objet graphique.<br>
 */
public class ObjectPopupMenu extends ObjectContextMenu {

    public ObjectPopupMenu(BaseChartPanel controller, ObjetGraphique o) {
        
    	super(controller, o);

        this.add(deleteItem());
        this.addSeparator();
        this.add(modifyItem());

        if (o.isCopyable()) {
        	this.add(duplicateItem());
        }
    }
    
}
