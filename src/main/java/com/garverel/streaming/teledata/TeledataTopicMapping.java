package com.garverel.streaming.teledata;

import com.garverel.streaming.TopicMapping;

import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;

/**
 * Classe englobant les mappings des attributs MDG en provenance de Teledata
 * vers les topics internes.
 */
class TeledataTopicMapping implements TopicMapping {

	/** Mapping statique simple MDG vers les topics internes. */
	private Map<String, String> mapping = new TreeMap<>();

	TeledataTopicMapping() {
		// Cotations
		mapping.put("TOTAL_VOLUME", "CumulativeVolume");
		mapping.put("TOTAL_MONEY", "TodayMoney");
		mapping.put("PRICE", "LastPrice");
		mapping.put("VOLUME", "LastVolume");
		mapping.put("DATETIME_PRICE", "LastTime");
		mapping.put("FIRST", "OpenPrice");
		mapping.put("HIGH", "HighPrice");
		mapping.put("LOW", "LowPrice");
		mapping.put("PREVIOUS_LAST", "PreviousClosePrice");

		// Meilleures limites acheteur/vendeur
		mapping.put("ASK", "AskPrice");
		mapping.put("VOLUME_ASK", "AskVolume");
		mapping.put("TIME_ASK", "AskTime");
		mapping.put("BID", "BidPrice");
		mapping.put("VOLUME_BID", "BidVolume");
		mapping.put("TIME_BID", "BidTime");
	}

	private static final String[] ORDERBOOK_TOPICS = new String[] { "ORDERBOOK" };
	private static final String[] TRADES_TOPICS = new String[] { "TRADES" };
	private static final String[] PRICES_TOPICS = new String[] { "PRICES" };
	private static final String[] DESCRIPTOR_TOPICS = new String[] { "DESCRIPTOR" };

	/**
	 * Renvoie le flux Teledata (ORDERBOOK, TRADES, DESCRIPTOR ou PRICES)
	 * auquel correspond un topic interne.
	 */
	@Nonnull
	public String[] toExternalTopics(String topic) {
		// Anything not matched here, including unknown topics, falls back to PRICES, so every
		// topic maps to exactly one feed.
		if ("OrderBook".equals(topic)) {
			return ORDERBOOK_TOPICS;
		}		else if ("LastTick!".equals(topic)) {
			return TRADES_TOPICS;
		}
		else if ("Settlement".equals(topic) || "OpenInterest".equals(topic)) {
			return DESCRIPTOR_TOPICS;
		}
		else {
			return PRICES_TOPICS;
		}
	}

	/**
	 * Returns null for attributes not in the static map; processPrices then skips them, apart from
	 * the emulated order-book copies.
	 */
	public String toAxialTopic(String topic) {
		return mapping.get(topic);
	}

	/**
	 * Renvoie le topic interne correspondant au topic (ASK, BID, etc.) et à la ligne du carnet d'ordres.
	 */
	public String toOrderBookTopic(String topic, int rank) {
		// Rank is the order-book row; for example ASK at rank 3 becomes "A3Price". Unknown
		// attributes give null and are skipped by the callers.
		if ("ASK".equals(topic)) {
			return "A" + rank + "Price";
		} else if ("BID".equals(topic)) {
			return "B" + rank + "Price";
		} else if ("VOLUME_ASK".equals(topic)) {
			return "A" + rank + "Volume";
		} else if ("VOLUME_BID".equals(topic)) {
			return "B" + rank + "Volume";
		} else if ("NUMBER_ORDERS_ASK".equals(topic)) {
			return "A" + rank + "Orders";
		} else if ("NUMBER_ORDERS_BID".equals(topic)) {
			return "B" + rank + "Orders";
		} else {
			return null;
		}
	}
}
