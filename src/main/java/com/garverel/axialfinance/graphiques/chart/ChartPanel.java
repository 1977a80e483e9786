/*
 * Keeps the state of one chart window: the bar periodicity and duration, the visible start and end
 * dates with fractional bar offsets, three date ranges (view, preview and data), and the height
 * ratios that split the graph area between the main graph and its indicator panes. Date methods
 * read the first and last ticks from the ChartSeries obtained in the constructor and move
 * startDate and endDate with DateHelper and TradingCalendar, clamping them to the first tick. In
 * tick-by-tick mode those Date fields hold tick indices instead of times. Pane geometry methods
 * turn the ratios list and graphHeight into pixel tops and heights. Per-chart settings live in the
 * inherited settings map under a "gra." prefix, and a CRC of the visible range and width keys a
 * date-to-index cache.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.commons.DateRange2;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.ImagePlacement;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.trading.StrategyContext;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;
import java.util.zip.CRC32;

public class ChartPanel extends FrameModel {
   /**
    * Tick source obtained from the component manager with this chart as owner; every date method
    * reads its first, last and current ticks for a given periodicity from here.
    */
   protected ChartSeries ticks;
   protected IndicatorModel panes;
   protected AxisDragController renderer;
   protected TimeScale scale;
   private int paneIndex;
   private boolean loaded;
   private boolean dirty;
   protected Duration duration;
   protected Periodicite periodicite;
   /**
    * First visible bar. It stays null until a date method sets it, and the getter then reports the
    * current time. In tick-by-tick mode the milliseconds value is a tick index.
    */
   private Date startDate;
   private Date endDate;
   /**
    * Fraction of a bar between startDate and the exact requested position. For example, a daily
    * chart scrolled to 18:00 UTC gets 64800000 / 86400000 = 0.75.
    */
   private double startOffset;
   private double endOffset;
   /**
    * All three ranges start as the ten-day fallback from getDefaultRange. resetView fills the view
    * range, panLeft the preview range and panRight the data range.
    */
   protected DateRange2 viewRange;
   protected DateRange2 previewRange;
   protected DateRange2 dataRange;
   protected int graphHeight;
   protected int graphWidth;
   private int spacing;
   protected float fontRatio;
   private int visibleBars;
   private boolean gridVisible;
   private boolean showLabels;
   private boolean showGrid;
   private boolean autoScroll;
   private int graphCount;
   /**
    * Height fractions of the graph area: index 0 is the main graph and 1..graphCount are the
    * secondary panes. The stored values are expected to add up to about 1, and setRatiosArray
    * resets them when the sum falls outside 0.99..1.0.
    */
   protected List<Double> ratios;
   /**
    * When greater than 0, the index of the one secondary pane that receives all the height the
    * main graph leaves free. getRatio then gives every other secondary pane zero.
    */
   private int secondPane;
   protected int labelStep;
   private boolean showBorder;
   private boolean showTitle;
   private boolean showLegend;
   private double topMargin;
   private double bottomMargin;
   private Date cursorDate;
   /**
    * Screen points computed for each graphic object of this chart.
    */
   protected Map<ObjetGraphique, List<Point>> objectPoints;
   /**
    * Only valid for the cacheKey under which it was filled; getDateIndex clears it when the
    * visible range or width changes.
    */
   private Map<Date, Integer> dateIndexCache;
   private long cacheKey;
   private ObjetGraphique linkedObject;
   private List<Stock> stocks;
   private Stock indexStock;
   private StrategyContext strategy;
   /**
    * These statics and those below are not final; their values are assigned in the static block at
    * the end of the class.
    */
   public static int stateNone;
   public static int stateOne;
   public static int stateTwo;
   public static int stateThree;
   public static int maxPanes;
   /** Nombre de graphes secondaires persistés (colonnes RATIO_S1..RATIO_S5 de CONFIG_FRAME), soit maxPanes. */
   public static final int MAX_SECONDARY_GRAPHS = 5;
   public static final int typeOne = 1;
   public static final int typeTwo = 2;
   public static final int typeThree = 3;
   public static final int typeFour = 4;
   public static int modeDefault;
   public static int modeAlt;
   public static int initialIndex;
   public static int altIndex;
   public static int thirdIndex;
   public static int baseGap;
   public static int defaultPanes;
   private Logger log;
   /**
    * Pixel width reserved on the right for the price scale. It is only stored here and is not used
    * by the pane or date computations below.
    */
   private int rightMargin;

   /**
    * Builds a daily, nine-month chart whose ratios list starts as [1.0], so the main graph takes
    * the whole height until panes are added.
    */
   public ChartPanel() {
      this.fontRatio = 1.0F;
      this.visibleBars = initialIndex;
      this.showLabels = true;
      this.showGrid = true;
      this.showBorder = true;
      this.dateIndexCache = new HashMap();
      this.log = Logger.getLogger(this.getClass().getName());
      // The type must be set before the size lookup below, which builds its config keys from
      // this.type.getCode().
      this.setType(FrameType.GRAPHE);
      this.ratios = new ArrayList();
      this.ratios.add(1.0);
      this.duration = Duration.NINE_MONTHS;
      this.periodicite = Periodicite.DAILY;
      this.stock = new Stock();
      this.ticks = (ChartSeries) ContexteBourse.getComponentManager().getComponent("model.ticks", this);
      this.panes = new IndicatorModel(this);
      this.renderer = new AxisDragController(this);
      this.scale = new TimeScale(this);
      this.objectPoints = new HashMap();
      // Random jitter in the range [-25, 25) so new windows do not stack exactly. For example,
      // Math.random() = 0.1 gives floor(50 * -0.4) = -20 and a location of (80, 80).
      int offset = (int) Math.floor(50.0 * (Math.random() - 0.5));
      this.location = new Point(100 + offset, 100 + offset);
      // The last window size saved for this frame type, falling back to 700 x 500.
      int width = this.config.getInt("last.dim.w." + this.type.getCode(), 700);
      int height = this.config.getInt("last.dim.h." + this.type.getCode(), 500);
      this.size = new Dimension(width, height);
      this.viewRange = this.getDefaultRange();
      this.previewRange = this.getDefaultRange();
      this.dataRange = this.getDefaultRange();
   }

   /** La vue a changé (plage, taille) : l'échelle est à recalculer au prochain dessin. */
   /** Le graphe suit la visibilite de sa fenetre (reglage du graphe, non par defaut). */
   public boolean isVisibilityLinked() {
      // getBooleanSetting adds the prefix, so this reads gra.visibility.linked, then config
      // visibility.linked, then false.
      return this.getBooleanSetting("visibility.linked", false);
   }

   /** Largeur en pixels de la marge droite du graphe : l'echelle des prix a cote de la zone du graphe. */
   public int getRightMargin() {
      return this.rightMargin;
   }

   public void setRightMargin(int rightMargin) {
      this.rightMargin = rightMargin;
   }

   public boolean isDirty() {
      return this.dirty;
   }

   public void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   public ChartSeries getTicks() {
      return this.ticks;
   }

   public IndicatorModel getPanes() {
      return this.panes;
   }

   public AxisDragController getRenderer() {
      return this.renderer;
   }

   public PriceScale newPaneView(int pane) {
      return new PriceScale(this, pane);
   }

   public TimeScale getScale() {
      return this.scale;
   }

   public int getPaneIndex() {
      return this.paneIndex;
   }

   public void setPaneIndex(int paneIndex) {
      this.paneIndex = paneIndex;
   }

   /**
    * A per-chart font.size setting wins over the global config font.ratio, and 1.0 is the default
    * when neither exists. The choice depends on hasFontSizeSetting, which checks the same stored
    * key.
    */
   public void loadFontRatio() {
      if (this.hasFontSizeSetting()) {
         this.fontRatio = this.getFloatSetting("font.size", this.config.getFloat("font.ratio", 1.0F));
      } else {
         this.fontRatio = this.config.getFloat("font.ratio", 1.0F);
      }

   }

   public float getFontRatio() {
      return this.fontRatio;
   }

   public void setFontRatio(float fontRatio) {
      this.fontRatio = fontRatio;
   }

   public boolean hasFontSizeSetting() {
      // The key carries the "gra." prefix explicitly because the settings map is read directly
      // here rather than through getFloatSetting.
      return this.settings.get("gra.font.size") != null;
   }

   /**
    * Never returns null. A missing start is reported as a new Date holding the current time on
    * every call.
    */
   public Date getStartDate() {
      return this.startDate != null ? this.startDate : new Date();
   }

   public void setStartDate(Date startDate) {
      this.startDate = startDate;
   }

   public Date getEndDate() {
      return this.endDate != null ? this.endDate : new Date();
   }

   public void setEndDate(Date endDate) {
      this.endDate = endDate;
   }

   public double getStartOffset() {
      return this.startOffset;
   }

   public void setStartOffset(double startOffset) {
      this.startOffset = startOffset;
   }

   public double getEndOffset() {
      return this.endOffset;
   }

   public void setEndOffset(double endOffset) {
      this.endOffset = endOffset;
   }

   public Duration getDuration() {
      return this.duration;
   }

   /**
    * Only fires the "duree" property change with the old and new values; startDate and endDate are
    * not recomputed here.
    */
   public void setDuration(Duration duration) {
      Duration oldDuration = this.duration;
      this.duration = duration;
      this.firePropertyChange("duree", oldDuration, duration);
   }

   /**
    * Recomputes both ends of the visible window from the ticks. The end is the last tick, or the
    * current time when there are no ticks. The start is derived from the end and the duration,
    * then kept no earlier than the earliest known tick.
    */
   public void updateDates() {
      Tick lastTick = this.ticks.getLastTick(this.periodicite);
      Tick firstTick = this.ticks.getFirstTick(this.periodicite);
      Tick firstCurrentTick = this.ticks.getFirstCurrentTick(this.periodicite);
      // Whichever of the stored first tick and the first current tick is earlier becomes the lower
      // bound for the start.
      if (firstTick != null && firstCurrentTick != null && firstCurrentTick.getDate().before(firstTick.getDate())) {
         firstTick = firstCurrentTick;
      }

      if (lastTick == null) {
         this.endDate = new Date();
      } else {
         this.endDate = new Date(lastTick.getDate().getTime());
      }

      if (this.periodicite.isDaily()) {
         this.startDate = this.computeStartDate(this.endDate, firstTick);
      } else if (this.periodicite.isIntraday()) {
         // For example, 300 current ticks give endDate = new Date(299), the index of the last
         // tick.
         if (this.periodicite.isTickByTick()) {
            // in tick-by-tick mode the dates hold tick indices
            this.endDate = new Date((long) (this.ticks.getCurrentTicks(this.periodicite).size() - 1));
            this.startDate = this.getFirstTickDate();
         } else {
            // The end is floored to a bar boundary, then the start is taken the duration's bar
            // count back from it.
            this.endDate = DateHelper.floorToBar(this.endDate, this.periodicite.getSecondes(), this.stock).getTime();
            this.startDate = this.shiftDate(this.endDate, this.duration.barsForWidth(this.periodicite.getMinutes()), firstTick);
            // If the start is not before the end, the end is moved to the start plus two bars'
            // worth of seconds, so the window is never empty or reversed.
            if (!this.startDate.before(this.endDate)) {
               this.log.info("Correction erreur dateDebut/dateFin : " + this.startDate + " -> ? " + this.endDate);
               this.endDate = new Date(this.startDate.getTime());
               DateHelper.shiftByTicks(this.stock, this.endDate, 2 * this.periodicite.getSecondes(), this.periodicite);
            }
         }
      }

   }

   public void loadPreviousTicks() {
      this.ticks.onTimeUpdate(this.periodicite);
   }

   public void loadNextTicks() {
      this.ticks.appendBar(this.periodicite);
   }

   /**
    * The end must be updated first because updateStartDateFromTicks derives the start from the new
    * endDate.
    */
   public void refreshDates() {
      this.updateEndDateFromTicks();
      this.updateStartDateFromTicks();
   }

   /**
    * Daily, weekly and monthly charts all read the last DAILY tick. Intraday charts read a base
    * series according to their bar unit.
    */
   private void updateEndDateFromTicks() {
      if (this.periodicite.isDaily()) {
         if (this.ticks.getLastTick(Periodicite.DAILY) != null) {
            this.endDate = this.ticks.getLastTick(Periodicite.DAILY).getDate();
         } else {
            this.endDate = new Date();
         }
      } else if (this.periodicite.isIntraday()) {
         if (this.periodicite.isTickByTick()) {
            this.endDate = new Date((long) (this.ticks.getCurrentTicks(this.periodicite).size() - 1));
         } else if (this.periodicite.isSecond()) {
            // Second-based periodicities take their end from the raw tick series, and minute-based
            // ones from the one-minute series.
            Tick lastTick = this.ticks.getLastTick(Periodicite.UN_TICK);
            if (lastTick != null) {
               this.endDate = new Date(lastTick.getDate().getTime());
            } else {
               this.endDate = new Date();
            }
         } else {
            Tick lastTick = this.ticks.getLastTick(Periodicite.UNE_MINUTE);
            if (lastTick != null) {
               this.endDate = new Date(lastTick.getDate().getTime());
            } else {
               this.endDate = new Date();
            }
         }
      }

   }

   /**
    * Unlike updateDates, the lower bound here is the first entry of the periodicity's tick list
    * rather than getFirstTick or getFirstCurrentTick.
    */
   private void updateStartDateFromTicks() {
      // An empty tick list for this periodicity gives no first tick.
      List firstTicks = this.ticks.getTicks(this.periodicite);
      Tick firstTick = firstTicks.isEmpty() ? null : (Tick) firstTicks.get(0);
      if (this.periodicite.isDaily()) {
         this.startDate = this.computeStartDate(this.endDate, firstTick);
      } else if (this.periodicite.isIntraday()) {
         if (!this.periodicite.isTickByTick()) {
            this.startDate = this.shiftDate(this.endDate, this.duration.barsForWidth(this.periodicite.getMinutes()), firstTick);
         } else {
            this.startDate = this.getFirstTickDate();
         }
      }

   }

   /**
    * Moves the start of the window so that it begins at the given date, keeping the part of a bar
    * that the date falls into as startOffset.
    */
   public void scrollToDate(Date date) {
      TimeZone timeZone = this.stock.getCurrentSchedule().getTimeZone();
      if (this.periodicite.isDaily()) {
         // The date is split into its UTC day start and the milliseconds into that day. The day
         // start is then rebuilt as midnight in the stock schedule's time zone.
         long msOfDay = date.getTime() % 86400000L;
         long dayStart = date.getTime() - msOfDay;
         this.setStartFromTime(this.toMidnightInZone(new Date(dayStart), timeZone), msOfDay);
      } else if (this.periodicite.isIntraday()) {
         if (!this.periodicite.isTickByTick()) {
            // The date's position within its UTC day is first mapped into the trading session, and
            // the start is then set to the bar that contains that point.
            Date date1 = this.snapToSession(date);
            this.startDate = DateHelper.clampToSession(date1, this.periodicite.getSecondes(), this.stock);
            // The offset is the distance from the bar start, counted in bars. For example, with
            // 5-minute bars and date1 two minutes after the bar start, the offset is 120000 /
            // 300000 = 0.4.
            this.startOffset = 1.0 * (double) (date1.getTime() - this.startDate.getTime()) / (double) (this.periodicite.getMinutes() * 60000L);
         } else {
            this.startDate = new Date(date.getTime());
            this.startOffset = 0.0;
         }
      }

   }

   /**
    * Shifts the start by a step from computeScrollStep, with no effect when no tick exists. A
    * shifted start is accepted only while it stays before endDate and not before the first tick;
    * otherwise startDate is left unchanged, with no partial clamping.
    */
   public void scrollByAmount(double amount) {
      Tick firstTick = this.ticks.getFirstTick(this.periodicite);
      if (firstTick != null) {
         if (this.periodicite.isDaily()) {
            Date date = new Date(this.startDate.getTime());
            DateHelper.shiftDate(this.stock, date, this.computeScrollStep(amount), this.periodicite);
            if (date.before(this.endDate) && !date.before(firstTick.getDate())) {
               this.startDate = new Date(date.getTime());
            }
         } else if (this.periodicite.isIntraday()) {
            if (!this.periodicite.isTickByTick()) {
               Date date = new Date(this.startDate.getTime());
               DateHelper.shiftByTicks(this.stock, date, this.computeScrollStep(amount) * this.periodicite.getSecondes(), this.periodicite);
               if (date.before(this.endDate) && !date.before(firstTick.getDate())) {
                  this.startDate = new Date(date.getTime());
               }
            } else {
               // In tick-by-tick mode the step is added straight to the tick index, which must
               // stay within [0, endDate).
               long l1 = this.startDate.getTime() + (long) this.computeScrollStep(amount);
               if (l1 >= 0L && l1 < this.endDate.getTime()) {
                  this.startDate = new Date(l1);
               }
            }
         }

      }
   }

   /**
    * Returns 5% of the visible index span times amount, rounded, and always at least one bar in
    * the direction of the scroll.
    */
   private int computeScrollStep(double amount) {
      // For example, a span of 200 with amount 1 gives 10 bars. Amount 0.01 rounds to 0 and
      // becomes 1, and amount -0.01 becomes -1.
      int i = (int) Math.round(0.05 * amount * (double) (this.scale.getMaxIndex() - this.scale.getMinIndex()));
      int step;
      // An amount of exactly 0 falls into the else branch and yields -1.
      if (amount > 0.0) {
         step = Math.max(i, 1);
      } else {
         step = Math.min(i, -1);
      }

      return step;
   }

   /**
    * Mirrors scrollToDate for the end of the window, setting endDate and endOffset in the same
    * way.
    */
   public void setEndFromDate(Date date) {
      if (this.periodicite.isDaily()) {
         long msOfDay = date.getTime() % 86400000L;
         long dayStart = date.getTime() - msOfDay;
         this.setEndFromTime(this.toMidnightInZone(new Date(dayStart), this.stock.getCurrentSchedule().getTimeZone()), msOfDay);
      } else if (this.periodicite.isIntraday()) {
         if (!this.periodicite.isTickByTick()) {
            Date date1 = this.snapToSession(date);
            this.endDate = DateHelper.clampToSession(date1, this.periodicite.getSecondes(), this.stock);
            this.endOffset = 1.0 * (double) (date1.getTime() - this.endDate.getTime()) / (double) (this.periodicite.getMinutes() * 60000L);
         } else {
            this.endDate = new Date(date.getTime());
            this.endOffset = 0.0;
         }
      }

   }

   /**
    * Receives the zone midnight of the target day and the milliseconds into the UTC day. Only the
    * daily-family periodicities matched below change startDate; any other leaves it and
    * startOffset untouched.
    */
   private void setStartFromTime(Date date, long msOfDay) {
      if (this.periodicite == Periodicite.DAILY) {
         this.startDate = date;
         // For example, msOfDay 43200000 (noon) gives an offset of 0.5 day.
         this.startOffset = (double) msOfDay / 8.64E7;
      } else if (this.periodicite == Periodicite.WEEKLY) {
         this.startDate = DateHelper.periodStart(date, this.periodicite, this.stock);
         // A week is counted as 604800000 ms. For example, a date two days after the period start
         // with noon as msOfDay gives (172800000 + 43200000) / 604800000, about 0.357.
         this.startOffset = (double) (date.getTime() - this.startDate.getTime() + msOfDay) / 6.048E8;
      } else if (this.periodicite == Periodicite.MONTHLY) {
         this.startDate = DateHelper.periodStart(date, this.periodicite, this.stock);
         this.startOffset = (double) (date.getTime() - this.startDate.getTime() + msOfDay) / 2.592E9;
      } else if (this.periodicite.getUnite() == Calendar.DAY_OF_YEAR) {
         // For periodicities counted in days, the start snaps to the tick returned by indexOfDate,
         // and the offset is measured in units of getDuree() days.
         List ticks = this.ticks.getAllTicks(this.periodicite);
         this.startDate = ((Tick) ticks.get(TickResampler.indexOfDate(ticks, date, false))).getDate();
         this.startOffset = (double) (date.getTime() - this.startDate.getTime() + msOfDay) / (double) (this.periodicite.getDuree() * 86400000L);
      }

   }

   /**
    * Resolves both dates to tick indices. When they land on the same tick, the window is
    * recomputed from scratch by updateDates. Otherwise at most one end is changed: the start, when
    * the start index is the first tick, or else the end, when the end index is the last tick.
    */
   public void setDateRange(Date startDate, Date endDate) {
      List ticks = this.ticks.getTicks(this.periodicite);
      int startIndex = TickResampler.indexOfDate(ticks, startDate, true);
      int endIndex = TickResampler.indexOfDate(ticks, endDate, false);
      if (startIndex == endIndex) {
         this.updateDates();
      } else {
         if (startIndex == 0) {
            this.startDate = new Date(((Tick) ticks.get(startIndex)).getDate().getTime());
         } else if (endIndex == ticks.size() - 1) {
            this.endDate = new Date(((Tick) ticks.get(endIndex)).getDate().getTime());
         }

      }
   }

   private void setEndFromTime(Date date, long msOfDay) {
      if (this.periodicite == Periodicite.DAILY) {
         this.endDate = date;
         this.endOffset = (double) msOfDay / 8.64E7;
      } else if (this.periodicite == Periodicite.WEEKLY) {
         this.endDate = DateHelper.periodStart(date, this.periodicite, this.stock);
         this.endOffset = (double) (date.getTime() - this.endDate.getTime() + msOfDay) / 6.048E8;
      } else if (this.periodicite == Periodicite.MONTHLY) {
         this.endDate = DateHelper.periodStart(date, this.periodicite, this.stock);
         this.endOffset = (double) (date.getTime() - this.endDate.getTime() + msOfDay) / 2.592E9;
      } else if (this.periodicite.getUnite() == Calendar.DAY_OF_YEAR) {
         List ticks = this.ticks.getAllTicks(this.periodicite);
         this.endDate = ((Tick) ticks.get(TickResampler.indexOfDate(ticks, date, false))).getDate();
         this.endOffset = (double) (date.getTime() - this.endDate.getTime() + msOfDay) / (double) (this.periodicite.getDuree() * 86400000L);
      }

   }

   /**
    * Sets the view range from the current startDate and endDate, falling back to the ten-day
    * default range when the series has no first or last tick.
    */
   public void resetView() {
      Tick firstTick = this.ticks.getFirstTick(this.periodicite);
      Tick lastTick = this.ticks.getLastTick(this.periodicite);
      if (firstTick != null && lastTick != null) {
         // Tick indices can coincide, so the range is forced to be at least one index wide.
         if (this.periodicite.isTickByTick()) {
            this.setViewRange(new DateRange2(this.startDate.getTime(), Math.max(this.startDate.getTime() + 1L, this.endDate.getTime())));
         } else if (firstTick.getDate().before(lastTick.getDate())) {
            this.setViewRange(new DateRange2(this.startDate.getTime(), this.endDate.getTime()));
         } else {
            // With a single bar (the first tick not before the last), the start is moved one
            // period back so the range is not empty.
            Date date = new Date(this.startDate.getTime());
            DateHelper.shiftDate(this.stock, date, -1, this.periodicite);
            this.setViewRange(new DateRange2(date.getTime(), this.endDate.getTime()));
         }

      } else {
         this.setViewRange(this.getDefaultRange());
      }
   }

   /**
    * The preview range reaches one screen of bars back from the current start, and tick-by-tick
    * mode covers everything from index 0.
    */
   public void panLeft() {
      Tick firstTick = this.ticks.getFirstTick(this.periodicite);
      if (firstTick == null) {
         this.setPreviewRange(this.getDefaultRange());
      } else if (this.periodicite.isTickByTick()) {
         this.setPreviewRange(new DateRange2(0L, Math.max(1L, this.endDate.getTime())));
      } else {
         Date date = new Date(this.startDate.getTime());
         // Number of bars that fit in the graph width. For example, 700 px at 7 px per bar gives
         // 100 bars.
         int steps = (int) Math.floor(1.0 * (double) this.getGraphWidth() / this.scale.getBarSpacing());
         if (this.periodicite.isDaily()) {
            DateHelper.shiftDate(this.stock, date, -steps, this.periodicite);
         } else if (this.periodicite.isIntraday()) {
            DateHelper.retreatTicks(this.stock, date, steps * this.periodicite.getSecondes(), this.periodicite);
         }

         // The start is clamped to the first tick. If it is still not before endDate, it becomes
         // one day before the end.
         if (date.before(firstTick.getDate())) {
            date = new Date(firstTick.getDate().getTime());
         }

         if (!date.before(this.endDate)) {
            date = new Date(this.endDate.getTime() - 86400000L);
         }

         this.setPreviewRange(new DateRange2(date.getTime(), this.endDate.getTime()));
      }
   }

   /**
    * The data range runs from the first tick to some empty space past the last tick, so the chart
    * can scroll beyond the newest bar.
    */
   public void panRight() {
      Tick firstTick = this.ticks.getFirstTick(this.periodicite);
      Tick lastTick = this.ticks.getLastTick(this.periodicite);
      if (firstTick != null && lastTick != null) {
         if (this.periodicite.isTickByTick()) {
            // In tick-by-tick mode the margin is a fixed 20 tick indices past the end.
            this.setDataRange(new DateRange2(0L, this.endDate.getTime() + 20L));
         } else {
            Date date = new Date(lastTick.getDate().getTime());
            // Half a screen of bars, but at least 10. For example, 700 px at 7 px per bar gives
            // floor(50) = 50 bars past the last tick.
            int max = Math.max(10, (int) Math.floor(0.5 * (double) this.getGraphWidth() / this.scale.getBarSpacing()));
            if (this.periodicite.isDaily()) {
               DateHelper.shiftDate(this.stock, date, max, this.periodicite);
            } else if (this.periodicite.isIntraday()) {
               DateHelper.advanceTicks(this.stock, date, max * this.periodicite.getSecondes(), this.periodicite);
            }

            this.setDataRange(new DateRange2(firstTick.getDate().getTime(), date.getTime()));
         }

      } else {
         this.setDataRange(this.getDefaultRange());
      }
   }

   /**
    * Returns a new ten-day range ending now, independent of any tick data, each time it is called.
    */
   protected DateRange2 getDefaultRange() {
      Calendar calendar = Calendar.getInstance();
      // This fallback range covers the last ten days up to now.
      calendar.add(Calendar.DAY_OF_YEAR, -10);
      return new DateRange2(calendar.getTime().getTime(), (new Date()).getTime());
   }

   /**
    * Time step per unit of movement. Daily-family periodicities use 7 days for weekly, 30 days for
    * monthly, and 1 day otherwise.
    */
   public long getStepMillis() {
      if (this.periodicite.isDaily()) {
         if (this.periodicite == Periodicite.WEEKLY) {
            return 604800000L;
         } else {
            return this.periodicite == Periodicite.MONTHLY ? 2592000000L : 86400000L;
         }
      } else {
         // Tick-by-tick uses 10 indices. Second bars use getDuree() * 5 seconds, e.g. a duree of
         // 10 gives 50000 ms. Minute bars use ten bars, e.g. 5-minute bars give 3000000 ms.
         // Anything else uses one day.
         return this.periodicite.isIntraday() ? (this.periodicite.isTickByTick() ? 10L : (this.periodicite.isSecond() ? this.periodicite.getDuree() * 5 * 1000L : 10 * this.periodicite.getMinutes() * 60000L)) : 86400000L;
      }
   }

   /**
    * Maps the date's position within its UTC day linearly onto the trading session of that day in
    * the stock's zone. For example, 12:00 UTC is 0.5 of the day; with a session of 8.5 hours, the
    * result is the opening time plus 4 h 15 min.
    */
   public Date snapToSession(Date date) {
      TimeZone timeZone = this.stock.getCurrentSchedule().getTimeZone();
      double fraction = 1.0 * (double) (date.getTime() % 86400000L) / 8.64E7;
      Date open = this.stock.getCurrentSchedule().getDateOpen(this.toMidnightInZone(date, timeZone));
      Date close = this.stock.getCurrentSchedule().getDateClose(this.toMidnightInZone(date, timeZone));
      return new Date(open.getTime() + (long) (fraction * (double) (close.getTime() - open.getTime())));
   }

   /**
    * The reverse mapping of snapToSession. The position within the session, clamped to [0, 1], is
    * placed at the same fraction of the UTC day. For example, 4 h 15 min into an 8.5-hour session
    * gives 0.5 and therefore 12:00.
    */
   public Date alignToSession(Date date) {
      Date open = this.stock.getCurrentSchedule().getDateOpen(date);
      Date close = this.stock.getCurrentSchedule().getDateClose(date);
      // Times before the open give 0 and times after the close give 1, so the result always stays
      // inside the same UTC day.
      double ratio = Math.max(0.0, Math.min(1.0, 1.0 * (double) (date.getTime() - open.getTime()) / (double) (close.getTime() - open.getTime())));
      long msOfDay = date.getTime() % 86400000L;
      long dayStart = date.getTime() - msOfDay;
      return new Date(dayStart + (long) (ratio * 8.64E7));
   }

   public DateRange2 getViewRange() {
      return this.viewRange;
   }

   public void setViewRange(DateRange2 viewRange) {
      this.viewRange = viewRange;
   }

   public DateRange2 getPreviewRange() {
      return this.previewRange;
   }

   public void setPreviewRange(DateRange2 previewRange) {
      this.previewRange = previewRange;
   }

   public DateRange2 getDataRange() {
      return this.dataRange;
   }

   public void setDataRange(DateRange2 dataRange) {
      this.dataRange = dataRange;
   }

   public Periodicite getPeriodicite() {
      return this.periodicite;
   }

   public void setPeriodicite(Periodicite periodicite) {
      Periodicite oldPeriodicite = this.periodicite;
      this.periodicite = periodicite;
      this.firePropertyChange("periodicite", oldPeriodicite, periodicite);
   }

   /**
    * Reads the per-chart space.last setting, then the config key gra.space.last, then
    * ColorSettingsPanel.defaultLength.
    */
   public int getSavedSpacing() {
      return this.getIntSetting("space.last", this.config.getInt("gra.space.last", ColorSettingsPanel.defaultLength));
   }

   public void setGraphHeight(int graphHeight) {
      this.graphHeight = graphHeight;
   }

   public int getGraphHeight() {
      return this.graphHeight;
   }

   /**
    * For BASIC charts the main graph gets its ratio of the height, e.g. 500 px * 0.78 = 390 px.
    * Other chart types use the whole height.
    */
   public int getAvailableHeight() {
      if (ChartType.BASIC == this.panes.getType()) {
         return (int) Math.round((double) this.graphHeight * this.getRatio(0));
      } else {
         return this.graphHeight;
      }
   }

   /**
    * Both bounds are exclusive, and the bottom edge excludes the font margin reserved for the date
    * labels.
    */
   public boolean isInsideArea(int y) {
      return y > 0 && y < this.getAvailableHeight() - this.getFontMargin();
   }

   public boolean isInsidePane(int pane, int y) {
      int paneTop = this.getPaneTop(pane);
      int paneHeight = this.getPaneHeight(pane);
      return y > paneTop && y < paneTop + paneHeight;
   }

   /**
    * Only the graph-area width and height are set; the frame size field assigned in the
    * constructor is left as it is.
    */
   public void setSize(Dimension dimension) {
      this.graphWidth = (int) dimension.getWidth();
      this.graphHeight = (int) dimension.getHeight();
   }

   public void setGraphWidth(int graphWidth) {
      this.graphWidth = graphWidth;
   }

   public int getGraphWidth() {
      return this.graphWidth;
   }

   public int getPaneHeight(int pane) {
      if (pane < 1 && pane > this.panes.getIndicatorCount()) {
         return 0;
      } else {
         // Indices past the end of the ratios list, and non-selected panes in second-pane mode,
         // get 0 from getRatio and therefore zero height.
         return (int) Math.round((double) this.graphHeight * this.getRatio(pane));
      }
   }

   /**
    * Adds the heights of panes 1..getIndicatorCount() only; the main graph is not included.
    */
   public int getTotalPaneHeight() {
      int height = 0;

      for (int i1 = 0; i1 < this.panes.getIndicatorCount(); ++i1) {
         height += this.getPaneHeight(i1 + 1);
      }

      return height;
   }

   public int getPaneTop(int pane) {
      if (!this.hasSecondPane()) {
         // The top is the sum of the ratios of every pane above this one. For example, with ratios
         // [0.68, 0.16, 0.16] and a height of 500, pane 2 starts at round(500 * 0.84) = 420.
         double ratio = this.sumRatios(0, pane - 1);
         return (int) Math.round((double) this.graphHeight * ratio);
      } else {
         // In second-pane mode the selected pane starts right below the main graph. Every other
         // pane is placed at graphHeight, which matches its zero height.
         if (pane == this.getSecondPane()) {
            return (int) Math.round((double) this.graphHeight * this.getRatio(0));
         }

         return this.graphHeight;
      }
   }

   /**
    * Returns 0 for the main graph, a pane index for a secondary pane, or -1 when y falls below
    * every pane.
    */
   public int findPaneAt(int y) {
      // Any y up to the available height counts as the main graph, including negative values.
      if (y <= this.getAvailableHeight()) {
         return 0;
      } else {
         // Each pane's interval is open at the top and closed at the bottom, and up to maxPanes
         // panes are scanned.
         for (int i1 = 1; i1 <= maxPanes; ++i1) {
            int top = this.getPaneTop(i1);
            if (y > top && y <= top + this.getPaneHeight(i1)) {
               return i1;
            }
         }

         return -1;
      }
   }

   public String getPaneLabel(int y) {
      int pane = this.findPaneAt(y);
      // Pane n maps to indicator n - 1. Both the main graph (0) and a miss (-1) fall back to the
      // name of the groups' type.
      if (pane > 0) {
         IndicatorWrapper indicator = this.panes.getIndicatorAt(pane - 1);
         if (indicator != null) {
            return indicator.getCode();
         } else {
            this.log.warning("Pas de code indicSecond pour ce rang : " + pane);
            return "";
         }
      } else {
         return this.panes.getGroups().getType().name();
      }
   }

   /**
    * The label baseline sits 6 px below the line that isInsideArea uses as its limit.
    */
   public int getBottomLimit() {
      return this.getAvailableHeight() - this.getFontMargin() + 6;
   }

   public int getPaneGap() {
      return 2;
   }

   public boolean isAutoScroll() {
      return this.autoScroll;
   }

   public void setAutoScroll(boolean autoScroll) {
      this.autoScroll = autoScroll;
   }

   public boolean isShowBorder() {
      return this.showBorder;
   }

   public void setShowBorder(boolean showBorder) {
      this.showBorder = showBorder;
   }

   public boolean isShowTitle() {
      return this.showTitle;
   }

   public void setShowTitle(boolean showTitle) {
      this.showTitle = showTitle;
   }

   public Map<ObjetGraphique, List<Point>> getObjectPoints() {
      return this.objectPoints;
   }

   public int getLabelStep() {
      return this.labelStep;
   }

   public void setLabelStep(int labelStep) {
      this.labelStep = labelStep;
   }

   public int getVisibleBars() {
      return this.visibleBars;
   }

   public void setVisibleBars(int visibleBars) {
      this.visibleBars = visibleBars;
   }

   public ImagePlacement getOverlay() {
      return null;
   }

   public void onReset() {
   }

   public int getGraphCount() {
      return this.graphCount;
   }

   public void setGraphCount(int graphCount) {
      this.graphCount = graphCount;
   }

   public List<Double> getRatios() {
      return this.ratios;
   }

   public void setRatios(List<Double> ratios) {
      this.ratios = ratios;
   }

   public void resetSecondPane() {
      this.secondPane = 0;
   }

   public void setSecondPane(int tier) {
      this.secondPane = tier;
   }

   public int getSecondPane() {
      return this.secondPane;
   }

   public boolean hasSecondPane() {
      return this.secondPane > 0;
   }

   public boolean isGridVisible() {
      return this.gridVisible;
   }

   public void setGridVisible(boolean gridVisible) {
      this.gridVisible = gridVisible;
   }

   public boolean isShowLabels() {
      return this.showLabels;
   }

   public void setShowLabels(boolean showLabels) {
      this.showLabels = showLabels;
   }

   public boolean isShowGrid() {
      return this.showGrid;
   }

   public void setShowGrid(boolean showGrid) {
      this.showGrid = showGrid;
   }

   /**
    * The colours and flags from here down to isAnimated are each taken from GraphColorPalette for
    * this chart.
    */
   public Color getAxisColor() {
      return GraphColorPalette.getBackgroundColor(this);
   }

   public Color getGridColor() {
      return GraphColorPalette.getPanelColor(this);
   }

   public Color getBackgroundColor() {
      return GraphColorPalette.getHorizScaleColor(this);
   }

   public boolean hasCrosshair() {
      return GraphColorPalette.isLegendSelected(this);
   }

   public Color getTextColor() {
      return GraphColorPalette.getLegendColor(this);
   }

   public Color getBorderColor() {
      return GraphColorPalette.getQuadHorizColor(this);
   }

   public Color getLineColor() {
      return GraphColorPalette.getQuadVertLtColor(this);
   }

   public Color getVolumeColor() {
      return GraphColorPalette.getQuadVertMtColor(this);
   }

   public Color getCursorColor() {
      return GraphColorPalette.getQuadVertStColor(this);
   }

   public boolean isInverted() {
      return GraphColorPalette.isQuadHorizSelected(this);
   }

   public boolean isHighlighted() {
      return GraphColorPalette.isQuadVertLtSelected(this);
   }

   public boolean isMarked() {
      return GraphColorPalette.isQuadVertMtSelected(this);
   }

   public boolean isSelected() {
      return GraphColorPalette.isQuadVertStSelected(this);
   }

   public boolean isLegendDisplayed() {
      return GraphColorPalette.isQuadHorizDashed(this);
   }

   public boolean isHovered() {
      return GraphColorPalette.isQuadVertLtDashed(this);
   }

   public boolean isPrinting() {
      return GraphColorPalette.isQuadVertMtDashed(this);
   }

   public boolean isAnimated() {
      return GraphColorPalette.isQuadVertStDashed(this);
   }

   public boolean isShowLegend() {
      return this.showLegend;
   }

   public void setShowLegend(boolean shoWLegend) {
      this.showLegend = shoWLegend;
   }

   public double getTopMargin() {
      return this.topMargin;
   }

   public void setTopMargin(double topMargin) {
      this.topMargin = topMargin;
   }

   public Date getCursorDate() {
      return this.cursorDate;
   }

   public void setCursorDate(Date cursorDate) {
      this.cursorDate = cursorDate;
   }

   public double getBottomMargin() {
      return this.bottomMargin;
   }

   public void setBottomMargin(double bottomMargin) {
      this.bottomMargin = bottomMargin;
   }

   /**
    * Lazily restores the linked object from the stored id. A stored value of -1 means that no
    * object is linked.
    */
   public ObjetGraphique getLinkedObject() {
      if (this.linkedObject != null) {
         return this.linkedObject;
      } else {
         long objectId = this.getLongSetting("objet.var.last", -1L);
         if (objectId >= 0L) {
            ObjetGraphique graphique = GraphicCache.getInstance().findObjectById(this.stock, objectId);
            // Only objects of type 13 or 33 are accepted. When the object is not found, the lookup
            // is retried on every call because nothing is cached.
            if (graphique != null && (graphique.getType() == 13 || graphique.getType() == 33)) {
               this.linkedObject = graphique;
               return this.linkedObject;
            }
         }

         return null;
      }
   }

   /**
    * Also persists the id, or -1 when the argument is null, so that getLinkedObject can restore
    * the link later.
    */
   public void setLinkedObject(ObjetGraphique objet) {
      this.linkedObject = objet;
      if (objet != null) {
         this.setLongSetting("objet.var.last", objet.getId());
      } else {
         this.setLongSetting("objet.var.last", -1L);
      }

   }

   /**
    * Replaces the ratios with the first graphCount + 1 values of the array: the main graph plus
    * each secondary pane. The array must be longer than graphCount.
    */
   public void setRatiosArray(double[] ratios) {
      this.ratios.clear();
      if (ratios.length > this.graphCount) {
         for (int ratio = 0; ratio <= this.graphCount; ++ratio) {
            this.ratios.add(ratio, ratios[ratio]);
         }
      } else {
         // A too-short array leaves the list as [0.0]. Its sum of 0 then triggers the reset to
         // default ratios below.
         this.log.warning("Tableau des ratioHeight inférieur à qtyGraphSecond : " + ratios.length + "/" + this.graphCount);
         this.ratios.add(0, 0.0);
      }

      double totalRatio = 0.0;

      Double aDouble;
      for (Iterator it = this.ratios.iterator(); it.hasNext(); totalRatio += aDouble) {
         aDouble = (Double) it.next();
      }

      // For example, graphCount 2 with the array [0.7, 0.15, 0.15, ...] sums to 1.0 and is kept. A
      // sum of 0.95 is replaced by resetRatios.
      if (totalRatio < 0.99 || totalRatio > 1.0) {
         this.log.warning("Imposition des ratios par defaut : cas 1");
         this.resetRatios(this.graphCount);
      }

      // A main ratio of exactly 1.0 alongside secondary panes leaves those panes no height, so the
      // defaults are imposed.
      if (this.ratios.size() > 1 && this.ratios.get(0) == 1.0) {
         this.log.warning("Imposition des ratios par defaut : cas 2");
         this.resetRatios(this.graphCount);
      }

   }

   /**
    * Each secondary pane gets the default share for this count, and the main graph gets the rest.
    * For example, 2 panes get 0.16 each and the main graph 0.68. A count of 0, or more than 5,
    * gives [1.0, 0, ...].
    */
   public void resetRatios(int nbrGraph) {
      this.graphCount = nbrGraph;
      this.ratios.clear();
      double firstRatio = 1.0 - (double) nbrGraph * this.getDefaultRatio(nbrGraph);
      this.ratios.add(firstRatio);

      for (int i1 = 1; i1 <= nbrGraph; ++i1) {
         this.ratios.add(this.getDefaultRatio(nbrGraph));
      }

   }

   /**
    * Ratio as it is used for layout. In second-pane mode the main graph keeps its stored value,
    * the selected pane gets 1 minus that value, and every other index gets 0. For example, [0.7,
    * 0.1, 0.2] with secondPane 2 gives getRatio(2) = 0.3 and getRatio(1) = 0.
    */
   public double getRatio(int idx) {
      if (idx < this.ratios.size()) {
         if (this.secondPane == 0) {
            return this.ratios.get(idx);
         }

         if (idx == 0) {
            return this.ratios.get(idx);
         }

         if (idx == this.secondPane) {
            return 1.0 - this.ratios.get(0);
         }
      }

      return 0.0;
   }

   /**
    * The stored value regardless of second-pane mode, or 0 past the end of the list.
    */
   public double getRatioRaw(int idx) {
      return idx < this.ratios.size() ? this.ratios.get(idx) : 0.0;
   }

   /**
    * Inclusive sum over start..end, skipping indices past the list. For example, [0.68, 0.16,
    * 0.16] over 0..1 gives 0.84. With a second pane set, the loop stops at the first secondary
    * index and returns 1 minus the main ratio there, or 0 if that index is not the second pane.
    */
   public double sumRatios(int start, int end) {
      double sum = 0.0;

      for (int i1 = start; i1 <= end; ++i1) {
         if (i1 < this.ratios.size()) {
            if (this.secondPane == 0) {
               sum += this.ratios.get(i1);
            } else if (i1 == 0) {
               sum += this.ratios.get(i1);
            } else {
               if (i1 != this.secondPane) {
                  return 0.0;
               }

               return 1.0 - this.ratios.get(0);
            }
         }
      }

      return sum;
   }

   public void setFirstRatio(double value) {
      // The scale factor must be computed before index 0 is overwritten. For example, [0.68, 0.16,
      // 0.16] set to 0.8 gives r = 0.2 / 0.32 = 0.625 and the result [0.8, 0.1, 0.1], so the total
      // stays 1.
      double r = (1.0 - value) / (1.0 - this.getRatio(0));
      this.ratios.set(0, value);

      for (int i1 = 1; i1 < this.ratios.size(); ++i1) {
         this.ratios.set(i1, this.getRatioRaw(i1) * r);
      }

   }

   public void adjustRatioBoundary(int idx, double newPosition) {
      // Moves the border between panes idx - 1 and idx to newPosition, a fraction of the height;
      // delta is the distance from the current top of pane idx. The two panes keep their combined
      // share.
      double delta = newPosition - this.sumRatios(0, idx - 1);
      double v1 = this.ratios.get(idx - 1);
      double v2 = this.ratios.get(idx);
      double sum = v1 + v2;
      double threshold = 0.02;
      this.ratios.set(idx - 1, v1 + delta);
      this.ratios.set(idx, v2 - delta);
      // Neither pane may shrink below 0.02. For example, [0.68, 0.16, 0.16] with idx 2 and
      // newPosition 0.69 gives delta -0.15, so pane 1 is clamped to 0.02 and pane 2 becomes 0.30.
      if (this.ratios.get(idx - 1) < threshold) {
         this.ratios.set(idx - 1, threshold);
         this.ratios.set(idx, sum - threshold);
      }

      if (this.ratios.get(idx) < threshold) {
         this.ratios.set(idx, threshold);
         this.ratios.set(idx - 1, sum - threshold);
      }

   }

   public void limitGraphCount(int max, int paneCount) {
      int oldCount = this.graphCount;
      // graphCount can only be lowered here. When it drops, the single ratio entry at index
      // paneCount is removed.
      this.graphCount = Math.min(this.graphCount, max);
      if (this.graphCount > oldCount) {
         this.addRatio();
      } else if (this.graphCount < oldCount) {
         this.removeRatio(paneCount);
      }

   }

   /**
    * Adds or removes exactly one ratio entry, whatever the size of the change. Removal drops index
    * oldCount, the last secondary pane when the list has oldCount + 1 entries.
    */
   public void changeGraphCount(int nbrGraphiques) {
      int oldCount = this.graphCount;
      if (nbrGraphiques > oldCount) {
         this.addRatio();
      } else if (nbrGraphiques < oldCount) {
         this.removeRatio(oldCount);
      }

      this.graphCount = nbrGraphiques;
   }

   /**
    * Removes the entry, then rescales the remaining secondary ratios by the new total and gives
    * the main graph the remainder, so the total is back to 1. For example, removing index 3 from
    * [0.6, 0.2, 0.1, 0.1] gives about [0.667, 0.222, 0.111].
    */
   public void removeRatio(int idx) {
      this.ratios.remove(idx);
      double sum = 0.0;

      Double ratio;
      for (Iterator it = this.ratios.iterator(); it.hasNext(); sum += ratio) {
         ratio = (Double) it.next();
      }

      double totalOthers = 0.0;

      for (int i1 = 1; i1 < this.ratios.size(); ++i1) {
         this.ratios.set(i1, this.ratios.get(i1) / sum);
         totalOthers += this.ratios.get(i1);
      }

      this.ratios.set(0, 1.0 - totalOthers);
   }

   public void addRatio() {
      // The list can hold at most maxPanes + 1 entries: the main graph plus maxPanes secondary
      // panes.
      if (this.ratios.size() <= maxPanes) {
         // The new pane takes the default share for the current list size, and every existing
         // entry is scaled by 1 - r so the total is kept. For example, [1.0] becomes [0.78, 0.22],
         // which then becomes about [0.655, 0.185, 0.16].
         double r = this.getDefaultRatio(this.ratios.size());
         double r1 = 1.0 - r;

         for (int i = 0; i < this.ratios.size(); ++i) {
            this.ratios.set(i, r1 * this.ratios.get(i));
         }

         this.ratios.add(r);
      }

   }

   /**
    * Default height share of each secondary pane for a given pane count; a count of 0, or one
    * above 5, gives 0.
    */
   private double getDefaultRatio(int count) {
      switch (count) {
         case 1:
            return 0.22;
         case 2:
            return 0.16;
         case 3:
            return 0.13;
         case 4:
            return 0.11;
         case 5:
            return 0.08;
         default:
            return 0.0;
      }
   }

   /**
    * Booleans are stored as "1" or "0" under "gra." + key. Only the exact value "1" reads back as
    * true.
    */
   @Override
   public void setBooleanSetting(String key, boolean value) {
      this.settings.put("gra." + key, value ? "1" : "0");
   }

   @Override
   public boolean getBooleanSetting(String key) {
      Object rawValue = this.settings.get("gra." + key);
      // When no per-chart value is stored, the global config is read with the unprefixed key.
      return rawValue == null ? this.config.getBoolean(key, false) : "1".equals(rawValue);
   }

   @Override
   public boolean getBooleanSetting(String key, boolean defaultValue) {
      Object rawValue = this.settings.get("gra." + key);
      return rawValue == null ? this.config.getBoolean(key, defaultValue) : "1".equals(rawValue);
   }

   public void setIntSetting(String key, int value) {
      this.settings.put("gra." + key, String.valueOf(value));
   }

   /**
    * Unlike the boolean getters, the numeric getters fall back only to the given default, never to
    * config. A stored value that is not a number makes the parse throw NumberFormatException.
    */
   public int getIntSetting(String key, int defaultValue) {
      Object rawValue = this.settings.get("gra." + key);
      return rawValue == null ? defaultValue : Integer.parseInt((String) rawValue);
   }

   public void setDoubleSetting(String key, double value) {
      this.settings.put("gra." + key, String.valueOf(value));
   }

   public double getDoubleSetting(String key, double defaultValue) {
      Object rawValue = this.settings.get("gra." + key);
      return rawValue == null ? defaultValue : Double.parseDouble((String) rawValue);
   }

   public void setFloatSetting(String key, float value) {
      this.settings.put("gra." + key, String.valueOf(value));
   }

   public float getFloatSetting(String key, float defaultValue) {
      Object rawValue = this.settings.get("gra." + key);
      return rawValue == null ? defaultValue : Float.parseFloat((String) rawValue);
   }

   public void setLongSetting(String key, long value) {
      this.settings.put("gra." + key, String.valueOf(value));
   }

   public long getLongSetting(String key, long defaultValue) {
      Object rawValue = this.settings.get("gra." + key);
      return rawValue == null ? defaultValue : Long.parseLong((String) rawValue);
   }

   @Override
   public void setStringSetting(String key, String value) {
      this.settings.put("gra." + key, value);
   }

   @Override
   public String getStringSetting(String key) {
      Object rawValue = this.settings.get("gra." + key);
      return rawValue == null ? null : (String) rawValue;
   }

   @Override
   public String getStringSetting(String key, String defaultValue) {
      Object rawValue = this.settings.get("gra." + key);
      return rawValue == null ? defaultValue : (String) rawValue;
   }

   /**
    * Derives the daily-family start date from endDate, the duration and the optional delta.deb.fin
    * shift, which is stored in seconds and converted to milliseconds here.
    */
   private Date computeStartDate(Date endDate, Tick firstTick) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(endDate);
      long deltaDeb = (long) (1000.0 * this.getDoubleSetting("delta.deb.fin", 0.0));
      // Calendar-length durations step back a whole number of calendar days. Bar-count durations
      // count back through the daily tick list instead.
      if (!this.duration.isBars()) {
         if (deltaDeb > 0L) {
            // The one-argument getter falls back to the config value, and then to false.
            if (this.getBooleanSetting("keep.shift.graph")) {
               calendar.setTime(new Date(endDate.getTime() - deltaDeb));
            } else {
               // The duration is taken back as approximate calendar days.
               calendar.add(Calendar.DAY_OF_MONTH, -this.duration.toApproxDays());
            }
         } else {
            calendar.add(Calendar.DAY_OF_MONTH, -this.duration.toApproxDays());
         }

         // skip back over the weekend
         if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, -2);
         } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
         }
      } else {
         List ticks = this.ticks.getTicks(Periodicite.DAILY);
         if (!ticks.isEmpty()) {
            if (deltaDeb > 0L) {
               calendar.setTime(new Date(endDate.getTime() - deltaDeb));
            } else {
               // The daily bars to go back are the count times the duree, multiplied by 5 for
               // weekly and 22 for monthly. For example, 20 weekly bars with duree 1 make 100
               // daily ticks; in a list of 150 ticks, the start is the tick at index 150 - 100 - 1
               // = 49.
               int bars = this.duration.getCount() * this.periodicite.getDuree();
               if (this.periodicite == Periodicite.WEEKLY) {
                  bars = this.duration.getCount() * this.periodicite.getDuree() * 5;
               } else if (this.periodicite == Periodicite.MONTHLY) {
                  bars = this.duration.getCount() * this.periodicite.getDuree() * 22;
               }

               if (ticks.size() > bars) {
                  calendar.setTime(((Tick) ticks.get(ticks.size() - bars - 1)).getDate());
               } else {
                  calendar.setTime(((Tick) ticks.get(0)).getDate());
               }
            }
         }
      }

      // The result is truncated to the start of the day. With no ticks it moves 10 more days back;
      // otherwise it is never earlier than the first tick.
      DateHelper.truncateToDay(calendar);
      if (firstTick == null) {
         calendar.add(Calendar.DAY_OF_YEAR, -10);
      } else if (calendar.getTime().before(firstTick.getDate())) {
         calendar.setTime(new Date(firstTick.getDate().getTime()));
      }

      return calendar.getTime();
   }

   /**
    * Intraday counterpart of computeStartDate. It works on a copy of date, and calendarDays is
    * only used for calendar-length durations.
    */
   private Date shiftDate(Date date, int calendarDays, Tick firstTick) {
      Date result = new Date(date.getTime());
      // Here the delta.deb.fin setting is truncated to an integer and passed to shiftByTicks as
      // is.
      int shiftDays = (int) this.getDoubleSetting("delta.deb.fin", 0.0);
      if (shiftDays > 0) {
         if (this.getBooleanSetting("keep.shift.graph")) {
            DateHelper.shiftByTicks(this.stock, result, -shiftDays, this.periodicite);
         } else if (!this.duration.isBars()) {
            TradingCalendar.rollDateBack(this.stock, result, calendarDays);
         } else {
            // Bar-count durations go back by the count times the bar seconds. For example, 50 bars
            // of 5 minutes make 15000 seconds.
            int seconds = this.duration.getCount() * this.periodicite.getSecondes();
            DateHelper.retreatTicks(this.stock, result, seconds, this.periodicite);
         }
      } else if (!this.duration.isBars()) {
         TradingCalendar.rollDateBack(this.stock, result, calendarDays);
      } else {
         int seconds = this.duration.getCount() * this.periodicite.getSecondes();
         DateHelper.retreatTicks(this.stock, result, seconds, this.periodicite);
      }

      // The start is clamped to the first tick when one exists.
      if (firstTick == null) {
         return result;
      } else if (result.before(firstTick.getDate())) {
         return new Date(firstTick.getDate().getTime());
      } else {
         return result;
      }
   }

   /**
    * Returns a tick index wrapped in a Date, for use as the start in tick-by-tick mode.
    */
   private Date getFirstTickDate() {
      int index = 0;
      if (this.duration.isBars()) {
         // Keeps the last count ticks. For example, 300 ticks with a count of 100 give index 200,
         // and fewer ticks than the count give 0.
         index = Math.max(0, this.ticks.getCurrentTicks(this.periodicite).size() - this.duration.getCount());
      } else {
         Tick lastCurrent = this.ticks.getLastCurrentTick(this.periodicite);
         if (lastCurrent != null) {
            Date warmupDate = new Date(lastCurrent.getDate().getTime());
            // Calendar durations look back at most 5 trading days from the last current tick.
            // Without a last current tick, the index stays 0.
            int days = Math.min(this.duration.barsForWidth(1440), 5);
            TradingCalendar.rollDateBack(this.stock, warmupDate, days);
            index = TickResampler.indexOfDate(this.ticks.getCurrentTicks(this.periodicite).getTicks(), warmupDate, true);
         }
      }

      return new Date((long) index);
   }

   private Date toMidnightInZone(Date date, TimeZone targetZone) {
      // Keeps the UTC calendar date but builds midnight of that date in the target zone. The
      // milliseconds are cleared so the result is exact.
      Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      utcCalendar.setTime(date);
      int year = utcCalendar.get(Calendar.YEAR);
      int month = utcCalendar.get(Calendar.MONTH);
      int day = utcCalendar.get(Calendar.DAY_OF_MONTH);
      Calendar zoneCalendar = Calendar.getInstance(targetZone);
      zoneCalendar.set(year, month, day, 0, 0, 0);
      zoneCalendar.clear(Calendar.MILLISECOND);
      return zoneCalendar.getTime();
   }

   @Override
   public ChartPanel clone() {
      ChartPanel copy = (ChartPanel) super.clone();
      copy.duration = this.duration;
      copy.periodicite = this.periodicite;
      copy.autoScroll = this.autoScroll;
      copy.graphHeight = this.graphHeight;
      copy.graphWidth = this.graphWidth;
      // panes gets its own IndicatorModel from clone() instead of a reference shared with the
      // source chart.
      copy.panes = this.panes.clone();
      copy.gridVisible = this.gridVisible;
      copy.showLabels = this.showLabels;
      copy.showGrid = this.showGrid;
      copy.graphCount = this.graphCount;
      copy.labelStep = this.labelStep;
      // The copy gets its own ratios list, so pane heights stay independent.
      copy.ratios = new ArrayList(this.ratios);
      copy.secondPane = this.secondPane;
      copy.visibleBars = this.visibleBars;
      return copy;
   }

   public void copyFrom(ChartPanel source) {
      super.copyFrom(source);
      this.duration = source.getDuration();
      this.periodicite = source.getPeriodicite();
      this.autoScroll = source.isAutoScroll();
      this.graphHeight = source.getGraphHeight();
      this.graphWidth = source.getGraphWidth();
      // Copies the same layout and periodicity fields as clone, from another chart into this one.
      this.panes = source.getPanes().clone();
      this.gridVisible = source.isGridVisible();
      this.showLabels = source.isShowLabels();
      this.showGrid = source.isShowGrid();
      this.graphCount = source.getGraphCount();
      this.ratios = new ArrayList(source.getRatios());
      this.labelStep = source.getLabelStep();
      this.secondPane = source.getSecondPane();
      this.visibleBars = source.getVisibleBars();
   }

   public Stock getStock() {
      return this.stock;
   }

   public void setStock(Stock stock) {
      this.stock = stock;
   }

   public boolean isLoaded() {
      return this.loaded;
   }

   public void setLoaded(boolean loaded) {
      this.loaded = loaded;
   }

   public Map<Date, Integer> getDateIndex() {
      long key = this.computeCacheKey();
      // The key is recomputed on every call. Any change of the start, the end, either offset or
      // the width clears the cached date indices.
      if (key != this.cacheKey) {
         this.dateIndexCache.clear();
         this.cacheKey = key;
      }

      return this.dateIndexCache;
   }

   // checksum of the visible range and width, used to invalidate the date index cache
   private long computeCacheKey() {
      CRC32 crc = new CRC32();
      // A chart without a start date always gets key 0.
      if (this.startDate == null) {
         return 0L;
      } else {
         long startMillis = this.startDate.getTime();
         // The offsets enter the checksum as their value times 100000, using only the low 16 bits.
         // For example, 0.5 becomes 50000 and is fed as the two bytes 0x50 and 0xC3.
         int startOffsetBits = (int) (100000.0 * this.startOffset);
         long endMillis = this.endDate != null ? this.endDate.getTime() : 0L;
         int endOffsetBits = (int) (100000.0 * this.endOffset);
         crc.update((int) (startMillis & 255L));
         crc.update((int) (startMillis >> 8 & 255L));
         crc.update((int) (startMillis >> 16 & 255L));
         crc.update((int) (startMillis >> 24 & 255L));
         crc.update((int) (startMillis >> 32 & 255L));
         crc.update((int) (startMillis >> 40 & 255L));
         crc.update((int) (startMillis >> 48 & 255L));
         crc.update((int) (startMillis >> 56 & 255L));
         crc.update(startOffsetBits & 255);
         crc.update(startOffsetBits >> 8 & 255);
         crc.update((int) (endMillis & 255L));
         crc.update((int) (endMillis >> 8 & 255L));
         crc.update((int) (endMillis >> 16 & 255L));
         crc.update((int) (endMillis >> 24 & 255L));
         crc.update((int) (endMillis >> 32 & 255L));
         crc.update((int) (endMillis >> 40 & 255L));
         crc.update((int) (endMillis >> 48 & 255L));
         crc.update((int) (endMillis >> 56 & 255L));
         crc.update(endOffsetBits & 255);
         crc.update(endOffsetBits >> 8 & 255);
         crc.update(this.graphWidth & 255);
         crc.update(this.graphWidth >> 8 & 255);
         return crc.getValue();
      }
   }

   public int getSpacing() {
      return this.spacing;
   }

   public void setSpacing(int spacing) {
      this.spacing = spacing;
   }

   public Font getFont() {
      return FontFactory.createFont(this.fontRatio, 0.88F);
   }

   public int getFontMargin() {
      // Only the exact preset font ratios add extra space to the date-label margin. For example,
      // 1.4 gives 25 + 5 = 30; 1.0 and any other value give baseGap alone.
      if (this.fontRatio == 1.2F) {
         return baseGap + 3;
      } else if (this.fontRatio == 1.4F) {
         return baseGap + 5;
      } else if (this.fontRatio == 1.6F) {
         return baseGap + 7;
      } else if (this.fontRatio == 1.8F) {
         return baseGap + 9;
      } else {
         return this.fontRatio == 2.0F ? baseGap + 12 : baseGap;
      }
   }

   public boolean hasDividends() {
      // Shares (ACT) use the dividend.onoff setting and rolling futures use
      // dividend.rolling.onoff; every other stock returns false.
      if (this.stock.isType(SegmentType.ACT)) {
         return this.getBooleanSetting("dividend.onoff");
      } else {
         return this.stock.isType(SegmentType.FUT) && this.stock.isRolling() ? this.getBooleanSetting("dividend.rolling.onoff") : false;
      }
   }

   /**
    * Requires both the stock classification and the per-chart setting, which defaults to false.
    */
   public boolean hasJulyPriceBase() {
      return StockClassifier.isEbmOrEmaStock(this.stock) && this.getBooleanSetting("price.july.base", false);
   }

   public Stock getIndexStock() {
      return this.indexStock;
   }

   public void setIndexStock(Stock indexStock) {
      this.indexStock = indexStock;
   }

   public void setStocks(List<Stock> stocks) {
      this.stocks = stocks;
   }

   public List<Stock> getStocks() {
      return this.stocks;
   }

   public StrategyContext getStrategy() {
      return this.strategy;
   }

   public void setStrategy(StrategyContext strategy) {
      this.strategy = strategy;
   }

   static {
      // maxPanes bounds addRatio and findPaneAt, baseGap is the base of the font margin, and
      // initialIndex is the starting value of visibleBars.
      stateNone = 0;
      stateOne = 1;
      stateTwo = 2;
      stateThree = 3;
      maxPanes = 5;
      modeDefault = 0;
      modeAlt = 1;
      initialIndex = 0;
      altIndex = 1;
      thirdIndex = 2;
      baseGap = 25;
      defaultPanes = 4;
   }
}
