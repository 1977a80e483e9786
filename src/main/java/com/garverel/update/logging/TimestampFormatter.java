/*
 * Formats each log record as one line of "[date] [level] message", with the date in local time to
 * the second, and adds the full stack trace of the thrown exception when the record carries one.
 */
package com.garverel.update.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class TimestampFormatter extends Formatter {
	private final DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Synchronized because every call shares the one SimpleDateFormat field, and SimpleDateFormat
	 * is not thread-safe.
	 */
	@Override
	public synchronized String format(LogRecord record) {

		StringBuilder message = new StringBuilder();

		String date = fmt.format(new Date(record.getMillis()));
		String level = record.getLevel().getName();

		message.append(new java.util.Formatter().format("[%s] [%s] %s\n", date, level, formatMessage(record)));

		Throwable t = record.getThrown();
		if (t != null) {
			StringWriter writer = new StringWriter();
			PrintWriter out = new PrintWriter(writer);
			t.printStackTrace(out);
			message.append(writer.toString());
		}

		return message.toString();
	}
}
