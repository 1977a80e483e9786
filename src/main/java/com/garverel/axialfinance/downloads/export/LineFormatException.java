/*
 * Checked exception whose kind code tells which check failed on an import line; ImportWorker turns
 * each code into a message.
 */
package com.garverel.axialfinance.downloads.export;

public class LineFormatException extends Exception {

	private int kind;

	public static int ERR_DATE = 1;
	public static int ERR_PRICE = 2;
	public static int ERR_VOLUME = 3;
	public static int ERR_FIELD_COUNT = 4;

	public LineFormatException(int kind) {
		super();
		this.kind = kind;
	}

    public int getKind() {
        return kind;
    }
}
