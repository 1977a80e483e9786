/*
 * Keeps segments by id and segment types by code in memory, loaded from the SEGMENT, SEGMENT_TYPE
 * and SEGMENT_TYPE_NAME tables when the singleton is created and again on reload. load builds
 * fresh maps and assigns them to volatile fields at the end, so getSegment callers see either the
 * previous maps or the new ones. The exchange queries bypass these maps and read the database on
 * every call, filtering rows through isTradable. save replaces a single segment row within one
 * transaction.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

/**
 * Maintient en mémoire une cache des segments.
 *
 */
public class SegmentCache extends JdbcSupport {
	/**
	 * Created during class initialisation, so the first use of the class runs a full database
	 * load.
	 */
	private static final SegmentCache INSTANCE = new SegmentCache();

	public static SegmentCache getInstance() {
		return INSTANCE;
	}

	private volatile Map<Integer, Segment> segmentsById;
	private volatile Map<String, SegmentType> segmentTypesByCode;

	private SegmentCache() {
		load();
	}
	
	public void reload() {
		load();
	}

	private void load() {
		// Filled as locals so the shared fields are never seen half built; the TreeMap keeps
		// segments in ascending id order.
		Map<Integer, Segment> segmentsById = new TreeMap<Integer, Segment>();
		Map<String, SegmentType> segmentTypesByCode = new HashMap<String, SegmentType>();

		// Charge les echelles de cotation.
		EchelleCotationCache.getInstance();

		// Charge les places de cotation.
		ExchangeRepository.getInstance();

		// Charge les calendriers de marché.
		MarketHolidaysCache.getInstance();
		// These singletons are touched here so that their own loading happens before any segment
		// row is handled.
		MarketScheduleCache.getInstance();

		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM SEGMENT ORDER BY ID_SEG");
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				Segment segment = SegmentHandler.getInstance().handle(rs);
				segmentsById.put(segment.getId(), segment);
			}
			
			// Charge les segment types.
			ps = conn.prepareStatement("SELECT * FROM SEGMENT_TYPE");
			rs = ps.executeQuery();
			while(rs.next()) {
				SegmentType st = new SegmentType();
				st.setId(rs.getString("CODE"));
				st.setName(rs.getString("NOM"));
				segmentTypesByCode.put(st.getId(), st);
			}
			
			// Charge les localisations.
			for(SegmentType st : segmentTypesByCode.values()) {
				Map<String, String> names = new HashMap<String, String>();
				// One query per segment type collects its names keyed by language code.
				ps = conn.prepareStatement("SELECT * FROM SEGMENT_TYPE_NAME WHERE CODE = ?");
				ps.setString(1, st.getId());
				rs = ps.executeQuery();
				while(rs.next()) {
					String language = rs.getString("LANGUE");
					names.put(language, rs.getString("NOM"));
				}
				st.setNoms(names);
			}
			
			// Pour chaque segment, charge le segment type correspondant.
			for(Segment segment : segmentsById.values()) {
				String segmentTypeId = segment.getType().getId();
				// Replaces the type set by the row handler with the shared instance for the same
				// code; a code absent from SEGMENT_TYPE leaves the segment with a null type.
				segment.setType(segmentTypesByCode.get(segmentTypeId));
			}
		}
		catch(Exception e) {
			// The error is only logged, and the maps, filled as far as the load got, are still
			// published below.
			logger.log(Level.SEVERE, "Impossible d'initialiser les segments", e);
		}
		finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		// Assigned only after building, so readers switch from the old maps to the new ones in one
		// step.
		this.segmentTypesByCode = segmentTypesByCode;
		this.segmentsById = segmentsById;
	}

	/**
	 * Returns null for an id absent from the last load.
	 */
	public Segment getSegment(int segmentId) {
		return segmentsById.get(segmentId);
	}

	/**
	 * Retourne la liste des segments liés à une bourse.
	 *
	 * @param exchangeId l'identifiant de la bourse
	 * @return les segments de la bourse
	 */
	public List<Segment> getSegmentsByExchange(int exchangeId) {
		List<Segment> result = new ArrayList<Segment>();

		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM SEGMENT WHERE ID_EXC = ? ORDER BY POIDS");
			ps.setString(1, String.valueOf(exchangeId));
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				Segment segment = SegmentHandler.getInstance().handle(rs);
				// Segments here are new objects from the handler, not the cached instances with
				// shared types.
				if(isTradable(segment)) {
					result.add(segment);
				}
			}
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Impossible de lire les segments de l'exchange " + exchangeId, e);
		}
		finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return result;
	}

	public List<Segment> findSegments(int exchangeId, SegmentType... segmentTypes) {
		return filterSegments(exchangeId, true, segmentTypes);
	}

	public List<Segment> filterSegments(int exchangeId, boolean includeTypes, SegmentType... segmentTypes) {
		List<Segment> result = new ArrayList<Segment>();

		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM SEGMENT WHERE ID_EXC = ? ORDER BY POIDS");
			ps.setString(1, String.valueOf(exchangeId));
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				Segment segment = SegmentHandler.getInstance().handle(rs);
				// With includeTypes true, segments for which isType holds on the given types are
				// kept; with false, the others are kept. findSegments is the keeping variant.
				if(includeTypes && segment.isType(segmentTypes) || ! includeTypes && ! segment.isType(segmentTypes)) {
					if(isTradable(segment)) {
						result.add(segment);
					}
				}
			}
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Impossible de lire les segments de l'exchange " + exchangeId, e);
		}
		finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return result;
	}

	/**
	 * Applied after any type filter, so on a premier platform futures and options are dropped even
	 * when explicitly asked for.
	 */
	private boolean isTradable(Segment segment) {
		if(PlatformInfo.isPremier()) {
			// Exclut les futures et les options.
			return ! segment.isType(SegmentType.FUT, SegmentType.OPT);
		}
		return true;
	}

	/**
	 * Stocke en base de données les informations du segment.
	 */
	public void save(Segment segment) throws SQLException {
		Connection conn = getDataSource().getConnection();
		PreparedStatement ps = null;
		try {
			// With auto-commit off, the delete and the insert below commit together, so the row is
			// replaced without ever being missing.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("DELETE FROM segment WHERE id_seg=?");
			ps.setInt(1, segment.getId());
			ps.executeUpdate();
			ps.close();
			
			// The pos counter must follow the column list order, binding nine parameters.
			ps = conn.prepareStatement("INSERT INTO segment (id_seg, id_exc, nom, type, hrsopen, hrsclose, poids, id_echelle, id_schedule) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
			int pos = 1;
			ps.setInt(pos++, segment.getId());
			ps.setInt(pos++, segment.getExchangeId());
			ps.setString(pos++, segment.getNom());
			ps.setString(pos++, segment.getType().getId());
			ps.setInt(pos++, segment.getOpen());
			ps.setInt(pos++, segment.getClose());
			ps.setInt(pos++, segment.getPoids());
			ps.setLong(pos++, segment.getEchelleId());
			// A segment without a market schedule is stored with SQL NULL in id_schedule.
			if(segment.getMarketScheduleId() != null) {
				ps.setInt(pos++, segment.getMarketScheduleId());
			}
			else {
				ps.setNull(pos++, Types.INTEGER);
			}
			ps.executeUpdate();
			ps.close();
			
			conn.commit();
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Une erreur est survenue pendant l'enregistrement du segment " + segment, e);
			// A failed save is logged and rolled back, and the exception is passed on to the
			// caller.
			conn.rollback();
			throw e;
		}
		finally {
			// Restores auto-commit before the connection is closed, after success and failure
			// alike.
			conn.setAutoCommit(true);
			DbUtils.closeQuietly(conn, ps, null);
		}
	}
}
