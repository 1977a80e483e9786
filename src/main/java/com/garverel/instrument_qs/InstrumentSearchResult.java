/*
 * Holds one search's outcome: the time in milliseconds to build and run the query, the total match
 * count, which can exceed the refs held, and the refs in the order search() added them, best
 * first. Iteration and getInstrumentRefs() both use the same live list.
 */
package com.garverel.instrument_qs;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InstrumentSearchResult implements Iterable<InstrumentRef> {

    private long queryTime;
    private long totalHits;

    private List<InstrumentRef> instrumentRefs = new LinkedList<>();

    public long getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }

    public long getTotalHits() {
        return totalHits;
    }

    public void setTotalHits(long totalHits) {
        this.totalHits = totalHits;
    }

    public void addInstrumentRef(InstrumentRef ref) {
        instrumentRefs.add(ref);
    }

    public List<InstrumentRef> getInstrumentRefs() {
        return instrumentRefs;
    }

    @Override
    public Iterator<InstrumentRef> iterator() {
        return instrumentRefs.iterator();
    }
}
