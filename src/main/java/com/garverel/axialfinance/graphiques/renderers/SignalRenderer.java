/*
 * Draws trade signals on the chart: a marker at the signal's tick, a text label for two signal
 * codes, entry and stop-loss levels, and a cross beside invalid ones. draw walks every signal in
 * order, handing each its successor. dessinerSignal filters by status and x position, then
 * dispatches to drawMarker, drawPriceLevels and drawCross. Text widths and heights are measured
 * once, with the font current at that moment, and kept in fields for later draws. Colors come from
 * the signal's side through couleurDuSignal, or from the chart's contrast color for invalid
 * signals.
 */
package com.garverel.axialfinance.graphiques.renderers;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PointMapper;
import com.garverel.axialfinance.trading.TradeSignal;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.util.List;

/**
 * Rendu des signaux et niveaux associés.
 */
public class SignalRenderer extends IndicatorBase {

    /**
     * Half the height of the digits "1234" in the label font, used to center price texts on their
     * lines; 0 means not measured yet.
     */
    private int hauteurLibelle = 0;
    /**
     * Half the widths of the "3B" and "DMI+" labels, used to center them on the marker; 0 means
     * not measured yet.
     */
    private int decalage3B = 0;
    private int decalageDmi = 0;
    /**
     * Width of the "Stop" text, so that it can end just left of the stop line.
     */
    private int largeurStop = 0;
    /**
     * Created on first use in drawMarker.
     */
    private MarkerIcons marker;

    @Override
    public void draw(Graphics2D g, int width, int height, int startIndex, int endIndex) {
        if (chart.getTicks().size() == 0) {
            return;
        }

        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
        // Every signal is visited, not only the visible ones; off-screen ones are dropped by
        // position in dessinerSignal.
        List signaux = values;
        final int n = signaux.size();
        TradeSignal signal;
        for (int i = 0; i < n; i++) {
            signal = (TradeSignal) signaux.get(i);
            // The last signal has no successor and gets null.
            TradeSignal prochainSignal = null;
            if (i < n - 1) {
                prochainSignal = (TradeSignal) signaux.get(i + 1);
            }
            dessinerSignal(g, signal, prochainSignal);
        }

        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    private void dessinerSignal(Graphics2D g, TradeSignal signal, TradeSignal prochainSignal) {

        // Only fixed, order and invalid signals go further; any other status returns here.
        if (signal.getStatus() != TradeSignal.SignalStatus.FIXED
                && signal.getStatus() != TradeSignal.SignalStatus.ORDER
                && signal.getStatus() != TradeSignal.SignalStatus.INVALID) {
            return;
        }

        // The x position comes from the signal tick's date at the chart's periodicity.
        int position =
                PointMapper.dateToX(chart, signal.getTick().getDate(), 0, chart.getPeriodicite());

        // Signals are kept from just left of the graph up to its right edge: for a width of 800, x
        // from -79 to 799 is drawn.
        if (position <= -0.1 * chart.getGraphWidth() || position >= chart.getGraphWidth()) {
            return;
        }

        if (signal.getStatus() == TradeSignal.SignalStatus.PRE_FIXED) {
            Color color = couleurDuSignal(signal.getIndex());
            if (TradeSignal.SIGNAL_CODE_B.equals(signal.getLabel())) {
            }
        } else if (signal.getStatus() == TradeSignal.SignalStatus.FIXED) {
            // Fixed signals get a marker in the side color, and codes A and B also get their entry
            // and stop levels.
            Color color = couleurDuSignal(signal.getIndex());
            drawMarker(g, chart, signal, position, color, false);

            if (TradeSignal.SIGNAL_CODE_A.equals(signal.getLabel())
                    || TradeSignal.SIGNAL_CODE_B.equals(signal.getLabel())) {
                drawPriceLevels(g, chart, position, signal, color);
            }
        } else if (signal.getStatus() == TradeSignal.SignalStatus.ORDER) {
            // Orders reuse the side color and pass true for the marker's closed-order flag.
            Color color = couleurDuSignal(signal.getIndex());
            drawMarker(g, chart, signal, position, color, true);
        } else if (signal.getStatus() == TradeSignal.SignalStatus.INVALID) {
            // Invalid signals use the chart's contrast color and get a cross beside the marker.
            Color color = GraphColorPalette.getContrastColorFor(chart);
            drawMarker(g, chart, signal, position, color, false);
            this.drawCross(g, chart, signal, position, color);
        } else if (signal.getStatus() == TradeSignal.SignalStatus.CANCELLED) {

        } else {
            logger.info("Type SignalEvent inconnu pour l'indicateur 3 bougies : " + signal.getStatus() + " " + signal.getTick().getDate());
        }
    }

    private void drawMarker(Graphics2D g, ChartPanel chart, TradeSignal signal, int position, Color color, boolean ordreFerme) {
        // Created once and reused for every later marker.
        if (marker == null) {
            marker = new MarkerIcons();
        }

        // Long signals anchor at the tick's high with the label above, short ones at its low with
        // the label below; any other side draws nothing.
        if (signal.getIndex() == TradeSignal.SIDE_LONG) {
            int devant = (int) Math.round(chart.getRenderer().toY(signal.getTick().getHigh()));
            marker.drawMarker(g, position, devant, true, ordreFerme);
            if (signal.getStatus() == TradeSignal.SignalStatus.FIXED) {
                g.setColor(color);
                if (TradeSignal.SIGNAL_CODE_A.equals(signal.getLabel())) {
                    String texte = "3B";
                    cacheDecalage3B(g, texte);
                    // The label baseline sits 32 pixels above the high, shifted left by half the
                    // label's width so it centers on position.
                    g.drawString(texte, position - decalage3B, devant - 30 - 2);
                } else if (TradeSignal.SIGNAL_CODE_B.equals(signal.getLabel())) {
                    String texte = "DMI+";
                    cacheDecalageDmi(g, texte);
                    g.drawString(texte, position - decalageDmi, devant - 30 - 2);
                }
            }
        } else if (signal.getIndex() == TradeSignal.SIDE_SHORT) {
            int devant = (int) Math.round(chart.getRenderer().toY(signal.getTick().getLow()));
            marker.drawMarker(g, position, devant, false, ordreFerme);
            if (signal.getStatus() == TradeSignal.SignalStatus.FIXED) {
                g.setColor(color);
                if (TradeSignal.SIGNAL_CODE_A.equals(signal.getLabel())) {
                    String texte = "3B";
                    cacheDecalage3B(g, texte);
                    // Below the marker the baseline goes 40 pixels down, 10 more than above,
                    // because drawString places text by its baseline and the glyphs rise above it.
                    g.drawString(texte, position - decalage3B, devant + 30 + 10);
                } else if (TradeSignal.SIGNAL_CODE_B.equals(signal.getLabel())) {
                    String texte = "DMI+";
                    cacheDecalageDmi(g, texte);
                    g.drawString(texte, position - decalageDmi, devant + 30 + 10);
                }
            }
        }
    }

    private void drawCross(Graphics2D g, ChartPanel chart, TradeSignal signal, int position, Color color) {
        // Any side other than long or short leaves the cross at y 0.
        int devant = 0;
        if (signal.getIndex() == TradeSignal.SIDE_LONG) {
            // Long crosses sit 20 pixels above the high and short ones 20 below the low; each
            // cross is 10 by 10 pixels centered there.
            devant = (int) Math.round(chart.getRenderer().toY(signal.getTick().getHigh())) - 4 - 16;
        } else if (signal.getIndex() == TradeSignal.SIDE_SHORT) {
            devant = (int) Math.round(chart.getRenderer().toY(signal.getTick().getLow())) + 4 + 16;
        }

        g.setColor(color);
        g.drawLine(position - 5, devant - 5, position + 5, devant + 5);
        g.drawLine(position + 5, devant - 5, position - 5, devant + 5);
    }

    private void drawPriceLevels(Graphics2D g, ChartPanel chart, int position, TradeSignal signal, Color color) {
        double largeurBougies = chart.getScale().getBarSpacing();
        // Level lines span 3.5 bar spacings: with a spacing of 8 the line ends 23 pixels right of
        // position and the price text starts at 30.
        double largeurCroix = 3.5 * largeurBougies;
        int devant = (int) Math.round(chart.getRenderer().toY(signal.getPrice()));

        g.setColor(color);

        int decalageSignal = 0;
        // Code A entry lines start 10 pixels right of the marker.
        if (TradeSignal.SIGNAL_CODE_A.equals(signal.getLabel())) {
            decalageSignal = 10;
        }

        g.drawLine(position + decalageSignal, devant, (int) Math.round(position + largeurCroix - 5), devant);

        g.setFont(FontFactory.getLabelFont());
        // Measured once with the label font set just above; later draws reuse it.
        if (hauteurLibelle == 0) {
            hauteurLibelle = (int) new TextLayout("1234", g.getFont(), g.getFontRenderContext()).getBounds().getHeight() / 2;
        }

        String text = PriceFormats.formatForStock(chart.getStock()).format(signal.getPrice());
        g.drawString(text, Math.round(position + largeurCroix + 2), devant + hauteurLibelle);

        // The stop line is drawn in the chart text color, with "Stop" to its left and the stop
        // price to its right.
        int dernier = (int) Math.round(chart.getRenderer().toY(signal.getStopLoss()));
        g.setColor(chart.getTextColor());
        g.drawLine(position, dernier, (int) Math.round(position + largeurCroix - 5), dernier);

        text = "Stop";
        if (largeurStop == 0) {
            largeurStop = (int) new TextLayout(text, g.getFont(), g.getFontRenderContext()).getBounds().getWidth();
        }
        g.drawString(text, Math.round(position - largeurStop - 2), dernier + hauteurLibelle);
        text = PriceFormats.formatForStock(chart.getStock()).format(signal.getStopLoss());
        g.drawString(text, Math.round(position + largeurCroix + 2), dernier + hauteurLibelle);
    }

    private void drawDashedRange(Graphics2D g, ChartPanel chart, int position, TradeSignal signal, TradeSignal prochainSignal, Color color) {
        // Dashed entry and stop lines start two bar spacings left of position and run for the bar
        // span plus two spacings.
        int nombreBougies = barSpan(chart, signal, prochainSignal);
        double largeurBougies = chart.getScale().getBarSpacing();
        double largeur = (nombreBougies + 2) * largeurBougies;
        int devant = (int) Math.round(chart.getRenderer().toY(signal.getPrice()));

        g.setColor(color);
        //				Dessin a ligne pointillee
        g.setStroke(new BasicStroke(0, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, LineStyle.DASH2, 0));
        int origine = position - (int) Math.round(2 * largeurBougies);
        g.drawLine(origine, devant, (int) Math.round(origine + largeur), devant);

        devant = (int) Math.round(chart.getRenderer().toY(signal.getStopLoss()));
        g.drawLine(origine, devant, (int) Math.round(origine + largeur), devant);

        // Puts back a default solid stroke so that later lines are not dashed.
        g.setStroke(new BasicStroke());
    }

    /**
     * The span is the gap between this signal's quantity and the next one's; with no next signal
     * it runs to one past the tick count.
     */
    private int barSpan(ChartPanel chart, TradeSignal signal, TradeSignal prochainSignal) {
        int debut = signal.getQuantity();
        int fin;
        if (prochainSignal != null) {
            fin = prochainSignal.getQuantity();
        } else {
            fin = chart.getTicks().size() + 1;
        }

        return fin - debut;
    }

    @Override
    public void drawOverlay(Graphics2D g, int width, int height, int xOffset, int yOffset, int i) {
        // Intentionally empty
    }

    /**
     * Long signals take the adaptive text color, short ones the danger color, any other side the
     * chart text color.
     */
    private Color couleurDuSignal(int index) {
        Color couleur = null;

        if (index == TradeSignal.SIDE_LONG) {
            couleur = GraphColorPalette.getAdaptiveTextColor();
        } else if (index == TradeSignal.SIDE_SHORT) {
            couleur = GraphColorPalette.getDangerColor();
        } else {
            couleur = chart.getTextColor();
        }
        return couleur;
    }

    /**
     * Measured only while decalage3B is 0, so the font in use at the first call sets it for good.
     */
    private void cacheDecalage3B(Graphics2D g, String texte) {
        if (decalage3B == 0) {
            decalage3B = (int) new TextLayout(texte, g.getFont(), g.getFontRenderContext()).getBounds().getWidth() / 2;
        }
    }

    private void cacheDecalageDmi(Graphics2D g, String texte) {
        if (decalageDmi == 0) {
            decalageDmi = (int) new TextLayout(texte, g.getFont(), g.getFontRenderContext()).getBounds().getWidth() / 2;
        }
    }

}
