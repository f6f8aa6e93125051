/*
 * Shows outlets as clustered markers on a Google Map and, depending on a fragment argument, either
 * lets the user pick outlets for today's route or opens the details of a tapped outlet. The outlet
 * list and the set of selected outlet ids come from a ViewModel as LiveData; their observers
 * recolour rendered markers and rerun MapInitTask, which compares the list with mMarkerItems in
 * the background and adds or removes cluster items before placing the camera. A marker tap sets
 * mSelectedOutletId, and updateInfoAreaView turns that id into a bottom sheet state, its buttons
 * and the outlet's database fields. mMarkerItems is shared between the UI thread and the task's
 * background work and is guarded by mSyncronizedObject. The first init run starts only after
 * getMapAsync in onResume delivers the map, and it creates the cluster manager that the other
 * methods depend on.
 */
package com.solroren.sw.SWE.visit.mars_mode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;
import com.solroren.dbProviders.mainDb.pos.requests.IOutletMapInfo;
import com.solroren.dbProviders.mainDb.supervisor.maps.Outlet;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.routes.RouteContainerFragment;
import com.solroren.sw.SWE.routes.listener.OnChildFragmentInteractionListener;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.IFilterHolder;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

/**
 * Receives marker taps because MapInitTask.onPreExecute registers this fragment as the cluster
 * manager's item click listener.
 */
public class OutletMapSelectorFragment extends ToolbarFragment
    implements ClusterManager.OnClusterItemClickListener<OutletMapSelectorFragment.OutletClusterItem>{

    /**
     * Keys for the state that onSaveInstanceState writes and onCreate reads back; only the
     * selection mode key is read from the fragment arguments instead.
     */
    private static final String BUNDLE_OUTLET_SELECTION_MODE = "BUNDLE_OUTLET_SELECTION_MODE";
    private static final String BUNDLE_CURRENT_MAP_LATITUDE = "BUNDLE_CURRENT_LATITUDE";
    private static final String BUNDLE_CURRENT_MAP_LONGITUDE = "BUNDLE_CURRENT_LONGITUDE";
    private static final String BUNDLE_CURRENT_MAP_ZOOM = "BUNDLE_CURRENT_ZOOM";
    private static final String BUNDLE_SELECTED_OUTLET_KEY = "BUNDLE_SELECTED_OUTLET_KEY";
    private static final String BUNDLE_CURRENT_LOCATION = "BUNDLE_CURRENT_LOCATION";
    private static final String BUNDLE_INFO_AREA_STATE_KEY = "BUNDLE_INFO_AREA_STATE_KEY";

    //Possible states of outlet info area
    private static final int INFO_AREA_STATE_HIDDEN = 0x0; //Outlet info area is hidden
    private static final int INFO_AREA_BUTTON_ADD = 0x1; //States when info area shows "Add outlet to the route" button
    private static final int INFO_AREA_BUTTON_REMOVE = 0x2; //States when info area shows "Remove outlet from the route" button
    private static final int INFO_AREA_TEXT_OUTLET_ON_TODAYS_ROUTE = 0x3; //States when info area shows "Outlet is already on the route" label
    private static final int INFO_AREA_TEXT_OUTLET_ALREADY_VISITED = 0x4; //States when info area shows "Outlet was already visited" label
    private static final int INFO_AREA_BUTTON_SHOW_OUTLET = 0x5; //States when info area shows "Show outlet details" button
    /**
     * The mask keeps the low three bits, which hold one of the values 0 to 5 above; the expanded
     * modifier lies outside it, so both can share one int, e.g. 0x1 | 0x10 = 0x11, and 0x11 & 0x7
     * gives back 0x1.
     */
    private static final int INFO_AREA_STATE_MASK = 0x7; //Mask to extract state of info area
    /**
     * ORed into mInfoAreaState only by onSaveInstanceState, when the sheet is expanded and the
     * state is not hidden.
     */
    private static final int INFO_AREA_EXPANDED_MODIFIER = 0x10; //Modifier which modifies state of info area to the expanded state

    /**
     * Read once when the fragment is constructed; updateInfoAreaView uses it to decide which
     * outlet rows are shown or hidden.
     */
    private final boolean mMarsMode = Preferences.getObj().B_MARS_MODE.get();

    /**
     * Set in onAttach only when the parent fragment implements the listener; while it is null, the
     * show-outlet button and the list FAB do nothing.
     */
    private OnChildFragmentInteractionListener mParentListener;
    /**
     * Taken once in onCreate from the FS view model; every filter and search callback below
     * delegates to it.
     */
    private IFilterHolder mFilterHolder;

    //Data ViewModel's
    private OutletSelectorViewModel mSelectorViewModel;
    /**
     * Supplies the form id, the last filter SQL, the saved search and filter state and the
     * config-saved flag that the list FAB sets to 2.
     */
    private OutletSelectorFSViewModel mSelectorFSViewModel;

    //Google Map and Clusterization helpers
    private GoogleMap mMap;
    /**
     * Null until the first MapInitTask.onPreExecute creates it, so code that may run earlier, such
     * as the selection observer, checks it before use.
     */
    private ClusterManager<OutletClusterItem> mClusterManager;
    /**
     * Maps an outlet id to the cluster item of each outlet with coordinates that is on the map;
     * doInBackground writes it off the UI thread, so every access in this class takes the
     * mSyncronizedObject lock.
     */
    private final HashMap<Long, OutletClusterItem> mMarkerItems = new HashMap<>();
    private final Object mSyncronizedObject = new Object();
    /**
     * Caches one rasterised icon per drawable resource id, so each pin drawable is converted to a
     * bitmap only once.
     */
    private final HashMap<Integer, BitmapDescriptor> mMarkerBitmapDescriptors = new HashMap<>();

    private boolean mOutletSelectionMode;
    private double mCurrentLatitude, mCurrentLongitude;
    /**
     * -1 means no outlet is tapped; a marker tap sets it, and it returns to -1 on a second tap of
     * the same marker, on the add or remove buttons and when the sheet is hidden.
     */
    private long mSelectedOutletId = -1;
    /**
     * Together with latitude and longitude, zero means no saved camera position, and onPostExecute
     * then frames the camera from markers and GPS instead.
     */
    private float mCurrentZoom;
    /**
     * The latest init task; it stays null until the map callback starts the first one, which the
     * outlet list observer relies on.
     */
    private MapInitTask mMapInitTask;
    /**
     * Set when a LiveData change arrives while the fragment is not resumed; onResume then re-sets
     * the current value so the observer handles it.
     */
    private boolean mOutletListChanged = false, mSelectedOutletsChanged = false;
    /**
     * Holds one of the INFO_AREA_* states, plus the expanded modifier only while state is being
     * saved.
     */
    private int mInfoAreaState = INFO_AREA_STATE_HIDDEN;

    //Map overlays
    private CoordinatorLayout mExpandableContainer;
    private BottomSheetBehavior mBottomSheetBehavior;
    private View mStickyContainer, mInfoMsgContainer, mButtonAdd, mButtonRemove, mButtonShowOutlet, mExpandedArea;
    private TextView mInfoMsg;
    private FloatingActionButton mMyLocationFab, mShowListFab;
    /**
     * Last known device location, restored from saved state or taken from the map's my-location
     * layer; it drives the distance label and the my-location FAB.
     */
    private Location mCurrentGPSLocation;

    public OutletMapSelectorFragment() {

    }

    /**
     * The selection mode flag travels as a fragment argument and is read in onCreate, so it
     * survives recreation.
     */
    public static OutletMapSelectorFragment getInstance(boolean outletSelectionMode) {
        OutletMapSelectorFragment fragment = new OutletMapSelectorFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_OUTLET_SELECTION_MODE, outletSelectionMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Matches on Build.PRODUCT: true when it equals "sdk" or contains "_sdk" or "sdk_", e.g.
     * "sdk_phone" is true because it contains "sdk_"; a null product gives false. The result only
     * turns on the map's zoom controls.
     */
    public static boolean isAndroidEmulator() {
        String product = Build.PRODUCT;
        boolean isEmulator = false;
        if(product != null) {
            isEmulator = product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_");
        }
        return isEmulator;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlets_title;
    }

    @Override
    public void onSaveInstanceState(@Nullable Bundle outState) {
        super.onSaveInstanceState(outState);

        if(mMap != null){
            CameraPosition pos = mMap.getCameraPosition();
            outState.putDouble(BUNDLE_CURRENT_MAP_LONGITUDE, pos.target.longitude);
            outState.putDouble(BUNDLE_CURRENT_MAP_LATITUDE, pos.target.latitude);
            outState.putFloat(BUNDLE_CURRENT_MAP_ZOOM, pos.zoom);
            outState.putLong(BUNDLE_SELECTED_OUTLET_KEY, mSelectedOutletId);
            outState.putParcelable(BUNDLE_CURRENT_LOCATION, mCurrentGPSLocation);

            // The modifier is ORed into the field itself, e.g. an Add state of 0x1 becomes 0x11
            // when the sheet is expanded.
            if(mInfoAreaState != INFO_AREA_STATE_HIDDEN && mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED){
                mInfoAreaState |= INFO_AREA_EXPANDED_MODIFIER;
            }

            outState.putInt(BUNDLE_INFO_AREA_STATE_KEY, mInfoAreaState);

            // The pending or running init task is cancelled once the state is saved.
            if(mMapInitTask != null){
                mMapInitTask.cancel(true);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The parent fragment, not the activity, receives outlet selection callbacks.
        if (getParentFragment() instanceof OnChildFragmentInteractionListener) {
            mParentListener = (OnChildFragmentInteractionListener) getParentFragment();
        }
    }

    @Override
    protected String getFormUIID() {
        // Depends on mSelectorFSViewModel, which is assigned in onCreate.
        return mSelectorFSViewModel.getFormUUID();
    }

    @Override
    public String getFilterSqlExpression() {
        return mSelectorFSViewModel.getLastFilterSql();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In selection mode the toolbar shows a back arrow and no navigation drawer; otherwise it
        // shows the drawer.
        mShowNavigationBack = mOutletSelectionMode = getArguments().getBoolean(BUNDLE_OUTLET_SELECTION_MODE, false);
        mUseNavigationDrawer = !mOutletSelectionMode;
        mToolbarUseMode = 1;

        // A restored instance takes back camera, tapped outlet, info area state and GPS fix; a
        // fresh one starts with the info area hidden.
        if(savedInstanceState != null) {
            mCurrentLatitude = savedInstanceState.getDouble(BUNDLE_CURRENT_MAP_LATITUDE, 0);
            mCurrentLongitude = savedInstanceState.getDouble(BUNDLE_CURRENT_MAP_LONGITUDE, 0);
            mCurrentZoom = savedInstanceState.getFloat(BUNDLE_CURRENT_MAP_ZOOM, 0);
            mSelectedOutletId = savedInstanceState.getLong(BUNDLE_SELECTED_OUTLET_KEY, -1);
            mInfoAreaState = savedInstanceState.getInt(BUNDLE_INFO_AREA_STATE_KEY, -1);
            mCurrentGPSLocation = savedInstanceState.getParcelable(BUNDLE_CURRENT_LOCATION);
        } else {
            mInfoAreaState = INFO_AREA_STATE_HIDDEN;
        }

        // Both view models are scoped to this fragment; later callbacks read LiveData values from
        // them without null checks.
        mSelectorViewModel = OutletSelectorViewModel.getInstance(this);
        mSelectorFSViewModel = OutletSelectorFSViewModel.getInstance(this, null);
        mFilterHolder = mSelectorFSViewModel.getFilterHolder().getValue();

        Logger.log(Event.DirectoriesOutletMapSelector, Activity.Create);
    }

    @Override
    protected void onCreateView(@NonNull LayoutInflater inflater, @NonNull FrameLayout container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and then added by hand to the container that ToolbarFragment
        // supplies.
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.frg_map_outlet_selector, null);
        container.addView(view);
        bindUI(view);

        // Handles changes to the selected id set. Only while resumed does it sync the checked flag
        // of each cluster item and redraw the icons of markers whose flag changed; otherwise it
        // sets a flag for onResume to replay.
        getSelectedIdsData().observe(getViewLifecycleOwner(), selectedIds -> {
            if(isResumed()){
                HashSet<Long> markersToRefresh = new HashSet<>();
                OutletClusterItem[] markerItemsArr;
                synchronized (mSyncronizedObject){
                    // A snapshot is copied under the lock so that the loop does not iterate the
                    // map while doInBackground might change it.
                    markerItemsArr = mMarkerItems.values().toArray(new OutletClusterItem[0]);
                }
                for(OutletClusterItem clusterItem: markerItemsArr){
                    boolean curSelected = selectedIds.contains(clusterItem.getOutletId());
                    // Picks only items whose checked flag differs from membership in the new set,
                    // e.g. an unchecked item whose id is now in the set is refreshed, while an
                    // item that is already checked and in the set is left alone.
                    if((!clusterItem.isChecked() && curSelected) || (clusterItem.isChecked() && !curSelected)){
                        markersToRefresh.add(clusterItem.getOutletId());
                        clusterItem.setChecked(selectedIds.contains(clusterItem.getOutletId()));
                    }
                }

                // Only individually rendered markers are redrawn here; items hidden inside a
                // cluster get their new icon from onBeforeClusterItemRendered when they are next
                // rendered, using the flag set above.
                if(mClusterManager != null && !markersToRefresh.isEmpty()){
                    Marker[] markers = mClusterManager.getMarkerCollection().getMarkers().toArray(new Marker[0]);
                    for(Marker marker: markers){
                        OutletClusterItem clusterItem = (OutletClusterItem) marker.getTag();
                        if(clusterItem != null && markersToRefresh.contains(clusterItem.getOutletId())){
                            marker.setIcon(getBitmapFromVector(getIconResId(clusterItem.isOnRoute(), clusterItem.isVisited(), clusterItem.isChecked(), clusterItem.isSelected()), null));
                        }
                    }
                }
                // The tapped outlet may need to switch between the Add and Remove buttons after
                // the selection changes.
                updateInfoAreaView();
                mSelectedOutletsChanged = false;
            } else {
                mSelectedOutletsChanged = true;
            }
        });

        // Handles a new outlet list; while paused, it only records that a rerun is pending.
        getOutletListData().observe(getViewLifecycleOwner(), outlets -> {
            if(isResumed()){
                mOutletListChanged = false;
                // Re-runs the init task for the new list. A run still in progress does not stop it:
                // AsyncTask.execute queues the new run behind it. Before the map is ready,
                // mMapInitTask is null and the first run is started from getMapAsync in onResume.
                if(mMap != null && mMapInitTask != null){
                    mMapInitTask = new MapInitTask();
                    mMapInitTask.execute();
                }
            } else {
                mOutletListChanged = true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mMap != null){
            CameraPosition pos = mMap.getCameraPosition();
            mCurrentLatitude = pos.target.latitude;
            mCurrentLongitude = pos.target.longitude;
            mCurrentZoom = pos.zoom;
        }
        mSelectorFSViewModel.saveSearchFilterState(mSearchHelper, mFilterHelper);
    }


    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        // The search and filter helpers receive the view model's saved state before super.onResume
        // runs.
        mFilterHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
        mSearchHelper.loadState(mSelectorFSViewModel.getSearchFilterState());
        super.onResume();
        // First resume: the map is requested asynchronously, and its callback stores the map,
        // turns on the my-location layer while hiding the built-in button that the FAB replaces,
        // and starts the first init task.
        if(mMap == null){
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.ol_selector_map);

            mapFragment.getMapAsync(googleMap -> {
                mMap = googleMap;
                mMap.setMyLocationEnabled(true);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);

                if(isAndroidEmulator()){
                    mMap.getUiSettings().setZoomControlsEnabled(true);
                }

                mMapInitTask = new MapInitTask();
                mMapInitTask.execute();

            });

        } else {
            // Re-setting the same value makes LiveData deliver it again, now that isResumed is
            // true, to observers that deferred work while paused.
            if(mSelectedOutletsChanged){
                getSelectedIdsData().setValue(getSelectedIdsData().getValue());
            }
            if(mOutletListChanged){
                getOutletListData().setValue(getOutletListData().getValue());
            }
        }
        // Before the map and its items exist, mMarkerItems is empty, so this keeps the sheet
        // hidden.
        updateInfoAreaView();
    }

    private MutableLiveData<HashSet<Long>> getSelectedIdsData(){
        return mSelectorViewModel.getSelectedOutlets();
    }

    private MutableLiveData<List<IOutletMapInfo>> getOutletListData(){
        return mSelectorViewModel.getOutletList();
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The select-all, remove-all and done actions exist only in selection mode;
        // updateToolbarMenu then shows just one of the first two.
        if (mOutletSelectionMode) {
            MenuItem item;
            item = menu.add(Menu.NONE, R.id.territory_action_mode_select_all, 0, R.string.label_territory_action_mode_select_all);
            item.setIcon(R.drawable._ic_ab_select_all);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            item = menu.add(Menu.NONE, R.id.territory_action_mode_remove_all, 0, R.string.label_territory_action_mode_remove_all);
            item.setIcon(R.drawable._ic_ab_unselect);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

            item = menu.add(Menu.NONE, R.id.territory_action_mode_done, 0, R.string.label_territory_action_mode_done);
            item.setIcon(R.drawable._ic_ab_done);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        updateToolbarMenu();
    }

    /**
     * Shows select-all when the list is empty or when any outlet is not on the route, not visited
     * and not selected; otherwise it shows remove-all. For example, with outlet A on the route and
     * outlet B unselected, select-all is shown, and after B is selected, remove-all is shown.
     */
    private void updateToolbarMenu(){
        List<IOutletMapInfo> outlets = getOutletListData().getValue();
        HashSet<Long> selectedOutlets = getSelectedIdsData().getValue();
        boolean showSelectAllButton = outlets.isEmpty();
        if(!showSelectAllButton){
            for(IOutletMapInfo outletMapInfo: outlets){
                if(!outletMapInfo.isInTodaysRoute() && !outletMapInfo.wasVisitedToday() && !selectedOutlets.contains(outletMapInfo.getId())){
                    showSelectAllButton = true;
                    break;
                }
            }
        }

        // findItem returns null outside selection mode, where these items were never added.
        Menu menu = mFragmentToolbar.getMenu();
        MenuItem item = menu.findItem(R.id.territory_action_mode_remove_all);
        if(item != null){
            item.setVisible(!showSelectAllButton);
        }
        item = menu.findItem(R.id.territory_action_mode_select_all);
        if(item != null){
            item.setVisible(showSelectAllButton);
        }
    }

    @Override
    public boolean onMenuItemClick(@NonNull MenuItem item) {
        // Both select and remove change the LiveData's own set in place and then set it again, so
        // the selection observer and the view model see the change.
        HashSet<Long> selectedOutlets;
        switch (item.getItemId()) {
            case R.id.territory_action_mode_select_all:
                selectedOutlets = getSelectedIdsData().getValue();

                for(IOutletMapInfo outletMapInfo: getOutletListData().getValue()){
                    // Adds every outlet that is neither visited nor on today's route, including
                    // outlets without coordinates, which have no marker.
                    if(!outletMapInfo.wasVisitedToday() && !outletMapInfo.isInTodaysRoute()){
                        selectedOutlets.add(outletMapInfo.getId());
                    }
                }
                mSelectorViewModel.markSelectionAsModified();
                getSelectedIdsData().setValue(selectedOutlets);

                // Counts selected outlets that lack coordinates and warns with a snackbar, because
                // those outlets cannot appear on the map.
                int outletWithoutCoordinatesCount = DbTodayRoute.getOutletWithoutCoordinatesCount(selectedOutlets);
                if(outletWithoutCoordinatesCount > 0){
                    Snackbar snackbar = Snackbar.make(requireView(), getString(R.string.msg_warning_outlets_wo_coordinates_selected, outletWithoutCoordinatesCount), Snackbar.LENGTH_LONG);
                    snackbar.setTextColor(Color.WHITE).setBackgroundTint(getResources().getColor(R.color._color_snackbar_bg, null));
                    snackbar.show();
                }
                break;
            case R.id.territory_action_mode_remove_all:
                selectedOutlets = getSelectedIdsData().getValue();
                selectedOutlets.clear();
                mSelectorViewModel.markSelectionAsModified();
                getSelectedIdsData().setValue(selectedOutlets);
                break;
            case R.id.territory_action_mode_done:
                // Stores the selection through DbTodayRoute and closes the activity; it returns
                // without calling super.
                DbTodayRoute.saveSelectedOutlets(getSelectedIdsData().getValue());
                requireActivity().finish();
                return true;
            case R.id.menu_filter:
                // Only logs the event; the filter itself is opened by super.onMenuItemClick below.
                Logger.log(Event.MainboardOutletListFormFilters, Activity.Open);
                break;

        }
        return super.onMenuItemClick(item);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // The first call initialises the holder's filter list, and later calls hand it the
        // existing list.
        if(!hasFilters()) {
            mFilterHolder.initFilterList(filters, false);
        } else {
            mFilterHolder.setFilterList(filters);
        }
        return filters;
    }

    @Override
    protected void reinitFilters(SparseArray<Filter> filters) {
        super.reinitFilters(filters);
        mFilterHolder.reinitFilters(filters);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        mFilterHolder.onFilterSelected(filter);
    }

    @Override
    public void onFiltersReset() {
        // The holder resets its filters before the base class handles the reset.
        mFilterHolder.resetFilters();
        super.onFiltersReset();
    }

    /**
     * Passes the search string to the filter holder while resumed, otherwise restores
     * the search query from the filter holder.
     * @param newText new search string value
     */
    @Override
    public void onSearchChanged(String newText) {
        super.onSearchChanged(newText);
        // A config-saved value of 2 is set by the list FAB before it hides this fragment; in that
        // case, as when not resumed, the holder's search string is pushed back into the search
        // box.
        if(isResumed() && mSelectorFSViewModel.getConfigSaved().getValue() != 2){
            mFilterHolder.onSearchChanged(newText);
        } else {
            mSearchHelper.setSearchQuery(mFilterHolder.getSearchString());
        }
    }

    /**
     * Looks up the overlay views once and wires the sheet callback and the button listeners; every
     * listener reads mSelectedOutletId at click time.
     */
    private void bindUI(View rootView){
        mExpandableContainer = rootView.findViewById(R.id.ol_selector_variable_area);
        mBottomSheetBehavior = BottomSheetBehavior.from(rootView.findViewById(R.id.ol_selector_bottom_sheet));
        mStickyContainer = rootView.findViewById(R.id.ol_selector_sticky_area);
        mInfoMsgContainer = rootView.findViewById(R.id.ol_selector_msg_holder);
        mInfoMsg = rootView.findViewById(R.id.ol_selector_msg);
        mButtonAdd = rootView.findViewById(R.id.ol_selector_btn_add);
        mButtonRemove = rootView.findViewById(R.id.ol_selector_btn_remove);
        mButtonShowOutlet = rootView.findViewById(R.id.ol_selector_btn_open_outlet);
        mExpandedArea = rootView.findViewById(R.id.ol_selector_variable_area_exp);
        mShowListFab = rootView.findViewById(R.id.ol_selector_show_list);
        mMyLocationFab = rootView.findViewById(R.id.ol_selector_my_location);

        // The FABs start visible because the sheet starts hidden or collapsed.
        updateFabVisibility(View.VISIBLE);

        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                // Collapsed shows the FABs and expanded hides them; hidden clears the tap,
                // resetting the marker icon first because refreshSelectedMarker looks the marker
                // up by the id that is about to be cleared.
                switch (i){
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        updateFabVisibility(View.VISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        updateFabVisibility(View.GONE);
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                        //Reset selected marker
                        if(mSelectedOutletId != -1) {
                            refreshSelectedMarker();
                            //Remove selected outlet
                            mSelectedOutletId = -1;
                        }

                        //Re-notify observers of the selected outlets
                        getSelectedIdsData().setValue(getSelectedIdsData().getValue());

                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {
                // The slide offset runs from 0 when collapsed to 1 when expanded, so the FABs
                // disappear above 0.7, e.g. at 0.8 they are hidden and at 0.5 they are shown.
                updateFabVisibility(v > 0.7f ? View.GONE : View.VISIBLE);
            }
        });

        // Add: the tapped marker's icon is reset while its id is still known, the id joins the
        // selected set, and the tap is cleared; the observer then draws the marker as checked and
        // hides the sheet.
        mButtonAdd.setOnClickListener((v) -> {
            refreshSelectedMarker();
            HashSet<Long> selectedOutlets = getSelectedIdsData().getValue();
            selectedOutlets.add(mSelectedOutletId);
            mSelectedOutletId = -1;
            mSelectorViewModel.markSelectionAsModified();
            getSelectedIdsData().setValue(selectedOutlets);
        });

        // Remove mirrors Add: the id leaves the selected set, so the observer draws the marker as
        // unchecked.
        mButtonRemove.setOnClickListener((v) -> {
            refreshSelectedMarker();
            HashSet<Long> selectedOutlets = getSelectedIdsData().getValue();
            selectedOutlets.remove(mSelectedOutletId);
            mSelectedOutletId = -1;
            mSelectorViewModel.markSelectionAsModified();
            getSelectedIdsData().setValue(selectedOutlets);
        });

        // Hands the tapped outlet's id to the parent fragment, which decides what to show.
        mButtonShowOutlet.setOnClickListener((v) -> {
            if(mParentListener != null){
                mParentListener.onOutletSelected(mSelectedOutletId);
            }
        });

        mMyLocationFab.setOnClickListener((v) -> {
            // Without a known fix the button does nothing; with one, the camera pans over 500 ms
            // without changing zoom.
            if(mCurrentGPSLocation != null){
                mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(mCurrentGPSLocation.getLatitude(), mCurrentGPSLocation.getLongitude())), 500, null);
            }
        });

        mShowListFab.setOnClickListener((v) -> {
            // Search and filter state is saved, and the config flag set to 2, before the parent
            // hides this fragment; onSearchChanged checks that flag.
            if(mParentListener != null && mParentListener instanceof RouteContainerFragment){
                mSelectorFSViewModel.saveSearchFilterState(mSearchHelper, mFilterHelper);
                mSelectorFSViewModel.setConfigSaved(2);
                ((RouteContainerFragment)mParentListener).hideOutletMapFragment(this);
            }
        });
    }

    private void updateFabVisibility(int visibility){
        // In selection mode the list FAB keeps whatever visibility the layout gave it.
        if(!mOutletSelectionMode){
            //Show "Open a list" FAB only outside of the outlet selection mode
            mShowListFab.setVisibility(visibility);
        }
        mMyLocationFab.setVisibility(visibility);
    }

    /**
     * Clears the tapped flag and redraws the icon of the marker for mSelectedOutletId; nothing
     * changes when that outlet is not drawn as a single marker, e.g. while it sits inside a
     * cluster.
     */
    private void refreshSelectedMarker(){
        Marker marker = getMarkerByOutletId(mSelectedOutletId);
        if(marker != null){
            OutletClusterItem clusterItem = (OutletClusterItem) marker.getTag();
            if(clusterItem != null){
                clusterItem.setSelected(false);
                marker.setIcon(getBitmapFromVector(getIconResId(clusterItem.isOnRoute(), clusterItem.isVisited(), clusterItem.isChecked(), clusterItem.isSelected()), null));
            }
        }
    }

    /**
     * Scans only the markers the cluster manager currently draws as single items, matching the
     * cluster item that onClusterItemRendered stores as the marker tag; it returns null when the
     * outlet is clustered or absent.
     */
    private Marker getMarkerByOutletId(long outletId){
        Marker[] markers = mClusterManager.getMarkerCollection().getMarkers().toArray(new Marker[0]);
        for(Marker marker: markers){
            OutletClusterItem clusterItem = (OutletClusterItem) marker.getTag();
            if(clusterItem != null && clusterItem.getOutletId() == outletId){
                return marker;
            }
        }
        return null;
    }

    private String getOutletDistance(double distance){
        // Under 10 km the whole meters are shown, e.g. 9876.4 gives "9876" followed by the meters
        // symbol; from 10000 up, one decimal of kilometres is shown, e.g. 12345 gives "12.3".
        // Locale.US keeps the decimal point a dot.
        if(distance < 10000){
            return String.format(Locale.US, "%d %s", (long) distance, getContext().getString(R.string.symbol_meters));
        } else {
            return String.format(Locale.US, "%.1f %s", distance / 1000, getContext().getString(R.string.symbol_kilometers));
        }
    }

    @Override
    public boolean onClusterItemClick(OutletClusterItem item) {
        boolean consumed = true;
        OutletClusterItem lastSelectedItem;
        synchronized (mSyncronizedObject){
            lastSelectedItem = mMarkerItems.get(mSelectedOutletId);
        }

        if(lastSelectedItem != null){
            lastSelectedItem.setSelected(false);
            Marker marker = getMarkerByOutletId(mSelectedOutletId);
            if(marker != null){
                marker.setIcon(getBitmapFromVector(getIconResId(lastSelectedItem.isOnRoute(), lastSelectedItem.isVisited(), lastSelectedItem.isChecked(), lastSelectedItem.isSelected()), null));
            }
        }

        // E.g. tapping outlet 7 twice: the first tap sets mSelectedOutletId to 7, the second finds
        // 7 as the last item and sets -1, which hides the sheet.
        if(lastSelectedItem != null && lastSelectedItem.getOutletId() == item.getOutletId()){
            mSelectedOutletId = -1;
            updateInfoAreaView();
        } else {
            item.setSelected(true);
            mSelectedOutletId = item.mOutletId;
            Marker curMarker = getMarkerByOutletId(item.getOutletId());
            if(curMarker != null){
                curMarker.setIcon(getBitmapFromVector(getIconResId(item.isOnRoute(), item.isVisited(), item.isChecked(), item.isSelected()), null));
            }
            updateInfoAreaView();
            mMap.animateCamera(CameraUpdateFactory.newLatLng(item.getPosition()), 500, null);
        }
        return consumed;
    }

    /**
     * The first matching flag wins: visited, then on route, then checked, else Add; e.g. an outlet
     * that is visited and also checked shows the already-visited label.
     */
    private int getInfoAreaState(OutletClusterItem outletMapInfo){
        int state;
        if(outletMapInfo.isVisited()){
            state = INFO_AREA_TEXT_OUTLET_ALREADY_VISITED;
        } else if(outletMapInfo.isOnRoute()){
            state = INFO_AREA_TEXT_OUTLET_ON_TODAYS_ROUTE;
        } else if(outletMapInfo.isChecked()){
            state = INFO_AREA_BUTTON_REMOVE;
        } else {
            state = INFO_AREA_BUTTON_ADD;
        }
        return state;
    }

    /**
     * The cache key is the resource id alone, so the colour argument affects only the first
     * rasterisation of an id; every caller here passes null. A drawable that fails to load falls
     * back to the default marker, which is not cached and is retried next time.
     */
    private BitmapDescriptor getBitmapFromVector(@DrawableRes int vectorResId, @Nullable Integer color) {
        BitmapDescriptor bitmapDescriptor = mMarkerBitmapDescriptors.get(vectorResId);
        if(bitmapDescriptor == null){
            Drawable vectorDrawable = ResourcesCompat.getDrawable(getResources(), vectorResId, null);
            if (vectorDrawable == null) {
                bitmapDescriptor = BitmapDescriptorFactory.defaultMarker();
            } else {
                Bitmap bitmap = Bitmap.createBitmap(
                        vectorDrawable.getIntrinsicWidth(),
                        vectorDrawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The drawable is stretched to the full bitmap, whose size is the drawable's own
                // intrinsic size.
                vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

                if(color != null){
                    DrawableCompat.setTint(vectorDrawable, color);
                }

                vectorDrawable.draw(canvas);
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
                mMarkerBitmapDescriptors.put(vectorResId, bitmapDescriptor);
            }
        }
        return bitmapDescriptor;
    }

    /**
     * Recomputes the sheet from the tapped outlet: no item means hidden; in selection mode the
     * item's flags pick the state, otherwise the show-outlet button. It then sets the sheet state,
     * the FABs, the bottom margin and the buttons, and fills the outlet fields from the database.
     */
    private void updateInfoAreaView(){
        int expectedState;
        OutletClusterItem outletMapInfo;
        synchronized (mSyncronizedObject){
            outletMapInfo = mMarkerItems.get(mSelectedOutletId);
        }

        // The state is rebuilt from scratch on every call, so only a tapped outlet that is on the
        // map can keep the sheet open.
        mInfoAreaState = INFO_AREA_STATE_HIDDEN;

        if(outletMapInfo != null){
            mInfoAreaState = mOutletSelectionMode ? getInfoAreaState(outletMapInfo) : INFO_AREA_BUTTON_SHOW_OUTLET;
        }

        // The sticky area is visible for any non-hidden low state, i.e. values 1 to 5.
        boolean isStickyVisible = (mInfoAreaState & INFO_AREA_STATE_MASK) != 0;

        if(mInfoAreaState == INFO_AREA_STATE_HIDDEN){
            expectedState = BottomSheetBehavior.STATE_HIDDEN;
        } else if((mInfoAreaState & INFO_AREA_EXPANDED_MODIFIER) == INFO_AREA_EXPANDED_MODIFIER) {
            expectedState = BottomSheetBehavior.STATE_EXPANDED;
        } else {
            expectedState = BottomSheetBehavior.STATE_COLLAPSED;
        }

        if(mStickyContainer.getVisibility() != (isStickyVisible ? View.VISIBLE: View.GONE)) {
            mStickyContainer.setVisibility(isStickyVisible ? View.VISIBLE : View.GONE);
        }

        switch (expectedState){
            case BottomSheetBehavior.STATE_EXPANDED:
                updateFabVisibility(View.GONE);
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                updateFabVisibility(View.VISIBLE);

                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) mExpandableContainer.getLayoutParams();
                Resources r = requireContext().getResources();
                // With COMPLEX_UNIT_PX the value passes through unchanged, and getDimension has
                // already converted to pixels, e.g. 56dp at density 2 yields 112 px.
                int dpAsPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                        r.getDimension(R.dimen.ol_selector_sticky_area_height),
                        r.getDisplayMetrics());
                // While collapsed, the expandable container's bottom margin equals the sticky area
                // height; when hidden, the margin returns to zero.
                margins.setMargins(0, 0, 0, dpAsPixels);

                mExpandableContainer.invalidate();
                mExpandableContainer.requestLayout();
                break;
            case BottomSheetBehavior.STATE_HIDDEN:
                updateFabVisibility(View.VISIBLE);

                ViewGroup.MarginLayoutParams margins2 = (ViewGroup.MarginLayoutParams) mExpandableContainer.getLayoutParams();
                margins2.setMargins(0, 0, 0, 0);
                mExpandableContainer.invalidate();
                mExpandableContainer.requestLayout();
                break;
        }

        // The sheet state is set only when it differs, so repeated calls do not restart the
        // sheet's animation or re-fire its callback.
        if(mBottomSheetBehavior.getState() != expectedState){
            mBottomSheetBehavior.setState(expectedState);
        }

        // Only the low bits choose the widgets; hidden leaves them as they were, since the sheet
        // is hidden anyway.
        switch (mInfoAreaState & INFO_AREA_STATE_MASK){
            case INFO_AREA_STATE_HIDDEN:
                break;
            case INFO_AREA_BUTTON_ADD:
                mInfoMsgContainer.setVisibility(View.GONE);
                mButtonAdd.setVisibility(View.VISIBLE);
                mButtonRemove.setVisibility(View.GONE);
                mButtonShowOutlet.setVisibility(View.GONE);
                break;
            case INFO_AREA_BUTTON_REMOVE:
                mInfoMsgContainer.setVisibility(View.GONE);
                mButtonAdd.setVisibility(View.GONE);
                mButtonRemove.setVisibility(View.VISIBLE);
                mButtonShowOutlet.setVisibility(View.GONE);
                break;
            case INFO_AREA_TEXT_OUTLET_ON_TODAYS_ROUTE:
                mInfoMsgContainer.setVisibility(View.VISIBLE);
                mInfoMsg.setText(R.string.label_ol_selector_outlet_on_todays_route);

                mButtonAdd.setVisibility(View.GONE);
                mButtonRemove.setVisibility(View.GONE);
                mButtonShowOutlet.setVisibility(View.GONE);
                break;
            case INFO_AREA_TEXT_OUTLET_ALREADY_VISITED:
                mInfoMsgContainer.setVisibility(View.VISIBLE);
                mInfoMsg.setText(R.string.label_ol_selector_outlet_already_visited);

                mButtonAdd.setVisibility(View.GONE);
                mButtonRemove.setVisibility(View.GONE);
                mButtonShowOutlet.setVisibility(View.GONE);
                break;
            case INFO_AREA_BUTTON_SHOW_OUTLET:
                mInfoMsgContainer.setVisibility(View.GONE);
                mButtonAdd.setVisibility(View.GONE);
                mButtonRemove.setVisibility(View.GONE);
                mButtonShowOutlet.setVisibility(View.VISIBLE);
                break;
        }

        // The outlet row is read from DbMapOutlets on the calling thread each time the sheet is
        // shown or refreshed.
        if(mInfoAreaState != INFO_AREA_STATE_HIDDEN){
            //Load outlet info
            Outlet outlet = DbMapOutlets.getOutletById(mSelectedOutletId);
            View rootView = getView();

            ((TextView)rootView.findViewById(R.id.ol_selector_tv_ol_name)).setText(outlet.name);
            ((TextView)rootView.findViewById(R.id.ol_selector_tv_ol_address)).setText(outlet.address);
            ((TextView)rootView.findViewById(R.id.ol_selector_tv_outlet_code)).setText(String.valueOf(outlet.id));
            ((TextView)rootView.findViewById(R.id.ol_selector_tv_outlet_excode)).setText(outlet.exCode);
            ((TextView)rootView.findViewById(R.id.ol_selector_tv_outlet_subtype)).setText(String.valueOf(outlet.subtype));
            ((TextView)rootView.findViewById(R.id.ol_selector_tv_outlet_network)).setText(String.valueOf(outlet.networkId));
            ((TextView)rootView.findViewById(R.id.ol_selector_tv_outlet_category)).setText(outlet.category);
            ((TextView)rootView.findViewById(R.id.ol_selector_tv_outlet_castName)).setText(outlet.castName);
            ((TextView)rootView.findViewById(R.id.ol_selector_tv_outlet_formatName)).setText(outlet.formatName);

            // Mars mode hides the owner and route rows and shows territory, which is rendered as
            // HTML; the other mode does the opposite, hiding the area row.
            if(mMarsMode){
                rootView.findViewById(R.id.ol_selector_tv_col_9_name).setVisibility(View.GONE);
                rootView.findViewById(R.id.ol_selector_divider_9).setVisibility(View.GONE);
                rootView.findViewById(R.id.ol_selector_tv_outlet_manager_owner).setVisibility(View.GONE);
                rootView.findViewById(R.id.ol_selector_tv_col_10_name).setVisibility(View.GONE);
                rootView.findViewById(R.id.ol_selector_divider_10).setVisibility(View.GONE);
                rootView.findViewById(R.id.ol_selector_tv_routeName).setVisibility(View.GONE);
                ((TextView)rootView.findViewById(R.id.ol_selector_tv_outlet_area)).setText(Html.fromHtml(outlet.territory));
            } else {
                ((TextView)rootView.findViewById(R.id.ol_selector_tv_outlet_manager_owner)).setText(outlet.owner);
                ((TextView)rootView.findViewById(R.id.ol_selector_tv_routeName)).setText(outlet.routeName);
                rootView.findViewById(R.id.ol_selector_tv_col_6_name).setVisibility(View.GONE);
                rootView.findViewById(R.id.ol_selector_divider_6).setVisibility(View.GONE);
                rootView.findViewById(R.id.ol_selector_tv_outlet_area).setVisibility(View.GONE);
            }

            ((TextView)rootView.findViewById(R.id.ol_selector_tv_outlet_canSale)).setText(outlet.canSale == 1 ? R.string.svm_response_yes : R.string.svm_response_no);
            ((TextView)rootView.findViewById(R.id.ol_selector_tv_outlet_last_visit)).setText(outlet.lastVisit);

            // Distance to the outlet is shown only with a known fix; otherwise the arrow and label
            // become INVISIBLE, which keeps their space in the layout.
            if(mCurrentGPSLocation != null){
                String outletDistance = getOutletDistance(
                        Round.roundPositive(
                                com.solroren.sw.SWE.utils.Location.distanceBetween(
                                        outlet.latitude,
                                        outlet.longitude,
                                        mCurrentGPSLocation.getLatitude(),
                                        mCurrentGPSLocation.getLongitude())
                                , 0)
                );
                rootView.findViewById(R.id.ol_selector_iv_gps_arrow).setVisibility(View.VISIBLE);
                TextView tvDistance = (TextView) rootView.findViewById(R.id.ol_selector_tv_distance);
                tvDistance.setText(outletDistance);
                tvDistance.setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.ol_selector_iv_gps_arrow).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.ol_selector_tv_distance).setVisibility(View.INVISIBLE);
            }

            // Without a last-sold value the indicator is INVISIBLE rather than left showing a
            // previous outlet's drawable.
            if(outlet.lastSold != null){
                ImageView iv = rootView.findViewById(R.id.ol_selector_iv_ol_last_sold);
                iv.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(outlet.lastSold, R.dimen._last_sold_image_size));
                iv.setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.ol_selector_iv_ol_last_sold).setVisibility(View.INVISIBLE);
            }

            // The peek height is read from the expanded area's measured height 400 ms after this
            // call rather than now, since the texts just set have not been measured yet at this
            // point.
            mExpandedArea.postDelayed(() -> {
                mBottomSheetBehavior.setPeekHeight(mExpandedArea.getMeasuredHeight());
            }, 400);
        }
    }

    /**
     * The flags are checked in order visited, on route, checked, and each case has a clicked
     * variant for the tapped marker. A visited outlet that is not on the route uses the
     * added-on-route visited pin, e.g. visited with selected gives
     * ic_map_pin_added_on_route_visited_clicked; with no flags set, the off-route pin is used.
     */
    private int getIconResId(boolean onRoute, boolean visited, boolean checked, boolean selected){
        int iconResId = R.drawable.ic_map_pin_off_route;

        if(selected){
            iconResId = R.drawable.ic_map_pin_off_route_clicked;
        }

        if(visited){
            if(selected){
                iconResId = (onRoute ? R.drawable.ic_map_pin_on_route_visited_clicked : R.drawable.ic_map_pin_added_on_route_visited_clicked);
            } else {
                iconResId = (onRoute ? R.drawable.ic_map_pin_on_route_visited : R.drawable.ic_map_pin_added_on_route_visited);
            }
        } else if(onRoute){
            if(selected){
                iconResId = R.drawable.ic_map_pin_on_route_clicked;
            } else {
                iconResId = R.drawable.ic_map_pin_on_route;
            }
        } else if(checked){
            if(selected){
                iconResId = R.drawable.ic_map_pin_added_on_route_clicked;
            } else {
                iconResId = R.drawable.ic_map_pin_added_on_route;
            }
        }
        return iconResId;
    }

    @Override
    protected int getAllowedBtns() {
        return 5;
    }

    /**
     * Asynchronous task to fill cluster manager with outlet items. All new outlets from the outlet list
     * will be added as Marker clusters to the map, all outlets which are no longer in the list will be removed
     * from the map
     */
    private class MapInitTask extends AsyncTask<Void, Void, LatLngBounds.Builder> {
        /**
         * Per run; set when doInBackground adds or removes any item, so onPostExecute reclusters
         * only when the item set really changed.
         */
        private boolean mMarkerItemsWasChanged = false;

        @Override
        protected LatLngBounds.Builder doInBackground(Void... voids) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            List<IOutletMapInfo> outletMapInfoList = getOutletListData().getValue();
            HashSet<Long> selectedOutlets = getSelectedIdsData().getValue();
            // Holds every id in the new list, including outlets without coordinates, which never
            // get an item; the removal pass below tests against it.
            HashSet<Long> outletIdSet = new HashSet<>(outletMapInfoList.size());

            long outletId;
            for (IOutletMapInfo outletMapInfo: outletMapInfoList) {
                outletId = outletMapInfo.getId();
                outletIdSet.add(outletId);
                boolean markerItemAlreadyExists;
                synchronized (mSyncronizedObject){
                    markerItemAlreadyExists = mMarkerItems.containsKey(outletId);
                }

                // E.g. a new outlet with coordinates becomes an item that is checked if its id is
                // in the selected set and tapped if it equals mSelectedOutletId, which lets a
                // restored selection reappear.
                if(!markerItemAlreadyExists) {
                    if(outletMapInfo.hasCoordinates()){
                        LatLng latLng = new LatLng(outletMapInfo.getLatitude(), outletMapInfo.getLongitude());
                        boundsBuilder.include(latLng);

                        //Add marker clusterItem if not exists
                        OutletClusterItem markerItem = new OutletClusterItem(outletId,
                                latLng,
                                outletMapInfo.wasVisitedToday(),
                                outletMapInfo.isInTodaysRoute(),
                                selectedOutlets.contains(outletId),
                                mSelectedOutletId == outletId);

                        mClusterManager.addItem(markerItem);
                        synchronized (mSyncronizedObject){
                            mMarkerItems.put(markerItem.getOutletId(), markerItem);
                        }
                        mMarkerItemsWasChanged = true;
                    }
                } else {
                    // Existing items still add their position, so the bounds cover the whole
                    // current list and not only the new outlets.
                    synchronized (mSyncronizedObject){
                        //Recalculate boundsBuilder
                        boundsBuilder.include(mMarkerItems.get(outletId).getPosition());
                    }
                }
            }

            OutletClusterItem[] markerItemCollections;
            // The removal pass iterates a snapshot, so mMarkerItems can be changed inside the
            // loop.
            synchronized (mSyncronizedObject){
                markerItemCollections = mMarkerItems.values().toArray(new OutletClusterItem[0]);
            }
            //Remove outlets which are no longer in the list
            for(OutletClusterItem clusterItem: markerItemCollections){
                outletId = clusterItem.getOutletId();
                if(!outletIdSet.contains(outletId)){
                    //Outlet is no longer in the list, remove it
                    mClusterManager.removeItem(clusterItem);
                    synchronized (mSyncronizedObject){
                        mMarkerItems.remove(outletId);
                    }
                    mMarkerItemsWasChanged = true;
                }
            }
            return boundsBuilder;
        }

        @SuppressLint("MissingPermission")
        @Override
        protected void onPreExecute() {
            // Runs on the first execution only: it creates the cluster manager and renderer and
            // routes the map's camera-idle, info-window and marker-click events through the
            // manager, so clusters are recomputed when the camera stops and marker taps reach
            // onClusterItemClick.
            super.onPreExecute();
            if(mClusterManager == null){
                mClusterManager = new ClusterManager<>(requireContext(), mMap);
                mClusterManager.setRenderer(new CustomMarkerRenderer(requireContext(), mMap, mClusterManager));

                mMap.setOnCameraIdleListener(mClusterManager);
                mMap.setOnInfoWindowClickListener(mClusterManager);
                mMap.setOnMarkerClickListener(mClusterManager);
                mClusterManager.setOnClusterItemClickListener(OutletMapSelectorFragment.this);
                // Tapping a cluster fits the camera to its members' positions with 160 px padding
                // over 500 ms; returning true skips the default handling.
                mClusterManager.setOnClusterClickListener(item -> {
                    LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
                    for(OutletClusterItem clusterItem: item.getItems()){
                        boundsBuilder.include(clusterItem.getPosition());
                    }
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 160), 500, null);
                    return true;
                });
            }
        }


        @SuppressLint("MissingPermission")
        @Override
        protected void onPostExecute(LatLngBounds.Builder boundsBuilder) {
            super.onPostExecute(boundsBuilder);
            // Reclusters only when the item set changed, applying the items added or removed in
            // the background.
            if(mMarkerItemsWasChanged){
                mClusterManager.cluster();
            }

            if(mMap != null){
                // Takes the map's current fix when there is one; otherwise a listener waits for
                // the first non-null fix and then removes itself.
                if(mMap.isMyLocationEnabled()) {
                    Location location = mMap.getMyLocation();
                    if (location == null) {
                        mMap.setOnMyLocationChangeListener(location1 -> {
                            mCurrentGPSLocation = location1;
                            if (mCurrentGPSLocation != null) {
                                mMap.setOnMyLocationChangeListener(null);
                            }
                        });
                    } else {
                        mCurrentGPSLocation = location;
                    }
                }

                // A saved camera wins, and it counts only if latitude, longitude and zoom are all
                // non-zero. Next comes a known fix, which is added to the bounds; with no markers
                // the camera zooms to 10 on the fix, otherwise it fits all markers and the fix
                // with 60 px padding.
                if(mCurrentLatitude != 0 && mCurrentLongitude != 0 && mCurrentZoom != 0){
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLatitude, mCurrentLongitude), mCurrentZoom));
                } else if (mCurrentGPSLocation != null){
                    boundsBuilder.include(new LatLng(mCurrentGPSLocation.getLatitude(), mCurrentGPSLocation.getLongitude()));
                    boolean markerItemsIsEmpty;
                    synchronized (mSyncronizedObject){
                        markerItemsIsEmpty = mMarkerItems.isEmpty();
                    }
                    if(markerItemsIsEmpty) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentGPSLocation.getLatitude(), mCurrentGPSLocation.getLongitude()), 10.0f));
                    } else {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 60));
                    }
                } else {
                    // With no saved camera and no fix, the camera waits for the first location;
                    // this listener replaces the one set above, records the fix, zooms to 18.5 on
                    // it when there are no markers or fits the bounds with the fix, and then
                    // removes itself.
                    mMap.setOnMyLocationChangeListener(location -> {
                        mCurrentGPSLocation = location;
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        boundsBuilder.include(latLng);


                        boolean markerItemsIsEmpty;
                        synchronized (mSyncronizedObject){
                            markerItemsIsEmpty = mMarkerItems.isEmpty();
                        }
                        mMap.moveCamera(markerItemsIsEmpty ?
                                CameraUpdateFactory.newLatLngZoom(latLng, 18.5f)
                                : CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 60));

                        mMap.setOnMyLocationChangeListener(null);
                    });
                }

                // Runs after the items exist, so a tapped outlet restored from saved state can
                // reopen the sheet.
                updateInfoAreaView();
            }
        }
    }

    /**
     * Renderer that creates custom icons for Marker clusters and cluster items
     */
    class CustomMarkerRenderer extends DefaultClusterRenderer<OutletClusterItem>{
        /**
         * Cluster icons keyed by the exact cluster size; the text in each icon is that size.
         */
        private final SparseArray<BitmapDescriptor> mIcons = new SparseArray<>();
        private final IconGenerator mIconGenerator;
        /**
         * A single shared circle whose paint colour is changed just before each new cluster icon
         * is drawn.
         */
        private final ShapeDrawable mColoredCircleBackground;

        @SuppressLint("RestrictedApi")
		public CustomMarkerRenderer(Context context,
                                    GoogleMap map,
                                    ClusterManager<OutletClusterItem> clusterManager) {
            super(context, map, clusterManager);

            // IconGenerator writes the text given to makeIcon into the child with the amu_text id,
            // which is why the square text view carries that id.
            mIconGenerator = new IconGenerator(context);
            mColoredCircleBackground = new ShapeDrawable(new OvalShape());
            float density = context.getResources().getDisplayMetrics().density;
            SquareTextView squareTextView = new SquareTextView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            squareTextView.setLayoutParams(layoutParams);
            squareTextView.setId(R.id.amu_text);
            // 12dp converted with the display density, e.g. density 2.0 gives 24 px of padding on
            // each side of the count.
            int twelveDpi = (int) (12 * density);
            squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
            mIconGenerator.setContentView(squareTextView);
            mIconGenerator.setTextAppearance(R.style.amu_ClusterIcon_TextAppearance);

            //Black circle under the colored one, inset by 3dp, gives the cluster icon a black border
            ShapeDrawable blackCircleBackground = new ShapeDrawable(new OvalShape());
            blackCircleBackground.getPaint().setColor(context.getResources().getColor(android.R.color.black, null));
            Drawable[] layers = {blackCircleBackground, mColoredCircleBackground};
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            int threeDpi = (int) (3 * density);
            // Layer 1, the coloured circle, is inset 3dp on every side, e.g. 9 px at density 3.
            layerDrawable.setLayerInset(1, threeDpi, threeDpi, threeDpi, threeDpi);
            mIconGenerator.setBackground(layerDrawable);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Any group of two or more items is drawn as a cluster; a single item is drawn as its
            // own pin.
            return cluster.getSize() > 1;
        }

        @Override
        protected void onBeforeClusterItemRendered(OutletClusterItem item, MarkerOptions markerOptions) {
            // The pin is chosen from the item's flags, the same way the observers redraw rendered
            // markers, and is anchored so the point three quarters down the bitmap's centre line
            // sits on the coordinate.
            int iconResId = getIconResId(item.isOnRoute(), item.isVisited(), item.isChecked(), item.isSelected());
            markerOptions.icon(getBitmapFromVector(iconResId, null));
            markerOptions.anchor(0.5f, 0.75f);
            super.onBeforeClusterItemRendered(item, markerOptions);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<OutletClusterItem> cluster, MarkerOptions markerOptions) {
            // Cluster icon colored by its bucket, cached per cluster size
            int bucket = getBucket(cluster);
            // The bitmap, including its size label, is drawn only the first time a size is seen
            // and is reused afterwards.
            BitmapDescriptor descriptor = mIcons.get(cluster.getSize());
            // The colour comes from the bucket but the cache key is the exact size, so each size's
            // colour and label are fixed when that size is first drawn.
            if (descriptor == null) {
                mColoredCircleBackground.getPaint().setColor(getCustomMarkerIconColor(bucket));
                descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon(String.valueOf(cluster.getSize())));
                mIcons.put(cluster.getSize(), descriptor);
            }
            markerOptions.icon(descriptor);
        }

        @Override
        protected void onClusterItemRendered(OutletClusterItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            // The tag links the marker back to its item, which getMarkerByOutletId and the
            // selection observer read.
            marker.setTag(clusterItem);
        }

        private int getCustomMarkerIconColor(int cumulativeCount){
            // The hue falls with the count: angle = 300 − min(count, 300) and hue = angle² / 90000
            // × 220, at full saturation and value 0.6. For example, count 2 gives angle 298 and
            // hue about 217.1; count 50 gives angle 250 and hue about 152.8; any count of 300 or
            // more gives hue 0.
            float angle = 300f - Math.min(cumulativeCount, 300f);
            return Color.HSVToColor(new float[]{angle * angle / 90000f * 220f, 1f, 0.6f});
        }
    }

    /**
     * One map point per outlet; visited and on-route are fixed at creation, while checked follows
     * the selected id set and selected marks the tapped marker.
     */
    class OutletClusterItem implements ClusterItem {
        private final long mOutletId;
        private final LatLng mPosition;
        private final boolean mVisited, mOnRoute;
        /**
         * The checked flag is written by the selection observer and the selected flag by taps and
         * by refreshSelectedMarker, and both are read when icons are chosen.
         */
        private boolean mChecked, mSelected;

        public OutletClusterItem(long outletId,
                                 LatLng pos,
                                 boolean visited,
                                 boolean onRoute,
                                 boolean checked,
                                 boolean selected){
            mOutletId = outletId;
            mPosition = pos;
            mVisited = visited;
            mOnRoute = onRoute;
            mChecked = checked;
            mSelected = selected;
        }

        public long getOutletId() {
            return mOutletId;
        }

        public boolean isVisited() {
            return mVisited;
        }

        public boolean isOnRoute() {
            return mOnRoute;
        }

        public boolean isChecked() {
            return mChecked;
        }

        public void setChecked(boolean checked) {
            this.mChecked = checked;
        }

        public boolean isSelected() {
            return mSelected;
        }

        public void setSelected(boolean selected){
            this.mSelected = selected;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public String getTitle() {
            // Null title and snippet give the marker no info window text.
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

        @Override
        public boolean equals(@Nullable Object o) {
            // Two items are equal when they have the same outlet id, whatever their position or
            // flags.
            return o != null && getClass() == o.getClass() && getOutletId() == (((OutletClusterItem)o).getOutletId());
        }
    }
}
