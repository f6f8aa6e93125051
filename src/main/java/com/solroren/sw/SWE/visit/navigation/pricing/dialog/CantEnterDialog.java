package com.solroren.sw.SWE.visit.navigation.pricing.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

/**
 * Tells why an entered pricing value was refused. The message is kept in the arguments.
 */
public class CantEnterDialog extends DialogFragment {
    private static final String BUNDLE_MESSAGE = "BUNDLE_MESSAGE";

    public static CantEnterDialog newInstance(String message) {
        CantEnterDialog dialog = new CantEnterDialog();
        Bundle args = new Bundle();
        args.putString(BUNDLE_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(requireArguments().getString(BUNDLE_MESSAGE))
                .setPositiveButton(R.string.label_ok, null)
                .create();
    }
}
