/*
 * Builds a chart of 40 daily bars and paints single drawing objects onto an 800 x 400 image
 * through their drawer classes. Each test then checks both the pixels and the handle points the
 * drawer stored in the chart's object-point map under that object. The static setup points the
 * program context at a temporary data folder and a component manager, so it has to run before any
 * chart is built. The last test instead stores an object with a missing date through the graphic
 * cache, and checks that the failure leaves the object neither in the cache nor in the database.
 */
package com.garverel.axialfinance.graphiques.drawing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.GraphicCache;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drawing tools on a chart of 40 daily bars from 100 to 139: each tool paints itself on the chart
 * and records the screen points of its handles, which the chart uses to select, move and edit it.
 */
class DrawingToolsJobTest {

	/**
	 * JUnit creates this folder once for the class because the field is static, so every test
	 * shares it, both as the program's data path and as the database folder of the storage test.
	 */
	@TempDir
	static Path dataFolder;

	/**
	 * Milliseconds in one day; bar i and each object point sit at START + i x DAY, so an object's
	 * days land exactly on bars.
	 */
	private static final long DAY = 86_400_000L;
	private static final long START = 1_704_067_200_000L;

	@BeforeAll
	static void startProgramComponents() {
		ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
		ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
	}

	private static ChartPanel chart() {
		return chart(100, 1);
	}

	/**
	 * Bar i closes at first + i x step, its open equals its close, and its high and low lie half a
	 * step either side. With the defaults (100, 1), bar 10 closes at 110 with a high of 110.5 and
	 * a low of 109.5.
	 */
	private static ChartPanel chart(double first, double step) {
		List<Tick> ticks = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			double close = first + i * step;
			ticks.add(new Tick(new Date(START + i * DAY), close, close + step / 2, close - step / 2, close, 1000));
		}
		ChartPanel chart = new ChartPanel();
		chart.setPeriodicite(Periodicite.DAILY);
		// The ticks go into the history and are then loaded, so the chart holds them before the
		// date span and scale are set.
		chart.getTicks().getHistory().storeTicks(ticks, Periodicite.DAILY);
		chart.getTicks().loadHistory(Periodicite.DAILY);
		chart.setStartDate(new Date(START));
		chart.setEndDate(new Date(START + 39 * DAY));
		chart.setGraphWidth(800);
		chart.setGraphHeight(400);
		// The time scale is updated only after the date span and width are set, and auto-scaling
		// then fits the price axis to the bars, so prices and dates have pixel positions when a
		// drawer runs.
		chart.getScale().update();
		chart.getRenderer().autoScale();
		return chart;
	}

	/**
	 * Each point is placed at the start of day1 or day2 with the given price; the middle
	 * constructor argument stays 0 for both points.
	 */
	private static ObjetGraphique object(int type, Color color, int day1, double price1, int day2, double price2) {
		ObjetGraphique object = new ObjetGraphique(type);
		object.setPeriodicite(Periodicite.DAILY);
		object.setStyle(new LineStyle(color, 1f, LineStyle.DASH0));
		object.addPoint(new PointObjet(new Date(START + day1 * DAY), 0, price1));
		object.addPoint(new PointObjet(new Date(START + day2 * DAY), 0, price2));
		return object;
	}

	@Test
	void aRectangleIsPaintedBetweenItsTwoCornersAndKeepsThemAsHandles() {
		ChartPanel chart = chart();
		BufferedImage image = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// Corners at day 10, price 130 and day 20, price 110, which are the box's top-left and
		// bottom-right corners.
		ObjetGraphique rectangle = object(18, Color.RED, 10, 130, 20, 110);

		new RectangleDrawing(g, rectangle, chart).draw();

		List<Point> handles = chart.getObjectPoints().get(rectangle);
		assertEquals(2, handles.size());
		Point first = handles.get(0);
		Point second = handles.get(1);
		assertTrue(first.x < second.x, "day 10 is left of day 20");
		assertTrue(first.y < second.y, "130 is above 110");
		// Sampling halfway along the top edge and halfway down the left edge requires outline
		// pixels painted in exactly red.
		assertEquals(Color.RED.getRGB(), image.getRGB((first.x + second.x) / 2, first.y), "top edge");
		assertEquals(Color.RED.getRGB(), image.getRGB(first.x, (first.y + second.y) / 2), "left edge");
	}

	@Test
	void aLineDrawnOnALogScaleStaysWholeOnALinearScaleBelowOne() {
		// Closes run from 0.50 to 0.50 + 39 x 0.01 = 0.89, so every price on this chart is below
		// one.
		ChartPanel chart = chart(0.50, 0.01);
		BufferedImage image = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		ObjetGraphique line = object(3, Color.BLUE, 5, 0.55, 30, 0.80);
		// The object is flagged for a log scale while the chart itself stays linear; the line must
		// still be painted out to both anchors.
		line.setLog(true);

		new PolylineDrawer(g, line, chart).draw();

		// the (antialiased) curve runs from one anchor to the other, within a pixel
		for (Point anchor : chart.getObjectPoints().get(line)) {
			boolean painted = false;
			for (int dx = -1; dx <= 1; dx++) {
				for (int dy = -1; dy <= 1; dy++) {
					// Any non-black pixel in the 3 x 3 square around an anchor counts, since a new
					// RGB image starts all black. Masking off the top byte compares only the
					// colour channels.
					painted |= (image.getRGB(anchor.x + dx, anchor.y + dy) & 0xFFFFFF) != 0;
				}
			}
			assertTrue(painted, "the curve reaches " + anchor);
		}
	}

	@Test
	void aFibonacciRetracementDrawsALevelAtEachRatioOfTheMove() {
		ChartPanel chart = chart();
		BufferedImage image = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// A move from 105 on day 5 to 135 on day 30, so its 50% level lies at 105 + 0.5 x 30 =
		// 120.
		ObjetGraphique retracement = object(21, Color.GREEN, 5, 105, 30, 135);

		new FibonacciDrawer(g, retracement, chart).draw();

		List<Point> handles = chart.getObjectPoints().get(retracement);
		assertEquals(2, handles.size());
		// Each level is a line from the second point to the right edge; the 50% level of the move
		// from 105 to 135 lies at 120 (within a pixel of rounding).
		int y = (int) Math.round(chart.getRenderer().valueToY(120));
		// 20 pixels right of the second handle falls inside the stretch where the levels run
		// towards the right edge.
		int x = handles.get(1).x + 20;
		boolean found = false;
		for (int dy = -1; dy <= 1; dy++) {
			found |= image.getRGB(x, y + dy) == Color.GREEN.getRGB();
		}
		assertTrue(found, "the 50% line");
		// The pixel at price 112 on the same column must stay black, so the drawer paints levels
		// only at its own ratios.
		assertEquals(0, image.getRGB(x, (int) Math.round(chart.getRenderer().valueToY(112))) & 0xFFFFFF, "no level at 112");
	}

	@Test
	void aLineThatCannotBeStoredIsReportedAndNeitherKeptNorHalfWritten() throws Exception {
		// The database opens on the shared data folder; the count query below reads its object
		// table.
		HsqlDatabase database = FreshDatabase.open(dataFolder);
		Stock stock = new Stock();
		stock.setId(2801);
		ObjetGraphique line = object(3, Color.BLUE, 5, 105, 30, 135);
		// Clearing the second point's date makes the object unstorable. The cache must throw
		// IllegalStateException and leave the object out of both its list for the stock and the
		// table.
		line.getPoints().get(1).setDate(null);

		assertThrows(IllegalStateException.class, () -> GraphicCache.getInstance().addObject(stock, line));
		assertFalse(GraphicCache.getInstance().getAllObjects(stock).contains(line));
		try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement();
				ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM OBJET_GRAPHIQUE")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}
