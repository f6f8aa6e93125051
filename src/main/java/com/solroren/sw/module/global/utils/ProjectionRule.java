/*
 * Caches a projection expression that a subclass computes. getProjection calls calculateProjection
 * only while the stale flag is set; the flag starts true and invalidate sets it again.
 */
package com.solroren.sw.module.global.utils;

public abstract class ProjectionRule
{
    private boolean isInvalidated = true;
    protected String mProjectionExpression = "";

    public String getProjection()
    {
        if (isInvalidated)
        {
            mProjectionExpression = calculateProjection();
            this.isInvalidated = false;
        }

        return mProjectionExpression;
    }

    public void invalidate()
    {
        this.isInvalidated = true;
    }

    protected abstract String calculateProjection();
}
