/*
 * Holds one typed answer of type T: the current value and a pre-response (default) value. A class
 * token and an integer real-type code describe it. Subclasses supply parsing, copying, the DB
 * prefix and the comparisons. The base class handles nulls, string conversion, cloning and DB
 * strings with a fixed two-character prefix. Every public comparison throws
 * UnsupportedOperationException when the Java types differ, and returns false whenever this value
 * is null.
 */
package com.solroren.sw.general.questionnaire.components;

public abstract class Value<T> implements Cloneable
{
    protected static final String EMPTY_STR_VALUE = "";
    /**
     * Number of leading characters cutoffDbPrefix strips. getDbStrValue round-trips through
     * initFromDbString only when getDbStrPrefix returns exactly this many characters.
     */
    public static final int DB_STRING_SUFFIX_LENGTH = 2;

    protected Class<T> mType;
    protected int mRealType;
    public T mValue;
    public T mPreResponseValue;

    protected Value(Class<T> type, int real_type)
    {
        mType = type;
        mRealType = real_type;
    }

    /**
     * Copies the type, real type and current value through create_T_Object; unlike clone(), it
     * leaves the pre-response value null.
     */
    public Value(Value<T> orig_value)
    {
        mType = orig_value.mType;
        mRealType = orig_value.mRealType;
        mValue = create_T_Object(orig_value.mValue);
    }

    @Override
    public Object clone()
    {
        Value<T> result = null;
        try
        {
            // Object.clone gives a shallow copy, so both values are re-created through
            // create_T_Object to avoid sharing mutable T instances. The class implements
            // Cloneable, so the catch branch is not reached here.
            result = (Value<T>) super.clone();
            result.mType = mType;
            result.mRealType = mRealType;
            result.mValue = create_T_Object(mValue);
            if (mPreResponseValue != null) // -- if previous value is available
                result.mPreResponseValue = create_T_Object(mPreResponseValue);
        }
        catch (CloneNotSupportedException ignored)
        {
            ignored.printStackTrace();
        }
        return result;
    }

    public String getStrValue()
    {
        // A null value reads as the empty string, so null and "" cannot be told apart through this
        // method.
        return mValue == null ? EMPTY_STR_VALUE : String.valueOf(mValue);
    }

    // <DefaultValue>
    public String getDefStrValue()
    {
        return mPreResponseValue == null ? EMPTY_STR_VALUE : String.valueOf(mPreResponseValue);
    }

    public String getDbStrValue()
    {
        return getDbStrPrefix().concat(getStrValue());
    }

    /**
     * Returns question response type
     *
     * @return question response type, eg. Integer, String, etc
     */
    public final Class<?> getType()
    {
        return mType;
    }

    public T getValue()
    {
        return mValue;
    }

    // <DefaultValue>
    public T getDefValue()
    {
        return mPreResponseValue;
    }

    /**
     * Null clears the value; any other string goes to the subclass parser.
     */
    public void setStrValue(String strValue)
    {
        if (strValue == null)
        {
            setNullValue();
        }
        else
        {
            setValueFromString(strValue);
        }
    }

    // <DefaultValue>
    public void setPreResponseStrValue(String strValue)
    {
        if (strValue == null)
        {
            setPreResponseNullValue();
        }
        else
        {
            mPreResponseValue = parseString(strValue);
        }
    }

    /**
     * Strips the prefix from both strings; a string of two characters or fewer becomes a null
     * value.
     */
    public void initFromDbString(String mainVal, String defVal)
    {
        setStrValue(cutoffDbPrefix(mainVal));
        setPreResponseStrValue(cutoffDbPrefix(defVal));
    }

    public void setValue(T value)
    {
        mValue = create_T_Object(value);
    }

    /**
     * A null argument or a different real type gives null. The same Java type copies the value
     * directly. Otherwise the value is converted through its string form, for example when two
     * values share a real type but use different T classes.
     */
    public void setValue(Value<?> valueObject)
    {
        if (valueObject == null || valueObject.mRealType != mRealType)
            setNullValue();
        else if (valueObject.mType == mType)
        {
            @SuppressWarnings("unchecked")
            Value<T> castedValue = (Value<T>) valueObject;
            setValue(castedValue.mValue);
        }
        else
            setStrValue(valueObject.getStrValue()); // convert value
    }

    public abstract void setValueAsObject(Object value);

    public void setNullValue()
    {
        mValue = null;
    }

    public void setPreResponseNullValue()
    {
        mPreResponseValue = null;
    }

    public boolean isNull()
    {
        return mValue == null;
    }

    public boolean isPreValueIsNull()
    {
        return mPreResponseValue == null;
    }

    protected abstract String getDbStrPrefix();

    protected abstract T create_T_Object(T value);

    protected abstract T parseString(String notNullStringValue);

    protected void setValueFromString(String notNullStringValue)
    {
        mValue = parseString(notNullStringValue);
    }

    protected boolean isComparable(Value<?> value)
    {
        return mType == value.getType();
    }

    public final boolean isEqualTo(Value<?> value)
    {
        if (!isComparable(value))
            throw new UnsupportedOperationException();

        // A null current value yields false before the subclass comparison runs. The same guard
        // applies in every is* method, so isNotEqualTo is also false when this value is null.
        return (mValue != null) && equalTo(value);
    }

    public abstract boolean equalTo(Value<?> value);

    public final boolean isNotEqualTo(Value<?> value)
    {
        if (!isComparable(value))
            throw new UnsupportedOperationException();

        return (mValue != null) && notEqualTo(value);
    }

    protected boolean notEqualTo(Value<?> value)
    {
        return !equalTo(value);
    }

    public final boolean isGreaterThan(Value<?> value)
    {
        if (!isComparable(value))
            throw new UnsupportedOperationException();

        return (mValue != null) && greaterThan(value);
    }

    protected abstract boolean greaterThan(Value<?> value);

    public final boolean isGreaterEqualThan(Value<?> value)
    {
        if (!isComparable(value))
            throw new UnsupportedOperationException();

        return (mValue != null) && greaterEqualThan(value);
    }

    /**
     * Defaults to the negation of lessThan; lessEqualThan likewise negates greaterThan. Subclasses
     * override these when that inversion does not hold.
     */
    protected boolean greaterEqualThan(Value<?> value)
    {
        return !lessThan(value);
    }

    public final boolean isLessThan(Value<?> value)
    {
        if (!isComparable(value))
            throw new UnsupportedOperationException();

        return (mValue != null) && lessThan(value);
    }

    protected abstract boolean lessThan(Value<?> value);

    public final boolean isLessEqualThan(Value<?> value)
    {
        if (!isComparable(value))
            throw new UnsupportedOperationException();

        return (mValue != null) && lessEqualThan(value);
    }

    protected boolean lessEqualThan(Value<?> value)
    {
        return !greaterThan(value);
    }

    public final boolean isLike(Value<?> value)
    {
        if (!isComparable(value))
            throw new UnsupportedOperationException();

        return (mValue != null) && like(value);
    }

    protected abstract boolean like(Value<?> value);

    public static String cutoffDbPrefix(String strValue)
    {
        // Returns null for null or for strings of two characters or fewer. For example, "ab" gives
        // null and "ab12" gives "12".
        return strValue == null || strValue.length() <= DB_STRING_SUFFIX_LENGTH
                ? null : strValue.substring(DB_STRING_SUFFIX_LENGTH);
    }
}
