/*
 * Collects a message's values in insertion order, wrapping each in a Data tagged with its
 * SupportedTypes kind so a reader can walk them by index from 0 to getCoutn() - 1 with getData. A
 * Calendar is stored as its epoch milliseconds under DATE.
 */
package com.solroren.sw.SWSync.notification.data;

import com.solroren.sw.SWSync.notification.enums.SupportedTypes;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationMessage {
	private ArrayList<Data> mColection = new ArrayList<>();  
	private String mMessage;
	
	public String getMessage()
	{
		return mMessage;
	}
	
	public NotificationMessage(String messageId)
	{
		mMessage = messageId;
	}
	
	public int getCoutn()
	{
		return mColection.size();
	}
	
	public void put(Integer value)
	{
		mColection.add(new Data(SupportedTypes.INT, value));
	}
	
	public void put(Long value)
	{
		mColection.add(new Data(SupportedTypes.LONG, value));
	}
	
	public void put(String value)
	{
		mColection.add(new Data(SupportedTypes.STRING, value));
	}
	
	public void put(Boolean value)
	{
		mColection.add(new Data(SupportedTypes.BOOL, value));
	}
	
	public void put(Calendar value)
	{
		// A null Calendar fails here with NullPointerException, whereas the other overloads store
		// null as given.
		mColection.add(new Data(SupportedTypes.DATE, value.getTimeInMillis()));
	}
	
	public void put(Double value)
	{
		mColection.add(new Data(SupportedTypes.DOUBLE, value));
	}

	public void put(byte[] value)
	{
		mColection.add(new Data(SupportedTypes.BYTE_ARRAY, value));
	}
	
	/**
	 * An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
	 */
	public Data getData(int index)
	{
		return mColection.get(index);
	}

}
