/*
 * Opens a fixed-size window around an indicator editor panel set to stops mode, titled for editing
 * trailing stops. Three buttons sit below the panel: New opens the panel's custom indicator
 * editor, Help opens the indicsignaux user guide topic, and Close disposes of the window. F1
 * anywhere in the window reaches the same help topic through the root pane's key bindings.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.help.HelpAction;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.axialfinance.trading.indicateurs.IndicateursEditor;
import com.garverel.axialfinance.trading.indicateurs.IndicateursEditorPanel;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Une fenetre permettant d'editer les indicateurs definis par l'utilisateur.
 * 
 * Cette fenetre permet egalement de definir de nouveaux indicateurs.
 */
@SuppressWarnings("serial")
public class TrailingStopEditorFrame extends PanelFrame {

	public TrailingStopEditorFrame() throws HeadlessException {
		super(Messages.getLocalizedString("titre.editstoptrailing"));

		setResizable(false);

		IndicateursEditorPanel panel = new IndicateursEditorPanel(this, IndicateursEditor.MODE_STOPS);

		JButton bouton;

		bouton = Buttons.createButton(Messages.getLocalizedString("word.help"));
		bouton.addActionListener((ActionEvent e) -> HelpManager.openUserGuide("indicsignaux") );

		// Binding on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets F1 work whichever
		// child has focus.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"),
		        "helpAction");
		getRootPane().getActionMap().put("helpAction", new HelpAction("indicsignaux"));

		JButton bouton2 = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.close"), 
				Messages.getLocalizedString("mes.closewin"));
		bouton2.addActionListener((ActionEvent e) -> dispose() );

		JButton button3 = Buttons.createButton(Messages.getLocalizedString("word.new"));
		button3.setToolTipText(Messages.getLocalizedString("tip.panindic3"));
		button3.addActionListener((ActionEvent e) ->  panel.openFrameProgIndicateurPerso(true) );

		addCentre(panel);
		addBas(button3, null, bouton, bouton2);

		// Packing first gives the window its final size, which centering needs to place it.
		pack();

		WindowPlacement.centerOnScreen(this);
	}
}
