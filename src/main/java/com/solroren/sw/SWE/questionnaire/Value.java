/*
 * Typed, nullable value that can be written to and read back from a database string. That string
 * is a two-character type prefix followed by the value's text. Reading runs initFromDbString, then
 * cutoffDbPrefix, then setStrValue, and finally parseString in the subclass. Writing joins
 * getDbStrPrefix with getStrValue. Subclasses supply parsing, the prefix, copying and the raw
 * comparisons; the public comparison methods here add the type check and the null rule around
 * them. setValue copies its input through create_T_Object rather than keeping the caller's object.
 */
package com.solroren.sw.SWE.questionnaire;

public abstract class Value <T> implements Cloneable {
	/**
	 * Length of the type prefix, such as "S_", that cutoffDbPrefix strips before parsing.
	 */
	public static final int DB_STRING_SUFFIX_LENGTH = 2;
	protected static final String EMPTY_STR_VALUE = "";
	protected Class<T> mType;
	
	/**
	 * Public, so code that assigns it directly skips the copy that setValue makes.
	 */
	public T mValue;
	
	/**
	 * Returns null, not an empty string, when the input is null or no longer than the prefix. So
	 * "I_" reads back as a null value, while "I_42" gives "42".
	 */
	public static String cutoffDbPrefix(String aDbString) {
		return (aDbString != null && aDbString.length() > DB_STRING_SUFFIX_LENGTH ?
				aDbString.substring(DB_STRING_SUFFIX_LENGTH) : null);
	}
	
	/**
	 * Must return an independent copy of aValue. Each subclass decides what a null source becomes,
	 * and for some kinds that is a non-null default.
	 */
	protected abstract T create_T_Object(T aValue);
	
	@SuppressWarnings("unchecked")
	public Object clone() {
		try {
			Value<T> aCloningValue;
			aCloningValue = (Value<T>)super.clone();
			aCloningValue.mType = mType;
			// Swap the shallow-copied reference for a fresh object so the clone and the original
			// do not share a mutable value such as a Calendar.
			aCloningValue.mValue = create_T_Object(mValue);
			return aCloningValue;
		} catch (CloneNotSupportedException e) {
			// This should never happen
			e.printStackTrace();
			return null;
		}
	}

	
	protected Value(Class<T> clazz) {
		mType = clazz;
	}
	
	public Value(final Value<T> aCloningValue) {
		mType = aCloningValue.mType;
		mValue = create_T_Object(aCloningValue.mValue);
	}
	
	public String getStrValue(){
		return (mValue == null ? EMPTY_STR_VALUE : String.valueOf(mValue));
	}
	
	public abstract void setValueAsObject(Object aValue);
	
	protected abstract String getDbStrPrefix();
	
	public String getDbStrValue() {
		return getDbStrPrefix().concat(getStrValue());
	}
	
	public final Class<?> getType() {
		return mType;
	}
	
	public T getValue(){
		return mValue;
	}
	
	public void setStrValue(String aStrValue) {
		if (aStrValue == null) {
			setNullValue();
		} else {
			setValueFromString(aStrValue);
		}
	}
	
	public void initFromDbString(String aStrValue) {
		setStrValue(cutoffDbPrefix(aStrValue));
	}
	
	protected abstract void parseString(String aValueAsString);
	
	public void setValue (T aValue){
		mValue = create_T_Object(aValue);
	}
	
	public void setValue(Value<?> aValue) {
		// Types are compared by Class identity, so a null argument or one of another type clears
		// this value instead of throwing. The date, time and date-time kinds all use Calendar and
		// so accept each other. The copy then goes through this object's create_T_Object; for
		// example, a date-time assigned into a date value loses its time of day.
		if (aValue == null || aValue.getType() != mType) {
			setNullValue();
		} else {
			@SuppressWarnings("unchecked")
			Value<T> aCast = (Value<T>) aValue;
			setValue(aCast.mValue);
		}
	}
	
	public void setNullValue() {
		mValue = null;
	}
	
	public boolean isNull() {
		return mValue == null;
	}
	
	protected void setValueFromString(String aNotNullStrValue) {
		parseString(aNotNullStrValue);
	}
	
	// methods of comparing
	protected boolean isComparable(Value<?> aValue) {
		return (mType == aValue.getType());
	}
	
	/**
	 * A type mismatch throws UnsupportedOperationException, and a null argument fails inside
	 * getType. When this value is null the answer is false without calling the subclass. Every
	 * is... method below follows the same rule, so isNotEqualTo is also false for a null value.
	 */
	public final boolean isEqualTo(Value<?> aSecond) {
		if (!isComparable(aSecond)) {
			throw new UnsupportedOperationException();
		} else {
			return (mValue != null ? equalTo(aSecond) : false);
		}
	}
	
	protected abstract boolean equalTo(Value<?> aSecond);
	
	public final boolean isGreaterThan(Value<?> aSecond) {
		if (!isComparable(aSecond)) {
			throw new UnsupportedOperationException();
		} else {
			return (mValue != null ? greaterThan(aSecond) : false);
		}
	}
	
	protected abstract boolean greaterThan(Value<?> aSecond);
	
	public final boolean isLessThan(Value<?> aSecond) {
		if (!isComparable(aSecond)) {
			throw new UnsupportedOperationException();
		} else {
			return (mValue != null ? lessThan(aSecond) : false);
		}
	}
	
	protected abstract boolean lessThan(Value<?> aSecond);
	
	public final boolean isNotEqualTo(Value<?> aSecond) {
		if (!isComparable(aSecond)) {
			throw new UnsupportedOperationException();
		} else {
			return (mValue != null ? notEqualTo(aSecond) : false);
		}
	}
	
	/**
	 * The three derived comparisons here are negations of equalTo, lessThan and greaterThan. They
	 * therefore throw wherever those throw.
	 */
	protected boolean notEqualTo(Value<?> aSecond) {
		return !equalTo(aSecond);
	}

	public final boolean isGreaterEqualThan(Value<?> aSecond) {
		if (!isComparable(aSecond)) {
			throw new UnsupportedOperationException();
		} else {
			return (mValue != null ? greaterEqualThan(aSecond) : false);
		}
	}
	
	protected boolean greaterEqualThan(Value<?> aSecond) {
		return !lessThan(aSecond);
	}

	public final boolean isLessEqualThan(Value<?> aSecond) {
		if (!isComparable(aSecond)) {
			throw new UnsupportedOperationException();
		} else {
			return (mValue != null ? lessEqualThan(aSecond) : false);
		}
	}

	protected boolean lessEqualThan(Value<?> aSecond) {
		return !greaterThan(aSecond);
	}
}
