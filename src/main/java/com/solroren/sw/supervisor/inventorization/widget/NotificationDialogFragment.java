/*
 * Shows a rounded AlertDialog with a caller-supplied message and an OK button that only dismisses
 * it. The text is kept in the fragment arguments rather than in a field, so it is still there when
 * the fragment is recreated.
 */
package com.solroren.sw.supervisor.inventorization.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

/**
 * A message with an OK button, e.g. that a scanned code matches no equipment. Built with
 * newInstance(context).setMessage(text); the message is kept in the arguments.
 */
public class NotificationDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    public static NotificationDialogFragment newInstance(Context context) {
        NotificationDialogFragment fragment = new NotificationDialogFragment();
        // An empty arguments bundle is attached here so that setMessage has somewhere to write. On
        // an instance created without it, requireArguments would throw.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public NotificationDialogFragment setMessage(String message) {
        requireArguments().putString(ARG_MESSAGE, message);
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.label_ok, null)
                .create();
    }
}
