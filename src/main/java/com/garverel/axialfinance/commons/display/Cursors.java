/*
 * Builds custom mouse cursors from scalable icons or PNG resources. Both createCursor overloads
 * cap the requested scale at the platform's best cursor width divided by 32 and scale the hot spot
 * by that factor. They then draw the image onto a canvas of exactly the best cursor size.
 * tintImage fills transparent areas with a background color, but only on Windows. Icon cursors
 * render themselves at the scaled size and are always tinted. Image cursors are resampled
 * bilinearly and tinted only when the scale exceeds 1.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.commons.icons.PointerIcon;
import com.garverel.axialfinance.commons.icons.PushpinIcon;
import com.garverel.axialfinance.commons.icons.ScalableIcon;
import com.garverel.commun.ui.ColorUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import org.apache.commons.lang.SystemUtils;

public class Cursors {

	public static Cursor eraserCursor(Color background, double scale) {

		// The pushpin is drawn dark gray on light backgrounds and light gray otherwise. The hot
		// spot (2,13) is in the 16x16 icon's coordinates.
		PushpinIcon icon = new PushpinIcon(16, 16, ColorUtils.isLight(background) ? Color.DARK_GRAY : Color.LIGHT_GRAY,
				background);
		return createCursor(icon, new Point(2, 13), "eraser", scale, background);

	}

	public static Cursor transmitCursor(Color transmitterColor, double scale) {

		// The pointer is black when the transmitter color is light and gray otherwise. That same
		// color is used as the background tint.
		PointerIcon icon = new PointerIcon(30, 30, ColorUtils.isLight(transmitterColor) ? Color.BLACK : Color.GRAY);

		return createCursor(icon, new Point(8, 23), "transmit", scale, transmitterColor);

	}

	public static Cursor grabCursor(Color background, double scale) {

		// The open-hand and closed-hand cursors share the hot spot (8,8).
		Image image = Icons.loadIcon("cursors/curseur-main-ouvert.png").getImage();
		return createCursor(image, new Point(8, 8), "grab", scale, background);

	}

	public static Cursor grabbingCursor(Color background, double scale) {

		Image image = Icons.loadIcon("cursors/curseur-main-ferme.png").getImage();
		return createCursor(image, new Point(8, 8), "grabbing", scale, background);

	}

	private static Cursor createCursor(ScalableIcon icon, Point hotSpot, String name, double scale, Color background) {

		// Recherche de la taille du curseur
		Dimension d = Toolkit.getDefaultToolkit().getBestCursorSize(32, 32);
		// If the best size is 64x64 and the scale is 1.5, min(1.5, 2) keeps 1.5. With a best size
		// of 32x32 the scale is capped at 1, so no enlargement happens. Only the width is checked.
		scale = Math.min(scale, d.getWidth() / 32);

		// Rendu plus grand que le max autorisé
		if (scale > 1d) {
			icon.setScale(scale);
			// For example, a hot spot of (8,23) at scale 1.5 becomes (12, round(34.5)) = (12, 35).
			hotSpot.x = (int) Math.round(hotSpot.x * scale);
			hotSpot.y = (int) Math.round(hotSpot.y * scale);
		}

		// Chargement de l'image et re-dimensionnement
		Image image = icon.getImage();
		image = tintImage(image, background);
		// Places the rendered icon at the top-left of a canvas of the best cursor size. A 45x45
		// render on a 64x64 canvas leaves the remainder transparent.
		image = scaleImage(image, d.width, d.height);

		return Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, name);

	}

	private static Cursor createCursor(Image image, Point hotSpot, String name, double scale, Color background) {

		// Recherche de la taille du curseur
		Dimension d = Toolkit.getDefaultToolkit().getBestCursorSize(32, 32);
		scale = Math.min(scale, d.getWidth() / 32);

		// Re-dimensionnement de l'image AVANT de colorer
		// scale > 1d ==> rendu plus grand que le max autorisé
		if (scale > 1d) {
			// Stretches the image to the full cursor size, not to its size times the scale.
			// Tinting happens only after this resampling.
			image = scaleImageSmooth(image, d.width, d.height);
			image = tintImage(image, background);
			hotSpot.x = (int) Math.round(hotSpot.x * scale);
			hotSpot.y = (int) Math.round(hotSpot.y * scale);
		}

		// When the scale is 1 or less, the image is only placed onto a canvas of the cursor size,
		// with no tint.
		image = scaleImage(image, d.width, d.height);

		return Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, name);

	}

	/**
	 * Sous Windows, remplit le fond de l'image avec la couleur souhaitée avant d'y dessiner l'image.
	 * 
	 * @param image
	 *            Une image avec des zones transparentes
	 * @param background
	 *            La couleur de fond souhaitée
	 */
	private static Image tintImage(Image image, Color background) {
		if (SystemUtils.IS_OS_WINDOWS) {
			// The canvas has the image's own size. It is filled with the background first, then
			// the image is drawn through a composite that returns a new AlphaBlendContext for each
			// context request. On other systems the image is returned untouched.
			BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = (Graphics2D) bi.getGraphics();

			g.setColor(background);
			g.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
			g.setComposite((ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) -> new AlphaBlendContext());
			g.drawImage(image, 0, 0, null);

			image = bi;
		}
		return image;
	}

	/**
	 * Dessine l'image, sans la redimensionner, sur un BufferedImage(TYPE_INT_ARGB) de la taille donnée.
	 */
	private static Image scaleImage(Image image, int width, int height) {
		// Returns the same image when the sizes already match. A larger image is cut off at the
		// canvas bounds.
		if (image.getWidth(null) != width || image.getHeight(null) != height) {
			final int format = BufferedImage.TYPE_INT_ARGB;
			BufferedImage bi = new BufferedImage(width, height, format);

			final Graphics2D g = (Graphics2D) bi.getGraphics();
			g.drawImage(image, 0, 0, null);

			image = bi;
		}
		return image;

	}

	/**
	 * Change l'échelle d'une image à l'aide d'un algorithme Bi-linéaire
	 */
	private static Image scaleImageSmooth(Image image, int width, int height) {
		// Returns the same image untouched when it already has the requested size.
		if (image.getWidth(null) != width || image.getHeight(null) != height) {
			final int format = BufferedImage.TYPE_INT_ARGB;
			BufferedImage bi = new BufferedImage(width, height, format);

			final Graphics2D g = (Graphics2D) bi.getGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

			g.drawImage(image, 0, 0, width, height, null);

			image = bi;
		}
		return image;

	}

}
