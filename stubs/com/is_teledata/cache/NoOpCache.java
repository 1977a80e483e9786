/*
 * Stand-in for the Teledata MDG client library (com.is_teledata), which no registry serves:
 * a cache of request results that keeps nothing, so every request goes to the server.
 */
package com.is_teledata.cache;

public class NoOpCache {
}
