package com.solroren.sw.supervisor.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.UUID;

/**
 * An outlet pin for the cluster manager: its position, pin colour and whether the outlet was
 * visited today. Each marker gets its own id; two markers at the same position are equal, so a
 * marker can be found again by its position.
 */
public class ClusterMarker implements ClusterItem {

    private final String mId = UUID.randomUUID().toString();
    private final LatLng mPosition;
    private int mColor;
    private final boolean mIsVisited;

    public ClusterMarker(LatLng position, int color) {
        this(position, color, false);
    }

    public ClusterMarker(LatLng position, int color, boolean isVisited) {
        mPosition = position;
        mColor = color;
        mIsVisited = isVisited;
    }

    public String getId() {
        return mId;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public Float getZIndex() {
        return null;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public boolean isVisited() {
        return mIsVisited;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClusterMarker && mPosition != null && mPosition.equals(((ClusterMarker) o).mPosition);
    }

    @Override
    public int hashCode() {
        return mPosition != null ? mPosition.hashCode() : 0;
    }
}
