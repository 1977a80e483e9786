package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.commons.display.PriceFormats;

/**
 * Les formats de dates et de nombres sous l'autre nom qu'emploient certains écrans : ce sont ceux
 * de PriceFormats.
 */
public class DateFormats2 extends PriceFormats {
}
