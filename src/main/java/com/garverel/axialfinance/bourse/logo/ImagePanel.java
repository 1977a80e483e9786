/*
 * A white, opaque panel that draws one image stretched to the panel's preferred size. The image is
 * blended over the background at a fixed alpha, which is fully opaque unless the four-argument
 * constructor gives another value.
 */
package com.garverel.axialfinance.bourse.logo;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class ImagePanel extends JPanel
{
	private Image	image;
	private float	alpha;

	public ImagePanel( Image image, int width, int height )
	{
		this( image, width, height, 1.0f );
	}

	public ImagePanel( Image image, int width, int height, float alpha )
	{
		this.image = image;
		this.alpha = alpha;
		setOpaque( true );
		setBackground( Color.WHITE );
		setPreferredSize( new Dimension( width, height ) );
		setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
	}

	@Override
	protected void paintComponent( Graphics g )
	{
		// Because the panel is opaque, the superclass call fills the white background first, and
		// the image is blended over it.
		super.paintComponent( g );
		((Graphics2D)g).setRenderingHint( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR );
		((Graphics2D)g).setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, alpha ) );
		// The image is drawn at the preferred size, not the current size, so resizing the panel
		// does not rescale it.
		g.drawImage( image, 0, 0, getPreferredSize().width, getPreferredSize().height, null );
		((Graphics2D)g).setComposite( AlphaComposite.getInstance( AlphaComposite.SRC_OVER, 1.0f ) );
	}

}
