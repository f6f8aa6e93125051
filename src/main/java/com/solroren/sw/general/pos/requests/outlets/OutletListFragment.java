/*
 * Lets the user pick an outlet, optionally limited to the route given in the intent, and returns
 * its id under OUTLET_ID before finishing the activity. Rows come from a DbOutlets command that
 * initOutletList creates once. updateOutletList re-runs it with the route, status filter,
 * favourites SQL, search text and sort whenever a filter, the search, the sort or the
 * visit-coordinates notifier changes. The status and favourites filters are saved across
 * recreation. Each activity result may prompt an import of queued packages, and a visit result
 * with code 3001 also starts a one-time sync.
 */
package com.solroren.sw.general.pos.requests.outlets;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteShortModel;
import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.force_synchronization.ForceSynchronizationHelper;
import com.solroren.sw.corelib.compat.dialog.MockLocationDialog;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.pos.requests.outlets.db.DbOutlets;
import com.solroren.sw.module.synchronization.queue_sync.db.DbQueueSync;
import com.solroren.sw.module.synchronization.queue_sync.importing.QueueSyncImportDialog;

public class OutletListFragment extends ToolbarFragment implements View.OnClickListener, View.OnLongClickListener, MockLocationDialog.OnDismissMockLocation {

    public static final String OUTLET_ID = "OUTLET_ID";
    private static final String FORM_UUID = "{035F7FBE-58D9-417F-B58A-651B22A6F776}";
    private static final String FILTER_TAG = "OutletsListFragment.FILTER_TAG";
    private static final int FILTER_ID_STATUS = 1;
    private static final String BUNDLE_STATUS_FILTER_KEY = "OutletListFragment.BUNDLE_STATUS_FILTER_KEY";
    private static final String BUNDLE_FAVORITES_FILTER_KEY = "OutletListFragment.BUNDLE_FAVORITES_FILTER_KEY";

    public static final int VISIT_REQUEST = 0;

    /**
     * The default of 2 matches the item that initStatusFilter preselects, and null means no status
     * filter.
     */
    private Integer mFilterStatus = 2;

    private ListViewEmpty mListView;
    private OutletListAdapter mAdapter;
    private DbOutlets.DbOutletsGetOutletsListCmd dbOutletsGetOutletsListCmd;

    /**
     * This is the OUTLET_ID extra from the intent, or 0 when there is no bundle, and it is passed
     * as the outlet id to every list query.
     */
    private long mFromRelocationOutletId = 0;
    /**
     * Holds -1 unless the intent supplies ROUTE_ID_KEY. The header keeps the all-routes label
     * unless DbRoute returns a route for this id.
     */
    private long mRouteId = -1;
    private String mCurrentRoad;
    private boolean mIsRoutesOrdered = false;

    private String mFavoritesFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        MockLocationDialog.updateTargetFragment(this);
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // This must run before initCurrentRoute, because that method reads mRouteId.
        initFromBundle();
        initCurrentRoute();
        Logger.log(Event.PosRequestMoveOutletList, Activity.Create);
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRequestMoveOutletList, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_FAVORITES_FILTER_KEY, mFavoritesFilter);
        // A null status is not stored, so on restore the -1 default turns the missing key back
        // into null.
        if (mFilterStatus != null)
            outState.putInt(BUNDLE_STATUS_FILTER_KEY, mFilterStatus);
    }

    @Override
    public void onCreateView(LayoutInflater inflater, @NonNull FrameLayout containerView, Bundle savedInstanceState) {
        mFavoritesFilter = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_FAVORITES_FILTER_KEY) : null;
        if (savedInstanceState != null) {
            // -1 marks a missing key and gives null, meaning no filter. Without a saved state, the
            // default of 2 is kept.
            mFilterStatus = (savedInstanceState.getInt(BUNDLE_STATUS_FILTER_KEY, -1) != -1) ? savedInstanceState.getInt(BUNDLE_STATUS_FILTER_KEY) : null;
        }

        mListView = new ListViewEmpty(getActivity());
        containerView.addView(mListView);
        mFragmentToolbar.setTitle(R.string.label_outlets_title);
        // This must follow the restore steps above, because the first query uses the restored
        // filter fields.
        initOutletList();

        View headerView = inflater.inflate(R.layout.act_outletlist_header, mScrollContainer, true);
        TextView routeTextView = headerView.findViewById(R.id.act_outletlist_header_route);
        if (mIsRoutesOrdered) {
            routeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable._ic_list_header), null, null, null); // to set ordered icon
        }
        // mCurrentRoad was set by initCurrentRoute during onCreate, and the header text is built
        // even though the view is then hidden.
        routeTextView.setText(Html.fromHtml(String.format("%s: <b>%s</b>", getString(R.string.label_general_route).toUpperCase(), mCurrentRoad.toUpperCase())));
        routeTextView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The import check runs for every result, not only for visit results.
        checkNRunImport();
        if (requestCode == VISIT_REQUEST && resultCode == 3001) {
            ForceSynchronizationHelper.checkAndStartSynchronizationOnetime(getActivity(), () -> {});
        }
    }

    private void checkNRunImport() {
        Integer autoImport = UserPrefs.getObj().AUTOMATIC_IMPORT_OF_PACKAGES.get();
        // Any positive AUTOMATIC_IMPORT_OF_PACKAGES value skips the manual import prompt.
        if (autoImport > 0)
            return;
        String DialogTAG = "importing.QueueSyncImportDialog";
        FragmentManager fm = getFragmentManager();
        // The tag lookup stops a second copy of the dialog from opening when one is already shown.
        if (fm.findFragmentByTag(DialogTAG) == null) {
            String dbName = MainDbProvider.getActiveDbName();
            Integer maxCount = Preferences.getObj().I_WAITING_IMPORT_PACKET_THRESHOLD.get();
            // The threshold is at least 1. A preference of 0 prompts once one task is done, and a
            // preference of 5 prompts at five.
            if (DbQueueSync.getSyncData(getContext(), dbName).mDoneTask >= Math.max(1, maxCount)) {
                QueueSyncImportDialog.getInstance(dbName, true).show(fm, DialogTAG);
            }
        }
    }

    @Override
    public void onResume() {
        // Each resume refreshes the route and reloads the rows. The observer is added here and
        // removed in onPause, so coordinate updates only re-query while the screen is visible.
        initCurrentRoute();
        mAdapter.setItems(dbOutletsGetOutletsListCmd.getItems());
        Notifier.VISIT_COORD.observe(mVisitCoordinatesUpdate);
        super.onResume();
    }

    @Override
    public void onPause() {
        Notifier.VISIT_COORD.unobserve(mVisitCoordinatesUpdate);
        super.onPause();
    }

    @Override
    public boolean onLongClick(View view) {
        // The switch has only a default case, so a long press on either area selects the outlet.
        switch (view.getId()) {
            default:
                OutletListModel outlet = (OutletListModel) view.getTag(R.id.outletlist_item_model);
                onSelectOutlet(outlet.outletId);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        OutletListModel outlet = (OutletListModel) view.getTag(R.id.outletlist_item_model);
        // Taps on the status area do nothing, and only taps on the info area select the outlet.
        switch ((int) view.getTag(R.id.outletlist_item_area)) {
            case OutletListAdapter.AREA_STATUS:
                break;
            case OutletListAdapter.AREA_INFO:
                onSelectOutlet(outlet.outletId);
                break;
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // The status filter is added at key 0 only while no filters exist, so repeated calls do
        // not add it again.
        if (!hasFilters()) {
            Filter statusFilter = initStatusFilter();
            if (statusFilter != null)
                filters.put(0, statusFilter);
        }
        return filters;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_ID_STATUS:
                Integer value = null;
                // A deselected status filter sets mFilterStatus to null, which lists outlets of
                // every status.
                if (filter.isSelected()) {
                    ListItemValueModel itemValue = (ListItemValueModel) filter.getFilterValue();
                    value = itemValue.filterIntId;
                }
                mFilterStatus = value;
                break;
            case CustomFilter.FILTER_FAVORITE_ID:
                mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                break;
        }
        updateOutletList();
    }

    @Override
    public void onFiltersReset() {
        // Both fields are cleared before the base reset runs, and the list is then re-queried
        // without them.
        mFilterStatus = null;
        mFavoritesFilter = null;
        super.onFiltersReset();
        updateOutletList();
    }

    @Override
    public String getFilterSqlExpression() {
        return dbOutletsGetOutletsListCmd.getFilter();
    }

    @Override
    public void onSearchChanged(String searchQuery) {
        super.onSearchChanged(searchQuery);
        updateOutletList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        super.onSortChanged(sort);
        updateOutletList();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlets_title;
    }

    private void initOutletList() {
        // The command is built only once, and later changes go through updateOutletList's update
        // call.
        if (dbOutletsGetOutletsListCmd == null) {
            long outletId = mFromRelocationOutletId;
            boolean includeOutletId = false;
            String text = TextUtils.isEmpty(getSearchQuery())
                    ? ""
                    : Utils.genSearchStr(DbOutlets.getSearchProjection(), getSearchQuery());
            dbOutletsGetOutletsListCmd = DbOutlets.createOutletList(mRouteId, mFilterStatus, includeOutletId, outletId, text, getSort().mSortStr, null, null, mFavoritesFilter, false, false);
            // View.GONE hides the status area of every row, and this fragment handles both clicks
            // and long clicks.
            mAdapter = new OutletListAdapter(getActivity(), dbOutletsGetOutletsListCmd.getItems(), View.GONE, this, this);
        }
        mListView.setAdapter(mAdapter);
    }

    private Filter initStatusFilter() {
        ListAdapter<ListItemValueModel> statusAdapter = new ListAdapter<>(getActivity(), DbOutlets.getFilterStatus());

        //Looking for Default Value
        ListItemValueModel defaultValue = null;
        // Every item is checked and the last one with id 2 wins. If none matches, the filter
        // starts with a null value.
        for (int itemIndex = 0; itemIndex < statusAdapter.getCount(); itemIndex++) {
            ListItemValueModel item = statusAdapter.getItem(itemIndex);
            if (item.filterIntId == 2)
                defaultValue = item;
        }
        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_STATUS, FILTER_TAG)
                .setFilterExtraData(statusAdapter)
                .setFilterName(getResources().getString(R.string.label_outlet_general_other_status))
                .build();
        filter.setFilterValue(defaultValue);
        return filter;
    }

    private void initCurrentRoute() {

        mCurrentRoad = getString(R.string.label_outlet_all_routes);
        RouteShortModel route = DbRoute.getRoute(mRouteId, false);
        if (route != null) {
            mCurrentRoad = route.name;
            mIsRoutesOrdered = route.isOrdered;
        }

    }

    private void initFromBundle() {
        //init from Bundle
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            mRouteId = bundle.getLong("ROUTE_ID_KEY", -1);
            mFromRelocationOutletId = bundle.getLong(OUTLET_ID);
        }
    }

    /**
     * Re-runs the command built in initOutletList, so that method must have run first.
     */
    private void updateOutletList() {
        long outletId = mFromRelocationOutletId;
        String text = TextUtils.isEmpty(getSearchQuery())
                ? ""
                : Utils.genSearchStr(DbOutlets.getSearchProjection(), getSearchQuery());
        dbOutletsGetOutletsListCmd.update(mRouteId, mFilterStatus, false, outletId, text, getSort().mSortStr, null, mFavoritesFilter, null, false, false, false);
        mAdapter.setItems(dbOutletsGetOutletsListCmd.getItems());
    }

    private void onSelectOutlet(long outletId) {
        Intent data = new Intent();
        data.putExtra(OUTLET_ID, outletId);
        // RESULT_OK with the OUTLET_ID extra tells the caller which outlet was picked. The
        // activity then finishes and the choice is logged.
        getActivity().setResult(android.app.Activity.RESULT_OK, data);
        getActivity().finish();

        Logger.log(Event.PosRequestMoveOutletList, Activity.Set);
    }

    @Override
    public void onMockDisabled() {
        MockLocationDialog.removeDialog(getActivity());
    }

    @Override
    public void onDismiss() {
    }

    /**
     * Called by the VISIT_COORD notifier while the fragment is resumed, so the rows pick up new
     * visit coordinates.
     */
    private final Runnable mVisitCoordinatesUpdate = () -> {
        updateOutletList();
    };
}
