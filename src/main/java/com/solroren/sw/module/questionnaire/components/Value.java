/*
 * Holds one typed questionnaire answer plus a separate pre-response value, and converts both to
 * and from database text that begins with a two-character type prefix. initFromDbString strips the
 * prefix and passes the rest to setStrValue, where null clears the value and other text goes to
 * the subclass parseString. getDbStrValue writes getDbStrPrefix followed by getStrValue. The copy
 * constructor, clone and setValue(T) pass stored values through the subclass create_T_Object.
 */
package com.solroren.sw.module.questionnaire.components;

public abstract class Value<T> implements Cloneable
{
    /**
     * Drops the prefix: "I_42" gives "42", while a bare "I_" or anything shorter gives null, which
     * leaves the value unset.
     */
    public static String cutoffDbPrefix(String dbStr)
    {
        return (null == dbStr || dbStr.length() <= DB_STRING_SUFFIX_LENGTH) ? null : dbStr.substring(DB_STRING_SUFFIX_LENGTH);
    }

    /**
     * Uses < instead of <=, so a bare "S_" gives an empty string rather than null.
     */
    public static String cutoffDbPrefixForString(String dbStr)
    {
        return (null == dbStr || dbStr.length() < DB_STRING_SUFFIX_LENGTH) ? null : dbStr.substring(DB_STRING_SUFFIX_LENGTH);
    }

    protected final static String EMPTY_STR_VALUE     = "";
    public final static int DB_STRING_SUFFIX_LENGTH = 2;

    protected Class<T> mType;
    protected int      mRealType;

    public T mValue;

    // Здесь храним результаты, полученные пользователем в режиме "До ответа"
    public T mPreResponseValue;

    protected Value(Class<T> c, int realType)
    {
        mType = c;
        mRealType = realType;
    }

    /**
     * Copies mValue only; mPreResponseValue starts out null.
     */
    public Value(Value<T> value)
    {
        mType = value.mType;
        mRealType = value.mRealType;
        mValue = create_T_Object(value.mValue);
    }

    @Override
    public Object clone()
    {
        Value value = null;
        try
        {
            // super.clone copies references, so mValue is rebuilt through create_T_Object to avoid
            // sharing a mutable Calendar; the null check keeps an unset pre-response value unset,
            // since the Calendar kinds turn null into the current time.
            value = (Value) super.clone();
            value.mType = mType;
            value.mRealType = mRealType;
            value.mValue = create_T_Object(mValue);
            if (mPreResponseValue != null)
                value.mPreResponseValue = create_T_Object(mPreResponseValue);
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    public String getStrValue()
    {
        return (mValue == null) ? EMPTY_STR_VALUE : String.valueOf(mValue);
    }

    public String getDbStrValue()
    {
        return getDbStrPrefix().concat(getStrValue());
    }

    protected abstract String getDbStrPrefix();

    public final Class<?> getType()
    {
        return mType;
    }

    public abstract void setValueAsObject(Object obj);

    public T getValue()
    {
        return mValue;
    }

    public T getPreResponseValue()
    {
        return mPreResponseValue;
    }

    public void setStrValue(String strValue)
    {
        if (strValue == null)
            setNullValue();
        else
            setValueFromString(strValue);
    }

    public void setPreResponseStrValue(String pretResponseStrValue)
    {
        if (pretResponseStrValue == null)
            setPreResponseNullValue();
        else
            mPreResponseValue = parseString(pretResponseStrValue);
    }

    public void initFromDbString(String dbStrValue, String dbPreResponseStrValue)
    {
        setStrValue(cutoffDbPrefix(dbStrValue));
        setPreResponseStrValue(cutoffDbPrefix(dbPreResponseStrValue));
    }

    public void setValue(T value)
    {
        mValue = create_T_Object(value);
    }

    public void setValue(Value<?> value)
    {
        // A different type code clears this value; a value of the same Java class is copied
        // directly; any other value is converted through its text.
        if (value == null || value.mRealType != mRealType)
        {
            setNullValue();
        }
        else if (value.mType == mType)
            setValue((T) value.mValue);
        else
            setStrValue(value.getStrValue());
    }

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

    protected void setValueFromString(String strValue)
    {
        mValue = parseString(strValue);
    }

    protected abstract T create_T_Object(T object);

    protected abstract T parseString(String strValue);

    public abstract boolean equalTo(Value<?> value);

    protected abstract boolean like(Value<?> value);
}
