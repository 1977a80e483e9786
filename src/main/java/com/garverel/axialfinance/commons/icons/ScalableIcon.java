/*
 * Renders vector icons: each subclass gives a natural box and a paintShape routine, and the base
 * fits that box to the icon size, paints it into a cached ARGB bitmap at device resolution and
 * draws the bitmap unscaled. withSize and withFilter return altered clones.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;

import javax.swing.ImageIcon;

public abstract class ScalableIcon extends ImageIcon implements Cloneable {
	protected int width;
	protected int height;
	protected double scale = 1;
	private BufferedImage image;

	private ImageFilter filter;

	public ScalableIcon(int width, int height) {
		super();

		this.width = width;
		this.height = height;
	}

	public double getScale() {
		return scale;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	@Override
	public int getIconHeight() {
		// The cast truncates, so height 15 at scale 1.5 gives 22.
		return (int)(height * getScale());
	}

	@Override
	public int getIconWidth() {
		return (int)(width * getScale());
	}

	@Override
	public void paintIcon(Component component, Graphics graphics, int x, int y) {

		Graphics2D g = (Graphics2D) graphics;

		// Only translation and scale of the current transform are honoured

		AffineTransform transform = ((Graphics2D)graphics).getTransform();
		// Device-pixel size of the icon; for a 16-pixel icon on a graphics scaled by 2 this is 32,
		// so a 32 by 32 bitmap is rendered and then drawn one to one.
		int scaledWidth = (int)Math.round(getIconWidth() * transform.getScaleX());
		int scaledHeight = (int)Math.round(getIconHeight() * transform.getScaleY());
		if (image == null || image.getWidth() != (int)(getIconWidth() * transform.getScaleX()) ||
				image.getWidth() != scaledWidth || image.getHeight() != scaledHeight) {
			renderImage(transform.getScaleX(), transform.getScaleY());
		}

		try {
			// Drawing under an identity transform keeps the bitmap from being scaled a second
			// time; the origin is moved to the device position of (x, y) instead.
			g.setTransform(new AffineTransform());

			g.translate((int)(transform.getTranslateX() + x * transform.getScaleX()),
					(int)(transform.getTranslateY() + y * transform.getScaleY()));

			g.drawImage(image, 0, 0, null);

		} finally {
			g.setTransform(transform);
		}

	}

	private void renderImage(double sx, double sy) {

		BufferedImage image = new BufferedImage((int)Math.round(getIconWidth() * sx),
				(int)Math.round(getIconHeight() * sy),  BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		                    RenderingHints.VALUE_ANTIALIAS_ON);

		g2.scale(sx, sy);

		// Example: a natural 16 by 16 box fitted to a 24 by 16 icon gives scale min(1.5, 1) = 1
		// and an offset of 4 on x, which centers the shape.
		g2.transform(fitTransform());
		paintShape(g2);
		g2.dispose();

		if (filter != null) {
			FilteredImageSource source = new FilteredImageSource(image.getSource(), filter);
			Image tempImage = Toolkit.getDefaultToolkit().createImage(source);

			// Copies the filtered result back into a BufferedImage of the same size and type, so
			// the cached field stays a BufferedImage.
			image = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
			g2 = image.createGraphics();
			g2.drawImage(tempImage, 0, 0, null);
			g2.dispose();
		}
		this.image = image;
	}

	// Scales the natural size to fit the icon size, keeping the aspect ratio, and centers it
	private AffineTransform fitTransform() {
		double scale = Math.min(((double)getIconWidth() / getNaturalWidth()),
				((double)getIconHeight() / getNaturalHeight()));

		AffineTransform transform = new AffineTransform();
		transform.translate(
				(getIconWidth() - (scale * getNaturalWidth())) / 2,
				(getIconHeight() - (scale * getNaturalHeight())) / 2);
		transform.scale(scale, scale);
		return transform;
	}

	protected abstract int getNaturalWidth();

	protected abstract int getNaturalHeight();

	protected abstract void paintShape(Graphics2D g);

	@Override
	public BufferedImage getImage() {
		// Re-renders at scale 1 on every call, replacing the cache; a later paintIcon on a scaled
		// graphics renders again.
		renderImage(1, 1);
		return image;
	}

	@Override
	protected Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this is not expected; it becomes an unchecked
			// error so callers need no throws clause.
			throw new InternalError(e);
		}
	}

	public ScalableIcon withSize(int width, int height) {
		ScalableIcon copy = (ScalableIcon) clone();
		copy.width = width;
		copy.height = height;
		return copy;
	}

	public ScalableIcon withFilter(ImageFilter filter) {
		ScalableIcon copy = (ScalableIcon) clone();
		copy.filter = filter;
		// Dropping the cached bitmap makes the copy render through its filter on the next paint.
		copy.image = null;
		return copy;
	}
}
