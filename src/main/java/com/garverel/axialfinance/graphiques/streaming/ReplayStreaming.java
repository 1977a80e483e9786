/*
 * Replays recorded market ticks from the file streamdump.txt, resolved against the working
 * directory, as if they were a live feed. open() records a wall-clock start and launches
 * ReplayThread. That thread picks a base time according to mode, parses one page of the file into
 * a queue, and schedules ReplayTask on a timer. ReplayTask releases the head of the queue once its
 * delay in seconds has elapsed since open(), and dispatchTick then notifies listeners only for
 * stocks held in stocksById. close() clears the flags and cancels the timer.
 */
package com.garverel.axialfinance.graphiques.streaming;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.commons.Tick;
import com.garverel.quotes.Trade;
import com.garverel.session.SessionManager;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Streaming;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ReplayStreaming extends Streaming {

	private static String dumpFile = "streamdump.txt";

	private boolean loading;

	private boolean open;

	/**
	 * Keyed by Stock.getId(), while dispatchTick looks ticks up by the numeric id read from the
	 * dump file, so a tick is delivered only when its file id matches a subscribed stock's id.
	 */
	private Map<Long, Stock> stocksById = new HashMap<Long, Stock>();

	/**
	 * Start time of the session replay (base for time shifting).
	 */
	private long baseTime;

	/**
	 * Wall-clock milliseconds at open(). A tick with delay d seconds is released at startTime +
	 * 1000 * d, so a delay of 30 plays 30 s after opening.
	 */
	private long startTime;

	/**
	 * Time of the first LastTick! read in the current page, used by shiftTick as the zero point
	 * for that page's LastTick! ticks.
	 */
	private long lastTickTime;

	private int firstPage = 0;

	/**
	 * Index of the current file page.
	 */
	private int page = firstPage;

	/**
	 * Page size, in lines.
	 */
	private int pageSize = 10000;

	/**
	 * Created anew by each ReplayThread run and read by ReplayTask on the timer thread; its
	 * capacity of 10000 equals pageSize, so one full page fits.
	 */
	private BlockingQueue<ReplayTick> tickQueue;

	/**
	 * Volatile so close() and ReplayThread see the latest timer. Each reader copies it into a
	 * local before cancelling, so a concurrent replacement cannot null it between the check and
	 * the call.
	 */
	private volatile Timer timer;

	private boolean ready = false;

	private boolean paused = false;

	private int delayMs = 1500;

	// l'horaire retenu est celui de fin de séance précédente
	private static int MODE_SESSION_END = 0;

	private static int MODE_CHART_CURSOR = 1;

	// l'horaire retenù est celui des données rejouées
	private static int MODE_FILE_TIME = 2;

	// l'horaire retenu est celui du dernier tick d'un graphique
	private static int MODE_CHART_LAST = 3;

	// à la prochaine ouverture on rejoue depuis :
	private int mode = MODE_FILE_TIME;

	public ReplayStreaming(SessionManager sessionManager) {
		super(sessionManager);
	}

	public boolean isOpen() {
		return open;
	}

	public void open() throws IOException {
		page = firstPage;
		// open is set before the thread starts, so isOpen() is already true when this returns,
		// while the file is still being loaded in the background.
		open = true;
		startTime = new Date().getTime();
		new ReplayThread().start();
	}

	/**
	 * Clears the flags and cancels the replay timer, if one is scheduled.
	 */
	public void close() {
		loading = false;
		open = false;
		Timer t = timer;
		if(t != null) {
			t.cancel();
			timer = null;
		}
	}

	public void subscribe(Stock stock, String type) {
		// The topic type is ignored: a stock is either replayed or not, and an unsubscribe for any
		// one type drops all of its ticks.
		stocksById.put(stock.getId(), stock);
	}

	public void unsubscribe(Stock stock, String type) {
		stocksById.remove(stock.getId());
	}

	public boolean isStockSupported(Stock stock) {
		// Every stock is accepted, so the isStockSupported checks in StreamingController never
		// filter anything during a replay.
		return true;
	}

	public String getStockId(Stock stock) {
		return stock.getId("ERIS");
	}

	private class ReplayThread extends Thread {

		private ReplayTick pendingTick;

		public ReplayThread() {
			super("ReplayThread");
			setDaemon(true);
		}

		/**
		 * baseTime must be settled before loadPage, because parseTick and shiftTick read it while
		 * building each tick.
		 */
		public void run() {
			loading = true;
			try {
				baseTime = 0;
				// In both chart modes the base is the last tick of the selected graph at its
				// current periodicity, falling back to latestSessionEnd() when that chart has no
				// tick. With no chart selected only a warning is logged and baseTime stays 0, as
				// it does in MODE_FILE_TIME.
				if(mode == MODE_CHART_CURSOR || mode == MODE_CHART_LAST) {
					BaseChartPanel chart = ContexteBourse.getEcranGraphiques().getSelectedGraph();
					if(chart != null) {
						Tick lastTick = chart.getSettings().getTicks().getLastTick(chart.getSettings().getPeriodicite());
						if(lastTick != null) {
							baseTime = lastTick.getDate().getTime();
						} else {
							baseTime = latestSessionEnd();
						}
					} else {
						log.warning("AUcun graphique ouvert");
					}
				} else if(mode == MODE_SESSION_END) {
					baseTime = latestSessionEnd();
				} else if(mode == MODE_FILE_TIME) {

				}
				List<ReplayTick> list = new ArrayList<>();
				loadPage(list);
				tickQueue = new LinkedBlockingQueue<ReplayTick>(10000);
				// addAll on this bounded queue throws IllegalStateException beyond 10000 ticks; a
				// page holds at most pageSize lines, so with the current values it fits.
				tickQueue.addAll(list);

				// on lance la promenade
				TimerTask task = new ReplayTask();
				// l'interval correspondant à la fréquence minimale des ticks est 1
				Timer previous = timer;
				// Cancelling a timer left by an earlier open() keeps two replays from draining
				// queues at the same time.
				if(previous != null) {
					previous.cancel();
				}
				Timer t = new Timer("ReplayTimer", true);
				timer = t;
				// First run after 500 ms, then every 1 ms. Each run releases at most one tick, so
				// ticks sharing a delay play out about 1 ms apart.
				t.schedule(task, 500, 1);
			} finally {
				loading = false;
				pendingTick = null;
			}
		}

	}

	private class ReplayTask extends TimerTask {

		public void run() {
			if(!tickQueue.isEmpty()) {
				ReplayTick tick = tickQueue.peek();
				// Only the head is examined, so ticks leave in file order: a later tick with a
				// smaller delay waits until every tick ahead of it has played.
				if(new Date().getTime() >= startTime + 1000 * tick.getDelay()) {
					tickQueue.remove();

					String note = "" + (startTime + 1000 * tick.getDelay());
					// For LastTick! the payload becomes "releaseMs|price|volume", the layout
					// parseTrade expects; with start time S, delay 12, price 10.5 and volume 200
					// it reads S+12000|10.5|200. Other types keep the payload read from the file.
					if("LastTick!".equals(tick.getType())) {
						note += "|" + tick.getPrice() + "|" + tick.getVolume();
					} else {
						note = tick.getPayload();
					}
					tick.setPayload(note);
					dispatchTick(tick);
				}
			}
		}
	}

	private void dispatchTick(ReplayTick tick) {
		Stock stock = stocksById.get(tick.getStockId());
		if(stock != null) {
			if("LastTick!".equals(tick.getType())) {
				Trade trade = parseTrade(tick.getPayload());
				notifyListeners(stock, tick.getType(), trade);
			} else {
				notifyListeners(stock, tick.getType(), tick.getPayload());
			}
		} else {
			log.info("Pas de stock simulable pour cet id " + tick.stockId);
		}
	}

	/**
	 * Splits on '|' into epoch ms, price and volume, so "90000|10.5|200" yields date 90000 ms,
	 * cours 10.5 and volume 200. A malformed line throws out of ReplayTask, and a java.util.Timer
	 * stops running once one of its tasks throws.
	 */
	private Trade parseTrade(String line) {
		String[] values = line.split("\\|");
		Trade trade = new Trade();
		trade.setDate(new Date(Long.parseLong(values[0])));
		trade.setCours(Double.parseDouble(values[1]));
		trade.setVolume(Long.parseLong(values[2]));
		return trade;
	}

	/**
	 * Replaces the first '|' field with baseTime and keeps the next two. Any further fields are
	 * dropped, and fewer than three throw ArrayIndexOutOfBoundsException.
	 */
	private String rebaseLine(String line, long baseTime) {
		String[] values = line.split("\\|");
		return baseTime + "|" + values[1] + "|" + values[2];
	}

	private void loadPage(List<ReplayTick> ticks) {
		File file = new File(dumpFile);
		int line = 0;
		boolean first = false;
		try {
			try(BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)))) {
				String l;
				while ((l = reader.readLine()) != null) {
					if (line >= pageSize * page && line < (pageSize * (page + 1))) {
						ReplayTick tick = parseTick(l);
						if (tick != null) {
							if ("LastTick!".equals(tick.getType())) {
								// first is local, so the reference time is taken again from the
								// first LastTick! of each page.
								if (first == false) {
									first = true;
									lastTickTime = tick.getTime();
								}
								shiftTick(tick, lastTickTime);
							}
							ticks.add(tick);
						}
					}
					line++;
					if (line >= pageSize * (page + 1)) {
						break;
					}
				}
				// Advances only after the file was read without error, so the next call reads the
				// following page.
				page++;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Convertit une ligne en tick.
	 * 
	 * @param line
	 * @return null si erreur
	 */
	private ReplayTick parseTick(String line) {
		// la ligne a le format IdStock \t Type \t Délai|Infos
		String[] values = line.split("\\t");
		// Example: "42\tLastTick!\t12|10.5|200" gives stock 42, delay 12, price "10.5" and volume
		// "200". Other types take time = baseTime + 1000 * delay and only the first field after
		// the delay as payload. Null is returned when the id or delay is not a number, or when tab
		// or '|' fields are missing.
		try {
			long stockId = Long.parseLong(values[0]);
			String name = values[1];
			
			ReplayTick tick = new ReplayTick();
			tick.setStockId(stockId);
			tick.setType(name);
			
			try {
				// The -1 limit keeps trailing empty fields, so "12|" still splits into two fields,
				// the second empty.
				String[] infos = values[2].split("\\|", -1);
				int delay = Integer.parseInt(infos[0]);
				tick.setDelay(delay);
				Date date = new Date(baseTime + 1000 * delay);
				if ("LastTick!".equals(name)) {
					tick.setPrice(infos[1]);
					tick.setVolume(infos[2]);
				} else {
					tick.setTime(date.getTime());
					tick.setPayload(infos[1]);
				}
				return tick;

			} catch (NumberFormatException e) {
				e.printStackTrace();
				return null;
			}
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Décale l'heure du tick en fonction du mode.
	 * 
	 * @param tick
	 * @param time heure qui servira de 0
	 */
	private void shiftTick(ReplayTick tick, long time) {

		// Only MODE_SESSION_END moves a tick. It keeps the tick's offset from the reference time
		// and re-anchors it on baseTime: reference 1000, tick time 4000 and baseTime B give B +
		// 3000. It then rewrites the first payload field to match. Other modes leave the tick as
		// parsed.
		if (mode == MODE_FILE_TIME) {

		} else if (mode == MODE_SESSION_END) {

			long delay = tick.getTime() - time;

			tick.setTime(baseTime + delay);
			// on réécrit la date dans la note
			String[] infos2 = tick.getPayload().split("\\|", -1);
			tick.setPayload(tick.getTime() + "|" + infos2[1] + "|" + infos2[2]);
		} else if (mode == MODE_CHART_CURSOR) {

		}
	}

	/**
	 * The day produced by DateHelper.truncateToDay is moved back to Friday when it falls on a
	 * Saturday (one day) or a Sunday (two days), then 480 minutes are added.
	 */
	private long latestSessionEnd() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		DateHelper.truncateToDay(calendar);
		if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			calendar.add(Calendar.DAY_OF_YEAR, -1);
		} else if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			calendar.add(Calendar.DAY_OF_YEAR, -2);
		}
		calendar.add(Calendar.MINUTE, 480);
		return calendar.getTime().getTime();
	}

	/**
	 * Calcule l'heure de fin de séance d'une date
	 * 
	 * @param date
	 * @return date au format long en ms
	 */
	private long sessionEndOf(Date date) {
		// Same weekend rule as latestSessionEnd but without truncation, so the time of day is
		// kept: a Saturday at 10:30 gives the Friday at 18:30.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			calendar.add(Calendar.DAY_OF_YEAR, -1);
		} else if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			calendar.add(Calendar.DAY_OF_YEAR, -2);
		}
		calendar.add(Calendar.MINUTE, 480);
		return calendar.getTime().getTime();
	}

	/**
	 * Mutable record for one dump line; time and payload are rewritten while loading and again by
	 * ReplayTask just before dispatch.
	 */
	private static class ReplayTick {

		private long stockId;
		private long time;
		private int delay;
		private String type;
		private String payload;
		private String note;
		private String price;
		private String volume;

		public long getStockId() {
			return stockId;
		}

		public void setStockId(long stockId) {
			this.stockId = stockId;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getPayload() {
			return payload;
		}

		public void setPayload(String payload) {
			this.payload = payload;
		}

		public int getDelay() {
			return delay;
		}

		public void setDelay(int delay) {
			this.delay = delay;
		}

		public String getNote() {
			return note;
		}

		public void setNote(String note) {
			this.note = note;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getVolume() {
			return volume;
		}

		public void setVolume(String volume) {
			this.volume = volume;
		}

	}

}
