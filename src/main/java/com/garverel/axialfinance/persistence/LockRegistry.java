package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.Stock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One read/write lock per stock id, created on first use and kept for the life of the registry.
 */
public class LockRegistry {

    private final Map<Long, ReadWriteLock> locks = new ConcurrentHashMap<>();

    public ReadWriteLock lockFor(Stock stock) {
        // computeIfAbsent is atomic on ConcurrentHashMap, so concurrent callers for one stock
        // share one lock; entries are never removed.
        return locks.computeIfAbsent(stock.getId(), id -> new ReentrantReadWriteLock());
    }
}
