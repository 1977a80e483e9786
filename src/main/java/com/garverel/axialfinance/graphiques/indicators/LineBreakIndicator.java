/*
 * Turns the chart's closes into line break blocks, stored as PriceBar objects in ticks, starting
 * from one block that spans the first two bars. Each later bar is compared with the last "Rang"
 * blocks. A close below all their lows opens a falling block, a close above all their highs opens
 * a rising block, and otherwise the bar only extends the current block's end and close.
 * calculateFrom rebuilds the whole list whatever startIndex it receives, and each block's visible
 * flag records its direction: true for rising, false for falling.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.PriceBar;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;

import java.util.List;

/**
 * Line break chart: a new block starts only when the close passes the low (down) or the high (up)
 * of each of the last "Rang" blocks.
 */
public class LineBreakIndicator extends BaseIndicator {
    /**
     * Labels shown by the method combo and indexed by the method number in getTitle.
     */
    public static String methodNames[] = {Messages.getLocalizedString("word.close")};
    public static int defaultMethod = 0;

    public LineBreakIndicator() {
        this.code = "LINEBREAK";
        this.seriesData = new List[]{ticks};
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[]{
            new LineStyle(
                Messages.getLocalizedString("word.style"),
                ChartType.PATTERN_BI,
                getDefaultColor(),
                1.0f,
                LineStyle.DASH0)
        };
    }

    @Override
    public ChartType[] getLineTypes(int line) {
        return new ChartType[]{
                    ChartType.PATTERN_BI, ChartType.PATTERN_UNI
                };
    }

    @Override
    public int getPrecision() {
        return 0;
    }

    @Override
    public Parameter[] getParameters() {
        final Parameter param1 = new Parameter("param1", ParamType.INT);
        param1.setKey("Rang");
        param1.setMinimum(1.0);
        param1.setNumber(3.0);

        // The key is the localized word, so calculateFrom and getTitle must read it through the
        // same Messages lookup.
        final Parameter param5 = new Parameter("param5", ParamType.COMBO);
        param5.setKey(Messages.getLocalizedString("word.method"));
        param5.setChoices(methodNames);
        param5.setNumber(defaultMethod);

        return (new Parameter[]{param1, param5});
    }

    @Override
    public void calculateFrom(ChartPanel chart, Parametres param,int startIndex) {
        this.chart = chart;
        this.priceData = chart.getTicks();
        this.priceScale = chart.getRenderer();

        // Clamped so that a negative stored choice reads as 0.
        int methode = Math.max(0, param.getInt(Messages.getLocalizedString("word.method")));
        int rang = param.getInt("Rang");

        // createInitialBlock reads bars 0 and 1, so with fewer than two bars the list is left
        // empty instead.
        if (priceData.size() < 2) {
            ticks.clear();
            return;
        }

        buildBreaks(startIndex, methode, rang);
    }

    private void buildBreaks(int startIndex, int methode, int rang) {
        int firstIndex = 2;
        PriceBar priceBar;
        Tick tick;
        if (startIndex > 0 && ticks.size() != 0) {
            // Pas de reprise incrementale : tout est recalcule
        }

        // From here ticks holds PriceBar objects, which the break tests cast back; priceBar always
        // points at the last block added.
        ticks.clear();
        // Premier bloc forme des deux premiers ticks
        priceBar = createInitialBlock();
        ticks.add(priceBar);

        // Calcul a partir du troisieme tick
        for (int i = firstIndex; i < chart.getTicks().size(); i++)
        {
            tick = chart.getTicks().getTick(i);
            // The two breaks can't both hold. Every block has low ≤ high, because a new block's
            // bounds are its close and the previous block's low or high, with the close strictly
            // beyond that bound.
            boolean cassureBasse = isLowerBreak(tick, rang);
            boolean cassureHaute = isUpperBreak(tick, rang);
            if (cassureBasse) {
                // Le low precedent devient le high de la nouvelle barre
                double lowBarre = priceBar.getLow();
                // cette barre est une barre baissiere
                // i est le endIndex, i est le startIndex
                priceBar = new PriceBar();
                priceBar.setVisible(false);
                priceBar.setStartIndex(i);
                priceBar.setStartDate(tick.getDate());
                priceBar.setEndIndex(i);
                priceBar.setEndDate(tick.getDate());
                // The falling block hangs from the previous block's low down to this close.
                priceBar.setHigh(lowBarre);
                priceBar.setLow(tick.getClose());
                priceBar.setClose(tick.getClose());
                ticks.add(priceBar);
            } else if (cassureHaute) {
                // Le high precedent devient le low de la nouvelle barre
                double openBarre = priceBar.getHigh();
                // cette barre est une barre haussiere
                priceBar = new PriceBar();
                priceBar.setVisible(true);
                priceBar.setStartIndex(i);
                priceBar.setStartDate(tick.getDate());
                priceBar.setEndIndex(i);
                priceBar.setEndDate(tick.getDate());
                priceBar.setHigh(tick.getClose());
                priceBar.setLow(openBarre);
                priceBar.setClose(tick.getClose());
                ticks.add(priceBar);
            }
            else
            {
                // With no break, the block's high and low stay fixed and only its end and close
                // move, so later break tests still measure against its original range.
                priceBar.setEndIndex(i);
                priceBar.setEndDate(tick.getDate());
                priceBar.setClose(tick.getClose());
            }
        }
    }

    private boolean isLowerBreak(Tick tick, int rang) {
        PriceBar b;
        // Checks the last rang blocks, or all of them when fewer exist. With rang 3 and lows 10,
        // 12, 14, a close of 9 breaks down, but 11 doesn't because it is at least the low of 10.
        int i = ticks.size();
        for (i = i - 1; i >= Math.max(0, ticks.size() - rang); i--) {
            b = (PriceBar) ticks.get(i);
            if (tick.getClose() >= b.getLow()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirror of isLowerBreak on highs: the close must be strictly above the high of every block
     * checked.
     */
    private boolean isUpperBreak(Tick tick, int rang) {
        PriceBar b;
        int i = ticks.size();
        for (i = i - 1; i >= Math.max(0, ticks.size() - rang); i--) {
            b = (PriceBar) ticks.get(i);
            // Compares with getHigh; one block with close <= its high cancels the break.
            if (tick.getClose() <= b.getHigh()) {
                return false;
            }
        }
        return true;
    }

    private PriceBar createInitialBlock() {
        Tick tick = chart.getTicks().getTick(0);
        Tick tick2 = chart.getTicks().getTick(1);
        PriceBar b = new PriceBar();
        b.setStartIndex(0);
        b.setStartDate(tick.getDate());
        b.setEndIndex(1);
        b.setEndDate(tick2.getDate());
        b.setHigh(Math.max(tick.getClose(), tick2.getClose()));
        b.setLow(Math.min(tick.getClose(), tick2.getClose()));
        b.setClose(tick2.getClose());
        // The first block's direction comes from the two closes, with equal closes counted as
        // rising.
        b.setVisible(tick2.getClose() >= tick.getClose());
        return b;
    }

    @Override
    public String getTitle(Parametres param) {
        // Reads the same localized key as calculateFrom and clamps it the same way.
        int methode = Math.max(0, param.getInt(Messages.getLocalizedString("word.method")));
        int rang = param.getInt("Rang");

        return "Line Break (" + rang + ") - " + Messages.getLocalizedString("word.method") + " = " + methodNames[methode];
    }

}
