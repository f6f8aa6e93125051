/*
 * Shows the list of reports available for one report activity and opens the chosen one.
 * onCreateView reads the outlet ids, activity id, hidden report id and report activity value from
 * the host activity's intent on first creation, or from the saved bundle and the view model on
 * recreation. It then builds mEnvValues and loads the list from DbReport. Clicking a normal report
 * starts ReportViewActivity with mEnvValues as its parameters, while web-page entries open through
 * BiToolHelper. The environment must be built before the list is loaded, because the list query
 * uses the report activity resolved while building it.
 */
package com.solroren.sw.module.reports;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.mainDb.reports.ReportListModel;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.function.Action1;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.utils.SpamProtectedAction;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.bi_tool.BiToolHelper;
import com.solroren.sw.module.reports.binders.Reports;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ReportsFragment extends ToolbarFragment
{	
	/**
	 * Request code for the auto-opened single report; the host activity starts it, so the result
	 * goes to that activity rather than to this fragment.
	 */
	private static final int REPORT_ACTIVITY_REQUEST_CODE = 100;
	private ListViewEmpty mReportList;
	/**
	 * Starts at 1 and is overwritten with the id of each report that is opened.
	 */
	private int mReportId = 1;
	private String mActivityId = "";
	/**
	 * Passed to DbReport.getReportList; -1 is the fallback when neither the intent nor the bundle
	 * supplies a value.
	 */
	private int mHiddenReportId = -1;
    /**
     * Parameters handed to every opened report: environment values, outlet and activity ids, any
     * caller-supplied values, and the id of the last clicked report.
     */
    private ContentValues mEnvValues;
    private long mOlId;//Id of the current outlet
    private String mOlIdsList;//Ids list of the outlets
    private HashSet<EReportActivity> mActivity;
    
    private static String ACTIVITY_ID = "Activity_Id";
    private static String OL_ID = "OL_id";
    private EReportActivity mReportActivity = null;
    private HashMapParcelable mValues = null;
    private boolean mIsMMMode;
    private boolean mForceOpenSingleReport;
    private int mActId;
    private ReportsFragmentViewModel reportsFragmentViewModel;

	public ReportsFragment() {
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        // Evaluated once per instance; when false, Reports.getReportEnvironment is skipped and the
        // default route values are used instead.
        mIsMMMode = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;
	}

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_reports;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.MainboardFormReports, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater layoutInflater, FrameLayout layoutContent, Bundle savedInstanceState)   {
        super.onCreateView(layoutInflater, layoutContent, savedInstanceState);

        reportsFragmentViewModel = new ViewModelProvider(this).get(ReportsFragmentViewModel.class);

        View view = layoutInflater.inflate(R.layout.act_report, layoutContent, false);

        Intent i = getActivity().getIntent();
        int title = i.getIntExtra("BUNDLE_REPORTS_FRAGMENT_TITLE", -1);
        // A title of -1 marks a missing extra, so the generic reports label is shown.
        mFragmentToolbar.setTitle(title == -1 ? R.string.label_reports : title);

        // Limited to first creation so that a restored fragment does not open the single report a
        // second time.
        mForceOpenSingleReport = i.getBooleanExtra("ReportActivity.FORCE_OPEN_SINGLE_REPORT", false) &&
                (savedInstanceState == null);

        if (savedInstanceState == null) {
            mOlId = i.getLongExtra("BUNDLE_OUTLET_ID", -1);
            mOlIdsList = i.getStringExtra("BUNDLE_OUTLETS_lIST");
            mActId = i.getIntExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_MainBoard.getValue());
            reportsFragmentViewModel.setActId(mActId);
            mActivityId = i.getStringExtra("BUNDLE_ACTIVITY_ID");
            mHiddenReportId = i.getIntExtra("BUNDLE_HIDDEN_REPORT_ID", -1);
        } else {
            mOlId = savedInstanceState.getLong("BUNDLE_OUTLET_ID", -1);
            mOlIdsList = savedInstanceState.getString("BUNDLE_OUTLETS_lIST");
            // The view model outlives configuration changes, so any value other than -1 is kept;
            // -1 means the view model is new and the value comes from the bundle.
            if (reportsFragmentViewModel.getActId() == -1) {
                mActId = savedInstanceState.getInt("ReportActivity.REPORT_ACTIVITY_VALUE",
                        EReportActivity.act_MainBoard.getValue());
                reportsFragmentViewModel.setActId(mActId);
            }
            mActId = reportsFragmentViewModel.getActId();
            mActivityId = savedInstanceState.getString("BUNDLE_ACTIVITY_ID");
            mHiddenReportId = savedInstanceState.getInt("BUNDLE_HIDDEN_REPORT_ID", -1);
        }

        // Read from the intent in both branches and never written to the saved bundle.
        mValues = getActivity().getIntent().getParcelableExtra("ReportActivity.REPORT_VALUES");
        // Must run before initReportList, which reads the mReportActivity set here.
        initReportEnvironmentValue();

        mReportList = view.findViewById(R.id.act_report_list);
        mReportList.setOnItemClickListener(mReportListItemClick);

        layoutContent.addView(view);

        initReportList();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match the intent extra names read in onCreateView, so the first-creation and
        // restore paths use the same names.
        outState.putLong("BUNDLE_OUTLET_ID", mOlId);
        outState.putString("BUNDLE_OUTLETS_lIST", mOlIdsList);
        outState.putInt("ReportActivity.REPORT_ACTIVITY_VALUE", mActId);
        outState.putString("BUNDLE_ACTIVITY_ID", mActivityId);
        outState.putInt("BUNDLE_HIDDEN_REPORT_ID", mHiddenReportId);
        super.onSaveInstanceState(outState);
    }

    private void initReportEnvironmentValue() {
        mEnvValues = new ContentValues();
        mActivity = new HashSet<>();
        // Uses the view model value, which both branches of onCreateView have set before this
        // call.
        mReportActivity = EReportActivity.fromInt(reportsFragmentViewModel.getActId());
        mActivity.add(mReportActivity);
        if (mIsMMMode)
            Reports.getReportEnvironment(mEnvValues, mActivity);
        // Defaults apply both outside SalesWorks mode and when the environment lookup adds
        // nothing.
        if (mEnvValues.size() == 0) {
            initDefaultEnvironmentValue(mEnvValues);
        }
        // These three keys are written after the defaults, so they replace any environment entry
        // with the same name.
        mEnvValues.put(OL_ID, mOlId);
        mEnvValues.put("List_Ol_Ids", mOlIdsList);
        mEnvValues.put(ACTIVITY_ID, mActivityId);

        // Caller values go last and override earlier keys; for example, values {OL_id=7} with
        // mOlId 3 leave OL_id as the string 7.
        if (null != mValues) {
            for (Map.Entry<String, String> value : mValues.getEntrySet()) {
                mEnvValues.put(value.getKey(), value.getValue());
            }
        }
    }

    private void initReportList()
    {
        List<ReportListModel> reportList = DbReport.getReportList(mReportActivity.getActValue(), mHiddenReportId);
        showList(reportList);
    }

    private void showList(List<ReportListModel> reportList) {
        // The adapter is replaced on each call and shows whatever list DbReport returned,
        // including an empty one.
        mReportList.setAdapter(new ReportListAdapter(getActivity(), reportList));

        // Auto-opens only when forced and exactly one report is listed; with zero or several
        // reports the user picks from the list.
        if (mForceOpenSingleReport && reportList.size() == 1) {
            mReportId = reportList.get(0).reportId;
            String reportTitle = reportList.get(0).reportName;
            Intent intent = new Intent(getActivity(), ReportViewActivity.class);
            intent.putExtra("ReportViewActivity.REPORT_ID", mReportId);
            intent.putExtra("ReportViewActivity.REPORT_NAME", reportTitle);
            intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", mEnvValues);
            getActivity().startActivityForResult(intent, REPORT_ACTIVITY_REQUEST_CODE);
        }
    }

    private void showMainBoardReportsList(List<ReportListModel> reportList) {
        mReportList.setAdapter(new ReportListAdapter(getActivity(), reportList));
    }

    private void initDefaultEnvironmentValue(ContentValues values)
    {
        // Both keys get 1; they are used only when no environment values were found.
        values.put("RouteIdStr", 1);
        values.put("RouteId", 1);
    }

    private void showReport(ContentValues values, int reportId, String reportNamePlurplePolicy)
    {
        Intent intent = new Intent(getActivity(), ReportViewActivity.class);
        intent.putExtra("ReportViewActivity.REPORT_ID", reportId);
        // A null or empty name leaves the name extra out of the intent.
        if (!TextUtils.isEmpty(reportNamePlurplePolicy))
            intent.putExtra("ReportViewActivity.REPORT_NAME", reportNamePlurplePolicy);
        intent.putExtra("ReportViewActivity.REPORT_ENVIRONMENT_VALUES", values);
        getActivity().startActivity(intent);
    }

    private AdapterView.OnItemClickListener mReportListItemClick = new AdapterView.OnItemClickListener()
    {
        // Clicks are routed through the action wrapped by SpamProtectedAction instead of calling
        // doOnItemClick directly.
        final Action1<Integer> onItemClickAction = new SpamProtectedAction<>((Action1<Integer>) this::doOnItemClick).getAction();

        @Override
        public void onItemClick(AdapterView<?> parent, View container, int position, long id) {
            onItemClickAction.run(position);
        }

        private void doOnItemClick(int position)
        {
            ReportListAdapter reportListAdapter = (ReportListAdapter) mReportList.getAdapter();
            // A null item is skipped without opening anything or logging.
            ReportListModel reportListModel = reportListAdapter.getItem(position);
            if (reportListModel != null)
            {
                if (reportListModel.isWebPage) {
                    Context context = getContext();
                    // getContext returns null once the fragment is detached; in that case nothing
                    // opens, but the click is still logged.
                    if (context != null)
                        new BiToolHelper().startBiTool(context, reportListModel.url);
                }
                else {
                    mReportId = reportListModel.reportId;
                    // Written into the shared mEnvValues, so the key stays set for later clicks
                    // and is replaced by each new report id.
                    mEnvValues.put("reportId", mReportId);
                    showReport(mEnvValues, mReportId, reportListModel.reportName);
                }
                Logger.log(Event.MainboardFormReports, Activity.Click, "name=" + reportListModel.reportName);
            }
        }
    };
}
