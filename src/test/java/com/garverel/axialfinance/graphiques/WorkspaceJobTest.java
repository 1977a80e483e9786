/*
 * Tests that a chart's workspace survives the end of a session, and that a table's column layout
 * is kept. One database and data folder are set up before the tests, with the stock Alpha.
 * ContexteBourse holds the component manager, the indicator factories and the data path. The
 * workspace tests save a chart frame with WorkspaceDao and record the screen, then restore it with
 * a new WorkspaceManager. The snap test builds its windows on the event thread and times the
 * listener there. The first test needs workspace 0 to start empty, so the indicator test records
 * workspace 7 instead.
 */
package com.garverel.axialfinance.graphiques;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.MainFrame;
import com.garverel.axialfinance.commons.display.WindowSnapListener;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ScreenConfig;
import com.garverel.axialfinance.graphiques.indicators.GraphRegistry;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.persistence.WorkspaceDao;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The workspace of the graph screen is recorded when the session closes and comes back
 * with its windows at the next start; and the column layout that table windows keep with it.
 */
class WorkspaceJobTest {

	/**
	 * The stock with id 4201 as the repository gives it back after the insert; every test uses it.
	 */
	private static Stock alpha;

	@BeforeAll
	static void openDatabase() throws Exception {
		// As Start does: the component manager of conf.properties and the indicator factories.
		ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
		// Both factories are installed before any test below builds a chart model with
		// loadDefaultGraphModel.
		ContexteBourse.setIndicateurViewFactory((GraphRegistry) ContexteBourse.getComponentManager().getComponent("indicateur.ViewFactory"));
		ContexteBourse.setIndicateurFactory((IndicateurFactory) ContexteBourse.getComponentManager().getComponent("indicateur.Factory"));
		// As the graph screen does when it is built.
		ContexteBourse.put("ParamStockRepository", ContexteBourse.getComponentManager().getComponent("paramStock.repository"));
		// Each run gets a fresh temporary folder. The data path ends with the separator so that
		// names added to it fall inside that folder.
		File folder = Files.createTempDirectory("workspace").toFile();
		ContexteBourse.setDataPath(folder.getPath() + File.separator);
		HsqlDatabase database = new HsqlDatabase("hello");
		// open returns false when the database cannot be opened, and the setup stops here.
		assertTrue(database.open());
		// The exchange and segment rows go in first, because the stock inserted below refers to
		// exchange 1 and segment 11.
		try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO EXCHANGE (ID_EXC, NOM, CODE_PAYS) VALUES (1, 'Paris', 'FR')");
			s.executeUpdate("INSERT INTO SEGMENT (ID_SEG, ID_EXC, NOM, TYPE) VALUES (11, 1, 'Actions', 'ACT')");
		}
		// These rows went in through plain SQL, so both caches are reloaded to see them.
		ExchangeRepository.getInstance().reload();
		SegmentCache.getInstance().reload();
		Stock s = new Stock();
		s.setId(4201);
		s.setName("Alpha");
		s.setDevise("EUR");
		s.setExchangeId(1);
		s.setSegmentId(11);
		StockRepository.getInstance().insertStocks(Arrays.asList(s));
		// The test reads the stock back rather than keeping s, so the tests compare against what
		// the repository returns.
		alpha = StockRepository.getInstance().getStockById(4201);
	}

	@Test
	void aChartOpenedInTheWorkspaceIsBackAtTheNextStart() throws Exception {
		WorkspaceManager session = new WorkspaceManager();
		session.restoreWorkspace();
		// This is the starting point: restoring a workspace with nothing in it gives no chart.
		assertTrue(session.getCurrentScreen().getItemsByType(FrameType.GRAPHE).isEmpty());

		// A chart is opened (AbstractGraphScreen.openGraph), moved, then the session closes
		// (AbstractGraphScreen.onRealtimeClosed).
		WorkspaceDao dao = (WorkspaceDao) ContexteBourse.getComponentManager().getComponent("configecrandao");
		ChartPanel chart = dao.loadDefaultGraphModel(alpha);
		// The frame is saved to the screen before it is added to it, in the same order as the
		// graph screen.
		dao.saveFrame(session.getCurrentScreen(), chart);
		session.getCurrentScreen().addItem(chart);
		chart.setLocation(new Point(120, 80));
		// The screen is set to index 0, the workspace that the next manager restores.
		session.getCurrentScreen().setIndex(0);
		dao.recordWorkspace(session.getCurrentScreen());

		// A new manager stands for the next start and sees only what recordWorkspace stored.
		WorkspaceManager next = new WorkspaceManager();
		next.restoreWorkspace();
		List<FrameModel> charts = next.getCurrentScreen().getItemsByType(FrameType.GRAPHE);
		assertEquals(1, charts.size());
		assertEquals(alpha.getId(), charts.get(0).getStock().getId());
		assertEquals(new Point(120, 80), charts.get(0).getLocation());
	}

	@Test
	void aChartKeepsItsIndicatorsWhenTheWorkspaceIsRecordedAgain() throws Exception {
		// A workspace of its own, so the other case still finds workspace 0 empty.
		ScreenConfig screen = new ScreenConfig(7);
		WorkspaceDao dao = (WorkspaceDao) ContexteBourse.getComponentManager().getComponent("configecrandao");
		ChartPanel chart = dao.loadDefaultGraphModel(alpha);
		int indicators = chart.getPanes().getMainIndicators().size();
		// Without at least one indicator, the check after recording would prove nothing.
		assertTrue(indicators > 0);
		dao.saveFrame(screen, chart);
		screen.addItem(chart);
		dao.recordWorkspace(screen);
		// Recording the workspace must leave the live chart's indicator count unchanged.
		assertEquals(indicators, chart.getPanes().getMainIndicators().size());
	}

	@Test
	void aWindowMovedNextToADockedChartsWindowSnapsToItWithoutHoldingTheEventThread() throws Exception {
		WorkspaceManager session = new WorkspaceManager();
		// The session is stored under ecranModel so the chart registered below can be found
		// through ContexteBourse.
		ContexteBourse.put("ecranModel", session);
		// A chart docked in the main window, which is then its host window.
		WorkspaceDao dao = (WorkspaceDao) ContexteBourse.getComponentManager().getComponent("configecrandao");
		ChartPanel model = dao.loadDefaultGraphModel(alpha);
		BaseFrame chart = new BaseFrame() {
			{
				frameHolder = new DetachableFrame(this, null);
				frameHolder.setFrameSettings(model);
			}
		};
		// The chart is unregistered in the finally block, so no other test finds it.
		session.register(chart, FrameType.GRAPHE);
		// The one-element arrays carry the moved window and the elapsed time out of the lambda
		// that runs on the event thread.
		JFrame[] moved = new JFrame[1];
		long[] took = new long[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				MainFrame main = new MainFrame() {
					// initialize is left empty, so the main window is built without its usual
					// contents.
					@Override
					protected void initialize() {
					}
				};
				main.setBounds(0, 0, 400, 300);
				ContexteBourse.setPlatform(main);
				// A detached window dropped 5 pixels right of the main window.
				moved[0] = new JFrame();
				// x is 405: the main window's right edge at 0 + 400, plus a 5-pixel gap.
				moved[0].setBounds(405, 20, 200, 100);
				long start = System.nanoTime();
				// The listener is called directly on the event thread, so the measured time is how
				// long it holds that thread.
				new WindowSnapListener().componentMoved(new ComponentEvent(moved[0], ComponentEvent.COMPONENT_MOVED));
				// Nanoseconds divided by 1,000,000 give milliseconds.
				took[0] = (System.nanoTime() - start) / 1000000;
			});
			// The window snaps to x 400, the main window's right edge, and keeps its y of 20.
			assertEquals(new Point(400, 20), moved[0].getLocation());
			assertTrue(took[0] < 100, "the event thread was held " + took[0] + " ms");
		} finally {
			session.unregister(chart, FrameType.GRAPHE);
			// The windows are disposed on the event thread, and the platform is reset to null for
			// later tests.
			SwingUtilities.invokeAndWait(() -> {
				ContexteBourse.getPlatform().dispose();
				ContexteBourse.setPlatform(null);
				moved[0].dispose();
			});
		}
	}

	@Test
	void aTableWindowKeepsItsVisibleColumnsInOrderAndTheLastLayoutServesTheNextWindow() {
		// The model indices are 0, 3 and 5. Index 5 is hidden and index 3 is moved first, so the
		// layout is modelIndex|width in view order: 3|60;0|120.
		DefaultTableColumnModelExt columns = new DefaultTableColumnModelExt();
		columns.addColumn(column(0, 120));
		columns.addColumn(column(3, 60));
		TableColumnExt hidden = column(5, 40);
		columns.addColumn(hidden);
		hidden.setVisible(false);
		columns.moveColumn(1, 0);

		ColumnConfigStore window = new ColumnConfigStore();
		// A new store has no layout until one is saved or loaded.
		assertNull(window.getColumnConfig());
		window.saveColumnConfig("p6test", columns);
		assertEquals("3|60;0|120", window.getColumnConfig());

		ColumnConfigStore other = new ColumnConfigStore();
		assertNull(other.getColumnConfig());
		// A new store loads the layout saved under the same key by another store. An unknown key
		// gives null.
		assertEquals("3|60;0|120", other.loadColumnConfig("p6test"));
		assertNull(other.loadColumnConfig("p6other"));
	}

	private static TableColumnExt column(int modelIndex, int width) {
		TableColumnExt column = new TableColumnExt(modelIndex);
		// The width and the preferred width are both set, so either one reads the same number.
		column.setWidth(width);
		column.setPreferredWidth(width);
		return column;
	}
}
