package com.brinorix.util;

import org.apache.commons.codec.language.Metaphone;

/** String helpers. */
public class UtilString {

    /** @return the string as an SQL literal for the database type, NULL for null */
    public static String toSQL(String value, DBType dbType) {
        if (value == null) {
            return "NULL";
        }
        String escaped = value.replace("'", "''");
        if (dbType == DBType.MYSQL || dbType == DBType.MARIADB) {
            escaped = escaped.replace("\\", "\\\\");
        }
        return "'" + escaped + "'";
    }

    /** @return the integer as an SQL literal, NULL for null */
    public static String toSQL(Integer value) {
        return value == null ? "NULL" : value.toString();
    }

    /** @return the Metaphone sound code of the word, empty for null */
    public static String metaPhone(String word) {
        if (word == null) {
            return "";
        }
        return new Metaphone().metaphone(word);
    }
}
