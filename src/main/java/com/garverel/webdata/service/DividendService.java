/*
 * Returns the dividends of one stock, by id, for a login.
 */
package com.garverel.webdata.service;

import com.garverel.stocksmanager.model.Dividend;

import java.util.Collection;

public interface DividendService {
    Collection<Dividend> getDividends(String login, long stockId);
}
