/*
 * Marks two bars counted back from the last bar, each with an arrow and its period negated as a
 * label, such as "-8" and "-24" by default. calculate turns the two parameters into bar indices
 * and sets ready. paint then draws an arrow above the high or below the low of each marked bar,
 * depending on whether the line style's form is ARROW_DOWN. No series is produced; the marks are
 * drawn directly with the chart's Graphics2D.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.TimeScale;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;

public class MarkIndicator extends BaseIndicator {
    /**
     * Bar index of a mark, or −1 when the data is too short for that period. computeIndices sets
     * both indices.
     */
    private int index1;
    private int index2;
    /**
     * Cleared when computing the indices throws, so that paint draws nothing.
     */
    private boolean ready;

    public MarkIndicator() {
        this.code = "MARK";
        this.lineStyles = this.getLineStyles();
    }

    @Override
    public int getPrecision() {
        return 6;
    }

    @Override
    public Parameter[] getParameters() {
        Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("Periode1");
        param1.setMinimum(0.0);
        param1.setNumber(8.0);
        Parameter param2 = new Parameter("param2", ParamType.INT);
        param2.setKey("Periode2");
        param2.setMinimum(0.0);
        param2.setRequired(true);
        param2.setNumber(24.0);
        return new Parameter[]{
                param1, param2
        };
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[]{new LineStyle(Messages.getLocalizedString("word.style"), ChartType.ARROW_DOWN, this.getDefaultColor(), 1.0f, LineStyle.DASH0)};
    }

    @Override
    public ChartType[] getLineTypes(int fill) {
        // Both arrow forms are returned whatever fill is, so either form can be chosen for the
        // style.
        return new ChartType[]{ChartType.ARROW_DOWN, ChartType.ARROW_UP};
    }

    @Override
    public void calculate(ChartPanel c, Parametres p) {
        this.priceData = c.getTicks();
        // ready is set before the computation so that a failure can switch it back off.
        this.ready = true;
        int param1 = p.getInt("Periode1");
        int param2 = p.getInt("Periode2");
        try {
            this.computeIndices(param1, param2);
        } catch (Exception ex) {
            this.ready = false;
        }
    }

    @Override
    public void paint(ChartPanel c, Graphics2D g2, Parametres p, GraphIndicatorFormat gf) {
        if (!this.ready) {
            return;
        }
        int baseLine = 0;
        // paint re-reads the ticks and the renderer from the panel instead of relying on what
        // calculate stored.
        this.priceData = c.getTicks();
        this.priceScale = c.getRenderer();
        int availableHeight = c.getAvailableHeight();
        LineStyle style = gf.getLineStyle();
        g2.setColor(style.getColorMono());
        TimeScale scale = c.getScale();
        // A negative index means the period reaches past the first bar, so that mark is skipped.
        if (this.index1 >= 0) {
            Tick b = this.priceData.getTick(this.index1);
            if (style.getForm() == ChartType.ARROW_DOWN) {
                // The label uses the period as read from the parameters at paint time.
                this.drawDownArrow(g2, scale.getBarPosition(this.index1), b, baseLine, availableHeight, p.getInt("Periode1"));
            } else {
                this.drawUpArrow(g2, scale.getBarPosition(this.index1), b, baseLine, availableHeight, p.getInt("Periode1"));
            }
        }
        if (this.index2 >= 0) {
            Tick b = this.priceData.getTick(this.index2);
            if (style.getForm() == ChartType.ARROW_DOWN) {
                this.drawDownArrow(g2, scale.getBarPosition(this.index2), b, baseLine, availableHeight, p.getInt("Periode2"));
            } else {
                this.drawUpArrow(g2, scale.getBarPosition(this.index2), b, baseLine, availableHeight, p.getInt("Periode2"));
            }
        }
    }

    private void drawDownArrow(Graphics2D g2, int x, Tick b, int baseLine, int availableHeight, int periode) {
        // The arrow sits 5 pixels above the bar's high. Its tip is at y − 4, its head is 8 pixels
        // wide at y − 14, and a 2-pixel shaft rises to y − 30.
        int y = this.toPixel(b.getHigh()) - 5;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        GeneralPath path = new GeneralPath();
        path.moveTo(x, y - 4);
        path.lineTo(x - 4, y - 14);
        path.lineTo(x - 1, y - 14);
        path.lineTo(x - 1, y - 30);
        path.lineTo(x + 1, y - 30);
        path.lineTo(x + 1, y - 14);
        path.lineTo(x + 4, y - 14);
        path.closePath();
        // Drawing and then filling the same path gives a solid arrow. Antialiasing is turned on
        // only for the shape and set back to off afterwards.
        g2.draw(path);
        g2.fill(path);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setFont(FontFactory.getDefaultFont());
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
            TextLayout t_layout = new TextLayout(String.valueOf(-periode), g2.getFont(), g2.getFontRenderContext());
            // The text is centred on x using the layout's width, with its baseline 9 pixels above
            // the top of the shaft. Any exception from the text layout is swallowed, so the arrow
            // is drawn without a label.
            t_layout.draw(g2, (float) ((double) x - t_layout.getBounds().getWidth() / 2.0d), (float) (y - 39));
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        } catch (Exception e) {
        }
    }

    private void drawUpArrow(Graphics2D g2, int x, Tick b, int baseLine, int availableHeight, int periode) {
        // Mirrors drawDownArrow below the bar's low, with the tip at y + 4, the head at y + 14 and
        // the shaft reaching y + 30.
        int y = this.toPixel(b.getLow()) + 5;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        GeneralPath path = new GeneralPath();
        path.moveTo(x, y + 4);
        path.lineTo(x - 4, y + 14);
        path.lineTo(x - 1, y + 14);
        path.lineTo(x - 1, y + 30);
        path.lineTo(x + 1, y + 30);
        path.lineTo(x + 1, y + 14);
        path.lineTo(x + 4, y + 14);
        path.closePath();
        g2.draw(path);
        g2.fill(path);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setFont(FontFactory.getDefaultFont());
        try {
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, WindowPlacement.getTextAntialiasingHint());
            TextLayout t_layout = new TextLayout(String.valueOf(-periode), g2.getFont(), g2.getFontRenderContext());
            // The baseline is 18 pixels below the end of the shaft, which leaves room for the
            // text's height because text rises from its baseline.
            t_layout.draw(g2, (float) ((double) x - t_layout.getBounds().getWidth() / 2.0d), (float) (y + 48));
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        } catch (Exception e) {
        }
    }

    /**
     * For size 100 and period 8, the mark is at 100 − 1 − 8 = 91. Period 0 marks the last bar, and
     * a period of size or more leaves −1.
     */
    private void computeIndices(int periode1, int periode2) {
        this.index1 = -1;
        this.index2 = -1;
        int size = this.priceData.size();
        if (size > periode1) {
            this.index1 = size - 1 - periode1;
        }
        if (size > periode2) {
            this.index2 = size - 1 - periode2;
        }
    }
}
