/*
 * Maps each supported value kind to its VAREnum code and its byte size, looked up by code through
 * getFromInt or getFromShort. STRING and BYTE_ARRAY start at -1, meaning their size is variable
 * and set at run time. Enum constants are shared, so a size set through setTypeSize is seen by
 * every user of that constant.
 */
package com.solroren.sw.SWSync.notification.enums;

import com.solroren.sw.module.synchronization.SWSync.rest_sync.enums.VAREnum;
import com.solroren.sw.SWSync.notification.TypeConvector;

public enum SupportedTypes {
	BYTE(VAREnum.VT_UI1.getValue(), TypeConvector.BYTE_SIZE),
	SHORT(VAREnum.VT_UI2.getValue(), TypeConvector.WORD_SIZE),
	INT(VAREnum.VT_I4.getValue(), TypeConvector.DWORD_SIZE),
	LONG(VAREnum.VT_I8.getValue(), TypeConvector.QWORD_SIZE),
	STRING(VAREnum.VT_BSTR.getValue(), -1),
	BOOL(VAREnum.VT_BOOL.getValue(), TypeConvector.BOOLEAN_SIZE),
	DATE(VAREnum.VT_DATE.getValue(), TypeConvector.QWORD_SIZE),
	DOUBLE(VAREnum.VT_R8.getValue(), TypeConvector.DOUBLE_SIZE),
	/**
	 * The code combines the array flag with the unsigned-byte code by bitwise OR.
	 */
	BYTE_ARRAY(VAREnum.VT_ARRAY.getValue() | VAREnum.VT_UI1.getValue(), -1),
	NULL(VAREnum.VT_NULL.getValue(), 0);

	private static final int UNFIXED_SIZE = -1;

	private int value;
	private int size;

	SupportedTypes(int value, int size){
		this.value = value;
		this.size = size;
	}

	public int getValue(){
		return value;
	}

	public int getTypeSize()
	{
		// For example, STRING's starting -1 reports 1, and a stored -12 reports 12.
		return (size > 0) ? size : size * -1; 
	}
	
	public void setTypeSize(short size)
	{
		setTypeSize(TypeConvector.shortToInt(size));
	}
	
	public void setTypeSize(int size)
	{
		// Only variable-size constants change, and the size is stored negated so it stays marked
		// variable and can be set again. For example, 12 stores -12, then 5 stores -5. Passing 0
		// stores 0, after which later calls no longer change the size.
		if (this.size < 0)
			this.size = size * -1;
	}

	public static SupportedTypes getFromShort(short value){
		return getFromInt(TypeConvector.shortToInt(value));
	}

	/**
	 * Linear search that returns null when no code matches.
	 */
	public static SupportedTypes getFromInt(int value) {
		for (SupportedTypes next : SupportedTypes.values()){
			if (next.getValue() == value){
				return next;			
			}
		}	
		return null;
	}
}
