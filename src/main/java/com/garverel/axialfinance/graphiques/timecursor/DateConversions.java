package com.garverel.axialfinance.graphiques.timecursor;

/**
 * Conversions entre les millisecondes des dates et l'unit&#233; du curseur
 * temporel, la microseconde (l'unit&#233; des ticks en tick par tick).
 */
public final class DateConversions {

    private DateConversions() {
    }

    /**
     * @param millis
     *            Millisecondes
     * @return Microsecondes
     */
    public static long fromMillis(long millis) {
        // There is no overflow check. Inputs beyond about ±9.2e15 ms wrap around.
        return millis * 1000L;
    }

    /**
     * @param micros
     *            Microsecondes
     * @return Millisecondes
     */
    public static long toMillis(long micros) {
        // Integer division truncates toward zero, so 1999 µs gives 1 ms and -1999 µs gives -1 ms.
        return micros / 1000L;
    }
}
