/*
 * Holds the fields of one time-keeper record. The boxed Long fields may be null. toString prints
 * the fields after the default object string and leaves out mHash.
 */
package com.solroren.sw.SWE.time_keeper;

public class TimeKeeperRowItem
{
	public Long mBootTime;
	public Long mDeltaTime;
	public Long mSavedSystemTime;
	public int  mEvent;
	public Long mLastGpsTime;
	public Long mTimeZone;
	public String mHash;
	
	@Override
	public String toString() {
		return super.toString() + " [ " +
				"mBootTime=" + mBootTime + "; "+
				"mDeltaTime=" + mDeltaTime + "; "+
				"mSavedSystemTime= " + mSavedSystemTime + "; " +
				"mEvent=" + mEvent + "; " +
				"mLastGpsTime=" + mLastGpsTime + "; " +
				"mTimeZone=" +  mTimeZone  ;
	}
}
