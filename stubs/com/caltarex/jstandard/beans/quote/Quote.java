/*
 * Stand-in for the caltaRex jstandard client library (com.caltarex.jstandard), which no registry serves:
 * a quote update of one symbol, made of field items keyed by their LRT field id, in the order of
 * the message.
 */
package com.caltarex.jstandard.beans.quote;

public interface Quote extends Iterable<Quote.FieldItem> {

    String getSymbol();

    /** The item of that field id, or null when the update does not carry it. */
    FieldItem getFieldItem(short id);

    boolean isFieldItemNull(short id);

    /**
     * One field of an update. Its value is a CidFieldData, a CidPriceFieldData, a Number, a String,
     * a char[] or a byte[]; the getValueAs methods convert it.
     */
    class FieldItem {

        private final short id;
        private final String format;
        private final Object value;

        public FieldItem(short id, String format, Object value) {
            this.id = id;
            this.format = format;
            this.value = value;
        }

        public short getId() {
            return id;
        }

        /** The wire format of the value. */
        public Object getFormat() {
            return format;
        }

        public Object getValue() {
            return value;
        }

        public CidFieldData getValueAsCidFieldData() {
            return value instanceof CidFieldData ? (CidFieldData) value : null;
        }

        public CidPriceFieldData getValueAsCidPriceFieldData() {
            return value instanceof CidPriceFieldData ? (CidPriceFieldData) value : null;
        }

        public double getValueAsDouble() {
            if (value instanceof Number) return ((Number) value).doubleValue();
            if (value instanceof CidFieldData) return ((CidFieldData) value).getValue();
            if (value instanceof CidPriceFieldData) return ((CidPriceFieldData) value).getValue();
            if (value instanceof String) return Double.parseDouble((String) value);
            return Double.NaN;
        }

        /** @param unsigned read a 32-bit value as unsigned */
        public long getValueAsLong(boolean unsigned) {
            if (unsigned && value instanceof Integer) return Integer.toUnsignedLong((Integer) value);
            if (value instanceof String) return Long.parseLong((String) value);
            return (long) getValueAsDouble();
        }

        /** @param unsigned read a 16-bit value as unsigned */
        public int getValueAsInteger(boolean unsigned) {
            if (unsigned && value instanceof Short) return Short.toUnsignedInt((Short) value);
            return (int) getValueAsLong(false);
        }

        public short[] getValueAsShortArray() {
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                short[] shorts = new short[bytes.length];
                for (int i = 0; i < bytes.length; i++) shorts[i] = (short) (bytes[i] & 0xff);
                return shorts;
            }
            return null;
        }

        public char[] getValueAsCharArray() {
            if (value instanceof char[]) return (char[]) value;
            if (value instanceof String) return ((String) value).toCharArray();
            return null;
        }

        public String getValueAsString() {
            if (value instanceof char[]) return new String((char[]) value);
            return value == null ? null : String.valueOf(value);
        }
    }
}
