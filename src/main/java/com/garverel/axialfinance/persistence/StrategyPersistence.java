/*
 * Stores and reloads strategy backtest runs, with one row per run in the ESSAISTRATEGIES table and
 * a set of files per run under the equities directory, each named <stockId>/<runId> plus an
 * extension. save inserts the row and then writes the .res, .equ, .pos, .sta and .html files.
 * loadAll reads the rows, drops runs whose stock is unknown or whose files are missing or empty,
 * and fills the remaining runs from their files. delete and removeIncomplete remove both the files
 * and the row. Each database method takes a connection from the inherited data source, closes it
 * in finally and logs failures instead of throwing them.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyManager;
import com.garverel.axialfinance.trading.strategies.StrategyParser;
import com.garverel.axialfinance.trading.strategies.StrategyRepository;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.axialfinance.trading.strategies.equity.EquityXmlHandler;
import com.garverel.axialfinance.trading.strategies.equity.PositionsXmlHandler;
import com.garverel.axialfinance.trading.strategies.equity.ResultExporter;
import com.garverel.axialfinance.trading.strategies.equity.ResultsXmlHandler;
import com.garverel.stocksmanager.model.Stock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.dbutils.DbUtils;

public class StrategyPersistence extends JdbcSupport {

	/**
	 * Shared instance created when the class is initialized; the constructor is also public, so
	 * further instances can exist, each resolving its own equitiesDir.
	 */
	private static StrategyPersistence instance = new StrategyPersistence();

	public static StrategyPersistence getInstance() {
		return instance;
	}

	private File equitiesDir;
	private static final String equExtension = ".equ";
	private static final String resExtension = ".res";
	private static final String staExtension = ".sta";
	private static final String posExtension = ".pos";
	private static final String htmlExtension = ".html";

	public StrategyPersistence() {
		// The directory is fixed from the data path at construction, so a data path changed later
		// does not move it. For example, a run with id R7 on stock 42 writes its results to
		// strategies/equities/42/R7.res under the data path.
		equitiesDir = new File(ContexteBourse.getDataPath(), "strategies/equities");
	}

	/**
	 * The row is inserted first. insertRecord catches its own exceptions, so a failed insert still
	 * lets the files be written; loadAll starts from the rows, so it would never find those files.
	 */
	public void save(StrategyRun strategy) {
		// Enregistre la strategy
		insertRecord(strategy);

		// Ecrit les resultats
		writeResults(strategy);
		
		// Ecrit les valeurs des indicateurs
		writeEquations(strategy);
		
		// Ecrit les positions
		writePositions(strategy);

		// Enregistre le backtest
		writeBacktest(strategy);
	}

	/**
	 * Reads the first column of the first row returned by the sequence call. It returns 0 when the
	 * call fails or yields no row, so callers cannot tell that case from a real value of 0.
	 */
	public int nextId() {
		PreparedStatement ps = null;
		Connection connection = null;
		int id = 0;
		try {
			connection = getDataSource().getConnection();
			ps = connection.prepareStatement("CALL NEXT VALUE FOR SEQUENCESSAISTRATEGY");
			ResultSet res = ps.executeQuery();
			if (res.next()) {
				id = res.getInt(1);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			DbUtils.closeQuietly(connection, ps, null);
		}
		return id;
	}

	public void saveAll(List<StrategyRun> strategies) {
		for (StrategyRun strategy : strategies)
			save(strategy);
	}

	private void insertRecord(StrategyRun strategyRun) {
		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			String sql = "INSERT INTO ESSAISTRATEGIES (ID_STOCK,NOMSTRAT,DATEESSAI,REFESSAI) VALUES (?,?,?,?)";
			ps = connection.prepareStatement(sql);
			int index = 1;
			// Parameters are bound by position, so their order must match the column list of the
			// INSERT.
			ps.setLong(index++, strategyRun.getStock().getId());
			ps.setString(index++, strategyRun.getStrategy().getLibelle());
			// The start date is converted through its millisecond value into a java.sql.Date for
			// the DATEESSAI column.
			ps.setDate(index++, new Date(strategyRun.getStartDate().getTime()));
			ps.setString(index, strategyRun.getRunId());
			ps.executeUpdate();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			DbUtils.closeQuietly(connection, ps, null);
		}
	}

	private void writeResults(StrategyRun strategy) {
		// Ecrit les résultats
		String id = strategy.getRunId();
		// Any earlier file for the same run id is deleted, and the stock's subdirectory is created
		// if needed, before the exporter writes.
		File file = new File(equitiesDir, strategy.getStock().getId() + File.separator + id + resExtension);
		if (file.exists())
			file.delete();
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		ResultExporter exporter = new ResultExporter();
		exporter.writeResults(file, strategy);
	}
	
	private void writeEquations(StrategyRun strategy) {
		// Ecrit les valeurs sur les indicateurs
		File file = new File(equitiesDir, strategy.getStock().getId() + File.separator + strategy.getRunId() + equExtension);
		if (file.exists())
			file.delete();
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		ResultExporter exporter = new ResultExporter();
		exporter.writeEquities(file, strategy.getStrategy().getLibelle(), strategy.getIndicators());
	}

	private void writePositions(StrategyRun strategy) {
		// Ecrit les positions
		File file = new File(equitiesDir, strategy.getStock().getId() + File.separator + strategy.getRunId() + posExtension);
		if (file.exists())
			file.delete();
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		ResultExporter exporter = new ResultExporter();
		exporter.writePositions(file, strategy);
	}

	private void writeBacktest(StrategyRun run) {
		// Enregistre le backtest
		File file = new File(equitiesDir, run.getStock().getId() + File.separator + run.getRunId() + staExtension);
		if (file.exists())
			file.delete();
		if (!file.getParentFile().exists())
			file.getParentFile().mkdirs();
		try {
			StrategyRepository strategyRepository = new StrategyRepository();
			// The .sta file holds the strategy XML. The .html script shares this try block, so it
			// is written only when the XML write did not throw. Its first line is read back as the
			// run label.
			strategyRepository.writeXml(run.getStrategy(), file);
			
			// sérialise aussi le script html
			File fileHtml = new File(equitiesDir, run.getStock().getId() + File.separator + run.getRunId() + htmlExtension);
			ResultExporter exporter = new ResultExporter();
			exporter.writeScript(fileHtml,run);
			
		} catch (Exception ex) {
			logger.log(Level.SEVERE,"Impossible enregistrer la strategy backtestée");
		}
	}

	public List<StrategyRun> loadAll() {
		// Charge la liste des strategy runs
		List<StrategyRun> strategies = selectRuns();
		// Vire les strategies qui n'ont pas les fichiers qui vont bien
		removeIncomplete(strategies);
		// Charge les donnees dans les fichiers (strategy, positions, resultats, equities)
		loadFileData(strategies);
		// retourne la liste des strategy runs
		return strategies;
	}

	private List<StrategyRun> selectRuns() {
		PreparedStatement ps = null;
		Connection connection = null;
		List<StrategyRun> strategies = new ArrayList<StrategyRun>();
		try {
			connection = getDataSource().getConnection();
			String sql = "SELECT * FROM ESSAISTRATEGIES ORDER BY REFESSAI";
			ps = connection.prepareStatement(sql);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				StrategyRun strategy = new StrategyRun();
				Stock stock = new Stock();
				stock.setId(rs.getLong("ID_STOCK"));
				strategy.setStock(stock);
				String strategyName = rs.getString("NOMSTRAT");
				// Looks the strategy up by its stored name. When the name is unknown, a bare
				// Strategy carrying only that name is used so the run still loads; loadFileData
				// later copies this object's code onto the parsed strategy.
				Strategy strat = ((StrategyManager)ContexteBourse.get("StrategyFactory")).getStrategyByLabel(strategyName);
				if(strat == null) {
					strat = new Strategy();
					strat.setLibelle(strategyName);
				}
				strategy.setStrategy(strat);
				strategy.setStartDate(rs.getDate("DATEESSAI"));
				strategy.setRunId(rs.getString("REFESSAI"));
				strategies.add(strategy);
			}
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			DbUtils.closeQuietly(connection, ps, null);
		}
		// This second pass runs after the connection is closed. It replaces each id-only Stock
		// with the full one from StockRepository. A run whose stock is not found is dropped from
		// the list only; its row and files stay in place.
		for (int index = 0; index < strategies.size(); index++) {
			StrategyRun strategy = strategies.get(index);
			Stock stock = StockRepository.getInstance().getStockById(strategy.getStock().getId());
			if (stock != null)
				strategy.setStock(stock);
			else {
				// ce stock n'existe plus dans la base des cotations
				strategies.remove(index);
				// Steps back so that the element shifted into the freed slot is not skipped.
				index--;
			}
		}
		return strategies;
	}

	/**
	 * A missing or malformed file stops the loading of that run only, which keeps the data read
	 * so far; the following runs are still loaded.
	 */
	private void loadFileData(List<StrategyRun> strategies) {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			// désactive les entités et DTD externes
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = factory.newSAXParser();
			// prépare les parsers pour les équations, positions, résultats et strategies
			EquityXmlHandler equXmlHandler = new EquityXmlHandler();
			PositionsXmlHandler posXmlHandler = new PositionsXmlHandler();
			ResultsXmlHandler resXmlHandler = new ResultsXmlHandler();
			// One parser and one handler per file type are created once and reused for every run.
			// Each result is therefore taken from its handler right after that handler's parse,
			// before the next run is parsed.
			StrategyParser strategyParser = new StrategyParser(new HashMap<>());
			// pour chaque run
			for (StrategyRun run : strategies) {
				// Per-run try: a failure here abandons only this run, which keeps whatever was
				// already set on it.
				try {
				// lit les equities
				File equFile = new File(equitiesDir, run.getStock().getId() + File.separator + run.getRunId() + equExtension);
				try(FileInputStream fis = new FileInputStream(equFile)) {
					parser.parse(fis, equXmlHandler);
				}
				// lit les indicateurs
				run.setIndicators(equXmlHandler.getEquities());
				// lit les positions
				File posFile = new File(equitiesDir, run.getStock().getId() + File.separator + run.getRunId() + posExtension);
				try(FileInputStream fis = new FileInputStream(posFile)) {
					parser.parse(fis, posXmlHandler);
				}
				run.setPositions(posXmlHandler.getPositions());
				// lit les resultats
				File resFile = new File(equitiesDir, run.getStock().getId() + File.separator + run.getRunId() + resExtension);
				try(FileInputStream fis = new FileInputStream(resFile)) {
					// The results handler fills the run given here, so the run must be set before
					// parsing.
					resXmlHandler.setStrategy(run);
					parser.parse(fis, resXmlHandler);
				}
				// lit la strategy
				File staFile = new File(equitiesDir, run.getStock().getId() + File.separator
						+ run.getRunId() + staExtension);
				try(FileInputStream fis = new FileInputStream(staFile)) {
					parser.parse(fis, strategyParser);
				}
				Strategy strategy = strategyParser.getStrategy();
				// The parsed strategy replaces the one built by selectRuns but takes over its
				// code.
				strategy.setCode(run.getStrategy().getCode());
				run.setStrategy(strategy);
				// lit le libellé
				File labelFile = new File(equitiesDir, run.getStock().getId() + File.separator
						+ run.getRunId() + htmlExtension);
				try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(labelFile)))) {
					// Only the first line becomes the label; an empty file gives a null label.
					String label = reader.readLine();
					run.setLabel(label);
				}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Removes the .equ, .sta, .res and .pos files, then every row with this run id. File.delete
	 * reports failure only through its return value, which is ignored here, so a file that cannot
	 * be deleted does not stop removal of the row.
	 */
	public void delete(StrategyRun run) {
		// Efface les fichiers
		new File(equitiesDir, run.getStock().getId() + File.separator
				+ run.getRunId() + equExtension).delete();
		new File(equitiesDir, run.getStock().getId() + File.separator
				+ run.getRunId() + staExtension).delete();
		new File(equitiesDir, run.getStock().getId() + File.separator
				+ run.getRunId() + resExtension).delete();
		new File(equitiesDir, run.getStock().getId() + File.separator
				+ run.getRunId() + posExtension).delete();
		
		// Efface la référence en base
		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection = getDataSource().getConnection();
			ps = connection
					.prepareStatement("DELETE FROM ESSAISTRATEGIES WHERE REFESSAI = ?");
			int index = 1;
			ps.setString(index, run.getRunId());
			ps.executeUpdate();
		} catch (Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			DbUtils.closeQuietly(connection, ps, null);
		}
	}

	/**
	 * Because it calls delete, an incomplete run is removed for good: its remaining files and its
	 * database row go, not just its place in the list.
	 */
	private void removeIncomplete(List<StrategyRun> strategies) {
		for (int index = 0; index < strategies.size(); index++) {
			StrategyRun run = strategies.get(index);
			boolean remove = false;

			// Retire le run si l'un de ses fichiers (<stockId>/<runId>.*)
			// n'existe pas ou est vide
			
			// Fichier .equ
			File equFile = new File(equitiesDir, run.getStock().getId() + File.separator
					+ run.getRunId() + equExtension);
			// A run is kept only if all four files .equ, .pos, .res and .sta exist and are
			// non-empty. The .html file is not checked, yet loadFileData reads it.
			if (!equFile.exists() || equFile.length() == 0)
				remove = true;
			
			// Fichier .pos
			File posFile = new File(equitiesDir, run.getStock().getId() + File.separator
					+ run.getRunId() + posExtension);
			if (!posFile.exists() || posFile.length() == 0)
				remove = true;

			// Fichier .res
			File resFile = new File(equitiesDir, run.getStock().getId() + File.separator
					+ run.getRunId() + resExtension);
			if (!resFile.exists() || resFile.length() == 0)
				remove = true;

			// Fichier .sta
			File staFile = new File(equitiesDir, run.getStock().getId() + File.separator
					+ run.getRunId() + staExtension);
			if (!staFile.exists() || staFile.length() == 0)
				remove = true;

			if (remove) {
				delete(run);
				// Removes the run by equality and steps the index back, so the next run, now in
				// this slot, is still checked.
				strategies.remove(run);
				index--;
			}
		}
	}

}
