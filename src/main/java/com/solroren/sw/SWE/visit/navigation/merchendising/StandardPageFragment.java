/*
 * Shows the product list for one merchandising standard on one facing place of an outlet, with
 * filters, search and sort that are stored per visit card. onCreate builds a ListStateHolder, from
 * the saved instance or from the arguments plus stored search and sort, and passes it to both a
 * FilterHolder and a MerchandisingListHolder. The filter, search, sort and check-rule callbacks
 * update that state and then call refreshList, which sends it to the list holder. onPause writes
 * the selected filters, sort and search to DbBizVisit under a per-screen key.
 * getLastFilteringState, getStoredSortId and getStoredSearch read them back under the same key.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchGeneralCursorAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchProducsEquipmentCursorAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.enforcement.OnEnforcementChangeListener;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.FilterHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.filters.ListStateHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.list.MerchandisingListHolder;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEvaluationsBaseSC;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.DelayedAction;
import com.solroren.sw.logback.Log;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs inside a parent fragment. That parent is cast to OnEnforcementChangeListener in onCreate
 * and to StandardFragment when the filter icon is updated. It also acts as the list's scroll
 * listener, so values typed into a row are committed once that row scrolls out of view.
 */
public class StandardPageFragment extends BizFragment implements
        AbsListView.OnScrollListener {

    private static final String TAG = "StandardPageFragment";

    /**
     * Saved-instance key for whether the priority-list tooltip is expanded.
     */
    private static final String BUNDLE_IS_TOOLTIP_CONTAINER_OPEN =
            "BUNDLE_IS_TOOLTIP_CONTAINER_OPEN";

    /**
     * Saved-instance key for the parcelled ListStateHolder, which is the only source of list state
     * after recreation.
     */
    private static final String BUNDLE_LIST_STATE_KEY = "MerchendisingFragment.BUNDLE_LIST_STATE_KEY";

    /**
     * The four argument keys below are read back in onCreate. The target type key is also read in
     * getFormId.
     */
    public static final String EXTRA_TARGE_TYPE_ID =
            "MerchendisingFragment.TARGET_TYPE_ID";

    public static final String EXTRA_FACING_PLACE_TYPE =
            "MerchendisingFragment.FACING_PLACE_TYPE";

    public static final String EXTRA_FACING_PLACE_ID =
            "MerchendisingFragment.FACING_PLACE_ID";

    public static final String EXTRA_STANDARD_ID =
            "MerchendisingFragment.STANDARD_ID";

    /**
     * Packs the target type, facing place type and id, and standard id into the arguments. The
     * one-page flag is always set to true, and checkRuleList is stored under the check-rule list
     * key.
     */
    public static StandardPageFragment newInstance(int targetTypeId, String fpTypeId, String fpId, int fpStandard, Bundle checkRuleList) {
        Bundle args = new Bundle();
        args.putInt(EXTRA_TARGE_TYPE_ID, targetTypeId);
        args.putString(EXTRA_FACING_PLACE_TYPE, fpTypeId);
        args.putString(EXTRA_FACING_PLACE_ID, fpId);
        args.putInt(EXTRA_STANDARD_ID, fpStandard);
        args.putBoolean("KEY_MERCH_ONE_PAGE",
                true);
        args.putBundle("ActivityCheckRule.CHECK_RULE_LIST", checkRuleList);
        StandardPageFragment fragment = new StandardPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to General when the arguments carry no target type id. After a restore it is
     * replaced by the target type from the saved state.
     */
    private TargetType mMerchType = TargetType.General;

    private ListStateHolder mListState;
    private MerchandisingListHolder mListHolder;
    private FilterHolder mFilterHolder;

    private ListView mList;

    private LinearLayout mUplListContainer;
    private View mUplTooltipContainer;
    private boolean mIsUplTooltipContainerOpen;
    private boolean mIsUplTooltipContainerEmpty;
    private TextView mTvSubHeaderAdditional;

    /**
     * Set only when a saved instance exists. onResume then asks the list holder to restore its
     * state.
     */
    private boolean mIsRestored;

    /**
     * Runs initListFragment through a DelayedAction wrapper.
     */
    private final Action0 mUpdateListAction =
            new DelayedAction<>((Action0) this::initListFragment).getAction();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mIsRestored = (savedInstanceState != null);
        // On recreation the parcelled state already holds search, sort and facing place, so
        // neither the arguments nor the database are read.
        if (mIsRestored) {
            mListState =
                    savedInstanceState.getParcelable(BUNDLE_LIST_STATE_KEY);
            mIsUplTooltipContainerOpen =
                    savedInstanceState.getBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN);
            // Taken from the restored state rather than the arguments, so a target type switched
            // by a filter survives recreation.
            mMerchType = mListState.mTargetType;
        } else {
            Bundle args = getArguments();
            mMerchType =
                    TargetType.fromId(args.getInt(EXTRA_TARGE_TYPE_ID, mMerchType.getId()));
            mListState =
                    new ListStateHolder(mMerchType);
            mListState.mFPTypeId =
                    args.getString(EXTRA_FACING_PLACE_TYPE);
            mListState.mFPId =
                    args.getString(EXTRA_FACING_PLACE_ID);
            mListState.mFPStandard =
                    args.getInt(EXTRA_STANDARD_ID);

            // getStoredSearch and getStoredSortId build their database key from mMerchType, mFPId
            // and mFPStandard, so those values must be assigned before these two calls.
            mListState.mSearchText = getStoredSearch();
            mListState.mSortModel.mId = getStoredSortId();
        }

        // The outlet id comes from the host activity's intent extras, and getExtras must not be
        // null here.
        long outletId =
                getActivity().getIntent().getExtras().getLong("KEY_OUTLET_ID");
        mFilterHolder =
                new FilterHolder(getActivity(), outletId, mListState, mCheckRuleFilterList);
        // Requires the parent fragment to implement OnEnforcementChangeListener; otherwise the
        // cast throws ClassCastException.
        mListHolder =
                new MerchandisingListHolder(outletId, mListState, (OnEnforcementChangeListener) getParentFragment());

        // Change notifications are forwarded only when the parent also listens for evaluation
        // changes.
        if (getParentFragment() instanceof MerchEvaluationsBaseSC.OnChangeListener) {
            mListHolder.setChangeListener(() -> ((MerchEvaluationsBaseSC.OnChangeListener) getParentFragment()).onChanged());
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setVisibility(View.GONE);
        hideInetAvailabilityView();

        // Inflated without a parent and added to the supplied container a few lines below.
        View layout = inflater.inflate(R.layout.frg_merch_standard_page, null);

        mUplTooltipContainer = layout.findViewById(R.id.merchandising_list_sub_header_upl_tooltip_container);
        // Restores the tooltip's expanded state after recreation.
        mUplTooltipContainer.setVisibility(mIsUplTooltipContainerOpen ? View.VISIBLE : View.GONE);

        mTvSubHeaderAdditional =
                layout.findViewById(R.id.merchandising_list_sub_header_additional);
        View subHeaderContainer =
                layout.findViewById(R.id.merchandising_list_sub_header_container);

        // Toggles the UPL tooltip and keeps the flag in step, so onSaveInstanceState records the
        // state the user sees.
        layout.findViewById(R.id.merchandising_list_sub_header_priority_list).setOnClickListener(v -> {
            mUplTooltipContainer.setVisibility(mUplTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsUplTooltipContainerOpen = !mIsUplTooltipContainerOpen;
            setupAutoHide(getView());
        });

        mUplListContainer = layout.findViewById(R.id.merchandising_list_sub_header_upl_list);
        // Must run before the emptiness check below, because it is what sets
        // mIsUplTooltipContainerEmpty.
        initTooltipContainer();
        // With no UPL entries the whole sub-header is hidden, so the toggle button never appears.
        if (mIsUplTooltipContainerEmpty) {
            subHeaderContainer.setVisibility(View.GONE);
        }

        container.addView(layout);

        mList = layout.findViewById(R.id.merchandising_list);
        mList.setSelector(android.R.color.transparent); //fixed highligh
        // Binds the list to the holder and registers the scroll listener, once the layout is
        // attached.
        initListFragment();
    }

    /**
     * Adds one icon row per UPL description for the outlet and target type. A name is followed by
     * its priority name in brackets only when its priority count exceeds one. For example, name
     * "A" with count 2 and priority "High" gives "A (High)", while count 1 gives just "A". All
     * rows share one layout params object.
     */
    private void initTooltipContainer() {
        LinearLayout.LayoutParams lParamsListItem = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lParamsListItem.gravity = Gravity.CENTER_VERTICAL;

        List<UplLastSoldDetails.UPLDescription> uplDescriptionList
                = UplLastSoldDetails.getUplDescriptionList(-1, mListHolder.getOutletId(), mMerchType.getId(), false);
        for (int i = 0; i < uplDescriptionList.size(); ++i) {
            UplLastSoldDetails.UPLDescription uplDescription
                    = uplDescriptionList.get(i);
            String text
                    = uplDescription.uplName + ((uplDescription.uplPriorityCount > 1) ? " (" + uplDescription.uplPriorityName + ")" : "");

            mUplListContainer.addView(uplLastSoldDetailsTextView(lParamsListItem, text,
                    R.drawable.icon_priority_lists,
                    uplDescription.uplHighlightColor));
        }

        // An empty description list marks the container empty, and onCreateView then hides the
        // sub-header.
        mIsUplTooltipContainerEmpty = uplDescriptionList.isEmpty();
    }

    /**
     * Builds a TextView with the given text and a left icon tinted with iconTint.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams lParamsListItem,
                                                String text,
                                                int drawId,
                                                int iconTint) {
        TextView lastSoldDetailsTextView = new TextView(getContext());
        lastSoldDetailsTextView.setLayoutParams(lParamsListItem);
        lastSoldDetailsTextView.setText(text);
        Drawable drawable = getResources().getDrawable(drawId);
        if (drawable != null) {
            // mutate gives this row its own drawable state, so the multiply tint does not spread
            // to other uses of the same icon resource.
            drawable.mutate().setColorFilter(iconTint, PorterDuff.Mode.MULTIPLY);
        }
        lastSoldDetailsTextView.setCompoundDrawablePadding(getResources()
                .getDimensionPixelSize(R.dimen._base_padding_lr3));
        lastSoldDetailsTextView.setCompoundDrawablesWithIntrinsicBounds(drawable,
                null,
                null,
                null);
        return lastSoldDetailsTextView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a recreated fragment restores list holder state; a fresh one was just set up from
        // its arguments.
        if (mIsRestored) {
            mListHolder.onRestore();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Open dialogs are dismissed before the visit state is written.
        mListHolder.dismissDialogs(getActivity().getSupportFragmentManager());
        saveVisitFragmentState();
    }

    @Override
    protected SparseArray<JSONObject> getLastFilteringState() {
        SparseArray<JSONObject> storedFilters = new SparseArray<>();
        long olCardId =
                getActivity().getIntent().getExtras().getLong("KEY_OLCARD_ID");

        // The key joins the class simple name, target type, facing place id and standard id. With
        // facing place id "12" and standard 5 it ends in "_12_5". The same format is built in four
        // methods and must stay identical, or saves and reads will not match.
        String screenKey = String.format("%s_%s_%s_%s", this.getClass().getSimpleName(),
                mMerchType.toString(), mListState.mFPId, mListState.mFPStandard);

        String state = DbBizVisit.getActivityFiltersState(olCardId, screenKey);
        if (!TextUtils.isEmpty(state)) {
            try {
                JSONArray filtersArray = new JSONArray(state);
                for (int i = 0; i < filtersArray.length(); i++) {
                    JSONObject jFilterObj = filtersArray.getJSONObject(i);
                    storedFilters.put(jFilterObj.getInt("id"), jFilterObj.getJSONObject("value"));
                }
            } catch (JSONException ignored) {
            }
        }
        return storedFilters;
    }

    private void saveVisitFragmentState() {

        // Nothing is written when there are no filters, no search text and the sort is absent or
        // the default id 1000.
        if (!hasFilters() && TextUtils.isEmpty(getSearchQuery()) && (getSort() == null || getSort().mId == 1000)) {
            return;
        }

        try {
            JSONArray res = new JSONArray();
            SparseArray<Filter> filters = getFiltersList();
            for (int i = 0; i < filters.size(); i++) {
                Filter f = filters.valueAt(i);
                // Only selected filters are stored. A filter without a value is stored with an
                // empty JSON object, which getLastFilteringState parses back.
                if (f.isSelected()) {
                    JSONObject jFilterObj = new JSONObject();
                    jFilterObj.put("id", filters.keyAt(i));
                    jFilterObj.put("value", f.getFilterValue() != null ? f.getFilterValue().getJsonValue()
                            : new JSONObject());
                    res.put(jFilterObj);
                }
            }
            long olCardId =
                    getActivity().getIntent().getExtras().getLong("KEY_OLCARD_ID");
            String screenKey = String.format("%s_%s_%s_%s", this.getClass().getSimpleName(),
                    mMerchType.toString(), mListState.mFPId, mListState.mFPStandard);
            // Filters JSON, sort id and search text are saved together under one screen key.
            DbBizVisit.saveActivityState(olCardId,
                    screenKey,
                    res.toString(),
                    mListState.mSortModel.mId,
                    mListState.mSearchText);
        } catch (JSONException e) {
            Log.d(TAG, "save visit activity state json error");
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Opens the content screen for two entities, the current facing place and the current
        // standard. Both are passed in one array extra.
        if (item.getItemId() == R.id.merch_menu_action_bar_content) {
            Intent contentList = new Intent(getActivity(), ContentActivity.class);
            EntityArg fpEntity = new EntityArg(0,
                    mListState.mFPId,
                    ContentTypes.FacingPlaces.getValue(),
                    ContentTypes.GeneralFacingPlaces.getValue());
            EntityArg psEntity = new EntityArg(0,
                    String.valueOf(mListState.mFPStandard),
                    ContentTypes.MerchStandards.getValue());
            fpEntity.setSearchMode(1);
            fpEntity.setEntityForCheck(ContentTypes.MerchStandards.getValue(),
                    ContentTypes.FacingPlaces.getValue(),
                    ContentTypes.GeneralFacingPlaces.getValue());
            psEntity.setSearchMode(1);
            psEntity.setEntityForCheck(ContentTypes.MerchStandards.getValue(),
                    ContentTypes.FacingPlaces.getValue(),
                    ContentTypes.GeneralFacingPlaces.getValue());
            contentList.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", new EntityArg[]{fpEntity, psEntity});
            startActivity(contentList);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The list state and tooltip flag are written before super, under the keys onCreate reads.
        outState.putParcelable(BUNDLE_LIST_STATE_KEY, mListState);
        outState.putBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, mIsUplTooltipContainerOpen);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // Get some filters from parent
        SparseArray<Filter> filtersList =
                super.getFiltersList();

        if (!hasFilters()) {
            SparseArray<JSONObject> lastState = getLastFilteringState();
            filtersList =
                    mFilterHolder.initFiltersList(lastState, mListHolder.getSqlCommand());

            // The toolbar's sort and search are copied into the list state only when something
            // non-default exists: stored filters, a query, a sort other than 1000, or a default
            // filter.
            if (lastState.size() > 0 || !TextUtils.isEmpty(getSearchQuery()) || getSelectedSortId() != 1000 || mFilterHolder.hasDefaultFilter()) {
                mListState.mSortModel = getSort();
                // Stores an empty string rather than null when no search query is set.
                mListState.mSearchText = !TextUtils.isEmpty(getSearchQuery()) ? getSearchQuery() : "";
            }
        } else {
            mFilterHolder.setFiltersList(
                    filtersList);
            mFilterHolder.restoreFilterStates();
        }

        refreshList();
        mFilterHolder.onTargetChanged();

        updateFilterIcon(filtersList);

        return filtersList;
    }

    /**
     * Tells the parent whether any filter in the list is selected; the first selected one ends the
     * scan.
     */
    private void updateFilterIcon(SparseArray<Filter> filtersList) {
        boolean customFilterSelected =
                false;
        for (int i = 0; i < filtersList.size(); i++) {
            if (filtersList.get(filtersList.keyAt(i)).isSelected()) {
                customFilterSelected = true;
                break;
            }
        }
        // The parent is cast to StandardFragment, and a null parent skips the update.
        StandardFragment parentFragment =
                (StandardFragment) getParentFragment();
        if (parentFragment != null) {
            parentFragment.setCustomFilterState(customFilterSelected);
        }
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        mFilterHolder.onFilterSelected(filter);

        StandardFragment parentFragment =
                (StandardFragment) getParentFragment();
        if (parentFragment != null) {
            // The parent's flag follows only this filter's selection, not the rest of the list.
            parentFragment.setCustomFilterState(filter.isSelected());
        }
        refreshList();
    }

    @Override
    public void onCheckRuleSelected(int index, DbActivityCheckRule.CheckRuleModel checkRule) {
        // The rule's expression is validated against form 1 first. Only a valid rule resets the
        // current filters and is applied; otherwise an error is shown.
        if (filterValidate(checkRule.filterExpression, 1)) {
            mFilterHolder.resetFilters();
            mFilterHolder.onCheckRuleSelected(checkRule);
            updateFilterIcon(super.getFiltersList());
            refreshFiltersList();
            refreshList();
        } else showFilterError();
    }

    @Override
    public boolean filterValidate(String filterExpression, int formId) {
        // Only form 1 is checked against SQL; any other form id passes. A null expression, or one
        // equal to the rule expression already in the list state, passes without a query.
        // Otherwise it replaces the placeholder comment in the holder's SQL, and the result is
        // checked by MainDbProvider.
        boolean isFilterValidate = true;
        if (formId == 1) {
            String mListFilter = mListState.mRulesFilterExpression;
            if (filterExpression == null || TextUtils.equals(filterExpression, mListFilter))
                return true;
            String cmd = mListHolder.getSqlCommand();
            return isFilterValidate = validateQuery(cmd.replace("/*[filter_to_validate]*/", filterExpression));
        }
        return isFilterValidate;
    }

    @Override
    public void onFiltersReset() {
        // The holder's filters are cleared before the base reset so the icon update sees no
        // selection.
        mFilterHolder.resetFilters();
        updateFilterIcon(super.getFiltersList());
        super.onFiltersReset();
        refreshList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        // The new sort is kept in the list state, which is what getSelectedSortId and
        // saveVisitFragmentState read.
        mListState.mSortModel = sortModel;
        refreshList();
    }

    @Override
    public int getSelectedSortId() {
        return mListState.mSortModel.mId;
    }

    private int getStoredSortId() {
        // A stored value of -1 means no sort was saved for this screen, and it maps to the default
        // id 1000.
        long olCardId = getActivity().getIntent().getExtras().getLong("KEY_OLCARD_ID");

        String screenKey = String.format("%s_%s_%s_%s", this.getClass().getSimpleName(),
                mMerchType.toString(), mListState.mFPId, mListState.mFPStandard);

        int res = DbBizVisit.getActivitySortState(olCardId, screenKey);
        if (res == -1) {
            return 1000;
        }
        return res;
    }

    @Override
    public void onSearchChanged(String newSearch) {
        super.onSearchChanged(newSearch);
        // The search text is kept in the list state before refreshing, so the list holder queries
        // with it.
        mListState.mSearchText = newSearch;
        refreshList();
    }

    private String getStoredSearch() {

        long olCardId = getActivity().getIntent().getExtras().getLong("KEY_OLCARD_ID");

        String screenKey = String.format("%s_%s_%s_%s", this.getClass().getSimpleName(),
                mMerchType.toString(), mListState.mFPId, mListState.mFPStandard);

        return DbBizVisit.getActivitySearchState(olCardId, screenKey);
    }

    @Override
    public String getLastSearchQuery() {
        return mListState.mSearchText;
    }

    /**
     * When the state's target type no longer matches mMerchType, the header is redrawn and the
     * list data is rebuilt for the new type. Otherwise the existing list data is only refreshed.
     */
    private void refreshList() {
        if (!mMerchType.equals(mListState.mTargetType)) {
            mMerchType = mListState.mTargetType;
            setHeaderValue();
            mListHolder.reInitListData(
                    mListState);
        } else {
            mListHolder.refreshData(
                    mListState);
        }
    }

    /**
     * The subtitle comes from an HTML string resource. The additional sub-header is upper-cased
     * and shown only for a resource id above zero; otherwise its parent row is hidden.
     */
    private void setHeaderValue() {
        mFragmentToolbar.setSubtitle(Html.fromHtml(getString(mFilterHolder.getHeaderResId())));
        int addHeaderResId = mFilterHolder.getHeaderAdditionalResId();
        mTvSubHeaderAdditional.setText(addHeaderResId > 0 ? getString(addHeaderResId).toUpperCase() : "");
        ((ViewGroup) mTvSubHeaderAdditional.getParent()).setVisibility(addHeaderResId > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * When the row holding the last focused edit leaves the visible range, its focus is cleared,
     * its changed values saved, the selection reset and the list redrawn. For example, with rows
     * 10 to 20 visible and the focused row at 5, 10 > 5, so the values are committed. The adapter
     * cast follows the target type: General uses the general adapter, and any other type the
     * products and equipment adapter.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int positionValue = -1;
        EditTextWithBackListener lastFocusedEdit = null;

        if (mListState.mTargetType == TargetType.General && mList.getAdapter() != null) {
            positionValue = ((MerchGeneralCursorAdapter) mList.getAdapter()).getLastFocusedEditPosition();
            lastFocusedEdit = ((MerchGeneralCursorAdapter) mList.getAdapter()).getLastFocusedEdit();

            // A position of -1 means no edit holds focus, so nothing is done.
            if (positionValue != -1
                    && (view.getFirstVisiblePosition() > positionValue || view.getLastVisiblePosition() < positionValue)) {
                if (lastFocusedEdit != null) {
                    final MerchGeneralCursorAdapter adapter = ((MerchGeneralCursorAdapter) mList.getAdapter());
                    adapter.clearFocus();
                    adapter.saveLastChangedValues();
                    adapter.resetSelectedValues();
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            positionValue = ((MerchProducsEquipmentCursorAdapter) mList.getAdapter()).getLastFocusedEditPosition();
            lastFocusedEdit = ((MerchProducsEquipmentCursorAdapter) mList.getAdapter()).getLastFocusedEdit();

            if (positionValue != -1
                    && (view.getFirstVisiblePosition() > positionValue || view.getLastVisiblePosition() < positionValue)) {
                if (lastFocusedEdit != null) {
                    final MerchProducsEquipmentCursorAdapter adapter = ((MerchProducsEquipmentCursorAdapter) mList.getAdapter());
                    adapter.clearFocus();
                    adapter.saveLastChangedValues();
                    adapter.onResetSelectedValues();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_merch_standard;
    }

    /**
     * Clears the adapter's selected values, choosing the adapter type by the current target type
     * as onScroll does.
     */
    public void resetLastSelectedValues() {
        if (mListState.mTargetType == TargetType.General) {
            ((MerchGeneralCursorAdapter) mList.getAdapter()).resetSelectedValues();
        } else {
            ((MerchProducsEquipmentCursorAdapter) mList.getAdapter()).onResetSelectedValues();
        }
    }

    @Override
    protected int getFormId() {
        Bundle args = getArguments();
        int targetTypeId = args != null ? args.getInt(EXTRA_TARGE_TYPE_ID) : 0;
        return targetTypeId != 0
                ? (targetTypeId != 1 ? (targetTypeId != 2 ? FilterForms.Merchandising_General.mFormId :
                FilterForms.Merchandising_Equipment.mFormId) :
                FilterForms.Merchandising_Production.mFormId) :
                FilterForms.Merchandising_General.mFormId;
    }

    private boolean validateQuery(String query) {
        // The check is delegated to MainDbProvider.validateSql; filterValidate is its only caller
        // here.
        return MainDbProvider.validateSql(query);
    }

    /**
     * Lets the list holder bind the list to the current state, then registers this fragment for
     * the scroll callbacks.
     */
    private void initListFragment() {
        mListHolder.initListFragment(mList, mListState);
        mList.setOnScrollListener(this);
    }
}
