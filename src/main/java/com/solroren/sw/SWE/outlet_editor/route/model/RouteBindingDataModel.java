/*
 * Holds one route's binding to an outlet: its id and name, a fixed ordered flag, an active flag
 * that toggle flips, and a visit time kept with its "HH:mm" text. The constructor and
 * setVisitingTime both rebuild that text from the Calendar, so the text stays current only when
 * the time changes through setVisitingTime. Changing the Calendar returned by getVisitingTime
 * leaves the text stale.
 */
package com.solroren.sw.SWE.outlet_editor.route.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RouteBindingDataModel {

    private final String mRouteName;
    private final long mRouteId;
    /**
     * Locale.US keeps the digits ASCII whatever the device locale is; e.g. 9:05 pm formats as
     * "21:05".
     */
    private final SimpleDateFormat mShortTimeFormatter = new SimpleDateFormat("HH:mm", Locale.US);
    private String mVisitingTimeStr;
    private Calendar mVisitingTime;
    private boolean mIsActive;
    private final boolean mIsOrdered;

    public RouteBindingDataModel(boolean isActive, String routeName, long routeId, boolean isOrder, Calendar visitTime) {
        mRouteId = routeId;
        mRouteName = routeName;
        mIsActive = isActive;
        mIsOrdered = isOrder;
        mVisitingTime = visitTime;
        mVisitingTimeStr = mShortTimeFormatter.format(visitTime.getTime());
    }

    public void toggle() {
        mIsActive = !mIsActive;
    }

    public void setVisitingTime(Calendar visitTime) {
        mVisitingTime = visitTime;
        mVisitingTimeStr = mShortTimeFormatter.format(visitTime.getTime());
    }

    public boolean isActive() {
        return mIsActive;
    }

    public boolean isOrdered() {
        return mIsOrdered;
    }

    public String getRouteName() {
        return mRouteName;
    }

    public long getRouteId() {
        return mRouteId;
    }

    public Calendar getVisitingTime() {
        return mVisitingTime;
    }

    public String getVisitingTimeStr() {
        return mVisitingTimeStr;
    }
}
