/*
 * Fills an almond-shaped outline with a round center, crossed by a 2-unit diagonal bar, in a 24 by
 * 24 box. It is one path whose holes come from subpaths traced in opposite directions under the
 * default non-zero winding rule.
 */
package com.garverel.axialfinance.commons.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

public class VisibilityOffIcon extends ScalableIcon {
	private final Color color;

	public VisibilityOffIcon(int width, int height, Color color) {
		super(width, height);

		this.color = color;
	}

	@Override
	protected int getNaturalWidth() {
		return 24;
	}

	@Override
	protected int getNaturalHeight() {
		return 24;
	}

	@Override
	protected void paintShape(Graphics2D g) {

		GeneralPath path = new GeneralPath();
		// Bar from the top-left to the bottom-right corner, 2 units wide, merged with the
		// lower-left half of the outer outline, so everything between them fills.
		path.moveTo(3.7070312, 2.2929688);
		path.lineTo(2.2929688, 3.7070312);
		path.lineTo(5.0683594, 6.482422);
		path.curveTo(4.5292487, 6.9219093, 4.048561, 7.390009, 3.6191406, 7.859375);
		path.curveTo(1.7891406, 9.899375, 1.0, 12, 1.0, 12);
		path.curveTo(1.0, 12, 4.0, 20, 12.0, 20);
		path.curveTo(13.2, 20, 14.289531, 19.819765, 15.269531, 19.509766);
		path.curveTo(15.988638, 19.290037, 16.648642, 19.001564, 17.248047, 18.66211);
		path.lineTo(20.292969, 21.707031);
		path.lineTo(21.707031, 20.292969);
		path.lineTo(3.7070312, 2.2929688);
		path.closePath();
		// Upper-right band of the outline; its cut edge lies on y = x - 4.24, 2 units clear of the
		// bar's upper edge y = x - 1.41.
		path.moveTo(12.0, 4.0);
		path.curveTo(10.8, 4.0, 9.710469, 4.1802344, 8.730469, 4.4902344);
		path.lineTo(10.390625, 6.1503906);
		path.curveTo(10.890625, 6.0503907, 11.43, 6.0, 12.0, 6.0);
		path.curveTo(17.28, 6.0, 19.940548, 10.27, 20.810547, 12.0);
		path.curveTo(20.480547, 12.66, 19.870937, 13.700703, 18.960938, 14.720703);
		path.lineTo(20.38086, 16.140625);
		path.curveTo(22.21086, 14.100625, 23.0, 12.0, 23.0, 12.0);
		path.curveTo(23.0, 12.0, 20.0, 4.0, 12.0, 4.0);
		path.closePath();
		// Traced in the opposite direction to the first subpath, so it cancels inside it and
		// leaves the outer rim and the lower-left part of the center ring.
		path.moveTo(6.4882812, 7.9023438);
		path.lineTo(8.558594, 9.972656);
		path.curveTo(8.199449, 10.572128, 8.0, 11.260931, 8.0, 12.0);
		path.curveTo(8.0, 12.08, 7.999766, 12.17, 8.009766, 12.25);
		path.curveTo(8.1297655, 14.26, 9.74, 15.870234, 11.75, 15.990234);
		path.curveTo(11.83, 16.000235, 11.92, 16.0, 12.0, 16.0);
		path.curveTo(12.739069, 16.0, 13.427872, 15.800552, 14.027344, 15.441406);
		path.lineTo(15.757812, 17.171875);
		path.curveTo(15.108399, 17.481358, 14.388478, 17.719759, 13.609375, 17.84961);
		path.curveTo(13.099375, 17.94961, 12.57, 18.0, 12.0, 18.0);
		path.curveTo(6.72, 18.0, 4.059453, 13.73, 3.1894531, 12.0);
		path.curveTo(3.519453, 11.34, 4.1190624, 10.299297, 5.0390625, 9.279297);
		path.curveTo(5.448515, 8.809925, 5.939176, 8.341836, 6.4882812, 7.9023438);
		path.closePath();
		// Upper-right cap of the center disc of radius 4, cut off along the same line as the band
		// above.
		path.moveTo(12.25, 8.009766);
		path.lineTo(15.990234, 11.75);
		path.curveTo(15.870234, 9.74, 14.26, 8.1297655, 12.25, 8.009766);
		path.closePath();
		// Also runs opposite to the first subpath, so it hollows the lower-left center inside
		// radius 2.
		path.moveTo(10.070312, 11.484375);
		path.lineTo(12.515625, 13.929688);
		path.curveTo(12.356514, 13.978879, 12.178671, 14.0, 12.0, 14.0);
		path.curveTo(10.9, 14.0, 10.0, 13.1, 10.0, 12.0);
		path.curveTo(10.0, 11.821329, 10.021121, 11.643486, 10.070312, 11.484375);
		path.closePath();

		g.setPaint(color);
		g.fill(path);
	}

}
