/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * receiver of the answer of a stock option roots request (the project only names the type).
 */
package com.caltarex.jstandard.event;

public interface StockOptionRootsListener {
}
