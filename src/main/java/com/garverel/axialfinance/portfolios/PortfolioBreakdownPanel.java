/*
 * Shows how a portfolio's holdings split up, as a pie chart with a combo box to group them by
 * market segment, by stock or by sector. refreshData reads the current portfolio screen from
 * ContexteBourse and drops empty positions. buildModel then turns the positions and cash into a
 * PieModel, in which the cash slice always starts out first. Slices are sorted, coloured and given
 * angles before the model goes to PieChartPanel. At paint time the chart builds each slice's arc,
 * and those arcs are what the right-click tooltip tests the mouse point against.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.SectorCache;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ColorUtils;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Secteur;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class PortfolioBreakdownPanel extends JPanel {
    /**
     * Items are GroupingMode constants, so the selected item is cast straight back to GroupingMode
     * in buildModel and pickColor.
     */
    private JComboBox<GroupingMode> groupingBox;
    /**
     * Shows cash plus liquidation value, followed by the currency, and is rewritten on each
     * refreshData.
     */
    private JLabel totalLabel = new JLabel();
    // Modèle et moteur graphique
    private PieChartPanel chart;
    /**
     * The order of the constants sets the order in the combo box, so MARKETS is the item selected
     * at start.
     */
    private enum GroupingMode {
        MARKETS("word.market"), STOCKS("word.stocks"), SECTORS("menu.pref.sectors");
        public String labelKey;
        private GroupingMode(String key) {
            labelKey = key;
        }
        /**
         * Looks the key up on every call, so the renderer shows text in the current locale.
         */
        public String getLabel() {
            return Messages.getLocalizedString(labelKey);
        }
    }

    public PortfolioBreakdownPanel() {
        super();
        this.setLayout(new BorderLayout());
        // la partie NORTH
        JLabel typeLabel = new JLabel(Messages.getLocalizedString("titre.portofbreak") + "   ");
        typeLabel.setFont(FontFactory.getTitleFont());
        groupingBox = new JComboBox<>(GroupingMode.values());
        groupingBox.setPreferredSize(new Dimension(150, 20));
        // Each selection rebuilds the whole model through refreshData.
        groupingBox.addActionListener(e -> onGroupingChanged());
        // Without this renderer the combo box would show the constant names, not the localized
        // labels.
        groupingBox.setRenderer(new ComboItemRenderer<>(GroupingMode::getLabel));

        JLabel totalDescLabel = new JLabel(Messages.getLocalizedString("lib.totliquidval") + " : ");
        totalDescLabel.setForeground(new Color(10, 10, 124));
        totalLabel.setForeground(new Color(10, 10, 124));

        JPanel northPanel = new JPanel(new MigLayout("ins 0, wrap 2, center"));
        northPanel.setPreferredSize(new Dimension(400, 60));
        northPanel.add(typeLabel, "right");
        northPanel.add(groupingBox, "span 2");
        northPanel.add(totalDescLabel, "right");
        northPanel.add(totalLabel);
        chart = new PieChartPanel();
        this.add(northPanel, BorderLayout.NORTH);
        this.add(chart, BorderLayout.CENTER);
        this.setVisible(true);
    }

    /**
     * Draws the slices of its PieModel, then a label outside each slice and a percentage inside.
     * On a popup-trigger click it lists the stocks of the slice under the mouse.
     */
    private static class PieChartPanel extends JPanel {
        private PieModel model = new PieModel();
        /**
         * Set only by a popup trigger, and only read while popupVisible is true.
         */
        private Point popupPoint;
        private boolean popupVisible;
        public PieChartPanel() {
            // affichage de la liste des titres d'une portion au clic contextuel
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Any press hides an open tooltip first, so a left click dismisses it.
                    popupVisible = false;
                    // Checked on both press and release because Swing platforms raise the popup
                    // trigger on different events.
                    handlePopupTrigger(e);
                    repaint();
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    handlePopupTrigger(e);
                    repaint();
                }
                private void handlePopupTrigger(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        popupPoint = e.getPoint();
                        popupVisible = true;
                    }
                }
            });
        }
        /**
         * Called by refreshData with a freshly built model; the next paint recreates the slice
         * arcs.
         */
        public void setModel(PieModel model) {
            this.model = model;
            // Hides the tooltip, whose point referred to the slices of the previous model.
            popupVisible = false;
            repaint();
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (model == null) return;
            // dessin du diagramme
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
            drawPie(g2d, model);
            // dessin popup
            if (popupVisible) {
                // Works because drawPie has just rebuilt every slice.arc for the current size, so
                // the hit test matches what is on screen.
                Slice slice = sliceAt(popupPoint);
                // In STOCKS mode the slices have empty stock lists, so no tooltip appears there.
                if (slice != null && !slice.stocks.isEmpty()) {
                    drawStockTooltip(g2d, slice.stocks, popupPoint);
                }
            }
        }
        /**
         * Starts from a centred square with sides of 0.75 of the smaller panel side. It then
         * shrinks that square so the outside labels fit horizontally. Example: a 400x300 panel
         * gives d=225 and a label radius of 123.75 around x=200. A 100 px label at 180° then
         * starts at 76.25-100, which is 23.75 px of overflow, so d becomes 225-47.5=177.5.
         */
        private Rectangle2D.Double computePieBounds(Graphics2D g2d) {
            // calcul du domaine du graphique base sur le min(H/L)
            double d = Math.min(getWidth(), getHeight()) * 0.75;
            Rectangle2D.Double box = new Rectangle2D.Double((getWidth() - d) / 2, (getHeight() - d) / 2,
                    d, d);
            // calcul d'un facteur pour ajustement textes
            double labelOuterFactor = 1.1;
            // verification si labels depassent la marge du panel
            double maxWidthOverflow = 0;
            // Labels sit 10% outside the pie rim, the same factor that drawPie uses to place them.
            double radius = labelOuterFactor * box.getWidth() / 2;
            // mesure des débordements pour ajustement de la boite
            g2d.setFont(FontFactory.getLabelFont());
            // Uses the same font that drawPie then draws with, so the measured widths match the
            // drawn text.
            for (Slice slice : model.getSlices()) {
                double leftOverflow = 0, rightOverflow = 0, labelX;
                labelX = box.getCenterX() + radius * Math.cos(Math.toRadians(slice.startAngle + slice.sweepAngle / 2));
                double labelWidth = g2d.getFontMetrics().stringWidth(slice.label);
                // Left-side labels are right-aligned to labelX and right-side labels start at it.
                // Labels within ±0.15 of vertical are centred, so they are not counted here.
                if (Math.cos(Math.toRadians(slice.startAngle + slice.sweepAngle / 2)) < -0.15) {
                    double overflowAmt = labelX - labelWidth;
                    if (overflowAmt < 0) {
                        leftOverflow = Math.max(leftOverflow, -overflowAmt);
                    }
                } else if (Math.cos(Math.toRadians(slice.startAngle + slice.sweepAngle / 2)) > 0.15) {
                    double overflowAmt = labelX + labelWidth;
                    if (overflowAmt > getWidth()) {
                        rightOverflow = Math.max(rightOverflow, overflowAmt - getWidth());
                    }
                }
                // Only the worst overflow over all slices counts, and it is taken off both sides
                // to keep the pie centred.
                if (maxWidthOverflow < Math.max(rightOverflow, leftOverflow)) {
                    maxWidthOverflow = Math.max(rightOverflow, leftOverflow);
                }
            }
            // re-dimensionnement du camenbert
            d = (box.width - 2 * maxWidthOverflow);
            box.setRect((getWidth() - d) / 2, (getHeight() - d) / 2, d, d);
            return box;
        }
        /**
         * Draws in three passes: fill plus outer label for each slice, then separator lines, then
         * percentages. The later passes paint over the earlier ones. Angles are in degrees,
         * counter-clockwise from three o'clock, as Arc2D expects, so y uses minus sin because
         * screen y points down.
         */
        private void drawPie(Graphics2D g2d, PieModel model) {
            final double labelOuterFactor = 1.1;
            final double labelInnerFactor = 0.85;
            // calcul du domaine du graphique base sur le min(H/L)
            Rectangle2D.Double box = computePieBounds(g2d);
            // Must use the same 1.1 factor as computePieBounds, or the overflow correction would
            // not match the drawn labels.
            double radius = labelOuterFactor * box.getWidth() / 2;
            // dessin des libelles
            for (int i = 0; i < model.getSlices().size(); i++) {
                // Storing the arc on the slice is what lets sliceAt hit-test clicks later.
                Slice slice = model.getSlices().get(i);
                // génération de la portion d'arc référencée par le slice
                slice.arc = new Arc2D.Double(box, slice.startAngle, slice.sweepAngle, Arc2D.PIE);
                // remplissage du sleice avec une couleur / transparence
                g2d.setPaint(slice.color);
                // Slices are filled at 70% opacity, then full opacity is restored so the labels
                // stay opaque.
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
                g2d.fill(slice.arc);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
                // ajout d'un label dans l'angle médian du slice
                double labelX = box.getCenterX() + radius * Math.cos(Math.toRadians(slice.startAngle + slice.sweepAngle / 2));
                double labelY = box.getCenterY() - radius * Math.sin(Math.toRadians(slice.startAngle + slice.sweepAngle / 2));
                TextLayout labelLayout = new TextLayout(slice.label, g2d.getFont(), g2d.getFontRenderContext());
                double labelWidth = labelLayout.getBounds().getWidth();
                // Shifts the baseline down by half the text height, so the text is centred
                // vertically on the anchor.
                labelY += labelLayout.getBounds().getHeight() / 2;
                double cosTheta = Math.cos(Math.toRadians(slice.startAngle + slice.sweepAngle / 2));
                double sinTheta = Math.sin(Math.toRadians(slice.startAngle + slice.sweepAngle / 2));
                // Near the vertical axis (|cos|<0.15) labels are centred horizontally. Above the
                // pie they are raised by 10 or 20 px and below it lowered by 5 or 15 px, so they
                // clear the rim. Right-side labels (cos≥0.15) keep labelX and start at the anchor.
                if (sinTheta >= 0.0) {//Top half of graph
                    if (cosTheta < -0.15) {
                        labelX -= labelWidth;//Left
                    } else if (cosTheta < -0.03) {
                        labelX -= (labelWidth / 2);//Left Vertical
                        labelY -= 10;
                    } else if (cosTheta < 0.10) {
                        labelX -= (labelWidth / 2);//Left Vertical
                        labelY -= 20;
                    } else if (cosTheta < 0.15) {
                        labelX -= (labelWidth / 2);//Left Vertical
                    }
                } else {//Bottom half of graph
                    if (cosTheta < -0.15) {
                        labelX -= labelWidth;//Left
                    } else if (cosTheta < -0.03) {
                        labelX -= (labelWidth);//Left Vertical
                        labelY += 5;
                    } else if (cosTheta < 0.10) {
                        labelX -= (labelWidth / 2);//Left Vertical
                        labelY += 15;
                    } else if (cosTheta < 0.15) {
                        labelX -= (labelWidth / 2);//Left Vertical
                    }
                }
                // Takes the default label foreground, so the text follows the look and feel.
                g2d.setPaint(new JLabel().getForeground());
                g2d.drawString(slice.label, (int) labelX, (int) labelY);
            }
            // enleve les aliases sur les traiteillis
            Stroke prevStroke = g2d.getStroke();
            // A line in the background colour along each slice's end angle cuts a visible gap
            // between neighbouring slices on top of the fills.
            for (int i = 0; i < model.getSlices().size(); i++) {
                Slice slice = model.getSlices().get(i);
                g2d.setColor(getBackground());
                g2d.setStroke(new BasicStroke(1.5f));
                g2d.draw(new Line2D.Double(box.getCenterX(), box.getCenterY(),
                        box.getCenterX() + Math.cos(Math.toRadians(slice.startAngle + slice.sweepAngle)) * (box.width / 2),
                        box.getCenterY() - Math.sin(Math.toRadians(slice.startAngle + slice.sweepAngle)) * (box.width / 2)));
            }
            // The stroke is restored so the 1.5 px width does not leak into later drawing on this
            // Graphics.
            g2d.setStroke(prevStroke);
            // dessin des pourcentages
            radius = labelInnerFactor * box.getWidth() / 2;
            // Percentages are centred on the mid-angle at 85% of the radius, which puts them
            // inside the slice.
            for (int i = 0; i < model.getSlices().size(); i++) {
                Slice slice = model.getSlices().get(i);
                // Slices of 5° or less get no percentage, since the text would not fit inside
                // them.
                if (slice.sweepAngle > 5d) {
                    // Example: a value of 250 out of a total of 1000 formats as 25% on a 90°
                    // slice.
                    String ptext = PriceFormats.getPercent().format(model.getSlices().get(i).value / model.getTotal());
                    TextLayout ptextLayout = new TextLayout(ptext, g2d.getFont(), g2d.getFontRenderContext());
                    double labelX = box.getCenterX() + radius * Math.cos(Math.toRadians(slice.startAngle + slice.sweepAngle / 2)) - ptextLayout.getBounds().getWidth() / 2;
                    double labelY = box.getCenterY() - radius * Math.sin(Math.toRadians(slice.startAngle + slice.sweepAngle / 2)) + ptextLayout.getBounds().getHeight() / 2;
                    // Dark slices (luminance under 128) get white text and light slices get black
                    // text.
                    double luminance = ColorUtils.luminance(slice.color);
                    g2d.setPaint(luminance < 128 ? Color.WHITE : Color.BLACK);
                    g2d.drawString(ptext, (int) labelX, (int) labelY);
                }
            }
        }
        /**
         * Sizes a box to the union of all name bounds, then draws it 15 px right of the click
         * point. Each row is labelHeight+padding high. Example: 3 names 12 px high give
         * (12+5)*3+5=56 px.
         */
        private void drawStockTooltip(Graphics2D g2d, List<Stock> stocks, Point p) {
            // calcul de la taille d'affichage des libelles
            g2d.setFont(FontFactory.getLabelFont());
            int padding = 5;
            // Union of every name's bounds, so the width fits the longest name.
            Rectangle2D bounds = new Rectangle2D.Double();
            for (Stock stock : stocks) {
                TextLayout lbounds = new TextLayout(stock.getName(), g2d.getFont(), g2d.getFontRenderContext());
                bounds.add(lbounds.getBounds());
            }
            // calcul de la position du tooltip
            int labelHeight = (int) Math.round(bounds.getHeight());
            int labelWidth = (int) (bounds.getWidth() + 2 * padding);
            int popupHeight = (labelHeight + padding) * stocks.size() + padding;
            int popupWidth = labelWidth;
            g2d.setPaint(Color.WHITE);
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
            // The background is 80% opaque white with corners of radius 5, then opacity goes back
            // to full for the text.
            g2d.fill(new RoundRectangle2D.Double(p.x + 15, p.y, popupWidth, popupHeight, 2 * padding, 2 * padding));
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));
            // dessin des libelles
            g2d.setPaint(Color.BLACK);
            for (int i = 0; i < stocks.size(); i++) {
                Stock stock = stocks.get(i);
                g2d.drawString(stock.getName(), p.x + 15 + padding, p.y + (i + 1) * (labelHeight + padding));
            }
        }
        /**
         * Returns the first slice whose arc holds the point, or null. Arcs are null until the
         * first paint, and those slices are skipped.
         */
        private Slice sliceAt(Point p) {
            Slice slice = null;
            for (Slice s : model.getSlices()) {
                if (s.arc != null && s.arc.contains(p)) {
                    slice = s;
                    break;
                }
            }
            return slice;
        }
    }
    /**
     * Holds the slices in drawing order and the running total of their values.
     */
    static class PieModel {
        private List<Slice> slices;
        /**
         * Grows with each addSlice. Later removing zero-value slices leaves it correct, since they
         * added nothing.
         */
        private double total;

        public PieModel() {
            super();
            this.slices = new ArrayList<>();
        }
        /**
         * Every slice must be added before layoutAngles, because each sweep is a share of the
         * final total.
         */
        public void addSlice(Slice slice) {
            this.slices.add(slice);
            this.total += slice.value;
        }
        public List<Slice> getSlices() {
            return this.slices;
        }
        /**
         * Lays the slices end to end from 0°. Example: values 100 and 300 give a total of 400, so
         * the sweeps are 90° and 270° and the starts are 0° and 90°. Blank labels become "?" so
         * there is always text to measure and draw.
         */
        public void layoutAngles() {
            double angle = 0d;
            for (Slice slice : slices) {
                slice.startAngle = angle;
                slice.sweepAngle = 360d * slice.value / total;
                angle += slice.sweepAngle;
                if (StringUtils.isBlank(slice.label)) {
                    slice.label = "?";
                }
            }
        }
        public double getTotal() {
            return total;
        }
    }
    /**
     * Carries the data of one pie portion, plus the geometry and colour that are filled in later
     * in this order: buildModel sets the colour, layoutAngles sets the angles and drawPie sets the
     * arc.
     */
    static class Slice {
        // design
        public String label;
        public double value;
        // data
        public Secteur sector;
        public Segment segment;
        /**
         * Degrees, set by layoutAngles and read by every drawing pass.
         */
        public double startAngle, sweepAngle;
        // layout
        public Color color;
        /**
         * Filled only in SECTORS and MARKETS modes; it feeds the tooltip.
         */
        public List<Stock> stocks;
        /**
         * Null until the first paint after setModel.
         */
        public Shape arc;

        public Slice() {
            stocks = new ArrayList<>();
        }
    }

    /**
     * Called by the combo box listener; calling it from outside also reloads the chart with the
     * current grouping.
     */
    public void onGroupingChanged() {
        refreshData();
    }

    /**
     * Returns without touching the chart when there is no portfolio screen or portfolio, so the
     * previous model stays on screen.
     */
    private void refreshData() {
        if (ContexteBourse.getEcranPortfolio() == null) {
            return;
        }
        // The copy lets removeIf prune the list without changing the screen's own position list.
        List<Position2> positions = new ArrayList<>(ContexteBourse.getEcranPortfolio().getPositions());
        // Dropping positions with no stock makes the later getStock() calls in buildModel safe.
        // Dropping non-positive quantities keeps closed positions off the chart.
        positions.removeIf(position -> position.getStock() == null || position.computeQuantity() <= 0d);
        if (ContexteBourse.getEcranPortfolio().getPortfolio() == null) {
            return;
        }
        double cash = ContexteBourse.getEcranPortfolio().getPortfolio().getCash();
        double totalLiquidVal = ContexteBourse.getEcranPortfolio().getPortfolio().getValeurLiquidative();
        totalLabel.setText(PriceFormats.getPercentOneDecimal().format(cash + totalLiquidVal) + " " + new CurrencyDao().getCurrency());
        // The cash goes in separately because buildModel turns it into its own slice.
        chart.setModel(buildModel(positions, cash));
    }
    /**
     * Builds the cash slice first, then one slice per sector, per segment or per position
     * according to the selected mode. Zero-value slices are removed, the rest after index 0 are
     * sorted, colours are set and the angles are computed last.
     */
    private PieModel buildModel(List<Position2> positions, double cash) {
        PieModel model = new PieModel();
        // The cash slice is fixed to black, so pickColor never recolours it.
        Slice slice = new Slice();
        slice.label = Messages.getLocalizedString("word.liquidities");
        slice.color = Color.BLACK;
        // Negative cash is clamped to zero, and the zero filter below then removes that slice.
        slice.value = (cash >= 0) ? cash : 0;
        model.addSlice(slice);
        switch ((GroupingMode) groupingBox.getModel().getSelectedItem()) {
            case SECTORS:
                // Every known sector gets a slice. Sectors with no matching position keep a null
                // label and a value of 0, and are removed below.
                for (Secteur secteur : SectorCache.getInstance().getSortedSectors()) {
                    slice = new Slice();
                    for (Position2 position : positions) {
                        // One sector slice adds up the market values of all positions in that
                        // sector and keeps their stocks for the tooltip.
                        if (secteur.getId() == position.getStock().getSecteurId().intValue()) {
                            slice.label = secteur.getNom(ContexteBourse.getLocale().getLanguage());
                            slice.value += position.computeMarketValue();
                            slice.sector = secteur;
                            slice.stocks.add(position.getStock());
                        }
                    }
                    model.addSlice(slice);
                }
                break;
            case MARKETS:
                // Collects the segments of the held stocks, so unlike SECTORS only segments with
                // positions make slices.
                Set<Segment> segments = new HashSet<>();
                for (Position2 position : positions) {
                    segments.add(position.getStock().getSegment());
                }
                // Set iteration order does not matter, since the slices are sorted by value
                // afterwards.
                for (Segment segment : segments) {
                    slice = new Slice();
                    for (Position2 position : positions) {
                        if (segment.getId() == position.getStock().getSegmentId().intValue()) {
                            slice.label = segment.getNom();
                            slice.value += position.computeMarketValue();
                            slice.segment = segment;
                            slice.stocks.add(position.getStock());
                        }
                    }
                    model.addSlice(slice);
                }
                break;
            // One slice per position; the sector and segment are looked up so pickColor can choose
            // a palette.
            case STOCKS:
                for (Position2 position : positions) {
                    slice = new Slice();
                    slice.label = position.getStock().getName();
                    slice.value = position.computeMarketValue();
                    slice.sector = SectorCache.getInstance().findSectorById(position.getStock().getSecteurId());
                    slice.segment = SegmentCache.getInstance().getSegment(position.getStock().getSegmentId());
                    model.addSlice(slice);
                }
                break;
        }
        // on supprime les slices vides
        model.getSlices().removeIf((s) -> s.value == 0);
        // on ordonne les slices en valeur croissante
        if (!model.getSlices().isEmpty()) {
            // Index 0 stays in place while the rest are sorted by ascending value, so the cash
            // slice, when it is present, begins at 0°.
            model.getSlices().subList(1, model.getSlices().size()).sort(Comparator.comparingDouble(s -> s.value));
        }
        // on affecte une couleur à chaque slice
        for (int i = 0; i < model.getSlices().size(); i++) {
            // Colours are given after sorting, so the palette index follows the sorted position,
            // not insertion order.
            slice = model.getSlices().get(i);
            slice.color = (slice.color == null) ? pickColor(i, slice) : slice.color;
        }
        // on calcule les angles de chaque slice
        model.layoutAngles();
        return model;
    }
    /**
     * In STOCKS and MARKETS modes the palette comes from the slice's segment; in SECTORS mode it
     * is always the yellow palette. The slice index then picks the entry.
     */
    private Color pickColor(int index, Slice slice) {
        Color[] palette = { Color.BLACK };
        switch ((GroupingMode) groupingBox.getModel().getSelectedItem()) {
            case STOCKS:
            case MARKETS:
                palette = paletteFor(slice.segment);
                break;
            case SECTORS:
                palette = YELLOW_PALETTE;
                break;
            default:
                // nothing.
                break;
        }
        // The modulo makes the palette wrap. Example: index 9 in the 9-entry red palette wraps to
        // entry 0.
        return palette[index % palette.length];
    }
    /**
     * Maps particular segment ids to a palette, and any id not listed gets the yellow palette.
     */
    private Color[] paletteFor(Segment segment) {
        switch (segment.getId()) {
            case 0:
                return BLUE_PALETTE;
            case 1:
                return YELLOW_PALETTE;
            case 2:
                return RED_PALETTE;
            case 15:
                return GREEN_PALETTE;
            case 27:
                return BLUE_PALETTE;
            case 31:
                return RED_PALETTE;
            case 33:
                return RED_PALETTE;
            case 35:
                return GREY_PALETTE;
            case 37:
                return RED_PALETTE;
            case 57:
                return GREY_PALETTE;
            case 59:
                return RED_PALETTE;
            default:
                break;
        }
        return YELLOW_PALETTE;
    }
    // palettes de couleurs
    private static final Color[] BLUE_PALETTE = {
            new Color(0, 0, 192),
            new Color(117, 186, 239),
            new Color(23, 17, 255),
            new Color(0, 131, 192),
            new Color(0, 81, 192),
            new Color(0, 41, 192),
            new Color(9, 0, 192),
            new Color(177, 219, 251),
            new Color(192, 255, 255),
            new Color(75, 247, 245),
    };
    /**
     * The palettes differ in length, so how often colours repeat under the modulo in pickColor
     * depends on the palette chosen.
     */
    private static final Color[] RED_PALETTE = {
            new Color(255, 197, 197),
            new Color(255, 159, 159),
            new Color(255, 125, 125),
            new Color(252, 90, 90),
            new Color(255, 29, 29),
            new Color(218, 4, 4),
            new Color(255, 5, 140),
            new Color(255, 5, 246),
            new Color(211, 5, 255)
    };
    private static final Color[] GREEN_PALETTE = {
            new Color(192, 255, 192),
            new Color(174, 254, 174),
            new Color(128, 255, 128),
            new Color(0, 255, 0),
            new Color(16, 210, 30),
            new Color(9, 255, 26),
            new Color(0, 128, 0),
            new Color(0, 192, 0),
    };
    private static final Color[] YELLOW_PALETTE = {
            new Color(255, 254, 203),
            new Color(255, 254, 139),
            new Color(255, 252, 9),
            new Color(255, 216, 33),
            new Color(255, 195, 33),
            new Color(255, 169, 33),
            new Color(255, 117, 33),
    };
    private static final Color[] GREY_PALETTE = {
            new Color(255, 255, 255),
            new Color(236, 236, 236),
            new Color(192, 192, 192),
            new Color(170, 170, 170),
            new Color(140, 140, 140),
            new Color(110, 110, 110),
    };
}
