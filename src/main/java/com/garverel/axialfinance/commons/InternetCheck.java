package com.garverel.axialfinance.commons;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tells whether the machine is connected to a network: some interface other than the loopback is
 * up and has an address. No host is contacted. The last answer is kept for a minute.
 */
public final class InternetCheck {

    /**
     * One minute; within it isOnline() returns the stored answer without listing the interfaces
     * again.
     */
    private static final long CACHE_MILLIS = 60_000L;

    /**
     * Volatile so an answer found on one thread is seen by others. It stays null until the first
     * check.
     */
    private static volatile Boolean lastResult;
    private static volatile long lastCheck;

    private InternetCheck() {
    }

    public static boolean isOnline() {
        return isOnline(true);
    }

    /**
     * @param useCache false to check again even if the last answer is recent
     */
    public static boolean isOnline(boolean useCache) {
        long now = System.currentTimeMillis();
        if (useCache && lastResult != null && now - lastCheck < CACHE_MILLIS) {
            return lastResult;
        }
        // hasNetwork never throws. Unreadable interfaces give false, and that false is cached like
        // any other answer.
        boolean online = hasNetwork();
        lastResult = online;
        lastCheck = now;
        return online;
    }

    /** @return the last answer, or a new check if there was none */
    public static boolean isOnlineCached() {
        Boolean result = lastResult;
        // Never refreshes a stored answer, however old it is.
        return result != null ? result : isOnline(false);
    }

    private static boolean hasNetwork() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // An interface that is up but has no address yet does not count as a connection.
                if (network.isUp() && !network.isLoopback() && network.getInetAddresses().hasMoreElements()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            Logger.getLogger(InternetCheck.class.getName()).log(Level.WARNING, "Interfaces réseau illisibles", e);
        }
        return false;
    }
}
