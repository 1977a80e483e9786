package com.garverel.axialfinance.help;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Captures the contents of all screens. Only the areas covered by visible
 * windows are copied from the capture; the rest of each screen is drawn in
 * light gray on a white background.
 *
 */
public class ScreenCapture {

	/**
	 * Takes one capture covering the union of all screens. Only the parts under visible
	 * application windows are copied; the rest shows gray screen outlines on white.
	 */
	public BufferedImage captureScreen() throws AWTException {
		BufferedImage coveredRegion = null;
		Rectangle screenRect = getAllScreensBounds();
		Robot r = new Robot();
		coveredRegion = r.createScreenCapture(screenRect);

		// Prepare the image that will be returned
		BufferedImage image = new BufferedImage(coveredRegion.getWidth(), coveredRegion.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = image.createGraphics();
		g2d.setPaint(Color.white);
		g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
		// Drawing is done in screen coordinates. For example, with screenRect at (-1920,0), a
		// window at (-1900,10) is drawn at pixel (20,10).
		g2d.translate(-screenRect.x, -screenRect.y);

		// Draw bounding boxes for all the physical screens
		GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		for (GraphicsDevice screen: screens) {
			Rectangle bounds = screen.getDefaultConfiguration().getBounds();
			g2d.setPaint(Color.lightGray);
			// Each screen is inset by one pixel at the top left, so a white line marks the border
			// between neighbouring screens.
			g2d.fill(new Rectangle2D.Double(bounds.getX() + 1, bounds.getY() + 1, bounds.getWidth() - 1, bounds.getHeight() - 1));
		}

		// Draw all the visible windows on top
		for (Rectangle bounds : getVisibleWindowBounds()) {
			// Windows partly off-screen are clipped, because getSubimage throws if it is asked for
			// pixels outside the capture.
			Rectangle clipped = bounds.intersection(screenRect);
			if (clipped.isEmpty()) {
				continue;
			}
			// the captured image starts at the origin of screenRect
			g2d.drawImage(coveredRegion.getSubimage(clipped.x - screenRect.x, clipped.y - screenRect.y, clipped.width, clipped.height), clipped.x, clipped.y, null);
		}

		g2d.dispose();

		return image;
	}

	private Rectangle getAllScreensBounds() {
		// Returns null when there are no screen devices.
		Rectangle bounds = null;
		GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        for (GraphicsDevice screen: screens) {
            if (bounds == null) {
				bounds = screen.getDefaultConfiguration().getBounds();
            } else {
				bounds = bounds.union(screen.getDefaultConfiguration().getBounds());
            }
        }
        return bounds;
	}

	private List<Rectangle> getVisibleWindowBounds() {
		List<Rectangle> banniereBounds = new ArrayList<>();
		// Includes every visible window of this application, dialogs included.
		for (Window window : Window.getWindows()) {
			if (window.isVisible()) {
				banniereBounds.add(getWindowBounds(window));
			}
		}

		return banniereBounds;
	}

	/**
	 * Bounds of the window in screen coordinates.
	 *
	 * @param window
	 * @return
	 */
	private Rectangle getWindowBounds(Window window) {
		// getLocationOnScreen requires the window to be showing. Callers pass only visible
		// windows.
		return new Rectangle(window.getLocationOnScreen(), window.getSize());
	}
}
