/*
 * Writes raw feed quote messages field by field into a byte buffer through a DataOutputStream, so
 * every number is big-endian. Each builder method appends one field and returns this for chaining,
 * and toBytes hands back everything written so far.
 */
package com.garverel.streaming.caltarex;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Builds raw caltaRex quote messages (the field layout DbcQuote reads) for the tests.
 */
class QuoteMessages {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    /** A trade update: the trade flag in the sixth status byte and the last price. */
    static byte[] trade(double price, long size, int exchangeTime) {
        // Six status characters, the sixth set to 1, then the LAST field carrying price, size and
        // exchange time.
        return new QuoteMessages().status((char) 0, (char) 0, (char) 0, (char) 0, (char) 0, (char) 1)
                .cid(LRTType.LAST, price, size, exchangeTime).toBytes();
    }

    QuoteMessages status(char... status) {
        try {
            // Each field starts with its 2-byte id and a kind byte: A for a counted list of chars,
            // C for price, size and time, D for a single double.
            out.writeShort(LRTType.STATUS.id);
            out.writeByte('A');
            out.writeShort(status.length);
            for (char c : status) out.writeChar(c);
            return this;
        } catch (IOException e) {
            // Writing to a byte array does not raise IOException; wrapping it as unchecked lets
            // these methods chain inside expressions.
            throw new UncheckedIOException(e);
        }
    }

    QuoteMessages cid(LRTType field, double price, long size, int exchangeTime) {
        try {
            out.writeShort(field.id);
            out.writeByte('C');
            out.writeDouble(price);
            out.writeLong(size);
            out.writeInt(exchangeTime);
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    QuoteMessages number(LRTType field, double value) {
        try {
            out.writeShort(field.id);
            out.writeByte('D');
            out.writeDouble(value);
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    byte[] toBytes() {
        return bytes.toByteArray();
    }
}
