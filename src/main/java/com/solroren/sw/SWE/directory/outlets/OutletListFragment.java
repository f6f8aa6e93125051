/*
 * Shows the outlets of a route as a list inside a toolbar fragment; search, sort and filters all
 * feed one cursor order that is changed in place and requeried when any of them changes. The mode
 * comes from the host activity's intent extras: plain browsing, visit mode (a tap can start a
 * visit), or relocation (a tap returns the outlet id as the activity result and finishes). A row
 * tap goes through openContextMenu, which either shows the outlet menu dialog or goes through
 * startVisit and startVisitActivity to launch VisitFlipperActivity, after mock-location,
 * coordinate and questionnaire checks. The shared flag mCanCallAdapterActions is cleared when a
 * menu or visit is opened, blocking further row actions until a dismiss callback or
 * onActivityResult sets it again. A route summary fragment fills the header, and a database tag
 * listener, registered in onResume and removed in onPause, refreshes the list when outlet GPS
 * coordinates change.
 */
package com.solroren.sw.SWE.directory.outlets;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.activity_model.activities.VisitFlipperActivity;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.SWE.biz.visit.Visit;
import com.solroren.sw.SWE.biz.visit.VisitRecoverer;
import com.solroren.sw.SWE.db.units.DbMobileModuleUser;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.db.units.Questionnaire.DbQList;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.dialogs.OutletInfoDialog;
import com.solroren.sw.SWE.dialogs.visCoord.MockLocationDialog;
import com.solroren.sw.SWE.dialogs.visCoord.WarnDialogs;
import com.solroren.sw.SWE.directory.outlets.db.DbOutlets;
import com.solroren.sw.SWE.directory.outlets.db.OutletListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteShortModel;
import com.solroren.sw.SWE.directory.route.db.DbRoute;
import com.solroren.sw.SWE.enums.EQuestionnaireObligatoryType;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.force_synchronization.ForceSynchronizationHelper;
import com.solroren.sw.SWE.maps.GMapsActivity;
import com.solroren.sw.SWE.maps.OLCollection;
import com.solroren.sw.SWE.outlet.menu.OutletMenuDialog;
import com.solroren.sw.SWE.outlet_editor.NewOutletPagerActivity;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.FilterSqlCommand;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.db.collection.DbCollection;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.general.questionnaire.QProps;
import com.solroren.sw.general.questionnaire.QPropsList;
import com.solroren.sw.general.report.ReportEnvironmentCallback;

import java.util.HashSet;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

/**
 * Fragment with Outlets List
 */
public class OutletListFragment extends ToolbarFragment
        implements View.OnClickListener, View.OnLongClickListener, SummaryFragment.IOnResizeListener,
        MockLocationDialog.OnDismissMockLocation {

    /**
     * Request code for the visit screen; onActivityResult matches it and starts the forced
     * synchronisation check only when that screen returns RESULT_OK.
     */
    public static final int VISIT_REQUEST = 0;

    /**
     * Ids that onFilterSelected switches on; getFiltersList builds the status filter outside visit
     * mode and the custom filter in visit mode.
     */
    private static final int FILTER_ID_STATUS = 1;
    private static final int FILTER_ID_CUSTOM = 2;

    /**
     * Tag shared by both filters built in this class.
     */
    private static final String FILTER_TAG = "OutletsListFragment.FILTER_TAG";
    /**
     * Keys that onSaveInstanceState writes and onCreateView reads back, so filter choices survive
     * the activity being recreated.
     */
    private static final String BUNDLE_STATUS_FILTER_KEY = "OutletListFragment.BUNDLE_STATUS_FILTER_KEY";
    private static final String BUNDLE_CUSTOM_FILTER_KEY = "OutletListFragment.BUNDLE_CUSTOM_FILTER_KEY";
    private static final String BUNDLE_FAVORITES_FILTER_KEY = "OutletListFragment.BUNDLE_FAVORITES_FILTER_KEY";

    /**
     * Returned from getFormUIID to identify this form to the toolbar base class.
     */
    private static final String FORM_UUID = "{035F7FBE-58D9-417F-B58A-651B22A6F776}";

    /**
     * Query behind the adapter's cursor; initOutletList builds it once, updateOutletList changes
     * it in place and onResume requeries it, so the adapter keeps using the same object.
     */
    private CursorOrder mCursorOrder;
    /**
     * Route name shown in the header; initCurrentRoute sets it, falling back to the all-routes
     * label.
     */
    private String mCurrentRoad;
    /**
     * Status passed to the outlet query, with null meaning no status restriction; visit mode
     * forces 2 in onCreateView and onFiltersReset, and initFromBundle uses 2 when the extra is
     * missing.
     */
    private Integer mFilterStatus = 2;

    /**
     * Relocation mode: a tap hands the outlet id back to the calling activity, and the summary
     * header, route label and the summary, new-outlet and map toolbar items are hidden.
     */
    private boolean mStartFromRelocationRequest = false;
    /**
     * Outlet passed to the query in relocation mode; 0 is passed otherwise.
     */
    private long mFromRelocationOutletId = 0;
    /**
     * Route whose outlets are listed; initFromBundle takes ROUTE_ID_KEY or, without it, -2 in
     * visit mode when the all-outlets preference is off and -1 otherwise.
     */
    private long mRouteId = -1;
    /**
     * Visit mode; changes the title, filter type, default status, toolbar items and what a tap
     * does.
     */
    private boolean mStartFromVisit = false;

    private OutletListAdapter mAdapter;
    private ListView mListView;

    private String mCustomFilter;
    private String mFavoritesFilter;

    private ReportEnvironmentCallback mReportCallback;

    /**
     * Row-action guard: openContextMenu sets it false when it opens a menu or starts a visit, and
     * dismiss listeners, onActivityResult, onDismiss and onMockDisabled set it true again.
     */
    private boolean mCanCallAdapterActions = true;

    /**
     * Intent extra keys that initFromBundle reads from the host activity's intent; OUTLET_ID is
     * also the key of the result intent in relocation mode.
     */
    public static final String OUTLET_ID = "OUTLET_ID";
    public static final String START_FROM_VISIT = "START_FROM_VISIT";
    public static final String START_FROM_RELOCATION = "START_FROM_RELOCATION";
    public static final String OUTLET_NAME = "OUTLET_NAME";
    public static final String OUTLET_STATE_FILTER_VALUE = "OUTLET_STATE_FILTER_VALUE";

    private boolean mIsRoutesOrdered = false; // keep a flag of is order condition for routes exists to define of "icon for current route" need show

    // GPS Hack
    private eTransactions mTrans;
    /**
     * Together with mTrans, these hold a visit request that startVisitActivity held back because
     * MockLocationDialog refused it; onMockDisabled passes them back to startVisitActivity.
     */
    private long mOutletId;
    private boolean mCreationVisit;
    // ------

    private static class ReportsCallback implements ReportEnvironmentCallback {
        /**
         * Route id copied when onCreate builds the callback, after initFromBundle has set it.
         */
        private final long mRouteId;
        public ReportsCallback(long routeId) {
            mRouteId = routeId;
        }

        /**
         * Fills the environment Reports asks for: the route id goes under both keys, the Str key
         * still holding a long through ContentValues.put(String, Long), and the outlets activity
         * is added to the set.
         */
        @Override
        public void getReportEnvironment(ContentValues envValues, HashSet<EReportActivity> activity) {
            envValues.put("RouteId", mRouteId);
            envValues.put("RouteIdStr", mRouteId);
            activity.add(EReportActivity.act_Outlets);
        }
    }

    /**
     * The mock-location listener is set to this fragment before anything else; initFromBundle must
     * run before initCurrentRoute and before the callback is built, as both read mRouteId.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        MockLocationDialog.updateListener(this);
        super.onCreate(savedInstanceState);
        // enable Home button
        mShowNavigationBack = true;
        initFromBundle();
        initCurrentRoute();

        mReportCallback = new ReportsCallback(mRouteId);
        Reports.registerCallback(mReportCallback);
    }

    /**
     * The status is written only outside visit mode, because onCreateView forces 2 in visit mode;
     * a null status is not written, and onCreateView reads the missing key as -1 and restores
     * null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(BUNDLE_CUSTOM_FILTER_KEY, mCustomFilter);
        outState.putString(BUNDLE_FAVORITES_FILTER_KEY, mFavoritesFilter);
        if (!mStartFromVisit && mFilterStatus != null) // Saving mFilterStatus for non-visit mode + specific filter on activity
            outState.putInt(BUNDLE_STATUS_FILTER_KEY, mFilterStatus); // resume for case when activity was killed
    }

    /**
     * Restores the two filter SQL strings and the status, then builds the list; the restore must
     * come first because initOutletList builds the query only once, from the current fields.
     */
    @Override
    public void onCreateView(LayoutInflater Inflater, FrameLayout ScrollContainer, Bundle savedInstanceState) {

        mCustomFilter = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_CUSTOM_FILTER_KEY) : null;
        mFavoritesFilter = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_FAVORITES_FILTER_KEY) : null;

        if (mStartFromVisit) {
            mFilterStatus = 2;
        } else
            mFilterStatus = savedInstanceState == null || savedInstanceState.getInt(BUNDLE_STATUS_FILTER_KEY, -1) == -1 ?
                    null : savedInstanceState.getInt(BUNDLE_STATUS_FILTER_KEY);

        // The list view is created in code and added to the scroll container that the base class
        // provides.
        mListView = new ListView(getActivity());
        ScrollContainer.addView(mListView);

        mFragmentToolbar.setTitle(mStartFromVisit ? R.string.label_outlets_visit_title : R.string.label_outlets_title);

        initOutletList();

        // Inflated with attachToRoot true, so the returned view is the container and findViewById
        // searches the whole header.
        final View header = Inflater.inflate(R.layout.act_outletlist_header, mScrollContainer, true);

        TextView selectedRoute = (TextView) header.findViewById(R.id.act_outletlist_header_route);

        // The header icon appears only when initCurrentRoute found a route marked as ordered.
        if (mIsRoutesOrdered) {
            Drawable drawable = getResources().getDrawable(R.drawable._ic_list_header);
            selectedRoute.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        // Label and route name are both upper-cased and the name is bolded; with a label "Route"
        // and route "North" the text reads "ROUTE: NORTH" with NORTH in bold.
        selectedRoute.setText(Html.fromHtml(String.format("%s: <b>%s</b>", getString(R.string.label_general_route).toUpperCase(), mCurrentRoad.toUpperCase())));
        selectedRoute.setVisibility(mStartFromRelocationRequest ? View.GONE : View.VISIBLE);

        // With false, an existing summary fragment receives fresh summary data instead of only
        // redrawing.
        initHeaderArea(false);
        if (mStartFromVisit) {
            // if visit flow was called need to check if there are not all required questionnaires answered
            showQuestRequiredMsg(true);
        }
    }

    /**
     * Adds items by mode: relocation mode gets none of summary, new outlet or map; reports appear
     * only in visit mode; new outlet also needs getAllowEditOutlet() to equal 1.
     */
    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        if (!mStartFromRelocationRequest) { // here we hide the button related to summary on top of toolbar
            final MenuItem sumAB = menu.add(0, R.id.outletlist_menu_action_bar_edit_summary, 0, R.string.label_sw_actionbar_v5_total);
            MenuItemCompat.setShowAsAction(sumAB, 0);
        }

        //add "Outlet New" menu item
        if (!mStartFromRelocationRequest && DbMobileModuleUser.getAllowEditOutlet() == 1) {
            final MenuItem OutletNewAB = menu.add(0, R.id.outletlist_menu_action_bar_new, 0, R.string.label_outlet_menu_outlet_new).setIcon(R.drawable.ic_menu_actbar_outlet_new);
            MenuItemCompat.setShowAsAction(OutletNewAB, 0);
        }

        if (mStartFromVisit) {
            final MenuItem repAB = menu.add(0, R.id.outletlist_menu_action_bar_report, 0, R.string.label_reports);
            MenuItemCompat.setShowAsAction(repAB, 0);
        }

        if (!mStartFromRelocationRequest) { // here we hide the button related to map on top of toolbar
            final MenuItem menuItemMap = menu.add(0, R.id.outletlist_menu_action_bar_map, 0, R.string.label_outlet_menu_show_all_ol_on_map);
            MenuItemCompat.setShowAsAction(menuItemMap, 0);
        }
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    /**
     * Summary opens a dialog with the route summary, map passes the outlets to GMapsActivity, new
     * opens the outlet editor, report opens ReportActivity; other ids go to the base class.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case R.id.outletlist_menu_action_bar_edit_summary:
                // prepare data for dialog
                SummaryData summaryData = DbSummaryInfo.getRouteSummary(mRouteId);
                SummaryDialogFragment dialogFragment = SummaryDialogFragment.getInstance(summaryData, true, this);
                dialogFragment.show(getChildFragmentManager(), SummaryDialogFragment.class.getSimpleName());
                res = true;
                break;
            case R.id.outletlist_menu_action_bar_map:
                Intent newIntent = new Intent(getActivity(), GMapsActivity.class);
                try {
                    // Wraps the adapter's current cursor, so the map gets the outlets as they are
                    // currently filtered, searched and sorted.
                    DbCollection<OutletListModel> models = new DbCollection<>(OutletListModel.class, mAdapter.getCursor());

                    newIntent.putExtra("OUTLET_LIST", new OLCollection(models, mRouteId));
                } catch (ExceptionInInitializerError exp) {
                    new MessageDialog(getActivity(), 10000,
                            R.string.msg_outlet_no_ol_coordinates).show();
                    return true;
                }
                getActivity().startActivity(newIntent);
                res = true;
                break;
            case R.id.outletlist_menu_action_bar_new:
                startActivity(NewOutletPagerActivity.createIntent(getActivity(), -1L, false));
                return true;
            case R.id.outletlist_menu_action_bar_report:
                getActivity().startActivity(new Intent(getActivity(), ReportActivity.class));
                res = true;
                break;
            default:
                res = super.onMenuItemClick(item);
                break;
        }
        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning activity sets the row guard back, since opening a visit set it false.
        mCanCallAdapterActions = true;
        switch (requestCode) {
            case VISIT_REQUEST:
                if (resultCode == Activity.RESULT_OK)
                    ForceSynchronizationHelper.checkAndStartSyncronization(getActivity());
                break;
        }
    }

    @Override
    public void onResume() {
        // The report callback registered in onCreate is unregistered and registered again on every
        // resume.
        if (mReportCallback != null) {
            Reports.unregisterCallback(mReportCallback);
            Reports.registerCallback(mReportCallback);
        }

        // Route and summary are reloaded and the cursor requeried, so the list reflects data
        // changed while the fragment was paused; the GPS listener registered here is removed in
        // onPause.
        initCurrentRoute();
        initHeaderArea(true);
        DbBase.requery(mCursorOrder);
        DbEngineProvider.getDbEngine().registerTagChangeListener(mGPSChangeTAGS, mGPSChangeListener);
        super.onResume();
    }

    @Override
    public void onPause() {
        // Removes the listener so coordinate updates no longer requery the list while paused.
        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(mGPSChangeTAGS, mGPSChangeListener);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Reports.unregisterCallback(mReportCallback);
    }

    /**
     * Handles long tap on a list item and opens the outlet menu
     *
     * @param view handled view from the list
     * @return true
     */
    @Override
    public boolean onLongClick(View view) {
        // Long tap uses the same guard as a tap but passes true, so in visit mode it opens the
        // visit menu instead of starting a visit.
        if (mCanCallAdapterActions) {
            OutletListModel model = (OutletListModel) view.getTag(R.id.outletlist_item_model);
            openContextMenu(true, model);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Each row view carries its model and the touched area in tags; area 1 opens the menu or
        // starts a visit and is guarded, area 2 opens the info dialog even while row actions are
        // blocked, and other values do nothing.
        OutletListModel model = (OutletListModel) view.getTag(R.id.outletlist_item_model);
        int touchedArea = (Integer) view.getTag(R.id.outletlist_item_area);
        switch (touchedArea) {
            case 1:
                if (mCanCallAdapterActions) {
                    openContextMenu(false, model);
                }
                break;
            case 2:
                OutletInfoDialog.getInstance(model.outletId, mRouteId).show(getChildFragmentManager(), OutletInfoDialog.class.getSimpleName());
                break;
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // The filter is built only when the base class has none yet, and is stored at key 0; in
        // visit mode it is the custom filter, which is null and so not added when no "route"
        // custom filters exist.
        SparseArray<Filter> filtersList = super.getFiltersList();
        if (!hasFilters()) {
            Filter filter = mStartFromVisit ? initCustomFilter() : initStatusFilter();
            if (filter != null)
                filtersList.put(0, filter);
        }
        return filtersList;
    }

    @Override
    public void onFilterSelected(Filter selectedFilter) {
        super.onFilterSelected(selectedFilter);
        // Stores the SQL piece of the filter that changed, then requeries; deselecting the status
        // filter, for example, gives isSelected() false and so a null status.
        switch (selectedFilter.getFilterId()) {
            case FILTER_ID_CUSTOM:
                CustomFilter customFilter = (CustomFilter) selectedFilter;
                mCustomFilter = customFilter.getPreparedSql(); //in case reject filter will be null
                break;
            case FILTER_ID_STATUS:
                mFilterStatus = selectedFilter.isSelected() ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId : null;
                break;
            // This id carries the favorites filter. Its SQL is kept apart from mCustomFilter, and
            // both are passed to the query.
            case CustomFilter.FILTER_FAVORITE_ID:
                CustomFilter f = (CustomFilter) selectedFilter;
                mFavoritesFilter = f.getPreparedSql();
                break;
        }
        updateOutletList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Back to the defaults: status 2 in visit mode or null otherwise, and both SQL pieces
        // cleared.
        mFilterStatus = mStartFromVisit ? Integer.valueOf(2) : null;//in case reject filter will be null;
        mCustomFilter = null;
        mFavoritesFilter = null;
        updateOutletList();
    }

    @Override
    public boolean filterValidate(String sqlExpression) {
        // A null or unchanged expression is accepted without a query; any other is checked by
        // DbOutlets against the current route.
        boolean isOk = true;
        if (sqlExpression == null || TextUtils.equals(mCustomFilter, sqlExpression)) {
            return isOk;
        }
        isOk = DbOutlets.validateFilterQuery(mRouteId, true, sqlExpression);
        return isOk;
    }

    @Override
    public String getFilterSqlExpression() {
        // Reads the filter SQL from the current cursor order.
        return FilterSqlCommand.getSqlFilterSafe(mCursorOrder);
    }

    @Override
    public void onSearchChanged(String text) {
        // Search and sort changes rebuild the query from the current fields through
        // updateOutletList.
        updateOutletList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        updateOutletList();
    }

    @Override
    public void onResize() {
        // Called back by the summary fragment when it resizes; re-runs the base class auto-hide
        // setup on this fragment's view.
        setupAutoHide(getView());
    }

    public void initHeaderArea(boolean isOnlyRefresh) {
        // Summary data is loaded on every call, even when only refreshing; a missing fragment is
        // created, while an existing one, such as one restored by the child FragmentManager, gets
        // this fragment set as its listener again.
        if (!mStartFromRelocationRequest) { // if we need relocate the outlet we don't show the summary
            FragmentManager mng = getChildFragmentManager();
            SummaryFragment summaryFrg = (SummaryFragment) mng.findFragmentById(R.id.act_outletlist_header_summary);
            SummaryData summaryData = DbSummaryInfo.getRouteSummary(mRouteId);
            if (summaryFrg == null) {
                summaryFrg = SummaryFragment.getInstance(this, summaryData);
                mng.beginTransaction().replace(R.id.act_outletlist_header_summary, summaryFrg, "SummaryFragment").commit();
            } else {
                summaryFrg.reInitListener(this);
                if (isOnlyRefresh) {
                    summaryFrg.refreshView();
                } else {
                    summaryFrg.reSetSummary(summaryData);
                }
            }
        }
    }

    /**
     * inits outlet list adapter for listView
     */
    private void initOutletList() {
        // Query and adapter are built only once; later calls only reattach the same adapter, for
        // example when onCreateView runs again for a new view.
        if (mCursorOrder == null) {
            long outletId = 0;

            // The relocation outlet is passed only when relocation mode is set and visit mode is
            // not; otherwise 0.
            if (!mStartFromVisit && mStartFromRelocationRequest) {
                outletId = mFromRelocationOutletId;
            }
            String search;
            // An empty search becomes ""; otherwise Utils builds an expression from the search
            // projection and the query text.
            if (TextUtils.isEmpty(getSearchQuery())) {
                search = "";
            } else {
                search = Utils.genSearchStr(DbOutlets.getSearchProjection(), getSearchQuery());
            }

            mCursorOrder = DbOutlets.createOutletList(mRouteId, mFilterStatus, mStartFromVisit, outletId,
                    search, getSort().mSortStr, mCustomFilter, mFavoritesFilter);

            // The third argument is a View visibility, GONE in visit mode and VISIBLE otherwise;
            // this fragment serves as both the click and the long-click listener for the rows.
            mAdapter = new OutletListAdapter(getActivity(), DbBase.open(mCursorOrder),
                    mStartFromVisit ? View.GONE : View.VISIBLE, this, this);
        }

        mListView.setAdapter(mAdapter);
    }

    private Filter initStatusFilter() {
        //initializing Outlet Status Adapter
        ListAdapter statusAdapter = new ListAdapter(getActivity(), DbOutlets.getFilterStatusList());
        mFilterStatus = mStartFromVisit ? Integer.valueOf(2) : null;//in case reject filter will be null
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_STATUS, FILTER_TAG).setFilterExtraData(statusAdapter)
                .setFilterName(getResources().getString(R.string.label_outlet_general_other_status)).build();
    }

    private Filter initCustomFilter() {
        // Returns null when no custom filters exist for "route", and getFiltersList then adds
        // nothing.
        Filter res = null;
        if (DbCustomFilters.haveCustomFilters("route")) {
            //create Custom Filter (top filter)
            res = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_CUSTOM, FILTER_TAG)
                    .setFilterName(getResources().getString(R.string.label_outlet_custom_filter))
                    .setFilterExtraData(CustomFilters.getInstance("route")).build();
        }
        return res;
    }

    /**
     * Returns whether a dialog was shown: an obligatory questionnaire always shows one, a
     * recommended one only when the argument is true; onCreateView passes true, openContextMenu
     * passes false so that only obligatory ones block a visit.
     */
    private boolean showQuestRequiredMsg(boolean showRecomendedMsg) {
        boolean msgShown = false;
        EQuestionnaireObligatoryType QuestObligatory = getQuestObligatory();

        switch (QuestObligatory) {
            case qTypeObligatory: {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(R.string.c_msg_attention)
                        .setMessage(R.string.msg_questionnaires_for_merch_exists_required);

                // create alert dialog
                alertDialogBuilder.create().show();
                msgShown = true;
                break;
            }
            case qTypeRecommended: {
                if (showRecomendedMsg) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(R.string.c_msg_attention)
                            .setMessage(R.string.msg_questionnaires_for_merch_exists_recommended);

                    // create alert dialog
                    alertDialogBuilder.create().show();
                    msgShown = true;
                }
                break;
            }
            default: {
                msgShown = false;
                break;
            }
        }
        return msgShown;
    }

    private EQuestionnaireObligatoryType getQuestObligatory() {
        // Only questionnaires without actual responses count, and the strongest level wins; for
        // unanswered recommended, obligatory, normal, the result goes normal, recommended,
        // obligatory, and then stays obligatory, because recommended replaces only normal; an
        // empty list gives normal.
        EQuestionnaireObligatoryType QuestOblig = EQuestionnaireObligatoryType.qTypeNormal;
        QPropsList qpList = DbQList.getQPList();
        EQuestionnaireObligatoryType qpPropObligatory;

        for (QProps qpProp : qpList) {
            if (!qpProp.hasActualResponses()) {
                qpPropObligatory = EQuestionnaireObligatoryType.fromInt(qpProp.getIsObligatory());
                if (qpPropObligatory == EQuestionnaireObligatoryType.qTypeObligatory
                        || (qpPropObligatory == EQuestionnaireObligatoryType.qTypeRecommended
                        && QuestOblig == EQuestionnaireObligatoryType.qTypeNormal)) {
                    QuestOblig = qpPropObligatory;
                }
            }
        }

        return QuestOblig;
    }

    private void startVisitActivity(eTransactions trans, boolean mCreateNew, long mOutletId) {
        // check coordinates and whether Mock location is active
        if (!MockLocationDialog.canStartVisit(this)) {
            mTrans = trans;
            mCreationVisit = mCreateNew;
            // The parameter shadows the field of the same name, hence this.
            this.mOutletId = mOutletId;
            return;
        }
        // Result comes back to onActivityResult under VISIT_REQUEST.
        Intent VisitIntent = new Intent(getActivity(), VisitFlipperActivity.class);
        VisitIntent.putExtra("createNewVisit", mCreateNew);
        VisitIntent.putExtra("visitType", trans.getId());
        VisitIntent.putExtra("visitRouteId", mRouteId);
        VisitIntent.putExtra("visitOutletId", mOutletId);

        startActivityForResult(VisitIntent, VISIT_REQUEST);
    }

    private void startVisit(eTransactions trans, OutletListModel model) {
        // The last visit can be continued only if it is correct and modifiable and the outlet was
        // either not visited today or still has unsynced visits.
        Visit oldVisit = Visit.getLastVisit(model.outletId);

        // if the last visit can still be continued
        if ((oldVisit.isCorrect() && (!model.wasVisitedToday || model.hasNotSyncedVisits) && oldVisit.isCanModify())) {
            // if this is an order mode
            if (trans.equals(eTransactions.eOrdering) || trans.equals(eTransactions.ePricing)) {
                // if orders was created or no distribution is required
                if (!Preferences.getObj().B_DISTRIBUTION_NECESSARY.get() ||
                        DbOrders.areOrdersForVisit(oldVisit.getOlCardId())) {
                    startVisitActivity(trans, false, model.outletId);
                } else { // show message
                    showNecessaryDistributionDialog();
                }
            } else {
                showNewVisitDialog(trans, model.outletId);
            }    // end if
        } else {
            // if it isn't an order mode
            if (!trans.equals(eTransactions.eOrdering) && !trans.equals(eTransactions.ePricing) ||
                    // or distribution isn't necessary
                    !Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {
                startVisitActivity(trans, true, model.outletId);
            } else { // order mode and distribution is necessary -> show message
                showNecessaryDistributionDialog();
            }
        }
    }

    private void initCurrentRoute() {
        // Called from onCreate before the header is built, and again on every resume.
        mCurrentRoad = getString(R.string.label_outlet_all_routes);
        // The all-routes label stays when no route is found; mIsRoutesOrdered then keeps its
        // previous value.
        RouteShortModel route = DbRoute.getRoute(mRouteId, mStartFromVisit);
        if (route != null) {
            mCurrentRoad = route.name;
            mIsRoutesOrdered = route.isOrdered;
        }
    }

    private void showNecessaryDistributionDialog() {
        // Shown instead of a visit when ordering or pricing needs distribution that is missing.
        MessageDialog necessaryDistributionDialog = new MessageDialog(getActivity());

        necessaryDistributionDialog.setMessage(R.string.label_activity_available_required_distribution);
        necessaryDistributionDialog.show();
    }

    /**
     * Yes starts a new visit, No continues the last one; the dismiss listener sets the row guard
     * back on any dismissal, including back, and after either button's call.
     */
    private void showNewVisitDialog(final eTransactions trans, final long mOutletId) {
        final AlertDialog.Builder adbVisit = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_create_visit)
                .setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startVisitActivity(trans, true, mOutletId);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startVisitActivity(trans, false, mOutletId);
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mCanCallAdapterActions = true;
                    }
                });
        adbVisit.create().show();
    }

    private void initFromBundle() {
        // Reads the host activity's intent, not fragment arguments; with no extras the fields keep
        // their defaults.
        Bundle extras = getActivity().getIntent().getExtras();

        if (extras != null) {
            mStartFromVisit = extras.getBoolean(START_FROM_VISIT, false);
            mRouteId = extras.getLong("ROUTE_ID_KEY", mStartFromVisit && !Preferences.getObj().B_SHOW_ALL_OUTLETS_ROUTE.get() ? -2L : -1L);
            mStartFromRelocationRequest = extras.getBoolean(START_FROM_RELOCATION); // to relocate particular outlet
            // The outlet to relocate is read only when relocation mode is set.
            if (mStartFromRelocationRequest)
                mFromRelocationOutletId = extras.getLong(OUTLET_ID);
            mFilterStatus = extras.getInt(OUTLET_STATE_FILTER_VALUE, 2);
        }
    }

    /**
     * Builds the search the same way as initOutletList and changes mCursorOrder in place, so it
     * must run after initOutletList created it; filters, search, sort and the GPS listener all
     * call it.
     */
    private void updateOutletList() {
        String search;
        if (TextUtils.isEmpty(getSearchQuery())) {
            search = "";
        } else {
            search = Utils.genSearchStr(DbOutlets.getSearchProjection(), getSearchQuery());
        }

        DbOutlets.updateOutletList(mCursorOrder, mRouteId, mFilterStatus, mStartFromVisit,
                mStartFromRelocationRequest ? mFromRelocationOutletId : 0,
                search, getSort().mSortStr, mCustomFilter, mFavoritesFilter);
    }


    public void openContextMenu(boolean IsInfoByLongTap, OutletListModel model) {
        // Relocation returns the outlet id under OUTLET_ID with RESULT_OK and finishes the
        // activity, with no menu and no visit checks.
        if (mStartFromRelocationRequest) { // need relocate particular outlet
            Intent res = new Intent();
            res.putExtra(OUTLET_ID, model.outletId);
            getActivity().setResult(Activity.RESULT_OK, res);
            getActivity().finish();
        } else { // in other case show pop up menu for
            // if an unfinished visit was found and handled we will not show standard pop up menu
            boolean IsContinueWork = VisitRecoverer.actionIfUnfinishedExisting(getActivity());
            if (model != null && !IsContinueWork) {
                // show PopupMenu
                if (mStartFromVisit) {
                    if (IsInfoByLongTap || Preferences.getObj().getDisplayContextMenu()) { // need show Popup for longTap
                        showOutletMenu(model, true);
                        mCanCallAdapterActions = false;
                    } else {
                        // start visit
                        if (!model.visitsLocked) {
                            // The visit is refused only when all three hold: no stored coordinates
                            // for the outlet, GPS use on, and coordinates enforced; with GPS off
                            // it goes ahead without coordinates.
                            if (!DbOutletCoordinates.hasCoordinates(model.outletId) && Preferences.getObj().getUseGPS() && Preferences.getObj().getEnforceVisitCoordinates()) {
                                // no coordinates - can't create a visit
                                WarnDialogs.getNoOutletCoordinatesDialog(getActivity()).show();
                            } else {
                                if (!showQuestRequiredMsg(false)) {
                                    startVisit(eTransactions.eVisit, model);
                                    mCanCallAdapterActions = false;
                                }
                            }
                        }
                    }
                } else {
                    showOutletMenu(model, false);
                    mCanCallAdapterActions = false;
                }
            }
        }
    }

    private void showOutletMenu(OutletListModel rowModel, boolean isVisitMenu) {
        // The menu is shown on the activity's fragment manager, not the child one, and its dismiss
        // listener sets the row guard back.
        OutletMenuDialog menu = new OutletMenuDialog();
        Bundle args = new Bundle();
        args.putBoolean("IS_VISIT_MENU_KEY", isVisitMenu);
        args.putLong("ROUTE_ID_KEY", mRouteId);
        args.putLong("OUTLET_ID_KEY", rowModel.outletId);
        args.putBoolean("IS_VISIT_LOCKED_KEY", rowModel.visitsLocked);
        menu.setArguments(args);
        menu.setonDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCanCallAdapterActions = true;
            }
        });
        menu.show(getActivity().getSupportFragmentManager(), OutletMenuDialog.TAG);
    }

    // region -----------GPS Hack-----------

    private final String[] mGPSChangeTAGS = new String[] { OutletCardGPSDBUnit.COORD_UPDATE_TAG };

    /**
     * Registered in onResume for the coordinate update tag and removed in onPause; any change
     * requeries the list and the inciter is ignored.
     */
    private final ChangeListener mGPSChangeListener = new ChangeListener() {
        @Override
        public void onChanged(Object inciter) {
            updateOutletList();
        }
    };

    @Override
    public void onDismiss() {
        mCanCallAdapterActions = true ;
    }

    @Override
    public void onMockDisabled() { // after mock was disabled we need to create the visit
        mCanCallAdapterActions = true;
        MockLocationDialog.removeDialog(getActivity());
        // Passes the request stored by startVisitActivity; if canStartVisit refuses again, it is
        // stored again.
        startVisitActivity(mTrans, mCreationVisit, mOutletId);
    }
    //endregion

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlets_title;
    }
}
