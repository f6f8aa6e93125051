package com.solroren.sw.supervisor.territory.mapfilter;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.Arrays;

/**
 * Rectangle filter spanned between the touch-down and the release point; its filter data is
 * [first corner latitude, longitude, opposite corner latitude, longitude].
 */
public class RectFilter extends MapFilter {

    private final GoogleMap mMap;
    private final MapFilterCallback mCallback;
    private final MarkerCheckerImpl mMarkerChecker = new MarkerCheckerImpl();
    private LatLng mStartPoint;
    private LatLng mEndPoint;
    private Polygon mPolygon;
    private CameraPosition mCameraPosition;

    public RectFilter(GoogleMap map, MapFilterCallback callback) {
        mMap = map;
        mCallback = callback;
    }

    public RectFilter(GoogleMap map, MapFilterCallback callback, double[] filterData, Parcelable filterExtraData) {
        this(map, callback);
        mStartPoint = new LatLng(filterData[0], filterData[1]);
        mEndPoint = new LatLng(filterData[2], filterData[3]);
        mCameraPosition = (CameraPosition) filterExtraData;
        if (mCameraPosition != null) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        } else {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder()
                    .include(mStartPoint).include(mEndPoint).build(), 60));
            mCameraPosition = map.getCameraPosition();
        }
        mMarkerChecker.setData(filterData);
    }

    @Override
    public void onTouch(int actionCode, float x, float y) {
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                mStartPoint = getLocationFromPoint(mMap.getProjection(), x, y);
                mEndPoint = mStartPoint;
                mCameraPosition = mMap.getCameraPosition();
                drawPolygon(0);
                break;
            case MotionEvent.ACTION_MOVE:
                mEndPoint = getLocationFromPoint(mMap.getProjection(), x, y);
                drawPolygon(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mStartPoint == null) return;
                drawPolygon(Color.argb(179, 208, 223, 248));
                mMarkerChecker.setData(getFilterData());
                if (mCallback != null) mCallback.onFilterDrawComplete();
                break;
        }
    }

    private void drawPolygon(int fillColor) {
        remove();
        mPolygon = mMap.addPolygon(new PolygonOptions()
                .addAll(Arrays.asList(mStartPoint, new LatLng(mStartPoint.latitude, mEndPoint.longitude),
                        mEndPoint, new LatLng(mEndPoint.latitude, mStartPoint.longitude)))
                .strokeWidth(3)
                .strokeColor(Color.rgb(133, 176, 246))
                .fillColor(fillColor));
    }

    @Override
    public void draw(boolean needAnimation) {
        drawPolygon(Color.argb(179, 208, 223, 248));
        if (mCallback != null && needAnimation) mCallback.onFilterDrawComplete();
    }

    @Override
    public void setSize(int meters) {
        // a rectangle is sized by drawing only
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public boolean contains(double latitude, double longitude) {
        return mMarkerChecker.contains(latitude, longitude);
    }

    @Override
    public boolean isEmpty() {
        return mStartPoint == null || mEndPoint == null
                || mStartPoint.latitude == mEndPoint.latitude || mStartPoint.longitude == mEndPoint.longitude;
    }

    @Override
    public double[] getFilterData() {
        return new double[]{mStartPoint.latitude, mStartPoint.longitude, mEndPoint.latitude, mEndPoint.longitude};
    }

    @Override
    public Parcelable getFilterExtraData() {
        return mCameraPosition;
    }

    @Override
    public void remove() {
        if (mPolygon != null) {
            mPolygon.remove();
            mPolygon = null;
        }
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    public static class MarkerCheckerImpl implements MarkerChecker {
        private double mMinLat, mMaxLat, mMinLng, mMaxLng;

        @Override
        public void setData(double[] data) {
            mMinLat = Math.min(data[0], data[2]);
            mMaxLat = Math.max(data[0], data[2]);
            mMinLng = Math.min(data[1], data[3]);
            mMaxLng = Math.max(data[1], data[3]);
        }

        @Override
        public boolean contains(double latitude, double longitude) {
            return latitude >= mMinLat && latitude <= mMaxLat && longitude >= mMinLng && longitude <= mMaxLng;
        }
    }
}
