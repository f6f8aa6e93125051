/*
 * Lets the user drag out a circular area on the map, or rebuilds one from a saved [latitude,
 * longitude, radius] array, and tests whether coordinates fall inside it. A press places a
 * zero-radius circle. Each move resizes it to the drag distance. Release fills the circle, copies
 * its data into the nested checker and notifies the callback. `contains` reads only the checker's
 * copy, so it reflects the shape as of the last `setData` call and ignores changes made while
 * dragging. The camera captured at the press or restore is handed out as extra data so the view
 * can be put back.
 */
package com.solroren.sw.supervisor.territory.mapfilter;

import android.graphics.Color;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.solroren.sw.SWE.utils.Location;

public class CircleFilter extends MapFilter{


    private LatLng mStartPoint;
    private Circle mCircle;
    /**
     * Holds its own copy of center and radius. `contains` reads only this copy, so it must be
     * refreshed after every shape change.
     */
    private MarkerCheckerImpl mMarkerChecker = new MarkerCheckerImpl();

    /**
     * Camera at the last press or restore; returned by `getFilterExtraData`.
     */
    private CameraPosition mCameraPosition;
    protected  GoogleMap mMap;
    private MapFilterCallback mCallback;
    /**
     * Radius in meters, set by drag, `setSize` or restore, and capped at 99999 by
     * `validateRadius`.
     */
    private double mRadius;

    public CircleFilter(GoogleMap map, MapFilterCallback callback)
    {
        mMap = map;
        mCallback = callback;
    }

    /**
     * `filterData` holds latitude, longitude and radius at indices 0 to 2, in the order
     * `getFilterData` writes them. No circle is added here; `draw` adds it.
     */
    public CircleFilter(GoogleMap map, MapFilterCallback callback, double[] filterData, Parcelable filterExtraData)
    {
        mMap = map;
        mCallback = callback;
        mStartPoint= new LatLng(filterData[0],filterData[1]);
        mCameraPosition = (CameraPosition) filterExtraData;
        mRadius = filterData[2];
        if (filterExtraData != null){
            map.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        }
        else {
            // With no saved camera, fits the view to the points one radius north, east, south and
            // west of the center, with 60 pixels of padding. Example: a 1000 m radius gives a box
            // about 2 km on each side.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(SphericalUtil.computeOffset(mStartPoint, mRadius, 0));
            builder.include(SphericalUtil.computeOffset(mStartPoint, mRadius, 90));
            builder.include(SphericalUtil.computeOffset(mStartPoint, mRadius, 180));
            builder.include(SphericalUtil.computeOffset(mStartPoint, mRadius, 270));
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 60));
            mCameraPosition = mMap.getCameraPosition();
        }
        mMarkerChecker.setData(filterData);
    }

    @Override
    public void onTouch(int actionCode, float x, float y) {
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                // Each press discards any earlier circle and starts a new one.
                setStartPoint(getLocationFromPoint(mMap.getProjection(), x, y));
                mCameraPosition = mMap.getCameraPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                setEndPoint(getLocationFromPoint(mMap.getProjection(), x, y));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The fill stays transparent while dragging and is set only on release.
                mCircle.setFillColor(Color.argb(179, 208, 223, 248));
                mMarkerChecker.setData(getFilterData());
                if(mCallback != null){
                    mCallback.onFilterDrawComplete();
                }
                break;
        }
    }

    public void setStartPoint(LatLng startPoint) {
        remove();
        mCircle = mMap.addCircle(new CircleOptions()
                .center(startPoint)
                .radius(0)
                .strokeWidth(3)
                .strokeColor(Color.rgb(133, 176, 246))
                .fillColor(0));
        mStartPoint = startPoint;
    }

    public void setEndPoint(LatLng endPoint) {
        mRadius = toRadiusMeters(mStartPoint, endPoint);
        validateRadius();
        mCircle.setRadius(mRadius);
    }
    
    @Override
    public void draw(boolean needAnimation) {
        remove();
        mCircle = mMap.addCircle(new CircleOptions()
                .center(mStartPoint)
                .radius(mRadius)
                .strokeWidth(3)
                .strokeColor(Color.rgb(133, 176, 246))
                .fillColor(Color.argb(179, 208, 223, 248)));
        if ( mCallback != null && needAnimation ) {
            mCallback.onFilterDrawComplete();
        }
    }
    
    @Override
    public void setSize(int meters) {
        // Does nothing before a circle exists, for example after the restoring constructor and
        // before `draw`.
        if (mCircle != null) {
            mRadius = meters;
            validateRadius();
            mCircle.setRadius(mRadius);
            mMarkerChecker.setData(getFilterData());
            mCallback.onFilterDrawComplete();
        }
    }
    
    /**
     * Example: a drag of 150 km gives 150000, which is stored as 99999.
     */
    private void validateRadius(){
        if(mRadius > 99999 ){
            mRadius = 99999;
        }
    }

    @Override
    public int getSize() {
        if(null == mCircle){
            return 0;
        }
        // The cast truncates, so a radius below 1 m reads as 0 and `isEmpty` reports true.
        return (int) mCircle.getRadius();
    }

    @Override
    public boolean contains(double latitude, double longitude) {
        return mMarkerChecker.contains(latitude, longitude);
    }

    @Override
    public boolean isEmpty() {
        return getSize()==0;
    }

    @Override
    public double[] getFilterData() {
        // The center comes from the drawn circle, so a circle must exist here. The order matches
        // what the constructor and the checker read.
        return new double[]{mCircle.getCenter().latitude,mCircle.getCenter().longitude, mRadius};
    }

    @Override
    public Parcelable getFilterExtraData() {
            return mCameraPosition;
    }

    @Override
    public void remove() {
        if (mCircle != null){
            mCircle.remove();
            mCircle = null;
        }
    }

    public static class MarkerCheckerImpl implements MarkerChecker {

        private double mLatitude;
        private double mLongitude;
        private double mRadius;

        public MarkerCheckerImpl() {
        }

        @Override
        public void setData(double[] data) {
            mLatitude= data[0];
            mLongitude= data[1];
            mRadius = data[2];
        }

        @Override
        public boolean contains(double latitude, double longitude){

            // A point exactly on the edge counts as inside. Before `setData` the center is 0,0 and
            // the radius is 0.
            return Location.distanceBetween(latitude, longitude , mLatitude, mLongitude ) <= mRadius;
        }
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isResizable() {
        return true;
    }
}
