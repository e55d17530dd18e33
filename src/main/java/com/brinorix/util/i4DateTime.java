package com.brinorix.util;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The current date and time in a time zone, in the forms the repository keeps. */
public class i4DateTime {
    private final GregorianCalendar cal = new GregorianCalendar();

    public i4DateTime() {
    }

    public i4DateTime(String timeZoneId) {
        setTimeZone(timeZoneId);
    }

    public void setTimeZone(String timeZoneId) {
        cal.setTimeZone(TimeZone.getTimeZone(timeZoneId));
    }

    public Date getCurrentSQLDate() {
        return getAsSQLDate(cal);
    }

    /** @return the time as the number hhmmss */
    public Integer getCurrentUtilTimeAsHHMMSS() {
        return cal.get(Calendar.HOUR_OF_DAY) * 10000 + cal.get(Calendar.MINUTE) * 100 + cal.get(Calendar.SECOND);
    }

    /** @return the date and time as the number yyyymmddhhmmss */
    public Long getCalDateTime() {
        return getAsYYMMDDhhmmss(cal);
    }

    public long getCalTimeAsMilliSeconds() {
        return cal.getTimeInMillis();
    }

    /** @return the calendar's date and time as the number yyyymmddhhmmss */
    public static Long getAsYYMMDDhhmmss(GregorianCalendar gc) {
        return ((gc.get(Calendar.YEAR) * 100L + gc.get(Calendar.MONTH) + 1) * 100 + gc.get(Calendar.DAY_OF_MONTH)) * 1000000L
                + gc.get(Calendar.HOUR_OF_DAY) * 10000 + gc.get(Calendar.MINUTE) * 100 + gc.get(Calendar.SECOND);
    }

    /** @return the calendar's date, in its own time zone */
    public static Date getAsSQLDate(GregorianCalendar gc) {
        return Date.valueOf(java.time.LocalDate.of(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1,
                gc.get(Calendar.DAY_OF_MONTH)));
    }

    /** @return the seconds since the calendar's midnight */
    public static Integer getTimeInSeconds(GregorianCalendar gc) {
        return gc.get(Calendar.HOUR_OF_DAY) * 3600 + gc.get(Calendar.MINUTE) * 60 + gc.get(Calendar.SECOND);
    }
}
