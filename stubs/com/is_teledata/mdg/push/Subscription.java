/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * a push request and the callback its data goes to.
 */
package com.is_teledata.mdg.push;

import com.is_teledata.mdg.MDGRequest;

public class Subscription {

    private final MDGRequest request;
    private final PushCallback callback;

    public Subscription(String path) {
        this(path, null);
    }

    public Subscription(String path, PushCallback callback) {
        this.request = new MDGRequest(path);
        this.callback = callback;
    }

    public MDGRequest getRequest() {
        return request;
    }

    public PushCallback getCallback() {
        return callback;
    }
}
