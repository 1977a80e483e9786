/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * a session with the MDG request server (MDG_URL of its configuration).
 */
package com.is_teledata.mdg;

import com.is_teledata.cache.NoOpCache;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class MDGSession {

    private final MDGConfig config;
    private final String authorization;
    private volatile boolean closed;
    private NoOpCache cache;

    protected MDGSession(MDGConfig config, String authorization) {
        this.config = config;
        this.authorization = authorization;
    }

    /** A session of the user; the requests carry its credentials. */
    public static MDGSession getInstance(MDGConfig config, String user, String id, String password) throws MDGConfigException {
        if (config.getString("MDG_URL") == null) {
            throw new MDGConfigException("MDG_URL n'est pas configuré");
        }
        String credentials = user + ":" + id + ":" + password;
        return new MDGSession(config, "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }

    public MDGConfig getConfig() {
        return config;
    }

    /** The value of the Authorization header of the requests. */
    public String getAuthorization() {
        return authorization;
    }

    /** The expiry of the session (AUTH_ID_EXPIRES), or never. */
    public long getExpiresTime() {
        String expires = config.getString("AUTH_ID_EXPIRES");
        return expires != null ? Long.parseLong(expires) : Long.MAX_VALUE;
    }

    public void setMDGObjectCache(NoOpCache cache) {
        this.cache = cache;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
