/*
 * Builds a synthetic daily breadth series for every stock of a segment or index. runWithProgress
 * starts a daemon worker thread, and a Swing timer polls it every 400 ms to feed a modal progress
 * dialog, disposing the dialog once the worker reports done. For each day, the worker classifies
 * each stock's close against its previous close as up, down or flat, summing counts and volume per
 * date. It then turns the totals into date-ordered ticks, saves them in the synthetic tick cache
 * and fires "redrawGraph" to the listener from the worker thread. Closing the dialog sets a cancel
 * flag that is checked after each stock.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.persistence.SyntheticTickCache;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.WindowCloseListener2;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * Background calculation task counting the daily up, down and unchanged stocks of a chosen index or segment.
 */
public class MarketBreadthLoader {
	private ActionListener listener;

	/**
	 * Only a Segment or an Index yields stocks. Any other object gives an empty series saved under
	 * the bare "MKI." name.
	 */
	private Object source;

	/**
	 * Kept in a field so the timer's own lambda can stop it.
	 */
	private Timer timer;

	/**
	 * 
	 * @param listener a callback to call on calcul done
	 * @param source a reference index or segment
	 */
	public MarketBreadthLoader(ActionListener listener, Object source) {
		super();
		this.listener = listener;
		this.source = source;
	}

	/**
	 * Set the object for which breadth calculation is requested
	 * @param source
	 */
	public void setSource(Object source) {
		this.source = source;
	}


	public void runWithProgress(int months) {
		ProgressDialog dialog = new ProgressDialog(ContexteBourse.getPlatform(), true);
		BreadthWorker worker = new BreadthWorker(dialog);
		worker.setMonths(months);
		worker.start();
		
		// Runs on the Swing event thread every 400 ms until the worker's done flag is seen.
		timer = new Timer(400,( e ) -> {
			if(worker.isDone()) {
				dialog.dispose();
				timer.stop();
			} else
				dialog.setProgress(worker.getProgress());
		});
		timer.start();
		// The timer is started first because showing a modal dialog blocks this call until the
		// timer disposes the dialog.
		dialog.setVisible(true);
	}

	/**
	 * Calculation task
	 */
	private class BreadthWorker extends Thread {

		private ProgressDialog dialog;

		/**
		 * Percent complete: up to 95 while stocks are read, then 100 once the series is saved.
		 */
		private int progress;

		private boolean done;

		private int months = 0;

		public BreadthWorker(ProgressDialog dialog) {
			this.dialog = dialog;
			// Daemon, so an unfinished calculation does not keep the JVM running.
			this.setDaemon(true);
		}

		public int getProgress() {
			return progress;
		}

		public boolean isDone() {
			return done;
		}

		public void setMonths(int months) {
			this.months = months;
		}

		@Override
		public void run() {
			List<Stock> stocks = new ArrayList<>();
			if(source instanceof Segment) {
				stocks.addAll(StockRepository.getInstance().findStocksBySegment((Segment)source));
			} else if(source instanceof Index){
				stocks.addAll(StockRepository.getInstance().findStocksByIndex((Index)source));
			}

			Map<Date, DailyStats> markets = new HashMap<>();

			Date limit = new Date();
			// Each month is taken as 30 days, and the 30L keeps the product in long arithmetic;
			// for example, 3 months moves the limit back 90 days, which is 7,776,000,000 ms.
			limit.setTime(limit.getTime() - months * 30L * 24 * 60 * 60 * 1000L);
			int nmax = stocks.size();
			int n = 0;
			for(Stock s : stocks) {
				n++;
				List<Tick> ticks = DailyTickCache.getInstance().getTicksSince(s,limit);

				// put ticks in relevant dates and increment counters
				if(ticks.size() > 1) {
					// The first tick only serves as the reference close, so a stock needs at least
					// two ticks to count on any date.
					Tick previousT = ticks.get(0);
					for(int i = 1;i < ticks.size();i++) {
						Tick tick = ticks.get(i);
						if(tick.getClose() > previousT.getClose())
							accumulate(1,tick,markets);
						else if(tick.getClose() < previousT.getClose())
							accumulate(-1,tick,markets);
						else
							accumulate(0,tick,markets);
						// Each day is compared with the day just before it in this stock's list,
						// not with a fixed base.
						previousT = tick;
					}
				}
				// hardcoded to 95
				progress = (int)Math.round(95.0 * n / nmax);
				// Progress is scaled to 95 by stock count; for example, after 10 of 40 stocks it
				// is 24. On cancel the worker returns here, so nothing is saved, done stays false
				// and the listener is not called.
				if(dialog.isCancelled())
					return;
			}

			// Starts empty, so a source that is neither a Segment nor an Index saves an empty
			// series.
			List<Tick> series = new ArrayList<>();
			// build the series and store it
			String code ="";
			if(source instanceof Segment) {
				code = "market_S"+((Segment)source).getId();
				series = toTickList(markets);
			} else if(source instanceof Index){
				code = "market_I"+((Index)source).getId();
				series = toTickList(markets);
			}

			// The cache name combines the "MKI." prefix with the source kind and id, for example
			// "MKI.market_S12" for segment 12.
			String name = "MKI."+code;
			SyntheticTickCache.getInstance().saveTicks(name,series,Periodicite.DAILY);
			progress = 100;
			// Set only after the save, so the timer closes the dialog once the series is stored.
			done = true;	
			if(listener !=null)
				listener.actionPerformed(new ActionEvent(this,0,"redrawGraph"));
		}

		/**
		 * The first tick seen for a date creates its entry with a count of 1 and that tick's
		 * volume. Later ticks for the same date add to one counter and to the summed volume.
		 */
		private void accumulate(int updown, Tick t,Map<Date,DailyStats> markets) {
			Date date = t.getDate();
			DailyStats ms = markets.get(date);
			if(ms == null) {
				// new entry
				ms = new DailyStats();
				ms.setDate(date);
				ms.setVolume(t.getVolume());
				if(updown == 1)
					ms.setUpCount(1);
				else if(updown == -1)
					ms.setDownCount(1);
				else
					ms.setFlatCount(1);				
				markets.put(date,ms);
			} else {
				// update entry
				if(updown == 1)
					ms.setUpCount(ms.getUpCount()+1);
				else if(updown == -1)
					ms.setDownCount(ms.getDownCount()+1);
				else
					ms.setFlatCount(ms.getFlatCount()+1);
				ms.setVolume(ms.getVolume()+t.getVolume());
			}
		}
	}
	
	/**
	 * The HashMap has no order, so each day's stats are placed by insertion before the first later
	 * date. For example, arriving dates D3, D1, D2 end as D1, D2, D3. High carries the up count,
	 * low the down count and close the flat count.
	 */
	private List<Tick> toTickList(Map<Date,DailyStats> markets){
		List<Tick> ticks = new ArrayList<>();
		for(DailyStats ds : markets.values()){
			Tick tick = new Tick();
			tick.setDate(ds.getDate());
			tick.setHigh(ds.getUpCount());
			tick.setLow(ds.getDownCount());
			tick.setClose(ds.getFlatCount());
			tick.setVolume(ds.getVolume());
			// insert tick in the list, in date order
			if(ticks.isEmpty())
				ticks.add(tick);
			else {
				boolean inserted=false;
				for(int i = 0;i < ticks.size();i++) {
					inserted = false;
					Tick t = ticks.get(i);
					if(tick.getDate().before(t.getDate())) {
						ticks.add(i,tick);
						inserted = true;
						break;
					}
				}
				// No later date was found, so the tick belongs at the end.
				if(!inserted)
					ticks.add(tick);
			}
		}
		return ticks;
	}

	/**
	 * Progress dialog window
	 */
	private static class ProgressDialog extends JDialog {
		private JProgressBar bar;

		/**
		 * Set when the window is closed, then read by the worker after each stock.
		 */
		private boolean cancelled;

		public ProgressDialog(JFrame parent, boolean modal) {
			super(parent, Messages.getLocalizedString("lib.progesscomput"), modal);
			Container cp = this.getContentPane();
			cp.setLayout(new GridBagLayout());

			bar = new JProgressBar(0,100);
			bar.setValue(0);
			bar.setStringPainted(true);
			bar.setPreferredSize(new Dimension(200, 20));
			GridBagConstraints posbar = new GridBagConstraints();
			posbar.gridx = 0;
			posbar.gridy = 1;
			cp.add(bar, posbar);

			// center window on screen
			int x = 250;
			int y = 100;
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int screenWidth = screenSize.width;
			int screenHeight = screenSize.height;
			setSize(x, y);
			// With a 250 by 100 window on a 1920 by 1080 screen, the origin is (835, 490).
			setLocation((screenWidth-x)/2, (screenHeight-y)/2);

			this.addWindowListener(new WindowCloseListener2(e->cancelled=true));
		}

		public void setProgress(int progress) {
			bar.setValue(progress);
		}

		public boolean isCancelled() {
			return cancelled;
		}

	}

	/**
	 * Stats of a date
	 *
	 */
	private static class DailyStats {
		private Date date;
		private int upCount;
		private int downCount;
		private int flatCount;
		private long volume;

		public Date getDate() {
			return date;
		}
		public void setDate(Date date) {
			this.date = date;
		}

		public int getUpCount() {
			return upCount;
		}
		public void setUpCount(int upCount) {
			this.upCount = upCount;
		}
		public int getDownCount() {
			return downCount;
		}
		public void setDownCount(int downCount) {
			this.downCount = downCount;
		}
		public int getFlatCount() {
			return flatCount;
		}
		public void setFlatCount(int flatCount) {
			this.flatCount = flatCount;
		}
		public long getVolume() {
			return volume;
		}
		public void setVolume(long volume) {
			this.volume = volume;
		}


	}
}
