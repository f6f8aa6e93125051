/*
 * Holds the two photo flags of one FP, as computed by RequiredPhotoTree: whether a photo is still
 * needed before the visit and whether one is still needed after it.
 */
package com.solroren.sw.SWE.pure.merchandising.controller.enforcement;

public class RequiredPhotoInfo
{
    public boolean mStartRequired = false;
    public boolean mEndRequired = false;

    public RequiredPhotoInfo(boolean mStartRequired, boolean mEndRequired)
    {
        this.mStartRequired = mStartRequired;
        this.mEndRequired = mEndRequired;
    }
}
