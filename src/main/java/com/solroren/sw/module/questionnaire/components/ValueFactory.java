/*
 * Builds concrete Value objects for questionnaire answers, either from a numeric type code plus
 * stored text or from stored text alone, whose first character selects the kind. Nested subclasses
 * cover text, long, integer, double, boolean and three Calendar kinds; each writes its own
 * two-character prefix, parses text with parseString and copies through create_T_Object. DateValue
 * and TimeValue extend DateTimeValue, sharing its "T_" prefix and digit parser, and differ in
 * which fields they read, keep and print. For the Calendar kinds, a nonzero questionnaire mode
 * starts from the current time instead of the stored text.
 */
package com.solroren.sw.module.questionnaire.components;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ValueFactory
{
    /**
     * Type codes for the first createValue; CONTENT_FAKE and SIGNATURE are kept as text.
     */
    public static final int VALUE_TYPE_STRING   = 0;
    public static final int VALUE_TYPE_INTEGER  = 1;
    public static final int VALUE_TYPE_DOUBLE   = 2;
    public static final int VALUE_TYPE_BOOLEAN  = 3;
    public static final int VALUE_TYPE_DATE     = 4;
    public static final int VALUE_TYPE_TIME     = 5;
    public static final int VALUE_TYPE_DATE_TIME = 6;
    public static final int VALUE_TYPE_CONTENT_FAKE = 7;
    public static final int VALUE_TYPE_SIGNATURE = 8;
    public static final int VALUE_TYPE_LONG = 9;

    public static final int REPLACEMENT_TYPE_ZERO   = 0;
    public static final int REPLACEMENT_TYPE_OTHER  = 1;

    /**
     * Second character of every prefix, giving "S_", "I_", "L_", "D_", "B_" and "T_".
     */
    private   static final char VALUE_TYPE_S_SEPARATOR = '_';

    /**
     * Date, time and date-time all write 'T'; recognizeDateTime tells them apart on reading.
     */
    private   static final char VALUE_TYPE_S_STRING   = 'S';
    private   static final char VALUE_TYPE_S_INTEGER  = 'I';
    private   static final char VALUE_TYPE_S_LONG  = 'L';
    private   static final char VALUE_TYPE_S_DOUBLE   = 'D';
    private   static final char VALUE_TYPE_S_BOOLEAN  = 'B';
    private   static final char VALUE_TYPE_S_DATETIME = 'T';

    /**
     * Returns null for a code not listed. The mode reaches only the Calendar kinds, which ignore
     * dbStrValue unless the mode is 0.
     */
    public static Value<?> createValue(int type, int realType, String dbStrValue, int questionnaireMode)
    {
        Value<?> value = null;

        switch (type)
        {
            case VALUE_TYPE_STRING:
            case ValueFactory.VALUE_TYPE_CONTENT_FAKE:
            case ValueFactory.VALUE_TYPE_SIGNATURE:
                value = new StringValue(dbStrValue, realType);
                break;
            case VALUE_TYPE_INTEGER:
                value = new IntegerValue(dbStrValue, realType);
                break;
            case ValueFactory.VALUE_TYPE_LONG:
                value = new LongValue(dbStrValue, realType);
                break;
            case VALUE_TYPE_DOUBLE:
                value = new DoubleValue(dbStrValue, realType);
                break;
            case VALUE_TYPE_BOOLEAN:
                value = new BooleanValue(dbStrValue, realType);
                break;
            case VALUE_TYPE_DATE:
                value = new DateValue(dbStrValue, realType, questionnaireMode);
                break;
            case VALUE_TYPE_TIME:
                value = new TimeValue(dbStrValue, realType, questionnaireMode);
                break;
            case VALUE_TYPE_DATE_TIME:
                value = new DateTimeValue(dbStrValue, realType, questionnaireMode);
                break;
        }

        return value;
    }

    /**
     * Null or empty text, or an unknown first character, leaves type at 0, so such text loads as a
     * StringValue; "I_42" gives an IntegerValue of 42. The real type is set equal to type, and
     * mode 0 makes the Calendar kinds parse the text.
     */
    public static Value<?> createValue(String dbString)
    {
        char typePrefix = TextUtils.isEmpty(dbString) ? VALUE_TYPE_S_STRING : dbString.charAt(0);
        int type = 0;
        switch (typePrefix)
        {
            case VALUE_TYPE_S_STRING:
                type = VALUE_TYPE_STRING;
                break;
            case VALUE_TYPE_S_INTEGER:
                type = VALUE_TYPE_INTEGER;
                break;
            case VALUE_TYPE_S_LONG:
                type = VALUE_TYPE_LONG;
                break;
            case VALUE_TYPE_S_DOUBLE:
                type = VALUE_TYPE_DOUBLE;
                break;
            case VALUE_TYPE_S_BOOLEAN:
                type = VALUE_TYPE_BOOLEAN;
                break;
            case VALUE_TYPE_S_DATETIME:
                type = recognizeDateTime(dbString);
                break;
        }

        return createValue(type, type, dbString, 0);
    }

    /**
     * A dot and a colon mean date-time ("dd.MM.yyyy HH:mm"), a dot alone means date, and no dot
     * means time ("HH:mm").
     */
    private static int recognizeDateTime(String dateTimeString)
    {
        if (dateTimeString.contains("."))
        {
            if (dateTimeString.contains(":"))
                return VALUE_TYPE_DATE_TIME;
            else
                return VALUE_TYPE_DATE;
        }
        else
            return VALUE_TYPE_TIME;
    }

    /**
     * Placeholder date, 1 January of year 1: the date part of TimeValue values and of any fields
     * that parse does not read.
     */
    private static final int    TIME_VALUE_DAY_DEF   = 1;
    private static final int    TIME_VALUE_MONTH_DEF = Calendar.JANUARY;
    private static final int    TIME_VALUE_YEAR_DEF  = 1;

    /**
     * A new formatter per call means no SimpleDateFormat instance is shared; the US locale fixes
     * the output whatever the device locale is.
     */
    private static SimpleDateFormat getStringDateFormat()
    {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    }

    private static SimpleDateFormat getStringTimeFormat()
    {
        return new SimpleDateFormat("HH:mm", Locale.US);
    }

    private static SimpleDateFormat getStringDateTimeFormat()
    {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US);
    }

    protected static class StringValue extends Value<String>
    {
        protected StringValue(String dbStrValue, int realType)
        {
            super(String.class, realType);
            initFromDbString(dbStrValue, null);
        }

        /**
         * Uses cutoffDbPrefixForString so a bare "S_" loads as an empty answer instead of null;
         * the pre-response part still uses cutoffDbPrefix.
         */
        @Override
        public void initFromDbString(String dbStrValue, String dbPreResponseStrValue)
        {
            setStrValue(cutoffDbPrefixForString(dbStrValue));
            setPreResponseStrValue(cutoffDbPrefix(dbPreResponseStrValue));
        }

        @Override
        public boolean equalTo(Value<?> value)
        {
            // The other value is compared as String.valueOf text, so an IntegerValue of 5 equals a
            // StringValue of "5"; an unset other value gives false.
            return !value.isNull() && mValue.compareTo(String.valueOf(value.getValue())) == 0;
        }

        @Override
        protected boolean like(Value<?> value)
        {
            final String templateAnswerPattern = (String) value.getValue();
            // Turns a LIKE-style template into a regex. "." is escaped first, before "_" becomes
            // ".", so the new wildcards stay unescaped, and "%" becomes ".*". For "a_c%" the regex
            // is "a.c.*", which matches "abcxyz" but not "xabc", since matches must cover the
            // whole string.
            final String patternAnswer = templateAnswerPattern.replace(".", "\\.").replace("_", ".").replace("%", ".*");
            return mValue.matches(patternAnswer);
        }

        @Override
        protected String getDbStrPrefix()
        {
            return new String(new char[]{VALUE_TYPE_S_STRING, VALUE_TYPE_S_SEPARATOR});
        }

        @Override
        protected String create_T_Object(String newValue)
        {
            return (newValue == null) ? null : new String(newValue);
        }

        @Override
        public void setValueAsObject(Object object)
        {
            // Only String is accepted. An empty string clears the value, so this path never stores
            // "", unlike initFromDbString.
            if (!object.getClass().equals(String.class))
                throw new IllegalArgumentException();

            String value = (String) object;
            if (0 == value.length())
                setNullValue();
            else
                setValue(value);
        }

        @Override
        protected String parseString(String strValue)
        {
            return strValue;
        }
    }

    /**
     * Answer of type Long under "L_"; IntegerValue and DoubleValue follow the same pattern.
     */
    protected static class LongValue extends Value<Long>
    {
        protected LongValue(String dbStrValue, int realType)
        {
            super(Long.class, realType);
            initFromDbString(dbStrValue, null);
        }

        @Override
        public boolean equalTo(Value<?> value)
        {
            // The other value must hold a Long, because it is cast; an unset other value gives
            // false.
            return !value.isNull() && mValue.compareTo((Long) value.getValue()) == 0;
        }

        @Override
        protected boolean like(Value<?> value)
        {
            // Only StringValue defines like; every other kind throws here.
            throw new UnsupportedOperationException();
        }

        @Override
        protected Long parseString(String strValue)
        {
            try {
                // Unparsable text such as "12a" stores null instead of throwing.
                return Long.valueOf(strValue);
            } catch (NumberFormatException e){
                return null;
            }
        }

        @Override
        protected String getDbStrPrefix()
        {
            return new String(new char[]{VALUE_TYPE_S_LONG, VALUE_TYPE_S_SEPARATOR});
        }

        @Override
        protected Long create_T_Object(Long newValue)
        {
            // A Long cannot be changed, so returning the same reference serves as the copy;
            // Integer, Double and Boolean do likewise.
            return newValue;
        }

        @Override
        public void setValueAsObject(Object object)
        {
            Class<?> clazz = object.getClass();
            // Accepts an exact Long or a String only. A String is parsed, so bad text stores null,
            // and any other class throws.
            if (clazz.equals(Long.class))
                setValue((Long) object);
            else if (clazz.equals(String.class))
                setValue(parseString((String) object));
            else
                throw new IllegalArgumentException();
        }
    }

    protected static class IntegerValue extends Value<Integer>
    {
        protected IntegerValue(String dbStrValue, int realType)
        {
            super(Integer.class, realType);
            initFromDbString(dbStrValue, null);
        }

        @Override
        public boolean equalTo(Value<?> value)
        {
            return !value.isNull() && mValue.compareTo((Integer) value.getValue()) == 0;
        }

        @Override
        protected boolean like(Value<?> value)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        protected Integer parseString(String strValue)
        {
            try {
                // Text outside the int range, such as "3000000000", also yields null.
                return Integer.valueOf(strValue);
            } catch (NumberFormatException e){
                return null;
            }
        }

        @Override
        protected String getDbStrPrefix()
        {
            return new String(new char[]{VALUE_TYPE_S_INTEGER, VALUE_TYPE_S_SEPARATOR});
        }

        @Override
        protected Integer create_T_Object(Integer newValue)
        {
            return newValue;
        }

        @Override
        public void setValueAsObject(Object object)
        {
            Class<?> clazz = object.getClass();
            if (clazz.equals(Integer.class))
                setValue((Integer) object);
            else if (clazz.equals(String.class))
                setValue(parseString((String) object));
            else
                throw new IllegalArgumentException();
        }
    }

    protected static class DoubleValue extends Value<Double>
    {
        /**
         * At least one integer digit, one to six fraction digits, no grouping, and a dot taken
         * from the English symbols: 3 prints "3.0" and 1.23456789 prints "1.234568".
         */
        private final static DecimalFormat sDecimalFormatter = new DecimalFormat("########0.0#####", new DecimalFormatSymbols(Locale.ENGLISH));

        protected DoubleValue(String dbStrValue, int realType)
        {
            super(Double.class, realType);
            initFromDbString(dbStrValue, null);
        }

        @Override
        public boolean equalTo(Value<?> value)
        {
            // Double.compareTo treats NaN as equal to itself and 0.0 as greater than -0.0, unlike
            // ==.
            return !value.isNull() && mValue.compareTo((Double) value.getValue()) == 0;
        }

        @Override
        protected boolean like(Value<?> value)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        protected Double parseString(String strValue)
        {
            try {
                // Accepts Java syntax such as "2.5" or "1e3"; a comma separator, as in "2,5",
                // gives null.
                return Double.valueOf(strValue);
            } catch (NumberFormatException e){
                return null;
            }
        }

        @Override
        protected String getDbStrPrefix()
        {
            return new String(new char[]{VALUE_TYPE_S_DOUBLE, VALUE_TYPE_S_SEPARATOR});
        }

        @Override
        public String getStrValue()
        {
            // Written through sDecimalFormatter, so 1e7 becomes "10000000.0" rather than "1.0E7",
            // and Double.valueOf reads that text back.
            return (mValue == null) ? EMPTY_STR_VALUE : sDecimalFormatter.format(mValue);
        }

        @Override
        protected Double create_T_Object(Double newValue)
        {
            return newValue;
        }

        @Override
        public void setValueAsObject(Object object)
        {
            Class<?> clazz = object.getClass();
            if (clazz.equals(Double.class))
                setValue((Double) object);
            else if (clazz.equals(String.class))
                setValue(parseString((String) object));
            else
                throw new IllegalArgumentException();
        }
    }

    protected static class BooleanValue extends Value<Boolean>
    {
        protected BooleanValue(String dbStrValue, int realType)
        {
            super(Boolean.class, realType);
            initFromDbString(dbStrValue, null);
        }

        @Override
        public boolean equalTo(Value<?> value)
        {
            return !value.isNull() && mValue.compareTo((Boolean) value.getValue()) == 0;
        }

        @Override
        protected boolean like(Value<?> value)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        protected Boolean parseString(String strValue)
        {
            // True only for "true" in any letter case; "1", "yes" and all other text give false,
            // so non-null text never leaves this value null.
            return Boolean.valueOf(strValue);
        }

        @Override
        protected String getDbStrPrefix()
        {
            return new String(new char[]{VALUE_TYPE_S_BOOLEAN, VALUE_TYPE_S_SEPARATOR});
        }

        @Override
        public Boolean getValue()
        {
            return mValue;
        }

        @Override
        public void setValueAsObject(Object object)
        {
            Class<?> clazz = object.getClass();
            if (clazz.equals(Boolean.class))
                setValue((Boolean) object);
            else if (clazz.equals(String.class))
                setValue(parseString((String) object));
            else
                throw new IllegalArgumentException();
        }

        @Override
        protected Boolean create_T_Object(Boolean newValue)
        {
            return newValue;
        }
    }

    /**
     * Day-only answer at midnight, printed as dd.MM.yyyy, using the "T_" prefix and the parser of
     * DateTimeValue.
     */
    protected static class DateValue extends DateTimeValue
    {
        protected DateValue(String dbStrValue, int realType, int questionnaireMode)
        {
            super(dbStrValue, realType, questionnaireMode);
        }

        @Override
        protected Calendar parseString(String strValue)
        {
            return parse(strValue, /*get date*/true, /*get time*/false);
        }

        @Override
        protected Calendar create_T_Object(Calendar newValue)
        {
            // A null source becomes today; rebuilding from year, month and day drops the time of
            // day and the milliseconds.
            if (newValue == null)
                newValue = Calendar.getInstance();

            final int year = newValue.get(Calendar.YEAR);
            final int month = newValue.get(Calendar.MONTH);
            final int day = newValue.get(Calendar.DAY_OF_MONTH);
            return new GregorianCalendar(year, month, day);
        }

        @Override
        protected void initFromCurrent()
        {
            Calendar calendar = new GregorianCalendar();
            // Zeroing the time fields gives today at midnight.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            mValue = calendar;
        }

        @Override
        public String getStrValue()
        {
            return (mValue == null) ? EMPTY_STR_VALUE : getStringDateFormat().format(mValue.getTime());
        }
    }

    /**
     * Time-of-day answer on the placeholder date, printed as HH:mm.
     */
    protected static class TimeValue extends DateTimeValue
    {
        protected TimeValue(String dbStrValue, int realType, int questionnaireMode)
        {
            super(dbStrValue, realType, questionnaireMode);
        }

        @Override
        protected Calendar parseString(String strValue)
        {
            return parse(strValue, /*get date*/false, /*get time*/true);
        }

        @Override
        protected Calendar create_T_Object(Calendar newValue)
        {
            // Keeps hour, minute and second from the source, or from now when it is null, and
            // moves them onto the placeholder date.
            if (newValue == null)
                newValue = Calendar.getInstance();

            final int hour = newValue.get(Calendar.HOUR_OF_DAY);
            final int minutes = newValue.get(Calendar.MINUTE);
            final int second = newValue.get(Calendar.SECOND);
            return new GregorianCalendar(TIME_VALUE_YEAR_DEF, TIME_VALUE_MONTH_DEF, TIME_VALUE_DAY_DEF, hour, minutes, second);
        }

        @Override
        protected void initFromCurrent()
        {
            Calendar calendar = new GregorianCalendar();
            // Keeps the current time of day, milliseconds included, on the placeholder date.
            calendar.set(TIME_VALUE_YEAR_DEF, TIME_VALUE_MONTH_DEF, TIME_VALUE_DAY_DEF);
            mValue = calendar;
        }

        @Override
        public String getStrValue()
        {
            // HH:mm omits seconds, so a value written and read back has seconds 0.
            return (mValue == null) ? EMPTY_STR_VALUE : getStringTimeFormat().format(mValue.getTime());
        }
    }

    protected static class DateTimeValue extends Value<Calendar>
    {
        /**
         * Slots of the result array handed to GregorianCalendar; the month slot is zero-based, as
         * Calendar expects.
         */
        private static final int POS_MDAY   = 0,    POS_MONTH   = 1,    POS_YEAR    = 2,
                                 POS_HOUR   = 3,    POS_MIN     = 4,    POS_SEC     = 5;
        /**
         * Slots of the digit parser's state array: running number, string length, current
         * position, place multiplier, and where the digit run ended.
         */
        private static final int MUL_RESULT=0, MUL_STRLEN=1, MUL_POS=2, MUL_MUL=3, MUL_POS_REACHED=4;
        /**
         * Only ASCII '0' to '9' count as digits; every other character separates numbers.
         */
        private static final char GROUND = '0', SKY = '9';

        /**
         * The overridable parseString and initFromCurrent calls made here run the DateValue or
         * TimeValue versions when one of those is built.
         */
        protected DateTimeValue(String dbStrValue, int realType, int questionnaireMode)
        {
            super(Calendar.class, realType);
            // mode 0 loads the stored value, any other mode starts from the current time
            if (questionnaireMode == 0)
                initFromDbString(dbStrValue, null);
            else
                initFromCurrent();
        }

        @Override
        public String getStrValue()
        {
            return (mValue == null) ? EMPTY_STR_VALUE : getStringDateTimeFormat().format(mValue.getTime());
        }

        @Override
        public void setValueAsObject(Object object)
        {
            // Any Calendar subclass is accepted and copied through create_T_Object; a String is
            // parsed with this class's field selection.
            Class<?> dataType = object.getClass();
            if (dataType == String.class)
                setValue(parseString((String) object));
            else if (Calendar.class.isAssignableFrom(dataType))
                setValue((Calendar) object);
            else
                throw new IllegalArgumentException();
        }

        @Override
        public boolean equalTo(Value<?> value)
        {
            // Calendar.equals compares the instant and calendar settings such as time zone, not
            // just the printed fields.
            return !value.isNull() && mValue.equals(value.getValue());
        }

        @Override
        protected boolean like(Value<?> value)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        protected Calendar parseString(String strValue)
        {
            return parse(strValue, /*get date*/true, /*get time*/true);
        }

        @Override
        protected Calendar create_T_Object(Calendar newValue)
        {
            // A null source becomes now; every copy is rebuilt from six fields, so it carries 0
            // milliseconds.
            if (newValue == null)
                newValue = Calendar.getInstance();

            final int year = newValue.get(Calendar.YEAR);
            final int month = newValue.get(Calendar.MONTH);
            final int day = newValue.get(Calendar.DAY_OF_MONTH);
            final int hour = newValue.get(Calendar.HOUR_OF_DAY);
            final int minutes = newValue.get(Calendar.MINUTE);
            final int second = newValue.get(Calendar.SECOND);
            return new GregorianCalendar(year, month, day, hour, minutes, second);
        }

        @Override
        protected String getDbStrPrefix()
        {
            return new String(new char[]{VALUE_TYPE_S_DATETIME, VALUE_TYPE_S_SEPARATOR});
        }

        protected final Calendar parse(String strValue, boolean isDate, boolean isTime)
        {
            // A part that is not read keeps these defaults; a part that is read but has no digits
            // becomes 0, so an empty month slot ends up as -1 after the shift.
            int[] result = new int[]{TIME_VALUE_DAY_DEF, TIME_VALUE_MONTH_DEF, TIME_VALUE_YEAR_DEF, 0, 0, 0};
            int position = 0;
            if (isDate)
                position = parseDate(strValue, 0, result);
            // Time reading starts where date reading stopped, one past the separator after the
            // year, so with "dd.MM.yyyy HH:mm" it continues at the hour.
            if (isTime)
                position = parseTime(strValue, position, result);

            return new GregorianCalendar(result[POS_YEAR], result[POS_MONTH], result[POS_MDAY], result[POS_HOUR], result[POS_MIN], result[POS_SEC]);
        }

        protected void initFromCurrent()
        {
            mValue = new GregorianCalendar();
        }

        /**
         * Reads day, month and year as three digit runs, each ended by one separator of any kind,
         * and returns the position just past the character after the year.
         */
        private int parseDate(String strValue, int position, int[] results)
        {
            int[] mul = {0, strValue.length(), position, 0, position};
            parse(strValue, mul);
            results[POS_MDAY] = mul[MUL_RESULT];
            // Skips exactly one separator character; without this the next read would stop on it
            // and give 0.
            position = mul[MUL_POS_REACHED] + 1;
            mul[MUL_POS] = position;
            parse(strValue, mul);
            // Month text "03" becomes 2, the zero-based value Calendar uses.
            results[POS_MONTH] = mul[MUL_RESULT] - 1;
            position = mul[MUL_POS_REACHED] + 1;
            mul[MUL_POS] = position;
            parse(strValue, mul);
            results[POS_YEAR] = mul[MUL_RESULT];
            return mul[MUL_POS_REACHED] + 1;
        }

        /**
         * For "12:34": hour reads 12 and ends at index 2, minute starts at 3 and reads 34, and
         * second starts at 6, past the end, so it is 0.
         */
        private int parseTime(String strValue, int position, int[] results)
        {
            int[] mul = {0, strValue.length(), position, 0, position};
            parse(strValue, mul);
            results[POS_HOUR] = mul[MUL_RESULT];
            position = mul[MUL_POS_REACHED] + 1;
            mul[MUL_POS] = position;
            parse(strValue, mul);
            results[POS_MIN] = mul[MUL_RESULT];
            position = mul[MUL_POS_REACHED] + 1;
            mul[MUL_POS] = position;
            parse(strValue, mul);
            results[POS_SEC] = mul[MUL_RESULT];
            return mul[MUL_POS_REACHED] + 1;
        }

        /**
         * Recursion walks to the end of the digit run, then adds digits while unwinding, with
         * growing place values. For "34": the base case sets multiplier 1 and sum 0, the 4 adds 4
         * and makes the multiplier 10, and the 3 adds 30, giving 34. The recursion depth equals
         * the digit count.
         */
        private void parse(String strValue, int[] mul)
        {
            if (mul[MUL_STRLEN] > mul[MUL_POS])
            {
                char symbol = strValue.charAt(mul[MUL_POS]);
                if (isDigit(symbol))
                {
                    ++mul[MUL_POS];
                    parse(strValue, mul);
                    mul[MUL_RESULT] += mul[MUL_MUL] * digit(symbol);
                    mul[MUL_MUL] *= 10;
                    return;
                }
            }
            // Reached at the first non-digit or at the end of the string. Resetting multiplier and
            // sum here starts a new number in the reused array, and the run end is recorded for
            // the caller.
            mul[MUL_MUL] = 1;
            mul[MUL_POS_REACHED] = mul[MUL_POS];
            mul[MUL_RESULT] = 0;
        }

        private int digit(char digit)
        {
            // '7' minus '0' is 7.
            return (int) digit - (int) GROUND;
        }

        private boolean isDigit(char value)
        {
            return GROUND <= value && value <= SKY;
        }
    }
}
