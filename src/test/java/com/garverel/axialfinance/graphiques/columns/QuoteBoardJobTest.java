package com.garverel.axialfinance.graphiques.columns;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.FreshDatabase;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.RecapRepository;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JDesktopPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The quote board opens on a personal list and shows one row per stock of the list in its
 * prices, volumes and pre-opening tabs.
 */
class QuoteBoardJobTest {

	/**
	 * The list is shared by the test; the setup gives it an id and two stocks before the board is
	 * opened on it.
	 */
	private static ListePerso list;

	@BeforeAll
	static void openDatabase() throws Exception {
		// As Start does: the component manager of conf.properties and the database.
		HsqlDatabase database = FreshDatabase.open(Files.createTempDirectory("tabdyn"));
		// As the graph screen does when it is built: the workspace model its frames ask.
		ContexteBourse.put("ecranModel", ContexteBourse.getComponentManager().getComponent("ecrangraph.model"));
		// The exchange and segment rows go in first: both stocks point at exchange 1 and segment
		// 11, and the caches reloaded next read these rows.
		try (Connection c = database.getDataSource().getConnection(); Statement s = c.createStatement()) {
			s.executeUpdate("INSERT INTO EXCHANGE (ID_EXC, NOM, CODE_PAYS) VALUES (1, 'Paris', 'FR')");
			s.executeUpdate("INSERT INTO SEGMENT (ID_SEG, ID_EXC, NOM, TYPE) VALUES (11, 1, 'Actions', 'ACT')");
		}
		ExchangeRepository.getInstance().reload();
		SegmentCache.getInstance().reload();
		StockRepository.getInstance().insertStocks(Arrays.asList(stock(3101, "Alpha"), stock(3102, "Beta")));

		// The list is created before any stock is added to it, and the test later reads its id to
		// point the board's model at it.
		list = new ListePerso();
		list.setNom("Suivi");
		list.setDateUpdate(new Date());
		ListePersoDao dao = new ListePersoDao();
		dao.create(list);
		dao.addStockToList(StockRepository.getInstance().getStockById(3101), list);
		dao.addStockToList(StockRepository.getInstance().getStockById(3102), list);
	}

	private static Stock stock(long id, String name) {
		Stock s = new Stock();
		s.setId(id);
		s.setName(name);
		s.setDevise("EUR");
		s.setExchangeId(1);
		s.setSegmentId(11);
		return s;
	}

	@Test
	void theQuoteBoardShowsOneRowPerStockOfItsPersonalList() throws Exception {
		DynamicTabModel model = new DynamicTabModel();
		model.setSourceType(DynamicTabModel.TYPE_PERSO);
		model.setSourceId(list.getId());

		DynamicTabFrame[] frame = new DynamicTabFrame[1];
		// As GraphScreen.openDynamicTab does: the frame, the recaps of its stocks, its tables filled,
		// the volume detection started.
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new DynamicTabFrame(new JDesktopPane(), model);
			// Each stock's recap is fetched before the tables are filled; the model is then
			// expected to hold one recap per stock.
			for (Stock s : frame[0].getTab().getStocks()) {
				RecapRepository.getInstance().getRecap(s);
			}
			frame[0].resetChart();
			frame[0].setStreaming(true);
		});

		assertEquals("Suivi", model.getSourceName());
		assertEquals(2, model.getRecaps().size());
		assertEquals(2, frame[0].getStreamPanel().getTablePanel().getTable().getRowCount());
		assertEquals(2, frame[0].getVolumePanel().getTable().getTable().getRowCount());
		frame[0].onClose(null);
	}
}
