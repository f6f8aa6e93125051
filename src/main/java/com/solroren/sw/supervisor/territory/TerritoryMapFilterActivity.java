/*
 * Shows outlets on a Google map as colored, clustered markers and lets the user pick outlets by
 * tapping markers or through a map filter held by the base class, then saves the picks to the
 * territory database and returns a result intent. onCreate reads the outlet map from the intent,
 * restores or seeds state, loads previously saved picks, records the starting state for back
 * navigation and installs the filter callback. onMapReady starts MapInitor, which wires the
 * cluster manager on the UI thread, builds markers in the background, then clusters them and runs
 * that callback. mSelectedOutlets, mMarkerOnMap, mClusterMarkers and mMarkerOutletMap are shared
 * by the task, the tap handler, the filter callback and clearMapFilter, and a marker's color
 * follows whether its outlet is selected: brown when picked, red otherwise.
 */
package com.solroren.sw.supervisor.territory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.ClusterManager;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.general.territory.db.DbTerritory;
import com.solroren.sw.supervisor.maps.ClusterMarker;
import com.solroren.sw.supervisor.maps.CustomMarkerIcon;
import com.solroren.sw.supervisor.territory.mapfilter.CircleFilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TerritoryMapFilterActivity extends MapFilterActivity implements OnMapReadyCallback,
                                                                             ClusterManager.OnClusterItemClickListener<ClusterMarker>
{
    /**
     * Started from onMapReady, because onPreExecute uses mMap; builds one ClusterMarker per outlet
     * that has coordinates and collects their points into the shared bounds builder.
     */
    private class MapInitor extends AsyncTask<Void, Void, LatLngBounds.Builder>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The cluster manager becomes the map's camera-idle, info-window and marker-click
            // listener, so it reclusters on camera moves and routes marker taps to
            // onClusterItemClick.
            mClusterManager = new ClusterManager<ClusterMarker>(getApplicationContext(), mMap);
            customMarkerIcon = new CustomMarkerIcon(getApplicationContext(), mMap, mClusterManager);
            mClusterManager.setRenderer(customMarkerIcon);
            mMap.setOnCameraIdleListener(mClusterManager);
            mMap.setOnInfoWindowClickListener(mClusterManager);
            mMap.setOnMarkerClickListener(mClusterManager);
            mClusterManager.setOnClusterItemClickListener(TerritoryMapFilterActivity.this);
            // The no-coordinates dialog shows only until OK is pressed once; the dismissed flag is
            // saved in instance state, so a recreated activity skips it.
            if (!TextUtils.isEmpty(mInitialOutletsIds) && !mIsOutletDialogDismissed)
            {
                final OutletWithoutCoordinatesAdapter adapter = new OutletWithoutCoordinatesAdapter(TerritoryMapFilterActivity.this,
                                                                            DbOutletCoordinates.getOutletWithoutCoordinates(mInitialOutletsIds));
                if (adapter.getCount() > 0)
                {
                    Set<Long> outletsIds = new HashSet<>();
                    int outletsCount = adapter.getCount();
                    for (int i = 0; i < outletsCount; i++)
                        outletsIds.add(adapter.getItem(i).getId());
                    // Outlets without coordinates are dropped from mOutletsMap's keys, which
                    // removes their entries from that map.
                    mOutletsMap.keySet().removeAll(outletsIds);
                    ListView listView = new ListView(TerritoryMapFilterActivity.this);
                    listView.setAdapter(adapter);
                    AlertDialog dialog = new AlertDialog.Builder(TerritoryMapFilterActivity.this,R.style._AlertDialogThemeRounded)
                            .setTitle(R.string.svm_event_outlet_on_map_absent_gps_message)
                            .setView(listView)
                            .setPositiveButton(R.string.label_ok, (dialog1, which) ->
                            {
                                dialog1.dismiss();
                                mIsOutletDialogDismissed = true;
                            })
                            .create();
                    // Touches outside do not close the dialog.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }

        @Override
        protected LatLngBounds.Builder doInBackground(Void... params)
        {
            // A field rather than a local, so putMarker and the location listener in onPostExecute
            // extend the same bounds.
            builder = new LatLngBounds.Builder();
            if (!mInitialOutletsIds.isEmpty())
            {
                // Result is keyed by outlet id; onPostExecute and the filter callback read it by
                // key and by index.
                mMarkerOnMap = DbOutletCoordinates.getCoordinatesByOlId(mInitialOutletsIds);
                for (int i = 0; i < mMarkerOnMap.size(); i++)
                {
                    long id = mMarkerOnMap.keyAt(i);
                    putMarker(mMarkerOnMap.get(id), id);
                }
            }
            mIsCanDraw = true;
            // Runs on the background thread; mClusterMarkers is a CopyOnWriteArrayList, so
            // UI-thread iteration over it does not fail while items are added or replaced.
            // Clustering itself waits for onPostExecute.
            mClusterManager.addItems(mClusterMarkers);
            return builder;
        }

        private void putMarker(LatLng point, long id)
        {
            // A null point adds no marker and no bounds entry.
            if (point != null)
            {
                builder.include(point);
                // Outlets already selected (restored or loaded from the database) start brown,
                // others red; onClusterItemClick and the filter callback use the same two colors.
                int color = mSelectedOutlets.contains(id)?getResources().getColor(R.color._color_audit_brown_marker):getResources().getColor(R.color._color_audit_red_marker);
                ClusterMarker clusterMarker = new ClusterMarker(point,color);
                // Marker id to outlet id, so a tapped marker can be resolved to its outlet.
                mMarkerOutletMap.put(clusterMarker.getId(),id);
                mClusterMarkers.add(clusterMarker);
            }
        }

        @Override
        protected void onPostExecute(LatLngBounds.Builder builder)
        {
            super.onPostExecute(builder);
            hideKeyboard();
            if (getApplicationContext() != null)
            {
                mClusterManager.cluster();
                // The camera is fitted once, on the first location fix while mIsInit is true. The
                // user's position is included before build(), so the bounds hold at least one
                // point even when no outlet has coordinates; 20 is the padding in pixels.
                mMap.setOnMyLocationChangeListener((Location location) ->
                {
                    if (mIsInit)
                    {
                        builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                        LatLngBounds bounds = builder.build();
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
                        mIsInit = false;
                    }
                });

                // With exactly one located outlet and no filter, the camera jumps straight to it
                // at zoom 20; a later first location fix can still refit the bounds.
                if (mMarkerOnMap.size() == 1 && mMapFilter == null)
                {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mMarkerOnMap.valueAt(0),20));
                }
            }
            // Runs even when the context check fails, so the filter selection is applied after
            // every completed load.
            mMarkerFilterCallback.onFilterDrawComplete();
        }
    }

    /**
     * Keys of the result intent read by the caller.
     */
    public static final String EXTRA_SELECTED_OUTLETS_COUNT = "SELECTED_OUTLETS_COUNT";
    public static final String EXTRA_FILTER_SELECTED = "SELECTED_OUTLETS";
    public static final String EXTRA_FILTER_TYPE = "FILTER_TYPE";
    public static final String EXTRA_FILTER_DATA = "FILTER_DATA";
    public static final String EXTRA_FILTER_PARCELABLE_DATA = "FILTER_EXTRA_DATA";

    public static final String PROVIDER_GPS_KEY = "gps";
    public static final String BUNDLE_OUTLETS_DIALOG_KEY = "BUNDLE_OUTLETS_DIALOG_KEY";
    public static final String BUNDLE_IS_INIT_KEY = "BUNDLE_IS_INIT_KEY";
    public static final String BUNDLE_INITIAL_OUTLETS_IDS = "BUNDLE_INITIAL_OUTLETS_IDS";
    private final String BUNDLE_IS_SELECTED_ON_START = "BUNDLE_IS_SELECTED_ON_START"; // For check selected outlets on start
    /**
     * True until the first location fix fits the camera; a restored activity defaults it to false.
     */
    private boolean mIsInit = true;
    public static final String OUTLET_LIST = "OUTLET_LIST"; // key of the outlets map passed in the intent
    private LatLngBounds.Builder builder;
    private String mInitialOutletsIds;
    private HashMap<Long,String> mOutletsMap;
    private MapInitor mMapInitor;
    private boolean mIsOutletDialogDismissed;
    /**
     * Outlet id to coordinates, holding only outlets the coordinate query returned.
     */
    private LongSparseArray<LatLng> mMarkerOnMap = new LongSparseArray<>();
    /**
     * Marker id to outlet id; clearMapFilter adds entries when it replaces markers.
     */
    private HashMap<String,Long> mMarkerOutletMap = new HashMap<>();
    private List<ClusterMarker> mClusterMarkers = new CopyOnWriteArrayList<>();
    private BitmapDescriptor mPinNormal, mPinSelected;
    private Set<Long> mSelectedOutlets;
    private Snackbar mSnackBar;
    private CustomMarkerIcon customMarkerIcon;
    private boolean mIsSelectedOnStart;
    private ClusterManager<ClusterMarker> mClusterManager;
    private Intent mIncomeData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Precondition: the intent must carry OUTLET_LIST as a HashMap<Long,String>; without it
        // this line throws.
        mOutletsMap = (HashMap<Long, String>) getIntent().getExtras().get(OUTLET_LIST);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(R.string.label_svm_territory_map_filter);

        if (savedInstanceState != null)
        {
            mIsOutletDialogDismissed = savedInstanceState.getBoolean(BUNDLE_OUTLETS_DIALOG_KEY, false);
            mIsInit = savedInstanceState.getBoolean(BUNDLE_IS_INIT_KEY, false);
            // The selection is stored only when non-empty, so null here means nothing was picked
            // and the fallback below creates an empty set.
            mSelectedOutlets = (Set<Long>) savedInstanceState.getSerializable(EXTRA_FILTER_SELECTED);
            mInitialOutletsIds = savedInstanceState.getString(BUNDLE_INITIAL_OUTLETS_IDS);
            mIsSelectedOnStart = savedInstanceState.getBoolean(BUNDLE_IS_SELECTED_ON_START);
        }
        else
        {
            // Fresh start: outlet ids joined with commas, e.g. keys 5 and 9 give "5,9" in HashMap
            // order.
            mInitialOutletsIds = TextUtils.join(",", mOutletsMap.keySet());
        }
        if (mSelectedOutlets == null)
        {
            mSelectedOutlets = new HashSet<>();
        }
        mPinNormal = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable._ic_pin_normal));
        mPinSelected = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable._ic_pin_selected));

        int intentType = getIntent().getExtras().getInt(EXTRA_FILTER_TYPE, -1);
        // With no filter type in the intent, stored picks are cleared first, so
        // fillSelectedOutlets loads nothing.
        if (-1 == intentType)
            DbTerritory.deleteMapFilteredOutlets();
        // Must run before saveIncomingData, which reads mIsSelectedOnStart and the selection size.
        fillSelectedOutlets();
        saveIncomingData();
        // Called when MapInitor finishes. Each located outlet inside the filter shape is recolored
        // brown and added to the selection; earlier picks outside the shape stay selected. The
        // marker lookup builds a ClusterMarker with color 0, so it needs ClusterMarker.equals to
        // match on position alone, otherwise indexOf gives -1 and get throws.
        mMarkerFilterCallback = () ->
        {
            onDrawCompleted();
            ImageView pin = null;
            if(mMapFilter != null)
            {
                for (int i = 0; i < mMarkerOnMap.size(); i++)
                {
                    if(mMapFilter.contains(mMarkerOnMap.valueAt(i).latitude, mMarkerOnMap.valueAt(i).longitude))
                    {
                        pin = new ImageView(getApplicationContext());
                        pin.setImageResource(R.drawable._ic_pin_normal_white);
                        pin.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color._color_audit_brown_marker));
                        ClusterMarker cluster = mClusterMarkers.get(mClusterMarkers.indexOf(new ClusterMarker(mMarkerOnMap.valueAt(i), 0)));
                        cluster.setColor(ContextCompat.getColor(getApplicationContext(), R.color._color_audit_brown_marker));
                        Marker marker = customMarkerIcon.getMarker(cluster);
                        if(marker != null)
                            marker.setIcon(getMarkerIconFromDrawable(pin.getDrawable()));
                        mSelectedOutlets.add(mMarkerOnMap.keyAt(i));
                    }
                }
                // The count includes picks made before the filter.
                showSelectedOutlets(mSelectedOutlets.size());
                if(mMapFilter.isResizable())
                {
                    if(mMapFilter instanceof CircleFilter)
                        setFilterSize(String.valueOf(mMapFilter.getSize()));
                    mSizeContainer.setVisibility(View.VISIBLE);
                }
                // Items are cleared and re-added so the renderer redraws the new colors.
                mClusterManager.clearItems();
                mClusterManager.addItems(mClusterMarkers);
                mClusterManager.cluster();
            }
        };
        Logger.log(Event.TerritoryMapFilters, Activity.Create);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Logger.log(Event.TerritoryMapFilters, Activity.Open);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (mMapInitor != null)
        {
            // Stops the background load; cancel(true) also interrupts the worker thread.
            mMapInitor.cancel(true);
            mMapInitor = null;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        super.onMapReady(googleMap);
        mMapInitor = new MapInitor();
        mMapInitor.execute();
        // Restored or loaded picks are shown in the snackbar before markers finish loading.
        if (mSelectedOutlets != null && !mSelectedOutlets.isEmpty())
        {
            showSelectedOutlets(mSelectedOutlets.size());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(BUNDLE_OUTLETS_DIALOG_KEY, mIsOutletDialogDismissed);
        outState.putBoolean(BUNDLE_IS_INIT_KEY, mIsInit);
        outState.putBoolean(BUNDLE_IS_SELECTED_ON_START, mIsSelectedOnStart);
        outState.putString(BUNDLE_INITIAL_OUTLETS_IDS, mInitialOutletsIds);
        // An empty set is not stored; onCreate falls back to a new set.
        if (!mSelectedOutlets.isEmpty())
            outState.putSerializable(EXTRA_FILTER_SELECTED, (Serializable)mSelectedOutlets);

        // The task is cancelled here as well as in onStop.
        if (mMapInitor != null)
        {
            mMapInitor.cancel(true);
            mMapInitor = null;
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void updateClearMenuItem()
    {
        if(mClearItem != null)
            mClearItem.setVisible(mMapFilter != null || !mSelectedOutlets.isEmpty());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Any menu item hides the size box and resets its text before dispatch.
        mSizeContainer.setVisibility(View.GONE);
        setFilterSize("");
        switch (item.getItemId())
        {
            case 3:
            {
                Logger.log(Event.TerritoryMapFilters, Activity.Set);
                // When nothing is picked, stored picks are deleted and the activity finishes
                // without setResult, so the caller gets the default canceled result.
                if(save())
                {
                    Intent data = new Intent();
                    data.putExtra(EXTRA_SELECTED_OUTLETS_COUNT,mSelectedOutlets.size());
                    if(mMapFilter != null)
                    {
                        data.putExtra(EXTRA_FILTER_TYPE, mMapFilter.getType());
                        data.putExtra(EXTRA_FILTER_DATA, mMapFilter.getFilterData());
                        data.putExtra(EXTRA_FILTER_PARCELABLE_DATA, mMapFilter.getFilterExtraData());
                    }
                    else
                        data.putExtra(EXTRA_FILTER_TYPE, 4);
                    setResult(RESULT_OK, data);
                }
                else
                {
                    DbTerritory.deleteMapFilteredOutlets();
                }
                finish();
                return true;
            }
            case android.R.id.home:
            {
                Logger.log(Event.TerritoryMapFilters, Activity.Back);
                hideKeyboard();
                // Returns the state captured in onCreate, so the caller ignores this session's
                // picks; nothing is saved here.
                setResult(RESULT_OK,mIncomeData);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    // Keeps the incoming filter state to return it when navigating back
    private void saveIncomingData()
    {
        mIncomeData = new Intent();
        // Counts picks only when stored picks were found at start; with none, 0 is returned even
        // if restored picks exist.
        mIncomeData.putExtra(EXTRA_SELECTED_OUTLETS_COUNT,mIsSelectedOnStart?mSelectedOutlets.size():0);
        if(mMapFilter != null)
        {
            mIncomeData.putExtra(EXTRA_FILTER_TYPE, mMapFilter.getType());
            mIncomeData.putExtra(EXTRA_FILTER_DATA, mMapFilter.getFilterData());
            mIncomeData.putExtra(EXTRA_FILTER_PARCELABLE_DATA, mMapFilter.getFilterExtraData());
        }
        else
        {
            // -1 with no picks, 4 with picks but no filter, matching the types used elsewhere in
            // this class.
            if(mSelectedOutlets.isEmpty())
                mIncomeData.putExtra(EXTRA_FILTER_TYPE, -1);
            else
                mIncomeData.putExtra(EXTRA_FILTER_TYPE, 4);
        }
    }

    @Override
    public void onBackPressed()
    {
        // System back only logs before default handling; unlike the home button it sets no result
        // here.
        Logger.log(Event.TerritoryMapFilters, Activity.Back);
        super.onBackPressed();
    }

    private void fillSelectedOutlets()
    {
        // Stored ids are added to any restored set, where duplicates collapse; any stored id marks
        // the selection as present at start.
        List<Long> outlets = DbTerritory.getMapFilteredOutletIds();
        if(outlets.size() > 0)
            mIsSelectedOnStart = true;
        mSelectedOutlets.addAll(outlets);
    }

    private boolean save()
    {
        // Writes every picked id; false for an empty or null set lets the caller delete stored
        // picks instead.
        if (mSelectedOutlets != null && !mSelectedOutlets.isEmpty())
        {
            DbTerritory.saveMapFilteredOutlets(mSelectedOutlets.toArray(new Long[mSelectedOutlets.size()]));
            return true;
        }
        return false;
    }

    @Override
    protected void clearMapFilter()
    {
        super.clearMapFilter();
        if(mSnackBar!=null)
        {
            mSnackBar.dismiss();
            mSnackBar = null;
        }
        // Each picked outlet with coordinates gets its brown marker replaced by a red one with a
        // new id, which is mapped back to the outlet; outlets without coordinates are skipped.
        // Removal again relies on position-only equality.
        for (Long outletId : mSelectedOutlets)
        {
            if (mMarkerOnMap.get(outletId) == null)
                continue;
            mClusterMarkers.remove(new ClusterMarker(mMarkerOnMap.get(outletId),0));
            ClusterMarker clMarker = new ClusterMarker(mMarkerOnMap.get(outletId), getResources().getColor(R.color._color_audit_red_marker));
            mClusterMarkers.add(clMarker);
            mMarkerOutletMap.put(clMarker.getId(),outletId);
        }
        mSelectedOutlets.clear();
        // Re-adding all items forces the cluster renderer to show the reset colors.
        mClusterManager.clearItems();
        mClusterManager.addItems(mClusterMarkers);
        mClusterManager.cluster();
    }

    private void showSelectedOutlets(int count)
    {
        // The count is formatted into the string resource, e.g. 3 picked outlets fill its
        // placeholder with 3.
        String snackBarText = String.format(getString(R.string.label_svm_territory_map_filter_outlet_selected), count);
        // One indefinite snackbar is created on first use and then only has its text updated, so
        // repeated calls do not stack bars.
        if(mSnackBar == null)
        {
            mSnackBar = Snackbar.make(mMapOverlay, snackBarText, Snackbar.LENGTH_INDEFINITE);
            TextView textView = mSnackBar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        }
        else
            mSnackBar.setText(snackBarText);
        mSnackBar.show();
    }

    @Override
    public boolean onClusterItemClick(ClusterMarker item)
    {
        // Any manual tap switches the base class's saved filter type to 4.
        mSavedFilterType = 4;
        Long outletId = mMarkerOutletMap.get(item.getId());
        // Toggles: a picked outlet is unpicked, any other is picked.
        if(mSelectedOutlets.contains(outletId))
            mSelectedOutlets.remove(outletId);
        else
            mSelectedOutlets.add(outletId);
        ImageView pin = new ImageView(getApplicationContext());
        pin.setImageResource(R.drawable._ic_pin_normal_white);
        pin.setColorFilter(mSelectedOutlets.contains(outletId)?ContextCompat.getColor(getApplicationContext(), R.color._color_audit_brown_marker):getResources().getColor(R.color._color_audit_red_marker));
        // The item's color is set as well as the live icon, so reclustering redraws the marker in
        // the same color.
        item.setColor(mSelectedOutlets.contains(outletId)?ContextCompat.getColor(getApplicationContext(), R.color._color_audit_brown_marker):getResources().getColor(R.color._color_audit_red_marker));
        Marker marker = customMarkerIcon.getMarker(item);
        marker.setIcon(getMarkerIconFromDrawable(pin.getDrawable()));
        mClusterManager.cluster();
        showSelectedOutlets(mSelectedOutlets.size());
        updateClearMenuItem();
        // Returning true consumes the tap, so the map's default marker behavior does not run.
        return true;
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap; setBounds must come
     * before draw, or nothing is painted. The drawable needs a positive intrinsic width and height
     * for createBitmap to succeed.
     */
    private BitmapDescriptor getMarkerIconFromDrawable(Drawable drawable) {
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
