package com.brinorix.util;

import java.util.Arrays;

/** Time zone codes of the repository as Java time zone ids. */
public class DSTCache {

    /** @return the Java id of the time zone code, GMT when Java knows no such zone */
    public static String getJavaTimeZoneID(String timeZoneCode) {
        if (timeZoneCode != null && Arrays.asList(java.util.TimeZone.getAvailableIDs()).contains(timeZoneCode)) {
            return timeZoneCode;
        }
        return "GMT";
    }
}
