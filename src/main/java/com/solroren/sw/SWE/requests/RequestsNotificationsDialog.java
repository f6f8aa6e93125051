/*
 * Non-cancelable dialog listing request notifications loaded from DbRequests when the dialog is
 * built; pressing OK marks requests as viewed and then closes it.
 */
package com.solroren.sw.SWE.requests;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.adapter.RequestsNotificationsDialogListAdapter;
import com.solroren.sw.SWE.requests.db.DbRequests;

public class RequestsNotificationsDialog extends DialogFragment {

    public static RequestsNotificationsDialog newInstance() {
        RequestsNotificationsDialog f = new RequestsNotificationsDialog();
        // With cancel disabled, back press and outside touches do not close the dialog, so it
        // closes through the OK button, which also records the viewed mark.
        f.setCancelable(false);
        f.setArguments(new Bundle());

        return f;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Items are read once per onCreateDialog call, and the list is not reloaded while the
        // dialog is open.
        DbRequests.DbRequestsNotificationsListCmd requestsNotificationsListCmd =
                DbRequests.createRequestsNotificationsList();
        RequestsNotificationsDialogListAdapter adapter =
                new RequestsNotificationsDialogListAdapter(getActivity(),
                        requestsNotificationsListCmd.getItems());
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_requests_notification_dialog)
                .setView(listView)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    // The viewed mark is written before dismiss, so it is recorded even though the
                    // dialog goes away right after.
                    DbRequests.setRequestsViewed();
                    dialog.dismiss();
                }).create();
    }
}
