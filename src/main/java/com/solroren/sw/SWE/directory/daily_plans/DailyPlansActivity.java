/*
 * Shows one daily plan screen, taking its type from the launching intent and hosting a single
 * DailyPlansFragment under a tag for later lookup. When the data needed to filter that type is
 * missing, the right drawer is locked closed and the fragment is told to show its empty state. On
 * back, the fragment first gets a chance to close its calculator; then, while unfinished plan data
 * exists, the user is asked to confirm before it is discarded. Whether that confirmation dialog
 * was open is saved across recreation, and the dialog is shown again on resume.
 */
package com.solroren.sw.SWE.directory.daily_plans;

import android.os.Bundle;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.daily_plans.db.DbDailyPlans;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.module.login.db.DbUnfinishedData;

public class DailyPlansActivity extends ToolbarActivity {

    public static final String EXTRAS_DAILY_PLAN_TYPE_TAG = "DailyPlansActivity.EXTRAS_DAILY_PLAN_TYPE_TAG";
    private static final String BUNDLE_DIALOG_VISIBLE_TAG = "DailyPlansActivity.BUNDLE_DIALOG_VISIBLE_TAG";
    private static final String DAILY_PLANS_ACTIVITY_FRAGMENT_TAG = "DAILY_PLANS_ACTIVITY_FRAGMENT_TAG";
    private int mPlanType;
    private boolean mIsEmptyViewMust;
    private boolean mDialogIsVisible;


    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        // Requires the intent to carry extras; a missing plan type key reads as 0.
        mPlanType = getIntent().getExtras().getInt(EXTRAS_DAILY_PLAN_TYPE_TAG);
        if (savedInstanceState != null)
            mDialogIsVisible = savedInstanceState.getBoolean(BUNDLE_DIALOG_VISIBLE_TAG);
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        // plan type 1 is filtered by routes, otherwise by priority lists
        mIsEmptyViewMust = mPlanType == DbDailyPlans.OUTLET_PLAN_TYPE
                ? !DbDailyPlans.isExistsRoutForFilter()
                : !DbDailyPlans.isExistsUPLForFilter();

        // With no routes or priority lists to filter by, the right-hand drawer is locked closed so
        // it cannot be swiped open.
        if (mIsEmptyViewMust) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        }

        // Only the first creation adds the fragment; on recreation the restored one keeps its own
        // arguments.
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            DailyPlansFragment fragment = DailyPlansFragment.getInstance(mPlanType, mIsEmptyViewMust);
            getSupportFragmentManager().beginTransaction().replace(
                R.id.activity_frame_layout,
                fragment,
                DAILY_PLANS_ACTIVITY_FRAGMENT_TAG).commit();
        }

    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(final Bundle savedInstanceState) {
        return 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the exit dialog after recreation, using the flag restored in onCreateActivity.
        if (mDialogIsVisible)
            showExitDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_DIALOG_VISIBLE_TAG, mDialogIsVisible);
    }

    @Override
    public boolean onBackPress() {
        // The tag set in onCreateActivity finds the hosted fragment; if it is a
        // NumPad.Calculatable whose onCalcClose returns true, that consumes the back press.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(DAILY_PLANS_ACTIVITY_FRAGMENT_TAG);
        if ((fragment instanceof NumPad.Calculatable) && ((NumPad.Calculatable) fragment).onCalcClose())
            return false;
        else if (DbUnfinishedData.hasUnfinishedDailyPlan()) {
            showExitDialog();
            return false;
        } else {
            Logger.log(mPlanType == DbDailyPlans.OUTLET_PLAN_TYPE ? Event.DailyPlansTypesOutlets : Event.DailyPlansTypesUPL, Activity.Back);
            return true;
        }
    }

    /**
     * The flag is set before show and cleared by the dismiss listener, so it tracks whether the
     * dialog is open. OK logs Back, cancels through DbDailyPlans.cancel() and finishes; Cancel or
     * a touch outside only dismisses.
     */
    private void showExitDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style._AlertDialogThemeRounded)
            .setTitle(R.string.c_msg_attention)
            .setMessage(R.string.label_outlet_task_save_warning)
            .setPositiveButton(R.string.label_ok, ((dialogInterface, i) -> {
                Logger.log(mPlanType == DbDailyPlans.OUTLET_PLAN_TYPE ? Event.DailyPlansTypesOutlets : Event.DailyPlansTypesUPL, Activity.Back);
                DbDailyPlans.cancel();
                finish();
            }))
            .setNegativeButton(android.R.string.cancel, null)
            .setCancelable(true)
            .create();
        dialog.setOnDismissListener(dialogInterface -> mDialogIsVisible = false);
        dialog.setCanceledOnTouchOutside(true);
        mDialogIsVisible = true;
        dialog.show();
    }

}
