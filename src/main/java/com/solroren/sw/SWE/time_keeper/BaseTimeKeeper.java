/*
 * Contract for keepers that react to device boot, shutdown, clock, time zone and battery
 * broadcasts, with setup and teardown.
 */
package com.solroren.sw.SWE.time_keeper;

 public interface BaseTimeKeeper
{
	void init(Object[] args);
	void onActionBootCompleted();
	void onActionShutdown();
	void onActionTimeChanged();
	void onActionTimeZoneChanged();
	void onActionBatteryLow();
	void onActionBatterOkay();

	void destroy();
}
