/*
 * Shows a confirm/cancel alert whose title, message and button labels are string resource ids.
 * newInstance stores the ids in the fragment arguments, so they are still there when the fragment
 * is recreated. The click listeners live only in fields, so they must be set on the instance
 * before onCreateDialog builds the dialog. The title is a styled TextView, and the button colors
 * are set once the dialog is shown.
 */
package com.solroren.sw.module.content;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.corelib.R;

public class IRDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_OK_BUTTON_MESSAGE = "okButtonMessage";
    private static final String ARG_CANCEL_BUTTON_MESSAGE = "cancelButtonMessage";

    /**
     * Passed straight to the builder in onCreateDialog. Setting a listener after the dialog is
     * built does not affect it.
     */
    private DialogInterface.OnClickListener mOnOkListener;
    private DialogInterface.OnClickListener mOnCancelListener;

    public static IRDialog newInstance(@StringRes int title, @StringRes int message,
                                       @StringRes int okButtonMessage, @StringRes int cancelButtonMessage) {
        // The dialog is cancelable by default.
        return newInstance(title, message, okButtonMessage, cancelButtonMessage, true);
    }

    public static IRDialog newInstance(@StringRes int title, @StringRes int message, @StringRes int okButtonMessage,
                                       @StringRes int cancelButtonMessage, boolean isCancelable) {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_MESSAGE, message);
        args.putInt(ARG_OK_BUTTON_MESSAGE, okButtonMessage);
        args.putInt(ARG_CANCEL_BUTTON_MESSAGE, cancelButtonMessage);

        IRDialog fragment = new IRDialog();
        fragment.setArguments(args);
        // When false, back press and outside taps do not dismiss the dialog, so only the two
        // buttons close it.
        fragment.setCancelable(isCancelable);

        return fragment;
    }

    public void setOnOkListener(@Nullable DialogInterface.OnClickListener onOkListener) {
        mOnOkListener = onOkListener;
    }

    public void setOnCancelListener(@Nullable DialogInterface.OnClickListener onCancelListener) {
        mOnCancelListener = onCancelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Non-null only for instances built through newInstance. Each value read here is a
        // resource id, not text.
        Bundle args = getArguments();
        @StringRes int title = args.getInt(ARG_TITLE);
        @StringRes int message = args.getInt(ARG_MESSAGE);
        @StringRes int okButtonMessage = args.getInt(ARG_OK_BUTTON_MESSAGE);
        @StringRes int cancelButtonMessage = args.getInt(ARG_CANCEL_BUTTON_MESSAGE);

        TextView titleTV = new TextView(getActivity());
        titleTV.setTextAppearance(getActivity(), R.style._TextAppearance_TitleBold);
        // The left, top and right padding use _base_padding_lr, while the bottom uses
        // _base_padding_tb.
        titleTV.setPadding(
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
        titleTV.setText(title);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style._AlertDialogThemeRoundedRedPositive)
                .setCustomTitle(titleTV)
                .setMessage(message)
                .setNegativeButton(cancelButtonMessage, mOnCancelListener)
                .setPositiveButton(okButtonMessage, mOnOkListener);

        AlertDialog dialog = builder.create();

        // AlertDialog exposes its buttons only once they exist, so the colors are applied in the
        // show callback and not right after create().
        dialog.setOnShowListener(dialog_onShowListener -> {
            // set button colors
            // OK button
            Button okButton = ((AlertDialog) dialog_onShowListener).getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setTextColor(ContextCompat.getColor(getContext(), R.color.alert_dialog_positive_button));

            Button cancelButton = ((AlertDialog) dialog_onShowListener).getButton(AlertDialog.BUTTON_NEGATIVE);
            cancelButton.setTextColor(ContextCompat.getColor(getContext(), R.color.alert_dialog_negative_button));
        });

        return dialog;
    }
}
