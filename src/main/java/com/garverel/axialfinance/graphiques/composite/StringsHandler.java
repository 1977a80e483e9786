/*
 * Callback receiving one split line plus the first and current selected keys.
 */
package com.garverel.axialfinance.graphiques.composite;

import java.util.List;

interface StringsHandler {
    void handle(List<String> splittedLine, String firstSelectedKey, String currentSelectedKey);
}
