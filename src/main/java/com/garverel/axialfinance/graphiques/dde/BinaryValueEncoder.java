/*
 * Encodes one double or one string as a little-endian byte block: an 8-byte header of four shorts
 * (marker, 4, type, count), then a short type tag, a short payload length, then the payload.
 */
package com.garverel.axialfinance.graphiques.dde;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

class BinaryValueEncoder {

    private static final short TYPE_DOUBLE = 0x1;
    private static final short TYPE_STRING = 0x2;
    private static final short HEADER_MARKER = 0x10;

    public static byte[] encodeString(String value) {
        byte[] bytes = value.getBytes(Charset.forName("ISO-8859-1"));

        // Size is header 8 plus tag and length 4 plus one count byte plus the text, so "ABC" gives
        // 16 bytes with a length field of 4; the count byte keeps only the low 8 bits of the byte
        // length.
        ByteBuffer buffer = ByteBuffer.allocate(8 + 4 + bytes.length + 1).order(ByteOrder.LITTLE_ENDIAN);
        writeHeader(buffer, 1, 1);

        buffer.putShort(TYPE_STRING);
        buffer.putShort((short) (bytes.length + 1));

        buffer.put((byte) (bytes.length & 0xFF));
        buffer.put(bytes);

        return buffer.array();
    }

    public static byte[] encodeDouble(double value) {
        ByteBuffer buffer = ByteBuffer.allocate(8 + 4 + 8).order(ByteOrder.LITTLE_ENDIAN);
        writeHeader(buffer, TYPE_DOUBLE, 1);

        buffer.putShort(TYPE_DOUBLE);
        buffer.putShort((short) 8);

        buffer.putDouble(value);

        return buffer.array();
    }

    private static void writeHeader(ByteBuffer buffer, int type, int num) {
        buffer.putShort(HEADER_MARKER);
        buffer.putShort((short) 4);
        buffer.putShort((short) type);
        buffer.putShort((short) num);
    }
}
