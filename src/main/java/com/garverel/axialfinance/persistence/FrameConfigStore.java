/*
 * Stores screen-layout windows of several kinds as rows of CONFIG_FRAME, adding to the handling
 * inherited from WorkspaceDao. Loading runs one query per frame type for a screen config. Each row
 * becomes the matching model, which is added to the ScreenConfig before or after its extra
 * parameters are read. Saving picks an INSERT by the frame's type code and then reads back the
 * generated id, or an UPDATE keyed by that id chosen by the model's runtime class. Screener and
 * palmares windows also keep one indicator in CONFIG_INDIC, with its parameters in
 * CONFIG_PARAM_INDIC, linked through the indicator id that the model holds as its sort order.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.grid.GridConfig;
import com.garverel.axialfinance.graphiques.carnet.CarnetTradeFrame;
import com.garverel.axialfinance.graphiques.carnet.HistogramOrderBookSettings;
import com.garverel.axialfinance.graphiques.carnet.OrderBookSettings;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartType;
import com.garverel.axialfinance.graphiques.columns.DynamicTabModel;
import com.garverel.axialfinance.graphiques.commons.ScreenConfig;
import com.garverel.axialfinance.graphiques.forex.ForexPerformanceChart;
import com.garverel.axialfinance.graphiques.trades.TradeWindow;
import com.garverel.axialfinance.graphiques.palmares.ChartDataModel;
import com.garverel.axialfinance.graphiques.palmares.PalmaresWindow;
import com.garverel.axialfinance.graphiques.palmares.ScreenerWindow;
import com.garverel.axialfinance.graphiques.tickflow.FlowSettings;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;

import java.awt.Dimension;
import java.awt.Point;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.DbUtils;

/**
 * Gestionnaire de persistance des configurations d'ecran.
 *
 */
public class FrameConfigStore extends WorkspaceDao {

	/**
	 * Runs the inherited loading first, then each extra frame type in a fixed order, so items
	 * reach the screen config in that order. Tick-flow, both order-book kinds and trades take no
	 * type-specific columns here and go through the inherited loadFrames with their type code.
	 */
	@Override
	protected void loadGraphFrames(Connection c, ScreenConfig s) throws SQLException {
		super.loadGraphFrames(c, s);
		loadGridFrames(c, s);
		loadTabdynFrames(c, s);
		loadScreenerFrames(c, s);
		loadPalmaresFrames(c, s);
		loadFrames(c, s, FrameType.TICKFLOW);
		loadFrames(c, s, FrameType.CARNET_TRADE);
		loadFrames(c, s, FrameType.CARNET_HISTO);
		loadFrames(c, s, FrameType.TRADES);
		loadForexPerfoFrames(c, s);		
	}

	/**
	 * Chooses the INSERT path from the stored frame type, and each case casts the model to the
	 * class that type is expected to carry. GRID writes the inherited base record before its grid
	 * rows. FOREX_PERFO goes through the inherited insertGraphFrame, so its model must be a
	 * ChartPanel or the cast throws ClassCastException. Types not listed, tick-flow among them,
	 * fall back to the base implementation.
	 */
	@Override
	protected void saveFrameRecord(Connection c, ScreenConfig s, FrameModel frameModel) throws SQLException {
		switch (frameModel.getType()) {
			case GRID:
				super.saveFrameRecord(c, s, frameModel);
				saveGridFrames(c, s, (GridConfig) frameModel);
				break;
			case TABDYN:
				insertTabdynFrame(c, s, (DynamicTabModel) frameModel);
				break;
			case SCREENER:
				insertScreenerFrame(c, s, (ScreenerWindow) frameModel);
				break;
			case PALMARES:
				insertPalmaresFrame(c, s, (PalmaresWindow) frameModel);
				break;
			case CARNET_TRADE:
				insertCarnetTradeFrame(c, s, (CarnetTradeFrame) frameModel);
				break;
			case CARNET_HISTO:
				insertCarnetHistoFrame(c, s, (HistogramOrderBookSettings) frameModel);
				break;
			case TRADES:
				insertTradesFrame(c, s, (TradeWindow) frameModel);
				break;
			case FOREX_PERFO:				
				insertGraphFrame(c, s, (ChartPanel) frameModel);
				break;				
			default:
				super.saveFrameRecord(c, s, frameModel);
				break;
		}
	}

	/**
	 * Chooses the UPDATE path from the model's runtime class rather than its type code, and the
	 * first matching instanceof wins. Both order-book models share updateCarnetFrame through
	 * OrderBookSettings. A ForexPerformanceChart and any unlisted class are saved by the base
	 * implementation.
	 */
	@Override
	protected void saveFrameByType(Connection c, FrameModel frameModel) throws SQLException {
		if (frameModel instanceof DynamicTabModel) {
			updateTabdynFrame(c, (DynamicTabModel) frameModel);
		} else if (frameModel instanceof ScreenerWindow) {
			updateScreenerFrame(c, (ScreenerWindow) frameModel);
		} else if (frameModel instanceof PalmaresWindow) {
			updatePalmaresFrame(c, (PalmaresWindow) frameModel);
		} else if (frameModel instanceof CarnetTradeFrame) {
			updateCarnetFrame(c, (CarnetTradeFrame) frameModel);
		} else if (frameModel instanceof HistogramOrderBookSettings) {
			updateCarnetFrame(c, (HistogramOrderBookSettings) frameModel);
		} else if (frameModel instanceof TradeWindow) {
			updateTradesFrame(c, (TradeWindow) frameModel);
		} else if (frameModel instanceof ForexPerformanceChart) {
		    super.saveFrameByType(c, frameModel);
		} else {
			super.saveFrameByType(c, frameModel);
		}
	}

	/**
	 * Returns a fresh, empty model for five frame types and leaves every other type to the base
	 * factory.
	 */
	@Override
	protected FrameModel createFrame(FrameType t) {
		if (t == FrameType.TICKFLOW) return new FlowSettings();
		if (t == FrameType.CARNET_TRADE) return new CarnetTradeFrame();
		if (t == FrameType.CARNET_HISTO) return new HistogramOrderBookSettings();
		if (t == FrameType.TRADES) return new TradeWindow();
		if (t == FrameType.FOREX_PERFO) return new ForexPerformanceChart();				
		return super.createFrame(t);
	}

	public void onFrameSaved(FrameModel frameModel) {
		// Nothing to do
	}
	// ========== TABDYN ==========

	protected void loadTabdynFrames(Connection c, ScreenConfig s) throws SQLException {
		// Selects every TABDYN row of this screen config, keyed by the config's index and the
		// type's code.
		PreparedStatement p = c.prepareStatement("SELECT * FROM CONFIG_FRAME WHERE ID_CONFIG = ? AND TYPE_FRAME = ?");
		p.setInt(1, s.getIndex());
		p.setString(2, FrameType.TABDYN.getCode());
		ResultSet r = p.executeQuery();
		while (r.next()) {
			DynamicTabModel panel = new DynamicTabModel();
			panel.setId(r.getInt("ID_FRAME"));
			panel.setSource(FrameType.TABDYN);
			panel.setFloatable(r.getBoolean("FLOAT"));
			panel.setLocation(new Point(r.getInt("ORGX"), r.getInt("ORGY")));

			int l = r.getInt("LARGE");
			int h = r.getInt("HAUT");
			// A stored size under 200 by 100 is not restored and the window position is reset
			// instead. For example, 150x400 resets because 150 < 200, while 200x100 is kept.
			if (l < 200 || h < 100) {
				panel.resetPosition();
			} else {
				panel.setSize(new Dimension(l, h));
			}

			panel.setState(r.getInt("ETAT_FRAME"));
			// TDY_ONGLET holds the display mode for this type but the list type for screeners, so
			// the column's meaning depends on TYPE_FRAME.
			panel.setDisplayMode(r.getInt("TDY_ONGLET"));
			panel.setZoom(r.getDouble("RATIO_M"));
			panel.setSourceType(r.getInt("TDY_TYPE_LISTE"));
			panel.setSourceId(r.getLong("TDY_ID_LISTE"));
			panel.setLinkGroup(r.getInt("LINKGROUP"));
			s.addItem(panel);

			// Extra parameters are read only after the id and all columns are set on the panel.
			loadFrameParams(c, panel);
		}

		p.close();
	}

	/**
	 * Builds screener windows. readFrameFields fills the common window fields, then the list
	 * source, the list type (TDY_ONGLET) and a period rebuilt from its unit and coefficient
	 * columns are applied.
	 */
	private void loadScreenerFrames(Connection c, ScreenConfig s) throws SQLException {
		PreparedStatement st = c.prepareStatement("SELECT * FROM CONFIG_FRAME WHERE ID_CONFIG = ? AND TYPE_FRAME = ?");
		st.setInt(1, s.getIndex());
		st.setString(2, FrameType.SCREENER.getCode());
		ResultSet r = st.executeQuery();
		while (r.next()) {
			ScreenerWindow f = new ScreenerWindow();
			readFrameFields(r, f);
			f.setSourceType(r.getInt("TDY_TYPE_LISTE"));
			f.setSourceId(r.getLong("TDY_ID_LISTE"));
			f.setListType(r.getInt("TDY_ONGLET"));
			f.setPeriod(Periodicite.of(r.getInt("PERIODE_UNITE"), r.getInt("PERIODE_COEFF")));
			// TYPE_MAIN is taken as the title first, and loadIndicator below replaces it with the
			// indicator's CODE when an indicator row exists.
			f.setTitle(r.getString("TYPE_MAIN"));
			f.setLinkGroup(r.getInt("LINKGROUP"));
			s.addItem(f);

			loadIndicator(c, f);
			loadFrameParams(c, f);
		}
		st.close();
	}

	/**
	 * Same mapping as the screener loader, without the list type or period.
	 */
	private void loadPalmaresFrames(Connection c, ScreenConfig s) throws SQLException {
		PreparedStatement st = c.prepareStatement("SELECT * FROM CONFIG_FRAME WHERE ID_CONFIG = ? AND TYPE_FRAME = ?");
		st.setInt(1, s.getIndex());
		st.setString(2, FrameType.PALMARES.getCode());
		ResultSet r = st.executeQuery();
		while (r.next()) {
			PalmaresWindow f = new PalmaresWindow();
			readFrameFields(r, f);
			f.setSourceType(r.getInt("TDY_TYPE_LISTE"));
			f.setSourceId(r.getLong("TDY_ID_LISTE"));
			f.setTitle(r.getString("TYPE_MAIN"));
			f.setLinkGroup(r.getInt("LINKGROUP"));
			s.addItem(f);

			loadIndicator(c, f);
			loadFrameParams(c, f);
		}
		st.close();
	}

private void loadForexPerfoFrames(Connection c, ScreenConfig s) throws SQLException {
		
		// Builds forex performance charts, which reuse several CONFIG_FRAME columns under other
		// meanings than the other frame types.
		PreparedStatement st = c.prepareStatement("SELECT * FROM CONFIG_FRAME WHERE ID_CONFIG = ? AND TYPE_FRAME = ?");
		st.setInt(1, s.getIndex());
		st.setString(2, FrameType.FOREX_PERFO.getCode());

		ResultSet r = st.executeQuery();

		while (r.next()) {

			ForexPerformanceChart f = new ForexPerformanceChart();

			readFrameFields(r, f);

			// TYPE_MAIN must hold the exact name of a ChartType constant. Enum valueOf throws
			// IllegalArgumentException for an unknown name and NullPointerException for SQL NULL.
			f.getPanes().setType(ChartType.valueOf(r.getString("TYPE_MAIN")));
			f.getRenderer().setScaleType(r.getInt("SCALE_TYPE"));
			// Logarithmic scale is always switched off on load, whatever was stored.
			f.getRenderer().setLogScale(false);

			// HORIZON is read as the label step and QTY_GRAPH_SEC as the number of graphs.
			f.setLabelStep(r.getInt("HORIZON"));
			f.setGraphCount(r.getInt("QTY_GRAPH_SEC"));
			
			// Ratio index follows column order: RATIO_M at 0 and RATIO_S1 to RATIO_S5 at 1 to 5.
			// getDouble returns 0 for SQL NULL, so unboxing into the double array cannot fail.
			final Double[] szRatios = new Double[6];

			szRatios[0] = r.getDouble("RATIO_M");
			szRatios[1] = r.getDouble("RATIO_S1");
			szRatios[2] = r.getDouble("RATIO_S2");
			szRatios[3] = r.getDouble("RATIO_S3");
			szRatios[4] = r.getDouble("RATIO_S4");
			szRatios[5] = r.getDouble("RATIO_S5");
			
			f.setRatiosArray(new double[]{szRatios[0], szRatios[1], szRatios[2], szRatios[3], szRatios[4], szRatios[5]});
			
			// The boolean columns are remapped: POSITION_ON drives grid visibility, MENU_ON drives
			// labels, and CURSOR_ON drives showGrid.
			f.setGridVisible (r.getBoolean("POSITION_ON"));
			f.setShowLabels (r.getBoolean("MENU_ON"));
			f.setShowGrid (r.getBoolean("CURSOR_ON"));
						
			f.setDuration (Duration.of(r.getInt("DUREE_UNITE"), r.getInt("DUREE_COEFF")));
			f.setPeriodicite(Periodicite.of(r.getInt("PERIODE_UNITE"), r.getInt("PERIODE_COEFF")));

			// Unlike the other loaders, parameters are read before the chart is added to the
			// screen config.
			loadFrameParams(c, f);

			s.addItem(f);
		}
		
	}
	
	private void insertTabdynFrame(Connection c, ScreenConfig s, DynamicTabModel model) throws SQLException {
		// The fourteen placeholders are filled in column order by the counter i, and the last one
		// uses i without incrementing.
		PreparedStatement p = c.prepareStatement(
				"INSERT INTO CONFIG_FRAME (ID_CONFIG,TYPE_FRAME,FLOAT,ORGX,ORGY,LARGE,HAUT,ETAT_FRAME,ID_STOCK,TDY_ONGLET,RATIO_M,TDY_TYPE_LISTE,TDY_ID_LISTE,LINKGROUP) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		int i = 1;
		p.setInt(i++, s.getIndex());
		p.setString(i++, FrameType.TABDYN.getCode());
		p.setBoolean(i++, model.isFloatable());
		p.setInt(i++, (int) model.getLocation().getX());
		p.setInt(i++, (int) model.getLocation().getY());
		// Width is raised to at least 200 and height to at least 100, so the loader's reset test
		// is not hit. For example, 150x80 is written as 200x100 and reloads at that size.
		p.setInt(i++, (int) Math.max(200, model.getSize().getWidth()));
		p.setInt(i++, (int) Math.max(100, model.getSize().getHeight()));
		p.setInt(i++, model.getState());
		// ID_STOCK is always written as 0 for this type.
		p.setLong(i++, 0);
		p.setInt(i++, model.getDisplayMode());
		p.setDouble(i++, model.getZoom());
		p.setInt(i++, model.getSourceType());
		p.setLong(i++, model.getSourceId());
		p.setLong(i, model.getLinkGroup());
		p.executeUpdate();
		p.close();
		// lastInsertId on the same connection yields the new ID_FRAME. It is set on the model
		// before saveFrameParams, so parameter rows are written against the new id.
		model.setId(lastInsertId(c));
		saveFrameParams(c, model);
	}

	/**
	 * Methode de sauvegarde "bas level" d'une fiche TABDYN. Sauve le minimum
	 * vitale.
	 */
	private void updateTabdynFrame(Connection c, DynamicTabModel model) throws SQLException {
		// Updates the row named by the model's id, which is bound last to match the WHERE clause.
		// ID_STOCK is reset to 0 on each save.
		PreparedStatement p = c.prepareStatement(
				"UPDATE CONFIG_FRAME SET FLOAT = ?,ORGX = ?,ORGY = ?,LARGE = ?,HAUT = ?,ETAT_FRAME = ?,ID_STOCK = ?,TDY_ONGLET = ?,RATIO_M = ?,TDY_TYPE_LISTE = ?,TDY_ID_LISTE = ?, LINKGROUP = ?  WHERE ID_FRAME = ?");
		int i = 1;
		p.setBoolean(i++, model.isFloatable());
		p.setInt(i++, (int) model.getLocation().getX());
		p.setInt(i++, (int) model.getLocation().getY());
		p.setInt(i++, (int) Math.max(100, model.getSize().getWidth()));
		p.setInt(i++, (int) Math.max(100, model.getSize().getHeight()));
		p.setInt(i++, model.getState());
		p.setLong(i++, 0);
		p.setInt(i++, model.getDisplayMode()); // Onglet
		p.setDouble(i++, model.getZoom()); // Ratio
		p.setInt(i++, model.getSourceType());
		p.setLong(i++, model.getSourceId());
		p.setLong(i++, model.getLinkGroup());
		p.setInt(i, model.getId());
		p.executeUpdate();
		p.close();
		saveFrameParams(c, model);
	}

	/**
	 * Charge les caracteristiques (faible nombre) d'une fiche.
	 */
	public DynamicTabModel loadTabdynFrame(int frameId) throws Exception {
		// Opens its own connection from the data source and reads one row by ID_FRAME alone, using
		// the same column mapping and 200x100 size rule as loadTabdynFrames. Returns null when no
		// row matches.
		Connection c = null;
		PreparedStatement st = null;
		ResultSet r = null;
		DynamicTabModel model = null;
		try {
			c = getDataSource().getConnection();
			st = c.prepareStatement("SELECT * FROM CONFIG_FRAME WHERE ID_FRAME = ?");
			st.setInt(1, frameId);
			r = st.executeQuery();
			if (r.next()) {

				model = new DynamicTabModel();
				model.setId(r.getInt("ID_FRAME"));
				model.setSource(FrameType.TABDYN);
				model.setFloatable(r.getBoolean("FLOAT"));
				model.setLocation(new Point(r.getInt("ORGX"), r.getInt("ORGY")));

				int l = r.getInt("LARGE");
				int h = r.getInt("HAUT");

				if (l < 200 || h < 100) {
					model.resetPosition();
				} else {
					model.setSize(new Dimension(l, h));
				}

				model.setState(r.getInt("ETAT_FRAME"));
				model.setDisplayMode(r.getInt("TDY_ONGLET"));
				model.setZoom(r.getDouble("RATIO_M"));
				model.setSourceType(r.getInt("TDY_TYPE_LISTE"));
				model.setSourceId(r.getLong("TDY_ID_LISTE"));
				model.setLinkGroup(r.getInt("LINKGROUP"));

				loadFrameParams(c, model);
			}
		} catch (Exception e) {
			// Any exception is rethrown unchanged; the finally block still runs first.
			throw e;
		} finally {
			// closeQuietly closes the connection and statement and swallows any error raised while
			// closing.
			DbUtils.closeQuietly(c, st, null);
		}
		return model;
	}

	// ========== CARNET TRADE ==========

	private void insertCarnetTradeFrame(Connection c, ScreenConfig s, CarnetTradeFrame model) throws SQLException {
		// Stores an order-book window with no minimum-size rule and no extra parameters. The model
		// must hold a stock, since its id fills ID_STOCK.
		PreparedStatement p = c.prepareStatement(
				"INSERT INTO CONFIG_FRAME (ID_CONFIG,TYPE_FRAME,FLOAT,ORGX,ORGY,LARGE,HAUT,ETAT_FRAME,LINKGROUP,ID_STOCK) VALUES (?,?,?,?,?,?,?,?,?,?)");
		int i = 1;
		p.setInt(i++, s.getIndex());
		p.setString(i++, FrameType.CARNET_TRADE.getCode());
		p.setBoolean(i++, model.isFloatable());
		p.setInt(i++, (int) model.getLocation().getX());
		p.setInt(i++, (int) model.getLocation().getY());
		p.setInt(i++, (int) model.getSize().getWidth());
		p.setInt(i++, (int) model.getSize().getHeight());
		p.setInt(i++, model.getState());
		p.setInt(i++, model.getLinkGroup());
		p.setLong(i, model.getStock().getId());
		p.executeUpdate();
		p.close();
		model.setId(lastInsertId(c));
	}

	/**
	 * Shared by both order-book models through OrderBookSettings. It writes MENU_ON, raises width
	 * to at least 200 and height to at least 100, and then rewrites the frame parameters.
	 */
	private void updateCarnetFrame(Connection c, OrderBookSettings model) throws SQLException {
		PreparedStatement p = c.prepareStatement(
				"UPDATE CONFIG_FRAME SET FLOAT = ?,MENU_ON = ?,ORGX = ?,ORGY = ?,LARGE = ?,HAUT = ?,ETAT_FRAME = ?,LINKGROUP = ?,ID_STOCK = ? WHERE ID_FRAME = ?");
		int i = 1;
		p.setBoolean(i++, model.isFloatable());
		p.setBoolean(i++, model.isMenuOn());
		p.setInt(i++, (int) model.getLocation().getX());
		p.setInt(i++, (int) model.getLocation().getY());
		p.setInt(i++, (int) Math.max(200, model.getSize().getWidth()));
		p.setInt(i++, (int) Math.max(100, model.getSize().getHeight()));
		p.setInt(i++, model.getState());
		p.setInt(i++, model.getLinkGroup());
		p.setLong(i++, model.getStock().getId());
		p.setInt(i, model.getId());
		p.executeUpdate();
		p.close();
		saveFrameParams(c, model);
	}

	// ========== TRADES ==========

	private void insertTradesFrame(Connection c, ScreenConfig s, TradeWindow model) throws SQLException {
		// Same columns and order as the order-book trade insert, tagged with the TRADES type code.
		// The model must hold a stock for ID_STOCK.
		PreparedStatement p = c.prepareStatement(
				"INSERT INTO CONFIG_FRAME (ID_CONFIG,TYPE_FRAME,FLOAT,ORGX,ORGY,LARGE,HAUT,ETAT_FRAME,LINKGROUP,ID_STOCK) VALUES (?,?,?,?,?,?,?,?,?,?)");
		int i = 1;
		p.setInt(i++, s.getIndex());
		p.setString(i++, FrameType.TRADES.getCode());
		p.setBoolean(i++, model.isFloatable());
		p.setInt(i++, (int) model.getLocation().getX());
		p.setInt(i++, (int) model.getLocation().getY());
		p.setInt(i++, (int) model.getSize().getWidth());
		p.setInt(i++, (int) model.getSize().getHeight());
		p.setInt(i++, model.getState());
		p.setInt(i++, model.getLinkGroup());
		p.setLong(i, model.getStock().getId());
		p.executeUpdate();
		p.close();
		model.setId(lastInsertId(c));
	}

	/**
	 * Stores a palmares window, with TYPE_MAIN carrying the title.
	 */
	private void insertPalmaresFrame(Connection c, ScreenConfig s, PalmaresWindow frame) throws SQLException {
		PreparedStatement p = c.prepareStatement(
				"INSERT INTO CONFIG_FRAME (ID_CONFIG,TYPE_FRAME,FLOAT,ORGX,ORGY,LARGE,HAUT,ETAT_FRAME,TDY_TYPE_LISTE,TDY_ID_LISTE,TYPE_MAIN,LINKGROUP) " +
						"VALUES (?,?,?,?,?,?,?,?,?,?,?,?)");
		int i = 1;
		p.setInt(i++, s.getIndex());
		p.setString(i++, FrameType.PALMARES.getCode());
		p.setBoolean(i++, frame.isFloatable());
		p.setInt(i++, (int) frame.getLocation().getX());
		p.setInt(i++, (int) frame.getLocation().getY());
		p.setInt(i++, (int) frame.getSize().getWidth());
		p.setInt(i++, (int) frame.getSize().getHeight());
		p.setInt(i++, frame.getState());
		p.setInt(i++, frame.getSourceType());
		p.setLong(i++, frame.getSourceId());
		p.setString(i++, frame.getTitle());
		p.setInt(i, frame.getLinkGroup());

		p.executeUpdate();
		p.close();

		// The new id must be on the frame before saveIndicator, which looks up and inserts
		// CONFIG_INDIC rows by frame id.
		frame.setId(lastInsertId(c));

		// The indicator rows are written only when an indicator is set. Frame parameters are saved
		// either way.
		if (frame.getIndicator() != null) {
			saveIndicator(c, frame);
		}
		saveFrameParams(c, frame);
	}

	/**
	 * Updates the row named by the frame id. Width is raised to at least 200 and height to at
	 * least 100, followed by the same indicator and parameter saving as the insert.
	 */
	private void updatePalmaresFrame(Connection c, PalmaresWindow frame) throws SQLException {
		PreparedStatement p = c.prepareStatement(
				"UPDATE CONFIG_FRAME SET FLOAT = ?,ORGX = ?,ORGY = ?,LARGE = ?,HAUT = ?,ETAT_FRAME = ?,TDY_TYPE_LISTE = ?,TDY_ID_LISTE = ?,TYPE_MAIN = ?, LINKGROUP = ? " +
						"WHERE ID_FRAME = ?");
		int i = 1;
		p.setBoolean(i++, frame.isFloatable());
		p.setInt(i++, (int) frame.getLocation().getX());
		p.setInt(i++, (int) frame.getLocation().getY());
		p.setInt(i++, (int) Math.max(200, frame.getSize().getWidth()));
		p.setInt(i++, (int) Math.max(100, frame.getSize().getHeight()));
		p.setInt(i++, frame.getState());
		p.setInt(i++, frame.getSourceType());
		p.setLong(i++, frame.getSourceId());
		p.setString(i++, frame.getTitle());
		p.setInt(i++, frame.getLinkGroup());
		p.setInt(i++, frame.getId());

		p.executeUpdate();
		p.close();

		if (frame.getIndicator() != null) {
			saveIndicator(c, frame);
		}
		saveFrameParams(c, frame);
	}

	private void insertCarnetHistoFrame(Connection c, ScreenConfig s, HistogramOrderBookSettings model) throws SQLException {
		// Like the order-book trade insert, but it also stores MENU_ON for the histogram view.
		PreparedStatement p = c.prepareStatement(
				"INSERT INTO CONFIG_FRAME (ID_CONFIG,TYPE_FRAME,FLOAT,MENU_ON,ORGX,ORGY,LARGE,HAUT,ETAT_FRAME,LINKGROUP,ID_STOCK) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
		int i = 1;
		p.setInt(i++, s.getIndex());
		p.setString(i++, FrameType.CARNET_HISTO.getCode());
		p.setBoolean(i++, model.isFloatable());
		p.setBoolean(i++, model.isMenuOn());
		p.setInt(i++, (int) model.getLocation().getX());
		p.setInt(i++, (int) model.getLocation().getY());
		p.setInt(i++, (int) model.getSize().getWidth());
		p.setInt(i++, (int) model.getSize().getHeight());
		p.setInt(i++, model.getState());
		p.setInt(i++, model.getLinkGroup());
		p.setLong(i, model.getStock().getId());
		p.executeUpdate();
		p.close();
		model.setId(lastInsertId(c));
	}

	private void updateTradesFrame(Connection c, TradeWindow frame) throws SQLException {
		// Updates a trades window, raising width to at least 200 and height to at least 120. The
		// frame must hold a stock for ID_STOCK.
		PreparedStatement p = c.prepareStatement(
				"UPDATE CONFIG_FRAME SET FLOAT = ?,ORGX = ?,ORGY = ?,LARGE = ?,HAUT = ?,ETAT_FRAME = ?, LINKGROUP = ?,ID_STOCK = ? WHERE ID_FRAME = ?");
		int i = 1;
		p.setBoolean(i++, frame.isFloatable());
		p.setInt(i++, (int) frame.getLocation().getX());
		p.setInt(i++, (int) frame.getLocation().getY());
		p.setInt(i++, (int) Math.max(200, frame.getSize().getWidth()));
		p.setInt(i++, (int) Math.max(120, frame.getSize().getHeight()));
		p.setInt(i++, frame.getState());
		p.setInt(i++, frame.getLinkGroup());
		p.setLong(i++, frame.getStock().getId());
		p.setInt(i, frame.getId());
		p.executeUpdate();
		p.close();
		saveFrameParams(c, frame);
	}

	// ========== SCREENER ==========

	private void insertScreenerFrame(Connection c, ScreenConfig s, ScreenerWindow frame) throws SQLException {
		// Sixteen placeholders in column order. The period is split into its unit and its length,
		// matching the unit-then-coefficient order used by the loader's Periodicite.of.
		PreparedStatement p = c.prepareStatement(
			"INSERT INTO CONFIG_FRAME (ID_CONFIG,TYPE_FRAME,FLOAT,ORGX,ORGY,LARGE,HAUT,ETAT_FRAME,TDY_TYPE_LISTE,TDY_ID_LISTE,TDY_ONGLET,PERIODE_UNITE,PERIODE_COEFF,HORIZON,TYPE_MAIN,LINKGROUP) " +
					"VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
		int i = 1;
		p.setInt(i++, s.getIndex());
		p.setString(i++, FrameType.SCREENER.getCode());
		p.setBoolean(i++, frame.isFloatable());
		p.setInt(i++, (int) frame.getLocation().getX());
		p.setInt(i++, (int) frame.getLocation().getY());
		p.setInt(i++, (int) frame.getSize().getWidth());
		p.setInt(i++, (int) frame.getSize().getHeight());
		p.setInt(i++, frame.getState());
		p.setInt(i++, frame.getSourceType());
		p.setLong(i++, frame.getSourceId());
		p.setInt(i++, frame.getListType());
		p.setInt(i++, frame.getPeriod().getUnite());
		p.setInt(i++, frame.getPeriod().getDuree());
		// HORIZON is always written as 0 for screeners.
		p.setInt(i++, 0);
		p.setString(i++, frame.getTitle());
		p.setInt(i, frame.getLinkGroup());

		p.executeUpdate();
		p.close();

		// The generated id is set before the indicator and parameters are saved, because both are
		// keyed by it.
		frame.setId(lastInsertId(c));

		if (frame.getIndicator() != null) {
			saveIndicator(c, frame);
		}
		saveFrameParams(c, frame);
	}

	private void updateScreenerFrame(Connection c, ScreenerWindow frame) throws SQLException {
		// Same column mapping as the insert, keyed by frame id. Width is raised to at least 200
		// and height to at least 100.
		PreparedStatement p = c.prepareStatement(
			"UPDATE CONFIG_FRAME SET FLOAT = ?,ORGX = ?,ORGY = ?,LARGE = ?,HAUT = ?,ETAT_FRAME = ?,TDY_TYPE_LISTE = ?,TDY_ID_LISTE = ?, TDY_ONGLET = ?, PERIODE_UNITE = ?, PERIODE_COEFF = ?, HORIZON = ?, TYPE_MAIN = ?, LINKGROUP = ? " +
					"WHERE ID_FRAME = ?");
		int i = 1;
		p.setBoolean(i++, frame.isFloatable());
		p.setInt(i++, (int) frame.getLocation().getX());
		p.setInt(i++, (int) frame.getLocation().getY());
		p.setInt(i++, (int) Math.max(200, frame.getSize().getWidth()));
		p.setInt(i++, (int) Math.max(100, frame.getSize().getHeight()));
		p.setInt(i++, frame.getState());
		p.setInt(i++, frame.getSourceType());
		p.setLong(i++, frame.getSourceId());
		p.setInt(i++, frame.getListType());
		p.setInt(i++, frame.getPeriod().getUnite());
		p.setInt(i++, frame.getPeriod().getDuree());
		p.setInt(i++, 0);
		p.setString(i++, frame.getTitle());
		p.setInt(i++, frame.getLinkGroup());
		p.setInt(i, frame.getId());

		p.executeUpdate();
		p.close();

		if (frame.getIndicator() != null) {
			saveIndicator(c, frame);
		}
		saveFrameParams(c, frame);
	}

	// ========== INDICATORS ==========

	private void loadIndicator(Connection c, ChartDataModel f) throws SQLException {
		// Only the indicator at graph position 0 is read, and at most one row is used.
		PreparedStatement st = c.prepareStatement("SELECT * FROM CONFIG_INDIC WHERE ID_FRAME = ? AND POS_GRAPHE = ?");
		st.setInt(1, f.getId());
		st.setInt(2, 0);
		ResultSet r = st.executeQuery();
		if (r.next()) {
			// The indicator row id is kept in the sort order, and CODE becomes the title and the
			// factory lookup key.
			f.setSortOrder(r.getInt("ID_INDIC"));
			f.setTitle(r.getString("CODE"));

			// A fresh parameter set is attached before reading, so the frame gets an empty set
			// even when no parameter rows exist or the factory returns no indicator.
			Parametres params = new Parametres();
			f.setParameters(params);

			PreparedStatement pstmt = c.prepareStatement("SELECT * FROM CONFIG_PARAM_INDIC WHERE ID_INDIC = ?");
			pstmt.setInt(1, f.getSortOrder());
			ResultSet rst = pstmt.executeQuery();

			Indicateur indicator = ContexteBourse.getIndicateurFactory().getIndicateur(f.getTitle());
			if (indicator != null) {
				Parameter[] arrayParams = indicator.getArrayParams();
				while (rst.next()) {
					String key = rst.getString("CLEF");
					String value = rst.getString("DATA");
					// Stored rows are keyed by parameter name and re-filed under that parameter's
					// key, with the value kept as its string. A row whose name matches no
					// parameter of the indicator is dropped.
					for (Parameter param : arrayParams) {
						if (param.getName().equals(key)) {
							params.put(param.getKey(), value);
						}
					}
				}
			}

			// The indicator is set even when the factory returned null for the code.
			f.setIndicator(indicator);
		}
	}

	private void saveIndicator(Connection c, ChartDataModel f) throws SQLException {
		// Upserts the position-0 indicator row for this frame. An existing row only has its CODE
		// replaced by the title.
		PreparedStatement st = c.prepareStatement("SELECT * FROM CONFIG_INDIC WHERE ID_FRAME = ? AND POS_GRAPHE = ?");
		st.setInt(1, f.getId());
		st.setInt(2, 0);
		ResultSet r = st.executeQuery();
		if (r.next()) {
			int id = r.getInt("ID_INDIC");
			PreparedStatement ust = c.prepareStatement("UPDATE CONFIG_INDIC SET CODE = ? WHERE ID_INDIC = ?");
			ust.setString(1, f.getTitle());
			ust.setInt(2, id);
			ust.executeUpdate();
			ust.close();
		} else {
			PreparedStatement ist = c.prepareStatement("INSERT INTO CONFIG_INDIC (ID_FRAME,CODE,POS_GRAPHE) VALUES (?,?,?)");
			ist.setInt(1, f.getId());
			ist.setString(2, f.getTitle());
			ist.setInt(3, 0);
			ist.executeUpdate();
			ist.close();
			// For a new row, the generated ID_INDIC is stored as the sort order, which
			// saveIndicatorParams uses as the parameter key.
			f.setSortOrder(lastInsertId(c));
		}

		saveIndicatorParams(c, f);
	}

	private void saveIndicatorParams(Connection c, ChartDataModel f) throws SQLException {
		// Parameters are rewritten by delete-then-insert: every row for the indicator id is
		// removed first, even when no indicator is set.
		PreparedStatement delstmt = c.prepareStatement("DELETE FROM CONFIG_PARAM_INDIC WHERE ID_INDIC = ?");
		delstmt.setInt(1, f.getSortOrder());
		delstmt.executeUpdate();

		PreparedStatement rst = c.prepareStatement("INSERT INTO CONFIG_PARAM_INDIC (ID_INDIC,CLEF,DATA) VALUES (?,?,?)");

		if (f.getIndicator() != null) {
			// One row is inserted per parameter the indicator declares, with its name as CLEF. A
			// missing value is written as "0". For example, three parameters with one unset give
			// three rows, one holding "0".
			for (Parameter param : f.getIndicator().getArrayParams()) {
				rst.setInt(1, f.getSortOrder());
				rst.setString(2, param.getName());

				if (f.getParameters().get(param.getKey()) != null) {
					rst.setString(3, f.getParameters().get(param.getKey()).toString());
				} else {
					rst.setString(3, "0");
				}

				rst.executeUpdate();
			}
		} else {
			// With no indicator, the old rows are already deleted, nothing is inserted, and a
			// warning is logged through the inherited logger.
			logger.warning("Impossible updater params frameModel.getIndicateur");
		}
	}
}
