/*
 * A progress dialog fragment that cannot be cancelled and has no set end point. Its title string
 * resource travels in the fragment arguments, so onCreateDialog can read it back after the
 * framework recreates the fragment. The dialog always shows the same progress message and has to
 * be dismissed by code.
 */
package com.solroren.sw.SWE.visit.navigation.biz.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;

public class VisitProgressDialog extends DialogFragment {

    private static final String KEY_TITLE_RES = "key_title_res";

    public static VisitProgressDialog newInstance(int dialogTitle) {
        VisitProgressDialog instance = new VisitProgressDialog();
        // Turning off cancelling here, together with setCanceledOnTouchOutside(false) below, means
        // neither the back key nor a touch outside closes the dialog.
        instance.setCancelable(false);

        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_RES, dialogTitle);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int titleRes = getArguments().getInt(KEY_TITLE_RES);

        ProgressDialog busyDialog = new ProgressDialog(getActivity(), R.style._AlertDialogThemeRounded);
        busyDialog.setTitle(titleRes);
        busyDialog.setMessage(getActivity().getString(R.string.target_activity_progress_message));
        busyDialog.setCanceledOnTouchOutside(false);
        busyDialog.setIndeterminate(true);
        return busyDialog;
    }

    /**
     * Shows the dialog, committing the transaction even if the state has already been saved.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Once state is saved, this add is not part of it, so the dialog can be missing when the
        // activity is restored from that state.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
