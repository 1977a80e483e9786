/*
 * Callback DatePickerPanel invokes, with itself as source, after a user picks a date.
 */
package com.garverel.axialfinance.commons.display.date;

import java.util.EventObject;

public interface DateSelectionListener {
	void onDateSelected(EventObject event);
}
