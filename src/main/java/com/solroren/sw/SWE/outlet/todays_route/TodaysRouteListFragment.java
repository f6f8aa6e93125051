/*
 * Shows today's route as a list of outlets under a toolbar that offers filtering, sorting,
 * searching, a summary header and a menu. One serializable ListStateHolder holds the selection,
 * filter, sort, search text and remove-dialog state. It is shared by the filter holder and the
 * DbTodayRoute queries, and it is saved across recreation. Each toolbar callback updates that
 * state and then calls refreshList, which hands the cursor order built in onCreate back to
 * DbTodayRoute.updateOutlets. While the fragment is resumed, a database tag listener also triggers
 * the same refresh on the UI thread.
 */
package com.solroren.sw.SWE.outlet.todays_route;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.outlet.OutletsActivity;
import com.solroren.sw.SWE.outlet.todays_route.db.DbTodayRoute;
import com.solroren.sw.SWE.outlet.todays_route.db.DbTodaySummary;
import com.solroren.sw.SWE.outlet.todays_route.db.TodayOutletModel;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.territory.TerritoryActivity;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.builders.base.Utils;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.core.db.collection.FilterSqlCommand;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.core.widget.ListViewEmpty;
import com.solroren.sw.db.DbEngineProvider;
import com.solroren.sw.supervisor.maps.GoogleMapEventActivity;

import java.util.HashMap;
import java.util.HashSet;

import ra.dbengine.CursorOrder;
import ra.dbengine.interfaces.ChangeListener;

/**
 * Row clicks change the selected outlet. onClick is the adapter's remove callback, and onResize
 * comes from the summary header.
 */
public class TodaysRouteListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, SummaryFragment.IOnResizeListener {

    private ListViewEmpty mListView;
    private TodayOutletAdapter mAdapter;
    private TodayOutletFilterHolder mFilterHolder;
    /**
     * Built once in onCreate from mListState and reused by every refresh and by
     * getFilterSqlExpression, so later state changes reach the query through updateOutlets rather
     * than through a new order.
     */
    private CursorOrder mCursorOrder;
    /**
     * Written into the saved Bundle under BUNDLE_LIST_STATE_KEY and read back in onCreate.
     */
    private ListStateHolder mListState;

    public static final String BUNDLE_LIST_STATE_KEY = "TodaysRouteListFragment.BUNDLE_LIST_STATE_KEY";
    private static final String FORM_UUID = "{8BBE7FA4-F5E6-4DE3-A750-874E5295CF51}";

    /*Request actions*/
    public static final int ALL_ROUTE = -1;
    /**
     * Request code for the territory picker; onActivityResult reacts to it without checking
     * resultCode.
     */
    public static final int RESULT_KEY_OL_ADD = 331;

    /**
     * Any change under these engine tags fires mChangeListener while the fragment is between
     * onResume and onPause.
     */
    private final String[] mChangeTAGS = new String[]{OutletCardGPSDBUnit.COORD_UPDATE_TAG, "tblOutletCardH"};

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    /**
     * Change notifications are forwarded to the UI thread; when the fragment is detached from an
     * activity they are ignored.
     */
    private final ChangeListener mChangeListener = new ChangeListener() {
        @Override
        public void onChanged(Object inciter) {
            FragmentActivity activity = getActivity();
            if (activity != null)
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        TodaysRouteListFragment.this.refreshList();
                    }
                });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowNavigationBack = true;

        getResources().getConfiguration();

        // After recreation the saved state object is reused; otherwise a fresh one starts the
        // session.
        mListState = (savedInstanceState != null)
                ? (ListStateHolder) savedInstanceState.getSerializable(BUNDLE_LIST_STATE_KEY)
                : new ListStateHolder();

        mFilterHolder = new TodayOutletFilterHolder(getActivity(), mListState);

        // The cursor opened here from the initial state is handed to the adapter, which then shows
        // the first query result.
        mCursorOrder = DbTodayRoute.getOutlets(mListState);
        Cursor c = DbBase.open(mCursorOrder);
        int pos;
        // The saved selection is restored only on recreation, with a non-empty cursor and a real
        // saved value; otherwise Integer.MIN_VALUE is passed as the no-selection marker. For
        // example, saved position 3 with 10 rows gives 3, and a fresh start gives MIN_VALUE.
        pos = savedInstanceState != null && c.getCount() > 0 && mListState.mSelectedPos != Integer.MIN_VALUE ? mListState.mSelectedPos : Integer.MIN_VALUE;
        mAdapter = new TodayOutletAdapter(getActivity(), c, pos);
        // The adapter's remove buttons call back into onClick.
        mAdapter.setOnRemoveItemListener(this);

        DbDocumentTemplates.cleanDraftOrder();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layout, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_todays_route_title);

        View view = inflater.inflate(R.layout.frg_today_route_list, null);

        mListView = (ListViewEmpty) view.findViewById(R.id.today_route_list_view);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        // With false, an existing header gets fresh summary data; otherwise a new header is
        // created.
        initSummaryFrg(false);

        // A summary dialog that survived recreation is found by its tag, then given fresh data and
        // this fragment as its listener again.
        if (savedInstanceState != null) {
            FragmentManager fManager = getChildFragmentManager();
            SummaryDialogFragment summaryFoialog = (SummaryDialogFragment) fManager.findFragmentByTag(SummaryDialogFragment.class.getSimpleName());
            if (summaryFoialog != null) {
                summaryFoialog.setSummaryData(DbTodaySummary.getSummary());
                summaryFoialog.setListener(this);
            }
        }

        layout.addView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Whenever the territory picker returns, the list is refreshed and the first row
            // becomes selected.
            case RESULT_KEY_OL_ADD:// add outlet from all_outlet activity
            {
                refreshList();
                // This check skips selection when the refreshed list is empty.
                if (mAdapter.getCount() > 0) // select first outlet
                {
                    mAdapter.setSelectedItemPos(0);
                }
                break;
            }
        }
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        //total
        MenuItem total = menu.add(0, R.id.outletlist_menu_action_bar_edit_summary, 0,
                R.string.label_sw_actionbar_v5_total);
        // A show-as-action value of 0 keeps each of these items out of the toolbar itself and in
        // the overflow menu.
        MenuItemCompat.setShowAsAction(total, 0);

        //report
        MenuItem item = menu.add(0, R.id.outletlist_menu_action_bar_report, 0, R.string.label_reports);
        MenuItemCompat.setShowAsAction(item, 0);

        //map
        item = menu.add(0, R.id.outletlist_menu_action_bar_map, 0,
                R.string.label_outlet_menu_show_all_ol_on_map);
        MenuItemCompat.setShowAsAction(item, 0);

        item = menu.add(0, R.id.outletlist_menu_action_bar_all_outlets, 0,
                R.string.label_outlet_menu_show_all_outlets);
        MenuItemCompat.setShowAsAction(item, 0);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.outletlist_menu_action_bar_all_outlets: {
                Intent intent = new Intent(getActivity(), TerritoryActivity.class);
                // The picker opens in selection mode, and its return is handled under
                // RESULT_KEY_OL_ADD.
                intent.putExtra("TerritoryActivity.EXTRAS_SELECTION_MODE", true);
                startActivityForResult(intent, RESULT_KEY_OL_ADD);
                break;
            }
            case R.id.outletlist_menu_action_bar_edit_summary: {
                SummaryData summaryData = DbTodaySummary.getSummary();
                // The dialog uses the class's simple name as its tag so onCreateView can find it
                // again after recreation.
                SummaryDialogFragment.getInstance(summaryData, true, this)
                        .show(getChildFragmentManager(), SummaryDialogFragment.class.getSimpleName());
                break;
            }
            case R.id.outletlist_menu_action_bar_map: {
                // The map holds the id and name of every row currently in the adapter, so the map
                // shows only the filtered and searched list.
                HashMap<Long, String> outletsMap = new HashMap<Long, String>();
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    TodayOutletModel olItem = mAdapter.getItem(i);
                    outletsMap.put(olItem.mId, olItem.mName);
                }

                Intent intent = new Intent(getActivity(), GoogleMapEventActivity.class);
                intent.putExtra("OUTLET_LIST", outletsMap);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.outletlist_menu_action_bar_report: {
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Outlets.getValue());
                getActivity().startActivity(intent);
                break;
            }
            default:
                result = super.onMenuItemClick(item);
                break;
        }
        return result;
    }


    @Override
    public void onResume() {
        // Registering here and unregistering in onPause keeps change refreshes limited to the
        // resumed state.
        DbEngineProvider.getDbEngine().registerTagChangeListener(mChangeTAGS, mChangeListener);

        refreshList();

        //set selection
        int pos = mAdapter.getSelectedItemPos();
        mListView.setSelection(pos);

        // The flag is true only between showing the remove dialog and its dismissal, so a dialog
        // open at save time is shown again for the same outlet.
        if (mListState.mIsRemoveDialogVisible)
            showRemoveDialog(mListState.mRemovingOutletId);

        // With true, an existing header only redraws its view instead of taking new data.
        initSummaryFrg(true);

        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

        DbEngineProvider.getDbEngine().unRegisterTagChangeListener(mChangeTAGS, mChangeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The adapter's current selection is copied into the state just before it is serialized.
        mListState.mSelectedPos = mAdapter.getSelectedItemPos();
        outState.putSerializable(BUNDLE_LIST_STATE_KEY, mListState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the row that is already selected does nothing.
        if (position != mAdapter.getSelectedPosition()) {
            TodayOutletModel outlet = mAdapter.getItem(position);

            // change outlet selection
            OutletsActivity act = (OutletsActivity) getActivity();
            // The host activity is cast directly, so this fragment expects to live inside an
            // OutletsActivity.
            act.onOutletSelected(outlet.mId, -1L);
            mAdapter.setSelectedItemPos(position);
        }
    }

    @Override
    public void onClick(View v) {// delete outlet from list
        // Each remove button carries the outlet id as a Long tag.
        showRemoveDialog((Long) v.getTag());
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterList = super.getFiltersList();
        // The holder fills the toolbar's filter list, using one method when filters already exist
        // and another on first use.
        if (hasFilters())
            mFilterHolder.setFiltersList(filterList);
        else
            mFilterHolder.initFiltersList(filterList);
        return filterList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        mFilterHolder.onFilterSelected(filter);
        refreshList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFilterHolder.resetFilters();
        refreshList();
    }

    @Override
    public boolean filterValidate(String filter) {
        boolean isOK = true;
        String saveFilter = mListState.mCustomFilter;
        // A candidate filter is swapped into the shared state only long enough to run the
        // validation query, then the saved value is put back. A null or unchanged filter counts as
        // valid without running a query.
        if (filter != null && !TextUtils.equals(saveFilter, filter)) {
            mListState.mCustomFilter = filter;
            isOK = DbTodayRoute.validateFilterQuery(mListState);
            mListState.mCustomFilter = saveFilter;// revert changes
        }
        return isOK;
    }

    @Override
    public String getFilterSqlExpression() {
        return FilterSqlCommand.getSqlFilterSafe(mCursorOrder);
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        mListState.mSortString = sortModel.mSortStr;
        refreshList();
    }

    @Override
    public void onSearchChanged(String searchStr) {
        // The raw search text is stored in the form Utils.genSearchStr builds from the route's
        // search projection, not as the user typed it.
        mListState.mSearchText = Utils.genSearchStr(DbTodayRoute.getSearchProjection(), searchStr);
        refreshList();
    }

    @Override
    public void onResize() {
        // The toolbar auto-hide is set up again for the current view after the summary header
        // changes size.
        setupAutoHide(getView());
    }

    /**
     * Creates the summary header the first time. Later calls re-attach this fragment as its
     * listener and either redraw it or give it fresh summary data.
     */
    public void initSummaryFrg(boolean isOnlyRefresh) {
        FragmentManager mng = getChildFragmentManager();
        SummaryFragment summaryFrg = (SummaryFragment) mng.findFragmentById(R.id.today_route_header_summary);
        SummaryData summaryData = DbTodaySummary.getSummary();

        if (summaryFrg == null) {// first open fragment
            summaryFrg = SummaryFragment.getInstance(this, summaryData);
            // commit is asynchronous, so a second call made before the transaction runs may still
            // find no fragment.
            mng.beginTransaction().replace(R.id.today_route_header_summary, summaryFrg,
                    "SummaryFragment").commit();
        } else {
            summaryFrg.reInitListener(this);
            if (isOnlyRefresh)
                summaryFrg.refreshView();
            else
                summaryFrg.reSetSummary(summaryData);
        }
    }

    private void showRemoveDialog(final long id) {
        // The id is stored before the dialog is shown so onResume can reopen the dialog for the
        // same outlet after recreation.
        mListState.mRemovingOutletId = id;
        (new AlertDialog.Builder(getActivity()))
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.label_todays_route_remove_outlet_msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The row's position is found before refreshList, because the refresh
                        // removes that row from the adapter.
                        HashSet<Long> added = DbTodayRoute.getAddedOutlets();
                        added.remove(id);
                        int removedPos = -1;
                        for (int i = 0; i < mAdapter.getCount(); i++) {
                            if (mAdapter.getItem(i).mId == id) {
                                removedPos = i;
                                break;
                            }
                        }
                        DbTodayRoute.saveSelectedOutlets(added);
                        refreshList();
                        int selPos = mAdapter.getSelectedItemPos();
                        // The selection moves up when a row above it is removed. For example,
                        // removing row 1 while row 4 is selected makes the selection 3. Removing
                        // the selected row or a later one leaves the selection to forceReset.
                        if (removedPos >= 0 && removedPos < selPos)
                            mAdapter.setSelectedItemPos(selPos - 1);
                        forceReset();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal also follows OK and Cancel, so the flag is cleared however the
                        // dialog closes.
                        mListState.mIsRemoveDialogVisible = false;
                    }
                })
                .create()
                .show();
        mListState.mIsRemoveDialogVisible = true;
    }

    private void refreshList() {
        // Passes the shared cursor order and current list state to DbTodayRoute.updateOutlets.
        DbTodayRoute.updateOutlets(mCursorOrder, mListState);
    }

    /**
     * Keeps the selection inside the list after a removal by stepping it back one row. For
     * example, with 5 rows and position 5 it becomes 4. It moves by only one row.
     */
    private void forceReset() {
        int pos = mAdapter.getSelectedItemPos();
        int count = mAdapter.getCount();
        if (pos > count - 1) // selection is past the end of the list, move it back
        {
            mAdapter.setSelectedItemPos(--pos);
        }
    }

    @Override
    public Integer getFragmentNameId() {
        // This fragment supplies no name resource id to the base class.
        return null;
    }
}
