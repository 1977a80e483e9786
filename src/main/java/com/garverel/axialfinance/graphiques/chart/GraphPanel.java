package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.GraphEventListener;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.graphiques.drawing.ChartTooltip;
import com.garverel.commons.Tick;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Surface interactive du graphe : objets dessines (trace point par point, selection, deplacement,
 * menus contextuels), legende des indicateurs, reticule et curseur d'un graphe lie.
 */
public class GraphPanel extends MainGraphPanel implements MouseListener, MouseMotionListener,
		MouseWheelListener {

	/** Distance en pixels pour attraper le point d'un objet. */
	private static final int HIT_DISTANCE = 6;

	/**
	 * controller and chart refer to the same chart. chartState is its settings, read once here.
	 */
	protected BaseChartPanel controller;
	protected ChartPanel chartState;
	protected GraphMenuListener redrawListener;
	protected GraphEventListener graphListener;
	/** Objet selectionne, ou null. */
	protected ObjetGraphique selectedObject;
	/** Objet en cours de trace (ses points sont ajoutes clic par clic), ou null. */
	protected ObjetGraphique currentDrawing;
	/** Legende des indicateurs, en haut du graphe. */
	protected IndicatorLegend drawingTool;
	/** Reticule et bulle des valeurs sous la souris. */
	protected ChartTooltip priceLine;
	/** Dessin des objets graphiques. */
	protected StockMapper drawHelper;
	/** Fenetre des parametres de l'indicateur clique dans la legende. */
	protected IndicatorSettingsPopup indicatorDialog;

	/** Graphe lie dont le curseur est reporte ici, ou null. */
	protected ChartPanel highlight;
	/**
	 * -1 means the mouse is outside the panel; Crosshair.paint draws nothing then.
	 */
	protected int mouseX = -1;
	protected int mouseY = -1;
	/**
	 * Point grabbed on mouse press. dragged becomes true only when a drag actually moved it, which
	 * decides whether mouseReleased saves.
	 */
	private PointObjet draggedPoint;
	private boolean dragged;
	private boolean updatesStopped;
	private final Crosshair crosshair = new Crosshair();

	public GraphPanel(BaseChartPanel chartPanel) {
		super(chartPanel);
		this.controller = chartPanel;
		this.chartState = chartPanel.getSettings();
		drawingTool = new IndicatorLegend(chartPanel);
		priceLine = new ChartTooltip(chartPanel);
		drawHelper = new PortfolioOverlay(chartPanel);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		setFocusable(true);
	}

	public void setRedrawListener(GraphMenuListener listener) {
		this.redrawListener = listener;
	}

	public void setTheme(GraphMenuListener listener) {
		setRedrawListener(listener);
	}

	public void setGraphListener(GraphEventListener listener) {
		this.graphListener = listener;
	}

	/** Reticule du graphe, dessine a la position de la souris. */
	public Crosshair getCrosshair() {
		return crosshair;
	}

	public ObjetGraphique getCurrentDrawing() {
		return currentDrawing;
	}

	public ObjetGraphique getCurrentSelection() {
		return selectedObject;
	}

	/**
	 * Commence le trace d'un nouvel objet : ses points seront poses par les clics suivants.
	 */
	public void addMenuItem(ObjetGraphique objet) {
		clearSelection();
		currentDrawing = objet;
		currentDrawing.setStock(chart.getStock());
		currentDrawing.setPeriodicite(chart.getPeriodicite());
		setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		requestFocusInWindow();
	}

	/** Selectionne l'objet donne (ajoute par le menu ou par une autre fenetre). */
	public void setGraphObject(ObjetGraphique objet) {
		clearSelection();
		selectedObject = objet;
		redrawAll(RedrawMode.NONE);
	}

	/** Le graphe lie a change de curseur : on reporte sa date ici. */
	public void setHighlight(ChartPanel linked) {
		this.highlight = linked;
		redrawAll(RedrawMode.NONE);
	}

	/** Efface l'objet selectionne (menu de l'objet), puis abandonne le trace en cours. */
	public void reset() {
		// The selection is deleted first, because clear() drops the selection.
		deleteSelected();
		clear();
	}

	/** Abandonne le trace et la selection en cours. */
	public void clear() {
		currentDrawing = null;
		clearSelection();
		setCursor(Cursor.getDefaultCursor());
		redrawAll(RedrawMode.NONE);
	}

	/** Efface le reticule. */
	public void clearCursor() {
		mouseX = -1;
		mouseY = -1;
		chart.setCursorDate(null);
		redrawAll(RedrawMode.NONE);
	}

	public void refresh() {
		redrawAll(RedrawMode.FULL);
	}

	public void refresh(boolean full) {
		redrawAll(full ? RedrawMode.FULL : RedrawMode.NONE);
	}

	public void refreshSeries() {
		redrawAll(RedrawMode.PARTIAL);
	}

	public void reloadData() {
		redrawAll(RedrawMode.FULL);
	}

	public void resetView() {
		chart.resetView();
		redrawAll(RedrawMode.FULL);
	}

	public void updateView() {
		chart.getScale().resize();
		redrawAll(RedrawMode.NONE);
	}

	/** Nombre de barres visibles. */
	public void updateGraphs(int visibleBars) {
		chart.setVisibleBars(visibleBars);
		chart.setDirty(true);
		redrawAll(RedrawMode.NONE);
	}

	/** Plus aucun redessin : le graphe va etre ferme. */
	public void stopUpdates() {
		updatesStopped = true;
	}

	@Override
	public void redrawAll(int mode) {
		// Once stopUpdates has been called, no redraw ever happens again; nothing resets the flag.
		if (!updatesStopped) {
			super.redrawAll(mode);
		}
	}

	/**
	 * Supprime les objets non verrouilles traces dans l'horizon donne.
	 */
	public void removeAlertsForHorizon(int horizon) {
		// Works on a copy, because deleteObjectById removes items from the cache's live list,
		// which would break iteration over it.
		List<ObjetGraphique> objects = new ArrayList<>(controller.getObjects());
		for (ObjetGraphique o : objects) {
			// Locked objects and objects with a real-time alert (value 0 or above; resetAlert sets
			// -1) are kept.
			if (o.getHorizon() == horizon && !o.isLocked() && o.getAlertRealTime() < 0) {
				GraphicCache.getInstance().deleteObjectById(chart.getStock(), o.getId());
			}
		}
		clearSelection();
		redrawAll(RedrawMode.NONE);
	}

	/**
	 * Copie l'objet, decale d'une barre, l'enregistre et la selectionne.
	 */
	public void copyObject(ObjetGraphique source) {
		ObjetGraphique copy = new ObjetGraphique(source.getType());
		copy.setStock(chart.getStock());
		copy.setHorizon(source.getHorizon());
		copy.setCodeIndic(source.getCodeIndic());
		copy.setLog(source.isLog());
		copy.setLibelle(source.getLibelle());
		copy.setStyle(source.getStyle());
		copy.setFontStyle(source.getFontStyle());
		copy.setFontFamily(source.getFontFamily());
		copy.setPeriodicite(source.getPeriodicite());
		for (PointObjet p : source.getPoints()) {
			// Each point keeps its date and price but moves one bar right: a delta of 0 becomes 1.
			copy.addPoint(new PointObjet(p.getDate(), p.getDelta() + 1, p.getYValue()));
		}
		// The cache assigns the stock again and inserts the copy before it is selected.
		GraphicCache.getInstance().addObject(chart.getStock(), copy);
		setGraphObject(copy);
	}

	/** Supprime l'objet selectionne, s'il n'est pas verrouille. */
	public void deleteSelected() {
		if (selectedObject != null && !selectedObject.isLocked()) {
			GraphicCache.getInstance().deleteObjectById(chart.getStock(), selectedObject.getId());
			selectedObject = null;
			redrawAll(RedrawMode.NONE);
		}
	}

	@Override
	protected void drawContent(Graphics2D g, int mode) {
		super.drawContent(g, mode);
		// With no bars there is nothing to map objects onto, so only the base content is drawn.
		if (chart.getTicks().size() == 0) {
			return;
		}
		// A failure while painting objects is only logged, so the linked cursor and legend below
		// are still drawn.
		try {
			drawHelper.paintGraphiques(g, 0, 0, false);
			if (selectedObject != null) {
				drawHelper.paintSelection(g, selectedObject, mouseX, 0);
			}
			if (currentDrawing != null && !currentDrawing.getPoints().isEmpty()) {
				drawHelper.paintSelection(g, currentDrawing, mouseX, 0);
			}
		} catch (Exception ex) {
			logger.log(java.util.logging.Level.WARNING, "Erreur pendant le dessin des objets", ex);
		}
		drawLinkedCursor(g);
		if (chart.isShowLegend() || chart.isShowLabels()) {
			drawingTool.paintLegend(g);
		}
	}

	/** Ligne verticale a la date du curseur du graphe lie. */
	private void drawLinkedCursor(Graphics2D g) {
		if (highlight == null || highlight.getCursorDate() == null) {
			return;
		}
		// The linked cursor's date is placed on this chart's own periodicity.
		int x = PointMapper.toX(chart, highlight.getCursorDate(), 0.0, chart.getPeriodicite());
		g.setColor(chart.getCursorColor());
		g.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
				new float[] { 2, 2 }, 0.0f));
		g.drawLine(x, 0, x, getHeight());
		// The default stroke is restored so later painting is not dashed.
		g.setStroke(new BasicStroke());
	}

	/** Point du graphe (date de la barre, decalage, prix) sous la position donnee. */
	protected PointObjet toPoint(int x, int y) {
		// index may fall outside the bars. With 100 bars, index 102 gives bar 99 and delta 3, and
		// index -2 gives bar 0 and delta -2.
		int index = PointMapper.toIndex(chart, x);
		int count = chart.getTicks().size();
		if (count == 0) {
			return null;
		}
		int bar = Math.max(0, Math.min(index, count - 1));
		Tick tick = chart.getTicks().getTick(bar);
		double delta = index - bar;
		double price = chart.getRenderer().convert(y);
		// The magnet applies only on an existing bar (delta 0), and only when the global
		// "proximity.onoff" setting is on (default true).
		if (config.getBoolean("proximity.onoff", true) && delta == 0.0) {
			price = magnetize(tick, y, price);
		}
		return new PointObjet(tick.getDate(), delta, price);
	}

	/** Aimant : colle le prix au plus proche des ouverture, plus haut, plus bas, cloture. */
	private double magnetize(Tick tick, int y, double price) {
		double[] candidates = { tick.getOpen(), tick.getHigh(), tick.getLow(), tick.getClose() };
		double best = price;
		// A price must be less than 12 pixels away to snap. Among candidates within that range,
		// the nearest one wins.
		int bestDistance = HIT_DISTANCE * 2;
		for (double c : candidates) {
			int distance = (int) Math.abs(chart.getRenderer().yOf(c) - y);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = c;
			}
		}
		return best;
	}

	/** Point d'objet sous la souris, parmi les objets du graphe. */
	protected PointObjet findPointAt(int x, int y) {
		for (ObjetGraphique o : controller.getObjects()) {
			// Only objects shown at the current label step can be hit.
			if (!o.isHorizon(chart.getLabelStep())) {
				continue;
			}
			for (PointObjet p : o.getPoints()) {
				Point screen = p.toPoint(chart, chart.getRenderer(), o.getPeriodicite());
				if (Math.abs(screen.x - x) <= HIT_DISTANCE && Math.abs(screen.y - y) <= HIT_DISTANCE) {
					// This sets selectedObject as a side effect; mousePressed and showPopupMenu
					// rely on it.
					selectedObject = o;
					return p;
				}
			}
		}
		return null;
	}

	/** Objet dont un segment passe pres de la position donnee. */
	protected ObjetGraphique findObjectAt(int x, int y) {
		for (ObjetGraphique o : controller.getObjects()) {
			if (!o.isHorizon(chart.getLabelStep())) {
				continue;
			}
			List<PointObjet> points = o.getPoints();
			for (int i = 0; i < points.size(); i++) {
				Point a = points.get(i).toPoint(chart, chart.getRenderer(), o.getPeriodicite());
				// A single-point object is a horizontal level, so only the vertical distance is
				// tested, over the whole width.
				if (points.size() == 1) {
					// niveau horizontal : toute la largeur
					if (Math.abs(a.y - y) <= HIT_DISTANCE) {
						return o;
					}
				} else if (i > 0) {
					// Objects with several points are hit-tested along each segment between
					// consecutive points.
					Point b = points.get(i - 1).toPoint(chart, chart.getRenderer(), o.getPeriodicite());
					if (java.awt.geom.Line2D.ptSegDist(a.x, a.y, b.x, b.y, x, y) <= HIT_DISTANCE) {
						return o;
					}
				}
			}
		}
		return null;
	}

	protected void clearSelection() {
		if (selectedObject != null) {
			for (PointObjet p : selectedObject.getPoints()) {
				p.setSelected(false);
			}
		}
		selectedObject = null;
		draggedPoint = null;
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
		// The cursor date is set only inside the plotting area and is null elsewhere.
		PointObjet p = chart.isInsideArea(mouseY) ? toPoint(mouseX, mouseY) : null;
		chart.setCursorDate(p != null ? p.getDate() : null);
		// While drawing, the crosshair cursor set by addMenuItem is kept.
		if (currentDrawing == null) {
			boolean overObject = findObjectAt(mouseX, mouseY) != null;
			setCursor(Cursor.getPredefinedCursor(overObject ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
		}
		redrawAll(RedrawMode.NONE);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		mouseX = e.getX();
		mouseY = e.getY();
		// Locked objects cannot be dragged, but the crosshair still follows the mouse.
		if (draggedPoint != null && selectedObject != null && !selectedObject.isLocked()) {
			PointObjet p = toPoint(mouseX, mouseY);
			if (p != null) {
				draggedPoint.setDate(p.getDate());
				draggedPoint.setDelta(p.getDelta());
				draggedPoint.setYValue(p.getYValue());
				dragged = true;
			}
		}
		redrawAll(RedrawMode.NONE);
	}

	@Override
	public void mousePressed(MouseEvent event) {
		requestFocusInWindow();
		// The popup trigger is checked on both press and release, since platforms report it on
		// different events.
		if (event.isPopupTrigger()) {
			showPopupMenu(event);
			return;
		}
		if (!SwingUtilities.isLeftMouseButton(event)) {
			return;
		}
		// Order of precedence: an object being drawn, then the legend, then selection of an object
		// point or segment.
		if (currentDrawing != null) {
			addDrawingPoint(event.getX(), event.getY());
			return;
		}
		if (drawingTool.selectAt(event.getX(), event.getY())) {
			toggleIndicatorDialog();
			return;
		}
		clearSelection();
		// A point hit selects its object through findPointAt. Otherwise the nearest segment is
		// selected, or nothing.
		draggedPoint = findPointAt(event.getX(), event.getY());
		if (draggedPoint != null) {
			draggedPoint.setSelected(true);
		} else {
			selectedObject = findObjectAt(event.getX(), event.getY());
		}
		dragged = false;
		redrawAll(RedrawMode.NONE);
	}

	@Override
	public void mouseReleased(MouseEvent event) {
		if (event.isPopupTrigger()) {
			showPopupMenu(event);
			return;
		}
		// Changes are saved only when a drag actually moved a point.
		if (dragged && selectedObject != null) {
			GraphicCache.getInstance().persistObject(chart.getStock(), selectedObject);
			if (graphListener != null) {
				graphListener.handleFrameRequest(new com.garverel.axialfinance.graphiques.FrameRequest(this,
						AbstractGraphPanel.repaintMode, chart.getStock()));
			}
		}
		dragged = false;
		draggedPoint = null;
	}

	@Override
	public void mouseClicked(MouseEvent event) {
		// Un double clic gauche sur le fond recentre le graphe.
		if (event.getModifiers() == InputEvent.BUTTON1_MASK && event.getClickCount() >= 2
				&& currentDrawing == null && selectedObject == null) {
			// Only a plain left double click on empty background is handled; modifier keys or a
			// selection prevent it.
			controller.resetShift();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
		mouseX = -1;
		mouseY = -1;
		chart.setCursorDate(null);
		redrawAll(RedrawMode.NONE);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// La molette fait defiler les barres ; avec ctrl elle zoome.
		if (e.isControlDown()) {
			// Rotation away from the user passes 1 and rotation toward the user passes -1,
			// whatever the rotation amount.
			chart.getPanes().zoomBy(e.getWheelRotation() < 0 ? 1 : -1);
			redrawAll(RedrawMode.PARTIAL);
		} else {
			// Without ctrl, the rotation amount is passed through, so a fast wheel scrolls several
			// bars.
			controller.shiftBars(e.getWheelRotation());
		}
	}

	/**
	 * Pose un point de l'objet en cours de trace ; le dernier point l'enregistre.
	 */
	protected void addDrawingPoint(int x, int y) {
		PointObjet p = toPoint(x, y);
		if (p == null) {
			return;
		}
		currentDrawing.addPoint(p);
		// When the object has the number of points its type needs, it is finished, saved in the
		// cache, and selected.
		if (currentDrawing.getPoints().size() >= currentDrawing.getNbPoints()) {
			ObjetGraphique done = currentDrawing;
			// currentDrawing is cleared before saving, so later clicks start no new point even if
			// saving fails.
			currentDrawing = null;
			setCursor(Cursor.getDefaultCursor());
			GraphicCache.getInstance().addObject(chart.getStock(), done);
			selectedObject = done;
			if (graphListener != null) {
				graphListener.handleFrameRequest(new com.garverel.axialfinance.graphiques.FrameRequest(this,
						AbstractGraphPanel.repaintMode, chart.getStock()));
			}
		}
		redrawAll(RedrawMode.NONE);
	}

	/**
	 * Ouvre ou ferme les parametres de l'indicateur selectionne dans la legende.
	 */
	protected void toggleIndicatorDialog() {
		com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper opened = null;
		// An open dialog is always closed first. A new one opens only if another indicator was
		// clicked, so clicking the same label again just closes it.
		if (indicatorDialog != null && indicatorDialog.getWindow().isDisplayable()) {
			opened = indicatorDialog.getIndicator();
			indicatorDialog.getWindow().dispose();
			indicatorDialog = null;
		}
		if (opened != drawingTool.getSelectedIndicator()) {
			indicatorDialog = new IndicatorSettingsPopup(controller, drawingTool.getSelectedIndicator(),
					drawingTool.getSelectedEntry());
			indicatorDialog.show();
		}
	}

	/**
	 * Menu contextuel : celui de l'objet selectionne, sinon celui du graphe.
	 */
	protected void showPopupMenu(MouseEvent event) {
		ObjetGraphique target = findObjectAt(event.getX(), event.getY());
		// When no segment is hit, a point hit still targets the object that findPointAt selected.
		if (target == null && findPointAt(event.getX(), event.getY()) != null) {
			target = selectedObject;
		}
		if (target == null) {
			new GraphContextMenu(controller, new Point(event.getX(), event.getY())).show(this, event.getX(),
					event.getY());
		} else {
			selectedObject = target;
			GraphiqueContextMenu menu = new GraphiqueContextMenu(controller, target,
					com.garverel.broker.BrokerRepository.getInstance().getController() != null);
			menu.setChartListener(graphListener);
			menu.show(this, event.getX(), event.getY());
		}
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Reticule du graphe : lignes et bulle des valeurs a la position de la souris.
	 */
	public class Crosshair {
		public void paint(Graphics2D g) {
			// Nothing is drawn while the mouse is outside the panel (see clearCursor and
			// mouseExited).
			if (mouseX < 0 || mouseY < 0) {
				return;
			}
			priceLine.paint(g, mouseX, mouseY);
		}

		public Date getDate() {
			return chart.getCursorDate();
		}

		public Color getColor() {
			return chart.getCursorColor();
		}
	}
}
