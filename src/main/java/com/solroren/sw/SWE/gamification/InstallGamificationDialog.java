/*
 * Shows a non-cancelable alert asking the user to continue or cancel installing the gamification
 * module, and reports the choice to a listener. The message comes from the arguments bundle and
 * falls back to a string resource when it is absent or empty. The caller sets the listener through
 * setListener; it is held only in a field, not in the arguments.
 */
package com.solroren.sw.SWE.gamification;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class InstallGamificationDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String BUNDLE_MESSAGE = "BUNDLE_MESSAGE";
    private InstallGamificationDialogListener mListener;
    private String mMessage;

    /**
     * Sets an empty Bundle so getArguments is non-null in onCreate; the missing message then
     * selects the default text.
     */
    public static InstallGamificationDialog newInstance() {
        InstallGamificationDialog dialog = new InstallGamificationDialog();
        // Back press and outside touches do not close it, so the user must pick one of the two
        // buttons.
        dialog.setCancelable(false);
        dialog.setArguments(new Bundle());
        return dialog;

    }
    public static InstallGamificationDialog newInstance(String message) {
        InstallGamificationDialog dialog = new InstallGamificationDialog();
        dialog.setCancelable(false);
        Bundle args = new Bundle();
        args.putString(BUNDLE_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;

    }
    public void setListener(InstallGamificationDialogListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessage = getArguments().getString(BUNDLE_MESSAGE, null);

        // Covers both a null and an empty message passed to newInstance.
        if (TextUtils.isEmpty(mMessage))
            mMessage = getString(R.string.msg_install_gamification_module);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(mMessage)
                .setPositiveButton(R.string.label_continue, this)
                .setNegativeButton(R.string.label_cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Either button also dismisses the dialog; with no listener set, a click only closes it.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (mListener != null)
                    mListener.onInstallDialogPositive();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (mListener != null)
                    mListener.onInstallDialogNegative();
                break;
        }
    }

    public interface InstallGamificationDialogListener {
        void onInstallDialogPositive();
        void onInstallDialogNegative();
    }
}
