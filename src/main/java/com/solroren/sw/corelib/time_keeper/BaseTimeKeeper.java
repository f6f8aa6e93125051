/*
 * Declares the contract a keeper follows: one handler per device broadcast event, plus an init and
 * destroy lifecycle.
 */
package com.solroren.sw.corelib.time_keeper;

public interface BaseTimeKeeper
{
	abstract void onActionBootCompleted();
	abstract void onActionShutdown();
	abstract void onActionBatteryLow();
	abstract void onActionBatterOkay();
	abstract void onActionTimeChanged();
	abstract void onActionTimeZoneChanged();
	
	abstract void init(Object[] args);
	
	abstract void destroy();
}
