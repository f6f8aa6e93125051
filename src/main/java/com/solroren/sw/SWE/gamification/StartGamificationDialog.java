/*
 * Asks for confirmation before gamification starts. newInstance makes the dialog non-cancelable,
 * so it closes only through its buttons. Both buttons come to onClick, which passes the checkbox
 * state to the positive callback.
 */
package com.solroren.sw.SWE.gamification;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

/**
 * Asks whether to start gamification, with a "don't ask again" box whose state goes to the
 * positive callback. Like InstallGamificationDialog, the listener is not kept across recreation.
 */
public class StartGamificationDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Set after newInstance; while it is null, button clicks only close the dialog.
     */
    private StartGamificationDialogListener mListener;
    private CheckBox mDoNotAsk;

    public static StartGamificationDialog newInstance() {
        StartGamificationDialog dialog = new StartGamificationDialog();
        // Back presses and touches outside do not close the dialog.
        dialog.setCancelable(false);
        return dialog;
    }

    public void setListener(StartGamificationDialogListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new checkbox is made each time the dialog is created, so a recreated dialog starts
        // unchecked.
        mDoNotAsk = new CheckBox(getActivity());
        mDoNotAsk.setText(R.string.msg_dont_show_this_dialog_again);
        return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_start_gamification)
                .setView(mDoNotAsk)
                .setPositiveButton(R.string.label_continue, this)
                .setNegativeButton(R.string.label_cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mListener == null)
            return;
        // No neutral button is set, so only these two values reach the listener.
        if (which == DialogInterface.BUTTON_POSITIVE)
            mListener.onStartDialogPositive(mDoNotAsk.isChecked());
        else if (which == DialogInterface.BUTTON_NEGATIVE)
            mListener.onStartDialogNegative();
    }

    public interface StartGamificationDialogListener {
        void onStartDialogPositive(boolean isDoNotAsk);

        void onStartDialogNegative();
    }
}
