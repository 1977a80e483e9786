package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.commons.TimeAxis;
import com.garverel.axialfinance.graphiques.commons.TimeAxisGridPainter;
import com.garverel.axialfinance.graphiques.commons.TimeScale;
import com.garverel.axialfinance.graphiques.indicators.BaseIndicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.scale.DataPoint;
import com.garverel.axialfinance.graphiques.scale.ScaleLine;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.apache.commons.configuration.Configuration;

/**
 * Surface de dessin du graphe : fond, grille des dates et des prix, puis le contenu propre a la
 * sous-classe. Le grade de redessin ({@link RedrawMode}) demande par redrawAll est consomme par le
 * dessin suivant.
 */
public abstract class ChartPainter extends JPanel {

	protected BaseChartPanel chartPanel;
	protected ChartPanel chart;
	/** Grille des periodicites quotidiennes et plus. */
	protected TimeAxisGridPainter dailyGrid;
	/** Grille des periodicites intraday. */
	protected TimeAxis intradayGrid;
	/** Echelle des graphes non basiques (PETF, Kagi, Renko, Line break). */
	protected TimeScale tickGrid;
	/** Mode d'echelle courant, voir ChartPanel.initialIndex / altIndex. */
	protected int chartIndex = ChartPanel.initialIndex;
	protected Logger logger = Logger.getLogger(getClass().getName());
	protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();

	/** Grade de redessin en attente. */
	private int pendingMode = RedrawMode.PARTIAL;
	/** Nombre de barres et valeurs de la derniere barre au dessin precedent. */
	private int paintedBars;
	private double[] paintedLastBar;
	/** La derniere barre a change depuis le dessin precedent : les indicateurs sont recalcules. */
	private boolean lastBarChanged;
	/** Largeur de la surface, hauteur du panneau des cours et plage des prix au dessin precedent. */
	private double[] paintedFit;

	protected ChartPainter() {
		setOpaque(true);
		setDoubleBuffered(true);
	}

	/**
	 * Demande un redessin au grade donne ; le grade le plus fort en attente l'emporte.
	 */
	public void redrawAll(int mode) {
		// A larger value means a stronger grade and wins. Because pendingMode starts at PARTIAL,
		// the first paint runs at least at that grade.
		pendingMode = Math.max(pendingMode, mode);
		repaint();
	}

	public void refreshGraphs(int mode) {
		redrawAll(mode);
	}

	public void setScaleMode(int mode) {
		chartIndex = mode;
		// NONE never raises the pending grade; this call only repaints.
		redrawAll(RedrawMode.NONE);
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		if (chart == null) {
			return;
		}
		// The grade is read and reset before drawing, so a request made during drawing waits for
		// the next paint. A failed draw still consumes the grade.
		int mode = pendingMode;
		pendingMode = RedrawMode.NONE;
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			drawMainPanel(g, mode);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "Erreur pendant le dessin du graphe", ex);
		} finally {
			g.dispose();
		}
	}

	/**
	 * Recale le modele sur la taille de la surface, dessine le fond et les grilles puis le contenu.
	 */
	protected void drawMainPanel(Graphics2D g, int mode) {
		// The size is compared before the model is updated to the new size.
		boolean resized = chart.getGraphWidth() != getWidth() || chart.getGraphHeight() != getHeight();
		chart.setGraphWidth(getWidth());
		chart.setGraphHeight(getHeight());
		// Des barres du flux sont arrivees apres la derniere barre affichee : la vue les suit.
		int bars = chart.getTicks().size();
		// The view follows new bars only if it ended at the last bar painted. Example: 100 bars
		// painted with last index 99, and 102 now, so the dates are updated. A view scrolled back
		// stays put, and the first paint never follows.
		if (paintedBars > 0 && bars > paintedBars && chart.getScale().getLastIndex() == paintedBars - 1) {
			chart.updateDates();
			chart.setDirty(true);
		}
		paintedBars = bars;
		Tick last = chart.getTicks().getTick(bars - 1);
		double[] lastBar = last == null ? null
				: new double[] { last.getOpen(), last.getHigh(), last.getLow(), last.getClose(), last.getVolume() };
		// All of open, high, low, close and volume are compared, so a streaming update to the
		// current bar makes needsRedraw recompute the indicators. With no bars, both arrays are
		// null and compare as equal.
		lastBarChanged = !Arrays.equals(lastBar, paintedLastBar);
		paintedLastBar = lastBar;
		// The scale is only updated after a resize, when the model is dirty, or for a grade other
		// than NONE.
		if (resized || chart.isDirty() || mode != RedrawMode.NONE) {
			chart.getScale().update();
			chart.setDirty(false);
		}
		chart.getRenderer().autoScale();
		// the ruler, painted before the chart, maps its prices on the price pane's size and range set just above
		double[] fit = { getWidth(), chart.getAvailableHeight(), chart.getRenderer().getMinValue(), chart.getRenderer().getMaxValue() };
		// The first paint always repaints the ruler, because paintedFit starts as null.
		if (!Arrays.equals(fit, paintedFit) && chartPanel.getRuler() != null)
			chartPanel.getRuler().repaint();
		paintedFit = fit;

		g.setColor(chart.getBackgroundColor());
		g.fillRect(0, 0, getWidth(), getHeight());
		drawTimeGrid(g);
		drawContent(g, mode);
		drawPaneSeparators(g);
	}

	/**
	 * Indicateurs des panneaux secondaires, chacun dans son panneau sous le graphe principal.
	 */
	protected void drawSecondaryPanes(Graphics2D g) {
		if (chart.getTicks().size() == 0) {
			return;
		}
		// Panes are counted from 1 and sit under the price pane; the indicator list is counted
		// from 0.
		for (int pane = 1; pane <= chart.getGraphCount(); pane++) {
			IndicatorWrapper indicator = chart.getPanes().getIndicatorAt(pane - 1);
			if (indicator != null && indicator.isVisible()) {
				// The indicator is locked while it draws, so drawing never overlaps other code
				// that holds the same lock.
				synchronized (indicator.getIndicator()) {
					indicator.drawFrom(chart, g, pane - 1);
				}
			}
		}
	}

	/**
	 * Dessine la grille verticale et les libelles des dates selon la periodicite et le type de
	 * graphe.
	 */
	protected void drawTimeGrid(Graphics2D g) {
		if (chart.getTicks().size() == 0) {
			return;
		}
		int bottom = chart.getAvailableHeight() - chart.getFontMargin();
		g.setFont(chart.getFont());
		try {
			ChartType type = chart.getPanes().getType();
			// Non-basic chart types use the tick scale, whatever the periodicity.
			if (type != null && ChartType.BASIC != type) {
				tickGrid.paintExtra(g, 0, bottom, type);
			} else if (chart.getPeriodicite().isIntraday()) {
				intradayGrid.paint(g, 0, bottom, true);
			} else {
				dailyGrid.paint(g, 0, bottom, true);
			}
		} catch (Exception ex) {
			// A failed date grid is skipped and logged at FINE level only; the rest of the chart
			// is still drawn.
			logger.log(Level.FINE, "Grille des dates non dessinee", ex);
		}
	}

	/**
	 * Separe les panneaux des indicateurs secondaires du panneau principal.
	 */
	protected void drawPaneSeparators(Graphics2D g) {
		g.setColor(chart.getBorderColor());
		for (int pane = 1; pane <= chart.getGraphCount(); pane++) {
			int top = chart.getPaneTop(pane);
			// Separators outside the surface are skipped.
			if (top > 0 && top < getHeight()) {
				g.drawLine(0, top, getWidth(), top);
			}
		}
	}

	/**
	 * Contenu propre a la surface : indicateurs, objets, curseur.
	 */
	protected abstract void drawContent(Graphics2D g, int mode);

	/**
	 * Indicateurs qui dessinent leurs propres barres ; aucun par defaut.
	 */
	protected List<IndicatorWrapper> filterIndicators(Collection<IndicatorWrapper> input) {
		return Collections.emptyList();
	}

	/**
	 * Lignes horizontales de la grille des prix, aux graduations de l'echelle courante.
	 */
	protected void drawHorizontalLines(Graphics2D g) {
		if (!chart.isShowBorder()) {
			return;
		}
		List<ScaleLine> lines;
		try {
			lines = chart.getRenderer().getVisibleTicks();
		} catch (Exception ex) {
			// If the scale cannot give its ticks, the price grid is silently left out.
			return;
		}
		if (lines == null) {
			return;
		}
		g.setColor(chart.getGridColor());
		// A dotted line: 1 pixel on, 3 pixels off.
		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
				new float[] { 1, 3 }, 0.0f));
		int bottom = chart.getAvailableHeight() - chart.getFontMargin();
		for (ScaleLine line : lines) {
			if (line instanceof DataPoint) {
				int y = (int) Math.round(chart.getRenderer().yOf(((DataPoint) line).getValue()));
				// Lines on the top edge or in the date strip at the bottom are not drawn.
				if (y > 0 && y < bottom) {
					g.drawLine(0, y, getWidth(), y);
				}
			}
		}
		// The stroke is reset because the same Graphics is used for later drawing.
		g.setStroke(new BasicStroke());
	}

	/**
	 * Un indicateur est a recalculer quand ses valeurs ne couvrent plus les barres du graphe, ou
	 * que la derniere barre a change.
	 */
	protected boolean needsRedraw(BaseIndicator indicator, ChartPanel chart) {
		List<?> values = indicator.getValues();
		// lastBarChanged is set once per paint, so when it is true, every indicator checked in
		// that paint is recomputed.
		return values == null || values.size() != chart.getTicks().size() || lastBarChanged;
	}

	/** Message centre quand le stock n'a aucun cours. */
	protected void drawNoQuotes(Graphics2D g) {
		drawCentered(g, Messages.getLocalizedString("lib.no.quotes"), getHeight() / 2);
	}

	/** Mention des donnees en bas a droite de la zone des prix. */
	protected void drawCopyright(Graphics2D g) {
		drawRightAligned(g, Messages.getLocalizedString("lib.copyright.data"),
				chart.getAvailableHeight() - chart.getFontMargin() - 4);
	}

	/** Avertissement des cours differes, hors temps reel. */
	protected void drawDelayedNotice(Graphics2D g) {
		if (chart.getPeriodicite().isIntraday()) {
			drawRightAligned(g, Messages.getLocalizedString("lib.delayed.quotes"),
					chart.getAvailableHeight() - chart.getFontMargin() - 4);
		}
	}

	/** Pied du graphe : nom du stock et periodicite. */
	protected void drawFooter(Graphics2D g) {
		if (chart.getStock() == null || chart.getStock().getName() == null) {
			return;
		}
		String text = chart.getStock().getName() + " - " + chart.getPeriodicite().getLabel();
		// For commodities, the mnemonic goes in front of the name.
		if (PlatformInfo.isCommodities() && chart.getStock().getMnemo() != null) {
			text = chart.getStock().getMnemo() + " - " + text;
		}
		g.setFont(chart.getFont());
		g.setColor(chart.getTextColor());
		g.drawString(text, 4, chart.getAvailableHeight() - chart.getFontMargin() - 4);
	}

	private void drawCentered(Graphics2D g, String text, int y) {
		if (text == null || text.isEmpty()) {
			return;
		}
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(chart.getFont());
		g.setColor(chart.getTextColor());
		TextLayout layout = new TextLayout(text, g.getFont(), g.getFontRenderContext());
		// The measured text bounds centre the text horizontally; y is the baseline.
		layout.draw(g, (float) ((getWidth() - layout.getBounds().getWidth()) / 2), y);
	}

	private void drawRightAligned(Graphics2D g, String text, int y) {
		if (text == null || text.isEmpty()) {
			return;
		}
		g.setFont(chart.getFont());
		g.setColor(chart.getTextColor());
		TextLayout layout = new TextLayout(text, g.getFont(), g.getFontRenderContext());
		// The text ends 4 pixels from the right edge.
		layout.draw(g, (float) (getWidth() - layout.getBounds().getWidth() - 4), y);
	}
}
