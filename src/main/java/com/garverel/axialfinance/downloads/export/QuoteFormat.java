/*
 * Holds the description of a quote file to import as plain mutable properties: separator, first
 * data line, one column number per field, date, time and number patterns, and a kind. A column
 * number of 0 or less is read as an unused field, which is how the import dialog's preview treats
 * it. A new instance has every column at 0 and every pattern null. The kind is compared with
 * MODE_EOD (0) and MODE_INTRADAY (1).
 */
package com.garverel.axialfinance.downloads.export;

/**
 * Description du format d'un fichier de cours à importer.
 */
public class QuoteFormat {
	
	private String formatName; 
	private String separator ;				// point-virgule, tabulation, etc
	private int firstLine ;					// Nr de la première ligne de données
	/**
	 * Column numbers from here to volumeColumn count as present only when above 0, as in the
	 * preview's tests.
	 */
	private int idAxialColumn ;
	private int isinColumn ;
	private int mnemoColumn ;
	private int dateColumn ;
	private int timeColumn ;
	private int datetimeColumn ;
	/**
	 * The preview prints these patterns next to the date, time and datetime columns respectively.
	 */
	private String dateFormat ; 
	private String timeFormat ;
	private String datetimeFormat ;
	private String numberFormat ;
	private int openColumn ;
	private int highColumn ;
	private int lowColumn ;
	private int closeColumn ;
	private int volumeColumn ;
	/**
	 * Stays 0, which equals MODE_EOD, until setKind is called.
	 */
	private int kind ;
	
	/**
	 * Mode values that getKind is compared with using ==. They are static but not final, so the
	 * compared values are whatever these fields hold at run time.
	 */
	public static int MODE_EOD = 0 ;
	public static int MODE_INTRADAY = 1 ;
	

	public int getVolumeColumn() {
		return volumeColumn;
	}
	public void setVolumeColumn(int volumeColumn) {
		this.volumeColumn = volumeColumn;
	}
	public String getFormatName() {
		return formatName;
	}
	public void setFormatName(String formatName) {
		this.formatName = formatName;
	}
	public String getSeparator() {
		return separator;
	}
	public void setSeparator(String separator) {
		this.separator = separator;
	}
	public int getFirstLine() {
		return firstLine;
	}
	public void setFirstLine(int firstLine) {
		this.firstLine = firstLine;
	}
	public int getIdAxialColumn() {
		return idAxialColumn;
	}
	public void setIdAxialColumn(int idAxialColumn) {
		this.idAxialColumn = idAxialColumn;
	}
	public int getIsinColumn() {
		return isinColumn;
	}
	public void setIsinColumn(int isinColumn) {
		this.isinColumn = isinColumn;
	}
	public int getMnemoColumn() {
		return mnemoColumn;
	}
	public void setMnemoColumn(int column) {
		mnemoColumn = column;
	}
	public int getDateColumn() {
		return dateColumn;
	}
	public void setDateColumn(int dateColumn) {
		this.dateColumn = dateColumn;
	}
	public int getTimeColumn() {
		return timeColumn;
	}
	public void setTimeColumn(int timeColumn) {
		this.timeColumn = timeColumn;
	}
	public int getDatetimeColumn() {
		return datetimeColumn;
	}
	public void setDatetimeColumn(int datetimeColumn) {
		this.datetimeColumn = datetimeColumn;
	}
	public String getDateFormat() {
		return dateFormat;
	}
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}
	public String getTimeFormat() {
		return timeFormat;
	}
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}
	public String getDatetimeFormat() {
		return datetimeFormat;
	}
	public void setDatetimeFormat(String datetimeFormat) {
		this.datetimeFormat = datetimeFormat;
	}
	public String getNumberFormat() {
		return numberFormat;
	}
	public void setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
	}
	public int getOpenColumn() {
		return openColumn;
	}
	public void setOpenColumn(int openColumn) {
		this.openColumn = openColumn;
	}
	public int getHighColumn() {
		return highColumn;
	}
	public void setHighColumn(int highColumn) {
		this.highColumn = highColumn;
	}
	public int getLowColumn() {
		return lowColumn;
	}
	public void setLowColumn(int lowColumn) {
		this.lowColumn = lowColumn;
	}
	public int getCloseColumn() {
		return closeColumn;
	}
	public void setCloseColumn(int closeColumn) {
		this.closeColumn = closeColumn;
	}
	/**
	 * The import dialog enables editing and erasing of a format only when this returns
	 * MODE_INTRADAY.
	 */
	public int getKind() {
		return kind;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}

}
