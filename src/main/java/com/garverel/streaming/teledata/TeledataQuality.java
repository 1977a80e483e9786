/*
 * Lists the three Teledata data qualities, each paired with a three-letter code that getId
 * returns.
 */
package com.garverel.streaming.teledata;

/**
 * Qualité de la donnée Teledata.
 */
public enum TeledataQuality {
    BEST("BST"),
    REALTIME("RLT"),
    DELAYED("DLY");

    private String id;

    TeledataQuality(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
