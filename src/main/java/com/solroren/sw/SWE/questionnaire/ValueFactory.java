/*
 * Builds Value objects for seven kinds: string, integer, double, boolean, date, time and
 * date-time. The kind comes either from a numeric code or from the first letter of a stored
 * string. The nested subclasses here do each kind's parsing, formatting, copying and comparing.
 * The stored form is one letter, an underscore and the value's text. All three calendar kinds
 * share the letter T and are told apart by the separators in their text. Calendar kinds also take
 * a replacement type that decides whether to parse the string or start from the current moment.
 */
package com.solroren.sw.SWE.questionnaire;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ValueFactory {
	/**
	 * Only the calendar kinds read this. REPLACEMENT_TYPE_ZERO parses the given string, and any
	 * other number ignores the string and takes the current moment.
	 */
	public static final int REPLACEMENT_TYPE_ZERO = 0;
	public static final int REPLACEMENT_TYPE_OTHER = 1;
	// the list of value's types:
	public static final int VALUE_TYPE_STRING = 0;
	public static final int VALUE_TYPE_INTEGER = 1;
	public static final int VALUE_TYPE_DOUBLE = 2;
	public static final int VALUE_TYPE_BOOLEAN = 3;
	public static final int VALUE_TYPE_DATE = 4;
	public static final int VALUE_TYPE_TIME = 5;
	public static final int VALUE_TYPE_DATE_TIME = 6;
	/**
	 * Letters placed before the separator to form the stored prefix, so an integer is stored as
	 * "I_" plus its digits.
	 */
	private static final char VALUE_TYPE_S_STRING = 'S';
	private static final char VALUE_TYPE_S_INTEGER = 'I';
	private static final char VALUE_TYPE_S_DOUBLE = 'D';
	private static final char VALUE_TYPE_S_BOOLEAN = 'B';
	private static final char VALUE_TYPE_S_DATETIME = 'T';
	private static final char VALUE_TYPE_S_SEPARATOR = '_';
	// default values of date/time
	private static final int TIME_VALUE_DAY_DEF = 1;
	private static final int TIME_VALUE_MONTH_DEF = Calendar.JANUARY;
	private static final int TIME_VALUE_YEAR_DEF = 1;
	
	// formatters for representing in user's view
	private static final SimpleDateFormat STRING_DATE_FORMATTER = new SimpleDateFormat("dd.MM.yyyy");
	private static final SimpleDateFormat STRING_TIME_FORMATTER = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Joins the date and time layouts with one space, the single character parseDate skips before
	 * the time group begins.
	 */
	private static final SimpleDateFormat STRING_DATETIME_FORMATTER = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	
	// factory-method
	public static Value<?> createValue(int aValueType, String aStrValue, int aReplacementType){
		// aStrValue must still carry its two-character prefix, because every constructor strips
		// it. An unknown kind code returns null.
		switch(aValueType){
		case VALUE_TYPE_STRING:
			return new StringValue(aStrValue);
		case VALUE_TYPE_INTEGER:
			return new IntegerValue(aStrValue);
		case VALUE_TYPE_DOUBLE:
			return new DoubleValue(aStrValue);
		case VALUE_TYPE_BOOLEAN:
			return new BooleanValue(aStrValue);
		case VALUE_TYPE_DATE:
			return new DateValue(aStrValue, aReplacementType);
		case VALUE_TYPE_TIME:
			return new TimeValue(aStrValue, aReplacementType);
		case VALUE_TYPE_DATE_TIME:
			return new DateTimeValue(aStrValue, aReplacementType);
		default:
			break;
		}
		return null;
	}
	
	public static Value<?> createValue(String aDbFieldValue, int aReplacementType) {
		char aType = aDbFieldValue.charAt(0);
		int aValueType;
		switch (aType) {
		case VALUE_TYPE_S_BOOLEAN:
			aValueType = VALUE_TYPE_BOOLEAN;
			break;
		case VALUE_TYPE_S_DATETIME:
			aValueType = recognizeDateTime(aDbFieldValue);
			break;
		case VALUE_TYPE_S_DOUBLE:
			aValueType = VALUE_TYPE_DOUBLE;
			break;
		case VALUE_TYPE_S_INTEGER:
			aValueType = VALUE_TYPE_INTEGER;
			break;
		case VALUE_TYPE_S_STRING:
		default:
			aValueType = VALUE_TYPE_STRING;
			break;
		}
		return createValue(aValueType, aDbFieldValue, aReplacementType);
	}
	
	/**
	 * A dot and a colon together mean date-time, a dot alone means date, and no dot means time.
	 * For example, "T_12:34:56" has no dot and yields VALUE_TYPE_TIME.
	 */
	private static int recognizeDateTime(String aDbFieldValue) {
		if (aDbFieldValue.contains(".")) {
			if (aDbFieldValue.contains(":")) {
				return ValueFactory.VALUE_TYPE_DATE_TIME;
			} else {
				return ValueFactory.VALUE_TYPE_DATE;
			}
		} else {
			return ValueFactory.VALUE_TYPE_TIME;
		}
	}
	
	// classes of types
	protected static class StringValue extends Value<String>{
		protected StringValue(String aStrValue){
			super(String.class);
			initFromDbString(aStrValue);
		}
		
		@Override
		protected boolean equalTo(Value<?> aSecond) {
			return (mValue.compareTo((String)aSecond.getValue()) == 0);
		}
		
		@Override
		protected boolean greaterThan(Value<?> aSecond) {
			return (mValue.compareTo((String)aSecond.getValue()) > 0);
		}
		
		@Override
		protected boolean lessThan(Value<?> aSecond) {
			return (mValue.compareTo((String)aSecond.getValue()) < 0);
		}
		
		@Override
		protected void parseString(String aValueAsString) {
			mValue = aValueAsString;
		}

		@Override
		protected String getDbStrPrefix() {
			return new String(new char[] {VALUE_TYPE_S_STRING, VALUE_TYPE_S_SEPARATOR});
		}
		
		/**
		 * Same outcome as the inherited path: input of two characters or fewer leaves the value
		 * null, and otherwise the text after the prefix is kept as is.
		 */
		@Override
		public void initFromDbString(String aStrValue) {
			String aStrVal = cutoffDbPrefix(aStrValue);
			if (aStrVal != null) {
				parseString(aStrVal);
			} else {
				mValue = null;
			}
		}
		
		@Override
		protected String create_T_Object(String aValue) {
			return (aValue == null ? null : new String(aValue));
		}

		@Override
		public void setValueAsObject(Object aValue) {
			// Requires exactly a String. Any other class throws IllegalArgumentException, and null
			// fails on getClass. An empty string is stored as null, matching how "S_" reads back.
			Class<?> aValueType = aValue.getClass();
			if (!aValueType.equals(String.class)) {
				throw new IllegalArgumentException();
			} else {
				String aStrVal = (String)aValue;
				if (aStrVal.length() == 0) {
					setNullValue();
				} else {
					setValue(aStrVal);
				}
			}
		}
	}
	
	protected static class IntegerValue extends Value<Integer>{
		protected IntegerValue(String aStrValue){
			super(Integer.class);
			initFromDbString(aStrValue);
		}
		
		@Override
		protected boolean equalTo(Value<?> aSecond) {
			return (mValue.compareTo((Integer)aSecond.getValue()) == 0);
		}
		
		@Override
		protected boolean greaterThan(Value<?> aSecond) {
			return (mValue.compareTo((Integer)aSecond.getValue()) > 0);
		}
		
		@Override
		protected boolean lessThan(Value<?> aSecond) {
			return (mValue.compareTo((Integer)aSecond.getValue()) < 0);
		}
		
		@Override
		protected void parseString(String aValueAsString) {
			try {
				// Text that is not a valid int, including an empty string, leaves the value null
				// instead of throwing.
				mValue = Integer.valueOf(aValueAsString);
			} catch (NumberFormatException aEx) {
				mValue = null;
			}
		}
		
		@Override
		protected String getDbStrPrefix() {
			return new String(new char[] {VALUE_TYPE_S_INTEGER, VALUE_TYPE_S_SEPARATOR});
		}

		@Override
		protected Integer create_T_Object(Integer aValue) {
			return (aValue == null ? null : Integer.valueOf(aValue.intValue()));
		}
		
		@Override
		public void setValueAsObject(Object aValue) {
			Class<?> aValueType = aValue.getClass();
			if (aValueType.equals(Integer.class)) {
				setValue((Integer)aValue);
			} else if (aValueType.equals(String.class)) {
				// A String argument is parsed as bare text with no prefix to strip. The double and
				// boolean kinds below follow the same pattern.
				parseString((String)aValue);
			} else {
				throw new IllegalArgumentException();
			}
		}
	}
	
	protected static class DoubleValue extends Value<Double>{
		/**
		 * At least one digit on each side of the dot and at most six after it, with no grouping
		 * and always a dot whatever the default locale. So 3 prints as "3.0" and 0.1234567 as
		 * "0.123457", and a stored double keeps at most six decimals.
		 */
		private static final DecimalFormat sDecimalFormatter = 
				new DecimalFormat("########0.0#####", new DecimalFormatSymbols(Locale.ENGLISH));
		protected DoubleValue(String aStrValue){
			super(Double.class);
			initFromDbString(aStrValue);
		}
		
		@Override
		protected boolean equalTo(Value<?> aSecond) {
			return (mValue.compareTo((Double)aSecond.getValue()) == 0);
		}
		
		@Override
		protected boolean greaterThan(Value<?> aSecond) {
			return (mValue.compareTo((Double)aSecond.getValue()) > 0);
		}
		
		@Override
		protected boolean lessThan(Value<?> aSecond) {
			return (mValue.compareTo((Double)aSecond.getValue()) < 0);
		}
		
		@Override
		protected void parseString(String aValueAsString) {
			try {
				mValue = Double.valueOf(aValueAsString);
			} catch (NumberFormatException aEx) {
				mValue = null;
			}
		}
		
		@Override
		protected String getDbStrPrefix() {
			return new String(new char[] { VALUE_TYPE_S_DOUBLE, VALUE_TYPE_S_SEPARATOR });
		}
		
		@Override
		public String getStrValue() {
			return (mValue == null ? EMPTY_STR_VALUE : sDecimalFormatter.format(mValue));
		}

		@Override
		protected Double create_T_Object(Double aValue) {
			return (aValue == null ? null : Double.valueOf(aValue.doubleValue()));
		}

		@Override
		public void setValueAsObject(Object aValue) {
			Class<?> aValueType = aValue.getClass();
			if (aValueType.equals(Double.class)) {
				setValue((Double)aValue);
			} else if (aValueType.equals(String.class)) {
				parseString((String)aValue);
			} else {
				throw new IllegalArgumentException();
			}
		}
	}
	
	protected static class BooleanValue extends Value<Boolean>{
		protected BooleanValue(String aStrValue){
			super(Boolean.class);
			initFromDbString(aStrValue);
		}
		
		@Override
		protected boolean equalTo(Value<?> aSecond) {
			return (mValue.compareTo((Boolean)aSecond.getValue()) == 0);
		}
		
		@Override
		protected boolean greaterThan(Value<?> aSecond) {
			// Booleans have no order, so greaterThan and lessThan throw. Through them, the
			// inherited greaterEqualThan and lessEqualThan throw too, unless this value is null,
			// in which case false is returned first.
			throw new UnsupportedOperationException();
		}
		
		@Override
		protected boolean lessThan(Value<?> aSecond) {
			throw new UnsupportedOperationException();
		}
		
		@Override
		protected void parseString(String aValueAsString) {
			// Only "true" in any letter case gives true; every other string, the empty one
			// included, gives false and never null.
			mValue = Boolean.valueOf(aValueAsString);
		}
		
		@Override
		protected String getDbStrPrefix() {
			return new String(new char[] {VALUE_TYPE_S_BOOLEAN, VALUE_TYPE_S_SEPARATOR});
		}

		@Override
		protected Boolean create_T_Object(Boolean aValue) {
			// Null maps to false, so setValue(null) and cloning a null boolean both yield false,
			// not null.
			boolean bValue = aValue == null ? false : aValue.booleanValue();
			return Boolean.valueOf(bValue);
		}
		
		@Override
		public Boolean getValue() {
			// Never returns null: a null value reads as false, though isNull still reports true.
			return Boolean.valueOf(mValue != null && mValue.booleanValue());
		}

		@Override
		public void setValueAsObject(Object aValue) {
			Class<?> aValueType = aValue.getClass();
			if (aValueType.equals(Boolean.class)) {
				setValue((Boolean)aValue);
			} else if (aValueType.equals(String.class)) {
				parseString((String)aValue);
			} else {
				throw new IllegalArgumentException();
			}
		}
	}

	protected static class DateTimeValue extends Value<Calendar>{
		/**
		 * Character codes of '0' and '9', used as the bounds in isDigit and as the base in digit.
		 */
		private static final char GROUND = (char)48;	// indent position for digit '0'
		private static final char SKY	  = (char)57;	// indent position for digit '9'
		
		/**
		 * Indexes into the six-element dateInfo array that parseDate and parseTime fill and the
		 * GregorianCalendar constructor consumes.
		 */
		private static final int POS_YEAR  	= 2;
		private static final int POS_MONTH 	= 1;
		private static final int POS_MDAY  	= 0;
		private static final int POS_HOUR	= 3;
		private static final int POS_MIN	= 4;
		private static final int POS_SEC	= 5;
		
		/**
		 * Indexes into the five-element state array that every recursive parse call shares. They
		 * hold, in order, the number built so far, the input length, the current position, the
		 * place value of the current digit and the index where the digit run stopped.
		 */
		private static final int MUL_RESULT	= 0;
		private static final int MUL_STRLEN	= 1;
		private static final int MUL_POS	= 2;
		private static final int MUL_MUL    = 3;
		private static final int MUL_POS_REACHED = 4;
		
		/**
		 * Replacement type zero parses the stored string; any other value ignores it and calls
		 * initFromCurrent. Both calls dispatch to the DateValue and TimeValue overrides, so those
		 * kinds get their own parsing and defaults through this constructor.
		 */
		protected DateTimeValue(String aStrValue, int aReplacementType){
			super(Calendar.class);
			if (aReplacementType == REPLACEMENT_TYPE_ZERO) {
				initFromDbString(aStrValue);
			} else {
				initFromCurrent();
			}
		}
		
		protected String getDbStrPrefix() {
			return new String(new char[] {VALUE_TYPE_S_DATETIME, VALUE_TYPE_S_SEPARATOR});
		}
		
		@Override
		public String getStrValue() {
			return (mValue != null ? STRING_DATETIME_FORMATTER.format(mValue.getTime()) : EMPTY_STR_VALUE);
		}
		
		@Override
		public void setValueAsObject(Object aValue) {
			Class<Calendar> cls = Calendar.class;
			Class<?> aValueType = aValue.getClass();
			// isAssignableFrom accepts GregorianCalendar or any other Calendar subclass. The copy
			// made by setValue keeps only year through second.
			if (cls.isAssignableFrom(aValueType)) {
				setValue((Calendar)aValue);
			} else {
				throw new IllegalArgumentException();
			}
		}
		
		@Override
		protected boolean equalTo(Value<?> aSecond) {
			// Works across the date, time and date-time kinds, since isComparable sees the same
			// Calendar type for all three.
			return mValue.equals(aSecond.getValue()); 
		}
		
		@Override
		protected boolean greaterThan(Value<?> aSecond) {
			return mValue.after(aSecond.getValue());
		}
		
		@Override
		protected boolean lessThan(Value<?> aSecond) {
			return mValue.before(aSecond.getValue());
		}

		@Override
		protected void parseString(String initialStr) {
			parse(initialStr, true, true);
		}
		
		/**
		 * A group that is parsed overwrites its fields even when the text runs out, so missing
		 * numbers become 0, and a missing month becomes -1. Defaults survive only in the skipped
		 * group, which is how a TimeValue keeps year 1, January, day 1.
		 */
		protected final void parse(String initialStr, boolean parseDate, boolean parseTime) {
			
			int[] dateInfo = {
					TIME_VALUE_DAY_DEF,		// POS_MDAY
					TIME_VALUE_MONTH_DEF,	// POS_MONTH
					TIME_VALUE_YEAR_DEF,	// POS_YEAR
					0,						// POS_HOUR
					0,						// POS_MIN
					0,						// POS_SEC
			};

			int pos = 0;
			if (parseDate) {
				pos = parseDate(initialStr, pos, dateInfo);
			}
			// Both groups read from one running position; the date group returns the index just
			// past the separator that follows its year.
			if (parseTime) {
				pos = parseTime(initialStr, pos, dateInfo);
			}
			
			mValue = new GregorianCalendar(dateInfo[POS_YEAR],
					dateInfo[POS_MONTH],
					dateInfo[POS_MDAY],
					dateInfo[POS_HOUR],
					dateInfo[POS_MIN],
					dateInfo[POS_SEC]);
		}
		
		@Override
		protected Calendar create_T_Object(Calendar aValue) {
			// A null source becomes the current moment, so setValue(null) or cloning a null value
			// gives now instead of null. The copy keeps year through second and drops
			// milliseconds.
			Calendar aNotNegative = (aValue == null ? Calendar.getInstance() : aValue);
			int year = aNotNegative.get(Calendar.YEAR);
			int month = aNotNegative.get(Calendar.MONTH);
			int mday = aNotNegative.get(Calendar.DAY_OF_MONTH);
			final int hour = aNotNegative.get(Calendar.HOUR_OF_DAY);
			final int min = aNotNegative.get(Calendar.MINUTE);
			final int sec = aNotNegative.get(Calendar.SECOND);
			return new GregorianCalendar(year, month, mday, hour, min, sec);
		}
		
		protected void initFromCurrent() {
			mValue = new GregorianCalendar();
		}
		
		/**
		 * Reads three digit runs for day, month and year, each ended by any one non-digit. The
		 * separator character itself is never checked, so a slash works as well as a dot.
		 */
		private int parseDate(String string2parse, int startPosition, int[] dateInfo) {

			int[] info = {
					0,								// MUL_RESULT
					string2parse.length(),			// MUL_STRLEN
					startPosition,					// MUL_POS
					0,								// MUL_MUL
					startPosition,					// MUL_POS_REACHED
			};
			
			parse(string2parse, info);

			dateInfo[POS_MDAY] = info[MUL_RESULT]; // mday

			info[MUL_POS] = info[MUL_POS_REACHED] + 1; // => mon

			parse(string2parse, info);
			
			// Calendar months count from zero, so a stored month 3 becomes 2.
			dateInfo[POS_MONTH] = info[MUL_RESULT] - 1; // month

			info[MUL_POS] = info[MUL_POS_REACHED] + 1; // => year
			
			parse(string2parse, info);

			dateInfo[POS_YEAR] = info[MUL_RESULT]; // year

			return info[MUL_POS_REACHED] + 1; // return next parsing position
		}
		
		/**
		 * Same three-run scan for hour, minute and second. For "12:34:56" the runs stop at indexes
		 * 2, 5 and 8, giving 12, 34 and 56, and the method returns 9.
		 */
		private int parseTime(String string2parse, int aParsePosition, int[] dateInfo) {
			
			int[] info = {
					0,								// MUL_RESULT
					string2parse.length(),			// MUL_STRLEN
					aParsePosition,					// MUL_POS
					0,								// MUL_MUL
					aParsePosition,					// MUL_POS_REACHED
			};
			
			parse(string2parse, info);

			dateInfo[POS_HOUR] = info[MUL_RESULT]; // hour

			info[MUL_POS] = info[MUL_POS_REACHED] + 1; // => min

			parse(string2parse, info);

			dateInfo[POS_MIN] = info[MUL_RESULT]; // minute

			info[MUL_POS] = info[MUL_POS_REACHED] + 1; // => sec

			parse(string2parse, info);

			dateInfo[POS_SEC] = info[MUL_RESULT]; // second

			return info[MUL_POS_REACHED] + 1; // return next parsing position
		}
		
		/**
		 * Recursion walks forward to the end of the digit run and builds the number while
		 * unwinding from the last digit. The first non-digit, or the end of the text, resets the
		 * place value to 1 and the result to 0 and records its index. For "34:" from index 0, the
		 * stop at index 2 records 2; unwinding then adds 4 and then 30, giving 34. No digit at the
		 * start gives 0, and recursion depth equals the run length.
		 */
		private void parse(String string2parse, int[] info) {
			boolean parseSuccess = false;
			
			// Running past the end counts as a stop, so a short string yields 0 for every field it
			// lacks.
			if (info[MUL_STRLEN] > info[MUL_POS]) {
				char token = string2parse.charAt(info[MUL_POS]);

				if (isDigit(token)) {
					
					++info[MUL_POS]; // this item is successful
					
					// Must recurse before adding, because this digit's place value is known only
					// once the digits to its right have multiplied it up.
					parse(string2parse, info);				// search next
					info[MUL_RESULT] += info[MUL_MUL] * digit(token); // add current
					info[MUL_MUL] *= 10; // shift digit
					parseSuccess = true;
				}			
			}
			if (!parseSuccess) {
				info[MUL_MUL] = 1;
				info[MUL_POS_REACHED] = info[MUL_POS];
				info[MUL_RESULT] = 0;
			}
		}
		
		private boolean isDigit(char value) {
			return (GROUND <= value && value <= SKY);
		}
		
		private int digit(char token) {
			return token - GROUND;
		}
		
	}
	
	/**
	 * Date-only kind: parsing skips the time group, and copies keep only the day.
	 */
	protected static class DateValue extends DateTimeValue {
		protected DateValue(String aStrValue, int aReplacementType){
			super(aStrValue, aReplacementType);
		}
		
		@Override
		protected void parseString(String initialStr) {
			parse(initialStr, true, false);
		}
		
		@Override
		protected Calendar create_T_Object(Calendar aValue) {
			// The copy keeps year, month and day at midnight, and a null source gives today.
			Calendar aNotNegative = (aValue == null ? Calendar.getInstance() : aValue);
			int year = aNotNegative.get(Calendar.YEAR);
			int month = aNotNegative.get(Calendar.MONTH);
			int mday = aNotNegative.get(Calendar.DAY_OF_MONTH);
			return new GregorianCalendar(year, month, mday);
		}
		
		@Override
		protected void initFromCurrent() {
			mValue = new GregorianCalendar();
			mValue.set(Calendar.HOUR_OF_DAY, 0);
			mValue.set(Calendar.MINUTE, 0);
			mValue.set(Calendar.SECOND, 0);
			mValue.set(Calendar.MILLISECOND, 0);
		}
		
		@Override
		public String getStrValue() {
			return (mValue != null ? STRING_DATE_FORMATTER.format(mValue.getTime()) : EMPTY_STR_VALUE);
		}
	}
	
	protected static class TimeValue extends DateTimeValue {
		protected TimeValue(String aStrValue, int aReplacementType){
			super(aStrValue, aReplacementType);
		}
		
		@Override
		protected void parseString(String initialStr) {
			parse(initialStr, false, true);
		}
		
		@Override
		protected Calendar create_T_Object(Calendar aValue) {
			// Keeps only the time of day and pins the date to year 1, January, day 1, so two such
			// copies order by time alone. A null source gives the current time.
			Calendar aNotNegative = (aValue == null ? Calendar.getInstance() : aValue);
			int hour = aNotNegative.get(Calendar.HOUR_OF_DAY);
			int min	= aNotNegative.get(Calendar.MINUTE);
			int sec = aNotNegative.get(Calendar.SECOND);
			return new GregorianCalendar(TIME_VALUE_YEAR_DEF,
					TIME_VALUE_MONTH_DEF,
					TIME_VALUE_DAY_DEF,
					hour,
					min,
					sec);
		}
		
		@Override
		protected void initFromCurrent() {
			mValue = new GregorianCalendar();
			mValue.set(Calendar.YEAR, TIME_VALUE_YEAR_DEF);
			mValue.set(Calendar.MONTH, TIME_VALUE_MONTH_DEF);
			mValue.set(Calendar.DATE, TIME_VALUE_DAY_DEF);
		}
		
		@Override
		public String getStrValue() {
			return (mValue != null ? STRING_TIME_FORMATTER.format(mValue.getTime()) : EMPTY_STR_VALUE);
		}
	}
	
}
