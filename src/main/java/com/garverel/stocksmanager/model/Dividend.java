/*
 * Records one dividend of a stock with its amount, currency, dates and the price at detachment. It
 * derives a yield, orders dividends by detachment date and compares them by value and dates.
 */
package com.garverel.stocksmanager.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Represents a Dividende.
 */
public class Dividend implements Serializable, Comparable<Dividend> {
	private long id;
	private transient Stock stock;
	private long stockId;
	private Date dateAnnonce;
	private Date dateDetachement;
	private double amount;
	private String devise;
	private double coursDetachement;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/** Can be null. */
	public Stock getStock() {
		return stock;
	}

	public void setStock(Stock stock) {
		this.stock = stock;
		// A null stock leaves the previous stockId in place.
		if (stock != null) stockId = stock.getId();
	}

	public long getStockId() {
		// A linked stock's id takes precedence over the stored stockId, which is used only when no
		// stock object is set.
		if (stock != null) return stock.getId();
		return stockId;
	}

	public void setStockId(long stockId) {
		this.stockId = stockId;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getDevise() {
		return devise;
	}

	public void setDevise(String devise) {
		this.devise = devise;
	}

	public Date getDateAnnonce() {
		return dateAnnonce;
	}

	public void setDateAnnonce(Date dateAnnonce) {
		this.dateAnnonce = dateAnnonce;
	}

	public Date getDateDetachement() {
		return dateDetachement;
	}

	public void setDateDetachement(Date dateDetachement) {
		this.dateDetachement = dateDetachement;
	}

	public double getCoursDetachement() {
		return coursDetachement;
	}

	public void setCoursDetachement(double coursDetachement) {
		this.coursDetachement = coursDetachement;
	}

	public double getRendement() {
		// Gives the yield as a fraction: amount 2 at a price of 50 gives 0.04. A zero price gives
		// NaN, so callers should test the result with Double.isNaN.
		if (coursDetachement != 0) return amount / coursDetachement;
		return Double.NaN;
	}

	public int compareTo(Dividend dividend) {
		// Both detachment dates must be non-null, because Date.compareTo throws on null.
		return dateDetachement.compareTo(dividend.dateDetachement);
	}

	@Override
	public String toString() {
		SimpleDateFormat fmt = new SimpleDateFormat ("yyyy-MM-dd");
		// Formats in UTC, so the printed day is the UTC calendar date whatever the JVM time zone.
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return "[Dividend stock='" + (stock != null ? stock.getName() : null) + "' detachement=" + (dateDetachement != null ? fmt.format(dateDetachement) : null) + " annonce=" + (dateAnnonce != null ? fmt.format(dateAnnonce) : null) + " value=" + amount + "]";
	}

	/**
	 * Compares amount (with a 1e-6 tolerance), dateAnnonce and dateDetachement.
	 */
	public boolean equals(Dividend dividend) {
		// Overloads equals(Object) rather than overriding it, so collections such as HashSet keep
		// comparing by identity. Stock and currency are not compared, and two null announcement
		// dates count as a match.
		if (Math.abs(dividend.amount - amount) > 0.000001)
			return false;
		if (!(dateAnnonce != null ? dividend.dateAnnonce != null && dateAnnonce.compareTo(dividend.dateAnnonce) == 0 : dividend.dateAnnonce == null))
			return false;
		if (!(dateDetachement.compareTo(dividend.dateDetachement) == 0))
			return false;

		return true;
	}


}
