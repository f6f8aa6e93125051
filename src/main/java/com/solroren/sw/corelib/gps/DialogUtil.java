/*
 * Builds and immediately shows one of two alert dialogs in the same rounded theme: a retry prompt
 * after a coordinate request fails, and a prompt to open location settings. Each wires the
 * caller's positive, negative and dismiss listeners and returns the dialog already shown, so the
 * caller can dismiss it later. The retry dialog cannot be closed with the back key; the settings
 * dialog can, which triggers the dismiss listener.
 */
package com.solroren.sw.corelib.gps;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.corelib.R;

public class DialogUtil {

    public static AlertDialog showReceiveCoordinateFailedDialog(Context context,
                                                                DialogInterface.OnClickListener onPositiveListener,
                                                                DialogInterface.OnClickListener onNegativeListener,
                                                                DialogInterface.OnDismissListener onDismissListener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.label_location_service_info_title)
                .setMessage(R.string.c_label_dialog_olgps_warning_body)
                .setPositiveButton(R.string.c_msg_retry, onPositiveListener)
                .setNegativeButton(android.R.string.cancel, onNegativeListener)
                .setOnDismissListener(onDismissListener)
                .setCancelable(false)
                .create();
        alertDialog.show();
        // Set after show; outside taps never close either dialog, so the user must choose a
        // button.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    public static AlertDialog showGPSDisabledDialog(Context context,
                                                    DialogInterface.OnClickListener onPositiveListener,
                                                    DialogInterface.OnClickListener onNegativeListener,
                                                    DialogInterface.OnDismissListener onDismissListener) {
        // No setCancelable(false) here, unlike the retry dialog, so the back key cancels this one.
        final AlertDialog alertDialog = new AlertDialog.Builder(context, R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.c_svm_msg_map_gps_setting)
                .setPositiveButton(R.string.c_svm_location_setting_go_button, onPositiveListener)
                .setNegativeButton(android.R.string.cancel, onNegativeListener)
                .setOnDismissListener(onDismissListener)
                .create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }
}
