/*
 * Builds the dialog for creating an alert on one stock and hands the finished alert to a listener.
 * In commodities mode the dialog shows a single quote editor; otherwise it shows a tabbed pane
 * with quote, signal (left out on the platform) and rule editors, and remembers the last tab
 * chosen in the preferences. On OK, the alert is taken from the visible editor and checked with
 * isAggregated and isFeedReady. Only an alert that passes both is sent to the OK listener as the
 * source of the ActionEvent, and the dialog is then disposed. The listener must be set before the
 * user clicks OK, and show must be called to display the dialog.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Dialog used to enter alerts.
 */
class AlertDialog{
	
	/**
	 * Stays null until setOkListener is called; in that case a valid alert still closes the dialog
	 * but reaches no one.
	 */
	private ActionListener okListener;
	private com.garverel.axialfinance.commons.display.DialogFrame dialog;
	/**
	 * Kept only so that show can center the dialog on it.
	 */
	private Component parentComponent;
	private Logger logger = Logger.getLogger(this.getClass().getName());
	
	// tabbedPane
	private JTabbedPane tabbedPane;
	// quote panel
	private AlertEditorPanel quotePanel;
	// signal panel
	private SignalAlertEditor signalPanel;
	// rule panel
	private RuleAlertEditor rulePanel;	
	
	/**
	 * Create a dialog used to enter alerts.
	 * @param parentComponent parent component
	 * @param stock SelectedStock
	 */
	public AlertDialog(Component parentComponent, Stock stock){
		dialog = com.garverel.axialfinance.commons.display.DialogFrame.createDialog(Messages.getLocalizedString("lib.add.alert")+" - "+stock.getName(), parentComponent);
		Icons.applyIcon(dialog, Icons.bellIcon);
		this.parentComponent = parentComponent;
		
		// no tabs for commodities
		if(PlatformInfo.isCommodities()){
			// In this mode tabbedPane stays null; getSelectedAlert tests isCommodities first, so
			// it never reads tabbedPane here.
			quotePanel = new AlertEditorPanel(stock);
			dialog.addCentre( quotePanel );
		}
		else{	
			tabbedPane = new JTabbedPane();
			// quote panel
			quotePanel = new AlertEditorPanel(stock);
			quotePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			tabbedPane.addTab(Messages.getLocalizedString("word.quote"), quotePanel);
			
			// no signal panel on the platform
			if(!PlatformInfo.isPlatform()){
				// signal panel
				signalPanel = new SignalAlertEditor(stock);
				// On the platform this block is skipped and signalPanel stays null, so the
				// comparison in getSelectedAlert can never match it.
				signalPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				tabbedPane.addTab(Messages.getLocalizedString("word.signal"), Icons.saveIcon.getIcon(), signalPanel);
			}
			
			// rule panel
			rulePanel = new RuleAlertEditor(stock);
			rulePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// The rule tab gets no icon on the platform.
			tabbedPane.addTab(Messages.getLocalizedString("word.rule"), PlatformInfo.isPlatform() ? null: Icons.menuIcon.getIcon(), rulePanel);
			
			
			// set last tab selected
			tabbedPane.setSelectedIndex(Math.min(PreferencesStore.getInstance().getDataConfiguration().getInt("alert.rt.onglet", 0), tabbedPane.getTabCount()-1));
			// Each tab change saves the selected index under the same key that the constructor
			// reads. At the next opening that index is capped at tabCount-1, so a saved 2 becomes
			// 1 on the platform, which has only two tabs.
			tabbedPane.addChangeListener(event -> PreferencesStore.getInstance().getDataConfiguration().setProperty("alert.rt.onglet", tabbedPane.getSelectedIndex()));
					
			dialog.addCentre( tabbedPane );
		}
		
		JButton ok = Buttons.createButton(Messages.getLocalizedString("word.ok") );
		// The branches are checked in order. A feed-ready alert that is also aggregated is
		// accepted. A missing notification mode is reported before any other error. A feed-ready
		// alert that fails isAggregated, for example an AbstractThresholdAlert whose threshold is
		// 0, gets the generic error. In each error case the dialog stays open so the user can
		// correct the input.
		ok.addActionListener(event -> {
			Alert alert = getSelectedAlert();
			// if alert is valid and has a notification mode, notify the listener
			if( alert != null && alert.isAggregated() && alert.isFeedReady() ){
				if( okListener != null ){
					okListener.actionPerformed(new ActionEvent(alert, 0, "alert.added"));
				}
				// The dialog is disposed only on success.
				dialog.dispose();
			}
			else if( alert != null && !alert.isFeedReady() ){
				logger.warning("Paramétrage de l'alerte incomplet ("+alert.getClass().getSimpleName()+"), aucun mode de notification sélectionnée");
				JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.alert.missing-notification"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			}
			else if( alert != null ){
				JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.alert.wrong"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
				logger.warning("Paramétrage de l'alerte incomplet ("+alert.getClass().getSimpleName()+"), valide: " + 
						alert.isAggregated()+", niveau: "+alert.getPrice() + ", parametres: "+alert.getParams());
			}
			else{
				logger.warning("Problème de paramétrage de l'alerte, alerte non spécifiée");
				JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.alert.wrong"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			}
		});
		// Pressing Enter in the dialog runs the same validation as clicking OK.
		dialog.getRootPane().setDefaultButton(ok);
		
		JButton cancel = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
		// Cancel closes the window without reading any editor or calling the listener.
		cancel.addActionListener(new CloseWindowAction( dialog ));
		
		dialog.addBas(ok, cancel);
	}
	
	/**
	 * Packs before centering so the placement uses the final size.
	 */
	public void show(){		
		dialog.pack();
		WindowPlacement.centerOnComponent(parentComponent, dialog);
		dialog.setVisible( true );		
	}
	
	/**
	 * Set listener to trigger when 'ok' button is pressed.
	 * @param actionListener
	 */
	public void setOkListener( ActionListener actionListener ){
		okListener = actionListener;
	}
	
	/**
	 * Returns the selected alert.
	 * @return the alert of the selected tab. Null value is returned when no alert is selected.
	 */
	private Alert getSelectedAlert(){
		// quote
		if( PlatformInfo.isCommodities() ){
			// The quote editor hands back its alert with getAlert, while the signal and rule
			// editors are asked to createAlert.
			return quotePanel.getAlert();
		}
		else{
			if( tabbedPane.getSelectedComponent() == quotePanel ){
				return quotePanel.getAlert();
			}
			// signal
			else if( tabbedPane.getSelectedComponent() == signalPanel ){
				return signalPanel.createAlert();
			}
			// rule
			else if( tabbedPane.getSelectedComponent() == rulePanel ){
				return rulePanel.createAlert();
			}
		}
		// Reached only when the selected tab is none of the three editors.
		return null;
	}
	
}
