/*
 * A base Swing panel for a chart window: it holds the chart's parts (the painter drawing area, the
 * price ruler, the time cursor strip, the toolbar and the header and footer panels) and passes
 * most calls on to the painter. Subclasses build those parts in initGraph, which setOwner calls,
 * and most methods use painter, ruler and cursor without a null check, so initGraph must assign
 * them first. The top and bottom panels are added or removed in the BorderLayout on the event
 * dispatch thread, following the show flags in graphSettings. Selections on the time cursor are
 * moved onto trading days before they reach the graph.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.commons.icons.ChevronIcon;
import com.garverel.axialfinance.commons.icons.ChevronIcon2;
import com.garverel.axialfinance.commons.icons.ChevronRightIcon;
import com.garverel.axialfinance.commons.icons.FocusIcon;
import com.garverel.axialfinance.commons.icons.MirroredIcon2;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.GraphEventListener;
import com.garverel.axialfinance.graphiques.SwitchFrameButton;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.timecursor.TimeCursorComponent;
import com.garverel.axialfinance.graphiques.timecursor.TimeInterval;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.SideLinesBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.awt.Graphics2D;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.awt.print.Printable;
import java.sql.SQLException;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.persistence.WorkspaceDao;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;

import net.miginfocom.swing.MigLayout;

public abstract class AbstractGraphPanel extends JPanel implements
		ComponentListener

{

	/**
	 * The chart's settings, read for the stock, the periodicity, the panes, the scale and the show
	 * flags of the top and bottom panels.
	 */
	protected ChartPanel graphSettings;

	protected BaseChartPanel graph;

	protected GraphEventListener calendar;

	protected GraphMenuListener theme;

	protected GraphToolBar sidePanel;

	protected ChartMenuBar infoPanel;

	protected TimeCursorComponent cursor;

	protected GraphPanel painter;

	protected JPanel mainPanel;
	protected JMenuBar menuBar;
	protected PriceAxisPanel ruler;
	protected JButton zoomInButton;
	protected JButton zoomOutButton;
	protected JPanel rightPanel;
	protected JPanel topPanel;
	protected JPanel bottomPanel;
	protected GroupLinkButton navigator;
	public static String repaintMode = "repaint";
	public static String onlyRedrawMode = "only.redraw";
	public static String computeRedrawMode = "compute.redraw";
	/**
	 * The preferred height in pixels of the timeline strip built by createCenterPanel.
	 */
	private static int headerHeight = 18;

	protected Logger logger = Logger.getLogger(getClass().getName());

	public abstract void initGraph(BaseChartPanel gw);

	/**
	 * Rattache le panneau a son graphe et construit son contenu.
	 */
	public void setOwner(BaseChartPanel owner)
	{
		// The panel's fields, the painter among them, are only set by the subclass in this call;
		// most other methods fail if it has not run.
		initGraph(owner);
	}

	/** Le graphe proprietaire du panneau. */
	public BaseChartPanel getView()
	{
		return graph;
	}

	public JPanel getControlPanel()
	{
		return sidePanel;
	}

	public void clearCursor()
	{
		painter.clearCursor();
	}

	/** Redessine les calques (objets, curseur) sans recalculer les indicateurs. */
	public void redrawLayers()
	{
		painter.redrawAll(RedrawMode.NONE);
		ruler.repaint();
	}

	/** Abandonne le trace et la selection en cours. */
	public void resetPainter()
	{
		painter.reset();
	}

	public void setGraphObject(ObjetGraphique graphicObj)
	{
		painter.setGraphObject(graphicObj);
	}

	/** Imprime la zone du graphe, mise a l'echelle de la page. */
	public void print()
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		// The print job is named after the stock, or "chart" when the settings hold no stock.
		job.setJobName(graphSettings.getStock() != null ? graphSettings.getStock().getName() : "chart");
		job.setPrintable((graphics, format, pageIndex) -> {
			// Only page zero exists, so the job always prints a single page.
			if (pageIndex > 0)
				return Printable.NO_SUCH_PAGE;
			Graphics2D g2 = (Graphics2D) graphics;
			g2.translate(format.getImageableX(), format.getImageableY());
			// The smaller ratio keeps the aspect ratio and fits both sides on the page: an
			// imageable area of 468x648 points and a 936x500 panel give min(0.5, 1.296) = 0.5.
			double scale = Math.min(format.getImageableWidth() / mainPanel.getWidth(),
					format.getImageableHeight() / mainPanel.getHeight());
			g2.scale(scale, scale);
			mainPanel.printAll(g2);
			return Printable.PAGE_EXISTS;
		});
		// A cancelled dialog prints nothing; a printer failure is only logged and the method
		// returns normally.
		if (job.printDialog())
		{
			try
			{
				job.print();
			} catch (PrinterException ex)
			{
				logger.log(Level.WARNING, "Impression du graphe impossible", ex);
			}
		}
	}

	/** Enregistre le graphe dans l'espace de travail courant. */
	public void save()
	{
		try
		{
			// The workspace is looked up in the shared context under "ecranModel", and the frame
			// is saved into its current screen; SQL errors are logged, not rethrown.
			WorkspaceManager workspace = (WorkspaceManager) ContexteBourse.get("ecranModel");
			new WorkspaceDao().saveFrame(workspace.getCurrentScreen(), graphSettings);
		} catch (SQLException ex)
		{
			logger.log(Level.WARNING, "Enregistrement du graphe impossible", ex);
		}
	}

	/** Ferme la fenetre du graphe. */
	public void close()
	{
		// With no frame holder, closing does nothing.
		if (graph.getFrameHolder() != null)
			graph.getFrameHolder().disposeFrame();
	}

	/** Rafraichit le bandeau de position ; sans bandeau, rien a faire. */
	public void refreshPosition()
	{
	}

	/** Vide le bandeau de position ; sans bandeau, rien a faire. */
	public void clearPosition()
	{
	}

	/** Re-dispose le panneau apres un changement d'options. */
	public void refreshLayout()
	{
		validate();
		repaintAsync(RedrawMode.NONE);
	}

	public void unregisterListeners()
	{
	}

	/** Affiche le panneau de detail (carnet d'ordres) ; sans panneau, rien a faire. */
	public void showDetailPanel()
	{
	}

	public void hideDetailPanel()
	{
	}

	public JPanel getDetailPanel()
	{
		return null;
	}

	/** La barre courante a change : la zone du graphe est redessinee. */
	protected void onIndexChanged(int newIndex)
	{
		repaintPainter();
	}

	/** La souris entre ou sort de la zone du graphe, a la hauteur y. */
	public void onFocusChange(boolean hasFocus, int y)
	{
	}

	public void setTheme(GraphMenuListener aTheme)
	{
		this.theme = aTheme;
		// The theme also becomes the painter's redraw listener, and the info panel is pointed at
		// the graph again.
		painter.setRedrawListener(theme);
		infoPanel.setWindow(graph);
	}

	public void setDateRange(GraphEventListener calendar)
	{
		this.calendar = calendar;
		painter.setGraphListener(calendar);
	}

	public void resetView()
	{
		painter.resetView();

	}

	public void reloadData()
	{
		painter.reloadData();
	
	}

	public GraphPanel getPainter()
	{
		return painter;
	}

	public JPanel getMainPanel()
	{
		return mainPanel;
	}

	public GraphToolBar getSidePanel()
	{
		return sidePanel;
	}

	public ChartMenuBar getInfoPanel()
	{
		return infoPanel;
	}

	public PriceAxisPanel getRuler()
	{
		return ruler;
	}

	public TimeCursorComponent getTimeCursor()
	{
		return cursor;
	}

	

	public int getMarginWidth()
	{
		return 0;

	}

	public void updateHeader()
	{
	}

	public void updateFooter()
	{
	}

	public JPanel getOptionsPanel() {
		return null;
	}

	public void setGroupVisible(boolean visible, int group) {

	}

	public void updateToolBar() {
	}

	public void updateLegend() {
	}

	public void updateMenus() {
	}

	public void updateStatus() {
	}

	/**
	 * Shows or hides the top panel according to the settings
	 */
	public void showTopPanel()
	{
		// Runs later on the event dispatch thread; validate must come before the repaint so that
		// BorderLayout has placed the panel again.
		SwingUtilities.invokeLater(() ->

		{
			if (graphSettings.isShowLabels())
				add(topPanel, BorderLayout.NORTH);
			else
				remove(topPanel);

			validate();
			repaintAsync(RedrawMode.NONE);

		});
	}

	/**
	 * Shows or hides the bottom panel according to the settings
	 */
	public void showBottomPanel()
	{
		SwingUtilities.invokeLater(() ->

		{
			if (graphSettings.isShowGrid()) {
				add(bottomPanel, BorderLayout.SOUTH);
			}


			else
				remove(bottomPanel);

			validate();
			repaintAsync(RedrawMode.NONE);

		});
	}

	public void toggleTopPanel()
	{

		SwingUtilities.invokeLater(() ->
		{

			// The setting flag is flipped together with the component, so the settings always
			// match what is shown.
			if (graphSettings.isShowLabels())
			{
				remove(topPanel);
				graphSettings.setShowLabels(false);
			} else
			{
				add(topPanel, BorderLayout.NORTH);
				graphSettings.setShowLabels(true);
			}
			validate();
			repaintAsync(RedrawMode.NONE);

		});
	}

	public void toggleBottomPanel()
	{
		SwingUtilities.invokeLater(() ->
		{
			if (graphSettings.isShowGrid()) {
				remove(bottomPanel);
				graphSettings.setShowGrid(false);
			} else
			{
				add(bottomPanel, BorderLayout.SOUTH);
				graphSettings.setShowGrid(true);
			}

			validate();
			repaintAsync(RedrawMode.NONE);

		});
	}

	public void toggleBothPanels()
	{
		SwingUtilities.invokeLater(() ->
		{
			// There are four cases: with both panels shown, both are hidden; with neither, both
			// are shown; with only one shown, that one is hidden. Repeated calls therefore end up
			// cycling between none and both.
			if (graphSettings.isShowLabels() && graphSettings.isShowGrid())
			{
				remove(topPanel);
				remove(bottomPanel);
				graphSettings.setShowLabels(false);
				graphSettings.setShowGrid(false);
			} else if (!graphSettings.isShowLabels() && !graphSettings.isShowGrid())
			{
				add(topPanel, BorderLayout.NORTH);
				add(bottomPanel, BorderLayout.SOUTH);
				graphSettings.setShowLabels(true);
				graphSettings.setShowGrid(true);

			} else if (graphSettings.isShowLabels() && !graphSettings.isShowGrid())
			{
				remove(topPanel);
				graphSettings.setShowLabels(false);

			} else if (!graphSettings.isShowLabels() && graphSettings.isShowGrid())
			{
				remove(bottomPanel);
				graphSettings.setShowGrid(false);
			}
			validate();
			repaintAsync(RedrawMode.NONE);

		});
	}

	public void setScale(int offset)
	{	
		// The painter and the ruler get the same offset, so the vertical scale of the curves and
		// of the axis stays aligned.
		painter.updateGraphs(offset);
		ruler.setYOffset(offset);
	}

	public void refreshSeries() {
		painter.refreshSeries();
	}

	public void setPainterMode(int painterMode)
	{
		painter.removeAlertsForHorizon(painterMode);
	}

	public void copyObject(ObjetGraphique graphicObj) {
		painter.copyObject( graphicObj);
	}

	/**
	 * Repaints on the event dispatch thread
	 */
	public final void repaintAsync(int grade) {
		// On the event dispatch thread the repaint runs at once; from any other thread it is
		// queued there. The grade is one of the RedrawMode values.
		if (SwingUtilities.isEventDispatchThread())
			repaintNow( grade);
		else
		{
			SwingUtilities.invokeLater(() -> {
				repaintNow( grade);
				
			});
		}
	}

	protected void repaintNow( int grade )
	{
		// The painter is null until initGraph has run, and repaints before that are ignored;
		// mainPanel and cursor are taken as set once the painter is.
		if (painter == null) return;
		/* Redraw painter, main panel and time cursor */
		painter.redrawAll(grade);
		mainPanel.repaint();
		cursor.repaint();
	}
    /**
     * Repaints only the painter
     */
    public void repaintPainter()
    {
		if (painter == null) return;
        painter.repaint();
    }
    
    	public void refreshRuler(int redrawMode) {
		if (painter == null)
			return;
		// The graphs are recomputed with the given mode before the ruler and the painter repaint,
		// so both show the new values.
		painter.refreshGraphs(redrawMode);
		ruler.repaint();
		painter.repaint();
	}
    
    public void updateZoomButtons()
    {
        // The buttons exist only once createZoomPanel has run.
        if (zoomInButton == null || zoomOutButton == null)
		{
			return;
		}

		// Zooming is only enabled with more than one pane and at least one graph; a single pane
		// disables both buttons.
		if (( graphSettings.getPanes().getCount() > 1)
				&& (graphSettings.getGraphCount() > 0))
		{
			zoomInButton.setEnabled(true);
			zoomOutButton.setEnabled(true);
		} else
		{
			zoomInButton.setEnabled(false);
			zoomOutButton.setEnabled(false);
		}
	}

	public void scrollBy(int value)
	{
		graphSettings.setLabelStep(value);
		// Unlike repaintAsync, this repaints on the caller's thread.
		repaintNow(RedrawMode.NONE);
	}

	public void resetZoom()
	{
		ruler.refresh();
		painter.updateView();
		repaintAsync(RedrawMode.NONE);

	}

	

	/**
	 * @return JPanel
	 */

	protected JPanel createCenterPanel()
	{
		// Builds the timeline strip: the time cursor in the center and the shift and recenter
		// buttons on the right.
		cursor = new TimeCursorComponent();
		// In intraday the cursor's times align each session on a day (BaseChartPanel.toTimeInterval):
		// its axis reads the bars' own times back as the selection listeners below do.
		cursor.setBarTime(time -> graphSettings.getPeriodicite().isIntradayNotTickByTick()
				? graphSettings.snapToSession(new Date(time)).getTime() : time);
		// The time zone is read from the scale on each call, so a change of scale is picked up.
		cursor.setTimeZone(() -> graphSettings.getScale().getTimeZone());
		cursor.addPropertyChangeListener("selection", (evt) ->
			{

				TimeInterval newInterval = (TimeInterval) evt.getNewValue();
				TimeInterval oldInterval = cursor.getCurrentInterval();

				// For any periodicity except tick by tick, the event's interval is cloned and its
				// ends are moved onto trading days. The event's own value is left unchanged.
				if (!graphSettings.getPeriodicite().isTickByTick())
				{
					newInterval = ((TimeInterval) evt.getNewValue()).clone();

					// on commence à "end of day",
					Date begin = newInterval.getBeginDate();
					Date floorBegin = graphSettings.snapToSession( begin);

					// For a trading day the begin date stays as it was; the snapped date is only
					// tested, never written back.
					if (TradingCalendar.isTradingDay(graphSettings.getStock(),floorBegin))
						;
					else
					{
						floorBegin = TradingCalendar.getFloorTradingDay(graphSettings.getStock(),begin);
						// 3600 * 1000 * 24 - 1 = 86,399,999 ms, so the begin becomes one
						// millisecond short of a full day after the floor trading day's date. The
						// product fits in an int.
						newInterval.setBeginDate(new Date(floorBegin.getTime() + (3600 * 1000 * 24) - 1));
					}
					Date end = newInterval.getEndDate();
					Date floorEnd = graphSettings.snapToSession(end);
					if (TradingCalendar.isTradingDay(graphSettings.getStock(), floorEnd))
						;
					else
					{
						// A non-trading end is replaced with the nearest trading day.
						floorEnd = TradingCalendar.getNearestTradingDay(graphSettings.getStock(),end);
						newInterval.setEndDate(new Date(floorEnd.getTime()));
					}
				}


				// The cursor's interval, read while the event is handled, goes along as the old
				// interval.
				graph.applyTimeWindows( newInterval,oldInterval);
		});

		cursor.addPropertyChangeListener("selection.begin", (evt) ->
			{

				Date newBegin;
				// Tick by tick uses the raw begin time in milliseconds, with no trading-day
				// adjustment.
				if (graphSettings.getPeriodicite().isTickByTick())
				{
					newBegin = new Date(((TimeCursorComponent) evt.getSource()).getSelection()
							.getBegin());
				} else
				{
					newBegin = ((TimeCursorComponent) evt.getSource()).getSelection()
							.getBeginDate();
					Date floorBegin = graphSettings.snapToSession(newBegin);
					if (TradingCalendar.isTradingDay(graphSettings.getStock(), floorBegin))
						;
					else
					{
						floorBegin = TradingCalendar.getFloorTradingDay(graphSettings.getStock(), newBegin);
						newBegin = new Date(floorBegin.getTime() + (3600 * 1000 * 24) - 1);
					}
				}
				graph.setCursorDate( newBegin);

			});

		cursor.addPropertyChangeListener("selection.end", (evt) ->
			{
				Date newEnd;
				if (graphSettings.getPeriodicite().isTickByTick())
				{
					newEnd = new Date(((TimeCursorComponent) evt.getSource()).getSelection()
							.getEnd());
				} else
				{
					newEnd = ((TimeCursorComponent) evt.getSource()).getSelection()
							.getEndDate();
					Date floorEnd = graphSettings.snapToSession(newEnd);
					if (TradingCalendar.isTradingDay(graphSettings.getStock(),floorEnd))
						;
					else
					{
						floorEnd = TradingCalendar.getNearestTradingDay(graphSettings.getStock(), newEnd);
						newEnd = new Date(floorEnd.getTime());
					}
				}
				TimeInterval currentInterval = cursor.getCurrentInterval();

				// The adjusted end and the end of the cursor's current interval are passed
				// together.
				graph.setDateRange( newEnd, currentInterval.getEndDate());

			});



		cursor.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// The title shows while the mouse is held on the cursor; on release it is hidden
				// and the chart repaints.
				graphSettings.setShowTitle(true);			
			}

			@Override
			public void mouseReleased(MouseEvent theEvent)
			{
				graphSettings.setShowTitle(false);
				

				repaintAsync(RedrawMode.NONE);

			}

			@Override
			public void mouseClicked(MouseEvent event)
			{

				// The exact comparison accepts only a plain left click with no modifier keys; two
				// or more clicks reset the shift.
				if ( event.getModifiers() == InputEvent.BUTTON1_MASK)

				{

					if (event.getClickCount() >= 2)
						graph.resetShift();

				}

			}

		});
		
		// Three 16-pixel buttons, laid out with no gaps and no insets.
		JPanel panelRight = new JPanel(new MigLayout("ins 0", "[]0[]0[]"));
		panelRight.add(createShiftRightButton(), "width ::16, height ::16");
		panelRight.add(createShiftLeftButton(), "width ::16, height ::16");
		panelRight.add(createRecenterButton(), "width ::16, height ::16");
		
		JPanel timelinePanel = new JPanel(new BorderLayout());
	    timelinePanel.setBorder(new CompoundBorder(
	        new SideLinesBorder(java.awt.Color.GRAY, true, true, false, false),
	        new SideLinesBorder(timelinePanel.getBackground(), true, false, false, true)));
	    timelinePanel.setPreferredSize(new Dimension(100, headerHeight));
	    timelinePanel.add(cursor, BorderLayout.CENTER);

	    timelinePanel.add(panelRight, BorderLayout.EAST);
	    return timelinePanel;
	}
	
	private JButton createRecenterButton() {
		Icon icon = new FocusIcon(14, 14, new JButton().getForeground());
		
		JButton recenterButton = new JButton(icon);
		
		recenterButton.setToolTipText(Messages.getLocalizedString("lib.recenter.graph"));
		recenterButton.addActionListener(event -> graph.resetShift());
		return recenterButton;
	}
	
	private JButton createShiftLeftButton() {
		Icon icon = new ChevronRightIcon(14, 14, new JButton().getForeground());
		
		JButton leftShiftButton = new JButton(icon);
		
		leftShiftButton.setToolTipText(Messages.getLocalizedString("lib.shift.graph.left"));
		leftShiftButton.addActionListener(event -> {
			// This button, with the right chevron, shifts by +1 bar; the mirrored one shifts by
			// -1.
			graph.shiftBars(1);	
		});
		return leftShiftButton;
	}
	
	private JButton createShiftRightButton() {
		Icon icon = new MirroredIcon2(14, 14, new JButton().getForeground());
		JButton rightShiftButton = new JButton(icon);
		
		rightShiftButton.setToolTipText(Messages.getLocalizedString("lib.shift.graph.right"));
		rightShiftButton.addActionListener(event -> {
			graph.shiftBars(-1);
		});
		return rightShiftButton;
	}

	/**
	 * @return JPanel
	 */

	protected JPanel createZoomPanel()
	{


		// The fields set here are the ones updateZoomButtons checks.
		zoomInButton = createZoomInButton();
		zoomOutButton = createZoomOutButton();
		JPanel buttonPanel = new JPanel(new MigLayout("ins 0", "[]0[]"));
		buttonPanel.add(zoomInButton, "width :18:18, height :18:18");
		buttonPanel.add(zoomOutButton, "width :18:18, height :18:18");
		return buttonPanel;
	}

	private JButton createZoomInButton()
	{
		Icon icon = new ChevronIcon(14, 14, new JButton().getForeground());
		JButton button = new JButton(icon);
		// The disabled icon is drawn in the look and feel's disabled text color.
		button.setDisabledIcon(new ChevronIcon(14, 14, UIManager
				.getColor("Button.disabledText")));

		button.addActionListener((ae) ->		
			{
				// Zooms the panes by one step, then recomputes the graphs partly and repaints
				// them.
				graphSettings.getPanes().zoomBy( 1);
				refreshRuler( RedrawMode.PARTIAL);

		});
		return button;

	}

	private JButton createZoomOutButton()
	{
		Icon icon = new ChevronIcon2(14, 14, new JButton().getForeground());
		JButton button = new JButton(icon);
		button.setDisabledIcon(new ChevronIcon2(14, 14, UIManager
				.getColor("Button.disabledText")));

		button.addActionListener((ae) ->
			{
				graphSettings.getPanes().zoomBy( -1);
				refreshRuler( RedrawMode.PARTIAL);

		});
		return button;

	}
	
	public void setNavigatorZoom(int zoomIndex) {
		
		navigator.setGroup(zoomIndex);
	}

	

	protected JPanel createHeader( ChartMenuBar headerBar) {
		JPanel headerPanel = new JPanel(new MigLayout("ins 0", "[]2[]2[]"));

		
		
		headerPanel.setOpaque(false);
		headerPanel.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
		// The navigator is created only here, so setNavigatorZoom needs createHeader to have run
		// first.
		navigator = new GroupLinkButton(graphSettings);
		
		
		headerPanel.add(navigator, "width :25:25, height :25:25");
		// The condition covers only the next add: grid frames get no switch button.
		if (graphSettings.getFrameType() != FrameType.GRAPHE_GRID)
		
		headerPanel.add(createNavButton(), "width :25:25, height :25:25");
		headerPanel.add(headerBar);
		return headerPanel;
	}

	protected JButton createNavButton() {

		// The theme is handed over as a supplier, so the button reads whatever setTheme has set
		// last.
		JButton nav = new SwitchFrameButton(this.graphSettings, () -> theme);

		return nav;
	}

	
@Override
public void componentHidden(ComponentEvent event) {
	
}

@Override
public void componentMoved(ComponentEvent event) {
	
}

@Override
public void componentResized(ComponentEvent event) {
	// The side panel is hidden unless the panel is wider than the side and right panels together:
	// a width of 400 with widths of 150 and 250 gives 400 > 400, false, so it is hidden.
	sidePanel.setVisible(this.getWidth() > sidePanel.getWidth()
			+ rightPanel.getWidth());
	
}

@Override
public void componentShown(ComponentEvent event) {
	
}

	
	
	

}
