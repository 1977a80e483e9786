/*
 * Defers creating a Swing icon until it is first needed, then turns it into the image forms other
 * display code asks for. The supplier, either a load by name through Icons.loadIcon or one given
 * by the caller, runs on the first getIcon call, and its result is kept for later calls. Every
 * other method goes through getIcon. getImage accepts only ImageIcon and ScalableIcon, and
 * scalable icons are redrawn at each size requested.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.commons.icons.ScalableIcon;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import sun.awt.image.MultiResolutionCachedImage;

public class LazyIcon {

	/** Crée l'icône au premier usage */
	public interface IconFactory extends Supplier<Icon> {
		Icon create();

		@Override
		default Icon get() {
			return create();
		}
	}

	private final Supplier<Icon> iconSupplier;
	private Icon icon;

	public LazyIcon(final String name) {
		this.iconSupplier = () -> Icons.loadIcon(name);
	}

	public LazyIcon(final Supplier<Icon> iconSupplier) {
		this.iconSupplier = iconSupplier;
	}

	@Nonnull
	public Icon getIcon() {
		// The supplier runs again on every call for as long as it keeps returning null.
		if (this.icon == null) {
			this.icon = this.iconSupplier.get();
		}
		return this.icon;
	}

	/** L'icône comme ImageIcon (celles dessinées en code en sont déjà) */
	@Nonnull
	public ImageIcon getImageIcon() {
		final Icon icon = getIcon();
		// Other icon types are wrapped through getImage, which throws
		// UnsupportedOperationException unless the icon is a ScalableIcon.
		return icon instanceof ImageIcon ? (ImageIcon)icon : new ImageIcon(getImage());
	}

	@Nonnull
	public Image getImage() {
		final Icon icon = getIcon();
		if (icon instanceof ImageIcon) {
			return ((ImageIcon)icon).getImage();
		}
		if (icon instanceof ScalableIcon) {
			return ((ScalableIcon)icon).getImage();
		}
		throw new UnsupportedOperationException();
	}

	@Nonnull
	public Image getScaledImage(final int width, final int height) {
		// The result keeps width x height as its base size and builds each resolution variant on
		// demand through the lambda, at the pixel size asked for.
		if (getIcon() instanceof ScalableIcon) {
			return new MultiResolutionCachedImage(
				width,
				height,
				(w, h) -> ((ScalableIcon)getIcon()).withSize(w, h).getImage());
		}
		else {
			return new MultiResolutionCachedImage(
				width,
				height,
				(w, h) -> {
					final Image image = getImage();
					// This is one scale factor that fits the whole source into w x h. For example,
					// a 100x50 image into 32x32 gives s = min(0.32, 0.64) = 0.32, so it is drawn
					// 32x16 at the top-left and the rest stays transparent.
					final double s = Math.min((double)w / image.getWidth(null), (double)h / image.getHeight(null));
					final BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
					final Graphics2D g = (Graphics2D)bi.getGraphics();
					g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
					g.drawImage(
						image,
						0,
						0,
						(int)(s * image.getWidth(null)),
						(int)Math.round(s * image.getHeight(null)),
						null);
					return bi;
				});
		}
	}

	public List<Image> getImages() {
		final List<Image> result = new ArrayList<>();

		final Icon icon = getIcon();
		if (icon instanceof ScalableIcon) {
			final ScalableIcon sicon = (ScalableIcon)icon;
			// A scalable icon is rendered at nine square sizes from 16 to 256. A plain ImageIcon
			// gives its single image, and any other icon gives an empty list.
			for (final int size : new int[] {16, 20, 24, 28, 32, 48, 64, 128, 256}) {
				result.add(sicon.withSize(size, size).getImage());
			}
		}
		else if (icon instanceof ImageIcon) {
			result.add(((ImageIcon)icon).getImage());
		}
		return result;
	}

}
