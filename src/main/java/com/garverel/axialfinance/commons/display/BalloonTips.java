/*
 * Builds and shows balloon-style tooltips attached to Swing components through the balloontip
 * library. Each public method wraps its content (a label, a text-area panel or a caller-supplied
 * component) in a balloon with the rounded style from createStyle. The balloon is placed either by
 * the private OffsetPositioner, which uses offsets from the component's top-left corner, or by the
 * library's RIGHT_BELOW aligned orientation. The timed variants pass the balloon to TimingUtils
 * with a duration in milliseconds, while createBalloon returns an already visible balloon that the
 * caller must dismiss itself.
 */
package com.garverel.axialfinance.commons.display;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.positioners.BalloonTipPositioner;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.ModernBalloonStyle;
import net.java.balloontip.utils.TimingUtils;
import net.miginfocom.swing.MigLayout;

/**
 * Bulles de notification
 * 
 */
public class BalloonTips {

	/**
	 * The display time is fixed at 2000 ms, and the caller's component is used as-is for the
	 * balloon's content.
	 */
	public static void showBalloon(JComponent comp, JComponent content, int x, int y) {

		BalloonTip balloon = new BalloonTip(comp, content, defaultStyle(), new OffsetPositioner(x, y), null);
		balloon.addDefaultMouseListener(true);
		balloon.setVisible(true);
		TimingUtils.showTimedBalloon(balloon, 2000);

	}

	/**
	 * The help text goes into a JTextArea, so embedded line breaks show as separate lines. The
	 * balloon is returned untimed and stays up until the caller or the mouse listener removes it.
	 */
	public static BalloonTip createBalloon(JComponent comp, String help, int x, int y) {

		BalloonTip balloon = new BalloonTip(comp, createTextPanel(help), defaultStyle(), new OffsetPositioner(x, y),
				null);

		balloon.addDefaultMouseListener(true);
		balloon.setVisible(true);

		return balloon;
	}

	public static void showBelowTipTimed(JComponent comp, String text, int seconds) {

		// Attaches at half the component's width with a 15 px vertical offset. A duration of 3
		// seconds becomes 3000 ms.
		BalloonTip balloon = new BalloonTip(comp, createLabel(text), defaultStyle(),
				BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.ALIGNED, comp.getWidth() / 2, 15, false);
		balloon.addDefaultMouseListener(true);
		TimingUtils.showTimedBalloon(balloon, seconds * 1000);

	}

	public static void showColoredBalloon(JComponent comp, String text, int seconds, Color foreground,
			Color background) {

		// The label text and the balloon border share the foreground color, and the background
		// fills the balloon body.
		JLabel label = new JLabel(text);
		label.setForeground(foreground);

		BalloonTip balloon = new BalloonTip(comp, label, createStyle(foreground, background),
				BalloonTip.Orientation.RIGHT_BELOW, BalloonTip.AttachLocation.ALIGNED, (int) (comp.getWidth() * .5), 15,
				false);
		balloon.addDefaultMouseListener(true);
		TimingUtils.showTimedBalloon(balloon, seconds * 1000);

	}

	public static void showTimedTip(JComponent comp, String text, int seconds) {

		// Centres roughly on the component, shifted 50 pixels left. The offsets are relative to
		// the component's top-left corner.
		int x = comp.getWidth() / 2 - 50;
		// For a 200x40 component this gives x = 100 - 50 = 50 and y = 20, measured from the
		// component's top-left corner.
		int y = comp.getHeight() / 2;

		BalloonTip balloon = new BalloonTip(comp, createLabel(text), defaultStyle(), new OffsetPositioner(x, y), null);
		balloon.addDefaultMouseListener(true);
		TimingUtils.showTimedBalloon(balloon, seconds * 1000);

	}

	public static void showTimedTipAt(JComponent comp, String text, int seconds, int deltaX, int deltaY) {

		// The deltas are added on top of showTimedTip's position. For a 200x40 component with
		// deltaX = 10 and deltaY = -5, the offsets are (60, 15).
		int x = comp.getWidth() / 2 - 50 + deltaX;
		int y = comp.getHeight() / 2 + deltaY;

		BalloonTip balloon = new BalloonTip(comp, createLabel(text), defaultStyle(), new OffsetPositioner(x, y), null);
		balloon.addDefaultMouseListener(true);
		TimingUtils.showTimedBalloon(balloon, seconds * 1000);

	}

	private static JComponent createLabel(String text) {

		JLabel label = new JLabel(text);
		// Uses the look-and-feel tooltip foreground so the text matches the colors chosen by
		// defaultStyle.
		label.setForeground(UIManager.getColor("ToolTip.foreground"));

		return label;
	}

	/**
	 * Style par défaut
	 */
	private static BalloonTipStyle defaultStyle() {
		return createStyle(UIManager.getColor("ToolTip.foreground"), UIManager.getColor("ToolTip.background"));
	}

	private static BalloonTipStyle createStyle(Color foreground, Color background) {

		// The 10x10 arcs round the corners. Passing the same background as both fill colors gives
		// a flat fill, and the foreground becomes the border color.
		ModernBalloonStyle style = new ModernBalloonStyle(10, 10, background, background, foreground);

		style.enableAntiAliasing(true);
		style.setCornerStyles(true, true, true, true);

		return style;

	}

	/**
	 * Places the balloon above the target so that its bottom edge lands offsetY pixels below the
	 * target's top. With the target at (100,50), a preferred height of 40 and offsets (50,20), the
	 * balloon goes to x = 150 and y = 30, so its bottom edge is at 70.
	 */
	private static class OffsetPositioner extends BalloonTipPositioner {

		/**
		 * Holds the last position computed in determineAndSetLocation so that getTipLocation can
		 * reuse it; both stay 0 until the first layout.
		 */
		private int x = 0;
		private int y = 0;
		private int offsetX, offsetY;

		private OffsetPositioner(int offsetX, int offsetY) {
			this.offsetX = offsetX;
			this.offsetY = offsetY;

		}

		@Override
		public void determineAndSetLocation(Rectangle targetBounds) {

			x = targetBounds.x + offsetX;
			y = targetBounds.y - balloonTip.getPreferredSize().height + offsetY;
			balloonTip.setBounds(x, y, balloonTip.getPreferredSize().width, balloonTip.getPreferredSize().height);
			balloonTip.revalidate();

		}

		@Override
		public Point getTipLocation() {

			// Puts the tip 20 px right of the balloon's left edge, on its bottom edge. In the
			// example above this is (170, 70).
			return new Point(x + 20, y + balloonTip.getPreferredSize().height);
		}

		@Override
		protected void onStyleChange() {
			// Zeroes the style's own offsets so that only this positioner's offsets affect
			// placement.
			balloonTip.getStyle().setHorizontalOffset(0);
			balloonTip.getStyle().setVerticalOffset(0);
		}

	}

	private static JPanel createTextPanel(String text) {

		// A single column with no insets. Both the panel and the text area are transparent so the
		// balloon's fill shows through.
		JPanel panel = new JPanel(new MigLayout("wrap 1, ins 0"));
		panel.setOpaque(false);

		JTextArea blurb = new JTextArea();
		blurb.setOpaque(false);
		blurb.setText(text);
		panel.add(blurb, "center");

		return panel;
	}

}
