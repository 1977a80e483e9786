/*
 * Finds a stock's contract multiplier by asking registered resolvers in turn, and falls back to 1
 * when none answers. Resolvers sit in an insertion-ordered set, so the derivative-size lookup
 * comes first, then the option rule, then any resolver registered later. Contract sizes are loaded
 * per segment from the DAO on first use.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.persistence.DerivativeProductDao;
import com.garverel.stocksmanager.model.DerivativeProduct;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;

public class ContractMultiplier {
	private static final Collection<MultiplierResolver> resolvers = new LinkedHashSet<>();
	private static final MultiplierResolver defaultResolver;
	static {
		// The chain keeps a reference to the set itself, not a copy, so resolvers registered after
		// this line are still consulted.
		defaultResolver = new ChainedResolver(resolvers);
		register(new DerivativeSizeResolver());
		register(new OptionResolver());
	}
	public static interface MultiplierResolver {
		public double resolve(Stock stock);
	}
	public static void register(MultiplierResolver resolver) {
		resolvers.add(resolver);
	}
	private static class ChainedResolver implements MultiplierResolver {
		private final Collection<MultiplierResolver> chain;
		public ChainedResolver(Collection<MultiplierResolver> chain) {
			this.chain = chain;
		}
		@Override
		public double resolve(Stock stock) {
			// The first non-NaN answer wins. A contract size loaded for a stock therefore hides
			// the option rule for that stock.
			for (MultiplierResolver r : chain) {
				double multiplier = r.resolve(stock);
				if (!Double.isNaN(multiplier))
					return multiplier;
			}
			return Double.NaN;
		}
	}
	private static class DerivativeSizeResolver extends CachingResolver {
		public DerivativeSizeResolver() {
			super(stock -> Double.NaN);
		}
		@Override
		public double resolve(Stock stock) {
			// The loading runs once: loadSegment stores a map even for a segment with no products,
			// so the cache stays non-empty afterwards. The delegate always answers NaN, so only
			// loaded sizes are ever returned.
			if (cache.isEmpty())
				loadProducts();
			return super.resolve(stock);
		}
		protected void loadProducts() {
			loadSegment(8);
			loadSegment(187);
			loadSegment(256);
			loadSegment(257);
			loadSegment(117);
			loadSegment(118);
			loadSegment(109);
			loadSegment(193);
			loadSegment(188);
			loadSegment(155);
			loadSegment(157);
			loadSegment(192);
			loadSegment(225);
		}
		private void loadSegment(int segment) {
			Map<String, Double> map = new TreeMap<>();
			for (DerivativeProduct p : new DerivativeProductDao()
					.listDerivativeProductsBySegment(segment))
				map.put(p.getSymbol(), p.getContractSize());
			cache.put(segment, map);
		}
	}
	private static class OptionResolver implements MultiplierResolver {
		@Override
		public double resolve(Stock stock) {
			if (stock.isType(SegmentType.OPT)
					&& (stock.getSegment().getId() == 187 || stock.getSegment().getId() == 256
							|| stock.getSegment().getId() == 257))
				return endsInOne(stock) ? 100 : 10;
			return Double.NaN;
		}
		private static boolean endsInOne(Stock stock) {
			return stock.getMnemo().endsWith("1");
		}
	}
	public static class CachingResolver implements MultiplierResolver {
		protected final Map<Integer, Map<String, Double>> cache = new HashMap<>();
		private final MultiplierResolver delegate;
		public CachingResolver(MultiplierResolver delegate) {
			this.delegate = delegate;
		}
		@Override
		public double resolve(Stock stock) {
			// Values are keyed by segment id, then mnemo. Only non-NaN delegate answers are
			// stored, so a miss goes to the delegate again on every call.
			Map<String, Double> map = cache.get(stock.getSegment().getId());
			if (map != null) {
				Double r = map.get(stock.getMnemo());
				if (r != null)
					return r;
			}
			double m = delegate.resolve(stock);
			if (!Double.isNaN(m)) {
				if (map == null) {
					map = new HashMap<>();
					cache.put(stock.getSegment().getId(), map);
				}
				map.put(stock.getMnemo(), m);
			}
			return m;
		}
	}
	public static double getMultiplier(Stock stock) {
		// A null stock, segment or mnemo yields 1, and so does a stock that no resolver knows.
		if (stock == null || stock.getSegment() == null || stock.getMnemo() == null)
			return 1;
		double multiplier = defaultResolver.resolve(stock);
		return Double.isNaN(multiplier) ? 1 : multiplier;
	}
}
