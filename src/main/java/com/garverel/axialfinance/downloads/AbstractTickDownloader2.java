/*
 * Base for downloaders that return a stock's ticks between two dates, with a logger named after
 * the concrete subclass. A download failure surfaces as an IOException.
 */
package com.garverel.axialfinance.downloads;

import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

public abstract class AbstractTickDownloader2 {
    protected Logger logger = Logger.getLogger(getClass().getName());

    public abstract List<Tick> downloadTicks(Stock stock, Date from, Date to) throws IOException;

}
