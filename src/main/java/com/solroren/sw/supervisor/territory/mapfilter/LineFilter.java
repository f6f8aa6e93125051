/*
 * Lets the user drag a straight line on the map and widens it into a rectangular band, or rebuilds
 * that band from a saved 18-value array, then tests coordinates against it. A press records the
 * start in screen pixels and freezes the current projection. Moves redraw a preview polyline.
 * Release turns the line into a four-corner polygon offset by the pixel size on both sides. The
 * pixel size comes from the size in meters at the current camera; when it rounds to zero, corners
 * are built from latitude/longitude steps instead. Corners are copied into the nested checker,
 * which runs a ray-cast point-in-polygon test, and the callback is notified.
 */
package com.solroren.sw.supervisor.territory.mapfilter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Parcelable;
import android.view.MotionEvent;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineFilter extends MapFilter {

    /**
     * Foundation point X coordinate
     */
    private float x1 = 0;
    /**
     * Foundation point Y coordinate
     */
    private float y1 = 0;
    /**
     * Rectangle width (directed horizontally) point X coordinate
     */
    private float x2 = 0;
    /**
     * Rectangle width (directed horizontally) point Y coordinate
     */
    private float y2 = 0;
    /**
     * Rectangle width (directed vertically) point X coordinate
     */
    private float x3;
    /**
     * Rectangle width (directed vertically) point Y coordinate
     */
    private float y3;
    /**
     * Rectangle width (directed diagonally) X coordinate
     */
    private float x4;
    /**
     * Rectangle width (directed diagonally) Y coordinate
     */
    private float y4;


    /**
     * Four corners of the last polygon drawn, in outline order. `getFilterData` and `isEmpty` read
     * indices 0 to 3, so a completed `drawRect` is needed first.
     */
    private ArrayList<LatLng> mPolyLoc;
    /**
     * In pixel mode this distance is applied on each side of the line, so the band is twice this
     * wide.
     */
    private int mSizeMeters = 100;
    /**
     * Filter size. set value from top-left to bottom-right (not from center)
     */
    private float mSizePixels;

    private Polyline mPolyline;
    private Polygon mSquarePolygon;

    private GoogleMap mMap;
    private LatLng mStartPoint;
    /**
     * Projection captured at the press, or after the restoring camera move. All pixel-to-map
     * conversions for the gesture use it, so panning mid-gesture does not shift points already
     * placed.
     */
    private Projection mFilterProjection;
    private MapFilterCallback mCallback;

    private MarkerCheckerImpl mMarkerCheckerImpl;
    private CameraPosition mCameraPosition;

    /**
     * Half the map view's measured size. Saved pixel points are stored relative to this center.
     * Example: width 1080 gives 540, so a touch at x 300 is saved as 240 and restored as the new
     * center minus 240.
     */
    private int xCenter;
    private int yCenter;


    public LineFilter(SupportMapFragment mapFragment, GoogleMap googleMap, MapFilterCallback callback) {
        mPolyLoc = new ArrayList<>();
        mMarkerCheckerImpl = new MarkerCheckerImpl();
        mMap = googleMap;
        mCallback = callback;
        // Reads the measured size, which is 0 until the map view has been laid out.
        xCenter = mapFragment.getView().getMeasuredWidth() / 2;
        yCenter = mapFragment.getView().getMeasuredHeight() / 2;
    }

    /**
     * `filterData` follows `getFilterData`'s layout: corners at 0-7, saved pixel points at 8-11,
     * size at 12, and camera target latitude, longitude, zoom, tilt and bearing at 13-17.
     */
    public LineFilter(SupportMapFragment mapFragment, GoogleMap googleMap, MapFilterCallback callback, double[] filterData, Parcelable filterExtraData) {
        this(mapFragment, googleMap, callback);
        mCameraPosition = (CameraPosition)filterExtraData;
        x1 = (float)(xCenter - filterData[8]);
        y1 = (float)(yCenter - filterData[9]);
        x2 = (float)(xCenter - filterData[10]);
        y2 = (float)(yCenter - filterData[11]);
        mSizeMeters = (int)filterData[12];

        // The camera entries of the array are used only when no `CameraPosition` extra is given.
        if(mCameraPosition == null){
            mCameraPosition = new CameraPosition(new LatLng(filterData[13],filterData[14]),(float)filterData[15], (float)filterData[16], (float)filterData[17]);
        }
        // `moveCamera` is immediate, so the projection read next matches the restored view.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        mFilterProjection = googleMap.getProjection();
        mStartPoint = getLocationFromPoint(mMap.getProjection(), x1, y1);
        // Only the preview line is rebuilt here; the polygon appears when `draw` is called.
        setEndPoint(getLocationFromPoint(mFilterProjection, x2, y2));
        mSizePixels = (float) metersToEquatorPixels(mSizeMeters);
        mMarkerCheckerImpl.setData(filterData);
    }

    @Override
    public void onTouch(int actionCode, float x, float y) {

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                x1 = x;
                y1 = y;
                // Zero marks that no move has happened yet, which the release branch checks.
                x2 = 0;
                y2 = 0;
                mStartPoint = getLocationFromPoint(mMap.getProjection(), x, y);
                mFilterProjection = mMap.getProjection();
                mCameraPosition = mMap.getCameraPosition();
                break;
            case MotionEvent.ACTION_MOVE:
                x2 = x;
                y2 = y;
                setEndPoint(getLocationFromPoint(mFilterProjection, x2, y2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A press with no move leaves `x2` at 0 and draws nothing. A move ending exactly
                // at x 0 is treated the same way.
                if (x2 != 0){
                    onDraw();
                }
                break;
        }

    }

    public void setEndPoint(LatLng endPoint) {
        // Replaces the previous preview so only one line is shown.
        removePolyline();
        PolylineOptions options = new PolylineOptions();
        Resources resources = SalesWorksApplication.getContext().getResources();
        options.add(mStartPoint, endPoint);
        mPolyline = mMap.addPolyline(options.color(Color.BLUE));
        mPolyline.setWidth(resources.getDimensionPixelSize(R.dimen.map_line_filter_width));
    }
    @Override
    public void draw(boolean needAnimation) {
        drawRect();
        if (mCallback != null && needAnimation){
            mCallback.onFilterDrawComplete();
        }
    }

    private void onDraw(){
        // `setSize` recomputes `mSizePixels` for the current zoom before the rectangle is built.
        setSize(mSizeMeters);
        drawRect();
        mMarkerCheckerImpl.setData(getFilterData());
        if(mCallback != null){
            mCallback.onFilterDrawComplete();
        }
    }

    private void drawRect() {
        // `calculatePoints` may swap the two endpoint fields, so the saved start and end can come
        // back reversed.
        removePolygon();
        calculatePoints();
        mSquarePolygon = mMap.addPolygon(new PolygonOptions()
                .add(mStartPoint)
                .fillColor(Color.argb(179, 208, 223, 248))
                .strokeWidth(3f)
                .strokeColor(Color.rgb(133, 176, 246)));
        List<LatLng> latLngs;
        // Pixel mode offsets the corners perpendicular to the line. When the size is under one
        // pixel, the fallback offsets each endpoint north-east by the size in meters instead.
        if(mSizePixels != 0){
            latLngs = createRectangleByPx();
        }else{
            latLngs = createRectangleByLatLng(mSizeMeters);
        }
        mSquarePolygon.setPoints(latLngs);
        mPolyLoc = new ArrayList<>(latLngs);
    }

    @Override
    public void setSize(int meters) {
        mSizeMeters = meters;
        mSizePixels = (float) metersToEquatorPixels(meters);
        drawRect();
        mMarkerCheckerImpl.setData(getFilterData());
        mCallback.onFilterDrawComplete();
    }

    @Override
    public int getSize() {
        return mSizeMeters;
    }

    /**
     * Returns how many screen pixels span the given meters east-west at the camera target. It
     * measures half a degree of longitude in meters there and converts meters to degrees by that
     * ratio. It then projects both points and takes the horizontal pixel gap. Example at latitude
     * 0: half a degree is about 55,660 m, so 100 m becomes about 0.0009 degrees. The result is
     * truncated, so anything under one pixel returns 0.
     */
    public int metersToEquatorPixels(float meters) {
        LatLng startPosition = new LatLng(mMap.getCameraPosition().target.latitude,
                mMap.getCameraPosition().target.longitude);

        Location locA = new Location("");
        locA.setLatitude(startPosition.latitude);
        locA.setLongitude(startPosition.longitude);

        Location locB = new Location("");
        locB.setLatitude(startPosition.latitude);
        locB.setLongitude(startPosition.longitude + 0.5);

        double dist = locA.distanceTo(locB);
        double ratio = 0.5 / dist;
        double relativeLon = meters * ratio;

        Projection projection = mMap.getProjection();
        Point startPositionInPx = projection.toScreenLocation(startPosition);
        Point projectedPositionInPx = projection.toScreenLocation(new LatLng(
                startPosition.latitude, startPosition.longitude + relativeLon));
        float distInPx = projectedPositionInPx.x - startPositionInPx.x;
        return (int) Math.abs(distInPx);
    }

    /**
     * Calculating rectangle coordinates in pixels
     */
    private void calculatePoints() {
        float distX = x2 - x1;
        float distY = y2 - y1;
        // Screen y grows downward, so a positive angle means the end lies below the start.
        float moduleAngle = (float) Math.atan2(distY, distX);
        // Swapping makes the vector point up or stay level. The recursive call then takes the else
        // branch, because the reversed vector's angle is at most 0.
        if (moduleAngle > 0) {
            float tmpX, tmpY;
            tmpX = this.x1;
            tmpY = this.y1;
            this.x1 = this.x2;
            this.y1 = this.y2;
            this.x2 = tmpX;
            this.y2 = tmpY;
            calculatePoints();
        } else {
            // The offset (x3-x1, y3-y1) is perpendicular to the line with length mSizePixels. For
            // example, a line pointing right (angle 0) gives offsetAngle π/2 and an offset straight
            // down.
            double offsetAngle = Math.PI / 2 - Math.abs(moduleAngle);
            // `x3`,`y3` is the start shifted by the offset and `x4`,`y4` is the end shifted by it;
            // `createRectangleByPx` mirrors them for the other side. Example: a line straight up
            // has angle -π/2 and offset angle 0, so the shift is `mSizePixels` to the right.
            x3 = (float) (x1 + mSizePixels * Math.cos(offsetAngle));
            y3 = (float) (y1 + mSizePixels * Math.sin(offsetAngle));
            x4 = (float) (x2 + mSizePixels * Math.cos(offsetAngle));
            y4 = (float) (y2 + mSizePixels * Math.sin(offsetAngle));
        }
    }

    /**
     * Corners run start minus offset, end minus offset, end plus offset, start plus offset, so the
     * outline goes round the rectangle without crossing itself.
     */
    private List<LatLng> createRectangleByPx(){
        LatLng zeroPoint = getLocationFromPoint(mFilterProjection, (x1-(x3-x1)), (y1-(y3-y1)));
        LatLng linePointDrop = getLocationFromPoint(mFilterProjection, (x2-(x3-x1)), (y2-(y3-y1)));
        LatLng x3y3point = getLocationFromPoint(mFilterProjection, x4, y4);
        LatLng x4y4point = getLocationFromPoint(mFilterProjection, x3, y3);

        return Arrays.asList(zeroPoint, linePointDrop, x3y3point, x4y4point);
    }


    /**
     * The start point's north-east step is added and subtracted at the start, and subtracted at
     * the end. The end's own step is used only for its plus corner. The sides therefore follow a
     * north-east diagonal rather than the line's normal.
     */
    private List<LatLng> createRectangleByLatLng(int sizeMeters){
        LatLng linePoint = getLocationFromPoint(mFilterProjection, x1, y1);
        LatLng linePoint2 = getLocationFromPoint(mFilterProjection, x2, y2);

        LatLng x3y3point = countCorrectRectPosByDistance(linePoint, sizeMeters);
        LatLng x4y4point = countCorrectRectPosByDistance(linePoint2, sizeMeters);

        LatLng zeroPoint = new LatLng(linePoint.latitude - (x3y3point.latitude - linePoint.latitude),
                linePoint.longitude - (x3y3point.longitude - linePoint.longitude));

        LatLng linePointDrop = new LatLng(linePoint2.latitude - (x3y3point.latitude - linePoint.latitude),
                linePoint2.longitude - (x3y3point.longitude - linePoint.longitude));

        return Arrays.asList(zeroPoint, linePointDrop, x4y4point, x3y3point);

    }

    /**
     * Calculating rectangle coordinates in LatLng
     *
     * @param from
     * @param sizeMeters - distance between point <from> and destination point
     * @return - destination point
     */
    private LatLng countCorrectRectPosByDistance(LatLng from, int sizeMeters) {
        // Flat-earth step: the meters are applied both north and east, with R the WGS84 equatorial
        // radius in meters. Example: 100 m at latitude 0 gives about 0.000898 degrees each way; at
        // latitude 60 the longitude step doubles to about 0.0018.
        final double R = 6378137;
        final double lat = from.latitude;
        final double lng = from.longitude;
        double dn = sizeMeters;
        double de = sizeMeters;

        double dLat = dn / R;
        double dLon = de / (R * Math.cos(Math.PI * lat / 180));

        double latO = lat + dLat * 180 / Math.PI;
        double lonO = lng + dLon * 180 / Math.PI;

        return new LatLng(latO, lonO);
    }

    @Override
    public boolean contains(double latitude, double longitude) {
        // The null check covers `mPolyLoc`, but the answer comes from the checker's own copy of
        // the corners.
        return mPolyLoc != null && contains(new LatLng(latitude, longitude));
    }

    @Override
    public boolean isEmpty() {
        // `&&` binds tighter than `||`. The band is empty when there are no corners, when corner 0
        // matches corner 1 (a zero-length line), or when corner 0 matches corner 3 (zero width).
        // Each match allows a difference of up to 10e-8 degrees, which is 1e-7.
        return mPolyLoc == null
                || mPolyLoc.isEmpty()
                || Math.abs(mPolyLoc.get(0).latitude - mPolyLoc.get(1).latitude) < 10e-8
                && Math.abs(mPolyLoc.get(0).longitude - mPolyLoc.get(1).longitude) < 10e-8
                || Math.abs(mPolyLoc.get(0).latitude - mPolyLoc.get(3).latitude) < 10e-8
                && Math.abs(mPolyLoc.get(0).longitude - mPolyLoc.get(3).longitude) < 10e-8;

    }

    public boolean contains(LatLng point) {
       return mMarkerCheckerImpl.contains(point.latitude, point.longitude);
    }


    @Override
    public double[] getFilterData() {
        // Needs all four corners and a camera position. Pixel points are saved as center minus
        // point, the inverse of what the restoring constructor does.
        double lat1 = mPolyLoc.get(0).latitude;
        double lng1 = mPolyLoc.get(0).longitude;

        double lat2 = mPolyLoc.get(1).latitude;
        double lng2 = mPolyLoc.get(1).longitude;
        double lat3 = mPolyLoc.get(2).latitude;
        double lng3 = mPolyLoc.get(2).longitude;
        double lat4 = mPolyLoc.get(3).latitude;
        double lng4 = mPolyLoc.get(3).longitude;
        double x1 = xCenter-this.x1;
        double y1 = yCenter-this.y1;
        double x2 = xCenter-this.x2;
        double y2 = yCenter-this.y2;
        double[] data = new double[]{lat1,lng1,lat2,lng2,lat3,lng3,lat4,lng4, x1, y1, x2, y2, mSizeMeters, mCameraPosition.target.latitude, mCameraPosition.target.longitude,  mCameraPosition.zoom, mCameraPosition.tilt,  mCameraPosition.bearing};
        return data;

    }

    @Override
    public Parcelable getFilterExtraData() {
        return mCameraPosition;
    }

    @Override
    public void remove() {
        removePolyline();
        removePolygon();
    }

    private void removePolyline() {
        if (mPolyline != null) {
            mPolyline.remove();
        }
    }

    private void removePolygon() {
        if (mSquarePolygon != null) {
            mSquarePolygon.remove();
        }
    }

    public static class MarkerCheckerImpl implements MarkerChecker {
        private ArrayList<LatLng> polyLoc;

        public MarkerCheckerImpl() {
        }


        @Override
        public void setData(double[] data) {
            // Reads only indices 0 to 7, so it accepts both a full `getFilterData` array and the
            // restoring input.
            polyLoc = new ArrayList<>(4);
            polyLoc.add(new LatLng(data[0],data[1]));
            polyLoc.add(new LatLng(data[2],data[3]));
            polyLoc.add(new LatLng(data[4],data[5]));
            polyLoc.add(new LatLng(data[6],data[7]));
        }

        /**
         * <p>
         * Raycast point in polygon method for point contains in rectangle check
         *
         * @param latitude - latitude of the checked point
         * @param longitude - longitude of the checked point
         * @return true if the point is inside the polygon; false if the point
         * is not inside the polygon
         */
        @Override
        public  boolean contains(double latitude, double longitude) {
            LatLng p = new LatLng(latitude, longitude);
            // Starting from the last vertex closes the polygon with the edge back to the first.
            LatLng p1 = polyLoc.get(polyLoc.size() - 1);
            boolean inside = false;
            // Longitude is the horizontal axis here: `p2_x` and the variables ending in `_y` all
            // hold longitudes.
            double p2_x = p.longitude;
            for (LatLng p2 : polyLoc) {
                double p1_y = p1.longitude;
                double p2_y = p2.longitude;
                double delta = p2_y - p1_y;
                // An edge spanning more than 180 degrees of longitude is taken to cross the ±180
                // line. Both ends are moved by whole turns onto the side that matches the test
                // point's sign.
                if (Math.abs(delta) > 180.0) {
                    if (p2_x > 0) {
                        while (p1_y < 0)
                            p1_y += 360;
                        while (p2_y < 0)
                            p2_y += 360;
                    } else {
                        while (p1_y > 0)
                            p1_y -= 360;
                        while (p2_y > 0)
                            p2_y -= 360;
                    }
                    delta = p2_y - p1_y;
                }
                // Half-open test: an edge counts only if the test longitude lies between its ends,
                // with one end inclusive. An edge whose ends share a longitude never passes, so
                // `delta` is never zero below.
                if ((p1_y <= p2_x && p2_y > p2_x) || (p1_y >= p2_x && p2_y < p2_x)) {
                    double slope = (p2.latitude - p1.latitude) / delta;
                    // Toggles when the edge's latitude at the test longitude lies above the point.
                    // Example: for a square with corners at latitudes 0 and 1 and longitudes 0 and
                    // 1, and the point (0.5, 0.5), only the edge at latitude 1 lies above. That is
                    // one crossing, so the point is inside.
                    if (p1.latitude + (p2_x - p1_y) * slope > p.latitude) {
                        inside = !inside;
                    }
                }
                p1 = p2;
            }
            return inside;
        }
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public boolean isResizable() {
        return true;
    }
}
