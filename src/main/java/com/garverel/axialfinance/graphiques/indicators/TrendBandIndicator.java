package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commun.i18n.Messages;

import java.util.List;
import java.util.Map;

/**
 * Trend band: another chart indicator, chosen by the user, drawn as a histogram coloured by its
 * sign. The choice is kept in the parameter Tendance as "CODE;key=value;key=value", the code of the
 * indicator followed by its parameter values.
 */
public class TrendBandIndicator extends BaseIndicator {

   public TrendBandIndicator() {
      code = "BTD";
      seriesData = new List[] { ticks };
      lineStyles = getLineStyles();
   }

   @Override
   public int getPrecision() {
      return 6;
   }

   @Override
   public Parameter[] getParameters() {
      Parameter trend = new Parameter("param1", ParamType.TREND);
      trend.setKey(Parametres.TENDANCE);
      trend.setValue("MACD");
      return new Parameter[] { trend };
   }

   @Override
   public LineStyle[] getLineStyles() {
      return new LineStyle[] { new LineStyle(Messages.getLocalizedString("word.style"), ChartType.HISTO_BI_SIGN, getDefaultColor(), getLineWidth(), LineStyle.DASH0) };
   }

   @Override
   public GraphIndicatorFormat getDrawingStyle() {
      super.getDrawingStyle();
      plotSettings.setThickness(GraphIndicatorFormat.ALIGN_RIGHT);
      plotSettings.setTitle("double");
      plotSettings.setDecimals(3);
      plotSettings.setVisible(false);
      return plotSettings;
   }

   /**
    * The indicator described by a Tendance value, with its default parameters overridden by the
    * values stored after its code; null if no chart indicator has that code.
    */
   public IndicatorWrapper createIndicator(String spec) {
      // A null spec throws here. Parts are split on every ';', so a value holding ';' would be cut
      // in two.
      String[] parts = spec.split(";");
      Indicator indicator = ContexteBourse.getIndicateurViewFactory().getGraph(parts[0]);
      if (indicator == null) {
         return null;
      }
      IndicatorWrapper wrapper = new IndicatorWrapper(indicator);
      // Defaults are loaded first, so any parameter missing from the spec keeps its default value.
      Parametres values = IndicatorParams.defaultValues(indicator.getParameters());
      for (int i = 1; i < parts.length; i++) {
         int eq = parts[i].indexOf('=');
         // Entries with no '=' or with an empty key are skipped. The value is everything after the
         // first '=', so it may itself contain '='.
         if (eq > 0) {
            values.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
         }
      }
      wrapper.setParamValues(values);
      return wrapper;
   }

   /**
    * Stores in the band's Tendance parameter the indicator to follow and its parameter values.
    */
   public void saveIndicator(IndicatorWrapper band, String indicatorCode, Parametres values) {
      StringBuilder spec = new StringBuilder(indicatorCode);
      for (Map.Entry<String, Object> e : values.entrySet()) {
         Object value = e.getValue();
         // Price fields and average types are written as their index, so the spec holds plain
         // numbers that createIndicator puts back as text.
         if (value instanceof PriceField) {
            value = ((PriceField) value).getIndex();
         } else if (value instanceof MovingAverageType) {
            value = ((MovingAverageType) value).getIndex();
         }
         // Null values are left out of the spec, so they fall back to the defaults when it is read
         // back.
         if (value != null) {
            spec.append(';').append(e.getKey()).append('=').append(value);
         }
      }
      // Tendance is the band's first and only parameter, as getParameters declares it.
      band.getParamValues().setString(band.getParameters()[0].getKey(), spec.toString());
   }

   @Override
   public void calculate(ChartPanel panel, Parametres params) {
      priceData = panel.getTicks();
      // Cleared before the lookup, so an unknown code leaves an empty band rather than the
      // previous values.
      ticks.clear();
      IndicatorWrapper followed = createIndicator(params.getString(Parametres.TENDANCE));
      if (followed == null) {
         label = getLabel() + " (null)";
         return;
      }
      followed.calculate(panel, followed.getParamValues());
      // The band shows the first line of the followed indicator.
      List values = followed.getIndicator().getSeries()[0];
      for (int i = 0; i < priceData.size(); i++) {
         // Bars past the end of the followed series, and values that are not numbers, become null,
         // so the band keeps one entry per bar.
         Object value = i < values.size() ? values.get(i) : null;
         ticks.add(value instanceof Number ? ((Number) value).doubleValue() : null);
      }
      label = getLabel() + " : " + followed.getIndicator().getTitle(followed.getParamValues());
   }
}
