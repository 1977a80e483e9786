/*
 * Opens an HsqlDatabase with the data path set to a JUnit temporary folder, then checks two paths
 * of the news code. The first test writes an RSS 2.0 file with two items, stores a feed for it
 * through RssFeedDao, and selects it in a NewsModel. It then waits for a NewsFrame's table to list
 * both items, newest first. The second test hands ScreenRegistry two batches from one reader and
 * checks that a repeated item is kept once, with items ordered newest first.
 */
package com.garverel.axialfinance.graphiques.rss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.RssFeedDao;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The news window: its feeds come from the database (RssFeedDao), the download service reads
 * them, and the window lists their news, newest first.
 */
class NewsJobTest {

	@TempDir
	static Path dataFolder;

	private static HsqlDatabase database;

	@BeforeAll
	static void openTheDatabase() {
		ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
		ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
		database = new HsqlDatabase("hello");
		assertTrue(database.open());
	}

	private static JTable findTable(Component component) {
		if (component instanceof JTable) {
			return (JTable) component;
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				JTable table = findTable(child);
				if (table != null) {
					return table;
				}
			}
		}
		return null;
	}

	/**
	 * Each item's link ends with its title's length, 19 for the first title and 17 for the second,
	 * so the two links differ.
	 */
	private static String item(String title, String date) {
		return "<item><title>" + title + "</title><link>http://localhost/" + title.length() + "</link>"
				+ "<pubDate>" + date + "</pubDate></item>";
	}

	@Test
	void theNewsWindowListsTheNewsOfItsFeeds() throws Exception {
		Path file = dataFolder.resolve("marches.xml");
		Files.write(file, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel>"
				+ "<title>Marches</title><link>http://localhost/</link><description>Test</description>"
				+ item("Ouverture en hausse", "Mon, 04 Mar 2024 09:05:00 GMT")
				+ item("Cloture en baisse", "Mon, 04 Mar 2024 17:40:00 GMT")
				+ "</channel></rss>").getBytes(StandardCharsets.UTF_8));
		RssFeed feed = new RssFeed(0, "Marches", file.toUri().toString(), "fr", true);
		new RssFeedDao().addFeed(feed);
		NewsModel model = new NewsModel();
		model.saveSelectedFeedIds(Collections.singleton(feed.getId()));

		NewsFrame frame = new NewsFrame(null, model);
		JTable table = findTable(frame.getContentComponent());

		// Polls for up to 20 seconds. The empty invokeAndWait returns only after the event
		// dispatch thread has run the events queued before it, so model changes posted there are
		// applied before the count is read.
		long end = System.currentTimeMillis() + 20_000;
		while (table.getModel().getRowCount() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });
		}
		assertEquals(2, table.getModel().getRowCount());
		// The 17:40 item comes first because it is later than the 09:05 one; column 2 holds the
		// title and column 1 the feed name.
		assertEquals("Cloture en baisse", table.getModel().getValueAt(0, 2));
		assertEquals("Marches", table.getModel().getValueAt(1, 1));
		ScreenRegistry.getInstance().removeListener(frame);
	}

	private static RssItem news(RssFeed feed, String title, long time) {
		RssItem item = new RssItem(feed);
		item.setTitle(title);
		item.setDate(new Date(time));
		return item;
	}

	@Test
	void aFeedReadAgainAddsOnlyTheNewsNotSeenYet() {
		RssFeed feed = new RssFeed(9001, "Again", "file:///none", "fr");
		RssFeedReader reader = new RssFeedReader(feed);
		ScreenRegistry registry = ScreenRegistry.getInstance();
		// The first batch stores A at 1000 and B at 3000, and the second repeats B and adds C at
		// 2000. The expected list is therefore B, C, A by time, with B only once.
		registry.storeItems(reader, new ArrayList<>(Arrays.asList(
				news(feed, "A", 1000), news(feed, "B", 3000))));
		registry.storeItems(reader, Arrays.asList(news(feed, "B", 3000), news(feed, "C", 2000)));

		List<String> titles = new ArrayList<>();
		for (RssItem item : registry.getAllItems()) {
			// The registry is shared, so items are kept by feed identity, which leaves out the
			// items of any other feed.
			if (item.getFeed() == feed) {
				titles.add(item.getTitle());
			}
		}
		assertEquals(Arrays.asList("B", "C", "A"), titles, "once each, newest first");
	}
}
