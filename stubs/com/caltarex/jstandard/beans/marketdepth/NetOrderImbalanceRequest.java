/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a net order imbalance request (the project only names the type).
 */
package com.caltarex.jstandard.beans.marketdepth;

import java.io.Serializable;

public class NetOrderImbalanceRequest implements Serializable {
}
