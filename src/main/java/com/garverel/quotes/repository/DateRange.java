package com.garverel.quotes.repository;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * Période entre deux dates, bornes comprises. Sert aussi de clé : deux périodes aux mêmes bornes
 * sont égales.
 */
public class DateRange implements Serializable {

	private final Date start;
	private final Date end;

	public DateRange(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

	public Date getStart() {
		return start;
	}

	public Date getEnd() {
		return end;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DateRange))
			return false;
		DateRange range = (DateRange)obj;
		// Null bounds are allowed and equal only null. Date compares to the millisecond, so the
		// same day at different times gives different ranges.
		return Objects.equals(start, range.start) && Objects.equals(end, range.end);
	}

	@Override
	public int hashCode() {
		return Objects.hash(start, end);
	}

	@Override
	public String toString() {
		return "[" + start + " - " + end + "]";
	}
}
