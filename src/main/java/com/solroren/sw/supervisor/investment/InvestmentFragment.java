/*
 * Shows the investment rows of an event-execution screen and lets the user edit each row's
 * quantity. Rows come from a DbInvestment list command that reads an InvestmentsListState; filter,
 * sort, search and header-column clicks change that state, then updateList queries again and swaps
 * the adapter's items. A tap on a row's quantity opens a NumPad popup, and its input is saved
 * through saveInvestRow when the user presses done, or when another row is tapped while the pad is
 * open. Review mode comes from the activity intent in onCreate; it disables row views and puts the
 * session id into the list state. updateList uses the command that initInvestmentsList creates
 * during onCreateView.
 */
package com.solroren.sw.supervisor.investment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.investment.InvestmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.investment.db.ClassificationValueModel;
import com.solroren.sw.supervisor.investment.db.DbInvestment;

import java.util.HashSet;

public class InvestmentFragment extends EventExecuteFragment implements
        InvestmentsListAdapter.OnItemSelectedListener, NumPad.Calculatable
{
    private static final String TAG = "InvestmentFragment";
    /**
     * Returned by getFormUIID to identify this form.
     */
    private static final String FORM_UUID = "{45861A1A-D125-41A5-BA5C-1202535B7A8B}";
    private static final String FILTER_TAG = "InvestmentFragment.FILTER_TAG";
    /**
     * These three ids key the filters in getFiltersList and select the branch in onFilterSelected.
     * That switch also has cases for the inherited favorite and rule ids, so all values must stay
     * distinct.
     */
    private static final int FILTER_UNITS_ID = 0;
    private static final int FILTER_CLASSIFICATION_ID = 1;
    private static final int FILTER_CUSTOM_FILTER_ID = 2;

    /**
     * Allows one to nine digits only. The largest value, 999999999, is below Integer.MAX_VALUE of
     * 2147483647, so Integer.parseInt in saveInvestRow cannot overflow on input that passed this
     * filter.
     */
    private static final String REGEX_COUNT = "^\\d{1,9}$";

    private TextView mPriceColumnHeader;
    private ImageView mPriceColumnHeaderIcon;

    private TextView mQuantityColumnHeader;
    private ImageView mQuantityColumnHeaderIcon;

    private LinearLayout mRootContainer;
    private boolean mIsReviewMode;
    private String mSessionId;

    private NumPad mNumPad;
    private DbInvestment.DbInvestmentsListCmd dbInvestmentsListCmd;
    private InvestmentsListState mListState;
    private DataBridge mBlueBookHlp;

    private InvestmentsListAdapter mAdapter;
    private ListView mListView;
    private String mSearchString;
    /**
     * The row whose NumPad is currently open. onItemSelected compares against it so that a second
     * tap on the same row does nothing.
     */
    private int mSelectedPosition;

    @Override
    protected String getActivityId() {
        return "svm_Investment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance is retained across configuration changes, so the null check in
        // initInvestmentsList reuses the existing list command and adapter instead of building new
        // ones.
        setRetainInstance(true);

        mListState = new InvestmentsListState();

        // In review mode the session id is read from the intent and stored in the list state.
        // Otherwise the state's session id stays null.
        mIsReviewMode = getActivity().getIntent().getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
        if (mIsReviewMode) {
            mSessionId = getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");
            mListState.setSessionId(mSessionId);
        }
    }

    @Override
    public void onCreateView(final LayoutInflater inflater, FrameLayout parent, Bundle savedInstanceState) {
        // The column header is inflated into the scroll container, not into the list parent.
        inflater.inflate(R.layout.svm_investment_frg_header, mScrollContainer, true);
        final View columnsHeader = mScrollContainer.findViewById(R.id.svm_investment_frg_header_columns);
        mRootContainer = (LinearLayout) columnsHeader;
        // measure(0, 0) passes an UNSPECIFIED spec, so the header reports its natural height. That
        // height is stored as the part of the screen that does not scroll.
        mRootContainer.measure(0, 0);
        mUnScrollableHeight = columnsHeader.getMeasuredHeight();

        mListView = new ListView(getActivity());
        // A fixed id lets the framework save and restore the list view's state.
        mListView.setId(R.id.investments_list);
        parent.addView(mListView);

        // The list command and adapter are created before the header columns are wired up, so the
        // column click handlers always find them when they call updateList.
        initInvestmentsList();
        initPriceColumn(columnsHeader);
        initQuantityColumn(columnsHeader);

        String actName = DbActivityTemplates.getLocalizedActName(getActivityId());
        // Uses the localized activity name when one exists, and otherwise falls back to the fixed
        // resource title.
        if (TextUtils.isEmpty(actName)) {
            mFragmentToolbar.setTitle(R.string.svm_event_execution_title_investment);
        } else {
            mFragmentToolbar.setTitle(actName);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The bridge is obtained here, and onMenuItemClick and onSaveInstanceState call it without
        // a null check, so both depend on this method having run first.
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // LOGGING: open Investments
            Logger.log(Event.Investment, Activity.Open);
        } else {
            // Remember the search string while the page is hidden
            if (mListState != null) {
                // Stores the current search string in the fragment arguments while the page is
                // hidden. getLastSearchQuery reads it back later.
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mSearchString);
            }
        }
    }

    @Override
    protected ListView getListView() {
        return mListView;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_event_execution_title_investment;
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        // The report action is added only when a report is defined for this activity.
        if (  DbReport.hasReportForActivity(EReportActivity.svm_Investment.getActValue()) ) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.investment_menu_action_bar_report, 0, R.string.svm_navigation_html_reports)
                            .setIcon(R.drawable._ic_ab_html_report), MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        super.onCreateToolbarMenu(menu, menuInflater);
        // The comment item is added after the superclass items and is set to SHOW_AS_ACTION_NEVER,
        // so it appears in the overflow menu.
        MenuItem commentMenuItem = menu.add(Menu.NONE, R.id.ab_activity_comment, 0,
                                            R.string.label_comment_comment).setIcon(R.drawable._ic_com_header);
        MenuItemCompat.setShowAsAction(commentMenuItem, MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_activity_standard_view:
            {  // Return to Standard view
                // Passes the session id to the bridge under "startFromVisit" to switch back to the
                // standard view.
                mBlueBookHlp.put("startFromVisit", mSessionId);
                return true;
            }

            case R.id.investment_menu_action_bar_report:
            {
                Intent reportIntent = new Intent(getActivity(), ReportActivity.class);
                reportIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Investment.getValue());
                long curOutletId = DbSession.getOutletIdForCurrentSession();
                // A session outlet id of 0 means the current session has none. In that case the
                // outlet id comes from the activity intent, which also defaults to 0.
                reportIntent.putExtra("BUNDLE_OUTLET_ID", (curOutletId == 0) ?
                        getActivity().getIntent().getLongExtra("EXTRA_OUTLET_ID", 0L) : curOutletId );
                reportIntent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_Investment.getActValue());
                getActivity().startActivity(reportIntent);
                return true;
            }

            case R.id.ab_activity_comment: {
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                return true;
            }

            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    /***********************************************************************************************
     * Filters
     **********************************************************************************************/
    /**
     * Is called after filter, rules or user filter selecting.<br/>
     * In this method you must update {@link InvestmentsListState}.
     *
     * @param filter that was selected.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        // closeCalc only dismisses the pad. It does not call saveInvestRow, so any quantity typed
        // but not confirmed is dropped when a filter changes.
        closeCalc();
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_UNITS_ID:
                // A null filter value clears the units restriction; otherwise the selected item's
                // integer id becomes the restriction.
                mListState.mUnitsId = (filter.getFilterValue() == null) ?
                        null : ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                break;
            case FILTER_CLASSIFICATION_ID:
                mListState.mCurrentClassificationGuid = (filter.getFilterValue() == null) ?
                        null : ((ClassificationValueModel) filter.getFilterValue()).getId();
                break;
            case FILTER_CUSTOM_FILTER_ID:
                mListState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            case CustomFilter.FILTER_FAVORITE_ID:
                // Favorites filter
                mListState.mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            case FILTER_RULES_ID:
                // Check rule filter
                final HashSet<Integer> checkRuleList = ((CustomFilter) filter).getIntegerSetValue();
                StringBuilder builder = new StringBuilder();
                if (checkRuleList != null) {
                    for (Integer pos : checkRuleList) {
                        builder.append(mCheckRuleFilterList.get(pos).filterExpression);
                        builder.append(" ");
                    }
                }
                mListState.mRulesFilterExpression = builder.toString();
                break;
        }
        updateList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortValue) {
        super.onSortChanged(sortValue);
        closeCalc();
        updateList();
    }

    @Override
    public void onSearchChanged(String s) {
        closeCalc();
        super.onSearchChanged(s);
        // A null search string, or one equal to the current string, is ignored, so no query runs
        // for it.
        if (s != null && !s.equals(mSearchString)) {
            mSearchString = s;
            updateList();
        }
    }
    @Override
    protected String getLastSearchQuery() {
        // Restores the string saved in setUserVisibleHint through onSearchChanged, which also
        // closes the pad and reloads the list if the string differs.
        onSearchChanged(getArguments().getString("BUNDLE_KEY_SEARCH_STRING"));
        return mSearchString;
    }

    @Override
    public void onFiltersReset() {
        closeCalc();
        super.onFiltersReset();
        // reset clears the units, classification, custom, favorites and rules fields only. The
        // price and quantity toggles, the session id and the selected position are kept.
        mListState.reset();
        updateList();
    }

    @Override
    protected void resetFilters() {
        super.resetFilters();
        // Unlike onFiltersReset, this clears the state without querying the list again.
        mListState.reset();
    }

    @Override
    public boolean filterValidate(String pSqlFilter) {
        // The candidate SQL is placed into the state only for the validation query, and the
        // previous custom filter is then put back. A null candidate, or one equal to the current
        // filter, counts as valid without running a query.
        final String filterBackup = mListState.mCustomFilter;
        boolean result = true;
        if (pSqlFilter != null && !TextUtils.equals(pSqlFilter, filterBackup)) {
            mListState.mCustomFilter = pSqlFilter;
            result = DbInvestment.validateInvestmentsListQuery(mListState);
            // Restore the "backup".
            mListState.mCustomFilter = filterBackup;
        }
        return result;
    }

    @Override
    public String getFilterSqlExpression() {
        // Returns null until initInvestmentsList has created the command.
        return (dbInvestmentsListCmd == null) ? null : dbInvestmentsListCmd.getFilter();
    }

    /**
     * Return filter list for user selection
     *
     * @return list of filter items
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // The fragment's own filters are built only while the superclass reports none; later calls
        // return the array unchanged.
        if (!hasFilters()) {
            boolean needUpdate = false;
            ListAdapter unitsFilterAdapter = new ListAdapter<>(getActivity(), DbInvestment.getUnits());
            Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_UNITS_ID, FILTER_TAG)
                    .setFilterExtraData(unitsFilterAdapter)
                    .setFilterName(getString(R.string.label_general_units)).build();
            filters.put(FILTER_UNITS_ID, filter);

            if (mListState.mCurrentClassificationGuid == null) {
                // With no classification chosen, the id of a fresh ClassificationValueModel is
                // used as the default classification.
                mListState.mCurrentClassificationGuid = new ClassificationValueModel().getId();
            }

            ClassificationFiltersAdapter classificationFiltersAdapter = new ClassificationFiltersAdapter(getActivity());
            filter = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_CLASSIFICATION_ID, FILTER_TAG)
                    .setFilterExtraData(classificationFiltersAdapter)
                    .setFilterName(getString(R.string.label_outlet_general_classification))
                    .setFilterDefaultLabel(classificationFiltersAdapter.getZeroNode().getName())
                    .build();
            filters.put(FILTER_CLASSIFICATION_ID, filter);

            // Fill rule filters list
            addCheckRuleFilter(filters, FILTER_TAG);

            //Add custom filters
            if (DbCustomFilters.haveCustomFilters("svmInvestment")) {
                filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTER_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("svmInvestment"))
                        .build();

                // If there is default custom filter do init default custom filter for custom filter view
                if (CustomFilter.hasDefaultFilter("svmInvestment"
                        , this, getToolbarActivity()
                        , false)) {
                    ((CustomFilter) filter).initDefaultFilter("svmInvestment");
                    needUpdate = true;
                    mListState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                }
                filters.put(FILTER_CUSTOM_FILTER_ID, filter);
            }

            if (needUpdate) {
                updateList();
            }
        }
        return filters;
    }

    /**
     * Selected position on the list
     *
     * @param view Selected view
     * @param position selected position
     */
    @Override
    public void onItemSelected(View view, int position) {
        // A repeated tap on the row whose pad is already open is ignored.
        if (!(mNumPad != null && mNumPad.isShowing() && mSelectedPosition == position)) {
            final InvestmentModel item = mAdapter.getItem(position);
            NumPad numPad;
            // If the pad is open on another row, that row's current input is saved first. The same
            // pad is then reused with a new title and empty input.
            if (mNumPad != null && mNumPad.isShowing()) {
                saveInvestRow((InvestmentModel) mNumPad.getModel(), mNumPad.getInput());
                numPad = mNumPad;
                numPad.setTitle(item.mName);
                numPad.clearInput();
            } else {
                mNumPad = new NumPad.Builder()
                        .context(getActivity(), getToolbarActivity())
                        .title(item.mName)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .build();
                numPad = mNumPad;
            }

            numPad.setModel(item);

            // The pad starts with the row's stored quantity.
            numPad.setInput(String.valueOf(item.mOty));
            // The done listener captures this row's model, so confirming saves to the row that
            // opened the pad.
            numPad.setOnDoneListener(target -> saveInvestRow(item, target));
            numPad.setFilters(new InputFilter[]{
                    new InputFilter.RegxFilter(REGEX_COUNT, "#")
            });

            // The pad is shown anchored to the tapped view. The selected position is recorded, and
            // the adapter is refreshed so the selected row redraws.
            numPad.showInParent(mRootContainer, view);
            mSelectedPosition = position;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCalcClose() {
        return closeCalc();
    }

    /**
     * Save invest row
     *
     * @param item invest item
     * @param input entered quantity
     */
    private void saveInvestRow(InvestmentModel item, String input) {

        // Input that parses to zero is turned into "0": for example "000" parses to 0.0 and
        // becomes "0". The value is then parsed as an int, and empty input stores 0.
        if (!TextUtils.isEmpty(input) && Double.parseDouble(input) == 0) {
            input = "0";
        }

        item.mOty = TextUtils.isEmpty(input) ? 0 : Integer.parseInt(input);
        // The row is saved to the database, and the list is queried again so the current filters
        // and sort apply to the new value.
        DbInvestment.set(item);
        updateList();
    }

    /**
     * Initialization  and fill investments list
     */
    private void initInvestmentsList() {

        // The command and adapter are built only once per retained instance. A later view
        // recreation only attaches the existing adapter to the new ListView.
        if (dbInvestmentsListCmd == null) {
            dbInvestmentsListCmd = DbInvestment.createInvestmentsList(mListState);

            mAdapter = new InvestmentsListAdapter(getActivity(), dbInvestmentsListCmd.getItems());
            mAdapter.setDisableViews(mIsReviewMode);
            mAdapter.setOnItemSelected(this);
            // The selected position is restored from the list state, where -1 means no selection.
            mAdapter.setSelectedPosition(mListState.mSelectedItemPosition);
        }
        mListView.setAdapter(mAdapter);
    }

    /***********************************************************************************************
     * Price column
     **********************************************************************************************/
    private void initPriceColumn(View headerView) {
        mPriceColumnHeader = (TextView) headerView.findViewById(R.id.svm_investment_frg_header_price);
        mPriceColumnHeaderIcon = (ImageView) headerView.findViewById(R.id.svm_investment_frg_header_price_image);
        headerView.findViewById(R.id.svm_investment_frg_header_price_container)
                .setOnClickListener(v -> {
                    closeCalc();
                    // A header click turns the price filter in the state on or off, then refreshes
                    // the header look and the list.
                    mListState.setPriceFilterEnabled(!mListState.isPriceFilterEnabled());
                    updatePriceColumnTitle();
                    updateList();
                });
    }

    /**
     * Set title for price column
     */
    private void updatePriceColumnTitle() {
        // The filter icon and bold text both show whether the price filter is on.
        mPriceColumnHeaderIcon.setImageResource(mListState.isPriceFilterEnabled() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
        mPriceColumnHeader.setTypeface(null, mListState.isPriceFilterEnabled() ? Typeface.BOLD : Typeface.NORMAL);
    }

    /***********************************************************************************************
     * Quantity column
     **********************************************************************************************/
    private void initQuantityColumn(View headerView) {
        mQuantityColumnHeader = (TextView) headerView.findViewById(R.id.svm_investment_frg_header_quantity);
        mQuantityColumnHeaderIcon = (ImageView) headerView.findViewById(R.id.svm_investment_frg_header_quantity_image);
        headerView.findViewById(R.id.svm_investment_frg_header_quantity_container)
                .setOnClickListener(v -> {
                    closeCalc();
                    // A header click turns the quantity filter in the state on or off, then
                    // refreshes the header look and the list.
                    mListState.setQuantityFilterEnabled(!mListState.isQuantityFilterEnabled());
                    updateQuantityColumnTitle();
                    updateList();
                });
    }

    /**
     * Set title for quantity column
     */
    private void updateQuantityColumnTitle() {
        mQuantityColumnHeaderIcon.setImageResource(mListState.isQuantityFilterEnabled() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
        mQuantityColumnHeader.setTypeface(null, mListState.isQuantityFilterEnabled() ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Updating list
     */
    private void updateList() {
        // The list is queried again with the current state, sort string and search string, and the
        // adapter receives the new items.
        dbInvestmentsListCmd.update(mListState, getSort().mSortStr,  mSearchString);
        mAdapter.setItems(dbInvestmentsListCmd.getItems());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the visible page passes its saved state to the bridge.
        if (isVisible())
            mBlueBookHlp.put("onSaveInstanceState", outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns true only when a showing pad was dismissed. onCalcClose passes this result on to its
     * caller.
     */
    private boolean closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }
}
