/*
 * Counts trades per bar on minute-based charts and splits them by price direction. Five parallel
 * lists share positions with the period's tick list: all trades, up-ticks, down-ticks, and
 * unchanged-price trades split by the last price change. setData starts a background download of
 * the last trading day's trades. When it completes, invalidate rebuilds the counts on the EDT,
 * then the panel is set to FULL redraw and loading is cleared. onTrade adds live trades to the
 * last bar only while no download runs. calculateFrom only refreshes the chart, prices and label.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.downloads.AbstractTradeDownloader;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.GraphMenuListener;
import com.garverel.axialfinance.graphiques.chart.RedrawMode;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.quotes.Trade;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

public class TradeFlowIndicator extends BaseIndicator {
	/**
	 * Replaced wholesale by loadTrades and replayed by invalidate; it starts empty, so invalidate
	 * produces empty lists until a download succeeds.
	 */
	private List<Trade> trades;
	private List<Number> upTicks;
	private List<Number> downTicks;
	private List<Number> neutralUpTicks;
	private List<Number> neutralDownTicks;
	/**
	 * Set in setData and cleared by a task queued to the EDT; while it is true, onTrade drops
	 * incoming trades.
	 */
	private boolean loading;
	/**
	 * lastPrice and lastDirectionUp are shared by invalidate and onTrade, so live counting
	 * continues from the state the replay left behind.
	 */
	private double lastPrice;
	private boolean lastDirectionUp;
	/**
	 * May be null until setPanel is called, so every use is guarded.
	 */
	private GraphMenuListener l;

	public TradeFlowIndicator() {
		super();
		this.trades = new ArrayList();
		this.upTicks = new ArrayList();
		this.downTicks = new ArrayList();
		this.neutralUpTicks = new ArrayList();
		this.neutralDownTicks = new ArrayList();
		this.code = "DST";
		// Series order: total count, up, down, neutral after an up move, neutral after a down
		// move.
		this.seriesData = new List[]{this.ticks, this.upTicks, this.downTicks, this.neutralUpTicks, this.neutralDownTicks};
		this.lineStyles = getLineStyles();
	}

	@Override
	public int getPrecision() {
		return 2;
	}

	@Override
	public Parameter[] getParameters() {
		return new Parameter[0];
	}

	@Override
	public GraphIndicatorFormat getDrawingStyle() {
		super.getDrawingStyle();
		this.plotSettings.setThickness(GraphIndicatorFormat.DEFAULT_THICKNESS);
		this.plotSettings.setTitle("entier");
		this.plotSettings.setDecimals(5);
		this.plotSettings.setVisible(false);
		this.plotSettings.setFactor(0.0d);
		return this.plotSettings;
	}

	@Override
	public LineStyle[] getLineStyles() {
		return new LineStyle[]{new LineStyle(this.code, ChartType.HISTO_BI_VAR_PRICE, getDefaultColor(), 1.0f, LineStyle.DASH0)};
	}

	@Override
	public ChartType[] getLineTypes(int lineIndex) {
		return new ChartType[]{ChartType.HISTO_BI_VAR_PRICE};
	}

	@Override
	public void setPanel(GraphMenuListener l) {
		this.l = l;
	}

	@Override
	public void reset() {
		// Empties all five lists and, when a panel is attached, sets its redraw mode to NONE.
		this.ticks.clear();
		this.upTicks.clear();
		this.downTicks.clear();
		this.neutralUpTicks.clear();
		this.neutralDownTicks.clear();
		if (this.l != null) {
			this.l.setMode(RedrawMode.NONE);
		}
	}

	@Override
	public void setData(ChartPanel instrumentValues) {
		this.chart = instrumentValues;
		this.priceData = instrumentValues.getTicks();
		// The loading flag stops a second download from starting while one runs. It is cleared on
		// the EDT when the download ends.
		if (!this.loading && instrumentValues.getPeriodicite().isMinute()) {
			this.loading = true;
			if (instrumentValues.getPeriodicite().isMinute()) {
				// The download runs off the calling thread. All list and UI changes are pushed to
				// the EDT with invokeLater.
				new Thread(() -> {
					loadTrades();
					// This task is queued after the invalidate posted by loadTrades, so the FULL
					// redraw follows the rebuild. It also runs when the download fails, so loading
					// is cleared in every case.
					SwingUtilities.invokeLater(() -> {
						if (this.l != null) {
							this.l.setMode(RedrawMode.FULL);
						}
						this.loading = false;
					});
				}).start();
			}
		}
	}

	@Override
	public void calculateFrom(ChartPanel instrumentValues, Parametres params, int index) {
		this.chart = instrumentValues;
		this.priceData = instrumentValues.getTicks();
		this.label = getLabel();
	}

	@Override
	public void onTrade(Trade trade) {
		// Trades are ignored for non-minute periods and while a download is running.
		if (this.chart.getPeriodicite().isMinute() && !this.loading) {
			List<Tick> ticksPeriode = this.priceData.getTicks(this.chart.getPeriodicite());
			if (!ticksPeriode.isEmpty()) {
				// Pads the counts with zeros until they match the bar count. For example, 100 bars
				// and 98 counts add two zero entries, so the last position is the newest bar.
				int missing = ticksPeriode.size() - this.ticks.size();
				if (missing > 0) {
					for (int i = 0; i < missing; i++) {
						this.ticks.add(Double.valueOf(0.0d));
						this.upTicks.add(Double.valueOf(0.0d));
						this.downTicks.add(Double.valueOf(0.0d));
						this.neutralUpTicks.add(Double.valueOf(0.0d));
						this.neutralDownTicks.add(Double.valueOf(0.0d));
					}
				}
				Tick last = ticksPeriode.get(ticksPeriode.size() - 1);
				// A trade is counted only when its date, clamped with the period's seconds and the
				// stock, equals the last bar's date. Any other trade is logged and not counted.
				if (DateHelper.clampToSession(trade.getDate(), this.chart.getPeriodicite().getSecondes(), this.chart.getStock()).equals(last.getDate())) {
					int pos = this.ticks.size() - 1;
					Number n = (Number) this.ticks.get(pos);
					this.ticks.set(pos, Double.valueOf(n.doubleValue() + 1.0d));
					// A price above the previous one counts as up and a price below counts as
					// down. An equal price counts as neutral, on the side given by the last real
					// change.
					if (trade.getCours() > this.lastPrice) {
						Number n1 = this.upTicks.get(pos);
						this.upTicks.set(pos, Double.valueOf(n1.doubleValue() + 1.0d));
					} else if (trade.getCours() < this.lastPrice) {
						Number n2 = this.downTicks.get(pos);
						this.downTicks.set(pos, Double.valueOf(n2.doubleValue() + 1.0d));
					} else if (this.lastDirectionUp) {
						Number n3 = this.neutralUpTicks.get(pos);
						this.neutralUpTicks.set(pos, Double.valueOf(n3.doubleValue() + 1.0d));
					} else {
						Number n4 = this.neutralDownTicks.get(pos);
						this.neutralDownTicks.set(pos, Double.valueOf(n4.doubleValue() + 1.0d));
					}
				} else {
					this.logger.warning("Trade incoherent avec lastTick : " + trade.getDate() + "/" + last.getDate());
				}
				// Direction and price are updated even for trades that were not counted, and an
				// unchanged price keeps the previous direction.
				if (trade.getCours() > this.lastPrice) {
					this.lastDirectionUp = true;
				} else if (trade.getCours() < this.lastPrice) {
					this.lastDirectionUp = false;
				}
				this.lastPrice = trade.getCours();
			}
		}
	}

	private void loadTrades() {
		List<Date> lastDays = TradingCalendar.getLastTradingDays(this.chart.getStock(), 1);
		// The downloader is looked up by the component key "histo.trade" and cast, and it is asked
		// for the stock's trades on the single last trading day.
		AbstractTradeDownloader downloader = (AbstractTradeDownloader) ContexteBourse.getComponentManager().getComponent("histo.trade");
		try {
			this.trades = downloader.getTradesByDates(this.chart.getStock(), lastDays, 200000);
			// The rebuild is queued to the EDT. On an exception, the error is logged, trades keeps
			// its previous content, and no rebuild is queued.
			SwingUtilities.invokeLater(this::invalidate);
		} catch (Exception e) {
			this.logger.log(Level.WARNING, "Impossible telecharger les ticks de " + this.chart.getStock().getName(), e);
		}
	}

	@Override
	public void invalidate() {
		// Does nothing until setData or calculateFrom has supplied priceData. With no bars or no
		// trades, the lists stay empty after clearing.
		if (this.priceData != null) {
			this.ticks.clear();
			this.upTicks.clear();
			this.downTicks.clear();
			this.neutralUpTicks.clear();
			this.neutralDownTicks.clear();
			List<Tick> periode = this.priceData.getTicks(this.chart.getPeriodicite());
			if (!periode.isEmpty()) {
				if (!this.trades.isEmpty()) {
					// The lists are sized by the period tick list, which also gives the
					// positions.
					for (int i = 0; i < periode.size(); i++) {
						this.ticks.add(Double.valueOf(0.0d));
						this.upTicks.add(Double.valueOf(0.0d));
						this.downTicks.add(Double.valueOf(0.0d));
						this.neutralUpTicks.add(Double.valueOf(0.0d));
						this.neutralDownTicks.add(Double.valueOf(0.0d));
					}
					Date startTrades = this.trades.get(0).getDate();
					IndexCursor currentIndex = new IndexCursor();
					int index = 0;
					// Places the cursor on the first bar whose date is not before the first trade.
					// If every bar is earlier, the cursor stays on the last bar, because the
					// position is set before the index moves.
					while (true) {
						if (index >= periode.size()) {
							break;
						}
						currentIndex.setPosition(index);
						if (periode.get(index).getDate().before(startTrades)) {
							index++;
						} else {
							break;
						}
					}
					// Resetting the price state makes the replay independent of earlier live
					// trades. Because counting requires lastPrice > 0, the first trade only seeds
					// the price.
					this.lastPrice = 0.0d;
					this.lastDirectionUp = false;
					for (Trade trade : this.trades) {
						// The cursor only moves forward, so each trade is searched for from the
						// bar that the previous trade matched.
						Tick lastTick = findMatchingTick(periode, trade.getDate(), currentIndex);
						if (lastTick != null && this.lastPrice > 0.0d) {
							Number n = (Number) this.ticks.get(currentIndex.getPosition());
							this.ticks.set(currentIndex.getPosition(), Double.valueOf(n.doubleValue() + 1.0d));
							if (trade.getCours() > this.lastPrice) {
								Number n2 = this.upTicks.get(currentIndex.getPosition());
								this.upTicks.set(currentIndex.getPosition(), Double.valueOf(n2.doubleValue() + 1.0d));
							} else if (trade.getCours() < this.lastPrice) {
								Number n3 = this.downTicks.get(currentIndex.getPosition());
								this.downTicks.set(currentIndex.getPosition(), Double.valueOf(n3.doubleValue() + 1.0d));
							} else if (this.lastDirectionUp) {
								Number n4 = this.neutralUpTicks.get(currentIndex.getPosition());
								this.neutralUpTicks.set(currentIndex.getPosition(), Double.valueOf(n4.doubleValue() + 1.0d));
							} else {
								Number n5 = this.neutralDownTicks.get(currentIndex.getPosition());
								this.neutralDownTicks.set(currentIndex.getPosition(), Double.valueOf(n5.doubleValue() + 1.0d));
							}
						}
						if (trade.getCours() > this.lastPrice) {
							this.lastDirectionUp = true;
						} else if (trade.getCours() < this.lastPrice) {
							this.lastDirectionUp = false;
						}
						this.lastPrice = trade.getCours();
					}
				}
			}
		}
	}

	/**
	 * Returns null when the clamped trade date falls before the cursor's bar, and returns the bar
	 * on an exact match. Otherwise it advances the cursor and recurses. Once the cursor passes the
	 * end, this trade and every later one get null.
	 */
	private Tick findMatchingTick(List<Tick> ticks, Date tradeDate, IndexCursor index) {
		if (index.getPosition() < ticks.size()) {
			Tick last = ticks.get(index.getPosition());
			Date clampedDate = DateHelper.clampToSession(tradeDate, this.chart.getPeriodicite().getSecondes(), this.chart.getStock());
			if (clampedDate.before(last.getDate())) {
				return null;
			}
			if (clampedDate.equals(last.getDate())) {
				return last;
			}
			index.advance(1);
			return findMatchingTick(ticks, tradeDate, index);
		}
		return null;
	}

	/**
	 * A mutable position passed by reference, so advances made inside the recursive search stay
	 * visible to invalidate. The position is stored as a double and read back truncated to an int.
	 */
	private static class IndexCursor {
		private double position;

		public int getPosition() {
			return (int) this.position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public void advance(int delta) {
			this.position += delta;
		}
	}
}
