/*
 * Chooses the trade provider for a stock. getProvider walks the stock's cached subscriptions in
 * order, skips invalid ones, and returns the first provider that createProvider can build, or
 * null. createProvider picks by the subscription type's prefix. IDT subscriptions with a username
 * share one caltaRex provider per username in a static map. MDG reuses the registered Teledata
 * session when it is open. VOLAT and AMQP get a new provider carrying the stored licence code.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.graphiques.streaming.SessionManagerRegistry;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.quotes.provider.TradeProvider;
import com.garverel.quotes.provider.caltarex.CaltaRexTradeProvider;
import com.garverel.quotes.provider.garverel.GarveRelTradeProvider;
import com.garverel.quotes.provider.teledata.MDGTradeProvider;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.teledata.TeledataSessionManager;
import com.garverel.webaxial.model.Abonnement;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Téléchargeur de transactions (clé de configuration histo.trade) : le fournisseur est celui du
 * premier abonnement valide de la valeur qui donne accès aux transactions, comme pour les cours
 * ({@link SubscriptionQuoteDownloader}).
 */
public class TradeDownloader extends AbstractTradeDownloader {

	/**
	 * Fournisseurs caltaRex partagés, un par identifiant : chacun garde sa connexion ouverte.
	 */
	private static final Map<String, TradeProvider> providerCache = new HashMap<>();

	@Override
	public TradeProvider getProvider(Stock stock) {
		// The order of the subscriptions decides which provider wins when several could serve the
		// stock.
		for (Abonnement abonnement : new SubscriptionDao().findCachedForStock(stock)) {
			if (!abonnement.isValide())
				continue;
			TradeProvider provider = createProvider(abonnement);
			// A null comes back for an unknown type, an IDT subscription without a username, or a
			// closed MDG session, so the loop moves on to the next subscription.
			if (provider != null)
				return provider;
		}
		return null;
	}

	private TradeProvider createProvider(Abonnement abonnement) {
		final String type = abonnement.getType();
		// An IDT type with an empty username matches none of the later prefixes and ends at return
		// null.
		if (type.startsWith("IDT") && StringUtils.isNotEmpty(abonnement.getUsername())) {
			// The map is a static HashMap shared by every instance, so access to it is
			// synchronized.
			synchronized (providerCache) {
				// The key is only the username. A later subscription with the same username but a
				// different password gets the provider built with the first password.
				return providerCache.computeIfAbsent(abonnement.getUsername(), user -> new CaltaRexTradeProvider(user, abonnement.getPassword()));
			}
		}
		if (type.startsWith("MDG")) {
			TeledataSessionManager sessionManager = (TeledataSessionManager)SessionManagerRegistry.getInstance().get("MDG");
			// This fails when no "MDG" manager is registered or its session is not open; a warning
			// is logged and null is returned.
			if (sessionManager != null && sessionManager.isOpen())
				return new MDGTradeProvider(sessionManager.getSession());
			logger.warning("La session MDG n'est pas ouverte");
			return null;
		}
		if (type.startsWith("VOLAT") || type.startsWith("AMQP")) {
			GarveRelTradeProvider provider = new GarveRelTradeProvider();
			provider.setLicence(LicenseStore.getInstance().readLicense().getCode());
			return provider;
		}
		return null;
	}
}
