/*
 * Shows a single string resource as a plain message dialog. The newInstance factories put the
 * resource id into the fragment arguments and set cancelability. onCreateDialog reads the id back
 * from those arguments, so the message survives recreation of the fragment.
 */
package com.solroren.sw.SWE.visit.navigation.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class MessageDialog extends DialogFragment{

    public static MessageDialog newInstance(int message) {
        // Defaults to a cancelable dialog.
        return newInstance(message, true);
    }

    public static MessageDialog newInstance(int message, boolean isCancelable) {
        final Bundle b = new Bundle();
        b.putInt("message", message);
        final MessageDialog dialog = new MessageDialog();
        dialog.setArguments(b);
        // The dialog has no buttons, so when this is false the user cannot close it and the caller
        // must dismiss it.
        dialog.setCancelable(isCancelable);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        int message = bundle.getInt("message");
        return new AlertDialog.Builder(getActivity()).setMessage(message).create();
    }
}
