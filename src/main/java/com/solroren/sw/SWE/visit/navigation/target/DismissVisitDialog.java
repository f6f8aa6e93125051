/*
 * Asks the user to confirm leaving a visit. The wording, button label and theme come from the
 * visit mode passed to newInstance. Confirming calls the registered OnDismissClickListener, and
 * cancelling just closes the dialog.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

public class DismissVisitDialog extends DialogFragment {

    private static final String KEY_VISIT_MODE = "key_visit_mode";
    private OnDismissClickListener mOnDismissClickListener;

    public static DismissVisitDialog newInstance(int visitMode) {
        DismissVisitDialog fragment = new DismissVisitDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_VISIT_MODE, visitMode);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // requireArguments throws if the fragment was not built through newInstance. Mode 2 gets
        // the plain theme and an OK button. Any other value gets the red-positive theme and a
        // Delete button.
        int visitMode = requireArguments().getInt(KEY_VISIT_MODE);
        // visit mode 2 shows the edit variant of the dialog
        AlertDialog dlg = new AlertDialog.Builder(requireActivity(), visitMode == 2
                ? R.style._AlertDialogThemeRounded : R.style._AlertDialogThemeRoundedRedPositive)
                .setTitle(R.string.c_msg_attention)
                .setMessage(visitMode == 2 ? R.string.target_activity_visit_cancel_edit_message
                        : R.string.target_activity_visit_cancel_message)
                .setPositiveButton(visitMode == 2 ? R.string.label_ok : R.string.label_delete, ((dialog, which) -> {
                    // With no listener set, for example after recreation since the field is not
                    // saved, confirming only closes the dialog.
                    if (mOnDismissClickListener != null)
                        mOnDismissClickListener.dismiss();
                }))
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> dismiss())
                .create();

        // Touches outside the dialog don't close it. The back button still can, because cancelable
        // is left unchanged.
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

    public void setDismissClickListener(OnDismissClickListener listener) {
        this.mOnDismissClickListener = listener;
    }
}
