/*
 * Shows a non-cancelable alert asking the user to turn on location. The positive button opens the
 * system location settings screen. The negative button hands control back to the host through the
 * listener set with setOnCancellClickListener.
 */
package com.solroren.sw.supervisor.gps.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class GpsInfoDialog extends DialogFragment {

    /**
     * The negative button calls this listener without a null check, so it has to be set before the
     * user can press cancel.
     */
    private OnCancellClickListener mOnCancellClickListener;

    /**
     * Creates a new non-cancelable instance of this dialog fragment.
     * @return A new instance of GpsInfoDialog.
     */
    public static GpsInfoDialog newInstance() {
        final GpsInfoDialog dialog = new GpsInfoDialog();
        // With cancelable off, back presses and outside taps do nothing, so the dialog closes only
        // through one of its two buttons.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button starts the location source settings activity; AlertDialog itself
        // dismisses the dialog after either button click.
        return new AlertDialog.Builder(getActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.c_svm_msg_map_gps_setting)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(R.string.c_svm_location_setting_go_button,
                        (dialogInterface, i) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                )
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i)
                        -> mOnCancellClickListener.onCancellClick())
                .create();
    }

    public interface OnCancellClickListener {
        void onCancellClick();
    }

    public void setOnCancellClickListener(OnCancellClickListener onCancellClickListener) {
        this.mOnCancellClickListener = onCancellClickListener;
    }
}
