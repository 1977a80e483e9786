package com.garverel.quotes.repository;

import com.garverel.quotes.QuoteType;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * Dépôt de fichiers de cotations : un fichier par instrument et par période, sous un chemin
 * racine. Le type de cours, la période des cotations et la compression des fichiers décrivent le
 * dépôt ; l'emplacement des fichiers est défini par les sous-classes.
 */
public abstract class QuoteRepository {

	private String name;
	private String path;
	private QuoteType type;
	/**
	 * Read by subclasses through the getter to size each file's period.
	 */
	private int periode;
	private boolean compressed;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public QuoteType getType() {
		return type;
	}

	public void setType(QuoteType type) {
		this.type = type;
	}

	public int getPeriode() {
		return periode;
	}

	public void setPeriode(int periode) {
		this.periode = periode;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	/**
	 * Verrou partagé par les lecteurs et les rédacteurs des fichiers d'un instrument.
	 */
	public abstract ReadWriteLock getLock(Stock stock);

	/**
	 * Fichier de l'instrument qui contient la date donnée.
	 */
	public abstract File getFile(Stock stock, Date date);

	/**
	 * Fichiers de l'instrument qui couvrent la période, chacun avec la période qu'il contient.
	 */
	public abstract Map<DateRange, File> getFiles(Stock stock, Date debut, Date fin);

	/**
	 * One range per file covering debut to fin; each serves as a key in getFiles.
	 */
	protected abstract List<DateRange> getDateRanges(Date debut, Date fin);

	/**
	 * Range of the single file that contains date.
	 */
	protected abstract DateRange getDateRange(Date date);

	protected abstract File getFile(Stock stock, DateRange range);

	/**
	 * The Date and Calendar forms must give the same path for the same instant, or files are
	 * looked for in two places.
	 */
	protected abstract String getDatePath(Date date);

	protected abstract String getDatePath(Calendar calendar);

	/**
	 * Per-stock part of the file path, combined with the date path.
	 */
	protected abstract String getFilePath(Stock stock);
}
