/*
 * Caches a projection expression from the subclass: getProjection calls calculateProjection only
 * on first use or after invalidate, then returns the stored string.
 */
package com.solroren.sw.SWE.db.utils;

public abstract class ProjectionRule
{
	private boolean isInvalidated = true;
	protected String mProjectionExpression = "";
	
	public String getProjection()
	{
		if(isInvalidated)
		{
			mProjectionExpression = calculateProjection();
			isInvalidated = false;
		}		
		return mProjectionExpression;
	}
	
	public void invalidate()
	{
		isInvalidated = true;
	}
	
	protected abstract String calculateProjection(); 
}
