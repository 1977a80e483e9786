package com.garverel.axialfinance.graphiques.commons;

import java.util.Date;

/**
 * Plage de dates (en index de ticks pour le tick par tick). Les dates rendues sont celles de la
 * plage : les décaler la modifie.
 */
public class DateRange2 {

	private final Date startDate;
	private final Date endDate;

	public DateRange2(long startDate, long endDate) {
		// The stored Dates are built from the longs, but the getters hand out these same objects.
		this.startDate = new Date(startDate);
		this.endDate = new Date(endDate);
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		// The Date is changed in place, so references already returned by getStartDate see the new
		// value.
		this.startDate.setTime(startDate);
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate.setTime(endDate);
	}
}
