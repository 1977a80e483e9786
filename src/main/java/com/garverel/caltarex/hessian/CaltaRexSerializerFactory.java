/*
 * Connects DbcQuote to Hessian. For that exact class name it supplies the custom serializer and
 * deserializer. For any other class it returns null, leaving that class to other factories.
 */
package com.garverel.caltarex.hessian;

import com.caucho.hessian.io.AbstractSerializerFactory;
import com.caucho.hessian.io.Deserializer;
import com.caucho.hessian.io.HessianProtocolException;
import com.caucho.hessian.io.Serializer;

public class CaltaRexSerializerFactory extends AbstractSerializerFactory {

    public Serializer getSerializer(Class cls) throws HessianProtocolException {

        // the CaltaRex object type is matched by its class name as a String
        if ("com.caltarex.jstandard.managers.dbc.DbcQuote".equals(cls.getName()))
            return new DbcQuoteSerializer();
        else
            return null;
    }

    /**
     * A new deserializer is created on each call. Subclasses of DbcQuote get null, because the
     * name must match exactly.
     */
    public Deserializer getDeserializer(Class cls) throws HessianProtocolException {

        if ("com.caltarex.jstandard.managers.dbc.DbcQuote".equals(cls.getName()))
            return new DbcQuoteDeserializer();
        else
            return null;
    }
}
