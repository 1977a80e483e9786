package com.garverel.quotes.provider;

import com.garverel.quotes.repository.DateRange;
import com.garverel.stocksmanager.model.Stock;

import java.util.Date;
import java.util.Map;

/**
 * Fournit les contrats successifs qui composent un contrat continu : chaque période est associée
 * au contrat coté sur cette période, dans l'ordre chronologique.
 */
public interface ContractChainProvider {

	/**
	 * The map is meant to be iterated in chronological order of the ranges, whose ends are
	 * inclusive.
	 */
	Map<DateRange, Stock> getChainByRange(Stock stock, Date debut, Date fin);
}
