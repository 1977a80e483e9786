/*
 * Callback contract for portfolio events. The event id is one of the string constants, sent either
 * alone or together with the Portfolio2 it concerns.
 */
package com.garverel.broker.portfolio;

public interface PortfolioListener {

   public static final String ADDED = "added";

   public static final String DISPLAYED = "displayed";

   public static final String DELETED = "deleted";

   public static final String CHANGED = "changed";

   public static final String LINES_CHANGED = "lines.changed";

   public static final String COMPTE_INFO = "compte.info";

   void notifyEvent(String eventId, Object event);

   /**
    * Variant for events about the holdings of a single portfolio, passed as p.
    */
   void notifyHoldingEvent(Portfolio2 p, String eventId, Object event);
}
