/*
 * Holds the indicator setup of a main chart: a chart type, a list of indicators for the basic
 * view, and one indicator for each non-basic type (PETF, RENKO, KAGI, LINEBREAK). Each of those
 * four is built on first use from the indicator factory with default parameters. The chart type
 * decides what getActiveIndicators returns. updateIndicator and removeIndicatorsNamed record in a
 * flag whether they touched anything, which callers read through isChanged. clone gives a copy
 * whose indicator list can be edited without affecting this chart.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.trading.IndicatorParams;

import java.util.ArrayList;
import java.util.List;

public class ChartMain implements Cloneable {

   private ChartType chartType = ChartType.BASIC;
   /**
    * Indicators of the basic view. The same list object stays in place for the life of the
    * instance, since setIndicators refills it rather than replacing it; only clone gives the copy
    * a list of its own.
    */
   private List<IndicatorWrapper> indicators;
   /**
    * Null until its getter or setter is first called; the same holds for the three fields below.
    */
   private IndicatorWrapper petfIndicator;
   private IndicatorWrapper renkoIndicator;
   private IndicatorWrapper kagiIndicator;
   private IndicatorWrapper lineBreakIndicator ;
   /**
    * Set only by updateIndicator and removeIndicatorsNamed, each of which clears it first, so it
    * reports on the most recent of those calls only.
    */
   private boolean changed = false;

   public ChartMain() {
      indicators = new ArrayList<>();
   }

   public ChartType getChartType() {
      return chartType;
   }

   public void setChartType(ChartType chartType) {
      this.chartType = chartType;
   }
   /**
    * For a non-basic type, returns a new one-element list holding that type's indicator, creating
    * the indicator on first use. For BASIC it returns the live basic list, so changes made to that
    * list alter this chart.
    */
   public List<IndicatorWrapper> getActiveIndicators() {
      if (this.chartType == ChartType.PETF) {
         List<IndicatorWrapper> result = new ArrayList<>();
         result.add(getPetfIndicator());
         return result;
      }
      if (this.chartType == ChartType.RENKO) {
         List<IndicatorWrapper> result = new ArrayList<>();
         result.add(getRenkoIndicator());
         return result;
      }
      if (chartType == ChartType.KAGI) {
         List<IndicatorWrapper> result = new ArrayList<>();
         result.add(getKagiIndicator());
         return result;
      }
      if (this.chartType == ChartType.LINEBREAK) {
         List<IndicatorWrapper> result = new ArrayList<>();
         result.add(getLineBreakIndicator());
         return result;
      }
      return indicators;
   }

   public List<IndicatorWrapper> getIndicators() {
      return indicators;
   }

   /**
    * Unlike getActiveIndicators, this creates nothing. Basic indicators come first, then whichever
    * special indicators already exist, in the order PETF, RENKO, KAGI, LINEBREAK.
    */
   public List<IndicatorWrapper> getAllIndicators() {
      List<IndicatorWrapper> result = new ArrayList<>(indicators);
      if (petfIndicator != null) {
         result.add(petfIndicator);
      }
      if (renkoIndicator != null) {
         result.add(renkoIndicator);
      }
      if (kagiIndicator != null) {
         result.add(kagiIndicator);
      }
      if (lineBreakIndicator != null) {
         result.add(lineBreakIndicator);
      }
      return result;
   }

   public void addIndicator(IndicatorWrapper indicator) {
      indicators.add(indicator);
   }

   public void removeIndicator(IndicatorWrapper indicator) {
      indicators.remove(indicator);
   }

   public void setIndicators(List<IndicatorWrapper> indicateurs) {
      indicators.clear();
      indicators.addAll(indicateurs);
   }

   /**
    * Built on first call, with the type name as the factory code, e.g. "KAGI"; the three getters
    * below work the same way.
    */
   public IndicatorWrapper getKagiIndicator() {
      if (kagiIndicator == null) {
         kagiIndicator = createIndicator(ChartType.KAGI.name());
      }
      return kagiIndicator;
   }

   public void setKagiIndicator(IndicatorWrapper kagiIndicator) {
      this.kagiIndicator = kagiIndicator;
   }

   public IndicatorWrapper getPetfIndicator() {
      if (petfIndicator == null) {
         petfIndicator = createIndicator(ChartType.PETF.name());
      }
      return petfIndicator;
   }

   public void setPetfIndicator(IndicatorWrapper petfIndicator) {
      this.petfIndicator = petfIndicator;
   }

   public IndicatorWrapper getRenkoIndicator() {
      if (renkoIndicator == null) {
         renkoIndicator = createIndicator(ChartType.RENKO.name());
      }
      return renkoIndicator;
   }

   public void setRenkoIndicator(IndicatorWrapper renkoIndicator) {
      this.renkoIndicator = renkoIndicator;
   }

   public IndicatorWrapper getLineBreakIndicator() {
      if (lineBreakIndicator == null) {
         lineBreakIndicator = createIndicator(ChartType.LINEBREAK.name());
      }
      return lineBreakIndicator;
   }

   public void setLineBreakIndicator(IndicatorWrapper lineBreakIndicator) {
      this.lineBreakIndicator = lineBreakIndicator;
   }


   /**
    * Same test as ChartType.isNonBasicName. A null code gives false, because equals is called on
    * the constant names.
    */
   public boolean isNonBasicType(String code) {
      return ChartType.PETF.name().equals(code) || ChartType.KAGI.name().equals(code) || ChartType.RENKO.name().equals(code) || ChartType.LINEBREAK.name().equals(code);
   }

   public ChartType getType() {
      return chartType;
   }

   public ChartType getMainType() {
      return chartType;
   }

   /**
    * For a non-basic type the active list always holds exactly one element, so this can only be
    * true for BASIC with no indicators.
    */
   public boolean isEmpty() {
      return getActiveIndicators().isEmpty();
   }

   public boolean isBasic() {
      return chartType == ChartType.BASIC;
   }

   /**
    * Puts a wrapper into the special slot named by its code, replacing any earlier one. Any other
    * code, including that of an ordinary indicator, is ignored, and the basic list is never
    * touched.
    */
   public void assignByType(IndicatorWrapper indi) {
      String code = indi.getCode();
      if (ChartType.PETF.name().equals(code)) {
         setPetfIndicator(indi);
      } else if (ChartType.RENKO.name().equals(code)) {
         setRenkoIndicator(indi);
      } else if (ChartType.KAGI.name().equals(code)) {
         setKagiIndicator(indi);
      } else if (ChartType.LINEBREAK.name().equals(code)) {
         setLineBreakIndicator(indi);
      }
   }

   /**
    * Each basic indicator whose code matches is reattached to the given indicator and takes its
    * current parameter values. changed becomes true if at least one matched.
    */
   public void updateIndicator(Indicator indicator, boolean reset) {
      changed = false;
      for (IndicatorWrapper oldIndi : indicators) {

         if(oldIndi.getCode().equals(indicator.getCode())) {
            oldIndi.attachTo(indicator);
            oldIndi.setParamValues(IndicatorParams.toParamValues(indicator.getParameters()));
            // With reset, those values are replaced at once by the parameter defaults, so only the
            // defaults remain.
            if (reset) {
               oldIndi.setParamValues(IndicatorParams.defaultValues(indicator.getParameters()));
            }
            changed = true;
         }
      }
   }

   /**
    * Removes every basic indicator with this code and sets changed when at least one was removed.
    */
   public void removeIndicatorsNamed(String code) {
      changed = false;
      for (int i = 0; i < indicators.size(); i++) {
         IndicatorWrapper oldIndi = indicators.get(i);
         if (oldIndi.getCode().equals(code)) {
            indicators.remove(oldIndi);
            // Removal shifts the next element into slot i, and stepping back makes the loop test
            // it. For [A, X, X] removing X: at i=1 the first X is removed, giving [A, X]; i drops
            // to 0, returns to 1 and finds the second X.
            i--;
            changed = true;
         }
      }
   }

   public boolean isChanged() {
      return changed;
   }

   /**
    * Only the basic list is searched.
    */
   public boolean hasOsrOrDbd() {
      for (IndicatorWrapper oldIndi : indicators) {
         if ("OSR".equals(oldIndi.getCode()) || "DBD".equals(oldIndi.getCode())) {
            return true;
         }
      }
      return false;
   }

   /**
    * Returns the first OSR or DBD wrapper in list order, or null when there is none.
    */
   public IndicatorWrapper getOsrOrDbdIndicator() {
      for (IndicatorWrapper oldIndi : indicators) {
         if ("OSR".equals(oldIndi.getCode()) || "DBD".equals(oldIndi.getCode())) {
            return oldIndi;
         }
      }
      return null;
   }

   /**
    * Unlike removeIndicatorsNamed, this leaves the changed flag as it is; the i-- step plays the
    * same role.
    */
   public void removeOsrOrDbd() {
      for (int i = 0; i < indicators.size(); i++) {
         IndicatorWrapper oldIndi = indicators.get(i);
         if ("OSR".equals(oldIndi.getCode())|| "DBD".equals(oldIndi.getCode())) {
            indicators.remove(oldIndi);
            i--;
         }
      }
   }

   /**
    * Appends a new wrapper with default parameters to the basic list. Nothing here prevents the
    * same code from being added twice.
    */
   public void addIndicatorNamed(String code) {
      Indicator indicator = ContexteBourse.getIndicateurViewFactory().create(code);
      IndicatorWrapper indi = new IndicatorWrapper(indicator);
      indi.setParamValues(IndicatorParams.defaultValues(indicator.getParameters()));
      indicators.add(indi);
   }

   private IndicatorWrapper createIndicator(String id) {
      Indicator p = ContexteBourse.getIndicateurViewFactory().create(id);
      IndicatorWrapper result = new IndicatorWrapper(p);
      result.setParamValues(IndicatorParams.defaultValues(p.getParameters()));
      return result;
   }

   /**
    * super.clone copies every field by reference, including changed. The lines below replace the
    * list and the special indicators with copies. Special indicators that exist are cloned;
    * missing ones stay null and are built lazily on the clone.
    */
   @Override
   public ChartMain clone(){

      ChartMain result = null;
      try {
         result = (ChartMain) super.clone();
         result.setChartType(this.chartType);
         List<IndicatorWrapper> indicators = copyIndicators();
         IndicatorWrapper petfIndicator = null;
         IndicatorWrapper renkoIndicator = null;
         IndicatorWrapper kagiIndicator = null;
         IndicatorWrapper lineBreakIndicator = null;
         if (this.petfIndicator != null) {
            petfIndicator = this.petfIndicator.clone();
         }
         if (this.renkoIndicator != null) {
            renkoIndicator = this.renkoIndicator.clone();
         }
         if (this.kagiIndicator != null) {
            kagiIndicator = this.kagiIndicator.clone();
         }
         if (this.lineBreakIndicator != null) {
            lineBreakIndicator = this.lineBreakIndicator.clone();
         }
         result.indicators = indicators;
         result.petfIndicator = petfIndicator;
         result.renkoIndicator = renkoIndicator;
         result.kagiIndicator = kagiIndicator;
         result.lineBreakIndicator = lineBreakIndicator;

      }catch(CloneNotSupportedException e) {
         // Object.clone throws this only for classes that do not implement Cloneable, so this
         // branch is not reached here.
         throw new InternalError("Impossible de cloner la classe GraphiqueMain");
      }
      return result;
   }

   /**
    * Builds the clone's basic list. Every wrapper whose code is not a special type is cloned, so
    * the new list is separate even though some elements are shared.
    */
   private List<IndicatorWrapper> copyIndicators() {
      List<IndicatorWrapper> result = new ArrayList<IndicatorWrapper>();
      for (IndicatorWrapper i : indicators) {
         // indicators drawn on a base view are shared, the others are cloned
         if (ChartType.isNonBasicName(i.getCode())) {
            result.add(i);
         } else {
            result.add(i.clone());
         }
      }
      return result;
   }
}
