/*
 * Shows the presentations that apply to the current visit as a list. In review mode it shows those
 * of a stored session instead, and a tap opens ContentActivity. onCreate reads the review flag and
 * session id from the host intent and builds a DbPresentation.PresentationCommand, whose rows feed
 * the adapter. Selecting or resetting the type filter rebuilds that command and pushes new rows
 * into the same adapter. A DataBridge named BlueBookSvm gets the context and saved state in
 * onActivityCreated, and later the save-state bundle and the standard-view request. The toolbar
 * adds report and comment actions, which onMenuItemClick dispatches by item id.
 */
package com.solroren.sw.supervisor.presentation;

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
import android.widget.ListView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.presentation.PresentationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.presentation.db.DbPresentation;

public class PresentationFragment extends EventExecuteFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = PresentationFragment.class.getSimpleName();

    private static final String FORM_UUID = "{940C91EC-651A-42A0-AE92-637F8A7CD150}";
    public static final String TAG_PRESENTATION_ID = "PresentationFragment.TAG_PRESENTATION_ID";
    public static final String TAG_SESSION_ID = "PresentationFragment.TAG_SESSION_ID";

    private static final int FILTER_TYPE_ID = 0;
    private static final String FILTER_TAG = "PresentationFragment.FILTER_TAG";

    /**
     * Short.MAX_VALUE (32767) is the sentinel for no type filter; while it is held, DbPresentation
     * adds no Type condition to the list query.
     */
    private short mTypeFilter = DbPresentation.S_TYPES_ALL;

    private ListView mListView;
    private PresentationAdapter mAdapter;

    /**
     * Fetched in onActivityCreated; the standard-view menu action and onSaveInstanceState use it
     * directly, so they rely on that callback having run first.
     */
    private DataBridge mBlueBookHlp;
    // Set to true if the Activity was opened to review the visit
    private boolean mIsReviewMode;
    // Not null only if review Activity is opened
    private String mSessionId;
    /**
     * Holds the SQL for the current type filter and session; created once in onCreate and rebuilt
     * in place by updateList.
     */
    private DbPresentation.PresentationCommand presentationCommand;

    @Override
    protected String getActivityId() {
        return "svm_Presentation";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the command, adapter and filter value across configuration
        // changes, so onCreate does not rebuild them from the intent.
        setRetainInstance(true);

        // get session id from the activity intent
        Intent i = getActivity().getIntent();
        // The session id is read only in review mode, so outside it mSessionId stays null and the
        // list, item clicks and comment action work against the current visit.
        mIsReviewMode = i.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
        if (mIsReviewMode)
            mSessionId = i.getStringExtra("EXTRAS_SESSION_ID");

        // A null or empty session id makes DbPresentation match subjects against the current-visit
        // tables; any other value uses that stored session's rows.
        presentationCommand = DbPresentation.createList(mSessionId);

        mAdapter = new PresentationAdapter(getActivity(), presentationCommand.getItems());
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout root, Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setId(R.id.svm_presentations_list);
        mListView.setOnItemClickListener(this);

        root.addView(mListView);

        // A localized name from the activity templates wins; a null or empty result falls back to
        // the built-in presentation title.
        String activityName = DbActivityTemplates.getLocalizedActName(getActivityId());
        if (TextUtils.isEmpty(activityName)) {
            mFragmentToolbar.setTitle(R.string.svm_event_execution_title_presentation);
        } else {
            mFragmentToolbar.setTitle(activityName);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.PresentationSupervisor, Activity.Open);
        }
    }

    @Override
    protected ListView getListView() {
        return mListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(Event.PresentationSupervisor, Activity.Click);
        // The click position is shifted down by one before indexing the adapter, so list position
        // 1 reads adapter item 0.
        PresentationModel presentationModel = mAdapter.getItem(position - 1);
        String presentationId = presentationModel.id;
        Intent i = new Intent(getActivity(), ContentActivity.class);
        i.putExtra(TAG_PRESENTATION_ID, presentationId);
        // Outside review mode this puts a null session extra on the intent.
        i.putExtra(TAG_SESSION_ID, mSessionId);
        getActivity().startActivity(i);

        // Mark as visited only when no session is opened
        if (TextUtils.isEmpty(mSessionId))
            DbPresentation.saveVisitedItem(presentationId);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_event_execution_title_presentation;
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> mFilterList = super.getFiltersList();

        // The type filter is added only while hasFilters reports false; otherwise the base class
        // list is returned as it is.
        if (!hasFilters()) {
            // The choices are the global lookup rows for tblPresentation.Type, read through
            // DbPresentation.getTypeList.
            mFilterList.put(FILTER_TYPE_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_TYPE_ID, FILTER_TAG)
                    .setFilterExtraData(new ListAdapter(getActivity(), DbPresentation.getTypeList()))
                    .setFilterName(getString(R.string.label_general_type))
                    .build());
        }

        return mFilterList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_TYPE_ID:
                // A cleared filter (null value) means all types. Otherwise the chosen item's
                // integer id is narrowed to short, so a lookup key of 3 becomes Type=3 in the list
                // query.
                mTypeFilter = filter.getFilterValue() == null ? DbPresentation.S_TYPES_ALL : (short) ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                break;
        }

        // The list is reloaded after every selection, including filter ids this switch does not
        // handle.
        updateList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();

        // Returning to the sentinel before reloading leaves the next query with no Type condition.
        mTypeFilter = DbPresentation.S_TYPES_ALL;

        updateList();
    }

    private void updateList() {
        // Rebuilds the query held by the command with the current type and session. Rows are
        // read when getItems is called, and the adapter is then given them.
        presentationCommand.update(mTypeFilter, mSessionId);
        mAdapter.setItems(presentationCommand.getItems());
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        // The report action is added only when a report exists for the svm_Presentation activity
        // value, and it is then always shown in the toolbar.
        if (DbReport.hasReportForActivity(EReportActivity.svm_Presentation.getActValue())) {
            MenuItem reports = menu.add(0, R.id.presentation_menu_action_bar_reports, 0, R.string.svm_navigation_html_reports);
            reports.setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(reports,
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        super.onCreateToolbarMenu(menu, inflater);
        // The comment action is added after the base class items and is kept in the overflow menu.
        MenuItem commentItem = menu.add(0, R.id.ab_activity_comment, 0, R.string.label_comment_comment).setIcon(R.drawable._ic_com_header);
        MenuItemCompat.setShowAsAction(commentItem, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Comment, standard view and reports are handled here and return true; any other id goes
        // to the base class.
        int i = item.getItemId();
        if (i != R.id.ab_activity_comment) {
            if (i != R.id.ab_activity_standard_view) {
                if (i != R.id.presentation_menu_action_bar_reports) {
                    return super.onMenuItemClick(item);
                } else {
                    Intent reportIntent = new Intent(getActivity(), ReportActivity.class);
                    reportIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Presentation.getValue());
                    // The outlet comes from the current session. A result of 0 falls back to the
                    // host intent's EXTRA_OUTLET_ID, which is itself 0 when absent.
                    long accId = DbSession.getOutletIdForCurrentSession();
                    accId = accId == 0 ? getActivity().getIntent().getLongExtra("EXTRA_OUTLET_ID", 0) : accId;
                    reportIntent.putExtra("BUNDLE_OUTLET_ID", accId);
                    reportIntent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_Presentation.getActValue());
                    getActivity().startActivity(reportIntent);
                }
            } else {
                // The standard-view request passes the session id to the BlueBookSvm bridge, and
                // that id is null outside review mode.
                mBlueBookHlp.put("startFromVisit", mSessionId);
            }
        } else {
            // CommentActivity receives the same review flag and session id that onCreate read from
            // the intent.
            CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bundle goes to the bridge only while the fragment is visible.
        if (isVisible()) {
            mBlueBookHlp.put("onSaveInstanceState", outState);
        }
    }
}
