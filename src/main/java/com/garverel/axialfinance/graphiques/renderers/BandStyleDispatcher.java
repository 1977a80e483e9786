/*
 * Picks a band renderer from the form of the first style and hands the whole drawing to it. It
 * passes on the series, secondary values, chart, styles, scales, index range and parameters. BAND
 * and BAND_OUTLINE use RangeBandRenderer with and without fill, BAND_DOUBLE uses BandLines and
 * BAND_VERTICAL uses ZoneRenderer. Any other form draws nothing.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.graphiques.commons.LineStyle;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dispatch according the style of first serie and call the appropriate renderer.
 */
public class BandStyleDispatcher extends IndicatorBase
{
	@Override
	public void draw(Graphics2D g, int x, int y, int w, int h)
	{
		LineStyle style = styles[0];
		IndicatorBase renderer = null;
		switch (style.getForm())
		{
		case BAND:
			renderer = new RangeBandRenderer(true);
			break;
		case BAND_OUTLINE:
			renderer = new RangeBandRenderer(false);
			break;
		case BAND_DOUBLE:
			renderer = new BandLines(true);
			break;
		case BAND_VERTICAL:
			renderer = new ZoneRenderer();
			break;
		default:
			break;
		}
		if (renderer != null)
		{
			// The series array becomes a list in the same order, so the delegate reads series 0 as
			// values.get(0).
			renderer.setValues(toList(this.seriesArray));
			renderer.setSecondaryValues(this.secondaryValues);
			renderer.setChart(chart);
			renderer.setStyle(style);
			renderer.setStyles(styles);
			renderer.setScale(this.scale);
			renderer.setTimeScale(chart.getScale());
			renderer.setIndexRange(startIndex, endIndex);
			renderer.setParameters(this.parameters);
			renderer.draw(g, x, y, w, h);
		}
	}

	private List toList(List[] array)
	{
		ArrayList list = new ArrayList();
		Collections.addAll(list, array);
		return list;
	}

	@Override
	public void drawOverlay(Graphics2D g, int x, int y, int w, int h, int margin)
	{
	}
}
