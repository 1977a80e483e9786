/*
 * Exercises the time cursor. apply() turns the view, preview and data intervals into the
 * selection, visible and total intervals. Mouse drags shift the selection and fire a "selection"
 * property change. TimeInterval converts Dates to microseconds and refuses a reversed pair.
 */
package com.garverel.axialfinance.graphiques.timecursor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TimeCursorComponentTest {

	private static TimeInterval interval(long begin, long end) {
		return new TimeInterval(begin, end);
	}

	/**
	 * Sends a button-1 event at (x, 10) with a click count of 1, using invokeAndWait so the
	 * component's listeners finish before the caller asserts.
	 */
	private static void mouse(TimeCursorComponent cursor, int id, int x) throws Exception {
		SwingUtilities.invokeAndWait(() -> cursor.dispatchEvent(
				new MouseEvent(cursor, id, System.currentTimeMillis(), 0, x, 10, 1, false, MouseEvent.BUTTON1)));
	}

	@Test
	void applyMakesTheChartWindowTheSelectionInsideThePreview() {
		TimeCursorComponent cursor = new TimeCursorComponent();
		cursor.setViewInterval(interval(300, 500));
		cursor.setPreviewInterval(interval(100, 600));
		cursor.setDataInterval(interval(0, 1000));
		cursor.setStep(1);
		// After apply, the selection takes the view interval (300 to 500), the visible interval
		// takes the preview (100 to 600), and the total interval takes the data.
		cursor.apply();

		assertEquals(300, cursor.getSelection().getBegin());
		assertEquals(500, cursor.getSelection().getEnd());
		assertEquals(100, cursor.getCurrentInterval().getBegin());
		assertEquals(600, cursor.getViewInterval().getEnd());
		assertEquals(0, cursor.getTotalInterval().getBegin());
		assertEquals(1000, cursor.getTotalInterval().getEnd());
		// A step of 1 ms gives a minimum duration of 1 × 1000 = 1000 µs.
		assertEquals(1000, cursor.getMinimumDuration(), "one step of 1 ms, in microseconds");

		// A preview narrower than the window is widened so that the selection stays visible.
		cursor.setViewInterval(interval(50, 700));
		cursor.setPreviewInterval(interval(100, 600));
		cursor.apply();
		assertEquals(50, cursor.getViewInterval().getBegin());
		assertEquals(700, cursor.getViewInterval().getEnd());
	}

	@Test
	void draggingTheSelectionShiftsItAndStopsAtTheEndOfTheData() throws Exception {
		TimeCursorComponent cursor = new TimeCursorComponent();
		// A width of 1000 px over a preview of 1,000,000 µs makes one pixel worth 1000 µs.
		cursor.setSize(1000, 20);
		cursor.setViewInterval(interval(200_000, 400_000));
		cursor.setPreviewInterval(interval(0, 1_000_000));
		cursor.setDataInterval(interval(0, 1_000_000));
		cursor.setStep(1);
		cursor.apply();
		List<Object> events = new ArrayList<>();
		cursor.addPropertyChangeListener("selection", e -> events.add(e.getNewValue()));

		mouse(cursor, MouseEvent.MOUSE_MOVED, 300);
		mouse(cursor, MouseEvent.MOUSE_PRESSED, 300);
		// A 50 px drag shifts the selection by 50 × 1000 = 50,000 µs, so 200,000–400,000 becomes
		// 250,000–450,000.
		mouse(cursor, MouseEvent.MOUSE_DRAGGED, 350);
		assertEquals(250_000, cursor.getSelection().getBegin());
		assertEquals(450_000, cursor.getSelection().getEnd());
		assertEquals(1, events.size());

		// From the press at x = 300, this drag would move the selection past 1,000,000. The end is
		// held at the data's end, and the begin follows so the 200,000 µs duration is kept.
		mouse(cursor, MouseEvent.MOUSE_DRAGGED, 2000);
		assertEquals(800_000, cursor.getSelection().getBegin());
		assertEquals(1_000_000, cursor.getSelection().getEnd(), "clamped to the end of the data");
		assertEquals(200_000, cursor.getSelection().getDuration());
	}

	@Test
	void intervalsAreInMicrosecondsAndMustNotBeReversed() {
		Date begin = new Date(1_700_000_000_000L);
		Date end = new Date(1_700_000_060_000L);
		TimeInterval minute = new TimeInterval(begin, end);
		// The dates are 60,000 ms apart, which is 60,000,000 µs.
		assertEquals(60_000_000L, minute.getDuration());
		assertEquals(begin, minute.getBeginDate());
		assertEquals(end, minute.getEndDate());
		assertThrows(IllegalArgumentException.class, () -> new TimeInterval(end, begin));
	}
}
