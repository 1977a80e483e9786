package com.garverel.streaming;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Translates the application's internal topics into the names used by a feed, and the reverse
 * through an axial name.
 */
public interface TopicMapping {
	
	/**
	 * Return the external topics names associated to the topic
	 * @param topic the topic local name
	 * @return could be list of associate topic
	 */
	@Nonnull
	String[] toExternalTopics(String topic);
	
	/**
	 * Return the axial name of the topic
	 * @param topic perhaps the local or the external topic (use indifferently)
	 * @return the axial reference to identify the same topic chosen between external or local topic name
	 */
	@Nullable
	String toAxialTopic(String topic);
	
}
