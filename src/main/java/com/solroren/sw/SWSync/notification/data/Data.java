package com.solroren.sw.SWSync.notification.data;

import com.solroren.sw.SWSync.notification.enums.SupportedTypes;

/**
 * Clasa destinata stocarii unei singure intrari de date, contine atat informatie despre tipul datelor cat si valoare respectiva.
 *
 */
public class Data {
	public SupportedTypes mType;
	public Object mValue;

	/**
	 * Constructorul clasei, destinat stocarii tipului datelor cat si filed-ul cu aceste date.  
	 * @param type - tipul datelor care sunt stocate in field-ul <b>value</b>
	 * @param value - valoarea stocata
	 */
	public Data(SupportedTypes type, Object value)
	{
		mType = type;
		mValue = value;
	}

}
