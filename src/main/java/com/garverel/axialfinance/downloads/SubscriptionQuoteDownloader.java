/*
 * Supplies end-of-day and intraday quotes by taking, for each segment or stock, the subscriptions
 * returned by SubscriptionDao in order and turning the first one that passes checkAbonnement and
 * yields a provider into a QuoteProvider through createProvider. The prefix of the subscription
 * type selects the source. Any source that is not a MarketQuoteProvider is wrapped behind a
 * selector that sends some stocks, and intraday requests, to other providers. Stocks in the
 * certificate range bypass subscriptions and go to a composite provider loaded by reflection,
 * which receives this object as its QuoteProvider. Each subscription check reports to the optional
 * DownloadListener, and one provider kind is kept in a static cache shared by all instances.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.graphiques.streaming.SessionManagerRegistry;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.quotes.QuoteType;
import com.garverel.quotes.filter.CombinedQuoteFilter;
import com.garverel.quotes.iterator.ChainedQuoteIterator;
import com.garverel.quotes.iterator.QuoteIterator;
import com.garverel.quotes.iterator.QuoteIteratorUtils;
import com.garverel.quotes.provider.BatchQuoteProvider;
import com.garverel.quotes.provider.CompositeBatchQuoteProvider;
import com.garverel.quotes.provider.CompositeQuoteProvider;
import com.garverel.quotes.provider.ConcurrentQuoteProvider;
import com.garverel.quotes.provider.EmptyQuoteProvider;
import com.garverel.quotes.provider.FilterQuoteProvider;
import com.garverel.quotes.provider.ForkedQuoteProvider;
import com.garverel.quotes.provider.GenericBatchQuoteProvider;
import com.garverel.quotes.provider.MarketQuoteProvider;
import com.garverel.quotes.provider.QuoteProvider;
import com.garverel.quotes.provider.QuoteProviderSelector;
import com.garverel.quotes.provider.StockResolver;
import com.garverel.quotes.provider.abcbourse.ABCBourseQuoteProvider;
import com.garverel.quotes.provider.garverel.GarveRelQuoteProvider;
import com.garverel.quotes.provider.garverel.TickFileStreamQuoteProvider;
import com.garverel.quotes.provider.caltarex.CaltaRexQuoteProvider;
import com.garverel.quotes.provider.teledata.MDGQuoteProvider;
import com.garverel.session.SimpleAccountProvider;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.teledata.TeledataQuality;
import com.garverel.streaming.teledata.TeledataSessionManager;
import com.garverel.webaxial.model.Abonnement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class SubscriptionQuoteDownloader implements BatchQuoteProvider, MarketQuoteProvider {

	/**
	 * Listener notifié de l'état des abonnements utilisés.
	 */
	private DownloadListener listener;

	private Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Cache des quote providers partagés entre les abonnements.
	 */
	private static final Map<String, QuoteProvider> providerCache = new HashMap<>();

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void setResolver(StockResolver resolver) {
	}

	/**
	 * Returns true only for a non-null, valid subscription. A null one is reported as pending, an
	 * invalid one as expired and a valid one as connected, each against the segment or stock
	 * passed as container. On false, callers move on to their next subscription.
	 */
	private boolean checkAbonnement(Abonnement abonnement, Object container) {
		if (abonnement == null) {
			if (listener != null)
				listener.addPendingSubscription(container, abonnement);
			return false;
		}

		if (!abonnement.isValide()) {
			if (listener != null)
				listener.addExpiredSubscription(container, abonnement);
			return false;
		}

		if (listener != null)
			listener.addConnectedSubscription(container, abonnement);
		return true;
	}
	
	
	/**
	 * Retourne les cours de cloture d'un segment entier. Si plusieurs
	 * abonnements sont détenus pour le segment donné, le premier valide dans
	 * l'ordre retourné par la base de données est utilisé.
	 * 
	 * @param segment
	 *            le segment à télécharger.
	 * @param start
	 *            la date de début
	 * @param end
	 *            la date de fin
	 * @return la série des cours.
	 */
	   @Override
	   public QuoteIterator getEndOfDayQuotes(Segment segment, Date start, Date end) throws IOException {
	        // Subscriptions are tried in DAO order; the first valid one that yields a provider
	        // answers for the whole segment, and the rest are not consulted.
	        for (final Abonnement ab : new SubscriptionDao().findForSegment(segment)) {
	            if (!checkAbonnement(ab, segment))
	                continue;
	            final QuoteProvider backPressure = createProvider(ab, QuoteType.EOD);
	            if (backPressure != null) {
	                // A market provider fetches the whole segment in one call. Otherwise the
	                // segment's stocks are listed from the repository and fetched as a batch, with
	                // GenericBatchQuoteProvider adapting a provider that is not a batch provider.
	                if (backPressure instanceof MarketQuoteProvider) {
	                    logger.info("Téléchargement des cours du segment " + segment.getNom() + " (" + segment.getExchange().getNom() + ") via " + ab.getType()
	                            + " de " + start + " à " + end);
	                    return ((MarketQuoteProvider)backPressure).getEndOfDayQuotes(segment, start, end);
	                } else {
	                    final List<Stock> stocks = StockRepository.getInstance().findStocksBySegment(segment);
	                    logger.info("Téléchargement des cours du segment " + segment.getNom() + " (" + segment.getExchange().getNom() + ") via " + ab.getType()
	                            + " de " + start + " à " + end + " (" + stocks.size() + " instruments)");
	                    if (backPressure instanceof BatchQuoteProvider)
	                        return ((BatchQuoteProvider)backPressure).getEndOfDayQuotes(stocks, start, end);
	                    return new GenericBatchQuoteProvider(backPressure).getEndOfDayQuotes(stocks, start, end);
	                }
	            }
	            logger.info("Pas de quote provider EOD pour cet abonnement : " + ab.getType());
	        }
	        // No subscription, or none that is valid and yields a provider, gives an empty
	        // iterator instead of an exception.
	        return QuoteIteratorUtils.EMPTY_ITERATOR;
	    }

	public QuoteIterator getEndOfDayQuotes(Exchange exchange, Date start, Date end) throws IOException {
		throw new UnsupportedOperationException("non implémenté");
	}

	/*
	 * Interface BatchQuoteProvider
	 */

	@Override
	public QuoteIterator getEndOfDayQuotes(Collection<Stock> stocks, Date start, Date end) throws IOException {
		// Stocks are grouped so that each group is served by its own segment's subscriptions; the
		// per-segment iterators are chained in ascending segment id, and a segment with no usable
		// subscription adds nothing.
		final Map<Segment, Collection<Stock>> stocksBySegment = groupBySegment(stocks);
		final List<QuoteIterator> iterators = new ArrayList<>();
		for (Segment segment : stocksBySegment.keySet()) {
			final Collection<Stock> segmentStocks = stocksBySegment.get(segment);
			for (final Abonnement abonnement : new SubscriptionDao().findForSegment(segment)) {
				if (!checkAbonnement(abonnement, segment))
					continue;
				final QuoteProvider provider = createProvider(abonnement, QuoteType.EOD);
				if (provider != null) {
					logger.info("Téléchargement des cours de " + segmentStocks.size() + " valeurs du segment '" + segment.getExchange().getNom() + "/" + segment.getNom()
							+ "' via " + abonnement.getType());
					iterators.add(new GenericBatchQuoteProvider(provider).getEndOfDayQuotes(segmentStocks, start, end));
					// Stops at the first subscription that yields a provider, so each segment is
					// downloaded once.
					break;
				}
				logger.info("Pas de quote provider EOD pour cet abonnement : " + abonnement.getType());
			}
		}
		return new ChainedQuoteIterator(iterators);
	}

	/*
	 * Interface QuoteProvider
	 */

	@Override
	public QuoteIterator getEndOfDayQuotes(Stock stock, Date start, Date end) throws IOException {
		// Stocks whose id falls in the certificate range skip subscriptions entirely and are
		// handled by the composite provider below.
		if (!StockClassifier.isCertificateRange(stock.getId())) {
			for (final Abonnement ab : new SubscriptionDao().findForStock(stock)) {
				if (!checkAbonnement(ab, stock))
					continue;

				final long t0 = System.currentTimeMillis();
				QuoteProvider provider = createProvider(ab, QuoteType.EOD);
				if (provider != null) {
					logger.info("Téléchargement des cours EOD de '" + stock.getName() + "' via " + ab.getType());
					final QuoteIterator qi = provider.getEndOfDayQuotes(stock, start, end);
					logger.info("Fin du téléchargement des cours EOD de : " + stock.getName() + " en " + (System.currentTimeMillis() - t0) + " msec");
					return qi;
				}
				logger.info("Pas de quote provider EOD pour cet abonnement : " + ab.getType());
			}

			return QuoteIteratorUtils.EMPTY_ITERATOR;
		}

		// Instrument composite
		logger.info("Téléchargement des cours EOD de l'instrument composite '" + stock.getName() + "'");
		final QuoteProvider provider = createCompositeProvider();
		return provider.getEndOfDayQuotes(stock, start, end);
	}

	/**
	 * Construit un QuoteProvider pour un abonnement donné.
	 * 
	 * @param abonnement
	 *            l'abonnement recherché
	 * @return le QuoteProvider adhoc, ou <code>null</code> si aucun provider ne
	 *         correspond au aubonnement.
	 */
	private QuoteProvider createProvider(Abonnement abonnement, QuoteType qtype) {
		QuoteProvider provider = null;
		final String subscriptionType = abonnement.getType();
		// Types are matched by prefix in this order; a type that matches no branch, or an "IDT"
		// subscription with an empty username, leaves provider null, and the caller then logs this
		// and tries its next subscription.
		if (subscriptionType.startsWith("ABC")) {
			provider = new ABCBourseQuoteProvider(abonnement.getUsername());
			((ABCBourseQuoteProvider)provider).setResolver(new StockResolver() {
				// Each resolver caches its lookups. An ISIN is searched with findStockByIsin using
				// first argument 1, then 2, 3 and 4, stopping at the first match, which is cached.
				// A key found by none of the four goes into unresolved and is never searched again
				// by this resolver.
				private Map<String, Stock> cache = new TreeMap<>();
				private Set<String> unresolved = new HashSet<>();

				@Override
				public Stock resolve(String key) {
					Stock stock = cache.get(key);
					if (stock == null && !unresolved.contains(key)) {
						stock = StockRepository.getInstance().findStockByIsin(1, key);
						if (stock != null) {
							cache.put(key, stock);
						} else {
							stock = StockRepository.getInstance().findStockByIsin(2, key);
							if (stock != null) {
								cache.put(key, stock);
							} else {
								stock = StockRepository.getInstance().findStockByIsin(3, key);
								if (stock != null) {
									cache.put(key, stock);
								} else {
									stock = StockRepository.getInstance().findStockByIsin(4, key);
									if (stock != null) {
										cache.put(key, stock);
									} else {
										unresolved.add(key);
									}
								}
							}
						}
					}
					return stock;
				}
			});
		} else if (subscriptionType.startsWith("IDT") && StringUtils.isNotEmpty(abonnement.getUsername())) {
			// When the websocket system property equals "true", a new batch provider is built on
			// every call; otherwise the cached shared provider is used.
			if ("true".equals(System.getProperty("caltarex.websocket"))) {
				provider = new CaltaRexBatchQuoteProvider(abonnement.getUsername(), abonnement.getPassword());
			} else {
				// Guards the shared cache so concurrent calls create at most one caltaRex provider.
				synchronized (providerCache) {
					provider = providerCache.get("CALTAREX");
					if (provider == null) {
						final CaltaRexQuoteProvider caltarexProvider = new CaltaRexQuoteProvider(abonnement.getUsername(), abonnement.getPassword());
						caltarexProvider.setHost(new String[] { "cm*.caltarex.com" });
						provider = caltarexProvider;
						providerCache.put("CALTAREX", provider);
					}
				}
			}
		} else if (subscriptionType.startsWith("MDG")) {
			// The session manager comes from a shared registry. Its account provider is replaced
			// with this subscription's credentials before any open attempt, and a failed open is
			// only logged, leaving provider null.
			TeledataSessionManager sessionManager = (TeledataSessionManager)SessionManagerRegistry.getInstance().get("MDG");
			if (sessionManager == null) {
				logger.warning("La session MDG n'est pas configurée");
			} else {
				sessionManager.setAccountProvider(new SimpleAccountProvider(abonnement.getUsername(), abonnement.getPassword()));
				if (!sessionManager.isOpen()) {
					try {
						sessionManager.open();
					} catch (IOException e) {
						logger.log(Level.WARNING, "Impossible d'ouvrir la session MDG", e);
					}
				}
				if (sessionManager.isOpen()) {
					MDGQuoteProvider mp = new MDGQuoteProvider(sessionManager.getSession());
					// A type containing "_DIFF" forces delayed quality for every stock served by
					// this provider.
					if (subscriptionType.contains("_DIFF")) {
						mp.setQualitySelector(stock -> TeledataQuality.DELAYED); // On force les cours à être différé sur ce compte
					}
					provider = mp;
				}
			}
		} else if (subscriptionType.startsWith("VOLAT")) {
			final GarveRelQuoteProvider aProvider = new GarveRelQuoteProvider();
			aProvider.setEndpoint("http://quotes.example/volatility/quotes");
			aProvider.setLicence(LicenseStore.getInstance().readLicense().getCode());
			provider = aProvider;
		} else if (subscriptionType.startsWith("AMQP_RT_INDICES")) {
			final GarveRelQuoteProvider aProvider = new GarveRelQuoteProvider();
			aProvider.setEndpoint("http://quotes.example/indices/livequotes");
			aProvider.setLicence(new LicenseStore().readLicense().getCode());

			final TickFileStreamQuoteProvider tProvider = new TickFileStreamQuoteProvider();
			tProvider.setEndpoint("http://quotes.example/indices/quotes");

			provider = new ForkedQuoteProvider(aProvider, tProvider);
			((ForkedQuoteProvider)provider).setVerbose(true);
		}

		// Market providers are returned unwrapped; every other provider is placed behind a
		// selector that picks a provider per request type and stock.
		if (provider != null && !(provider instanceof MarketQuoteProvider)) {
			// Choix du provider selon l'instrument et le type de cours demandé
			final QuoteProvider backLinkProvider = provider;
			final QuoteProviderSelector selector = new QuoteProviderSelector() {
				// Each selector owns a tick-file provider and a rolling provider over the base
				// provider, both set up in the instance initializer when the selector is created.
				TickFileStreamQuoteProvider tffProvider = new TickFileStreamQuoteProvider();
				QuoteProvider rollingProvider;
				{
					tffProvider.setLicence(new LicenseStore().readLicense().getCode());
					rollingProvider = new RollingQuoteProvider(backLinkProvider);
				}

				public QuoteProvider getProvider(QuoteType requestType, Stock stock) {
					// Checks run in order. Stock 15328 asking for EOD goes to the tick-file
					// provider, and ids 2000 to 2009 go to the rolling provider for any request
					// type. Other intraday requests go through filters, and everything else goes
					// straight to the base provider.
					if (stock != null && stock.getId() == 15328 && requestType == QuoteType.EOD) {
						return tffProvider;
					}
					if (stock != null && stock.getId() >= 2000 && stock.getId() < 2010) {
						return rollingProvider;
					}
					if (requestType == QuoteType.INTRADAY) {
						// Intraday quotes from the base provider pass through the date-shift,
						// weekday and validity filters. For stocks on exchange id 1 of type ACT or
						// IND, except id 4000, the filtered source is forked with a second
						// tick-file provider, and both sides are logged under their own labels.
						final CombinedQuoteFilter filter = new CombinedQuoteFilter(new ExchangeDateShiftFilter(), new WeekdayQuoteFilter(), new QuoteValidityFilter());
						QuoteProvider intradayProvider = new LoggingQuoteProvider(new FilterQuoteProvider(backLinkProvider, filter), "fournisseur");
						if (stock.getExchange().getId() == 1 && stock.isType(SegmentType.ACT, SegmentType.IND) && stock.getId() != 4000) {
							final ForkedQuoteProvider forkedProvider = new ForkedQuoteProvider(intradayProvider, new LoggingQuoteProvider(new TickFileIsinQuoteProvider(), "serveur interne"));
							forkedProvider.setVerbose(true);
							intradayProvider = forkedProvider;
						}
						return intradayProvider;
					}
					return backLinkProvider;
				}
			};

			// The wrapper depends on the base provider. A batch provider becomes a composite batch
			// provider, a concurrent one keeps its concurrency level through an override, and any
			// other becomes a plain composite provider.
			if (provider instanceof BatchQuoteProvider)
				provider = new CompositeBatchQuoteProvider(selector);
			else if (provider instanceof ConcurrentQuoteProvider) {
				final QuoteProvider concurrentBackLinkProvider = provider;
				provider = new CompositeQuoteProvider(selector) {
					public int getConcurrencyLevel() {
						return ((ConcurrentQuoteProvider)concurrentBackLinkProvider).getConcurrencyLevel();
					}
				};
			} else
				provider = new CompositeQuoteProvider(selector);
		}
		return provider;
	}

	@Override
	public QuoteIterator getIntradayQuotes(Stock stock, Date start, Date end) throws IOException {
		if (!StockClassifier.isCertificateRange(stock.getId())) {
			// Intraday requests use the DAO's cached lookup instead of findForStock, but otherwise
			// follow the same first-usable-subscription rule as the EOD path.
			for (final Abonnement ab : new SubscriptionDao().findCachedForStock(stock)) {
				if (!checkAbonnement(ab, stock))
					continue;
				QuoteProvider provider = createProvider(ab, QuoteType.INTRADAY);
				if (provider != null) {
					return provider.getIntradayQuotes(stock, start, end);
				}
				logger.info("Pas de quote provider intraday pour cet abonnement : " + ab.getType());
			}
			return QuoteIteratorUtils.EMPTY_ITERATOR;
		}

		// Instrument composite
		logger.info("Téléchargement des cours intraday de l'instrument composite '" + stock.getName() + "'");
		final QuoteProvider provider = createCompositeProvider();
		return provider.getIntradayQuotes(stock, start, end);
	}

	/*
	 * Méthodes utilitaires.
	 */

	private Map<Segment, Collection<Stock>> groupBySegment(Collection<Stock> stocks) {
		// Segments are compared by id, so two Segment objects with the same id share one group,
		// and the HashSet drops duplicate stocks within a group.
		final Map<Segment, Collection<Stock>> stocksBySegment = new TreeMap<>(Comparator.comparingInt(Segment::getId));

		for (Stock stock : stocks) {
			stocksBySegment.computeIfAbsent(stock.getSegment(), segment -> new HashSet<>()).add(stock);
		}

		return stocksBySegment;
	}

	/**
	 * Instancie par réflexion le quote provider des instruments composites.
	 */
	private QuoteProvider createCompositeProvider() {
		try {
			// The class is loaded by name and built through its QuoteProvider constructor with
			// this downloader as the argument. Any exception is logged and an empty provider is
			// returned, so callers still get a provider.
			return (QuoteProvider)(Class.forName("com.garverel.axialfinance.graphiques.composite.CompositeQuoteProvider2").getDeclaredConstructor(QuoteProvider.class).newInstance(this));
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible d'instantier le QuoteProvider pour les instruments composites", e);
			return new EmptyQuoteProvider();
		}
	}
}
