/*
 * Checks that the RSS reader turns a feed file, reached through its file URI, into news items with
 * decoded titles and descriptions, links, categories, image enclosures and publication dates. Each
 * test writes the XML into a JUnit temporary folder, wraps its URI in an RssFeed and calls
 * fetchItems on a new reader. A missing or truncated feed must give an empty list, and an
 * enclosure without a type must not drop its item.
 */
package com.garverel.axialfinance.graphiques.rss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RssFeedReaderTest {

	/**
	 * The first title is escaped twice (&amp;amp;, &amp;eacute;), so after XML parsing it still
	 * holds HTML entities that the reader must decode. The description carries escaped tags that
	 * must come out as literal markup. The second item has no pubDate and only an audio enclosure.
	 */
	private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<rss version=\"2.0\"><channel><title>Marches</title><link>http://localhost/</link>"
			+ "<description>Test</description>"
			+ "<item><title>Q&amp;amp;A : le CAC 40 &amp;eacute;tale ses gains</title>"
			+ "<link>http://localhost/article/1</link><description>&lt;b&gt;Hausse&lt;/b&gt; du march\u00e9</description>"
			+ "<category>Actions</category><pubDate>Mon, 04 Mar 2024 09:30:00 GMT</pubDate>"
			+ "<enclosure url=\"http://localhost/cac.png\" length=\"10\" type=\"image/png\"/></item>"
			+ "<item><title>Sans date</title><link>http://localhost/article/2</link>"
			+ "<enclosure url=\"http://localhost/podcast.mp3\" length=\"10\" type=\"audio/mpeg\"/></item>"
			+ "</channel></rss>";

	@Test
	void readsTheNewsOfAFeedFile(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("feed.xml");
		Files.write(file, FEED.getBytes(StandardCharsets.UTF_8));
		RssFeed feed = new RssFeed(7, "Local", file.toUri().toString(), "fr");
		RssFeedReader reader = new RssFeedReader(feed);
		// Taken before the fetch, so it is a lower bound for the time given to the undated item.
		long before = System.currentTimeMillis();

		List<RssItem> items = reader.fetchItems();

		assertEquals(2, items.size());
		RssItem first = items.get(0);
		assertSame(feed, first.getFeed());
		assertEquals("Q&A : le CAC 40 \u00e9tale ses gains", first.getTitle(), "HTML entities are decoded");
		assertEquals("<b>Hausse</b> du march\u00e9", first.getDescription());
		assertEquals("http://localhost/article/1", first.getLink());
		assertEquals("Actions", first.getCategory());
		assertEquals("http://localhost/cac.png", first.getImageUrl());
		// The pubDate, read as GMT, expressed in epoch milliseconds.
		assertEquals(1709544600000L, first.getDate().getTime());
		// The last date follows the dated item, not the later reading time given to the second
		// item.
		assertEquals(first.getDate(), reader.getLastDate());

		RssItem second = items.get(1);
		assertNull(second.getImageUrl(), "only image enclosures are kept");
		assertTrue(second.getDate().getTime() >= before, "an item without date gets the reading time");
		// The strict upper bound of now plus 1 ms means the date is no later than this check.
		assertTrue(second.getDate().before(new Date(System.currentTimeMillis() + 1)));
	}

	@Test
	void anUnreadableFeedGivesNoNews(@TempDir Path dir) throws Exception {
		// Nothing is ever written at this path, so the URI points to no file.
		RssFeed missing = new RssFeed(8, "Missing", dir.resolve("none.xml").toUri().toString(), "en");
		assertTrue(new RssFeedReader(missing).fetchItems().isEmpty());

		Path broken = dir.resolve("broken.xml");
		// The unclosed elements make the document unparsable.
		Files.write(broken, "<rss><channel>".getBytes(StandardCharsets.UTF_8));
		assertTrue(new RssFeedReader(new RssFeed(9, "Broken", broken.toUri().toString(), "en")).fetchItems().isEmpty());
	}

	@Test
	void anEnclosureWithoutTypeKeepsTheNewsOfTheFeed(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("feed.xml");
		// Removing the audio enclosure's type attribute makes the reader handle a missing type;
		// the item must still be returned, and its image must stay null.
		Files.write(file, FEED.replace(" type=\"audio/mpeg\"", "").getBytes(StandardCharsets.UTF_8));

		List<RssItem> items = new RssFeedReader(new RssFeed(10, "Local", file.toUri().toString(), "fr")).fetchItems();

		assertEquals(2, items.size());
		assertEquals("Sans date", items.get(1).getTitle());
		assertNull(items.get(1).getImageUrl());
	}
}
