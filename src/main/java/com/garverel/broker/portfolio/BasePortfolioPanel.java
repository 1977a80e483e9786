/*
 * Gives portfolio panels a shared Swing base with a one-decimal percent format for subclasses;
 * refresh here does nothing.
 */
package com.garverel.broker.portfolio;

import java.text.DecimalFormat;

import javax.swing.JPanel;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.broker.BrokerAccount;

public class BasePortfolioPanel extends JPanel {

    protected DecimalFormat numberFormat = PriceFormats.getPercentOneDecimal();

    public void refresh(BrokerAccount brokerAccount) {

    }
}
