package com.garverel.axialfinance.graphiques.strategy;

import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Segment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Segments d'options du référentiel des valeurs : ceux dont le référentiel contient les titres,
 * avec leur sous-jacent. Les autres chaînes d'options sont décrites par {@link OptionChainCache}.
 * La réponse est gardée par segment.
 */
class DerivativesCache {

	private static final Map<Integer, Boolean> LISTED = new ConcurrentHashMap<>();

	private DerivativesCache() {
	}

	static boolean isListedSegment(int segmentId) {
		// The lookup runs once per segment id and the answer is kept for the life of the process.
		// A segment unknown to SegmentCache is cached as false.
		return LISTED.computeIfAbsent(segmentId, id -> {
			Segment segment = SegmentCache.getInstance().getSegment(id);
			return segment != null && !StockRepository.getInstance().findStocksBySegment(segment).isEmpty();
		});
	}
}
