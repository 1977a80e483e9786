package com.garverel.caltarex;

import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class CaltaRexLoggingFilter implements Filter {

	@Override
	public boolean isLoggable(LogRecord record) {
		if (record.getMessage() != null) {
			// The first 15 characters of the trimmed message are cut off; a shorter message is
			// cut off entirely.
			String trimmed = record.getMessage().trim();
			String message = "[ES] " + trimmed.substring(Math.min(15, trimmed.length())).trim();
			message = message.replace("****DM_API****", "DM_API");
			message = message.replace("****HIST_API****", "HIST_API");
			message = message.replace("****TICK_API****", "TICK_API");
			record.setMessage(message);
		}
		// Nothing is ever filtered out; the records are only rewritten.
		return true;
	}
}
