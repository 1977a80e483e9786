/*
 * Writes a local HTML page into a temporary data folder, saves its file URI under browser.url.42
 * and builds a BrowserFrame for a window state with id 42. The test waits on a latch counted down
 * by the frame.title listener, then checks that the title ends with the page's title and that the
 * frame reports that same state.
 */
package com.garverel.axialfinance.graphiques.browser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The browser frame of a workspace opens the last address saved for its window, tells its
 * listeners when the page is loaded and shows the page title in its own title.
 */
class BrowserFrameJobTest {

	@TempDir
	Path dataFolder;

	@Test
	void opensTheSavedAddressOfItsWindowAndTakesThePageTitle() throws Exception {
		ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
		Path page = dataFolder.resolve("page.html");
		Files.write(page, "<html><head><title>Cours du jour</title></head><body>CAC 40</body></html>"
				.getBytes(StandardCharsets.UTF_8));
		BrowserWindowState state = new BrowserWindowState();
		state.setId(42);
		// The key ends with the state's id, 42, as set above.
		PreferencesStore.getInstance().getDataConfiguration().setProperty("browser.url.42", page.toUri().toString());

		BrowserFrame frame = new BrowserFrame(null, state);
		CountDownLatch loaded = new CountDownLatch(1);
		frame.addPropertyListener("frame.title", e -> loaded.countDown());

		assertTrue(loaded.await(30, TimeUnit.SECONDS), "the page is loaded");
		// The latch only proves a title event arrived, so the title is then polled every 50 ms for
		// up to 10 s until it ends with the page title.
		long end = System.currentTimeMillis() + 10_000;
		while (!frame.getTitle().endsWith(" - Cours du jour") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(frame.getTitle().endsWith(" - Cours du jour"), frame.getTitle());
		assertEquals(state, frame.getFrameType());
	}
}
