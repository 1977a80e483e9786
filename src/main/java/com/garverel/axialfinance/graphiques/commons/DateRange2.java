package com.garverel.axialfinance.graphiques.commons;

import java.util.Date;

/**
 * Plage de dates, en millisecondes (ou en index de ticks pour le tick par tick).
 */
public class DateRange2 {

	private long startDate;
	private long endDate;

	public DateRange2(long startDate, long endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public Date getStartDate() {
		return new Date(startDate);
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return new Date(endDate);
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}
}
