/*
 * Lists the reports set up for the end of a visit and opens the chosen one in ReportViewActivity.
 * When the view is created, the fragment builds one shared set of environment values, fills the
 * list from DbReport and records its own start time. A click adds the report and outlet ids to
 * those values, starts per-report timing, marks the matching rule row viewed and launches the
 * viewer. Returning to the fragment closes the timing entry of the last opened report, and
 * destroying it records the fragment's end time.
 */
package com.solroren.sw.SWE.visit.navigation.visit_report;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportListAdapter;
import com.solroren.sw.module.reports.ReportViewActivity;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class VisitEndReportFragment extends BizFragment {

    private ListViewEmpty mReportList;
    private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;

    private int mReportId = 1;
    private EReportActivity mReportActivity = null;
    private ContentValues mEnvValues;
    private HashMapParcelable mValues = null;
    private HashSet<EReportActivity> mActivity;
    /**
     * Read once when the instance is constructed, so a later mode change does not affect a
     * fragment that already exists.
     */
    private boolean mIsMMMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
    /**
     * Report id whose per-report timing entry is still open; showReport sets it and every resume
     * clears it.
     */
    private String openedReportId = null;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_ReportAtVisitEnd.getName();
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {

        String localizedActName = DbActivityTemplates.getLocalizedActName("act_ReportAtVisitEnd");

        // Falls back to the string resource when no localized name is stored for this activity.
        if (TextUtils.isEmpty(localizedActName)) {
            mFragmentToolbar.setTitle(getFragmentNameId());
        } else {
            mFragmentToolbar.setTitle(localizedActName);
        }

        View v = inflater.inflate(R.layout.act_report, container, false);

        // Must run before any click can happen, because the click listener writes into mEnvValues
        // and assumes it exists.
        initReportEnvironmentValue();
        mReportList = (ListViewEmpty) v.findViewById(R.id.act_report_list);
        mReportList.setOnItemClickListener(mReportListItemClick);
        container.addView(v);

        initReportList();

        setActivityVisited();
        // Only on first creation, so rebuilding the view from saved state does not restart the
        // fragment's timing.
        if (savedInstanceState == null) {
            setCreateActivityDateTime(TimingsActivities.REPORT_AT_VISIT_END.getActivityCode());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setEndDateTimeForActivity(TimingsActivities.REPORT_AT_VISIT_END.getActivityCode());
    }

    private void initReportEnvironmentValue() {
        mEnvValues = new ContentValues();
        mActivity = new HashSet<>();
        if (mReportActivity != null) {
            mActivity.add(mReportActivity);
        }

        // In SalesWorks mode the report environment is loaded for the activities in mActivity.
        // When that yields nothing, or in any other mode, RouteIdStr and RouteId default to 1.
        if (mIsMMMode) {
            Reports.getReportEnvironment(mEnvValues, mActivity);
        }
        if (mEnvValues.size() == 0) {
            initDefaultEnvironmentValue(mEnvValues);
        }
        // The current outlet is written after the defaults, so it replaces any OL_id from the
        // environment; entries in mValues, when present, then override it again.
        mEnvValues.put("OL_id", getBizModel().getVisit().getOutletId());

        if (mValues != null) {
            for (Map.Entry<String, String> entry : mValues.getEntrySet()) {
                mEnvValues.put(entry.getKey(), entry.getValue());
            }
        }
        // check if any problems with environment value
        if (mIsMMMode && mEnvValues.getAsLong("OL_id") == null) {
            // getAsLong returns null when OL_id is absent or cannot be parsed as a number, which
            // only an mValues override can cause; in SalesWorks mode the value then becomes -1.
            mEnvValues.put("OL_id", -1L);
        }
    }

    private void initReportList() {
        showList(DbReport.getReportList(EReportActivity.act_ReportAtVisitEnd.getActValue()));
    }

    private void showList(List<ReportListModel> list) {
        ReportListAdapter adapter = new ReportListAdapter(getActivity(), list);
        mReportList.setAdapter(adapter);
    }

    private AdapterView.OnItemClickListener mReportListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the adapter back from the list, so it always matches what showList last set.
            ReportListAdapter adapter = (ReportListAdapter) mReportList.getAdapter();
            ReportListModel report = adapter.getItem(position);
            if (report != null) {
                long outletId = getBizModel().getVisit().getOutletId();
                mReportId = report.reportId;
                // These puts change the shared mEnvValues, so each click overwrites the previous
                // reportId and refreshes OL_id from the visit.
                mEnvValues.put("reportId", mReportId);
                mEnvValues.put("OL_id", outletId);
                String reportName = report.reportName;
                showReport(mEnvValues, mReportId, reportName);
                Logger.log(Event.MainboardFormReports, Activity.Click, "name=" + reportName);
            }
        }
    };

    private void initDefaultEnvironmentValue(ContentValues aValues) {
        // Used only when the environment lookup left the values empty; both route keys get 1.
        aValues.put("RouteIdStr", 1);
        aValues.put("RouteId", 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on first display and again after the viewer closes, but only the second
        // case has an opened id. Only then is the timing ended, with the same visit, activity code
        // and report id that showReport used.
        if (mIsTimingEnabled) {
            if (openedReportId != null) {
                TimingsController.setEndDateTimeForSingleActivity(TimingsController.getUnfinishedVisitId(),
                        TimingsActivities.REPORT_VIEW_FRAGMENT_VISIT_END.getActivityCode(), openedReportId);
            }
        }
        // Cleared even when timing is disabled, so a later resume cannot close the same entry
        // twice.
        openedReportId = null;
    }

    private void showReport(ContentValues aValues, int aReportId, String aReportName) {
        if (mIsTimingEnabled) {
            // Example: clicking report 7 opens a timing entry keyed by "7", and the next onResume
            // closes it.
            openedReportId = String.valueOf(aReportId);
            TimingsController.createSingleActivity(TimingsController.getUnfinishedVisitId(),
                    TimingsActivities.REPORT_VIEW_FRAGMENT_VISIT_END.getActivityCode(), openedReportId);
        }
        Intent intent = new Intent(getActivity(), ReportViewActivity.class);
        intent.putExtra("ReportViewActivity.REPORT_ID", aReportId);
        if (!TextUtils.isEmpty(aReportName)) {
            intent.putExtra("ReportViewActivity.REPORT_NAME", aReportName);
        }
        intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", aValues);
        // Marks the rule row viewed before the viewer starts, so the row is updated as soon as the
        // report is launched.
        updateOpenReportsForRules(String.valueOf(aReportId));

        // Calls getActivity() directly, so the fragment must still be attached when an item is
        // clicked.
        getActivity().startActivity(intent);
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_visit_report_end;
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        // Removes the search, sort and filter entries from the menu that the superclass built.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
    }

    private void updateOpenReportsForRules(String reportid) {
        // Updates only rows with a null Viewed for the current card, ReportType 1 and this report.
        // If VisitEndReportController never inserted that row, nothing changes.
        String sql = "UPDATE tblReportsVisitCheckRules" +
                     " SET Viewed = 1 " +
                     "WHERE Viewed ISNULL AND OLCard_Id = [OLCard_Id] AND ReportType = 1 AND ReportId = [ReportId] ";

        sql = sql.replace("[OLCard_Id]", String.valueOf(getBizModel().getVisit().getOlCardId())).replace("[ReportId]", reportid);

        MainDbProvider.execSQL(sql);
    }
}
