/*
 * Declares a single-method source of an instrument's dividends; the lookup can fail with
 * IOException, so callers must handle I/O errors.
 */
package com.garverel.quotes.provider;

import com.garverel.stocksmanager.model.Dividend;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.List;

/**
 * Fournisseur des dividendes d'un instrument.
 */
public interface DividendProvider {

	List<Dividend> getDividends(Stock stock) throws IOException;
}
