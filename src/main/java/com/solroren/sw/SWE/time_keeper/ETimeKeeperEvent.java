/*
 * Lists time-keeper events, each with a numeric id and a readable name, and maps stored ids back
 * to their constants.
 */
package com.solroren.sw.SWE.time_keeper;

import java.util.HashMap;
import java.util.Map;

public enum ETimeKeeperEvent
{
	eUnknown(0, "Unknown event"),
	eBootCompleted(1, "Boot completed"),
	eShutdown(2, "Shutdown"),
	eTimeChanged(3, "Time changed"),  		//< Android system event
	eTimeZoneChanged(4, "Time zone changed"), 	//< Android system event
	eBatteryLow(5, "Battery low"),
	eBatteryOkay(6, "Battery okay"),
	eSetCorrect(7, "Forced set correct time"),
	eError(8, "Error occured");

	private final String mName;
	private final int mId;
	private static final Map<Integer, ETimeKeeperEvent> intToTypeMap = new HashMap<Integer, ETimeKeeperEvent>();
	static
	{
		for (ETimeKeeperEvent type : ETimeKeeperEvent.values())
		{
			intToTypeMap.put(type.mId, type);
		}
	}
	
	/**
	 * Holds the number of constants, which is 9.
	 */
	private static int mCount;
	static {
		mCount = ETimeKeeperEvent.values().length;
	}

	private ETimeKeeperEvent(int id, String name)
	{
		this.mName = name;
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public int getId() {
		return mId;
	}

	public static ETimeKeeperEvent fromInt(int i)
	{
		ETimeKeeperEvent result = eUnknown;
		// The range check works because the ids run contiguously from 0 to 8. For example,
		// fromInt(5) gives eBatteryLow, while fromInt(9) or fromInt(-1) falls back to eUnknown.
		if (i >= 0 && i < mCount) {
			result = intToTypeMap.get(i);
		}
		return result;
	}
}
