package com.solroren.sw.supervisor.territory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.module.synchronization.outlet_set_limitation.OLDataProxy;
import com.solroren.sw.module.synchronization.outlet_set_limitation.OLSubjectTypesFragment;
import com.solroren.sw.supervisor.territory.mapfilter.CircleFilter;
import com.solroren.sw.supervisor.territory.mapfilter.LineFilter;
import com.solroren.sw.supervisor.territory.mapfilter.MapFilter;
import com.solroren.sw.supervisor.territory.mapfilter.MapFilterCallback;
import com.solroren.sw.supervisor.territory.mapfilter.RectFilter;

/**
 * A map on which the user draws one filter shape (circle, rectangle or line with a width) with a
 * finger. The incoming shape comes from the extras FILTER_TYPE, FILTER_DATA and FILTER_EXTRA_DATA.
 * Started on its own (outlet set limitation, extra EXTRA_FROM_OL_SET_LIMIT) it stores the shape as
 * the map subject of the limitation; subclasses select outlets with it.
 */
public class MapFilterActivity extends SWAppCompatActivity implements OnMapReadyCallback {

    protected static final int MENU_DONE = 3;
    private static final int MENU_CLEAR = 4;
    private static final int MENU_CIRCLE = 5;
    private static final int MENU_RECT = 6;
    private static final int MENU_LINE = 7;
    private static final String BUNDLE_FILTER_TYPE = "MapFilterActivity.FILTER_TYPE";
    private static final String BUNDLE_FILTER_DATA = "MapFilterActivity.FILTER_DATA";
    private static final String BUNDLE_FILTER_EXTRA_DATA = "MapFilterActivity.FILTER_EXTRA_DATA";
    private static final String BUNDLE_SAVED_FILTER_TYPE = "MapFilterActivity.SAVED_FILTER_TYPE";

    protected GoogleMap mMap;
    protected MapFilter mMapFilter;
    /** Called when a shape is finished, resized or restored; set by subclasses. */
    protected MapFilterCallback mMarkerFilterCallback;
    /** True once the markers are loaded, so a shape may be drawn. */
    protected volatile boolean mIsCanDraw;
    protected View mSizeContainer;
    protected View mMapOverlay;
    protected MenuItem mClearItem;
    /** Type of the last selection: a shape type, 4 for outlets picked one by one, -1 none. */
    protected int mSavedFilterType = -1;

    private SupportMapFragment mMapFragment;
    private EditText mSizeEdit;
    private int mDrawType = -1;
    private Bundle mRestoredFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_territory_map_filter);
        mSizeContainer = findViewById(R.id.map_filter_size_container);
        mSizeEdit = findViewById(R.id.map_filter_size);
        mMapOverlay = findViewById(R.id.map_overlay);
        findViewById(R.id.map_filter_size_clear).setOnClickListener(v -> setFilterSize(""));
        mSizeEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && mMapFilter != null && !TextUtils.isEmpty(v.getText())) {
                mMapFilter.setSize(Integer.parseInt(v.getText().toString()));
                hideKeyboard();
                return true;
            }
            return false;
        });
        // While a shape is being drawn the overlay takes the touches; otherwise they reach the map.
        mMapOverlay.setOnTouchListener((v, event) -> {
            if (mDrawType == -1 || mMapFilter == null) return false;
            mMapFilter.onTouch(event.getActionMasked(), event.getX(), event.getY());
            return true;
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.label_svm_territory_map_filter);

        Intent intent = getIntent();
        mRestoredFilter = new Bundle();
        if (savedInstanceState != null) {
            mSavedFilterType = savedInstanceState.getInt(BUNDLE_SAVED_FILTER_TYPE, -1);
            mRestoredFilter.putInt(BUNDLE_FILTER_TYPE, savedInstanceState.getInt(BUNDLE_FILTER_TYPE, -1));
            mRestoredFilter.putDoubleArray(BUNDLE_FILTER_DATA, savedInstanceState.getDoubleArray(BUNDLE_FILTER_DATA));
            mRestoredFilter.putParcelable(BUNDLE_FILTER_EXTRA_DATA, savedInstanceState.getParcelable(BUNDLE_FILTER_EXTRA_DATA));
        } else {
            mSavedFilterType = intent.getIntExtra("FILTER_TYPE", -1);
            mRestoredFilter.putInt(BUNDLE_FILTER_TYPE, mSavedFilterType);
            mRestoredFilter.putDoubleArray(BUNDLE_FILTER_DATA, intent.getDoubleArrayExtra("FILTER_DATA"));
            mRestoredFilter.putParcelable(BUNDLE_FILTER_EXTRA_DATA, intent.getParcelableExtra("FILTER_EXTRA_DATA"));
        }
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        int type = mRestoredFilter.getInt(BUNDLE_FILTER_TYPE, -1);
        double[] data = mRestoredFilter.getDoubleArray(BUNDLE_FILTER_DATA);
        Parcelable extra = mRestoredFilter.getParcelable(BUNDLE_FILTER_EXTRA_DATA);
        if (type >= 1 && type <= 3 && data != null && data.length > 0) {
            mMapFilter = createFilter(type, data, extra);
            mMapFilter.draw(false);
        }
        updateClearMenuItem();
    }

    private MapFilter createFilter(int type, double[] data, Parcelable extra) {
        MapFilterCallback callback = () -> {
            if (mMarkerFilterCallback != null) {
                mMarkerFilterCallback.onFilterDrawComplete();
            } else {
                onDrawCompleted();
            }
        };
        switch (type) {
            case 1:
                return data == null ? new CircleFilter(mMap, callback) : new CircleFilter(mMap, callback, data, extra);
            case 2:
                return data == null ? new RectFilter(mMap, callback) : new RectFilter(mMap, callback, data, extra);
            default:
                return data == null ? new LineFilter(mMapFragment, mMap, callback) : new LineFilter(mMapFragment, mMap, callback, data, extra);
        }
    }

    /** Ends the drawing mode once a shape is complete. */
    protected void onDrawCompleted() {
        mDrawType = -1;
        if (mMapFilter != null) {
            mSavedFilterType = mMapFilter.getType();
            if (mMap != null) mMap.getUiSettings().setAllGesturesEnabled(true);
        }
        updateClearMenuItem();
    }

    protected void setFilterSize(String size) {
        mSizeEdit.setText(size);
    }

    protected void hideKeyboard() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : mMapOverlay.getWindowToken(), 0);
    }

    protected void updateClearMenuItem() {
        if (mClearItem != null) mClearItem.setVisible(mMapFilter != null);
    }

    protected void clearMapFilter() {
        if (mMapFilter != null) {
            mMapFilter.remove();
            mMapFilter = null;
        }
        mSavedFilterType = -1;
        mDrawType = -1;
        mSizeContainer.setVisibility(View.GONE);
        updateClearMenuItem();
    }

    private void startDrawing(int type) {
        // a subclass that loads outlets allows drawing once they are on the map
        if (mMap == null || !mIsCanDraw && getClass() != MapFilterActivity.class) return;
        clearMapFilter();
        mDrawType = type;
        mMapFilter = createFilter(type, null, null);
        mMap.getUiSettings().setAllGesturesEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_CIRCLE, Menu.NONE, R.string.label_svm_map_filter_circle);
        menu.add(Menu.NONE, MENU_RECT, Menu.NONE, R.string.label_svm_map_filter_rect);
        menu.add(Menu.NONE, MENU_LINE, Menu.NONE, R.string.label_svm_map_filter_line);
        mClearItem = menu.add(Menu.NONE, MENU_CLEAR, Menu.NONE, R.string.label_svm_map_filter_clear);
        menu.add(Menu.NONE, MENU_DONE, Menu.NONE, R.string.label_save).setIcon(R.drawable._ic_ab_done)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        updateClearMenuItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_CIRCLE:
            case MENU_RECT:
            case MENU_LINE:
                startDrawing(item.getItemId() - MENU_CIRCLE + 1);
                return true;
            case MENU_CLEAR:
                clearMapFilter();
                return true;
            case MENU_DONE:
                // outlet set limitation: the shape becomes the checked map subject
                if (getIntent().getBooleanExtra("EXTRA_FROM_OL_SET_LIMIT", false)) {
                    if (mMapFilter != null && !mMapFilter.isEmpty()) {
                        OLDataProxy.updateMapSubject(MapFilter.Utils.getSubjectType(mMapFilter.getType()), mMapFilter.getFilterData());
                    } else {
                        OLDataProxy.resetMapFilter();
                    }
                    setResult(RESULT_OK, new Intent().putExtra(OLSubjectTypesFragment.EXTRA_KEY_FILTER_IS_CHANGED, true));
                }
                finish();
                return true;
            case android.R.id.home:
                hideKeyboard();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_SAVED_FILTER_TYPE, mSavedFilterType);
        if (mMapFilter != null && !mMapFilter.isEmpty()) {
            outState.putInt(BUNDLE_FILTER_TYPE, mMapFilter.getType());
            outState.putDoubleArray(BUNDLE_FILTER_DATA, mMapFilter.getFilterData());
            outState.putParcelable(BUNDLE_FILTER_EXTRA_DATA, mMapFilter.getFilterExtraData());
        }
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_svm_territory_map_filter;
    }
}
