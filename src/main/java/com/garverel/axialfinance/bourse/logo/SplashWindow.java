/*
 * Base window shared by the splash screens, holding the message label that subclasses place. It
 * also centres the window within the main window's stored bounds.
 */
package com.garverel.axialfinance.bourse.logo;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.Configuration;

public class SplashWindow extends JWindow
{
	protected JLabel		label	= new JLabel();

	public void setMessage( String message )
	{
		// The text change is posted to the event thread, so startup code can report progress from
		// any thread.
		SwingUtilities.invokeLater( () -> label.setText( message ) );
	}

	/**
	 * Each subclass calls this last, after setSize.
	 */
	protected void applyBounds()
	{
		Dimension defaultSize = Toolkit.getDefaultToolkit().getScreenSize();
		Configuration conf = PreferencesStore.getInstance().getDataConfiguration();

		// With no stored bounds the area is the full screen from 0,0.
		int x = conf.getInt( "bourse.org.x", 0 );
		int y = conf.getInt( "bourse.org.y", 0 );
		int w = conf.getInt( "bourse.width", (int)defaultSize.getWidth() );
		int h = conf.getInt( "bourse.height", (int)defaultSize.getHeight() );
		WindowPlacement.centerInRectangle( new Rectangle( x, y, w, h ), this );
	}

}
