/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * options of a quote request (the project only names the type).
 */
package com.caltarex.jstandard.beans.quote;

import java.io.Serializable;

public class QuoteRequest implements Serializable {
}
