/*
 * Side of an order or position, either BUY or SELL. Each side holds two message keys, one for the
 * word alone and one for the order label, plus a numeric sign that callers can multiply with
 * quantities or amounts.
 */
package com.garverel.broker.portfolio;

import com.garverel.commun.i18n.Messages;

/**
 * Action positive ou négative d'un ordre ou d'une position
 */
public enum OrderSide {

   BUY("word.buy", "lib.buy.order", 1), SELL("word.sell", "lib.sell.order", -1);

   private String labelKey;

   private String orderLabelKey;

   /**
    * +1 for BUY and -1 for SELL, stored as a double.
    */
   private double sign;

   private OrderSide(String labelKey, String orderLabelKey, double sign) {
      this.labelKey = labelKey;
      this.orderLabelKey = orderLabelKey;
      this.sign = sign;
   }

   public String getLabel() {
      return Messages.getLocalizedString(labelKey);
   }

   public String getOrderLabel() {
      return Messages.getLocalizedString(orderLabelKey);
   }

   public double getSign() {
      return sign;
   }

   /**
    * Swaps BUY and SELL. The default branch is reached only if another constant is added without a
    * case here.
    */
   public OrderSide opposite() {
      switch (this) {
      case BUY:
         return SELL;
      case SELL:
         return BUY;
      default:
         throw new Error();
      }
   }
}
