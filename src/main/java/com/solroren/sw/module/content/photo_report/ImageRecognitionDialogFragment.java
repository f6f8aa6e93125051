/*
 * Shows a confirmation dialog warning that content will be sent for image recognition. A "don't
 * show again" checkbox writes its state to a preference on every click. The send button calls the
 * optional OnSendListener with true; Cancel only closes the dialog. Set the listener with
 * setSendListener after getInstance, before the user can press send.
 */
package com.solroren.sw.module.content.photo_report;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.db.binders.Preferences;

public class ImageRecognitionDialogFragment extends DialogFragment {

    @Nullable
    private OnSendListener mSendListener;

    public static ImageRecognitionDialogFragment getInstance() {
        return new ImageRecognitionDialogFragment();
    }

    public void setSendListener(@NonNull OnSendListener sendListener) {
        mSendListener = sendListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CheckBox checkBox = new CheckBox(getContext());
        // The checkbox starts from the stored preference, so a reopened dialog shows the last
        // choice.
        checkBox.setChecked(Preferences.getObj().B_DONT_SHOW_IR_DIALOG_AGAIN.get());

        checkBox.setOnClickListener(v -> Preferences.getObj().B_DONT_SHOW_IR_DIALOG_AGAIN.set(checkBox.isChecked()
        ));

        checkBox.setText(R.string.msg_dont_show_this_dialog_again);

        checkBox.setTextColor(getResources().getColor(com.solroren.sw.module.content.R.color.c__text_color_950));

        AlertDialog dialog = new AlertDialog.Builder(getContext(), com.solroren.sw.module.content.R.style._AlertDialogThemeRounded)
            .setTitle(R.string.c_msg_attention)
            .setMessage(com.solroren.sw.module.content.R.string.content_will_be_send_for_image_recognition)
            .setPositiveButton(com.solroren.sw.module.content.R.string.content_button_send_exit_photo_report, (dialog1, which) -> {
                if (mSendListener != null) {
                    mSendListener.onSendClick(true);
                }
            })
            .setNegativeButton(R.string.label_cancel, null)
            .setCancelable(false)
            .create();

        // The checkbox is placed as the dialog's custom view with only a left inset.
        dialog.setView(checkBox, getResources().getDimensionPixelSize(com.solroren.sw.module.content.R.dimen._base_padding_lr), 0,
            0, 0);

        // Back presses and outside taps do not dismiss the dialog, so the user must pick one of
        // the two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Colors are set on show because getButton returns the buttons only after the dialog is
        // shown; both buttons get the same color.
        dialog.setOnShowListener(dialogInterface -> {
            AlertDialog alert = (AlertDialog) dialogInterface;
            alert.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(getContext(), com.solroren.sw.module.content.R.color.alert_dialog_negative_button));
            alert.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(getContext(), com.solroren.sw.module.content.R.color.alert_dialog_negative_button));
        });

        return dialog;
    }
}
