/*
 * Decides, from a mode read from the local database, whether a screen must warn about
 * synchronization or start it before going on. Each check runs ForceSynchronizationSC, reads its
 * ForceSyncMode column and switches on the result. The outcomes are a warning dialog whose OK
 * button opens sync, an immediate sync, or a task supplied by the caller. Starting sync means
 * launching MainBoardActivity with an extra that asks it to open synchronization. The
 * FragmentActivity check can also be called through a static SpamProtectedFunction wrapper.
 */
package com.solroren.sw.SWE.force_synchronization;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.force_synchronization.db.ForceSynchronizationSC;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.corelib.function.Function2;
import com.solroren.sw.corelib.utils.SpamProtectedFunction;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.SWE.force_synchronization.model.EForceSynchrMode;

public class ForceSynchronizationHelper {
    private ForceSynchronizationHelper(){}

    /**
     * Built once as a static field, so every caller of checkAndStartSynchronizationOnetime shares
     * a single wrapper and any state it keeps; the 1000L and false arguments configure
     * SpamProtectedFunction.
     */
    private static final Function2<FragmentActivity, Runnable, Boolean> sCheckAndStartSynchronizationAction =
            new SpamProtectedFunction<>(1000L, false, (Function2<FragmentActivity, Runnable, Boolean>) ForceSynchronizationHelper::checkAndStartSynchronization).getFunction();

    /**
     * Calls through the shared wrapper instead of calling checkAndStartSynchronization directly.
     */
    public static boolean checkAndStartSynchronizationOnetime(FragmentActivity activity,  @Nullable Runnable synchronizationTask) {
        return sCheckAndStartSynchronizationAction.run(activity, synchronizationTask);
    }

    /**
     * Returns true when a warning, a forced sync or the task was started, and false for eOff or
     * any other mode. synchronizationTask is run only in eSyncNow; when it is null, that mode
     * opens the sync as eForce does.
     */
    public static boolean checkAndStartSynchronization(FragmentActivity activity, Runnable synchronizationTask){
        // The mode is queried again on every call, so new visit counts, option values or a new
        // last-sync time take effect at the next check.
        switch(getForceSyncMode()) {
            case eWarning: showWarninigDialog(activity); return true;
            case eForce: startSynchronization(activity); return true;
            case eSyncNow:
                if (synchronizationTask != null) synchronizationTask.run();
                else startSynchronization(activity);
                return true;
        }
        return false;
    }

    /**
     * For the older screens (support-library activities, no sync task of their own): the warning is
     * a plain dialog, and eSyncNow opens the sync as eForce does.
     */
    public static boolean checkAndStartSyncronization(Activity activity) {
        switch (getForceSyncMode()) {
            case eWarning:
                new android.app.AlertDialog.Builder(activity)
                        .setTitle(R.string.c_msg_attention)
                        .setIcon(R.drawable.ic_dialog_alert)
                        .setMessage(R.string.msg_unsynchronized_visits_exists)
                        .setCancelable(false)
                        .setNegativeButton(R.string.label_cancel, null)
                        .setPositiveButton(R.string.label_ok, (dialog, which) -> startSynchronization(activity))
                        .show();
                return true;
            case eForce:
            case eSyncNow:
                startSynchronization(activity);
                return true;
        }
        return false;
    }

    /**
     * Falls back to eOff when the cursor has no row. Try-with-resources closes the cursor even if
     * reading the column or fromValue throws.
     */
    private static EForceSynchrMode getForceSyncMode(){
        EForceSynchrMode result = EForceSynchrMode.eOff;
        try (Cursor c = MainDbProvider.query(new ForceSynchronizationSC().getSqlCommand())) {
            if(c.moveToFirst())
                result = EForceSynchrMode.fromValue(c.getInt(c.getColumnIndex("ForceSyncMode")));
        }
        return result;
    }

    /**
     * Uses a DialogFragment, which the fragment manager can restore after a configuration change,
     * unlike the plain dialog built in checkAndStartSyncronization.
     */
    private static void showWarninigDialog(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        WarningDialog warningDialog = WarningDialog.newInstance();
        FragmentTransaction ft = fm.beginTransaction();
        Utils.showDialogFragment(ft, warningDialog, "TAG_WARNING_DIALOG");
    }

    /**
     * Public and static with a no-argument constructor, as the framework needs to recreate a
     * fragment. The dialog cannot be cancelled, so the user must choose Cancel, which only
     * dismisses it, or OK, which starts sync.
     */
    public static class WarningDialog extends DialogFragment {

        public static WarningDialog newInstance() {
            return  new WarningDialog();
        }

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return new AlertDialog.Builder(requireContext(), R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setIcon(R.drawable.ic_dialog_alert)
                    .setMessage(R.string.msg_unsynchronized_visits_exists)
                    .setCancelable(false)
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                        // getActivity() is the host at click time, which after recreation can be a
                        // different instance from the activity first passed to the helper.
                        ForceSynchronizationHelper.startSynchronization(getActivity());
                        dialog.dismiss();
                    })
                    .create();
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing MainBoardActivity in the
     * task, so sync opens from the main board instead of stacking a new copy on top. The extra key
     * must match the key the receiving activity reads.
     */
    private static void startSynchronization(Activity activity)
    {
        Intent intent = new Intent(activity, MainBoardActivity.class);
        intent.putExtra("start_synchtonization_activity", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
