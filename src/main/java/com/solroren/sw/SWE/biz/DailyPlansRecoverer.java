package com.solroren.sw.SWE.biz;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.daily_plans.DailyPlansActivity;
import com.solroren.sw.SWE.directory.daily_plans.db.DbDailyPlans;
import com.solroren.sw.module.login.db.DbUnfinishedData;

/**
 * Daily plans left unsaved (working set tblDailyPlanForMerchandiser_E): offers to continue them in
 * DailyPlansActivity with the plan type of the working set, or to discard them.
 */
public class DailyPlansRecoverer {
    private DailyPlansRecoverer() {
    }

    /** Returns true when an unfinished daily plan exists (the dialog is then shown). */
    public static boolean actionIfUnfinishedExisting(final FragmentActivity activity) {
        boolean hasUnfinished = DbUnfinishedData.hasUnfinishedDailyPlan();
        if (hasUnfinished) {
            new AlertDialog.Builder(activity, R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(DbUnfinishedData.getRecoverMessage(activity))
                    .setCancelable(false)
                    .setPositiveButton(R.string.label_continue, (dialog, which) -> {
                        Intent intent = new Intent(activity, DailyPlansActivity.class);
                        intent.putExtra(DailyPlansActivity.EXTRAS_DAILY_PLAN_TYPE_TAG,
                                MainDbProvider.queryForInt("SELECT PlanType FROM tblDailyPlanForMerchandiser_E LIMIT 1"));
                        activity.startActivity(intent);
                        dialog.dismiss();
                    })
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                        DbDailyPlans.cancel();
                        dialog.dismiss();
                    }).show();
        }
        return hasUnfinished;
    }
}
