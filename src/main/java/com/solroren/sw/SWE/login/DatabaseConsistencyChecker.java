/*
 * Reads the stored consistency flag and, when it marks the database as inconsistent, shows a
 * cancellable warning whose OK button opens SyncActivity.
 */
package com.solroren.sw.SWE.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;

public class DatabaseConsistencyChecker {

	public static boolean isDbConsistent(FragmentActivity act) {

		int dbConsistencyFlag = Preferences.getObj().I_DB_CONSISTENCY_FLAG
				.get();

		// Flag values 0 and 2 mean inconsistent; every other value, such as 1, counts as
		// consistent. The dialog is shown before false is returned.
		boolean isDbConsistent = !((dbConsistencyFlag == 0) || (dbConsistencyFlag == 2));

		if (!isDbConsistent) {
			WarningDialogFragment.getInstance().show(
					act.getSupportFragmentManager(),
					WarningDialogFragment.class.getSimpleName());
		}
		return isDbConsistent;
	}

	public static final class WarningDialogFragment extends DialogFragment {

		public static WarningDialogFragment getInstance() {

			WarningDialogFragment dialog = new WarningDialogFragment();
			dialog.setCancelable(true);
			return dialog;
		}

		@Override
		public @NonNull
		Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only OK starts synchronization; cancelling just dismisses the warning.
					Intent startSync = new Intent(getActivity(), SyncActivity.class);
					getActivity().startActivity(startSync);
				}
			});

			adb.setCancelable(true);
			adb.setMessage(R.string.label_inconsistent_db_warning_dialog_message);
			adb.setTitle(R.string.label_inconsistent_db_warning_dialog_title);
			return adb.create();
		}
	}
}
