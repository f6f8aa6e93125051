/*
 * Holds whether a start (before-visit) and an end (after-visit) photo are still outstanding.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.enforcement;

public class RequiredPhotoInfo {
    public boolean mStartRequired;
    public boolean mEndRequired;

    public RequiredPhotoInfo(boolean isStartRequired, boolean isEndRequired) {
        mStartRequired = isStartRequired;
        mEndRequired = isEndRequired;
    }
}
