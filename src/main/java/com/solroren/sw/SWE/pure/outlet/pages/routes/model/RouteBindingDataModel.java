/*
 * Holds one route's binding to an outlet. The id, name and ordered flag are fixed at construction,
 * toggle flips the active flag, and the visiting time is kept both as a Calendar and as its
 * "HH:mm" text.
 */
package com.solroren.sw.SWE.pure.outlet.pages.routes.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class RouteBindingDataModel {
    private final String mRouteName;
    private final long mRouteId;
    private final boolean mIsOrdered;
    private boolean mIsActive;
    private Calendar mVisitingTime;
    private String mVisitingTimeStr;

    /**
     * Uses a 24-hour clock, so 9:05 PM formats as "21:05". The English locale keeps the digits
     * ASCII.
     */
    private static final SimpleDateFormat sShortTimeFormatter = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    public RouteBindingDataModel(boolean isActive, String routeName, long routeId, boolean isOrdered, Calendar visitingTime) {
        mRouteId = routeId;
        mRouteName = routeName;
        mIsActive = isActive;
        mIsOrdered = isOrdered;
        mVisitingTime = visitingTime;
        // Formats the text once here so getVisitingTimeStr only returns it. visitingTime must not
        // be null.
        mVisitingTimeStr = sShortTimeFormatter.format(visitingTime.getTime());
    }

    public void toggle() {
        mIsActive = !mIsActive;
    }

    public void setVisitingTime(Calendar visitingTime) {
        mVisitingTime = visitingTime;
        // Recomputes the text with each new Calendar so the two stay in step. Changing the
        // Calendar returned by getVisitingTime directly does not update this string.
        mVisitingTimeStr = sShortTimeFormatter.format(visitingTime.getTime());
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
