/*
 * Fits a straight line to one price field over a bar range chosen by date offsets from the last
 * bar, and draws it with bands at one and two standard deviations above and below. calculate
 * resets the five series to one null per bar, picks the range by days for daily charts or by
 * minutes otherwise, and computeRegression fills only the slots inside that range. startIndex,
 * endIndex, slope and intercept are kept as fields, so the range and line of the last run stay
 * readable after the call.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.indicators.LinearRegression;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegressionChannel extends BaseIndicator {

    /**
     * Inclusive bar indexes of the fitted range. When no range is found, both stay 0.
     */
    protected int startIndex;
    protected int endIndex;
    protected double slope;
    protected double intercept;
    protected List<Double> upper2Values = new ArrayList<Double>();
    protected List<Double> upper1Values = new ArrayList<Double>();
    protected List<Double> lower1Values = new ArrayList<Double>();
    protected List<Double> lower2Values = new ArrayList<Double>();

    public RegressionChannel() {
        super();
        code = "DRL";

        // The series run from the outer upper band down to the outer lower band, with the fitted
        // line itself in ticks.
        seriesData = new List[]{upper2Values, upper1Values, ticks, lower1Values, lower2Values};
        lineStyles = getLineStyles();
    }

    @Override
    public int getPrecision() {
        return 6;
    }

    @Override
    public Parameter[] getParameters() {
        // The begin and end keys are localized strings, and findRangeByDays and findRangeByMinutes
        // read them back with the same lookups. Both sides must resolve to the same text, or the
        // getInt calls will not find the values.
        Parameter p1 = new Parameter("param1", ParamType.DATE);
        p1.setKey(Messages.getLocalizedString("word.begin"));
        p1.setNumber(30);
        Parameter p2 = new Parameter("param2", ParamType.DATE);
        p2.setKey(Messages.getLocalizedString("word.end"));
        p2.setNumber(0);
        Parameter p3 = new Parameter("param3", ParamType.PRIX);
        p3.setKey("Prix");
        p3.setValue(PriceField.CLOSE);
        return new Parameter[]{p1, p2, p3};
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[]{
            new LineStyle(Messages.getLocalizedString("word.line.c") + "-C",
                          ChartType.LINE_UNI, getDefaultColor(), this.getLineWidth(), LineStyle.DASH0),
            new LineStyle(Messages.getLocalizedString("word.lines.c") + "-Ex", ChartType.LINE_UNI, getDefaultColor(), this.getLineWidth(), LineStyle.DASH3),};
    }

    @Override
    public ChartType[] getLineTypes(int type) {
        return new ChartType[]{ChartType.LINE_UNI};
    }

    @Override
    public boolean isAvailableFor(Periodicite p) {
        return p != Periodicite.UN_TICK;
    }

    @Override
    public void calculate(ChartPanel chartPanel, Parametres p) {
        this.chart = chartPanel;
        this.priceData = chartPanel.getTicks();

        int typeprix = p.getInt("Prix");

        // Every series is cleared and refilled with one null per bar, so slots outside the fitted
        // range draw nothing and set(i, ...) in computeRegression stays in bounds.
        ticks.clear();
        upper2Values.clear();
        upper1Values.clear();
        lower1Values.clear();
        lower2Values.clear();

        for (int i = 0; i < priceData.size(); i++) {
            ticks.add(null);
            upper2Values.add(null);
            upper1Values.add(null);
            lower1Values.add(null);
            lower2Values.add(null);
        }
        this.startIndex = 0;
        this.endIndex = 0;
        if (chartPanel.getPeriodicite().isDaily()) {
            findRangeByDays(p);
            computeRegression(typeprix);
        } else {
            findRangeByMinutes(p);
            computeRegression(typeprix);
        }
        if (priceData.size() < 3 || this.endIndex - this.startIndex < 1) {
            return;
        }
    }

    /**
     * Needs at least four bars. Example: start 10 and end 13 give 4 bars and are fitted, while
     * start 10 and end 12 give 3 bars and return with all series left null. The x value passed to
     * lr is the bar index itself, so the slope is per bar.
     */
    protected void computeRegression(int typeprix) {
        if (this.endIndex - this.startIndex + 1 <= 3) {
            return;
        }
        //fill buffers
        final LinearRegression lr = new LinearRegression();
        for (int i = this.startIndex; i <= this.endIndex; i++) {
            lr.add(i, priceData.getTick(i).getPrix(typeprix));
        }
        //plot regression
        this.slope = lr.slope();
        this.intercept = lr.intercept();
        double stdDev = computeStdDev(typeprix);
        // Example with slope 0.5, intercept 100, i 10 and stdDev 2: the line is 105, the bands are
        // 109 and 107 above, and 103 and 101 below.
        for (int i = this.startIndex; i <= this.endIndex; i++) {
            upper2Values.set(i, this.slope * i + this.intercept + 2 * stdDev);
            upper1Values.set(i, this.slope * i + this.intercept + stdDev);
            ticks.set(i, this.slope * i + this.intercept);
            lower1Values.set(i, this.slope * i + this.intercept - stdDev);
            lower2Values.set(i, this.slope * i + this.intercept - 2 * stdDev);
        }
    }

    /**
     * Root mean square of the residuals from the fitted line, divided by the bar count rather than
     * the count minus one. It must run after slope and intercept are set.
     */
    private double computeStdDev(int typeprix) {
        double result = 0.0d;
        for (int i = this.startIndex; i <= this.endIndex; i++) {
            result += Math.pow(priceData.getTick(i).getPrix(typeprix) - this.slope * i - this.intercept, 2);
        }
        return Math.sqrt(result / (this.endIndex - this.startIndex + 1));
    }

    /**
     * Example with begin 30 and end 0: dfin is the start of the last bar's day and ddeb is 30 days
     * earlier. With fewer than 3 bars, the method returns and leaves both indexes at 0.
     */
    private void findRangeByDays(Parametres p) {
        int n = priceData.size();
        if (n < 3) {
            return;
        }

        //on cherche l'index de debut et l'index de fin
        Calendar cal = createLastTickCalendar();
        cal.add(Calendar.DAY_OF_YEAR, -p.getInt(Messages.getLocalizedString("word.end")));
        final Date dfin = cal.getTime();
        cal.add(Calendar.DAY_OF_YEAR, p.getInt(Messages.getLocalizedString("word.end")) - p.getInt(Messages.getLocalizedString("word.begin")));
        final Date ddeb = cal.getTime();
        this.startIndex = 0;
        this.endIndex = 0;
        int deb = 0;
        int fin = 0;
        // The first bar not before ddeb becomes startIndex. Only bars after it are then tested
        // against dfin, so a found endIndex is always greater than startIndex.
        for (int i = 0; i < n; i++) {
            final Tick tk = priceData.getTick(i);
            if (deb == 0 && !tk.getDate().before(ddeb)) {
                this.startIndex = i;
                deb = 1;
            } else if (deb != 0 && fin == 0) {
                if (!tk.getDate().before(dfin)) {
                    this.endIndex = i;
                    fin = 1;
                    break;
                }
            }
        }
        // If a start was found but no later bar reaches dfin, the range runs to the last bar.
        if (deb != 0 && fin == 0) {
            this.endIndex = n - 1;
        }
    }

    /**
     * The schedule value is added as minutes from the start of the last bar's day. Example: if
     * getClose(2) returns 1050, begin is 120 and end is 0, then dfin is 17:30 and ddeb is 15:30 of
     * that day.
     */
    private void findRangeByMinutes(final Parametres p) {
        final int n = priceData.size();
        if (n < 3) {
            return;
        }
        //on cherche le minute end
        final int hmloffset = chart.getStock().getCurrentSchedule().getClose(2);
        final Calendar cal = createLastTickCalendar();
        cal.add(Calendar.MINUTE, hmloffset - p.getInt(Messages.getLocalizedString("word.end")));
        final Date dfin = cal.getTime();
        cal.add(Calendar.MINUTE, p.getInt(Messages.getLocalizedString("word.end")) - p.getInt(Messages.getLocalizedString("word.begin")));
        final Date ddeb = cal.getTime();
        //on cherche l'index de debut et l'index de fin
        this.startIndex = 0;
        this.endIndex = 0;
        int deb = 0;
        int fin = 0;
        for (int i = 0; i < n; i++) {
            Tick tk = priceData.getTick(i);
            if (deb == 0 && !tk.getDate().before(ddeb)) {
                this.startIndex = i;
                deb = 1;
            } else if (deb != 0 && fin == 0) {
                if (!tk.getDate().before(dfin)) {
                    this.endIndex = i;
                    fin = 1;
                    break;
                }
            }
        }
        if (deb != 0 && fin == 0) {
            this.endIndex = n - 1;
        }
    }

    /**
     * The calendar uses the schedule's time zone and falls back to the current time when there are
     * no bars. It is then truncated by DateHelper.truncateToDay, and both range searches count
     * their offsets from that point.
     */
    private Calendar createLastTickCalendar() {
        final Calendar cal = Calendar.getInstance(chart.getStock().getCurrentSchedule().getTimeZone());
        int n = priceData.size();
        if (n == 0) {
            cal.setTime(new Date());
        } else {
            cal.setTime(priceData.getTick(n - 1).getDate());
        }
        DateHelper.truncateToDay(cal);
        return cal;
    }
}
