/*
 * Runs the pre-order screen of a visit: a filterable, sortable product list where quantities are
 * typed on a popup numpad and saved per product through DbPreOrder. All filter, search and sort
 * choices are kept in one parcelable PreOrderFilters object. preOrderListCmd turns that object
 * into a query, and refreshList pushes the current filters into the command and reloads the
 * adapter, which reads its rows from the same command. Filters are built in initFilters after the
 * command exists and are restored from the last saved filtering state. Changes from the toolbar
 * (filter, reset, sort, search) first close the numpad, then update the filters and refresh the
 * list.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.pre_order;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterModel;
import com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order.PreOrder;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.document_pref.OrderReductionFragmentDialog;
import com.solroren.sw.SWE.visit.navigation.ordering.OrderingFragment;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.UplFilter;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db.DbPreOrder;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.search.ISearchStopperListener;
import com.solroren.sw.corelib.ui.toolbar.search.SearchStopperThread;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.logback.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment controller for Preorder.
 */
public class PreOrderFragment extends OrderingFragment implements PreOrderAdapter.OnQuantityClickListener, PayFormDialog.OnPayFormSelectListener, OrderReductionFragmentDialog.OnDeleteListener, ISearchStopperListener {

    private static final String TAG = PreOrderFragment.class.getSimpleName();

    private static final String FORM_UUID = "{51568863-9CA1-48C4-A587-D718C076A3A1}";
    private static final String TAG_DIALOG_COMMENT = "tag_dialog_comment";
    private static final String TAG_DIALOG_PAYFORM = "tag_dialog_payform";
    private static final String TAG_DIALOG_REDUCTION = "tag_dialog_reduction";

    private static final String KEY_SHOW_RECOMMENDED_ORDER = "key_show_recommended_order";
    private static final String FILTER_TAG = "PreOrderFragment.FILTER_TAG";
    // Filter ids
    private static final int FILTER_CLASSIFICATION_ID = 0x00000000;
    private static final int FILTER_SUBCATEGORY_ID = 0x00000001;
    private static final int FILTER_UNIT_ID = 0x00000002;
    private static final int FILTER_ORDERED_LIST = 0x00000003;
    private static final int FILTER_UPL_ID = 0x00000004;
    private static final int FILTER_CUSTOM_FILTERS_ID = 0x00000005;
    /**
     * The check-rule and favorite ids lie outside the 0 to 5 range, so every filter can share one
     * SparseArray keyed by id without two filters colliding.
     */
    private static final int FILTER_CHECK_RULE_ID = 77;
    private static final int FILTER_FAVORITE_ID = -777;
    // Sort's ids
    private static final int SORT_OFF = 0;
    private static final int SORT_NAME_ASC = 1;
    private static final int SORT_NAME_DESC = 2;
    private static final int SORT_RECOMMENDED_ORDER_DESC = 3;
    /**
     * This id is never offered by getSortList. getFiltersList compares the selected sort id
     * against it to tell whether the user picked any sort before restoring the sort order.
     */
    private static final int SORT_NOT_SELECTED = 1000;
    // Bundle keys
    public static final String KEY_LISTVIEW_POSITION = "key_listview_position";
    /**
     * Holds the whole PreOrderFilters parcel, so filters, search text and sort expression survive
     * recreation of the fragment.
     */
    private static final String KEY_FILTER_STATE = "key_filter_state";

    public static final String KEY_IS_TOOLTIP_CONTAINER_OPEN = "key_is_tooltip_container_open";

    /**
     * Reads its rows from preOrderListCmd through the query overrides set up in onCreateView.
     */
    private PreOrderAdapter mAdapter;
    private ListViewEmpty mListView;
    private NumPad mNumPad;
    /**
     * Row whose quantity the numpad is editing. When the numpad moves to another row or the back
     * key closes it, that row is committed or refreshed.
     */
    private int mSelectedPosition;
    // UI
    private ImageView mRecommendedOrderColumnHeaderIcon;
    private TextView mRecommendedOrderColumnHeader;
    private LinearLayout mRootContainer;
    // Filtering and sorting
    private SearchStopperThread mThread;
    private PreOrderFilters mFilters;
    // Filters from database
    private boolean mHasSelectedFilters;
    /**
     * Decides whether the recommended-order column and its sort option appear. It is taken from
     * the saved state when there is one, otherwise from the show-recommended-order hint
     * preference.
     */
    private boolean mShowRecommendedOrder = false;
    /**
     * Loaded from DbPreOrder in onCreateView. When set, quantity taps and pay-form selection are
     * ignored and the adapter and pay-form dialog are told to show data only.
     */
    private boolean mReadOnly;

    // UPL tooltip container
    private View mTooltipContainer;
    private LinearLayout mUplListContainer;
    /**
     * Saved in the bundle and reapplied to the tooltip visibility when the view is rebuilt.
     */
    private boolean mIsTooltipContainerOpen;
    /**
     * Set by initTooltipContainer when there are no priority-list rows; onCreateView then hides
     * the button that toggles the tooltip.
     */
    private boolean mIsTooltipContainerEmpty;

    // ProductList section
    private DbPreOrder.PreOrderListCmd preOrderListCmd;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_PreOrder.getName();
    }

    /**
     * Restores the filters, the recommended-column flag and the tooltip state from the bundle.
     * Without a bundle it starts with empty filters and reads the recommended-column flag from
     * preferences. The tooltip open state is not read in that case and keeps its default of false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mFilters = savedInstanceState.getParcelable(KEY_FILTER_STATE);
            mShowRecommendedOrder = savedInstanceState.getBoolean(KEY_SHOW_RECOMMENDED_ORDER);
            mIsTooltipContainerOpen = savedInstanceState.getBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN);
        } else {
            mFilters = new PreOrderFilters();
            mShowRecommendedOrder = Preferences.getObj().B_SHOW_RECOMMENDED_ORDER_HINT.get();
        }
        // Runs on every creation, including recreation from saved state. Its id is only logged
        // here.
        final String preOrderId = DbPreOrder.initPreOrderData();
        Log.d(TAG, "preorder Id: " + preOrderId);
        Logger.log(Event.PreOrder, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frame, Bundle savedInstanceState) {
        super.onCreateView(inflater, frame, savedInstanceState);
        // Uses the localized activity name when one exists; an empty or null name falls back to
        // the built-in title string.
        final String cmtActivityName = DbActivityTemplates.getLocalizedActName("act_PreOrder");
        if (TextUtils.isEmpty(cmtActivityName)) {
            mFragmentToolbar.setTitle(R.string.label_pre_order_title);
        } else {
            mFragmentToolbar.setTitle(cmtActivityName);
        }
        View header = inflater.inflate(R.layout.frg_pre_order_header, mScrollContainer);

        // the recommended order column is shown only when enabled
        int showRllHeight = mShowRecommendedOrder ? View.VISIBLE : View.GONE;
        header.findViewById(R.id.frg_pre_order_header_column_recommended_order_container).setVisibility(showRllHeight);

        mRecommendedOrderColumnHeader = (TextView) header.findViewById(R.id.frg_pre_order_header_recommended_order);
        mRecommendedOrderColumnHeaderIcon = (ImageView) header.findViewById(R.id.frg_pre_order_header_column_recommended_order_icon);
        updateRecommendedOrderCountTitle();
        // Tapping the recommended-order header flips only the recommended-products filter flag.
        // The icon and boldness are redrawn, the toolbar filter list is rebuilt and the list is
        // reloaded, so all three stay in step with the flag.
        mRecommendedOrderColumnHeader.setOnClickListener(v -> {
            closeCalc();
            mFilters.setShowRecommendedProducts(!mFilters.getShowRecommendedProducts());
            updateRecommendedOrderCountTitle();
            refreshFiltersList();
            refreshList();
        });
        mRootContainer = header.findViewById(R.id.frg_preorder_header_root_container);

        mTooltipContainer = header.findViewById(R.id.frg_preorder_header_tooltip_container);
        // Reapplies the open state restored in onCreate, so a rotated screen keeps the tooltip as
        // the user left it.
        mTooltipContainer.setVisibility(mIsTooltipContainerOpen ? View.VISIBLE : View.GONE);
        View btnPriorityList = header.findViewById(R.id.frg_preorder_header_priority_list);
        // Toggles visibility from the view's actual state and flips the saved flag alongside it,
        // so both stay in step as long as nothing else changes the view's visibility.
        btnPriorityList.setOnClickListener(v -> {
            mTooltipContainer.setVisibility(mTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsTooltipContainerOpen = !mIsTooltipContainerOpen;
            setupAutoHide(getView());
        });
        mUplListContainer = header.findViewById(R.id.frg_preorder_header_upl_list);

        // Must run before the emptiness check below, because it is what sets
        // mIsTooltipContainerEmpty.
        initTooltipContainer();

        if (mIsTooltipContainerEmpty) {
            btnPriorityList.setVisibility(View.GONE);
        }

        mListView = new ListViewEmpty(getToolbarActivity());
        frame.addView(mListView);
        // Read before the adapter is built because the adapter receives it through setReadOnly.
        mReadOnly = DbPreOrder.isReadonly();
        Log.d(TAG, "read only: " + mReadOnly);

        // Created before the adapter and before initFilters. The adapter queries and the
        // classification filter's tree adapter both read from this command, so neither can be
        // built before it.
        preOrderListCmd = DbPreOrder.getPreOrderListCmd(getOutletId(), mFilters, mOrder.getOrderNo()); // Init Pre order list with some initial data to load

        // The anonymous subclass routes item loading to preOrderListCmd. Each later refreshList
        // reloads from the command after it has been updated with the current filters.
        mAdapter = new PreOrderAdapter(this, mListView, false, getOutletId(), savedInstanceState) {
            @Override
            protected List<PreOrder> queryForItems() {
                return preOrderListCmd.getList();  // Inject the properly filled PreOrder data list
            }

            @Override
            protected PreOrder queryForItem(int position) {
                // The adapter's item id for a position, narrowed to int, is the key into the
                // command. Callers therefore rely on item ids fitting in an int.
                return preOrderListCmd.getItem((int) getItemId(position));  // Inject the properly selected PreOrder data
            }
        };
        mAdapter.setOnQuantityClickListener(this);
        mAdapter.setReadOnly(mReadOnly);
        mListView.setAdapter(mAdapter);
        // Runs last, once the command and adapter exist, because the classification filter reads
        // the command's SQL.
        initFilters();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A first start loads the list immediately. After recreation only the saved scroll
        // position is applied; position 0 is used if none was saved.
        if (savedInstanceState == null) {
            refresh();
        } else {
            mListView.getListView().setSelection(savedInstanceState.getInt(KEY_LISTVIEW_POSITION, 0));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_FILTER_STATE, mFilters);
        outState.putBoolean(KEY_SHOW_RECOMMENDED_ORDER, mShowRecommendedOrder);
        outState.putBoolean(KEY_IS_TOOLTIP_CONTAINER_OPEN, mIsTooltipContainerOpen);

        // mListView is only created in onCreateView, so the position is skipped when state is
        // saved before a view exists.
        if(mListView != null){
            outState.putInt(KEY_LISTVIEW_POSITION, mListView.getListView().getFirstVisiblePosition());
        }
    }

    /**
     * Closes the numpad before pausing so it is not left on screen while the fragment is in the
     * background.
     */
    @Override
    public void onPause() {
        closeCalc();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PreOrder, Activity.Open);
    }

    /**
     * When the numpad is open, back only dismisses it, refreshes the edited row and returns false.
     * Otherwise it returns true.
     */
    @Override
    public boolean onBackPress() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            updateList(mSelectedPosition);
            return false;
        }
        return true;
    }

    /**
     * The recommended-quantity sort is offered only when the recommended column is visible. The
     * default entry has no SQL direction; the name entries sort through setSortOrder.
     */
    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> list = new ArrayList<>();
        list.add(new SortHelper.SortModel(SORT_OFF, R.string.svm_sort_default, null));
        list.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, "ASC"));
        list.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, "DESC"));
        if (mShowRecommendedOrder) {
            list.add(new SortHelper.SortModel(SORT_RECOMMENDED_ORDER_DESC, R.string.label_sort_recommended_order_desc, "DESC"));
        }
        return list;
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    protected int getFormId() {
        return FilterForms.PreOrder.mFormId;
    }

    /**
     * Both entries are added before the base menu and always go to the overflow.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, final MenuInflater inflater) {
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.pre_order_menu_comment, Menu.NONE, R.string.label_pre_order_menu_comment), MenuItemCompat.SHOW_AS_ACTION_NEVER);
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.pre_order_menu_payform, Menu.NONE, R.string.label_pre_order_filter_pay_form), MenuItemCompat.SHOW_AS_ACTION_NEVER);
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.pre_order_menu_comment:
                CommentDialog.newInstance().show(getFragmentManager(), TAG_DIALOG_COMMENT);
                break;
            case R.id.pre_order_menu_payform:
                // The dialog receives this fragment as its listener, together with the visit's
                // outlet and the read-only flag; the choice comes back through onPayFormSelected.
                PayFormDialog.newInstance(this, getBizModel().getVisit().getOutletId(), mReadOnly).show(getFragmentManager(), TAG_DIALOG_PAYFORM);
                break;
        }
        // Every click, including the two handled above, is also passed to the base class.
        return super.onMenuItemClick(menuItem);
    }

    /**
     * When the base class has no filters yet, this merges the favorite filter (restored from the
     * last filtering state) with the filters that initFilters prepared in mFiltersList. When
     * anything was previously selected, searched or sorted, it reapplies that state and reloads
     * the list. When filters already exist, the base list is returned unchanged.
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersList = super.getFiltersList();
        if (!hasFilters()) {
            //add favorite filter
            final Filter favFilter = filtersList.get(FILTER_FAVORITE_ID);
            if (favFilter != null) {
                // A saved favorite value is parsed back into the filter, and its SQL expression is
                // copied into mFilters so the first list query already honors it.
                JSONObject json = getLastFilteringState().get(FILTER_FAVORITE_ID);
                if (json != null) {
                    favFilter.setFilterValue(new SqlExpressionValueModel().parseModel(json));
                    mFilters.favoritesFilter = ((CustomFilter)favFilter).getExpressionValue();
                }
                filtersList.put(FILTER_FAVORITE_ID, favFilter);
            }

            //add rest of filters
            for (int i = 0; i < mFiltersList.size(); i++) {
                // Entries from mFiltersList overwrite any base entry with the same id.
                int id = mFiltersList.keyAt(i);
                filtersList.put(id, mFiltersList.get(id));
            }

            // Reapplies only when needed: saved selections, a non-empty search, or an explicitly
            // chosen sort. Sort falls back to SORT_OFF when no sort object exists.
            if (mHasSelectedFilters || !TextUtils.isEmpty(getSearchQuery()) || getSelectedSortId() != SORT_NOT_SELECTED) {
                mFilters.searchFilter = getSearchQuery();
                // restore old sorting
                setSortOrder(getSort() != null ? getSort().mId : SORT_OFF);
                // The list is reloaded before the filter list is rebuilt, so the toolbar shows the
                // filters that the reloaded list already uses.
                refreshList();
                refreshFiltersList();
            }
        }
        return filtersList;
    }

    /**
     * Copies the changed filter into the matching field of mFilters and always ends with
     * refreshList. Ids not listed below still trigger the refresh, with the filters unchanged.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        closeCalc();
        switch (filter.getFilterId()) {
            case FILTER_CLASSIFICATION_ID: {
                // A cleared classification becomes an empty ProductInfoModel rather than null,
                // matching the constructor default that other code reads fields from.
                ProductFiltersTreeAdapter.ProductInfoModel value = filter.getFilterValue() != null ? ((ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue()) : null;
                mFilters.classifier = value == null ? new ProductFiltersTreeAdapter.ProductInfoModel() : value;
                break;
            }
            case FILTER_SUBCATEGORY_ID: {
                // A deselected list filter is stored as -1, the same "no selection" value the
                // constructor and reset use.
                int value = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1;
                if (mFilters.subCategory != value)
                    mFilters.subCategory = value;
                break;
            }
            case FILTER_FAVORITE_ID: {
                // The favorite filter stores prepared SQL here, while getFiltersList and
                // initFilters store the filter's expression value.
                mFilters.favoritesFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            }
            case FILTER_UNIT_ID: {
                int value = filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1;
                if (mFilters.unitId != value)
                    mFilters.unitId = value;
                break;
            }
            case FILTER_ORDERED_LIST:
                // Checked means the list shows only products that already have an ordered
                // quantity.
                mFilters.showOnlyOrdered = filter.isSelected();
                break;
            case FILTER_UPL_ID: {
                String value = null;
                if (filter.getFilterValue() != null) {
                    CustomFilter customFilter = (CustomFilter) filter;
                    value = customFilter.getStringValue();
                }
                // True exactly when the stored and new values differ, including one null and the
                // other not. For example, stored "1,2" and new null stores null, which setUpl
                // turns into removing the entry for this order.
                if (mFilters.getUpl(mOrder.getOrderNo()) != null && !mFilters.getUpl(mOrder.getOrderNo()).equals(value)
                        || value != null && !value.equals(mFilters.getUpl(mOrder.getOrderNo()))) {
                    mFilters.setUpl(mOrder.getOrderNo(), value);
                }
                break;
            }

            case FILTER_CUSTOM_FILTERS_ID: {
                CustomFilter customFilter = (CustomFilter) filter;
                mFilters.customFilter = customFilter.getPreparedSql();
                break;
            }

            case FILTER_CHECK_RULE_ID: {
                CustomFilter customFilter = (CustomFilter)filter;
                HashSet<Integer> checkedRules = customFilter.getIntegerSetValue();
                // Joins the SQL fragments of the checked rules, each followed by a space. For
                // example, rules 2 and 5 give " <expr2> <expr5> ". With no checked rules the
                // result is a single space.
                StringBuilder expression = new StringBuilder(" ");
                if (checkedRules != null) {
                    for (int i : checkedRules) {
                        expression.append(mCheckRuleFilterList.get(i).filterExpression).append(" ");
                    }
                }
                // With nothing checked, the selected rule position is reset to -1 while the
                // expression becomes a blank string.
                if (checkedRules == null || checkedRules.isEmpty()) {
                    mSelectedRulePosition.set(-1);
                }
                mFilters.rulesFilterExpression = expression.toString();
                break;
            }


        }
        refreshList();
    }

    /**
     * Clears every filter for the current order except the search text, which
     * PreOrderFilters.reset leaves alone. The recommended header is redrawn because reset also
     * turns off the recommended-products flag.
     */
    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        closeCalc();
        mSelectedRulePosition.set(-1);
        // Only the current order's entry in the per-order filter map is dropped; entries for other
        // orders stay.
        mFilters.reset(mOrder.getOrderNo());
        updateRecommendedOrderCountTitle();
        refreshList();
    }

    /**
     * Checks an expression by swapping it into mFilters, building a throwaway list command and
     * asking it to validate. The previous value is put back afterwards, so the live filters and
     * preOrderListCmd stay untouched. Null or unchanged input returns true without building a
     * query.
     */
    @Override
    public boolean filterValidate(String expressionSql) {
        String tmp = mFilters.customFilter;
        boolean isOk = true;
        if (expressionSql != null && !TextUtils.equals(expressionSql, tmp)) {
            mFilters.customFilter = expressionSql;

            DbPreOrder.PreOrderListCmd preOrderListCmd = DbPreOrder.getPreOrderListCmd(getOutletId(), mFilters, mOrder.getOrderNo()); // Init Pre order list with some initial data to load
            isOk = preOrderListCmd.validateSql();
            mFilters.customFilter = tmp;
        }
        return isOk;
    }

    @Override
    public String getFilterSqlExpression() {
        // Returns the filter clause of the command built by the latest refreshList, not one
        // rebuilt from the current mFilters.
        return preOrderListCmd.getFilter();
    }

    /**
     * The chosen sort becomes an SQL ORDER BY fragment in mFilters before the reload.
     */
    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        super.onSortChanged(sort);
        closeCalc();
        setSortOrder(sort.mId);
        refreshList();
    }

    @Override
    public void onSearchChanged(String searchQuery) {
        closeCalc();
        super.onSearchChanged(searchQuery);
        // An unchanged query does nothing. A changed one is stored at once, but the reload waits
        // for the stopper to call performSearch.
        if (!searchQuery.equals(mFilters.searchFilter)) {
            mFilters.searchFilter = searchQuery;
            // A stopper is created only when none is pending; performSearch clears mThread after
            // the deferred refresh.
            if (mThread == null) {
                mThread = new SearchStopperThread(this, 500);
            }
            mThread.start();
        }
    }

    @Override
    public void refresh() {
        refreshList();
    }

    @Override
    public boolean filterValidate(String expressionSql, int chkRuleId) {
        boolean isOk = true;
        // Only check-rule id 1 is validated, using the same swap-validate-restore pattern as the
        // one-argument overload. Any other id returns true.
        if (chkRuleId == 1) {
            String rulesFilterExpression = mFilters.rulesFilterExpression;
            if (expressionSql != null && !TextUtils.equals(expressionSql, rulesFilterExpression)) {
                mFilters.rulesFilterExpression = expressionSql;
                DbPreOrder.PreOrderListCmd preOrderListCmd = DbPreOrder.getPreOrderListCmd(getOutletId(), mFilters, mOrder.getOrderNo()); // Init Pre order list with some initial data to load
                isOk = preOrderListCmd.validateSql();
                mFilters.rulesFilterExpression = rulesFilterExpression;
            }
        }
        return isOk;
    }

    /**
     * Opens or moves the numpad to the tapped row. Each listener captures that row's item and
     * position, so done, plus and recommend always act on the row shown in the numpad title.
     */
    @Override
    public void onQuantityClick(View view, final int position) {
        if (mReadOnly) {
            return;
        }

        // A second tap on the row already being edited is ignored, so the typed input is not
        // reset.
        if (mNumPad != null && mNumPad.isShowing() && mSelectedPosition == position) {
            return;
        }
        final PreOrder item = mAdapter.getItem(position);
        NumPad.Builder builder = new NumPad.Builder().context(getBizActivity()).inputType(10).title(item.mProductName).functionsEnabledState(true);
        // Switching rows while the numpad is open first saves the typed input to the previous item
        // and refreshes that row. The same numpad is then reused with the new title and cleared
        // input.
        if (mNumPad != null && mNumPad.isShowing()) {
            PreOrder lastSelectedItem = (PreOrder) mNumPad.getModel();
            DbPreOrder.setPreOrderedQty(lastSelectedItem.mId, mNumPad.getInput());
            updateList(mSelectedPosition);
            mNumPad.setTitle(item.mProductName);
            mNumPad.clearInput();
        } else {
            // The builder is made on every tap but only used when no numpad is showing.
            mNumPad = builder.build();
        }
        mNumPad.setModel(item);
        mNumPad.setOnDoneListener(input -> {
            DbPreOrder.setPreOrderedQty(item.mId, input);
            updateList(position);
        });
        // Adds the typed amount to the row's current quantity. For example, quantity "2" plus
        // input "3" stores "5.0", because the sum is a Double turned into a string.
        mNumPad.setOnPlusListener(input -> {
            Double value = Double.valueOf(item.mQuantity) + Double.valueOf(input);
            DbPreOrder.setPreOrderedQty(item.mId, String.valueOf(value));
            updateList(position);
        });
        // Dismissing does nothing here, so input left in the numpad when it is closed by closeCalc
        // is not saved.
        mNumPad.setOnDismissListener(() -> {

        });
        // Asks the recommendation engine for this product. An empty result shows "0", and the
        // value is stored on the item before being placed in the input.
        mNumPad.setOnRecomendedListener(() -> {
            final int productId = (int) item.mId;
            String recommendedQty = OrderRecommendedEngine.manualRecommendedQty(productId , "0", "0", false, getBizActivity());
            item.mRecommend_qty = TextUtils.isEmpty(recommendedQty) ? "0" : recommendedQty;
            mNumPad.setInput(item.mRecommend_qty);
        });
        // Input is restricted by the numpad's Regx10dot3Filter before the current quantity is
        // shown as the starting value.
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        mNumPad.setInput(item.mQuantity);
        mNumPad.showInParent(mRootContainer, view);
        // Recorded after showing, so the next tap can compare against this row.
        mSelectedPosition = position;
    }

    /**
     * Setting the same adapter again makes the list view rebuild its rows after the check rule
     * changes.
     */
    @Override
    public void onCheckRuleSelected(int chkRulesFilterId, DbActivityCheckRule.CheckRuleModel rule) {
        super.onCheckRuleSelected(chkRulesFilterId, rule);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onPayFormSelected(final int id) {
        if (mReadOnly) {
            return;
        }
        // When the pay form has reductions, the user picks one in a dialog that calls onDelete.
        // With none, onDelete is called directly with -1.
        final ArrayList<String> reductionList = DbPreOrder.getPreOrderReductionSet(id);
        if (reductionList.size() > 0) {
            OrderReductionFragmentDialog.newInstance(this, reductionList, id).show(getFragmentManager(), TAG_DIALOG_REDUCTION);
        } else {
            onDelete(id, -1);
        }
    }

    /**
     * Only the pay form id is written; the reduction id is not used here. The full list is then
     * reloaded.
     */
    @Override
    public void onDelete(int payformId, int reductionId) {
        DbPreOrder.updatePreOrderPayForm(payformId);
        refresh();
    }

    /**
     * Stub for {@link SearchStopperThread}
     * Called after search timeout in {@link #onSearchChanged(String)}
     */
    @Override
    public void performSearch() {
        // Posting to the list view runs the refresh on its UI thread and clears mThread there, so
        // the next changed query in onSearchChanged starts a new stopper.
        mListView.post(() -> {
            refreshList();
            mThread = null;
        });
    }

    /**
     * Shows whether the recommended products filter is on.
     */
    private void updateRecommendedOrderCountTitle() {

        // The icon and boldness both mirror the recommended-products flag, so the header is
        // correct after a toggle, reset or restore.
        mRecommendedOrderColumnHeaderIcon.setImageResource(mFilters.getShowRecommendedProducts() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
        mRecommendedOrderColumnHeader.setTypeface(null, mFilters.getShowRecommendedProducts() ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Refreshes one row after its quantity changed, without reloading the whole query.
     */
    private void updateList(int position) {
        mAdapter.refresh(position, false, false);
    }

    /**
     * Pushes the current outlet, filters and order number into the shared command, then reloads
     * the adapter from position 0. Every filter, sort and search change reaches the list this way.
     */
    private void refreshList() {
        preOrderListCmd.update(getBizModel().getVisit().getOutletId(), mFilters, mOrder.getOrderNo());

        mAdapter.refresh(0, true, true);
    }


    /**
     * Maps a sort id to an SQL ORDER BY fragment. SORT_OFF, SORT_NOT_SELECTED and any unknown id
     * leave an empty string, meaning no explicit order. Name sorting uses the localized collation.
     */
    private void setSortOrder(int id) {
        String sortExpression = "";
        switch (id) {
            case SORT_NAME_ASC:
                sortExpression = "p.ProductShortName COLLATE LOCALIZED  ASC ";
                break;
            case SORT_NAME_DESC:
                sortExpression = "p.ProductShortName COLLATE LOCALIZED  DESC ";
                break;
            case SORT_RECOMMENDED_ORDER_DESC:
                sortExpression = " Recommend_qty DESC ";
                break;
        }
        mFilters.sortOrder = sortExpression;
    }

    /**
     * Holds every filter value the list query needs. The fragment parcels it in
     * onSaveInstanceState and passes it to DbPreOrder on each query build.
     */
    public static class PreOrderFilters implements Parcelable {
        public String sortOrder;
        public String searchFilter;
        // filters
        public String customFilter;
        public String favoritesFilter;
        public String rulesFilterExpression;
        public boolean showOnlyOrdered;
        private boolean showRecommendedProducts;
        public ProductFiltersTreeAdapter.ProductInfoModel classifier;
        public int subCategory;
        public int unitId;
        /**
         * UPL filter values keyed by order number. Only the current order's entry is read, written
         * or cleared by the fragment.
         */
        private LongSparseArray<String> mUplFilters;

        /**
         * Defaults mean no filtering: empty sort and search, null SQL fragments, an empty
         * classifier, and -1 for subcategory and unit.
         */
        public PreOrderFilters() {
            mUplFilters = new LongSparseArray<>();
            sortOrder = "";
            searchFilter = "";
            customFilter = null;
            rulesFilterExpression = null;
            favoritesFilter = null;
            showOnlyOrdered = false;
            showRecommendedProducts = false;
            classifier = new ProductFiltersTreeAdapter.ProductInfoModel();
            subCategory = -1;
            unitId = -1;
        }

        public boolean isFilterActive() {
            return (this.classifier.categories != null ||
                    (this.subCategory != 0 || this.unitId != 0) ||
                    !TextUtils.isEmpty(this.customFilter) ||
                    !TextUtils.isEmpty(this.favoritesFilter));
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. The UPL map is not in the
         * parcel, so a restored instance starts with an empty map.
         */
        protected PreOrderFilters(Parcel in) {
            mUplFilters = new LongSparseArray<>();
            sortOrder = in.readString();
            searchFilter = in.readString();
            customFilter = in.readString();
            favoritesFilter = in.readString();
            showOnlyOrdered = in.readByte() != 0;
            showRecommendedProducts = in.readByte() != 0;
            classifier = in.readParcelable(ProductFiltersTreeAdapter.ProductInfoModel.class.getClassLoader());
            subCategory = in.readInt();
            unitId = in.readInt();
            rulesFilterExpression = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Any field added here must be read at the same position in the Parcel constructor, or
         * later fields are read from the wrong bytes.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sortOrder);
            dest.writeString(searchFilter);
            dest.writeString(customFilter);
            dest.writeString(favoritesFilter);
            dest.writeByte((byte) (showOnlyOrdered ? 1 : 0));
            dest.writeByte((byte) (showRecommendedProducts ? 1 : 0));
            dest.writeParcelable(classifier, 0);
            dest.writeInt(subCategory);
            dest.writeInt(unitId);
            dest.writeString(rulesFilterExpression);
        }

        @SuppressWarnings("unused")
        public static final Parcelable.Creator<PreOrderFilters> CREATOR = new Parcelable.Creator<PreOrderFilters>() {
            @Override
            public PreOrderFilters createFromParcel(Parcel in) {
                return new PreOrderFilters(in);
            }

            @Override
            public PreOrderFilters[] newArray(int size) {
                return new PreOrderFilters[size];
            }
        };

        /**
         * @param orderNo order the UPL filter belongs to
         * @param upl     comma-separated UPL identifiers, e.g. 1,2,4,6
         */
        public void setUpl(long orderNo, String upl) {
            // An empty or null value removes the order's entry instead of storing it, so getUpl
            // returns null for "no UPL filter".
            if (TextUtils.isEmpty(upl)) {
                mUplFilters.remove(orderNo);
                return;
            }

            mUplFilters.put(orderNo, upl);
        }

        public String getUpl(long orderNo) {
            return mUplFilters.get(orderNo);
        }

        public void setShowRecommendedProducts(boolean showRecommendedProducts) {
            this.showRecommendedProducts = showRecommendedProducts;
        }

        public boolean getShowRecommendedProducts() {
            return showRecommendedProducts;
        }

        /**
         * Resets to the constructor defaults except searchFilter, which is kept, and the UPL map,
         * where only this order's entry is removed.
         */
        public void reset(long orderNo){
            classifier = new ProductFiltersTreeAdapter.ProductInfoModel();
            subCategory = -1;
            unitId = -1;
            sortOrder = "";
            showOnlyOrdered = false;
            showRecommendedProducts = false;
            customFilter = null;
            favoritesFilter = null;
            mUplFilters.remove(orderNo);
            rulesFilterExpression = null;
        }
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    /**
     * Builds one tooltip row: the text with the icon drawn at its start, tinted by the given
     * color.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams params, String text, int icon, int color) {

        TextView textView = new TextView(getContext());
        textView.setLayoutParams(params);
        textView.setText(text);
        Drawable image = getResources().getDrawable(icon);
        if (image != null) {
            // mutate() gives this row its own drawable state, so the color filter does not tint
            // other uses of the same icon resource.
            image.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        textView.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);

        return textView;
    }

    /**
     * Fills the tooltip with one row per priority-list description for the visit's outlet, then
     * records whether any rows were added.
     */
    private void initTooltipContainer() {
        LinearLayout.LayoutParams titleCaptionsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleCaptionsParams.gravity = Gravity.CENTER_VERTICAL;
        List<UplLastSoldDetails.UPLDescription> uplDescriptionList = UplLastSoldDetails.getUplDescriptionList(-1, getBizModel().getVisit().getOutletId(), 1, false);

        for (int i = 0; i < uplDescriptionList.size(); i++) {

            UplLastSoldDetails.UPLDescription uplDescription = uplDescriptionList.get(i);

            // The priority name is appended only when the list has more than one priority. For
            // example, count 1 gives just the name, while count 2 gives "name (priority)".
            String uplTitle = uplDescription.uplName + (uplDescription.uplPriorityCount > 1 ? " (" + uplDescription.uplPriorityName + ")" : "");

            mUplListContainer.addView(uplLastSoldDetailsTextView(titleCaptionsParams, uplTitle, R.drawable.icon_priority_lists, uplDescription.uplHighlightColor));
        }

        mIsTooltipContainerEmpty = uplDescriptionList.size() == 0;
    }

    private void initFilters() {
        if (!hasFilters()) {
            mFiltersList = new SparseArray<>();
            SparseArray<JSONObject> jsonObjectSparseArray = getLastFilteringState();
            // Selections count as present only when more than one filter state was saved; with a
            // single saved entry this stays false.
            mHasSelectedFilters = jsonObjectSparseArray.size() > 1;
            // init classifier filter
            mFiltersList.put(FILTER_CLASSIFICATION_ID, initClassificationFilter());
            // init subcategory filter
            JSONObject jsonSubCategory = jsonObjectSparseArray.get(FILTER_SUBCATEGORY_ID);
            Filter subCategoryFilter = initSubcategoryFilter();
            if (jsonSubCategory != null) {
                subCategoryFilter.setFilterValue(new ListItemValueModel().parseModel(jsonSubCategory));
                mFilters.subCategory = ((ListItemValueModel) subCategoryFilter.getFilterValue()).filterIntId;
            }
            mFiltersList.put(FILTER_SUBCATEGORY_ID, subCategoryFilter);
            // init units filter
            JSONObject jsonUnit = jsonObjectSparseArray.get(FILTER_UNIT_ID);
            Filter unitFilter = initUnitFilter();
            if (jsonUnit != null) {
                unitFilter.setFilterValue(new ListItemValueModel().parseModel(jsonUnit));
                mFilters.unitId = ((ListItemValueModel) unitFilter.getFilterValue()).filterIntId;
            }
            mFiltersList.put(FILTER_UNIT_ID, unitFilter);
            // init product ordered filter
            JSONObject jsonOrderedList = jsonObjectSparseArray.get(FILTER_ORDERED_LIST);
            Filter orderedFilter = initOrderedListFilter();
            // The ordered-only checkbox is selected if it had a saved state or the filters already
            // had it on, and the filters are synced to the checkbox.
            orderedFilter.setSelected(jsonOrderedList != null || mFilters.showOnlyOrdered);
            mFilters.showOnlyOrdered = orderedFilter.isSelected();
            mFiltersList.put(FILTER_ORDERED_LIST, orderedFilter);
            // init upl filter
            Filter uplFilter = initUplFilter();
            // initUplFilter returns null when the outlet has no UPL entries, and the filter is
            // then left out entirely.
            if (uplFilter != null) {
                JSONObject jsonUpl = jsonObjectSparseArray.get(FILTER_UPL_ID);
                if (jsonUpl != null) {
                    uplFilter.setFilterValue(new StringValueModel().parseModel(jsonUpl));
                    String value = ((CustomFilter) uplFilter).getStringValue();
                    // The saved value only replaces an entry that already exists for the current
                    // order, which initUplFilter sets when some entries come back checked.
                    if (mFilters.getUpl(mOrder.getOrderNo()) != null) {
                        mFilters.setUpl(mOrder.getOrderNo(), value);
                    }
                }
                mFiltersList.put(FILTER_UPL_ID, uplFilter);
            }
            // init Custom filters
            if (DbCustomFilters.haveCustomFilters("preorder")) {
                JSONObject jsonCustomFilter = jsonObjectSparseArray.get(FILTER_CUSTOM_FILTERS_ID);
                Filter customFilter = initCustomFilter();
                if (jsonCustomFilter != null) {
                    customFilter.setFilterValue(new SqlExpressionValueModel().parseModel(jsonCustomFilter));
                    mFilters.customFilter = ((CustomFilter) customFilter).getExpressionValue();
                }

                // The default custom filter is applied only on a screen with no saved filtering
                // state at all. It then counts as a selection, so getFiltersList reloads the list
                // with it.
                if (jsonObjectSparseArray.size() == 0 && CustomFilter.hasDefaultFilter("preorder", this, getToolbarActivity(), true)) {
                    ((CustomFilter)customFilter).initDefaultFilter("preorder");
                    mFilters.customFilter = ((CustomFilter) customFilter).getPreparedSql();
                    customFilter.setFromPreviousState(false);
                    mHasSelectedFilters = true;
                }

                mFiltersList.put(FILTER_CUSTOM_FILTERS_ID, customFilter);
            }
            // The check-rule filter is built only when there are check rules. Its saved checked
            // set is turned into the joined expression the same way onFilterSelected does.
            if (!mCheckRuleFilterList.isEmpty()) {
                JSONObject chkRulesFilterJson = jsonObjectSparseArray.get(FILTER_CHECK_RULE_ID);
                Filter chkRuleFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CHECK_RULE_ID, FILTER_TAG).setFilterExtraData(getCheckRuleFilter())
                                                                                                                                           .setFilterName(R.string.activity_check_rule_filter_name)
                                                                                                                                           .build();
                if (chkRulesFilterJson != null) {
                    chkRuleFilter.setFilterValue(new IntegerHashSetValueModel().parseModel(chkRulesFilterJson));
                    HashSet<Integer> checkedRules = ((CustomFilter) chkRuleFilter).getIntegerSetValue();
                    StringBuilder expression = new StringBuilder(" ");
                    if (checkedRules != null) {
                        for (int i : checkedRules) {
                            expression.append(mCheckRuleFilterList.get(i).filterExpression).append(" ");
                        }
                    }
                    mFilters.rulesFilterExpression = expression.toString();
                }
                mFiltersList.put(FILTER_CHECK_RULE_ID, chkRuleFilter);
            }
        }
    }

    /**
     * Builds the UPL filter from the outlet's entries and preselects those marked checked. The
     * checked ids are joined by commas and the names by newlines; for example, checked ids 3 and 7
     * give "3,7". The joined ids are stored for the current order. Returns null when there are no
     * entries.
     */
    private Filter initUplFilter() {

        final List<UplFilterModel> uplFilter = UplFilterDao.get().getUplFilter(getBizModel().getVisit().getOutletId(), false, 1, mFilters.getUpl(mOrder.getOrderNo()), 0);
        Filter upl_menu_button=null;
        if (uplFilter != null && uplFilter.size() > 0) {

            Filter.FilterBuilder builder = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_UPL_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_upl_menu_button))
                    .setFilterExtraData(UplFilter.getInstance(uplFilter));

            String initialIds = "";
            String initialNames = "";
            for (int i = 0; i < uplFilter.size(); i++) {
                final UplFilterModel model = uplFilter.get(i);
                if (model.mChecked) {
                    initialIds = initialIds + ((TextUtils.isEmpty(initialIds) ? Integer.toString(model.mFilterId) : "," + Integer.toString(model.mFilterId)));
                    initialNames = initialNames
                            + ((TextUtils.isEmpty(initialNames)
                            ? model.mFilterName : "\n" + model.mFilterName));
                }
            }

            upl_menu_button = builder.build();
            if (!TextUtils.isEmpty(initialIds)) {
                upl_menu_button.setSelected(true);
                upl_menu_button.setTextValue(initialNames);
                ((CustomFilter)upl_menu_button).setFilterValueFromString(initialIds);
                mFilters.setUpl(mOrder.getOrderNo(), initialIds);
            }

        }
        return upl_menu_button;
    }

    private Filter initCustomFilter() {
        return new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTERS_ID, FILTER_TAG)
                .setFilterName(getString(R.string.label_outlet_custom_filter))
                .setFilterExtraData(CustomFilters.getInstance("preorder"))
                .build();
    }

    /**
     * The tree adapter is given the current list command's SQL, which is why preOrderListCmd must
     * be built before initFilters runs.
     */
    private Filter initClassificationFilter() {
        ProductFiltersTreeAdapter treeAdapter = new ProductFiltersTreeAdapter(
                getToolbarActivity(),
                false,
                1,
                preOrderListCmd.getSqlCmd());
        Filter filterTree = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_CLASSIFICATION_ID, FILTER_TAG)
                .setFilterName(R.string.label_general_production)
                .build();
        ((TreeListFilter) filterTree).setFilterExtraData(treeAdapter);
        filterTree.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());

        return filterTree;
    }

    /**
     * The list adapters for subcategory and unit take their rows from DbOrdering when the filter
     * is built.
     */
    private Filter initSubcategoryFilter() {
        ListAdapter adapter = new ListAdapter(getToolbarActivity(), DbOrdering.getSubcategoryListCursor());

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SUBCATEGORY_ID, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(R.string.label_general_subcategory)
                .build();
    }

    private Filter initUnitFilter() {
        ListAdapter adapter = new ListAdapter(getToolbarActivity(), DbOrdering.getUnitList());

        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_UNIT_ID, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(R.string.label_general_units)
                .build();
    }

    private Filter initOrderedListFilter() {
        Filter orderedProductListFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_ORDERED_LIST, FILTER_TAG)
                .setFilterName(R.string.label_pos_ordered_full)
                .build();
        // Starts in step with mFilters; initFilters may then select it from saved state.
        orderedProductListFilter.setSelected(mFilters.showOnlyOrdered);

        return orderedProductListFilter;
    }

    /**
     * Only hides the numpad. Its dismiss listener does nothing, so any typed input that was not
     * confirmed is dropped.
     */
    private void closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }
    }
}
