/*
 * Shows a read-only list of pre-order lines with a header that holds a summary fragment and a
 * collapsible list of priority lists. The rows come from a DbPreOrder.PreOrderListTotal query
 * object built from three strings: sort order, search text and filter rule. Sort, search and
 * filter changes store the new value and call refreshList, which updates the query object and
 * reloads the adapter. The rule filter's selected integers index into mCheckRuleFilterList, and
 * their expressions are joined into mFilterRule. Sort, search and rule are saved in the instance
 * state and read back on recreation.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.pre_order;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order.PreOrder;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PreOrderTotalFragment extends OrderingFragment implements SummaryFragment.IOnResizeListener {
    /**
     * Loader id passed to mAdapter.refresh for every list reload.
     */
    private static final int LOADER_ID_LISTVIEW = 0;

    private static final String KEY_SORT_ORDER = "key_sort_order";
    /**
     * Bundle key for mFilterRule. It is read in onCreate, while sort and search are read back
     * later in onCreateView.
     */
    private static final String KEY_FILTER_STATE = "PreOrderTotalFragment.KEY_FILTER_STATE";
    private static final String KEY_SEARCH = "key_search";
    private static final String FILTER_TAG = "PreOrderTotalFragment.FILTER_TAG";
    private static final String TAG_DIALOG_COMMENT = "tag_dialog_comment";

    private PreOrderAdapter mAdapter;
    private ListViewEmpty mListView;
    private View mTooltipContainer;
    /**
     * Flipped by the header click and applied when the view is rebuilt. It is not written to the
     * Bundle, so after recreation from saved state it starts as false.
     */
    private boolean mIsTooltipContainerOpen;
    /**
     * Set by initTooltipContainer; when true the priority list header is hidden.
     */
    private boolean mIsTooltipContainerEmpty;
    private LinearLayout mUplListContainer;
    private String mSearch;
    private String mSortOrder;
    private String mFilterRule;
    /**
     * Created once in onCreateView and then changed in place by update() in refreshList. The
     * adapter's queryForItems reads its list, so it must exist before any refresh.
     */
    private DbPreOrder.PreOrderListTotal preOrderListTotal;


    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_PreOrderTotal.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null rule means no rule expression is applied to the query.
        if (savedInstanceState != null) {
            mFilterRule = savedInstanceState.getString(KEY_FILTER_STATE);
        } else {
            mFilterRule = null;
        }

        Logger.log(Event.PreOrderTotal, Activity.Create);
    }

    @Override
    protected void onCreateView(final LayoutInflater inflater, FrameLayout rootContainer, Bundle savedInstanceState) {
        super.onCreateView(inflater, rootContainer, savedInstanceState);
        setTitle(R.string.label_pre_order_total_title);

        // The header goes into the inherited scroll container. The recommended order column and
        // icons are hidden for this view.
        View headerContainer = inflater.inflate(R.layout.frg_pre_order_header, mScrollContainer);
        headerContainer.findViewById(R.id.frg_pre_order_header_column_recommended_order_container).setVisibility(View.GONE);
        headerContainer.findViewById(R.id.frg_pre_order_header_column_recommended_order_icon).setVisibility(View.GONE);
        headerContainer.findViewById(R.id.frg_pre_order_header_recommended_order).setVisibility(View.GONE);

        mTooltipContainer = headerContainer.findViewById(R.id.frg_preorder_header_tooltip_container);
        // Brings back the open or closed state when the view is rebuilt while the fragment
        // instance is kept.
        mTooltipContainer.setVisibility(mIsTooltipContainerOpen ? View.VISIBLE : View.GONE);
        View uplVisitSummaryHeader = headerContainer.findViewById(R.id.frg_preorder_header_priority_list);
        // Toggles the view and the flag together. setupAutoHide runs again because the header
        // height has just changed.
        uplVisitSummaryHeader.setOnClickListener(v -> {
            mTooltipContainer.setVisibility(mTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsTooltipContainerOpen = !mIsTooltipContainerOpen;
            setupAutoHide(getView());
        });
        mUplListContainer = headerContainer.findViewById(R.id.frg_preorder_header_upl_list);
        // Must run after mUplListContainer is assigned, because it adds rows to it. Must also run
        // before the mIsTooltipContainerEmpty check below, because it sets that flag.
        initTooltipContainer();

        if (mIsTooltipContainerEmpty) {
            uplVisitSummaryHeader.setVisibility(View.GONE);
        }

        mListView = new ListViewEmpty(getToolbarActivity());
        rootContainer.addView(mListView);

        // Sort and search are read back before the query object is built, so the first query uses
        // them.
        if (savedInstanceState != null) {
            mSortOrder = savedInstanceState.getString(KEY_SORT_ORDER);
            mSearch = savedInstanceState.getString(KEY_SEARCH);
        }

        // mFilterRule can still be replaced further down from the last filter state. The list only
        // reflects that new rule after refreshList calls update, which first happens through
        // onActivityCreated.
        preOrderListTotal = DbPreOrder.getPreOrderListTotal(mSortOrder, mSearch, mFilterRule);
        mAdapter = new PreOrderAdapter(this, mListView, true, getOutletId(), savedInstanceState) {
            @Override
            protected List<PreOrder> queryForItems() {
                return preOrderListTotal.getList();
            }

            @Override
            public void onLoadFinished(List<PreOrder> arrayList) {
                super.onLoadFinished(arrayList);
            }
        };
        mAdapter.setReadOnly(true);
        mListView.setAdapter(mAdapter);

        // After recreation the child fragment manager may already hold the summary fragment. In
        // that case it is reused: its listener is attached again and its data recomputed.
        // Otherwise a new one is added.
        final SummaryFragment f = ((SummaryFragment) getChildFragmentManager().findFragmentById(R.id.frg_pre_order_header_summary));
        if (f == null) {
            final SummaryFragment newSummary = SummaryFragment.getInstance(null, getSummaryData());
            getChildFragmentManager().beginTransaction().replace(R.id.frg_pre_order_header_summary, newSummary, "SummaryFragment").commit();
        } else {
            f.reInitListener(PreOrderTotalFragment.this);
            f.reSetSummary(getSummaryData());
        }

        //check rule filter
        if (!hasFilters()) {
            // mFiltersList is rebuilt from scratch on every view creation when hasFilters() is
            // false.
            mFiltersList = new SparseArray<>();
            SparseArray<JSONObject> filterStates = getLastFilteringState();

            // The rule filter is only offered when there are rules to choose from.
            if(!mCheckRuleFilterList.isEmpty()) {
                JSONObject currentFilterState = filterStates.get(FILTER_RULES_ID);
                Filter checkRuleFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build();
                // Restores the last selection. For example, selected values {0, 2} give " e0 e2 ",
                // where e0 and e2 are the filterExpression values at positions 0 and 2. The rule
                // keeps its leading and trailing spaces.
                if (currentFilterState != null) {
                    checkRuleFilter.setFilterValue(new IntegerHashSetValueModel().parseModel(currentFilterState));
                    HashSet<Integer> selectedValues = ((CustomFilter)checkRuleFilter).getIntegerSetValue();
                    StringBuilder ruleExpression = new StringBuilder(" ");
                    if (selectedValues != null) {
                        for (Integer i : selectedValues) {
                            ruleExpression.append(mCheckRuleFilterList.get(i).filterExpression).append(" ");
                        }
                    }
                    mFilterRule = ruleExpression.toString();
                }
                mFiltersList.put(FILTER_RULES_ID, checkRuleFilter);
            }
        }

        // lock the drawer closed
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(1);
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // With the rule cleared, the refresh queries with only sort and search.
        mFilterRule = null;
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PreOrderTotal, Activity.Open);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load of the list. It runs after onCreateView, so preOrderListTotal and mAdapter
        // both exist.
        refresh();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);

        // Sort ids 1001 and 1002 map to order clauses; any other id gives an empty string.
        mSortOrder = getSortString(sortModel.mId);
        // Sort and search reload with requery set to true, while refresh() passes false.
        refreshList(true);
    }

    @Override
    public void onSearchChanged(String filterString) {
        super.onSearchChanged(filterString);
        mSearch = filterString;
        refreshList(true);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The filter item is removed when hasFilters() returns false.
        if (!hasFilters()) {
            menu.removeItem(R.id.menu_filter);
        }
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.pre_order_menu_total_values, 0, R.string.label_sw_actionbar_v5_total), 0);
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.pre_order_menu_comment, 0, R.string.label_pre_order_menu_comment), 0);

        super.onCreateToolbarMenu(menu, inflater);

        // After super has built the toolbar, the current search and sort are copied into the
        // fields whenever search is non-empty or the sort id is not 1000. No refresh happens here.
        if (!TextUtils.isEmpty(getSearchQuery()) || getSelectedSortId() != 1000) {
            if (getSort() != null) {
                mSortOrder = getSortString(getSort().mId);
            }
            mSearch = getSearchQuery();
        }
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        // Builds the rule the same way as onCreateView. An empty or null selection leaves just " "
        // and resets mSelectedRulePosition to -1.
        if (filter.getFilterId() == FILTER_RULES_ID) {
            HashSet<Integer> selectedValues = ((CustomFilter)filter).getIntegerSetValue();
            StringBuilder ruleExpression = new StringBuilder(" ");

            if (selectedValues != null) {
                for (Integer i : selectedValues) {
                    ruleExpression.append(mCheckRuleFilterList.get(i).filterExpression).append(" ");
                }
            }

            if (selectedValues == null || selectedValues.isEmpty()) {
                mSelectedRulePosition.set(-1);
            }

            mFilterRule = ruleExpression.toString();
        }

        // Runs for every filter id, not only the rule filter.
        refresh();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The totals dialog gets freshly computed summary data. The comment dialog is shown
        // through getFragmentManager, not the child manager.
        if (item.getItemId() == R.id.pre_order_menu_total_values) {
            SummaryDialogFragment.getInstance(getSummaryData(), true, this)
                    .show(getChildFragmentManager(), "SummaryDialogFragment");
        } else if (item.getItemId() == R.id.pre_order_menu_comment) {
            CommentDialog.newInstance()
                    .show(getFragmentManager(), TAG_DIALOG_COMMENT);
        }

        // The base class still handles every item, including the two above.
        return super.onMenuItemClick(item);
    }

    @Override
    public void refresh() {
        // Used for lifecycle and filter reloads, with requery set to false.
        refreshList(false);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> list = super.getFiltersList();

        getLastFilteringState();

        // Adds the locally built filters, such as the rule filter, to the list from super, keyed
        // by filter id.
        if (!hasFilters()) {
            for (int i = 0; i < mFiltersList.size(); i++) {
                int filterId = mFiltersList.keyAt(i);
                list.put(filterId, mFiltersList.get(filterId));
            }
        }

        return list;
    }

    /**
     * mutate() gives this icon its own state, so the MULTIPLY tint does not spread to other
     * drawables loaded from the same resource.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams tvLayoutParams, String uplName, final int iconId, int color) {
        TextView uplTextView = new TextView(getContext());
        uplTextView.setLayoutParams(tvLayoutParams);
        uplTextView.setText(uplName);

        Drawable drawableLeft = getResources().getDrawable(iconId);
        if(drawableLeft != null) {
            drawableLeft.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        uplTextView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        uplTextView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);

        return uplTextView;
    }

    private void initTooltipContainer() {
        // One LayoutParams instance is shared by every row added below.
        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        long outletId = getBizModel().getVisit().getOutletId();
        List<UplLastSoldDetails.UPLDescription> uplDescriptionList = UplLastSoldDetails.getUplDescriptionList(-1,outletId,1, false);

        String uplName;
        StringBuilder uplDescription;
        UplLastSoldDetails.UPLDescription desc;
        for (int i = 0; i < uplDescriptionList.size(); i++) {
            uplDescription = new StringBuilder();
            desc = uplDescriptionList.get(i);
            uplName = desc.uplName;

            uplDescription.append(uplName);

            // The priority name is added only when uplPriorityCount is above 1, giving text like
            // "Name (Priority)".
            if (desc.uplPriorityCount > 1) {
                uplDescription.append(" (").append(desc.uplPriorityName).append(")");
            }

            TextView uplTv = uplLastSoldDetailsTextView(tvLayoutParams, uplDescription.toString(), R.drawable.icon_priority_lists, desc.uplHighlightColor);
            mUplListContainer.addView(uplTv);
        }

        // Read right after this call in onCreateView to hide the header when no rows were added.
        mIsTooltipContainerEmpty = uplDescriptionList.size() == 0;
    }

    private void refreshList(boolean isNeedRequery) {
        // The query object is updated in place first, so the adapter's queryForItems returns the
        // list for the new sort, search and rule.
        preOrderListTotal.update(mSortOrder, mSearch, mFilterRule);
        mAdapter.refresh(LOADER_ID_LISTVIEW, true, isNeedRequery);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_SORT_ORDER, mSortOrder);
        // The same key is read back in onCreate.
        outState.putString(KEY_FILTER_STATE, mFilterRule);
        outState.putString(KEY_SEARCH, mSearch);
    }

    private SummaryData getSummaryData() {
        DbPreOrder.PreOrderTotals totals = DbPreOrder.getPreOrderTotals();
        final SummaryData summaryData = new SummaryData(6);
        // Holds the order count as an integer, unordered quantity with one decimal and unordered
        // sum with two. Locale.US keeps a dot as the separator, so 3.14159 gives "3.1" and "3.14".
        summaryData.putEntry(28, Integer.toString(totals.orderCount));
        summaryData.putEntry(29, String.format(Locale.US, "%.1f", totals.unorderedQty));
        summaryData.putEntry(30, String.format(Locale.US, "%.2f", totals.unorderedSum));
        return summaryData;
    }

    private String getSortString(final int id) {
        switch (id) {
            case 1001:
                // Returned as an order clause on the product short name. Any other id returns ""
                // and leaves the order to the query.
                return "p.ProductShortName COLLATE LOCALIZED  COLLATE LOCALIZED ASC ";
            case 1002:
                return "p.ProductShortName COLLATE LOCALIZED  COLLATE LOCALIZED DESC ";
        }
        return "";
    }

    @Override
    public void onResize() {
        // Called by the summary fragment when it resizes, so auto-hide is set up again for the new
        // header size.
        setupAutoHide(getView());
    }

    @Override
    public boolean onBackPress() {
        return true;
    }

    @Override
    protected int getFormId() {
        // Tells the base class which filter form this screen uses.
        return FilterForms.PreOrderTotal.mFormId;
    }

    @Override
    public boolean filterValidate(String request, int formId) {
        boolean isValidated = true;
        // Only form 1 is checked. A candidate rule is applied to a test query, validateSql runs on
        // it, and then mFilterRule is restored, so validation leaves the screen unchanged. A null
        // request, or one equal to the current rule, counts as valid without any query.
        if (formId == 1) {
            String oldRequest = mFilterRule;
            if (request != null && !TextUtils.equals(request, mFilterRule)) {
                mFilterRule = request;
                DbPreOrder.PreOrderListTotal dataInfo = DbPreOrder.getPreOrderListTotal(mSortOrder, mSearch, mFilterRule);
                isValidated = dataInfo.validateSql();
                mFilterRule = oldRequest;
            }
        }
        return isValidated;
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }
}
