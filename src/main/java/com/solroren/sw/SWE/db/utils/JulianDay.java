package com.solroren.sw.SWE.db.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class JulianDay {

	/**
	 * Convert a Java Date to a Julian Day.
	 * A null date means the current date.
	 * 
	 * @param aDate
	 * @return the julian day
	 */
	public static double dateToJulianDay(Date aDate)
	{
		Date aDateRef = (aDate == null) ? new Date() : aDate;
		// GregorianCalendar uses the default time zone, so the result reflects local wall-clock
		// time, not UTC.
		Calendar aCalendar = new GregorianCalendar();
		aCalendar.setTime(aDateRef);

		return dateToJulianDay(aCalendar);
	}

	public static double julianDateToJulianTime(double julianDate)
	{
		// Julian days start at noon, so x.5 is midnight and this gives the preceding midnight:
		// 2451545.3 rounds to 2451545 and yields 2451544.5.
		return Math.round(julianDate)-0.5;
	}
	
	/**
	 * Convert a calendar to a Julian Day.
	 * A null calendar means the current date.
	 * 
	 * @param Calendar aCalendar
	 * @return double the julian day
	 */
	public static double dateToJulianDay(Calendar aCalendar)
	{
		if (aCalendar == null)
			aCalendar = new GregorianCalendar();
			
		// Get fields from calendar with Month + 1 (Calendar months are zero-based)
		int year = aCalendar.get(GregorianCalendar.YEAR);
		int month= aCalendar.get(GregorianCalendar.MONTH) + 1;
		int day  = aCalendar.get(GregorianCalendar.DAY_OF_MONTH);
		int hour = aCalendar.get(GregorianCalendar.HOUR_OF_DAY);
		int min = aCalendar.get(GregorianCalendar.MINUTE);
		int sec = aCalendar.get(GregorianCalendar.SECOND);
		int msec = aCalendar.get(GregorianCalendar.MILLISECOND);
		
		long jd = computeJulianDay(year, month, day);

		// Add hour, minute, second and millisecond expressed
		// in milliseconds
		jd+=(hour*3600000+min*60000);
		jd+=(sec*1000+msec);
		
		// jd is in milliseconds, so dividing by 86400000 gives days; 2000-01-01 00:00 gives
		// 2451544.5.
		double jdCompleted = jd/86400000d;
		return jdCompleted;
	}


	/**
	 * Convert a Julian Day to a Java Date.
	 * 
	 * @param julianDay
	 * @return the date
	 */
	public static Date julianDayToDate(double julianDay)
	{
		// Adding 0.5 moves the day start from noon to midnight; z is the whole day and f the
		// fraction of it.
		double z = Math.floor(julianDay + 0.5);
		double f = julianDay + 0.5 -z;
		// Gregorian calendar correction from day 2299161 on
		if(z >= 2299161)
		{
			double alpha = Math.floor((z - 1867216.25) / 36524.25);
			z = z + 1 + alpha - Math.floor(0.25 * alpha);
		}
		z = z + 1524;
		double c = Math.floor((z - 122.1) / 365.25);
		double d = Math.floor(365.25 * c);
		double e = Math.floor((z - d) / 30.6001);
		double day = z - d - Math.floor(30.6001 * e) + f;
		double month = e < 13.5 ? e - 1 : e - 13;
		double year = month > 2.5 ? c - 4716 : c - 4715;

		int iyear  = (int)Math.floor(year);
		int imonth = (int)Math.floor(month);
		int iday = (int)Math.floor(day);
		
		// Total milliseconds; subtracting the midnight of the computed date leaves the time of
		// day.
		double julianTime = 86400000d*julianDay;
		
		// Subtract the current julianDay and keep time only
		julianTime -= computeJulianDay(iyear, imonth, iday);
		
		int hours = (int)Math.floor(julianTime/3600000);
		julianTime -= (hours*3600000);
		
		int minutes  = (int)Math.floor(julianTime/60000);
		julianTime -= (minutes*60000);

		// The extra millisecond stops values just below a whole second, from floating-point error,
		// from rounding down.
		int seconds= (int)Math.floor((1+julianTime)/1000);
		int milliseconds= (int)Math.round(Math.max(0, julianTime-seconds*1000));
		
		// Create a new calendar
		Calendar aCalendarResult = new GregorianCalendar(iyear, imonth-1, iday, hours, minutes, seconds);
		aCalendarResult.set(Calendar.MILLISECOND, milliseconds);
		return aCalendarResult.getTime();
	}


	/**
	 * Computes the Julian day, in milliseconds, from a given date expressed as a triplet
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return the julian day in milliseconds
	 */
	private static long computeJulianDay(int year, int month, int day) {
		// January and February count as months 13 and 14 of the previous year, so a leap day falls
		// at the end of the counted year.
		if (month <= 2) {
			year -= 1;
			month += 12;
		}

		int a = year / 100;

		// The Gregorian correction b is applied to every date, including those before 1582.
		int b = 2 - a + (a / 4);

		int c = (36525 * (year + 4716)) / 100;

		int d = (306001 * (month + 1)) / 10000;

		double jDate = b + c + d + day - 1524.5;

		jDate = jDate * 86400000;

		jDate = Math.floor(jDate);
		return (long) jDate;
	}	
	
}
