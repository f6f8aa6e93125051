package com.solroren.sw.SWE.services.gps.p_location;

/**
 * Interface, implemented by location service and used by request queue handler
 * 
 *
 */
public interface IPLHandler 
{
	/**
	 * Called by the queue handler after it answers or expires every queued request.
	 */
	void stopLocationManager();
}
