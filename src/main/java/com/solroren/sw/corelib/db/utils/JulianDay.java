/*
 * Converts between dates and Julian day numbers, using calendar fields read in the Calendar's own
 * time zone. computeJulianDay is the shared core and returns the milliseconds at midnight of a
 * date. The forward methods add the time of day and divide by one day's milliseconds.
 * julianDayToDate inverts the day number, then calls computeJulianDay again to recover the time of
 * day.
 */
package com.solroren.sw.corelib.db.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class JulianDay {

	/**
	 * Computes julian days from date.
	 */
	public static double dateToJulianDay(Date date) {
		// A null date means now, and the new GregorianCalendar uses the default time zone, so the
		// result follows local wall-clock fields.
		if (date == null) {
			date = new Date();
		}
		Calendar calendarDate = new GregorianCalendar();
		calendarDate.setTime(date);
		return dateToJulianDay(calendarDate);
	}

	public static double julianDateToJulianTime(double dbl){
		// Snaps to the midnight that starts the civil day: 2451545.2 rounds to 2451545 and gives
		// 2451544.5, and 2451544.3 rounds to 2451544 and gives 2451543.5.
		return Math.round(dbl) - 0.5;
	}

	/**
	 * Computes julian days from date.
	 */
	public static double dateToJulianDay(Calendar calendarDate) {
		if (calendarDate == null) {
			calendarDate = new GregorianCalendar();
		}
		int year = calendarDate.get(Calendar.YEAR);
		int month = calendarDate.get(Calendar.MONTH) + 1; // calendar.get(Calendar.MONTH) - zero based!
		int day = calendarDate.get(Calendar.DATE);
		int hour = calendarDate.get(Calendar.HOUR_OF_DAY);
		int minute = calendarDate.get(Calendar.MINUTE);
		int second = calendarDate.get(Calendar.SECOND);
		int millisecond = calendarDate.get(Calendar.MILLISECOND);

		long iJD = computeJulianDay(year, month, day);

		// adding time of day:

		iJD += 3600000 * hour + 60000 * minute;
		iJD += (second * 1000 + millisecond);

		// Example: 2000-01-01 12:00 adds 43,200,000 ms to that day's midnight of 2451544.5 days,
		// which divides to 2451545.0.
		return iJD / (double)(24 * 60 * 60 * 1000);
	}

	/**
	 * Computes julian days from date, NOT considering time.
	 */
	public static double dateToJulianDayOnly(Calendar calendarDate) {
		if (calendarDate == null) {
			calendarDate = new GregorianCalendar();
		}
		int year = calendarDate.get(Calendar.YEAR);
		int month = calendarDate.get(Calendar.MONTH) + 1; // calendar.get(Calendar.MONTH) - zero based!
		int day = calendarDate.get(Calendar.DATE);

		long iJD = computeJulianDay(year, month, day);

		return iJD / (double)(24 * 60 * 60 * 1000);
	}	

	public static Date julianDayToDate(double julianDay)
	{
		double d = julianDay + 0.5;
		double i = Math.floor(d);
		double f = d - i;

		// Below this day number the leap-year correction a is not applied.
		if (i < 2299161) {
			d = i;
		} else {
			double a = Math.floor((i - 1867216.25) / 36524.25);
			d = i + 1 + a - Math.floor(a / 4);
		}

		double b = d + 1524;
		double c = Math.floor((b - 122.1) / 365.25);
		double e = Math.floor(365.25 * c);
		double g = Math.floor((b - e) / 30.6001);

		d = b - e - Math.floor(30.6001 * g) + f;

		int day = (int) Math.floor(d);
		// g of 14 or 15 yields month 1 or 2, and the year offset then shifts by one.
		int m = (int) Math.floor(g - ((g < 13.5) ? (1) : (13)));
		int y = (int) Math.floor(c - ((m > 2.5) ? (4716) : (4715)));

		d = julianDay * 24 * 60 * 60 * 1000 - computeJulianDay(y, m, day);

		int hour = (int) Math.floor(d / (1 * 60 * 60 * 1000));
		d -= hour * 60 * 60 * 1000;

		int minute = (int) Math.floor(d / (60 * 1000));
		d -= minute * 60 * 1000;

		int second = (int) Math.floor((d + 1) / 1000);

		int milliSecond = (int) Math.round(Math.max(0, d - second * 1000));

		Calendar calendar = new GregorianCalendar(y, m - 1, day, hour, minute, second);
		calendar.set(Calendar.MILLISECOND, milliSecond);

		return calendar.getTime();
	}

	private static long computeJulianDay(int year, int month, int day) {
		if (month <= 2) {
			year -= 1;
			month += 12;
		}

		int A = (year / 100);
		int B = 2 - A + (A / 4);
		// Integer division makes X1 the whole days of 365.25-day years. Example for 2000-01-01:
		// year 1999 and month 13 give A 19, B -13, X1 2452653 and X2 428, and the sum less 1524.5
		// is 2451544.5, midnight of that date.
		int X1 = 36525 * (year + 4716) / 100;
		int X2 = 306001 * (month + 1) / 10000;
		return (long) Math.floor((X1 + X2 + day + B - 1524.5) * 24 * 60 * 60 * 1000);
	}
}
