/*
 * Reports broker errors to the user in one of two ways. The constructor taking an order shows a
 * modal warning on a new thread and, once the warning is dismissed, returns the order to the
 * prepared state without an account when the code is in the reject list. The constructor without
 * an order builds a scrollable message window on the Swing event thread unless the code is in the
 * silent list; it does not store its arguments in the fields.
 */
package com.garverel.broker;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class BrokerErrorPopup
{
	private Order2 order;
	private int code;
	private String message;
	
	public BrokerErrorPopup( Order2 order, int code, String message )
	{
		this.order = order;
		this.code = code;
		this.message = message;

		// A modal dialog blocks the thread that shows it, so the separate thread keeps the caller
		// from waiting; the order reset in showError runs only after the user closes the dialog.
		new Thread( () -> showError() ).start();
	}
	
	public BrokerErrorPopup( int code, String message )
	{
		if( !isSilentCode( code ) )
		{
			SwingUtilities.invokeLater( () -> new ErrorDialog( message ).show() );
		}
	}
	
	private void showError()
	{
		JOptionPane.showMessageDialog( ContexteBourse.getPlatform(),
				message, Messages.getLocalizedString( "word.error" ), JOptionPane.WARNING_MESSAGE );

		// si le code impose l'abandon de l'ordre, le remettre à l'état préparé
		if( isOrderRejectCode( code ) )
		{
			order.setAccount( null );
			order.setStatus( OrderStatus2.PREPARED );
		}
	}

	/**
	 * Tests membership in a fixed list by direct comparison; codes that are not listed, such as
	 * 108 or 138, leave the order untouched.
	 */
	private boolean isOrderRejectCode( int code )
	{
		return 103 == code || 104 == code || 105 == code || 106 == code || 107 == code || 109 == code || 110 == code || 111 == code || 112 == code || 113 == code || 114 == code
				|| 115 == code || 116 == code || 117 == code || 118 == code || 119 == code || 120 == code || 121 == code || 122 == code || 123 == code || 124 == code || 125 == code
				|| 126 == code || 127 == code || 128 == code || 129 == code || 130 == code || 131 == code || 132 == code || 133 == code || 134 == code || 135 == code || 136 == code
				|| 137 == code || 139 == code || 140 == code || 141 == code || 143 == code || 144 == code || 145 == code || 148 == code || 151 == code || 152 == code || 153 == code
				|| 154 == code || 155 == code || 156 == code || 157 == code || 158 == code || 159 == code || 160 == code || 161 == code || 200 == code || 201 == code || 202 == code
				|| 203 == code || 326 == code || 1100 == code || 2103 == code || 2104 == code || 2106 == code || 2107 == code;
	}

	/**
	 * A code listed here suppresses the message window entirely; this check is used only by the
	 * constructor that has no order.
	 */
	private boolean isSilentCode( int code )
	{
		return 2104 == code || 2106 == code || 2107 == code;
	}

	/**
	 * Window showing the message in a read-only text pane inside a 300 by 100 scroll pane, with an
	 * OK button wired to close the window.
	 */
	private static class ErrorDialog
	{
        private PanelFrame window;

        public ErrorDialog( String content )
        {
            window = new PanelFrame(Messages.getLocalizedString( "word.message" )+
            		" "+Messages.getLocalizedString( "word.broker" ));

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
            scrollPane.setPreferredSize( new Dimension( 300, 100 ) );
            
            JPanel panelContent=new JPanel(new GridLayout(1, 1));
            panelContent.add(scrollPane);
            
            // closeDialog button
            JButton close=Buttons.createButton( "OK" );
            close.addActionListener(new CloseWindowAction(window));
            
            // set dialog panel
            window.addCentre(panelContent);
            window.addBas(close);
        }

        /**
         * Packs before centering so that the placement uses the window's final size, then makes it
         * visible.
         */
        public void show()
        {
        	window.setPack();
            WindowPlacement.centerOnComponent( ContexteBourse.getPlatform(), window );
            window.setVisible( true );
        }

    }
}
