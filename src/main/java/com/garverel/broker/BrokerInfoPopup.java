/*
 * Shows an informational broker message in a small window centered over the platform, unless the
 * code counts as silent. The window is built and shown on the Swing event thread via invokeLater,
 * so the constructor returns at once.
 */
package com.garverel.broker;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class BrokerInfoPopup {

	public BrokerInfoPopup(int code, String message)
	{
		if (!isSilentCode( code ))
		{
			SwingUtilities.invokeLater( () -> new InfoDialog(message).show() );
		}
	}

	/**
	 * Every code of 2100 or more is silent: 2099 is shown, while 2100 and 2150 are not.
	 */
	private boolean isSilentCode( int code )
	{
		return code >= 2100;
	}
	
	private static class InfoDialog
	{
		/**
		 * Created in the field initializer, which runs before the constructor body, so the
		 * constructor can configure and fill the window directly.
		 */
		private PanelFrame window=new PanelFrame(Messages.getLocalizedString(
				"word.message")+" "+Messages.getLocalizedString("word.broker"));
		
		public InfoDialog( String content )
		{
			// Keeps the message above other windows once it is shown.
			window.setAlwaysOnTop( true );
			
			// Message Text Pane
			SimpleAttributeSet attributes = new SimpleAttributeSet();
			StyleConstants.setFontFamily( attributes, Font.DIALOG );
			StyleConstants.setFontSize( attributes, 14 );
			StyleConstants.setForeground(attributes, Color.BLACK);
			
			JTextPane messageTextPane = new JTextPane();
			messageTextPane.setEditable( false );
			messageTextPane.setText( content );
			messageTextPane.setCharacterAttributes( attributes, true );
			messageTextPane.setMargin( new Insets( 5, 5, 5, 5 ) );

			JScrollPane scrollPane = new JScrollPane( messageTextPane );
			// The pane is 120 pixels high, taller than the error dialog's 100; longer text scrolls
			// inside it.
			scrollPane.setPreferredSize( new Dimension( 300, 120 ) );
			
			JPanel panelContent=new JPanel(new GridLayout(1, 1));
			panelContent.add(scrollPane);
			
			// closeDialog button
			JButton close=Buttons.createButton(  Messages.getLocalizedString("verb.close"));
			close.addActionListener(new CloseWindowAction(window));
			
			// set dialog panel
			window.addCentre(panelContent);
			window.addBas(close);
		}

		/**
		 * Packs first so that centering uses the final size.
		 */
		public void show()
		{
			window.setPack();
			WindowPlacement.centerOnComponent( ContexteBourse.getPlatform(), window );
			window.setVisible( true );
		}
		
		
		
	}

}
