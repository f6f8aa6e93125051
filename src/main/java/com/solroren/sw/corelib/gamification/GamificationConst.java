/*
 * Integer flags for notification settings: 0 means off, 1 means on.
 */
package com.solroren.sw.corelib.gamification;

public class GamificationConst {
	//notification settings
	public static final int NOTIFY_OFF = 0;
	public static final int NOTIFY_ON = 1;
}
