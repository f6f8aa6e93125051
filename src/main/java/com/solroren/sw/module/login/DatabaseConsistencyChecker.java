/*
 * Checks a stored consistency flag before an activity continues. A negative I_DB_CONSISTENCY_FLAG
 * counts as consistent; any other value shows a cancelable warning dialog whose OK button opens
 * the synchronization screen. The two-argument overload lets callers skip the check entirely.
 */
package com.solroren.sw.module.login;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;

public class DatabaseConsistencyChecker {

    public static boolean isDbConsistent(FragmentActivity activity) {
        // For example, -1 passes; 0 or any positive value fails and shows the dialog.
        boolean res = Preferences.getObj().I_DB_CONSISTENCY_FLAG.get().intValue() < 0;
        if (!res) {
            WarningDialogFragment.getInstance()
                    .show(activity.getSupportFragmentManager(),
                            WarningDialogFragment.class.getSimpleName());
        }
        return res;
    }

    public static boolean isDbConsistent(FragmentActivity activity, boolean needCheckConsistency) {
        // With false, no check runs and no dialog appears.
        if (needCheckConsistency) {
            return isDbConsistent(activity);
        } else {
            return true;
        }
    }

    /**
     * Cancelable warning shown when the database is flagged inconsistent.
     */
    public static final class WarningDialogFragment extends DialogFragment {

        public static WarningDialogFragment getInstance() {
            final WarningDialogFragment f = new WarningDialogFragment();
            f.setCancelable(true);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Only OK launches the sync activity; dismissing or cancelling just closes the dialog.
            return new AlertDialog.Builder(requireActivity(),
                    com.solroren.sw.corelib.R.style._AlertDialogThemeRounded)
                    .setPositiveButton(R.string.label_ok, (dialog, which) ->
                            requireActivity().startActivity(
                                    SyncActivity.getSyncActivityIntent(getActivity()))
                    )
                    .setCancelable(true)
                    .setMessage(R.string.label_inconsistent_db_warning_dialog_message)
                    .setTitle(R.string.label_inconsistent_db_warning_dialog_title)
                    .create();
        }
    }
}
