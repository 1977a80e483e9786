/*
 * Serves quote files for a continuous contract by splitting the requested period into the contract
 * chain supplied by a ContractChainProvider, then asking a wrapped intraday repository for each
 * contract's files over that contract's own sub-range. Type, period, compression and locking are
 * read straight from the wrapped repository. Path, the setters, single-file lookup and the
 * date-path hooks throw UnsupportedOperationException, so getFiles is the only way to read quotes
 * through this class.
 */
package com.garverel.quotes.repository;

import com.garverel.quotes.QuoteType;
import com.garverel.quotes.provider.ContractChainProvider;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;

public class RollingContractQuoteRepository  extends QuoteRepository{
	
	private QuoteRepository repository;
	private ContractChainProvider chainProvider;

	public RollingContractQuoteRepository(QuoteRepository repository, ContractChainProvider chainProvider){
		// Only an intraday repository with a period of exactly 3 is accepted; any other
		// combination fails at construction, before the fields are set.
		if(repository.getType()!=QuoteType.INTRADAY)
			throw new IllegalArgumentException("Le dépot doit être de type intraday");
		if(repository.getPeriode()!=3)
			throw new IllegalArgumentException("Le dépot doit être en  de type intraday");
		
		this.repository=repository;
		this.chainProvider=chainProvider;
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
		return repository.getType();
	}

	@Override
	public void setType(QuoteType type) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPeriode() {
		return repository.getPeriode();
	}

	@Override
	public void setPeriode(int periode) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isCompressed() {
		return repository.isCompressed();
	}

	@Override
	public void setCompressed(boolean compressed) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public ReadWriteLock getLock(Stock stock) {
		return repository.getLock(stock);
	}

	@Override
	public File getFile(Stock stock, Date date) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Map<DateRange, File> getFiles(Stock stock, Date debut, Date fin) {
		if(!isRollingContract(stock))throw new IllegalArgumentException("La valeur '"+stock.getName()+"' ("+stock.getIsin()+") n'est pas un contrat continu");
		// Each entry pairs a sub-range with the contract that covers it, and the iteration order
		// of this map becomes the order of the returned map.
		Map<DateRange, Stock> contracts = chainProvider.getChainByRange(stock, debut, fin);
		if(contracts.isEmpty())
			return Collections.emptyMap();
		Map<DateRange, File> files=new LinkedHashMap<DateRange, File>();
		// Files are merged in chain order, each contract queried only over its own start and end;
		// if two contracts yield the same DateRange key, the later contract's file replaces the
		// earlier one.
		for (Map.Entry<DateRange, Stock> entry : contracts.entrySet()) {
			Stock contract=entry.getValue();
			files.putAll(repository.getFiles(contract, entry.getKey().getStart(), entry.getKey().getEnd()));
		}
		return files;
	}
	
	private boolean isRollingContract(Stock stock){
		// Continuous contracts are recognised by id alone: 2000 up to 2999 inclusive qualifies, so
		// ids 1999 and 3000 both make getFiles throw.
		return stock.getId()>=2000 && stock.getId()<3000;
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
