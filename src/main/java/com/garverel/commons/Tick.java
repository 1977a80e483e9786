/*
 * Holds one price bar (date, open, high, low, close, volume) and grows it by merging other bars,
 * single prices or trades through the add methods, where an open of 0 means the bar is still
 * empty. The median, typical and weighted close are derived from high, low and close, and getCours
 * picks one price by the int constants. Equality, hashing and ordering use only the date, so a
 * sorted set keeps at most one bar per date.
 */
package com.garverel.commons;

import com.garverel.quotes.Trade;

import java.io.Serializable;
import java.util.Date;

/**
 * Cet objet encapsule une valeur bougie ayant un OHLC.
 */
public class Tick implements Comparable<Tick>, Cloneable, Serializable {

     /**
      * The date is the bar's identity: equals, hashCode and compareTo read it without a null
      * check, so a bar with a null date throws NullPointerException there.
      */
     private Date date;
     private double open;
     private double high;
     private double low;
     private double close;
     private long volume;
     /**
      * Selector codes for getCours and getPrix; any other int falls back to the close.
      */
     public final static int HIGH = 0;
     public final static int MEDIAN = 1;
     public final static int CLOSE = 2;
     public final static int OPEN = 3;
     public final static int LOW = 4;
     public final static int TYPICAL = 5;
     public final static int WEIGHTED = 6;

     /**
      * Leaves every price at 0 and the date null, which is the empty state the add methods test
      * for.
      */
     public Tick() {
     }

     public Tick(Tick tick) {
          this(tick.date, tick.open, tick.high, tick.low, tick.close, tick.volume);
     }

     public Tick(final Date date, final double open, final double high, final double low, final double close, final long volume) {
          this.date = date;
          this.open = open;
          this.high = high;
          this.low = low;
          this.close = close;
          this.volume = volume;
     }

     /**
      * One price fills all four prices, e.g. cours 12.5 gives a flat bar with open, high, low and
      * close all 12.5.
      */
     public Tick(Date date, double cours, long volume) {
          this(date, cours, cours, cours, cours, volume);
     }

     /**
      * The prices start at 0, so add(Trade) sees an empty bar and copies the trade price into
      * open, high, low and close.
      */
     public Tick(final Trade trade) {
          this.date = trade.getDate();
          this.add(trade);
     }

     public Date getDate() {
          return this.date;
     }

     public void setDate(Date date) {
          this.date = date;
     }

     public double getOpen() {
          return this.open;
     }

     public void setOpen(double open) {
          this.open = open;
     }

     public double getHigh() {
          return this.high;
     }

     public void setHigh(double high) {
          this.high = high;
     }

     public double getLow() {
          return this.low;
     }

     public void setLow(double low) {
          this.low = low;
     }

     public double getClose() {
          return this.close;
     }

     public void setClose(double close) {
          this.close = close;
     }

     public long getVolume() {
          return this.volume;
     }

     public void setVolume(long volume) {
          this.volume = volume;
     }

     /**
      * With high 12, low 8 and close 11 the range is 4.
      */
     public double getRange() {
          return this.high - this.low;
     }

     /**
      * With high 12 and low 8 this gives 10.
      */
     public double getMedian() {
          return (this.high + this.low) / 2;
     }

     /**
      * With high 12, low 8 and close 11 this gives 31/3, about 10.33.
      */
     public double getTypical() {
          return (this.high + this.low + this.close) / 3;
     }

     /**
      * The close counts twice, e.g. (12 + 8 + 2*11) / 4 = 10.5.
      */
     public double getWeightedClose() {
          return (this.high + this.low + 2 * this.close) / 4;
     }

     /**
      * A bar whose close equals its open counts as rising.
      */
     public boolean isHausse() {
          return this.close >= this.open;
     }

     public boolean isHausse(Tick tick) {
          return this.close >= tick.close;
     }

     /**
      * All four prices must be strictly positive, so an empty bar or one with any price at 0 is
      * invalid.
      */
     public boolean isValid() {
          return this.date != null && this.open > 0 && this.close > 0 && this.low > 0 && this.high > 0;
     }

     /**
      * Also requires open and close to lie within [low, high].
      */
     public boolean isCoherent() {
          return this.isValid() && this.low <= this.open && this.low <= this.close && this.open <= this.high
                    && this.close <= this.high;
     }

     public double getCours(int type) {
          switch (type) {
          case HIGH:
               return this.getHigh();
          case MEDIAN:
               return this.getMedian();
          case CLOSE:
               return this.getClose();
          case OPEN:
               return this.getOpen();
          case LOW:
               return this.getLow();
          case TYPICAL:
               return this.getTypical();
          case WEIGHTED:
               return this.getWeightedClose();
          default:
               return this.getClose();
          }
     }

     public double getPrix(int type) {
          switch (type) {
          case HIGH:
               return this.getClose();
          case MEDIAN:
               return this.getHigh();
          case CLOSE:
               return this.getLow();
          case OPEN:
               return this.getOpen();
          case LOW:
               return this.getTypical();
          case TYPICAL:
               return this.getMedian();
          case WEIGHTED:
               return this.getWeightedClose();
          default:
               return this.getClose();
          }
     }

     /**
      * An open of 0 marks an empty bar. The first merge copies open, high and low from the other
      * tick.
      */
     public void add(Tick tick) {
          if (this.getOpen() == 0) {
               this.setOpen(tick.getOpen());
               this.setHigh(tick.getHigh());
               this.setLow(tick.getLow());
          } else {
               // Later merges can only widen the range, e.g. high 12 and low 10 merged with high
               // 13 and low 11 give high 13 and low 10.
               this.setHigh(Math.max(this.getHigh(), tick.getHigh()));
               this.setLow(Math.min(this.getLow(), tick.getLow()));
          }
          // The close always comes from the merged tick, so the last bar merged supplies the
          // close, while volumes add up.
          this.setClose(tick.getClose());
          this.setVolume(this.getVolume() + tick.getVolume());
     }

     /**
      * Same rule for a single price: the first price sets open, high and low, and later prices
      * widen the range, e.g. prices 10, 12, 9 give open 10, high 12, low 9, close 9.
      */
     public void add(double cours, final long volume) {
          if (this.getOpen() == 0) {
               this.setOpen(cours);
               this.setHigh(cours);
               this.setLow(cours);
          } else {
               this.setHigh(Math.max(this.getHigh(), cours));
               this.setLow(Math.min(this.getLow(), cours));
          }
          this.setClose(cours);
          this.setVolume(this.getVolume() + volume);
     }

     public void add(final Trade trade) {
          this.add(trade.getCours(), trade.getVolume());
     }

     /**
      * Fills prices left at 0: open and close stand in for each other, then high and low default
      * to the larger and smaller of them, e.g. open 0, close 10, high 0, low 0 becomes 10 for all
      * four.
      */
     public void normalize() {
          if (this.open != 0 && this.close == 0) {
               this.close = this.open;
          }
          if (this.open == 0 && this.close != 0) {
               this.open = this.close;
          }
          if (this.high == 0) {
               this.high = Math.max(this.open, this.close);
          }
          if (this.low == 0) {
               this.low = Math.min(this.open, this.close);
          }
     }

     /**
      * Scales only the four prices; date and volume are unchanged, e.g. f = 0.5 halves every
      * price.
      */
     public void adjust(double f) {
          this.open *= f;
          this.high *= f;
          this.low *= f;
          this.close *= f;
     }

     /**
      * Two bars with equal dates are equal whatever their prices or volume.
      */
     @Override
     public boolean equals(Object o) {
          if (this == o) {
               return true;
          }
          if (!(o instanceof Tick)) {
               return false;
          }
          Tick tick = (Tick) o;
          if (!this.date.equals(tick.date)) {
               return false;
          }
          return true;
     }

     @Override
     public int hashCode() {
          return this.date.hashCode();
     }

     @Override
     public int compareTo(final Tick tick) {
          return this.date.compareTo(tick.date);
     }

     /**
      * super.clone copies the fields shallowly, so the clone shares the same Date object with the
      * original.
      */
     @Override
     protected Tick clone() {
          try {
               return (Tick) super.clone();
          } catch (CloneNotSupportedException e) {
               throw (Error) new InternalError("Impossible de cloner la classe Tick").initCause(e);
          }
     }

     @Override
     public String toString() {
          return "[Tick date=" + this.date + " open=" + this.open + " high=" + this.high + " low=" + this.low + " close=" + this.close + " volume=" + this.volume + "]";
     }

}
