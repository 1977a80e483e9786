/*
 * Marks the last close with an arrow just right of the last bar and writes its change against a
 * reference price next to it, in the alert or adaptive color by sign. The reference depends on a
 * mode: the previous close, the period reference from the ticks, or the first point of the chart's
 * linked object. A linked object always forces the point mode. draw stores the mode in a field,
 * which modeLabel reads later for the one-letter tag in the arrow. The marker appears only when
 * the visible bar count equals ChartPanel.initialIndex or ChartPanel.altIndex and the arrow
 * setting is on.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.PriceUtils;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.commons.Tick;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.streaming.RecapRepository;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;

import org.apache.commons.configuration.Configuration;

public class VariationMarker extends IndicatorBase
{
	/**
	 * Set on every draw before any use, either from the setting or from the presence of a linked
	 * object.
	 */
	private int variationMode;
	private Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();

	public static final int BY_PREVIOUS_CLOSE = 0;
	public static final int BY_OPEN = 1;
	public static final int BY_POINT = 2;

	@Override
	public void draw(Graphics2D g, int x, int y, int w, int h)
	{
		int visibleBars = chart.getVisibleBars();
		boolean showVariation = visibleBars == ChartPanel.initialIndex || visibleBars == ChartPanel.altIndex;
		if (showVariation && chart.getBooleanSetting("show.arrow.var", true))
		{
			int numberOfTicks = chart.getTicks().size();
			// At least two ticks are needed before any marker is drawn.
			if (numberOfTicks < 2) return;
			// The arrow starts past the last bar by half its size plus 4 pixels. With a bar
			// spacing of 15, arrowSize is 10, so xpos is the bar position plus 9.
			int xpos = chart.getScale().getBarPosition(numberOfTicks - 1) + arrowSize()/2 + 4;
			Tick lastTick = chart.getTicks().get(numberOfTicks - 1);
			
			if(chart.getLinkedObject() == null)
			{
				// When the preference key is missing, String.valueOf turns the null property into
				// "null", which parseModeFlag reads as the previous-close mode.
				variationMode = parseModeFlag(chart.getStringSetting("var.intra.veille", String.valueOf(configuration.getProperty("var.intra.veille"))));
			}
			else
			{
				variationMode = BY_POINT;
			}
 

			double variation = 0.0;
			double refClose = 0.0;
			boolean hasRefClose = true;

			// An integer mode other than 0, 1 or 2 matches no branch. It leaves the change and the
			// reference at zero, and the tag becomes "?".
			if (variationMode == BY_PREVIOUS_CLOSE)
			{
				double previousClose;
				// Daily charts take the reference from the ticks, passing the chart's dividend
				// flag; other periodicities use the recap's previous close.
				if (chart.getPeriodicite() == Periodicite.DAILY)
				{
					previousClose = chart.getTicks().getReference(chart.getPeriodicite(),
							chart.hasDividends());
				}
				else
				{
					previousClose = RecapRepository.getInstance().getRecap(chart.getStock()).getPreviousClose();
				}
				refClose = previousClose;
				variation = lastTick.getClose() - previousClose;
				// A zero previous close hides the text, but the arrow is still drawn.
				if (previousClose == 0.0) {
					hasRefClose = false;
				}
			}
			else if (variationMode == BY_OPEN)
			{
				refClose = chart.getTicks().getReference(chart.getPeriodicite());
				variation = lastTick.getClose() - chart.getTicks().getReference(chart.getPeriodicite());
			}
			else if (variationMode == BY_POINT)
			{
				ObjetGraphique obj = chart.getLinkedObject();

				// Without a linked object or its points, the reference is the last close itself,
				// which gives zero change.
				if (obj != null && !obj.getPoints().isEmpty())
				{
					refClose = obj.getPoints().get(0).getYValue();
					variation = lastTick.getClose() - obj.getPoints().get(0).getYValue();
				}
				else
				{
					refClose = lastTick.getClose();
					variation = 0.0;
				}
			}

			Color varColor = chart.getTextColor();
			if (variation < 0)
				varColor = GraphColorPalette.getAlertColor();
			else if (variation > 0) varColor = GraphColorPalette.getAdaptiveColor();

			g.setColor(varColor);
			g.setFont(FontFactory.getMarkerFont());
			int ypos = (int) Math.round(chart.getRenderer().toPixel(lastTick.getClose()));

			// marqueur de variation
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// A left-pointing triangle whose tip sits 2 pixels before xpos, plus an 8 by 4 tail,
			// drawn at 0.7 opacity.
			GeneralPath gp = new GeneralPath();
			gp.moveTo(xpos - 2, ypos);
			gp.lineTo(xpos + 8, ypos + 6);
			gp.lineTo(xpos + 8, ypos - 6);
			gp.closePath();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
			g.fill(gp);
			g.fillRect(xpos + 8, ypos - 2, 8, 4);
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

			// texte marqueur de variation
			if (!PlatformInfo.isPlatform())
			{
				// Outside the platform, a white 7-point letter from modeLabel is written over the
				// arrow.
				g.setFont(new Font("Dialog", Font.PLAIN, 7));
				g.setColor(Color.WHITE);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());

				g.drawString(modeLabel(), xpos + 3, ypos + 2);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			}

			if (hasRefClose)
			{
				// variation
				g.setColor(varColor);
				g.setFont(chart.getFont());
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());

				String varStr = formatVariation(lastTick.getClose(), refClose);

				TextLayout tl = new TextLayout(varStr, g.getFont(), g.getFontRenderContext());

				// The text normally starts 17 pixels right of xpos and is vertically centered on
				// the close.
				float textX = xpos + 15 + 2;
				float textY = (float) (ypos + tl.getBounds().getHeight()/2.0);
				// If the text would run past the graph width minus the saved spacing, it moves
				// above the arrow to ypos - 8. When ypos < 25 it goes 16 pixels below instead so
				// it stays inside the top; ypos 20 gives textY 36.
				if (xpos >= chart.getGraphWidth() - chart.getSavedSpacing() - tl.getBounds().getWidth() + 17)
				{
					// dessin en dessus
					textX = xpos;
					textY = ypos - 8;
					if (ypos < 25)
					{
						textY += 24;
					}
				}
				g.drawString(varStr, textX, textY);

				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
						RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
			}
		}
	}

	@Override
	public void drawOverlay(Graphics2D g, int x, int y, int w, int h, int margin)
	{
	}

	private int parseModeFlag(String value)
	{
		// "true" or "null" selects the previous close and "false" the open. Any other text is read
		// as a mode number, falling back to the previous close when it is not numeric.
		if ("true".equals(value) || "null".equals(value)) return BY_PREVIOUS_CLOSE;
		if ("false".equals(value)) return BY_OPEN;
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException nfe)
		{
			return BY_PREVIOUS_CLOSE;
		}
	}

	private String modeLabel()
	{
		if (variationMode == BY_PREVIOUS_CLOSE)
			return "V";
		else if (variationMode == BY_OPEN)
			return "O";
		else if (variationMode == BY_POINT) return "P";
		return "?";
	}

	private String formatVariation(double value, double refValue)
	{
		// The chart's var.last.unit setting wins; otherwise the stored preference applies, and
		// true if that is also missing.
		boolean lastUnits = chart.getBooleanSetting("var.last.unit", configuration.getBoolean("var.last.unit", true));
		return PriceUtils.formatChange(chart.getStock(), refValue, value, lastUnits);
	}

	/**
	 * Taille de la fleche qui depend de l'espacement courant.
	 */
	private int arrowSize()
	{
		// Maps bar spacing to an arrow size: above 30 gives 18, above 20 gives 14, and so on down
		// to 2 at a spacing of 4 or less. A spacing of 10 gives 8.
		int s = 2;
		double bw = chart.getScale().getBarSpacing();
		if (bw > 30)
			s = 18;
		else if (bw > 20)
			s = 14;
		else if (bw > 12)
			s = 10;
		else if (bw > 8)
			s = 8;
		else if (bw > 6)
			s = 6;
		else if (bw > 4) s = 4;
		return s;
	}
}
