package com.brinorix.util;

/** Conversions of values read from result sets. */
public class ResultSetUtil {

    /** @return the number as an Integer, null for null */
    public static Integer getInteger(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return Integer.valueOf(((Number) value).intValue());
        }
        return Integer.valueOf(value.toString().trim());
    }
}
