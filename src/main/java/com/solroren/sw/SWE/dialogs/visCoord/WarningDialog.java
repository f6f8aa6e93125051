/*
 * Shows an alert dialog with only a message and no buttons set. The message's string resource ID
 * is passed to newInstance and kept in the fragment arguments, so the dialog can rebuild its text
 * when the framework recreates the fragment.
 */
package com.solroren.sw.SWE.dialogs.visCoord;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.solroren.sw.SWE.R;

public class WarningDialog extends DialogFragment {

    public static final String DIALOG_TAG = "DIALOG_TAG.WarningDialog";

    private static final String MESSAGE = "message";

    /**
     * Use this factory rather than the constructor, so that the arguments bundle carrying the
     * message exists.
     */
    public static WarningDialog newInstance(@StringRes int message) {
        Bundle bundle = new Bundle();
        bundle.putInt(MESSAGE, message);

        WarningDialog fragment = new WarningDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Relies on the arguments set by newInstance.
        @StringRes int message = getArguments().getInt(MESSAGE);

        return new AlertDialog.Builder(getActivity(), R.style._AlertDialogTheme)
                .setMessage(message)
                .create();
    }
}
