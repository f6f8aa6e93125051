package com.solroren.sw.SWE.db.cursor;

import android.database.Cursor;
import android.text.format.DateFormat;

import com.solroren.sw.corelib.db.utils.JulianDay;

import gueei.binding.cursor.CursorField;

import java.util.Date;

/**
 * The column holds a Julian day number as a double, converted to and from Date through JulianDay.
 */
public class DateField extends CursorField<Date> {

	/**
	 * "HH" is the 24-hour clock, so 14:30 prints as "14:30".
	 */
	public static final String TIME_FORMAT = "HH:mm";
	public static final String DATE_FORMAT = "dd.MM.yyyy";
	protected final String mFormat;
	
	/**
	 * 
	 * @param columnIndex
	 * @param format simple date format for output (in toString() call)
	 */
	public DateField(int columnIndex, String format) {
		super(Date.class, columnIndex);
		mFormat = format;
	}

	/**
	 * 
	 * @param columnName
	 * @param format simple date format for output (in toString() call)
	 */
	public DateField(String columnName, String format) {
		super(Date.class, columnName);
		mFormat = format;
	}

	/**
	 * Without an explicit format, toString shows only the time.
	 */
	public DateField(int columnIndex) {
		this(columnIndex, TIME_FORMAT);
	}

	public DateField(String columnName) {
		this(columnName, TIME_FORMAT);
	}

	/**
	 * @return julian day
	 */
	public double getJulianDay() {
		return JulianDay.dateToJulianDay(get());
	}

	@Override
	public Date returnValue(Cursor cursor) {
		return JulianDay.julianDayToDate(cursor.getDouble(mColumnIndex));
	}

	@Override
	public void saveValue(Cursor cursor) {
	}

	public String formatDateTime(String format) {
		String ret = null;
		Date d = this.get();
		// Returns null when the field holds no date, whatever the format.
		if (d != null)
			ret = DateFormat.format(format, d).toString();
		return ret;
	}

	public String formatTimeSimple() {
		return formatDateTime(TIME_FORMAT);
	}

	public String formatDateSimple() {
		return formatDateTime(DATE_FORMAT);
	}
	
	/**
	 * Return Date representation according to mFormat (see constructors)
	 */
	@Override
	public String toString() {
		return formatDateTime(mFormat);
	}
}
