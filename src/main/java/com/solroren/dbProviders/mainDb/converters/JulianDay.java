package com.solroren.dbProviders.mainDb.converters;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Calculates Julian dates and Julian times
 */
public class JulianDay
{

    public static Date julianToDate(Double julian)
    {
        // Both null and 0 mean "no date". dateToJulian below likewise returns null for the epoch
        // or earlier.
        if (julian==null || julian==0)
            return null;
        return julianDayToDate(julian);
    }

    public static Double dateToJulian(Date date)
    {
        if (date==null || date.getTime() <= 0)
            return null;
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return dateToJulianDay(calendar);
    }

    // Number of milliseconds per day
    static final long MILLISECONDS_PER_DAY = 86400000;

    /**
     * Get Julian date for specified datetime
     * @param date datetime
     * @return Julian date for specified datetime
     */
    public static double dateToJulianDay(Date date)
    {
        // A null date means the current time.
        if (date == null) date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return dateToJulianDay(calendar);
    }

    /**
     * Get Julian time for Julian date
     * @param jd Julian date
     * @return Julian time for Julian date
     */
    public static double julianDateToJulianTime(double jd) {
        // Gives the value ending in .5 for midnight of the calendar day containing jd. E.g.
        // 2451545.3 becomes 2451544.5 and 2451545.7 becomes 2451545.5.
        return Math.round(jd) - 0.5;
    }

    /**
     * Get Julian date for specified date
     * @param date date
     * @return Julian date for specified date
     */
    public static double dateToJulianDay(Calendar date)
    {
        if(date == null) date = new GregorianCalendar();
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DATE);
        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);
        int second = date.get(Calendar.SECOND);
        int millis = date.get(Calendar.MILLISECOND);

        // jd1 is milliseconds, not days. Fields are read in the default time zone, so the result
        // reflects local time.
        long jd1 = computeJulianDay(year, month, day);
        long jd2 = (hour * 3600 * 1000) + (minute * 60 * 1000);
        long jd3 = (second * 1000) + millis;

        // Total milliseconds divided by ms per day gives a fractional day count. E.g. 2000-01-01
        // 12:00:00.000 gives 2451545.0.
        return (double)(jd1 + jd2 + jd3) / MILLISECONDS_PER_DAY;
    }

    /**
     * Get whole Julian date for specified date
     * @param date date
     * @return whole Julian date for specified date
     */
    public static double dateToJulianDayOnly(Calendar date)
    {
        if(date == null) date = new GregorianCalendar();
        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH) + 1;
        int day = date.get(Calendar.DATE);
        long jd1 = computeJulianDay(year, month, day);
        // Midnight only, e.g. 2000-01-01 gives 2451544.5.
        return (double)jd1 / MILLISECONDS_PER_DAY;
    }

    /**
     * Get Date object for specified Julian date
     * @param jd Julian date
     * @return Date object for specified Julian date
     */
    public static Date julianDayToDate(double jd)
    {
        double jdHalf = jd + 0.5;
        double jd1 = Math.floor(jdHalf);
        double jmf = jdHalf - jd1;
        // Gregorian correction step of the standard inverse conversion from day number to year,
        // month and day.
        if (jd1 >= 2299161)
        {
            double jmoff = Math.floor((jd1 - 1867216.25) / 36524.25);
            jd1 = jd1 + 1 + jmoff - Math.floor(jmoff * 0.25D);
        }
        double c = jd1 + 1524;
        double d = Math.floor((c - 122.1D) / 365.25D);
        double e = Math.floor(365.25D * d);
        double g = Math.floor((c - e) / 30.6001D);
        int day = (int) Math.floor(c - e - Math.floor(30.6001D * g) + jmf);
        int month = (int) Math.floor(g - ((g < 13.5D) ? 1D : 13D));
        int year = (int) Math.floor(d - ((month > 2.5D) ? 4716D : 4715D));
        // Subtracting the day's midnight, in ms, leaves the time of day. E.g. jd 2451545.0 leaves
        // 43,200,000 ms, so hour is 12.
        double jdf = jd * MILLISECONDS_PER_DAY - computeJulianDay(year, month, day);
        int hour = (int) Math.floor(jdf / (3600 * 1000));
        jdf -= (hour*3600*1000);
        int minute = (int)Math.floor(jdf / (60 * 1000));
        jdf -= (minute*60*1000);
        // The extra 1 ms absorbs floating-point shortfall just below a whole second. jdf can then
        // go slightly negative, hence max(0, ...) below.
        int second = (int)Math.floor((jdf+1)/1000);
        jdf -= (second*1000);
        int millis = (int)Math.round(Math.max(0, jdf));

        // Built in the default time zone, matching how dateToJulianDay(Calendar) reads the fields.
        Calendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millis);
        return calendar.getTime();
    }

    /**
     * Calculate Julian date for specified calendar date
     * @param year year
     * @param month month [1-12]
     * @param day day [1-31]
     * @return Julian date for specified calendar date
     */
    private static long computeJulianDay(int year, int month, int day)
    {
        // January and February count as months 13 and 14 of the previous year.
        if(month <= 2)
        {
            year--;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + (a / 4);
        // Example for 2000-01-01: year 1999, month 13, a=19, b=-13. This gives 2452653 + 428 + 1 -
        // 13 = 2453069. Subtracting 1524.5 gives 2451544.5, which is then converted to
        // milliseconds.
        long jd = ((year + 4716) * 36525 / 100) + ((month + 1) * 306001 / 10000) + day + b;
        return (long)Math.floor(((double)jd - 1524.5) * MILLISECONDS_PER_DAY);
    }
}
