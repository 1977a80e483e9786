/*
 * Fills a 17-unit glyph in one colour: a hollow strip whose inner left edge is notched into short
 * and long bars, plus two glyph outlines on the right. The strip is laid out from the local unit p
 * and height h, while the two glyphs use fixed coordinates.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class ReceiptIcon extends ScalableIcon {

	private Color color;

	public ReceiptIcon(int width, int height, Color color) {
		super(width, height);
		this.color = color;
	}

	@Override
	protected int getNaturalWidth() {
		return 17;
	}

	@Override
	protected int getNaturalHeight() {
		return 17;
	}

	@Override
	protected void paintShape(Graphics2D g2) {
		g2.setPaint(color);

		// Every strip coordinate is a multiple of p or an offset from h, so with p = 1 the notch
		// at h - 4*p lands at y 13; the glyph paths below use neither value and would not follow a
		// change to them.
		final double h = 17;
		final double p = 1;
		
		// Outer rectangle from x 3 to 14 and y 0 to 17; the second subpath runs the opposite way
		// round, so under non-zero winding it is a hole leaving a one-unit wall.
		GeneralPath p0 = new GeneralPath();
		p0.moveTo(3*p, 0.0);
		p0.lineTo(3*p, 1*p);
		p0.lineTo(3*p, h);
		p0.lineTo(4*p, h);
		p0.lineTo(13*p, h);
		p0.lineTo(14*p, h);
		p0.lineTo(14*p, 0.0);
		p0.lineTo(3*p, 0.0);
		p0.closePath();
		p0.moveTo(4*p, 1*p);
		p0.lineTo(13*p, 1*p);
		p0.lineTo(13*p, h - 1*p);
		// From (4, 16) the hole's edge zigzags upward one unit per step, jutting right to x 6 or x
		// 8 and back, so the spans it steps around stay filled as bars attached to the left wall.
		p0.lineTo(4*p, h - 1*p);
		p0.lineTo(4*p, h - 2*p);
		p0.lineTo(6*p, h - 2*p);
		
		p0.lineTo(6*p, h - 3*p);
		p0.lineTo(4*p, h - 3*p);
		
		// Long bars from x 4 to 8 sit at y 12 to 13 and y 4 to 5, level with the glyphs at y 10 to
		// 15 and y 2 to 7; the other bars are 2 units long.
		p0.lineTo(4*p, h - 4*p);
		p0.lineTo(8*p, h - 4*p);
		p0.lineTo(8*p, h - 5*p);
		p0.lineTo(4*p, h - 5*p);
		
		p0.lineTo(4*p, h - 6*p);
		p0.lineTo(6*p, h - 6*p);
		
		p0.lineTo(6*p, h - 7*p);
		p0.lineTo(4*p, h - 7*p);
		
		p0.lineTo(4*p, h - 8*p);
		p0.lineTo(6*p, h - 8*p);
		
		p0.lineTo(6*p, h - 9*p);
		p0.lineTo(4*p, h - 9*p);
		
		p0.lineTo(4*p, h - 10*p);
		p0.lineTo(6*p, h - 10*p);
		
		p0.lineTo(6*p, h - 11*p);
		p0.lineTo(4*p, h - 11*p);
		
		p0.lineTo(4*p, h - 12*p);
		p0.lineTo(8*p, h - 12*p);
		
		p0.lineTo(8*p, h - 13*p);
		p0.lineTo(4*p, h - 13*p);
		
		p0.lineTo(4*p, h - 14*p);
		p0.lineTo(6*p, h - 14*p);
		
		p0.lineTo(6*p, h - 15*p);
		p0.lineTo(4*p, h - 15*p);
		
		p0.lineTo(4*p, h - 16*p);
		p0.closePath();
		g2.fill(p0);

		// Glyph outline built from quadratic segments, spanning x 9 to 12.35 and y 10 to 15,
		// filled with the same paint.
		GeneralPath p1 = new GeneralPath();
		p1.moveTo(12.345788, 14.112318);
		p1.lineTo(12.345788, 14.999999);
		p1.lineTo(9.001133, 14.999999);
		p1.quadTo(9.055481, 14.497282, 9.32722, 14.046648);
		p1.quadTo(9.598959, 13.596014, 10.400589, 12.85326);
		p1.quadTo(11.045969, 12.250905, 11.190897, 12.038043);
		p1.quadTo(11.387908, 11.741395, 11.387908, 11.453804);
		p1.quadTo(11.387908, 11.134511, 11.216939, 10.962409);
		p1.quadTo(11.045969, 10.790308, 10.742527, 10.790308);
		p1.quadTo(10.443614, 10.790308, 10.266984, 10.970335);
		p1.quadTo(10.090354, 11.150362, 10.06318, 11.569293);
		p1.lineTo(9.112093, 11.474185);
		p1.quadTo(9.198144, 10.686141, 9.646513, 10.343071);
		p1.quadTo(10.094883, 10.0, 10.767437, 10.0);
		p1.quadTo(11.503397, 10.0, 11.924592, 10.397419);
		p1.quadTo(12.345788, 10.794837, 12.345788, 11.385869);
		p1.quadTo(12.345788, 11.721014, 12.22577, 12.025589);
		p1.quadTo(12.105752, 12.330163, 11.843071, 12.663043);
		p1.quadTo(11.670969, 12.882699, 11.219203, 13.297101);
		p1.quadTo(10.767437, 13.711503, 10.646286, 13.847372);
		p1.quadTo(10.525136, 13.983242, 10.450408, 14.112318);
		p1.lineTo(12.345788, 14.112318);
		p1.closePath();
		g2.fill(p1);

		// Second glyph outline, spanning y 2 to 7 over about the same x range, so the two glyphs
		// stack in the strip's right part.
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(9.001113, 5.6161222);
		p2.lineTo(9.909597, 5.507015);
		p2.quadTo(9.951904, 5.854377, 10.142285, 6.038078);
		p2.quadTo(10.332665, 6.2217784, 10.604321, 6.2217784);
		p2.quadTo(10.893788, 6.2217784, 11.093076, 6.0013375);
		p2.quadTo(11.292363, 5.7808967, 11.292363, 5.406815);
		p2.quadTo(11.292363, 5.0527735, 11.101983, 4.845692);
		p2.quadTo(10.911602, 4.6386113, 10.63772, 4.6386113);
		p2.quadTo(10.457359, 4.6386113, 10.205746, 4.7076383);
		p2.lineTo(10.310399, 3.9438884);
		p2.quadTo(10.691161, 3.952795, 10.8915615, 3.7780008);
		p2.quadTo(11.091963, 3.6032069, 11.091963, 3.3115122);
		p2.quadTo(11.091963, 3.064351, 10.945002, 2.9173903);
		p2.quadTo(10.798041, 2.7704298, 10.553107, 2.7704298);
		p2.quadTo(10.312626, 2.7704298, 10.142285, 2.9374306);
		p2.quadTo(9.971944, 3.1044312, 9.936317, 3.4250727);
		p2.lineTo(9.07014, 3.278112);
		p2.quadTo(9.161434, 2.8350034, 9.342908, 2.5689156);
		p2.quadTo(9.524383, 2.3028276, 9.850591, 2.1514137);
		p2.quadTo(10.176799, 1.9999996, 10.579827, 1.9999996);
		p2.quadTo(11.272324, 1.9999996, 11.688712, 2.4408817);
		p2.quadTo(12.033847, 2.8016033, 12.033847, 3.2558453);
		p2.quadTo(12.033847, 3.8993547, 11.327991, 4.2845697);
		p2.quadTo(11.748832, 4.3736367, 12.00156, 4.687598);
		p2.quadTo(12.254288, 5.0015597, 12.254288, 5.446895);
		p2.quadTo(12.254288, 6.0904045, 11.783345, 6.5457597);
		p2.quadTo(11.312404, 7.0011153, 10.611, 7.0011153);
		p2.quadTo(9.945224, 7.0011153, 9.507682, 6.618127);
		p2.quadTo(9.07014, 6.2351384, 9.001113, 5.6161222);
		p2.closePath();
		g2.fill(p2);

	}

}
