/*
 * Builds the right-click menu for one stock in a screener window: a color submenu whose swatch
 * items set or clear the stock's color through the window and then notify the listener, an
 * add-to-list menu, and, when not running on the platform, an item that asks the listener to reset
 * columns. Handlers read the listener field when clicked rather than when built, so setListener
 * may be called after construction.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.display.AddToListMenu;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ColorPopupMenu extends JPopupMenu {

	private ScreenerWindow window;
	private ScreenerListener listener;

	private final Color transparentColor = new Color( 0, 0, 0, 0 );
	/**
	 * Entry 0 is fully transparent and means "no color"; the click handler turns it into null.
	 */
	private Color[] palette = new Color[] { transparentColor, Color.GREEN, Color.RED, Color.YELLOW, new Color( 51, 255, 255 ), new Color( 255, 153, 51 ) };

	public ColorPopupMenu( final ScreenerWindow window, final Stock stock ) {
		JMenuItem menuItem;

		JMenu colorMenu = new JMenu( Messages.getLocalizedString( "word.color" ) + " : " + stock.getName() );
		for( int i = 0; i < palette.length; i++ ) {
			// Copied to a final local so each lambda captures its own palette entry.
			final Color c = palette[i];
			JMenuItem item = new JMenuItem( new ColorIcon( c, true ) );
			item.addActionListener( ( e ) -> {
				// The identity check works because the palette holds this exact transparent
				// instance; choosing it passes null to clear the stock's color.
				if( c != transparentColor )
					window.setColor( stock.getId(), c );
				else
					window.setColor( stock.getId(), null );
				if( listener != null )
					listener.onFilterChanged();
			} );
			// Only the first, transparent swatch gets a label, since an empty swatch alone would
			// show nothing; the others show just their color.
			item.setText( i == 0 ? Messages.getLocalizedString( "word.none.f" ) : "" );
			colorMenu.add( item );
		}
		menuItem = new JMenuItem( Messages.getLocalizedString( "lib.erase.colors" ) );
		menuItem.addActionListener( ( e ) -> {
			if( listener != null )
				listener.onColorsChanged();
		} );

		add( new AddToListMenu( stock ) );

		if( !PlatformInfo.isPlatform() ) {
			menuItem = new JMenuItem( Messages.getLocalizedString( "lib.erase.marks" ) );
			menuItem.addActionListener( ( e ) -> {
				if( listener != null )
					listener.onColumnsChanged();
			} );
			add( menuItem );
		}
	}

	public void setListener( ScreenerListener listener ) {
		this.listener = listener;
	}

	@SuppressWarnings("unused")
	private static class ColorIcon implements Icon {
		private Image image;
		/**
		 * Also used as the icon width and height, so the menu sizes each item to this 17-pixel
		 * square.
		 */
		private int size = 17;

		public ColorIcon( Color color, boolean border ) {
			// The swatch is drawn once here, and paintIcon only copies the finished image.
			this.image = new BufferedImage( size, size, BufferedImage.TYPE_INT_ARGB );
			Graphics2D g2d = (Graphics2D) image.getGraphics();
			g2d.setPaint( color );
			g2d.fillRect( 0, 0, image.getWidth( null ), image.getHeight( null ) );
			if( border ) {
				g2d.setColor( Color.GRAY );
				// Minus 1 because drawRect covers width + 1 pixels, so a 17-pixel image needs a
				// 16-pixel rectangle to keep the border inside.
				g2d.drawRect( 0, 0, image.getWidth( null ) - 1, image.getHeight( null ) - 1 );
			}
		}

		private Paint createGradient( Color c, int size ) {
			float[] hsb = Color.RGBtoHSB( c.getRed(), c.getGreen(), c.getBlue(), new float[3] );
			Color color1 = Color.getHSBColor( hsb[0], hsb[1] * 0.6f, 1f );
			Color color2 = Color.getHSBColor( hsb[0], hsb[1], hsb[2] * 0.7f );

			if( c.getAlpha() == 0 ) {
				color1 = c;
				color2 = c;
			} else if( Color.BLACK.equals( c ) ) {
				color1 = Color.LIGHT_GRAY;
				color2 = Color.BLACK;
			}

			return new GradientPaint( 0, 0, color1, size, size, color2 );
		}

		@Override
		public void paintIcon( Component c, Graphics g, int x, int y ) {
			g.drawImage( image, x, y, null );
		}

		@Override
		public int getIconWidth() {
			return size;
		}

		@Override
		public int getIconHeight() {
			return size;
		}
	}
}
