package com.solroren.sw.SWE.visit.navigation.target;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.OnNavigationDrawerListener;
import com.solroren.sw.SWE.visit.StartContentListener;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRule;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizController;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.biz.BizNavigator.ActivityModel;
import androidx.lifecycle.ViewModelProvider;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerViewModel;
import com.solroren.sw.SWE.visit.navigation.biz.ViewModelFactory;
import com.solroren.sw.SWE.visit.navigation.biz.VisitDurationService;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.biz.DrawerUtil;
import com.solroren.sw.SWE.visit.navigation.biz.ui.VisitProgressDialog;
import com.solroren.sw.SWE.visit.utils.VisitUtils;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.utils.HashMapParcelable;

import java.util.List;

/**
 * The visit screen: hosts {@link TargetFragment} with the outlet's activities and the visit drawer,
 * opens each activity in {@link BizActivity}, and saves or cancels the visit.
 * Extras: KEY_OUTLET_ID, KEY_ROUTE_ID, KEY_VISIT_MODE (1 new visit, 2 edit, 3 reopened), KEY_BASE_ORDER_NO,
 * KEY_EDIT_ACTIVITY (activity opened at once, e.g. quick order). Started without extras (VisitDurationService,
 * visit time limit reached) it drops the active visit.
 */
public class TargetActivity extends ToolbarActivity implements TargetFragment.OnActivitySelectedListener,
        TargetFragment.OnTargetUpdateListener, OnDismissClickListener, StartContentListener, OnNavigationDrawerListener {

    private static final String TAG_TARGET = "TargetFragment";
    private static final String TAG_PROGRESS = "TargetActivity.PROGRESS";
    private static final String TAG_DISMISS = "TargetActivity.DISMISS";
    /** The request code the drawer starts activities with as well. */
    private static final int REQUEST_ACTIVITY = 55;

    private BizModel mBizModel;
    private BizController mController;
    private int mVisitMode;
    private long mOutletId;
    /** The save or cancel task still running, handed on to the screen recreated meanwhile. */
    private static VisitTask sRunningTask;

    /** Report environment of the visit's outlet and route (keys as ReportsFragment reads them). */
    public static HashMapParcelable initDataForReportActivity(long outletId, long routeId) {
        HashMapParcelable values = new HashMapParcelable();
        values.put("OL_id", String.valueOf(outletId));
        values.put("RouteId", String.valueOf(routeId));
        values.put("RouteIdStr", String.valueOf(routeId));
        return values;
    }

    /**
     * Sets the activity's visit state and adds it to the visited activities of the open visit
     * (Preferences S_VISITED_ACTIVITY, comma separated; cleared when the visit is saved or cancelled).
     */
    public static void saveVisitedAct(ActivityModel activityModel, int state, long olCardId) {
        activityModel.setVisitState(state);
        String visited = Preferences.getObj().S_VISITED_ACTIVITY.get();
        String id = activityModel.getActivityId();
        if (visited == null || visited.isEmpty())
            Preferences.getObj().S_VISITED_ACTIVITY.set(id);
        else if (!("," + visited + ",").contains("," + id + ","))
            Preferences.getObj().S_VISITED_ACTIVITY.set(visited + "," + id);
    }

    @Override
    protected int getDrawerState(Bundle savedState) {
        return DRAWER_STATE_NAVIGATION;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        if (savedInstanceState != null && sRunningTask != null)
            sRunningTask.mHost = this;
        Bundle extras = getIntent().getExtras();
        BizVisit visit = getBizModel().getVisit();
        if (extras == null) {
            mOutletId = visit.getOutletId();
            mController = new BizController(mOutletId, visit.getCustId());
            mController.init(false, visit.getOlCardId(), mOutletId);
            if (savedInstanceState == null)
                dismiss();
            return;
        }
        mVisitMode = extras.getInt("KEY_VISIT_MODE");
        mOutletId = extras.getLong("KEY_OUTLET_ID");
        mController = new BizController(mOutletId, visit.getCustId());
        mController.init(mVisitMode == 1, visit.getOlCardId(), mOutletId);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_frame_layout, new TargetFragment(), TAG_TARGET)
                    .commit();
            // the visit's duration and its limit count on from the time its earlier sessions took
            long usedTime = MainDbProvider.queryForLong(0L, "SELECT ifnull(VisitTimeSec, 0) FROM tblOutletCardH WHERE OLCard_Id = ? AND Edit = 1", visit.getOlCardId());
            new ViewModelProvider(this, new ViewModelFactory()).get(DrawerViewModel.class).startVisitDurationCounter(usedTime);
            VisitDurationService.startVisitDurationTimer(this, usedTime);
            ActivityModel editActivity = mController.getActivityModel(extras.getString(BizVisit.KEY_EDIT_ACTIVITY, ""));
            if (editActivity != null)
                onActivitySelected(editActivity);
        } else {
            mController.onRestoreState(savedInstanceState);
            Fragment dismissDialog = getSupportFragmentManager().findFragmentByTag(TAG_DISMISS);
            if (dismissDialog != null)
                ((DismissVisitDialog) dismissDialog).setDismissClickListener(this);
        }
    }

    @Override
    protected void initNavigationPanel(FrameLayout container) {
        super.initNavigationPanel(container);
        DrawerUtil.setDrawer(container, this, mDrawerLayout, getBizModel().getVisit().isQuickOrder());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mController.onSaveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    public BizModel getBizModel() {
        if (mBizModel == null)
            mBizModel = BizModel.getActive();
        return mBizModel;
    }

    public List<ActivityModel> getActivityList() {
        return mController.getActivityList();
    }

    private TargetFragment getTargetFragment() {
        return (TargetFragment) getSupportFragmentManager().findFragmentByTag(TAG_TARGET);
    }

    public void setLastSelectedPosition(ActivityModel activityModel) {
        TargetFragment fragment = getTargetFragment();
        if (fragment != null)
            fragment.setLastSelectedPosition(activityModel);
    }

    @Override
    public void onActivitySelected(ActivityModel data) {
        onActivitySelected(data, -1, null);
    }

    @Override
    public void onActivitySelected(ActivityModel data, String ruleId) {
        onActivitySelected(data, -1, ruleId);
    }

    /** Opens the activity in BizActivity, with its check rules and the rule picked (-1 for none). */
    @Override
    public void onActivitySelected(ActivityModel data, int rulePosition, String ruleId) {
        BizVisit visit = getBizModel().getVisit();
        String activityId = data.getActivityId();
        Intent intent = BizActivity.getStartIntent(this, data.getModel().frgType, activityId);
        intent.putExtra("KEY_OUTLET_ID", visit.getOutletId());
        intent.putExtra("KEY_VISIT_MODE", mVisitMode);
        intent.putExtra(ActivityCheckRule.CHECK_RULE_LIST, ActivityCheckRule.getRuleListBundle(data.getRuleList()));
        intent.putExtra(ActivityCheckRule.SELECTED_RULE, rulePosition);
        intent.putExtra("KEY_ACTIVITY_FLAG", data.getModel().flag);
        intent.putExtra("KEY_ACTIVITY_ID", activityId);
        if (activityId.equals("act_Ordering")) {
            long baseOrderNo = getIntent().getLongExtra("KEY_BASE_ORDER_NO", 0);
            if (baseOrderNo != 0)
                intent.putExtra("KEY_BASE_ORDER_NO", baseOrderNo);
        } else if (activityId.equals("act_Debts")) {
            intent.putExtra("BUNDLE_STARTED_AS_VISIT_ACTIVITY", true);
            intent.putExtra("BUNDLE_STARTED_FROM_VISIT", true);
            intent.putExtra("outlet_id_key", visit.getOutletId());
            intent.putExtra("cust_id_key", visit.getCustId());
        }
        startActivityForResult(intent, REQUEST_ACTIVITY);
        saveVisitedAct(data, 3, visit.getOlCardId());
    }

    /** Back from an activity: re-check the rules, unlock the next activity, run a save asked for meanwhile. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TargetFragment fragment = getTargetFragment();
        if (requestCode == REQUEST_ACTIVITY && fragment != null) {
            mController.doCheckRule(true, false);
            fragment.onCheckRuleFinish(false);
            fragment.unlockActivity();
            fragment.saveVisitOnCommand();
        }
    }

    /** Back asks whether to drop the visit (DismissVisitDialog); the answer comes to {@link #dismiss()}. */
    @Override
    protected boolean onBackPress() {
        DismissVisitDialog dialog = DismissVisitDialog.newInstance(mVisitMode);
        dialog.setDismissClickListener(this);
        dialog.show(getSupportFragmentManager(), TAG_DISMISS);
        return false;
    }

    /**
     * Saves the visit and closes the screen. Unless the rule check is skipped (drafts), a visit
     * whose obligatory activities are not done stays open and the incomplete activities are listed.
     */
    public void performSaveVisit(boolean skipRuleCheck, boolean isDraft, boolean isPaused) {
        if (!skipRuleCheck && BizController.OBLIGATORY_NOT_COMP.equals(mController.doCheckRule(true, false))) {
            TargetFragment fragment = getTargetFragment();
            if (fragment != null) {
                fragment.onCheckRuleFinish(false);
                fragment.onViewModeChange(TargetFragment.VIEW_MODE_INCOMPLETE);
            }
            return;
        }
        new VisitTask(R.string.target_activity_progress_title_save, RESULT_OK, () ->
                mController.save(getBizModel().getVisit().getOlCardId(), isDraft, isPaused)).execute();
    }

    /** Drops the visit (the user confirmed, or the visit ran over its time limit) and closes the screen. */
    @Override
    public void dismiss() {
        new VisitTask(R.string.target_activity_progress_title_cancel, RESULT_CANCELED, () ->
                mController.cancel(getBizModel().getVisit().getOlCardId(), false)).execute();
    }

    @Override
    public void onTargetUpdate() {
        TargetFragment fragment = getTargetFragment();
        if (fragment != null)
            fragment.update();
    }

    @Override
    public void onStartContent(long olCardId) {
        VisitUtils.startVisitContent(this, olCardId);
    }

    @Override
    public void onCloseNavigationPanel() {
        closeNavigationPanel();
    }

    /** Runs a save or cancel off the main thread behind the visit progress dialog, then finishes. */
    private class VisitTask extends AsyncTask<Void, Void, Void> {
        private final int mTitle;
        private final int mResult;
        private final Runnable mWork;
        private TargetActivity mHost = TargetActivity.this;

        VisitTask(int title, int result, Runnable work) {
            mTitle = title;
            mResult = result;
            mWork = work;
        }

        @Override
        protected void onPreExecute() {
            sRunningTask = this;
            VisitProgressDialog.newInstance(mTitle).show(getSupportFragmentManager(), TAG_PROGRESS);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            mWork.run();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (sRunningTask == this)
                sRunningTask = null;
            DrawerUtil.stopVisitDurationCounter(mHost);
            Fragment progress = mHost.getSupportFragmentManager().findFragmentByTag(TAG_PROGRESS);
            if (progress != null)
                ((VisitProgressDialog) progress).dismissAllowingStateLoss();
            mHost.setResult(mResult);
            mHost.finish();
        }
    }
}
