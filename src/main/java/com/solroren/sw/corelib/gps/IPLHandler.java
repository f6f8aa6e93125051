/*
 * Interface with one no-argument method, stopLocationManager, through which callers ask an
 * implementer to stop its location manager.
 */
package com.solroren.sw.corelib.gps;

public interface IPLHandler {
	void stopLocationManager();
}
