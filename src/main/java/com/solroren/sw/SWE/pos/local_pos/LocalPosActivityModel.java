/*
 * Builds the visit page that lists the outlet's local POS items and connects a multi-level
 * category spinner, a brand spinner, a search box and a menu to a LocalPosListAdapter. Each filter
 * callback pushes its value into the adapter, calls update() to requery, and then refreshes the
 * action bar's filter indicator. A report callback is registered when the page is entered forward
 * and dropped when it is left backward or released. Leaving forward is refused while a next page
 * exists and LocalPosWorksetOperations.canMoveNext() is false. A cancelled return from the scanned
 * codes screen reloads the list.
 */
package com.solroren.sw.SWE.pos.local_pos;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksTracker;
import com.solroren.sw.SWE.actionbarV5.AbsActionBarAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.AbsMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IMenuAdapter;
import com.solroren.sw.SWE.actionbarV5.menu.IOnMenuClickListener;
import com.solroren.sw.SWE.actionbarV5.menu.MenuItem;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.AbsSmartFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.main.filter.IFilterAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.AbsSearchAdapter;
import com.solroren.sw.SWE.actionbarV5.pages.search.ISearchAdapter;
import com.solroren.sw.SWE.activity_model.activities.NewVisitPhotoActivity;
import com.solroren.sw.SWE.activity_model.activities.OutletTasksActivity;
import com.solroren.sw.SWE.binders.Reports;
import com.solroren.sw.SWE.core.AbsVisitModel;
import com.solroren.sw.corelib.compat.dialog.MessageDialog;
import com.solroren.sw.SWE.enums.EReportActivity;
import com.solroren.sw.SWE.pos.db.PosBrandsCursorProvider;
import com.solroren.sw.SWE.pos.local_pos.controller.LocalPosListAdapter;
import com.solroren.sw.SWE.pos.local_pos.db.LocalPosWorksetOperations;
import com.solroren.sw.SWE.pos.view.PosMultiLevelSpinner;
import com.solroren.sw.SWE.report.ReportActivity;
import com.solroren.sw.SWE.scan_codes.ScannedCodesActivity;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.SWE.widget.OnDataChangeListener;
import com.solroren.sw.SWE.widget.SpinnerWidget;
import com.solroren.sw.core.db.collection.DbBase;
import com.solroren.sw.experimental.adapters.SpinnerSimpleCursorAdapter;
import com.solroren.sw.general.report.ReportEnvironmentCallback;
import com.solroren.sw.general.report.ReportEnvironmentHelper;

import java.util.HashSet;

/**
 * Activity shows List of local POS for the outlet
 * <p/>
 */
public class LocalPosActivityModel extends AbsVisitModel {

    /**
     * Request code given to startActivityForResult when the scanned codes menu item opens
     * ScannedCodesActivity, and matched again in onActivityResult.
     */
    public final static int SCANNED_CODES_REQUEST = 0;

    /**
     * The three action bar adapters are created in initActionBarAdapters and handed out by the
     * anonymous AbsActionBarAdapter built in onInitActionBar.
     */
    private IFilterAdapter mFilterAdapter;
    private ISearchAdapter mSearchAdapter;
    private IMenuAdapter mMenuAdapter;

    private PosMultiLevelSpinner mPosMultiLevelSpinner;

    private SpinnerWidget mBrandsFilterSpinner;

    private LocalPosListAdapter mPosListAdapter;

    /**
     * Supplies report data for this page: the current visit's environment plus the act_LocalPOS
     * activity tag. It is registered in onViewShow and unregistered in onViewHide and
     * releaseCursorCollections.
     */
    private  ReportEnvironmentCallback mReportCallback = new ReportEnvironmentCallback() {

        @Override
        public void getReportEnvironment(ContentValues environment, HashSet<EReportActivity> reportActivity) {
            ReportEnvironmentHelper.fillEnvironment(environment, mVisit);
            reportActivity.add(EReportActivity.act_LocalPOS);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.act_local_pos;
    }

    @Override
    public void onInitActionBar() {
        // Creates the adapters before initActionBar so the getters below have values to return.
        initActionBarAdapters();
        getActionBar().initActionBar(new AbsActionBarAdapter() {

            @Override
            public IFilterAdapter getFilterAdapter() {
                return mFilterAdapter;
            }

            @Override
            public ISearchAdapter getSearchAdapter() {
                return mSearchAdapter;
            }

            @Override
            public IMenuAdapter getMenuAdapter() {
                return mMenuAdapter;
            }
        });
    }

    @Override
    public boolean useBinding() {
        return false;
    }

    @Override
    public void postInflatingInit(View modelView) {
        initFilters(modelView);
        // The adapter's constructor opens the POS list cursor and the shared equipment state
        // cursor, so the list has data as soon as it is attached.
        mPosListAdapter = new LocalPosListAdapter(getHostActivity());
        ListView listView = (ListView) modelView.findViewById(R.id.act_local_pos_list);
        listView.setAdapter(mPosListAdapter);
    }

    @Override
    public boolean onViewShow(int direction) {

        // 1: shown when coming from the previous page
        if (direction == 1) {
            // Registration happens only on forward entry, and onViewHide unregisters only on
            // non-forward moves. Coming back from a later page therefore finds the callback still
            // registered from the first entry.
            Reports.registerCallback(mReportCallback);
        }
        // Runs for every direction, so each return to this page is tracked as a new start.
        SalesWorksTracker.getInstance().activityStart("Visit:LocalPosActivityModel");
        return super.onViewShow(direction);
    }

    @Override
    public boolean onViewHide(int direction) {

        boolean result = true;
        // 1: hidden when moving to the next page
        if (direction == 1) {
            // The check applies only when moving forward to an existing next page, so the last
            // page can always be left. A false result is returned in place of true.
            if (getFlipperModel().hasNext() && !LocalPosWorksetOperations.canMoveNext()) {
                new MessageDialog(getHostActivity(), 0, R.string.msg_pos_cant_move_next).show();
                result = false;
            }
        }
        else {
            // Any direction other than 1, such as moving back, drops the report callback.
            Reports.unregisterCallback(mReportCallback);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case SCANNED_CODES_REQUEST:
                switch (resultCode) {
                    case Activity.RESULT_CANCELED:
                        // Only a cancelled result from the scanned codes screen requeries the
                        // list; any other result code leaves it as it was.
                        mPosListAdapter.update();
                        break;
                }
                break;
        }
    }

    //region Filters
    private void initFilters(View modelView) {
        setupMultilevelSpinner(modelView);
        setupBrandsFilter(modelView);
    }

    private void updateFilterIndicator() {

        // Guards against a missing action bar. The indicator is simply not updated then, while the
        // adapter still holds the new filter.
        if(getActionBar() != null) {

            // The on/off state comes from the data provider's own notion of an active filter, so
            // search text handled elsewhere does not change it.
            boolean filterOn = mPosListAdapter.isFilteringActive();
            getActionBar().setFilterIndicatorState(filterOn);
        }
    }

    private void setupMultilevelSpinner(View modelView) {

        mPosMultiLevelSpinner = (PosMultiLevelSpinner) modelView.findViewById(R.id.act_pos_list_spinner_ml);
        // Starts at the first entry. cleanFilter also returns the spinner to this position.
        mPosMultiLevelSpinner.setSelectedItemPosition(0);

        mPosMultiLevelSpinner.setOnDataChangeListener(new OnDataChangeListener() {

            @Override
            public void onDataChange(Object issuer, Object info) {
                // Category, group and type ids from the current selection are applied together as
                // one main filter. The list is then requeried and the indicator refreshed.
                PosMultiLevelSpinner.PosMultiLevelSpinnerInfo selectedInfo = mPosMultiLevelSpinner.getSelectedInfo();
                mPosListAdapter.setMainFilter(selectedInfo.getCategoryId(), selectedInfo.getGroupId(), selectedInfo.getTypeId());
                mPosListAdapter.update();
                updateFilterIndicator();
            }
        });
    }

    private void setupBrandsFilter(View modelView) {

        mBrandsFilterSpinner = (SpinnerWidget) modelView.findViewById(R.id.act_pos_list_spinner_brand);

        // Entries are drawn with the spinner's own item layout template.
        SpinnerSimpleCursorAdapter brandsAdapter = new SpinnerSimpleCursorAdapter(getHostActivity(), mBrandsFilterSpinner.getItemLayoutTepmlateId());
        mBrandsFilterSpinner.setAdapter(brandsAdapter);
        // The brand rows come from the cursor order given by PosBrandsCursorProvider, opened
        // through DbBase.
        brandsAdapter.setCursor(DbBase.open(PosBrandsCursorProvider.getPosBrandsCursorOrder()));
        mBrandsFilterSpinner.setSelectedItemPosition(0);

        mBrandsFilterSpinner.setOnDataChangeListener(new OnDataChangeListener() {
            @Override
            public void onDataChange(Object issuer, Object info) {
                // Takes the id of the entry at the selected position. For example, position 0,
                // which cleanFilter restores, passes the first cursor row's id to setBrand.
                long brandId = ((SpinnerSimpleCursorAdapter.SpinnerSimpleEntry) mBrandsFilterSpinner.getAdapter().getItem(mBrandsFilterSpinner.getSelectedItemPosition())).getId();
                mPosListAdapter.setBrand(brandId);
                mPosListAdapter.update();
                updateFilterIndicator();
            }
        });
    }
    //endregion

    private void initActionBarAdapters() {

        mFilterAdapter = new AbsSmartFilterAdapter(getActionBar()) {

            @Override
            public void cleanFilter() {
                // Both resets notify their listeners, so each pushes its position-0 value into the
                // adapter and requeries. Clearing therefore runs update() twice and recomputes the
                // indicator.
                mBrandsFilterSpinner.setSelectedItemPositionAndNotify(0);
                mPosMultiLevelSpinner.setSelectedItemPositionAndNotify(0);
            }
        };

        mSearchAdapter = new AbsSearchAdapter() {

            @Override
            public void onSearchTextChanged(String newSearchText) {
                // Every text change requeries at once. Unlike the spinners, it does not touch the
                // filter indicator.
                mPosListAdapter.setSearchText(newSearchText);
                mPosListAdapter.update();
            }
        };

        mMenuAdapter = new AbsMenuAdapter() {

            @Override
            public SparseArray<MenuItem> getMenuItems() {
                // The keys 0, 1, 10 and 14 are the same numbers the click listener below switches
                // on, so an item added here needs a matching case there.
                final SparseArray<MenuItem> menuItems = new SparseArray<MenuItem>();

                menuItems.put(0, new MenuItem(R.string.label_reports, R.drawable.ic_reports_html));
                menuItems.put(1, new MenuItem(R.string.label_visit_photo, R.drawable.ic_add_photos));
                menuItems.put(10, new MenuItem(R.string.label_local_pos_scanned_codes, R.drawable.ic_scanned_codes));
                menuItems.put(14, new MenuItem(R.string.label_outlet_menu_tasks, R.drawable.ic_tasks));

                return menuItems;
            }

            @Override
            public IOnMenuClickListener getMenuItemClickListener() {
                return new IOnMenuClickListener() {
                    @Override
                    public boolean onMenuItemClick(View menuItem) {
                        Intent intent;
                        // The clicked view's tag is cast to Integer; a tag matching no case falls
                        // to default and nothing opens.
                        switch ((Integer) menuItem.getTag()) {
                            case 0:
                                getHostActivity().startActivity(new Intent(getHostActivity(), ReportActivity.class));
                                break;
                            case 1:
                                intent = new Intent(getHostActivity(), NewVisitPhotoActivity.class);
                                // The photo screen is given the visit's olCardId under the key
                                // "olCardId".
                                intent.putExtra("olCardId", mVisit.getOlCardId());
                                getHostActivity().startActivity(intent);
                                break;
                            case 10: // Scanned codes
                                intent = new Intent(getHostActivity(), ScannedCodesActivity.class);
                                // Passes the local POS transaction name as "activityName", which
                                // the scanned codes screen receives as its activity filter.
                                intent.putExtra("activityName", eTransactions.eLocalPOS
                                        .getName());
                                // Started for a result so that onActivityResult can reload the
                                // list when that screen returns.
                                getHostActivity().startActivityForResult(intent, LocalPosActivityModel.SCANNED_CODES_REQUEST);
                                break;
                            case 14: // Outlet Tasks
                                intent = new Intent(getHostActivity(), OutletTasksActivity.class);
                                // The tasks screen receives the visit's outlet id under
                                // "visitOutletId".
                                intent.putExtra("visitOutletId", mVisit.getOutletId());
                                getHostActivity().startActivity(intent);
                                break;
                            default:
                                // do nothing
                                break;
                        }
                        // Reports every click as handled, including unknown tags.
                        return true;
                    }
                };
            }
        };
    }

    @Override
    protected void releaseCursorCollections() {
        // Unregisters the report callback and then clears the field when the model releases its
        // resources.
        Reports.unregisterCallback(mReportCallback);
        mReportCallback = null;
    }
}
