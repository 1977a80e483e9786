/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * a request to the MDG server: its path with parameters, and its name (the path alone).
 */
package com.is_teledata.mdg;

public class MDGRequest {

    private final String path;

    public MDGRequest(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        int q = path.indexOf('?');
        return q < 0 ? path : path.substring(0, q);
    }

    @Override
    public String toString() {
        return path;
    }
}
