/*
 * Joins two quote repositories at a pivot date. getFiles answers from the earlier repository for
 * dates before the pivot and from the later one from the pivot onward, and splits a request that
 * spans the pivot. The constructor requires both repositories to agree on compression, type and
 * period, which lets those getters read the earlier repository alone. Renaming, path, the setters,
 * single-file lookup and the date-path hooks throw UnsupportedOperationException.
 */
package com.garverel.quotes.repository;

import com.garverel.quotes.QuoteType;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;

/**
 * Dépot de cotations combinant 2 dépot en fonction de la date.
 */
public class TimePartitionQuoteRepository extends QuoteRepository {
	
	/**
	 * Boundary instant that belongs to repositoryFromPivot: a range starting exactly on it never
	 * reaches repositoryBeforePivot.
	 */
	private Date datePivot;
	private QuoteRepository repositoryBeforePivot;
	private QuoteRepository repositoryFromPivot;
	
	public TimePartitionQuoteRepository(QuoteRepository repositoryBeforePivot, Date datePivot, QuoteRepository repositoryFromPivot){
		this.repositoryBeforePivot=repositoryBeforePivot;
		this.datePivot=datePivot;
		this.repositoryFromPivot=repositoryFromPivot;
		
		// The fields are already assigned when these checks run, but a mismatch throws out of the
		// constructor, so no instance with differing settings is handed back.
		if(repositoryBeforePivot.isCompressed()!=repositoryFromPivot.isCompressed())
			throw new IllegalArgumentException("Le mode de compression doit être identique pour les deux repositories");
		if(repositoryBeforePivot.getType()!=repositoryFromPivot.getType())
			throw new IllegalArgumentException("Le type de fichiers doit être identique pour les deux repositories");
		if(repositoryBeforePivot.getPeriode()!=repositoryFromPivot.getPeriode())
			throw new IllegalArgumentException("La période doit être identique pour les deux repositories");
	}
	
	@Override
	public String getName() {
		return "Repository combiné : '"+repositoryBeforePivot.getName()+"' + '"+repositoryFromPivot.getName()+"'  pivot: "+datePivot;
	}

	@Override
	public void setName(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getPath() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setPath(String path) {
		throw new UnsupportedOperationException();
	}

	@Override
	public QuoteType getType() {
		return repositoryBeforePivot.getType();
	}

	@Override
	public void setType(QuoteType type) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPeriode() {
		return repositoryBeforePivot.getPeriode();
	}

	@Override
	public void setPeriode(int periode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCompressed() {
		return repositoryBeforePivot.isCompressed();
	}

	@Override
	public void setCompressed(boolean compressed) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ReadWriteLock getLock(Stock stock) {
		// Locking always uses the from-pivot repository's lock, even when the requested files come
		// only from the earlier repository.
		return repositoryFromPivot.getLock(stock);
	}

	@Override
	public File getFile(Stock stock, Date date) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<DateRange, File> getFiles(Stock stock, Date debut, Date fin) {
		// A range ending strictly before the pivot needs one call to the earlier repository; a
		// range ending exactly on the pivot falls through.
		if(fin.before(datePivot))
			return repositoryBeforePivot.getFiles(stock, debut, fin);
		
		// A range starting on or after the pivot is served by the later repository alone, so only
		// a range that straddles the pivot reaches the split below.
		if(!debut.before(datePivot))
			return repositoryFromPivot.getFiles(stock, debut, fin);
		
		// the first repository covers everything up to the day before the pivot
		Map<DateRange, File> files1 = repositoryBeforePivot.getFiles(stock, debut, new Date(datePivot.getTime()-86400000L));
		// The later part starts at the pivot itself. With the pivot at midnight on the 5th and a
		// request from the 1st to the 10th, files1 runs to midnight on the 4th (86400000 ms, or 24
		// hours, earlier) and files2 from the 5th to the 10th.
		Map<DateRange, File> files2 = repositoryFromPivot.getFiles(stock, datePivot,  fin);

		// Both maps are merged into a new map, and on a duplicate key the second
		// repository's file takes precedence.
		Map<DateRange, File> files = new LinkedHashMap<DateRange, File>(files1);
		files.putAll(files2);
		return files;
	}

	@Override
	protected List<DateRange> getDateRanges(Date debut, Date fin) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected DateRange getDateRange(Date date) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected File getFile(Stock stock, DateRange range) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected String getDatePath(Date date) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected String getDatePath(Calendar calendar) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected String getFilePath(Stock stock) {
		throw new UnsupportedOperationException();
	}

}
