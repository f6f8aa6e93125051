/*
 * Shows an outlet's finance documents in a list, with a header of debt figures above it, and lets
 * the user select documents and pay them. newInstance packs the ids and start flags into
 * arguments, and onCreate reads them back. onCreateView binds the header views, and
 * onActivityCreated fixes the outlet, parent company and customer ids before it builds the
 * DebtMLListAdapter and fills the header. Later changes to the customer filter, the parent-company
 * chooser, an activity result or a local broadcast feed the shared ids back into the adapter and
 * the header. A support ActionMode drives multi-select, and its select-all state is kept in
 * mIsAllSelected and mMaxAvailable.
 */
package com.solroren.sw.SWE.directory.debts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets_task.details.ExpandableTextView;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;
import java.util.Locale;

/**
 * DebtsMLListFragment
 *
 * Fragment that contains list of finance documents for outlet parent company
 */
public class DebtsMLListFragment extends BizFragment implements ActionMode.Callback,
        DebtMLListAdapter.ISelectionListener {


    /**
     * Argument and saved-state keys. The company, customer and pay-date keys are also reused as
     * keys in onSaveInstanceState, so a value saved there replaces the argument value when the
     * fragment is recreated.
     */
    public static final String BUNDLE_COMPANY_ID_KEY = "company_id_key";
    public static final String BUNDLE_OUTLET_ID_KEY = "outlet_id_key";
    public static final String BUNDLE_CUST_ID_KEY = "cust_id_key";
    public static final String BUNDLE_PAY_DATE_KEY = "pay_date_key";
    public static final String BUNDLE_CUST_COUNT = "cust_count";
    public static final String BUNDLE_STARTED_AS_VISIT_ACTIVITY = "BUNDLE_STARTED_AS_VISIT_ACTIVITY";
    public static final String BUNDLE_STARTED_FROM_VISIT = "BUNDLE_STARTED_FROM_VISIT";
    public static final String BUNDLE_STARTED_FROM_OUTLET_FOR_TIMING = "BUNDLE_STARTED_OUTLET_FOR_TIMING";
    public static final String BUNDLE_STARTED_FROM_OUTLET_MENU = "started_from_outlet_menu";

    /**
     * These keys are used only for saved state: multi-select mode, the select-all flag and whether
     * the extra header block was open.
     */
    private static final String BUNDLE_IS_ALL_SELECTED = "BUNDLE_IS_ALL_SELECTED";
    private static final String BUNDLE_IS_MULTISELECT_ENABLED = "BUNDLE_IS_MULTISELECT_ENABLED";
    private static final String BUNDLE_IS_EXTRA_DATA_VISIBLE = "BUNDLE_IS_EXTRA_DATA_VISIBLE";
    /**
     * Action string for the local broadcast that mMessageReceiver listens for, and also the tag
     * name other code can use for this fragment.
     */
    public static final String DEBTS_ML_FRAGMENT_TAG = "DebtsMLListFragment.Fragment_Tag";
    /**
     * Id of the single customer filter that getFiltersList can create. onFilterSelected and
     * onFiltersReset react only to this id.
     */
    private static final int FILTER_SYNC_POINT_ID = 1;
    private static final String FILTER_TAG = "DebtsListFragment.FILTER_TAG";
    /**
     * Request code checked in onActivityResult. Only an OK result with this code refreshes the
     * adapter.
     */
    public static final int REQUEST_CODE = 3855;

    /**
     * Number of customers. The filter and the common toolbar menu appear only when this is above 1
     * and the screen was opened from the outlet menu.
     */
    private int mCustCount = 1;
    private double mPayDate = -1;
    /**
     * Both preferences are read once, when the fragment is constructed. Changing them later does
     * not affect an existing instance.
     */
    private boolean mShowCurrentDebtForOutletAndPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
    private boolean mDebtsByParentCompany = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();

    private ExpandableTextView mDebtsTypeLabel = null;
    private TextView mNameLabel = null;
    private TextView mNameValue = null;
    private TextView mAddressLabel = null;
    private TextView mAddressValue = null;
    private TextView mDebtLabel = null;
    private TextView mDebtValue = null;
    private TextView mDebtOverdueLabel = null;
    private TextView mDebtOverdueValue = null;
    private TextView mDebtOverdueDelayValue = null;
    private TextView mLastPayDate = null;
    private TextView mDebtDelayValue = null;
    private TextView mDebtLimitLabel = null;
    private TextView mDebtLimitValue = null;
    private TextView mDebtLimitDelay = null;
    private TextView mDebtAverageAmount = null;
    private LinearLayout mExtraDataArea = null;
    private ImageView mExtraDataButton = null;

    /**
     * Rebuilt when another parent company is chosen, so it must not be cached elsewhere.
     */
    private DebtMLListAdapter mDebtMLAdapter = null;
    private ListViewEmpty mListView = null;

    private ActionMode mActionMode;
    private boolean mIsAllSelected;
    /**
     * Holds -1 until the first select-all in action mode.
     */
    private int mMaxAvailable = -1;
    private boolean mIsFromOutletTiming;

    private boolean mStartedFromVisit;

    private boolean mStartedAsVisitActivity;
    private boolean mIsSaleWoksModule;

    /**
     * Shared ids that decide which debts the adapter and the header query load. They are set from
     * arguments, the visit or saved state, and changed later by the filter and the company
     * chooser.
     */
    private long mOutletId;
    private String mPCompId;
    private int mCustId;
    private boolean mIsStartedFromOutletMenu;

    private TextView mTitle;
    private TextView mSubTitle;
    private String mPCompsStr;

    /**
     * Builds the fragment with all ids and flags in its arguments. The visit-activity flag is
     * always false here, so onCreate takes its argument-reading branch for every fragment made
     * this way.
     */
    public static DebtsMLListFragment newInstance(long outletId, String pCompId, int custId, double payDate, int custCount, boolean isStartedFromOutletMenu, boolean isStartedFromVisit, boolean isStartedFromOutletForTiming) {
        DebtsMLListFragment fragment = new DebtsMLListFragment();

        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_COMPANY_ID_KEY, pCompId);
        bundle.putLong(BUNDLE_OUTLET_ID_KEY, outletId);
        bundle.putInt(BUNDLE_CUST_ID_KEY, custId);
        bundle.putDouble(BUNDLE_PAY_DATE_KEY, payDate);
        bundle.putInt(BUNDLE_CUST_COUNT, custCount);
        bundle.putBoolean(BUNDLE_STARTED_FROM_OUTLET_MENU, isStartedFromOutletMenu);
        bundle.putBoolean(BUNDLE_STARTED_AS_VISIT_ACTIVITY, false);
        bundle.putBoolean(BUNDLE_STARTED_FROM_VISIT, isStartedFromVisit);
        bundle.putBoolean(BUNDLE_STARTED_FROM_OUTLET_FOR_TIMING, isStartedFromOutletForTiming);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected String getCurrentActivityId() {
        // Reports the debts transport activity's name as this screen's activity id.
        return ETransportActivity.act_Debts.getName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True only in SalesWorks mode. The multi-select menu item depends on it.
        mIsSaleWoksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

        Bundle bundle = getArguments();
        // The default is true, so arguments without this key are treated as a visit activity.
        mStartedAsVisitActivity = bundle.getBoolean(BUNDLE_STARTED_AS_VISIT_ACTIVITY, true);
        mStartedFromVisit = bundle.getBoolean(BUNDLE_STARTED_FROM_VISIT, false);
        mIsFromOutletTiming = bundle.getBoolean(BUNDLE_STARTED_FROM_OUTLET_FOR_TIMING, false);
        // As a visit activity not started from a visit, ids are not read from arguments.
        // onActivityCreated takes the outlet and customer from the visit instead, and the count is
        // forced to 1, so no customer filter is built.
        if (mStartedAsVisitActivity && !mStartedFromVisit) {
            mCustCount = 1;
            mIsStartedFromOutletMenu = false;
            mShowCommonMenuToolbar = false;
        } else {
            mOutletId = bundle.getLong(BUNDLE_OUTLET_ID_KEY);
            mPCompId = bundle.getString(BUNDLE_COMPANY_ID_KEY);
            // Customer and pay date prefer saved state over arguments, so a customer picked
            // through the filter survives recreation.
            mCustId = savedInstanceState == null ? bundle.getInt(BUNDLE_CUST_ID_KEY) : savedInstanceState.getInt(BUNDLE_CUST_ID_KEY);
            mPayDate = savedInstanceState == null ? bundle.getDouble(BUNDLE_PAY_DATE_KEY) : savedInstanceState.getDouble(BUNDLE_PAY_DATE_KEY);
            mCustCount = bundle.getInt(BUNDLE_CUST_COUNT);
            mIsStartedFromOutletMenu = bundle.getBoolean(DebtsMLListFragment.BUNDLE_STARTED_FROM_OUTLET_MENU);
            // The shared toolbar menu is shown only when opened from the outlet menu with more
            // than one customer, the same rule getFiltersList uses for the customer filter.
            mShowCommonMenuToolbar = mIsStartedFromOutletMenu && mCustCount > 1;
        }

        Logger.log(Event.DebtsMLList, Activity.Create);

    }


    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.DebtsMLList, Activity.Open);
    }

    @Override
    public boolean onBackPress() {
        // Back is logged unless the screen came from a visit and isCheckRuleFinish returns false.
        if (isCheckRuleFinish() || !mStartedFromVisit) {
            Logger.log(Event.DebtsMLList, Activity.Back);
        }
        // When opened for outlet timing, leaving the screen records the end time of the debts
        // timing activity under the visit's card id.
        if (mIsFromOutletTiming) {
            TimingsController.setEndDateTimeForActivity(
                    String.valueOf(getBizModel().getVisit().getOlCardId()),
                    TimingsActivities.DEBTS.getActivityCode());
        }
        return super.onBackPress();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // Inflated without a parent and added to the container by hand at the end of this method.
        View v = inflater.inflate(R.layout.frg_debts_ml_list, null);

        mNameLabel = v.findViewById(R.id.frg_debts_ml_debt_name_label);
        mNameValue = v.findViewById(R.id.frg_debts_ml_debt_name_value);
        mAddressLabel = v.findViewById(R.id.frg_debts_ml_debt_address_label);
        mAddressValue = v.findViewById(R.id.frg_debts_ml_debt_address_value);

        mDebtLabel = v.findViewById(R.id.frg_debts_ml_debt_label);
        mDebtValue = v.findViewById(R.id.frg_debts_ml_debt_value);
        mDebtOverdueLabel = v.findViewById(R.id.frg_debts_ml_debt_overdue_label);
        mDebtOverdueValue = v.findViewById(R.id.frg_debts_ml_debt_overdue_value);

        mLastPayDate = v.findViewById(R.id.frg_debts_ml_debt_last_pay_date);
        mDebtOverdueDelayValue = v.findViewById(R.id.frg_debts_ml_debt_overdue_delay_value);

        // The delay, limit and average views are bound only when debts are not grouped by parent
        // company. Otherwise they stay null, and reInitHeaderViewsData hides their areas instead
        // of filling them.
        if (!mDebtsByParentCompany) {
            mDebtDelayValue = v.findViewById(R.id.frg_debts_ml_debt_delay_value);
            mDebtLimitLabel = v.findViewById(R.id.frg_debts_ml_debt_limit_label);
            mDebtLimitValue = v.findViewById(R.id.frg_debts_ml_debt_limit_value);
            mDebtLimitDelay = v.findViewById(R.id.frg_debts_ml_debt_limit_delay_value);
            mDebtAverageAmount = v.findViewById(R.id.frg_debts_ml_debt_average_amount_value);
        }

        mDebtsTypeLabel = v.findViewById(R.id.frg_debts_expandable_description);
        mListView = v.findViewById(R.id.frg_debts_ml_listview);
        mExtraDataArea = v.findViewById(R.id.frg_debts_ml_extra_list_info_area);
        mExtraDataButton = v.findViewById(R.id.frt_debts_expandable_extra_data_expandable_button);

        // The extra block starts visible only on layouts flagged for 600dp. On first creation it
        // is then open by default, and after recreation it follows the saved flag. On smaller
        // layouts it always starts hidden, though the chevron can still open it.
        boolean at600dp = getActivity().getResources().getBoolean(R.bool.config_has_600dp);
        boolean isExtraDataVisible = at600dp && (savedInstanceState == null || savedInstanceState.getBoolean(BUNDLE_IS_EXTRA_DATA_VISIBLE));
        mExtraDataArea.setVisibility(isExtraDataVisible ? View.VISIBLE : View.GONE);
        mExtraDataButton.setImageResource(isExtraDataVisible ? R.drawable._chevron_up : R.drawable._chevron_down);
        // The chevron toggles the extra block and swaps its icon. The icon points up while the
        // block is shown.
        mExtraDataButton.setOnClickListener(view -> {
            if (mExtraDataArea.getVisibility() == View.GONE){
                mExtraDataButton.setImageResource(R.drawable._chevron_up);
                mExtraDataArea.setVisibility(View.VISIBLE);
            } else {
                mExtraDataButton.setImageResource(R.drawable._chevron_down);
                mExtraDataArea.setVisibility(View.GONE);
            }
        });
        // These header parts are always hidden on this screen, including the multi-select and pay
        // controls in the layout, because the action mode menu provides those actions.
        v.findViewById(R.id.frg_debts_extra_title).setVisibility(View.GONE);
        v.findViewById(R.id.frg_debts_parent_comp_subtitle_layout).setVisibility(View.GONE);
        v.findViewById(R.id.frg_debts_multiselect).setVisibility(View.GONE);
        v.findViewById(R.id.frg_debts_pay).setVisibility(View.GONE);

        container.addView(v);

        setActivityVisited();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity's action bar is hidden, and the fragment's own toolbar gets a custom title
        // view.
        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        // mTitle must exist before getDocumentPrefTitleView runs, because that method styles it
        // and adds it to the layout.
        mTitle = new TextView(getToolbarActivity());
        // getDocumentPrefTitleView may set mPCompId to the outlet's first parent company. The
        // saved value read next replaces it, so a company chosen before recreation is kept.
        mFragmentToolbar.addView(getDocumentPrefTitleView());
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(BUNDLE_COMPANY_ID_KEY))) {
            mPCompId = savedInstanceState.getString(BUNDLE_COMPANY_ID_KEY);
        }
        // For a visit activity, the outlet always comes from the visit. The customer comes from
        // the visit on a fresh start and from saved state otherwise.
        if (mStartedAsVisitActivity) {
            mOutletId = getBizModel().getVisit().getOutletId();
            mCustId = savedInstanceState == null ? getBizModel().getVisit().getCustId() : savedInstanceState.getInt(BUNDLE_CUST_ID_KEY);
        }
        // If no company was given, restored or picked by the title view, the outlet's parent
        // company from the database is used.
        if (TextUtils.isEmpty(mPCompId)) {
            mPCompId = DbDebts.getOutletParentCompany(mOutletId);
        }

        // The last argument is true only on a fresh start, not when state is being restored.
        mDebtMLAdapter = new DebtMLListAdapter(getActivity(), mListView, mOutletId, mPCompId, mCustId, savedInstanceState == null);
        mDebtMLAdapter.setSelectionListener(this);
        mListView.setAdapter(mDebtMLAdapter);
        // Runs after the adapter is set because the header checks whether the adapter is empty to
        // decide whether to blank the amounts.
        reInitHeaderViewsData();
        if (savedInstanceState != null) {
            // The select-all flag is restored before the action mode starts, because
            // onCreateActionMode chooses the select-all item's title and icon from it.
            mIsAllSelected = savedInstanceState.getBoolean(BUNDLE_IS_ALL_SELECTED);
            if (savedInstanceState.getBoolean(BUNDLE_IS_MULTISELECT_ENABLED)) {
                // Starting the action mode runs onPrepareActionMode, which clears all selections.
                // Restoring the adapter state afterwards keeps that clearing from undoing the
                // restored state.
                startActionMode();
            }
            mDebtMLAdapter.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        // An OK result for REQUEST_CODE reloads the adapter. Every other result goes to the base
        // class.
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            mDebtMLAdapter.refreshState();
        } else {
            super.onActivityResult(requestCode, resultCode, i);
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Search and sort are always removed, and save items are removed in MARS mode.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        if (Preferences.getObj().B_MARS_MODE.get()) {
            menu.removeItem(R.id.ab_activity_save);
            menu.removeItem(R.id.ab_activity_save_as_draft);
        }
        // The multi-select item is added only when the adapter already exists and has rows, in
        // SalesWorks mode. If the menu is built before onActivityCreated, the null check leaves
        // the item out.
        if (mDebtMLAdapter != null && mDebtMLAdapter.getCount() > 0 && mIsSaleWoksModule) {
            MenuItem mAddMultiselect = menu.add(0, R.id.ab_menu_multiselect, 0, R.string.ab_label_multi_select)
                    .setIcon(R.drawable._ic_ab_multiselect);
            MenuItemCompat.setShowAsAction(mAddMultiselect, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (getToolbarActivity() != null) {
            if (mStartedAsVisitActivity) {
                // As a visit activity, the right-hand drawer is locked closed. Otherwise the host
                // is cast to DebtsListActivity to lock its filter panel, so other hosts would fail
                // the cast.
                getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            } else {
                ((DebtsListActivity) getToolbarActivity()).lockFiltersPanel();
            }
        }
        // The comment item stays only for screens tied to a visit.
        if (!mStartedAsVisitActivity && !mStartedFromVisit) {
            menu.removeItem(R.id.ab_activity_comment);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.ab_menu_multiselect:
                // Opens the selection action mode. startActionMode does nothing if one is already
                // open.
                startActionMode();
                return true;
        }
        return super.onMenuItemClick(menuItem);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves adapter state first, then the fragment's own flags and ids, which onCreate and
        // onActivityCreated read back.
        mDebtMLAdapter.saveState(outState);
        // Multi-select is saved as active whenever an action mode is open.
        outState.putBoolean(BUNDLE_IS_MULTISELECT_ENABLED, mActionMode != null);
        outState.putBoolean(BUNDLE_IS_ALL_SELECTED, mIsAllSelected);
        outState.putBoolean(BUNDLE_IS_EXTRA_DATA_VISIBLE, mExtraDataArea.getVisibility() != View.GONE);
        outState.putInt(BUNDLE_CUST_ID_KEY, mCustId);
        outState.putDouble(BUNDLE_PAY_DATE_KEY, mPayDate);
        outState.putString(BUNDLE_COMPANY_ID_KEY, mPCompId);
        outState.putBoolean(BUNDLE_STARTED_FROM_OUTLET_FOR_TIMING, mIsFromOutletTiming);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFilterSelected(Filter currentFilter) {
        super.onFilterSelected(currentFilter);
        // Only the customer filter is handled. Selecting a customer uses its id, and deselecting
        // falls back to the first customer in the filter's list, the same default getFiltersList
        // sets. The new id goes to the field, the adapter and the header in that order.
        if (currentFilter.getFilterId() == FILTER_SYNC_POINT_ID) {
            int spId;
            if (currentFilter.isSelected()) {
                spId = ((ListItemValueModel) currentFilter.getFilterValue()).filterIntId;
            } else {
                spId = ((ListAdapter) getFilter(FILTER_SYNC_POINT_ID).getFilterExtraData()).getItem(0).filterIntId;
            }
            mCustId = spId;
            mDebtMLAdapter.setCustId(spId);
            reInitHeaderViewsData();
        }
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Reset always returns to the first customer in the list. This assumes the customer filter
        // exists, which holds only when getFiltersList created it.
        int spId = ((ListAdapter) getFilter(FILTER_SYNC_POINT_ID).getFilterExtraData()).getItem(0).filterIntId;
        mCustId = spId;
        mDebtMLAdapter.setCustId(spId);
        reInitHeaderViewsData();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> listValues = super.getFiltersList();
        // Filters are built once. When they already exist, the base list is returned unchanged.
        if (!hasFilters()) {
            if (mIsStartedFromOutletMenu && mCustCount > 1) {//do not create filter when 1 or 0 customers exist
                // The customer list adapter starts on item 0, and that item is also made the
                // filter's default, so reset and deselect both land on the first customer.
                List<ListItemValueModel> synpoints = DbCustomers.getCustomerList();
                ListAdapter bLocAdapter = new ListAdapter<>(getActivity(), synpoints);

                bLocAdapter.setSelection(0);
                Filter dateFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SYNC_POINT_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_debt_customer))
                        .setFilterExtraData(bLocAdapter)
                        .build();
                dateFilter.changeDefaultValue(bLocAdapter.getItem(0));
                listValues.put(FILTER_SYNC_POINT_ID, dateFilter);
            }
        }
        return listValues;
    }

    @Override
    public void onAttach(Context context) {
        // Registered on attach and unregistered on detach, so the receiver is active only while
        // the fragment is attached.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(DEBTS_ML_FRAGMENT_TAG));
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDetach();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // The toggle item reuses the multiselect id. Its title and icon show unselect when
        // mIsAllSelected is already true, for example after restoring state.
        MenuItemCompat.setShowAsAction(
                menu.add(0, R.id.ab_menu_multiselect, 0, mIsAllSelected ? R.string.ab_label_unselect_all : R.string.ab_label_select_all)
                        .setIcon(mIsAllSelected ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(
                menu.add(0, R.id.ab_menu_pay_debts, 0, R.string.label_order_details_context_pay)
                        .setIcon(R.drawable._ic_ab_pay),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The list takes multiple choices only while the action mode is open. onDestroyActionMode
        // sets it back to single choice.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Turns on the adapter's selection mode and clears all selections each time the mode is
        // prepared.
        mDebtMLAdapter.setMultiselectMode(true);
        mDebtMLAdapter.selectDeselectAll(false);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.ab_menu_multiselect:
                // Select-all is allowed only when the adapter does not report more rows than its
                // maximum. Otherwise a long snackbar shows the select error text in the brand
                // colour and nothing is selected.
                if (!mDebtMLAdapter.hasMoreThanMaxCount()) {
                    // The assignment flips the flag and passes the new value, so one tap selects
                    // everything and the next tap clears everything.
                    mDebtMLAdapter.selectDeselectAll(mIsAllSelected = !mIsAllSelected);
                    // mMaxAvailable stays -1 until the first select-all and is measured again on
                    // each select-all. It holds the number of rows selected when everything is
                    // chosen. For example, if 12 rows get selected, a later manual selection of 12
                    // rows also counts as "all selected".
                    if (mIsAllSelected) {
                        mMaxAvailable = mDebtMLAdapter.getSelectionCount();
                    }
                    menuItem.setIcon(mIsAllSelected ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
                    menuItem.setTitle(mIsAllSelected ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
                    // Updates the title with either the measured select-all count or 0, plus the
                    // adapter's current debt sum.
                    onItemSelected(mIsAllSelected ? mMaxAvailable : 0, mDebtMLAdapter.sumDebt());
                } else {
                    Snackbar snackbar = Snackbar.make(getView(), String.format(getString(R.string.label_distribution_select_error), 500), Snackbar.LENGTH_LONG);
                    TextView snackBarText = snackbar.getView().findViewById(R.id.snackbar_text);
                    snackBarText.setTextColor(getResources().getColor(R.color._color_brand));
                    snackbar.show();
                }
                break;
            case R.id.ab_menu_pay_debts:
                // Hands the current selection to the adapter for payment.
                mDebtMLAdapter.payDebts();
                break;
        }
        // Returns false for every item.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Resets the selection state so the next action mode starts with nothing selected and the
        // list back in single-choice mode.
        mDebtMLAdapter.setMultiselectMode(false);
        mActionMode = null;
        mIsAllSelected = false;
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public void onItemSelected(int selectedItemsCount, double sum) {
        if (mActionMode != null) {
            // Locale.US keeps the sum's decimal point fixed, with two decimals. For example, a
            // count of 3 and a sum of 1250.5 give "<selected> 3  <sum>, <currency>: 1250.50".
            mActionMode.setTitle(String.format(Locale.US, "%s %d  %s, %s: %.2f",
                    getString(R.string.ab_label_selected),
                    selectedItemsCount,
                    getString(R.string.calc_info_sum),
                    mDebtMLAdapter.getCurrencyLabel(),
                    sum));
            // This compares against the count cached on the latest select-all. While that cache is
            // still -1, no count of zero or more can match, so the flag stays false.
            mIsAllSelected = selectedItemsCount == mMaxAvailable;
            // Keeps the toggle item in step with manual selection. It shows unselect only while
            // the count equals the cached select-all count.
            MenuItem selAllMiItem = mActionMode.getMenu().findItem(R.id.ab_menu_multiselect);
            selAllMiItem.setIcon(mIsAllSelected ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
            selAllMiItem.setTitle(mIsAllSelected ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
        }
    }

    @Override
    protected int getFormId() {
        // Returns -1 as the form id.
        return -1;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_debts_outlet_debts_title;
    }

    /**
     * Fills the header from the first row of the full debt info query for the current outlet,
     * company and customer. If the cursor is null or empty, the views keep their old text. The
     * cursor is closed by try-with-resources.
     */
    private void reInitHeaderViewsData() {
        try (Cursor debtInfoCursor = MainDbProvider.query(DbDebts.getDebtFullInfo(mOutletId, mPCompId, mCustId))) {
            if (debtInfoCursor != null && debtInfoCursor.moveToFirst()) {

                boolean isCompanyTreeMode = Preferences.getObj().I_DEBTS_TREE_MODE.get() != 0;
                // In company tree mode with an adapter that has no rows, the amount and date
                // values are shown as empty strings while the name and address are still filled.
                boolean isEmptyDebtData = isCompanyTreeMode && mDebtMLAdapter != null && mDebtMLAdapter.isEmpty();

                String currencyName = DbCountryInfo.getCurrencyName();
                // Column 4 holds the debt type. When it is present, it goes on a second line of
                // the details label and two collapsed lines are allowed instead of one.
                String debtType = debtInfoCursor.getString(4);
                mDebtsTypeLabel.setText(debtType == null ? getString(R.string.label_debt_full_info_debt_details) :
                        String.format("%s%n%s", getString(R.string.label_debt_full_info_debt_details), debtType));
                mDebtsTypeLabel.setMaxCollapsedLines(debtType == null ? 1 : 2);

                // Preferences choose between the actual and legal labels. The value columns 0 and
                // 1 are the same either way.
                int labelNameResId = Preferences.getObj().B_OUTLET_NAME_SHOW.get() ?
                        R.string.label_debt_full_info_actual_name :
                        R.string.label_debt_full_info_legal_name;
                mNameLabel.setText(labelNameResId);
                // Columns used: 0 name, 1 address, 2 debt, 3 last pay date, 10 overdue, 11 overdue
                // delay, then 5 delay, 6 limit, 7 limit delay and 8 average when not grouped by
                // parent company.
                mNameValue.setText(debtInfoCursor.getString(0));
                mNameValue.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                int labelAddressResId = Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get() ?
                        R.string.label_debt_full_info_actual_address :
                        R.string.label_debt_full_info_legal_address;
                mAddressLabel.setText(labelAddressResId);
                mAddressValue.setText(debtInfoCursor.getString(1));
                mAddressValue.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

                // The debt, overdue and limit labels are format strings that take the country's
                // currency name.
                mDebtLabel.setText(String.format(Locale.ENGLISH, getString(R.string.label_debt_full_info_debt), currencyName));
                mDebtValue.setText(isEmptyDebtData ? "" : debtInfoCursor.getString(2));

                mLastPayDate.setText(isEmptyDebtData ? "" : debtInfoCursor.getString(3));

                mDebtOverdueLabel.setText(String.format(Locale.ENGLISH, getString(R.string.label_debt_full_info_debt_overdue), currencyName));
                mDebtOverdueValue.setText(isEmptyDebtData ? "" : debtInfoCursor.getString(10));
                mDebtOverdueDelayValue.setText(isEmptyDebtData ? "" : debtInfoCursor.getString(11));
                if (!Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get()) {
                    mDebtDelayValue.setText(isEmptyDebtData ? "" : debtInfoCursor.getString(5));
                    mDebtLimitLabel.setText(String.format(Locale.ENGLISH, getString(R.string.label_debt_full_info_debt_limit), currencyName));
                    mDebtLimitValue.setText(isEmptyDebtData ? "" : debtInfoCursor.getString(6));
                    mDebtLimitDelay.setText(isEmptyDebtData ? "" : debtInfoCursor.getString(7));
                    // The average comes from column 8 as a double and, unlike the other amounts,
                    // is not blanked for empty tree data.
                    mDebtAverageAmount.setText(String.valueOf(debtInfoCursor.getDouble(8)));
                } else {
                    // When debts are grouped by parent company, the delay, overdue, limit and
                    // average areas are hidden instead of filled, because their views were never
                    // bound in onCreateView.
                    View view = getView();
                    view.findViewById(R.id.frg_debts_ml_debt_delay_area).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_debts_ml_debt_overdue).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_debts_ml_debt_overdue_delay_area).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_debts_ml_debt_limit_area).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_debts_ml_debt_limit_delay_area).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_debts_ml_debt_average_amount_area).setVisibility(View.GONE);
                }
            }
        }
    }



    //////////////////////////
    //        TOOLBAR       //
    //////////////////////////
    private View.OnClickListener mPCompChooserClickListener = view -> {
        // Opens the parent-company choice dialog for the current outlet with the current company
        // preselected. Its dismiss callback may replace the adapter.
        ParentCompaniesChoiceFragmentDialog prefDialog = new ParentCompaniesChoiceFragmentDialog();
        Bundle args = new Bundle();
        args.putLong("BUNDLE_OUTLET_ID_KEY", mOutletId);
        args.putString("BUNDLE_PCOMP_ID_KEY", mPCompId);
        prefDialog.setArguments(args);
        prefDialog.setDismissCallback(this.mParentCompaniesChoiceCallback);
        prefDialog.show(getToolbarActivity().getSupportFragmentManager(), "PCompDialog");
    };

    private ParentCompaniesChoiceFragmentDialog.DismissCallback mParentCompaniesChoiceCallback = pCompId -> {
        // On a different company, a fresh adapter is built, passing true as a fresh start would,
        // then set on the list, and the header is reloaded. Picking the same company does nothing.
        if (!TextUtils.equals(mPCompId, pCompId)) {
            mPCompId = pCompId;
            mDebtMLAdapter = new DebtMLListAdapter(getActivity(), mListView, mOutletId, mPCompId, mCustId, true);
            mDebtMLAdapter.setSelectionListener(DebtsMLListFragment.this);
            mListView.setAdapter(mDebtMLAdapter);
            reInitHeaderViewsData();
        }
    };


    private View getDocumentPrefTitleView() {

        // The count stays 1 unless the current-debt preference is on. Then the subtitle condition
        // below cannot pass, and no company chooser appears.
        int pCompsCount = 1;
        if (mShowCurrentDebtForOutletAndPcomp) {
            pCompsCount = DbDebts.getPcompQuantity(mOutletId);
        }

        LinearLayout layout = new LinearLayout(getToolbarActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        mTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitle.setTextAppearance(getActivity(), R.style._TextAppearance_Toolbar_Title);
        mTitle.setTextColor(getResources().getColor(android.R.color.white));
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        // When a localized activity name exists, it goes on the fragment toolbar's own title and
        // mTitle is left without text. Otherwise mTitle shows the outlet or parent-company debts
        // title.
        String actName = DbActivityTemplates.getLocalizedActName(getActivityId());
        if (TextUtils.isEmpty(actName)) {
            mTitle.setText(mDebtsByParentCompany ? R.string.label_debts_pcomp_debts_title : R.string.label_debts_outlet_debts_title);
        } else {
            mFragmentToolbar.setTitle(actName);
        }
        layout.addView(mTitle);

        // The company chooser subtitle appears only when debts are grouped by parent company, the
        // current-debt preference is on, the outlet has more than one company, and the screen was
        // opened from the outlet menu or a visit. Both the title and the subtitle then open the
        // chooser.
        if (mDebtsByParentCompany && mShowCurrentDebtForOutletAndPcomp && pCompsCount > 1 && (mIsStartedFromOutletMenu || mStartedFromVisit)) {
            mPCompsStr = getActivity().getResources().getString(R.string.label_outlet_debts_parent_company_subtitle);
            mSubTitle = new TextView(getToolbarActivity());
            mSubTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mSubTitle.setTextAppearance(getActivity(), R.style.TextAppearance_Widget_AppCompat_Toolbar_Subtitle);
            mSubTitle.setTextColor(getResources().getColor(android.R.color.white));
            mSubTitle.setSingleLine(true);
            mSubTitle.setEllipsize(TextUtils.TruncateAt.END);
            mSubTitle.setPadding(0, 5, 0, 5);
            mSubTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable._ic_ab_arrow_drop_down, 0);
            mSubTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            mTitle.setOnClickListener(mPCompChooserClickListener);
            mSubTitle.setOnClickListener(mPCompChooserClickListener);

            refreshSubTitle(pCompsCount);

            layout.addView(mSubTitle);
            // Sets the initial company to the outlet's first one. onActivityCreated then lets a
            // saved company replace it.
            mPCompId = DbDebts.getFirstPcomp(mOutletId);
        }

        return layout;
    }

    /**
     * Shows the subtitle text with the given count in brackets, for example a count of 3 gives
     * "<subtitle> (3)". It does nothing when no subtitle was created.
     */
    private void refreshSubTitle(int notes) {
        if (mSubTitle != null) {
            mSubTitle.setText(String.format("%s (%d)", mPCompsStr, notes));
        }
    }

    /**
     * A receiver that refreshes the adapter state when a DEBTS_ML_FRAGMENT_TAG broadcast arrives
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that arrive while the fragment is not added or before the adapter
            // exists.
            if (isAdded() && getActivity() != null && mDebtMLAdapter != null) {
                mDebtMLAdapter.refreshState();
            }
        }
    };

    private void startActionMode() {
        // Only one action mode is kept. Its title starts with a count of 0 until onItemSelected
        // updates it.
        if (mActionMode == null) {
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(DebtsMLListFragment.this);
            mActionMode.setTitle(String.format("%s %d", getString(R.string.ab_label_selected), 0));
        }
    }
}
