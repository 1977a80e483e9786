/*
 * A SwingX column-control button whose popup lists the table's column toggle actions as check
 * items and keeps the menu open when one is clicked. createColumnControlPopup supplies a popup
 * that builds each menu item itself and installs CheckMenuItemUI on it. That UI's doClick fires
 * only the item's own click and ignores the MenuSelectionManager, so the menu's selected path is
 * not cleared.
 */
package com.garverel.axialfinance.commons.display;

import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.MenuSelectionManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.action.AbstractActionExt;
import org.jdesktop.swingx.action.ActionContainerFactory;
import org.jdesktop.swingx.table.ColumnControlButton;
import org.jdesktop.swingx.table.ColumnControlPopup;

/**
 * Bouton de contrôle des colonnes dont le menu reste ouvert au clic sur une case
 * 
 */
public class ColumnVisibilityButton extends ColumnControlButton {

	public ColumnVisibilityButton(JXTable table) {
		super(table);
	}

	@Override
	protected ColumnControlPopup createColumnControlPopup() {

		return new DefaultColumnControlPopup() {
			public void addVisibilityActionItems(List<? extends AbstractActionExt> columnToggleActions) {
				
				 // Creates one menu item per toggle action, added in list order.
				 ActionContainerFactory factory = new ActionContainerFactory(null);				
				 for (Action act : columnToggleActions) {
			            JMenuItem item = factory.createMenuItem(act);
			            item.setUI(new CheckMenuItemUI());
			            addItem(item);
			        }

			}
		};
	}

	public static class CheckMenuItemUI extends BasicCheckBoxMenuItemUI {
	    
	    /**
	     * Static createUI factory in the form Swing uses for UI delegates; it returns a new
	     * instance for each component.
	     */
	    public static ComponentUI createUI(JComponent c) {
	        return new CheckMenuItemUI();
	    }

	    // Clic sans fermeture du menu
	    @Override
	    protected synchronized void doClick(MenuSelectionManager msm) {
	        menuItem.doClick(0);
	    }
	}

}
