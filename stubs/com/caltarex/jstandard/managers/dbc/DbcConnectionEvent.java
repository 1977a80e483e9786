/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a connection event carrying a DBCAPI status.
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.event.ConnectionEvent;
import com.caltarex.jstandard.event.StatusEnum;

public class DbcConnectionEvent extends ConnectionEvent {

    public DbcConnectionEvent(Object source, StatusEnum.TYPE statusType, DbcCodes.DBCAPI code) {
        this(source, statusType, code, null);
    }

    public DbcConnectionEvent(Object source, StatusEnum.TYPE statusType, DbcCodes.DBCAPI code, String host) {
        super(source, statusType, code.getCode(), code.name(), host, null);
    }
}
