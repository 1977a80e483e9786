/*
 * Downloads one day of trades for a stock from a tick-history server. The public getTrades checks
 * the stock's id first. Then, under the instance lock, it connects a shared TickHistoryManager on
 * first use and keeps reusing it until disconnect clears it. The private getTrades sends a one-day
 * request, waits for the trade listener to finish and turns a no-data reply into an empty list.
 * Unless pre-open is set, it drops trades before the market opens. The connection is built once,
 * from the host, username and password current at that moment, so later setHost calls only take
 * effect after a disconnect.
 */
package com.garverel.quotes.provider.caltarex;

import com.garverel.caltarex.CaltaRexAPI;
import com.garverel.caltarex.CaltaRexConnectionListener;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.caltarex.CaltarexConnectionSettings;
import com.garverel.quotes.Trade;
import com.garverel.quotes.provider.TradeProvider;
import com.garverel.stocksmanager.model.Stock;
import com.caltarex.jstandard.beans.ConnectionSettings;
import com.caltarex.jstandard.beans.requestoption.DbcForwardRequestOption;
import com.caltarex.jstandard.beans.requestoption.DbcTradesOnlyRequestOption;
import com.caltarex.jstandard.beans.tick.DefaultHistoricalTickRequest;
import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.exception.ConnectionException;
import com.caltarex.jstandard.exception.ResourceManagerException;
import com.caltarex.jstandard.managers.TickHistoryManager;
import com.caltarex.jstandard.managers.dbc.DbcCodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class CaltaRexTradeProvider implements TradeProvider {

	private String username, password;
	private String host = "cm*.caltarex.com";
	private boolean preopen;

	private TickHistoryManager manager;

	/**
	 * Starts at 1 and getAndIncrement gives 1, 2, 3… so each request, and the listener built for
	 * it, carries a distinct turnaround number.
	 */
	private AtomicLong turnaround = new AtomicLong(1L);

	public CaltaRexTradeProvider(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public void setPreOpen(boolean preopen) {
		this.preopen = preopen;
	}

	// les hôtes sont séparés par '|'
	public void setHost(String... hostnames) {
		// The hosts are joined in order, for example ("a", "b") gives "a|b"; a null or empty array
		// leaves host as an empty string.
		StringBuilder sb = new StringBuilder();
		if (hostnames != null && hostnames.length > 0) {
			for (int i = 0; i < hostnames.length; i++) {
				if (i > 0) {
					sb.append("|");
				}
				sb.append(hostnames[i]);
			}
		}
		this.host = sb.toString();
	}

	@Override
	public Collection<Trade> getTrades(Stock stock, Date date) throws IOException {

		// Checked before locking, so a stock with no caltaRex id fails fast and never opens a
		// connection.
		checkStock(stock);
		// on doit faire 1 seule requête à la fois !
		synchronized (this) {
			if (manager == null) {
				ConnectionSettings connectionSettings = new ConnectionSettings(host, username, password);
				CaltarexConnectionSettings.initProxyInfo(connectionSettings);
				CaltaRexConnectionListener listener = new CaltaRexConnectionListener();
				// A local variable is used so the field is assigned only once the connection is
				// confirmed; any failure leaves the field null and the next call tries again.
				TickHistoryManager manager;
				try {
					manager = CaltaRexAPI.getResourceManagerFactory().createTickHistoryManager();
					manager.connect(connectionSettings, listener);
					listener.await();
				} catch (Exception e) {
					throw new IOException("Echec de connexion au serveur caltaRex pour le téléchargement des transactions de " + stock.getName(), e);
				}

				// Connection errors reach this code through the listener rather than as thrown
				// exceptions; the error code is mapped through DbcCodes to build the message.
				if (listener.getConnectionException() != null) {
					ConnectionException e = listener.getConnectionException();
					throw new IOException("Echec de connexion au serveur caltaRex (trades) : " + DbcCodes.DBCAPI_ERROR.UNKNOWN.find(e.getCode()), e);
				}
				if (!listener.isConnected()) {
					throw new IOException("Echec de connexion au serveur caltaRex (trades)");
				}
				this.manager = manager;
			}
			return getTrades(this.manager, stock, date);
		}
	}

	private List<Trade> getTrades(TickHistoryManager manager, Stock stock, Date date) throws IOException {

		HistoricalTickRequest request = new DefaultHistoricalTickRequest(turnaround.getAndIncrement());
		request.setBeginDate(date);
		// 3600000 × 24 = 86,400,000 ms, so the window ends exactly one day after the begin date.
		request.setEndDate(new Date(date.getTime() + 3600000L * 24));
		request.addOption(new DbcForwardRequestOption(true));
		request.addOption(new DbcTradesOnlyRequestOption(true));

		CaltaRexTradeListener listener = new CaltaRexTradeListener(stock, request.getTurnAround());

		String symbol = stock.getId("ES");
		manager.request(symbol, listener, request);
		try {
			// Blocks until the listener signals that the request is done; on interruption the
			// thread's interrupt flag is restored before the IOException is thrown.
			listener.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Téléchargement des transactions de '" + stock.getName() + "' interrompu", e);
		}

		// l'absence de données n'est pas considérée comme une erreur
		if (listener.getErrorMessage() != null && !listener.getErrorMessage().contains("RESPONSE_ERROR_NO_DATA")) {
			throw new IOException("Echec du téléchargement des transactions de '" + stock.getName() + "' : " + listener.getErrorMessage());
		}

		// With an opening time of 09:00, a trade at 08:59 is dropped and one at exactly 09:00 is
		// kept, because the test is "not before".
		if (!this.preopen) {
			Date open = stock.getCurrentSchedule().getDateOpen(date);
			List<Trade> filteredTrades = new ArrayList<Trade>();
			for (Trade trade : listener.getTrades()) {
				// on ne garde que les transactions à partir de l'ouverture
				if (!trade.getDate().before(open)) {
					filteredTrades.add(trade);
				}
			}
			return filteredTrades;
		}
		return listener.getTrades();
	}

	protected void checkStock(Stock stock) {
		String id = stock.getId("ES");
		// A blank id is treated the same as a missing one, and a symbol found through
		// CaltaRexSymbols is stored on the stock for later calls.
		if (id == null || id.trim().length() == 0) {
			id = CaltaRexSymbols.getSymbol(stock);
			if (id != null) {
				stock.setId("ES", id);
			}
		}

		// The failure is an unchecked IllegalArgumentException, not the IOException that getTrades
		// declares.
		if (id == null || id.trim().length() == 0) {
			throw new IllegalArgumentException("La valeur '" + stock.getName() + "' n'a pas d'identifiant caltaRex");
		}
	}

	/**
	 * Clearing the manager makes the next getTrades open a new connection; if disconnect throws,
	 * the field keeps its old manager.
	 */
	public void disconnect() {
		synchronized (this) {
			try {
				if (manager != null) {
					manager.disconnect();
					this.manager = null;
				}
			} catch (ResourceManagerException e) {
				e.printStackTrace();
			}
		}
	}

}
