/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a net order imbalance update (the project only names the type).
 */
package com.caltarex.jstandard.event;

import java.io.Serializable;

public class NetOrderImbalanceEvent implements Serializable {
}
