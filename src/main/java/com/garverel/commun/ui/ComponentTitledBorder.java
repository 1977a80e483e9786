package com.garverel.commun.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Une TitledBorder dont le titre est dessiné avec l'antialiasing de texte choisi par WindowPlacement.
 * @see TitledBorder
 */
public class ComponentTitledBorder
    extends TitledBorder
{
	private Point textLocation = new Point();;

	public ComponentTitledBorder(String title)
	{
		super(title);
	}

	public ComponentTitledBorder(Border border)
	{
		super(border);
	}

	public ComponentTitledBorder(Border border, String title)
	{
		super(border, title);
	}

	public ComponentTitledBorder(Border border, String title, int titleJustification, int titlePosition)
	{
		super(border, title, titleJustification, titlePosition);
	}

	public ComponentTitledBorder(Border border, String title, int titleJustification, int titlePosition, Font titleFont)
	{
		super(border, title, titleJustification, titlePosition, titleFont);
	}

	public ComponentTitledBorder(Border border, String title, int titleJustification, int titlePosition, Font titleFont, Color titleColor)
	{
		super(border, title, titleJustification, titlePosition, titleFont, titleColor);
	}

	/**
	 * Paints the border for the specified component with the specified
	 * position and size, and with the specified clip.
	 * This implementation delegates to the wrapped border, if any.
	 *
	 * @param c the component for which this border is being painted
	 * @param g the paint graphics
	 * @param x the x position of the painted border
	 * @param y the y position of the painted border
	 * @param width the width of the painted border
	 * @param height the height of the painted border
	 * @throws NullPointerException if the specified {@code Graphics} is {@code null}
	 * 
	 */
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		Border border = getBorder();

		// With no title, only the inner border is painted, at its full bounds.
		if (getTitle() == null || getTitle().equals(""))
		{
			if (border != null) border.paintBorder(c, g, x, y, width, height);
			return;
		}

		Rectangle borderRect = new Rectangle(x, y, width, height);

		// The caller's font and color are saved here and restored at the end, because the Graphics
		// object is shared.
		Font font = g.getFont();
		Color color = g.getColor();

		g.setFont(getFont(c));

		JComponent jc = (c instanceof JComponent) ? (JComponent)c : null;

		FontMetrics fm = (c != null) ? c.getFontMetrics(g.getFont()) : Toolkit.getDefaultToolkit().getFontMetrics(g.getFont());
		int fontHeight = fm.getHeight();
		int descent = fm.getDescent();
		int ascent = fm.getAscent();
		int diff;
		int stringWidth = fm.stringWidth(getTitle());

		Insets insets;
		if (border != null)
		{
			insets = border.getBorderInsets(c);
		}
		else
		{
			insets = new Insets(0, 0, 0, 0);
		}

		int titlePos = getTitlePosition();
		switch(titlePos)
		{
			case ABOVE_TOP:
				// ABOVE_TOP puts the title above the border: the frame moves down by the text
				// height plus 4.
				diff = ascent + descent + 4;
				borderRect.y += diff;
				borderRect.height -= diff;
				textLocation.y = borderRect.y - (descent + 2);
				break;
			case DEFAULT_POSITION:
			case TOP:
				// TOP lowers the frame by half the ascent plus 2, so the title sits centered on
				// the top line.
				diff = Math.max(0, ascent / 2 + 2);
				borderRect.y += diff;
				borderRect.height -= diff;
				textLocation.y = borderRect.y - descent + (insets.top + ascent + descent) / 2;
				break;
			case BELOW_TOP:
				textLocation.y = borderRect.y + insets.top + ascent + 2;
				break;
			case ABOVE_BOTTOM:
				textLocation.y = (borderRect.y + borderRect.height) - (insets.bottom + descent + 2);
				break;
			case BOTTOM:
				diff = fontHeight / 2;
				borderRect.height -= diff;
				textLocation.y = borderRect.y + borderRect.height - descent + (ascent + descent - insets.bottom) / 2;
				break;
			case BELOW_BOTTOM:
				diff = fontHeight;
				borderRect.height -= diff;
				textLocation.y = borderRect.y + borderRect.height + ascent + 2;
				break;
		}

		// Handle Justification
		int justification = getTitleJustification();
		// LEADING, TRAILING and the default are turned into LEFT or RIGHT according to the
		// component orientation.
		if (isLeftToRight(c))
		{
			if (justification == LEADING || justification == DEFAULT_JUSTIFICATION)
			{
				justification = LEFT;
			}
			else if (justification == TRAILING)
			{
				justification = RIGHT;
			}
		}
		else
		{
			if (justification == LEADING || justification == DEFAULT_JUSTIFICATION)
			{
				justification = RIGHT;
			}
			else if (justification == TRAILING)
			{
				justification = LEFT;
			}
		}

		int padding = 2;
		switch(justification)
	    {
	      case LEFT:
	        // The title sits 5 pixels plus the insets plus 1 from the edge; padding is also the
	        // gap cut around the text.
	        textLocation.x = borderRect.x + 5 + insets.left + padding - 1;
	        break;
	      case RIGHT:
	        textLocation.x = (borderRect.x + borderRect.width) - (stringWidth + 5 + insets.right + padding - 1);
	        break;
	      case CENTER:
	        textLocation.x = borderRect.x + ((borderRect.width - stringWidth) / 2);
	        break;
        }

		if (border != null)
		{
			// The border is painted whole unless the title lies over a top or bottom line.
			if (((titlePos != TOP && titlePos != DEFAULT_POSITION) || borderRect.y <= textLocation.y - ascent)
					&& (titlePos != BOTTOM || borderRect.y + borderRect.height >= textLocation.y + descent))
			{
				border.paintBorder(c, g, borderRect.x, borderRect.y, borderRect.width, borderRect.height);
			}
			else
			{
				// Le titre chevauche le cadre : dessiner le cadre autour du texte, sans le recouvrir
				Rectangle rect = new Rectangle();
		        Rectangle clip = g.getClipBounds();

				rect.setBounds(clip);
		        if (intersectClip(rect, x, y, textLocation.x - padding - x, height))
		        {
		        	g.setClip(rect);
		        	border.paintBorder(c, g, borderRect.x, borderRect.y, borderRect.width, borderRect.height);
		        }

		        rect.setBounds(clip);
		        if (intersectClip(rect, textLocation.x + stringWidth + padding, y, x + width - (textLocation.x + stringWidth + padding), height))
		        {
		        	g.setClip(rect);
		        	border.paintBorder(c, g, borderRect.x, borderRect.y, borderRect.width, borderRect.height);
		        }

				if (titlePos != TOP && titlePos != DEFAULT_POSITION)
				{
			        rect.setBounds(clip);
			        if (intersectClip(rect, textLocation.x - padding, y, stringWidth + 2 * padding, textLocation.y - ascent - y))
			        {
			        	g.setClip(rect);
			        	border.paintBorder(c, g, borderRect.x, borderRect.y, borderRect.width, borderRect.height);
			        }
				}
				else
				{
					rect.setBounds(clip);
			        if (intersectClip(rect, textLocation.x - padding, textLocation.y + descent, stringWidth + 2 * padding, y + height - textLocation.y - descent))
			        {
			        	g.setClip(rect);
			        	border.paintBorder(c, g, borderRect.x, borderRect.y, borderRect.width, borderRect.height);
			        }
				}

				// Restores the original clip after the partial paints.
				g.setClip(clip);
			}
		}

		// Uses the border's own title color, otherwise the look-and-feel color.
		g.setColor(titleColor != null ? titleColor : UIManager.getColor("TitledBorder.titleColor"));

	    // Antialiasing explicite pour le texte dessiné manuellement
		((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
		g.drawString(getTitle(), textLocation.x, textLocation.y);

		g.setFont(font);
		g.setColor(color);
  }

	static boolean isLeftToRight(Component c)
	{
		return c.getComponentOrientation().isLeftToRight();
	}

	/**
	 * A more efficient version of Rectangle.intersection in the case
	 * that the result Rectangle is equal to the first Rectangle.
	 * Only handles Rectangles with non-negative width and height values.
	 *
	 * @param resultRect Rectangle
	 * @param x2 the x coord of the second Rectangle
	 * @param y2 the y coord of the second Rectangle
	 * @param w2 the width of the second Rectangle
	 * @param h2 the height of the second Rectangle
	 * @return boolean of whether or not there is an intersection or not
	 */
	private static boolean intersectClip(Rectangle resultRect, int x2, int y2, int w2, int h2)
	{
		// Narrows resultRect in place to its overlap with the second rectangle and returns false
		// when that overlap is empty.
		int dx1, dy1, dx2, dy2;
		dx1 = Math.max(x2, resultRect.x);
		dx2 = Math.min(x2 + w2, resultRect.x + resultRect.width);
		dy1 = Math.max(y2, resultRect.y);
		dy2 = Math.min(y2 + h2, resultRect.y + resultRect.height);
		resultRect.x = dx1;
		resultRect.y = dy1;
		resultRect.width = dx2 - dx1;
		resultRect.height = dy2 - dy1;

		if (resultRect.width <= 0 || resultRect.height <= 0) return false;

		return true;
	}
}
