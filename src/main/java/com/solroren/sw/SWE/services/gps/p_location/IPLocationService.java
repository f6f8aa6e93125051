/*
 * Operations callers use to queue location requests and control GPS shutdown.
 */
package com.solroren.sw.SWE.services.gps.p_location;

public interface IPLocationService 
{
	void addLocationRequest(PLRequestObject objects);
	void setStopLMOnJobDone(boolean enable, boolean force);
}
