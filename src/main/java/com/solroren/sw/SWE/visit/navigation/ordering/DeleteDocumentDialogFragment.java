/*
 * Confirmation dialog that deletes one order document. The order number and whether it is the last
 * document come in as fragment arguments from newInstance and are copied into the saved state, so
 * a re-created dialog reads them from there instead. On confirmation a non-last document is
 * cancelled, document numbers are recalculated and the host is sent the next document to show
 * through DocumentChoiceCallback. Deleting the last document cancels it and closes the hosting
 * activity.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocument;
import com.solroren.sw.corelib.db.binders.Preferences;

public class DeleteDocumentDialogFragment extends DialogFragment {
    private static final String ARG_IS_LAST = "ARG_IS_LAST";
    private static final String ARG_ORDER_N = "ARG_ORDER_N";
    private boolean mIsLastDoc;
    private long mOrderNo;
    private DocumentChoiceCallback mDocumentChoiceCallback;

    /**
     * Use this factory rather than the constructor, because onCreateDialog reads both values from
     * the arguments bundle on first creation.
     */
    public static DeleteDocumentDialogFragment newInstance(boolean isLast, long orderNumber) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_LAST, isLast);
        args.putLong(ARG_ORDER_N, orderNumber);

        DeleteDocumentDialogFragment fragment = new DeleteDocumentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The callback is held only in this field and is not saved, so after the fragment is
     * re-created it is null until the host sets it again; the positive button then deletes without
     * telling anyone.
     */
    public void setDocumentChoiceCallback(DocumentChoiceCallback documentChoiceCallback) {
        mDocumentChoiceCallback = documentChoiceCallback;
    }

    /**
     * Writes the current values under the same keys as the arguments, so onCreateDialog can read
     * either bundle the same way.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_IS_LAST, mIsLastDoc);
        outState.putLong(ARG_ORDER_N, mOrderNo);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // A missing argument gives false here and 0 for the order number, so a fragment built
        // without newInstance treats the document as not last.
        mIsLastDoc = (savedInstanceState == null) ? arguments.getBoolean(ARG_IS_LAST, false) :
                savedInstanceState.getBoolean(ARG_IS_LAST);

        mOrderNo = (savedInstanceState == null) ?
                arguments.getLong(ARG_ORDER_N) : savedInstanceState.getLong(ARG_ORDER_N);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style._AlertDialogThemeRounded);
        builder.setTitle(R.string.c_msg_attention)
                .setMessage(mIsLastDoc ? R.string.msg_delete_last_order :
                        R.string.label_order_details_confirm_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.label_delete, (dialog, which) -> {
                    // When this is not the last document, the user stays in the order screen and
                    // another document is loaded in place of the deleted one.
                    if (!mIsLastDoc) {
                        long nextOrderNumberToView;
                        // Numbers are recalculated from mOrderNo before that order is cancelled,
                        // so the shown order of these two calls is kept.
                        DbDocument.recalculateDocumentsNumbers(mOrderNo);
                        OrderRemover.cancelOrder(mOrderNo);
                        // Resets the shared current-edit-document preference to 1 before the next
                        // document is chosen.
                        Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(1);
                        if (mDocumentChoiceCallback != null) {
                            // The next document is only looked up when a callback exists to
                            // receive it.
                            nextOrderNumberToView = DbDocument.getFirstEditDocument();
                            mDocumentChoiceCallback.setOrderNo(nextOrderNumberToView);
                        }
                    } else {//if we delete last document -- finish order activity
                        // With no documents left to show, the activity is finished right after the
                        // cancel.
                        OrderRemover.cancelOrder(mOrderNo);
                        getActivity().finish();
                    }
                });
        Dialog dialog = builder.create();
        // Button colours are set in the show listener because AlertDialog only creates its buttons
        // once the dialog is shown; before that getButton returns null.
        dialog.setOnShowListener(dialog1 -> {
            AlertDialog alertDialog = (AlertDialog) dialog1;
            Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.alert_dialog_positive_button));
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(ContextCompat.getColor(requireContext(), R.color.alert_dialog_negative_button));
        });
        return dialog;
    }
}
