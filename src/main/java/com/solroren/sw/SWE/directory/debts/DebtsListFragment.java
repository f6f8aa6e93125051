/*
 * Shows a filterable, sortable and searchable list of debts inside a toolbar fragment, with the
 * total debt in the toolbar subtitle. Five fields hold the shared query state: customer, route,
 * pay date, search text and sort order. Each filter, sort and search callback changes one of them
 * and then calls updateList, which reruns the debts command, gives the adapter its new items and
 * recomputes the total. The command and adapter are created in onActivityCreated from the values
 * that onCreate set or restored, so updateList only works after that point. Tapping a row opens
 * DebtsListActivity with that row's ids and the current customer and pay date.
 */
package com.solroren.sw.SWE.directory.debts;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.directory.daily_plans.db.DbDailyPlans;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.function.Action1;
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
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fragment shows debts list
 */
public class DebtsListFragment extends ToolbarFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Filter ids are the keys in the SparseArray built by getFiltersList, and onFilterSelected
     * matches them through getFilterId.
     */
    private static final int FILTER_ROUTES_ID = 0;
    private static final int FILTER_PAY_DATE_ID = 1;
    private static final int FILTER_SYNC_POINT_ID = 2;

    /**
     * Sort ids for getSortList; the default entry there uses 1000, just below this range.
     */
    private static final int SORT_NAME_ASC = 1001;
    private static final int SORT_NAME_DESC = 1002;
    private static final int SORT_DEBT_ASC = 1003;
    private static final int SORT_DEBT_DESC = 1004;

    /**
     * Every filter created here is built with this tag.
     */
    private static final String FILTER_TAG = "DebtsListFragment.FILTER_TAG";
    /**
     * Bundle keys for the five query fields, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String BUNDLE_DEBTS_ROUTE_FILTER_KEY = "debts_route_filter_key";
    private static final String BUNDLE_DEBTS_PAY_DATE_FILTER_KEY = "debts_pay_date_filter_key";
    private static final String BUNDLE_DEBTS_CUST_FILTER_KEY = "debts_cust_filter_key";
    private static final String BUNDLE_DEBTS_SEARCH_STRING_KEY = "debts_search_string";
    private static final String BUNDLE_DEBTS_SORT_STRING_KEY = "debts_sort_string";
    private ListViewEmpty mListView;
    /**
     * -1 means no route restriction, both at startup and after a reset.
     */
    private long mRouteId;
    private int mCustId;
    /**
     * Stays 1 unless initCustInfo reads a larger count, so by default no customer filter is
     * offered.
     */
    private int mCustCount = 1;
    /**
     * Julian day number of the chosen pay date, or -1 when no date is set.
     */
    private double mPayDate;
    private String mSearchText;
    private String mSortOrder;
    private DbDebts.DbDebtsListCmd mDebtsListCmd;
    private DebtListAdapter mAdapter;
    /**
     * Taps go through a SpamProtectedAction wrapper before they reach doOnItemClick.
     */
    private final Action1<Integer> mOnItemClickAction = new SpamProtectedAction<>((Action1<Integer>) this::doOnItemClick).getAction();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = true;
        mShowNavigationBack = true;

        // The -1 defaults are set first, then initCustInfo reads the customer, and then saved
        // state, if any, overwrites these values.
        mRouteId = -1;
        mPayDate = -1;

        initCustInfo();
        
        // On recreation the saved customer replaces the one initCustInfo just read, while
        // mCustCount is not saved and always comes fresh from the database.
        if (savedInstanceState != null) {
            mRouteId = savedInstanceState.getLong(BUNDLE_DEBTS_ROUTE_FILTER_KEY);
            mPayDate = savedInstanceState.getDouble(BUNDLE_DEBTS_PAY_DATE_FILTER_KEY);
            mSearchText = savedInstanceState.getString(BUNDLE_DEBTS_SEARCH_STRING_KEY);
            mSortOrder = savedInstanceState.getString(BUNDLE_DEBTS_SORT_STRING_KEY);
            mCustId = savedInstanceState.getInt(BUNDLE_DEBTS_CUST_FILTER_KEY);
        }

        Logger.log(Event.DebtsList, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.DebtsList, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frameLayout, Bundle savedInstanceState) {
        super.onCreateView(inflater, frameLayout, savedInstanceState);
        // The layout is inflated without a parent and then attached to the frame that
        // ToolbarFragment supplies.
        View fragmentRoot = inflater.inflate(R.layout.frg_debts_list, null);
        mListView = (ListViewEmpty) fragmentRoot.findViewById(R.id.frg_debts_listview);
        frameLayout.addView(fragmentRoot);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mFragmentToolbar.setTitle(R.string.label_debt_title);

        // The command is built once with the current, possibly restored, values; later changes
        // reach it through update in updateList.
        mDebtsListCmd = DbDebts.createDebtsList(mCustId, mRouteId, mPayDate, mSearchText, mSortOrder);
        mAdapter = new DebtListAdapter(getActivity(), mDebtsListCmd.getItems());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        updateTotalDebt();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            // process custom filters
            case FILTER_PAY_DATE_ID:
                // A cleared date filter has a null value and maps to -1; otherwise the filter's
                // calendar becomes a Julian day number.
                mPayDate = (filter.getFilterValue() == null) ? -1 : JulianDay.dateToJulianDay(((CustomFilter) filter).getCalendarValue());
                break;
            case FILTER_ROUTES_ID:
                // Route ids arrive as strings in filterStringId and are parsed to long;
                // deselecting the filter returns to -1, meaning all routes.
                mRouteId = filter.isSelected()
                        ? Long.parseLong(((ListItemValueModel) filter.getFilterValue()).filterStringId)
                        : -1;
                break;
            case FILTER_SYNC_POINT_ID:
                // The customer filter never falls back to "no customer": deselecting it picks the
                // first item of its adapter, which getFiltersList also set as the default.
                mCustId = filter.isSelected()
                        ? ((ListItemValueModel) filter.getFilterValue()).filterIntId
                        : ((ListAdapter) getFilter(FILTER_SYNC_POINT_ID).getFilterExtraData()).getItem(0).filterIntId;
                break;
        }

        // The list is reloaded even for filter ids this switch does not handle.
        updateList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mRouteId = -1;
        // The customer filter exists only when mCustCount > 1; otherwise mCustId keeps the value
        // read by initCustInfo.
        if (mCustCount > 1)
            mCustId = ((ListAdapter) getFilter(FILTER_SYNC_POINT_ID).getFilterExtraData()).getItem(0).filterIntId;
        mPayDate = -1;
        updateList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        // mSortOrder holds the SQL ordering fragment from getSortList, and it is null for the
        // default entry.
        mSortOrder = sortModel.mSortStr;
        updateList();
    }

    @Override
    public void onSearchChanged(String newFilter) {
        super.onSearchChanged(newFilter);
        mSearchText = newFilter;
        updateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mOnItemClickAction.run(position);
    }

    /**
     * Both ids come from the adapter item at the tapped position; the customer and pay date are
     * the values currently filtered on.
     */
    private void doOnItemClick(int position) {
        Intent intent = new Intent(requireContext(), DebtsListActivity.class);
        intent.putExtra("ID_KEY", mAdapter.getItem(position).mOL_Id);
        intent.putExtra("PCOMP_ID_KEY", mAdapter.getItem(position).mPComp_Id);
        intent.putExtra("CUST_ID_KEY", mCustId);
        intent.putExtra("PAY_DATE_KEY", mPayDate);
        intent.putExtra("STARTED_FROM_OUTLET_MENU_KEY", false);
        requireActivity().startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The fields are written before super so that they sit in the same bundle that onCreate
        // reads.
        outState.putLong(BUNDLE_DEBTS_ROUTE_FILTER_KEY, mRouteId);
        outState.putDouble(BUNDLE_DEBTS_PAY_DATE_FILTER_KEY, mPayDate);
        outState.putString(BUNDLE_DEBTS_SEARCH_STRING_KEY, mSearchText);
        outState.putString(BUNDLE_DEBTS_SORT_STRING_KEY, mSortOrder);
        outState.putInt(BUNDLE_DEBTS_CUST_FILTER_KEY, mCustId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> eSparseArray = super.getFiltersList();

        // Filters are added only while hasFilters() is false, so the list is built once and later
        // calls return it unchanged.
        if (!hasFilters()) {

            // The route filter is left out when the B_MARS_MODE preference is on.
            if (!Preferences.getObj().B_MARS_MODE.get())
                eSparseArray.put(FILTER_ROUTES_ID,
                        new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ROUTES_ID, FILTER_TAG)
                                .setFilterName(getString(R.string.label_general_route))
                                .setFilterExtraData(new ListAdapter<>(getActivity(), DbDebts.getRoutesFilter()))
                                .build());

            // The pay-date filter is offered only when debts are grouped by parent company and the
            // tree mode preference is non-zero.
            if (Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get() && Preferences.getObj().I_DEBTS_TREE_MODE.get() != 0 ) {
                eSparseArray.put(FILTER_PAY_DATE_ID, initDateFilter());
            }

            // A customer filter appears only when there is more than one customer; its first item
            // is selected and made the default value, the same item the fallbacks in
            // onFilterSelected and onFiltersReset pick.
            if (mCustCount > 1) {
                ListAdapter custAdapter =
                        new ListAdapter<>(getActivity(),
                                DbCustomers.getCustomerList()
                        );
                custAdapter.setSelection(0);
                Filter custFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SYNC_POINT_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_debt_customer))
                        .setFilterExtraData(custAdapter)
                        .build();
                custFilter.changeDefaultValue(custAdapter.getItem(0));
                eSparseArray.put(FILTER_SYNC_POINT_ID, custFilter);
            }
        }

        return eSparseArray;
    }

    /**
     * The filter uses a custom view, whose UI and date state live in PayDateFilter; its default
     * label is empty.
     */
    private Filter initDateFilter() {
        PayDateFilter payDateFilter = new PayDateFilter();
        String filterName = getResources().getString(R.string.label_debt_payment_on_date);
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_PAY_DATE_ID, FILTER_TAG)
                .setFilterExtraData(payDateFilter)
                .setFilterDefaultLabel("")
                .setFilterName(filterName)
                .build();
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> outList = new ArrayList<>();
        // The default sort passes a null order string, leaving the ordering to the query itself.
        outList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        outList.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, " Name COLLATE LOCALIZED ASC "));
        outList.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, " Name COLLATE LOCALIZED DESC "));
        // SQLite's CAST to int truncates, so debts of 10.9 and 10.1 both compare as 10, and their
        // order relative to each other is not set by this clause.
        outList.add(new SortHelper.SortModel(SORT_DEBT_ASC, R.string.label_sort_debt_sum_a_z, " CAST(Debt AS int) ASC "));
        outList.add(new SortHelper.SortModel(SORT_DEBT_DESC, R.string.label_sort_debt_sum_z_a, " CAST(Debt AS int) DESC "));
        return outList;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // With no filters the filter menu item is removed and the host's filter panel is locked;
        // the cast requires the host to be DebtsListActivity.
        if (!hasFilters()) {
            menu.removeItem(R.id.menu_filter);
            ((DebtsListActivity) getToolbarActivity()).lockFiltersPanel();
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_debt_title;
    }

    private void updateList() {
        // The same command object is updated in place, and the adapter then receives its fresh
        // item list.
        mDebtsListCmd.update(mCustId, mRouteId, mPayDate, mSearchText, mSortOrder);
        mAdapter.setItems(mDebtsListCmd.getItems());
        updateTotalDebt();
    }

    private void initCustInfo() {
        // try-with-resources closes the cursor. Column 0 is read as the customer id and column 2
        // as the count. An empty cursor leaves mCustId at 0 and mCustCount at 1.
        try (Cursor cursor = DbCustomers.getCustomer()) {
            if (cursor.moveToFirst()) {
                mCustId = cursor.getInt(0);
                mCustCount = cursor.getInt(2);
            }
        }
    }

    private void updateTotalDebt() {
        String totalDebtCaption = getString(R.string.label_debt_total);
        // The total uses the same customer, route, date and search filters as the list; sort order
        // does not affect it.
        String totalDebtSumFrmt = DbDebts.getTotalDebt(mCustId, mRouteId, mPayDate, mSearchText);
        SpannableString s = new SpannableString(String.format("%s %s", totalDebtCaption, totalDebtSumFrmt));
        // The bold span runs from the end of the caption to the end of the text. For example, the
        // caption "Total:" (6 characters) and the sum "12.50" (5) give "Total: 12.50", and the
        // span covers 6 to 12: the space and the amount.
        s.setSpan(new StyleSpan(Typeface.BOLD), totalDebtCaption.length(), (totalDebtCaption.length() + totalDebtSumFrmt.length() + 1), 0);
        mFragmentToolbar.setSubtitle(s);
        mFragmentToolbar.setSubtitleTextAppearance(getActivity(), R.style._TextAppearance_Body1);
        mFragmentToolbar.setSubtitleTextColor(getResources().getColor(R.color._color_white));
    }

    /**
     * The date-filter UI has a date button, an apply button and a clean button. mDateValue holds
     * the date being picked, and it is handed to the filter only on apply or clean.
     */
    public static class PayDateFilter extends CustomViewFilter
            implements DatePickerDialog.OnDateSetListener,
            View.OnClickListener {

        private Calendar mDateValue;
        private DatePickerDialog mDatePickerDialog;
        private Button mDateButton;

        @Override
        protected void onRestoreStateFromValue() {
            // Picks up the date already stored in the filter, so a reopened view shows the applied
            // date.
            mDateValue = mFilter.getCalendarValue();
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater) {
            View customFilterView = layoutInflater.inflate(R.layout.date_filter_simple_layout, null);

            customFilterView.findViewById(R.id.date_filter_date_apply_button).setOnClickListener(this);
            customFilterView.findViewById(R.id.date_filter_date_clean_button).setOnClickListener(this);
            mDateButton = (Button) customFilterView.findViewById(R.id.date_filter_date_button);
            mDateButton.setOnClickListener(this);
            // The button shows the restored date, or stays empty when none was applied.
            setDate(mDateButton, mDateValue);

            return customFilterView;
        }

        @Override
        public void resetViewFilter() {
            mDateValue = null;
            // The view may not have been created yet, so only the pending date is cleared then.
            if (mDateButton != null) {
                setDate(mDateButton, null);
            }
        }

        @Override
        public String getFilterTextValue() {
            return (mDateValue == null) ? "" : DateUtils.formatDateTime(getActivity(), mDateValue.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR |
                            DateUtils.FORMAT_NUMERIC_DATE);
        }

        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
            // The Calendar is created lazily and only its year, month and day are set, so its time
            // of day stays as it was at creation. The month is zero-based, matching the
            // Calendar.MONTH value passed to initialize.
            if (mDateValue == null) {
                mDateValue = Calendar.getInstance();
            }
            mDateValue.set(year, month, day);

            setDate(mDateButton, mDateValue);
        }

        @Override
        public void onClick(View v) {
            // One picker instance is created on the first click and reused afterwards.
            if (mDatePickerDialog == null) {
                mDatePickerDialog = new DatePickerDialog();
                mDatePickerDialog.setFragmentMode(true);
            }
            switch (v.getId()) {
                case R.id.date_filter_date_apply_button:
                    // Applying without a picked date leaves the filter value as it is.
                    if (mDateValue != null) {
                        setFilterValueFromCalendar(mDateValue);
                    }
                    break;
                case R.id.date_filter_date_button:
                    // The picker opens on the pending date, or on the current date from
                    // DbDailyPlans when none is picked.
                    Calendar pickerDate = mDateValue != null ? mDateValue : DbDailyPlans.getCurrentCalendarOnlyDate();
                    mDatePickerDialog
                            .initialize(pickerDate.get(Calendar.YEAR), pickerDate.get(Calendar.MONTH), pickerDate.get(Calendar.DAY_OF_MONTH));
                    mDatePickerDialog.setOnDateSetListener(this);

                    // The picker is placed as a fragment into the frame inside the filter layout
                    // and added to the back stack, so Back removes it.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.date_filter_calendar_frame, mDatePickerDialog)
                            .addToBackStack(null)
                            .commit();
                    break;
                case R.id.date_filter_date_clean_button:
                    mDateValue = null;
                    setDate(mDateButton, null);
                    // Clean clears the pending date, the button and the filter value; the null
                    // value makes onFilterSelected reset mPayDate to -1.
                    setFilterValue(null);
                    break;
            }
        }

        private void setDate(TextView dateTextView, Calendar calendar) {
            dateTextView.setText((calendar == null) ? "" : DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR |
                            DateUtils.FORMAT_NUMERIC_DATE));
        }
    }
}
