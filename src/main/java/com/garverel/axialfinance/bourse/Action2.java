/*
 * Declares a single no-argument callback, perform, returning nothing.
 */
package com.garverel.axialfinance.bourse;

public interface Action2 {
    public void perform();
}
