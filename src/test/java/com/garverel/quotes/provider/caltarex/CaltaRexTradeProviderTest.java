/*
 * Checks that CaltaRexTradeProvider sends its tick history requests one at a time when two threads
 * download trades through the same provider. A local CaltaRexServer serves the feed. The API's
 * resource manager factory is replaced by one whose tick history manager flags any request that
 * arrives while another still holds the busy flag. Both downloads run on the common pool and are
 * awaited before the flag is checked. Whatever the outcome, the provider is disconnected and the
 * factory reset.
 */
package com.garverel.quotes.provider.caltarex;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.caltarex.jstandard.beans.tick.HistoricalTickRequest;
import com.caltarex.jstandard.event.HistoricalTickListener;
import com.caltarex.jstandard.managers.TickHistoryManager;
import com.caltarex.jstandard.managers.dbc.WebSocketResourceManagerFactory;
import com.caltarex.jstandard.managers.dbc.WebSocketTickHistoryManager;
import com.garverel.caltarex.CaltaRexAPI;
import com.garverel.stocksmanager.model.Stock;

import java.nio.file.Path;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standins.CaltaRexServer;

/**
 * The trades of a day come from the caltaRex tick history over one connection per account, which
 * takes one request at a time. The feed server is a stand-in on this machine.
 */
class CaltaRexTradeProviderTest {

	@Test
	void twoDownloadsOnOneConnectionRunOneAfterTheOther(@TempDir Path folder) throws Exception {
		// A request holds busy during its wait; overlapped records whether any request found busy
		// already held.
		AtomicBoolean busy = new AtomicBoolean(), overlapped = new AtomicBoolean();
		CaltaRexTradeProvider provider = new CaltaRexTradeProvider("user", "secret");
		try (CaltaRexServer server = new CaltaRexServer(folder)) {
			CaltaRexAPI.setResourceManagerFactory(new WebSocketResourceManagerFactory(server.getUrl()) {
				@Override
				public TickHistoryManager createTickHistoryManager() {
					return new WebSocketTickHistoryManager(server.getUrl()) {
						@Override
						public void request(String symbol, HistoricalTickListener listener, HistoricalTickRequest request) {
							// a request sent while another one is on its way overlaps it
							overlapped.compareAndSet(false, !busy.compareAndSet(false, true));
							try {
								// The 500 ms pause holds busy long enough for a second request
								// sent at the same moment to find it taken; overlapped only moves
								// away from false, so once true it stays true.
								Thread.sleep(500);
							} catch (InterruptedException e) {
								// The interrupt status is restored so that the caller can still
								// see it.
								Thread.currentThread().interrupt();
							}
							busy.set(false);
							super.request(symbol, listener, request);
						}
					};
				}
			});
			provider.setPreOpen(true);
			Stock stock = new Stock();
			stock.setName("Valeur AAA");
			stock.setId("ES", "AAA");
			CompletableFuture<?> first = CompletableFuture.runAsync(() -> download(provider, stock));
			CompletableFuture<?> second = CompletableFuture.runAsync(() -> download(provider, stock));
			// get rethrows a failed download wrapped in an exception, so an error fails the test
			// instead of passing unseen.
			first.get();
			second.get();
			assertFalse(overlapped.get());
		} finally {
			provider.disconnect();
			// The factory is static API state; resetting it keeps this one out of later tests.
			CaltaRexAPI.setResourceManagerFactory(null);
		}
	}

	/**
	 * Wraps the checked exceptions of getTrades so that the call fits in a Runnable.
	 */
	private static void download(CaltaRexTradeProvider provider, Stock stock) {
		try {
			provider.getTrades(stock, new Date());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
