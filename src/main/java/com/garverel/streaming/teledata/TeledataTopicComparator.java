/*
 * Orders attribute names so that DATETIME_PRICE, TIME_ASK and TIME_BID come before all others,
 * with ties broken alphabetically; processPrices sorts each message's attributes with it.
 */
package com.garverel.streaming.teledata;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Comparateur des attributs Teledata pour prioriser le traitement des attributs dont dépend un autre.
 */
class TeledataTopicComparator implements Comparator<String> {

	private static final Set<String> PRIORITIZED_TOPICS = new HashSet<String>(
			Arrays.asList("DATETIME_PRICE", "TIME_ASK", "TIME_BID"));

	public static final Comparator<String> INSTANCE = new TeledataTopicComparator();

	@Override
	public int compare(String topic1, String topic2) {
		boolean priority1 = PRIORITIZED_TOPICS.contains(topic1);
		boolean priority2 = PRIORITIZED_TOPICS.contains(topic2);
		if (priority1 == priority2) {
			return topic1.compareTo(topic2);
		}
		// When exactly one name is prioritized, it sorts first: TIME_BID against ASK gives 0 - 1 =
		// -1.
		return (priority1 ? 0 : 1) - (priority2 ? 0 : 1);
	}
}
