/*
 * StockMapper paints a chart's user drawings, the stock's stored support and resistance levels and
 * cross-chart period markers onto a Graphics2D, reading scale, sizes, settings and panes from a
 * ChartPanel. paintGraphiques is the entry point. It clips to the price area and sends each
 * main-chart object, by its integer type, to a painter class through paintGraphique. When the
 * "dbd" setting is on it then paints the stored data from StockDbCache, and it finishes with the
 * indicator-band objects of each pane through paintIndicatorGraphique. paintSelection draws
 * handles afterwards and, for type 51, reads pixel positions recorded during painting
 * (paintPriceRange records them), so painting must come first; subclasses add chart-type specific
 * drawing through the empty hooks.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.Analysis;
import com.garverel.axialfinance.commons.ChartEntry;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.StockDbCache;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.graphiques.drawing.AlertLinePainter;
import com.garverel.axialfinance.graphiques.drawing.AndrewsPitchfork;
import com.garverel.axialfinance.graphiques.drawing.AndrewsPitchfork2;
import com.garverel.axialfinance.graphiques.drawing.ArrowDrawer;
import com.garverel.axialfinance.graphiques.drawing.Ellipse;
import com.garverel.axialfinance.graphiques.drawing.FibonacciDrawer;
import com.garverel.axialfinance.graphiques.drawing.GridBoxDrawing;
import com.garverel.axialfinance.graphiques.drawing.GridRectangle;
import com.garverel.axialfinance.graphiques.drawing.HorizontalLine;
import com.garverel.axialfinance.graphiques.drawing.LabelDrawing;
import com.garverel.axialfinance.graphiques.drawing.ParallelChannel;
import com.garverel.axialfinance.graphiques.drawing.PolylineDrawer;
import com.garverel.axialfinance.graphiques.drawing.PolylinePainter;
import com.garverel.axialfinance.graphiques.drawing.PolylineRenderer;
import com.garverel.axialfinance.graphiques.drawing.RayLine;
import com.garverel.axialfinance.graphiques.drawing.RectangleDrawing;
import com.garverel.axialfinance.graphiques.drawing.RulerPainter;
import com.garverel.axialfinance.graphiques.drawing.TickDeviation;
import com.garverel.axialfinance.graphiques.drawing.TrendLineDrawer;
import com.garverel.axialfinance.graphiques.drawing.TrendSegment;
import com.garverel.axialfinance.graphiques.drawing.TrianglePainter;
import com.garverel.axialfinance.graphiques.drawing.ValueDrawing;
import com.garverel.axialfinance.graphiques.drawing.VerticalLineDrawing;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Paints graphics objects (drawings, supports, period/price boundaries) onto
 * the chart surface. Subclasses implement chart-type specific rendering.
 */
public abstract class StockMapper {

    /**
     * Named after the concrete subclass at construction, so log records show which mapper produced
     * them.
     */
    protected Logger logger;
    /**
     * Chart whose scale, dimensions, settings, panes and periodicity nearly every method here
     * reads; paintPeriodBoundary is the exception and takes both of its charts as parameters
     * instead.
     */
    protected ChartPanel chartContext;
    /**
     * Source of the drawing list that paintGraphiques iterates; it is read nowhere else in this
     * class.
     */
    protected BaseChartPanel graphiqueSource;
    /**
     * Set through setOffset; paintGraphiques and paintSelection each take an offset parameter that
     * shadows this field inside them.
     */
    protected int offset;

    public StockMapper() {
        this.logger = Logger.getLogger(this.getClass().getName());
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Paints all drawings and main/indicator graphics.
     *
     * @param graphics      the graphics context
     * @param isMagnetic    when true, Fibonacci drawings are skipped
     */
    public void paintGraphiques(Graphics2D graphics, int startX, int offset, boolean isMagnetic) {
        // The list comes back raw and is cast to ObjetGraphique in each loop below.
        List graphiques = this.graphiqueSource.getObjects();
        // Painting goes on with a null or empty list when the "dbd" setting is on, so stored
        // supports still appear; it stops early only when both are absent.
        if (!this.hasGraphiques(graphiques)) {
            return;
        }

        // Save the full clip, then restrict to the graph area
        Shape fullClip = graphics.getClip();
        // The clip covers only the price area: with availableHeight 400 and fontMargin 15 it is
        // 384 pixels tall, which keeps drawings out of the bottom font margin and the indicator
        // panes below it.
        Rectangle graphClip = new Rectangle(
                0, 0,
                this.chartContext.getGraphWidth(),
                this.chartContext.getAvailableHeight() - 1 - this.chartContext.getFontMargin());
        graphics.setClip(graphClip);

        // The list can still be null or empty here when only the "dbd" setting let painting
        // continue.
        if (graphiques != null && !graphiques.isEmpty()) {
            for (ObjetGraphique g : (List<ObjetGraphique>) graphiques) {
                // Type 12 objects are painted whatever their main-chart flags say, under the full
                // clip, and graphClip is put back at once so the next object is again limited to
                // the price area.
                if (g.getType() == 12) {
                    // Vertical lines may span the indicator band: use the full clip
                    graphics.setClip(fullClip);
                    this.paintGraphique(graphics, g, isMagnetic);
                    graphics.setClip(graphClip);
                } else if (g.isMainBasic() || g.isMainNoBasic()) {
                    this.paintGraphique(graphics, g, isMagnetic);
                }
            }
        }

        // Paint supports and stored graphics
        if (this.chartContext.getBooleanSetting("dbd")) {
            // Stored levels and graphics are painted under the price-area clip and after the user
            // drawings, so they lie on top of them.
            this.paintSupportsAndGraphiques(graphics);
        }

        // Paint indicator graphics
        graphics.setClip(fullClip);
        if (graphiques != null && !graphiques.isEmpty() && this.chartContext.getPanes().hasIndicators()) {
            // Walks getGraphCount pane positions and skips those without an indicator; every
            // object is offered to every indicator, and paintIndicatorGraphique keeps only those
            // whose code matches.
            for (int i = 0; i < this.chartContext.getGraphCount(); ++i) {
                IndicatorWrapper ind = this.chartContext.getPanes().indicatorAt(i);
                if (ind == null) {
                    continue;
                }
                String code = ind.getCode();
                for (ObjetGraphique g : (List<ObjetGraphique>) graphiques) {
                    // Passes the zero-based position i; the band painters then receive i + 1 as
                    // their pane number.
                    this.paintIndicatorGraphique(graphics, g, ind, i, code);
                }
            }
        }

        // Leaves a default one-pixel stroke, since the painters called above may change it.
        graphics.setStroke(new BasicStroke());
    }

    private boolean hasGraphiques(List<ObjetGraphique> graphiques) {
        // True when there is at least one drawing or the "dbd" setting is on; a null list counts
        // as empty.
        return (graphiques != null && !graphiques.isEmpty()) || this.chartContext.getBooleanSetting("dbd");
    }

    /**
     * Paints a main-chart graphics object.
     *
     * @param graphics        the graphics context
     * @param graphique       the graphics object
     * @param isMagnetic      when true, Fibonacci drawings are skipped
     */
    protected void paintGraphique(Graphics2D graphics, ObjetGraphique graphique, boolean isMagnetic) {
        // An object must pass isHorizon for the current label step and isVisibleOnChart before
        // anything is drawn; objects with no points are dropped next.
        if (graphique.isHorizon(this.chartContext.getLabelStep())
                && this.isVisibleOnChart(graphique)) {
            if (graphique.getPoints().isEmpty()) {
                return;
            }
            // Do not display drawings incompatible with PT
            if (!this.isCompatiblePeriodicite(graphique, this.chartContext.getPeriodicite())) {
                // On a tick-by-tick periodicity this leaves only types 13 and 33, per
                // isCompatiblePeriodicite.
                return;
            }
            // Dispatch on the type code. A new painter is built for each call with the graphics,
            // the object and the chart, and codes with no case draw nothing.
            switch (graphique.getType()) {
                case 13:
                case 33:
                    new AlertLinePainter(graphics, graphique, this.chartContext).draw();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 172: {
                    // Types 1 to 8 and 172 all share PolylineDrawer on the main chart.
                    new PolylineDrawer(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 30: {
                    new RulerPainter(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 41: {
                    // Type 41 goes through paintOutline, which resets the stroke and draws a
                    // LabelDrawing outline.
                    this.paintOutline(graphics, graphique, this.chartContext);
                    break;
                }
                case 60: {
                    new GridRectangle(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 61: {
                    new GridBoxDrawing(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 70: {
                    new TickDeviation(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 71: {
                    new ValueDrawing(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 11:
                case 19: {
                    new ParallelChannel(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 12: {
                    new VerticalLineDrawing(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 14: {
                    new RayLine(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 15: {
                    new TrendSegment(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 16: {
                    new Ellipse(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 17: {
                    new AndrewsPitchfork(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 171: {
                    new AndrewsPitchfork2(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 18: {
                    new RectangleDrawing(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 20: {
                    new TrianglePainter(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29: {
                    // Fibonacci types 21 to 29 are skipped while isMagnetic is true; every other
                    // type is painted whatever the flag.
                    if (!isMagnetic) {
                        new FibonacciDrawer(graphics, graphique, this.chartContext).draw();
                    }
                    break;
                }
                case 51: {
                    // Type 51 goes to a hook that does nothing in this class, so only a subclass
                    // override can make it appear here.
                    this.paintPlaceholder(graphics, graphique);
                    break;
                }
            }
        }
    }

    /**
     * Whether the graphics object is visible on the main chart.
     */
    private boolean isVisibleOnChart(ObjetGraphique graphique) {
        // Visible when the object's indicator code equals the name of the main pane's type, when
        // it is type 13, or when its real-time alert value is zero or more.
        return this.chartContext.getPanes().getMainPane().getMainType().name().equals(graphique.getCodeIndic())
                || graphique.getType() == 13
                || graphique.getAlertRealTime() >= 0; // Real-time alerts
    }

    /**
     * Paints an indicator-band graphics object.
     *
     * @param graphics        the graphics context
     * @param graphique       the graphics object
     * @param indicator       the indicator in the band
     * @param insetIndex      index of that indicator
     * @param codeIndic       indicator code
     */
    protected void paintIndicatorGraphique(Graphics2D graphics, ObjetGraphique graphique, IndicatorWrapper indicator, int insetIndex, String codeIndic) {
        // Only objects whose indicator code equals this band's code pass, and then the same
        // empty-points and periodicity checks as in paintGraphique apply.
        if (graphique.isHorizon(this.chartContext.getLabelStep())
                && codeIndic.equals(graphique.getCodeIndic())) {
            if (graphique.getPoints().isEmpty()) {
                return;
            }
            // Do not display drawings incompatible with PT
            if (!this.isCompatiblePeriodicite(graphique, this.chartContext.getPeriodicite())) {
                return;
            }
            // Band painters get insetIndex + 1 as the pane number. Types other than 13, 1 to 8,
            // 172, 11, 41, 12 and 15 are not drawn in a band, and type 11 uses PolylinePainter
            // here instead of ParallelChannel.
            switch (graphique.getType()) {
                case 13:
                    HorizontalLine.drawHorizontal(graphics, graphique, this.chartContext, insetIndex + 1);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 172: {
                    // The polyline types are the only ones that also receive the IndicatorWrapper
                    // itself.
                    PolylineRenderer.drawSegments(indicator, graphics, graphique, this.chartContext, insetIndex + 1);
                    break;
                }
                case 11: {
                    PolylinePainter.drawPolyline(graphics, graphique, this.chartContext, insetIndex + 1);
                    break;
                }
                case 41: {
                    IndicatorOverlayPainter.drawPrimaryLine(graphics, graphique, this.chartContext, insetIndex + 1);
                    break;
                }
                case 12: {
                    // Type 12 uses the same VerticalLineDrawing as the main chart and takes no
                    // pane number.
                    new VerticalLineDrawing(graphics, graphique, this.chartContext).draw();
                    break;
                }
                case 15: {
                    TrendLineDrawer.drawTrendLine(graphics, graphique, this.chartContext, insetIndex + 1);
                }
            }
        }
    }

    protected boolean isCompatiblePeriodicite(ObjetGraphique graphique, Periodicite pt) {
        // Types 13 and 33 are allowed on every periodicity; all other types are allowed only when
        // the periodicity is not tick-by-tick.
        return graphique.getType() == 13 || graphique.getType() == 33 || !pt.isTickByTick();
    }

    /**
     * Draws selection handles on a graphics object.
     *
     * @param graphique  the graphics object
     * @param cursorX    x position used for locked horizontal lines
     * @param offset     y position used for locked vertical lines
     */
    public void paintSelection(Graphics2D graphics, ObjetGraphique graphique, int cursorX, int offset) {
        // Resets the stroke so handles are one pixel wide, whatever the last painter left set.
        graphics.setStroke(new BasicStroke());
        // Type 41 gets a frame around the whole object instead of point handles: a dashed frame on
        // the main chart, or the overlay's secondary line in a band.
        if (graphique.getType() == 41) {
            if (graphique.isMain()) {
                this.paintFilled(graphics, graphique);
            } else {
                int insetIndex = this.chartContext.getPanes().indexOfIndicator(graphique.getCodeIndic());
                // The index from indexOfIndicator is one more than the indicatorAt position, the
                // same +1 shift paintIndicatorGraphique applies; when no indicator is found,
                // nothing is drawn.
                IndicatorWrapper indicator = this.chartContext.getPanes().indicatorAt(insetIndex - 1);
                if (indicator != null) {
                    IndicatorOverlayPainter.drawSecondaryLine(graphics, graphique, this.chartContext, insetIndex);
                }
            }
        } else if (graphique.isTypeNiveau()) {
            // Level drawings get no selection handles
        } else {
            if (graphique.isMain()) {
                // Handle selected nodes in the main chart
                List<PointObjet> points = graphique.getPoints();
                for (int k = 0; k < points.size(); k++) {
                    PointObjet markerPoint = points.get(k);
                    // Computed for every point, but used only to decide whether an unlocked
                    // point's square is dashed.
                    boolean drawDashed = this.isPointSelectedWithNeighbour(k, points);
                    if (markerPoint.isSelected()) {
                        int x = 0;
                        int yPixel = 0;
                        // Types 12, 13 and 33 keep x and yPixel at 0 here and get a position only
                        // in the locked branch below.
                        switch (graphique.getType()) {
                            case 12:
                            case 13:
                            case 33:
                                break;
                            case 51: {
                                // Positions stored when the object was painted
                                List<Point> textPoints = this.chartContext.getObjectPoints().get(graphique);
                                Point stepPoint = textPoints.get(k);
                                x = (int) stepPoint.getX();
                                yPixel = (int) stepPoint.getY();
                                break;
                            }
                            default: {
                                // Other types map the point's date through PointMapper and its
                                // value through the chart renderer.
                                x = PointMapper.pixelXOf(this.chartContext, markerPoint, graphique.getPeriodicite());
                                yPixel = (int) Math.round(this.chartContext.getRenderer().valueToY(markerPoint.getYValue()));
                            }
                        }
                        // Locked objects get a dot: types 13 and 33 at the given cursor x and the
                        // point's level, type 12 at the point's x and the given offset, and other
                        // types at the position computed above.
                        if (graphique.isLocked()) {
                            if (graphique.getType() == 13 || graphique.getType() == 33) {
                                x = cursorX;
                                yPixel = (int) Math.round(this.chartContext.getRenderer().valueToY(markerPoint.getYValue()));
                            } else if (graphique.getType() == 12) {
                                x = PointMapper.pixelXOf(this.chartContext, markerPoint, graphique.getPeriodicite());
                                yPixel = offset;
                            }
                            IndicatorOverlayPainter.drawDot(graphics, x, yPixel);
                        } else if (x != 0 && yPixel != 0) {
                            Color c = graphique.getStyle().getColorMono();
                            IndicatorOverlayPainter.drawSquare(graphics, x, yPixel, c, drawDashed);
                        }
                    }
                }
            } else {
                // Points belonging to an indicator
                int insetIndex = this.chartContext.getPanes().indexOfIndicator(graphique.getCodeIndic());
                // The indicator found at that pane must also carry the object's code before any
                // marker is drawn.
                IndicatorWrapper indicator = this.chartContext.getPanes().indicatorAt(insetIndex - 1);
                if (indicator != null && indicator.getCode().equals(graphique.getCodeIndic())) {
                    List<PointObjet> points = graphique.getPoints();
                    for (int k = 0; k < points.size(); k++) {
                        PointObjet markerPoint = points.get(k);
                        boolean hasNeighbour = this.isPointSelectedWithNeighbour(k, points);
                        if (markerPoint.isSelected()) {
                            IndicatorOverlayPainter.drawPointMarker(this.chartContext, graphics, graphique, markerPoint, insetIndex, hasNeighbour);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when point k is selected and at least one list neighbour is selected too. For
     * selections [true, true, false] it gives true for k = 0 and k = 1 and false for k = 2; a
     * one-point list always gives false because no branch applies.
     */
    private boolean isPointSelectedWithNeighbour(int k, List<PointObjet> points) {
        boolean drawDashed = false;
        PointObjet markerPoint = points.get(k);
        if (k == 0 && points.size() >= 2) {
            drawDashed = markerPoint.isSelected() && points.get(1).isSelected();
        } else if (k > 0 && k < points.size() - 1) {
            drawDashed = (markerPoint.isSelected() && points.get(k + 1).isSelected()) || (markerPoint.isSelected() && points.get(k - 1).isSelected());
        } else if (k > 0 && k == points.size() - 1) {
            drawDashed = markerPoint.isSelected() && points.get(k - 1).isSelected();
        }
        return drawDashed;
    }

    /**
     * Draws the label or the title of a graphics object.
     *
     * @param graphics        graphics context
     * @param pixelX          horizontal position
     * @param pixelY          vertical position
     * @param graphique       the current graphics object
     */
	public void drawLabel(Graphics2D graphics, int pixelX, int pixelY, ObjetGraphique graphique) {
        // Text anti-aliasing follows the window-wide hint and is switched off at the end, not
        // restored to its earlier value.
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
        if (graphique.getType() == 41) {
            graphics.setColor(graphique.getStyle().getColorMono());
            // Type 41 draws its own label in its own color and font family and style, using the
            // style thickness cast to int as point size, so a thickness of 12.7 gives a 12-point
            // font.
            graphics.setFont(new Font(
                    graphique.getFontFamily(),
                    graphique.getFontStyle(),
                    (int) graphique.getStyle().getThickness()));
            graphics.drawString(graphique.getLibelle(), pixelX, pixelY);
        } else {
            // Other types draw the generic title for their type code in the chart's text color and
            // font, 5 pixels to the right of the position.
            graphics.setColor(this.chartContext.getTextColor());
            graphics.setFont(this.chartContext.getFont());
            graphics.drawString(ObjetGraphique.getTitre(graphique.getType()), pixelX + 5, pixelY);
        }
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
	public void paintExtras(Graphics2D graphics, Map<Integer, ChartEntry> margins) {
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
	public void paintText(Graphics2D graphics, String text) {
    }

    public void drawPointMarker(Graphics2D graphics, Point point) {
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
        graphics.setColor(GraphColorPalette.getContrastColorFor(this.chartContext));
        // The 10 by 10 box starts 4 pixels left of and 5 above the point, so the half-transparent
        // disc is centred one pixel to the right of the point.
        Rectangle2D.Double p = new Rectangle2D.Double(point.getX() - 4, point.getY() - 5, 10.0, 10.0);
        graphics.fill(new Arc2D.Double(p, 0, 360, Arc2D.OPEN));
        // Composite and anti-aliasing are reset to opaque and off, not to whatever was set before
        // the call.
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * Paints a label object.
     *
     * @param graphics   the graphics context
     * @param graphique  the graphics object
     * @param context    the chart
     */
    private void paintOutline(Graphics2D graphics, ObjetGraphique graphique, ChartPanel context) {
        // Resets the stroke so the outline does not take the thickness left by an earlier painter.
        graphics.setStroke(new BasicStroke());
        LabelDrawing painter = new LabelDrawing(graphics, graphique, context);
        painter.drawOutline();
        // The painter is released right after its single drawing call; paintFilled follows the
        // same pattern.
        painter.release();
    }

    /**
     * Paints the dashed frame.
     *
     * @param graphics   the graphics context
     * @param graphique  the graphics object
     */
    private void paintFilled(Graphics2D graphics, ObjetGraphique graphique) {
        LabelDrawing painter = new LabelDrawing(graphics, graphique, this.chartContext);
        painter.drawDashedFrame();
        painter.release();
    }

    /**
     * Hook for subclasses; does nothing by default.
     *
     * @param g          the graphics context
     * @param graphique  the graphics object
     */
    protected void paintPlaceholder(Graphics2D g, ObjetGraphique graphique) {
    }

    /**
     * Paints the current supports and the stored graphics of the stock.
     *
     * @return always <code>true</code>
     */
    private boolean paintSupportsAndGraphiques(Graphics2D graphics) {
        // Looks up the chart stock's analysis in the shared cache; when none exists, this method
        // paints nothing at all.
        Analysis fin = StockDbCache.getInstance().getStockDb(this.chartContext.getStock());
        if (fin != null) {
            // Supports are painted on every chart type; the stored graphics below appear only on
            // the BASIC type and only when they have points.
            for (ResSup supp : fin.getSupports()) {
                this.paintSupportLevel(graphics, supp);
            }
            for (ObjetGraphique graphique : fin.getGraphics()) {
                // Only on the basic chart type
                if (ChartType.BASIC != this.chartContext.getPanes().getChartType() || graphique.getPoints().isEmpty()) {
                    continue;
                }
                // Unlike paintGraphique, no horizon, visibility or periodicity check is made here,
                // and Fibonacci types are painted even in magnetic mode.
                switch (graphique.getType()) {
                    case 51: {
                        // The price range is painted only on a daily periodicity; painting it also
                        // records the arrow's pixel points for paintSelection.
                        if (this.chartContext.getPeriodicite().isDaily()) {
                            this.paintPriceRange(graphics, fin, graphique);
                        }
                        break;
                    }
                    case 41: {
                        this.paintOutline(graphics, graphique, this.chartContext);
                        break;
                    }
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 172: {
                        new PolylineDrawer(graphics, graphique, this.chartContext).draw();
                        break;
                    }
                    case 16: {
                        new Ellipse(graphics, graphique, this.chartContext).draw();
                        break;
                    }
                    case 11:  {
                        // Type 11 uses drawChannel(true) here rather than the draw() call used for
                        // main-chart drawings.
                        new ParallelChannel(graphics, graphique, this.chartContext).drawChannel(true);
                        break;
                    }
                    case 18: {
                        new RectangleDrawing(graphics, graphique, this.chartContext).draw();
                        break;
                    }
                    case 12: {
                        VerticalLineDrawing tmpLine = new VerticalLineDrawing(graphics, graphique, this.chartContext);
                        tmpLine.draw();
                        break;
                    }
                    case 13:  {
                        new AlertLinePainter(graphics, graphique, this.chartContext).draw();
                        break;
                    }
                    case 14:  {
                        new RayLine(graphics, graphique, this.chartContext).draw();
                        break;
                    }
                    case 15: {
                        new TrendSegment(graphics, graphique, this.chartContext).draw();
                        break;
                    }
                    case 17: {
                        new AndrewsPitchfork(graphics, graphique, this.chartContext).draw();
                        break;
                    }
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29: {
                        new FibonacciDrawer(graphics, graphique, this.chartContext).draw();
                        break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Paints the support and resistance level.
     *
     * @param graphics  the graphics context
     * @param supp      the level
     */
    private void paintSupportLevel(Graphics2D graphics, ResSup supp) {
        // Levels at zero or below draw nothing.
        if (supp.getValue() > 0.0) {
            double scaleY = this.chartContext.getRenderer().valueToY(supp.getValue());
            int pixelY = (int) Math.round(scaleY);
            int margin = 4;
            // The line runs from the level's start x, given by ResSup.getX0, to the last pixel
            // column of the graph.
            int pixelX = ResSup.getX0(this.chartContext, supp);
            int graphHw = this.chartContext.getGraphWidth() - 1;
            // Uses the warning color by default and the primary color for supports; important
            // levels use a 2-pixel stroke instead of 1.
            graphics.setColor(GraphColorPalette.getWarningColor());
            if (supp.isSupport()) {
                graphics.setColor(GraphColorPalette.getPrimaryColor());
            }
            float thickness = 1.0f;
            if (supp.isImportant()) {
                thickness = 2.0f;
            }
            graphics.setStroke(new BasicStroke(thickness));
            graphics.draw(new Line2D.Double(pixelX, pixelY, graphHw, pixelY));
            // Goes back to the default stroke before the label is drawn.
            graphics.setStroke(new BasicStroke());
            // Support level label
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
            NumberFormat format = PriceFormats.getPercentOneDecimal();
            // Measures the value text with the font that is current at this point.
            TextLayout blip = new TextLayout(format.format(supp.getValue()), graphics.getFont(), graphics.getFontRenderContext());
            // The box top sits text height plus the 4-pixel margin above the line and its height
            // is text height plus margin, so its bottom edge rests on the line: with pixelY 200
            // and 10-pixel text it spans 186 to 200.
            double boxBaseline = (double) pixelY - (int) blip.getBounds().getHeight() - (double) margin;
            // Filled label background in the level color
            Rectangle2D.Double label = new Rectangle2D.Double(
                    pixelX, boxBaseline,
                    (int) blip.getBounds().getWidth() + margin,
                    (int) blip.getBounds().getHeight() + margin);
            graphics.fill(label);
            // Value in white over the background
            graphics.setFont(FontFactory.getLabelFont());
            graphics.setColor(Color.WHITE);
            // Draws the value in white, 2 pixels in from the box's left edge and 2 pixels above
            // the line.
            blip.draw(graphics, pixelX + 2, (float) ((double) pixelY - 2.0));
            graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }
    }

    /**
     * Paints the price ranges on the right side.
     *
     * @param graphics  the graphics context
     * @param fin       the financial data
     * @param graphique the graphics object
     */
    private void paintPriceRange(Graphics2D graphics, Analysis fin, ObjetGraphique graphique) {
        List<PointObjet> points = graphique.getPoints();
        // Needs two points: the first two give the range's start and end levels, and any further
        // points are ignored.
        if (points.size() < 2) {
            return;
        }
        PointObjet p1 = points.get(0);
        PointObjet p2 = points.get(1);
        PointMapper.pixelXOf(this.chartContext, p1, graphique.getPeriodicite());
        PointMapper.pixelXOf(this.chartContext, p2, graphique.getPeriodicite());
        int py1 = (int) Math.round(this.chartContext.getRenderer().valueToY(p1.getYValue()));
        int py2 = (int) Math.round(this.chartContext.getRenderer().valueToY(p2.getYValue()));
        // The arrow sits at a fixed place near the right edge, not at the points' dates: with a
        // graph width of 800 it runs from x 760 to x 795.
        int pixelX1 = this.chartContext.getGraphWidth() - 40;
        int pixelX2 = this.chartContext.getGraphWidth() - 5;

        // Changes the stored object's style: zero thickness and a color chosen by direction. Dark
        // navy stays only when both ends map to the same y, and py1 > py2 means the end lies
        // higher on screen, since AWT y grows downward.
        graphique.getStyle().setThickness(0.0f);
        graphique.getStyle().setColorMono(ColorPalette.getDarkNavy());
        if (py1 > py2) {
            graphique.getStyle().setColorMono(GraphColorPalette.getTertiaryColor());
        } else if (py1 < py2) {
            graphique.getStyle().setColorMono(GraphColorPalette.getSecondaryColor());
        }
        List<Point> points2 = new ArrayList<>();
        points2.add(new Point(pixelX1, py1));
        points2.add(new Point(pixelX2, py2));
        // Records the arrow ends under this object so paintSelection can place type 51 handles by
        // point index.
        this.chartContext.getObjectPoints().put(graphique, points2);
        // No arrow is drawn when both levels map to the same pixel row.
        if (py1 != py2) {
            new ArrowDrawer().drawArrow(graphics, new Point(pixelX1, py1), new Point(pixelX2, py2), graphique);
        }

        graphics.setFont(FontFactory.getLabelFont());
        // Current price
        String displayed = PriceFormats.getPercentOneDecimal().format(fin.getClose());
        TextLayout blip = new TextLayout(displayed, graphics.getFont(), graphics.getFontRenderContext());
        if (py1 > py2) {
            blip.draw(graphics, (float)((double) pixelX2 - 2.0 - blip.getBounds().getWidth()), py2 - 4);
        } else if (py1 < py2) {
            blip.draw(graphics, (float)((double) pixelX2 - 2.0 - blip.getBounds().getWidth()), py2 + 12);
        }
        // The high is centred on the start x and placed on the side of the start opposite the
        // head's label.
        displayed = PriceFormats.getPercentOneDecimal().format(fin.getHigh());
        blip = new TextLayout(displayed, graphics.getFont(), graphics.getFontRenderContext());
        if (py1 > py2) {
            blip.draw(graphics, (float)((double) pixelX1 - blip.getBounds().getWidth() / 2.0), py1 + 12);
        } else if (py1 < py2) {
            blip.draw(graphics, (float)((double) pixelX1 - blip.getBounds().getWidth() / 2.0), py1 - 4);
        }
    }

    /**
     * Paints on the destination chart the period and price at the cursor of
     * the source chart.
     */
    public void paintPeriodBoundary(Graphics2D graphics, ChartPanel chartDst, ChartPanel context) {
        // The source chart's cursor date gives the period, and its getTopMargin value is used as
        // the price for the horizontal line.
        Date targetDate = context.getCursorDate();
        double price = context.getTopMargin();
        // The destination's ticks are set to its own periodicity before dates are mapped to its
        // pixels.
        chartDst.getTicks().setPeriodicite(chartDst.getPeriodicite());
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        graphics.setColor(GraphColorPalette.getMireColor(chartDst));
        // Start date: the session open for a daily source, the cursor date for an intraday one
        Date tsBoundary = null;
        // A daily source starts at the session open of the cursor's day, taken from the
        // destination stock's schedule; an intraday source starts at the cursor date itself.
        if (context.getPeriodicite().isDaily()) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
            cal.setTime(targetDate);
            tsBoundary = chartDst.getStock().getCurrentSchedule().getDateOpen(cal.getTime());
        } else if (context.getPeriodicite().isIntraday()) {
            tsBoundary = targetDate;
        }
        int x = PointMapper.dateToPixel(chartDst, tsBoundary, 0.0, chartDst.getPeriodicite());
        // When the source period is no longer than the destination's, one line is drawn at x, in
        // two parts: from y 10 down to the font margin, then from availableHeight to the graph
        // height. It is drawn only when x >= 0.
        if (context.getPeriodicite().getSecondes() <= chartDst.getPeriodicite().getSecondes()) {
            if (x >= 0) {
                graphics.draw(new Line2D.Double(x, 10, x, chartDst.getAvailableHeight() - chartDst.getFontMargin()));
                graphics.draw(new Line2D.Double(x, chartDst.getAvailableHeight(), x, chartDst.getGraphHeight()));
            }
        } else {
            // End of the source period
            int x2 = this.computeBarOffset(chartDst, tsBoundary, context.getPeriodicite(), chartDst.getPeriodicite());
            if (x2 >= 0) {
                graphics.draw(new Line2D.Double(x, 10, x, chartDst.getAvailableHeight() - chartDst.getFontMargin()));
                graphics.draw(new Line2D.Double(x2, 10, x2, chartDst.getAvailableHeight() - chartDst.getFontMargin()));
                Rectangle2D.Double bar = new Rectangle2D.Double(x, 10, x2 - x, chartDst.getAvailableHeight() -
                        chartDst.getFontMargin() - 10);
                graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                graphics.fill(bar);
                bar = new Rectangle2D.Double(x, chartDst.getAvailableHeight(), x2 - x, chartDst.getGraphHeight() -
                        chartDst.getAvailableHeight());
                graphics.fill(bar);
                graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            }
        }

        // Horizontal line at the price when both charts show the same stock
        if (chartDst.getStock().getId() == context.getStock().getId()) {
            int ypos = (int) Math.round(chartDst.getRenderer().valueToY(price));
            if (ypos > 0 && ypos < chartDst.getAvailableHeight() - chartDst.getFontMargin()) {
                graphics.draw(new Line2D.Double(0.0, ypos, (double) chartDst.getGraphWidth(), ypos));
                // Price
                graphics.setFont(FontFactory.getLabelFont());
                NumberFormat formatNum = PriceFormats.formatForPrice(chartDst.getStock(), price);
                String text = formatNum.format(price);
                TextLayout blip = new TextLayout(text, graphics.getFont(), graphics.getFontRenderContext());
                // The price is right-aligned 3 pixels from the graph's right edge, with its
                // baseline 2 pixels above the line.
                blip.draw(graphics, (float)((double) chartDst.getGraphWidth() - blip.getBounds().getWidth() - 3.0), ypos - 2);
            }
        }
    }

    /**
     * Returns the x pixel of the end of the source period on the chart.
     *
     * @param chart            chart
     * @param tsBoundary       date
     * @param periodiciteSrc   SRC PT
     * @param periodiciteDst   DST PT
     */
    private int computeBarOffset(ChartPanel chart, Date tsBoundary, Periodicite periodiciteSrc, Periodicite periodiciteDst) {
        // x stays 0 when neither branch below applies.
        int x = 0;
        // When both periodicities are intraday, the end is found by shifting ticks on the
        // destination periodicity; if that passes the session close, the end moves to the opening
        // of the next day's session.
        if (periodiciteSrc.isIntraday() && periodiciteDst.isIntraday()) {
            Date tsIn2 = new Date(tsBoundary.getTime());
            int step = (int)((1.0 * (double) periodiciteSrc.getSecondes() / (double) periodiciteDst.getSecondes()) * (double) periodiciteDst.getSecondes());
            DateHelper.shiftByTicks(chart.getStock(), tsIn2, step, chart.getPeriodicite());
            if(tsIn2.after(chart.getStock().getCurrentSchedule().getDateClose(tsBoundary))){
                Date tmp = new Date(tsBoundary.getTime());
                DateHelper.shiftDate(chart.getStock(), tmp, 1, Periodicite.DAILY);
                Calendar calJ = Calendar.getInstance(chart.getStock().getCurrentSchedule().getTimeZone());
                calJ.setTime(tmp);
                tsIn2 = chart.getStock().getCurrentSchedule().getDateOpen(tmp);
            }
            x = PointMapper.dateToPixel(chart, tsIn2, 0.0, chart.getPeriodicite());
        } else if ((periodiciteSrc.isDaily() && periodiciteDst.isIntraday()) || periodiciteDst.isDaily()) {
            // Find the last session of the source period
            Date tsIn2 = chart.getStock().getCurrentSchedule().getDateClose(tsBoundary);
            switch (periodiciteSrc.getUnite()) {
                case Calendar.WEEK_OF_YEAR: {
                    Calendar calDate = Calendar.getInstance(chart.getStock().getCurrentSchedule().getTimeZone());
                    calDate.setTime(tsIn2);
                    // The bar for a weekly source ends on the Friday of the session-close week.
                    calDate.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);	// Force to Friday
                    tsIn2 = calDate.getTime();
                    break;
                }
                // Goes to the last day of the month; a Saturday then moves back one day and a
                // Sunday two, so the end falls on a Friday.
                case Calendar.MONTH: {	// Last weekday of the month
                    Calendar calDate = Calendar.getInstance(chart.getStock().getCurrentSchedule().getTimeZone());
                    calDate.setTime(tsIn2);
                    // The date jumps to the last calendar day of the month before weekend
                    // correction.
                    calDate.set(Calendar.DAY_OF_MONTH, calDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                    // Saturday goes back one day and Sunday two, so the end lands on a Friday;
                    // public holidays are not considered.
                    if(calDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) calDate.add(Calendar.DAY_OF_YEAR, -1);
                    else if(calDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) calDate.add(Calendar.DAY_OF_YEAR, -2);
                    tsIn2 = calDate.getTime();
                    break;
                }
                case Calendar.DAY_OF_YEAR: {	// Last day of the period
                    // A multi-day period ends duree - 1 days after the close, so a 5-day period
                    // adds 4 days.
                    int offset2 = periodiciteSrc.getDuree() - 1;
                    DateHelper.shiftDate(chart.getStock(), tsIn2, offset2, Periodicite.DAILY);
                    break;
                }
            }
            // Maps the period end to a pixel on the chart's own periodicity, the same mapping
            // paintPeriodBoundary uses for the start x.
            x = PointMapper.dateToPixel(chart, tsIn2, 0.0, chart.getPeriodicite());
        }
        return x;
    }

}
