/*
 * Builds typed questionnaire values from a column type code or from a prefixed string, and defines
 * the String, Integer, Double, Boolean and calendar subclasses of Value that it returns. Each
 * subclass overrides Value with its own hooks: text parsing, a one-letter-plus-underscore prefix,
 * comparison operators, a display string and a way to build its stored object. The three calendar
 * types share one hand-written digit parser in DateTimeValue. TimeValue and DateValue reuse that
 * parser with the date or the time half switched off, and they pin the other half to fixed
 * defaults. The static formatters and type letters are shared by all instances.
 */
package com.solroren.sw.general.questionnaire.components;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ValueFactory {
    /**
     * Display formats for the getStrValue methods of DateValue, TimeValue and DateTimeValue; none
     * of them shows seconds.
     */
    private static final SimpleDateFormat STRING_DATE_FORMATTER = new SimpleDateFormat("dd.MM.yyyy");
    private static final SimpleDateFormat STRING_TIME_FORMATTER = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat STRING_DATETIME_FORMATTER = new SimpleDateFormat("dd.MM.yyyy HH:mm");

    /**
     * Type letters used in the string form. A prefix is the letter followed by this separator, so
     * 'I' gives "I_". createValue(String) reads the letter back, and 'T' covers all three calendar
     * types.
     */
    private static final char VALUE_TYPE_S_SEPARATOR = '_';
    private static final char VALUE_TYPE_S_STRING = 'S';
    private static final char VALUE_TYPE_S_INTEGER = 'I';
    private static final char VALUE_TYPE_S_DOUBLE = 'D';
    private static final char VALUE_TYPE_S_BOOLEAN = 'B';
    private static final char VALUE_TYPE_S_DATETIME = 'T';

    /**
     * Fixed date on which TimeValue stores every time of day: year 1, month 0 (January, since
     * Calendar months start at 0), day 1. Because the date is always the same, two time values
     * compare by time of day alone.
     */
    private static final int TIME_VALUE_YEAR_DEF = 1;
    private static final int TIME_VALUE_MONTH_DEF = 0;
    private static final int TIME_VALUE_DAY_DEF = 1;

    /**
     * Column type codes accepted by createValue. The numbers are not in declaration order:
     * CONTENT_FAKE is 7 and DATE_TIME is 6.
     */
    public static final int VALUE_TYPE_STRING = 0;
    public static final int VALUE_TYPE_INTEGER = 1;
    public static final int VALUE_TYPE_DOUBLE = 2;
    public static final int VALUE_TYPE_BOOLEAN = 3;
    public static final int VALUE_TYPE_DATE = 4;
    public static final int VALUE_TYPE_TIME = 5;
    public static final int VALUE_TYPE_CONTENT_FAKE = 7;
    public static final int VALUE_TYPE_DATE_TIME = 6;

    /**
     * With REPLACEMENT_TYPE_ZERO the calendar types parse the given string; any other code makes
     * them take the current clock instead. The non-calendar types ignore this code.
     */
    public static final int REPLACEMENT_TYPE_ZERO = 0;
    public static final int REPLACEMENT_TYPE_OTHER = 1;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Value<?> createValue(int colType, int realColType, String strValue, int replType) {
        switch (colType) {
            case VALUE_TYPE_BOOLEAN:
                return new BooleanValue(strValue, realColType);
            case VALUE_TYPE_DATE_TIME:
                return new DateTimeValue(strValue, realColType, replType);
            case VALUE_TYPE_DATE:
                return new DateValue(strValue, realColType, replType);
            case VALUE_TYPE_TIME:
                return new TimeValue(strValue, realColType, replType);
            case VALUE_TYPE_DOUBLE:
                return new DoubleValue(strValue, realColType);
            case VALUE_TYPE_INTEGER:
                return new IntegerValue(strValue, realColType);
            case VALUE_TYPE_STRING:
            case VALUE_TYPE_CONTENT_FAKE:
                return new StringValue(strValue, realColType);
            default:
                return null;
        }
    }

    /**
     * The first character picks the type, and the whole string, prefix included, is handed on with
     * replacement type zero so that it is parsed. An unknown first letter leaves typ at 0, which
     * gives a string value. An empty input throws StringIndexOutOfBoundsException from charAt.
     */
    public static Value<?> createValue(String str) {
        int typ = 0;
        char typchar = str.charAt(0);
        switch (typchar) {
            case VALUE_TYPE_S_STRING:
                typ = VALUE_TYPE_STRING;
                break;
            case VALUE_TYPE_S_INTEGER:
                typ = VALUE_TYPE_INTEGER;
                break;
            case VALUE_TYPE_S_DOUBLE:
                typ = VALUE_TYPE_DOUBLE;
                break;
            case VALUE_TYPE_S_BOOLEAN:
                typ = VALUE_TYPE_BOOLEAN;
                break;
            case VALUE_TYPE_S_DATETIME:
                typ = recognizeDateTime(str);
                break;
        }
        return createValue(typ, typ, str, 0);
    }

    /**
     * Tells the calendar types apart only by their separators. "." and ":" together give
     * date-time, "." alone gives date, and no "." gives time, even when there is no ":" either.
     */
    private static int recognizeDateTime(String s) {
        if (s.contains(".")) {
            if (s.contains(":")) {
                return VALUE_TYPE_DATE_TIME;
            }
            return VALUE_TYPE_DATE;
        } else {
            return VALUE_TYPE_TIME;
        }
    }

    /**
     * Returns the text after the first occurrence of v, or s unchanged when v is absent. For
     * example, v "I_" and s "I_42" give "42".
     */
    private static String performClean(String v, String s) {
        int o = s.indexOf(v);
        int l = v.length();
        return o != -1 ? s.substring(o + l) : s;
    }

    protected static class StringValue extends Value<String> {
        protected StringValue(String strValue, int realType) {
            super(String.class, realType);
            this.initFromDbString(strValue, null);
        }

        @Override
        public boolean equalTo(Value<?> anotherValue) {
            // Another value that is null is never equal; otherwise the case-sensitive
            // lexicographic String order decides.
            return !anotherValue.isNull() && this.mValue.compareTo((String) anotherValue.getValue()) == 0;
        }

        @Override
        protected boolean greaterThan(Value<?> anotherValue) {
            return this.mValue.compareTo((String) anotherValue.getValue()) > 0;
        }

        @Override
        protected boolean lessThan(Value<?> anotherValue) {
            return this.mValue.compareTo((String) anotherValue.getValue()) < 0;
        }

        @Override
        protected boolean like(Value<?> anotherValue) {
            // Turns a LIKE pattern into a regex. '.' is escaped first so that the dots produced
            // for '_' stay wildcards; '_' then matches one character and '%' matches any run.
            // String.matches needs the whole value to match, so "a_c%" becomes "a.c.*", which
            // matches "abcde" but not "xabc".
            return mValue.matches(((String) anotherValue.getValue()).replace(".", "\\.").replace("_", ".").replace("%", ".*"));
        }

        @Override
        protected String parseString(String initialStr) {
            return initialStr;
        }

        @Override
        protected String getDbStrPrefix() {
            return new String(new char[]{VALUE_TYPE_S_STRING, VALUE_TYPE_S_SEPARATOR});
        }

        @Override
        protected String create_T_Object(String value) {
            return value == null ? null : new String(value);
        }

        @Override
        public void setValueAsObject(Object Tvalue) {
            // Only a String is accepted. An empty string becomes a null value rather than an empty
            // one, and a null argument throws NullPointerException from getClass.
            if (Tvalue.getClass().equals(String.class)) {
                String strTValue = (String) Tvalue;
                if (strTValue.length() == 0) {
                    this.setNullValue();
                } else {
                    this.setValue(strTValue);
                }
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    protected static class IntegerValue extends Value<Integer> {
        protected IntegerValue(String strValue, int realType) {
            super(Integer.class, realType);
            this.initFromDbString(strValue, null);
        }

        @Override
        public boolean equalTo(Value<?> anotherValue) {
            return !anotherValue.isNull() && this.mValue.compareTo((Integer) anotherValue.getValue()) == 0;
        }

        @Override
        protected boolean greaterThan(Value<?> anotherValue) {
            return this.mValue.compareTo((Integer) anotherValue.getValue()) > 0;
        }

        @Override
        protected boolean lessThan(Value<?> anotherValue) {
            return this.mValue.compareTo((Integer) anotherValue.getValue()) < 0;
        }

        @Override
        protected boolean like(Value<?> anotherValue) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected Integer parseString(String initialStr) {
            // Unparseable text such as "12a" or "" yields null instead of throwing.
            Integer tmp = null;
            try {
                tmp = Integer.valueOf(initialStr);
            } catch (NumberFormatException e) {
            }

            return tmp;
        }

        @Override
        protected String getDbStrPrefix() {
            return new String(new char[]{VALUE_TYPE_S_INTEGER, VALUE_TYPE_S_SEPARATOR});
        }

        @Override
        protected Integer create_T_Object(Integer value) {
            return value == null ? null : Integer.valueOf(value);
        }

        @Override
        public void setValueAsObject(Object Tvalue) {
            // The class test is exact: an Integer is stored as is and a String is parsed. Long or
            // Short arguments are rejected with IllegalArgumentException, and bad text passes null
            // to setValue.
            Class<? extends Object> valueClassObj = Tvalue.getClass();
            if (valueClassObj.equals(Integer.class)) {
                this.setValue((Integer) Tvalue);
            } else if (valueClassObj.equals(String.class)) {
                this.setValue(this.parseString((String) Tvalue));
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    protected static class DoubleValue extends Value<Double> {
        /**
         * Formats with at least one integer digit, one to six fraction digits and no grouping.
         * English symbols keep '.' as the separator whatever the default locale, which is the form
         * Double.valueOf reads back. For example, 3 gives "3.0" and 1.23456789 gives "1.234568".
         */
        private static final DecimalFormat sDecimalFormatter = new DecimalFormat("########0.0#####",
                new DecimalFormatSymbols(Locale.ENGLISH));


        protected DoubleValue(String strValue, int realType) {
            super(Double.class, realType);
            this.initFromDbString(strValue, null);
        }

        @Override
        public boolean equalTo(Value<?> anotherValue) {
            return !anotherValue.isNull() && this.mValue.compareTo((Double) anotherValue.getValue()) == 0;
        }

        @Override
        protected boolean greaterThan(Value<?> anotherValue) {
            return this.mValue.compareTo((Double) anotherValue.getValue()) > 0;
        }

        @Override
        protected boolean lessThan(Value<?> anotherValue) {
            return this.mValue.compareTo((Double) anotherValue.getValue()) < 0;
        }

        @Override
        protected boolean like(Value<?> anotherValue) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected Double parseString(String initialStr) {
            Double tmp = null;
            try {
                // Double.valueOf also accepts forms such as "1e3" or "NaN"; any text it rejects
                // yields null.
                tmp = Double.valueOf(initialStr);
            } catch (NumberFormatException e) {
            }
            return tmp;
        }

        @Override
        protected String getDbStrPrefix() {
            return new String(new char[]{VALUE_TYPE_S_DOUBLE, VALUE_TYPE_S_SEPARATOR});
        }

        @Override
        public String getStrValue() {
            // A null value displays as an empty string.
            return mValue == null ? "" : sDecimalFormatter.format(mValue);
        }

        @Override
        protected Double create_T_Object(Double value) {
            return value == null ? null : Double.valueOf(value);
        }

        @Override
        public void setValueAsObject(Object Tvalue) {
            Class<? extends Object> valueClassObj = Tvalue.getClass();
            if (valueClassObj.equals(Double.class)) {
                this.setValue((Double) Tvalue);
            } else if (valueClassObj.equals(String.class)) {
                this.setValue(this.parseString((String) Tvalue));
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    protected static class BooleanValue extends Value<Boolean> {
        protected BooleanValue(String strValue, int realType) {
            super(Boolean.class, realType);
            this.initFromDbString(strValue, null);
        }

        @Override
        public boolean equalTo(Value<?> anotherValue) {
            return !anotherValue.isNull() && this.mValue.compareTo((Boolean) anotherValue.getValue()) == 0;
        }

        @Override
        protected boolean greaterThan(Value<?> anotherValue) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected boolean lessThan(Value<?> anotherValue) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected boolean like(Value<?> anotherValue) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected Boolean parseString(String initialStr) {
            // Only "true", in any letter case, gives true. Every other text, null included, gives
            // false, so the result is never null.
            return Boolean.valueOf(initialStr);
        }

        @Override
        protected String getDbStrPrefix() {
            return new String(new char[]{VALUE_TYPE_S_BOOLEAN, VALUE_TYPE_S_SEPARATOR});
        }

        @Override
        protected Boolean create_T_Object(Boolean value) {
            // Boolean is immutable, so returning the same instance is enough.
            return value;
        }

        @Override
        public Boolean getValue() {
            return mValue;
        }

        @Override
        public void setValueAsObject(Object Tvalue) {
            Class<? extends Object> valueClassObj = Tvalue.getClass();
            if (valueClassObj.equals(Boolean.class)) {
                this.setValue((Boolean) Tvalue);
            } else if (valueClassObj.equals(String.class)) {
                this.setValue(this.parseString((String) Tvalue));
            } else {
                throw new IllegalArgumentException();
            }
        }
    }

    protected static class DateTimeValue extends Value<Calendar> {
        /**
         * Bounds of the ASCII digit range used by isDigit; other Unicode digits are not
         * recognised.
         */
        private static final char GROUND = '0';
        private static final char SKY = '9';
        /**
         * Indexes into the six-slot results array filled by parseDate and parseTime.
         */
        private static final int POS_MDAY = 0;
        private static final int POS_MONTH = 1;
        private static final int POS_YEAR = 2;
        private static final int POS_HOUR = 3;
        private static final int POS_MIN = 4;
        private static final int POS_SEC = 5;
        /**
         * Slots of the array shared by the recursive parse: running number, string length, current
         * position, place-value multiplier, and the position where the last digit run stopped.
         */
        private static final int MUL_RESULT = 0;
        private static final int MUL_STRLEN = 1;
        private static final int MUL_POS = 2;
        private static final int MUL_MUL = 3;
        private static final int MUL_POS_REACHED = 4;

        protected DateTimeValue(String strValue, int realType, int replType) {
            super(Calendar.class, realType);
            // initFromCurrent is called while this superclass constructor runs. The TimeValue and
            // DateValue overrides therefore execute here and must not rely on fields of their own
            // classes.
            if (replType == REPLACEMENT_TYPE_ZERO) {
                this.initFromDbString(strValue, null);
            } else {
                this.initFromCurrent();
            }
        }

        @Override
        public String getStrValue() {
            // Seconds are dropped from the display, so 14:07:33 shows as "14:07".
            return mValue == null ? "" : STRING_DATETIME_FORMATTER.format(mValue.getTime());
        }

        @Override
        public void setValueAsObject(Object Tvalue) {
            Class<? extends Object> valueClassObj = Tvalue.getClass();
            // Any Calendar subtype is accepted; text is rejected here rather than parsed.
            if (Calendar.class.isAssignableFrom(valueClassObj)) {
                this.setValue((Calendar) Tvalue);
            } else {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public boolean equalTo(Value<?> anotherValue) {
            // Calendar.equals also compares milliseconds and calendar settings such as the time
            // zone, so two values that display the same minute can still differ.
            return !anotherValue.isNull() && this.mValue.equals(anotherValue.getValue());
        }

        @Override
        protected boolean greaterThan(Value<?> anotherValue) {
            // after and before compare instants; an argument that is not a Calendar makes them
            // return false.
            return this.mValue.after(anotherValue.getValue());
        }

        @Override
        protected boolean lessThan(Value<?> anotherValue) {
            return this.mValue.before(anotherValue.getValue());
        }

        @Override
        protected boolean like(Value<?> anotherValue) {
            throw new UnsupportedOperationException();
        }

        @Override
        protected Calendar parseString(String initialStr) {
            return parse(initialStr, true, true);
        }

        @Override
        protected Calendar create_T_Object(Calendar value) {
            // A null input stands for now. Rebuilding the calendar from year down to second drops
            // the milliseconds and uses the default time zone.
            if (value == null) value = Calendar.getInstance();
            int year = value.get(Calendar.YEAR);
            int month = value.get(Calendar.MONTH);
            int mday = value.get(Calendar.DAY_OF_MONTH);
            int hour = value.get(Calendar.HOUR_OF_DAY);
            int minute = value.get(Calendar.MINUTE);
            int second = value.get(Calendar.SECOND);
            return new GregorianCalendar(year, month, mday, hour, minute, second);
        }

        @Override
        protected String getDbStrPrefix() {
            return new String(new char[]{VALUE_TYPE_S_DATETIME, VALUE_TYPE_S_SEPARATOR});
        }

        protected final Calendar parse(String initialStr, boolean date, boolean time) {
            // Defaults for a skipped half are day 1, month 0, year 1 and midnight. Time parsing
            // starts where date parsing stopped. GregorianCalendar is lenient, so out-of-range
            // fields such as day 32 roll over instead of failing.
            int[] results = new int[]{1, 0, 1, 0, 0, 0};
            int pos = 0;
            if (date) pos = parseDate(initialStr, pos, results);
            if (time) parseTime(initialStr, pos, results);
            return new GregorianCalendar(results[POS_YEAR], results[POS_MONTH], results[POS_MDAY],
                    results[POS_HOUR], results[POS_MIN], results[POS_SEC]);
        }

        protected void initFromCurrent() {
            this.mValue = new GregorianCalendar();
        }

        private int parseDate(String string2parse, int startPosition, int[] results) {
            // Reads three digit runs, each starting one character after the point where the
            // previous run stopped, so exactly one separator of any kind is skipped. For "7.3.12
            // 14:5" it reads day 7 (stopping at index 1), month 3 (index 3) and year 12 (index 6),
            // then returns 7 as parseTime's start.
            int[] multitenant = new int[]{0, string2parse.length(), startPosition, 0, startPosition};
            parse(string2parse, multitenant);
            results[POS_MDAY] = multitenant[MUL_RESULT];
            multitenant[MUL_POS] = multitenant[MUL_POS_REACHED] + 1;
            parse(string2parse, multitenant);
            // Text month 3 is stored as 2. An empty month run gives -1, which the lenient calendar
            // reads as December of the previous year.
            results[POS_MONTH] = multitenant[MUL_RESULT] - 1; //month starts from 0
            multitenant[MUL_POS] = multitenant[MUL_POS_REACHED] + 1;
            parse(string2parse, multitenant);
            results[POS_YEAR] = multitenant[MUL_RESULT];
            return multitenant[MUL_POS_REACHED] + 1;
        }

        private int parseTime(String string2parse, int startPosition, int[] results) {
            // Follows the same walk for hour, minute and second. Continuing "7.3.12 14:5" from
            // index 7: hour 14 stops at index 9, minute 5 stops at the end, and the second starts
            // past the end, so it is 0. parse ignores the value returned here.
            int[] multitenant = new int[]{0, string2parse.length(), startPosition, 0, startPosition};
            parse(string2parse, multitenant);
            results[POS_HOUR] = multitenant[MUL_RESULT];
            multitenant[MUL_POS] = multitenant[MUL_POS_REACHED] + 1;
            parse(string2parse, multitenant);
            results[POS_MIN] = multitenant[MUL_RESULT];
            multitenant[MUL_POS] = multitenant[MUL_POS_REACHED] + 1;
            parse(string2parse, multitenant);
            results[POS_SEC] = multitenant[MUL_RESULT];
            return multitenant[MUL_POS_REACHED] + 1;
        }

        private void parse(String string2parse, int[] multitenant) {
            // Reads one maximal digit run from MUL_POS recursively. Each digit advances the
            // position and recurses; the digits are added on the way back, last digit first, with
            // the multiplier growing tenfold each time. For "12", the base case at index 2 sets
            // result 0 and multiplier 1, '2' adds 2 and '1' adds 10, giving 12.
            if (multitenant[MUL_STRLEN] > multitenant[MUL_POS]) {
                char token = string2parse.charAt(multitenant[MUL_POS]);
                if (this.isDigit(token)) {
                    multitenant[MUL_POS]++;
                    parse(string2parse, multitenant);
                    multitenant[MUL_RESULT] += multitenant[MUL_MUL] * this.digit(token);
                    multitenant[MUL_MUL] *= 10;
                    return;
                }
            }
            // Reached at the first non-digit or at the end of the string. It resets the
            // accumulator and multiplier and records where the run stopped, so an empty run yields
            // 0 and leaves the position unchanged.
            multitenant[MUL_MUL] = 1;
            multitenant[MUL_POS_REACHED] = multitenant[MUL_POS];
            multitenant[MUL_RESULT] = 0;
        }

        private boolean isDigit(char value) {
            return GROUND <= value && value <= SKY;
        }

        private int digit(char token) {
            return token - GROUND;
        }
    }

    protected static class TimeValue extends DateTimeValue {

        protected TimeValue(String strValue, int realType, int replType) {
            super(strValue, realType, replType);
        }

        @Override
        protected Calendar parseString(String initialStr) {
            // Parses the time only; the date stays at year 1, January 1, matching create_T_Object,
            // so time values compare by time of day.
            return parse(initialStr, false, true);
        }

        @Override
        protected Calendar create_T_Object(Calendar value) {
            // Keeps only hour, minute and second, placed on the fixed date; a null input stands
            // for now.
            if (value == null) value = Calendar.getInstance();
            int hour = value.get(Calendar.HOUR_OF_DAY);
            int minute = value.get(Calendar.MINUTE);
            int second = value.get(Calendar.SECOND);
            return new GregorianCalendar(TIME_VALUE_YEAR_DEF, TIME_VALUE_MONTH_DEF, TIME_VALUE_DAY_DEF,
                    hour, minute, second);
        }

        @Override
        protected void initFromCurrent() {
            // Moves the current time of day onto the fixed date. Milliseconds are kept here,
            // unlike in create_T_Object.
            mValue = new GregorianCalendar();
            mValue.set(TIME_VALUE_YEAR_DEF, TIME_VALUE_MONTH_DEF, TIME_VALUE_DAY_DEF);
        }

        @Override
        public String getStrValue() {
            return mValue == null ? "" : STRING_TIME_FORMATTER.format(mValue.getTime());
        }
    }

    protected static class DateValue extends DateTimeValue {

        protected DateValue(String strValue, int realType, int replType) {
            super(strValue, realType, replType);
        }

        @Override
        protected Calendar parseString(String initialStr) {
            // Parses the date only; the time stays at midnight.
            return parse(initialStr, true, false);
        }

        @Override
        protected Calendar create_T_Object(Calendar value) {
            // Drops the time of day, so the result is midnight with zero milliseconds; a null
            // input stands for today.
            if (value == null) value = Calendar.getInstance();
            int year = value.get(Calendar.YEAR);
            int month = value.get(Calendar.MONTH);
            int mday = value.get(Calendar.DAY_OF_MONTH);
            return new GregorianCalendar(year, month, mday);
        }

        @Override
        protected void initFromCurrent() {
            // Today at midnight with milliseconds cleared, which matches the form that parse and
            // create_T_Object produce for dates.
            mValue = new GregorianCalendar();
            mValue.set(Calendar.HOUR_OF_DAY, 0);
            mValue.set(Calendar.MINUTE, 0);
            mValue.set(Calendar.SECOND, 0);
            mValue.set(Calendar.MILLISECOND, 0);
        }

        @Override
        public String getStrValue() {
            // Shows the date only; the time fields are not displayed.
            return mValue == null ? "" : STRING_DATE_FORMATTER.format(mValue.getTime());
        }
    }
}
