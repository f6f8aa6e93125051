/*
 * Listens for the sync ping finished broadcast and, if the new-information alert preference is on
 * and there are messages, shows an alert in the current toolbar activity. The alert cannot be
 * dismissed by back press or an outside touch. Its OK button opens the information list filtered
 * to messages that have not been viewed. register returns the receiver so the caller can
 * unregister it later.
 */
package com.solroren.sw.SWE.information;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.information.db.DbInformation;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

public class InformationEndSyncReceiver extends BroadcastReceiver {

    public static BroadcastReceiver register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solroren.sw.SWE.intent.action.SYNC_PING_FINISHED");
        BroadcastReceiver broadcastReceiver = new InformationEndSyncReceiver();
        // From Android 13 a receiver registered at runtime can carry an export flag;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, filter);
        }

        return broadcastReceiver;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        boolean showAlert = Preferences.getObj().B_SHOW_NEW_INFO_MESSAGE_ALERT.get();

        if (showAlert && DbInformation.getMessageCount() > 0) {
            Activity activity = CoreApplication.currentActivity();
            // If the foreground activity is not a ToolbarActivity, or there is none, the broadcast
            // is ignored and nothing is shown later.
            if (activity instanceof ToolbarActivity) {
                FragmentManager fragmentManager = ((ToolbarActivity) activity).getSupportFragmentManager();
                final DialogFragment newICDataAlertDialog = (DialogFragment) fragmentManager
                        .findFragmentByTag(NewInformationAlertDialog.TAG);
                // Looking up by tag stops repeated broadcasts from stacking several copies of the
                // dialog.
                if (newICDataAlertDialog == null)
                    NewInformationAlertDialog.getInstance()
                            .show(fragmentManager, NewInformationAlertDialog.TAG);
            }
        }
    }

    public static class NewInformationAlertDialog extends DialogFragment {

        static final String TAG = "NewInformationAlertDialog";

        public static NewInformationAlertDialog getInstance() {
            NewInformationAlertDialog newInformationAlertDialog = new NewInformationAlertDialog();
            // Non-cancelable, so the back button does not dismiss it; only the two buttons close
            // it.
            newInformationAlertDialog.setCancelable(false);
            return newInformationAlertDialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AlertDialog dialog = new AlertDialog.Builder(requireActivity(),
                    R.style._AlertDialogThemeRounded)
                    .setTitle(R.string.c_msg_attention)
                    .setMessage(R.string.msg_new_information_message)
                    .setNegativeButton(R.string.label_cancel, (d, which) -> dismiss())
                    .setPositiveButton(R.string.label_ok, (d, which) -> {
                        Intent intent = new Intent(requireActivity(), InformationListActivity.class);
                        // Asks the list screen to show only messages that have not been viewed.
                        intent.putExtra(InformationListActivity.KEY_ONLY_NOT_VIEWED, true);

                        startActivity(intent);

                        dismiss();
                    })
                    .create();
            // Also blocks dismissal by tapping outside the dialog, which setCancelable on the
            // fragment alone does not control.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
