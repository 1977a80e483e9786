/*
 * Builds the display menu of the Forex performance chart and limits its periodicity choices.
 * createMenu assembles reload, drawing, popup, delete-all, cursor, export, e-mail and help items,
 * mostly from ChartMenuFactory bound to chartWindow. The cursor item is kept in the inherited
 * cursorItem field so that a menu listener can relabel it each time the menu opens.
 * getPeriodicitiesFor ignores the duration and returns the same Forex performance set for all of
 * them.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartMenuBar;
import com.garverel.axialfinance.graphiques.chart.ChartMenuFactory;
import com.garverel.axialfinance.graphiques.chart.DrawMenu;
import com.garverel.commun.i18n.Messages;

import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * {@link ChartMenuBar} a la sauce graphique des performances Forex.
 */
public class DisplayMenu extends ChartMenuBar {

	public DisplayMenu(BaseChartPanel chart) {
		super(chart);
    }
		
	@Override
	protected JMenu createMenu() {
	    JMenu displayMenu = new JMenu(Messages.getLocalizedString("word.display"));
	    displayMenu.setMnemonic(KeyEvent.VK_A);
	    
	    displayMenu.addMenuListener(new MenuListener() {
	    	
			@Override
            public void menuSelected(MenuEvent e) {	
				// The label is rebuilt from chart.isShowGrid() on every opening, so it follows
				// state changed elsewhere. cursorItem is assigned later in createMenu, but this
				// only runs once the menu is shown, after createMenu has returned.
				if (chart.isShowGrid()) {
	        		cursorItem.setText(Messages.getLocalizedString("menu.ecrangraph.cursor.off"));
	        	} else {
	        		cursorItem.setText(Messages.getLocalizedString("menu.ecrangraph.cursor.on"));
	        	}
            }
			@Override
            public void menuDeselected(MenuEvent e) {}
			@Override
            public void menuCanceled(MenuEvent e) {}
        });
	        
	    displayMenu.add(ChartMenuFactory.createReloadTicksItem(chartWindow));
	    displayMenu.addSeparator();
	        
	    displayMenu.add(new DrawMenu(chartWindow));
	    displayMenu.add(this.createPopupItem());
	    displayMenu.add(ChartMenuFactory.createDeleteAllItem(chartWindow));
	    displayMenu.addSeparator();
	    
	    // Kept in the field rather than a local variable so the menu listener above can reach it.
	    cursorItem = ChartMenuFactory.createOpenItem(chartWindow);
	    
	    displayMenu.add(cursorItem);
	       
	    displayMenu.addSeparator();
	       
	    displayMenu.add(ChartMenuFactory.createExportImageItem(chartWindow));
	    displayMenu.add(ChartMenuFactory.createEmailItem(chartWindow));
	    
	    displayMenu.add(ChartMenuFactory.createHelpItem());
	    
	    return displayMenu;
	}
	
	@Override
    protected Periodicite[] getPeriodicitiesFor(Duration duration) {
    	// The duration argument plays no part: every duration gets PERIODES_PERFO_FOREX.
    	return Periodicite.PERIODES_PERFO_FOREX;
    }
	
}
