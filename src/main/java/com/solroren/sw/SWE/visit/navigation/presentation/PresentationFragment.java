/*
 * Visit screen listing presentations for the current outlet, built on BizFragment. onCreateView
 * creates a PresentationCommand from the type filter and the current search query and hands its
 * items to the adapter. Selecting a filter, changing the search or resetting the filters updates
 * mTypeFilter or the query and then calls updateList, which re-runs that same command. A click
 * opens ContentActivity for the item and records the item as visited; when timing is on, it also
 * starts a timing record, which onActivityResult closes using the entity id the content screen
 * returns. The type filter survives recreation through the instance-state bundle.
 */
package com.solroren.sw.SWE.visit.navigation.presentation;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.presentation.PresentationListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.PresentationContentSearchUtil;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

public class PresentationFragment extends BizFragment implements AdapterView.OnItemClickListener
{
    private static final int FILTER_TYPE_ID = 0;
    /**
     * Request code linking startActivityForResult in onItemClick to the matching branch in
     * onActivityResult.
     */
    private static final int PRESENTATION_REQUEST = 151;

    private static final String FILTER_TAG = "PresentationFragment.FILTER_TAG";
    private static final String BUNDLE_KEY_FILTER_TYPE = "BUNDLE_KEY_FILTER_TYPE";
    private static final String FORM_UUID = "{04A1EADA-0BAE-4A10-9484-174E6F40E3C8}";

    /**
     * Starts as all types and is later replaced by restored state, a chosen filter, or a reset.
     */
    private short mTypeFilter = DbPresentation.S_TYPES_ALL;

    private PresentationListAdapter mAdapter;
    private DbPresentation.PresentationCommand mPresentationCommand;

    /**
     * Visit card id as a string, set in onCreate; visited rows and timing records are keyed by it,
     * so it must be set before any click.
     */
    private String mOlCardId;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Presentation.getName();
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        // The filter is restored before the command is built, so the first query already uses the
        // saved type; if the key is missing, the default is all types.
        if (savedInstanceState != null)
            mTypeFilter = savedInstanceState.getShort(BUNDLE_KEY_FILTER_TYPE, DbPresentation.S_TYPES_ALL);

        // Prefers the localized name from the activity templates and falls back to the string
        // resource when that name is null or empty.
        String title = DbActivityTemplates.getLocalizedActName(getActivityId());
        if (TextUtils.isEmpty(title)) {
            mFragmentToolbar.setTitle(R.string.label_presentation_title);
        } else {
            mFragmentToolbar.setTitle(title);
        }

        ListViewEmpty listView = new ListViewEmpty(getActivity());

        // The command is kept in a field so that updateList can reuse it; the adapter receives the
        // first result directly.
        mPresentationCommand = DbPresentation.createList(mTypeFilter, mSearchHelper.getSearchQuery());
        mAdapter = new PresentationListAdapter(getActivity(), mPresentationCommand.getItems());
        listView.setAdapter(mAdapter);

        listView.setId(R.id.mm_presentations_list);
        listView.setOnItemClickListener(this);
        container.addView(listView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOlCardId = String.valueOf(getBizModel().getVisit().getOlCardId());
        Logger.log(Event.Presentation, com.solroren.sw.corelib.logging.Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Presentation, com.solroren.sw.corelib.logging.Activity.Open);
    }

    @Override
    public boolean onBackPress() {
        // The back event is logged only when isCheckRuleFinish returns true; super handles the
        // navigation either way.
        if(isCheckRuleFinish()) {
            Logger.log(Event.Presentation, Activity.Back);
        }
        return super.onBackPress();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putShort(BUNDLE_KEY_FILTER_TYPE, mTypeFilter);
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater)
    {
        // Sort is removed, the report item is added, and super adds its own items. The two save
        // items are removed after super runs, so any that the base class adds are dropped as well.
        menu.removeItem(R.id.menu_sort);

        // The report action is shown only when a report exists for the presentation activity.
        if (DbReport.hasReportForActivity(EReportActivity.act_Presentation.getActValue()))
        {
            menu.add(Menu.NONE, R.id.presentation_menu_action_bar_reports, Menu.NONE, R.string.svm_navigation_html_reports)
                .setIcon(R.drawable._ic_ab_html_report)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        super.onCreateToolbarMenu(menu, menuInflater);
        menu.removeItem(R.id.ab_activity_save);
        menu.removeItem(R.id.ab_activity_save_as_draft);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Logger.log(Event.Presentation, Activity.Click);
        // Order of steps: log, open the content screen, record the visit row, start timing if
        // enabled, then mark the activity visited with the item id. The outlet id extra falls back
        // to getOutletId when there is no biz model.
        PresentationListModel item = mAdapter.getItem(position);

        Intent showContentIntent = new Intent(getActivity(), ContentActivity.class);
        showContentIntent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", item.id);
        showContentIntent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", ContentTypes.Presentation.getValue());
        showContentIntent.putExtra("ContentActivity.EXTRAS_KEY_OUTLET_ID", getBizModel() != null ? getBizModel().getVisit().getOutletId() : getOutletId());
        showContentIntent.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME", item.name);
        // The search query is passed on as a content file filter only when the search util reports
        // that the query applies to content.
        if (PresentationContentSearchUtil.INSTANCE.searchForContent(mSearchHelper.getSearchQuery()))
            showContentIntent.putExtra("ContentActivity.EXTRAS_KEY_PRESENTATION_CONTENT_FILE_FILTER", mSearchHelper.getSearchQuery());
        startActivityForResult(showContentIntent, PRESENTATION_REQUEST);
        // The visit is recorded as soon as the content screen is started, whatever result that
        // screen later returns.
        saveVisitedItem("act_Presentation",
                item.id);
        if (mIsTimingEnabled) {
            saveStartTimePresentationItem(item.id);
        }
        setActivityVisitedWithItemId(String.valueOf(item.id));
    }

    private void saveVisitedItem(String actId, String itemId){
        DbPresentation.saveVisitedItem(mOlCardId, actId, itemId);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        if (item.getItemId() == R.id.presentation_menu_action_bar_reports)
        {
            Intent showReportIntent = new Intent(getActivity(), ReportActivity.class);
            showReportIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Presentation.getValue());
            HashMapParcelable fillableValues = TargetActivity.initDataForReportActivity(getBizModel().getVisit().getOutletId(),
                                                                                        getBizModel().getVisit().getRouteId());
            showReportIntent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_Presentation.getActValue());
            showReportIntent.putExtra("ReportActivity.REPORT_VALUES", fillableValues);
            getActivity().startActivity(showReportIntent);
            return true;
        }

        return super.onMenuItemClick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PRESENTATION_REQUEST:
                // The timing record is closed only for RESULT_OK with non-null data while timing
                // is enabled; the entity id in the returned extras selects which record to close.
                if (requireActivity().RESULT_OK == resultCode) {
                    if (data != null && mIsTimingEnabled) {
                        saveEndTimePresentationItem(data);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void saveStartTimePresentationItem(String id) {
        TimingsController.createSingleActivity(mOlCardId, TimingsActivities.PRESENTATION.getActivityCode(), id);
    }

    private void saveEndTimePresentationItem(Intent data) {
        TimingsController.setEndDateTimeForSingleActivity(mOlCardId, TimingsActivities.PRESENTATION.getActivityCode(), data.getStringExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID"));
    }

    @Override
    protected String getFormUIID()
    {
        return FORM_UUID;
    }

    @Override
    protected SparseArray<Filter> getFiltersList()
    {
        // The type filter is added only while hasFilters() returns false, and the type list is
        // read from the database each time it is added.
        final SparseArray<Filter> list = super.getFiltersList();
        if (!hasFilters()) {
            list.put(FILTER_TYPE_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TYPE_ID, FILTER_TAG)
                    .setFilterExtraData(new ListAdapter(getActivity(), DbPresentation.getTypeList()))
                    .setFilterName(getString(R.string.label_general_type))
                    .build());
        }
        return list;
    }

    @Override
    public void onFilterSelected(Filter filter)
    {
        super.onFilterSelected(filter);
        if (filter.getFilterId() == FILTER_TYPE_ID)
            mTypeFilter = (filter.getFilterValue() != null) ? (short)((ListItemValueModel)filter.getFilterValue()).filterIntId : DbPresentation.S_TYPES_ALL;
        updateList();
    }

    @Override
    public void onSearchChanged(String query)
    {
        super.onSearchChanged(query);
        // The query must be stored in the helper before updateList runs, because updateList reads
        // it from there.
        mSearchHelper.setSearchQuery(query);
        updateList();
    }

    @Override
    public void onFiltersReset()
    {
        super.onFiltersReset();
        // Reset clears only the type; the search query held in the helper is left unchanged.
        mTypeFilter = DbPresentation.S_TYPES_ALL;
        updateList();
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_presentation_title;
    }

    /**
     * Re-runs the same command with the current type and query and replaces the adapter's items
     * with the result.
     */
    private void updateList()
    {
        mPresentationCommand.update(mTypeFilter, mSearchHelper.getSearchQuery());
        mAdapter.setItems(mPresentationCommand.getItems());
    }

    @Override
    protected int getFormId() {
        return -1;
    }

}
