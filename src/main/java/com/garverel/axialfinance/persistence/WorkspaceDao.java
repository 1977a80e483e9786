package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.browser.BrowserWindowState;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.grid.GridConfig;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartType;
import com.garverel.axialfinance.graphiques.commons.Association;
import com.garverel.axialfinance.graphiques.commons.ChartLines;
import com.garverel.axialfinance.graphiques.commons.DashUtils;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.commons.ScreenConfig;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.indicators.TrendBreakIndicator;
import com.garverel.axialfinance.graphiques.rss.NewsModel;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

/**
 * Uses getDataSource, lastInsertId and logger, which are not declared in this class, and declares
 * no fields, so each call works only on the connection it opens or is given.
 */
public class WorkspaceDao extends JdbcSupport {

	/**
	 * Returns every workspace header sorted by NOM, without frames, with the RANG column read into
	 * setRows. On a failure the error is logged and the headers read so far are returned, so an
	 * empty list can mean no workspaces or an error.
	 */
	public List<ScreenConfig> listWorkspacesByName() {
		PreparedStatement ps = null;
		Connection conn = null;
		List<ScreenConfig> configs = new ArrayList<ScreenConfig>();
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM CONFIG_ECRAN ORDER BY NOM");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ScreenConfig config = new ScreenConfig(rs.getInt("ID_CONFIG"));
				config.setName(rs.getString("NOM"));
				config.setRows(rs.getInt("RANG"));
				configs.add(config);
			}			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible lire la liste des espaces de travail", e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return configs;
	}

	/**
	 * Same as listWorkspacesByName but sorted by RANG, the column that updateWorkspaceRanks
	 * writes.
	 */
	public List<ScreenConfig> listWorkspacesByRank() {
		PreparedStatement ps = null;
		Connection conn = null;
		List<ScreenConfig> configs = new ArrayList<ScreenConfig>();
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM CONFIG_ECRAN ORDER BY RANG");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ScreenConfig config = new ScreenConfig(rs.getInt("ID_CONFIG"));
				config.setName(rs.getString("NOM"));
				config.setRows(rs.getInt("RANG"));
				configs.add(config);
			}			
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible lire la liste des espaces de travail", e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return configs;
	}
	
	/**
	 * Returns the NOM of the workspace with this ID_CONFIG, or ? when no row matches or the query
	 * fails.
	 */
	public String getWorkspaceName(int id) {
		PreparedStatement ps = null;
		Connection conn = null;
		String name = "?";
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM CONFIG_ECRAN WHERE ID_CONFIG = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				name = rs.getString("NOM");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible lire nameConfigEcran " + id, e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return name;
	}

	/**
	 * Builds a full workspace: the header, then the GRAPHE, NEWS and BROWSER frames through
	 * loadGraphFrames on the same connection. Returns null when no row has this id or when reading
	 * fails before the header is built. A failure during frame loading is logged, and the header
	 * comes back with whatever frames were already added.
	 */
	public ScreenConfig loadWorkspace(int id) {
		ScreenConfig config = null;
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM CONFIG_ECRAN WHERE ID_CONFIG = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				config = new ScreenConfig(rs.getInt("ID_CONFIG"));
				config.setName(rs.getString("NOM"));
				config.setRows(rs.getInt("RANG"));
				loadGraphFrames(conn, config);
			} 
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible de lire l'espace de travail " + id, e);			
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		// Stock resolution and indicator loading run only after the connection is closed and only
		// when a header was found. initFrameStocks runs first, so the id-only stocks set by
		// readFrameFields are replaced before registerFrameLinks runs.
		if (config != null) {
			initFrameStocks(config);
			registerFrameLinks(config);
		}
		return config;
	}

	/**
	 * Looks a workspace up by NOM and returns only its header, with no frames, stocks or
	 * indicators; null when no row matches. If several rows share the name, the first row the
	 * database returns is used.
	 */
	public ScreenConfig loadWorkspaceByName(String name) {
		ScreenConfig config = null;
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM CONFIG_ECRAN WHERE NOM = ?");
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				config = new ScreenConfig(rs.getInt("ID_CONFIG"));
				config.setName(rs.getString("NOM"));
				config.setRows(rs.getInt("RANG"));
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);			
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return config;
	}

	/**
	 * Inserts a new header and stores its generated ID_CONFIG with setIndex before any frame is
	 * written, because saveFrameRecord puts config.getIndex() into each frame's ID_CONFIG. Each
	 * frame gets a new ID_FRAME, GRAPHE_GRID frames are skipped, and errors are thrown to the
	 * caller.
	 */
	public void insertWorkspace(ScreenConfig config) throws SQLException {
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("INSERT INTO CONFIG_ECRAN (NOM, RANG) VALUES (?, ?)");
			ps.setString(1, config.getName());
			ps.setInt(2, config.getRows());
			ps.executeUpdate();
			ps.close();
			config.setIndex(lastInsertId(conn));
			for (FrameModel frame : config.getItems()) {
				if (FrameType.GRAPHE_GRID != frame.getType()) {
					saveFrameRecord(conn, config, frame);					
				}
			}
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}
	
	/**
	 * Variant of insertWorkspace that keeps the ids the model already holds. The header is written
	 * with config.getIndex(), and each frame goes through insertFrame, which writes frame.getId()
	 * as ID_FRAME; GRAPHE_GRID frames are skipped as well.
	 */
	public void insertWorkspaceWithId(ScreenConfig config) throws SQLException {
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("INSERT INTO CONFIG_ECRAN (ID_CONFIG,NOM,RANG) VALUES (?,?,?)");
			ps.setInt(1, config.getIndex());
			ps.setString(2, config.getName());
			ps.setInt(3, config.getRows());
			ps.executeUpdate();
			ps.close();
			for (FrameModel frame : config.getItems()) {
				if (FrameType.GRAPHE_GRID != frame.getType()) {
					insertFrame(conn, config, frame);					
				}
			}
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}
	
	/**
	 * Writes each config's getRows() value into RANG, one UPDATE per item on a single reused
	 * statement. The first failure stops the loop and is only logged, so the items after it keep
	 * their old rank.
	 */
	public void updateWorkspaceRanks(List<ScreenConfig> configs) {
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("UPDATE CONFIG_ECRAN SET RANG = ? WHERE ID_CONFIG = ?");
			for (ScreenConfig config : configs) {
				ps.setInt(1, config.getRows());
				ps.setInt(2, config.getIndex());
				ps.executeUpdate();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible de changer le rang des ConfigEcran", e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}
	
	/**
	 * Adds to the config each GRAPHE row of this workspace whose chart has a stock. A row with a
	 * null ID_STOCK gives a chart without a stock, which is only logged. NEWS and BROWSER frames
	 * follow through loadFrames, and the caller owns the connection.
	 */
	protected void loadGraphFrames(Connection conn, ScreenConfig config) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT * FROM CONFIG_FRAME WHERE ID_CONFIG = ? AND TYPE_FRAME = ?");
		ps.setInt(1, config.getIndex());
		ps.setString(2, FrameType.GRAPHE.getCode());
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			ChartPanel chart = buildGraphModel(conn, rs);
			if (chart.getStock() != null) {
				config.addItem(chart);
			} else {
				logger.warning("Impossible ajouter le graphModel dans la config : stock null");
			}
		}
		ps.close();
		loadFrames(conn, config, FrameType.NEWS);
		loadFrames(conn, config, FrameType.BROWSER);
	}
	
	/**
	 * Loads one frame row by ID_FRAME as a chart, whatever its TYPE_FRAME, with its params; it
	 * neither resolves the stock nor loads indicators. Returns null when no row matches or reading
	 * fails.
	 */
	public ChartPanel loadGraphFrame(int id) {
		PreparedStatement ps = null;
		Connection conn = null;
		ChartPanel frame = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM CONFIG_FRAME WHERE ID_FRAME = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				frame = buildGraphModel(conn, rs);
			} 
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);			
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return frame;
	}

	/**
	 * Maps the current row onto a new chart, so the caller must already have moved the cursor. The
	 * column-to-setter pairs mirror insertGraphFrame and updateGraphFrame: POSITION_ON goes to
	 * setGridVisible, MENU_ON to setShowLabels and CURSOR_ON to setShowGrid, besides the MENU_ON
	 * read that readFrameFields does.
	 */
	private ChartPanel buildGraphModel(Connection conn, ResultSet rs) throws SQLException {
		ChartPanel chart = new ChartPanel();
		readFrameFields(rs, chart);
		chart.getPanes().setType(ChartType.valueOf(rs.getString("TYPE_MAIN")));
		chart.getRenderer().setScaleType(rs.getInt("SCALE_TYPE"));
		chart.getRenderer().setAutoScale(false);
		chart.setLabelStep(rs.getInt("HORIZON"));
		chart.setGraphCount(rs.getInt("QTY_GRAPH_SEC"));
		// The six ratios are in table order, RATIO_M then RATIO_S1 to RATIO_S5; insertGraphFrame
		// writes them back with getRatio(0) upward.
		chart.setRatiosArray(new double[] { rs.getDouble("RATIO_M"), rs.getDouble("RATIO_S1"), rs.getDouble("RATIO_S2"),
				rs.getDouble("RATIO_S3"), rs.getDouble("RATIO_S4"), rs.getDouble("RATIO_S5") });
		chart.setGridVisible(rs.getBoolean("POSITION_ON"));
		chart.setShowLabels(rs.getBoolean("MENU_ON"));
		chart.setShowGrid(rs.getBoolean("CURSOR_ON"));
		chart.setDuration(Duration.of(rs.getInt("DUREE_UNITE"), rs.getInt("DUREE_COEFF")));
		chart.setPeriodicite(Periodicite.of(rs.getInt("PERIODE_UNITE"), rs.getInt("PERIODE_COEFF")));
		// Params are loaded before shift.bar is set to 0, so a stored shift.bar value never
		// survives a load.
		loadFrameParams(conn, chart);
		chart.setIntSetting("shift.bar", 0);
		return chart;
	}

	/**
	 * Adds each GRID row of the workspace as a grid with its params, then attaches that grid's
	 * charts through loadGridGraphs. The grid is added to the config before its charts.
	 */
	protected void loadGridFrames(Connection conn, ScreenConfig config) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT * FROM CONFIG_FRAME WHERE ID_CONFIG = ? AND TYPE_FRAME = ?");
		ps.setInt(1, config.getIndex());
		ps.setString(2, FrameType.GRID.getCode());
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			GridConfig grid = new GridConfig();
			readFrameFields(rs, grid);
			loadFrameParams(conn, grid);
			config.addItem(grid);
			loadGridGraphs(conn, config, grid);
		}
		ps.close();
	}

	/**
	 * Reads every GRAPHE_GRID row of the workspace again for each grid and keeps only the charts
	 * whose id.grid setting equals this grid's id; that setting was loaded from the chart's params
	 * by buildGraphModel. A chart without the setting gets -1 and matches no grid with a
	 * non-negative id. Each matching chart goes into both the grid and the config's item list.
	 */
	private void loadGridGraphs(Connection conn, ScreenConfig config, GridConfig grid) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT * FROM CONFIG_FRAME WHERE ID_CONFIG = ? AND TYPE_FRAME = ?");
		ps.setInt(1, config.getIndex());
		ps.setString(2, FrameType.GRAPHE_GRID.getCode());
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			ChartPanel chart = buildGraphModel(conn, rs);
			if (chart.getLongSetting("id.grid", -1L) == grid.getId()) {
				grid.getGraphs().add(chart);
				config.addItem(chart);
			}
		}
		ps.close();
	}

	public void recordWorkspace(ScreenConfig config) {
		logger.info("Start recordConfigEcran " + config.getIndex() + "/" + config.getName());
		Statement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();

			for (FrameType type : FrameType.values()) {
				// Ids are fetched per type, so a model frame is only matched against stored rows
				// of its own TYPE_FRAME.
				List<Integer> frameIds = listFrameIds(conn, config, type);
				for (Integer frameId : frameIds) {
					FrameModel frame = findFrameInList(frameId, config.getItemsByType(type));
					if (frame != null) {
						saveFrameByType(conn, frame);
					} else {
						deleteFrameRows(conn, frameId);
					}
					// The handled frame is passed to removeItem so that the next loop, which walks
					// getItemsByType(type), reaches only frames that have no stored row yet.
					config.removeItem(frame);
				}
				// Frames still listed for this type have no stored row and are inserted with a new
				// ID_FRAME under config.getIndex().
				for (FrameModel frame : config.getItemsByType(type)) {
					saveFrameRecord(conn, config, frame);
				}
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible de modifier l'espace de travail " + config, e);			
		} finally {
			DbUtils.closeQuietly(conn, ps, null);		
		}
		logger.info("End recordConfigEcran " + config.getIndex() + "/" + config.getName());
	}

	/**
	 * Returns the stored ID_FRAME values of one type in one workspace. An OPTIONS row with id -1
	 * is left out, so recordWorkspace neither updates nor deletes it.
	 */
	private List<Integer> listFrameIds(Connection conn, ScreenConfig config, FrameType type) throws SQLException {
		List<Integer> frameIds = new ArrayList<Integer>();
		PreparedStatement ps = conn.prepareStatement("SELECT ID_FRAME FROM CONFIG_FRAME WHERE ID_CONFIG = ? AND TYPE_FRAME = ?");
		ps.setInt(1, config.getIndex());
		ps.setString(2, type.getCode());
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			int id = rs.getInt("ID_FRAME");
			if (!(FrameType.OPTIONS == type && id == -1)) {
				frameIds.add(id);				
			}
		}
		ps.close();
		return frameIds;
	}

	/**
	 * Changes only NOM of the row with config.getIndex(); the config object is not modified here,
	 * and failures are only logged.
	 */
	public void renameWorkspace(ScreenConfig config, String newName) {
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("UPDATE CONFIG_ECRAN SET NOM = ? WHERE ID_CONFIG = ?");
			ps.setString(1, newName);
			ps.setInt(2, config.getIndex());
			ps.executeUpdate();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible de modifier l'espace de travail " + config, e);			
		} finally {
			DbUtils.closeQuietly(conn, ps, null);		
		}
	}

	/**
	 * Empties the five workspace tables one after another, including the default chart stored
	 * under ID_CONFIG -1. A failure stops at that table and is logged, and the tables after it are
	 * left as they were.
	 */
	public void deleteAllWorkspaceTables() {
		try {
			DbScripts.clearTable(getDataSource(), "CONFIG_ECRAN");
			DbScripts.clearTable(getDataSource(), "CONFIG_FRAME");
			DbScripts.clearTable(getDataSource(), "CONFIG_FRAME_PARAM");
			DbScripts.clearTable(getDataSource(), "CONFIG_INDIC");
			DbScripts.clearTable(getDataSource(), "CONFIG_PARAM_INDIC");
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible de supprimer les espaces de travail", e);
		}
	}
	
	/**
	 * Removes a workspace header, then each of its frames with their params and indicators. An id
	 * of 0 or below is refused with a warning, and frames whose own id is 0 or below are kept.
	 */
	public void deleteWorkspace(int idConfig) {
		if (idConfig <= 0) {
			logger.warning("Impossible de supprimer la config " + idConfig);
			return;
		}
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			// suprimer TabConfigEcran
			ps = conn.prepareStatement("DELETE FROM CONFIG_ECRAN WHERE ID_CONFIG = ?");
			ps.setInt(1, idConfig);
			ps.executeUpdate();
			ps.close();
			// supprimer les tab config config frame graphe
			for (Integer idFrame : listFrameIdsByConfig(conn, idConfig)) {
				if (idFrame > 0) {
					deleteFrameRows(conn, idFrame);
				} else {
					// Ignorer l'effacement de la frame par defaut
					logger.warning("Impossible supprimer la frame par default");
				}				
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible effacer config ecran " + idConfig, e);			
		} finally {
			DbUtils.closeQuietly(conn, ps, null);		
		}
	}

	/**
	 * Only these four types can be built. Any other type throws IllegalArgumentException.
	 */
	protected FrameModel createFrame(FrameType type) {
		if (type == FrameType.GRAPHE) {
			return new ChartPanel();
		} else if (type == FrameType.GRID) {
			return new GridConfig();
		} else if (type == FrameType.NEWS){
			return new NewsModel();
		} else if (type == FrameType.BROWSER){
			return new BrowserWindowState();
		} else {
			throw new IllegalArgumentException("Type de frame non supporté: " + type);
		}
	}

	/**
	 * Lists the ID_FRAME of every frame row in the workspace, of any type, in the order the
	 * database returns them.
	 */
	private List<Integer> listFrameIdsByConfig(Connection conn, int idConfig) throws SQLException {
		List<Integer> ids = new ArrayList<Integer>();
		PreparedStatement ps = conn.prepareStatement("SELECT * FROM CONFIG_FRAME WHERE ID_CONFIG = ?");
		ps.setInt(1, idConfig);
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			ids.add(rs.getInt("ID_FRAME"));
		}
		ps.close();
		return ids;
	}

	/**
	 * Frames are kept when they have a stock, or when their type can exist without one (TICKFLOW,
	 * FOREX_PERFO, OPTIONS, NEWS, BROWSER). createFrame supports only GRAPHE, GRID, NEWS and BROWSER, and
	 * any other type makes it throw.
	 */
	protected void loadFrames(Connection conn, ScreenConfig config, FrameType type) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT * FROM CONFIG_FRAME WHERE ID_CONFIG = ? AND TYPE_FRAME = ?");
		ps.setInt(1, config.getIndex());
		ps.setString(2, type.getCode());
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			FrameModel frame = createFrame(type);
			readFrameFields(rs, frame);
			if (frame.getStock() != null || type == FrameType.TICKFLOW || type == FrameType.FOREX_PERFO ||
					type == FrameType.OPTIONS || type == FrameType.NEWS || type == FrameType.BROWSER) {
				config.addItem(frame);
				// A dropped row's params are never read; a kept frame is added first and then gets
				// its params.
				loadFrameParams(conn, frame);				
			}
		}
		ps.close();
	}

	/**
	 * Copies the columns shared by all frame types into the model. The stock is only an id holder,
	 * which initFrameStocks later swaps for a full Stock.
	 */
	protected void readFrameFields(ResultSet rs, FrameModel frame) throws SQLException {
		frame.setId(rs.getInt("ID_FRAME"));
		frame.setType(FrameType.fromCode(rs.getString("TYPE_FRAME")));
		frame.setFloatable(rs.getBoolean("FLOAT"));
		frame.setMenuOn(rs.getBoolean("MENU_ON"));
		frame.setLocation(new Point(rs.getInt("ORGX"), rs.getInt("ORGY")));
		frame.setSize(new Dimension(rs.getInt("LARGE"), rs.getInt("HAUT")));
		frame.setState(rs.getInt("ETAT_FRAME"));
		frame.setLinkGroup(rs.getInt("LINKGROUP"));
		// getObject is used because getInt reports both SQL NULL and 0 as 0. NULL leaves the frame
		// without a stock, 0 gives a placeholder stock named (Symbol) with no id assigned, and any
		// other value gives a stock carrying just that id.
		if (rs.getObject("ID_STOCK") != null) {
			int idStock = rs.getInt("ID_STOCK");
			Stock stock = new Stock();
			if (idStock != 0) {
				stock.setId(idStock);
				frame.setStock(stock);
			} else {
				stock.setName("(Symbol)");
				stock.setExchange(ExchangeRepository.getInstance().getExchange(1));
				stock.setSegment(SegmentCache.getInstance().getSegment(192));
			}
			frame.setStock(stock);
		}
	}

	/**
	 * Copies every CLEF/DATA row of the frame into its params as strings, so the frame id must
	 * already be set.
	 */
	protected void loadFrameParams(Connection conn, FrameModel frame) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("SELECT * FROM CONFIG_FRAME_PARAM WHERE ID_FRAME = ?");
		ps.setInt(1, frame.getId());
		ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			frame.setParam(rs.getString("CLEF"), rs.getString("DATA"));
		}
		ps.close();
	}

	/**
	 * Replaces the frame's stored params: all rows for its id are deleted, then every non-null
	 * value is written with String.valueOf in one batch. A key whose value is null is therefore
	 * removed from the table. The id must be the stored one, which is why insertFrameRow sets it
	 * from lastInsertId first.
	 */
	protected void saveFrameParams(Connection conn, FrameModel frame) throws SQLException {
		deleteFrameParams(conn, frame.getId());
		PreparedStatement ps = conn.prepareStatement("INSERT INTO CONFIG_FRAME_PARAM (ID_FRAME,CLEF,DATA) VALUES (?,?,?)");
		// ID_FRAME is bound once and stays in force for every batched row, since only parameters 2
		// and 3 change inside the loop.
		ps.setInt(1, frame.getId());
		for (String key : frame.getParams().keySet()) {
			Object value = frame.getParams().get(key);
			if (value != null) {
				ps.setString(2, key);
				ps.setString(3, String.valueOf(value));
				ps.addBatch();				
			}
		}
		ps.executeBatch();
		ps.close();
	}

	protected void deleteFrameParams(Connection conn, int idFrame) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("DELETE FROM CONFIG_FRAME_PARAM WHERE ID_FRAME = ?");
		ps.setInt(1, idFrame);
		ps.executeUpdate();
		ps.close();
	}

	/**
	 * Replaces the id-only stocks left by readFrameFields with repository instances. If the
	 * repository has no stock, an unbounded id is tried in the caltarex cache. If that also fails,
	 * an empty stock is used, so a frame that had a stock never ends with null.
	 */
	protected void initFrameStocks(ScreenConfig config) {
		for (FrameModel frame : config.getItems()) {
			if (frame.getStock() != null) {
				long idStock = frame.getStock().getId();
				Stock stock = StockRepository.getInstance().getStockById(idStock);
				if (stock == null) {
					if (StockClassifier.isUnboundedId(idStock)) {
						stock = CaltarexInstrumentCache.getInstance().getStock(idStock);
					}
					if (stock == null) {
						logger.log(Level.SEVERE, "Impossible d'initialiser le stock " + idStock + " de la frame " + frame.getId());
						stock = StockClassifier.createEmptyStock();
					}
				}
				frame.setStock(stock);
			}
		}
	}

	/**
	 * For each GRAPHE, FOREX_PERFO and GRAPHE_GRID frame in the config, asks its panes to load the
	 * indicators stored under this workspace index and the chart id. Every frame of these types
	 * must be a ChartPanel, or the cast throws ClassCastException.
	 */
	private void registerFrameLinks(ScreenConfig config) {
		for (FrameType type : new FrameType[] {FrameType.GRAPHE, FrameType.FOREX_PERFO, FrameType.GRAPHE_GRID} ) {
			for (FrameModel frame : config.getItemsByType( type )) {
				ChartPanel chart = (ChartPanel)frame;
				chart.getPanes().loadIndicators(config.getIndex(), chart.getId());
			}
		}
	}

	/**
	 * Reads the indicators of one pane of a frame in RANG order, then their params, then links
	 * associated pairs; saveGraphIndicators writes the main pane as posGraph 0 and the secondary
	 * pane as 1. Each wrapper's index is its ID_INDIC, which the param and association rows refer
	 * to. On failure the error is logged and the wrappers built so far are returned, possibly
	 * without params or links.
	 */
	public List<IndicatorWrapper> loadIndicators(int idFrame, int posGraph) {
		PreparedStatement ps = null;
		Connection conn = null;
		List<IndicatorWrapper> indicators = new ArrayList<IndicatorWrapper>();
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM CONFIG_INDIC WHERE ID_FRAME = ? AND POS_GRAPHE = ? ORDER BY RANG");
			ps.setInt(1, idFrame);
			ps.setInt(2, posGraph);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String code = rs.getString("CODE");
				// ajout de l'ancien code pour compatibilité
				if ("CCIT".equals(code)) {
					code = "CCI";
				}
				Indicator ind;
				if ("TBT".equals(code)) {
					ind = new TrendBreakIndicator(); 
				} else {
					// A code the factory cannot build gives null, and the row is skipped, so its
					// params are not read either.
					ind = ContexteBourse.getIndicateurViewFactory().create(code);
				}
				if (ind != null) {
					IndicatorWrapper wrapper = new IndicatorWrapper(ind);
					wrapper.setIndex(rs.getInt("ID_INDIC"));
					indicators.add(wrapper);						
				}
			}
			// indicateurs chargés: charger params
			ps = conn.prepareStatement("SELECT * FROM CONFIG_PARAM_INDIC WHERE ID_INDIC = ?");
			// One statement is reused for each wrapper. The wrapper's getPanels() result is handed
			// to its chart after each param row, so an indicator with no param rows never gets
			// that call.
			for (IndicatorWrapper indicator : indicators) {
				ps.setInt(1, indicator.getIndex());
				ResultSet rsPI = ps.executeQuery();
				// charger parametres
				while (rsPI.next()) {
					// applyIndicatorParam fills the association index from the assoc.indic rows,
					// and linkAssociatedIndicators, called after this loop, relies on those
					// indexes.
					applyIndicatorParam(indicator, rsPI.getString("CLEF"), rsPI.getString("DATA"));
					indicator.getChart().setPanels( indicator.getPanels() );
				}
			}
			// associer les indicateurs lies
			linkAssociatedIndicators(indicators);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible de lire les indicateurs de la frame " + idFrame, e);			
		} finally {
			DbUtils.closeQuietly(conn, ps, null);		
		}
		return indicators;
	}

	/**
	 * Turns stored association indexes into object links. For an indicator whose index is 0 or
	 * more, the wrapper with that ID_INDIC becomes its linked second member. The partner's own
	 * association is overwritten to point back unlinked with the same colours, so saveAssociation
	 * writes the pair only for the first member. Example: indicator 12 with assoc.indic 15 makes
	 * wrapper 12 linked with second 15, and wrapper 15 unlinked with first 12 and second 15. If no
	 * wrapper has that id, the index is reset to -1.
	 */
	private void linkAssociatedIndicators(List<IndicatorWrapper> indicators) {
		for (int i = 0; i < indicators.size(); i++) {
			IndicatorWrapper wrap1 = indicators.get(i);
			int associate = wrap1.getChart().getAssociation().getIndex();
			if (associate >= 0) {
				IndicatorWrapper wrap2 = findIndicatorById(indicators, associate);
				if (wrap2 != null) {
					// associer les plots des deux indicateurs
					wrap1.getChart().getAssociation().setLinked(true);
					wrap1.getChart().getAssociation().setSecond(wrap2);
					// ecraser association de wrap2 pour eviter les doublons
					Association assoc2 = wrap2.getChart().getAssociation();
					assoc2.setLinked(false);
					assoc2.setFirst(wrap1);
					assoc2.setSecond(wrap2);
					assoc2.setFillColor(wrap1.getChart().getAssociation().getFillColor());
					assoc2.setLineColor(wrap1.getChart().getAssociation().getLineColor());
				} else {
					wrap1.getChart().getAssociation().setIndex(-1);
					logger.info("Instance de l'indicateur associe non trouve pour " + associate);
				}
			}
		}

	}

	/**
	 * Linear search on wrapper index (ID_INDIC); returns the first match or null.
	 */
	private IndicatorWrapper findIndicatorById(List<IndicatorWrapper> indicators, int id) {
		for (IndicatorWrapper wrapper : indicators) {
			if (wrapper.getIndex() == id) {
				return wrapper;
			}			
		}
		return null;
	}

	/**
	 * Applies one stored CONFIG_PARAM_INDIC row to the wrapper, choosing the branch by key prefix;
	 * unknown keys are ignored. For style and seuil keys, the slot is the number between the
	 * five-letter prefix and the first dot, so style2.thick gives slot 2 and seuil1.value gives
	 * slot 1. A key with no dot or a non-numeric slot throws, which aborts the param pass of
	 * loadIndicators.
	 */
	private void applyIndicatorParam(IndicatorWrapper indicator, String param, String data) {
		if (param.startsWith("style")) {
			int inx = Integer.parseInt(param.substring(5, param.indexOf(".")));
			LineStyle[] styles = indicator.getLineStyles();
			// Slots beyond the indicator's style array are ignored, and an empty slot gets a fresh
			// LineStyle before the attribute is set.
			if (inx < styles.length) {
				if (styles[inx] == null) {
					styles[inx] = new LineStyle(null, 0.0F, null);
				}
				// The attribute is picked by the first of nom, thick, dash, color, form, shown and
				// histo found after position 0 of the key, checked in that order.
				if (param.indexOf("nom") > 0) {
					if ("CCIT".equals(data)) {data = "CCI";}
					styles[inx].setName(data);
				} else if (param.indexOf("thick") > 0) {
					styles[inx].setThickness((float) Double.parseDouble(data));
				} else if (param.indexOf("dash") > 0) {
					// data is an index into DASH_STYLES, the value that saveIndicatorParams writes
					// with DashUtils.indexOfDash; an index outside the array throws.
					styles[inx].setDash(LineStyle.DASH_STYLES[Integer.parseInt(data)]);
				} else if (param.indexOf("color") > 0) {
					// new Color(int) keeps only the red, green and blue bits and makes the colour
					// opaque, so the alpha part of the stored getRGB value is dropped.
					styles[inx].setColorMono(new Color(Integer.parseInt(data)));
				} else if (param.indexOf("form") > 0) {
					styles[inx].setForm(Integer.parseInt(data));
				} else if (param.indexOf("shown") > 0) {
					// Only 1 means visible; saveIndicatorParams writes 1 or 0.
					styles[inx].setVisible( Integer.parseInt(data) == 1 );
				} else if (param.contains("histo")) {
					// The form depends on the indicator code; codes other than these four leave
					// the style unchanged.
					if ("Candle".equals(indicator.getCode()) || "CHA".equals(indicator.getCode())) {
						styles[inx].setForm( com.garverel.axialfinance.graphiques.commons.ChartType.CANDLE_BI );
					} else if ("VOL".equals(indicator.getCode())) {
						styles[inx].setForm( com.garverel.axialfinance.graphiques.commons.ChartType.HISTO_BI_VAR_PRICE );
					} else if ("SAR".equals(indicator.getCode())) {
						styles[inx].setForm( com.garverel.axialfinance.graphiques.commons.ChartType.DOT_BI );
					}
				}
			}
		} else if (param.startsWith("param")) {
			// A param row is matched against the descriptor names and stored under the parameter
			// key. A name the descriptor no longer has is logged and dropped.
			Parameter parameter = findIndicatorParamDef(indicator.getIndicator().getParameters(), param);
			if (parameter != null) {
				// The value is stored under the descriptor's key rather than the stored name,
				// after conversion by parseParamValue; a conversion error propagates out of the
				// param loop in loadIndicators.
				indicator.getParamValues().put(parameter.getKey(), parseParamValue(parameter, data));
			} else {
				// param - deleted from indicator
				logger.warning("Code inconnu dans le paramètre : " + param + " de " + indicator.getCode());
			}
		} else if (param.startsWith("seuil")) {
			int inx = Integer.parseInt(param.substring(5, param.indexOf(".")));
			ChartLines lines = indicator.getPanels();
			// Only value, select, thick and dash are read, the four keys that saveIndicatorParams
			// writes per threshold line.
			if (param.indexOf("value") > 0) {
				lines.setValue(inx, Double.parseDouble(data));
			} else if (param.indexOf("select") > 0) {
				lines.setSelected(inx, Integer.parseInt(data) == 1);
			} else if (param.indexOf("thick") > 0) {
				lines.setThickness(inx, (float)Double.parseDouble(data));
			} else if (param.indexOf("dash") > 0) {
				lines.setDash(inx, LineStyle.DASH_STYLES[Integer.parseInt(data)]);
			}
		} else if (param.startsWith("assoc")) {
			Association assoc = indicator.getChart().getAssociation();
			// assoc.indic holds the partner's ID_INDIC, which linkAssociatedIndicators later
			// resolves into an object. color.up and color.down are the fill and line colours
			// written by saveAssociation.
			if (param.indexOf("indic") > 0) {
				assoc.setLinked(true);
				assoc.setFirst( indicator );
				assoc.setIndex(Integer.parseInt(data));
			} else if (param.indexOf("color.up") > 0) {
				assoc.setFillColor(new Color(Integer.parseInt(data)));
			} else if (param.indexOf("color.down") > 0) {
				assoc.setLineColor(new Color(Integer.parseInt(data)));
			}
		} else if (param.equals("visible")) {
			// TODO a verifier si place ailleurs
			indicator.getParamValues().put("visible", data);
		}		
	}

	/**
	 * Exact, case-sensitive match of the stored key against the descriptor names; null when the
	 * indicator no longer defines it.
	 */
	private Parameter findIndicatorParamDef(Parameter[] params, String key) {
		for (Parameter param : params) {
			if (param.getName().equals(key)) {
				return param;
			}
		}
		return null;
	}

	/**
	 * Converts stored text by descriptor type. Doubles go through Double.valueOf. PRIX and MOVAVER
	 * values are first tried as an integer code, so 3 gives Integer 3, and text that is not a
	 * number goes through the matching IndicatorParams lookup. Any other type stays a String. A
	 * malformed double throws NumberFormatException to the caller.
	 */
	private Object parseParamValue(Parameter param, String value) {
		if (param.isDouble()) {
			return Double.valueOf(value);			
		} else if (param.getType().getCode().equals(ParamType.PRIX.getCode())) {
			try { // ancien code (integer) ref_type_prix
				return Integer.parseInt(value);
			} catch (NumberFormatException nfe) { 
				return IndicatorParams.priceTypeCode(value);
			} 
		} else if (param.getType().getCode().equals(ParamType.MOVAVER.getCode())) {
			try { // ancien code (integer) ref_type_ma
				return Integer.parseInt(value);
			} catch (NumberFormatException nfe) { 
				return IndicatorParams.movingAverageCode(value);
			} 
		} else {
			return value;
		}
	}

	/**
	 * Inserts one frame as a new row of the given workspace on its own connection. getConnection
	 * is called outside the try, so a failure to obtain it is thrown directly.
	 */
	public void saveFrame(ScreenConfig config, FrameModel frame) throws SQLException {
		Statement ps = null;
		Connection conn = getDataSource().getConnection();
		try {
			saveFrameRecord(conn, config, frame);			
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}

	/**
	 * Inserts in both branches: a GRAPHE frame goes through insertGraphFrame with all chart
	 * columns and indicators, any other type through insertFrameRow, and both give the frame a new
	 * id.
	 */
	protected void saveFrameRecord(Connection conn, ScreenConfig config, FrameModel frame) throws SQLException {
		if (frame.getType() == FrameType.GRAPHE) {
			insertGraphFrame(conn, config, (ChartPanel)frame);
		} else {
			insertFrameRow(conn, config, frame);
		}
	}

	/**
	 * Counterpart of saveFrameRecord that keeps ids, used when a workspace is re-created with its
	 * stored ids.
	 */
	protected void insertFrame(Connection conn, ScreenConfig config, FrameModel frame) throws SQLException {
		if (frame.getType() == FrameType.GRAPHE) {
			insertGraphFrameWithId(conn, config, (ChartPanel)frame);
		} else {
			insertFrameRowWithId(conn, config, frame);
		}
	}

	/**
	 * Inserts the columns common to all frame types, then sets the generated id on the frame
	 * before saveFrameParams, which writes params under frame.getId().
	 */
	private void insertFrameRow(Connection conn, ScreenConfig config, FrameModel frame) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO CONFIG_FRAME (ID_CONFIG,TYPE_FRAME,FLOAT,ORGX,ORGY,LARGE,HAUT,ETAT_FRAME,LINKGROUP) VALUES (?,?,?,?,?,?,?,?,?)");
		int i = 1;
		ps.setInt(i++, config.getIndex());
		ps.setString(i++, frame.getType().getCode());
		ps.setBoolean(i++, frame.isFloatable());
		ps.setInt(i++, (int)frame.getLocation().getX());
		ps.setInt(i++, (int)frame.getLocation().getY());
		ps.setInt(i++, (int)frame.getSize().getWidth());
		ps.setInt(i++, (int)frame.getSize().getHeight());
		ps.setInt(i++, frame.getState());
		ps.setInt(i++, frame.getLinkGroup());
		ps.executeUpdate();
		ps.close();
		frame.setId( lastInsertId(conn) );
		saveFrameParams(conn, frame);
	}

	/**
	 * Same insert with the frame's existing id written as ID_FRAME, so params are saved under that
	 * id and no generated id is fetched.
	 */
	private void insertFrameRowWithId(Connection conn, ScreenConfig config, FrameModel frame) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO CONFIG_FRAME (ID_FRAME,ID_CONFIG,TYPE_FRAME,FLOAT,ORGX,ORGY,LARGE,HAUT,ETAT_FRAME,LINKGROUP)" +
				" VALUES (?,?,?,?,?,?,?,?,?,?)");
		int i = 1;
		ps.setInt(i++, frame.getId());
		ps.setInt(i++, config.getIndex());
		ps.setString(i++, frame.getType().getCode());
		ps.setBoolean(i++, frame.isFloatable());
		ps.setInt(i++, (int)frame.getLocation().getX());
		ps.setInt(i++, (int)frame.getLocation().getY());
		ps.setInt(i++, (int)frame.getSize().getWidth());
		ps.setInt(i++, (int)frame.getSize().getHeight());
		ps.setInt(i++, frame.getState());
		ps.setInt(i++, frame.getLinkGroup());
		ps.executeUpdate();
		ps.close();
		saveFrameParams(conn, frame);
	}

	/**
	 * Updates the common columns of an existing frame by id and rewrites its params. Width is
	 * stored as at least 200 and height as at least 100, so a 150 by 80 frame is saved as 200 by
	 * 100, while the model keeps its own size.
	 */
	protected void updateFrameRow(Connection conn, FrameModel frame) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("UPDATE CONFIG_FRAME SET " +
				"FLOAT = ?,ORGX = ?,ORGY = ?,LARGE = ?,HAUT = ?,ETAT_FRAME = ?,LINKGROUP = ? " +
				"WHERE ID_FRAME = ?");
		int i = 1;
		ps.setBoolean(i++, frame.isFloatable());
		ps.setInt(i++, (int)frame.getLocation().getX());
		ps.setInt(i++, (int)frame.getLocation().getY());
		ps.setInt(i++, (int)Math.max(200, frame.getSize().getWidth()));
		ps.setInt(i++, (int)Math.max(100, frame.getSize().getHeight()));
		ps.setInt(i++, frame.getState());
		ps.setInt(i++, frame.getLinkGroup());
		ps.setInt(i++, frame.getId());
		ps.executeUpdate();
		ps.close();
		saveFrameParams(conn, frame);
	}

	/**
	 * Deletes one frame row with its params, its indicators and their params on a separate
	 * connection; SQL errors reach the caller.
	 */
	public void deleteFrame(int idFrame) throws SQLException {
		Statement ps = null;
		Connection conn = getDataSource().getConnection();
		try {
			deleteFrameRows(conn, idFrame);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}

	/**
	 * Frames of type GRAPHE, FOREX_PERFO, GRID and GRAPHE_GRID are updated with every chart column
	 * and their indicators, so they must be ChartPanel instances or the cast throws. Other types
	 * get only the common columns.
	 */
	protected void saveFrameByType(Connection conn, FrameModel frame) throws SQLException {
		if (frame.getType() == FrameType.GRAPHE || frame.getType() == FrameType.FOREX_PERFO || 
				frame.getType() == FrameType.GRID || frame.getType() == FrameType.GRAPHE_GRID) {
			updateGraphFrame(conn, (ChartPanel)frame);
		} else {
			updateFrameRow(conn, frame);
		}
	}

	/**
	 * Inserts a chart row under config.getIndex() with all chart columns and puts the generated
	 * ID_FRAME into the panel. Only then are params, indicators and associations written, because
	 * all of them are keyed by that id. The panel must have a stock, since getStock().getId() is
	 * written to ID_STOCK.
	 */
	protected void insertGraphFrame(Connection conn, ScreenConfig config, ChartPanel panel) throws SQLException 
	{
		PreparedStatement ps = conn.prepareStatement("INSERT INTO CONFIG_FRAME (" +
				"ID_CONFIG,TYPE_FRAME,TYPE_MAIN,FLOAT," +
				"ORGX,ORGY,LARGE,HAUT,ETAT_FRAME,ID_STOCK," +
				"SCALE_TYPE,HORIZON,QTY_GRAPH_SEC," +
				"RATIO_M,RATIO_S1,RATIO_S2,RATIO_S3,RATIO_S4,RATIO_S5," +
				"POSITION_ON,MENU_ON,CURSOR_ON,LINKGROUP," +
				"DUREE_UNITE,DUREE_COEFF,PERIODE_UNITE,PERIODE_COEFF" +
				") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		int i = 1;
		ps.setInt(i++, config.getIndex());
		ps.setString(i++, panel.getType().getCode());
		ps.setString(i++, panel.getPanes().getChartType().name());
		ps.setBoolean(i++, panel.isFloatable());
		ps.setInt(i++, (int)panel.getLocation().getX());
		ps.setInt(i++, (int)panel.getLocation().getY());
		ps.setInt(i++, (int)panel.getSize().getWidth());
		ps.setInt(i++, (int)panel.getSize().getHeight());
		ps.setInt(i++, panel.getState());
		ps.setLong(i++, panel.getStock().getId());
		
		ps.setInt(i++, panel.getRenderer().getScaleType());
		ps.setInt(i++, panel.getLabelStep());
		ps.setInt(i++, panel.getGraphCount());
		// The statement has 27 placeholders, thirteen bound before this loop and eight after it.
		// The loop must therefore bind exactly six ratios into RATIO_M to RATIO_S5, which holds
		// when MAX_SECONDARY_GRAPHS is 5.
		for (int j = 0 ; j <= ChartPanel.MAX_SECONDARY_GRAPHS; j++) {
			ps.setDouble(i++, panel.getRatio(j));
		}
		// The flags keep the pairing that buildGraphModel reads: isGridVisible into POSITION_ON,
		// isShowLabels into MENU_ON and isShowGrid into CURSOR_ON.
		ps.setBoolean(i++, panel.isGridVisible());
		ps.setBoolean(i++, panel.isShowLabels());
		ps.setBoolean(i++, panel.isShowGrid());
		ps.setInt(i++, panel.getLinkGroup());
		ps.setInt(i++, panel.getDuration().getUnit());
		ps.setInt(i++, panel.getDuration().getCoefficient());
		// getUnite and getDuree fill PERIODE_UNITE and PERIODE_COEFF, which buildGraphModel reads
		// back through Periodicite.of.
		ps.setInt(i++, panel.getPeriodicite().getUnite());
		ps.setInt(i++, panel.getPeriodicite().getDuree());
		ps.executeUpdate();
		panel.setId( lastInsertId(conn) );
		saveFrameParams(conn, panel);
		// saveGraphIndicators finds no stored indicators under the new id, so each indicator of
		// both panes is inserted and receives its ID_INDIC. saveAllIndicators then rewrites the
		// params of each indicator and the associations of main-pane ones with those ids.
		saveGraphIndicators(conn, panel);
		saveAllIndicators(conn, panel);
	}

	/**
	 * Same insert with the panel's existing id as the first of 28 placeholders. No id is
	 * generated, and indicators are matched and written under the panel id as it stands.
	 */
	protected void insertGraphFrameWithId(Connection conn, ScreenConfig config, ChartPanel panel) throws SQLException 
	{
		PreparedStatement ps = conn.prepareStatement("INSERT INTO CONFIG_FRAME (" +
				"ID_FRAME,ID_CONFIG,TYPE_FRAME,TYPE_MAIN,FLOAT," +
				"ORGX,ORGY,LARGE,HAUT,ETAT_FRAME,ID_STOCK," +
				"SCALE_TYPE,HORIZON,QTY_GRAPH_SEC," +
				"RATIO_M,RATIO_S1,RATIO_S2,RATIO_S3,RATIO_S4,RATIO_S5," +
				"POSITION_ON,MENU_ON,CURSOR_ON,LINKGROUP," +
				"DUREE_UNITE,DUREE_COEFF,PERIODE_UNITE,PERIODE_COEFF" +
				") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		int i = 1;
		ps.setInt(i++, panel.getId());
		ps.setInt(i++, config.getIndex());
		ps.setString(i++, panel.getType().getCode());
		ps.setString(i++, panel.getPanes().getChartType().name());
		ps.setBoolean(i++, panel.isFloatable());
		ps.setInt(i++, (int)panel.getLocation().getX());
		ps.setInt(i++, (int)panel.getLocation().getY());
		ps.setInt(i++, (int)panel.getSize().getWidth());
		ps.setInt(i++, (int)panel.getSize().getHeight());
		ps.setInt(i++, panel.getState());
		ps.setLong(i++, panel.getStock().getId());
		
		ps.setInt(i++, panel.getRenderer().getScaleType());
		ps.setInt(i++, panel.getLabelStep());
		ps.setInt(i++, panel.getGraphCount());
		for (int j = 0 ; j <= ChartPanel.MAX_SECONDARY_GRAPHS; j++) {
			ps.setDouble(i++, panel.getRatio(j));
		}
		ps.setBoolean(i++, panel.isGridVisible());
		ps.setBoolean(i++, panel.isShowLabels());
		ps.setBoolean(i++, panel.isShowGrid());
		ps.setInt(i++, panel.getLinkGroup());
		ps.setInt(i++, panel.getDuration().getUnit());
		ps.setInt(i++, panel.getDuration().getCoefficient());
		ps.setInt(i++, panel.getPeriodicite().getUnite());
		ps.setInt(i++, panel.getPeriodicite().getDuree());
		ps.executeUpdate();
		saveFrameParams(conn, panel);
		saveGraphIndicators(conn, panel);
		saveAllIndicators(conn, panel);
	}

	/**
	 * Inserts each chart of the grid as a new chart row, first storing the grid id in the chart's
	 * id.grid setting, which loadGridGraphs compares on load.
	 */
	protected void saveGridFrames(Connection conn, ScreenConfig config, GridConfig frame) throws SQLException {
		long id = frame.getId();
		for (ChartPanel panel : frame.getGraphs()) {
			panel.setLongSetting("id.grid", id);
			insertGraphFrame(conn, config, panel);
		}
	}

	/**
	 * Rewrites every chart column of an existing row by ID_FRAME, then its params and indicator
	 * rows; width and height are stored as at least 30. saveAllIndicators is not called here:
	 * saveGraphIndicators alone writes indicator params and main-pane associations.
	 */
	protected void updateGraphFrame(Connection conn, ChartPanel panel) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("UPDATE CONFIG_FRAME SET " +
				"TYPE_MAIN = ?, FLOAT = ?, ORGX = ?, ORGY = ?, LARGE = ?," +
				"HAUT = ?, ETAT_FRAME = ?," +
				"ID_STOCK = ?,SCALE_TYPE = ?,HORIZON = ?,QTY_GRAPH_SEC = ?, " +
				"RATIO_M = ?, RATIO_S1 = ?, RATIO_S2 = ?, RATIO_S3 = ?, RATIO_S4 = ?, RATIO_S5 = ?, " +
				"POSITION_ON = ?,MENU_ON = ?, CURSOR_ON = ?, LINKGROUP = ?, " +
				"DUREE_UNITE = ?, DUREE_COEFF = ?, PERIODE_UNITE = ?, PERIODE_COEFF = ? "+ 
				"WHERE ID_FRAME = ?");
		int i = 1;
		ps.setString(i++, panel.getPanes().getChartType().name());
		ps.setBoolean(i++, panel.isFloatable());
		ps.setInt(i++, (int)panel.getLocation().getX());
		ps.setInt(i++, (int)panel.getLocation().getY());
		ps.setInt(i++, (int)Math.max(30, panel.getSize().getWidth()));
		ps.setInt(i++, (int)Math.max(30, panel.getSize().getHeight()));
		ps.setInt(i++, panel.getState());
		ps.setLong(i++, panel.getStock().getId());
		
		ps.setInt(i++, panel.getRenderer().getScaleType());
		ps.setInt(i++, panel.getLabelStep());
		ps.setInt(i++, panel.getGraphCount());
		for (int j = 0 ; j <= ChartPanel.MAX_SECONDARY_GRAPHS; j++) {
			ps.setDouble(i++, panel.getRatio(j));
		}
		ps.setBoolean(i++, panel.isGridVisible());
		ps.setBoolean(i++, panel.isShowLabels());
		ps.setBoolean(i++, panel.isShowGrid());
		ps.setInt(i++, panel.getLinkGroup());
		ps.setInt(i++, panel.getDuration().getUnit());
		ps.setInt(i++, panel.getDuration().getCoefficient());
		ps.setInt(i++, panel.getPeriodicite().getUnite());
		ps.setInt(i++, panel.getPeriodicite().getDuree());
		ps.setInt(i++, panel.getId());
		ps.executeUpdate();
		ps.close();
		saveFrameParams(conn, panel);
		saveGraphIndicators(conn, panel);
	}

	/**
	 * Synchronises a chart's stored indicators with its two panes: POS_GRAPHE 0 holds
	 * getMainIndicators and POS_GRAPHE 1 holds getSecondaryIndicators. For each pane, priorities
	 * are renumbered from list order first. A stored ID_INDIC with a matching wrapper gets its
	 * RANG and params rewritten, one with no wrapper is deleted with its params, and unmatched
	 * wrappers are inserted and take the generated id. Example: stored ids 4 and 7 with the model
	 * list [7, new] give priorities 0 and 1; 4 is deleted, 7 gets RANG 0 and the new wrapper is
	 * inserted with RANG 1.
	 */
	private void saveGraphIndicators(Connection conn, ChartPanel frame) throws SQLException {
		// ****************** indicateurs POS_GRAPHE = 0
		List<Integer> dbInds = new ArrayList<Integer>();
		ResultSet rs;
		PreparedStatement ps = conn.prepareStatement("SELECT ID_INDIC FROM CONFIG_INDIC WHERE ID_FRAME = ? AND POS_GRAPHE = ?");
		ps.setInt(1, frame.getId());
		ps.setInt(2, 0);
		rs = ps.executeQuery();
		while (rs.next()) {
			dbInds.add(rs.getInt("ID_INDIC"));
		}
		List<IndicatorWrapper> modelInds = new ArrayList<IndicatorWrapper>(frame.getPanes().getMainIndicators());
		// A copy is taken before the matching loop removes entries from modelInds. Associations
		// must still be saved for every main indicator, including those already stored. The
		// chart's own list is never modified here.
		List<IndicatorWrapper> modelIndsOriginal = new ArrayList<IndicatorWrapper>(modelInds);
		// After this step the RANG written below is the wrapper's position in the pane list, which
		// loadIndicators uses for ordering.
		reindexIndicators(modelInds);
		// indicateurs deja present, (par leur id uniquement)
		for (int dbInd : dbInds) {
			IndicatorWrapper modelInd = findIndicatorInList(dbInd, modelInds);
			if (modelInd != null) { // indicateur present => update (id, pos, rang)
				updateIndicatorRank(conn, modelInd);
				saveIndicatorParams(conn, modelInd);
			} else { // indicateur absent => delete
				deleteIndicator(conn, dbInd);
				deleteIndicatorParams(conn, dbInd);
			}
			// Removing the matched wrapper leaves in modelInds only the wrappers with no stored
			// row, which the next loop inserts.
			modelInds.remove( modelInd );
		}
		// creation des nouveaux indicateurs
		for (IndicatorWrapper modelInd : modelInds) {
			ps = conn.prepareStatement("INSERT INTO CONFIG_INDIC (ID_FRAME,CODE,POS_GRAPHE,RANG) VALUES (?,?,?,?)");
			ps.setInt(1, frame.getId());
			ps.setString(2, modelInd.getCode());
			ps.setInt(3, 0);
			ps.setInt(4, modelInd.getPriority());
			ps.executeUpdate();
			ps.close();
			// Mettre a jour l'indice du modele
			modelInd.setIndex( lastInsertId(conn) );
			// ajouts params indic
			saveIndicatorParams(conn, modelInd);
		}
		// enregistrer les associations des indicateurs
		for (IndicatorWrapper modelInd : modelIndsOriginal) {
			// Associations are written after the insert loop so that each partner already has its
			// ID_INDIC when assoc.indic is stored. They also come after all params, because
			// saveIndicatorParams deletes every param row of an indicator, including the assoc
			// rows.
			saveAssociation(conn, modelInd);
		}
		// ****************** indicateurs POS_GRAPHE = 1
		dbInds = new ArrayList<Integer>();
		ps = conn.prepareStatement("SELECT ID_INDIC FROM CONFIG_INDIC WHERE ID_FRAME = ? AND POS_GRAPHE = ?");
		ps.setInt(1, frame.getId());
		ps.setInt(2, 1);
		rs = ps.executeQuery();
		while (rs.next()) {
			dbInds.add(rs.getInt("ID_INDIC"));
		}
		// The secondary pane repeats the same steps with POS_GRAPHE 1 but saves no associations.
		modelInds = new ArrayList<IndicatorWrapper>(frame.getPanes().getSecondaryIndicators());
		reindexIndicators(modelInds);
		// indicateurs deja present, (par leur id uniquement)
		for (int dbInd : dbInds) {
			IndicatorWrapper modelInd = findIndicatorInList(dbInd, modelInds);
			if (modelInd != null) { // indicateur present => update (id, pos, rang)
				updateIndicatorRank(conn, modelInd);
				saveIndicatorParams(conn, modelInd);
			} else { // indicateur absent => delete
				deleteIndicator(conn, dbInd);
				deleteIndicatorParams(conn, dbInd);
			}
			modelInds.remove( modelInd );
		}
		// creation des nouveaux indicateurs
		for (IndicatorWrapper modelInd : modelInds) {
			ps = conn.prepareStatement("INSERT INTO CONFIG_INDIC (ID_FRAME,CODE,POS_GRAPHE,RANG) VALUES (?,?,?,?)");
			ps.setInt(1, frame.getId());
			ps.setString(2, modelInd.getCode());
			ps.setInt(3, 1);
			ps.setInt(4, modelInd.getPriority());
			ps.executeUpdate();
			ps.close();
			modelInd.setIndex( lastInsertId(conn) );
			// ajouts params indic
			saveIndicatorParams(conn, modelInd);
		}

	}
	
	/**
	 * Sauvegarder immediatement les indicateurs
	 * nouvellement ajoutes.
	 */
	public void addIndicators(FrameModel frame, List<IndicatorWrapper> indicators, int posGraph) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getDataSource().getConnection();
			// Wrappers are inserted with their current priority as RANG and the given pane
			// position; nothing is renumbered or deleted. The frame must already have its stored
			// id, and a failure is only logged.
			for (IndicatorWrapper indicator : indicators) {
				ps = conn.prepareStatement("INSERT INTO CONFIG_INDIC (ID_FRAME,CODE,POS_GRAPHE,RANG) VALUES (?,?,?,?)");
				ps.setInt(1, frame.getId());
				ps.setString(2, indicator.getCode());
				ps.setInt(3, posGraph);
				ps.setInt(4, indicator.getPriority());
				ps.executeUpdate();
				ps.close();
				indicator.setIndex( lastInsertId(conn) );
				// ajouts params indic
				saveIndicatorParams(conn, indicator);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible  ajouter nouveaux indicateurs ", e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}
	
	/**
	 * Rewrites the params of each indicator in both panes and the associations of main-pane
	 * indicators. Each association is written after the params of the same indicator, because
	 * saveIndicatorParams clears its assoc rows.
	 */
	protected void saveAllIndicators(Connection conn, ChartPanel frame) throws SQLException {
		for (IndicatorWrapper ind : frame.getPanes().getMainIndicators()) {
			saveIndicatorParams(conn, ind);
			saveAssociation(conn, ind);
		}
		for (IndicatorWrapper ind : frame.getPanes().getSecondaryIndicators()) {
			saveIndicatorParams(conn, ind);
		}	
	}

	/**
	 * Deletes a frame and everything keyed by it. Indicator params are removed through a subquery
	 * on CONFIG_INDIC, so they must be deleted before the CONFIG_INDIC rows; swapping the last two
	 * statements would leave those params behind.
	 */
	protected void deleteFrameRows(Connection conn, int idFrame) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("DELETE FROM CONFIG_FRAME WHERE ID_FRAME = ?");
		ps.setInt(1, idFrame);
		ps.executeUpdate();
		ps.close();
		deleteFrameParams(conn, idFrame);
		
		ps = conn.prepareStatement("DELETE FROM CONFIG_PARAM_INDIC WHERE ID_INDIC IN (SELECT ID_INDIC FROM CONFIG_INDIC WHERE ID_FRAME = ?)");
		ps.setInt(1, idFrame);
		ps.executeUpdate();
		ps.close();

		ps = conn.prepareStatement("DELETE FROM CONFIG_INDIC WHERE ID_FRAME = ?");
		ps.setInt(1, idFrame);
		ps.executeUpdate();
		ps.close();
		
	}


	
	/**
	 * The default chart is the first GRAPHE frame stored under ID_CONFIG -1. If there is none, a
	 * Candle + MM(10) + VOL model is built and inserted under -1. That branch returns before
	 * the indicators are loaded.
	 */
	public ChartPanel loadDefaultGraphModel(Stock stock) {
		PreparedStatement ps = null;
		Connection conn = null;
		ChartPanel model = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM CONFIG_FRAME WHERE ID_CONFIG = ? AND TYPE_FRAME = ?");
			ps.setInt(1, -1);
			ps.setString(2, FrameType.GRAPHE.getCode());
			ResultSet rs = ps.executeQuery();
			// Only the first GRAPHE row under -1 is read. Location, size and POSITION_ON are not
			// taken from it, the link group is set to 0, and the caller's stock is used.
			if (rs.next()) {
				model = new ChartPanel();
				model.setId(rs.getInt("ID_FRAME"));
				model.getPanes().setType(ChartType.valueOf(rs.getString("TYPE_MAIN")));
				model.setFloatable(rs.getBoolean("FLOAT"));
				model.setState(rs.getInt("ETAT_FRAME"));
				model.setStock(stock);
				model.getRenderer().setScaleType(rs.getInt("SCALE_TYPE"));
				model.getRenderer().setAutoScale(false);
				model.setLabelStep(rs.getInt("HORIZON"));
				model.setGraphCount(rs.getInt("QTY_GRAPH_SEC"));
				model.setRatiosArray(new double[] { rs.getDouble("RATIO_M"), rs.getDouble("RATIO_S1"), rs.getDouble("RATIO_S2"),
						rs.getDouble("RATIO_S3"), rs.getDouble("RATIO_S4"), rs.getDouble("RATIO_S5") });
				model.setShowLabels(rs.getBoolean("MENU_ON"));
				model.setShowGrid(rs.getBoolean("CURSOR_ON"));
				model.setLinkGroup(0);
				model.setDuration(Duration.of(rs.getInt("DUREE_UNITE"), rs.getInt("DUREE_COEFF")));
				model.setPeriodicite(Periodicite.of(rs.getInt("PERIODE_UNITE"), rs.getInt("PERIODE_COEFF")));
			} else {
				logger.warning("La configuration par défaut des graphiques est absente de la base de données, initialisation d'une nouvelle configuration");
				model = new ChartPanel();
				// Candle with index 1, and MM with index 2 and Periode 10, are added through
				// getGroups, and VOL with index 3 is added through the panes directly. Any of them
				// that saveGraphIndicators inserts takes a generated ID_INDIC in place of its
				// preset index.
				model.getPanes().setType(ChartType.BASIC);
				IndicatorWrapper indic = new IndicatorWrapper( ContexteBourse.getIndicateurViewFactory().create("Candle") );
				indic.setIndex(1);
				model.getPanes().getGroups().addIndicator(indic);
				indic = new IndicatorWrapper( ContexteBourse.getIndicateurViewFactory().create("MM") );
				indic.setIndex(2);
				indic.getParamValues().setInt("Periode", 10);
				model.getPanes().getGroups().addIndicator(indic);
				indic = new IndicatorWrapper( ContexteBourse.getIndicateurViewFactory().create("VOL") );
				indic.setIndex(3);
				model.getPanes().addIndicator(indic);
				model.setGraphCount(1);
				// ScreenConfig(-1) makes insertGraphFrame write ID_CONFIG -1, which is the row the
				// query above finds on the next call.
				insertGraphFrame(conn, new ScreenConfig(-1), model);
				model.setStock(stock);
				return model;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible de lire la configuration par défaut des graphiques", e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		if (model != null) {
			// Indicators are loaded after the connection is closed, from the rows stored under
			// workspace -1 and the model's id.
			model.getPanes().loadIndicators(-1, model.getId());
		}
		return model;
	}

	/**
	 * Overwrites the default chart's row (the one loadDefaultGraphModel read or inserted under
	 * ID_CONFIG -1, whose id the graph carries) from the given chart.
	 */
	public void saveDefaultGraphModel(ChartPanel graph) {
		Statement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			updateGraphFrame(conn, graph);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible enregistrer la DefaultGraphModel", e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}

	/**
	 * Linear search on frame id; returns the first match or null.
	 */
	private FrameModel findFrameInList(int idFrame, List<FrameModel> frames) {
		for (FrameModel frame : frames) {
			if (frame.getId() == idFrame) {
				return frame;
			}
		}
		return null;
	}

	/**
	 * Matches a stored ID_INDIC against wrapper indexes; returns the first match or null.
	 */
	private IndicatorWrapper findIndicatorInList(int dbInd, List<IndicatorWrapper> wrappers) {
		for (IndicatorWrapper wrapper : wrappers) {
			if (wrapper.getIndex() == dbInd) {
				return wrapper;
			}			
		}
		return null;
	}

	/**
	 * Sets each wrapper's priority to its list position, counting from 0.
	 */
	private void reindexIndicators(List<IndicatorWrapper> modelInds) {
		for (int i = 0; i < modelInds.size(); i++) {
			modelInds.get(i).setPriority(i);
		}
	}

	/**
	 * Writes only RANG; the code and pane position stay as stored.
	 */
	private void updateIndicatorRank(Connection conn, IndicatorWrapper modelInd) throws SQLException {
		PreparedStatement ps;
		ps = conn.prepareStatement("UPDATE CONFIG_INDIC SET RANG = ? WHERE ID_INDIC = ?");
		ps.setInt(1, modelInd.getPriority());
		ps.setInt(2, modelInd.getIndex());
		ps.executeUpdate();
	}

	/**
	 * Rewrites all CONFIG_PARAM_INDIC rows of one indicator on one reused insert statement. First
	 * every row for its ID_INDIC is deleted, assoc rows included. Then it writes one row per
	 * descriptor parameter (its value's toString, or 0 when null), a visible row with true or
	 * false, six rows per line style and four per active threshold line. Each entry of
	 * getLineStyles must be non-null, with its colour and form set.
	 */
	private void saveIndicatorParams(Connection conn, IndicatorWrapper modelInd) throws SQLException {
		LineStyle[] styles;
		PreparedStatement ps;
		ps = conn.prepareStatement("DELETE FROM CONFIG_PARAM_INDIC WHERE ID_INDIC = ?");
		ps.setInt(1, modelInd.getIndex());
		ps.executeUpdate();
		ps.close();
		
		ps = conn.prepareStatement("INSERT INTO CONFIG_PARAM_INDIC (ID_INDIC,CLEF,DATA) VALUES (?,?,?)");
		for (final Parameter param : modelInd.getIndicator().getParameters()) {
			ps.setInt(1, modelInd.getIndex());
			ps.setString(2, param.getName());
			// protection nullpointerexception
			if (modelInd.getParamValues().get(param.getKey()) != null) {
				ps.setString(3, modelInd.getParamValues().get(param.getKey()).toString());
			} else {
				ps.setString(3, "0");
			}
			ps.executeUpdate();
		}
		// lignes et fond
		ps.setInt(1, modelInd.getIndex());
		// ID_INDIC is bound again just above because the parameter loop never binds it when the
		// descriptor has no parameters.
		ps.setString(2, "visible");
		ps.setString(3, String.valueOf(modelInd.isVisible()));
		ps.executeUpdate();
		styles = modelInd.getLineStyles();
		for (int j = 0; j < styles.length; j++) {
			LineStyle style = styles[j];
			ps.setInt(1, modelInd.getIndex());
			// Keys use the styleN.attribute form that applyIndicatorParam parses; the dash is
			// stored as its DASH_STYLES index and the colour as the getRGB integer.
			ps.setString(2, "style" + j + ".nom");
			ps.setString(3, style.getName());
			ps.executeUpdate();
			ps.setString(2, "style" + j + ".color");
			ps.setString(3, String.valueOf(style.getColorMono().getRGB()));
			ps.executeUpdate();
			ps.setString(2, "style" + j + ".thick");
			ps.setString(3, String.valueOf(style.getThickness()));
			ps.executeUpdate();
			ps.setString(2, "style" + j + ".dash");
			ps.setString(3, String.valueOf(DashUtils.indexOfDash(style.getDash())));
			ps.executeUpdate();
			ps.setString(2, "style" + j + ".form");
			ps.setString(3, String.valueOf(style.getForm().code));
			ps.executeUpdate();
			ps.setString(2, "style" + j + ".shown");
			ps.setString(3, style.isVisible() ? String.valueOf(1) : String.valueOf(0));
			ps.executeUpdate();
		}
		// save seuils
		ChartLines lines = modelInd.getPanels();
		if (lines != null) {
			for (int j = 1; j <= 2; j++) {
				if (lines.isSelected(j) || lines.getValue(j) != 0) {
					ps.setString(2, "seuil" + j + ".value");
					ps.setString(3, String.valueOf(lines.getValue(j)));
					ps.executeUpdate();
					ps.setString(2, "seuil" + j + ".select");
					if (lines.isSelected(j)) {
						ps.setString(3, "1");						
					} else {
						ps.setString(3, "0");
					}
					ps.executeUpdate();
					ps.setString(2, "seuil" + j + ".thick");
					ps.setString(3, String.valueOf(lines.getThickness(j)));
					ps.executeUpdate();
					ps.setString(2, "seuil" + j + ".dash");
					ps.setString(3, String.valueOf(DashUtils.indexOfDash(lines.getDash(j))));
					ps.executeUpdate();
				}
			}
		} 
	}

	/**
	 * Writes the three assoc rows for the first member of a complete, linked pair, after deleting
	 * any old ones; the unlinked partner set by linkAssociatedIndicators writes nothing.
	 * assoc.indic stores the partner's ID_INDIC, so the partner must already have been inserted.
	 */
	private void saveAssociation(Connection conn, IndicatorWrapper modelInd) throws SQLException {
		Association assoc = modelInd.getChart().getAssociation();
		if (assoc.isComplete() && assoc.isLinked()) {
			PreparedStatement ps = conn.prepareStatement("DELETE FROM CONFIG_PARAM_INDIC WHERE ID_INDIC = ? AND CLEF = ?");
			ps.setInt(1, modelInd.getIndex());
			ps.setString(2, "assoc.indic");
			ps.executeUpdate();
			ps.setString(2, "assoc.color.up");
			ps.executeUpdate();
			ps.setString(2, "assoc.color.down");
			ps.executeUpdate();
			ps.close();
			ps = conn.prepareStatement("INSERT INTO CONFIG_PARAM_INDIC (ID_INDIC,CLEF,DATA) VALUES (?,?,?)");
			ps.setInt(1, modelInd.getIndex());
			ps.setString(2, "assoc.indic");
			ps.setString(3, String.valueOf(assoc.getSecond().getIndex()));
			ps.executeUpdate();
			ps.setString(2, "assoc.color.up");
			ps.setString(3, String.valueOf(assoc.getFillColor().getRGB()));
			ps.executeUpdate();
			ps.setString(2, "assoc.color.down");
			ps.setString(3, String.valueOf(assoc.getLineColor().getRGB()));
			ps.executeUpdate();
		}
	}

	private void deleteIndicator(Connection conn, int dbInd) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("DELETE FROM CONFIG_INDIC WHERE ID_INDIC = ?");
		ps.setInt(1, dbInd);
		ps.executeUpdate();
		ps.close();
	}

	private void deleteIndicatorParams(Connection conn, int idIndic) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("DELETE FROM CONFIG_PARAM_INDIC WHERE ID_INDIC = ?");
		ps.setInt(1, idIndic);
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * Inserts one CONFIG_ECRAN row with no column list, so the fields must follow the table's
	 * declared column order. Values are bound as strings and converted by the driver.
	 */
	public void insertConfigRow(String[] second) throws SQLException {
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("INSERT INTO CONFIG_ECRAN VALUES (?,?,?)");
			for (int i = 0; i < second.length; i++) {
				ps.setString(i + 1, second[i]);
			}
			// champ rang vide, affecter 0
			if (second.length == 2) {
				ps.setString(3, "0");
			}
			ps.executeUpdate();
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}

	/**
	 * Dumps every CONFIG_FRAME row as one line of 30 semicolon-separated fields, in the same order
	 * as the column list of importConfigFrame. Booleans come out as true or false, and a null text
	 * column comes out as null. RATIO_S5 is not among the fields. Failures are logged and the
	 * lines read so far are returned.
	 */
	public List<String> exportConfigFrames() {
		PreparedStatement ps = null;
		Connection conn = null;
		List<String> frames = new ArrayList<String>();
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM CONFIG_FRAME");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				StringBuilder line = new StringBuilder();
				line.append(rs.getInt("ID_CONFIG")).append(";");
				line.append(rs.getInt("ID_FRAME")).append(";");
				line.append(rs.getString("TYPE_FRAME")).append(";");
				line.append(rs.getString("TYPE_MAIN")).append(";");
				line.append(rs.getBoolean("FLOAT")).append(";");
				line.append(rs.getInt("ORGX")).append(";");
				line.append(rs.getInt("ORGY")).append(";");
				line.append(rs.getInt("LARGE")).append(";");
				line.append(rs.getInt("HAUT")).append(";");
				line.append(rs.getInt("ETAT_FRAME")).append(";");
				line.append(rs.getLong("ID_STOCK")).append(";"); // id long type avec esign
				line.append(rs.getInt("SCALE_TYPE")).append(";");
				line.append(rs.getInt("HORIZON")).append(";");
				line.append(rs.getInt("QTY_GRAPH_SEC")).append(";");
				line.append(rs.getDouble("RATIO_M")).append(";");
				line.append(rs.getDouble("RATIO_S1")).append(";");
				line.append(rs.getDouble("RATIO_S2")).append(";");
				line.append(rs.getDouble("RATIO_S3")).append(";");
				line.append(rs.getDouble("RATIO_S4")).append(";");
				line.append(rs.getInt("TDY_ONGLET")).append(";");
				line.append(rs.getInt("TDY_TYPE_LISTE")).append(";");
				line.append(rs.getLong("TDY_ID_LISTE")).append(";");
				line.append(rs.getBoolean("POSITION_ON")).append(";");
				line.append(rs.getBoolean("MENU_ON")).append(";");
				line.append(rs.getBoolean("CURSOR_ON")).append(";");
				line.append(rs.getInt("LINKGROUP")).append(";");
				line.append(rs.getInt("DUREE_UNITE")).append(";");
				line.append(rs.getInt("DUREE_COEFF")).append(";");
				line.append(rs.getInt("PERIODE_UNITE")).append(";");
				line.append(rs.getInt("PERIODE_COEFF"));
				frames.add(line.toString());
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible lire all frame", e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return frames;
	}

	/**
	 * Inserts one CONFIG_FRAME row with ID_FRAME as given, binding each field as a string to the
	 * listed columns in order. The array is expected to carry the 30 fields of an exported line.
	 */
	public void importConfigFrame(String[] second) throws SQLException {
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("INSERT INTO CONFIG_FRAME (" +
					"ID_CONFIG, ID_FRAME, TYPE_FRAME, TYPE_MAIN, FLOAT, ORGX, ORGY, LARGE, HAUT, " +
					"ETAT_FRAME, ID_STOCK, SCALE_TYPE, HORIZON, QTY_GRAPH_SEC, RATIO_M, " +
					"RATIO_S1, RATIO_S2, RATIO_S3, RATIO_S4, TDY_ONGLET, TDY_TYPE_LISTE, TDY_ID_LISTE, " +
					"POSITION_ON, MENU_ON, CURSOR_ON, LINKGROUP, DUREE_UNITE, DUREE_COEFF, PERIODE_UNITE, PERIODE_COEFF) " +
					"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			for (int i = 0; i < second.length; i++) {
				ps.setString(i + 1, second[i]);
			}
			ps.executeUpdate();
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}

	/**
	 * Dumps CONFIG_FRAME_PARAM as ID_FRAME;CLEF;DATA lines; failures are logged and the lines read
	 * so far are returned.
	 */
	public List<String> exportFrameParams() {
		PreparedStatement ps = null;
		Connection conn = null;
		List<String> frameParams = new ArrayList<String>();
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM CONFIG_FRAME_PARAM");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				StringBuilder line = new StringBuilder();
				line.append(rs.getInt("ID_FRAME")).append(";");
				line.append(rs.getString("CLEF")).append(";");
				line.append(rs.getString("DATA"));
				frameParams.add(line.toString());
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible lire all param frame graphe", e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return frameParams;
	}

	/**
	 * Inserts with no column list, so the three fields must match the table's declared column
	 * order.
	 */
	public void importFrameParam(String[] second) throws SQLException {
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("INSERT INTO CONFIG_FRAME_PARAM VALUES (?,?,?)");
			for (int i = 0; i < second.length; i++) {
				ps.setString(i + 1, second[i]);
			}
			ps.executeUpdate();
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}

	/**
	 * Dumps CONFIG_INDIC as ID_INDIC;ID_FRAME;CODE;POS_GRAPHE;RANG lines, keeping the stored
	 * indicator ids that the exported param rows refer to.
	 */
	public List<String> exportIndicators() {
		PreparedStatement ps = null;
		Connection conn = null;
		List<String> indicators = new ArrayList<String>();
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM CONFIG_INDIC");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				StringBuilder line = new StringBuilder();
				line.append(rs.getLong("ID_INDIC")).append(";"); // a verifier esign
				line.append(rs.getInt("ID_FRAME")).append(";");
				line.append(rs.getString("CODE")).append(";");
				line.append(rs.getInt("POS_GRAPHE")).append(";");
				line.append(rs.getInt("RANG"));
				indicators.add(line.toString());
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible lire all indic graphe", e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return indicators;
	}

	/**
	 * Five fields are bound as strings with no column list, so ID_INDIC is inserted as given
	 * rather than generated.
	 */
	public void importIndicator(String[] second) throws SQLException {
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("INSERT INTO CONFIG_INDIC VALUES (?,?,?,?,?)");
			for (int i = 0; i < second.length; i++) {
				ps.setString(i + 1, second[i]);
			}
			ps.executeUpdate();
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}

	/**
	 * Dumps CONFIG_PARAM_INDIC as ID_INDIC;CLEF;DATA lines, keyed by the same ids that
	 * exportIndicators writes.
	 */
	public List<String> exportIndicatorParams() {
		PreparedStatement ps = null;
		Connection conn = null;
		List<String> params = new ArrayList<String>();
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM CONFIG_PARAM_INDIC");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				StringBuilder line = new StringBuilder();
				line.append(rs.getLong("ID_INDIC")).append(";"); // a verifier esign
				line.append(rs.getString("CLEF")).append(";");
				line.append(rs.getString("DATA"));
				params.add(line.toString());
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible lire all param indic", e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return params;
	}

	/**
	 * Three fields are bound as strings with no column list, in the table's declared column order.
	 */
	public void importIndicatorParam(String[] second) throws SQLException {
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("INSERT INTO CONFIG_PARAM_INDIC VALUES (?,?,?)");
			for (int i = 0; i < second.length; i++) {
				ps.setString(i + 1, second[i]);
			}
			ps.executeUpdate();
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}
	
	/**
	 * Runs the SQL script sql/hello-restore-graphe.sql from the class path against the data
	 * source. A missing script only logs a warning, and a failure while running it is logged.
	 */
	public void restoreDefaultConfig() {
		String script = "hello-restore-graphe";
		logger.info("Restauration des TablesDefaultConfigEcran");
		try {
			URL url = getClass().getClassLoader().getResource("sql/" + script + ".sql");
			if (url == null) {
				logger.warning("Le script de restore TablesDefaultConfigEcran " + script + " n'a pas été trouvé");
				return;
			}
			DbScripts.executeScript(url, getDataSource());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Une erreur est survenue pendant restore TablesDefaultConfigEcran", e);
		}
	}
	/**
	 * Deletes frame 0 with its params and indicators.
	 */
	public void deleteDefaultConfig() {
		try {
			// deleteWorkspace keeps frames with id 0 or below, but this removes frame 0 directly;
			// an error is only logged as a warning, without the exception.
			deleteFrame(0);
		} catch (SQLException e) {
			logger.warning("Impossible de supprimer la config par défaut des graphiques");
		}
	}
}
