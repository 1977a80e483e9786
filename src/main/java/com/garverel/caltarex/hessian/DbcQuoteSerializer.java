/*
 * Writes a DbcQuote to Hessian as two fields, symbol and data. Data is read by reflection through
 * a field looked up once in the static block; if the lookup fails, the class cannot load.
 */
package com.garverel.caltarex.hessian;

import com.caucho.hessian.io.AbstractHessianOutput;
import com.caucho.hessian.io.AbstractSerializer;
import com.caltarex.jstandard.beans.quote.Quote;

import java.io.IOException;
import java.lang.reflect.Field;

public class DbcQuoteSerializer extends AbstractSerializer {

    private static Field dbcquoteDataField;

    static {
        try {
            Class dbcquoteClass = Class.forName("com.caltarex.jstandard.managers.dbc.DbcQuote");
            dbcquoteDataField = dbcquoteClass.getDeclaredField("data");
            dbcquoteDataField.setAccessible(true);
        } catch (Exception e) {
            throw new RuntimeException("Impossible d'accéder au champ data de la classe DbcQuote", e);
        }
    }

    @Override
    public void writeObject(Object obj, AbstractHessianOutput out) throws IOException {

        if (obj == null)
            out.writeNull();
        else {

            Quote quote = (Quote) obj;

            if (out.addRef(obj))
                return;

            int ref = out.writeObjectBegin(quote.getClass().getName());

            // Below -1 means map encoding: key/value pairs closed by writeMapEnd, which readMap
            // reads back.
            if (ref < -1) {
                out.writeString("symbol");
                out.writeString(quote.getSymbol());
                out.writeString("data");
                out.writeBytes(getData(quote));
                out.writeMapEnd();
            } else {
                // -1 means the class definition is new. The field count and names go first, then
                // writeObjectBegin starts the instance. Zero or more means only values follow.
                if (ref == -1) {
                    out.writeInt(2);
                    out.writeString("symbol");
                    out.writeString("data");
                    out.writeObjectBegin(quote.getClass().getName());
                }

                // Values must follow the declared name order: symbol, then data.
                out.writeString(quote.getSymbol());
                out.writeBytes(getData(quote));
            }
        }
    }

    /**
     * Field.get throws IllegalArgumentException for a Quote that is not a DbcQuote.
     */
    private byte[] getData(Quote quote) {
        try {
            return (byte[]) dbcquoteDataField.get(quote);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
