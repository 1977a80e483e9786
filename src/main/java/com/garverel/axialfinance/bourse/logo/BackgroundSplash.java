/*
 * Builds a splash window sized to the logo icon, with the message label, the logo and a background
 * image panel stacked in the content pane. The logo variant depends on the stored IdtMarkOn
 * preference, which defaults to false. The inherited applyBounds centres the window once its size
 * is set.
 */
package com.garverel.axialfinance.bourse.logo;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.DataConfiguration;

@SuppressWarnings ("serial" )
public class BackgroundSplash extends SplashWindow
{
	public BackgroundSplash()
	{
		DataConfiguration conf = PreferencesStore.getInstance().getDataConfiguration();
		ScalableIcon logoIcon = new BourseLogo( conf.getBoolean( "IdtMarkOn", false ) );
		ClassLoader classLoader = getClass().getClassLoader();
		ImageIcon bgIcon = new ImageIcon( classLoader.getResource( "images/splashscreen-background.jpg" ) );
		ImagePanel bgPanel = new ImagePanel( bgIcon.getImage(), logoIcon.getIconWidth(), logoIcon.getIconHeight() );
		bgPanel.setBorder( new LineBorder( Color.GRAY ) );
		label.setFont( label.getFont().deriveFont( Font.PLAIN, 12 ) );

		Container container = this.getContentPane();
		// The 320 row gap pushes the message label down over the lower part of the image, while
		// the pos 0 0 components are placed absolutely at the origin.
		container.setLayout( new MigLayout( "ins 0, fillx", "[center]", "320[]" ) );
		container.add( label );
		// Added before the background panel so it paints above it, because Swing paints earlier
		// children on top of later ones.
		container.add( new JLabel( logoIcon ), "pos 0 0" );
		container.add( bgPanel, "pos 0 0" );

		setSize( logoIcon.getIconWidth(), logoIcon.getIconHeight() );
		applyBounds();
	}

}
