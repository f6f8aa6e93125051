/*
 * Shows the daily plans for one mode, either outlet plans filtered by route or UPL plans filtered
 * by UPL, and lets the user enter a sales volume for each plan. onCreateView builds a SqlCmd
 * through DbDailyPlans and fills the adapter from it. Later filter, search and sort changes go
 * through update(), which re-parameterizes that same SqlCmd from the route/UPL id and plan-date
 * fields and reloads the adapter. Tapping a row opens a NumPad inside mRootContainer, and each
 * entered value is passed to registerDailyPlan. The toolbar done action calls DbDailyPlans.save()
 * and finishes the host activity. In empty-view mode a placeholder layout is shown and no done
 * action or own filters are added.
 */
package com.solroren.sw.SWE.directory.daily_plans;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlanModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.daily_plans.adapters.PlansAdapters;
import com.solroren.sw.SWE.directory.daily_plans.db.DbDailyPlans;
import com.solroren.sw.SWE.directory.daily_plans.filter.DateFilter;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;

public class DailyPlansFragment extends ToolbarFragment implements AdapterView.OnItemClickListener, NumPad.Calculatable {
    /**
     * Both filters share this tag and are told apart only by their filter ids.
     */
    private static final String FILTER_TAG = "DailyPlansFragment.FILTER_TAG";

    private static final String BUNDLE_ROUT_ID_TAG = "DailyPlansFragment.BUNDLE_ROUT_ID_TAG";
    private static final String BUNDLE_UPL_ID_TAG = "DailyPlansFragment.BUNDLE_UPL_ID_TAG";
    private static final String BUNDLE_PLAN_DATE_TAG = "DailyPlansFragment.BUNDLE_PLAN_DATE_TAG";
    private static final String BUNDLE_CUR_MODE_TAG = "DailyPlansFragment.BUNDLE_CUR_MODE_TAG";
    private static final String BUNDLE_IS_EMPTY_VIEW_TAG = "DailyPlansFragment.BUNDLE_IS_EMPTY_VIEW_TAG";

    /**
     * Slot 0 holds the route filter in outlet mode and the UPL filter in UPL mode, so its value is
     * read as a string id or an int id depending on mCurrentMode.
     */
    private static final int FILTER_ID_ROUTES_OR_UPL = 0;
    private static final int FILTER_ID_DATE = 1;

    private EntityListAdapter<DailyPlanModel> mAdapter;
    /**
     * Created once in onCreateView, then updated in place by update(); refresh() re-reads items
     * from it, so it must exist before any filter, search or sort callback reaches update().
     */
    private SqlCmd mSqlCmd;
    private NumPad mNumPad;
    private LinearLayout mRootContainer;
    /**
     * Plan date as a Julian day number, the same form the edit check in showVolumeCalc compares
     * against.
     */
    private double mPlanDate;
    /**
     * "-2" is the value used when no route is selected, both as the onCreate default and when the
     * route filter is deselected.
     */
    private String mRoutId;
    /**
     * -1 is the value used when no UPL is selected, mirroring "-2" for routes.
     */
    private int mUPLid;
    /**
     * Only OUTLET_PLAN_TYPE and UPL_PLAN_TYPE build a query and adapter; any other value leaves
     * mSqlCmd and mAdapter null.
     */
    private int mCurrentMode;
    private boolean mIsEmptyView;
    /**
     * Last tapped row; onItemClick uses it to ignore a second tap on the same row while the NumPad
     * is open.
     */
    private int mSelectedPosition;


    @Override
    public Integer getFragmentNameId() {
        return R.string.label_dailyplans_title;
    }

    /**
     * Mode and empty flag are set on the instance rather than in an arguments bundle, so after
     * recreation they come back only through onSaveInstanceState.
     */
    public static DailyPlansFragment getInstance(final int currentMode, final boolean isEmptyView) {
        DailyPlansFragment fragment = new DailyPlansFragment();
        fragment.init(currentMode, isEmptyView);

        return fragment;
    }

    private void init(final int currentMode, final boolean isEmptyView) {
        mCurrentMode = currentMode;
        mIsEmptyView = isEmptyView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowNavigationBack = true;
        // Defaults are today's date and "no selection"; any saved state overwrites all of them.
        mPlanDate = JulianDay.dateToJulianDay(DbDailyPlans.getCurrentCalendarOnlyDate());
        mRoutId = "-2";
        mUPLid = -1;

        if (savedInstanceState != null) {
            mPlanDate = savedInstanceState.getDouble(BUNDLE_PLAN_DATE_TAG);
            mRoutId = savedInstanceState.getString(BUNDLE_ROUT_ID_TAG);
            mUPLid = savedInstanceState.getInt(BUNDLE_UPL_ID_TAG);
            mCurrentMode = savedInstanceState.getInt(BUNDLE_CUR_MODE_TAG);
            mIsEmptyView = savedInstanceState.getBoolean(BUNDLE_IS_EMPTY_VIEW_TAG);
        }

        mShowCommonMenuToolbar = !mIsEmptyView;
        // Any mode other than outlet logs the UPL event.
        Logger.log(mCurrentMode == DbDailyPlans.OUTLET_PLAN_TYPE ? Event.DailyPlansTypesOutlets : Event.DailyPlansTypesUPL, com.solroren.sw.corelib.logging.Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(DbDailyPlans.getTypeNameByKey(mCurrentMode));

        // The full layout is inflated even in empty-view mode, because mRootContainer and the list
        // view are taken from it; only the placeholder is attached to the container in that case.
        View rootView = inflater.inflate(R.layout.frg_daily_plans, null);
        mRootContainer = (LinearLayout) rootView.findViewById(R.id.frg_daily_plans_root_container);
        ListView listView = (ListView) rootView.findViewById(R.id.frg_daily_plans_listview);

        container.addView(mIsEmptyView ? inflater.inflate(R.layout.frg_daily_plans_empty_view, null) : rootView);

        // Mode 1 lists outlets by route, mode 2 lists UPLs
        switch (mCurrentMode) {
            case DbDailyPlans.OUTLET_PLAN_TYPE: {
                // A search clause is generated only for a non-empty query; otherwise null is
                // passed and the query is unfiltered by text.
                mSqlCmd = DbDailyPlans.createOutletList(mRoutId, mPlanDate,
                        !TextUtils.isEmpty(getSearchQuery()) ? Utils.genSearchStr(
                                DbDailyPlans.getSearchProjection(), getSearchQuery()) : null, getSort().mSortStr);
                mAdapter = new PlansAdapters.OutletDailyPlansAdapter(getActivity(), DbDailyPlans.getItems(mSqlCmd));
                break;
            }
            case DbDailyPlans.UPL_PLAN_TYPE: {
                mSqlCmd = DbDailyPlans.createCombineList(mUPLid, mPlanDate,
                        !TextUtils.isEmpty(getSearchQuery()) ? Utils.genSearchStr(
                                DbDailyPlans.getSearchProjection(), getSearchQuery()) : null, getSort().mSortStr);
                mAdapter = new PlansAdapters.UPLDailyPlansAdapter(getActivity(), DbDailyPlans.getItems(mSqlCmd));
                break;
            }
            default:
                break;
        }

        // If the mode matched no case, mAdapter is still null here.
        listView.setAdapter(mAdapter);
        // Set the listener
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        if (!mIsEmptyView) {
            menu.add(0, R.id.daily_plans_menu_action_bar_done, 0, R.string.svm_done_label)
                    .setIcon(R.drawable._ic_ab_done)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(mCurrentMode == DbDailyPlans.OUTLET_PLAN_TYPE ? Event.DailyPlansTypesOutlets : Event.DailyPlansTypesUPL, com.solroren.sw.corelib.logging.Activity.Open);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Done first saves the registered plans and then closes the whole activity; any other item
        // is handled by the toolbar base class.
        if (item.getItemId() == R.id.daily_plans_menu_action_bar_done) {
            Logger.log(mCurrentMode == DbDailyPlans.OUTLET_PLAN_TYPE ? Event.DailyPlansTypesOutlets : Event.DailyPlansTypesUPL, com.solroren.sw.corelib.logging.Activity.Save);
            DbDailyPlans.save();
            getActivity().finish();
            return true;
        } else {
            return super.onMenuItemClick(item);
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterList = super.getFiltersList();
        // Filters are added only the first time and never in empty-view mode; creating them also
        // sets mRoutId or mUPLid, so the update() below queries with the first list item.
        if (!hasFilters() && !mIsEmptyView) {
            filterList.put(FILTER_ID_ROUTES_OR_UPL, mCurrentMode == DbDailyPlans.OUTLET_PLAN_TYPE ? initRoutFilter() : initUPLFilter());
            filterList.put(FILTER_ID_DATE, initDateFilter());
        }
        update();
        return filterList;
    }


    @Override
    public void onFilterSelected(Filter filter) {
        // The NumPad is dismissed before the list is re-queried so it does not stay open over a
        // changed list.
        closeCalc();
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_ID_ROUTES_OR_UPL: {
                if (mCurrentMode == DbDailyPlans.OUTLET_PLAN_TYPE) {
                    // A deselected filter or a null value falls back to the same "no selection"
                    // defaults set in onCreate.
                    mRoutId = filter.isSelected() && filter.getFilterValue() != null
                            ? ((ListItemValueModel) filter.getFilterValue()).filterStringId
                            : "-2";
                } else {
                    mUPLid = filter.isSelected() && filter.getFilterValue() != null
                            ? ((ListItemValueModel) filter.getFilterValue()).filterIntId
                            : -1;
                }
                break;
            }
            case FILTER_ID_DATE: {
                // The date filter's calendar value is stored as a Julian day so it matches
                // mPlanDate's form.
                mPlanDate = JulianDay.dateToJulianDay(((CustomFilter) filter).getCalendarValue());
                break;
            }
            default:
                break;
        }
        update();
    }

    @Override
    public void onFiltersReset() {
        closeCalc();
        super.onFiltersReset();
        // After the base reset, both ids are read from slot 0's value; only the one matching
        // mCurrentMode is used by update(). The date returns to today.
        mUPLid = ((ListItemValueModel) getFilter(FILTER_ID_ROUTES_OR_UPL).getFilterValue()).filterIntId;
        mRoutId = ((ListItemValueModel) getFilter(FILTER_ID_ROUTES_OR_UPL).getFilterValue()).filterStringId;
        mPlanDate = JulianDay.dateToJulianDay(DbDailyPlans.getCurrentCalendarOnlyDate());
        update();
    }

    @Override
    public void onSearchChanged(String newSearchString) {
        super.onSearchChanged(newSearchString);
        closeCalc();
        update();
    }

    private Filter initUPLFilter() {
        ListAdapter uplListAdapter = new ListAdapter<>(getActivity(),
                DbDailyPlans.getUPLFilter());
        // The first list entry is preselected and also made the filter's default, so a reset
        // returns to it; mUPLid is set from it so the first query uses that UPL.
        uplListAdapter.setSelection(0);
        Filter uplFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_ROUTES_OR_UPL, FILTER_TAG)
                .setFilterExtraData(uplListAdapter).setFilterName(getString(R.string.label_upl_title)).build();
        uplFilter.changeDefaultValue(uplListAdapter.getItem(0));
        mUPLid = ((ListItemValueModel) uplFilter.getFilterValue()).filterIntId;
        return uplFilter;
    }

    private Filter initRoutFilter() {
        ListAdapter routeListAdapter = new ListAdapter<>(getActivity(),
                DbDailyPlans.getRouteFilter());
        // Same as the UPL filter: the first route is preselected, made the default and copied into
        // mRoutId.
        routeListAdapter.setSelection(0);
        Filter routeFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_ROUTES_OR_UPL, FILTER_TAG)
                .setFilterExtraData(routeListAdapter).setFilterName(getString(R.string.label_general_route)).build();
        routeFilter.changeDefaultValue(routeListAdapter.getItem(0));
        mRoutId = ((ListItemValueModel) routeFilter.getFilterValue()).filterStringId;
        return routeFilter;
    }

    private Filter initDateFilter() {
        CustomViewFilter filterForDate = new DateFilter();
        // The default label shows today's date numerically without the year, formatted for the
        // current locale.
        String formattedDateTime = android.text.format.DateUtils.formatDateTime(getActivity(),
                DbDailyPlans.getCurrentCalendarOnlyDate().getTimeInMillis(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_DATE, FILTER_TAG)
                .setFilterExtraData(filterForDate).setFilterDefaultLabel(formattedDateTime)
                .setFilterName(getResources().getString(R.string.label_dailyplans_date)).build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_ROUT_ID_TAG, mRoutId);
        outState.putInt(BUNDLE_UPL_ID_TAG, mUPLid);
        // Mode and empty flag are saved here because getInstance does not keep them in fragment
        // arguments.
        outState.putInt(BUNDLE_CUR_MODE_TAG, mCurrentMode);
        outState.putDouble(BUNDLE_PLAN_DATE_TAG, mPlanDate);
        outState.putBoolean(BUNDLE_IS_EMPTY_VIEW_TAG, mIsEmptyView);
    }

    @Override
    public void onSortChanged(SortHelper.SortModel newSort) {
        super.onSortChanged(newSort);
        closeCalc();
        update();
    }

    /**
     * Both branches pass the same search and sort inputs; only the id (route string or UPL int)
     * differs. refresh() then reloads the adapter from the updated command.
     */
    private void update() {
        switch (mCurrentMode) {
            case DbDailyPlans.OUTLET_PLAN_TYPE: {
                DbDailyPlans.updateOutletList(mSqlCmd, mRoutId,
                        mPlanDate, !TextUtils.isEmpty(getSearchQuery())
                                ? Utils.genSearchStr(DbDailyPlans.getSearchProjection(), getSearchQuery()) : null,
                        getSort().mSortStr);
                break;
            }
            case DbDailyPlans.UPL_PLAN_TYPE: {
                DbDailyPlans.updateCombineList(mSqlCmd, mUPLid, mPlanDate,
                        !TextUtils.isEmpty(getSearchQuery()) ? Utils.genSearchStr(
                                DbDailyPlans.getSearchProjection(), getSearchQuery()) : null, getSort().mSortStr);
                break;
            }
            default:
                break;
        }
        refresh();
    }

    private void refresh() {
        mAdapter.setItems(DbDailyPlans.getItems(mSqlCmd));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The NumPad is opened or switched unless it is already showing for this same row, in
        // which case the tap does nothing.
        if (mNumPad == null || !mNumPad.isShowing() || position != mSelectedPosition)
            // Show the volume
            showVolumeCalc(mAdapter.getItem(position));
        mSelectedPosition = position;
    }

    private void showVolumeCalc(final DailyPlanModel model) {
        // Only plans that are not in status 3 and not in the past can be edited
        if (model.status != 3.0
                && model.planDate >= JulianDay.dateToJulianDay(DbDailyPlans.getCurrentCalendarOnlyDate())){
            final NumPad numPad;
            // A new pad is built only when none is showing; otherwise the open one is reused for
            // the new row.
            if (mNumPad == null || !mNumPad.isShowing()) {
                numPad = new NumPad.Builder().context(getActivity(), getToolbarActivity())
                        .inputType(2).title(model.name)
                        .build();
                mNumPad = numPad;
            } else {
                // Save the value of the previously edited plan before switching to the new one
                DailyPlanModel lastModel = (DailyPlanModel) mNumPad.getModel();
                // An empty input is stored as a volume of 0.
                lastModel.salesVolume = TextUtils.isEmpty(mNumPad.getInput())
                        ? 0 : Double.valueOf(mNumPad.getInput());
                DbDailyPlans.registerDailyPlan(lastModel);
                refresh();
                numPad = mNumPad;
                // The reused pad is cleared and retitled before being loaded with the new plan.
                numPad.clearInput();
                numPad.setTitle(model.name);
            }

            // The model is attached so a later switch to another row can read back which plan this
            // pad was editing.
            numPad.setModel(model);
            numPad.setInput(model.getSalesVolume());
            numPad.setOnDoneListener(new NumPad.OnDoneListener() {
                @Override
                public void onDone(String input) {
                    // Done stores the typed value on the captured model, empty meaning 0,
                    // registers it and reloads the list.
                    model.salesVolume = TextUtils.isEmpty(input) ? 0 : Double.valueOf(input);
                    DbDailyPlans.registerDailyPlan(model);
                    refresh();
                }
            });
            numPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
            numPad.showInParent(mRootContainer);
        } else {
            // Plans that cannot be edited only get an informational dialog that can be dismissed
            // by tapping outside it.
            final AlertDialog alertToSettings = new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.label_dailyplans_not_edit)
                    .setPositiveButton(R.string.label_ok, null)
                    .setCancelable(true).create();
            alertToSettings.setCanceledOnTouchOutside(true);
            alertToSettings.show();
        }
    }

    @Override
    public boolean onCalcClose() {
        return closeCalc();
    }

    private boolean closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            // Rows are redrawn after dismissing so the list reflects its current items.
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }
}
