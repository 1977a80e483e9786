package com.ib.client;

/**
 * Stand-in for the Interactive Brokers TWS API enum com.ib.client.OrderType (not served by any
 * registry): the order types that Axial Finance maps.
 */
public enum OrderType {
    MKT, LMT, STP, STP_LMT, PEG_MKT, TRAIL, TRAIL_LIMIT, REL, VWAP, LIT, MIT, LOC, MOC, MKT_PRT, MTL, PEG_STK, PEG_PRIM
}
