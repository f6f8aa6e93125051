/*
 * Shows outlets on a Google map as clustered, colored markers, draws scheduled and visited routes
 * with direction arrows, and lets the user inspect an outlet and start a visit for it. Intent
 * extras choose the outlet list, the event ids and whether the data is an audit list. onResume
 * waits until GPS is on and the map is ready, then MapInitor sets up the ClusterManager on the UI
 * thread, adds markers and routes from the database on a background thread, and moves the camera
 * when done. Marker, polyline and view changes made from that background work are posted with
 * runOnUiThread. Camera position, selection, panel state and dialog flags survive recreation
 * through the saved-instance Bundle.
 */
package com.solroren.sw.supervisor.maps;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.maps.Outlet;
import com.solroren.dbProviders.mainDb.supervisor.visit.EventModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.corelib.utils.AsyncTask;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets;
import com.solroren.sw.supervisor.maps.db.DbMapOutlets.AuditOutletModel;
import com.solroren.sw.supervisor.outlets.OutletOwner;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.territory.OutletWithoutCoordinatesAdapter;
import com.solroren.sw.supervisor.visit.SupervisorVisitPrefActivity;
import com.solroren.sw.supervisor.visit.adapter.EventsArrayAdapter;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

/**
 * Acts as the click listener for the info header and the start-visit button, for clustered outlet
 * markers, and for item taps in the event picker dialog.
 */
public class GoogleMapEventActivity extends SWAppCompatActivity implements View.OnClickListener,
        ClusterManager.OnClusterItemClickListener<ClusterMarker>,
        DialogInterface.OnClickListener {

    /**
     * Extra holding the outlet id list as one string; it is passed unchanged to the coordinate,
     * owner and route queries, and onCreateOptionsMenu calls isEmpty on it, so callers must supply
     * it.
     */
    public static final String OUTLET_LIST = "OUTLET_LIST";
    /**
     * Extra holding a serialized list of AuditOutletModel; its presence alone switches the
     * activity into audit TA mode.
     */
    public static final String AUDIT_TA_OUTLETS_LIST = "AUDIT_TA_OUTLETS_LIST";

    /**
     * Matches the name of the platform GPS location provider; onResume checks only this provider.
     */
    public static final String PROVIDER_GPS_KEY = "gps";

    /**
     * Keys for the Bundle written in onSaveInstanceState and read back in onCreate.
     */
    public static final String BUNDLE_SELECTED_OUTLETS_KEY = "BUNDLE_SELECTED_OUTLETS_KEY";
    public static final String BUNDLE_OUTLETS_DIALOG_KEY = "BUNDLE_OUTLETS_DIALOG_KEY";
    public static final String BUNDLE_CURRENT_ZOOM = "BUNDLE_CURRENT_ZOOM";
    public static final String BUNDLE_CURRENT_LATITUDE = "BUNDLE_CURRENT_LATITUDE";
    public static final String BUNDLE_CURRENT_LONGITUDE = "BUNDLE_CURRENT_LONGITUDE";
    public static final String BUNDLE_INFO_EXPAND_KEY = "BUNDLE_INFO_EXPAND_KEY";
    public static final String BUNDLE_IS_DIALOG_VISIBLE = "BUNDLE_IS_DIALOG_VISIBLE";
    public static final String VISIT_DATE = "VISIT_DATE";
    public static final String MERCH_ID = "MERCH_ID";
    public static final String EVENT_ID = "EVENT_ID";
    public static final String SHOW_VISIT_BUTTON = "SHOW_VISIT_BUTTON";
    public static final String EVENT_IDS = "EVENT_IDS";
    /**
     * Read with getIntExtra and -1 when absent; the value 3 changes which events are loaded for an
     * outlet and turns off route drawing.
     */
    public static final String TYPE_OF_EVENT = "TYPE OF EVENT";
    /**
     * Read as an int where 1, the default, means arrows are drawn; after recreation the saved
     * boolean under the same key takes over.
     */
    public static final String SHOW_ROUTE_ARROWS = "SHOW_ROUTE_ARROWS";
    public static final int MENU_OWNERS_BUTTON = 0;
    /**
     * Ids of the flat direction-arrow markers; onClusterItemClick ignores taps whose marker id is
     * in this list.
     */
    private ArrayList<String> mArrowIds;

    /**
     * The header shows basic outlet info and toggles the details section; onBackPressed checks
     * both visibilities to decide what back does.
     */
    private View mInfoDetailsContainer;
    private View mInfoHeaderContainer;

    /**
     * Created in MapInitor.onPreExecute, so it is null until the map is ready and putMarker must
     * not run earlier.
     */
    private ClusterManager<ClusterMarker> mClusterManager;

    /**
     * Highlight marker drawn over the selected cluster item; replaced on each selection and
     * removed when back closes the header.
     */
    private Marker mSelectedMarker;
    /**
     * Outlet id to coordinate; decides which outlets count as placed for route drawing and for the
     * camera bounds. Some branches of doInBackground replace it wholesale with a database result.
     */
    private LongSparseArray<LatLng> mMarkerOnMap;
    /**
     * Read once when the activity object is constructed; chooses which rows of the info panel are
     * shown.
     */
    private boolean mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();

    private GoogleMap mMap;
    private String mInputOutletsIds;
    private LinearLayout mStartVisitContainer;
    private FloatingActionButton mFloatingButton;
    private boolean mShowVisitContainer;
    /**
     * Camera state restored from a saved Bundle; all three stay 0 on a fresh start, which
     * onPostExecute treats as nothing to restore.
     */
    private double currentLatitude;
    private double currentLongitude;
    private float currentZoom;
    /**
     * Background initializer, kept so onSaveInstanceState can cancel it.
     */
    private AsyncTask<Void, Void, LatLngBounds.Builder> mMapInitor;
    /**
     * Filled in onResume with ids of outlets that have no coordinates; these are skipped when
     * placing audit markers and when drawing routes. Being a set, refilling on every resume adds
     * no duplicates.
     */
    private Set<Long> mOutletsWithoutCoordinates = new HashSet<>();
    private OutletWithoutCoordinatesAdapter mOutletWithoutCoordinatesAdapter;
    /**
     * Set once the user confirms the no-coordinates dialog and saved, so the dialog is not shown
     * again after recreation.
     */
    private boolean mIsOutletDialogDissmised;
    /**
     * Outlet id of the current selection; -1 means nothing is selected.
     */
    private long mSelectedOutletId = -1;
    /**
     * Whether the details section is open; changed only when an expand or collapse animation ends.
     */
    private boolean mIsInfoExpand;
    /**
     * Events of the selected outlet; rebuilt on each selection when the visit button exists, or
     * built lazily by getSelectEventDialog.
     */
    private EventsArrayAdapter mEventsAdapter;
    private AlertDialog mSelectEventDialog;
    private List<EventModel> mEventsList;
    private boolean mIsAuditTAEvent;
    private List<AuditOutletModel> mAuditTAOutletsList = new ArrayList<>();
    private String mEventId;
    private String[] mEventIds;
    private View mInfoContainer;
    /**
     * Decoded arrow bitmaps keyed by rounded bearing, filled in drawArrowTrace.
     */
    private ArrayMap<Double, Bitmap> mArrows;
    private String mMerchId;
    private boolean mIsNewEvent;
    private double mVisitDate;
    private int typeOfEvent = -1;
    private boolean mShowRouteArrows;

    /**
     * Turns an owner id string into an opaque ARGB color so all markers of one owner share a
     * color; "-1" gives opaque black.
     */
    public static int generateColorFromGuid(String guid) {
        int color = 0xFF000000;
        if (!guid.equals("-1")) {
            // Braces and hyphens are dropped so fixed offsets index hex digits; the stripped
            // string needs at least 23 hex characters or substring or parseInt throws.
            String key = guid.replace("{", "").replace("}", "").replace("-", "");
            // Each channel parses 7 hex digits, which always fit in a positive int, and keeps only
            // the low byte. For "{00000FF0-0000-0800-0000-010000000000}" the three slices give
            // 0x00000FF = 255, 0x0000080 = 128 and 0x0000010 = 16.
            int r = Integer.parseInt(key.substring(0, 7), 16) & 255;
            int g = Integer.parseInt(key.substring(8, 15), 16) & 255;
            int b = Integer.parseInt(key.substring(16, 23), 16) & 255;

            // Packs the channels under a full alpha byte; the example above becomes 0xFFFF8010.
            color = 0xFF000000 | (r << 16) |
                    (g << 8) |
                    (b);
        }
        return color;
    }

    /**
     * Returns true when the SELECT finds a row for the event id, that is when queryForLong yields
     * a positive value; the result only gates the owners menu item.
     */
    private boolean isNewEvent(String eventId) {
        long visitCount;
        String query = "SELECT 1 FROM tblEvents WHERE EventId=?";
        visitCount = MainDbProvider.queryForLong(query, eventId);
        return visitCount > 0;
    }

    /**
     * Reads every intent extra once, then restores UI state. The saved selection is read before
     * the event picker is rebuilt, because getSelectEventDialog loads events for
     * mSelectedOutletId. Map setup starts in onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gmaps);

        mInfoContainer = findViewById(R.id.act_gmaps_outlet_info);
        mInfoHeaderContainer = findViewById(R.id.act_gmaps_outlet_info_header);
        mInfoHeaderContainer.setOnClickListener(this);

        // Visit views are looked up only when the button is requested; otherwise
        // mStartVisitContainer and mFloatingButton stay null and each later use is guarded by
        // mShowVisitContainer.
        mShowVisitContainer = getIntent().getBooleanExtra(SHOW_VISIT_BUTTON, false);
        if (mShowVisitContainer) {
            mStartVisitContainer = (LinearLayout) findViewById(R.id.act_gmaps_outlet_visit_container);
            mFloatingButton = (FloatingActionButton) findViewById(R.id.act_gmaps_act_start_visit);
            mFloatingButton.setOnClickListener(this);
        }

        mInfoDetailsContainer = findViewById(R.id.act_gmaps_outlet_details);
        mInputOutletsIds = getIntent().getExtras().getString(OUTLET_LIST);

        // A missing extra yields null, which means a regular, non-audit map.
        mAuditTAOutletsList = (List<AuditOutletModel>) getIntent().getExtras().getSerializable(AUDIT_TA_OUTLETS_LIST);
        mIsAuditTAEvent = mAuditTAOutletsList != null;

        mEventId = getIntent().getStringExtra(EVENT_ID);
        mMerchId = getIntent().getStringExtra(MERCH_ID);
        mVisitDate = getIntent().getDoubleExtra(VISIT_DATE, 0.0);
        mEventIds = getIntent().getStringArrayExtra(EVENT_IDS);
        typeOfEvent = getIntent().getIntExtra(GoogleMapEventActivity.TYPE_OF_EVENT, -1);
        mShowRouteArrows = getIntent().getIntExtra(GoogleMapEventActivity.SHOW_ROUTE_ARROWS, 1) == 1;
        mMarkerOnMap = new LongSparseArray<>();
        mArrowIds = new ArrayList<>();
        mIsNewEvent = isNewEvent(mEventId);
        mArrows = new ArrayMap<>();

        getSupportActionBar().setTitle(R.string.svm_navigation_maps);
        if (savedInstanceState != null) {
            currentLatitude = savedInstanceState.getDouble(BUNDLE_CURRENT_LATITUDE, -1);
            currentLongitude = savedInstanceState.getDouble(BUNDLE_CURRENT_LONGITUDE, -1);
            currentZoom = savedInstanceState.getFloat(BUNDLE_CURRENT_ZOOM, -1);
            mShowRouteArrows = savedInstanceState.getBoolean(SHOW_ROUTE_ARROWS, true);
            mIsOutletDialogDissmised = savedInstanceState.getBoolean(BUNDLE_OUTLETS_DIALOG_KEY, false);
            mSelectedOutletId = savedInstanceState.getLong(BUNDLE_SELECTED_OUTLETS_KEY, -1);
            mIsInfoExpand = savedInstanceState.getBoolean(BUNDLE_INFO_EXPAND_KEY, false);
            // Reopens the event picker if it was showing when state was saved; onSaveInstanceState
            // dismissed the old one.
            if (savedInstanceState.getBoolean(BUNDLE_IS_DIALOG_VISIBLE)) {
                getSelectEventDialog().show();
            }
        }
        Logger.log(Event.GoogleMap, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.GoogleMap, Activity.Open);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.svm_navigation_maps;
    }

    /**
     * Rebuilds the no-coordinates list on each resume, then either asks for GPS or, once per
     * instance, requests the map. Returning from location settings lands here again, so the GPS
     * check repeats until the provider is on.
     */
    @Override
    protected void onResume() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isLocationEnabled = manager != null && manager.isProviderEnabled(PROVIDER_GPS_KEY);

        mOutletWithoutCoordinatesAdapter = new OutletWithoutCoordinatesAdapter(GoogleMapEventActivity.this, DbOutletCoordinates.getOutletWithoutCoordinates(mInputOutletsIds));

        // These ids must be in mOutletsWithoutCoordinates before MapInitor runs, so doInBackground
        // can skip those outlets.
        if (mOutletWithoutCoordinatesAdapter.getCount() > 0) {
            for (int i = 0, count = mOutletWithoutCoordinatesAdapter.getCount(); i < count; i++) {
                mOutletsWithoutCoordinates.add(mOutletWithoutCoordinatesAdapter.getItem(i).getId());
            }
        }

        if (!isLocationEnabled) {
            showGpsInfoDialog();
        } else {
            // mMap is set only inside the async callback, so the initializer runs once per
            // activity instance; a recreated activity starts from null again.
            if (mMap == null) {
                SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                // The callback runs on the UI thread once the map is ready; MapInitor's
                // onPreExecute needs mMap, so the task starts only here.
                supportMapFragment.getMapAsync(googleMap -> {
                    if (googleMap != null) {
                        mMap = googleMap;
                        (mMapInitor = new MapInitor()).execute();
                        // Needs the map fragment's view to exist, which holds once getMapAsync has
                        // delivered the map.
                        setupMapToolbarButons();
                    }
                });
            }
        }

        super.onResume();
    }

    /**
     * The owners item appears unless this is an audit map, and only when isNewEvent returned false
     * or outlets were passed; with an empty outlet list it is shown disabled. With mIsNewEvent
     * true and an empty list there is no item at all.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mIsAuditTAEvent && (!mIsNewEvent || !mInputOutletsIds.isEmpty())) {
            menu.add(Menu.NONE, MENU_OWNERS_BUTTON, Menu.NONE, R.string.label_outlet_info_dialog_title)
                    .setIcon(R.drawable._ic_ab_map_properties)
                    .setEnabled(!mInputOutletsIds.isEmpty())
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the owners dialog for the same outlet id string used to place markers.
            case MENU_OWNERS_BUTTON:
                OwnersDialogFragment.newInstance(mInputOutletsIds).show(getSupportFragmentManager(), "owners_dialog");
                break;
            case android.R.id.home:
                Logger.log(Event.GoogleMap, Activity.Back);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Camera and selection are written only when the map exists; otherwise onCreate falls back to
     * its defaults.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mMap != null) {
            CameraPosition cameraPosition = mMap.getCameraPosition();

            outState.putDouble(BUNDLE_CURRENT_LONGITUDE, cameraPosition.target.longitude);
            outState.putDouble(BUNDLE_CURRENT_LATITUDE, cameraPosition.target.latitude);
            outState.putFloat(BUNDLE_CURRENT_ZOOM, mMap.getCameraPosition().zoom);
            outState.putBoolean(BUNDLE_OUTLETS_DIALOG_KEY, mIsOutletDialogDissmised);
            outState.putBoolean(BUNDLE_INFO_EXPAND_KEY, mIsInfoExpand);
            outState.putLong(BUNDLE_SELECTED_OUTLETS_KEY, mSelectedOutletId);
            outState.putBoolean(SHOW_ROUTE_ARROWS, mShowRouteArrows);

            // Cancelling stops the pending background load; clearing the field drops the old task
            // so a recreated activity starts a new one.
            if (mMapInitor != null) {
                mMapInitor.cancel(true);
                mMapInitor = null;
            }
        }
        // Dismissing keeps the dialog from outliving the activity window; onCreate shows a new one
        // when the saved flag is true.
        if (mSelectEventDialog != null) {
            outState.putBoolean(BUNDLE_IS_DIALOG_VISIBLE, mSelectEventDialog.isShowing());
            mSelectEventDialog.dismiss();
        }
    }

    /**
     * Back closes layers one at a time: first the details, then the header with its highlight
     * marker, and only then the activity. The header becomes visible only through
     * selectOutletMarker, which also sets mSelectedMarker.
     */
    @Override
    public void onBackPressed() {
        if (mInfoDetailsContainer.getVisibility() == View.VISIBLE) {
            collapseInfo();
        } else if (mInfoHeaderContainer.getVisibility() == View.VISIBLE) {
            hideInfoHeader();
            mSelectedMarker.remove();
            // Resetting to -1 makes the next selection count as fresh, so the header slides in
            // again.
            mSelectedOutletId = -1;
        } else {
            super.onBackPressed();
            Logger.log(Event.GoogleMap, Activity.Back);
        }
    }

    /**
     * A header tap toggles the details. The start-visit button relies on mEventsAdapter, which
     * selectOutletMarker builds whenever the button exists; with exactly one event the visit
     * starts at once, otherwise the picker opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_gmaps_outlet_info_header:
                if (mInfoDetailsContainer.getVisibility() == View.VISIBLE) {
                    collapseInfo();
                } else {
                    expandInfo();
                }
                break;
            case R.id.act_gmaps_act_start_visit:
                if (mEventsAdapter.getCount() == 1) {
                    EventModel item = mEventsAdapter.getItem(0);
                    startVisit(item.mOlId, item.mEventId);
                } else {
                    getSelectEventDialog().show();
                }
                break;
        }
    }

    /**
     * Builds the event adapter only if none exists yet, but creates and stores a new dialog on
     * every call, so onSaveInstanceState checks the latest one. Tapping an item calls
     * onClick(DialogInterface, int) with that item's position.
     */
    private AlertDialog getSelectEventDialog() {
        if (mEventsAdapter == null) {
            if (mIsAuditTAEvent) {
                mEventsList = DbSvmVisit.getTAEventsByOutlet(String.valueOf(mSelectedOutletId));
            } else {
                mEventsList = DbSvmVisit.getEventListByOutlet(String.valueOf(mSelectedOutletId));
            }
            mEventsAdapter = new EventsArrayAdapter(this, mEventsList);
        }

        return mSelectEventDialog = new AlertDialog
                .Builder(this, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setAdapter(mEventsAdapter, this)
                .setNegativeButton(R.string.button_cancel, null)
                .setCancelable(false)
                .create();
    }

    /**
     * The position indexes the same adapter the dialog shows, so the chosen event and its outlet
     * go to startVisit.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        EventModel item = mEventsAdapter.getItem(i);
        startVisit(item.mOlId, item.mEventId);
    }

    /**
     * Arrow markers consume the tap by returning true and do nothing else. A tap on the outlet
     * already selected opens the details; a tap on another outlet moves the highlight and pans the
     * camera over 4000 ms. Returning false leaves the tap unconsumed.
     */
    @Override
    public boolean onClusterItemClick(ClusterMarker marker) {
        if (!mArrowIds.contains(marker.getId())) {
            // The outlet id comparison matches the current selection even when the tapped item's
            // id differs from the highlight marker's id.
            if ((mSelectedMarker != null && marker.getId().equals(mSelectedMarker.getId())) || (mSelectedOutletId == mMarkerOutletMap.get(marker.getId()))) {
                if (mInfoDetailsContainer.getVisibility() != View.VISIBLE) {
                    expandInfo();
                }
            } else {
                selectOutletMarker(marker);
                mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 4000, null);
            }
        } else return true;
        return false;
    }

    /**
     * Turns on the map toolbar and repositions it; the toolbar is found by numeric ids inside the
     * map fragment's view tree, so that view must already exist and the toolbar's layout params
     * must be RelativeLayout.LayoutParams.
     */
    private void setupMapToolbarButons() {
        mMap.getUiSettings().setMapToolbarEnabled(true);

        // Move the map toolbar to the top-left corner
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.map);
        View mapView = fragment.getView();
        View toolbar = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("4"));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // The same margin from a dimension resource is used on all four sides.
        int margin = getResources().getDimensionPixelSize(R.dimen._padding_16);
        layoutParams.setMargins(margin, margin, margin, margin);
    }

    /**
     * Hands the chosen event and outlet to the visit screen; the extra names must match the ones
     * that screen reads, and the outlet id travels as a String.
     */
    private void startVisit(Long olId, String eventId) {
        Intent i = new Intent(this, SupervisorVisitPrefActivity.class);
        i.putExtra("EXTRAS_EVENT_ID", eventId);
        i.putExtra("EXTRAS_ITEM_ID", String.valueOf(olId));
        i.putExtra("ETRAS_ITEM_TYPE", 0);
        startActivity(i);
    }

    /**
     * ClusterMarker id to outlet id, filled by putMarker; resolves taps and selections back to
     * outlets.
     */
    private Map<String, Long> mMarkerOutletMap = new HashMap<>();

    /**
     * Highlights an outlet and fills the info panel. It is called from the UI thread on taps and
     * from doInBackground through putMarker, so database lookups run on the caller's thread while
     * view and map changes are posted with runOnUiThread.
     */
    private void selectOutletMarker(ClusterMarker item) {
        // The previous highlight is removed before a new one is added, keeping one highlight on
        // the map.
        if (mSelectedMarker != null) {
            mSelectedMarker.remove();
        }
        MarkerOptions opt = new MarkerOptions().position(item.getPosition());

        // When I_SUPERVISOR_MODE is 1 and the item carries the audit red color, the normal pin is
        // used; otherwise a visited item in SalesWorks mode gets the magenta-grey visited pin and
        // anything else the grey pin.
        if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
            if (item.getColor() == getResources().getColor(R.color._color_audit_red_marker)) {
                opt.icon(BitmapDescriptorFactory.fromResource(R.drawable._ic_pin_normal));
            } else {
                if (item.isVisited() && Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
                    opt.icon(BitmapDescriptorFactory.fromResource(R.drawable._ic_pin_visited_magenta_grey));
                } else {
                    opt.icon(BitmapDescriptorFactory.fromResource(R.drawable._ic_pin_normal_grey));
                }
            }
        } else {
            if (item.isVisited() && Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks) {
                opt.icon(BitmapDescriptorFactory.fromResource(R.drawable._ic_pin_visited_magenta_grey));
            } else {
                opt.icon(BitmapDescriptorFactory.fromResource(R.drawable._ic_pin_normal_grey));
            }
        }

        // Anchors the pin at three quarters of its height instead of its bottom edge.
        opt.anchor(0.5f, 0.75f);

        Long olId = mMarkerOutletMap.get(item.getId());

        Outlet foundOutlet;
        // Audit outlets are looked up with the audit merch and date of the matching list entry; if
        // no entry matches, foundOutlet stays null and the panel text is left as it was.
        if (mIsAuditTAEvent) {
            foundOutlet = null;
            for (AuditOutletModel model : mAuditTAOutletsList) {
                if (model.mOl_Id == olId) {
                    foundOutlet = DbMapOutlets.getOutletById(olId, model.mAuditMerch, model.mAuditDate);
                    break;
                }
            }
        } else {
            foundOutlet = DbMapOutlets.getOutletById(olId);
        }

        final Outlet auditTAOutlet = foundOutlet;
        // Captured before mSelectedOutletId changes below, so the slide-in runs only when going
        // from no selection to a selection.
        final boolean wasNoneSelected = mSelectedOutletId == -1;
        runOnUiThread(() -> {
        if (auditTAOutlet != null) {
            ((TextView) findViewById(R.id.act_gmaps_outlet_name)).setText(auditTAOutlet.name);
            ((TextView) findViewById(R.id.act_gmaps_outlet_address)).setText(auditTAOutlet.address);
            ((TextView) findViewById(R.id.act_gmaps_outlet_code)).setText(String.valueOf(auditTAOutlet.id));
            ((TextView) findViewById(R.id.act_gmaps_outlet_excode)).setText(auditTAOutlet.exCode);
            ((TextView) findViewById(R.id.act_gmaps_outlet_subtype)).setText(String.valueOf(auditTAOutlet.subtype));
            ((TextView) findViewById(R.id.act_gmaps_outlet_network)).setText(String.valueOf(auditTAOutlet.networkId));
            ((TextView) findViewById(R.id.act_gmaps_outlet_category)).setText(auditTAOutlet.category);
            ((TextView) findViewById(R.id.act_gmaps_outlet_castName)).setText(auditTAOutlet.castName);
            ((TextView) findViewById(R.id.act_gmaps_outlet_formatName)).setText(auditTAOutlet.formatName);

            // Mars mode hides the owner and route rows and shows the territory as HTML; otherwise
            // owner and route are filled and the territory rows hidden.
            if (mIsMarsMode) {
                findViewById(R.id.act_gmaps_owner).setVisibility(View.GONE);
                findViewById(R.id.act_gmaps_outlet_manager_owner).setVisibility(View.GONE);
                findViewById(R.id.act_gmaps_route).setVisibility(View.GONE);
                findViewById(R.id.act_gmaps_outlet_routeName).setVisibility(View.GONE);

                ((TextView) findViewById(R.id.act_gmaps_outlet_area)).setText(Html.fromHtml(auditTAOutlet.territory));

            } else {
                ((TextView) findViewById(R.id.act_gmaps_outlet_manager_owner)).setText(auditTAOutlet.owner);
                ((TextView) findViewById(R.id.act_gmaps_outlet_routeName)).setText(auditTAOutlet.routeName);

                findViewById(R.id.act_gmaps_belongs_to_territory).setVisibility(View.GONE);
                findViewById(R.id.act_gmaps_outlet_area).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.act_gmaps_outlet_canSale)).setText(auditTAOutlet.canSale == 1 ? R.string.svm_response_yes : R.string.svm_response_no);
            ((TextView) findViewById(R.id.act_gmaps_outlet_last_visit)).setText(auditTAOutlet.lastVisit);

            // The merch working time rows are shown only in audit mode.
            if (mIsAuditTAEvent) {
                ((TextView) findViewById(R.id.act_gmaps_outlet_merch_working_time)).setText(auditTAOutlet.merchWorkingDay);
            } else {
                findViewById(R.id.act_gmaps_ta_working_day).setVisibility(View.GONE);
                findViewById(R.id.act_gmaps_outlet_merch_working_time).setVisibility(View.GONE);
            }
        }

        if ((mInfoHeaderContainer.getVisibility() != View.VISIBLE)
                && wasNoneSelected) {
            showInfoHeader();
        }
        });


        // Updated on the caller's thread before the second runnable, so later taps compare against
        // the new outlet.
        mSelectedOutletId = olId;
        // The event list is rebuilt per selection only when the visit button exists; typeOfEvent 3
        // uses a separate query, otherwise TA or regular events are loaded.
        if (mShowVisitContainer) {
            if (typeOfEvent != 3) {
                if (mIsAuditTAEvent) {
                    mEventsList = DbSvmVisit.getTAEventsByOutlet(String.valueOf(mSelectedOutletId));
                } else {
                    mEventsList = DbSvmVisit.getEventListByOutlet(String.valueOf(mSelectedOutletId));
                }
            } else {
                mEventsList = DbSvmVisit.getAnotherEventsByOutlet(String.valueOf(mSelectedOutletId));
            }
            mEventsAdapter = new EventsArrayAdapter(this, mEventsList);
        }
        // Shows the header, keeps the details open if they were open, adds the highlight marker,
        // and hides the visit button when the outlet has no events. It runs after the first
        // runnable whether called on the UI thread or posted from the background.
        runOnUiThread(() -> {
            mInfoHeaderContainer.setVisibility(View.VISIBLE);
            mInfoDetailsContainer.setVisibility(mIsInfoExpand ? View.VISIBLE : View.GONE);
            mSelectedMarker = mMap.addMarker(opt);
            if (mShowVisitContainer) {
                if (mEventsAdapter.isEmpty()) {
                    mStartVisitContainer.setVisibility(View.GONE);
                } else {
                    mStartVisitContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Non-cancelable prompt: one button opens location settings, and onResume rechecks GPS on
     * return; the other button runs the activity's back handling.
     */
    private void showGpsInfoDialog() {
        Dialog dialog = new AlertDialog
                .Builder(this, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.c_svm_msg_map_gps_setting)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(R.string.c_svm_location_setting_go_button,
                        (dialogInterface, whichButton) -> GoogleMapEventActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel,
                        (dialogInterface, whichButton) -> GoogleMapEventActivity.this.onBackPressed())
                .create();
        // Needed because back key presses go to this dialog, not the activity, while it is
        // showing.
        dialog.setOnKeyListener(mOnKeyListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Consumes every key event. Back acts only on the release, so one press triggers once; it runs
     * the activity's back logic and closes the dialog, which finishes the activity when no info
     * panel is open.
     */
    private DialogInterface.OnKeyListener mOnKeyListener = (dialog, keyCode, event) -> {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                onBackPressed();
                dialog.dismiss();
            }
        }
        return true;
    };

    /**
     * Called from background route drawing; the polyline is colored and added on the UI thread,
     * and the runnable reads the options later, so callers must not change them afterwards.
     */
    private void drawTraceLine(PolylineOptions options, int color) {
        runOnUiThread(() -> {
            options.color(color);
            mMap.addPolyline(options);
        });
    }

    /**
     * Asks the VM to run garbage collection when the system reports low memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    /**
     * Slides the header up from one own height below its place over 500 ms and marks it visible at
     * the end.
     */
    private void showInfoHeader() {
        mInfoHeaderContainer.clearAnimation();
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mInfoHeaderContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mInfoHeaderContainer.startAnimation(animation);
    }

    /**
     * Reverse slide: moves the header down by its own height over 500 ms, then hides it.
     */
    private void hideInfoHeader() {
        mInfoHeaderContainer.clearAnimation();
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mInfoHeaderContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mInfoHeaderContainer.startAnimation(animation);
    }

    /**
     * Slides the whole info container up into place over 500 ms, starting lower in portrait than
     * in landscape. The details are made visible before the animation so they move with it, and
     * mIsInfoExpand is set only at its end.
     */
    private void expandInfo() {
        mInfoContainer.clearAnimation();

        float percentY;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            percentY = 0.5f;
        } else {
            percentY = 0.68f;
        }
        // The start offset is a fraction of the container's own height: a 1000 px container in
        // portrait starts 680 px down, in landscape 500 px down.
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, percentY, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mInfoDetailsContainer.setVisibility(View.VISIBLE);
                mIsInfoExpand = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mInfoDetailsContainer.setVisibility(View.VISIBLE);
        mInfoContainer.startAnimation(animation);
    }

    /**
     * Slides the container down by the details' bottom minus the header height, then hides the
     * details and clears the flag. With a details bottom of 900 px and a 120 px header the move is
     * 780 px.
     */
    private void collapseInfo() {
        mInfoContainer.clearAnimation();
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, mInfoDetailsContainer.getBottom() - mInfoHeaderContainer.getHeight());
        animation.setDuration(500);
        // Fill before applies the start transform before the animation begins, so the first frame
        // does not jump.
        animation.setFillBefore(true);
        animation.setFillEnabled(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mInfoDetailsContainer.setVisibility(View.GONE);
                mIsInfoExpand = false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mInfoContainer.startAnimation(animation);
    }

    /**
     * Adds one cluster item for an outlet. The visited flag needs both a visit today in the
     * database and SalesWorks mode. A null coordinate adds nothing and leaves the id unmapped. If
     * the outlet matches the restored selection it is reselected, bringing the highlight back
     * after recreation.
     */
    private void putMarker(LatLng coord, long olId, int color) {
        Boolean isVisitedTT = DbMapOutlets.isVisitedTTToday(olId);

        isVisitedTT = isVisitedTT && Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
        if (coord != null) {
            ClusterMarker item = new ClusterMarker(coord, color, isVisitedTT);
            mClusterManager.addItem(item);
            mMarkerOutletMap.put(item.getId(), olId);

            if (mSelectedOutletId == olId)
                selectOutletMarker(item);
        }
    }

    /**
     * Reads the first row of the coordinate query and returns null when there is none;
     * try-with-resources closes the cursor.
     */
    private LatLng getCoord(long olId) {
        LatLng coord = null;
        String query = DbOutletCoordinates.getCoordinatesByOlId(olId);
        double lat;
        double lon;
        try (Cursor coordCursor = MainDbProvider.query(query)) {
            if (coordCursor.moveToFirst()) {
                lat = coordCursor.getDouble(coordCursor.getColumnIndex("Latitude"));
                lon = coordCursor.getDouble(coordCursor.getColumnIndex("Longitude"));
                coord = new LatLng(lat, lon);
            }
        }
        return coord;
    }

    /**
     * Loads the map in three steps: onPreExecute wires the cluster manager on the UI thread,
     * doInBackground adds markers and routes from the database, and onPostExecute clusters and
     * moves the camera.
     */
    private class MapInitor extends AsyncTask<Void, Void, LatLngBounds.Builder> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mMap.setMyLocationEnabled(true);
            mClusterManager = new ClusterManager<>(getApplicationContext(), mMap);
            CustomMarkerIcon renderer = new CustomMarkerIcon(getApplicationContext(), mMap, mClusterManager);
            mClusterManager.setRenderer(renderer);

            // Camera-idle, marker and info-window events go to the cluster manager, which
            // re-clusters when the camera stops and passes item taps to onClusterItemClick.
            mMap.setOnCameraIdleListener(mClusterManager);
            mMap.setOnInfoWindowClickListener(mClusterManager);
            mMap.setOnMarkerClickListener(mClusterManager);
            mClusterManager.setOnClusterItemClickListener(GoogleMapEventActivity.this);

            ListView gpsAbsentView = new ListView(GoogleMapEventActivity.this);
            gpsAbsentView.setAdapter(mOutletWithoutCoordinatesAdapter);
            AlertDialog alertDialog = new AlertDialog
                    .Builder(GoogleMapEventActivity.this, R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.svm_event_outlet_on_map_absent_gps_message)
                    .setView(gpsAbsentView)
                    .setPositiveButton(R.string.label_ok, (dialog, whichButton) -> {
                        dialog.dismiss();
                        mIsOutletDialogDissmised = true;
                    }).create();
            alertDialog.setCanceledOnTouchOutside(false);
            // Shown only if the user has not confirmed it before and at least one outlet lacks
            // coordinates.
            if (!mIsOutletDialogDissmised && mOutletWithoutCoordinatesAdapter.getCount() != 0) {
                alertDialog.show();
            }
        }

        /**
         * Takes one of three paths: audit with I_SUPERVISOR_MODE 1, audit otherwise, and regular.
         * Each adds markers, fills mMarkerOnMap and draws a schedule line and a fact line, then
         * returns a bounds builder over mMarkerOnMap.
         */
        @Override
        protected LatLngBounds.Builder doInBackground(Void... params) {
            // Owner list for the regular path; each outlet's owner id decides its marker color.
            LongSparseArray<OutletOwner> owner = DbOutlets.getOutletOwnersList();
            if (mIsAuditTAEvent) {
                if (Preferences.getObj().I_SUPERVISOR_MODE.get() == 1) {
                    int colorId;

                    // Visited and in route is green, visited off route is brown, not visited is
                    // red; outlets without coordinates get no marker.
                    for (AuditOutletModel model : mAuditTAOutletsList) {
                        if (!mOutletsWithoutCoordinates.contains(model.mOl_Id)) {
                            if (model.mWasVisited) {
                                if (model.mIsInRoute) {
                                    colorId = R.color._color_audit_green;
                                } else {
                                    colorId = R.color._color_audit_brown_marker;
                                }
                            } else {
                                colorId = R.color._color_audit_red_marker;
                            }
                            putMarker(getCoord(model.mOl_Id), model.mOl_Id, getResources().getColor(colorId));
                        }
                    }

                    // Here the placed-outlet map comes from the input ids, not from the audit
                    // list, and routes and bounds use this map.
                    mMarkerOnMap = DbOutletCoordinates.getCoordinatesByOlId(mInputOutletsIds);


                    // With event ids, each event gets its scheduled route and its visited route.
                    // Without ids, a route over outlets that were not visited or are in route is
                    // drawn, plus the visit route for the intent's merch and date; with an empty
                    // array and an empty audit list nothing is drawn.
                    if (mEventIds != null && mEventIds.length != 0) {
                        for (String eventId : mEventIds) {
                            drawRoute(DbOutlets.getRoutesEvent(eventId), R.color._color_audit_schedule_line, true);
                            drawRoute(DbOutlets.getVisitedOutlets(eventId), R.color._color_audit_fact_line, true);
                        }
                    } else if (mEventIds == null || (mEventIds.length == 0 && !mAuditTAOutletsList.isEmpty())) {
                        List<AuditOutletModel> outletModels = new ArrayList<>();

                        for (AuditOutletModel model : mAuditTAOutletsList) {
                            // Visited outlets that are off route are left out of the scheduled
                            // route.
                            if (model.mWasVisited && !model.mIsInRoute) {
                                continue;
                            }
                            outletModels.add(model);
                        }
                        drawRoute(DbOutlets.getRoutesEventTA(outletModels), R.color._color_audit_schedule_line, true);
                        drawRoute(DbOutlets.getVisitedOutlets(mMerchId, mVisitDate), R.color._color_audit_fact_line, true);
                    }
                }else {
                    // These locals take merch and date from the first audit entry and shadow the
                    // intent fields; with an empty list they keep their initial values.
                    String mMerchId = "";
                    double mVisitDate = 0;
                    if (mAuditTAOutletsList != null && mAuditTAOutletsList.size() > 0) {
                        mMerchId = mAuditTAOutletsList.get(0).mAuditMerch;
                        mVisitDate = mAuditTAOutletsList.get(0).mAuditDate;
                        if (mMerchId == null)
                            mMerchId = "";
                    }
                    int colorId;

                    List<AuditOutletModel> outletModels = new ArrayList<>();

                    for (AuditOutletModel model : mAuditTAOutletsList) {
                        if (!mOutletsWithoutCoordinates.contains(model.mOl_Id)) {
                            // Same route filter as above; this branch also builds mMarkerOnMap
                            // outlet by outlet with a fresh coordinate lookup.
                            if (!model.mWasVisited || model.mIsInRoute) {
                                outletModels.add(model);
                            }
                            if (model.mWasVisited) {
                                if (model.mIsInRoute) {
                                    colorId = R.color._color_audit_green;
                                } else {
                                    colorId = R.color._color_audit_brown_marker;
                                }
                            } else {
                                colorId = R.color._color_audit_red_marker;
                            }
                            putMarker(getCoord(model.mOl_Id), model.mOl_Id, getResources().getColor(colorId));

                            mMarkerOnMap.put(model.mOl_Id, getCoord(model.mOl_Id));

                        }
                    }
                    drawRoute(DbOutlets.getRoutesEventTA(outletModels), R.color._color_audit_schedule_line, true);
                    drawRoute(DbOutlets.getVisitedOutlets(mMerchId, mVisitDate), R.color._color_audit_fact_line, true);
                }
            } else {
                // Outlets come from the input ids; owner.get(key) must find an entry for each,
                // since its ownerId is read directly.
                if (!mInputOutletsIds.isEmpty()) {
                    mMarkerOnMap = DbOutletCoordinates.getCoordinatesByOlId(mInputOutletsIds);
                    for (int i = 0; i < mMarkerOnMap.size(); i++) {
                        long key = mMarkerOnMap.keyAt(i);
                        putMarker(mMarkerOnMap.get(key), key, generateColorFromGuid(owner.get(key).ownerId));
                    }
                }
                // typeOfEvent 3 draws no routes. With event ids, arrows follow mShowRouteArrows;
                // with no ids, the territory route is drawn only when arrows are enabled.
                if (typeOfEvent != 3) {
                    if (mEventIds != null && mEventIds.length != 0) {
                        for (String eventId : mEventIds) {
                            drawRoute(DbOutlets.getRoutesEvent(eventId), R.color._color_audit_schedule_line, mShowRouteArrows);
                            drawRoute(DbOutlets.getVisitedOutlets(eventId), R.color._color_audit_fact_line, mShowRouteArrows);
                        }
                    } else if (mEventIds == null && mShowRouteArrows) {
                        drawRoute(DbOutlets.getTerritoryAuditRoutes(mInputOutletsIds), R.color._color_audit_fact_line, mShowRouteArrows);
                    }
                }
            }
            // Includes only outlets in mMarkerOnMap; the user location is added in onPostExecute.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            if (mMarkerOnMap != null) {
                for (int i = 0; i < mMarkerOnMap.size(); i++) {
                    builder.include(mMarkerOnMap.valueAt(i));
                }
            }
            return builder;
        }

        /**
         * Builds one polyline through the route's outlets in cursor order, reading OL_Id per row.
         * Rows for outlets without coordinates or missing from mMarkerOnMap are skipped, and
         * continue in a do-while still advances through moveToNext. Each kept point after the
         * first also gets an arrow marker at that point. The cursor is closed whether or not it
         * had rows.
         */
        private void drawRoute(Cursor routeCursor, int lineColor, boolean drawArrows) {
            if (routeCursor == null) {
                return;
            }
            PolylineOptions opt = new PolylineOptions();
            opt.width(2);
            if (routeCursor != null) {
                if (routeCursor.moveToFirst()) {
                    LatLng last = null;
                    LatLng current;
                    do {
                        long olId = routeCursor.getLong(routeCursor.getColumnIndex("OL_Id"));
                        if (mOutletsWithoutCoordinates.contains(olId)) {
                            continue;
                        } else if (mMarkerOnMap.get(olId) != null) {
                            // Coordinates are reloaded per row instead of being taken from
                            // mMarkerOnMap.
                            current = getCoord(olId);
                            if ((last != null) && (current != null) && drawArrows) {
                                drawArrowTrace(new MarkerOptions().position(current), mMap, last, current, getResources().getColor(lineColor));
                            }
                            if (current != null) {
                                opt.add(current);
                            }
                            last = current;
                        }
                    } while (routeCursor.moveToNext());
                    // last holds the final kept point; null means no outlet matched, so no line is
                    // added.
                    if (last != null) {
                        drawTraceLine(opt, getResources().getColor(lineColor));
                    }
                }
                routeCursor.close();
            }
        }

        /**
         * Runs on the UI thread after loading. A restored camera wins when latitude, longitude and
         * zoom are all nonzero; otherwise the view fits the markers plus the user's location,
         * either now or at the first location fix.
         */
        @Override
        protected void onPostExecute(LatLngBounds.Builder builder) {
            super.onPostExecute(builder);
            // Clusters the items added in the background so they appear on the map.
            mClusterManager.cluster();
            if (mMap != null) {
                Location location = null;
                if (mMap.isMyLocationEnabled()) {
                    location = mMap.getMyLocation();
                }
                if (currentLatitude != 0.0 && currentLongitude != 0.0 && currentZoom != 0) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude, currentLongitude), currentZoom));
                } else {
                    if (location != null) {
                        // Adding the location gives the builder at least one point, which
                        // LatLngBounds.Builder.build requires; the bounds get 60 px padding.
                        builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                        if (mMarkerOnMap == null) {
                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 10.0f));
                        } else {
                            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 60));
                        }
                    } else {
                        // With no fix yet, waits for the first location update, zooms to 18.5 on
                        // it alone or fits the bounds, then removes the listener so this happens
                        // once.
                        mMap.setOnMyLocationChangeListener(location1 -> {
                            LatLng latLng = new LatLng(location1.getLatitude(), location1.getLongitude());
                            builder.include(latLng);
                            CameraUpdate cu = (mMarkerOnMap == null) ?
                                    CameraUpdateFactory.newLatLngZoom(latLng, 18.5f) :
                                    CameraUpdateFactory.newLatLngBounds(builder.build(), 60);
                            mMap.animateCamera(cu);
                            mMap.setOnMyLocationChangeListener(null);
                        });
                    }
                }
            }
        }
    }

    /**
     * Places a flat, tinted arrow marker at the current point along the leg from last. The
     * bearing, rounded to a multiple of 3 and reduced below 120, picks one of the dir_ drawables,
     * and the decoded bitmap is stored in mArrows under the rounded value.
     */
    private void drawArrowTrace(MarkerOptions marker, GoogleMap googleMap, LatLng last, LatLng current, int color) {
        Bitmap bm;
        double bearing = getBearing(last, current);
        // Example: bearing 200.4 gives 200.4 / 3 = 66.8, rounded 67, times 3 is 201, less 120 is
        // 81, so dir_81 is used.
        double bearingRound = Math.round(bearing / 3) * 3;
        while (bearingRound >= 120) {
            bearingRound -= 120;
        }
        if (!mArrows.containsKey(bearing)) {
            bm = BitmapFactory.decodeResource(getResources(), getResId((int) bearingRound));
            mArrows.put(bearingRound, bm);
        } else {
            bm = mArrows.get(bearingRound);
        }
        if (bm != null) {
            int x;
            int y;
            // The bearing's sector chooses an offset of 0, 12 or 24 px in x and y; bearing 200.4
            // lies in 157.5 to 202.5 and gives (12, 0). Bearings from 335.5 up and below 22.5
            // reach the last branch, (12, 24).
            if (bearing < 157.5 && bearing >= 112.5) {
                x = 0;
                y = 0;
            } else if (bearing >= 157.5 && bearing < 202.5) {
                x = 12;
                y = 0;
            } else if (bearing >= 202.5 && bearing < 247.5) {
                x = 24;
                y = 0;
            } else if (bearing >= 247.5 && bearing < 292.5) {
                x = 24;
                y = 12;
            } else if (bearing >= 292.5 && bearing < 335.5) {
                x = 24;
                y = 24;
            } else if (bearing >= 22.5 && bearing < 67.5) {
                x = 0;
                y = 24;
            } else if (bearing >= 67.5 && bearing < 112.5) {
                x = 0;
                y = 12;
            } else {
                x = 12;
                y = 24;
            }
            // The arrow is drawn shifted inside a canvas twice its size and the marker is
            // centered, so the offset moves the arrow relative to the outlet point.
            Bitmap dest = Bitmap.createBitmap(bm.getWidth() * 2, bm.getHeight() * 2, bm.getConfig());
            Canvas cs = new Canvas(dest);
            Rect src = new Rect(0, 0, bm.getWidth(), bm.getHeight());
            Rect newSrc = new Rect(src);
            newSrc.offset(x, y);
            Paint paint = new Paint();
            // MULTIPLY tints the arrow bitmap with the route color.
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            cs.drawBitmap(bm, src, newSrc, paint);
            marker.icon(BitmapDescriptorFactory.fromBitmap(dest));
            marker.flat(true);
            marker.anchor(0.5f, 0.5f);
            // Added on the UI thread; the id is recorded so taps on arrows are ignored.
            runOnUiThread(() -> {
                Marker markerArrow = googleMap.addMarker(marker);
                mArrowIds.add(markerArrow.getId());
            });
        }
    }

    /**
     * Returns the initial great-circle bearing from begin to end in degrees, clockwise from north,
     * in [0, 360). dLon is begin minus end, which flips the sign of y, and negating the atan2
     * result restores the usual direction. Example: (0,0) to (0,1) gives dLon = -0.01745, y =
     * -0.01745, x = 0, atan2 = -π/2, negated π/2, so 90 degrees.
     */
    private double getBearing(LatLng begin, LatLng end) {
        double lat1 = Math.PI * begin.latitude / 180.0;
        double long1 = Math.PI * begin.longitude / 180;
        double lat2 = Math.PI * end.latitude / 180.0;
        double long2 = Math.PI * end.longitude / 180;
        double dLon = (long1 - long2);
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
                * Math.cos(lat2) * Math.cos(dLon);
        double brng = Math.atan2(y, x);
        brng = -1 * brng;
        // normalize to [0, 2*PI) before converting to degrees
        if (brng < 0) {
            brng += 2 * Math.PI;
        }

        // Converts radians to degrees with 180/π.
        return brng * 57.2957795;
    }

    /**
     * Maps each multiple of 3 from 3 to 117 to its dir_ drawable; any other value, 0 included,
     * returns dir_0.
     */
    private int getResId(int value) {
        int res;
        switch (value) {
            case 3:
                res = R.drawable.dir_3;
                break;
            case 6:
                res = R.drawable.dir_6;
                break;
            case 9:
                res = R.drawable.dir_9;
                break;
            case 12:
                res = R.drawable.dir_12;
                break;
            case 15:
                res = R.drawable.dir_15;
                break;
            case 18:
                res = R.drawable.dir_18;
                break;
            case 21:
                res = R.drawable.dir_21;
                break;
            case 24:
                res = R.drawable.dir_24;
                break;
            case 27:
                res = R.drawable.dir_27;
                break;
            case 30:
                res = R.drawable.dir_30;
                break;
            case 33:
                res = R.drawable.dir_33;
                break;
            case 36:
                res = R.drawable.dir_36;
                break;
            case 39:
                res = R.drawable.dir_39;
                break;
            case 42:
                res = R.drawable.dir_42;
                break;
            case 45:
                res = R.drawable.dir_45;
                break;
            case 48:
                res = R.drawable.dir_48;
                break;
            case 51:
                res = R.drawable.dir_51;
                break;
            case 54:
                res = R.drawable.dir_54;
                break;
            case 57:
                res = R.drawable.dir_57;
                break;
            case 60:
                res = R.drawable.dir_60;
                break;
            case 63:
                res = R.drawable.dir_63;
                break;
            case 66:
                res = R.drawable.dir_66;
                break;
            case 69:
                res = R.drawable.dir_69;
                break;
            case 72:
                res = R.drawable.dir_72;
                break;
            case 75:
                res = R.drawable.dir_75;
                break;
            case 78:
                res = R.drawable.dir_78;
                break;
            case 81:
                res = R.drawable.dir_81;
                break;
            case 84:
                res = R.drawable.dir_84;
                break;
            case 87:
                res = R.drawable.dir_87;
                break;
            case 90:
                res = R.drawable.dir_90;
                break;
            case 93:
                res = R.drawable.dir_93;
                break;
            case 96:
                res = R.drawable.dir_96;
                break;
            case 99:
                res = R.drawable.dir_99;
                break;
            case 102:
                res = R.drawable.dir_102;
                break;
            case 105:
                res = R.drawable.dir_105;
                break;
            case 108:
                res = R.drawable.dir_108;
                break;
            case 111:
                res = R.drawable.dir_111;
                break;
            case 114:
                res = R.drawable.dir_114;
                break;
            case 117:
                res = R.drawable.dir_117;
                break;
            default:
                res = R.drawable.dir_0;
        }
        return res;
    }
}
