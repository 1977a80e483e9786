/*
 * Lists the chart types, BASIC for the plain view and four alternative views, with tests on a type
 * or on its name.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.commun.i18n.Messages;

public enum ChartType {

   BASIC,
   PETF,
   KAGI,
   RENKO,
   LINEBREAK;

   /**
    * The message key is "typegraph." plus the lower-case name, e.g. RENKO gives "typegraph.renko".
    */
   public String getLabel() {
      return Messages.getLocalizedString("typegraph."+name().toLowerCase());
   }

   public static boolean isBasic(ChartType type) {
      return type == BASIC;
   }

   public static boolean isNotBasic(ChartType type) {
      return type != BASIC;
   }

   public static boolean isBasicName(String name) {
      return ChartType.BASIC.name().equals(name);
   }

   public static boolean isNonBasicName(String name) {
      return ChartType.PETF.name().equals(name) || ChartType.KAGI.name().equals(name)|| ChartType.RENKO.name().equals(name)|| ChartType.LINEBREAK.name().equals(name);
   }
}
