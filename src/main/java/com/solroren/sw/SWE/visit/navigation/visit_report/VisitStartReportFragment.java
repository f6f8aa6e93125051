/*
 * Shows the reports set up for the visit-start activity and opens the chosen one in
 * ReportViewActivity. On view creation it builds one ContentValues environment from route
 * defaults, the visit's outlet id and any extra values. It then fills the list from DbReport and
 * records the activity's start time. A click adds the report id and outlet to that same
 * environment, marks the report as viewed for the visit's outlet card in the database, and
 * launches the viewer. When timing is enabled, showReport opens a per-report timing entry and the
 * next onResume closes it, with openedReportId linking the two.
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
import java.util.Set;

public class VisitStartReportFragment extends BizFragment {
    private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;
    private ListViewEmpty mReportList;
    /**
     * Starts at 1 and is overwritten with the clicked report's id before each launch.
     */
    private int mReportId = 1;
    private EReportActivity mReportActivity = null;
    private HashMapParcelable mValues = null;
    private ContentValues mEnvValues;
    private HashSet<EReportActivity> mActivity;
    /**
     * Evaluated once per instance. It is true only in SalesWorks mode, which controls both reading
     * the environment from Reports and the -1 outlet fallback.
     */
    private boolean mIsMMMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
    /**
     * Non-null only between showReport and the next onResume, while a report-view timing entry is
     * open.
     */
    private String openedReportId = null;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_ReportAtVisitStart.getName();
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout fragmentContainer, Bundle savedInstanceState){
        // When no localized name exists (null or empty), the title falls back to the fragment's
        // string resource.
        String actLabel = DbActivityTemplates.getLocalizedActName("act_ReportAtVisitStart");

        if (TextUtils.isEmpty(actLabel)) {
            mFragmentToolbar.setTitle(getFragmentNameId());
        } else {
            mFragmentToolbar.setTitle(actLabel);
        }
        View fragmentView = inflater.inflate(R.layout.act_report, fragmentContainer, false);

        // Built before the click listener is attached, so any click finds mEnvValues already set.
        initReportEnvironmentValue();

        mReportList = fragmentView.findViewById(R.id.act_report_list);
        mReportList.setOnItemClickListener(mReportListItemClick);

        fragmentContainer.addView(fragmentView);

        initReportList();

        setActivityVisited();

        // Only on first creation, so a recreated fragment does not reset the activity's start
        // time.
        if (savedInstanceState == null) {
            setCreateActivityDateTime(TimingsActivities.REPORT_AT_VISIT_START.getActivityCode());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle unicum) {
        super.onSaveInstanceState(unicum);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the timing entry that onCreateView opened with the same activity code.
        setEndDateTimeForActivity (TimingsActivities.REPORT_AT_VISIT_START.getActivityCode());
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);

        // The base menu's search, sort and filter items do not apply to this fixed list.
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        menu.removeItem(R.id.menu_filter);
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    private void initReportEnvironmentValue() {
        mEnvValues = new ContentValues();

        mActivity = new HashSet<>();
        if (mReportActivity != null) {
            mActivity.add(mReportActivity);
        }

        // Outside SalesWorks mode the environment stays empty here and falls through to the
        // defaults below.
        if (mIsMMMode) {
            Reports.getReportEnvironment(mEnvValues, mActivity);
        }

        // Defaults are used only when Reports added no keys.
        if (mEnvValues.size() == 0) {
            initDefaultEnvironmentValue(mEnvValues);
        }

        long outletId = getBizModel().getVisit().getOutletId();
        // The visit's outlet id replaces any OL_id from Reports or the defaults, but entries from
        // mValues can still override it.
        mEnvValues.put("OL_id", outletId);

        if (mValues != null) {
            Set<Map.Entry<String, String>> valSet = mValues.getEntrySet();
            for (Map.Entry<String, String> val : valSet) {
                mEnvValues.put(val.getKey(), val.getValue());
            }
        }

        Long outlet = mEnvValues.getAsLong("OL_id");
        // getAsLong returns null if OL_id was replaced with text that does not parse as a number;
        // in SalesWorks mode that case becomes -1.
        if (mIsMMMode && outlet == null) {
            mEnvValues.put("OL_id", -1L);
        }
    }

    private void initReportList() {
        // Which reports appear depends only on the visit-start activity value, not on the
        // environment.
        showList(DbReport.getReportList(EReportActivity.act_ReportAtVisitStart.getActValue()));
    }

    private void showList(List<ReportListModel> reportList) {
        mReportList.setAdapter(new ReportListAdapter(getActivity(), reportList));
    }

    private void initDefaultEnvironmentValue(ContentValues env) {
        // Both RouteIdStr and RouteId get the same value, 1.
        final Integer defaultRouteId = 1;
        // Add default RouteId & RouteIdStr
        env.put("RouteIdStr", defaultRouteId);
        env.put("RouteId", defaultRouteId);
    }

    private AdapterView.OnItemClickListener mReportListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The cast relies on showList having set a ReportListAdapter.
            ReportListModel rep = ((ReportListAdapter) mReportList.getAdapter()).getItem(position);

            if (rep != null) {
                long outletId = getBizModel().getVisit().getOutletId();
                // Start ReportViewActivity
                mReportId = rep.reportId;
                // This changes the shared mEnvValues, so the last clicked reportId stays in it
                // until the next click.
                mEnvValues.put("reportId", mReportId);
                mEnvValues.put("OL_id", outletId);
                String reportName = rep.reportName;
                showReport(mEnvValues, mReportId, reportName);
                Logger.log(Event.MainboardFormReports, Activity.Click, "name=" + reportName);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Runs when the user returns from the viewer and closes the entry opened in showReport.
        // The id is then cleared so a later resume does not close it again.
        if(mIsTimingEnabled && null != openedReportId) {
            String visitId = TimingsController.getUnfinishedVisitId();
            TimingsController.setEndDateTimeForSingleActivity(visitId, TimingsActivities.REPORT_VIEW_FRAGMENT_VISIT_START.getActivityCode(), openedReportId);
        }
        openedReportId = null;
    }

    private void showReport(ContentValues envValues, int reportId, String reportName) {
        if(mIsTimingEnabled) {
            // For example, report 7 becomes the key "7", and onResume uses the same key to close
            // the entry.
            openedReportId = String.valueOf(reportId);
            String visitId = TimingsController.getUnfinishedVisitId();
            TimingsController.createSingleActivity(visitId, TimingsActivities.REPORT_VIEW_FRAGMENT_VISIT_START.getActivityCode(), openedReportId);
        }

        Intent i = new Intent(getActivity(), ReportViewActivity.class);
        i.putExtra("ReportViewActivity.REPORT_ID", reportId);

        if (!TextUtils.isEmpty(reportName)) {
            i.putExtra("ReportViewActivity.REPORT_NAME", reportName);
        }

        i.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", envValues);

        // The report is marked viewed before the viewer starts, whether or not it finishes
        // loading.
        updateOpenReportsForRules(String.valueOf(reportId));

        getActivity().startActivity(i);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_visit_report_start;
    }

    private void updateOpenReportsForRules(String reportId) {
        // The placeholders are filled by plain text replacement. For example, outlet card 12 and
        // report 7 give "... OLCard_Id = 12 AND ReportType = 0 AND ReportId = 7". Only rows with
        // Viewed still null are changed, so opening the same report again updates nothing.
        final String sql = VISIT_REPORTS_UPDATE_SET
                .replace("[OLCard_Id]", String.valueOf(getBizModel().getVisit().getOlCardId()))
                .replace("[ReportId]", reportId);

        MainDbProvider.execSQL(sql);
    }

    private static final String VISIT_REPORTS_UPDATE_SET =
            "UPDATE tblReportsVisitCheckRules SET Viewed = 1 " +
                    "WHERE Viewed ISNULL AND OLCard_Id = [OLCard_Id] AND ReportType = 0 " +
                    "AND ReportId = [ReportId] ";
}
