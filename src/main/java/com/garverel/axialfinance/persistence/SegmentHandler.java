package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.dbutils.ResultSetHandler;

/**
 * Maps one SEGMENT row to a Segment, with its exchange, scale and schedule taken from their
 * caches. The type carries only its code; SegmentCache swaps in the named type after loading.
 */
public class SegmentHandler implements ResultSetHandler<Segment> {
	private static SegmentHandler INSTANCE = new SegmentHandler();

	public static SegmentHandler getInstance() {
		return INSTANCE;
	}

	@Override
	public Segment handle(ResultSet rs) throws SQLException {
		// A fresh result set sits before its first row, so it is moved onto it; a set already
		// positioned, as when called row by row, is read as it stands. The set must hold at least
		// one row.
		if (rs.getRow() == 0) {
			rs.next();
		}
		Segment segment = new Segment();
		segment.setId(rs.getInt("ID_SEG"));
		segment.setExchangeId(rs.getInt("ID_EXC"));
		segment.setExchange(ExchangeRepository.getInstance().getExchange(rs.getInt("ID_EXC")));
		segment.setNom(rs.getString("NOM"));
		SegmentType type = new SegmentType();
		type.setId(rs.getString("TYPE"));
		segment.setType(type);
		segment.setOpen(rs.getInt("HRSOPEN"));
		segment.setClose(rs.getInt("HRSCLOSE"));
		segment.setPoids(rs.getInt("POIDS"));
		long echelleId = rs.getLong("ID_ECHELLE");
		// getLong returns 0 for a NULL column, so 0 means no scale: neither the scale nor its id
		// is set.
		if (echelleId != 0) {
			segment.setEchelle(EchelleCotationCache.getInstance().getEchelle(echelleId));
			segment.setEchelleId(echelleId);
		}
		// As for the scale, 0 (or NULL) leaves the schedule and its id unset.
		int scheduleId = rs.getInt("ID_SCHEDULE");
		if (scheduleId != 0) {
			segment.setMarketSchedule(MarketScheduleCache.getInstance().getSchedule(scheduleId));
			segment.setMarketScheduleId(scheduleId);
		}
		return segment;
	}
}
