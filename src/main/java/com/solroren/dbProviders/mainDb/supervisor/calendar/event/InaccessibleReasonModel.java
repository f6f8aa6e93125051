/*
 * Plain data holder pairing a numeric id with a reason text.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event;

public class InaccessibleReasonModel
{
    public int mId;

    public String mReason;
}
