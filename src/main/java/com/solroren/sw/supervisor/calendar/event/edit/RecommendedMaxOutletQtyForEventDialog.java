package com.solroren.sw.supervisor.calendar.event.edit;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;

/**
 * Warns that the event has more outlets than recommended (user option
 * RecommendedMaxOutletQtyForEvent): OK saves it anyway, Cancel goes back to the outlet list.
 * The listener is not kept across recreation; the owner sets it again.
 */
public class RecommendedMaxOutletQtyForEventDialog extends DialogFragment {

    public interface OnButtonClickListener {
        void onPositiveButtonSelected();

        void onCancelButtonSelected();
    }

    private OnButtonClickListener mListener;

    public static RecommendedMaxOutletQtyForEventDialog newInstance() {
        return new RecommendedMaxOutletQtyForEventDialog();
    }

    public void setOnButtonSelectedListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style._AlertDialogThemeRounded)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.svm_msg_recommended_max_outlet_qty_for_event)
                .setPositiveButton(R.string.label_ok, (dialog, which) -> {
                    if (mListener != null)
                        mListener.onPositiveButtonSelected();
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                    if (mListener != null)
                        mListener.onCancelButtonSelected();
                })
                .create();
    }
}
