/*
 * Extends the outlet list row with supervisor check data: route, visit and check flags, whether a
 * session can be edited, the last session value, and two coordinate pairs, one for the outlet and
 * one for the session. The copy constructor lets a caller take an independent copy of the row's
 * own fields.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event;

import com.solroren.dbProviders.mainDb.outlets.OutletListItem;

public class OutletInfoModel extends OutletListItem
{
    public String mOrgStructureId;

    public boolean mIsInRoute;

    public boolean mWasVisited;

    public boolean mWasChecked;

    public boolean mHasVisitCoord;

    public boolean mHasOutltCoord;

    public boolean mCanEditSession;

    public String mLastSession;

    public boolean mHasSession;

    public double mOutletLatitude;

    public double mOutletLongitude;

    public double mSessionLongitude;

    public double mSessionLatitude;

    public OutletInfoModel()
    {
    }

    /**
     * Passes the source to the base copy constructor, then assigns each field declared here;
     * String values share the same references.
     */
    public OutletInfoModel(OutletInfoModel item)
    {
        super(item);
        mOrgStructureId = item.mOrgStructureId;
        mIsInRoute = item.mIsInRoute;
        mWasVisited = item.mWasVisited;
        mWasChecked = item.mWasChecked;
        mHasVisitCoord = item.mHasVisitCoord;
        mHasOutltCoord = item.mHasOutltCoord;
        mCanEditSession = item.mCanEditSession;
        mLastSession = item.mLastSession;
        mHasSession = item.mHasSession;
        mOutletLatitude = item.mOutletLatitude;
        mOutletLongitude = item.mOutletLongitude;
        mSessionLongitude = item.mSessionLongitude;
        mSessionLatitude = item.mSessionLatitude;
    }
}
