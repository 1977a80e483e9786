package com.garverel.instrument_qs;

import java.util.Date;

public class InstrumentRef {

    // (indexation)
    long id;
    /**
     * Must not be null when indexed; the value is analysed for matching and stored and sorted as
     * given.
     */
    String name;
    /**
     * Must not be null when indexed; it picks the base priority and is matched exactly by the type
     * filter.
     */
    String type;
    String isin;
    String figi;
    String mnemo;
    /**
     * 0 means no exchange, and the field is then left out of the index.
     */
    int exchangeId;
    String currency;
    String country;
    /**
     * Read only by the priority of OPT instruments and not stored, so search results leave it
     * null.
     */
    Date expiration;

    // queryresult
    float score;

    /**
     * Transient, so Java serialization skips them; like expiration they only affect priority and
     * come back false from search.
     */
    private transient boolean primary;
    private transient boolean indexComponent;

    public InstrumentRef(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public InstrumentRef setType(String type) {
        this.type = type;
        return this;
    }

    public String getIsin() {
        return isin;
    }

    public InstrumentRef setIsin(String isin) {
        this.isin = isin;
        return this;
    }

    public String getFigi() {
        return figi;
    }

    public InstrumentRef setFigi(String figi) {
        this.figi = figi;
        return this;
    }

    public String getMnemo() {
        return mnemo;
    }

    public InstrumentRef setMnemo(String mnemo) {
        this.mnemo = mnemo;
        return this;
    }

    public int getExchangeId() {
        return exchangeId;
    }

    public InstrumentRef setExchangeId(int exchangeId) {
        this.exchangeId = exchangeId;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public InstrumentRef setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public InstrumentRef setCountry(String country) {
        this.country = country;
        return this;
    }

    public Date getExpiration() {
        return expiration;
    }

    public InstrumentRef setExpiration(Date expiration) {
        this.expiration = expiration;
        return this;
    }

    public InstrumentRef setPrimary(boolean primary) {
        this.primary = primary;
        return this;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isIndexComponent() {
        return indexComponent;
    }

    public InstrumentRef setIndexComponent(boolean indexComponent) {
        this.indexComponent = indexComponent;
        return this;
    }

    public float getScore() {
        return score;
    }

    public InstrumentRef setScore(float score) {
        this.score = score;
        return this;
    }

}
