/*
 * Draws an interactive chart that compares financial ratios across the companies of either a saved
 * personal list or a market sector, with a row of controls above it. Changing the list source, the
 * list, the graph type or an axis ratio calls refreshStockList() to reload `stocks` and
 * `currentList`, then refreshGraph() to compute one StockValues per company into `points` and feed
 * them to the scale model. Painting renders into an off-screen image only when `needsRedraw` is
 * set or the size has changed. drawChart() then picks bars, scattered markers, or bars plus a
 * line, depending on `graphType`. While drawing, the chart records pixel positions in
 * `drawnPoints`, and the mouse handlers use them for hit-testing, tooltips, the delete popup and
 * the origin slope line. Settings are read from and written to the shared data configuration, so
 * selections persist.
 */
package com.garverel.axialfinance.fundamentals;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.bourse.personlist.PersonComboModel;
import com.garverel.axialfinance.bourse.personlist.PersonListener;
import com.garverel.axialfinance.commons.MessageBox;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PersoComboBox;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.StockDropListener;
import com.garverel.axialfinance.commons.display.StockListener;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.axialfinance.downloads.StockLoadCallback;
import com.garverel.axialfinance.fundamentals2.ChartLayout;
import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.axialfinance.fundamentals2.CompanyListener;
import com.garverel.axialfinance.fundamentals2.CurbType;
import com.garverel.axialfinance.fundamentals2.Ratio;
import com.garverel.axialfinance.fundamentals2.StockValues;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.axialfinance.impression.PrintPreviewDialog;
import com.garverel.axialfinance.impression.PrintSetup;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.SectorCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.GraphicsUtils;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.CompteAnnuel;
import com.garverel.stocksmanager.model.Secteur;
import com.garverel.stocksmanager.model.Stock;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.dnd.DropTarget;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Listens to the fundamentals screen, drag-and-drop stock selection, download completion and
 * personal-list changes, and turns each of these events into a reload and redraw of the chart.
 */
public class FundamentalGraphPanel extends JPanel implements CompanyListener, StockListener,
        StockLoadCallback, PersonListener {

    // ── Widgets and drawing surface ───────────────────────────────────────────
    private ChartPanel chartPanel;
    /**
     * Off-screen buffer holding the last rendered chart at device-pixel size; ChartPanel.update
     * copies it to the screen and rebuilds it only when needed.
     */
    private Image graphImage;
    /**
     * Set once refreshGraph() has computed points for a non-null list; the print button refuses to
     * print until it is true.
     */
    private boolean graphReady  = false;
    /**
     * Forces the next paint to rebuild `graphImage` even when the size is unchanged; update()
     * clears it after drawing.
     */
    private boolean needsRedraw = false;

    // ── Combo boxes ───────────────────────────────────────────────────────────
    private PersoComboBox              personalListCombo;  // personal lists combo
    /**
     * Holds all sectors when the list source is "sector"; only one of this and the personal list
     * combo is visible at a time.
     */
    private JComboBox<Secteur>             sectorCombo;         // sector combo
    /**
     * Either a saved personal list or a ListePerso built on the fly by loadSector() from the
     * chosen sector; null when the active combo has nothing selected.
     */
    private ListePerso                         currentList;        // currently loaded list
    /**
     * Companies of the current list, rebuilt by refreshStockList(); computePoints() turns each
     * entry into one chart point in the same order.
     */
    private List<CompanyInfo>                  stocks = new ArrayList<>();

    private JComboBox<CurbType> graphTypeCombo;   // graph-type selector
    /**
     * Only assigned inside the graph-type combo's listener, so drawing and hit-testing depend on
     * that listener having run.
     */
    private CurbType          graphType;           // currently selected graph type

    // ── Data model ───────────────────────────────────────────────────────────
    private List<StockValues> points = new ArrayList<>();               // current graph points
    /**
     * Caption above the left ratio combo; its text is switched by the graph-type listener.
     */
    private JLabel leftAxisLabel;                      // top-left label
    private JLabel            rightAxisLabel;                     // top-right label
    private JComboBox<Ratio>  leftAxisCombo;                      // left axis ratio selector
    private JComboBox<Ratio>  rightAxisCombo;                     // right axis ratio selector
    /**
     * Holds the axis ranges, steps and division counts computed from `points` by load(); shared
     * with ChartGeometry and the axis scale dialog.
     */
    private ScaleCalculator  dataModel;
    private ChartLayout       layout;                          // margins, pixel geometry
    /**
     * Converts data values and entry indexes into pixel positions using `dataModel` and `layout`;
     * the drawing code reads both its yOfZero() as the origin's horizontal pixel and xOfZero() as
     * its vertical pixel.
     */
    private ChartGeometry     scale;                           // data-to-pixel conversion

    /**
     * Set at the end of restoreSettings(); ChartPanel.paint draws nothing before that, so no
     * painting happens while the combos are still being set up.
     */
    private boolean initialized;

    /**
     * Persistent preference store; every control writes its current choice here under an
     * "analfond." key so the screen reopens in the same state.
     */
    private Configuration settings = PreferencesStore.getInstance().getDataConfiguration();

    // ── Constructor ───────────────────────────────────────────────────────────
    public FundamentalGraphPanel() {
        // The control panel must be built before restoreSettings(), because restoreSettings()
        // selects items in combos that buildControlPanel() creates.
        setLayout(new MigLayout("fill, wrap 1", "[]", "[]1u[grow]"));
        setOpaque(false);
        dataModel = new ScaleCalculator(); layout = new ChartLayout();
        scale     = new ChartGeometry(dataModel, layout);
        chartPanel = new ChartPanel(this);
        add(buildControlPanel(), "growx");
        add(chartPanel, "grow");

        // Register with event buses
        ContexteBourse.getEcranAnalyseFondamentale().addListener(this);
        // Dropping a stock on the panel reaches onStockSelected(), which adds it to the current
        // personal list.
        new DropTarget(this, new StockDropListener(this));
        // Restores graph type and both ratios, marks the panel initialised and draws the first
        // chart.
        restoreSettings();
        DownloadEventBus.getInstance().addListener(this);
        PersonChangeBus.getInstance().addListener(this);
    }

    // ── Data reload ──────────────────────────────────────────────────────────
    @Override
    public void onData(Object source) { refreshStockList(); refreshGraph(); }

    // ── CompanyListener ──────────────────────────────────────────────────────

    @Override
    public void onAccounts(CompanyInfo updated, CompteAnnuel account, Object source) {
        // Replaces the existing entry that has the same stock id; an update for a stock that is
        // not already in the list is ignored, because `found` stays false.
        boolean found = false;
        for (Iterator<CompanyInfo> it = stocks.iterator(); it.hasNext(); ) {
            if (it.next().getStock().getId() == updated.getStock().getId()) {
                it.remove(); found = true;
            }
        }
        if (found) stocks.add(updated);
        // Re-sorts by stock name, because the updated entry was appended at the end and points
        // must keep a stable order.
        stocks.sort(Comparator.comparing(CompanyInfo::getStock, Stock.NAME_COMPARATOR));
        refreshGraph();
    }

    // ── StockLoadCallback ─────────────────────────────────────────────────────

    @Override
    public void onStocksLoaded(Object source, List<Stock> loaded) {
        // The load callback may arrive off the event thread, so the repaint request is posted to
        // the Swing event queue.
        SwingUtilities.invokeLater(this::requestRepaint);
    }

    // ── PersonListener ────────────────────────────────────────────────────────

    @Override
    public void onPersonChanged(ListePerso list, int kind, Object source) {
        // 3 = list contents changed
        if (kind == 3
                && currentList != null && currentList.getId() == list.getId()) {
            // Only a contents change to the list currently on screen triggers a reload; other
            // kinds and other lists are ignored.
            refreshStockList(); refreshGraph();
        }
    }

    // ── CompanyListener cont. ─────────────────────────────────────────────────

    @Override
    public void onCompany(CompanyInfo company) { refreshGraph(); }

    // ── Public API ────────────────────────────────────────────────────────────

    public void requestRepaint() { needsRedraw = true; repaint(); }

    // ── Private: deletion and refresh ────────────────────────────────────────
    private void removeEntry(StockValues selected) {
        // Deletion only makes sense for a stored list; the entry is removed from storage, then
        // other views are told the contents changed before this panel reloads itself.
        if (currentList == null) return;
        new ListePersoDao().removeStockFromList(selected.getCompany().getStock(), currentList);
        // Publishes kind 3 with this panel as source, the same code onPersonChanged() reacts to.
        PersonChangeBus.getInstance().notifyListeners(currentList, 3, this);
        refreshStockList(); refreshGraph();
    }

    /**
     * Does nothing without a current list, so `points` and `graphReady` keep their previous values
     * when no list exists.
     */
    public void refreshGraph() {
        if (currentList == null) return;
        needsRedraw = true; computePoints(); graphReady = true; repaint();
    }

    // ── Private: settings and initialisation ─────────────────────────────────
    private void restoreSettings() {
        // Missing keys default to index 1 for the graph type and both ratios.
        graphTypeCombo.setSelectedItem(CurbType.fromIndex(settings.getInt("analfond.graphe.type", 1)));
        leftAxisCombo.setSelectedItem(Ratio.fromIndex(settings.getInt("analfond.axe.courbe1", 1)));
        rightAxisCombo.setSelectedItem(Ratio.fromIndex(settings.getInt("analfond.axe.courbe2", 1)));
        initialized = true; refreshGraph();
    }

    /**
     * Builds one point per company: the left ratio always goes into the value, and the right ratio
     * into the previous value only for CURB2 and CURB3, the two types that use a second scale. The
     * finished list is loaded into the scale model so the axis ranges match the new data.
     */
    private void computePoints() {
        points.clear();
        for (CompanyInfo company : stocks) {
            StockValues p = new StockValues();
            p.setCompany(company);
            p.setValue(((Ratio) leftAxisCombo.getSelectedItem()).compute(company));
            if (graphType == CurbType.CURB2 || graphType == CurbType.CURB3)
                p.setPreviousValue(((Ratio) rightAxisCombo.getSelectedItem()).compute(company));
            points.add(p);
        }
        dataModel.load(points, graphType);
    }

    // ── Inner: ChartPanel ─────────────────────────────────────────────────────
    public class ChartPanel extends JPanel implements MouseListener, MouseMotionListener {

        // Axis scale dialog
        private AxisScaleDialog axisDialog;
        /**
         * Computed by drawBars() from the plot width and reused by drawPolyline(),
         * drawCategoryLabels() and findPointAtCursor(), so bars must be drawn before these run in
         * the same pass.
         */
        private double           barWidth;
        private int                 mouseX, mouseY;
        /**
         * Rebuilt on every drawChart() with one entry per drawn bar or marker; each entry stores
         * pixels rather than data: value is the x pixel, previous value the top y pixel, variation
         * the signed bar height, and index the 1-based position in `points`.
         */
        private List<StockValues>   drawnPoints = new ArrayList<>();
        /**
         * Set by mouseMoved() when the cursor is within 4 px of the left axis, the right axis in
         * CURB3, or the bottom edge of the plot; read by mouseClicked() to open the scale dialog.
         */
        private boolean             overLeftEdge, overRightEdge, overBottomEdge;
        /**
         * `hoveredPoint` is cleared whenever the cursor leaves every point, while `selectedPoint`
         * keeps the last point hovered so the popup action can still refer to it.
         */
        private StockValues         hoveredPoint, selectedPoint;
        /**
         * `pressed` enables the origin slope line and `dragActive` the tooltip; both are set by a
         * single left press and cleared on release.
         */
        private boolean             dragActive, pressed;

        final float[]       dashPattern  = {5.0f};
        /**
         * Dash pattern of 5 px on, 5 px off, used for the trend lines of drawNeutralZone().
         */
        final BasicStroke   dashedStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dashPattern, 0.0f);
        final BasicStroke   thinStroke   = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f,  dashPattern, 0.0f);

        /**
         * The centred label is a Swing child; update() calls super.paint first, so the label is
         * painted before the chart image is laid over it.
         */
        public ChartPanel(FundamentalGraphPanel owner) {
            axisDialog = new AxisScaleDialog(owner, dataModel);
            addMouseListener(this);
            addMouseMotionListener(this);
            setLayout(new BorderLayout());
            JLabel emptyLabel = new JLabel(Messages.getLocalizedString("mes.nolistavail"));
            emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
            add(emptyLabel, BorderLayout.CENTER);
        }

        /**
         * Skips all painting until the outer panel has finished restoreSettings().
         */
        @Override public void paint(Graphics g)  { if (initialized) update(g); }

        /**
         * Renders the chart into `graphImage` at device resolution, then copies it out and
         * overlays the live tooltip and slope line. Example: a 800×500 layout on a display scaled
         * by 1.5 gives a 1200×750 buffer, and g2.scale(1.5, 1.5) lets the drawing code keep
         * working in logical pixels.
         */
        @Override
        public void update(Graphics g) {
            super.paint(g);
            // The layout must know the current component size and scale model before its width and
            // height are read below.
            layout.setData(getSize(), dataModel);
            AffineTransform tx = getGraphicsConfiguration().getDefaultTransform();
            int width  = (int) Math.round(layout.getWidth()  * tx.getScaleX());
            int height = (int) Math.round(layout.getHeight() * tx.getScaleY());

            // The buffer is rebuilt when forced, when none exists yet, or when the device-pixel
            // size no longer matches, for example after a window resize.
            if (needsRedraw || graphImage == null
                    || width != graphImage.getWidth(null) || height != graphImage.getHeight(null)) {
                graphImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                // From here `g` refers to the buffer's graphics, so every drawing call in this
                // branch lands in the image, not on screen.
                g = graphImage.getGraphics();
                Graphics2D g2 = (Graphics2D) g;
                g2.scale(tx.getScaleX(), tx.getScaleY());
        
                // ── Empty list: the active combo has no entry ─────────────────────────
                if (!((isListByCompany() && personalListCombo.getItemCount() >= 1)
                        || (!isListByCompany() && sectorCombo.getItemCount() >= 1))) {
                    g2.setFont(FontFactory.getHeaderFont());
                    g2.setColor(Color.WHITE);
                    TextLayout tl = new TextLayout(Messages.getLocalizedString("mes.nolistavail"),
                            g2.getFont(), g2.getFontRenderContext());
                    // Centres the message horizontally using the measured text width, at half the
                    // layout height.
                    g2.drawString(Messages.getLocalizedString("mes.nolistavail"),
                            (int)(layout.getWidth() - tl.getBounds().getWidth()) / 2,
                            layout.getHeight() / 2);
                    g2.drawImage(graphImage, 0, 0, layout.getWidth(), layout.getHeight(), null);
                    needsRedraw = false;
                } else {
                    // ── Normal draw ───────────────────────────────────────────────────────
                    layout.draw(g2, (Ratio) leftAxisCombo.getSelectedItem(),
                                  (Ratio) leftAxisCombo.getSelectedItem());
                    g2.setPaint(Color.WHITE);
                    // Clears the plot to white before the chart is drawn on top of it.
                    g2.fill(new Rectangle2D.Double(0.0, 0.0, layout.getWidth(), layout.getHeight()));
                    drawChart(g2);
                    // Queues another paint; on that pass `needsRedraw` is false and the size
                    // matches, so the existing buffer is reused and copied out.
                    repaint();
                    needsRedraw = false;
                }
            }

            if (graphImage == null) return;
            Graphics2D g2 = (Graphics2D) g;
            GraphicsUtils.drawImage(g2, 0, 0, graphImage);

            if (dragActive)
                drawTooltip(g2, drawnPoints.get(hoveredPoint.getIndex() - 1), mouseX, mouseY);

            // Line from the origin to the cursor, labelled with its slope
            if (graphType == CurbType.CURB2 && pressed
                    && leftAxisCombo.getSelectedItem() == Ratio.CAPITALISATION
                    && (rightAxisCombo.getSelectedItem() == Ratio.PER
                            || rightAxisCombo.getSelectedItem() == Ratio.PC_NET_CA)) {
                g2.setPaint(Color.BLACK); g2.setFont(FontFactory.getEmphasisFont());
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                double x0 = scale.yOfZero(), y0 = scale.xOfZero();
                g2.drawLine((int) x0, (int) y0, mouseX, mouseY);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                // Each pixel distance is converted into axis units with range per pixel. Example:
                // a vertical range of 0–1000 over 400 px gives 2.5 per px, so a cursor 100 px
                // above the origin gives 250; a horizontal range of 0–50 over 500 px gives 0.1 per
                // px, so 200 px to the right gives 20; the label then shows 250 / 20 = 12.5.
                double verticalDelta   = (y0 - mouseY) * (dataModel.getPrimaryTop() - dataModel.getPrimaryBottom()) / layout.getPlotHeight();
                double horizontalDelta = (mouseX - x0) * (dataModel.getTertiaryTop() - dataModel.getTertiaryBottom()) / layout.getPlotWidth();
                // Right combo index 1 formats the slope as a percentage, any other choice with one
                // decimal.
                String label = rightAxisCombo.getSelectedIndex() == 1
                        ? PriceFormats.getPercent().format(verticalDelta / horizontalDelta)
                        : PriceFormats.getOneDecimal().format(verticalDelta / horizontalDelta);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
                g2.drawString(label, mouseX - 12, mouseY - 15);
            }
        }

        /**
         * Draws the title, then stops if there is nothing to plot. Otherwise it resets
         * `drawnPoints` and draws the parts of the chosen graph type: CURB1 bars on one axis,
         * CURB2 markers on a value-versus-value plane, CURB3 bars with a second-axis line. The
         * order of calls matters, because drawBars() sets `barWidth` for what follows.
         */
        private void drawChart(Graphics2D g2) {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
            drawTitle(g2);
            if (points.isEmpty()) return;
            // Reloads the scale model and the period geometry here too, so a print pass started by
            // printChart() uses ranges that match the current points.
            dataModel.load(points, graphType); scale.setPeriods(points);
            drawnPoints = new ArrayList<>();
            if (graphType == CurbType.CURB1) {
                drawLeftAxis(g2); drawGridLines(g2); drawBars(g2); drawCategoryLabels(g2);
            } else if (graphType == CurbType.CURB2) {
                dataModel.load(points, graphType); drawGridLines(g2);
                drawHorizontalAxis(g2); drawNeutralZone(g2); drawMarkers(g2);
            } else if (graphType == CurbType.CURB3) {
                // The layout is adjusted for the second axis after the left axis is drawn and
                // before grid lines, so only the later parts use the narrower plot.
                drawLeftAxis(g2); dataModel.load(points, graphType); layout.adjustForSecondAxis();
                drawGridLines(g2); drawBottomAxis(g2); drawBars(g2); drawPolyline(g2); drawCategoryLabels(g2);
            }
        }

        /**
         * Draws the vertical left axis with an arrowhead from 10 px above the top margin down to
         * the bottom margin, then writes the left ratio name in red centred over it.
         */
        private void drawLeftAxis(Graphics2D g2) {
            g2.setPaint(Color.BLACK);
            g2.draw(new Line2D.Double(layout.getLabelWidth(),         layout.getTopMargin() - 10, layout.getLabelWidth(),         layout.getHeight() - layout.getBottomMargin()));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            GeneralPath arrow = new GeneralPath();
            arrow.moveTo(layout.getLabelWidth() - 4, layout.getTopMargin() - 10);
            arrow.lineTo(layout.getLabelWidth() + 4, layout.getTopMargin() - 10);
            arrow.lineTo(layout.getLabelWidth(),     layout.getTopMargin() - 20);
            arrow.closePath(); g2.draw(arrow); g2.fill(arrow);
            g2.setFont(FontFactory.getTextFont()); g2.setPaint(Color.red);
            String label = ((Ratio) leftAxisCombo.getSelectedItem()).getDisplayName();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2.drawString(label, layout.getLabelWidth() / 2, (int)(0.5 * layout.getTopMargin()));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        /**
         * Draws one labelled horizontal grid line per division, from 0 to the division count
         * inclusive. The value for line i is bottom + i × step, so bottom −200, step 100 and 5
         * divisions give labels −200, −100, 0, 100, 200 and 300. It then draws the zero line in
         * black, with an arrowhead only for CURB1.
         */
        private void drawGridLines(Graphics2D g2) {
            for (int i = 0; i <= dataModel.getPrimaryTotalCount(); i++) {
                g2.setPaint(Color.BLACK); g2.setFont(FontFactory.getTextFont());
                double v = dataModel.getPrimaryBottom() + i * dataModel.getPrimaryStep();
                // Percent ratios get two to three decimals, others one decimal.
                String s = ((Ratio) leftAxisCombo.getSelectedItem()).isPercent()
                        ? PriceFormats.getTwoToThreeDecimals().format(v)
                        : PriceFormats.getOneDecimal().format(v);
                TextLayout tl = new TextLayout(s, g2.getFont(), g2.getFontRenderContext());
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                // Labels are right-aligned 5 px left of the axis and lowered 3 px to sit roughly
                // centred on their line.
                g2.drawString(s, (int)(layout.getLabelWidth() - 5 - tl.getBounds().getWidth()), scale.yOfValue(i) + 3);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setPaint(ColorPalette.getGray());
                g2.draw(new Line2D.Double(layout.getLabelWidth(), scale.yOfValue(i),
                        layout.getWidth() - layout.getLeftMargin(), scale.yOfValue(i)));
            }
            g2.setPaint(Color.BLACK);
            g2.draw(new Line2D.Double(layout.getLabelWidth(), scale.xOfZero(),
                    layout.getWidth() - layout.getLeftMargin(), scale.xOfZero()));
            if (graphType == CurbType.CURB1) {
                GeneralPath arrow = new GeneralPath();
                arrow.moveTo(layout.getWidth() - layout.getLeftMargin() - 4,  scale.xOfZero() - 4);
                arrow.lineTo(layout.getWidth() - layout.getLeftMargin() + 4,  scale.xOfZero());
                arrow.lineTo(layout.getWidth() - layout.getLeftMargin() - 4,  scale.xOfZero() + 4);
                arrow.closePath(); g2.draw(arrow); g2.fill(arrow);
            }
        }

        /**
         * Draws one bar per point, records its pixel box for hit-testing, and prints the value
         * over or under the bar when it fits.
         */
        private void drawBars(Graphics2D g2) {
            // Up to 10 points use a fixed 1/25 of the plot width; more points share half the
            // width. Example: 500 px with 8 points gives 20 px bars, while 20 points give
            // floor(500 / 40) = 12 px bars.
            if (points.size() <= 10) barWidth = Math.floor(layout.getPlotWidth() / 25);
            else                     barWidth = Math.floor(layout.getPlotWidth() / (2.0 * points.size()));
            int zeroY = scale.xOfZero();
            Color barTop = Color.RED, barBottom = new Color(255, 160, 160);
            for (int i = 1; i <= points.size(); i++) {
                StockValues p = points.get(i - 1);
                // Integer spacing between bars. Example: (500 − 8 × 20) / 8 = 42, so bars repeat
                // every 62 px; with a 60 px label column the first bar starts at x = 70 and the
                // second at 132.
                int gap = (int)(layout.getPlotWidth() - points.size() * barWidth) / points.size();
                double x = layout.getLabelWidth() + barWidth / 2.0 + (i - 1) * (barWidth + gap);
                double y = scale.barTopY(i - 1);
                // Both gradient points share y, so the colour fades horizontally from red at the
                // left edge to pale red at the right edge.
                g2.setPaint(new GradientPaint((int) x, (int) y, barTop, (int)(x + barWidth), (int) y, barBottom));
                double h = scale.barHeight(i - 1);
                // Positive heights rise from the zero line; negative heights hang down starting
                // one pixel below it, with the height reduced by that pixel.
                if (h >= 0) g2.fill(new Rectangle2D.Double(x, zeroY - h, barWidth, h));
                else        g2.fill(new Rectangle2D.Double(x, zeroY + 1, barWidth, -h - 1.0));
                int ty;
                // Value text sits 5 px above a positive bar, or 12 px below the lower end of a
                // negative bar.
                if (h >= 0) ty = (int)(zeroY - h - 5.0);
                else        ty = (int)(zeroY - h + 12.0);
                StockValues mp = new StockValues();
                mp.setIndex(i); mp.setValue(x);
                // The recorded top y is the upper edge of the filled area in both cases, which
                // findPointAtCursor() expects together with the absolute height.
                if (h >= 0) mp.setPreviousValue(zeroY - h);
                else        mp.setPreviousValue(zeroY);
                mp.setVariation(h); mp.setCompany(p.getCompany());
                drawnPoints.add(mp);
                g2.setPaint(Color.BLACK); g2.setFont(FontFactory.getMediumFont());
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                String s = p.formatValue((Ratio) leftAxisCombo.getSelectedItem());
                TextLayout tl = new TextLayout(s, g2.getFont(), g2.getFontRenderContext());
                // The value is printed only if it is less than about 91% of the bar width, to keep
                // it inside the bar's span.
                if (1.1 * tl.getBounds().getWidth() < barWidth)
                    tl.draw(g2, (int)(layout.getLabelWidth() + barWidth - tl.getBounds().getWidth() / 2.0 + (i - 1) * (barWidth + gap)), ty);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }

        /**
         * Draws a red cross for each point at its horizontal scale position and its vertical
         * value, records the cross centre for hit-testing, and puts the stock name 7 px above it
         * when the name is not blank.
         */
        private void drawMarkers(Graphics2D g2) {
            for (int i = 1; i <= points.size(); i++) {
                StockValues p = points.get(i - 1);
                double x = layout.getLabelWidth() + scale.xOfEntry(i - 1);
                double y = scale.xOfZero() - scale.barHeight(i - 1);
                StockValues mp = new StockValues();
                mp.setIndex(i); mp.setValue(x); mp.setPreviousValue(y); mp.setCompany(p.getCompany());
                drawnPoints.add(mp);
                g2.setPaint(Color.RED);
                g2.draw(new Line2D.Double(x - 4, y + 4, x + 4, y - 4));
                g2.draw(new Line2D.Double(x - 4, y - 4, x + 4, y + 4));
                if (StringUtils.isNotBlank(p.getStockName())) {
                    g2.setPaint(Color.BLACK); g2.setFont(FontFactory.getTextFont());
                    TextLayout tl = new TextLayout(p.getStockName(), g2.getFont(), g2.getFontRenderContext());
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                    g2.drawString(p.getStockName(), (int)(x - tl.getBounds().getWidth() / 2.0), (int)(y - 7.0));
                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                }
            }
        }

        /**
         * Joins the right-axis values with a navy line through each bar centre, using the same
         * pitch as drawBars(), and marks each vertex with an 8×8 square.
         */
        private void drawPolyline(Graphics2D g2) {
            if (points.isEmpty()) return;
            int gap = (int)(layout.getPlotWidth() - points.size() * barWidth) / points.size();
            // Starts at the centre of the first bar: label column plus half a bar for the left
            // edge offset plus half a bar to reach the middle.
            double x0 = layout.getLabelWidth() + barWidth, y0 = scale.yOfEntryLine(0);
            g2.setPaint(ColorPalette.getNavy());
            g2.fill(new Rectangle2D.Double(x0 - 4.0, y0 - 4.0, 8.0, 8.0));
            GeneralPath poly = new GeneralPath();
            poly.moveTo((int) x0, (int) y0);
            for (int i = 2; i <= points.size(); i++) {
                double x =  layout.getLabelWidth() + barWidth + (i - 1) * (barWidth + gap);
                double y = scale.yOfEntryLine(i - 1);
                poly.lineTo((int) x, (int) y);
                g2.fill(new Rectangle2D.Double(x - 4.0, y - 4.0, 8.0, 8.0));
            }
            g2.draw(poly);
        }

        /**
         * Centres the list name horizontally at 40% of the top margin; nothing is drawn without a
         * current list.
         */
        private void drawTitle(Graphics2D g2) {
            if (currentList != null) {
                g2.setPaint(Color.BLACK); g2.setFont(FontFactory.getTitleFont());
                TextLayout tl = new TextLayout(currentList.getNom(), g2.getFont(), g2.getFontRenderContext());
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                g2.drawString(currentList.getNom(), (int)(layout.getWidth() / 2 - tl.getBounds().getWidth() / 2.0), (int)(0.4 * layout.getTopMargin()));
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
        }

        /**
         * Writes each stock name under its bar centre, shrinking the font for more than 10 and
         * more than 15 entries.
         */
        private void drawCategoryLabels(Graphics2D g2) {
            g2.setPaint(Color.BLACK); g2.setFont(FontFactory.getTextFont());
            if      (points.size() > 15)    g2.setFont(FontFactory.getSmallFont());
            else if (points.size() > 10)    g2.setFont(FontFactory.getMediumFont());
            int offset = 0;
            int gap = (int)(layout.getPlotWidth() - points.size() * barWidth) / points.size();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            for (int i = 1; i <= points.size(); i++) {
                StockValues p = points.get(i - 1);
                // Labels alternate between two rows, so each may span two bar pitches;
                // truncateLabel() uses that width.
                String s = truncateLabel(g2, p.getStockName(), barWidth, gap);
                TextLayout tl = new TextLayout(s, g2.getFont(), g2.getFontRenderContext());
                tl.draw(g2, (float)(layout.getLabelWidth() + barWidth + (i - 1) * (barWidth + gap) - tl.getBounds().getWidth() / 2.0),
                        layout.getHeight() - layout.getBottomMargin() / 2 + offset * 12);
                // Toggles the row so neighbouring names sit 12 px apart vertically and do not
                // overlap.
                if (offset == 0) offset = 1; else offset = 0;
            }
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        /**
         * Draws the right-hand vertical axis for the secondary scale at the plot's right edge,
         * with an arrowhead, the right ratio name in navy, and one 10 px tick plus label per
         * secondary division.
         */
        private void drawBottomAxis(Graphics2D g2) {
            g2.setPaint(Color.BLACK);
            g2.draw(new Line2D.Double(layout.getWidth() - layout.getLeftMargin(), layout.getTopMargin() - 10,
                    layout.getWidth() - layout.getLeftMargin(), layout.getHeight() - layout.getBottomMargin()));
            GeneralPath arrow = new GeneralPath();
            arrow.moveTo(layout.getWidth() - layout.getLeftMargin() - 4, layout.getTopMargin() - 10);
            arrow.lineTo(layout.getWidth() - layout.getLeftMargin() + 4, layout.getTopMargin() - 10);
            arrow.lineTo(layout.getWidth() - layout.getLeftMargin(),     layout.getTopMargin() - 20);
            arrow.closePath(); g2.draw(arrow); g2.fill(arrow);
            g2.setFont(FontFactory.getTextFont()); g2.setPaint(ColorPalette.getNavy());
            String label = ((Ratio) rightAxisCombo.getSelectedItem()).getDisplayName();
            TextLayout tl = new TextLayout(label, g2.getFont(), g2.getFontRenderContext());
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2.drawString(label, (int)(layout.getWidth() - 10 - tl.getBounds().getWidth()), (int)(0.5 * layout.getTopMargin()));
            for (int i = 0; i <= dataModel.getSecondaryTotalCount(); i++) {
                g2.setPaint(Color.BLACK); g2.setFont(FontFactory.getTextFont());
                double y = scale.yOfSecondaryValue(i);
                g2.draw(new Line2D.Double(layout.getWidth() - layout.getLeftMargin() - 5, y,
                        layout.getWidth() - layout.getLeftMargin() + 5, y));
                // Tick value for division i is bottom + i × step, formatted by the same percent or
                // one-decimal rule as the left axis.
                double v = dataModel.getSecondaryBottom() + i * dataModel.getSecondaryStep();
                String s = ((Ratio) rightAxisCombo.getSelectedItem()).isPercent()
                        ? PriceFormats.getTwoToThreeDecimals().format(v)
                        : PriceFormats.getOneDecimal().format(v);
                TextLayout tl2 = new TextLayout(s, g2.getFont(), g2.getFontRenderContext());
                g2.drawString(s, (int)(layout.getWidth() - 5 - tl2.getBounds().getWidth()), (int) y + 3);
            }
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        // Horizontal scale, vertical axis through the origin and both axis titles
        private void drawHorizontalAxis(Graphics2D g2) {
            // Draws one vertical grid line with a value label below the plot for each horizontal
            // division, then the vertical axis through the origin and the names of both ratios.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            for (int i = 0; i <= dataModel.getTertiaryTotalCount(); i++) {
                g2.setPaint(Color.BLACK); g2.setFont(FontFactory.getTextFont());
                double x = scale.xOfIndex(i);
                double v = dataModel.getTertiaryBottom() + i * dataModel.getTertiaryStep();
                String s = ((Ratio) rightAxisCombo.getSelectedItem()).isPercent()
                        ? PriceFormats.getTwoToThreeDecimals().format(v)
                        : PriceFormats.getOneDecimal().format(v);
                g2.drawString(s,
                        (int)(x - new TextLayout(s, g2.getFont(), g2.getFontRenderContext()).getBounds().getWidth() / 2.0),
                        layout.getHeight() - layout.getBottomMargin() + 15);
                g2.setPaint(ColorPalette.getGray());
                g2.draw(new Line2D.Double(x, layout.getTopMargin(), x, layout.getHeight() - layout.getBottomMargin()));
            }
            g2.setPaint(Color.BLACK);
            double axisX = scale.yOfZero();
            // When the origin lies left of the plot, the axis is clamped to the plot's left edge
            // so it stays visible.
            if (axisX < layout.getLabelWidth()) axisX = layout.getLabelWidth();
            g2.draw(new Line2D.Double(axisX, layout.getTopMargin() - 10, axisX, layout.getHeight() - layout.getBottomMargin()));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            GeneralPath arrow = new GeneralPath();
            arrow.moveTo((int) axisX - 4, layout.getTopMargin() - 10);
            arrow.lineTo((int) axisX + 4, layout.getTopMargin() - 10);
            arrow.lineTo((int) axisX,     layout.getTopMargin() - 20);
            arrow.closePath(); g2.draw(arrow); g2.fill(arrow);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2.setFont(FontFactory.getTextFont()); g2.setPaint(Color.RED);
            g2.drawString(((Ratio) leftAxisCombo.getSelectedItem()).getDisplayName(), layout.getLabelWidth() / 2, (int)(0.5 * layout.getTopMargin()));
            g2.setPaint(ColorPalette.getNavy()); g2.setFont(FontFactory.getTextFont());
            String label = ((Ratio) rightAxisCombo.getSelectedItem()).getDisplayName();
            TextLayout tl = new TextLayout(label, g2.getFont(), g2.getFontRenderContext());
            g2.drawString(label, (int)((layout.getWidth() - tl.getBounds().getWidth()) / 2.0),
                    layout.getHeight() - layout.getBottomMargin() + 28);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        // Dashed lines from the origin, labelled with the ratio chosen for curve 2
        private void drawNeutralZone(Graphics2D g2) {
            // Only drawn when the first left ratio and right ratio index 1 or 3 are chosen; other
            // combinations get no reference lines.
            if (leftAxisCombo.getSelectedIndex() != 0) return;
            if (rightAxisCombo.getSelectedIndex() != 1 && rightAxisCombo.getSelectedIndex() != 3) return;
            g2.setStroke(dashedStroke);
            int tertiarySpacing = 0;
            // With more than 5 divisions every second division is used, so the top labels do not
            // crowd each other.
            if (dataModel.getTertiaryTotalCount() > 5) tertiarySpacing = 1;
            double originY = scale.yOfZero(), originX = scale.xOfZero();
            // Positive and negative horizontal divisions are covered separately; drawRightTrend()
            // discards those whose end falls outside the plot.
            for (int i = 1 + tertiarySpacing; i <= dataModel.getTertiaryTotalCount(); i += 1 + tertiarySpacing)
                drawRightTrend(g2, originY, originX, i);
            for (int i = -1 - tertiarySpacing; i >= -dataModel.getTertiaryTotalCount(); i -= 1 + tertiarySpacing)
                drawRightTrend(g2, originY, originX, i);
            int leftStep = 0;
            if (dataModel.getPrimaryCount() > 5) leftStep = 1;
            for (int i = 1 + leftStep; i <= dataModel.getPrimaryCount() - 1; i += 1 + leftStep)
                drawLeftTrend(g2, originY, originX, i);
            // Lines towards the left edge are only added when getTertiaryCountB() is positive.
            if (dataModel.getTertiaryCountB() > 0) {
                for (int i = 1 + leftStep; i <= dataModel.getPrimaryCount() - 1; i += 1 + leftStep)
                    drawLeftTrendLabels(g2, originY, originX, i);
            }
            g2.setStroke(new BasicStroke());
            String zoneLabel = " ";
            Color  zoneColor = Color.white;
            int ellipseW = 180, ellipseH = 50;
            // A 180×50 translucent ellipse is centred horizontally just below the top margin and
            // carries a caption chosen by the right ratio.
            int ellipseX = (layout.getWidth() - ellipseW) / 2;
            int ellipseY = layout.getTopMargin() + 5;
            if      (rightAxisCombo.getSelectedIndex() == 1) { zoneColor = ColorPalette.getNavy(); zoneLabel = Messages.getLocalizedString("lib.sameroi"); }
            else if (rightAxisCombo.getSelectedIndex() == 3) { zoneLabel = Messages.getLocalizedString("lib.sameper"); zoneColor = ColorPalette.getNavy(); }
            // Fills at 30% opacity so the grid stays visible, then restores full opacity for the
            // caption.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
            g2.setPaint(zoneColor);
            g2.fill(new Ellipse2D.Double(ellipseX, ellipseY, ellipseW, ellipseH));
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
            g2.setPaint(Color.BLACK); g2.setFont(FontFactory.getEmphasisFont());
            TextLayout tl = new TextLayout(zoneLabel, g2.getFont(), g2.getFontRenderContext());
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            tl.draw(g2, (float)(ellipseX + (ellipseW - tl.getBounds().getWidth()) / 2.0),
                        (float)(ellipseY + (ellipseH + tl.getBounds().getHeight()) / 2.0));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        /**
         * Draws a dashed line from the origin to the top margin at horizontal division `index`,
         * shifted by the origin's offset from the plot's left edge, and labels it with top value ÷
         * (step × index). Example: a vertical top of 1000 and a horizontal step of 10 give 1000 /
         * 20 = 50 for index 2. Divisions whose end leaves the plot are skipped.
         */
        private void drawRightTrend(Graphics2D g2, double originY, double originX, int index) {
            double xEnd = scale.xOfIndex(index) + originY - layout.getLabelWidth();
            if (xEnd >= layout.getLabelWidth() && xEnd <= layout.getLabelWidth() + layout.getPlotWidth()) {
                g2.draw(new Line2D.Double(originY, originX, xEnd, layout.getTopMargin()));
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                g2.setFont(FontFactory.getTextFont());
                double ratio = dataModel.getPrimaryTop() / (dataModel.getTertiaryStep() * index);
                if (rightAxisCombo.getSelectedItem() == Ratio.PER) {
                    TextLayout tl = new TextLayout(PriceFormats.getPercent().format(ratio), g2.getFont(), g2.getFontRenderContext());
                    g2.drawString(PriceFormats.getPercent().format(ratio), (int)(xEnd - tl.getBounds().getWidth() / 2.0), layout.getTopMargin() - 2);
                } else if (rightAxisCombo.getSelectedItem() == Ratio.PC_NET_CA) {
                    TextLayout tl = new TextLayout(PriceFormats.getOneDecimal().format(ratio), g2.getFont(), g2.getFontRenderContext());
                    g2.drawString(PriceFormats.getOneDecimal().format(ratio), (int)(xEnd - tl.getBounds().getWidth() / 2.0), layout.getTopMargin() - 2);
                }
            }
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        /**
         * Draws a dashed line from the origin to the plot's right edge at the height of vertical
         * division `index`, and labels it with the line's slope in axis units.
         */
        private void drawLeftTrend(Graphics2D g2, double originY, double originX, int index) {
            double yEnd = scale.barTopYByEntry(index);
            g2.draw(new Line2D.Double(originY, originX, layout.getWidth() - layout.getLeftMargin(), yEnd));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2.setFont(FontFactory.getTextFont());
            // Rise and run are pixel distances divided by scaleY()/primaryStep and
            // scaleX()/tertiaryStep respectively to turn them into axis units, then rise is
            // divided by run.
            double ratio = ((originX - yEnd) / (scale.scaleY() / dataModel.getPrimaryStep()))
                    / ((layout.getWidth() - layout.getLeftMargin() - originY) / (scale.scaleX() / dataModel.getTertiaryStep()));
            if (rightAxisCombo.getSelectedItem() == Ratio.PER) {
                TextLayout tl = new TextLayout(PriceFormats.getPercent().format(ratio), g2.getFont(), g2.getFontRenderContext());
                g2.drawString(PriceFormats.getPercent().format(ratio), layout.getWidth() - 2 - (int) tl.getBounds().getWidth(), (int) yEnd - 2);
            } else if (rightAxisCombo.getSelectedItem() == Ratio.PC_NET_CA) {
                TextLayout tl = new TextLayout(PriceFormats.getOneDecimal().format(ratio), g2.getFont(), g2.getFontRenderContext());
                g2.drawString(PriceFormats.getOneDecimal().format(ratio), layout.getWidth() - 2 - (int) tl.getBounds().getWidth(), (int) yEnd - 2);
            }
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        /**
         * Same slope line and label as drawLeftTrend(), but ending at the plot's left edge, so the
         * run (left edge − origin) is negative when the origin lies to its right.
         */
        private void drawLeftTrendLabels(Graphics2D g2, double originY, double originX, int index) {
            double yEnd = scale.barTopYByEntry(index);
            g2.draw(new Line2D.Double(originY, originX, layout.getLabelWidth(), yEnd));
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2.setFont(FontFactory.getTextFont());
            double ratio = ((originX - yEnd) / (scale.scaleY() / dataModel.getPrimaryStep()))
                    / ((layout.getLabelWidth() - originY) / (scale.scaleX() / dataModel.getTertiaryStep()));
            if (rightAxisCombo.getSelectedItem() == Ratio.PER)
                g2.drawString(PriceFormats.getPercent().format(ratio), layout.getLabelWidth() + 2, (int) yEnd - 2);
            else if (rightAxisCombo.getSelectedItem() == Ratio.PC_NET_CA)
                g2.drawString(PriceFormats.getOneDecimal().format(ratio), layout.getLabelWidth() + 2, (int) yEnd - 2);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        /**
         * A left double-click on one of the detected axis edges opens the scale dialog for that
         * axis: 0 for left, 1 for right, 2 for bottom. The left edge takes precedence when several
         * flags are set.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            boolean onAxis = overLeftEdge || overRightEdge || overBottomEdge;
            if (onAxis && e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() >= 2) {
                int axis = 0;
                if      (overLeftEdge)   axis = 0;
                else if (overRightEdge)  axis = 1;
                else if (overBottomEdge) axis = 2;
                axisDialog.refresh(graphType, axis); axisDialog.show();
            }
        }

        @Override public void mouseEntered(MouseEvent e) {}
        @Override public void mouseExited(MouseEvent e)  {}

        /**
         * A single left press starts the slope line and, over a point, the tooltip. A popup
         * trigger over a point in personal-list mode offers deletion of that point.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            mouseX = e.getX(); mouseY = e.getY();
            // Compares the whole modifier mask, so a left press with any modifier key held is
            // ignored here.
            if (e.getModifiers() == InputEvent.BUTTON1_MASK && e.getClickCount() < 2) {
                pressed = true; if (hoveredPoint != null) dragActive = true;
            } else if (hoveredPoint != null && e.isPopupTrigger() && isListByCompany()) {
                JPopupMenu popup = new JPopupMenu();
                JMenuItem item = new JMenuItem(Messages.getLocalizedString("verb.delete"));
                item.setFont(FontFactory.getTextFont());
                popup.add(item);
                item.addActionListener(ev -> {
                    // Uses `selectedPoint`, which survives the cursor leaving the point while the
                    // menu is open.
                    removeEntry(drawnPoints.get(selectedPoint.getIndex() - 1));
                    selectedPoint = null;
                });
                popup.show(e.getComponent(), e.getX() + 10, e.getY());
            }
            repaint();
        }

        /**
         * Ends the slope line and tooltip. Popup triggers are also checked here because some
         * platforms report them on release rather than press.
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            mouseX = 0; mouseY = 0; pressed = false; dragActive = false;
            if (hoveredPoint != null && e.isPopupTrigger() && isListByCompany()) {
                JPopupMenu popup = new JPopupMenu();
                JMenuItem item = new JMenuItem(Messages.getLocalizedString("verb.delete") + " " + selectedPoint.getStockName());
                item.setFont(FontFactory.getTextFont());
                popup.add(item);
                item.addActionListener(ev -> {
                    removeEntry(drawnPoints.get(selectedPoint.getIndex() - 1));
                    selectedPoint = null;
                });
                popup.show(e.getComponent(), e.getX() + 10, e.getY());
            }
            repaint();
        }

        /**
         * Records the cursor, finds the point under it and updates the edge flags and cursor
         * shape.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            mouseX = e.getX(); mouseY = e.getY();
            overLeftEdge = false; overRightEdge = false; overBottomEdge = false;
            if (layout == null) return;
            int xLeft = layout.getLabelWidth(), xRight = layout.getWidth() - layout.getLeftMargin(), yBottom = layout.getHeight() - layout.getBottomMargin();
            hoveredPoint = findPointAtCursor();
            if (hoveredPoint != null) selectedPoint = hoveredPoint;
            // The tests run in order, so the left axis wins over the right axis, which wins over
            // the bottom edge, which wins over a point; each edge zone is 4 px on either side.
            if (mouseX >= xLeft - 4 && mouseX <= xLeft + 4) {
                overLeftEdge = true; setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else if (graphType == CurbType.CURB3 && mouseX >= xRight - 4 && mouseX <= xRight + 4) {
                overRightEdge = true; setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else if (mouseY >= yBottom - 4 && mouseY <= yBottom + 4) {
                overBottomEdge = true; setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else if (hoveredPoint != null) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

        @Override public void mouseDragged(MouseEvent e) {}

        /**
         * Returns the first recorded point under the cursor, or null. Bars accept the cursor
         * between 5 px left of the bar and 5 px right of it, vertically between its top and top +
         * |height|; CURB2 markers accept a 10×10 box around the cross centre.
         */
        private StockValues findPointAtCursor() {
            for (int i = 1; i <= drawnPoints.size(); i++) {
                StockValues p = drawnPoints.get(i - 1);
                double x = p.getValue(), y = p.getPreviousValue(), h = p.getVariation();
                if (graphType == CurbType.CURB1 || graphType == CurbType.CURB3) {
                    if (h < 0) h = -h;
                    if (mouseX >= x - 5.0 && mouseX <= x + barWidth + 5.0
                            && mouseY >= y && mouseY <= y + (int) h) return p;
                } else if (graphType == CurbType.CURB2) {
                    if (mouseX >= x - 5.0 && mouseX <= x + 5.0 && mouseY <= y + 5.0 && mouseY >= y - 5.0) return p;
                }
            }
            return null;
        }

        /**
         * Temporarily resizes the layout to the page's imageable area, draws straight onto the
         * printer graphics, then restores the screen size and forces a screen redraw because
         * `drawnPoints` and the scale now hold print geometry.
         */
        public Graphics2D printChart(Graphics2D g2, PageFormat pg) {
            Dimension savedSize  = layout.getDimension();
            Dimension printSize  = new Dimension((int) pg.getImageableWidth(), (int) pg.getImageableHeight());
            layout.setDimension(printSize);
            g2.setPaint(Color.white);
            g2.fill(new Rectangle2D.Double(0.0, 0.0, layout.getWidth(), layout.getHeight()));
            drawChart(g2);
            layout.setDimension(savedSize);
            requestRepaint();
            return g2;
        }
    }

    public ChartPanel getChartPanel() { return chartPanel; }
    public boolean isGraphReady()    { return graphReady; }

    // ── Label truncation ──────────────────────────────────────────────────────
    private String truncateLabel(Graphics2D g2, String text, double barWidth, int barGap) {
        // A null name becomes a single space. Otherwise the name is kept whole if it fits in two
        // bar pitches minus 6 px; if not, it is rebuilt from its first three characters one
        // character at a time until it reaches two pitches minus 10 px. Example: a 20 px bar and
        // 42 px gap allow a full name up to 118 px wide, otherwise it is cut once it is 114 px
        // wide.
        if (text == null) return " ";
        if (2.0 * (barWidth + barGap)
                - (int) Math.ceil(new TextLayout(text, g2.getFont(), g2.getFontRenderContext()).getBounds().getWidth())
                - 6.0 >= 0.0) return text;
        StringBuilder truncated = new StringBuilder(text.substring(0, 3));
        for (int i = 3; i <= text.length(); i++) {
            if (new TextLayout(truncated.toString(), g2.getFont(), g2.getFontRenderContext()).getBounds().getWidth()
                    >= 2.0 * (barWidth + barGap) - 10.0) break;
            truncated.append(text, i, i + 1);
        }
        return truncated.toString();
    }

    // ── StockListener (drag and drop) ─────────────────────────────────────────

    @Override
    public void onStockSelected(Stock stock) {
        // Drops only apply to personal lists, and only when a list is loaded and a stock was
        // given.
        if (!isListByCompany()) return;
        CompanyDao dao = new CompanyDao();
        if (currentList == null || stock == null) return;
        // Stocks whose segment type id differs from "ACT" are refused with a message naming their
        // segment.
        if (!"ACT".equals(stock.getSegment().getType().getId())) {
            new MessageBox(Messages.getLocalizedString("word.impossible") + " : " + stock.getSegment().getNom()).show();
            return;
        }
        CompanyInfo company = dao.loadByStock(stock);
        // A stock without stored company data gets a new record with the current year as reference
        // year, month 12 as closing month, today as modification date and an empty note, so it can
        // be listed.
        if (company == null) {
            company = new CompanyInfo();
            Calendar now = Calendar.getInstance(); now.setTime(new Date());
            int year = now.get(Calendar.YEAR);
            company.setStock(stock); company.setAnneeRef(year);
            company.setMoisCloture(12); company.setDateModif(new Date());
            company.setNota("");
            dao.replaceCompany(company);
        }
        // The stock is added only if it is not already in the list, so a duplicate drop leaves the
        // list and chart unchanged.
        if (!new ListePersoDao().isStockInList(company.getStock(), currentList)) {
            new ListePersoDao().addStocks(currentList, Collections.singletonList(company.getStock()));
            PersonChangeBus.getInstance().notifyListeners(currentList, 3, this);
            refreshStockList(); refreshGraph();
        }
    }

    // ── Control panel ─────────────────────────────────────────────────────────
    private JPanel buildControlPanel() {
        // Left block — list sources
        JLabel listTitle = new JLabel(Messages.getLocalizedString("word.companies"));
        // Builds the three-part control strip: list source and list on the left, graph type and
        // ratios in the centre, export, print and help buttons on the right.
        listTitle.setFont(FontFactory.getHeaderFont());

        JRadioButton rbActors = new JRadioButton(Messages.getLocalizedString("word.sector"));
        rbActors.setOpaque(false);
        rbActors.addActionListener(e -> {
            // This button stores the opposite of its own selection, so choosing "sector" saves
            // false for the company-list flag that isListByCompany() reads.
            settings.setProperty("analfond.liste.societe", !((JRadioButton) e.getSource()).isSelected());
            selectDefaultList(); refreshStockList(); refreshGraph();
        });
        rbActors.setSelected(!isListByCompany());

        JRadioButton rbMine = new JRadioButton(Messages.getLocalizedString("word.mine"));
        rbMine.setOpaque(false);
        rbMine.addActionListener(e -> {
            settings.setProperty("analfond.liste.societe", ((JRadioButton) e.getSource()).isSelected());
            selectDefaultList(); refreshStockList(); refreshGraph();
        });
        rbMine.setSelected(isListByCompany());

        // The group keeps the two source buttons mutually exclusive.
        ButtonGroup listSourceGroup = new ButtonGroup();
        listSourceGroup.add(rbActors);
        listSourceGroup.add(rbMine);

        // Personal lists combo
        personalListCombo = new PersoComboBox();
        personalListCombo.setMaximumRowCount(36);
        // The combo's model is registered on the change bus so it follows lists being added,
        // renamed or removed elsewhere.
        PersonChangeBus.getInstance().addListener((PersonComboModel) personalListCombo.getModel());
        selectDefaultList();
        personalListCombo.addActionListener(e -> {
            // Both list combos save their index under the same key, so switching source reuses the
            // last index, which selectDefaultList() and loadSectors() clamp.
            settings.setProperty("analfond.liste.index", personalListCombo.getSelectedIndex());
            refreshStockList(); refreshGraph();
        });

        // Sector combo
        sectorCombo = new JComboBox<Secteur>();
        sectorCombo.setMaximumRowCount(36);
        loadSectors();
        sectorCombo.addActionListener(e -> {
            settings.setProperty("analfond.liste.index", sectorCombo.getSelectedIndex());
            refreshStockList(); refreshGraph();
        });
        sectorCombo.setRenderer(new ComboItemRenderer<Secteur>(
                s -> s.getNom(ContexteBourse.getLocale().getLanguage())));

        // Shows the combo of the active source, hides the other, and loads the starting list; the
        // left panel's hidemode 3 means the hidden combo takes no space.
        refreshStockList(); // apply initial visibility

        JPanel leftPanel = new JPanel(new MigLayout("ins 0, wrap 2, hidemode 3"));
        leftPanel.setOpaque(false);
        leftPanel.add(listTitle, "span, center");
        leftPanel.add(rbActors);
        leftPanel.add(rbMine);
        leftPanel.add(personalListCombo, "span, growx, width 200");
        leftPanel.add(sectorCombo,        "span, growx, width 200");

        // Centre block — axis and graph type selectors
        JLabel graphTitle = new JLabel(Messages.getLocalizedString("word.graphic"));
        graphTitle.setFont(FontFactory.getHeaderFont());

        graphTypeCombo = new JComboBox<CurbType>(CurbType.ALL);
        graphTypeCombo.setRenderer(new ComboItemRenderer<CurbType>(CurbType::getLabel));
        graphTypeCombo.addActionListener(e -> {
            // Each graph type sets which right-hand combo is usable and the captions above both
            // ratio combos; CURB1 uses only one ratio, so the right combo is disabled.
            graphType = (CurbType) ((JComboBox) e.getSource()).getSelectedItem();
            settings.setProperty("analfond.graphe.type", graphType.getIndex());
            if (graphType == CurbType.CURB1) {
                rightAxisCombo.setEnabled(false); layout.resetLayout();
                leftAxisLabel.setText(Messages.getLocalizedString("lib.leftaxe"));
                rightAxisLabel.setText("");
            } else if (graphType == CurbType.CURB2) {
                rightAxisCombo.setEnabled(true); layout.resetLayout();
                leftAxisLabel.setText(Messages.getLocalizedString("lib.leftaxe"));
                rightAxisLabel.setText(Messages.getLocalizedString("lib.horizaxe"));
            } else if (graphType == CurbType.CURB3) {
                rightAxisCombo.setEnabled(true);
                leftAxisLabel.setText(Messages.getLocalizedString("lib.leftaxe"));
                rightAxisLabel.setText(Messages.getLocalizedString("lib.rightaxe"));
            }
            refreshGraph();
        });

        leftAxisLabel = new JLabel();
        leftAxisCombo = new JComboBox<Ratio>(Ratio.ALL);
        leftAxisCombo.setForeground(Color.RED);
        leftAxisCombo.setMaximumRowCount(10);
        leftAxisCombo.setRenderer(new ComboItemRenderer<Ratio>(Ratio::getLabel));
        leftAxisCombo.addActionListener(e -> {
            settings.setProperty("analfond.axe.courbe1", ((Ratio) leftAxisCombo.getSelectedItem()).getIndex());
            // Marks the primary scale active in the scale model before redrawing with the new
            // ratio.
            dataModel.setPrimaryActive(true); refreshGraph();
        });

        rightAxisLabel = new JLabel();
        rightAxisCombo = new JComboBox<Ratio>(Ratio.ALL);
        // Starts disabled on the second ratio; the graph-type listener enables it for CURB2 and
        // CURB3.
        rightAxisCombo.setEnabled(false);
        rightAxisCombo.setForeground(ColorPalette.getNavy());
        rightAxisCombo.setSelectedIndex(1); rightAxisCombo.setMaximumRowCount(10);
        rightAxisCombo.setRenderer(new ComboItemRenderer<Ratio>(Ratio::getLabel));
        rightAxisCombo.addActionListener(e -> {
            settings.setProperty("analfond.axe.courbe2", ((Ratio) rightAxisCombo.getSelectedItem()).getIndex());
            // The right ratio drives the tertiary scale in CURB2 and the secondary scale in CURB3.
            if (graphType == CurbType.CURB2)       dataModel.setTertiaryActive(true);
            else if (graphType == CurbType.CURB3)  dataModel.setSecondaryActive(true);
            refreshGraph();
        });

        JPanel centrePanel = new JPanel(new MigLayout("ins 0, center, wrap 3", "[]2u[][]"));
        centrePanel.setOpaque(false);
        centrePanel.add(graphTitle, "span, center");
        centrePanel.add(new JLabel(Messages.getLocalizedString("word.type")), "center");
        centrePanel.add(leftAxisLabel,  "center");
        centrePanel.add(rightAxisLabel, "center");
        centrePanel.add(graphTypeCombo);
        centrePanel.add(leftAxisCombo);
        centrePanel.add(rightAxisCombo);

        // Right block — action buttons
        JButton btnExport = new JButton(Icons.calendarIcon.getIcon());
        btnExport.setPreferredSize(new Dimension(25, 25));
        btnExport.setToolTipText(Messages.getLocalizedString("menu.frmgraphe.exportgraphe"));
        btnExport.addActionListener(e -> {
            GraphiqueImageExportJob dlg = new GraphiqueImageExportJob(getTopLevelAncestor());
            dlg.setSourcePanel(chartPanel); dlg.show();
        });

        JButton btnPrint = new JButton(Icons.lockIcon.getIcon());
        btnPrint.setPreferredSize(new Dimension(25, 25));
        btnPrint.setToolTipText(Messages.getLocalizedString("verb.print"));
        btnPrint.addActionListener(e -> {
            // Printing is refused until a graph has been computed once.
            if (isGraphReady()) {
                PrintSetup setup = new PrintSetup(this);
                new PrintPreviewDialog(PrintSetup.buildBook(),
                        setup.getPageFormat(), ContexteBourse.getPlatform()).setVisible(true);
            } else JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
                    Messages.getLocalizedString("word.impossible") + " !");
        });

        JButton btnHelp = new JButton(Icons.paletteIcon17.getIcon());
        btnHelp.setPreferredSize(new Dimension(25, 25));
        btnHelp.setToolTipText(Messages.getLocalizedString("tip.helpecran.analfondgraph"));
        btnHelp.addActionListener(e -> HelpManager.openUserGuide("ratiograph"));

        JPanel rightPanel = new JPanel(new MigLayout("ins 0", "[]10[]10[]"));
        rightPanel.setOpaque(false);
        rightPanel.add(btnExport, "width pref!, height pref!");
        rightPanel.add(btnPrint,  "width pref!, height pref!");
        rightPanel.add(btnHelp,   "width pref!, height pref!");

        // Combine all three blocks
        JPanel controlBlock = new JPanel(new BorderLayout());
        controlBlock.setOpaque(false);
        controlBlock.add(leftPanel,   BorderLayout.WEST);
        controlBlock.add(centrePanel, BorderLayout.CENTER);
        controlBlock.add(rightPanel,  BorderLayout.EAST);
        return controlBlock;
    }

    // ── Private: combo loading ────────────────────────────────────────────────

    private void selectDefaultList() {
        // Selects the saved index in the personal list combo, falling back to the first entry when
        // the saved index is out of range. Example: saved index 7 with 3 lists selects index 0. In
        // sector mode it changes nothing.
        int savedIndex = settings.getInt("analfond.liste.index", 0);
        if (isListByCompany()) {
            if (personalListCombo.getItemCount() > 0) {
                if (personalListCombo.getItemCount() > savedIndex && savedIndex >= 0)
                    personalListCombo.setSelectedIndex(savedIndex);
                else
                    personalListCombo.setSelectedIndex(0);
                currentList = personalListCombo.getSelectedList();
            } else {
                // An empty personal list combo leaves no current list, which makes refreshGraph()
                // return early.
                currentList = null;
            }
        }
    }

    /**
     * Fills the sector combo from the sorted sector cache and selects the saved index with the
     * same fallback to 0, loading that sector's companies; with no sectors there is no current
     * list.
     */
    private void loadSectors() {
        int savedIndex = settings.getInt("analfond.liste.index", 0);
        List<Secteur> sectors = SectorCache.getInstance().getSortedSectors();
        sectorCombo.setModel(new DefaultComboBoxModel<>(sectors.toArray(new Secteur[0])));
        if (sectorCombo.getItemCount() > 0) {
            if (sectorCombo.getItemCount() > savedIndex && savedIndex >= 0)
                sectorCombo.setSelectedIndex(savedIndex);
            else
                sectorCombo.setSelectedIndex(0);
            loadSector((Secteur) sectorCombo.getSelectedItem());
        } else {
            currentList = null;
        }
    }

    // ── Private: helpers ─────────────────────────────────────────────────────

    private void refreshStockList() {
        // Shows only the combo of the active source and reloads `stocks` and `currentList` from
        // it; with nothing selected both are reset to empty.
        personalListCombo.setVisible(isListByCompany());
        sectorCombo.setVisible(!isListByCompany());
        if (isListByCompany()) {
            currentList = personalListCombo.getSelectedList();
            stocks = currentList != null
                    ? new CompanyDao().loadByStocks(new ListePersoDao().loadStocks(currentList))
                    : new ArrayList<>();
        } else {
            Secteur sector = (Secteur) sectorCombo.getSelectedItem();
            if (sector != null) loadSector(sector);
            else { currentList = null; stocks = new ArrayList<>(); }
        }
    }

    /**
     * Loads the companies of the sector from exchange 1 and wraps the sector in a ListePerso whose
     * name is the sector name in the current language and whose id is the sector id, so the title
     * and list checks work as for personal lists.
     */
    private void loadSector(Secteur sector) {
        List<Stock> sectorStocks = StockRepository.getInstance()
                .findStocksByExchangeAndSector(ExchangeRepository.getInstance().getExchange(1), sector);
        stocks = new CompanyDao().loadByStocks(sectorStocks);
        currentList = new ListePerso();
        currentList.setNom(sector.getNom(ContexteBourse.getLocale().getLanguage()));
        currentList.setId(sector.getId());
    }

    /**
     * The list source defaults to personal lists when the key has never been saved.
     */
    private boolean isListByCompany() { return settings.getBoolean("analfond.liste.societe", true); }

    // ── Internal: drawTooltip ────────────────────────────────────────────────
    private void drawTooltip(Graphics2D g2, StockValues point, int mx, int my) {
        // Draws a yellow rounded box next to the cursor with the stock name, a date and price row,
        // and one row per ratio in Ratio.ALL. Values that are NaN or infinite are left blank.
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
        g2.setFont(FontFactory.getHeaderFont());
        String title = point.getStockName();
        if (StringUtils.isBlank(title)) title = " ";
        TextLayout titleLayout = new TextLayout(title, g2.getFont(), g2.getFontRenderContext());
        // The box height starts at the title height and grows by each label's height plus 2, then
        // by 4 per row after the first.
        double boxHeight = titleLayout.getBounds().getHeight() + 2;
        int boxWidth = (int) titleLayout.getBounds().getWidth() + 20;
        List<String> labels = new ArrayList<>();
        List<String> values = new ArrayList<>();
        double curPrice = point.getStockPrice();
        Date curDate = point.getStockDate();
        String curDateStr = " ";
        if (curDate != null) curDateStr = PriceFormats.getMediumDate().format(curDate);
        String curCurrency = point.getCompany().getStock().getDevise();
        labels.add(curDateStr);
        values.add(PriceFormats.formatForStock(point.getCompany().getStock()).format(curPrice) + " " + curCurrency);
        for (int i = 0; i < Ratio.ALL.length; i++) {
            Ratio ratio = Ratio.ALL[i];
            String s = " ";
            double val = ratio.compute(point.getCompany());
            if (!Double.isNaN(val) && !Double.isInfinite(val)) {
                if (ratio.isPercent())
                    s = PriceFormats.getPercentTwoDecimals().format(ratio.compute(point.getCompany()));
                else
                    s = PriceFormats.getPercentOneDecimal().format(ratio.compute(point.getCompany()));
            }
            labels.add(ratio.getLabel());
            values.add(s);
        }
        g2.setFont(FontFactory.getTooltipFont());
        int maxLabelWidth = 0;
        for (String lbl : labels) {
            TextLayout tl = new TextLayout(lbl, g2.getFont(), g2.getFontRenderContext());
            maxLabelWidth = (int) Math.max(maxLabelWidth, tl.getBounds().getWidth());
            boxHeight += tl.getBounds().getHeight() + 2;
        }
        int maxValueWidth = 0;
        for (String val : values) {
            TextLayout tl = new TextLayout(val, g2.getFont(), g2.getFontRenderContext());
            maxValueWidth = (int) Math.max(maxValueWidth, tl.getBounds().getWidth());
        }
        // The width is the larger of title + 20 and widest label + widest value + 20. Example: a
        // 100 px title, 80 px labels and 60 px values give 160.
        boxWidth = Math.max(boxWidth, maxLabelWidth + maxValueWidth + 20);
        g2.setFont(FontFactory.getTooltipFont());
        int rowHeight = (int) Math.ceil(
                new TextLayout("ABCD", g2.getFont(), g2.getFontRenderContext()).getBounds().getHeight()) + 4;
        boxHeight += 4 * (labels.size() - 1);
        int labelDx = 0;
        // Flips the box to the left of the cursor when it would pass 50 px from the right edge.
        // Example: width 800, cursor at 700, box 150 gives 850 > 750, so the box starts at 700 +
        // 15 − 165 = 550.
        if (mx + boxWidth > layout.getWidth() - 50) labelDx = boxWidth + 15;
        int boxX = mx + 15 - labelDx;
        int boxYOffset = 0;
        // Likewise moves the box above the cursor when it would reach within 20 px of the bottom.
        if (my + boxHeight > layout.getHeight() - 20) boxYOffset = (int) boxHeight;
        double boxY = my - boxYOffset;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setPaint(Color.YELLOW);
        g2.fill(new RoundRectangle2D.Double(boxX, boxY, boxWidth, boxHeight, 10, 10));
        g2.setPaint(Color.BLACK);
        g2.setFont(FontFactory.getHeaderFont());
        TextLayout titleDraw = new TextLayout(title, g2.getFont(), g2.getFontRenderContext());
        titleDraw.draw(g2, boxX + (boxWidth - (int) titleDraw.getBounds().getWidth()) / 2,
                (int)(boxY + titleDraw.getBounds().getHeight() + 6));
        double rowY = boxY + (titleDraw.getBounds().getHeight() + 10) + 5;
        g2.setFont(FontFactory.getTooltipFont());
        for (int i = 0; i < labels.size(); i++) {
            TextLayout lblLayout = new TextLayout(labels.get(i), g2.getFont(), g2.getFontRenderContext());
            int baseline = (int)(rowY + rowHeight - 2);
            lblLayout.draw(g2, boxX + 5, baseline);
            TextLayout valLayout = new TextLayout(values.get(i), g2.getFont(), g2.getFontRenderContext());
            valLayout.draw(g2, boxX + maxLabelWidth + 15, baseline);
            rowY += rowHeight;
            // An extra 5 px separates the date and price row from the ratio rows.
            if (i == 0) rowY += 5;
        }
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }
}
