/*
 * Builds a splash window from a version-aware logo and its own background image. The version comes
 * from the jnlp.commodities.version system property. The layout matches the other logo splash
 * windows, with the logo drawn over the background and the message label lower down. The window is
 * centred after setSize.
 */
package com.garverel.axialfinance.bourse.logo;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class CommoditiesSplash extends SplashWindow
{
	public CommoditiesSplash()
	{
		String version = System.getProperty("jnlp.commodities.version");
		ScalableIcon logoIcon = new CommoditiesLogo(version, true);
		ClassLoader classLoader = getClass().getClassLoader();
		ImageIcon bgIcon = new ImageIcon( classLoader.getResource( "images/splashscreen-commodities-background.jpg" ) );
		ImagePanel bgPanel = new ImagePanel( bgIcon.getImage(), logoIcon.getIconWidth(), logoIcon.getIconHeight() );
		bgPanel.setBorder( new LineBorder( Color.GRAY ) );
		label.setFont( label.getFont().deriveFont( Font.PLAIN, 12 ) );

		Container container = this.getContentPane();
		// A 340 row gap sets how far down the message label sits. The logo and background ignore
		// this gap because they are pinned at 0 0.
		container.setLayout( new MigLayout( "ins 0, fillx", "[center]", "340[]" ) );
		container.add( label );
		container.add( new JLabel( logoIcon ), "pos 0 0" );
		container.add( bgPanel, "pos 0 0" );

		setSize( logoIcon.getIconWidth(), logoIcon.getIconHeight() );

		applyBounds();
	}

}
