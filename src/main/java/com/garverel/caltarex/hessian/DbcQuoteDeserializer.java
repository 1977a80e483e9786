/*
 * Rebuilds a DbcQuote from Hessian input in either layout DbcQuoteSerializer writes: a map of
 * key/value pairs, or an object whose field names were declared earlier. Both paths keep symbol
 * and data, skip other fields, build the quote through DbcQuoteFactory, and register it with
 * addRef so later back-references resolve to it.
 */
package com.garverel.caltarex.hessian;

import com.caucho.hessian.io.AbstractDeserializer;
import com.caucho.hessian.io.AbstractHessianInput;
import com.caltarex.jstandard.beans.quote.Quote;
import com.caltarex.jstandard.managers.dbc.DbcQuoteFactory;

import java.io.IOException;

public class DbcQuoteDeserializer extends AbstractDeserializer {

    @Override
    public Class<?> getType() {
        try {
            return Class.forName("com.caltarex.jstandard.managers.dbc.DbcQuote");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object readMap(AbstractHessianInput in) throws IOException {

        String symbol = null;
        byte[] data = null;

        while (!in.isEnd()) {

            String key = in.readString();

            // If no "data" key arrives, data stays null and DbcQuoteFactory throws
            // NullPointerException on buffer.length.
            if (key.equals("symbol"))
                symbol = in.readString();
            else if (key.equals("data"))
                data = in.readBytes();
            else
                in.readObject(); // ignore
        }

        in.readMapEnd();

        Quote obj = DbcQuoteFactory.create(symbol, data);

        in.addRef(obj);

        return obj;
    }

    @Override
    public Object readObject(AbstractHessianInput in, Object[] fieldNames) throws IOException {

        String symbol = null;
        byte[] data = null;

        // Values arrive in fieldNames order. Unknown fields are still read so the stream stays
        // aligned for the next value.
        for (Object fieldName : fieldNames) {
            String key = (String) fieldName;
            if (key.equals("symbol"))
                symbol = in.readString();
            else if (key.equals("data"))
                data = in.readBytes();
            else
                in.readObject(); // ignore
        }

        Quote obj = DbcQuoteFactory.create(symbol, data);

        in.addRef(obj);

        return obj;
    }
}
