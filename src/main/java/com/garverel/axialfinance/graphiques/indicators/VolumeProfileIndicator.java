/*
 * Draws a horizontal volume profile over the price chart. calculate splits the renderer's visible
 * price range into a user-set number of equal bands and adds each visible bar's volume to the band
 * that holds its mid price; paint then draws one horizontal bar per band. The two methods share
 * ticks, which holds the band volumes, and maxVolume, which scales every bar, so calculate must
 * run before paint; paint returns at once while ticks is null.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class VolumeProfileIndicator extends BaseIndicator {

	private long maxVolume; // highest volume among the price buckets.

	public VolumeProfileIndicator() {
		
		code = "SR";

    color = GraphColorPalette.getDefaultContrastColor();
    lineStyles = getLineStyles();
	}

	@Override
	public int getPrecision() {
		return 5;
	}

	@Override
	public Parameter[] getParameters() {
		Parameter p1 = new Parameter("param1", ParamType.INT);
		p1.setKey("Qty pas");
		p1.setMinimum(1.0);
		p1.setNumber(50.0);

		Parameter p2 = new Parameter("param2", ParamType.INT);
		p2.setKey(Messages.getLocalizedString("word.width") + " (%)");
		p2.setMinimum(5.0);
		p2.setMaximum(95.0);
		p2.setNumber(90.0);
		p2.setStep(5);
		p2.setEditable(false);

		Parameter p3 = new Parameter("param3", ParamType.COMBO);
		p3.setKey(Messages.getLocalizedString("word.position"));
		p3.setChoices(new String[] { Messages.getLocalizedString("word.left"), Messages.getLocalizedString("word.right") });
		p3.setNumber(0);
		p3.setEditable(false);

		return new Parameter[] { p1, p2, p3 };
	}

  @Override
  public boolean isOverlay() {
    return true;
  }

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"), ChartType.HISTO_UNI, getDefaultColor(), getLineWidth(), LineStyle.DASH0) };
	}

	@Override
	public ChartType[] getLineTypes(int subIndice) {
		return new ChartType[] { ChartType.HISTO_UNI };
	}

	@Override
  public boolean isAvailableFor(Periodicite periode) {
		// Not offered on tick-by-tick periodicity.
		return periode != Periodicite.UN_TICK;
	}

	@Override
	public void calculate(ChartPanel chart, Parametres parametres) {
		this.chart = chart;
		priceData = chart.getTicks();
		int step = parametres.getInt("Qty pas");
		priceScale = chart.getRenderer();

		// ticks is replaced by the band list, which is null when the price range is flat.
		ticks = computeVolumeBuckets(step);
	}

	@Override
  public void paint(ChartPanel chart, Graphics2D graphics, Parametres parametres, GraphIndicatorFormat graphIndicatorFormat) {
		priceScale = chart.getRenderer();
	  int offset = 0;
		int step = parametres.getInt("Qty pas");
		// Width and side are read by their localized keys, falling back to each parameter's
		// current value.
		int width = parametres.getInt(getParameters()[1].getKey(), ((Number) getParameters()[1].getValue()).intValue());
		int side = parametres.getInt(getParameters()[2].getKey(), ((Number) getParameters()[2].getValue()).intValue());

		if (ticks == null)
			return;

		maxValue = priceScale.getMaxVal();
		minValue = priceScale.getMinVal();

		// Band k spans minValue + depth * k to minValue + depth * (k + 1), the same split
		// computeVolumeBuckets used as long as the renderer's range has not changed.
		double depth = (maxValue - minValue) / step;

		// This is the pixel length given to the largest band. Width 90 on a 502-pixel graph gives
		// 90 * 500 / 100 = 450, so a band with half the maximum volume is 225 pixels long.
		double xConst = width * (chart.getGraphWidth() - 2) / 100d;

		graphics.setColor(graphIndicatorFormat.getLineStyle().getColorMono());

		// Every bucket is drawn.
		for (int k = 0; k < ticks.size(); k++) {

			try {
				double y = toPixel(minValue + depth * (k + 1)) + offset;
				double height = (toPixel(minValue + depth * k) + offset) - y;
				double barWidth = Math.round(xConst * ((Long) ticks.get(k)).longValue() / maxVolume);

				// Side 0 anchors the bars at the left edge; any other value right-aligns them
				// against the graph width.
				Rectangle2D.Double rec = new Rectangle2D.Double((side == 0) ? 0 : chart.getGraphWidth() - barWidth, y,
						barWidth, height);
				graphics.draw(rec);

				// Only bands equal to the maximum volume get a translucent 20 % fill; the
				// composite is set back to opaque so later drawing is not affected.
				if (((Long) ticks.get(k)).longValue() == maxVolume) {
					graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
					graphics.fillRect((int) rec.getX(), (int) rec.getY(), (int) rec.getWidth(), (int) rec.getHeight());
					graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
				}

			} catch (Exception e) {
			}

		}

	}

	/**
	 * Calcule le profil du volume de la fenêtre.
	 * 
	 */
	private List<Long> computeVolumeBuckets(int step) {

		List<Long> volumes = new ArrayList<Long>();

		// Echantillonnage
		double maxPrice = priceScale.getMaxVal();
		double minPrice = priceScale.getMinVal();
		int first = chart.getScale().getFirstIndex();
		int last = chart.getScale().getLastIndex();

		double priceStep = 1d;
		// A step of zero or less leaves a price step of 1 and creates no buckets, so every bar is
		// then skipped as out of range.
		if (step > 0) {
			priceStep = (maxPrice - minPrice) / step;
		}

		// A flat range, where max equals min, gives no bands and returns null, which paint treats
		// as nothing to draw.
		if (priceStep == 0) {
			return null;
		}
		maxVolume = 0;

		// premier Enregistrement
		for (int i = 0; i < step; i++) {
			// maxVolume was just reset to 0, so each band starts at zero volume.
			volumes.add(maxVolume);
		}

		for (int i = first; i <= last; i++) {
			Tick tick = priceData.get(i);
			if (tick != null) {

				double mean = (tick.getHigh() + tick.getLow()) / 2;
				// With min 100, max 110 and 50 bands, each band is 0.2 high; a bar from 103.9 to
				// 104.3 has mean 104.1 and lands in band floor(4.1 / 0.2) = 20.
				int bucket = (int) Math.floor((mean - minPrice) / priceStep);

				// A bar outside the bucket range, such as one at exactly the maximum price,
				// is skipped.
				if ((bucket < 0) || (bucket >= volumes.size())) {
					continue;
				}
				// agregation des volumes
				long newVolume = volumes.get(bucket) + tick.getVolume();
				// et on enregistre
				volumes.set(bucket, newVolume);
				// maxVolume ends as the largest band total over the visible bars, the divisor that
				// paint uses.
				if (maxVolume < newVolume) {
					maxVolume = newVolume;
				}
			}
		}

		return volumes;
	}

}
