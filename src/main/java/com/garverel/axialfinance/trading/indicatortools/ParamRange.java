package com.garverel.axialfinance.trading.indicatortools;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Gere l'energisation d'un parametre.
 * <p>
 * Possede des regles pour spinner sur une plage de valeurs ou sur une liste de valeurs precises.
 */
public class ParamRange {
  private String name;
  private double min;
  private double max;
  private double step;
  private int mode;
  private List<Double> values;
  
  public static int MODE_RANGE = 0;
  public static int MODE_LIST = 1;
  
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public double getMin() {
    return min;
  }
  public void setMin(double min) {
    this.min = min;
  }
  public double getMax() {
    return max;
  }
  public void setMax(double max) {
    this.max = max;
  }
  public double getStep() {
    return step;
  }
  public void setStep(double pas) {
    this.step = pas;
  }
  public List<Double> getValues() {
    return values;
  }
  public void setValues(List<Double> values) {
    this.values = values;
  }
  public int getMode() {
    return mode;
  }
  public void setMode(int mode) {
    this.mode = mode;
  }
  
  /**
   * Renvoie le nombre de valeurs de la plage, ou 0 si la plage est indefinie (pas le bon signe par ex)
   */
  public int countValues() {
    // In list mode, a null list counts as 0 values rather than throwing.
    if (mode == MODE_LIST)
      return values != null ? values.size() : 0;
        
    // A zero step is accepted only for a single-point range where min == max; any other zero step
    // fails the sign test below and counts 0.
    if (min == max && step == 0)
      return 1;
    // The step must move from min toward max. For example, min 10, max 5, step 1 has opposite
    // signs, so the count is 0.
    if (Math.signum(max - min) != Math.signum(step))
      return 0;
    // Example: min 2, max 10, step 3 gives 1 + floor(8/3) = 3 values: 2, 5, 8. The last value can
    // fall short of max.
    return Math.max(0, 1 + (int)Math.floor((max - min) / step));
  }
  
  /**
   * Renvoie la derniere valeur de la plage.
   * @return NaN si plage vide
   */
  public double lastValue() {
    if (mode == MODE_LIST) {
      return values != null && !values.isEmpty() ? values.get(values.size() - 1) : Double.NaN;
    }
    
    int count = countValues();
    if (count == 0)
      return Double.NaN;
    // With the example above this gives 2 + 2*3 = 8, not max.
    return min + (count - 1) * getStep();
  }
  
  /**
   * Renvoie une description visuelle de la plage.
   */
  public String describe() {
    if (countValues() == 0)
      return "";
    StringBuilder b = new StringBuilder();
    List<Double> list = null;
    if (mode == MODE_RANGE) {
      list = new ArrayList<>();
      int cpt = 0; // securite
      // The cpt counter caps the list at 10 values, which also bounds the loop if the step never
      // reaches max.
      for (double d = min; (step > 0 ? d <= max : d >= max) && cpt < 10; d += step) {
        list.add(d);
        cpt++;
        if (step == 0 && min == max)
          break; // redondant
      }
      // When there are more than 5 values, the true last value is appended, so list.get(size - 1)
      // below is always the real end of the range.
      if (countValues() > 5)
        list.add(lastValue());
    }
    else if (mode == MODE_LIST) {
      list = getValues();
    }
    
    if (list != null) {
      DecimalFormat df = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.ENGLISH));
      for (int i = 0; i < list.size() && i < 3; i++) {
        if (b.length() > 0)
          b.append(", "); // espace aussi
        b.append("" + df.format(list.get(i)));
      }
      // Above 4 values the text shows the first three then ",... last", e.g. "2, 5, 8,... 20". At
      // exactly 4, all four are shown.
      if (countValues() > 4)
        b.append(",... " + df.format(list.get(list.size() - 1)));
      else if (list.size() == 4)
        b.append(", " + df.format(list.get(3)));
    }
    return b.toString();
  }
}
