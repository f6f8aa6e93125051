/*
 * Shows the local points of sale for the current visit as a list. The user marks whether each
 * piece of equipment exists, sets its state and adds a comment, and each change is written through
 * DbLocalPos.setItemLocalPos. One ListStateHolder, mState, holds the search, sort and filter parts
 * of the query. The search, sort, filter and reset callbacks each change one field of it and then
 * call updateLocalPosList, which reruns mLocalPosListCmd with mState and hands the adapter the new
 * items. onActivityCreated builds that command and adapter, so list updates depend on it having
 * run first.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedQRCodesActivity;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Local Point of sale fragment
 */
public class LocalPosFragment extends BizFragment implements LocalPosAdapter.OnItemSelectedListener,
        LocalPosAdapter.OnItemCommentChanged, LocalPosAdapter.OnItemStateChanged, LocalPosAdapter.OnItemInfoSelected {

    /**
     * Keys for the saved instance state: the list query state and the row whose comment dialog is
     * open.
     */
    public static final String BUNDLE_KEY_LIST_STATE = "LocalPosFragment.BUNDLE_KEY_LIST_STATE";
    private static final String BUNDLE_KEY_SELECTED_POSITION = "LocalPosFragment.BUNDLE_KEY_SELECTED_POSITION";
    private static final String FILTER_TAG = "LocalPosFragment.FILTER_TAG";

    /**
     * Form identifier returned by getFormUIID.
     */
    private static final String FORM_UUID = "{A3DD0A84-AF01-4996-BDA7-3685EF354148}";

    /**
     * These ids key the SparseArray built in getFiltersList and the switch in onFilterSelected, so
     * each must stay unique among the filters put there, including
     * CustomFilter.FILTER_FAVORITE_ID.
     */
    private static final int FILTER_RULES_ID = 3; // check rules
    private static final int FILTER_CUSTOM_FILTERS_ID = 2; // custom filters
    private static final int FILTER_LOCAL_POS_ID = 0; // multi level filter
    private static final int FILTER_LOCAL_POS_BRANDS = 1; // local pos brands list

    /**
     * Request codes passed to startActivityForResult; onActivityResult handles both the same way,
     * by reloading the list.
     */
    public static final int SCANNED_CODES_REQUEST = 0;
    public static final int SCAN_REQUEST = 1;
    private ListViewEmpty mListView;
    /**
     * Shared query state that every filter, search and sort callback writes into; it is saved and
     * restored with the fragment.
     */
    private ListStateHolder mState;
    private LocalPosAdapter mAdapter;

    /**
     * Created once in onActivityCreated from mState; updateLocalPosList needs it, so list reloads
     * can only happen after that call.
     */
    private DbLocalPos.DbLocalPosListCmd mLocalPosListCmd;
    /**
     * Adapter row whose comment dialog was last opened, or -1 before any; it is saved so that a
     * recreated CommentDialog can be pointed at the right item.
     */
    private int adapterSelectedPosition = -1;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_LocalPOS.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When getVisitMode() returns 2, DbLocalPos prepares its operations table before any list
        // is built.
        if (getVisitMode() == 2)
            DbLocalPos.preInitTblLocalPOSOperations();

        // A restored fragment keeps its previous query state and dialog row; a new one starts with
        // an empty ListStateHolder.
        if (savedInstanceState != null) {
            mState = savedInstanceState.getParcelable(BUNDLE_KEY_LIST_STATE);
            adapterSelectedPosition = savedInstanceState.getInt(BUNDLE_KEY_SELECTED_POSITION);
        } else {
            mState = new ListStateHolder();
        }

        Logger.log(Event.LocalPos, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {

        // The localized activity name from the templates becomes the title; an empty or null name
        // falls back to the fixed title string.
        String actTitle = DbActivityTemplates.getLocalizedActName(getActivityId());
        if (!TextUtils.isEmpty(actTitle)){
            mFragmentToolbar.setTitle(actTitle);
        }else{
            mFragmentToolbar.setTitle(R.string.label_local_pos_title);
        }

        View view = inflater.inflate(R.layout.frg_local_pos, null, false);
        mListView = view.findViewById(R.id.frg_local_pos_list);

        Button saveNewButton = view.findViewById(R.id.frg_local_pos_add_scan_code_new);
        // Opens the scanned-codes screen with SCAN_IMMEDIATELY set; the toolbar menu item opens
        // the same screen without that extra.
        saveNewButton.setOnClickListener(
                v -> {
                    Intent intent = new Intent(getBizActivity(), ScannedQRCodesActivity.class);
                    intent.putExtra("activityName", eTransactions.eLocalPOS.getName());
                    intent.putExtra("SCAN_IMMEDIATELY", true);
                    startActivityForResult(intent, SCANNED_CODES_REQUEST);
                }
        );
        container.addView(view);
        // unlock the drawer
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // On a later call for the same fragment instance, the existing command and adapter are
        // reused with their loaded items, and only the newly inflated list view gets bound to
        // them.
        if (mLocalPosListCmd == null) {
            mLocalPosListCmd = DbLocalPos.createLocalPosList(mState);
        }
        if (mAdapter == null) {
            mAdapter = new LocalPosAdapter(getActivity(), mLocalPosListCmd.getItems());
        }

        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemSelected(this);
        mAdapter.setItemCommentListener(this);
        mAdapter.setOnItemStateListener(this);
        mAdapter.setOnItemInfoListener(this);

        // A comment dialog restored by the fragment manager still holds the static item from
        // before recreation, so it is rebound to the adapter item at the saved position.
        CommentDialog dialog = (CommentDialog) getFragmentManager()
                .findFragmentByTag("localPos_comment");
        if (dialog != null) {
            dialog.updateLocalPosModel(mAdapter.getItem(adapterSelectedPosition));
        }
        setActivityVisited();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.LocalPos, Activity.Open);
    }

    @Override
    public boolean onBackPress() {
        if (isCheckRuleFinish ()){
            Logger.log(Event.LocalPos, Activity.Back);
        }
        return super.onBackPress();
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Both menu entries are added with SHOW_AS_ACTION_NEVER, so they appear only in the
        // overflow menu.
        final int action = MenuItem.SHOW_AS_ACTION_NEVER;
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.local_pos_menu_action_add_scan_codes,
                Menu.NONE, R.string.label_local_pos_scanned_codes).setIcon(R.drawable.ic_scanned_codes),
                action);
        // The report entry is added only when a report is defined for the local POS activity.
        if (DbReport.hasReportForActivity(EReportActivity.act_LocalPOS.getActValue())) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE,
                    R.id.local_pos_menu_action_bar_report, Menu.NONE, R.string.label_reports)
                    .setIcon(R.drawable._ic_ab_html_report), action);
        }
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The report case returns true and skips super, while the scanned-codes case breaks and
        // still falls through to super.onMenuItemClick.
        switch (item.getItemId()) {
            case R.id.local_pos_menu_action_bar_report:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_LocalPOS.getValue());
                // The report's starting values come from the outlet id and route id of the current
                // visit.
                HashMapParcelable initValues = TargetActivity.initDataForReportActivity(
                        getBizModel().getVisit().getOutletId(),
                        getBizModel().getVisit().getRouteId());
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_LocalPOS.getActValue());
                intent.putExtra("ReportActivity.REPORT_VALUES", initValues);
                getActivity().startActivity(intent);
                return true;
            case R.id.local_pos_menu_action_add_scan_codes:
                intent = new Intent(getBizActivity(), ScannedQRCodesActivity.class);
                intent.putExtra("activityName", eTransactions.eLocalPOS.getName());
                startActivityForResult(intent, SCANNED_CODES_REQUEST);
                break;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes reload the list whatever the resultCode, so a cancelled scan still
        // refreshes it; any other code goes to super.
        switch (requestCode) {
            case SCANNED_CODES_REQUEST:
            case SCAN_REQUEST:
                updateLocalPosList();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_KEY_LIST_STATE, mState);
        outState.putInt(BUNDLE_KEY_SELECTED_POSITION, adapterSelectedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemSelected(int checkState, int position) {
        // A checkState of 0 clears the comment, sets equipmentState to -1, saves and reloads so
        // that the row shows the cleared values. A checkState of 1 only saves the flag, with no
        // reload. Any other value is ignored.
        LocalPosModel item = mAdapter.getItem(position);
        // reset values if it is "no"
        if (checkState == 0) {
            item.comments = "";
            item.equipmentState = -1;
            item.equipmentExists = checkState;
            DbLocalPos.setItemLocalPos(item);
            updateLocalPosList();
        } else if (checkState == 1) {
            item.equipmentExists = checkState;
            DbLocalPos.setItemLocalPos(item);
        }
    }

    @Override
    public void onChangedComment(int position) {
        // The position is kept so that onActivityCreated can rebind the dialog to this item after
        // recreation.
        adapterSelectedPosition = position;
        CommentDialog.newInstance(mAdapter.getItem(position)).show(getFragmentManager(), "localPos_comment");
    }

    @Override
    public void onChangedState(int state, int position) {
        // The new equipment state is saved at once, and the list is reloaded so that filters
        // depending on the state apply.
        LocalPosModel item = mAdapter.getItem(position);
        item.equipmentState = state;
        DbLocalPos.setItemLocalPos(item);
        updateLocalPosList();
    }

    @SuppressWarnings("unused")
    public static final class CommentDialog extends DialogFragment {

        private static LocalPosModel mItem;
        private EditText mInput;
        private TextInputLayout mTextInputLayout;

        public static CommentDialog newInstance(LocalPosModel item) {
            mItem = item;
            CommentDialog f = new CommentDialog();
            Bundle args = new Bundle();
            args.putString("localPos_id", item.localPOSID);
            f.setArguments(args);
            return f;
        }

        public void updateLocalPosModel(LocalPosModel item) {
            mItem = item;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String localPosId = getArguments().getString("localPos_id");
            // After recreation the text being edited comes from the saved bundle instead of the
            // item, so unsaved typing is kept.
            String lastComment = savedInstanceState == null ? mItem.comments : savedInstanceState.getString("STORED_COMMENT");

            LinearLayout parent = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.text_input, null);
            mTextInputLayout = parent.findViewById(R.id.text_input_layout);
            mInput = mTextInputLayout.getEditText();
            mInput.setText(lastComment);
            // Puts the cursor after the existing comment text.
            mInput.setSelection(mInput.getText().length());
            mTextInputLayout.setHint(getActivity().getString(R.string.target_activity_item_comment_title));

            return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.label_add_comment)
                    .setView(parent)
                    .setPositiveButton(R.string.label_save, (dialog, whichButton) -> {
                                mItem.comments = mInput.getText().toString();
                                // The id from the arguments is written back onto the shared item
                                // before it is saved, so the save targets the POS the dialog was
                                // opened for.
                                mItem.localPOSID = localPosId;
                                DbLocalPos.setItemLocalPos(mItem);
                            }
                    )
                    .setNegativeButton(R.string.label_cancel, (dialog, whichButton) -> dialog.dismiss())
                    .create();
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            // Stores the text being edited, which onCreateDialog reads back as STORED_COMMENT.
            savedInstanceState.putString("STORED_COMMENT", mInput.getText().toString());
            super.onSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onSearchChanged(String searchQuery) {
        super.onSearchChanged(searchQuery);

        // The raw query is turned into a search clause over DbLocalPos's search projection, and
        // that clause replaces the previous one in mState.
        mState.mSearchString = Utils.genSearchStr(DbLocalPos.getSearchProjection(), searchQuery);
        updateLocalPosList();
    }

    @Override
    public void onItemInfoSelected(String deviceSN) {
        // Shows details for the device serial number of the tapped row.
        InfoDialog infoDialog = InfoDialog.getInstance(deviceSN);
        infoDialog.show(getBizActivity().getSupportFragmentManager());
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // Filters are built only while hasFilters() is false. Each filter looks up its last saved
        // JSON state by id, parses it into the filter's value and copies the matching piece into
        // mState, so the restored query matches what the filter toolbar shows.
        SparseArray<Filter> mFiltersList = super.getFiltersList();
        if (!hasFilters()) {
            SparseArray<JSONObject> lastState = getLastFilteringState();
            Filter filter;
            //region Favorites filter
            filter = mFiltersList.get(CustomFilter.FILTER_FAVORITE_ID);
            if (filter != null) {
                JSONObject fState = lastState.get(CustomFilter.FILTER_FAVORITE_ID);
                if (fState != null) {
                    SqlExpressionValueModel filterModel = new SqlExpressionValueModel();
                    filter.setFilterValue(filterModel.parseModel(fState));
                    mState.mFavoritesFilter = ((CustomFilter)filter).getExpressionValue();
                }
                mFiltersList.put(CustomFilter.FILTER_FAVORITE_ID, filter);
            }
            //endregion
            boolean hasDefCustomFilter = false;
            //region LocalPOS MultiLevel Filter
            LocalPosMultiLevelAdapter mlAdapter = new LocalPosMultiLevelAdapter(getActivity());
            // Multi-level filter over POS types; its value model object is stored directly in
            // mState.
            filter = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_LOCAL_POS_ID, FILTER_TAG)
                    .setFilterExtraData(mlAdapter)
                    .setFilterName(getString(R.string.label_pos_filter_all_types)).build();

            JSONObject sState = lastState.get(FILTER_LOCAL_POS_ID);
            if (sState != null) {
                LocalPosMultiLevelAdapter.LocalPosFiltersMLValueModel localPosInfo = new LocalPosMultiLevelAdapter.LocalPosFiltersMLValueModel();
                filter.setFilterValue(localPosInfo.parseModel(sState));
                mState.mFilterLocalPosInfo = (LocalPosMultiLevelAdapter.LocalPosFiltersMLValueModel) filter.getFilterValue();
            }
            mFiltersList.put(FILTER_LOCAL_POS_ID, filter);
            //endregion
            //region LocalPOS Brands list filter
            ListAdapter adapter = new ListAdapter<>(getActivity(), DbLocalPos.getBrands());
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_LOCAL_POS_BRANDS, FILTER_TAG)
                    .setFilterExtraData(adapter).setFilterName(getString(R.string.label_pos_filter_brands)).build();

            sState = lastState.get(FILTER_LOCAL_POS_BRANDS);
            if (sState != null) {
                filter.setFilterValue(new ListItemValueModel().parseModel(sState));
                mState.mBrandId = ((ListItemValueModel) filter.getFilterValue()).filterIntId;
            }
            mFiltersList.put(FILTER_LOCAL_POS_BRANDS, filter);
            //endregion
            //region LocalPOS Check rules filter
            if (!mCheckRuleFilterList.isEmpty()) {
                sState = lastState.get(FILTER_RULES_ID);
                filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build();
                if (sState != null) {
                    filter.setFilterValue(new IntegerHashSetValueModel().parseModel(sState));
                    HashSet<Integer> ruleIds = ((CustomFilter) filter).getIntegerSetValue();
                    StringBuilder ruleFilters = new StringBuilder();
                    if (ruleIds != null) {
                        for (Integer ruleId : ruleIds) {
                            ruleFilters.append(mCheckRuleFilterList.get(ruleId).filterExpression).append(" ");
                        }
                    }
                    mState.mRulesFilter = ruleFilters.toString();
                }
                mFiltersList.put(FILTER_RULES_ID, filter);
            }
            //endregion
            //region Custom filters
            if (DbCustomFilters.haveCustomFilters("localPos")) {
                filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTERS_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("localPos"))
                        .build();
                sState = lastState.get(FILTER_CUSTOM_FILTERS_ID);
                if (sState != null) {
                    SqlExpressionValueModel filterModel = new SqlExpressionValueModel();
                    filter.setFilterValue(filterModel.parseModel(sState));
                    mState.mCustomFilter = ((CustomFilter)filter).getExpressionValue();
                }
                // A default custom filter is applied only when no filter state was saved at all.
                // It is marked as not coming from a previous state, and its prepared SQL goes into
                // mState.
                if (lastState.size() == 0) {
                    hasDefCustomFilter = CustomFilter.hasDefaultFilter("localPos", this, getToolbarActivity(), true);
                    if (hasDefCustomFilter) {
                        ((CustomFilter) filter).initDefaultFilter("localPos");
                        mState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                        filter.setFromPreviousState(false);
                    }
                }
                mFiltersList.put(FILTER_CUSTOM_FILTERS_ID, filter);
            }
            //endregion
            if (lastState.size() > 1 || !TextUtils.isEmpty(getSearchQuery()) ||
                    getSelectedSortId() != 1000 || hasDefCustomFilter) {
                if (getSort() != null)
                    mState.mSortString = getSort().mSortStr;
                mState.mSearchString = !TextUtils.isEmpty(getSearchQuery()) ? Utils.genSearchStr(DbLocalPos.getSearchProjection(), getSearchQuery()) : null;
                updateLocalPosList();
                refreshFiltersList();
            }
        }
        return mFiltersList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // Each filter id updates its own field of mState, and a null filter value clears that
        // field. Ids not listed here change nothing before the reload.
        switch (filter.getFilterId()) {
            case CustomFilter.FILTER_FAVORITE_ID: // favorites
                mState.mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            case FILTER_LOCAL_POS_ID:
                mState.mFilterLocalPosInfo = filter.getFilterValue() != null ? (LocalPosMultiLevelAdapter.LocalPosFiltersMLValueModel) filter.getFilterValue() : null;
                break;
            case FILTER_LOCAL_POS_BRANDS:
                mState.mBrandId = filter.getFilterValue() != null ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : null;
                break;
            case FILTER_CUSTOM_FILTERS_ID:
                mState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            case FILTER_RULES_ID:
                // Builds the same space-joined rule expressions as the restore in getFiltersList.
                HashSet<Integer> ruleIds = ((CustomFilter) filter).getIntegerSetValue();
                StringBuilder ruleFilters = new StringBuilder();
                if (ruleIds != null) {
                    for (Integer ruleId : ruleIds) {
                        ruleFilters.append(mCheckRuleFilterList.get(ruleId).filterExpression).append(" ");
                    }
                }
                mState.mRulesFilter = ruleFilters.toString();
                break;
        }
        updateLocalPosList();
    }

    @Override
    public void onCheckRuleSelected(int ruleLogic, DbActivityCheckRule.CheckRuleModel ruleValue) {
        // The rule's expression is test-run first. If it is valid, all filters are cleared (which
        // also resets mState and reloads), only this rule id is selected in the rules filter, and
        // onFilterSelected reloads again with it. An invalid expression only shows the filter
        // error.
        if (filterValidate(ruleValue.filterExpression)) {
            resetFilters();
            Filter f = getFilter(FILTER_RULES_ID);
            HashSet<Integer> ruleIds = new HashSet<>();
            ruleIds.add(ruleLogic);
            ((ActivityCheckRuleFilter) f.getFilterExtraData()).resetValue(ruleIds);
            ((CustomFilter) f).setFilterValueFromIntegerSet(ruleIds);
            // Puts the updated rules filter back under FILTER_RULES_ID before the toolbar is
            // refreshed.
            getFiltersList().put(FILTER_RULES_ID, f);
            refreshFiltersList();
            onFilterSelected(f);
        } else {
            showFilterError();
        }
    }

    /**
     * Calls resetFilter(false) on every filter, then onFiltersReset, which clears the query state
     * and reloads.
     */
    private void resetFilters() {
        final SparseArray<Filter> fList = getFiltersList();
        for (int i = 0; i < fList.size(); i++) {
            fList.get(fList.keyAt(i)).resetFilter(false);
        }
        onFiltersReset();
    }

    @Override
    public void onFiltersReset() {
        // mState is cleared before super and the reload, so the reload runs with no filter, search
        // or sort left.
        mState.reset();
        super.onFiltersReset();
        updateLocalPosList();
    }

    @Override
    public boolean filterValidate(String filterExpression) {
        // The candidate expression is swapped into mCustomFilter only for the validation query,
        // and then the previous value is put back. A null expression, or one equal to the current
        // custom filter, counts as valid without a query.
        boolean doesQueryAllow;
        String customFilter = mState.mCustomFilter;
        if (filterExpression != null && !TextUtils.equals(filterExpression, customFilter)) {
            mState.mCustomFilter = filterExpression;
            doesQueryAllow = DbLocalPos.validateLocalPosQuery(mState);
            mState.mCustomFilter = customFilter;
        } else {
            doesQueryAllow = true;
        }
        return doesQueryAllow;
    }

    @Override
    public String getFilterSqlExpression() {
        // Returns the filter SQL of the current list command as text, through FilterSqlCommand's
        // safe accessor.
        return FilterSqlCommand.getSqlFilterSafe(mLocalPosListCmd).toString();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        super.onSortChanged(sort);
        // The new sort string replaces the old one in mState before the reload.
        mState.mSortString = sort.mSortStr;
        updateLocalPosList();
    }

    @Override
    protected String getLastSearchQuery() {
        // Returns the generated search clause kept in mState, not the raw text the user typed.
        return mState.mSearchString;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_local_pos_title;
    }

    /**
     * Reruns the list command with the current mState and hands the adapter the new items; it
     * needs mLocalPosListCmd and mAdapter from onActivityCreated.
     */
    private void updateLocalPosList() {
        mLocalPosListCmd.update(mState);
        mAdapter.setItems(mLocalPosListCmd.getItems());
    }

    @Override
    protected int getFormId() {
        // Returns -1 as this fragment's form id.
        return -1;
    }
}
