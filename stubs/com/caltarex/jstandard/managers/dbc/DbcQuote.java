/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a quote update held as the raw message of the feed, decoded on first use. The message is a
 * sequence of fields, big-endian: short field id, byte format, then the value:
 *   'C' double value, long size, int exchange time in seconds (CidFieldData)
 *   'P' double value, int exchange time in seconds (CidPriceFieldData)
 *   'D' double   'L' long   'I' int   'S' modified UTF-8 string
 *   'A' short count then the chars (char[])   'B' short count then the bytes (byte[])
 */
package com.caltarex.jstandard.managers.dbc;

import com.caltarex.jstandard.beans.quote.CidFieldData;
import com.caltarex.jstandard.beans.quote.CidPriceFieldData;
import com.caltarex.jstandard.beans.quote.Quote;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DbcQuote implements Quote, Serializable {

    private String symbol;
    private byte[] data = new byte[0];
    private transient Map<Short, FieldItem> items;

    public DbcQuote(String symbol) {
        this.symbol = symbol;
    }

    public void setMessage(byte[] buf, int len) {
        synchronized (this) {
            data = Arrays.copyOf(buf, len);
            items = null;
        }
    }

    public String getSymbol() {
        return symbol;
    }

    public FieldItem getFieldItem(short id) {
        return items().get(id);
    }

    public boolean isFieldItemNull(short id) {
        FieldItem item = items().get(id);
        return item == null || item.getValue() == null;
    }

    public Iterator<FieldItem> iterator() {
        return items().values().iterator();
    }

    private synchronized Map<Short, FieldItem> items() {
        if (items == null) {
            items = new LinkedHashMap<Short, FieldItem>();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            try {
                while (in.available() > 0) {
                    short id = in.readShort();
                    char format = (char) in.readByte();
                    items.put(id, new FieldItem(id, String.valueOf(format), readValue(in, format)));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Message caltaRex tronqué (" + symbol + ")", e);
            }
        }
        return items;
    }

    private static Object readValue(DataInputStream in, char format) throws IOException {
        switch (format) {
            case 'C': return new CidFieldData(in.readDouble(), (int) in.readLong(), in.readInt());
            case 'P': return new CidPriceFieldData(in.readDouble(), in.readInt());
            case 'D': return in.readDouble();
            case 'L': return in.readLong();
            case 'I': return in.readInt();
            case 'S': return in.readUTF();
            case 'A': {
                char[] chars = new char[in.readShort()];
                for (int i = 0; i < chars.length; i++) chars[i] = in.readChar();
                return chars;
            }
            case 'B': {
                byte[] bytes = new byte[in.readShort()];
                in.readFully(bytes);
                return bytes;
            }
            default:
                throw new IOException("Format de champ inconnu : " + format);
        }
    }
}
