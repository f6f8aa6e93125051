package com.solroren.sw.supervisor.territory.mapfilter;

import android.graphics.Point;
import android.os.Parcelable;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

/**
 * A shape drawn on the map with a finger that selects the outlets inside it. Types: 1 circle,
 * 2 rectangle, 3 line with a width (4 is used by the screens for outlets picked one by one).
 */
public abstract class MapFilter {

    public abstract void onTouch(int actionCode, float x, float y);

    public abstract void draw(boolean needAnimation);

    public abstract void setSize(int meters);

    public abstract int getSize();

    public abstract boolean contains(double latitude, double longitude);

    public abstract boolean isEmpty();

    public abstract double[] getFilterData();

    public abstract Parcelable getFilterExtraData();

    public abstract void remove();

    public abstract int getType();

    public abstract boolean isResizable();

    protected LatLng getLocationFromPoint(Projection projection, float x, float y) {
        return projection.fromScreenLocation(new Point(Math.round(x), Math.round(y)));
    }

    protected double toRadiusMeters(LatLng center, LatLng radius) {
        return SphericalUtil.computeDistanceBetween(center, radius);
    }

    /** Maps the outlet-set-limit subject types of map filters (1001 circle, 1002 rectangle, 1003 line) to filter types and back. */
    public static class Utils {
        public static int getFilterType(String subjectType) {
            if (subjectType == null) return -1;
            switch (subjectType) {
                case "1001": return 1;
                case "1002": return 2;
                case "1003": return 3;
                default: return -1;
            }
        }

        public static String getSubjectType(int filterType) {
            return String.valueOf(1000 + filterType);
        }
    }
}
