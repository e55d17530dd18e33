/*
 * Holds an unchanging pairing of a string key with any value; neither is checked for null.
 */
package com.brinorix.util;

/** A key with its value. */
public class KeyValuePair {
    private final String key;
    private final Object value;

    public KeyValuePair(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
