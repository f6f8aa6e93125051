/*
 * Shows a dialog listing one outlet card's documents, where the user can pick one, add a new one
 * or cancel one. initDialog must run before the view is created, because showDocuments builds the
 * adapter from the card id, current order number and callback it stores. The adapter reports picks
 * straight to the callback and reports delete taps back here. A delete tap opens either a confirm
 * alert or an alert that the last document cannot be deleted. The position awaiting deletion is
 * kept in saved state and reopened in onResume, so a pending confirmation survives recreation.
 */
package com.solroren.sw.SWE.visit.document_pref.redesign.document_choice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Preferences;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.documents_choice.db.DbDocument;

public class DocumentChoiceFragmentDialog extends DialogFragment implements View.OnClickListener,
        DocumentChoiceAdapter.OnDeleteDocumentListener {
    public static final String TAG = DocumentChoiceFragmentDialog.class.getSimpleName();

    private DocumentChoiceAdapter mAdapter;
    private long mOlCardId;
    private long mCurrentOrderNo;
    private DismissCallback mOnDismissCallback;
    private AlertDialog mAlertDialog;

    public static final String BUNDLE_DELETE_POS_KEY = "BUNDLE_DELETE_POS_KEY";
    /**
     * Marks that no deletion is pending; it cannot be a real row position.
     */
    public static final int DEFAULT_POS_VALUE = Integer.MAX_VALUE;

    private int mDeletingPos = DEFAULT_POS_VALUE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_document_choice, null);

        ListView listView = (ListView) view.findViewById(R.id.dialog_document_choice_list_view);
        showDocuments(listView);

        View addButton = view.findViewById(R.id.dialog_document_choice_add_button);
        addButton.setOnClickListener(this);

        // Restores a pending deletion; onResume then reopens its alert.
        if (savedInstanceState != null) {
            mDeletingPos = savedInstanceState.getInt(BUNDLE_DELETE_POS_KEY);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reopens the alert only when a deletion is pending and no alert is already showing, so
        // resuming never stacks two alerts.
        if (mDeletingPos != DEFAULT_POS_VALUE && (mAlertDialog == null || !mAlertDialog.isShowing())) {
            onDeleteListener(mDeletingPos);
        }
    }

    /** Lists the outlet card's documents with the current one marked. */
    private void showDocuments(ListView listView) {
        // This fragment is both the dialog the adapter dismisses and its delete listener.
        mAdapter = new DocumentChoiceAdapter(mCurrentOrderNo, getActivity(), DbDocument.getDocumentList(mOlCardId), this, this);
        mAdapter.setDismissCallback(mOnDismissCallback);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        if (mAlertDialog != null) {
            // The dismiss listener is removed first so that tearing down the view does not reset
            // mDeletingPos, keeping the pending deletion for restoration.
            mAlertDialog.setOnDismissListener(null);
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(BUNDLE_DELETE_POS_KEY, mDeletingPos);
    }

    @Override
    public void onClick(View v) {
        OrderingTime.onOrderingOut(getActivity(), mCurrentOrderNo);
        addDocument();
        OrderingTime.onOrderingIn(getActivity(), mCurrentOrderNo);
    }

    @Override
    public void onDeleteListener(int position) {
        // Recorded before any alert is shown so that saved state captures it.
        mDeletingPos = position;
        DbDocument.DocumentModel model = mAdapter.getItem(position);

        // A card with only one document gets the cannot-delete alert instead of a confirmation.
        if (DbDocument.getDocumentsCount(model.mOLCardId) > 1) {
            showConfirmDeleteDialog(model.mOrderNo);
        } else {
            showCantDeleteDialog();
        }
    }

    private void showConfirmDeleteDialog(final long orderNo) {
        AlertDialog dialog = mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.label_order_details_confirm_title)
                .setMessage(R.string.label_order_details_confirm_message)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DbDocument.recalculateDocumentsNumbers(orderNo);
                        OrderRemover.cancelOrder(orderNo);
                        // Re-queries so the cancelled order drops out of the list before item 0 is
                        // read below.
                        mAdapter.refresh();
                        // if deleted document is currently selected
                        if (mCurrentOrderNo == orderNo) {
                            // The first remaining document becomes current with edit index 1, and
                            // the adapter is rebuilt so its highlight follows the new current
                            // order.
                            mCurrentOrderNo = mAdapter.getItem(0).mOrderNo;
                            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(1);
                            showDocuments(getView().findViewById(R.id.dialog_document_choice_list_view));
                        } else if (mCurrentOrderNo > orderNo) {
                            // For example, current edit index 3 and a deleted order with a lower
                            // number give an edit index of 2.
                            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get() - 1);
                        }
                        if (mOnDismissCallback != null) {
                            mOnDismissCallback.onDialogDismiss(mCurrentOrderNo, false);
                        }
                        dialog.dismiss();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on both cancel and OK, clearing the pending deletion once the alert
                        // closes.
                        mDeletingPos = DEFAULT_POS_VALUE;
                    }
                })
                .create();
        dialog.show();
    }

    private void showCantDeleteDialog() {
        AlertDialog dialog = mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.msg_delete_last_order)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clears the pending deletion so onResume does not show this alert again.
                        mDeletingPos = DEFAULT_POS_VALUE;
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Only stores values; the list is built later, when the view is created.
     */
    public void initDialog(long olCardId, long currentOrderNo, DismissCallback onDismissCallback) {
        mOnDismissCallback = onDismissCallback;
        mOlCardId = olCardId;
        mCurrentOrderNo = currentOrderNo;
    }

    private void addDocument() {
        // The edit index is stored before the new order is created. The callback receives the new
        // order with isNewDocument true, which is the only path that passes true.
        Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(DbDocument.getNextDocumentEdit(mOlCardId));
        mCurrentOrderNo = Order.getNewOrder(mOlCardId, null).getOrderNo();
        if (mOnDismissCallback != null) {
            mOnDismissCallback.onDialogDismiss(mCurrentOrderNo, true);
        }
        dismiss();
    }

    public interface DismissCallback {
        /**
         * orderNo is the order that is current once the dialog is done.
         */
        void onDialogDismiss(long orderNo, boolean isNewDocument);
    }
}
